/*
 * Shows another user's profile and the actions a viewer can take from it. loadUserInfo renders
 * from UserManager's cached profile, or requests it and renders in the callback, filling the
 * header, the attribute cells and the photo, tag and gift lists. fetchComments and loadFriends add
 * comments, rating tags and up to three intimacy friends from their own requests. The rendered
 * profile is kept in otherUserInfo, which the tap handlers read and request themselves when it is
 * still null. A muted preview video plays unless UserManager reports it already viewed, and
 * Placeholder events counted in onCountEvent pause it behind a blur layer once the tick window
 * opened by the player listener runs out; chat-up messages and anchor call invites go to the peer
 * through sendToPeer, and every page opened for a result uses request code 2048.
 */
package com.tortaren.chat.main.profile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.AnchorInfo;
import app.chat.api.model.CachedUserInfo;
import app.chat.api.model.ChatMessage;
import app.chat.api.model.GiftItem;
import app.chat.api.model.GiftSendResult;
import app.chat.api.model.MediaItem;
import app.chat.api.model.PostDetail;
import app.chat.core.api.http.model.SignInfo;
import app.chat.api.model.TagItem;
import app.chat.call.AnchorChatStarter;
import app.ui.BaseActivity;
import app.ui.GlideImageEngine;
import app.ui.PlayerRenderViewFactory;
import app.util.DateUtils;
import app.util.DeviceInfo;
import app.util.MessageCache;
import app.util.ToastUtils;
import app.chat.core.util.VideoViewHelper;
import app.cache.PreloadManager;
import app.chat.core.view.adapter.CommentAdapter;
import app.adapter.Placeholder;
import app.adapter.GiftAdapter;
import app.adapter.LockedPhotoAdapter;
import app.adapter.LockedPosterAdapter;
import app.chat.list.ColorTagAdapter;
import app.chat.list.OptionItem;
import app.chat.list.RankAdapter2;
import app.chat.list.StringPair;
import app.http.HttpClient;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.L;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.ContainerActivity;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.main.social.ChatActivity;
import com.tortaren.chat.main.social.IntimacyFriendsActivity;
import com.tortaren.chat.widget.FlowLayout;
import com.tortaren.chat.widget.HeaderLayout;
import com.tortaren.chat.widget.TitleBar;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the views initView registers, and widgetClick switches on their
 * ids; the RTC and RTM engine callbacks overridden here are left empty, so those events change
 * nothing on this screen.
 */
public class UserProfileActivity extends BaseActivity {

    /**
     * Id of the user whose profile is shown. onRestoreState reads it from the saved bundle, and it
     * serves as to_user or user_id in the requests, as the RTM peer in sendToPeer and as the key
     * for UserManager's cached profile.
     */
    private String userId;
    private TitleBar headerContainer;
    private RelativeLayout infoLayout;
    private LinearLayout guardianLayout;
    private FrameLayout sayHiLayout;
    private FrameLayout chatUpLayout;
    private TextView callText;
    private TextView messageText;
    private TextView followText;
    private ImageView followIcon;

    /**
     * Tapping this cell opens IntimacyFriendsActivity for the shown user; the list beneath it is
     * fed by loadFriends, which adds at most three entries per response.
     */
    private HeaderLayout guardianCell;
    private RecyclerView guardianList;
    private RankAdapter2 guardianAdapter;

    private TextView fansText;
    private TextView dataText;
    private LinearLayout photoLayout;
    /**
     * When the matching value is missing, these cells show a VIP prompt to non-VIP viewers and a
     * relation prompt to VIP viewers whose relation is not 1; a VIP viewer with relation 1 leaves
     * them untouched.
     */
    private HeaderLayout heightCell;
    private HeaderLayout weightCell;
    private HeaderLayout purposeCell;
    private HeaderLayout expectationCell;

    /**
     * Second set of attribute cells: a missing height, weight, location or occupation shows
     * "Unknow" whatever the viewer's VIP state or relation.
     */
    private HeaderLayout heightNewCell;
    private HeaderLayout weightNewCell;
    private HeaderLayout locationCell;
    private HeaderLayout occupationCell;

    /**
     * Receives the plain avatar URL with a cross-fade; the avatar URL with the !20-20 suffix goes
     * to bgPlaceholder instead.
     */
    private ImageView bgImage;
    private ImageView bgPlaceholder;
    /**
     * Shows the first intimacy friend's avatar, not the profile owner's; loadFriends hides it when
     * the friend list comes back empty.
     */
    private ImageView avatar;
    private TextView guardianText;
    private TextView nameText;
    /**
     * Follows the viewer's own VIP flag, not the shown user's.
     */
    private ImageView vipIcon;
    private TextView stateText;
    private TextView distanceText;
    private TextView ageText;
    private TextView countryText;
    private TextView regionText;
    private TextView desText;
    private ImageView backButton;
    private ImageView settingButton;
    /**
     * Holds the shown user's video price as "<price>/min"; only non-anchor viewers see it.
     */
    private TextView videoCallText;
    private LinearLayout videoCallLayout;

    /**
     * Made visible for a blocked profile, while the scroll content, the settings button and the
     * bottom bar are hidden.
     */
    private LinearLayout noDataLayout;
    private NestedScrollView contentScroll;
    private LinearLayout bottomLayout;

    private LinearLayout favouriteLayout;
    private RecyclerView favouriteList;

    private LinearLayout giftLayout;

    private RecyclerView photoList;
    private RecyclerView videoList;

    private RecyclerView giftList;

    private LinearLayout commentLayout;
    private TextView commentDesText;
    private FlowLayout tagLayout;
    private RecyclerView commentList;

    /**
     * Each adapter is built on one of the list fields below; code changes that list and then calls
     * notifyDataSetChanged rather than handing the adapter new data.
     */
    private LockedPosterAdapter photoAdapter;
    private LockedPhotoAdapter videoAdapter;
    private GiftAdapter giftAdapter;
    private CommentAdapter commentAdapter;
    private ColorTagAdapter tagAdapter;
    /**
     * True while a follow or unfollow request is in flight. widgetClick ignores follow taps while
     * it is set, so a second tap sends no second request; onFinshed in each request's callback
     * clears it.
     */
    private boolean following = false;

    /**
     * Shown only when playProfileVideo finds a preview video that UserManager does not report as
     * already viewed.
     */
    private RelativeLayout remoteVideoContainer;
    /**
     * The player view is inserted here at index 0, beneath the layout's other children, and a tap
     * on it starts the same call flow as tv_call.
     */
    FrameLayout remotePreviewLayout;
    /**
     * Once visible, onResume stops resuming the player; it is shown when the tick limit in
     * onCountEvent runs out or the listener reports play state 5.
     */
    FrameLayout blurLayout;

    /**
     * Overlay with a Lottie animation over the preview; playProfileVideo and play state 6 show it,
     * play state 3 hides it.
     */
    private FrameLayout connectLayout;
    private LottieAnimationView connectingAnimation;

    /**
     * Supplies the proxy URL the player streams from and, through cancelAll, stops its pending
     * work when the preview is cut off.
     */
    private PreloadManager callHelper;
    private VideoView videoView;
    /**
     * Value of tickCount when playback entered state 2, the start of the preview's tick window.
     */
    int startCount;
    /**
     * Count of Placeholder events received while registered on EventBus, that is between onStart
     * and onStop.
     */
    int tickCount;

    /**
     * Backs photoAdapter and the preview list built on a photo tap; loadUserInfo appends to it
     * with addAll.
     */
    private ArrayList<MediaItem> photos = new ArrayList<>();
    /**
     * Backs videoAdapter; a tap turns its URLs into the preview list.
     */
    private ArrayList<MediaItem> videos = new ArrayList<>();
    private ArrayList<GiftItem> gifts = new ArrayList<>();
    private ArrayList<PostDetail.Comment> comments = new ArrayList<>();
    /**
     * Backs guardianAdapter; each loadFriends response adds at most three entries.
     */
    private List<AnchorInfo> guardians = new ArrayList<>();

    /**
     * Shown user's profile from UserManager's cache. It stays null until a cached copy with
     * user_info is found, and the tap handlers request it themselves while it is still missing.
     */
    private CachedUserInfo otherUserInfo;

    /**
     * First entry of the latest non-empty friend list; passed to the Guardian page when set.
     */
    private AnchorInfo guardianFriend;

    /**
     * Backs tagAdapter in the two-column favourite grid; filled from the profile's tags.
     */
    private ArrayList<TagItem> tags = new ArrayList<>();

    private String[] colors = {"#FF8A00", "#FFD800", "#FF9A9A", "#98D93B", "#FF7FDC","#00E4FF"};
    private String[] hotColors = {"#F85043", "#FFA24F", "#FF4F4F", "#6DAE11", "#FF0078", "#43A9F8"};
    /**
     * Engine warnings get no handling on this screen.
     */
    @Override
    public void onWarning(String s) {

    }

    /**
     * super and the userId read both run only when a bundle is given; with null, userId keeps
     * whatever value it already had.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            super.onRestoreState(savedInstanceState);
            userId = savedInstanceState.getString("hy_pk_user_idrelease");
        }
    }

    /**
     * Audio mute changes get no handling here.
     */
    @Override
    public void onAudioStateChanged(int uid, boolean muted) {

    }

