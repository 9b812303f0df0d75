/*
 * Shows the About screen: a header with back navigation and four cells for the user agreement,
 * privacy policy, app version and customer service. initView finds the cells and makes this
 * activity their click listener, initData fills in the version subtitle, and widgetClick handles
 * each tap by view id. The agreement, policy and service cells need the app config held by
 * UserManager; if it is not loaded yet, they request it and act in the success callback, provided
 * it exists by then. The version cell keeps its update manager on MainApplication, so a download
 * started earlier is seen on later taps.
 */
package com.tortaren.chat.main.profile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.chat.api.ApiCallback;
import app.ui.BaseActivity;
import app.update.UpdateManager;
import app.util.DeviceInfo;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.main.WebActivity;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.widget.HeaderLayout;
import com.tortaren.chat.widget.TitleBar;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.util.Locale;

public class AboutActivity extends BaseActivity {

    public TitleBar header;
    public HeaderLayout agreementCell;
    public HeaderLayout policyCell;
    public HeaderLayout versionCell;
    public HeaderLayout serviceCell;

    @Override
    public void onWarning(String warn) {

    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.ajhyxmilnelawn;
    }

    @Override
    public void initView() {
        // On API 21 and above the content is laid out behind a transparent status bar, and the
        // stable flag keeps the layout insets steady when system bars show or hide.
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

        agreementCell = findView(R.id.cell_agreement);
        policyCell = findView(R.id.cell_policy);
        versionCell = findView(R.id.cell_version);
        serviceCell = findView(R.id.cell_Service);
        // All four cells send their clicks to this activity, and widgetClick tells them apart by
        // id.
        agreementCell.setOnClickListener(this);
        policyCell.setOnClickListener(this);
        versionCell.setOnClickListener(this);
        serviceCell.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // getVersionName returns an empty string when the package lookup fails, so the subtitle is
        // then blank.
        versionCell.setSubTitle(getVersionName(this));
    }

    @Override
    public void widgetClick(View v) {

        switch (v.getId()) {
            case R.id.cell_agreement:
                // With the config cached, the page opens at once; otherwise one config request is
                // made and the page opens only if the config is present after success, so a failed
                // request leaves the tap with no effect here.
                if (UserManager.getInstance().appConfigVos != null) {
                    WebActivity.launch(AboutActivity.this, UserManager.getInstance().appConfigVos.getUser_agreement(), "User Agreement");
                } else {
                    UserManager.getInstance().requestAppConfig(new ApiCallback() {
                        @Override
                        public void success(String response) {
                            if (UserManager.getInstance().appConfigVos != null) {
                                WebActivity.launch(AboutActivity.this, UserManager.getInstance().appConfigVos.getUser_agreement(), "User Agreement");
                            }
                        }
                    });
                }
                break;
            case R.id.cell_policy:
                // Same cached-or-request pattern as the agreement cell, using the privacy policy
                // URL.
                if (UserManager.getInstance().appConfigVos != null) {
                    WebActivity.launch(AboutActivity.this, UserManager.getInstance().appConfigVos.getPrivacy_policy(), "Privacy Policy");
                } else {
                    UserManager.getInstance().requestAppConfig(new ApiCallback() {
                        @Override
                        public void success(String response) {
                            if (UserManager.getInstance().appConfigVos != null) {
                                WebActivity.launch(AboutActivity.this, UserManager.getInstance().appConfigVos.getPrivacy_policy(), "Privacy Policy");
                            }
                        }
                    });
                }
                break;
            case R.id.cell_version:

                // an update already running in the background only shows a tip
                if (MainApplication.getInstance().dialogManager != null && MainApplication.getInstance().dialogManager.isDownloading()) {
                    Bundle arguments = new Bundle();
                    arguments.putString("hy_pk_tiprelease", "A version already updating in the background now");
                    FragmentHostActivity.startPage(AboutActivity.this, FragmentHostActivity.PageType.Tip, arguments);
                    // Returning here avoids creating a new update manager, which would replace the
                    // one that is downloading.
                    return;
                }
                UpdateManager ontimedialog = new UpdateManager(AboutActivity.this);
                // Stored on the application object before checkUpdate, so later taps, even from a
                // new About screen, can ask it isDownloading.
                MainApplication.getInstance().dialogManager = ontimedialog;
                MainApplication.getInstance().dialogManager.checkUpdate(true, null);
                break;
            case R.id.cell_Service:
                if (UserManager.getInstance().appConfigVos != null) {
                    Intent qq = new Intent();
                    qq.setAction(Intent.ACTION_VIEW);
                    // The data URI is the customer-service prefix from the config followed by the
                    // app version, device model, user id and nickname, formatted with the default
                    // locale.
                    qq.setData(Uri.parse(String.format(Locale.getDefault(), "%shiyou,%s,%s,ID:%s,Name:%s"
                            , UserManager.getInstance().appConfigVos.getCustomer_service(),
                            DeviceInfo.getAppVersionName(), Build.MODEL, UserManager.getInstance().getUser().getUser_id(),
                            UserManager.getInstance().getUser().getNickname())));
                    // Caught so that a device with no app to handle the URI only logs the error
                    // instead of crashing.
                    try {
                        startActivity(qq);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Same request-then-retry path as the agreement cell, building the identical
                    // intent inside the success callback.
                    UserManager.getInstance().requestAppConfig(new ApiCallback() {
                        @Override
                        public void success(String response) {
                            if (UserManager.getInstance().appConfigVos != null) {
                                Intent qq = new Intent();
                                qq.setAction(Intent.ACTION_VIEW);
                                qq.setData(Uri.parse(String.format(Locale.getDefault(), "%shiyou,%s,%s,ID:%s,Name:%s"
                                        , UserManager.getInstance().appConfigVos.getCustomer_service(),
                                        DeviceInfo.getAppVersionName(), Build.MODEL, UserManager.getInstance().getUser().getUser_id(),
                                        UserManager.getInstance().getUser().getNickname())));
                                try {
                                    AboutActivity.this.startActivity(qq);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                break;
        }

    }

    @Override
    public void onFacePositionChanged(int vFacePositionInfoNum, int tFacePositionInfoNum, IRtcEngineEventHandler.AgoraFacePositionInfo[] faceInfos) {

    }

    @Override
    public void onAudioStateChanged(int state, boolean isCleared) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

    }

    /**
     * 获取版本名
     */
    public static String getVersionName(Context context) {
        // Looks up this app's own package with no extra flags; returns an empty string when the
        // lookup throws, and otherwise whatever versionName holds.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
