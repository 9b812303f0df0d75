/*
 * Runs one side of a one-to-one paid video call screen. It reads the peer id, channel and role
 * from the launching intent, fetches an RTC token over HTTP and joins the call, while a messaging
 * client carries chat lines, gifts and call records to the peer. A once-per-second handler tick
 * drives the call clock, the periodic billing heartbeat, the shown earnings and the prompts for a
 * missing face or a low balance. Heartbeat replies and several page results can end the call; each
 * such path sends a closing heartbeat while connected is still true and then calls finish, which
 * reports the last record received from the peer and releases the call. Gift rows form a short
 * list in which a repeated gift bumps a counter and a timer removes rows idle for three seconds.
 */
package com.tortaren.chat.call;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import app.chat.api.model.UserProfile;
import com.tortaren.chat.friend.ContainerActivity;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.main.log.LogView;
import com.tortaren.chat.widget.BoldTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.L;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.CachedUserInfo;
import app.chat.core.data.api.model.CallHeartbeatResult;
import app.core.common.http.api.entity.CallRequest;
import app.chat.api.model.ChatMessage;
import app.chat.api.model.GiftItem;
import app.chat.api.model.GiftSendResult;
import app.chat.core.data.api.model.RtcTokenResult;
import app.chat.api.model.RtmChatManager;
import app.adapter.Placeholder;
import app.chat.list.EmptyModel;
import app.log.AppLog;
import app.ui.ActivityStack;
import app.ui.BaseActivity;
import app.ui.PlayerRenderViewFactory;
import app.util.ToastUtils;
import app.chat.core.util.VideoViewHelper;
import app.cache.PreloadManager;
import app.ui.list.comment.CommentView;
import app.http.HttpClient;

/**
 * The activity receives submitted chat input through CommentView.CommentViewListener, and button
 * clicks through widgetClick. Most of its state sits in public fields that the handler tick, HTTP
 * callbacks, messaging callbacks and clicks read and write.
 */
public class VideoCallActivity2 extends BaseActivity implements CommentView.CommentViewListener {
    public static final String TAG = VideoCallActivity2.class.getSimpleName();
    public ScaleAnimator scaleAnimator;
    /**
     * Counts handler ticks since the last reset, whether or not the call is connected. Reaching
     * exactly 10 opens the no-face page for users whose is_zhubo is 2. A detected face, or page
     * result 4050, sets it back to 0.
     */
    public int heartbeatTicks = 0;
    /**
     * Set when the peer joins, and cleared when the peer leaves or a closing heartbeat goes out.
     * While it is true the clock advances. Every path that ends the call checks it, so the closing
     * record with status 4 is sent only once.
     */
    public boolean connected;
    /**
     * Call clock in seconds, advanced by the tick only while connected or lowBalance is true. It
     * drives the 5-second heartbeat cadence, the mm:ss label, the earnings figure and the review
     * page that finish opens after 120 seconds.
     */
    public int callSeconds;
    public LottieAnimationView connectingView;
    /**
     * Holds the value of callSeconds when remote playback last reported state 2 or the blur was
     * removed. The tick opens a VIP or recharge page exactly 10 counted seconds later while
     * lowBalance holds.
     */
    public int lastCheckSeconds;

    /**
     * Epoch seconds recorded in initData just before the tick loop starts, and sent as the start
     * time in every call record.
     */
    public int startTime;

    /**
     * Parsed from the intent extra key-calling-peer in joinChannel, and left at 0 when that parse
     * fails. It filters RTC uids and, as text, addresses every outgoing message and call record.
     */
    public int peerId;

    /**
     * Taken from the intent extra key-calling-role, defaulting to 1. Only the value 0 counts as
     * the host role in isHostRole.
     */
    public int callRole;

    /**
     * The peer's cached profile, loaded in initData from the cache or, on a miss, after a request.
     * It can still be null while that request is in flight.
     */
    public CachedUserInfo peerInfo;

    public ConstraintLayout rootLayout;

    public FrameLayout localPreview, remotePreview;

    public ImageView remoteBack, posterImage, scaleBtn, closeBtn, btnMagic, btnGift, btnGame;

    public TextView nameText, infoText, balanceText, rechargeText, timeText, complaintBtn, profitText, removeBlurText;

    public String channelName;

    public RtmClientListener rtmListener;

    public RtmClient rtmClient;

    public int faceCount = 0;

    public ViewGroup profitLayout;

    public UserProfile selfUser;

    public CommentView commentView;

    public RtmChatManager rtmKit;
    /**
     * Description of the latest videoheartbeat record received from the peer. finish posts it to
     * the heartbeat endpoint, and nothing is posted when no such record arrived.
     */
    public String heartbeatData;
    public PreloadManager urlProxy;
    public VideoView videoView;
    public LogView chatLog;
    public ProgressBar loadingBar;
    /**
     * A single enter animation object shared by every new gift row. addGiftRow sets its listener
     * again for each row it adds.
     */
    public TranslateAnimation giftEnterAnim;
    public TranslateAnimation giftRemoveAnim;
    /**
     * Created in startGiftCleanupTimer and cancelled in onDestroy.
     */
    public Timer giftTimer;
    public LinearLayout giftGroup;
    public FrameLayout blurLayout;
    /**
     * Set by buildChatLine from the sender's VIP flag, and read by onMessageReceived right
     * afterwards to style the same line.
     */
    public boolean peerVip;
    public AppEventsLogger analytics;
    /**
     * Set in initData when the user is not is_zhubo 2, has sex 2 and holds fewer than 10 diamonds,
     * and at the same moment the blur is shown. It keeps the clock running even without a
     * connection and enables the 10-second recharge prompt.
     */
    public boolean lowBalance;
    /**
     * Intent extra "from". When it is true, joinChannel also calls the two-argument joinChannel
     * with the peer id and the channel.
     */
    public boolean fromPush;

    /**
     * Drives the tick loop with message 100. initData sends the first message, and each run
     * reposts itself one second later until onDestroy removes it.
     */
    public Handler handler = new HeartbeatHandler(this);

