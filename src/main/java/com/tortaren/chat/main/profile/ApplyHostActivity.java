/*
 * Runs a three-step application flow. A pager holds a picture step, a video step and a status
 * step, while three level layouts and a progress bar show how far the user has got. On start it
 * posts an apply_zhubo request with type 2 and uses the parsed status to open either the status
 * step or the first step. Each step reports back through a CodeLabel EventBus event, which moves
 * the pager and stores the image URL or chat text that later requests send along. Events arrive
 * only between onStart and onStop, while the activity is registered.
 */
package com.tortaren.chat.main.profile;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import app.adapter.CodeLabel;
import app.adapter.PicturePickFragment;
import app.adapter.VerifyStatusFragment;
import app.adapter.VideoUploadFragment;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.base.core.chat.api.model.ApplyInfo;
import app.ui.BaseActivity;

import app.http.HttpClient;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.widget.ScrollableViewPager;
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

public class ApplyHostActivity extends BaseActivity {
    /**
     * Pager contents in step order: index 0 is the picture step, 1 the video step and 2 the status
     * step, matching the level numbers that setLevel takes.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public LinearLayout levelALayout;
    public LinearLayout levelBLayout;
    public LinearLayout levelCLayout;
    public TitleBar headerContainer;
    public PicturePickFragment levelCFragment;
    public VideoUploadFragment levelBFragment;
    public ProgressBar progressBar;
    public VerifyStatusFragment levelAFragment;
    public FragmentPagerAdapter pagerAdapter;
    /**
     * Both fields stay null until an event supplies them, and requestApply sends each one only
     * when it is non-null.
     */
    public String imageUrl;
    public String chatText;
    public ScrollableViewPager viewPager;

    /**
     * 申请成为主播
     */
    public final void requestApply(int type, final ApiCallback callback) {
        // Builds the form from the current user's id and the given type, so a user must already be
        // loaded. The wrapper callback passes the success body to callback.onSuccess. For errors
        // and completion it runs its own base handler first and then the caller's.
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        apiRequest.addParam("type", type);
        if (imageUrl != null)
            apiRequest.addParam("image", imageUrl);
        if (chatText != null)
            apiRequest.addParam("chat", chatText);

        HttpClient.post("https://api.backend.example/tool/apply_zhubo", apiRequest, new ApiCallback() {
            @Override
            public void success(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                callback.onError(code, msg);
            }

            @Override
            public void onFinshed() {
                super.onFinshed();
                callback.onFinshed();
            }


        });
    }

    /**
     * Animated form of setLevel, used by the initial setup, the status response and step events.
     */
    public final void selectLevel(int i) {
        setLevel(i, true);
    }

    /**
     * 签约等级设置
     */
    public final void setLevel(int level, boolean flag) {
        // Levels are cumulative: 0 activates only the C layout, 1 adds B, and 2 adds A, with
        // progress set to 0, 50 or 100. Any other value leaves the layouts and progress unchanged
        // but is still passed to the pager.
        switch (level) {
            case 0:
                levelCLayout.setActivated(true);
                levelBLayout.setActivated(false);
                levelALayout.setActivated(false);
                progressBar.setProgress(0);
                break;

            case 1:
                //获得C，B
                levelCLayout.setActivated(true);
                levelBLayout.setActivated(true);
                levelALayout.setActivated(false);
                progressBar.setProgress(50);
                break;
            case 2:
                //获得等级A
                levelCLayout.setActivated(true);
                levelBLayout.setActivated(true);
                levelALayout.setActivated(true);
                progressBar.setProgress(100);
                break;
        }
        // Skipped while the pager has not been looked up. flag chooses whether the page change is
        // animated.
        if (viewPager != null) {
            viewPager.setCurrentItem(level, flag);
        }
    }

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

    }

    @Override
    public void initView() {
        // Lets content draw under a transparent status bar. setStatusBarColor needs API 21, hence
        // the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        TextView levelC = findView(R.id.tv_level_C);
        TextView levelB = findView(R.id.tv_level_B);
        TextView levelA = findView(R.id.tv_level_A);
        TextView levelcDes = findView(R.id.tv_level_C_des);
        TextView levelbDes = findView(R.id.tv_level_B_des);
        TextView levelaDes = findView(R.id.tv_level_A_des);

        levelCLayout = findView(R.id.ll_level_c);
        levelBLayout = findView(R.id.ll_level_b);
        levelALayout = findView(R.id.ll_level_a);
        progressBar = findView(R.id.pb_progress);

        levelCFragment = new PicturePickFragment();
        levelBFragment = new VideoUploadFragment();
        levelAFragment = new VerifyStatusFragment();


        fragments.add(levelCFragment);
        fragments.add(levelBFragment);
        fragments.add(levelAFragment);

        viewPager = findView(R.id.vp);
        // Stays hidden until initData receives a parsed status. If that never happens, the pager
        // stays hidden.
        viewPager.setVisibility(View.INVISIBLE);
        headerContainer = findView(R.id.navigation_header_container);

        headerContainer.setOnBackClickListener(v -> {
            finish();
        });


        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible step's fragment
        // is resumed. Pages come from the fixed fragments list.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), 1) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs before the adapter is attached, so at this point it mainly sets the indicators to
        // the first step.
        selectLevel(0);
        // With three pages, a limit of 2 keeps every step's fragment alive from any position.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

    }


    @Override
    public void initData() {
        // Query the current application state and show the matching step
        requestApply(2, new ApiCallback() {
            @Override
            public void success(String data) {
                // A null parse result leaves the pager hidden and the step unchanged. Any non-zero
                // status, such as 1, jumps to page 2 without animation; status 0 shows the first
                // step.
                ApplyInfo applyzhubo = ResponseParser.getApplyzhubo(data);
                if (applyzhubo != null) {
                    viewPager.setVisibility(View.VISIBLE);
                    levelAFragment.setStatus(applyzhubo.getStatus());
                    if (applyzhubo.getStatus() != 0) {
                        setLevel(2, false);
                    } else {
                        selectLevel(0);
                    }
                }
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.euaalawarzelmnhyboe;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthEvent(CodeLabel event) {

        // The event code doubles as the step to show. Code 1 moves to the video step and keeps the
        // label as the image URL. Code 2 moves to the status step, keeps the label as chat text
        // and submits with type 1, which also sends the stored image URL when it is set.
        selectLevel(event.getCode());

        if (event.getCode() == 1) {
            imageUrl = event.getLabel();

        } else if (event.getCode() == 2) {
            chatText = event.getLabel();
            requestApply(1, new ApiCallback() {
                @Override
                public void success(String data) {
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    // On failure, the server message goes to the Tip page under the
                    // hy_pk_tiprelease key.
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", msg);
                    FragmentHostActivity.startPage(ApplyHostActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                }


            });

        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairing register here with unregister in onStop limits event delivery to the time the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onImageMessageReceived(RtmImageMessage localImageMessage, RtmChannelMember fromMember) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage localFileMessage, RtmChannelMember fromMember) {

    }

}
