/*
 * Shows the user's diamond balance from the cached user in UserManager and opens the recharge page
 * from the add cash view; initView does all the work, while initData, widgetClick and the engine
 * callbacks are left empty.
 */
package com.tortaren.chat.main.profile;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseActivity;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.widget.HeaderLayout;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

/**
 * Wallet screen: the diamond balance, and "Add cash" opens the diamond recharge page. The other views are looked up
 * into local variables only.
 */
public class WalletActivity extends BaseActivity {

    @Override
    public void onWarning(String warn) {

    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.xlrtxig;
    }

    @Override
    public void initView() {
        TextView tv_diamond_amount = findView(R.id.tv_diamond_amount);
        // Read once while the view is set up; nothing else in this class refreshes it, so a later
        // balance change shows only when initView runs again.
        tv_diamond_amount.setText(String.valueOf(UserManager.getInstance().getUser().getDiamond()));
        TextView tv_withdraw_history1 = findView(R.id.tv_withdraw_history);
        TextView tv_addcash = findView(R.id.tv_addcash);
        // This click uses its own lambda rather than widgetClick, which does nothing.
        tv_addcash.setOnClickListener(v -> openActivity(DiamondRechargeActivity.class));
        RelativeLayout rl_deposit = findView(R.id.rl_deposit);
        TextView tv_deposit = findView(R.id.tv_deposit);
        TextView tv_deposit_amount = findView(R.id.tv_deposit_amount);
        RelativeLayout rl_winning = findView(R.id.rl_winning);
        TextView tv_winning = findView(R.id.tv_winning);
        TextView tv_winning_amount = findView(R.id.tv_winning_amount);
        TextView tv_withdraw = findView(R.id.tv_withdraw);
        RecyclerView rc_view = findView(R.id.rc_view);

        HeaderLayout cell_withdraw_balance = findView(R.id.cell_withdraw_balance);
        HeaderLayout cell_withdraw_amount = findView(R.id.cell_withdraw_amount);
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

    @Override
    public void widgetClick(View v) {

    }
}