    /**
     * Unix time in whole seconds: the milliseconds are divided by 1000 and narrowed to int. Every
     * time in a call record comes from here.
     */
    public static int nowSeconds() {
        return (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
    }

    /**
     * Sends the peer the same kind of call record that sendHeartbeat posts, but over the messaging
     * channel rather than HTTP, with end 0, status 4 and detail 5 fixed. The peer's buildChatLine
     * keeps the latest such description as heartbeatData and posts it to the server from its own
     * finish.
     */
    public final void sendVideoHeartbeat() {
        CallRequest body = new CallRequest();
        body.setCall_id(UserManager.getInstance().getCallId(String.valueOf(peerId)));
        body.setFrom_user(UserManager.getInstance().getUser().getUser_id());
        body.setTo_user(String.valueOf(peerId));
        body.setStart_time(startTime);
        body.setOn_time(VideoCallActivity2.nowSeconds());
        body.setEnd_time(0);
        body.setStatus(4);
        body.setStatus_detail(5);

        // The source videoheartbeat makes the receiver store this message and keep it out of the
        // chat log.
        ChatMessage message = new ChatMessage();
        message.setMessageDes(body.toString());
        message.setMessageType(ChatMessage.MessageType.video);
        message.setSecondType(ChatMessage.CallSecondType.none);
        message.setMessageSource(ChatMessage.MessageSource.videoheartbeat);

        String messageStr = message.toString();
        RtmMessage rtmMessage = rtmClient.createMessage();
        rtmMessage.setText(messageStr);

        sendMessage(rtmMessage);
    }

    /**
     * Holds the activity weakly, so delayed messages still queued do not keep a closed screen
     * reachable. All the per-second work runs in handleMessage.
     */
    public static final class HeartbeatHandler extends Handler {
        public WeakReference<VideoCallActivity2> activityRef;

        public HeartbeatHandler(VideoCallActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoCallActivity2 activity = activityRef.get();
            if (msg.what == 100) {
                // callSeconds moves only while connected or lowBalance, so before the peer joins
                // it stays at 0 and this block runs on every tick. The host resends the messaging
                // record, and anyone not is_zhubo 2 posts a status 3 heartbeat, each second. Once
                // the clock counts, the block runs at 0, 5, 10 and so on.
                if (activity.callSeconds % 5 == 0) {
                    if (activity.isHostRole() && activity.callSeconds == 0) {
                        activity.sendVideoHeartbeat();
                    }
                    activity.sendHeartbeat(0, 3, 0);
                }

                if (activity.connected || activity.lowBalance) {
                    activity.callSeconds++;
                }

                activity.heartbeatTicks++;
                // Uses == rather than >=, so the page opens once when the counter reaches 10.
                // onFacePositionChanged and result 4050 reset the counter, which lets it fire again later.
                if (activity.heartbeatTicks == 10 && UserManager.getInstance().getUser().getIs_zhubo() == 2) {
                    // Request 2049 is shared with the gift picker and the close confirmation, so
                    // onActivityResult tells them apart by result code. Result 4050 resets the
                    // counter.
                    ContainerActivity.startPage(activity, ContainerActivity.ContainerType.NoFace, 2049);
                }

                // The == fires once per window. For example, lastCheckSeconds 30 opens the page
                // when callSeconds reaches 40. The page opens only for users not is_zhubo 2 with
                // sex 2: a non-VIP user gets the VIP page, and a VIP user with under 10 diamonds
                // gets the diamond page. Both pages use request 2048, and any result of that
                // request ends the call.
                if (activity.lastCheckSeconds + 10 == activity.callSeconds && activity.lowBalance) {
                    activity.timeText.post(new Runnable() {
                        @Override
                        public void run() {
                            // Pending preloads are cancelled before the page opens.
                            PreloadManager.getInstance(activity).cancelAll();
                            if (UserManager.getInstance().getUser().getIs_zhubo() != 2 && UserManager.getInstance().getUser().getSex() == 2) {
                                Bundle bd = new Bundle();
                                FragmentHostActivity.PageType pt;
                                if (UserManager.getInstance().getUser().getIs_vip() != 1) {

                                    bd.putString("start_act_data_two", "Only VIP users can make More Video Call");
                                    pt = FragmentHostActivity.PageType.RechargeVIP5;
                                    FragmentHostActivity.startPageForResult(activity, pt, bd, 2048);
                                } else if (UserManager.getInstance().getUser().getDiamond() < 10) {

                                    // The peer id is passed when it is known; otherwise a message
                                    // string goes under a different key.
                                    if (activity.peerInfo != null && activity.peerInfo.getUser_info() != null && activity.peerInfo.getUser_info().getUser_id() != null && activity.peerInfo.getUser_info().getUser_id().length() > 0) {
                                        bd.putString("start_act_data", activity.peerInfo.getUser_info().getUser_id());
                                    } else {
                                        bd.putString("start_act_data_one", "Only sufficient balance \n can make chat call");
                                    }
                                    pt = FragmentHostActivity.PageType.RechargeDimond;
                                    FragmentHostActivity.startPageForResult(activity, pt, bd, 2048);
                                }
                            }

                        }
                    });
                }
                // For example, 125 seconds shows as 02:05.
                activity.timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", activity.callSeconds / 60, activity.callSeconds % 60));
                // Earnings are seconds × price × share ratio / 6000, truncated toward zero. For
                // example, 90 seconds at price 60 and ratio 50 gives 90*60*50/6000 = 45.
                int price = Integer.valueOf(UserManager.getInstance().getUser().getVideo_price());
                int ratio = UserManager.getInstance().getUser().getShare_ratio();
                int money = (int) (activity.callSeconds * price * ratio / 6000.0);
                activity.profitText.setText(String.format(Locale.getDefault(), "%d", money));
                // Posting again from inside the handler keeps a one-second gap, measured from the
                // end of each run. Removing message 100 in onDestroy stops the loop.
                sendEmptyMessageDelayed(100, 1000L);
            }
        }
    }

    /**
     * Reacts to the playback states of the peer's recorded video, which startRemotePlayback
     * starts.
     */
    public VideoView.OnStateChangeListener videoStateListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayStateChanged(int playState) {
            // playback state codes reported by VideoView
            switch (playState) {
                case 1:
                    videoView.setMute(true);
                    break;
                case 2:
                    // Restarts the 10-second low-balance window that the tick counts.
                    lastCheckSeconds = callSeconds;
                    break;
                case 3:
                    // Hides the spinner and the connecting animation.
                    loadingBar.setVisibility(View.INVISIBLE);
                    connectingView.setVisibility(View.INVISIBLE);

                    int[] videoSize = videoView.getVideoSize();
                    L.d("视频宽：" + videoSize[0]);
                    L.d("视频高：" + videoSize[1]);
                    break;
                case 6:
                    // Shows the connecting animation again.
                    connectingView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerStateChanged(int playerState) {
        }
    };


    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onConnectionStateChanged(int uid, int newState) {

    }

    @Override
    public void onAudioStateChanged(int chatId, boolean isEnter) {

    }

    /**
     * Any detected face sets heartbeatTicks back to 0, but only while the counter is below 10.
     * Once the no-face page has opened at 10, detections leave the counter alone and it keeps
     * rising. The page therefore cannot open again until result 4050 resets the counter.
     */
    @Override
    public void onFacePositionChanged(int uid, int status, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {
        faceCount = faces.length;
        if (faceCount > 0) {
            if (heartbeatTicks >= 10) {

            } else {
                heartbeatTicks = 0;
            }
        }
    }

    /**
     * A null user is ignored and the old profile stays. The balance shown is always read from
     * UserManager, not from the argument.
     */
    public final void updateSelfUser(UserProfile user) {
        if (user == null) {
            return;
        }
        selfUser = user;

        balanceText.setText(UserManager.getInstance().getUser().getDiamond() + "");
    }

    public final void sendMessage(RtmMessage message) {
        // Delivers one message to the peer alone, addressed by peerId as text, using the send
        // options held by rtmKit.
        rtmClient.sendMessageToPeer(String.valueOf(peerId), message, rtmKit.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                final int code = errorInfo.getErrorCode();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Registered with rtmKit in joinChannel. It turns incoming messages into chat lines on the
     * main thread, and only text messages carry content.
     */
    public class ChatMessageListener implements RtmClientListener {

        @Override
        public void onConnectionStateChanged(final int state, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onMessageReceived(final RtmMessage rtmMessage, final String peerId) {
            // Rendering and the log update are posted to the UI thread. A null or empty result,
            // such as a heartbeat, a gift or another source, adds no line.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpannableString spannableString = buildChatLine(rtmMessage, peerId);
                    if (spannableString != null && spannableString.length() > 0)
                        chatLog.addLog("", spannableString, peerVip);
                }
            });
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

        }

        /**
         * Builds "name: text" with the name part green, or returns null when the message should
         * not show as chat. The sender decides whose profile supplies the name: a sender id other
         * than peerId takes the own nickname and VIP flag, and the peer takes its cached profile.
         * A videoheartbeat record is stored in heartbeatData, and a gift adds or bumps a gift row
         * instead of a line. Single-element arrays hold the name and the flag so that the inner
         * callback can write to them.
         */
        public final SpannableString buildChatLine(final RtmMessage rtmMessage, final String peerId) {
            String[] nick = new String[]{""};
            int nickEndIdx;
            // True when the sender id differs from peerId.
            boolean isChatMessage = !peerId.equals(String.valueOf(VideoCallActivity2.this.peerId));
            boolean[] isVip = new boolean[]{false};
            if (isChatMessage) {
                if (selfUser != null) {
                    nick[0] += selfUser.getNickname();
                    isVip[0] = selfUser.getIs_vip() == 1;
                }
            } else {
                CachedUserInfo peerInfo = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(VideoCallActivity2.this.peerId));
                if (peerInfo != null) {
                    if (peerInfo.getUser_info() != null && peerInfo.getUser_info().getNickname() != null) {
                        nick[0] += peerInfo.getUser_info().getNickname();
                        isVip[0] = peerInfo.getUser_info().getIs_vip() == 1;
                    }
                } else {
                    // On a cache miss a profile request is sent.
                    UserManager.getInstance().requestOtherUserInfo(String.valueOf(VideoCallActivity2.this.peerId), new ApiCallback() {
                        @Override
                        public void success(String response) {
                            CachedUserInfo peerInfo2 = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(VideoCallActivity2.this.peerId));
                            if (peerInfo2 != null) {
                                if (peerInfo2.getUser_info() != null && peerInfo2.getUser_info().getAvatar() != null) {
                                    nick[0] += peerInfo2.getUser_info().getNickname();
                                    isVip[0] = peerInfo2.getUser_info().getIs_vip() == 1;
                                }
                            }
                        }
                    });
                }
            }
            nick[0] += ": ";
            // Length of the name prefix, for example 3 for "N: ". The green span ends here.
            nickEndIdx = nick[0].length();
            // 1 is a text message
            if (rtmMessage.getMessageType() == 1) {
                ChatMessage message = ResponseParser.getMessage(rtmMessage.getText());
                if (message != null) {
                    // The heartbeat record is stored before the source filter. Its source is not
                    // videochat, so the method then returns null.
                    if (message.getMessageSource() == ChatMessage.MessageSource.videoheartbeat) {
                        heartbeatData = message.getMessageDes();
                    }
                    if (message.getMessageSource() != ChatMessage.MessageSource.videochat) {
                        return null;
                    }
                    switch (message.getMessageType()) {
                        // A gift appears as a row credited to the peer (isMe false), not as a
                        // line. When the peer sent it, the own profile is requested again.
                        case gift:
                            addGiftRow(message.getMessageResouce(), false);
                            if (!isChatMessage) {
                                UserManager.getInstance().requestMineUserInfo(null);
                            }
                            return null;
                        case normal:
                            nick[0] += message.getMessageDes();
                            break;
                        // Other message types yield just the name prefix.
                        default:
                            break;
                    }
                }
            }
            peerVip = isVip[0];

            SpannableString spannableString = new SpannableString(nick[0]);
            // Colours only the name prefix.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#58FF7B")), 0, nickEndIdx, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            return spannableString;
        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onTokenExpired() {

        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

        }
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation invitation) {
        // Invitations that arrive during a call are only logged.
        Log.i(TAG, "Ignore remote invitation from " + invitation.getCallerId() + " while in calling");
    }

    @Override
    public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember member) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember member) {

    }