    /**
     * Declares no permissions for this screen.
     */
    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    /**
     * Binds the views, builds the adapters with their tap handlers, sets the first action button
     * state and creates the preview player. No profile data are read here; initData loads them,
     * and loadUserInfo writes into the fields this method assigns.
     */
    @Override
    public void initView() {
        // setStatusBarColor needs API 21. The layout flags let the content draw behind the status
        // bar, and the transparent bar leaves the background image visible at the top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        giftLayout = findView(R.id.ll_gift);
        // Opens the Guardian page; loadFriends hides this view when the user has no intimacy
        // friends.
        findView(R.id.fl_kenwood).setOnClickListener(this);

        sayHiLayout = findView(R.id.fl_sayhi);
        chatUpLayout = findView(R.id.fl_chatup);
        callText = findView(R.id.tv_call);
        messageText = findView(R.id.tv_message);
        followText = findView(R.id.tv_follow);
        followIcon = findView(R.id.img_follow);


        guardianLayout = findView(R.id.ll_my_guardian);
        guardianCell = findView(R.id.cell_my_guardian);


        guardianCell.setOnClickListener(this);
        guardianList = findView(R.id.rc_guardian);

        guardianAdapter = new RankAdapter2(guardians, 1);
        guardianList.setLayoutManager(new LinearLayoutManager(this));
        guardianList.setAdapter(guardianAdapter);

        //sex为1的非主播用户不能发起视频聊天
        if (UserManager.getInstance().getUser().getSex() == 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2 ) {
            // Hides the video entry for the same viewers that widgetClick sends to the
            // authentication tip on say-hi or chat-up: sex 1 with is_zhubo other than 2.
            findView(R.id.video_fl).setVisibility(View.GONE);
        }

        // Chat-up shows until checkChatUp's success callback runs; if it never runs, this state
        // stays.
        showActionButtons(2);
        // A hasChatUp of 1 switches to status 3, showing say-hi and hiding chat-up; any other
        // value keeps status 2. The chat-up branch of widgetClick also switches to status 3 after
        // sending.
        checkChatUp(new ApiCallback() {
            @Override
            public void success(String response) {
                int hasChatUp = ResponseParser.getHasChatUp(response);
                if (hasChatUp == 1) {
                    showActionButtons(3);
                } else {
                    showActionButtons(2);
                }
            }
        });

        infoLayout = findView(R.id.rl_info);
        TextView gapText = findView(R.id.tv_gapline);
        TextView heightText = findView(R.id.tv_height);
        TextView weightText = findView(R.id.tv_weight);
        TextView purposeText = findView(R.id.tv_purpose);
        TextView expectationText = findView(R.id.tv_expectation);

        fansText = findView(R.id.tv_fans);

        headerContainer = findView(R.id.navigation_header_container);
        // The title bar starts fully transparent.
        headerContainer.setAlpha(0);

        dataText = findView(R.id.tv_data);
        photoLayout = findView(R.id.kvaq);
        LinearLayout videoLayout = findView(R.id.video_layout);
        heightCell = findView(R.id.cell_height);
        weightCell = findView(R.id.cell_weight);
        purposeCell = findView(R.id.cell_purpose);
        expectationCell = findView(R.id.cell_expectation);

        heightNewCell = findView(R.id.cell_height_new);
        weightNewCell = findView(R.id.cell_weight_new);
        locationCell = findView(R.id.cell_location);
        occupationCell = findView(R.id.cell_Occupation);

        bgImage = findView(R.id.img_bg);
        bgPlaceholder = findView(R.id.img_bg_placeholder);
        avatar = findView(R.id.civ_header);
        guardianText = findView(R.id.tv_guardian);
        nameText = findView(R.id.tv_name);
        vipIcon = findView(R.id.icon_vip);
        stateText = findView(R.id.tv_state);
        distanceText = findView(R.id.tv_distance);
        ageText = findView(R.id.tv_age);
        countryText = findView(R.id.tv_country);
        regionText = findView(R.id.tv_region);
        desText = findView(R.id.tv_des);
        backButton = findView(R.id.img_back);
        settingButton = findView(R.id.img_setting);

        videoCallText = findView(R.id.video_call);
        videoCallLayout = findView(R.id.ll_video_call);

        noDataLayout = findView(R.id.ll_no_data);
        contentScroll = findView(R.id.sv_content);
        bottomLayout = findView(R.id.ll_bottom_container);

        favouriteLayout = findView(R.id.ll_my_favourite);
        favouriteList = findView(R.id.rc_favourite);
        // Tags show in two columns.
        favouriteList.setLayoutManager(new GridLayoutManager(this, 2));

        tagAdapter = new ColorTagAdapter(tags);
        // Tag taps are accepted and ignored.
        tagAdapter.setOnColorTagClickListener(new ColorTagAdapter.ColorTagClickListener() {
            @Override
            public void onColorTagClick(int position) {
            }
        });
        favouriteList.setAdapter(tagAdapter);


        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        findView(R.id.img_gift).setOnClickListener(this);
        findView(R.id.video_fl).setOnClickListener(this);

        sayHiLayout.setOnClickListener(this);
        chatUpLayout.setOnClickListener(this);

        followText.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        messageText.setOnClickListener(this);
        callText.setOnClickListener(this);
        photoList = findView(R.id.rc_photo);
        photoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoAdapter = new LockedPosterAdapter(photos);
        // Photo taps are gated for viewers who are neither VIP (is_vip 0) nor anchors (is_zhubo
        // 2); VIPs and anchors go straight to the preview.
        photoAdapter.setOnPosterClickListener(new LockedPosterAdapter.OnPosterClickListener() {
            @Override
            public void onPosterClick(int position) {
                if (UserManager.getInstance().getUser().getIs_vip() == 0 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                    if (otherUserInfo == null) {
                        UserManager.getInstance().requestOtherUserInfo(String.valueOf(userId), new ApiCallback() {
                            @Override
                            public void success(String response) {
                                CachedUserInfo userInfo = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(userId));
                                if (userInfo != null) {
                                    otherUserInfo = userInfo;
                                }
                            }
                        });
                        // This tap only starts loading the profile and ends here; the relation
                        // check happens on a later tap, once the callback has stored
                        // otherUserInfo.
                        return;
                    } else {
                        // A relation of 1 lets a non-VIP viewer see the photos; any other value
                        // opens the VideoOpenVIP page, whose result returns under request code
                        // 2048.
                        if(otherUserInfo.getUser_info().getRelation() != 1) {
                            //跳转VIP付费页面
                            Bundle bundle = new Bundle();
                            bundle.putString("start_act_data", otherUserInfo.getUser_info().getUser_id());
                            bundle.putString("start_act_data_one", "");
                            bundle.putString("start_act_data_two", getResources().getString(R.string.vimovpr));
                            FragmentHostActivity.startPageForResult(UserProfileActivity.this, FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);
                            return;
                        }
                    }
                }

                // Every photo URL becomes a LocalMedia entry so the preview can page through the
                // whole set, opening at the tapped position.
                List<LocalMedia> arrayList = new ArrayList<>();
                for (int i = 0; i < photos.size(); i++) {
                    MediaItem item = photos.get(i);
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(item.getUrl());
                    arrayList.add(localMedia);
                }
                PictureSelector.create(UserProfileActivity.this)
                        .themeStyle(R.style.picture_default_style)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideImageEngine.getInstance())
                        .openExternalPreview(position, arrayList);
                // Portrait orientation is written into the shared PictureSelectionConfig instance
                // after the preview has been requested.
                PictureSelectionConfig.getInstance().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        });
        photoList.setAdapter(photoAdapter);

