/*
 * Presents a VIP offer tied to a target user id held in startData. initViews resolves that id,
 * binds the views and sets up a three-column grid of fee items. loadData logs the popup, fetches
 * fee items for three fee type ids, and shows the target's avatar and nickname, either from a
 * cached profile or after requesting it. The fetched items fill the list shared with
 * TimeFeeAdapter; the first item with recommend equal to 2 is preselected and a matching
 * description is shown. Confirming stores the selected item's fields and the target id in shared
 * preferences, opens the Payway page with the original arguments and finishes the host activity.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.friend.FragmentHostActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import app.ui.BaseFragment;
import app.util.DateUtils;
import app.adapter.TimeFeeAdapter;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.CachedUserInfo;
import app.chat.api.model.RechargeInfo;
import app.http.HttpClient;

import java.util.ArrayList;
import java.util.Locale;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * @describe VIP充值弹框
 */
public class VipCallDialog extends BaseFragment {

    /**
     * Target user id, taken from the "start_act_data" argument; initViews replaces a null or empty
     * value with a default.
     */
    public String startData = "";
    /**
     * The fragment's arguments, forwarded unchanged to the Payway page on confirm.
     */
    public Bundle savedBundle;
    /**
     * Time of the last handled click, in DateUtils.currentTimeSeconds units. It starts at 0, so
     * the first click always passes the throttle check.
     */
    public long lastClickTime;

    public LinearLayout bottomContainer;
    public CircleImageView headerPlaceholder;
    public CircleImageView header;
    public TextView nameText;
    public TextView confirmButton;
    public TextView callText;
    public TextView descText;
    public RecyclerView itemList;

    /**
     * Shared with the adapter: loadFeeTypes appends to it, and onViewClick indexes it by the
     * adapter's selected position.
     */
    public ArrayList<RechargeInfo.RechargeItem> items = new ArrayList<>();
    public TimeFeeAdapter adapter;
    public RechargeInfo rechargeData;

    public ProgressBar progressBar;