    /**
     * Inflates one gift row, with three tags carrying its state for addGiftRow and the cleanup
     * timer. The root is tagged with the gift URL so the same gift can be found again. The gift
     * image is tagged with its creation time in milliseconds, which decides expiry. The count
     * label is tagged with an integer count that starts at 1. The avatar and name come from the
     * own profile when isMe is true, otherwise from peerInfo; with no peer profile those fields
     * are left unset.
     */
    public final View createGiftView(String url, boolean isMe) {
        ImageView iv_gift = null;
        ImageView posterImage = null;
        TextView nickName = null;
        BoldTextView mtv_giftNum = null;
        View contentView = LayoutInflater.from(VideoCallActivity2.this).inflate(R.layout.umpebdszzmufhj, null);
        contentView.setTag(url);
        posterImage = contentView.findViewById(R.id.poster_image);
        iv_gift = contentView.findViewById(R.id.iv_gift);
        iv_gift.setTag(System.currentTimeMillis());
        Glide.with(this).load(url).into(iv_gift);
        nickName = contentView.findViewById(R.id.tv_des);
        if (isMe) {
            Glide.with(this).load(UserManager.getInstance().getUser().getAvatar()).into(posterImage);
            nickName.setText(String.format("%s\nsend", UserManager.getInstance().getUser().getNickname()));
        } else if (VideoCallActivity2.this.peerInfo != null && VideoCallActivity2.this.peerInfo.getUser_info() != null) {
            Glide.with(this).load(VideoCallActivity2.this.peerInfo.getUser_info().getAvatar()).into(posterImage);
            nickName.setText(String.format("%s\nsend", peerInfo.getUser_info().getNickname()));
        }
        mtv_giftNum = contentView.findViewById(R.id.mtv_giftNum);
        mtv_giftNum.setTag(1);
        mtv_giftNum.setText("x1");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margin in pixels between stacked rows.
        layoutParams.topMargin = 10;
        contentView.setLayoutParams(layoutParams);
        return contentView;
    }

