/*
 * Shows the user's diamond balance, a two-column grid of recharge options and a list of icons. On
 * confirm it copies the chosen option into the "sp_hiyou_userrelease" preferences and then opens
 * the Payway page. Outside callers fill the options and icons through setPrices and setIcons,
 * which refill the same ArrayList objects the adapters were built with, so a notify is enough to
 * show new data. The fragment registers with EventBus in onCreate and unregisters in onDestroy;
 * between those calls each EmptyModel event rereads the user from UserManager and redraws the
 * balance.
 */
package app.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.IconItem;
import app.chat.api.model.RechargeInfo;
import app.chat.list.EmptyModel;
import app.ui.BaseFragment;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import app.chat.api.model.UserProfile;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiamondRechargeFragment extends BaseFragment {

    public TextView diamondText;

    public RecyclerView priceList;
    public PayOptionAdapter priceAdapter;

    public RecyclerView iconList;
    public IconAdapter iconAdapter;

    /**
     * priceAdapter holds a reference to this same list, so setPrices clears and refills it in
     * place instead of assigning a new list.
     */
    public ArrayList<RechargeInfo.RechargeItem> prices = new ArrayList<>();
    public ArrayList<IconItem> icons = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.gzjjhkcjuehriumahbzslniqckrn;
    }

    @Override
    public void initViews() {


        priceList = findView(R.id.rc_prices);
        priceList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        priceAdapter = new PayOptionAdapter(prices);
        priceAdapter.setListener(new PayOptionAdapter.OnItemClickListener() {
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

        diamondText = findView(R.id.tv_coin_number);

        findView(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void readArguments(Bundle bundle) {

        // Without a bundle, extraData keeps its initial empty string; with a bundle that lacks the
        // key, getString returns null and extraData becomes null.
        if (bundle != null) {
            try {
                String start_act_data = bundle.getString("start_act_data");
                extraData = start_act_data;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void loadData() {
        UserProfile user = UserManager.getInstance().getUser();
        showDiamonds(user);
    }

    @Override
    public void onPermissionResult(int state, boolean cause) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                try {
                    // The index comes from the adapter's selection. An empty list or an
                    // out-of-range index throws here, and the catch below ends the click with
                    // nothing saved and no page opened.
                    RechargeInfo.RechargeItem rechargeItem = prices.get(priceAdapter.getSelectedPosition());
                    if (getActivity() != null) {

                        // Each key is written through its own edit and asynchronous apply. This
                        // screen stores the amount under this key and 1 as the pay type, where
                        // PaymentFragment stores the fee title here and 0.
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_desrelease", rechargeItem.getAmount()+"").apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_des2release", rechargeItem.getGift_desc()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_pricerelease", rechargeItem.getMoney_curr()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putInt("hy_pk_pay_typerelease", 1).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_type_idrelease", rechargeItem.getFee_type_id()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_gp_idrelease", rechargeItem.getGp_product_id()).apply();

                        // Passes on the value kept by readArguments. putString with null removes
                        // the key rather than storing an empty value.
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("start_act_data_one", extraData).apply();
                        FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    public final void showDiamonds(UserProfile userProfile) {

        // A null profile leaves the previous text in place; diamondText must already have been
        // assigned by initViews.
        if (userProfile == null) return;
        diamondText.setText(String.valueOf(userProfile.getDiamond()));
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

        // The first item whose recommend value is 2 becomes the preselected one. For recommend
        // values [1, 2, 2] it is index 1; with no match or an empty list it stays 0.
        int recommendPosition = 0;
        for (int i=0; i<list.size(); i++) {
            if (list.get(i).getRecommend() == 2) {
                recommendPosition = i;
                break;
            }
        }

        // If this runs before initViews the adapter is still null, so the list is copied but no
        // selection is applied.
        if (priceAdapter != null) {
            priceAdapter.setSelectedPosition(recommendPosition);
            priceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister in onDestroy, so events stop reaching a
        // destroyed fragment.
        EventBus.getDefault().register(this);
    }
    @Override
    public String[] getPermissions() {
        return new String[0];
    }
    /**
     * Set by readArguments and written to the preferences only when confirm succeeds.
     */
    public String extraData = "";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(EmptyModel emptyModel) {
        UserProfile user = UserManager.getInstance().getUser();
        showDiamonds(user);
    }
}
