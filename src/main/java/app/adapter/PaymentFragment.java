/*
 * Shows a three-column grid of fee cards, a list of icons and a preview image. On confirm it saves
 * the chosen fee card's fields into the "sp_hiyou_userrelease" preferences and opens the Payway
 * page. As in DiamondRechargeFragment, outside callers fill the options through setPrices and
 * setIcons, which refill the lists the adapters already hold, and set the preview through
 * loadImage. Unlike that screen, it reads no arguments, shows no balance and registers for no
 * events.
 */
package app.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.IconItem;
import app.chat.api.model.RechargeInfo;
import app.ui.BaseFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tortaren.chat.R;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;

public class PaymentFragment extends BaseFragment implements View.OnClickListener {

    public RecyclerView priceList;
    public FeeCardAdapter priceAdapter;

    public RecyclerView iconList;
    public IconAdapter iconAdapter;

    public ImageView previewImage;

    /**
     * FeeCardAdapter is built on this same list, so the list must be refilled in place for the
     * grid to see new data.
     */
    public ArrayList<RechargeInfo.RechargeItem> prices = new ArrayList<>();
    public ArrayList<IconItem> icons = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.vuqkp;
    }

    @Override
    public void initViews() {

        priceList = findView(R.id.rc_prices);
        priceList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        priceAdapter = new FeeCardAdapter(prices);
        priceAdapter.setListener(new FeeCardAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int pos) {

            }
        });
        priceList.setAdapter(priceAdapter);

        iconList = findView(R.id.rc_view);
        iconList.setLayoutManager(new LinearLayoutManager(getActivity()));
        iconAdapter = new IconAdapter(icons);
        iconAdapter.setListener(new IconAdapter.IconClickListener() {
            @Override
            public void onItemClick(int index) {

            }
        });
        iconList.setAdapter(iconAdapter);

        previewImage = findView(R.id.img_pri);

        findView(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void readArguments(Bundle bundle) {
    }

    @Override
    public void loadData() {

    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void onPermissionResult(int state, boolean cause) {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {

            case R.id.tv_confirm:
                try {
                    // An empty list or an index outside it throws here, and the catch ends the
                    // click with nothing saved and no page opened.
                    RechargeInfo.RechargeItem rechargeItem = prices.get(priceAdapter.getSelectedPosition());
                    if (getActivity() != null) {
                        // Stores the fee title and pay type 0 under the keys that
                        // DiamondRechargeFragment fills with the diamond amount and 1. Each key is
                        // written by its own edit and apply.
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_desrelease", rechargeItem.getFee_title()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_des2release", rechargeItem.getGift_desc()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_pricerelease", rechargeItem.getMoney_curr()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putInt("hy_pk_pay_typerelease", 0).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_type_idrelease", rechargeItem.getFee_type_id()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_gp_idrelease", rechargeItem.getGp_product_id()).apply();
                        FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void loadImage(String url) {

        // Does nothing when the fragment has no context or the URL is null or empty. previewImage
        // must already have been assigned by initViews.
        if (getContext() != null && url != null && url.length() > 0) {
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            // Bypasses the memory cache while DiskCacheStrategy.ALL keeps both the source and the
            // transformed image on disk, so a repeat load is served from disk rather than memory.
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getContext()).load(url).apply(options).into(previewImage);
        }

    }


    public void setIcons(ArrayList<IconItem> list) {
        icons.clear();
        icons.addAll(list);

        if (iconAdapter != null) {
            iconAdapter.notifyDataSetChanged();
        }
    }

    public void setPrices(ArrayList<RechargeInfo.RechargeItem> list) {

        prices.clear();
        prices.addAll(list);

        // Preselects the first option whose recommend value is 2, for example index 0 for values
        // [2, 1, 2]; with no match or an empty list it falls back to 0.
        int recommendPosition = 0;
        for (int i=0; i<list.size(); i++) {
            if (list.get(i).getRecommend() == 2) {
                recommendPosition = i;
                break;
            }
        }

        // If this runs before initViews, the list is copied but no selection is set.
        if (priceAdapter != null) {
            priceAdapter.setSelectedPosition(recommendPosition);
            priceAdapter.notifyDataSetChanged();
        }
    }

}