        videoList = findView(R.id.rc_video);
        videoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        videoAdapter = new LockedPhotoAdapter(videos);
        videoAdapter.setOnPhotoClickListener(new LockedPhotoAdapter.PhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                // Same gate as the photo tap, except that a blocked viewer is sent to the
                // RechargeVIP5 page with a chat-watching prompt.
                if (UserManager.getInstance().getUser().getIs_vip() == 0 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                    if (otherUserInfo == null) {
                        UserManager.getInstance().requestOtherUserInfo(String.valueOf(userId), new ApiCallback() {
                            @Override
                            public void success(String response) {
                                CachedUserInfo userInfo = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(userId));
                                if (userInfo != null) {
                                    otherUserInfo = userInfo;
                                }
                            }
                        });
                        return;
                    } else {
                        if(otherUserInfo.getUser_info().getRelation() != 1) {
                            //跳转VIP付费页面
                            Bundle bundle = new Bundle();
                            bundle.putString("start_act_data", otherUserInfo.getUser_info().getUser_id());
                            bundle.putString("start_act_data_one", "");
                            bundle.putString("start_act_data_two", "Only VIP users can watch the chat");
                            FragmentHostActivity.startPageForResult(UserProfileActivity.this, FragmentHostActivity.PageType.RechargeVIP5, bundle, 2048);
                            return;
                        }
                    }
                }
                // Video URLs are wrapped as LocalMedia and opened in the same external preview as
                // photos, starting at the tapped item.
                List<LocalMedia> arrayList = new ArrayList<>();
                for (int i = 0; i < videos.size(); i++) {
                    MediaItem item = videos.get(i);
                    LocalMedia local = new LocalMedia();
                    local.setPath(item.getUrl());
                    arrayList.add(local);
                }
                PictureSelector.create(UserProfileActivity.this)
                        .themeStyle(R.style.picture_default_style)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideImageEngine.getInstance())
                        .openExternalPreview(position, arrayList);
                PictureSelectionConfig.getInstance().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        });
        videoList.setAdapter(videoAdapter);

        giftList = findView(R.id.rc_gift);
        // Received gifts show in four columns.
        giftList.setLayoutManager(new GridLayoutManager(this, 4));
        giftAdapter = new GiftAdapter(gifts);
        // Gift taps are ignored.
        giftAdapter.setListener(new GiftAdapter.GiftClickListener() {
            @Override
            public void onItemClick(int index) {
            }
        });
        giftList.setAdapter(giftAdapter);

        commentLayout = findView(R.id.ll_comment);
        RelativeLayout commentRootLayout = findView(R.id.rl_comment);
        commentDesText = findView(R.id.tv_comment_des);
        tagLayout = findView(R.id.fl_tag);
        // Comment rating tags get this text colour and background; fetchComments supplies their
        // labels.
        tagLayout.setItemTextColor("#FF8A6B");
        tagLayout.setItemBackground(R.drawable.jsuyhlgupdbtyv);
        commentList = findView(R.id.rc_comment);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentAdapter(comments);
        // Comment taps are ignored.
        commentAdapter.setOnCommentClickListener(new CommentAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(int position) {

            }
        });
        commentList.setAdapter(commentAdapter);

        connectLayout = findView(R.id.fl_connect);
        connectingAnimation = findView(R.id.connecting);

        blurLayout = findView(R.id.fl_blur);
        remoteVideoContainer = findView(R.id.remote_video_view_container);
        remotePreviewLayout = findViewById(R.id.remote_preview_layout);
        // A tap on the preview starts a call the same way as tv_call and video_fl.
        remotePreviewLayout.setOnClickListener(this);

        //初始化视频播放器
        initVideoView();

        callHelper = PreloadManager.getInstance(this);

    }

    /**
     * loadUserInfo can render at once from the cache, while loadFriends waits for its response, so
     * the profile and the guardian row can fill in at different times.
     */
    @Override
    public void initData() {
        loadUserInfo();
        loadFriends();
    }

    @Override
    public int getLayoutId() {
        return R.layout.lfbkavofdweblsujnlvkg;
    }

    /**
     * Every page this activity opens for a result uses request code 2048, and the result code
     * chooses the follow-up: 4097 carries a chosen gift under "gift", 4102 does nothing and 4206
     * reopens the Gift page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2048:
                switch (resultCode) {
                    case 4097:
                        GiftItem item = (GiftItem) data.getSerializableExtra("gift");
                        if (item != null) {
                            //后台请求验证礼物发送
                            ApiRequest request = new ApiRequest();
                            // The send is checked by the server first; no chat message or page
                            // appears until it answers.
                            request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
                            request.addParam("to_user", userId);
                            request.addParam("gift_id", item.getGift_id());
                            request.addParam("source", "1");
                            HttpClient.post("https://api.chatservice.example/gift/send", request, new ApiCallback() {
                                @Override
                                public void onError(int code, String message) {
                                    super.onError(code, message);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("hy_pk_tiprelease", message);
                                    FragmentHostActivity.startPage(UserProfileActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                                }

                                @Override
                                public void onFinshed() {
                                }

                                @Override
                                public void success(String response) {
                                    GiftSendResult sendGiftRecordVos = ResponseParser.getSendGiftRecordVos(response);
                                    // Only a non-null result with status 1 counts; anything else
                                    // shows the fixed network tip.
                                    if (sendGiftRecordVos != null && sendGiftRecordVos.getStatus() == 1) {

                                        ChatMessage message = new ChatMessage();
                                        message.setMessageType(ChatMessage.MessageType.gift);
                                        message.setSecondType(ChatMessage.CallSecondType.sending);
                                        message.setMessageSource(ChatMessage.MessageSource.message);
                                        message.sourceUserId = UserManager.getInstance().getUser().getUser_id();
                                        message.targetUserId = userId;
                                        message.messageResouce = item.getUrl();
                                        message.extra = item.getName();
                                        // The server's send_gift_id becomes the message id, tying
                                        // the chat entry to the recorded send.
                                        message.messageId = sendGiftRecordVos.getSend_gift_id();
                                        String messageContent = message.toString();
                                        // ChatActivity receives the gift as the ChatMessage's
                                        // string form in messagecontent, in chat mode with this
                                        // user as the target.
                                        Intent intent = new Intent(UserProfileActivity.this, ChatActivity.class);
                                        intent.putExtra("chatMode", true);
                                        intent.putExtra("targetName", userId);
                                        intent.putExtra("userId", UserManager.getInstance().getUser().getUser_id());
                                        intent.putExtra("messagecontent", messageContent);
                                        startActivity(intent);
                                        //请求更新用户信息
                                        UserManager.getInstance().requestMineUserInfo(null);
                                    } else {

                                        //显示提示页面
                                        Bundle bundle = new Bundle();
                                        bundle.putString("hy_pk_tiprelease", "Bad network, try again later");
                                        FragmentHostActivity.startPage(UserProfileActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                                    }
                                }
                            });

                        }
                        break;
                    case 4102:
                        break;
                    case 4206:
                        // Waits 300 ms, posting through nameText's handler, before opening the
                        // Gift page again with the same request code, so its result comes back
                        // here as well.
                        nameText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("start_act_data", userId);
                                FragmentHostActivity.startPageForResult(UserProfileActivity.this, FragmentHostActivity.PageType.Gift, bundle, 2048);
                            }
                        }, 300);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread for each Placeholder event received while registered. Playback is
     * cut off only while the player reports isPlaying; the pause also cancels PreloadManager's
     * work, and the blur layer then keeps onResume from restarting it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountEvent(Placeholder event) {
        tickCount++;
        if (videoView.isPlaying() && tickCount > startCount + 10) {
            videoView.pause();
            callHelper.cancelAll();
            blurLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The pair's first value is a user id and its second a new display name; the name changes only
     * when the id equals the shown user's, and a null id on either side leaves it as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteNameEvent(StringPair pair) {
        if (pair.getFirst() != null && userId != null &&pair.getFirst().equals(userId)) {
            nameText.setText(pair.getSecond());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The blur layer marks a preview that ended or was cut off; while it shows, returning to
        // the screen leaves the player paused.
        if (blurLayout.getVisibility() != View.VISIBLE) {
            videoView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the preview whenever the activity is paused, so it does not keep playing in the
        // background.
        videoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed.
        videoView.release();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration spans onStart to onStop, so tick and name events that arrive while the
        // screen is stopped are not delivered here and tickCount does not advance.
        EventBus.getDefault().register(this);  //注册EventBus
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);//反注册EventBus
    }

    /**
     * Dispatches on the tapped view id. Action branches check the viewer's sex, is_zhubo and
     * is_vip flags before sending anything; the refused cases open a tip or payment page instead
     * and stop there.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // Opens the UserProfileActivity in the social package, a different class with the same
            // simple name, passing the id under the same key onRestoreState reads here.
            case R.id.img_setting: {
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_user_idrelease", userId);

                openActivity(com.tortaren.chat.main.social.UserProfileActivity.class, bundle);
            }
                break;
            // Opens the intimacy friends list for the shown user.
            case R.id.cell_my_guardian: {
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_user_idrelease", userId);

                openActivity(IntimacyFriendsActivity.class, bundle);
            }
                break;
            // Opens the Guardian page for the shown user, adding the first intimacy friend when
            // loadFriends has found one.
            case R.id.fl_kenwood: {
                Bundle bundle = new Bundle();
                bundle.putString("start_act_data", userId);
                if (guardianFriend != null) {
                    bundle.putSerializable("start_act_data_one", guardianFriend);
                }
                FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.Guardian, bundle, 2048);
            }
                break;
            case R.id.tv_follow:
            case R.id.img_follow:
                // While a request is in flight the tap is ignored. Otherwise followText's
                // activated state, set from is_follow and by the request callbacks, decides
                // between unfollow and follow.
                if (!following) {
                    if (followText.isActivated()) {
                        unfollowUser();
                    } else {
                        followUser();
                    }
                }
                break;
            case R.id.img_gift:
                // The send_gift log is posted before the VIP check, so it is recorded for non-VIP
                // taps as well.
                UserManager.getInstance().postLog("send_gift", userId, null);
                //判断VIP权限
                if (UserManager.getInstance().getUser().getIs_vip() == 1 || UserManager.getInstance().getUser().getIs_zhubo() == 2) {
                    // VIP viewers and anchors (is_zhubo 2) get the Gift page; a gift picked there
                    // returns with result code 4097 and is sent from onActivityResult.
                    Bundle bundle = new Bundle();
                    bundle.putString("start_act_data", userId);
                    FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.Gift, bundle, 2048);
                } else {
                    //非VIP 跳转VIP介绍页面
                    Bundle bundle = new Bundle();
                    // Other viewers are sent to the RechargeVIP5 page with a gift prompt.
                    bundle.putString("start_act_data", userId);
                    bundle.putString("start_act_data_one", "");
                    bundle.putString("start_act_data_two", "Only VIP users can send the gift");
                    FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.RechargeVIP5, bundle, 2048);
                }
                break;
            case R.id.tv_message:
            case R.id.fl_sayhi:
                //判断是否认证
                if (UserManager.getInstance().getUser().getSex() == 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2 ) {
                    //非主播，展示认证界面
                    Bundle bundle = new Bundle();
                    // Viewers with sex 1 who are not anchors see the authentication tip and no
                    // chat opens.
                    bundle.putString("hy_pk_tiprelease", "At present,authentication is required to become an anchor");
                    FragmentHostActivity.startPage(this, FragmentHostActivity.PageType.Tip, bundle);
                } else {
                    //SayHi消息
                    UserManager.getInstance().postLog("say_hi", userId, null);
                    //进入聊天页面
                    Intent intent = new Intent(this, ChatActivity.class);
                    // Opens the chat with this user in chat mode; the empty messagecontent means
                    // no message is preloaded.
                    intent.putExtra("chatMode", true);
                    intent.putExtra("targetName", userId);
                    intent.putExtra("userId", UserManager.getInstance().getUser().getUser_id());

                    intent.putExtra("messagecontent", "");
                    this.startActivity(intent);
                }
                break;
            // After the same authentication gate as say-hi, chat-up records a score hit, checks
            // the viewer's balance against the configured fee, then sends a text message and a
            // gift message to the peer. A balance shortfall opens a payment page and returns
            // before anything is sent.
            case R.id.fl_chatup: {
                //判断是否认证
                if (UserManager.getInstance().getUser().getSex() == 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2 ) {
                    //非主播，展示认证界面
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", "At present,authentication is required to become an anchor");
                    FragmentHostActivity.startPage(this, FragmentHostActivity.PageType.Tip, bundle);
                } else {
                    // Logs a type "2" score hit for the shown user; without a loaded profile the
                    // log waits until requestOtherUserInfo succeeds, while the rest of this branch
                    // goes on without waiting.
                    if (otherUserInfo != null) {
                        logScoreRequest(otherUserInfo.getUser_info().getUser_id(), "2");
                    } else {
                        UserManager.getInstance().requestOtherUserInfo(String.valueOf(userId), new ApiCallback() {
                            @Override
                            public void success(String response) {
                                CachedUserInfo userInfo = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(userId));
                                if (userInfo != null) {
                                    otherUserInfo = userInfo;
                                    logScoreRequest(otherUserInfo.getUser_info().getUser_id(), "2");
                                }
                            }
                        });
                    }

                    // The fee check applies only to non-anchors and is skipped entirely while the
                    // app config is not loaded.
                    if(UserManager.getInstance().getUser().getIs_zhubo() != 2 && UserManager.getInstance().appConfigVos != null) {
                        // Payment models 1 and 2 charge the chat-up fee in diamonds, 3 and 4 in
                        // y_coin; any other model skips the check.
                        switch (UserManager.getInstance().appConfigVos.getPayment_model()) {
                            case 1:
                            case 2:
                                // Example: with a fee of 20 and 15 diamonds, a non-VIP viewer gets
                                // the VideoOpenVIP page and a VIP viewer the diamond recharge
                                // page, and both return; with 20 or more diamonds the branch
                                // breaks and the chat-up is sent.
                                if (UserManager.getInstance().getUser().getDiamond() < UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                                    //非VIP用户无法发送
                                    if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                        //非VIP 跳转VIP介绍页面
                                        Bundle bundle = new Bundle();
                                        bundle.putString("start_act_data_one", "");
                                        bundle.putString("start_act_data_two", "Only VIP users can send a chat up");
                                        FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);

                                        return;
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("start_act_data_one", "Only sufficient balance send a chat up");
                                        FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.RechargeDimond, bundle, 2048);
                                    }
                                    return;
                                }
                                break;
                            case 3:
                            case 4:
                                // With too few y_coin, a non-VIP viewer goes to VideoOpenVIP, a
                                // VIP viewer with fewer than 10 diamonds to the diamond recharge
                                // page and any other VIP viewer to the coin recharge page; each
                                // case then returns.
                                if (UserManager.getInstance().getUser().getY_coin() < UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                                    //非VIP用户无法发送
                                    if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                        //非VIP 跳转VIP介绍页面
                                        Bundle bundle = new Bundle();
                                        bundle.putString("start_act_data_one", "");
                                        bundle.putString("start_act_data_two", "Only VIP users can send a chat up");
                                        FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);

                                    } else if (UserManager.getInstance().getUser().getDiamond() < 10) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("start_act_data_one", "Only sufficient balance send a chat up");
                                        FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.RechargeDimond, bundle, 2048);
                                    } else {
                                        //进入充值界面
                                        Bundle bundle = new Bundle();
                                        bundle.putString("start_act_data_one", "Only sufficient balance send a chat up");
                                        FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.RechargeCoin, bundle, 2048);
                                    }
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    //切换搭讪按钮
                    showActionButtons(3);

                    //展示搭讪页面
                    if (UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                        // Non-anchor viewers also see the ChatUp container page, opened with the
                        // shared request code 2048.
                        ContainerActivity.startPage(this, ContainerActivity.ContainerType.ChatUp,2048);
                    }

                    // The success toast appears before sendToPeer has reported any result, and a
                    // failed send does not change it.
                    ToastUtils.showToast("Chat up message sent successfully!",Toast.LENGTH_LONG);

                    //搭讪消息
                    ChatMessage want2admitMessage = new ChatMessage();
                    // The text message carries the chat-up line of the chat gift UserManager has
                    // selected; with none selected, no description is set.
                    if (UserManager.getInstance().getSelectChatGift() != null) {
                        want2admitMessage.setMessageDes(UserManager.getInstance().getSelectChatGift().getChat_up());
                    }
                    want2admitMessage.setMessageType(ChatMessage.MessageType.normal);
                    want2admitMessage.setSecondType(ChatMessage.CallSecondType.none);
                    want2admitMessage.setMessageSource(ChatMessage.MessageSource.message);
                    // As with every RTM send here, the payload is the ChatMessage's string form.
                    String messageContent = want2admitMessage.toString();

                    //统计日志(发送消息)
                    UserManager.getInstance().postLogChat(userId, 1, messageContent, null);
                    //发送消息
                    RtmMessage rtmMessage1 = MainApplication.getInstance().getRtmEngine().getRtmClient().createMessage();
                    rtmMessage1.setText(messageContent);
                    // The message is cached as sent before delivery is attempted, so it is stored
                    // whether or not the peer receives it.
                    MessageCache.addSentMessage(userId, UserManager.getInstance().getUser().getUser_id(), rtmMessage1);
                    // OptionItem carries the target id to EventBus subscribers once the message is
                    // cached.
                    EventBus.getDefault().post(new OptionItem(userId));
                    sendToPeer(rtmMessage1);

                    //发送礼物消息
                    ChatMessage chatUpMessage = new ChatMessage();
                    chatUpMessage.setMessageType(ChatMessage.MessageType.gift);
                    chatUpMessage.setSecondType(ChatMessage.CallSecondType.sending);
                    chatUpMessage.setMessageSource(ChatMessage.MessageSource.message);
                    chatUpMessage.sourceUserId = UserManager.getInstance().getUser().getUser_id();
                    chatUpMessage.targetUserId = userId;
                    // Anchors (is_zhubo 2) get a server-chosen card through sendConstellationGift,
                    // and chatUpMessage is not sent for them; other viewers send the selected chat
                    // gift's image.
                    if(UserManager.getInstance().getUser().getIs_zhubo() == 2){
                        sendConstellationGift();
                    }else {
                        // Without a selected chat gift, a fixed default image URL is used.
                        chatUpMessage.messageResouce = UserManager.getInstance().getSelectChatGift() != null ? UserManager.getInstance().getSelectChatGift().getImage() : "https://img.chatservice.example/uploads/oss/img/202005/26/173122t8q7hleU.png";
                        // The extra value "chatup" tags this gift message; sendConstellationGift
                        // tags its card with "chatup2".
                        chatUpMessage.extra = "chatup";
                        messageContent = chatUpMessage.toString();
                        //统计日志(发送消息)
                        UserManager.getInstance().postLogChat(userId, 3, messageContent, null);
                        //发送消息
                        RtmMessage rtmMessage2 = MainApplication.getInstance().getRtmEngine().getRtmClient().createMessage();
                        rtmMessage2.setText(messageContent);
                        MessageCache.addSentMessage(userId, UserManager.getInstance().getUser().getUser_id(), rtmMessage2);
                        EventBus.getDefault().post(new OptionItem(userId));
                        sendToPeer(rtmMessage2);
                        //统计日志
                        UserManager.getInstance().postLog("chat_up_gift", userId, null);
                        //刷新搭讪礼物列表
                        UserManager.getInstance().refreshChatGift();
                        //请求更新用户信息
                        UserManager.getInstance().requestMineUserInfo(null);
                    }
                }
            }
            break;
            case R.id.remote_preview_layout:
            case R.id.tv_call:
            case R.id.video_fl:
                // Every call path needs the loaded profile. Without it the Tip page shows and
                // loadUserInfo runs again, so a later tap can proceed once otherUserInfo is set.
                if (otherUserInfo == null) {
                    //显示提示页面
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", "Bad network, try again later");
                    FragmentHostActivity.startPage(this, FragmentHostActivity.PageType.Tip, bundle);

                    // 重新请求用户信息
                    loadUserInfo();
                    return;
                }

                // call_start is logged before the anchor and intimacy checks, so it is recorded
                // even when the tap ends on the Intimacy page.
                UserManager.getInstance().postLog("call_start", userId, null);

                //如果是主播，则发送对方接受/拒绝呼叫的邀请
                if(UserManager.getInstance().getUser().getIs_zhubo() == 2){
                    //判断是否已发送，没有收到回应
                    if(UserManager.getInstance().alreadyInvite(otherUserInfo.getUser_info().getUser_id())){

                        // An anchor's repeat invite is refused while alreadyInvite still reports
                        // the earlier one; no message is sent then.
                        ToastUtils.showToast("Video call already Send, waiting to be answered，You can send another after 3 minites",Toast.LENGTH_LONG);
                    }else {
                        //保存发送邀请
                        UserManager.getInstance().putInviteId(otherUserInfo.getUser_info().getUser_id());

                        //发送视频聊天邀请
                        ChatMessage message = new ChatMessage();
                        // The invitecall message is sent after putInviteId has stored the target,
                        // so alreadyInvite catches the next tap.
                        message.setMessageType(ChatMessage.MessageType.invitecall);
                        message.setSecondType(ChatMessage.CallSecondType.sending);
                        message.setMessageSource(ChatMessage.MessageSource.message);
                        message.sourceUserId = UserManager.getInstance().getUser().getUser_id();
                        message.targetUserId = userId;
                        String messageContent = message.toString();

                        //发送消息
                        RtmMessage rtmMessage1 = MainApplication.getInstance().getRtmEngine().getRtmClient().createMessage();
                        rtmMessage1.setText(messageContent);
                        MessageCache.addSentMessage(userId, UserManager.getInstance().getUser().getUser_id(), rtmMessage1);
                        EventBus.getDefault().post(new OptionItem(userId));
                        sendToPeer(rtmMessage1);
                    }
                } else if (UserManager.getInstance().alreadySaw(otherUserInfo.getUser_info().getUser_id()) && otherUserInfo != null && UserManager.getInstance().appConfigVos != null && otherUserInfo.getUser_info().getIntimate() < UserManager.getInstance().appConfigVos.getVideo_need_intimate()) {
                    //亲密度不足，显示提示页面
                    Bundle bundle = new Bundle();
                    // Example: intimacy 3.5 against a required 10 formats as 3.50°C and 10.00°C.
                    // This check applies to non-anchors only when alreadySaw reports the user, and
                    // it ends the tap on the Intimacy page.
                    bundle.putString("start_act_data_one", String.format(Locale.getDefault(), "Your intimacy with this girl is %.2f°C, Only %.2f°C can send her a chat call, message can increase the intimacy quickly", otherUserInfo.getUser_info().getIntimate(), UserManager.getInstance().appConfigVos.getVideo_need_intimate()));
                    //显示亲密度界面
                    FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.Intimacy, bundle, 2048);
                    return;
                }

                // Neither anchor branch returns, so anchors reach this starter too, after sending
                // or refusing the invite; non-anchors get here when alreadySaw is false, no config
                // is loaded or their intimacy is high enough.
                AnchorChatStarter anchorChatStarter = new AnchorChatStarter();
                anchorChatStarter.setActivity(UserProfileActivity.this);
                anchorChatStarter.start(otherUserInfo.getUser_info().getUser_id());
                break;
            default:
                break;
        }
    }

    @Override
    public void onFacePositionChanged(int imageWidth, int imageHeight, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember) {

    }

    /**
     * Sends one RTM message to the shown user with the engine's send options. Success and failure
     * both post the firstMessage log with from_user and to_user; the failure path runs its request
     * on the UI thread.
     */
    void sendToPeer(RtmMessage message) {
        MainApplication.getInstance().getRtmEngine().getRtmClient().sendMessageToPeer(userId, message, MainApplication.getInstance().getRtmEngine().getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                //统计日志（首发信息）
                ApiRequest request = new ApiRequest();
                request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
                request.addParam("to_user", userId);
                HttpClient.get("https://api.chatservice.example/log/firstMessage", request, null);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                errorInfo.getErrorCode();
                UserProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //统计日志（首发信息）
                        ApiRequest request = new ApiRequest();
                        request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
                        request.addParam("to_user", userId);
                        HttpClient.get("https://api.chatservice.example/log/firstMessage", request, null);
                    }
                });
            }
        });
    }

    /**
     * Hides all four action views and then shows one by status: 1 and 3 show say-hi, 2 shows
     * chat-up, and any other value leaves all hidden. callText and messageText stay hidden for
     * every status.
     */
    private void showActionButtons(int status) {
        sayHiLayout.setVisibility(View.GONE);
        chatUpLayout.setVisibility(View.GONE);
        callText.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        switch (status) {
            case 1:
                sayHiLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                chatUpLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                sayHiLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    //发送搭讪礼物信息
    public void sendConstellationGift() {
        // Asks the server for a card for the shown user and, when the reply carries a non-empty
        // card, sends it as a gift message tagged "chatup2" with the server's gift_id, logged as
        // chat type 4. Errors show the server's message as a toast; an empty reply or card sends
        // nothing.
        ApiRequest request = new ApiRequest();
        request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
        request.addParam("to_user", userId);
        HttpClient.post("https://api.chatservice.example/gift/getConstellation", request, new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                ToastUtils.showToast(message,Toast.LENGTH_LONG);
            }

            @Override
            public void success(String response) {
                if(response != null && response.length() > 0) {
                    SignInfo signInfo = ResponseParser.getSignVos(response);
                    if(signInfo != null && signInfo.getCard() != null && signInfo.getCard().length() > 0) {
                        ChatMessage message = new ChatMessage();
                        message.setMessageType(ChatMessage.MessageType.gift);
                        message.setSecondType(ChatMessage.CallSecondType.sending);
                        message.setMessageSource(ChatMessage.MessageSource.message);
                        message.sourceUserId = UserManager.getInstance().getUser().getUser_id();
                        message.targetUserId = userId;
                        message.messageId = signInfo.getGift_id();
                        message.messageResouce = signInfo.getCard();
                        message.extra = "chatup2";
                        String messageContent = message.toString();
                        //统计日志(发送消息)
                        UserManager.getInstance().postLogChat(userId, 4, messageContent, null);
                        //发送消息
                        RtmMessage rtmMessage2 = MainApplication.getInstance().getRtmEngine().getRtmClient().createMessage();
                        rtmMessage2.setText(messageContent);
                        MessageCache.addSentMessage(userId, UserManager.getInstance().getUser().getUser_id(), rtmMessage2);
                        EventBus.getDefault().post(new OptionItem(userId));
                        sendToPeer(rtmMessage2);

                    }
                }
            }
        });
    }

    /**
     * Asks the server about a chat-up from the viewer to this user; the caller's callback reads
     * hasChatUp from the reply.
     */
    private void checkChatUp(ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
        request.addParam("to_user", userId);
        HttpClient.post("https://api.chatservice.example/log/hasChatUp", request, callback);
    }

    /**
     * With a cached copy it renders at once and then asks UserManager to refresh the cache with no
     * callback, so fresher data appear only on a later load. Without one it requests the profile
     * and renders in the success callback, provided user_info and its avatar are present.
     */
    private void loadUserInfo() {
        // One-element array so the anonymous success callback can store the fetched profile into a
        // local that Java requires to be effectively final.
        CachedUserInfo[] userInfo = new CachedUserInfo[]{UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(userId))};
        if (userInfo[0] != null) {

            if (userInfo[0].getUser_info() != null) {
                otherUserInfo = userInfo[0];
                // fetchComments starts only after otherUserInfo is set, because its callback reads
                // the shown user's sex from it.
                fetchComments();
                if (userInfo[0].getUser_info() != null) {
                    if(userInfo[0].getUser_info().getSex() ==UserManager.getInstance().getUser().getSex()){
                        followIcon.setVisibility(View.INVISIBLE);
                    }else {
                        followIcon.setVisibility(View.VISIBLE);
                    }
                    //黑名单处理
                    if (userInfo[0].getUser_info().getIsBlocked()) {
                        // A blocked profile shows only the no-data view and returns from the
                        // method before the video, images, cells and lists are filled and before
                        // the cache refresh; the comment request has already been sent.
                        noDataLayout.setVisibility(View.VISIBLE);
                        contentScroll.setVisibility(View.INVISIBLE);
                        settingButton.setVisibility(View.INVISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        return;
                    }
                    // Viewing a user of one's own sex hides the bottom action bar, just as the
                    // follow icon was made invisible above.
                    if (userInfo[0].getUser_info().getSex() == UserManager.getInstance().getUser().getSex()) {
                        bottomLayout.setVisibility(View.GONE);
                    }

                    // Must follow the otherUserInfo assignment, since playProfileVideo reads the
                    // video URL from it.
                    playProfileVideo();
                    noDataLayout.setVisibility(View.INVISIBLE);
                    RequestOptions options = new RequestOptions().priority(Priority.HIGH);
                    // The avatar URL with the !20-20 suffix loads at high priority into
                    // bgPlaceholder, the plain URL into bgImage, each with a cross-fade.
                    RequestBuilder<Drawable> builder1 = Glide.with(this).load(userInfo[0].getUser_info().getAvatar() + "!" + "20" + "-" + "20").apply(options);
                    builder1.transition(DrawableTransitionOptions.withCrossFade());
                    builder1.into(bgPlaceholder);

                    RequestBuilder<Drawable> builder2 = Glide.with(this).load(userInfo[0].getUser_info().getAvatar());
                    builder2.transition(DrawableTransitionOptions.withCrossFade());
                    builder2.into(bgImage);

                    // An online_status of 0 reads Offline; any other value reads Online.
                    if (userInfo[0].getUser_info().getOnline_status() == 0) {
                        stateText.setText("Offline");
                    } else {
                        stateText.setText("Online");
                    }

                    // An empty distance hides the label; otherwise it shows the string as given.
                    if (userInfo[0].getUser_info().getDistance().length() > 0) {
                        distanceText.setVisibility(View.VISIBLE);
                        distanceText.setText(userInfo[0].getUser_info().getDistance());
                    } else {
                        distanceText.setVisibility(View.GONE);
                    }

                    // The fan count shows only above 100: 101 followers shows "Fans：101", while
                    // 100 hides the label.
                    if (userInfo[0].getUser_info().getFollower() > 100) {
                        fansText.setVisibility(View.VISIBLE);
                        fansText.setText("Fans：" + userInfo[0].getUser_info().getFollower());
                    } else {
                        fansText.setVisibility(View.GONE);
                    }

                    // An is_follow of 2 sets the followed look; the activated state set here is
                    // what widgetClick reads to choose unfollow over follow.
                    if (userInfo[0].getUser_info().getIs_follow() == 2) {
                        followText.setActivated(true);
                        followText.setText("Followed");
                        followIcon.setActivated(true);
                    } else {
                        followText.setActivated(false);
                        followText.setText("+ Follow");
                        followIcon.setActivated(false);
                    }

                    nameText.setText(userInfo[0].getUser_info().getNickname());
                    if (UserManager.getInstance().getUser().getIs_vip() == 1) {
                        vipIcon.setVisibility(View.VISIBLE);
                    } else {
                        vipIcon.setVisibility(View.INVISIBLE);
                    }
                    // Age as text; the label's activated state is set for sex 2 and cleared
                    // otherwise.
                    ageText.setText(userInfo[0].getUser_info().getAge() + "");
                    ageText.setActivated(userInfo[0].getUser_info().getSex() == 2 ? true : false);
                    countryText.setText(userInfo[0].getUser_info().getCountry());
                    regionText.setText(userInfo[0].getUser_info().getRegion());
                    // A height above 0 fills both height cells, e.g. "170CM". Otherwise the new
                    // cell reads Unknow and the old one gets the VIP or relation prompt; a VIP
                    // viewer with relation 1 leaves the old cell's subtitle as it was.
                    if (userInfo[0].getUser_info().getHeight() > 0) {
                        heightCell.setSubTitle(String.format(Locale.getDefault(), "%dCM", userInfo[0].getUser_info().getHeight()));
                        heightNewCell.setSubTitle(String.format(Locale.getDefault(), "%dCM", userInfo[0].getUser_info().getHeight()));
                    } else {
                        heightNewCell.setSubTitle("Unknow");
                        if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                            heightCell.setSubTitle("Show Only To VIP");
                        }  else {
                            if (userInfo[0].getUser_info().getRelation() != 1) {
                                heightCell.setSubTitle("Show only to tik～！");
                            }
                        }
                    }
                    // Weight follows the same rules as height, formatted e.g. as "55KG".
                    if (userInfo[0].getUser_info().getWeight() > 0) {
                        weightCell.setSubTitle(String.format(Locale.getDefault(), "%dKG", userInfo[0].getUser_info().getWeight()));
                        weightNewCell.setSubTitle(String.format(Locale.getDefault(), "%dKG", userInfo[0].getUser_info().getWeight()));
                    } else {
                        weightNewCell.setSubTitle("Unknow");
                        if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                            weightCell.setSubTitle("Show Only To VIP");
                        } else {
                            if (userInfo[0].getUser_info().getRelation() != 1) {
                                weightCell.setSubTitle("Show only to tik～！");
                            }
                        }
                    }
                    // Occupation falls back to Unknow when null or empty.
                    if(userInfo[0].getUser_info().getOccupation() != null && userInfo[0].getUser_info().getOccupation().length() > 0) {
                        occupationCell.setSubTitle(userInfo[0].getUser_info().getOccupation());
                    }else {
                        occupationCell.setSubTitle("Unknow");
                    }

                    // Location prefers the region, then the country, then Unknow.
                    if(userInfo[0].getUser_info().getRegion() != null && userInfo[0].getUser_info().getRegion().length() > 0) {
                        locationCell.setSubTitle(userInfo[0].getUser_info().getRegion());
                    }else if(userInfo[0].getUser_info().getCountry() != null && userInfo[0].getUser_info().getCountry().length() > 0) {
                        locationCell.setSubTitle(userInfo[0].getUser_info().getCountry());
                    }else {
                        locationCell.setSubTitle("Unknow");
                    }

                    // Purpose and expectation have no second-set cell, so a missing value only
                    // gets the VIP or relation prompt.
                    if(userInfo[0].getUser_info().getDating_purpose() != null && userInfo[0].getUser_info().getDating_purpose().length() > 0) {
                        purposeCell.setSubTitle(userInfo[0].getUser_info().getDating_purpose());
                    } else if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                        purposeCell.setSubTitle("Show Only To VIP");
                    } else {
                        if (userInfo[0].getUser_info().getRelation() != 1) {
                            purposeCell.setSubTitle("Show only to tik～！");
                        }
                    }
                    if(userInfo[0].getUser_info().getExpectation() != null && userInfo[0].getUser_info().getExpectation().length() > 0) {
                        expectationCell.setSubTitle(userInfo[0].getUser_info().getExpectation());
                    }else if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                        expectationCell.setSubTitle("Show Only To VIP");
                    } else {
                        if (userInfo[0].getUser_info().getRelation() != 1) {
                            expectationCell.setSubTitle("Show only to tik～！");
                        }
                    }

                    // Empty country and region labels are hidden; the location cell above keeps
                    // its own fallback.
                    if (userInfo[0].getUser_info().getCountry().length() <= 0) {
                        countryText.setVisibility(View.GONE);
                    }

                    if (userInfo[0].getUser_info().getRegion().length() <= 0) {
                        regionText.setVisibility(View.GONE);
                    }

                    // The introduction is set first, and its label is hidden when empty.
                    desText.setText(userInfo[0].getUser_info().getIntroduction());
                    if (userInfo[0].getUser_info().getIntroduction().length() <= 0) {
                        desText.setVisibility(View.GONE);
                    }

                    UserManager.getInstance().getUser();
                    //非主播显示视频通话价格
                    if ( UserManager.getInstance().getUser().getIs_zhubo() != 2 ) {
                        // Example: a video price of 60 shows "60/min"; anchors see an empty text
                        // and the layout is gone.
                        videoCallText.setText(String.format("%s/min", userInfo[0].getUser_info().getVideo_price()));
                        videoCallLayout.setVisibility(View.VISIBLE);
                    }else {
                        videoCallText.setText("");
                        videoCallLayout.setVisibility(View.GONE);
                    }
                }

                // The photo section appears only with more than one photo; a single photo is not
                // added to the list and leaves the section hidden.
                if (userInfo[0].getPhotos() != null && userInfo[0].getPhotos().size() > 1) {
                    photoLayout.setVisibility(View.VISIBLE);
                    photos.addAll(userInfo[0].getPhotos());
                    photoAdapter.notifyDataSetChanged();
                }
                // Checks the accumulated list rather than this response, and also hides dataText
                // when it holds one photo or fewer.
                if (photos.size() <= 1) {
                    photoLayout.setVisibility(View.GONE);
                    dataText.setVisibility(View.GONE);
                }
                // Tags show when the profile has any; the size check below hides the section while
                // the list stays empty.
                if (userInfo[0].getTags() != null && userInfo[0].getTags().size() > 0) {
                    favouriteLayout.setVisibility(View.VISIBLE);
                    tags.addAll(userInfo[0].getTags());
                    tagAdapter.notifyDataSetChanged();
                }
                if (tags.size() <= 0) {
                    favouriteLayout.setVisibility(View.GONE);
                }

                // An empty or missing gift list hides the whole gift section.
                if (userInfo[0].getGifts() != null && userInfo[0].getGifts().size() > 0) {
                    gifts.addAll(userInfo[0].getGifts());
                    giftAdapter.notifyDataSetChanged();
                }else{
                    //隐藏礼物显示
                    giftLayout.setVisibility(View.GONE);
                }
            }
            //请求更新用户信息
            UserManager.getInstance().requestOtherUserInfo(String.valueOf(userId), null);

        } else {
            // No cached profile: request it and render from the cache once the request succeeds.
            UserManager.getInstance().requestOtherUserInfo(String.valueOf(userId), new ApiCallback() {
                @Override
                public void success(String response) {
                    userInfo[0] = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(userId));
                    // Renders only when user_info and its avatar are both present; otherwise the
                    // screen stays as initView left it.
                    if (userInfo[0].getUser_info() != null && userInfo[0].getUser_info().getAvatar() != null) {
                        otherUserInfo = userInfo[0];
                        fetchComments();
                        // Same rendering as the cached path, except that the country and region
                        // labels are hidden before the attribute cells are filled and the
                        // placeholder image loads without the high-priority option.
                        if(userInfo[0].getUser_info() != null) {
                            if(userInfo[0].getUser_info().getSex() ==UserManager.getInstance().getUser().getSex()){
                                followIcon.setVisibility(View.INVISIBLE);
                            }else {
                                followIcon.setVisibility(View.VISIBLE);
                            }
                            //黑名单处理
                            if (userInfo[0].getUser_info().getIsBlocked()) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                contentScroll.setVisibility(View.INVISIBLE);
                                settingButton.setVisibility(View.INVISIBLE);
                                bottomLayout.setVisibility(View.GONE);
                                return;
                            }
                            if (userInfo[0].getUser_info().getSex() == UserManager.getInstance().getUser().getSex()) {
                                bottomLayout.setVisibility(View.GONE);
                            }

                            playProfileVideo();
                            noDataLayout.setVisibility(View.INVISIBLE);
                            RequestOptions options = new RequestOptions().priority(Priority.HIGH);
                            RequestBuilder<Drawable> builder1 = Glide.with(UserProfileActivity.this).load(userInfo[0].getUser_info().getAvatar() + "!" + "20" + "-" + "20");
                            builder1.transition(DrawableTransitionOptions.withCrossFade());
                            builder1.into(bgPlaceholder);

                            RequestBuilder<Drawable> builder2 = Glide.with(UserProfileActivity.this).load(userInfo[0].getUser_info().getAvatar());
                            builder2.transition(DrawableTransitionOptions.withCrossFade());
                            builder2.into(bgImage);

                            if (userInfo[0].getUser_info().getOnline_status() == 0) {
                                stateText.setText("Offline");
                            } else {
                                stateText.setText("Online");
                            }

                            if (userInfo[0].getUser_info().getDistance().length() > 0) {
                                distanceText.setVisibility(View.VISIBLE);
                                distanceText.setText(userInfo[0].getUser_info().getDistance());
                            } else {
                                distanceText.setVisibility(View.GONE);
                            }

                            if (userInfo[0].getUser_info().getFollower() > 100) {
                                fansText.setVisibility(View.VISIBLE);
                                fansText.setText("Fans：" + userInfo[0].getUser_info().getFollower());
                            } else {
                                fansText.setVisibility(View.GONE);
                            }

                            if (userInfo[0].getUser_info().getIs_follow() == 2) {
                                followText.setActivated(true);
                                followText.setText("Followed");
                                followIcon.setActivated(true);
                            } else {
                                followText.setActivated(false);
                                followText.setText("+ Follow");
                                followIcon.setActivated(false);
                            }

                            nameText.setText(userInfo[0].getUser_info().getNickname());
                            if (UserManager.getInstance().getUser().getIs_vip() == 1) {
                                vipIcon.setVisibility(View.VISIBLE);
                            } else {
                                vipIcon.setVisibility(View.INVISIBLE);
                            }
                            ageText.setText(userInfo[0].getUser_info().getAge() + "");
                            ageText.setActivated(userInfo[0].getUser_info().getSex() == 2 ? true : false);
                            countryText.setText(userInfo[0].getUser_info().getCountry());
                            regionText.setText(userInfo[0].getUser_info().getRegion());

                            if (userInfo[0].getUser_info().getCountry().length() <= 0) {
                                countryText.setVisibility(View.GONE);
                            }

                            if (userInfo[0].getUser_info().getRegion().length() <= 0) {
                                regionText.setVisibility(View.GONE);
                            }

                            if (userInfo[0].getUser_info().getHeight() > 0) {
                                heightCell.setSubTitle(String.format(Locale.getDefault(), "%dCM", userInfo[0].getUser_info().getHeight()));
                                heightNewCell.setSubTitle(String.format(Locale.getDefault(), "%dCM", userInfo[0].getUser_info().getHeight()));
                            } else {
                                heightNewCell.setSubTitle("Unknow");
                                if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                    heightCell.setSubTitle("Show Only To VIP");
                                }  else {
                                    if (userInfo[0].getUser_info().getRelation() != 1) {
                                        heightCell.setSubTitle("Show only to tik～！");
                                    }
                                }
                            }
                            if (userInfo[0].getUser_info().getWeight() > 0) {
                                weightCell.setSubTitle(String.format(Locale.getDefault(), "%dKG", userInfo[0].getUser_info().getWeight()));
                                weightNewCell.setSubTitle(String.format(Locale.getDefault(), "%dKG", userInfo[0].getUser_info().getWeight()));
                            } else {
                                weightNewCell.setSubTitle("Unknow");
                                if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                    weightCell.setSubTitle("Show Only To VIP");
                                } else {
                                    if (userInfo[0].getUser_info().getRelation() != 1) {
                                        weightCell.setSubTitle("Show only to tik～！");
                                    }
                                }
                            }
                            if(userInfo[0].getUser_info().getOccupation() != null && userInfo[0].getUser_info().getOccupation().length() > 0) {
                                occupationCell.setSubTitle(userInfo[0].getUser_info().getOccupation());
                            }else {
                                occupationCell.setSubTitle("Unknow");
                            }

                            if(userInfo[0].getUser_info().getRegion() != null && userInfo[0].getUser_info().getRegion().length() > 0) {
                                locationCell.setSubTitle(userInfo[0].getUser_info().getRegion());
                            }else if(userInfo[0].getUser_info().getCountry() != null && userInfo[0].getUser_info().getCountry().length() > 0) {
                                locationCell.setSubTitle(userInfo[0].getUser_info().getCountry());
                            }else {
                                locationCell.setSubTitle("Unknow");
                            }

                            if(userInfo[0].getUser_info().getDating_purpose() != null && userInfo[0].getUser_info().getDating_purpose().length() > 0) {
                                purposeCell.setSubTitle(userInfo[0].getUser_info().getDating_purpose());
                            } else if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                purposeCell.setSubTitle("Show Only To VIP");
                            } else {
                                if (userInfo[0].getUser_info().getRelation() != 1) {
                                    purposeCell.setSubTitle("Show only to tik～！");
                                }
                            }

                            if(userInfo[0].getUser_info().getExpectation() != null && userInfo[0].getUser_info().getExpectation().length() > 0) {
                                expectationCell.setSubTitle(userInfo[0].getUser_info().getExpectation());
                            }else if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                expectationCell.setSubTitle("Show Only To VIP");
                            }
                            else {
                                if (userInfo[0].getUser_info().getRelation() != 1) {
                                    expectationCell.setSubTitle("Show only to tik～！");
                                }
                            }

                            desText.setText(userInfo[0].getUser_info().getIntroduction());
                            if (userInfo[0].getUser_info().getIntroduction().length() <= 0) {
                                desText.setVisibility(View.GONE);
                            }

                            //非主播显示视频通话价格
                            if ( UserManager.getInstance().getUser().getIs_zhubo() != 2 ) {
                                videoCallText.setText(String.format("%s/min", userInfo[0].getUser_info().getVideo_price()));
                                videoCallLayout.setVisibility(View.VISIBLE);
                            }else {
                                videoCallText.setText("");
                                videoCallLayout.setVisibility(View.GONE);
                            }
                        }

                        if (userInfo[0].getPhotos() != null && userInfo[0].getPhotos().size() > 1) {
                            photoLayout.setVisibility(View.VISIBLE);
                            photos.addAll(userInfo[0].getPhotos());
                            photoAdapter.notifyDataSetChanged();
                        }
                        if (photos.size() <= 1) {
                            photoLayout.setVisibility(View.GONE);
                            dataText.setVisibility(View.GONE);
                        }
                        if (userInfo[0].getTags() != null && userInfo[0].getTags().size() > 0) {
                            favouriteLayout.setVisibility(View.VISIBLE);
                            tags.addAll(userInfo[0].getTags());
                            tagAdapter.notifyDataSetChanged();
                        }
                        if (tags.size() <= 0) {
                            favouriteLayout.setVisibility(View.GONE);
                        }

                        if (userInfo[0].getGifts() != null && userInfo[0].getGifts().size() > 0) {
                            gifts.addAll(userInfo[0].getGifts());
                            giftAdapter.notifyDataSetChanged();
                        }else{
                            //隐藏礼物显示
                            giftLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads comments and rating tags for the shown user and appends them; the comment block is
     * shown only for a shown user with sex 1 who has comments or tags.
     */
    private void fetchComments() {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", userId);
        HttpClient.get("https://api.chatservice.example/video/getComment", request, new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void success(String response) {
                PostDetail postDetail = ResponseParser.getCommentVos(response);
                if (postDetail != null) {
                    // Comments are appended to the comments list; an empty reply hides the list.
                    if (postDetail.getComment().size() > 0) {
                        commentList.setVisibility(View.VISIBLE);
                        comments.addAll(postDetail.getComment());
                        commentAdapter.notifyDataSetChanged();
                    } else {
                        commentList.setVisibility(View.GONE);
                    }

                    if (postDetail.getTags().size() > 0) {
                        tagLayout.setVisibility(View.VISIBLE);
                        ArrayList<String> tagNames = new ArrayList<>();
                        for (PostDetail.Tag tag : postDetail.getTags()) {
                            // Each tag becomes "<title> <total>", e.g. a title Sweet with total 12
                            // gives "Sweet 12".
                            tagNames.add(String.format(Locale.getDefault(), "%s %d", tag.getTitle(), tag.getTotal()));
                        }
                        tagLayout.setItems(tagNames);
                    } else {
                        tagLayout.setVisibility(View.GONE);
                    }

                    // otherUserInfo is read here, which is why fetchComments starts only after it
                    // is assigned.
                    if ((postDetail.getComment().size() > 0 || postDetail.getTags().size() > 0) && otherUserInfo.getUser_info().getSex() == 1) {
                        commentLayout.setVisibility(View.VISIBLE);

                        // The summary line needs both counts non-zero; with either at 0 it is made
                        // invisible but keeps its space.
                        if (postDetail.getCall() != 0 && postDetail.getRecommend() != 0) {
                            commentDesText.setVisibility(View.VISIBLE);
                            // Example: call 8 and recommend 3 give "8 called 3 recommended". The
                            // first span covers [0,1), the "8"; the second covers [8,10), " 3"
                            // with its leading space, both in #FF8A6B.
                            String callStr = String.format(Locale.getDefault(), "%d", postDetail.getCall());
                            String recommendStr = String.format(Locale.getDefault(), " %d", postDetail.getRecommend());
                            String text = callStr + " called" + recommendStr + " recommended";
                            SpannableString spannableString = new SpannableString(text);
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8A6B")),
                                    0, callStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8A6B")),
                                    (callStr + " called").length(), (callStr + " called" + recommendStr).length(),
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            commentDesText.setText(spannableString);
                        } else {
                            commentDesText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        commentLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinshed() {
            }
        });
    }

    /**
     * Posts a score statistic for the given user with no callback; the parameter userId shadows
     * the field, and chat-up passes type "2".
     */
    private void logScoreRequest(String userId, String stat) {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", userId);
        request.addParam("types", stat);
        HttpClient.post("https://api.chatservice.example/statistic/score", request, null);
    }

    /**
     * Marks a request in flight, posts the follow with the current time in seconds as start_time,
     * and on success switches text and icon to the followed look; an error leaves the look
     * unchanged.
     */
    private void followUser() {
        following = true;
        ApiRequest request = new ApiRequest();
        request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
        request.addParam("to_user", userId);
        request.addParam("start_time", DateUtils.currentTimeSeconds());
        HttpClient.post("https://api.chatservice.example/user/follow", request, new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinshed() {
                super.onFinshed();
                following = false;
            }

            @Override
            public void success(String response) {
                followIcon.setActivated(true);
                followText.setActivated(true);
                followText.setText("Followed");
                ToastUtils.showToast("Operation Successful!",Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Mirror of followUser without start_time; success restores the "+ Follow" look.
     */
    private void unfollowUser() {
        following = true;
        ApiRequest request = new ApiRequest();
        request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
        request.addParam("to_user", userId);
        HttpClient.post("https://api.chatservice.example/user/unfollow", request, new ApiCallback() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinshed() {
                super.onFinshed();
                following = false;
            }

            @Override
            public void success(String response) {
                followIcon.setActivated(false);
                followText.setActivated(false);
                followText.setText("+ Follow");
                ToastUtils.showToast("Operation Successful!",Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Loads page 1 of the shown user's intimacy friends. Up to three entries are appended to
     * guardians, and the first becomes guardianFriend and fills the guardian avatar and name; an
     * empty list hides the guardian views, and a null parse result changes nothing.
     */
    private void loadFriends() {
        ApiRequest request = new ApiRequest();
        request.addParam("page", 1);
        request.addParam("tab", "intimacy");
        request.addParam("user_id", userId);
        HttpClient.post("https://api.chatservice.example/user/get_friends", request, new ApiCallback() {
            @Override
            public void success(String response) {
                ArrayList<AnchorInfo> list = ResponseParser.getFriendList(response);
                if (list != null) {
                    // Example: five friends are cut to the first three, copied into a new
                    // ArrayList.
                    if (list.size() > 3) {
                        list = new ArrayList<>(list.subList(0, 3));
                    }
                    guardians.addAll(list);
                    guardianAdapter.notifyDataSetChanged();

                    LinearLayout.LayoutParams layoutParams;
                    if (guardians.size() > 0) {
                        // The displayed guardian is the first entry of this response's list.
                        AnchorInfo anchorInfo = list.get(0);
                        guardianFriend = anchorInfo;

                        guardianText.setText(anchorInfo.getNickname());
                        Glide.with(UserProfileActivity.this).load(anchorInfo.getAvatar() + "!" + "150" + "-" + "150").into(avatar);
                        guardianLayout.setVisibility(View.VISIBLE);
                        avatar.setVisibility(View.VISIBLE);
                        findView(R.id.fl_kenwood).setVisibility(View.VISIBLE);
                        layoutParams = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
                        // With a guardian the info block gets a 30 dp top margin, converted to
                        // pixels by DeviceInfo; without one the top margin is 0, and the other
                        // margins keep their values.
                        layoutParams.setMargins(layoutParams.leftMargin, DeviceInfo.dpToPx(30.0F), layoutParams.rightMargin, layoutParams.bottomMargin);
                    } else {
                        guardianText.setText("No Guardian");
                        guardianLayout.setVisibility(View.GONE);
                        avatar.setVisibility(View.GONE);
                        findView(R.id.fl_kenwood).setVisibility(View.GONE);
                        layoutParams = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
                        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
                    }
                    // Setting the params back applies the changed margin.
                    infoLayout.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinshed() {
            }
        });
    }

    /**
     * Builds the preview player: no looping, rendering through PlayerRenderViewFactory, and
     * playStateListener for state changes. It is not attached to any layout until
     * playProfileVideo.
     */
    private void initVideoView() {
        videoView = new VideoView<>(this);
        videoView.setLooping(false);
        videoView.setRenderViewFactory(PlayerRenderViewFactory.create());
        videoView.addOnStateChangeListener(playStateListener);


    }

    /**
     * Plays the shown user's preview: with no video URL, or when alreadyView reports this user,
     * the container is hidden. Otherwise the user is marked viewed, the connect overlay starts,
     * and the player is released, reset, pointed at PreloadManager's proxy URL, inserted at index
     * 0 in the preview layout and started.
     */
    private void playProfileVideo(){
        if (otherUserInfo.getUser_info().getVideo_user() == null || otherUserInfo.getUser_info().getVideo_user().length() <= 0 || UserManager.getInstance().alreadyView(userId)) {
            remoteVideoContainer.setVisibility(View.GONE);
        }else {
            remoteVideoContainer.setVisibility(View.VISIBLE);
            //设置视频已播发
            UserManager.getInstance().putViewId(otherUserInfo.getUser_info().getUser_id());
            connectLayout.setVisibility(View.VISIBLE);
            connectingAnimation.playAnimation();
            // Release and reset clear any earlier source before setUrl.
            videoView.release();
            VideoViewHelper.reset(videoView);
            // The player streams through the proxy URL from PreloadManager, whose pending work
            // onCountEvent cancels when the preview is cut off.
            String proxyUrl = callHelper.getProxyUrl(otherUserInfo.getUser_info().getVideo_user());

            videoView.setUrl(proxyUrl);

            remotePreviewLayout.addView(videoView, 0);
            videoView.start();
        }

    }

    /**
     * Reacts to the player's play-state codes: 1 mutes, 2 marks the user viewed and opens the tick
     * window, 3 hides the connect overlay and logs the video size, 5 shows the blur layer, 6 shows
     * the connect overlay; other codes are ignored.
     */
    VideoView.OnStateChangeListener playStateListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
            switch (playState) {
                case 1:
                    // The preview plays muted, set as soon as state 1 is reported.
                    videoView.setMute(true);
                    break;
                case 2:
                    //设置视频已播发
                    UserManager.getInstance().putViewId(userId);
                    // The preview window opens here: tickCount keeps rising with each Placeholder tick,
                    // and onCountEvent pauses the video once more than 10 further ticks have
                    // arrived. With startCount 5, the pause comes on tick 16.
                    startCount = tickCount;
                    break;
                case 3: {
                    // Hides the overlay and reads the width and height pair from getVideoSize for
                    // the debug log.
                    connectLayout.setVisibility(View.INVISIBLE);
                    connectingAnimation.playAnimation();
                    int[] videoSize = videoView.getVideoSize();
                    L.d("视频宽：" + videoSize[0]);
                    L.d("视频高：" + videoSize[1]);
                    break;
                }
                case 5:
                    // State 5 covers the preview with the blur layer, which also keeps onResume
                    // from resuming it.
                    blurLayout.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    // State 6 shows the connect overlay again with its animation.
                    connectLayout.setVisibility(View.VISIBLE);
                    connectingAnimation.playAnimation();
                    break;
                default:
                    break;
            }
        }
    };
}
