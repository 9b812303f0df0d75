package com.tortaren.chat.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.chat.home.ui.HomeFragment;
import app.anchor.camera.AnchorCameraFragment;
import app.anchor.camera.RandomMatchFragment;
import app.chat.list.ConversationListFragment;
import app.chat.list.EmptyModel;
import app.chat.list.OptionItem;
import app.adapter.ProfileFragment;
import app.user.adapter.MomentFragment;
import app.user.adapter.RankTabFragment;
import app.chat.api.ApiRequest;
import app.chat.core.remote.api.model.LimitOfferEvent;
import app.log.AppLog;
import app.ui.BaseActivity;
import app.update.UpdateManager;
import app.util.DateUtils;
import app.util.MessageCache;

import app.http.HttpClient;

import com.appsflyer.AppsFlyerLib;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.widget.DoubleTapRadioButton;
import com.tortaren.chat.widget.ScrollableViewPager;

import org.greenrobot.eventbus.Subscribe;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends BaseActivity implements DoubleTapRadioButton.DoubleClickListener {
    public HomeFragment nearbyFragment;
    public MomentFragment momentFragment;
    public ConversationListFragment messageFragment;
    public RandomMatchFragment lineFragment;
    public AnchorCameraFragment hostFragment;
    public ProfileFragment mineFragment;
    public DoubleTapRadioButton nearbyTab, momentTab, messageTab, lineTab, mineTab;
    public TextView messageBadge;
    public TabClickListener tabClickListener = new TabClickListener();
    public TabPagerAdapter tabAdapter;

    public ScrollableViewPager viewPager;
    public String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
    };

    public boolean userInfoLoaded;

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onFacePositionChanged(int i, int i1, IRtcEngineEventHandler.AgoraFacePositionInfo[] agoraFacePositionInfos) {

    }

    @Override
    public void onAudioStateChanged(int i, boolean b) {

    }

    @Override
    public void onWarning(String s) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
            requestPermissionsIfNeeded();
        }

        nearbyTab = findView(R.id.maintab_nearby);
        momentTab = findView(R.id.maintab_moment);
        messageTab = findView(R.id.maintab_message);
        messageBadge = findView(R.id.tv_message_count);
        lineTab = findView(R.id.maintab_line);
        mineTab = findView(R.id.maintab_mine);
        viewPager = findView(R.id.main_pager);

        tabAdapter = new TabPagerAdapter(viewPager);
        nearbyFragment = new HomeFragment();
        momentFragment = new MomentFragment();
        RankTabFragment rankTabFragment = new RankTabFragment();
        messageFragment = new ConversationListFragment();
        lineFragment = new RandomMatchFragment();
        hostFragment = new AnchorCameraFragment();
        mineFragment = new ProfileFragment();
        tabAdapter.addTab(nearbyTab, nearbyFragment);

        if (UserManager.getInstance().getUser().getIs_zhubo() == 2 || UserManager.getInstance().getUser().getSex() == 1) {
            tabAdapter.addTab(lineTab, hostFragment);
        } else {
            tabAdapter.addTab(lineTab, lineFragment);
        }
        tabAdapter.addTab(messageTab, messageFragment);
        tabAdapter.addTab(momentTab, momentFragment);
        tabAdapter.addTab(mineTab, mineFragment);
        viewPager.setAdapter(tabAdapter);
        tabAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        updateTabChecks(0);
        nearbyTab.setDoubleClickListener(this);
        momentTab.setDoubleClickListener(this);
        messageTab.setDoubleClickListener(this);
        lineTab.setDoubleClickListener(this);
        mineTab.setDoubleClickListener(this);

        UpdateManager dialog = new UpdateManager(MainActivity.this);
        MainApplication.getInstance().dialogManager = dialog;
        dialog.checkUpdate(false, null);

        Handler handl = new Handler(Looper.getMainLooper());
        handl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                        FragmentHostActivity.startPage(MainActivity.this, FragmentHostActivity.PageType.NearBy);
                    }
                }
            }
        }, 15000);

        handl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (UserManager.getInstance().getUser().getIs_pay_user() != 2 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                        String dateDes = DateUtils.formatTime(MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).getLong("sp_hiyou_user_check_in_daterelease", 0), "yyyy.MM.dd");
                        String todayDate = DateUtils.getTodayDate();
                        if (!dateDes.equals(todayDate)) {
                            MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putLong("sp_hiyou_user_check_in_daterelease", DateUtils.currentTimeMillis()).apply();
                            FragmentHostActivity.startPage(MainActivity.this, FragmentHostActivity.PageType.InviteBonus);
                        }
                    }
                }
            }
        }, 5 * 1000);
    }

    public final void requestPermissionsIfNeeded() {
        if (!hasAllPermissions(null)) {
            requestPermissions(8);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cxcatohzdvkkgaag;
    }

    @Override
    public void onDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.maintab_nearby:
                AppLog.debug("HBJRcZTx", "双击附近");
                if (nearbyFragment != null) {
                    nearbyFragment.resumeCurrentFragment();
                }
                break;
            case R.id.maintab_moment:
                AppLog.debug("HBJRcZTx", "双击朋友圈");
                if (momentFragment != null) {
                    momentFragment.scrollToTopAndRefresh();
                }
                break;
            case R.id.maintab_message:
                AppLog.debug("HBJRcZTx", "双击消息");
                break;
            case R.id.maintab_line:
                AppLog.debug("HBJRcZTx", "双击连麦");
                break;
            case R.id.maintab_mine:
                AppLog.debug("HBJRcZTx", "双击我的");
                break;
            default:
                break;
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.maintab_nearby:
                AppLog.debug("HBJRcZTx", "点击附近");
                break;
            case R.id.maintab_moment:
                AppLog.debug("HBJRcZTx", "点击朋友圈");
                break;
            case R.id.maintab_message:
                AppLog.debug("HBJRcZTx", "点击消息");
                break;
            case R.id.maintab_line:
                AppLog.debug("HBJRcZTx", "点击连麦");
                break;
            case R.id.maintab_mine:
                AppLog.debug("HBJRcZTx", "点击我的");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OptionItem event) {
        refreshMessageBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(EmptyModel event) {
        if (userInfoLoaded) {
            return;
        }
        userInfoLoaded = true;
        lineFragment.refreshMatchButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMessageBadge();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        nearbyFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation invitation) {
        Log.i("HBJRcZTx", "Ignore remote invitation from " + invitation.getCallerId() + " while in calling");
        if (hostFragment != null && lineTab.isChecked()) {
            if (UserManager.getInstance().getUser().getIs_zhubo() == 2) {
                getInvitationHolder().setRemoteInvitation(invitation);
                handleRemoteInvitation(invitation);
            }
        } else {
            super.onRemoteInvitationReceived(invitation);
        }
    }

    @Override
    public void initData() {
        UserManager.getInstance().getChatGift();
        try {
            ApiRequest postData = new ApiRequest();
            postData.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
            postData.addParam("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(this));
            HttpClient.post("https://api.service.example/log/registrationToken", postData, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLimitOfferEvent(LimitOfferEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentHostActivity.startPage(MainActivity.this, FragmentHostActivity.PageType.LimitedOffer);
            }
        });
    }

    public static void onPageChangedTab(MainActivity activity, int tab) {
        activity.updateTabChecks(tab);
    }

    public static TabClickListener getTabClickListener(MainActivity activity) {
        return activity.tabClickListener;
    }

    public static void selectTabFromClick(MainActivity activity, int position) {
        activity.selectTab(position);
    }

    public class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.maintab_nearby:
                    selectTabFromClick(MainActivity.this, 0);
                    break;
                case R.id.maintab_message:
                    selectTabFromClick(MainActivity.this, 2);
                    break;
                case R.id.maintab_moment:
                    selectTabFromClick(MainActivity.this, 3);
                    break;
                case R.id.maintab_mine:
                    selectTabFromClick(MainActivity.this, 4);
                    break;
                case R.id.maintab_line:
                    selectTabFromClick(MainActivity.this, 1);
                    break;
            }
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter implements CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
        public final ArrayList<Fragment> fragments = new ArrayList<>();
        public final ArrayList<RadioButton> radioButtons = new ArrayList<>();
        public final ScrollableViewPager viewPager;

        public void addTab(RadioButton radioButton, Fragment fragment) {
            radioButton.setOnClickListener(getTabClickListener(MainActivity.this));
            fragments.add(fragment);
            radioButtons.add(radioButton);
        }

        public TabPagerAdapter(ScrollableViewPager viewPager) {
            super(MainActivity.this.getSupportFragmentManager(), 1);
            this.viewPager = viewPager;
            this.viewPager.setAdapter(this);
            this.viewPager.addOnPageChangeListener(this);
            this.viewPager.setOffscreenPageLimit(6);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.debug("HBJRcZTx", "onCheckedChanged:cbname:" + buttonView.getText() + ";Check:" + isChecked);
            if (isChecked) {
                int tab = radioButtons.indexOf(buttonView);
                if (tab != -1) {
                    viewPager.setCurrentItem(tab, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            MainActivity.onPageChangedTab(MainActivity.this, position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    // Tab order: 0 nearby, 1 line, 2 message, 3 moment, 4 mine
    public final void selectTab(int tabIndex) {
        if (viewPager.getCurrentItem() == 1 &&
                viewPager.getCurrentItem() != tabIndex) {
            if (lineFragment != null) {
                lineFragment.onFirstVisible();
                lineFragment.resetToStartMatch();
            }
        }
        viewPager.setCurrentItem(tabIndex, false);
        if (tabIndex == 0) {
            nearbyFragment.pauseCurrentFragment();
        } else if (tabIndex == 1) {
            if (lineFragment != null) {
                lineFragment.refreshMatchButton();
            }
        } else if (tabIndex == 4) {
            mineFragment.loadAnchorStats();
            UserManager.getInstance().requestMineUserInfo(null);
            if (UserManager.getInstance().getUser().getIs_vip() == 1 && UserManager.getInstance().getUser().getPhone_number().length() == 0) {
                String dateDes = DateUtils.formatTime(MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).getLong("hy_pk_bind_phone_timerelease", 0), "yyyy.MM.dd");
                String todayDate = DateUtils.getTodayDate();
                if (!dateDes.equals(todayDate)) {
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putLong("hy_pk_bind_phone_timerelease", System.currentTimeMillis()).apply();
                    FragmentHostActivity.startPage(this, FragmentHostActivity.PageType.BindPhone);
                }
            }
        }
    }

    public final void updateTabChecks(int tab) {
        switch (tab) {
            case 0:
                nearbyTab.setChecked(true);
                lineTab.setChecked(false);
                messageTab.setChecked(false);
                momentTab.setChecked(false);
                break;
            case 1:
                nearbyTab.setChecked(false);
                lineTab.setChecked(true);
                messageTab.setChecked(false);
                momentTab.setChecked(false);
                break;
            case 2:
                lineTab.setChecked(false);
                nearbyTab.setChecked(false);
                messageTab.setChecked(true);
                momentTab.setChecked(false);

                break;
            case 3:
                lineTab.setChecked(false);
                nearbyTab.setChecked(false);
                messageTab.setChecked(false);
                momentTab.setChecked(true);
                break;
            case 4:
                if (!UserManager.getInstance().isInfoReady()) {
                    UserManager.getInstance().requestMineUserInfo(null);
                }
                lineTab.setChecked(false);
                nearbyTab.setChecked(false);
                messageTab.setChecked(false);
                momentTab.setChecked(false);
                mineTab.setChecked(true);
                return;
            default:
                return;
        }
        mineTab.setChecked(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 8 || requestCode == 16) {
            boolean allPermission = hasAllPermissions(permissions);

            if (!allPermission) {
                onPermissionsDenied();
            }
        }
    }

    public final void onPermissionsDenied() {
    }

    public void onStartCall(View view) {
        requestPermissions(16);
    }

    public final boolean hasAllPermissions(String[] permissions) {
        boolean granted = true;
        if (permissions == null) {
            permissions = this.permissions;
        }
        for (String permission : permissions) {
            if (!checkPermission(permission)) {
                granted = false;
                break;
            }
        }
        return granted;
    }

    public final void requestPermissions(int requestCode) {
        ActivityCompat.requestPermissions(this,
                permissions,
                requestCode);
    }

    public final boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public final void refreshMessageBadge() {
        int count = MessageCache.getUnreadCount();
        if (count > 0) {
            messageBadge.setVisibility(View.VISIBLE);
            messageBadge.setText(String.valueOf(count));
        } else {
            messageBadge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {
        refreshMessageBadge();
    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

    }
}
