/*
 * Shows the recharge screen: a three-column grid of price cards, a list of icon rows and the
 * user's diamond balance. Both lists are filled from outside through setPriceItems and
 * setInfoItems. These can run before or after initViews, because the adapters wrap the same list
 * objects. Confirm saves the selected price item's fields to shared preferences and opens the
 * payment-way page. The fragment is registered on the event bus from onCreate to onDestroy, and
 * each EmptyModel event redraws the balance from UserManager.
 */
package app.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import app.chat.api.model.UserProfile;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.chat.api.model.IconItem;
import app.chat.api.model.RechargeInfo;
import app.chat.list.EmptyModel;
import app.ui.BaseFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RechargeFragment extends BaseFragment {

    public RecyclerView priceRecyclerView;
    public RecyclerView infoRecyclerView;
    public TextView diamondText;

    public PriceCardAdapter priceAdapter;
    public IconAdapter infoAdapter;

    /**
     * Empty until readArguments runs. Bundle.getString returns null when the key is absent.
     */
    public String startData = "";
    /**
     * The adapters keep these exact list instances, so the lists are changed in place and never
     * reassigned.
     */
    public ArrayList<RechargeInfo.RechargeItem> priceItems = new ArrayList<>();
    public ArrayList<IconItem> infoItems = new ArrayList<>();

    @Override
    public void onPermissionResult(int i, boolean isOK) {
    }

    @Override
    public void readArguments(Bundle bundle) {
        if (bundle != null) {
            try {
                startData = bundle.getString("start_act_data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewClick(View view) {
        if (view.getId() == R.id.tv_confirm) {
            try {
                // If the list is empty or the selected index is out of range, get throws. The
                // catch below ends the click with nothing saved.
                RechargeInfo.RechargeItem rechargeItem = priceItems.get(priceAdapter.getSelectedPosition());
                if (getActivity() != null) {
                    // Mode 0 is MODE_PRIVATE. apply updates the in-memory preferences at once, so
                    // the values are readable as soon as the payment page opens.
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_desrelease", rechargeItem.getAmount() + "").apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_des2release", rechargeItem.getGift_desc()).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_pricerelease", rechargeItem.getMoney_curr()).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putInt("hy_pk_pay_typerelease", 2).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_type_idrelease", rechargeItem.getFee_type_id()).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_gp_idrelease", rechargeItem.getGp_product_id()).apply();
                    // The start data travels with the order values under its own key.
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("start_act_data_one", startData).apply();
                    FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null user leaves the previous balance text on screen.
     */
    public final void showUserInfo(UserProfile user) {
        if (user == null) {
            return;
        }
        diamondText.setText(String.valueOf(user.getDiamond()));
    }

    /**
     * Copies into the shared list. Before initViews the adapter is null, and initViews later
     * builds it over the filled list.
     */
    public void setInfoItems(ArrayList<IconItem> items) {
        infoItems.clear();
        infoItems.addAll(items);
        if(infoAdapter != null){
            infoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Selects the first item whose recommend equals 2, or index 0 when none does. For example,
     * recommend values [1, 2, 2] select position 1. If called before initViews, the list is filled
     * but no selection is applied here.
     */
    public void setPriceItems(ArrayList<RechargeInfo.RechargeItem> items) {
        priceItems.clear();
        priceItems.addAll(items);
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getRecommend() == 2) {
                position = i;
                break;
            }
        }
        if (priceAdapter != null) {
            priceAdapter.setSelectedPosition(position);
            priceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        showUserInfo(UserManager.getInstance().getUser());
    }

    @Override
    public int getLayoutId() {
        return R.layout.ypjuow;
    }

    @Override
    public void initViews() {
        priceRecyclerView = findView(R.id.rc_prices);
        // Three price cards per row.
        priceRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        priceAdapter = new PriceCardAdapter(priceItems);
        priceAdapter.setListener(new PriceCardAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int position) {
            }
        });
        priceRecyclerView.setAdapter(priceAdapter);

        infoRecyclerView = findView(R.id.rc_view);
        infoRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        infoAdapter = new IconAdapter(infoItems);
        infoAdapter.setListener(new IconAdapter.IconClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        infoRecyclerView.setAdapter(infoAdapter);

        diamondText = findView(R.id.tv_diamond_number);
        findView(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with the unregister in onDestroy so the bus drops this fragment when it is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery lets the handler set the balance text directly. EmptyModel carries no data and
     * acts only as a refresh signal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(EmptyModel emptyModel) {
        showUserInfo(UserManager.getInstance().getUser());
    }
}
