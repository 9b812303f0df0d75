/*
 * Shows the outcome of a recharge order by polling a payment-detail endpoint until the order
 * reports success or the retries run out. initView hides both result views, opens a loading dialog
 * and posts a message to a PayResultHandler 2 s later. Each message calls requestPayResult,
 * whatever its what value. The request callback then does one of three things: shows the success
 * views, schedules itself again through the same handler while retryCount is below 3, or shows the
 * failure views. The success and onError paths share retryCount and the handler, so unpaid results
 * and errors draw on one retry budget.
 */
package com.tortaren.chat.main;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.base.event.PaySuccessEvent;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.ui.BaseActivity;
import app.http.HttpClient;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.lang.ref.WeakReference;

public class PayResultActivity extends BaseActivity {

    private TitleBar titleBar;
    private ImageView paySucIcon;
    private TextView paySucText;
    private ImageView payFailIcon;
    private TextView payFailText;
    private String orderId;
    private ProgressDialog loadingDialog;
    /**
     * Created in initView and used for the first check and for every retry delay; its messages
     * reach requestPayResult through PayResultHandler.
     */
    private Handler handler;

    /**
     * Number of retries already scheduled, from 0 to 3. At 3, the next unpaid result or error ends
     * polling with the failure views.
     */
    private int retryCount = 0;
    /**
     * Holds the activity only weakly, so a pending delayed message does not keep a finished
     * activity reachable; once the activity has been collected, the message does nothing.
     */
    private static class PayResultHandler extends Handler {
        private WeakReference<PayResultActivity> activityRef;
        public PayResultHandler(PayResultActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PayResultActivity activity = activityRef.get();
            if (activity != null) {
                activity.requestPayResult();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.yogfdyovmtxnjyexyn;
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        if (null != savedInstanceState){
            // The only place in this class that sets orderId, which requestPayResult sends as
            // order_no; a null bundle leaves it unchanged.
            orderId = savedInstanceState.getString("orderId");
        }
    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void initView() {

        initViews();
        showLoading("Checking Pay Result");
        handler = new PayResultHandler(this);
        // The first check runs 2 s after the views are set up; the handler never inspects the
        // message code 0.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onFacePositionChanged(int count, int quality, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {

    }

    @Override
    public void onPermissionsResult(int requestCode, boolean granted) {

    }

    @Override
    public void onWarning(String err) {

    }

    @Override
    public void widgetClick(View widget) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    //loading
    public void showLoading(final String text) {
        loadingDialog = new ProgressDialog(PayResultActivity.this);
        loadingDialog.setMessage(text);
        // Back can cancel the dialog but a touch outside cannot. No cancel listener is set, so
        // cancelling only closes the dialog and any scheduled check still runs.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void dismissLoading(){
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
        }
    }
    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember member) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember member) {

    }

    private void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        titleBar = findView(R.id.navigation_header_container);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        paySucIcon = findViewById(R.id.paycoin_suc);
        paySucText = findViewById(R.id.payresult_suc);
        payFailIcon = findViewById(R.id.paycoin);
        payFailText = findViewById(R.id.payresult);
        // Neither outcome is visible until requestPayResult calls showPayResult.
        hideResultViews();
    }

    private void hideResultViews(){
        paySucIcon.setVisibility(View.GONE);
        paySucText.setVisibility(View.GONE);

        payFailIcon.setVisibility(View.GONE);
        payFailText.setVisibility(View.GONE);
    }

    private void showPayResult(boolean isSuccess){
        if (isSuccess){
            paySucIcon.setVisibility(View.VISIBLE);
            paySucText.setVisibility(View.VISIBLE);
            // 刷新用户信息
            UserManager.getInstance().requestMineUserInfo(null);
            // Lets PaySuccessEvent subscribers react to the payment; it is posted only on success,
            // after the user info refresh request has been started.
            EventBus.getDefault().post(new PaySuccessEvent());
        }else{
            payFailIcon.setVisibility(View.VISIBLE);
            payFailText.setVisibility(View.VISIBLE);
        }
    }

    // polls the order state, retrying after 2s, 3s and 5s before giving up
    private void requestPayResult(){
        ApiRequest request = new ApiRequest();
        request.addParam("order_no", orderId);
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());

        HttpClient.request("https://api.payment.example/recharge/recharge_detail", request,
                new ApiCallback() {
                    @Override
                    public void success(String res) {
                        // Only a parsed result of exactly 2 is shown as paid; any other value goes
                        // through the retry schedule like an unfinished order.
                        int payResult = ResponseParser.getPayResult(res);
                        if (payResult == 2) {
                            showPayResult(true);
                        }
                        else {
                            // Worked schedule: the first check runs at 2 s. If the order is not
                            // paid, retries follow at +2 s, +3 s and +5 s, about 4, 7 and 12 s
                            // after start. At most four requests are made before failure is shown.
                            if (retryCount < 3) {
                                if (retryCount == 0) {
                                    handler.sendEmptyMessageDelayed(1, 2000);
                                } else if (retryCount == 1) {
                                    handler.sendEmptyMessageDelayed(1, 3000);
                                } else if (retryCount == 2) {
                                    handler.sendEmptyMessageDelayed(1, 5000);
                                }
                                ++retryCount;
                                // Returning early keeps the loading dialog up while a retry is
                                // pending; dismissLoading below runs only once a final outcome has
                                // been shown.
                                return;
                            }
                            showPayResult(false);
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // Errors use the same counter as unpaid results, so any mix of the two
                        // still stops after three retries.
                        if (retryCount >=3){
                            showPayResult(false);
                            dismissLoading();
                        }else {
                            if (retryCount == 0) {
                                handler.sendEmptyMessageDelayed(1, 2000);
                            } else if (retryCount == 1) {
                                handler.sendEmptyMessageDelayed(1, 3000);
                            } else if (retryCount == 2) {
                                handler.sendEmptyMessageDelayed(1, 5000);
                            }
                            ++retryCount;
                        }

                    }
                });


    }
}
