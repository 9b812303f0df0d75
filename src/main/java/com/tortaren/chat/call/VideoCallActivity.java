/*
 * Drives the ringing screen shown while a video call invitation is being placed or received,
 * before the call connects. bindViews reads the channel, peer and role from the intent and wires
 * the views. initData loads the app config if needed and calls checkBalanceAndConnect, which loads
 * the peer's profile and then, for a caller, dials the peer, dials a substitute anchor returned by
 * the server, or opens a recharge page. Invitation callbacks keep localInviting and remoteInviting
 * current, and finish and hangUpCall read those flags with callRole to decide what to cancel.
 * While an outgoing invitation is live, an EventBus count event repeats the balance and anchor
 * checks on every tenth tick.
 */
package com.tortaren.chat.call;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ActivityStack;
import app.ui.BaseActivity;
import app.adapter.Placeholder;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.CachedUserInfo;
import app.core.common.http.api.entity.CallRequest;
import app.chat.api.model.CallStatus;
import app.chat.api.model.OnlineList;
import app.user.list.UserListAdapter;
import app.chat.call.AnchorChatStarter;
import app.util.DateUtils;
import app.util.ToastUtils;
import app.cache.PreloadManager;
import app.http.HttpClient;

import com.airbnb.lottie.LottieAnimationView;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The close, refuse and answer views register this activity as their click listener, and
 * widgetClick holds the handling for each of those view ids.
 */
