/*
 * Shows another user's profile and lets the signed-in user edit a note name, toggle the blacklist,
 * and open the report or full-profile pages. The target id comes from the saved state.
 * refreshUserInfo fills the header from UserManager's cache, or on a miss from
 * requestOtherUserInfo. Note-name edits go from the CommentView input through onCommentSubmitted
 * to updateRemarkName, which posts the relation request, patches the cached entry and broadcasts a
 * StringPair of id and remark on EventBus. The blacklist and report paths hand the id and avatar
 * to other pages through shared preferences instead of intent extras.
 */
package com.tortaren.chat.main.social;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.model.CachedUserInfo;
import app.chat.list.StringPair;
import app.ui.BaseActivity;
import app.ui.list.comment.CommentView;
import app.util.ToastUtils;
import com.bumptech.glide.Glide;
import app.http.HttpClient;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.widget.HeaderLayout;
import com.tortaren.chat.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

public class UserProfileActivity extends BaseActivity implements CommentView.CommentViewListener {

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // This screen uses the same key in three places: this restore, the bundle for
        // the profile page, and the shared preferences. All three must keep one spelling.
        targetUserId = savedInstanceState.getString("hy_pk_user_idrelease");
    }

    public TitleBar header;
    public ImageView avatarView;
    public TextView nameView;
    public ImageView vipIcon;
    public TextView ageView;
    public TextView countryView;
    public ConstraintLayout infoHeader;
    public HeaderLayout noteNameCell;
    public HeaderLayout reportCell;
    public Switch blacklistSwitch;
    public CommentView commentView;

    public ConstraintLayout rootLayout;

    /**
     * Stays null until onRestoreState sets it. refreshUserInfo passes it through String.valueOf,
     * which turns null into the text "null".
     */
    public String targetUserId = null;

    /**
     * Filled only once profile info has been shown. The blacklist and report paths store it in
     * shared preferences, possibly while it is still null.
     */
    public String avatarUrl;

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void onPermissionsResult(int requestCode, boolean val) {

    }

    @Override
    public void initView() {
        header = findView(R.id.navigation_header_container);
        avatarView = findView(R.id.poster_image);
        nameView = findView(R.id.tv_name);
        vipIcon = findView(R.id.icon_vip);
        ageView = findView(R.id.tv_age);
        countryView = findView(R.id.tv_country);
        infoHeader = findView(R.id.cl_info_header);
        noteNameCell = findView(R.id.cell_notename);
        HeaderLayout blacklistCell = findView(R.id.cell_blacklist);
        blacklistSwitch = findView(R.id.switch_blacklist);
        reportCell = findView(R.id.cell_report);
        // The title bar's back button finishes directly, without going through widgetClick.
        header.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These four views are the cases handled in widgetClick.
        infoHeader.setOnClickListener(this);
        noteNameCell.setOnClickListener(this);
        reportCell.setOnClickListener(this);
        blacklistSwitch.setOnClickListener(this);

        // CommentView supplies the note-name input panel; registering this activity as its
        // listener is what routes submitted text to updateRemarkName.
        commentView = new CommentView(this);
        rootLayout = findView(R.id.root);
        commentView.init(rootLayout, rootLayout);
        commentView.setUpCommentViewListener(this);
        //设置透明后，布局延伸到状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onFacePositionChanged(int i, int i1, IRtcEngineEventHandler.AgoraFacePositionInfo[] agoraFacePositionInfos) {

    }

    @Override
    public void initData() {
        // Visibility follows the signed-in user's is_vip from UserManager, not the profile shown.
        // INVISIBLE keeps the icon's space, so the layout does not shift.
        if (UserManager.getInstance().getUser().getIs_vip() == 1) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.plsb;
    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {
    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteNameEvent(StringPair stringPair) {
        // Only pairs whose first value equals targetUserId touch this screen. That includes the
        // pair updateRemarkName itself posts, so a saved remark replaces the displayed name.
        if (stringPair.getFirst() != null && targetUserId != null && stringPair.getFirst().equals(targetUserId)) {
            nameView.setText(stringPair.getSecond());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the blacklist, report or profile pages redraws
        // the header from the cache.
        refreshUserInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription lasts from onStart to onStop; StringPair events posted while the
        // activity is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWarning(String s) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void onUserOffline(int i, int i1) {

    }

    /**
     * Posts the relation change with is_blacklist "1", which takes the user off the blacklist
     * (BlockUserFragment sends 2 to put one on). Failures only reach the base callback, so
     * nothing on this screen changes on error.
     */
    public final void removeFromBlacklist() {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
        apiRequest.addParam("to_user", targetUserId);
        apiRequest.addParam("is_blacklist", "1");
        String url = "https://api.chat.example/user/relation";
        HttpClient.post(url, apiRequest, new ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFinshed() {

            }

            @Override
            public void success(String message) {
                ToastUtils.showToast("save success", 2);
            }
        });
    }

    public final void refreshUserInfo() {
        // A one-element array lets the anonymous callback reassign the entry, because captured
        // locals must be effectively final.
        CachedUserInfo[] cachedUserInfo = new CachedUserInfo[1];
        cachedUserInfo[0] = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(targetUserId));
        // A cache hit with a null user_info leaves the views unchanged and makes no request. Only
        // a null cache entry triggers requestOtherUserInfo.
        if (cachedUserInfo[0] != null) {
            //cachedUserInfo.getUser_info()为null时处理
            if (cachedUserInfo[0].getUser_info() != null) {
                Glide.with(this).load(cachedUserInfo[0].getUser_info().getAvatar()).into(avatarView);
                avatarUrl = cachedUserInfo[0].getUser_info().getAvatar();
                nameView.setText(cachedUserInfo[0].getUser_info().getNickname());
                ageView.setText(cachedUserInfo[0].getUser_info().getAge() + "");
                countryView.setText(cachedUserInfo[0].getUser_info().getCountry());
                noteNameCell.setSubTitle(cachedUserInfo[0].getUser_info().getRemark_name());
                // Relation 2 turns the switch on and any other value turns it off, so after a
                // refresh the switch matches the cached relation.
                if (cachedUserInfo[0].getUser_info().getRelation() == 2) {
                    blacklistSwitch.setChecked(true);
                } else {
                    blacklistSwitch.setChecked(false);
                }

            }
        } else {
            UserManager.getInstance().requestOtherUserInfo(String.valueOf(targetUserId), new ApiCallback() {
                @Override
                public void success(String message) {
                    // The response text is not parsed here; after success the view data is read
                    // back from the cache by id.
                    cachedUserInfo[0] = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(targetUserId));
                    if (cachedUserInfo[0].getUser_info() != null) {
                        Glide.with(UserProfileActivity.this).load(cachedUserInfo[0].getUser_info().getAvatar()).into(avatarView);
                        avatarUrl = cachedUserInfo[0].getUser_info().getAvatar();
                        nameView.setText(cachedUserInfo[0].getUser_info().getNickname());
                        ageView.setText(cachedUserInfo[0].getUser_info().getAge() + "");
                        countryView.setText(cachedUserInfo[0].getUser_info().getCountry());
                        noteNameCell.setSubTitle(cachedUserInfo[0].getUser_info().getRemark_name());
                        if (cachedUserInfo[0].getUser_info().getRelation() == 2) {
                            blacklistSwitch.setChecked(true);
                        } else {
                            blacklistSwitch.setChecked(false);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.cl_info_header: {
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_user_idrelease", targetUserId);
                openActivity(com.tortaren.chat.main.profile.UserProfileActivity.class, bundle);
                break;
            }
            case R.id.cell_notename: {
                // Opens a text input prefilled with the current note name. The entered text comes
                // back through onCommentSubmitted.
                commentView.showInput("Note name", noteNameCell.getSubTitle());
                break;
            }
            case R.id.switch_blacklist: {
                // A Switch toggles before its click listener runs, so isChecked is already the new
                // state: checked leads to the Blacklist page, unchecked sends the removal.
                if (blacklistSwitch.isChecked()) {
                    // The id and avatar are handed over through the sp_hiyou_userrelease
                    // preferences rather than a bundle. apply updates the in-memory values at
                    // once, so both writes are visible before startPage opens the next page.
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_user_idrelease", targetUserId).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_user_avatarrelease", avatarUrl).apply();
                    FragmentHostActivity.startPage(this, FragmentHostActivity.PageType.Blacklist);
                } else {
                    // Unchecking sends the removal request right away, with no confirmation page.
                    removeFromBlacklist();
                }
                break;
            }
            case R.id.cell_report: {
                // Same hand-over as the blacklist branch, but leading to the Report page.
                MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_user_idrelease", targetUserId).apply();
                MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_user_avatarrelease", avatarUrl).apply();
                FragmentHostActivity.startPage(this, FragmentHostActivity.PageType.Report);
                break;
            }
        }
    }

    @Override
    public void onCommentPanelShown() {

    }

    @Override
    public void onCommentPanelHidden() {

    }

    @Override
    public void onCommentSubmitted(String name) {
        updateRemarkName(name);
    }

    @Override
    public void onPanelResize(int offsetX, int y) {

    }

    public final void updateRemarkName(String remark) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
        apiRequest.addParam("to_user", targetUserId);
        // Relation "-1" goes with remark_name to the same relation request used for the blacklist;
        // this request sends no is_blacklist field.
        apiRequest.addParam("relation", "-1");
        apiRequest.addParam("remark_name", remark);
        String url = "https://api.chat.example/user/relation";
        HttpClient.post(url, apiRequest, new ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // A 403 sends the user to the AddFriend page instead of a tip. The target id is
                // both stored under the add-friend preference key and passed as start_act_data.
                if (code == 403) {
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_add_friend_user_idrelease", targetUserId).apply();
                    Bundle bundle = new Bundle();
                    bundle.putString("start_act_data", targetUserId);
                    FragmentHostActivity.startPage(UserProfileActivity.this, FragmentHostActivity.PageType.AddFriend, bundle);
                } else {
                    // Any other error shows the server message on the Tip page, then reloads the
                    // header from the cache.
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", msg);
                    FragmentHostActivity.startPage(UserProfileActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                    refreshUserInfo();
                }
            }

            @Override
            public void onFinshed() {

            }

            @Override
            public void success(String message) {
                ToastUtils.showToast("save success", 2);
                // The cell shows the new remark at once. The cached entry is also patched, so the
                // next refreshUserInfo on resume keeps showing it without a new request.
                noteNameCell.setSubTitle(remark);
                CachedUserInfo cachedUserInfo = UserManager.getInstance().fetchCachedOtherUserInfo(targetUserId);
                if (cachedUserInfo != null && cachedUserInfo.getUser_info() != null) {
                    cachedUserInfo.getUser_info().setRemark_name(remark);
                }
                // Broadcasting the pair lets every registered subscriber, including
                // onNoteNameEvent here, show the remark for this user id.
                EventBus.getDefault().post(new StringPair(targetUserId, remark));
            }
        });
    }

}