    /**
     * Reacts only to the peer's uid. It posts a status 3 record with end set to now, and setting
     * connected starts the clock.
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        if (uid != peerId) {
            return;
        }
        sendHeartbeat(nowSeconds(), 3, 0);
        connected = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The surface is added only when remotePreview has no child. If
                // startRemotePlayback has already put the video view there, no surface is added.
                if (remotePreview.getChildCount() == 0) {
                    SurfaceView remoteView = createRemoteView(uid, false);
                    remotePreview.addView(remoteView);
                }
            }
        });
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        if (uid != peerId) {
            return;
        }
        connected = false;
        sendHeartbeat(nowSeconds(), 4, 5);
        finish();
    }

    /**
     * apiCallback receives only the token string, or the request's error. A response that does
     * not parse produces no callback at all.
     */
    public final void fetchRtcToken(String userId, String channelName, ApiCallback apiCallback) {
        ApiRequest body = new ApiRequest();
        body.addParam("from_user", userId);
        body.addParam("channel_name", channelName);
        HttpClient.post("https://api.videochat.example/tool/get_agora_rtc_token", body, new ApiCallback() {
            @Override
            public void success(String response) {
                RtcTokenResult result = ResponseParser.getRTCToken(response);
                // A null apiCallback also stops here, so without one the token is discarded.
                if (result == null || apiCallback == null) {
                    return;
                }
                apiCallback.success(result.getToken());
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (apiCallback != null) {
                    apiCallback.onError(code, msg);
                }
            }

            @Override
            public void onFinshed() {
            }
        });
    }

    public final void addLocalView() {
        // Shows the own camera in the small preview, using the own uid parsed from the app config.
        // Z-order on top keeps this surface drawn above the remote one.
        SurfaceView localView = createRemoteView(Integer.parseInt(getAppConfig().getUserId()), true);
        localView.setZOrderOnTop(true);
        localPreview.addView(localView);
    }

    /**
     * Plays the peer's recorded video in the remote area instead of a live stream. It needs
     * peerInfo and its user info to be loaded, and returns when the peer has no video. putVideoId
     * runs before getVideo, which then supplies the URL. The view is released and reset before the
     * new URL is set, so no earlier playback carries over, and the URL goes through the preload
     * proxy. Insertion at index 0 puts the view beneath the other children.
     */
    public final void startRemotePlayback() {
        if (peerInfo.getUser_info().getVideo() == null || peerInfo.getUser_info().getVideo().length() <= 0)
            return;
        UserManager.getInstance().putVideoId(peerInfo.getUser_info().getUser_id());
        connectingView.setVisibility(View.VISIBLE);
        videoView.release();
        VideoViewHelper.reset(videoView);
        String video = UserManager.getInstance().getVideo();
        video = urlProxy.getProxyUrl(video);
        videoView.setUrl(video);
        AppLog.verbose("hhms", "startPlay  " + video);
        remotePreview.addView(videoView, 0);
        videoView.start();
        UserManager.getInstance().refreshVideo();
    }

    public final void resetViews() {

    }

