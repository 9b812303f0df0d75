/*
 * Owns the real-time messaging client and the video engine, and routes their callbacks. The
 * constructor only stores the Context and creates an offline pool. init must run next, because it
 * builds the event dispatcher, the RTC engine, the RTM client, its call manager and the send
 * options that the other methods read. Incoming RTM callbacks go to listeners added with
 * registerListener, to the shared CallEventDispatcher, or to the offline pool when no listener is
 * registered.
 */
package app.chat.api.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;

import app.call.CallEventDispatcher;
import app.call.CallSessionListener;
import app.chat.api.ApiCallback;
import app.chat.api.ResponseParser;
import app.chat.list.OptionItem;
import app.ui.ActivityStack;
import app.util.DeviceInfo;
import app.util2.LogFileResolver;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.greenrobot.eventbus.EventBus;

/**
 * an embedded class for rtm message management
 */
public class RtmChatManager {

    public static final String TAG = RtmChatManager.class.getSimpleName();

    public Context mContext;
    /**
     * Copy-on-write, so callbacks iterate a snapshot and a listener added or removed mid-dispatch
     * causes no ConcurrentModificationException; its emptiness decides whether messages are
     * pooled.
     */
    public List<RtmClientListener> mListenerList = new CopyOnWriteArrayList<>();
    public CallEventDispatcher mEventListener;
    /**
     * Created in the constructor, so it exists before init; image and text messages land here only
     * while mListenerList is empty, and are read back or cleared per peer id.
     */
    public OfflineMessagePool mMessagePool;

    public RtmClient mRtmClient;
    public RtmCallManager rtmCallManager;
    public RtcEngine mRtcEngine;

    /**
     * Null until init completes, so enableOfflineMessage, isOfflineMessageEnabled and
     * getSendMessageOptions must not run before it.
     */
    public SendMessageOptions mSendMsgOptions;

    public RtmChatManager(Context context) {
        mMessagePool = new OfflineMessagePool();
        mContext = context;
    }

    public void enableOfflineMessage(boolean enabled) {
        mSendMsgOptions.enableOfflineMessaging = enabled;
    }

    public List<RtmMessage> getAllOfflineMessages(String peerId) {
        return mMessagePool.getAllOfflineMessages(peerId);
    }

