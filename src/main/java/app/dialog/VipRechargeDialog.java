/*
 * Shows a VIP recharge grid with no target user. loadData logs the popup, then loadFeeTypes
 * fetches fee items with no request parameters. The items are appended to the list shared with
 * FeeCardAdapter, the first one with recommend equal to 2 is preselected, and an optional banner
 * image is loaded. There are two paths to payment. Tapping a card stores that card's fields and
 * opens Payway without arguments. The confirm button stores the adapter's selected item and opens
 * Payway with the fragment's arguments. Both paths finish the host activity.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.friend.FragmentHostActivity;

import app.ui.BaseFragment;
import app.util.DateUtils;
import app.adapter.FeeCardAdapter;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.RechargeInfo;
import app.http.HttpClient;

import java.util.ArrayList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * @describe VIP充值弹框
 */
public class VipRechargeDialog extends BaseFragment implements View.OnClickListener {

    /**
     * The fragment's arguments, forwarded to the Payway page only by the confirm button.
     */
    public Bundle savedBundle;
    /**
     * Time of the last handled click, in DateUtils.currentTimeSeconds units; starts at 0 so the
     * first click passes.
     */
    public long lastClickTime;

    public TextView confirmButton;

    /**
     * Filled by loadFeeTypes and read by both payment paths, so a click before loading finishes
     * finds it empty.
     */
    public ArrayList<RechargeInfo.RechargeItem> items = new ArrayList<>();
    public FeeCardAdapter adapter;
    public RechargeInfo rechargeData;

    public ImageView priImage;
    public ProgressBar loadingBar;
    public RecyclerView recyclerView;

    /**
     * 实例化fragment
     *
     * @return 一个配置好的fragment
     */
    public static VipRechargeDialog newInstance(Bundle bundle) {
        VipRechargeDialog fragment = new VipRechargeDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onPermissionResult(int position, boolean isShow) {

    }

    /**
     * 类型成员变量绑定及赋值。
     */
    @Override
    public void readArguments(Bundle bd) {
        // The arguments are only stored here; no field is read from them.
        savedBundle = bd;
    }

    /**
     * 重写点击事件
     */
    @Override
    public void onViewClick(View view) {
        // Same throttle as VipCallDialog: a click in the same second as the last handled one
        // returns early without updating lastClickTime.
        if (DateUtils.currentTimeSeconds() - lastClickTime < 1) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_close:
                if (null != getActivity()) {
                    getActivity().onBackPressed();
                    getActivity().setResult(0);
                }
                break;
            case R.id.tv_confirm:
                try {
                    // An empty list or an out-of-range selection makes get throw; the catch logs
                    // it and the click has no effect.
                    RechargeInfo.RechargeItem item = items.get(adapter.getSelectedPosition());
                    if (null != getActivity()) {
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_desrelease", item.getFee_title()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_des2release", item.getGift_desc()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_pricerelease", item.getMoney_curr()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putInt("hy_pk_pay_typerelease", 0).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_type_idrelease", item.getFee_type_id()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_gp_idrelease", item.getGp_product_id()).apply();
                        // Passes savedBundle, unlike the card-tap path in initViews.
                        FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway, savedBundle);
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        lastClickTime = DateUtils.currentTimeSeconds();
    }

    /**
     * 获取权限
     */
    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {
        // The second log argument is null because this dialog has no target user.
        UserManager.getInstance().postLog("vip_pop",null, null);
        loadFeeTypes();
    }


    /**
     * 获取layoutid
     */
    @Override
    public int getLayoutId() {
        return R.layout.loamd;
    }

    /**
     * 初始化views
     */
    @Override
    public void initViews() {
        loadingBar = findView(R.id.phngzpppocvymqinael);
        recyclerView = findView(R.id.rc_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new FeeCardAdapter(items);
        adapter.setListener(new FeeCardAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int pos) {
                // Uses the tapped position rather than the adapter's selection. This path is not
                // throttled and starts Payway without savedBundle.
                RechargeInfo.RechargeItem item = VipRechargeDialog.this.items.get(pos);
                if (null != getActivity()) {
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_desrelease", item.getFee_title()).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_des2release", item.getGift_desc()).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_pricerelease", item.getMoney_curr()).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putInt("hy_pk_pay_typerelease", 0).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_type_idrelease", item.getFee_type_id()).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_gp_idrelease", item.getGp_product_id()).apply();
                    FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway);
                    getActivity().finish();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        TextView tipText = findView(R.id.tv_tip);

        findView(R.id.img_close).setOnClickListener(this);
        // Receives the banner image that loadFeeTypes loads when the response includes one.
        priImage = findView(R.id.img_pri);
        confirmButton = findView(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
    }


    /**
     * 加载充值item
     */
    public final void loadFeeTypes() {
        loadingBar.setVisibility(View.VISIBLE);
        ApiRequest request = new ApiRequest();
        // The request carries no parameters, unlike VipCallDialog's, which filters by fee type
        // ids.
        HttpClient.request("https://api.service.example/fee/fee_type", request, new ApiCallback() {
            @Override
            public void success(String body) {
                rechargeData = ResponseParser.getRechargeItem(body);
                if (null != rechargeData && null != rechargeData.getVip()) {
                    items.addAll(rechargeData.getVip().getList());
                    // Defaults to 0; the first item with recommend equal to 2 is preselected. For
                    // recommend values [0, 2], pos becomes 1.
                    int pos = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getRecommend() == 2) {
                            pos = i;
                            break;
                        }
                    }
                    adapter.setSelectedPosition(pos);
                    adapter.notifyDataSetChanged();
                    // getContext returns null once the fragment is detached, so the banner load is
                    // skipped if the response arrives late.
                    if (null != getContext()) {
                        // Skips the load for a null or empty banner URL.
                        if (null != rechargeData.getVip().getBanner() && rechargeData.getVip().getBanner().length() > 0) {
                            BaseRequestOptions<RequestOptions> options = new RequestOptions();
                            // Both calls change the options in place: memory cache is bypassed and
                            // the disk cache keeps the image.
                            options.skipMemoryCache(true);
                            options.diskCacheStrategy(DiskCacheStrategy.ALL);
                            Glide.with(getContext()).load(rechargeData.getVip().getBanner()).apply(options).into(priImage);
                        }
                    }
                }
            }

            @Override
            public void onFinshed() {
                // Hides the loading bar shown at the start of loadFeeTypes.
                loadingBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(int errorNo, String errorString) {
                super.onError(errorNo,errorString);
            }
        });
    }
}