    /**
     * 实例化fragment
     *
     * @return 一个配置好的fragment
     */
    public static VipCallDialog newInstance(Bundle bundle) {
        VipCallDialog fragment = new VipCallDialog();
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
        // Stored even when null, in which case startData keeps its empty default.
        savedBundle = bd;
        if (null != bd) {
            try {
                // getString returns null when the key is absent; initViews then substitutes a
                // default id.
                startData = bd.getString("start_act_data");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 重写点击事件
     */
    @Override
    public void onViewClick(View view) {
        // Drops a click landing in the same second as the last handled one. For example, last
        // click at 100 and now 100 gives 0, which is under 1, so the click is ignored; at 101 it
        // passes. Ignored clicks do not update lastClickTime.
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
            case R.id.ll_bottom_container:
                try {
                    // If the list is still empty or the selection is out of range, get throws, the
                    // catch logs it, and the click does nothing.
                    RechargeInfo.RechargeItem item = items.get(adapter.getSelectedPosition());
                    if (null != getActivity()) {
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_desrelease", item.getFee_title()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_des2release", item.getGift_desc()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_pricerelease", item.getMoney_curr()).apply();
                        // The pay type is always 0 here. Unlike VipRechargeDialog, the target id
                        // is also saved under start_act_data_one.
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putInt("hy_pk_pay_typerelease", 0).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_type_idrelease", item.getFee_type_id()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_gp_idrelease", item.getGp_product_id()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("start_act_data_one", startData).apply();
                        FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway, savedBundle);
                        // Finishing the host activity right after starting Payway means pressing
                        // back from payment does not return to this dialog.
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
        // Logs the popup with the target id before any loading starts.
        UserManager.getInstance().postLog("vip_pop",startData, null);
        loadFeeTypes();
        // 读取缓存的用户信息
        CachedUserInfo cachedUserInfo = UserManager.getInstance().fetchCachedOtherUserInfo(startData);
        // This text is fixed and does not depend on the profile.
        callText.setText("Let’s  have call right now!");
        if (null != cachedUserInfo) {
            RequestOptions options =
                    new RequestOptions().priority(Priority.HIGH);
            // The avatar URL with the "!20-20" suffix loads at high priority into the placeholder
            // view, and the plain URL loads into the header.
            Glide.with(this).load(cachedUserInfo.getUser_info().getAvatar() + "!20-20").apply(options).into(headerPlaceholder);
            Glide.with(this).load(cachedUserInfo.getUser_info().getAvatar()).into(header);
            String originString = String.format(Locale.getDefault(), "%s%s", "My name is ", cachedUserInfo.getUser_info().getNickname());
            SpannableString spannableString = new SpannableString(originString);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF4F96"));
            // The span starts at index 11, the length of "My name is ", so only the nickname is
            // coloured. For "My name is Amy" (length 14), characters 11 to 13 are coloured.
            spannableString.setSpan(colorSpan, 11, originString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            nameText.setText(spannableString);
        } else {
            // The callback re-reads the cache after the request, and shows nothing if the profile
            // is still missing.
            UserManager.getInstance().requestOtherUserInfo(startData, new ApiCallback() {
                @Override
                public void success(String body) {
                    CachedUserInfo cachedUserInfo = UserManager.getInstance().fetchCachedOtherUserInfo(startData);
                    if (null != cachedUserInfo) {
                        RequestOptions options =
                                new RequestOptions().priority(Priority.HIGH);
                        RequestBuilder<Drawable> placeholderRequest = Glide.with(VipCallDialog.this).load(cachedUserInfo.getUser_info().getAvatar() + "!20-20").apply(options);
                        // Unlike the cached path, both loads here cross-fade when the image
                        // arrives.
                        placeholderRequest.transition(DrawableTransitionOptions.withCrossFade());
                        placeholderRequest.into(headerPlaceholder);
                        RequestBuilder<Drawable> headerRequest = Glide.with(VipCallDialog.this).load(cachedUserInfo.getUser_info().getAvatar());
                        headerRequest.transition(DrawableTransitionOptions.withCrossFade());
                        headerRequest.into(header);
                        String originString = String.format(Locale.getDefault(), "%s%s", "My name is ", cachedUserInfo.getUser_info().getNickname());
                        SpannableString spannableString = new SpannableString(originString);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF4F96"));
                        spannableString.setSpan(colorSpan, 11, originString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        nameText.setText(spannableString);
                    }
                }
            });
        }
    }

    /**
     * 获取layoutid
     */
    @Override
    public int getLayoutId() {
        return R.layout.sringftzhayc;
    }

    /**
     * 初始化views
     */
    @Override
    public void initViews() {
        // A null or empty id falls back to the app config's default VIP user. If the config is not
        // loaded yet, a fixed id is used and a config request is started without a callback.
        if (startData == null || startData.length() <= 0) {
            if(UserManager.getInstance().appConfigVos != null){
                startData = UserManager.getInstance().appConfigVos.getVip_default_user();
            }else {
                startData = "11325";
                UserManager.getInstance().requestAppConfig(null);
            }
        }
        bottomContainer = findView(R.id.ll_bottom_container);
        headerPlaceholder = findView(R.id.img_header_placeholder);
        header = findView(R.id.img_header);
        nameText = findView(R.id.tv_dialog1);
        callText = findView(R.id.tv_dialog2);
        descText = findView(R.id.tv_dialog3);
        progressBar=findView(R.id.phngzpppocvymqinael);
        itemList = findView(R.id.rc_view);
        // Three columns, matching the three fee type ids requested in loadFeeTypes.
        itemList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new TimeFeeAdapter(items);
        adapter.setListener(new TimeFeeAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int pos) {
                // Sets the description for the tapped position; positions beyond 2 keep the
                // current text.
                switch (pos) {
                    case 0:
                        descText.setText("Suitable for the first time, you can chat call up to 10 girls.");
                        break;
                    case 1:
                        descText.setText("Limited time offer! You can reach up to 100 girls a day.");
                        break;
                    case 2:
                        descText.setText("Be the highest level VIP and let all girls listen to you.");
                        break;
                    default:
                        break;
                }
            }
        });
        itemList.setAdapter(adapter);
        findView(R.id.img_close).setOnClickListener(this);
        confirmButton=findView(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        bottomContainer.setOnClickListener(this);
    }

    /**
     * 加载充值item
     */
    public final void loadFeeTypes() {
        // Shown here and hidden again in onFinshed.
        progressBar.setVisibility(View.VISIBLE);
        ApiRequest request = new ApiRequest();
        // The three fee type ids are sent as one comma-separated parameter.
        request.addParam("fee_type_id", "22,23,24");
        HttpClient.request("https://api.service.example/fee/fee_type", request, new ApiCallback() {
            @Override
            public void success(String body) {
                rechargeData = ResponseParser.getRechargeItem(body);
                if (null != rechargeData && null != rechargeData.getVip()) {
                    // addAll appends to whatever the list already holds.
                    items.addAll(rechargeData.getVip().getList());
                    // Defaults to 0; the first item with recommend equal to 2 wins. For recommend
                    // values [1, 2, 2], pos becomes 1.
                    int pos = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getRecommend() == 2) {
                            pos = i;
                            break;
                        }
                    }
                    adapter.setSelectedPosition(pos);
                    adapter.notifyDataSetChanged();
                    // These texts are keyed on the preselected position and differ from the ones
                    // onItemSelected shows after a tap.
                    switch (adapter.getSelectedPosition()) {
                        case 2:
                            descText.setText("Get 3600 minutes per month to talk to any beauty, buy our monthly package.");
                            break;
                        case 1:
                            descText.setText("Now talk daily 2 hours a day with any girl, just by purchasing our package. Discount limited!!");
                            break;
                        case 0:
                            descText.setText("For newbies users, you can talk to a beautiful girl for 5 minutes.");
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFinshed() {
                // Hides the progress bar that loadFeeTypes showed when it started.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(int errorNo, String errorString) {
                // Error handling is left entirely to ApiCallback's default.
                super.onError(errorNo,errorString);
            }
        });
    }
}