    public final void startGiftCleanupTimer() {
        // Starting at once and then every 3000 ms, this checks all rows on the main thread and
        // animates out those whose image timestamp is at least 3000 ms old. For example, a row
        // created at 0 ms and checked at 3001 ms goes. A repeat of the same gift resets the
        // timestamp, so that row stays longer. Rows are detached only when their animation ends,
        // so the indexes in this loop stay valid while it runs.
        giftTimer = new Timer();
        giftTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int count = giftGroup.getChildCount();
                        long t = System.currentTimeMillis();
                        for (int i = 0; i < count; i++) {
                            ImageView iv_gift = giftGroup.getChildAt(i).findViewById(R.id.iv_gift);
                            long past = t - ((long) iv_gift.getTag());
                            if (past >= 3000) {
                                removeGiftRow(i);
                            }
                        }
                    }
                });
            }
        }, 0, 3000);
    }

    /**
     * The row is captured by index when the call is made. Each row gets its own remove animation
     * and is detached when that ends; one shared animation would end once, for one row only.
     */
    public final void removeGiftRow(final int i) {
        // The view is captured now, so the end callback detaches this view and not whatever sits
        // at index i by then.
        final View targetView = giftGroup.getChildAt(i);
        final Animation removeAnim = AnimationUtils.loadAnimation(this, R.anim.tnydbajwzyhuarmrsxkdbgieu);
        removeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                giftGroup.removeView(targetView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // runOnUiThread runs at once when the caller is already on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                targetView.startAnimation(removeAnim);
            }
        });


    }

    /**
     * Shows a gift in the row list. A URL already shown updates its row in place: the timestamp is
     * refreshed, the count goes up by one (x1 becomes x2) and the label pulses. A new URL adds a
     * row. When three or more rows exist, the older of the first two, by timestamp, is animated
     * out first. That removal completes only when its animation ends, while the new row is
     * appended at once, so the list briefly holds one row more.
     */
    public final void addGiftRow(final String url, final boolean isMe) {
        {

            final View giftView = giftGroup.findViewWithTag(url);
            if (giftView == null) {
                int groupCount = giftGroup.getChildCount();
                if (groupCount >= 3) {
                    ImageView iv_gift1 = giftGroup.getChildAt(0).findViewById(R.id.iv_gift);
                    ImageView d2 = giftGroup.getChildAt(1).findViewById(R.id.iv_gift);
                    long t1 = (long) iv_gift1.getTag();
                    long t2 = (long) d2.getTag();
                    // t1 > t2 means row 0 is newer, so row 1 goes; when the times are equal, row 0
                    // goes.
                    if (t1 > t2) {
                        removeGiftRow(1);
                    } else {
                        removeGiftRow(0);
                    }
                }
                final View giftContentView = createGiftView(url, isMe);
                giftGroup.addView(giftContentView);
                giftContentView.startAnimation(giftEnterAnim);
                final BoldTextView finalMtv_giftNum = giftContentView.findViewById(R.id.mtv_giftNum);
                // The shared enter animation gets this listener so that the count of the row just
                // added pulses when it lands.
                giftEnterAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        scaleAnimator.animateScale(finalMtv_giftNum);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            } else {
                ImageView iv_gift = giftView.findViewById(R.id.iv_gift);
                iv_gift.setTag(System.currentTimeMillis());
                BoldTextView mtv_giftNum = giftView.findViewById(R.id.mtv_giftNum);
                int count = (int) mtv_giftNum.getTag() + 1;
                mtv_giftNum.setText("x" + count);
                mtv_giftNum.setTag(count);
                scaleAnimator.animateScale(mtv_giftNum);

            }


        }
    }

    /**
     * Ignores empty input. The line is shown locally first and then sent to the peer as a normal
     * videochat message, which the peer's buildChatLine renders. For example, nickname N and
     * content hi give "N: hi" with green over 0 to 3. Without a profile there is no prefix and the
     * span is empty.
     */
    @Override
    public void onCommentSubmitted(String content) {

        String[] nick = new String[]{""};
        if (!content.equals("")) {
            if (selfUser != null) {
                nick[0] += selfUser.getNickname();
                nick[0] += ": ";
            }
            int nickEndIdx = nick[0].length();
            nick[0] += content;
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMessageDes(content);
            chatMessage.setMessageType(ChatMessage.MessageType.normal);
            chatMessage.setSecondType(ChatMessage.CallSecondType.none);
            chatMessage.setMessageSource(ChatMessage.MessageSource.videochat);
            String messageStr = chatMessage.toString();
            RtmMessage rtmMessage = rtmClient.createMessage();
            final SpannableString spannableString = new SpannableString(nick[0]);
            rtmMessage.setText(messageStr);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#58FF7B")), 0, nickEndIdx, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            chatLog.addLog(nick[0], spannableString, selfUser.getIs_vip() == 1);
            sendMessage(rtmMessage);
        }
    }

    @Override
    public void onCommentPanelShown() {

    }

    @Override
    public void onPanelResize(int offsetX, int y) {

    }

    /**
     * Posts a stored record as the param field to the same endpoint that sendHeartbeat uses, and
     * ignores any reply. A null value, meaning no record came from the peer, posts nothing.
     */
    public final void reportHeartbeat(String data) {
        if (data == null) {
            return;
        }
        ApiRequest body = new ApiRequest();
        body.addParam("param", data);

        HttpClient.post("https://api.videochat.example/video/heartbeat", body, null);
    }

    /**
     * Sets up messaging and RTC for this screen. It registers a ChatMessageListener and reads the
     * channel and peer id from the intent. It hides the game button and requests the game config
     * when that config is missing or its switch is not 1. It then sets the client role, shows the
     * local preview and fetches a token whose arrival joins the call. Beauty is switched on at the
     * end to match the activated magic button. It uses views found by bindViews.
     */
    public final void joinChannel() {
        rtmKit = MainApplication.getInstance().getRtmEngine();
        rtmClient = rtmKit.getRtmClient();
        rtmListener = new ChatMessageListener();
        rtmKit.registerListener(rtmListener);

        final Intent intent = getIntent();
        channelName = intent.getStringExtra("key-calling-channel");

        try {
            // A missing or non-numeric extra shows a toast and leaves peerId at 0, and the rest of
            // the setup still runs.
            peerId = Integer.valueOf(intent.getStringExtra("key-calling-peer"));
            if (fromPush) {
                joinChannel(peerId + "", channelName);
            }
            if (UserManager.getInstance().gameConfigVos == null || UserManager.getInstance().gameConfigVos.getSwitchX() != 1) {
                btnGame.setVisibility(View.GONE);
                UserManager.getInstance().requestGameConfig(null);
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.iengqzlzfbbes, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }


        getRtcEngine().setClientRole(1);

        registerLayoutListener();

        addLocalView();
        Log.v("mChannel", channelName);
        // On failure a tip page opens and the screen finishes, so no call is joined without a
        // token.
        fetchRtcToken(getAppConfig().getUserId(), channelName, new ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                Bundle bd = new Bundle();
                bd.putString("hy_pk_tiprelease", "Bad network, try again later");
                FragmentHostActivity.startPage(VideoCallActivity2.this, FragmentHostActivity.PageType.Tip, bd);
                finish();
            }

            @Override
            public void success(String response) {
                // Joins with the token, the channel, an empty third argument and the own uid. Only
                // the host role then logs the start event, and only when onCreate created the
                // analytics logger.
                joinCall(response, channelName, "", Integer.parseInt(getAppConfig().getUserId()));
                if (isHostRole()) {
                    if (analytics != null) {
                        analytics.logEvent("call_start_sucess");
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "call_start_sucess", new HashMap<>());
                    }
                }
            }
        });


        btnMagic.setActivated(true);
        getRtcEngine().setBeautyEffectOptions(true, new BeautyOptions());
    }

    /**
     * Must run before any gift row is added, because addGiftRow uses the enter animation and the
     * pulse helper.
     */
    public final void loadAnimations() {
        scaleAnimator = new ScaleAnimator();
        giftEnterAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.htwuuxumqznlvtkrtzxcowv);
        giftRemoveAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.tnydbajwzyhuarmrsxkdbgieu);
    }

    public final boolean isHostRole() {
        return callRole == 0;
    }

    /**
     * Posts one call record (call id, both user ids, start, now, end, status and detail) and acts
     * on the reply; it is skipped for is_zhubo 2. A reply with status 1 checks the returned
     * balance against the peer's price: below price/12 ends the call, and below the full price
     * shows a toast. For example, at price 60 the call ends under 5 diamonds and the toast appears
     * under 60. With status 1 the returned balance is always saved into the user; any other status
     * ends the call.
     */
    public final void sendHeartbeat(int end, int status, int detail) {
        if (UserManager.getInstance().getUser().getIs_zhubo() == 2) {
            return;
        }
        CallRequest body = new CallRequest();
        body.setCall_id(UserManager.getInstance().getCallId(String.valueOf(peerId)));
        body.setFrom_user(UserManager.getInstance().getUser().getUser_id());
        body.setTo_user(String.valueOf(peerId));
        body.setStart_time(startTime);
        body.setOn_time(VideoCallActivity2.nowSeconds());
        body.setEnd_time(end);
        body.setStatus(status);
        body.setStatus_detail(detail);

        ApiRequest request = new ApiRequest();
        request.addParam("param", body.toString());

        HttpClient.post("https://api.videochat.example/video/heartbeat", request, new ApiCallback() {
            @Override
            public void success(String response) {
                CallHeartbeatResult result = ResponseParser.getCallHeartbeatResult(response);
                if (result != null) {
                    if (result.getStatus() == 1) {
                        if (Integer.valueOf(peerInfo.getUser_info().getVideo_price()) / 12.0 > result.getDiamond()) {
                            // connected is cleared before the closing record (status 4, detail 7)
                            // goes out, so a reply to that record that would also end the call
                            // sends nothing further.
                            if (connected) {
                                connected = false;
                                sendHeartbeat(nowSeconds(), 4, 7);
                            }
                            finish();
                        } else if (Integer.valueOf(peerInfo.getUser_info().getVideo_price()) > result.getDiamond()) {
                            ToastUtils.showToast("Your diamond is Low, please recharge now ,or the phone will be cut off in a few moment", 1);
                        }
                        UserProfile user = UserManager.getInstance().getUser();
                        user.setDiamond(result.getDiamond());
                        UserManager.getInstance().setUser(user);
                    } else {
                        if (connected) {
                            connected = false;
                            sendHeartbeat(nowSeconds(), 4, 7);
                        }
                        finish();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // Code 420 ends the call. As above, connected guards the closing heartbeat, so a
                // 420 to that heartbeat sends no other.
                if (code == 420) {
                    if (connected) {
                        connected = false;
                        sendHeartbeat(nowSeconds(), 4, 7);
                    }
                    finish();
                }
            }
        });
    }

    @Override
    public void onTokenPrivilegeWillExpire(String s) {
        // Fetches a fresh token for the same user and channel and passes it to the application's
        // RTC engine, if one exists.
        fetchRtcToken(getAppConfig().getUserId(), channelName, new ApiCallback() {
            @Override
            public void success(String response) {
                if (MainApplication.getInstance().getRtcEngine() != null) {
                    MainApplication.getInstance().getRtcEngine().renewToken(response);
                }
            }
        });
    }

    /**
     * Creates the player that startRemotePlayback uses, with no looping, render views from
     * PlayerRenderViewFactory, and states delivered to videoStateListener. It is not attached to
     * any layout here.
     */
    public final void initVideoView() {
        videoView = new VideoView<>(this);
        videoView.setLooping(false);
        videoView.setRenderViewFactory(PlayerRenderViewFactory.create());
        videoView.addOnStateChangeListener(videoStateListener);
    }

    /**
     * Looks up the views and registers this activity as the click listener of each button;
     * widgetClick switches on the same ids. The earnings panel starts hidden.
     */
    public final void bindViews() {
        blurLayout = findView(R.id.fl_blur);
        removeBlurText = findView(R.id.tv_remove_blur);

        localPreview = findViewById(R.id.local_preview_layout);
        remotePreview = findViewById(R.id.remote_preview_layout);

        remoteBack = findView(R.id.img_remote_back);
        posterImage = findView(R.id.poster_image);
        nameText = findView(R.id.tv_name);
        infoText = findView(R.id.tv_info);
        complaintBtn = findView(R.id.btn_complaint);
        scaleBtn = findView(R.id.btn_scale);
        closeBtn = findView(R.id.btn_close);
        balanceText = findView(R.id.balance_count);
        rechargeText = findView(R.id.tv_recharge);
        timeText = findView(R.id.time_count);
        profitLayout = findView(R.id.v_profit_info);
        profitText = findView(R.id.profit_count);

        ImageView btnChat = findView(R.id.btn_comment);
        btnMagic = findView(R.id.btn_magic);
        btnGift = findView(R.id.btn_gift);
        btnGame = findView(R.id.btn_game);
        giftGroup = findView(R.id.ll_gift_group);
        profitLayout.setVisibility(View.INVISIBLE);
        removeBlurText.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        complaintBtn.setOnClickListener(this);
        scaleBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        btnMagic.setOnClickListener(this);
        btnGift.setOnClickListener(this);
        btnGame.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again each time the window regains focus.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.eynluoaqmyhmkvcj;
    }

    @Override
    public void initWindow() {
        super.initWindow();
        // Keeps the screen on for the whole call, and FLAG_SECURE keeps the window content out of
        // screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void initView() {
        // Order matters here. bindViews runs before joinChannel, which uses btnGame, btnMagic and
        // localPreview. loadAnimations runs before any gift row can appear. initVideoView and the
        // proxy must be ready before the remove-blur click plays video.
        Intent intent = getIntent();
        callRole = intent.getIntExtra("key-calling-role", 1);
        fromPush = intent.getBooleanExtra("from", false);
        if (Build.VERSION.SDK_INT >= 21) {//21表示android 5.0
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Users with is_zhubo 2 send no billing heartbeats, and the balance panel is hidden for
        // them.
        if (UserManager.getInstance().getUser().getIs_zhubo() == 2) {
            findView(R.id.v_balance_info).setVisibility(View.GONE);
        }
        // Registering as the current activity lets finish find an activity to open the review page
        // from.
        MainApplication.getInstance().setCurrentActivity(this);
        commentView = new CommentView(this);
        rootLayout = findView(R.id.root);
        commentView.init(rootLayout, rootLayout);
        commentView.setUpCommentViewListener(this);
        commentView.setVisibility(View.INVISIBLE);
        chatLog = findViewById(R.id.log_recycler_view);
        loadingBar = findView(R.id.phngzpppocvymqinael);
        connectingView = findView(R.id.connecting);
        bindViews();
        joinChannel();
        loadAnimations();
        initVideoView();
        startGiftCleanupTimer();
        urlProxy = PreloadManager.getInstance(this);
    }

    @Override
    public void initData() {
        // Fills the peer header from the cached profile or, on a miss, once a profile request
        // succeeds, and sets lowBalance and the blur under the conditions noted at that field. It
        // then records startTime and sends the first tick. It reads peerId, so joinChannel must
        // already have parsed it.
        resetViews();
        updateSelfUser(UserManager.getInstance().getUser());
        peerInfo = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(peerId));
        if (peerInfo != null) {
            if (peerInfo.getUser_info() != null) {
                if (peerInfo.getUser_info().getAvatar() != null) {
                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.drawable.nvujdrxslwezdrxtfz)
                            .error(R.drawable.nvujdrxslwezdrxtfz);
                    Glide.with(VideoCallActivity2.this)
                            .load(peerInfo.getUser_info().getAvatar())
                            .apply(requestOptions)
                            .into(posterImage);
                    Glide.with(VideoCallActivity2.this)
                            .load(peerInfo.getUser_info().getAvatar()).into(remoteBack);
                    // A non-empty remark name wins over the nickname.
                    nameText.setText((peerInfo.getUser_info().getRemark_name() == null || peerInfo.getUser_info().getRemark_name().length() <= 0) ? peerInfo.getUser_info().getNickname() : peerInfo.getUser_info().getRemark_name());
                    // Shown as country/age.
                    infoText.setText(String.format("%s/%s", peerInfo.getUser_info().getCountry(), peerInfo.getUser_info().getAge()));
                    if (UserManager.getInstance().getUser().getIs_zhubo() != 2 && UserManager.getInstance().getUser().getSex() == 2 && UserManager.getInstance().getUser().getDiamond() < 10) {
                        lowBalance = true;
                        blurLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            UserManager.getInstance().requestOtherUserInfo(String.valueOf(peerId), new ApiCallback() {
                @Override
                public void success(String response) {
                    // The request fills the cache, which is read again here.
                    peerInfo = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(peerId));
                    if (peerInfo.getUser_info() != null) {
                        if (peerInfo.getUser_info().getAvatar() != null) {
                            RequestOptions requestOptions = new RequestOptions()
                                    .placeholder(R.drawable.nvujdrxslwezdrxtfz)
                                    .error(R.drawable.nvujdrxslwezdrxtfz);
                            Glide.with(VideoCallActivity2.this)
                                    .load(peerInfo.getUser_info().getAvatar())
                                    .apply(requestOptions)
                                    .into(posterImage);
                            Glide.with(VideoCallActivity2.this)
                                    .load(peerInfo.getUser_info().getAvatar()).into(remoteBack);
                            nameText.setText((peerInfo.getUser_info().getRemark_name() == null || peerInfo.getUser_info().getRemark_name().length() <= 0) ? peerInfo.getUser_info().getNickname() : peerInfo.getUser_info().getRemark_name());
                            infoText.setText(String.format("%s/%s", peerInfo.getUser_info().getCountry(), peerInfo.getUser_info().getAge()));
                            if (UserManager.getInstance().getUser().getIs_zhubo() != 2 && UserManager.getInstance().getUser().getSex() == 2 && UserManager.getInstance().getUser().getDiamond() < 10) {
                                lowBalance = true;
                                blurLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
        balanceText.setText(UserManager.getInstance().getUser().getDiamond() + "");
        startTime = VideoCallActivity2.nowSeconds();
        handler.sendEmptyMessage(100);
    }

    @Override
    public void finish() {
        if (!ActivityStack.hasChatActivity()) {
            startActivity(new Intent(this, MainActivity.class));
        }

        if (callSeconds > 120 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
            Bundle bd = new Bundle();
            bd.putString("start_act_data", UserManager.getInstance().getCallId(String.valueOf(peerId)));
            bd.putString("start_act_data_one", peerInfo.getUser_info().getAvatar());
            bd.putString("start_act_data_two", callSeconds + "seconds");
            if (MainApplication.getInstance().getCurrentActivity() != null) {
                FragmentHostActivity.startPage(MainApplication.getInstance().getCurrentActivity(), FragmentHostActivity.PageType.Comment, bd);
            }
        }
        super.finish();
        reportHeartbeat(heartbeatData);
        UserManager.getInstance().resumBeat();
        releaseCall();
    }

    @Override
    public void onCommentPanelHidden() {
        commentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                Bundle bd = new Bundle();
                bd.putString("start_act_data_one", "Do you want to close the chat call?");
                FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.LeaveConfirm, bd, 2049);
                break;
            case R.id.btn_complaint:
                MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_user_idrelease", String.valueOf(peerId)).apply();
                MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_user_avatarrelease", peerInfo.getUser_info().getAvatar()).apply();
                FragmentHostActivity.startPage(this, FragmentHostActivity.PageType.Report);
                break;
            case R.id.btn_comment:
                commentView.setVisibility(View.VISIBLE);
                commentView.showInput("Say something", "");
                break;
            case R.id.btn_gift:
                UserManager.getInstance().postLog("send_gift", peerId + "", null);
                Bundle bundle = new Bundle();
                bundle.putString("start_act_data", peerId + "");
                ContainerActivity.startPage(this, ContainerActivity.ContainerType.Gift, bundle, 2049);
                break;
            case R.id.btn_magic:
                // The activated state and the beauty effect are flipped together.
                v.setActivated(!v.isActivated());
                getRtcEngine().setBeautyEffectOptions(v.isActivated(), new BeautyOptions());
                break;
            case R.id.tv_recharge:
                bd = new Bundle();
                bd.putString("start_act_data", peerId + "");
                FragmentHostActivity.startPage(this, FragmentHostActivity.PageType.RechargeDimond, bd);
                break;
            case R.id.tv_remove_blur:
                // On the first view of this peer, as alreadySaw reports it, the recorded video
                // starts, the 10-second window restarts and the blur goes. Later clicks run the
                // VIP check, then the diamond check. A VIP user holding at least 10 diamonds gets
                // no action.
                if (!UserManager.getInstance().alreadySaw(String.valueOf(peerId))) {
                    lastCheckSeconds = callSeconds;
                    startRemotePlayback();
                    blurLayout.setVisibility(View.GONE);
                    break;
                }

                Bundle bd2;
                FragmentHostActivity.PageType pt;
                if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                    bd2 = new Bundle();
                    bd2.putString("start_act_data_two", "Only VIP users can make More Video Call");
                    pt = FragmentHostActivity.PageType.RechargeVIP5;
                    FragmentHostActivity.startPageForResult(this, pt, bd2, 2048);
                    break;
                } else if (UserManager.getInstance().getUser().getDiamond() < 10) {
                    bd2 = new Bundle();
                    if (peerInfo != null && peerInfo.getUser_info() != null && peerInfo.getUser_info().getUser_id() != null && peerInfo.getUser_info().getUser_id().length() > 0) {
                        bd2.putString("start_act_data", peerInfo.getUser_info().getUser_id());
                    } else {
                        bd2.putString("start_act_data_one", "Only sufficient balance \n can make chat call");
                    }
                    pt = FragmentHostActivity.PageType.RechargeDimond;
                    FragmentHostActivity.startPageForResult(this, pt, bd2, 2048);
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Marks the comment view as not on screen while paused, and onResume clears the mark.
        if (commentView != null)
            commentView.setNotView(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (commentView != null)
            commentView.setNotView(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2048) {
            if (connected) {
                sendHeartbeat(nowSeconds(), 4, 7);
            }
            finish();
        } else if (requestCode == 2049) {
            if (resultCode == 4097) {
                // The gift is sent through the server first. Only a reply with status 1 shows the
                // own row, sends the peer a gift message carrying the URL, name and send id, and
                // refreshes the own balance. Any other reply, or an error, opens a tip page.
                final GiftItem giftItem = (GiftItem) intent.getSerializableExtra("gift");
                if (giftItem != null) {
                    ApiRequest request = new ApiRequest();
                    request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
                    request.addParam("to_user", peerId);
                    request.addParam("gift_id", giftItem.getGift_id());
                    request.addParam("source", "2");
                    HttpClient.post("https://api.videochat.example/gift/send", request, new ApiCallback() {
                        @Override
                        public void success(String response) {
                            GiftSendResult record = ResponseParser.getSendGiftRecordVos(response);
                            if (record != null && record.getStatus() == 1) {
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setMessageType(ChatMessage.MessageType.gift);
                                chatMessage.setSecondType(ChatMessage.CallSecondType.sending);
                                chatMessage.setMessageSource(ChatMessage.MessageSource.videochat);
                                chatMessage.sourceUserId = UserManager.getInstance().getUser().getUser_id();
                                chatMessage.targetUserId = String.valueOf(peerId);
                                chatMessage.messageResouce = giftItem.getUrl();
                                chatMessage.extra = giftItem.getName();
                                chatMessage.messageId = record.getSend_gift_id();

                                String messageStr = chatMessage.toString();
                                RtmMessage rtmMessage = rtmClient.createMessage();
                                rtmMessage.setText(messageStr);
                                addGiftRow(giftItem.getUrl(), true);
                                sendMessage(rtmMessage);
                                UserManager.getInstance().requestMineUserInfo(null);
                            } else {
                                Bundle bd = new Bundle();
                                bd.putString("hy_pk_tiprelease", "Bad network, try again later");
                                FragmentHostActivity.startPage(VideoCallActivity2.this, FragmentHostActivity.PageType.Tip, bd);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            Bundle bd = new Bundle();
                            bd.putString("hy_pk_tiprelease", msg);
                            FragmentHostActivity.startPage(VideoCallActivity2.this, FragmentHostActivity.PageType.Tip, bd);
                        }

                        @Override
                        public void onFinshed() {

                        }
                    });
                }
            } else if (resultCode == 4098) {
                if (connected) {
                    // Leaving through the close confirmation sends status 4 detail 4 while
                    // connected.
                    sendHeartbeat(nowSeconds(), 4, 4);
                }
                finish();
            } else if (resultCode == 4050) {
                // Resetting the counter lets the no-face page open again after 10 more ticks.
                heartbeatTicks = 0;
            } else if (resultCode == 4100) {

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(EmptyModel event) {
        updateSelfUser(UserManager.getInstance().getUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountEvent(Placeholder event) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // The analytics logger is created only when the app config carries a non-empty Facebook
        // app id. If the config is not loaded yet, it is requested and the same check repeats in
        // the callback. Until then analytics stays null and the start event is skipped.
        if (UserManager.getInstance().appConfigVos != null) {
            if (UserManager.getInstance().appConfigVos.getFb_id() != null && UserManager.getInstance().appConfigVos.getFb_id().length() > 0) {
                FacebookSdk.setApplicationId(UserManager.getInstance().appConfigVos.getFb_id());
                analytics = AppEventsLogger.newLogger(this);
            }
        } else {
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String response) {
                    if (UserManager.getInstance().appConfigVos != null) {
                        if (UserManager.getInstance().appConfigVos.getFb_id() != null && UserManager.getInstance().appConfigVos.getFb_id().length() > 0) {
                            FacebookSdk.setApplicationId(UserManager.getInstance().appConfigVos.getFb_id());
                            analytics = AppEventsLogger.newLogger(VideoCallActivity2.this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with resumBeat in finish.
        UserManager.getInstance().pauseBeat();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the tick loop and the gift cleanup. The handler is nulled after messages are removed.
        handler.removeMessages(100);
        handler = null;
        // Cancelling stops the timer, so no further cleanup runs are queued.
        giftTimer.cancel();
    }

    /**
     * Pulses a view from 1.3 times to normal size over 200 ms. One animator is kept for all rows,
     * so a new pulse stops the previous one, and its listeners are removed first so that stopping
     * it fires none of them.
     */
    public class ScaleAnimator {
        public Animator animator;

        public void animateScale(View v) {
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
                animator.end();
            }
            ObjectAnimator x = ObjectAnimator.ofFloat(v, "scaleX", 1.3f, 1);
            ObjectAnimator y = ObjectAnimator.ofFloat(v, "scaleY", 1.3f, 1);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(x, y);
            set.setDuration(200);
            animator = set;
            set.start();
        }
    }
}