public class VideoCallActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = VideoCallActivity.class.getSimpleName();

    /**
     * Set to true only in checkBalanceAndConnect, once the peer's info has loaded on the callee
     * side. Each remote invitation callback clears it. finish, hangUpCall and handleCallRequest
     * read it to tell whether an incoming invitation is still ringing.
     */
    public boolean remoteInviting;
    /**
     * Set to true in dialAnchor after the server accepts the call request, and cleared by each
     * local invitation callback. onCountEvent counts nothing while it is false.
     */
    public boolean localInviting;
    /**
     * Read only by onRemoteInvitationReceived. While it is true, that method accepts an invitation
     * only when it comes from the current peerId.
     */
    public boolean pendingCall;
    // 0: 主叫, 1: 被叫
    public int callRole;
    /**
     * Taken from the boolean "from" extra, defaulting to false. When true, checkCallPermission
     * answers the invitation held by the RTM engine's event listener rather than the one in the
     * invitation holder.
     */
    public boolean fromPush;

    /**
     * Sent as the channel parameter of the call request and passed to joinChannel in startCall.
     */
    public String channelName;
    /**
     * Starts as the intent peer but is reassigned when a call is redirected to another anchor or
     * promoted user, and when a remote invitation switches this screen to a caller. Call ids and
     * heartbeats are keyed by whatever value it holds at that moment.
     */
    public String peerId; // 对方的userid
    /**
     * A looping player created in startRingtone. stopAllSounds releases it and sets it back to
     * null.
     */
    public MediaPlayer ringPlayer;

    /**
     * Non-null only between startVibrate and stopVibrate.
     */
    public Vibrator vibrator;

    /**
     * Created only when the app config carries a non-empty fb id. startCall checks it before
     * sending any analytics event.
     */
    public AppEventsLogger fbLogger;

    /**
     * Built at the end of bindViews. onStart and onStop use it, so bindViews must already have run
     * when the first onStart arrives.
     */
    public AnimLayers animLayers;
    public LottieAnimationView connectingAnim;
    public TextView tvSteamEnd;
    public LinearLayout liveRecommendLayout;

    public RecyclerView recyclerView;
    public UserListAdapter adapter;
    /**
     * The list behind the recommendation grid adapter. loadRecommendList fills it with game
     * entries or with user entries depending on the game switch, and the item click reads from it
     * by position.
     */
    public ArrayList<OnlineList.OnlineUser> gameList = new ArrayList<>();
    public TextView nameView;
    public ImageView vipIcon;

    public ImageView closeButton;
    public TextView refuseView;
    public TextView refuseView2;
    public TextView roleView;
    public LottieAnimationView answerAnim;
    public TextView tipView;
    public CircleImageView posterImage;
    public ImageView backgroundImage;
    public TextView paymentView;
    public LinearLayout paymentLayout;


    /**
     * Assigned only by showCalleeInfo, and only when that call is given a callback. Until then it
     * is null, which checkCallPermission checks for. The balance branches read the peer's user id
     * and online status from it.
     */
    public CachedUserInfo otherUserInfo;

    /**
     * Holds only the user entries from the promoted-user response. Redirect code dials its first
     * element, and keeps the current peer when the list is empty.
     */
    public ArrayList<OnlineList.OnlineUser> userList = new ArrayList<>();

    /**
     * Drives three views that pulse together on the ringing screen. Each view gets its own
     * fade-and-grow set, with start offsets of 0, 1000 and 2000 ms, so the views begin pulsing one
     * second apart.
     */
    public class AnimLayers {
        /**
         * Makes startAnimations start each layer only once, however many times it is called.
         */
        public boolean started;

        public View layer1;
        public Animation anim1;
        public View layer2;
        public Animation anim2;
        public View layer3;
        public Animation anim3;

        public AnimLayers(View v1, View v2, View v3) {
            layer1 = v1;
            layer2 = v2;
            layer3 = v3;
            anim1 = createAnimSet(0);
            anim2 = createAnimSet(1000);
            anim3 = createAnimSet(2000);
        }

        /**
         * The set's fade from 1 to 0 and its scale from 1 to 1.3 both last 3000 ms and share the
         * same delay. Both repeat without end and restart from the beginning, and scaling is about
         * the view's centre (0.5, 0.5 relative to itself). For example, a delay of 1000 holds the
         * layer for one second before its first pulse. fillAfter keeps the last frame while the
         * animation is idle.
         */
        public final AnimationSet createAnimSet(int delay) {
            AnimationSet animSet = new AnimationSet(true);

            // alpha: [1 -> 0]
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(3000);
            alpha.setStartOffset(delay);
            alpha.setRepeatCount(Animation.INFINITE);
            alpha.setRepeatMode(Animation.RESTART);
            alpha.setFillAfter(true);
            // scale: [1 -> 1.3]
            ScaleAnimation scale = new ScaleAnimation(1, 1.3f,
                    1, 1.3f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(3000);
            scale.setStartOffset(delay);
            scale.setRepeatCount(Animation.INFINITE);
            scale.setRepeatMode(Animation.RESTART);
            scale.setFillAfter(true);

            animSet.addAnimation(alpha);
            animSet.addAnimation(scale);
            return animSet;
        }

        public void startAnimations() {
            if (!started) {
                started = true;
                // Layers are made visible before their animations start, so each layer is shown as
                // soon as it begins to pulse.
                layer1.setVisibility(View.VISIBLE);
                layer2.setVisibility(View.VISIBLE);
                layer3.setVisibility(View.VISIBLE);
                layer1.startAnimation(anim1);
                layer2.startAnimation(anim2);
                layer3.startAnimation(anim3);
            }
        }


        public void stopAnimations() {
            // The animations are cleared before the layers are hidden, so no running animation is
            // left attached to a view that has gone.
            layer1.clearAnimation();
            layer2.clearAnimation();
            layer3.clearAnimation();
            layer1.setVisibility(View.GONE);
            layer2.setVisibility(View.GONE);
            layer3.setVisibility(View.GONE);
        }
    }

    @Override
    public void initWindow() {
        super.initWindow();
        // Keeps the display awake for as long as this screen is in the foreground.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public int getLayoutId() {
        return R.layout.punerisyjmbiawct;
    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void initView() {
        // From API 21 on, content is laid out under a transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        bindViews();
        // Must follow bindViews, because startRingtone picks the tone from callRole, which
        // bindViews reads from the intent.
        startRingtone();
    }


    public final void bindViews() {
        Intent i = getIntent();
        // Intent keys: "from", "key-calling-channel" and "key-calling-peer" here, and
        // "key-calling-role" below, where a missing role defaults to 1, the callee.
        fromPush = i.getBooleanExtra("from", false);
        channelName = i.getStringExtra("key-calling-channel");
        peerId = i.getStringExtra("key-calling-peer");
        connectingAnim = findView(R.id.connecting);
        tvSteamEnd = findView(R.id.tv_steam_end);
        liveRecommendLayout = findView(R.id.ll_live_recommend);
        recyclerView = findView(R.id.rc_view);
        // The recommendation list is shown as a grid with three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        adapter = new UserListAdapter(gameList);
        adapter.setItemClickListener(new UserListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes gameList. loadRecommendList must therefore change gameList
                // only together with notifyDataSetChanged, or a click could read a stale index.
                OnlineList.OnlineUser user = gameList.get(position);
                if (UserManager.getInstance().gameConfigVos != null && UserManager.getInstance().gameConfigVos.getSwitchX() == 1) {
                    // Returning here also skips the finish call at the end of the click handler,
                    // so a screen that is already closing is not finished again.
                    if (isFinishing()){
                        return;
                    }
                    SharedPreferences preferences = MainApplication.getAppContext().getSharedPreferences(
                            "sp_hiyou_userrelease", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Stores the current peerId, not the tapped entry's id, under the
                    // "hy_pk_user_idrelease" key.
                    editor.putString("hy_pk_user_idrelease", peerId);
                    editor.apply();

                    // In game mode the tapped entry's room id is passed to placeCall, and the
                    // ringtone is stopped right after.
                    placeCall(user.getRoom_id(), user.getRoom_id(), 0);
                    stopAllSounds();
                }else {
                    ActivityStack.removeActivity(VideoCallActivity.this);
                    AnchorChatStarter mc = new AnchorChatStarter();
                    mc.setActivity(VideoCallActivity.this);
                    // With the game switch off, the tapped entry's user id is handed to
                    // AnchorChatStarter, which receives this activity before it starts.
                    mc.start(user.getUser_id());
                }
                // Both branches close this screen, and finish then cancels any invitation that is
                // still live.
                VideoCallActivity.this.finish();
            }
        });
        recyclerView.setAdapter(adapter);

        nameView = findView(R.id.tv_name);
        vipIcon = findView(R.id.icon_vip);
        posterImage = findView(R.id.poster_image);
        backgroundImage = findView(R.id.img_bg);
        paymentView = findView(R.id.tv_payment);
        paymentLayout = findView(R.id.ll_payment);
        closeButton = findView(R.id.img_close);
        closeButton.setOnClickListener(this);
        refuseView = this.findViewById(R.id.tv_refuse_call);
        refuseView.setOnClickListener(this);
        refuseView2 = this.findViewById(R.id.tv_refuse_call2);
        refuseView2.setOnClickListener(this);

        roleView = this.findViewById(R.id.tv_role_call);
        answerAnim = this.findViewById(R.id.la_answer_call);
        tipView = this.findViewById(R.id.tv_tip);
        callRole = i.getIntExtra("key-calling-role", 1);

        // A role other than 0 or 1 matches neither branch, and the views keep their layout
        // defaults.
        if (isCallee()) {
            roleView.setText(R.string.mflbiegilczjq);
            answerAnim.setVisibility(View.VISIBLE);
            refuseView.setVisibility(View.VISIBLE);
            refuseView2.setVisibility(View.GONE);
            // Only the callee gets an answer control. Its click runs the la_answer_call case in
            // widgetClick.
            answerAnim.setOnClickListener(this);
        } else if (isCaller()) {
            roleView.setText(R.string.jlmhtxghniqfr);
            answerAnim.setVisibility(View.GONE);
            refuseView.setVisibility(View.GONE);
            refuseView2.setVisibility(View.VISIBLE);
        }

        animLayers = new AnimLayers(
                findViewById(R.id.anim_layer_1), findViewById(R.id.anim_layer_2), findViewById(R.id.anim_layer_3));
    }


    public final boolean isCallee() {
        // Matches the intent default of 1. callRole can also be switched at runtime by
        // onRemoteInvitationReceived and onRemoteInvitation.
        return callRole == 1;
    }

    public final boolean isCaller() {
        return callRole == 0;
    }


    @Override
    public void onRemoteInvitationReceived(RemoteInvitation invitation) {
        Log.i(TAG, "Ignore remote invitation from " + invitation.getCallerId() + " while in calling");
        // Accounts whose getIs_zhubo() is 2 skip the caller-only logic below.
        if (UserManager.getInstance().getUser().getIs_zhubo() == 2) {
            // Reads as isCaller() || (isCallee() && !remoteInviting). A callee whose own
            // invitation is already ringing therefore drops the new one. A caller always forwards
            // it.
            if (isCaller() || isCallee() && !remoteInviting) {
                onRemoteInvitation(invitation);
            }
            return;
        }
        // For other accounts only a screen in the caller role reacts. A ringing callee ignores
        // further invitations.
        if (!isCaller()) {
            return;
        }
        // initData sets pendingCall and the tenth count tick clears it. While it is set, only
        // an invitation from the current peer switches this screen over. Any outgoing invitation
        // is first cancelled with heartbeat (1, 3).
        if (!pendingCall || peerId.equals(invitation.getCallerId())) {
            if (getInvitationHolder().getLocalInvitation() != null) {
                sendHeartbeat(1, 3);
                stopCallEngine();
            }
            // Changing the role before storing and answering the invitation means that finish and
            // hangUpCall later treat it as a remote invitation.
            callRole = 1;
            getInvitationHolder().setRemoteInvitation(invitation);
            if (answerAnim != null) {
                // Simulates a tap on the answer control, which sends the invitation through the
                // config lookup and checkCallPermission.
                widgetClick(answerAnim);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the counter reset here, the first balance check after the screen returns to the
        // foreground comes ten count events later.
        tickCount = 0;
        // Paired with unregister in onPause, so count events reach onCountEvent only while the
        // screen is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        animLayers.startAnimations();
    }

    @Override
    public void onStop() {
        super.onStop();
        animLayers.stopAnimations();
    }

    @Override
    public void onDestroy() {
        // Sounds are stopped before super.onDestroy, so the player and vibrator are released even
        // when the screen is destroyed without finish being called.
        stopAllSounds();
        super.onDestroy();
    }

    /**
     * Releases the sounds first, then cancels whatever this side still owns: the incoming
     * invitation for a ringing callee, or the outgoing call for a dialling caller. hangUpCall does
     * the same work but leaves the screen open.
     */
    @Override
    public void finish() {
        stopAllSounds();
        if (isCallee() && remoteInviting && getInvitationHolder().getRemoteInvitation() != null) {
            cancelRemoteInvitation(getInvitationHolder().getRemoteInvitation());
        }
        else if (isCaller() && localInviting && getInvitationHolder().getLocalInvitation() != null) {
            stopCallEngine();
        }
        super.finish();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
            case R.id.tv_refuse_call:
            case R.id.tv_refuse_call2:
                // The heartbeat goes out only while the connecting animation is shown.
                // sendHeartbeat itself posts only for callers.
                if (connectingAnim.getVisibility() == View.VISIBLE) {
                    sendHeartbeat(2, 1);
                }
                // 聊天界面不在时回到主界面
                if (!ActivityStack.hasChatActivity()) {
                    // Ensures the user lands on MainActivity when no chat activity is left
                    // underneath this screen.
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            case R.id.la_answer_call:
                // Without an app config the answer is postponed until the config request succeeds.
                // If that request fails, the tap does nothing.
                if (UserManager.getInstance().appConfigVos == null) {
                    UserManager.getInstance().requestAppConfig(new ApiCallback() {
                        @Override
                        public void success(String responseData) {
                            // The isRate flag is true when payment_model is 1 or 4. For example, a
                            // model of 4 gives true and a model of 2 gives false.
                            checkCallPermission(UserManager.getInstance().appConfigVos.getPayment_model() == 1 || UserManager.getInstance().appConfigVos.getPayment_model() == 4);
                        }
                    });
                    return;
                }
                checkCallPermission(UserManager.getInstance().appConfigVos.getPayment_model() == 1 || UserManager.getInstance().appConfigVos.getPayment_model() == 4);
                break;
        }
    }

    /**
     * Fetches the promoted users and replaces userList with the user entries, then calls the
     * callback. If the response cannot be parsed or the request fails, the callback is never
     * invoked, so a caller that waits for it does nothing.
     */
    public final void fetchPromotedUsersInstance(final ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        HttpClient.get("https://api.videochat.example/user/promoteUser", request, new ApiCallback() {
            @Override
            public void success(String responseData) {
                OnlineList onlineList = ResponseParser.getRecommendUserList(responseData);
                if (onlineList != null) {
                    userList.clear();
                    userList.addAll(onlineList.getUser());
                    if (callback != null) {
                        callback.onSuccess(responseData);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        });
    }

    /**
     * Asks the server for online anchors in relation to the given peer. Callers parse the reply
     * with ResponseParser.getOnlineAnchor and take its first entry.
     */
    public final void requestOnlineAnchor(final String peerId, ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        request.addParam("peer", peerId);
        HttpClient.post("https://api.videochat.example/user/getOnlineAnchor", request, callback);
    }

    /**
     * callType receives dialAnchor's status_detail: 1 when the intended peer is dialled directly,
     * 2 when a substitute is dialled. In the redirect case source_user holds the original peer.
     * from_user is always the signed-in user, and channel is the channel from the intent.
     */
    public final void requestVideoCallWithCallback(String source_user, String to_user, int callType, ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        request.addParam("source_user", source_user);
        request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
        request.addParam("to_user", to_user);
        request.addParam("call_type", callType);
        request.addParam("channel", channelName);
        request.addParam("start_time", DateUtils.currentTimeSeconds());
        HttpClient.post("https://api.videochat.example/video/call", request, callback);
    }

    /**
     * Shared across every setWorkPattern call on this screen, so at most one retry is made during
     * the activity's life.
     */
    public boolean workPatternRetried;

    /**
     * Reports the work pattern for the signed-in user. A successful response is ignored. A failed
     * one is retried once with type 1, whatever type was first sent.
     */
    public final void setWorkPattern(int type) {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("types", type);
        HttpClient.post("https://api.videochat.example/anchor/workPattern", request, new ApiCallback() {
            @Override
            public void success(String responseData) {
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // Tried once more; a request that keeps failing is not sent again.
                if (!workPatternRetried) {
                    workPatternRetried = true;
                    setWorkPattern(1);
                }
            }
        });
    }

    public final void startCall() {
        // Analytics are sent only when initData created a logger; the channel is joined
        // either way.
        if (fbLogger != null) {
            fbLogger.logEvent("call_start");
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "call_start", new HashMap());
        }
        joinChannel(peerId, channelName);
    }

    /**
     * Counts count events received while localInviting is true. initData and onResume reset it to
     * 0.
     */
    public int tickCount = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountEvent(Placeholder event) {
        // Counting starts only after dialAnchor sets localInviting, so the ten-event window opens
        // once an outgoing invitation exists.
        if (!localInviting) {
            return;
        }
        tickCount++;
        // Runs on every tenth count event while an outgoing invitation is live. tickCount restarts
        // from 0 in onResume and in initData, so the first check comes on the tenth event
        // after either. With a balance of 9 the recharge page opens and the call is hung up; with
        // 10 or more it looks for an online anchor.
        if (isCaller() && tickCount % 10 == 0 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
            // The recharge page opens 300 ms later, but hangUpCall runs at once, so the outgoing
            // call ends before the page appears.
            if (UserManager.getInstance().getUser().getDiamond() < 10) {
                nameView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bd = new Bundle();
                        bd.putString("start_act_data", otherUserInfo.getUser_info().getUser_id());
                        bd.putString("start_act_data_one", "Only sufficient balance \n can make chat call");
                        FragmentHostActivity.startPageForResult(VideoCallActivity.this, FragmentHostActivity.PageType.RechargeDimond, bd, 2048);
                    }
                }, 300);
                hangUpCall();
                return;
            }
            // Once cleared, onRemoteInvitationReceived accepts an incoming invitation from any
            // user, not only from the current peer.
            pendingCall = false;
            requestOnlineAnchor(peerId, new ApiCallback() {
                @Override
                public void success(String responseData) {
                    ArrayList<String> peers = ResponseParser.getOnlineAnchor(responseData);
                    // Example: peerId "A" and a reply of ["B", "C"] give source_user "A" and
                    // peerId "B". The screen then cancels A's invitation, shows B's profile and
                    // calls dialAnchor("A", "B", 2).
                    if (peers != null && peers.size() > 0) {
                        if (getInvitationHolder().getLocalInvitation() != null) {
                            //发送挂断心跳
                            sendHeartbeat(1, 3);
                            stopCallEngine();
                        }
                        String source_user = peerId;
                        peerId = peers.get(0);
                        tipView.setVisibility(View.VISIBLE);
                        // Passing a null callback refreshes the name, avatar and VIP badge, but
                        // leaves otherUserInfo and the price text on the previous peer.
                        showCalleeInfo(peerId, null);
                        dialAnchor(source_user, peerId, 2);
                    } else {
                        // When no anchor is online, a VIP user keeps waiting on the current
                        // invitation. Any other user is sent to the VIP page and the call is hung
                        // up.
                        if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                            nameView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bd = new Bundle();
                                    bd.putString("start_act_data", peerId);
                                    bd.putString("start_act_data_two", "Only VIP can make more chat calls");
                                    FragmentHostActivity.startPageForResult(VideoCallActivity.this, FragmentHostActivity.PageType.RechargeVIP5, bd, 2048);
                                }
                            }, 300);
                            resetCallViews();
                            hangUpCall();
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // A failed lookup sends every user to the VIP page, VIP or not, and ends the
                    // call.
                    super.onError(code, msg);
                    nameView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bd = new Bundle();
                            bd.putString("start_act_data", peerId);
                            bd.putString("start_act_data_two", "Only VIP can make more chat calls");
                            FragmentHostActivity.startPageForResult(VideoCallActivity.this, FragmentHostActivity.PageType.RechargeVIP5, bd, 2048);
                        }
                    }, 300);
                    resetCallViews();
                    hangUpCall();
                }
            });

        } else if (isCaller() && tickCount % 10 == 0 && UserManager.getInstance().getUser().getIs_zhubo() == 2) {
            fetchPromotedUsersInstance(new ApiCallback() {
                @Override
                public void success(String responseData) {
                    String source_user = peerId;
                    // If the promoted list is empty, peerId stays the same and the same peer is
                    // passed on.
                    if (userList.size() > 0) {
                        OnlineList.OnlineUser user = userList.get(0);
                        peerId = user.getUser_id();
                    }
                    dialAnchor(source_user, peerId, 2);
                }
            });
        }
    }



    /**
     * Does nothing for accounts whose getIs_zhubo() is 2. For other accounts the invitation starts
     * only when the server replies with status 1. Any other status, or a parse failure, leaves the
     * screen unchanged, and an error shows the server message as a toast.
     */
    public final void dialAnchor(String source_user, String peer, int status_detail) {
        if (UserManager.getInstance().getUser().getIs_zhubo() == 2) {
            return;
        }
        requestVideoCallWithCallback(source_user, peer, status_detail, new ApiCallback() {
            @Override
            public void success(String responseData) {
                CallStatus callVos = ResponseParser.getCallVos(responseData);
                if (callVos != null && callVos.getStatus() == 1) {
                    if (callVos.getStatus() == 1) {
                        // The call id is stored under the current peerId, where sendHeartbeat
                        // later looks it up. The (1, 0) heartbeat is therefore sent after that id
                        // is stored.
                        UserManager.getInstance().putCallId(callVos.getCall_id(), peerId);
                        sendHeartbeat(1, 0);
                        startCall();
                        // Set after startCall, so count events are counted only once the channel
                        // join has been requested.
                        localInviting = true;
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ToastUtils.showToast(msg, 1);
            }
        });
    }

    public final void startVibrate() {
        Context context = MainApplication.getAppContext();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // With repeat index 0 the pattern loops until cancel: a 300 ms pause, then 300 ms of
        // vibration, and so on.
        long[] pattern = {300, 300};
        if (vibrator != null) {
            vibrator.vibrate(pattern, 0);
        }
    }

    public final void stopVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
            // Nulling the field makes a second stopVibrate call do nothing, and stopAllSounds
            // relies on this.
            vibrator = null;
        }
    }

    public final void startRingtone() {
        // The tone follows callRole. A role other than 0 or 1 returns early, which also skips
        // vibration.
        if (isCallee()) {
            ringPlayer = createRingtone();
        } else if (isCaller()) {
            ringPlayer = createDialTone();
        } else {
            return;
        }

        startVibrate();
    }

    public final MediaPlayer createRingtone() {
        return playRingtone(R.raw.xcf);
    }

    public final MediaPlayer createDialTone() {
        return playRingtone(R.raw.xcf);
    }

    /**
     * The player loops until stopAllSounds stops and releases it. The caller must keep the
     * returned reference, because that is the only handle to it.
     */
    public final MediaPlayer playRingtone(int ringtoneResId) {
        MediaPlayer player = MediaPlayer.create(this, ringtoneResId);
        player.setLooping(true);
        player.start();
        return player;
    }

    public final void stopAllSounds() {
        stopVibrate();
        // Vibration is cancelled first either way. The player is stopped if it is still playing,
        // then released and nulled.
        if (ringPlayer != null) {
            if (ringPlayer.isPlaying()) {
                ringPlayer.stop();
            }
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    @Override
    public void initData() {
        // Reset on every entry, including the re-entries from onRemoteInvitation and
        // checkCallPermission after they switch callRole to 0, so each new caller flow starts with
        // a fresh tick window.
        pendingCall = true;
        tickCount = 0;
        if (UserManager.getInstance().getUser().getIs_zhubo() == 2) {
            // Accounts whose getIs_zhubo() is 2 report work pattern 1 every time initData runs.
            setWorkPattern(1);
        }
        // The recommendation list loads in parallel with the checks below and is not needed for
        // them.
        loadRecommendList();
        // If the config request fails, no logger is created and checkBalanceAndConnect never runs,
        // so the screen keeps ringing with nothing dialled.
        if (UserManager.getInstance().appConfigVos == null) {
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String responseData) {
                    if (UserManager.getInstance().appConfigVos != null) {
                        if (UserManager.getInstance().appConfigVos.getFb_id() != null && UserManager.getInstance().appConfigVos.getFb_id().length() > 0) {
                            FacebookSdk.setApplicationId(UserManager.getInstance().appConfigVos.getFb_id());
                            fbLogger = AppEventsLogger.newLogger(VideoCallActivity.this);
                        }
                        checkBalanceAndConnect(UserManager.getInstance().appConfigVos.getPayment_model() == 1 || UserManager.getInstance().appConfigVos.getPayment_model() == 4);
                    }
                }
            });
        } else {
            if (UserManager.getInstance().appConfigVos.getFb_id() != null && UserManager.getInstance().appConfigVos.getFb_id().length() > 0) {
                FacebookSdk.setApplicationId(UserManager.getInstance().appConfigVos.getFb_id());
                fbLogger = AppEventsLogger.newLogger(this);
            }
            checkBalanceAndConnect(UserManager.getInstance().appConfigVos.getPayment_model() == 1 || UserManager.getInstance().appConfigVos.getPayment_model() == 4);
        }
    }

    // 接通前检查身份、余额与主播在线状态
    public final void checkBalanceAndConnect(final boolean isRate) {
        // Everything below runs only after the peer's info has loaded with an avatar.
        // showCalleeInfo never calls back otherwise.
        showCalleeInfo(peerId, new ApiCallback() {
            @Override
            public void success(String responseData) {
                // A user whose sex is 1 and whose getIs_zhubo() is not 2 gets no call. After 3000
                // ms the tip page opens and the call is hung up.
                if (UserManager.getInstance().getUser().getSex() == 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                    nameView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bd = new Bundle();
                            bd.putString("hy_pk_tiprelease", "At present,authentication is required to become an anchor");
                            FragmentHostActivity.startPageForResult(VideoCallActivity.this, FragmentHostActivity.PageType.Tip, bd, 2048);
                            stopAllSounds();
                            stopVibrate();
                            hangUpCall();
                        }
                    }, 3000);
                    return;
                }

                if (isCaller()) {
                    if (UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                        // Example: a balance of 9 enters this branch and a balance of 10 skips it.
                        if (UserManager.getInstance().getUser().getDiamond() < 10) {
                            // When the peer is not yet marked as seen and a video URL exists, that
                            // video is preloaded. Seven seconds later placeCall goes to the same
                            // peer and this screen closes, unless it is already finishing.
                            if (!UserManager.getInstance().alreadySaw(otherUserInfo.getUser_info().getUser_id()) && UserManager.getInstance().getVideo() != null && UserManager.getInstance().getVideo().length() > 0) {
                                PreloadManager.getInstance(VideoCallActivity.this).addPreloadTask(UserManager.getInstance().getVideo(), 0);
                                nameView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            placeCall(peerId, peerId, 0);
                                            stopAllSounds();
                                            finish();
                                        }
                                    }
                                }, 7000);
                                return;
                            } else {
                                nameView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            // With isRate true and a VIP user the diamond recharge
                                            // page opens; any other combination opens the VIP
                                            // page. Either way the sounds stop and the call hangs
                                            // up.
                                            if (isRate && UserManager.getInstance().getUser().getIs_vip() == 1) {
                                                Bundle bd = new Bundle();
                                                bd.putString("start_act_data", otherUserInfo.getUser_info().getUser_id());
                                                bd.putString("start_act_data_one", "Only sufficient balance \n can make chat call");
                                                FragmentHostActivity.startPageForResult(VideoCallActivity.this, FragmentHostActivity.PageType.RechargeDimond, bd, 2048);
                                            } else {
                                                Bundle bd = new Bundle();
                                                bd.putString("start_act_data", peerId);
                                                bd.putString("start_act_data_two", "Only VIP can make chat call");
                                                FragmentHostActivity.startPageForResult(VideoCallActivity.this, FragmentHostActivity.PageType.RechargeVIP5, bd, 2048);
                                            }
                                        }
                                        stopAllSounds();
                                        hangUpCall();
                                    }
                                }, 3000);
                            }
                            return;
                        }
                        // With a balance of 10 or more the per-minute price is shown before
                        // dialling.
                        paymentLayout.setVisibility(View.VISIBLE);
                        // An offline peer triggers a lookup for an online anchor. A direct dial
                        // with status_detail 1 follows when none is found or the lookup fails.
                        if (otherUserInfo.getUser_info().getOnline_status() != 1) {
                            // 寻找在线主播
                            requestOnlineAnchor(peerId, new ApiCallback() {
                                @Override
                                public void success(String responseData) {
                                    ArrayList<String> peers = ResponseParser.getOnlineAnchor(responseData);
                                    if (peers != null && peers.size() > 0) {
                                        if (getInvitationHolder().getLocalInvitation() != null) {
                                            stopCallEngine();//取消呼叫
                                        }
                                        // This heartbeat is sent before peerId is reassigned, so
                                        // it reports against the original peer's call id.
                                        sendHeartbeat(1, 9);

                                        String source_user = peerId;
                                        peerId = peers.get(0);
                                        dialAnchor(source_user, peerId, 2);
                                    } else {
                                        dialAnchor("", peerId, 1);
                                    }
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    super.onError(code, msg);
                                    dialAnchor("", peerId, 1);
                                }
                            });
                            return;
                        }
                    } else {
                        // Example: a peer diamond count of 10 redirects to the first promoted
                        // user, while 11 falls through to a direct dial.
                        if (otherUserInfo.getUser_info().getDiamond() <= 10) {
                            fetchPromotedUsersInstance(new ApiCallback() {
                                @Override
                                public void success(String responseData) {
                                    String source_user = peerId;
                                    if (userList.size() > 0) {
                                        OnlineList.OnlineUser user = userList.get(0);
                                        peerId = user.getUser_id();
                                    }
                                    dialAnchor(source_user, peerId, 2);
                                }
                            });
                            return;
                        }
                    }
                    // Reached by a caller whose balance is enough and whose peer is online, or by
                    // an account whose getIs_zhubo() is 2 when the peer's diamond count is above
                    // 10.
                    dialAnchor("", peerId, 1);
                } else if (isCallee()) {
                    // The callee side only marks its invitation as ringing and waits for the user
                    // to answer or refuse.
                    remoteInviting = true;
                }
            }
        });
    }

    /**
     * Posts only when this screen is in the caller role, and ignores the response. The call id
     * comes from the id stored for the current peerId. The three time fields are sent as 0, and
     * type and status_detail fill status. The pairs sent by this class are (1,0), (1,2), (1,3),
     * (1,9) and (2,1).
     */
    public final void sendHeartbeat(int type, int status_detail) {
        if (isCaller()) {
            CallRequest request = new CallRequest();
            request.setCall_id(UserManager.getInstance().getCallId(peerId));
            request.setFrom_user(UserManager.getInstance().getUser().getUser_id());
            request.setTo_user(peerId);
            request.setStart_time(0);
            request.setOn_time(0);
            request.setEnd_time(0);
            request.setStatus(type);
            request.setStatus_detail(status_detail);
            ApiRequest apiRequest = new ApiRequest();
            // The whole CallRequest is sent as its toString() form in a single "param" field.
            apiRequest.addParam("param", request.toString());
            HttpClient.post("https://api.videochat.example/video/heartbeat", apiRequest, new ApiCallback() {
                @Override
                public void success(String responseData) {

                }
            });
        }
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
        Log.i(TAG, "onLocalInvitationRefused:" + response);
        // The flag is cleared before finish, so finish does not stop the call engine for an
        // invitation the peer has already refused.
        localInviting = false;
        UserManager.getInstance().resumBeat();
        sendHeartbeat(1, 2);
        finish();
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
        Log.i(TAG, "onLocalInvitationCanceled:" + localInvitation.getContent());
        localInviting = false;
        // Unlike the other endings, cancellation leaves the screen open and the views unchanged.
        UserManager.getInstance().resumBeat();
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
        super.onLocalInvitationFailure(localInvitation, errorCode);
        // The flag is cleared before hangUpCall, which therefore only stops the sounds.
        // resetCallViews then switches the screen to its ended state.
        localInviting = false;
        stopAllSounds();
        UserManager.getInstance().resumBeat();
        sendHeartbeat(1, 3);
        hangUpCall();
        resetCallViews();
    }

    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
        super.onRemoteInvitationAccepted(remoteInvitation);
        // Clearing the flag first stops finish from cancelling the invitation that was just
        // accepted.
        remoteInviting = false;
        stopAllSounds();
        finish();
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
        super.onLocalInvitationAccepted(localInvitation, response);
        // Clearing the flag first stops finish from stopping the call engine for the accepted
        // call.
        localInviting = false;
        stopAllSounds();
        finish();
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
        Log.i(TAG, "onRemoteInvitationRefused:" + remoteInvitation.getContent());
        // The callee screen stays open and switches to the ended state rather than closing.
        remoteInviting = false;
        UserManager.getInstance().resumBeat();
        hangUpCall();
        resetCallViews();
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        Log.i(TAG, "onRemoteInvitationCanceled:" + remoteInvitation.getContent());
        remoteInviting = false;
        UserManager.getInstance().resumBeat();
        hangUpCall();
        resetCallViews();
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
        super.onRemoteInvitationFailure(remoteInvitation, errorCode);
        remoteInviting = false;
        UserManager.getInstance().resumBeat();
        hangUpCall();
        resetCallViews();
    }

    public final void resetCallViews() {
        // Posted to the UI thread because these view changes can be requested from invitation and
        // network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Users with VIP status, and accounts whose getIs_zhubo() is 2, see the ended
                // state with recommendations. The tip row is shown only when gameList has entries.
                if (UserManager.getInstance().getUser().getIs_vip() == 1 || UserManager.getInstance().getUser().getIs_zhubo() == 2) {
                    if (gameList.size() <= 0) {
                        findView(R.id.ll_tip).setVisibility(View.INVISIBLE);
                    } else {
                        findView(R.id.ll_tip).setVisibility(View.VISIBLE);
                    }
                    paymentLayout.setVisibility(View.INVISIBLE);
                    tvSteamEnd.setVisibility(View.VISIBLE);
                    liveRecommendLayout.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    refuseView.setVisibility(View.INVISIBLE);
                    refuseView2.setVisibility(View.INVISIBLE);
                    answerAnim.setVisibility(View.INVISIBLE);
                    roleView.setVisibility(View.INVISIBLE);
                    connectingAnim.setVisibility(View.INVISIBLE);
                    stopAllSounds();
                    stopVibrate();
                } else {

                    Bundle bd = new Bundle();
                    bd.putString("start_act_data_one", "");
                    bd.putString("start_act_data_two", "Girl's busy, open VIP can quickly connect");
                    // Other users get the VIP page instead. Its return, with request code 2048,
                    // closes this screen through onActivityResult.
                    FragmentHostActivity.startPageForResult(VideoCallActivity.this, FragmentHostActivity.PageType.VideoOpenVIP, bd, 2048);
                }
            }
        });
    }

    /**
     * Checks, in order, the sex rule, VIP status together with isRate, the loaded peer info, and a
     * balance of at least 10. A failed check posts a page 300 ms later but hangs up at once.
     * Example: a VIP user with isRate false fails the second check and gets the VIP page. Accounts
     * whose getIs_zhubo() is 2 skip all but the first check.
     */
    public final void checkCallPermission(boolean isRate) {
        if (UserManager.getInstance().getUser().getSex() == 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
            nameView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bd = new Bundle();
                    bd.putString("hy_pk_tiprelease", "At present,authentication is required to become an anchor");
                    FragmentHostActivity.startPageForResult(VideoCallActivity.this, FragmentHostActivity.PageType.Tip, bd, 2048);
                }
            }, 300);
            hangUpCall();
            return;
        }
        if (UserManager.getInstance().getUser().getIs_zhubo() != 2) {
            if (UserManager.getInstance().getUser().getIs_vip() != 1 || !isRate) {
                nameView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bd = new Bundle();
                        bd.putString("start_act_data", peerId);
                        bd.putString("start_act_data_two", "Only VIP can answer it");
                        FragmentHostActivity.startPageForResult(VideoCallActivity.this, FragmentHostActivity.PageType.RechargeVIP5, bd, 2048);
                    }
                }, 300);

                hangUpCall();
                return;
            }
            if (otherUserInfo == null) {
                nameView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bd = new Bundle();
                        bd.putString("hy_pk_tiprelease", "Bad network, try again later");
                        FragmentHostActivity.startPageForResult(VideoCallActivity.this, FragmentHostActivity.PageType.Tip, bd, 2048);
                    }
                }, 300);
                hangUpCall();
                return;
            }
            if (UserManager.getInstance().getUser().getDiamond() < 10) {
                nameView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bd = new Bundle();
                        bd.putString("start_act_data", otherUserInfo.getUser_info().getUser_id());
                        bd.putString("start_act_data_one", "Only sufficient balance \n can make chat call");
                        FragmentHostActivity.startPageForResult(VideoCallActivity.this, FragmentHostActivity.PageType.RechargeDimond, bd, 2048);
                    }
                }, 300);
                hangUpCall();
                return;
            }
        }
        if (fromPush) {
            RemoteInvitation invitation = null;
            // A push-started screen answers the invitation held by the RTM event listener. If that
            // invitation is gone, accounts whose getIs_zhubo() is 2 join the channel directly, and
            // other users restart as the caller through initData.
            if (MainApplication.getInstance().getRtmEngine().getEventListener().pendingRemoteInvitation != null) {
                invitation = MainApplication.getInstance().getRtmEngine().getEventListener().pendingRemoteInvitation;
            } else {
                if (UserManager.getInstance().getUser().getIs_zhubo() == 2) {
                    startCall();
                    return;
                }
                callRole = 0;
                initData();
                return;
            }
            onRemoteInvitation(invitation);
        } else {
            // Otherwise the invitation stored in the invitation holder is answered, for example
            // the one set by onRemoteInvitationReceived.
            onRemoteInvitation(getInvitationHolder().getRemoteInvitation());
        }
    }

    @Override
    public void onRemoteInvitation(RemoteInvitation invitation) {
        if (UserManager.getInstance().getUser().getIs_zhubo() != 2) {
            // sendHeartbeat posts only for callers, and callRole becomes 0 only afterwards, so
            // this heartbeat goes out only when the screen was already the caller. Accounts whose
            // getIs_zhubo() is not 2 never answer here. Instead they call the inviting user back
            // through initData.
            sendHeartbeat(1, 3);
            peerId = invitation.getCallerId();
            callRole = 0;
            initData();
            return;
        }
        super.onRemoteInvitation(invitation);
    }

    // 正在邀请时不再处理
    @Override
    public void handleCallRequest(String peer, String channel, int type) {
        // A request that arrives while either invitation is live is dropped rather than queued.
        if (!localInviting && !remoteInviting) {
            super.handleCallRequest(peer, channel, type);
        }
    }

    /**
     * Does the same cancellation as finish but keeps the screen open, so the caller can show the
     * ended state or a follow-up page.
     */
    public final void hangUpCall() {
        stopAllSounds();
        if (isCallee() && remoteInviting && getInvitationHolder().getRemoteInvitation() != null) {
            cancelRemoteInvitation(getInvitationHolder().getRemoteInvitation());
        }
        else if (isCaller() && localInviting && getInvitationHolder().getLocalInvitation() != null) {
            stopCallEngine();
        }
    }

    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
        super.onLocalInvitationReceivedByPeer(localInvitation);
    }

    /**
     * Empty overrides: audio state changes, warnings, face positions, RTC stats, and file or image
     * messages have no effect on this screen.
     */
    @Override
    public void onAudioStateChanged(int state, boolean isEnabled) {

    }

    @Override
    public void onWarning(String warningMsg) {

    }

    @Override
    public void onFacePositionChanged(int vuid, int faceLevel, IRtcEngineEventHandler.AgoraFacePositionInfo[] agoraFacePositionInfos) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember member) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember member) {

    }

    public final void showCalleeInfo(final String uid, final ApiCallback callback) {
        // A one-element array lets the anonymous callback below replace the cached value, which a
        // captured local variable could not be.
        final CachedUserInfo[] cached = {UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(uid))};
        if (cached[0] != null) {
            if (cached[0].getUser_info() != null && cached[0].getUser_info().getAvatar() != null) {
                // Avatar loads are skipped while the screen is finishing, but the name and badge
                // are still set.
                if (!isFinishing()) {
                    Glide.with(VideoCallActivity.this).load(cached[0].getUser_info().getAvatar()).into(backgroundImage);
                    Glide.with(VideoCallActivity.this).load(cached[0].getUser_info().getAvatar()).into(posterImage);
                }
                nameView.setText(cached[0].getUser_info().getNickname());
                if (cached[0].getUser_info().getIs_vip() == 1) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.INVISIBLE);
                }
                // otherUserInfo and the price are updated only when a callback is given, so a
                // display-only refresh leaves them on the previous peer. Example: a video price of
                // 60 is shown as " 60/min".
                if (callback != null) {
                    otherUserInfo = cached[0];
                    paymentView.setText(String.format(Locale.getDefault(), " %s/min", otherUserInfo.getUser_info().getVideo_price()));
                    callback.success("");
                }
            }
        } else {
            UserManager.getInstance().requestOtherUserInfo(String.valueOf(uid), new ApiCallback() {
                @Override
                public void success(String responseData) {
                    // On a cache miss, the fetched info is read back from the cache once the
                    // request succeeds, then goes through the same display steps as a hit.
                    cached[0] = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(uid));
                    if (cached[0].getUser_info() != null && cached[0].getUser_info().getAvatar() != null) {
                        if (!isFinishing()) {
                            Glide.with(VideoCallActivity.this).load(cached[0].getUser_info().getAvatar()).into(backgroundImage);
                            Glide.with(VideoCallActivity.this).load(cached[0].getUser_info().getAvatar()).into(posterImage);
                        }
                        nameView.setText(cached[0].getUser_info().getNickname());
                        if (cached[0].getUser_info().getIs_vip() == 1) {
                            vipIcon.setVisibility(View.VISIBLE);
                        } else {
                            vipIcon.setVisibility(View.INVISIBLE);
                        }
                        if (callback != null) {
                            otherUserInfo = cached[0];
                            paymentView.setText(String.format(Locale.getDefault(), " %s/min", otherUserInfo.getUser_info().getVideo_price()));
                            callback.success("");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every page this screen opens uses request code 2048. Its return closes this screen,
        // whatever the result code.
        if (requestCode == 2048) {
            finish();
        }
    }

    /**
     * Uses the same promoted-user response as fetchPromotedUsersInstance but fills both lists. The
     * grid shows game entries when the game switch is 1 and user entries otherwise, while userList
     * always receives the user entries.
     */
    public final void loadRecommendList() {
        ApiRequest request = new ApiRequest();
        HttpClient.get("https://api.videochat.example/user/promoteUser", request, new ApiCallback() {

            @Override
            public void success(String responseData) {
                OnlineList onlineList = ResponseParser.getRecommendUserList(responseData);
                if (onlineList != null) {
                    gameList.clear();
                    if (UserManager.getInstance().gameConfigVos != null && UserManager.getInstance().gameConfigVos.getSwitchX() == 1) {
                        gameList.addAll(onlineList.getGame());
                    } else {
                        gameList.addAll(onlineList.getUser());
                    }
                    // The adapter is notified right after gameList changes, so item clicks keep
                    // indexing the same rows the grid shows.
                    adapter.notifyDataSetChanged();
                    userList.clear();
                    userList.addAll(onlineList.getUser());
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        });
    }

}
