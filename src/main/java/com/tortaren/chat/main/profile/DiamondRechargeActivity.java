/*
 * Shows the user's diamond balance and a two-column grid of recharge packs fetched from the
 * fee_type endpoint, with the first recommended pack preselected. Choosing a pack or tapping the
 * add-diamond button leads one of two ways. Users who need VIP are sent to the VIP recharge page.
 * Everyone else has the pack's details written to shared preferences and is taken to the
 * payment-method page. The balance is read from UserManager on start and again on every EmptyModel
 * event, since the activity stays registered on EventBus from onCreate to onDestroy. startData is
 * logged on open and stored with each purchase.
 */
package com.tortaren.chat.main.profile;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GiftAdapter3;
import app.adapter.Placeholder;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.RechargeInfo;
import app.chat.list.EmptyModel;
import app.ui.BaseActivity;

import app.http.HttpClient;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import app.chat.api.model.UserProfile;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.widget.TitleBar;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiamondRechargeActivity extends BaseActivity {



    public TitleBar headerContainer;
    public TextView diamondAmountText;
    public TextView withdrawText;
    public LinearLayout rechargeHistoryLayout;
    public RecyclerView diamondList;
    public TextView addDiamondText;
    /**
     * Last parsed fee_type response. diamondItems holds its diamond list and is the same list
     * object the adapter displays.
     */
    public RechargeInfo rechargeItem;
    /**
     * Empty by default; onRestoreState may replace it.
     */
    public String startData="";
    public ArrayList<RechargeInfo.RechargeItem> diamondItems = new ArrayList<>();
    public GiftAdapter3 diamondAdapter;




    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void onWarning(String s) {

    }

    @Override
    public void onAudioStateChanged(int i, boolean b) {

    }

    @Override
    public void onFacePositionChanged(int i, int i1, IRtcEngineEventHandler.AgoraFacePositionInfo[] agoraFacePositionInfos) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void widgetClick(View v) {
        // The branches handle the history row, the add-diamond button and ll_t_p; every other id,
        // tv_withdraw included, reaches default.
        switch (v.getId()) {
            case R.id.ll_recharge_history:
                openActivity( IncomeActivity.class);
                break;
            case R.id.tv_addDiamond:
                try {
                    // Stops here once the activity is finishing, so a late selection callback
                    // opens no new page.
                    if (isFinishing()) {
                        return;
                    }
                    // With payment model 1 or 4, a user whose is_vip is 0 and whose is_zhubo is
                    // not 2 goes to the RechargeVIP5 page with a message instead of paying. If
                    // appConfigVos is null, this check is skipped and the purchase goes ahead.
                    if (UserManager.getInstance().appConfigVos!=null && (UserManager.getInstance().appConfigVos.getPayment_model()==1 || UserManager.getInstance().appConfigVos.getPayment_model()==4) && UserManager.getInstance().getUser().getIs_vip()==0 && UserManager.getInstance().getUser().getIs_zhubo() !=2){
                        Bundle bundle = new Bundle();
                        bundle.putString("start_act_data_two", "You need to become a VIP firstly");
                        FragmentHostActivity.startPage(this, FragmentHostActivity.PageType.RechargeVIP5,bundle);
                        return;
                    }
                    // Reads the pack at the adapter's selected position; this local shadows the
                    // rechargeItem field. If the packs have not loaded, the lookup throws, the
                    // catch below swallows it, and nothing opens.
                    RechargeInfo.RechargeItem rechargeItem = diamondItems.get(diamondAdapter.getSelectedPosition());
                    // Each value uses its own editor. apply() updates the in-memory preferences at
                    // once and writes to disk in the background, so all seven keys are readable
                    // when the next page starts. The type key is always 2 here.
                    MainApplication.getAppContext()
                            .getSharedPreferences("sp_hiyou_userrelease", MODE_PRIVATE)
                            .edit()
                            .putString("hy_pk_pay_desrelease", rechargeItem.getAmount() + "").apply();

                    MainApplication.getAppContext()
                            .getSharedPreferences("sp_hiyou_userrelease", MODE_PRIVATE)
                            .edit()
                            .putString("hy_pk_pay_des2release", rechargeItem.getGift_desc()).apply();

                    MainApplication.getAppContext()
                            .getSharedPreferences("sp_hiyou_userrelease", MODE_PRIVATE)
                            .edit()
                            .putString("hy_pk_pay_pricerelease", rechargeItem.getMoney_curr()).apply();

                    MainApplication.getAppContext()
                            .getSharedPreferences("sp_hiyou_userrelease", MODE_PRIVATE)
                            .edit()
                            .putInt("hy_pk_pay_typerelease", 2).apply();

                    MainApplication.getAppContext()
                            .getSharedPreferences("sp_hiyou_userrelease", MODE_PRIVATE)
                            .edit()
                            .putString("hy_pk_pay_type_idrelease", rechargeItem.getFee_type_id()).apply();

                    MainApplication.getAppContext()
                            .getSharedPreferences("sp_hiyou_userrelease", MODE_PRIVATE)
                            .edit()
                            .putString("hy_pk_pay_gp_idrelease", rechargeItem.getGp_product_id()).apply();

                    MainApplication.getAppContext()
                            .getSharedPreferences("sp_hiyou_userrelease", MODE_PRIVATE)
                            .edit()
                            .putString("start_act_data_one", startData).apply();

                    // Opened only after every key has been stored.
                    FragmentHostActivity.startPage(this, FragmentHostActivity.PageType.Payway);
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                break;


            case R.id.ll_t_p:
                // An empty room list does nothing. Otherwise the first default room is used as
                // both call arguments, a fixed value is stored under the user id key, and this
                // screen closes.
                List<String> default_room = UserManager.getInstance().gameConfigVos.getDefault_room();
                if (default_room.size()>0){
                    String s = default_room.get(0);

                    if (!isFinishing()){
                        MainApplication.getAppContext()
                                .getSharedPreferences("sp_hiyou_userrelease", MODE_PRIVATE)
                                .edit().putString("hy_pk_user_idrelease", "10438").apply();
                        placeCall(s,s,0);
                        finish();

                    }


                }




                break;



            default:
                break;
        }
    }

    @Override
    public void initView() {

        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        headerContainer = findView(R.id.navigation_header_container);

        headerContainer.setOnBackClickListener(v -> {

            finish();
        });
        diamondAmountText = findView(R.id.tv_diamond_amount);
        withdrawText = findView(R.id.tv_withdraw);
        rechargeHistoryLayout = findView(R.id.ll_recharge_history);
        diamondList = findView(R.id.rc_diamond);
        // Two packs per row.
        diamondList.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter shares diamondItems, so loadFeeTypes fills the list in place and then only
        // notifies.
        diamondAdapter = new GiftAdapter3(diamondItems);
        // addDiamondText is looked up only below, but this listener fires on a later user
        // selection, when the field is already set. widgetClick then takes the tv_addDiamond
        // branch with the newly selected pack.
        diamondAdapter.setOnGiftSelectedListener(new GiftAdapter3.OnGiftSelectedListener() {
                @Override
                public void onGiftSelected(int position) {
                    // Selecting an item acts like pressing the add-diamond button
                    widgetClick(addDiamondText);
                }
            });
        diamondList.setAdapter(diamondAdapter);
        addDiamondText = findView(R.id.tv_addDiamond);

        withdrawText.setOnClickListener(this);
        rechargeHistoryLayout.setOnClickListener(this);
        addDiamondText.setOnClickListener(this);
    }


    public final void loadFeeTypes() {
        HttpClient.get("https://api.backend.example/fee/fee_type", new ApiRequest(), new ApiCallback() {
            @Override
            public void success(String data) {
                // A null response or a missing diamond section leaves the old list in place.
                // Otherwise the list is replaced, and the first pack with recommend 2 is
                // preselected, falling back to index 0. With recommend values 0, 2, 2, index 1 is
                // selected.
                rechargeItem = ResponseParser.getRechargeItem(data);
                if (rechargeItem!=null && rechargeItem.getDiamond()!=null){
                    diamondItems.clear();
                    diamondItems.addAll(rechargeItem.getDiamond().getList());
                    int idx = 0; // 默认选择第一项
                    for (int i = 0; i < diamondItems.size(); i++) {
                        if (diamondItems.get(i).getRecommend() == 2) {
                            idx = i;
                            break;
                        }
                    }
                    // Without an adapter the list is still filled, but nothing is selected or
                    // redrawn.
                    if (diamondAdapter != null) {
                        diamondAdapter.setSelectedPosition(idx);
                        diamondAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);

            }

            @Override
            public void onFinshed() {
            }


        });
    }

    public final void loadHistory() {
    }

    public final void updateDiamond(UserProfile user) {
        // A null user leaves the displayed balance unchanged.
        if (user==null){
            return;
        }
        diamondAmountText.setText(String.valueOf(user.getDiamond()));
    }





    @Override
    public void initData() {
        // Logs the opening with startData, then requests the packs and shows the cached balance
        // without waiting for the network.
        UserManager.getInstance().postLog("diamond_pop", startData,null);
        loadFeeTypes();
        loadHistory();
        updateDiamond(UserManager.getInstance().getUser());
    }


    @Override
    public int getLayoutId() {
        return R.layout.clqhalxbyeqiyq;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(EmptyModel model) {
        updateDiamond(UserManager.getInstance().getUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountEvent(Placeholder notify) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole lifetime, so balance events are handled even while
        // the screen is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (savedInstanceState!=null){
            try {
                // Bundle.getString returns null when the key is absent, so startData can end up
                // null here instead of empty.
                startData = savedInstanceState.getString("start_act_data");
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage localImageMessage, RtmChannelMember fromMember) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage localFileMessage, RtmChannelMember fromMember) {

    }
}