    public CallEventDispatcher getEventListener() {
        return mEventListener;
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public RtmCallManager getRtmCallManager() {
        return rtmCallManager;
    }

    public RtmClient getRtmClient() {
        return mRtmClient;
    }

    public SendMessageOptions getSendMessageOptions() {
        return mSendMsgOptions;
    }

    /**
     * The dispatcher is created first because the engine, client and call manager below all take
     * it. If any step throws, the error is logged and rethrown as a RuntimeException, and
     * mSendMsgOptions stays unset.
     */
    public void init() {
        String appId = mContext.getString(R.string.agora_app_id);
        mEventListener = new CallEventDispatcher();

        try {
            mRtcEngine = RtcEngine.create(mContext, appId, mEventListener);
            mRtcEngine.setChannelProfile(1);
            mRtcEngine.enableDualStreamMode(true);
            mRtcEngine.enableVideo();
            mRtcEngine.enableFaceDetection(true);
            mRtcEngine.setLogFile(LogFileResolver.getRtmLogFilePath(mContext));
            mRtmClient = RtmClient.createInstance(mContext, appId, new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(final int state, int reason) {
                    // Registered listeners see the state change before the dispatcher does.
                    for (RtmClientListener listener : mListenerList) {
                        listener.onConnectionStateChanged(state, reason);
                    }

                    mEventListener.onConnectionStateChanged(state, reason);
                }

                @Override
                public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {
                    // File messages and both media progress callbacks go only to the dispatcher,
                    // never to registered listeners or to the pool.
                    mEventListener.onFileMessageReceivedFromPeer(rtmFileMessage, s);
                }

                @Override
                public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {
                    // With no registered listener the image is stored under sender id s instead of
                    // being delivered; the dispatcher gets it either way.
                    if (mListenerList.isEmpty()) {
                        mMessagePool.insertOfflineMessage(rtmImageMessage, s);
                    } else {
                        for (RtmClientListener listener : mListenerList) {
                            listener.onImageMessageReceivedFromPeer(rtmImageMessage, s);
                        }
                    }
                    mEventListener.onImageMessageReceivedFromPeer(rtmImageMessage, s);
                }

                @Override
                public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
                    mEventListener.onMediaDownloadingProgress(rtmMediaOperationProgress, l);
                }

                @Override
                public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
                    mEventListener.onMediaUploadingProgress(rtmMediaOperationProgress, l);
                }

                @Override
                public void onMessageReceived(final RtmMessage rtmMessage, final String s) {
                    // Posted to the main looper because it may start an Activity; posting returns
                    // at once, so the delivery below does not wait for this check.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // 1: text message
                            if (rtmMessage.getMessageType() == 1) {
                                // Only message type 1 is parsed; a null ChatMessage skips the
                                // check.
                                ChatMessage chatMessage = ResponseParser.getMessage(rtmMessage.getText());
                                if (chatMessage != null) {
                                    switch (chatMessage.getMessageType()) {
                                        case video:
                                            // The call page opens only when all of these hold: the
                                            // source is videoserver, the language is not zh, the
                                            // user's sex value is not 1, no call or payment page
                                            // is open, the app is in the foreground, and a chat
                                            // activity exists.
                                            if (chatMessage.getMessageSource() == ChatMessage.MessageSource.videoserver &&
                                                    !DeviceInfo.getLanguage2().equals("zh") &&
                                                    UserManager.getInstance().getUser().getSex() != 1 &&
                                                    !ActivityStack.hasCallActivity() &&
                                                    !ActivityStack.hasPaymentPage() &&
                                                    MainApplication.inForeground && ActivityStack.hasChatActivity()) {
                                                // The sender id s is written with apply(), which
                                                // updates the in-memory preferences at once and disk
                                                // in the background, before the call page starts.
                                                SharedPreferences sp = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
                                                sp.edit().putString("hy_pk_user_target_idrelease", s).apply();
                                                FragmentHostActivity.startPage(MainApplication.getInstance().getCurrentActivity(), FragmentHostActivity.PageType.Call);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    });

                    // Same rule as image messages: delivery to listeners and pooling never both
                    // happen for one message.
                    if (mListenerList.isEmpty()) {
                        mMessagePool.insertOfflineMessage(rtmMessage, s);
                    } else {
                        for (RtmClientListener listener : mListenerList) {
                            listener.onMessageReceived(rtmMessage, s);
                        }
                    }

                    mEventListener.onMessageReceived(rtmMessage, s);
                    // After the dispatcher, a new OptionItem is posted on the default EventBus for
                    // every received message, whatever its type.
                    EventBus.getDefault().post(new OptionItem());
                }

                @Override
                public void onPeersOnlineStatusChanged(Map<String, Integer> map) {
                    mEventListener.onPeersOnlineStatusChanged(map);
                }

                @Override
                public void onTokenExpired() {
                    mEventListener.onTokenExpired();
                    // The dispatcher is told first; the RTM token is renewed only after
                    // requestMineUserInfo succeeds, using the refreshed user's token, with no
                    // callback for the renewal result.
                    UserManager.getInstance().requestMineUserInfo(new ApiCallback() {
                        @Override
                        public void success(String data) {
                            mRtmClient.renewToken(UserManager.getInstance().getUser().getAgora_rtm_token(),null);
                        }
                    });
                }
            });

            // The call manager comes from the client just created and reports to the same
            // dispatcher as message events.
            rtmCallManager = mRtmClient.getRtmCallManager();
            rtmCallManager.setEventListener(mEventListener);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtm sdk init fatal error\n" + Log.getStackTraceString(e));
        }

        mSendMsgOptions = new SendMessageOptions();
        mSendMsgOptions.enableOfflineMessaging = true;
    }

    public boolean isOfflineMessageEnabled() {
        return mSendMsgOptions.enableOfflineMessaging;
    }

    /**
     * Adds to the dispatcher's listeners, which are separate from the mListenerList used by
     * registerListener.
     */
    public void registerEventListener(CallSessionListener listener) {
        mEventListener.addListener(listener);
    }

    public void registerListener(RtmClientListener listener) {
        mListenerList.add(listener);
    }

    public void removeAllOfflineMessages(String peerId) {
        mMessagePool.removeAllOfflineMessages(peerId);
    }

    public void removeEventListener(CallSessionListener listener) {
        mEventListener.removeListener(listener);
    }

    /**
     * Renews only the RTC engine token; the RTM token is renewed separately in onTokenExpired.
     */
    public void renewRTCToken(String t) {
        mRtcEngine.renewToken(t);
    }

    public void unregisterListener(RtmClientListener listener) {
        mListenerList.remove(listener);
    }

}
