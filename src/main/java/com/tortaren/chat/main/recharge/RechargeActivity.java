/*
 * Recharge screen whose confirm button fetches recharge options from the server, saves the first
 * option into shared preferences and opens the payment-method page. initView lays the content
 * behind the status bar, sets up back navigation and registers this activity for confirm clicks,
 * which widgetClick passes to fetchRechargeList. On success, the first option's amount, gift
 * description, price text, fee type id and product id are stored along with a fixed type value,
 * then the Payway page is started and this activity finishes. An empty result or a thrown
 * exception leaves the user on this screen, while a request error shows its message in a toast.
 */
package com.tortaren.chat.main.recharge;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.RechargeOption;
import app.ui.BaseActivity;
import app.util.ToastUtils;

import app.http.HttpClient;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.widget.TitleBar;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.util.List;

public class RechargeActivity extends BaseActivity {

    public TitleBar header;

    @Override
    public void onWarning(String warn) {

    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.evsosecowpvqlfhbkdc;
    }

    @Override
    public void initView() {
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = this.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        header = findView(R.id.navigation_header_container);
        header.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findView(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void onFacePositionChanged(int vFacePositionInfoNum, int tFacePositionInfoNum, IRtcEngineEventHandler.AgoraFacePositionInfo[] faceInfos) {

    }

    @Override
    public void onAudioStateChanged(int state, boolean isCleared) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

    }

    /**
     * 从服务器获取充值选项
     */
    public final void fetchRechargeList() {
        ApiRequest req = new ApiRequest();
        req.addParam("template_id", "15");
        HttpClient.get("https://api.service.example/fee/fee_type2", req, new ApiCallback() {

            @Override
            public void success(String response) {
                List<RechargeOption> rechargeOptions = ResponseParser.getRechargeList(response);
                // A null or empty list returns quietly, so the tap has no visible effect.
                if (rechargeOptions == null || rechargeOptions.size() <= 0) {
                    return;
                }
                // Any exception while reading the option or saving its values is printed, and the
                // page launch and finish are skipped, leaving this screen open.
                try {
                    // Only the first option is used; the rest of the list is ignored.
                    RechargeOption rechargeOption = rechargeOptions.get(0);
                    String amount = rechargeOption.getAmount() + "";
                    // Each value goes to the same private preferences file (mode 0); apply updates
                    // the in-memory copy at once and writes to disk in the background, so reads
                    // made later in the same process see the values.
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_desrelease", amount).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_des2release", rechargeOption.getGift_desc()).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_pricerelease", rechargeOption.getSymbol_money()).apply();
                    // The pay type stored on this path is always 2.
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putInt("hy_pk_pay_typerelease", 2).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_type_idrelease", rechargeOption.getFee_type_id()).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", 0).edit().putString("hy_pk_pay_gp_idrelease", rechargeOption.getGp_product_id()).apply();

                    FragmentHostActivity.startPage(RechargeActivity.this, FragmentHostActivity.PageType.Payway);
                    // This screen closes once the payment page has been requested.
                    RechargeActivity.this.finish();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onFinshed() {

            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // The base handler runs first, then the server's message is shown briefly.
                ToastUtils.showToast(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                fetchRechargeList();
                break;
        }
    }
}
