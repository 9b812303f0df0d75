/*
 * Every screen extends this class. onCreate registers the screen with ActivityStack and with the
 * application's event listeners, sets the layout, passes the intent extras to onRestoreState,
 * requests any missing permissions, then runs initView and initData; onDestroy undoes both
 * registrations. Call signalling goes through the application's RtmCallManager, with the
 * invitations kept in the shared InvitationHolder, and video goes through the shared RtcEngine. A
 * received invitation opens VideoCallActivity, and an accepted one in either direction opens
 * VideoCallActivity2. Listener callbacks left empty here are for subclasses to override.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.call.CallManager;
import app.call.CallSessionListener;
import app.call.InvitationHolder;

import com.tortaren.chat.call.VideoCallActivity;
import com.tortaren.chat.call.VideoCallActivity2;
import com.tortaren.chat.main.MainApplication;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.util.Map;

/**
 * Base of every screen: builds the page through its hooks, and hears call and channel events from
 * CallEventDispatcher while it lives.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, CallSessionListener {

    /** Set by a screen whose taps outside the focused input close the keyboard. */
    public boolean touchIntercepted;

    /**
     * Layout resource that onCreate passes to setContentView.
     */
    public abstract int getLayoutId();

    /**
     * Must not return null, because hasPermissions iterates it; an empty array means nothing is
     * requested.
     */
    public abstract String[] getNeededPermissions();

    /**
     * Runs after the layout is set and the listener is registered, and before initData.
     */
    public abstract void initView();

    public abstract void initData();

    public abstract void widgetClick(View v);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added first, so ActivityStack queries made during initView or initData already see this
        // screen.
        ActivityStack.addActivity(this);
        initWindow();
        setContentView(getLayoutId());
        // The extras come from the launch intent and are null when there are none;
        // savedInstanceState is not passed here.
        onRestoreState(getIntent().getExtras());
        if (!hasPermissions()) {
            // The answer arrives in onRequestPermissionsResult, which forwards it to
            // onPermissionsResult with request code 100.
            ActivityCompat.requestPermissions(this, getNeededPermissions(), 100);
        }
        MainApplication.getInstance().addEventListener(this);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        // Unregistered before destruction continues, so no call event reaches a screen that is
        // going away.
        MainApplication.getInstance().removeEventListener(this);
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Runs before setContentView, so window flags or features set here are in place before the
     * layout.
     */
    public void initWindow() {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onPermissionsResult(int requestCode, boolean granted) {
    }

    public void onWarning(String warn) {
    }

    public void onAudioStateChanged(int state, boolean enabled) {
    }

    public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember member) {
    }

    public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember member) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array counts as denied.
        onPermissionsResult(requestCode, allGranted(grantResults));
    }

    public boolean hasPermissions() {
        return hasPermissions(this, getNeededPermissions());
    }

    /**
     * True when there are results and every one is PERMISSION_GRANTED; an interrupted request
     * delivers none. BaseFragment uses it too.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty permission array passes.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The cast is unchecked: choosing the wrong T fails with ClassCastException at the
        // caller's assignment.
        return (T) findViewById(id);
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focus = getCurrentFocus();
        // Acts only on ACTION_DOWN, and only while an EditText has focus.
        if (touchIntercepted && ev.getAction() == MotionEvent.ACTION_DOWN && focus instanceof EditText) {
            Rect rect = new Rect();
            focus.getGlobalVisibleRect(rect);
            // Compares the tap's raw coordinates with the focused field's global visible
            // rectangle.
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                hideKeyboard();
            }
        }
        // The event is still dispatched, so a tap that hides the keyboard also reaches the view
        // under it.
        return super.dispatchTouchEvent(ev);
    }

    /** Runs once the laid-out window has focus. */
    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Called on every regained focus; adding the flag again leaves it set.
            keepScreenOn();
        }
    }

    public void setScreenRoate(boolean allowRotate) {
        // false locks portrait; true gives the orientation choice back to the system.
        setRequestedOrientation(allowRotate ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public boolean isAlive() {
        // Stays true while the screen is finishing, until destruction completes.
        return !isDestroyed();
    }

    public InvitationHolder getInvitationHolder() {
        return MainApplication.getInstance().getStatsHelper();
    }

    public CallManager getAppConfig() {
        return MainApplication.getInstance().getCacheHelper();
    }

    public RtcEngine getRtcEngine() {
        return MainApplication.getInstance().getRtcEngine();
    }

    /** Opens the dial screen for an invitation in either direction; type is the calling role. */
    public void handleCallRequest(String peer, String channel, int type) {
        // Role 1 is passed by handleRemoteInvitation for a received call.
        Intent intent = new Intent(this, VideoCallActivity.class);
        intent.putExtra("key-calling-channel", channel);
        intent.putExtra("key-calling-peer", peer);
        intent.putExtra("key-calling-role", type);
        startActivity(intent);
    }

    /** Opens the video chat screen on a channel; role 0 is the caller. */
    public void placeCall(String channel, String peer, int role) {
        Intent intent = new Intent(this, VideoCallActivity2.class);
        intent.putExtra("key-calling-channel", channel);
        intent.putExtra("key-calling-peer", peer);
        intent.putExtra("key-calling-role", role);
        startActivity(intent);
    }

    public void handleRemoteInvitation(final RemoteInvitation invitation) {
        // Moved to the UI thread because it starts an activity; runOnUiThread runs it at once when
        // already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The invitation content carries the channel name, as joinChannel sets it.
                handleCallRequest(invitation.getCallerId(), invitation.getContent(), 1);
            }
        });
    }

    /** Invites peer to a call on channel. */
    public void joinChannel(String peer, String channel) {
        RtmCallManager callManager = MainApplication.getInstance().getRtmCallManager();
        LocalInvitation invitation = callManager.createLocalInvitation(peer);
        invitation.setContent(channel);
        // No result callback is passed; the outcome arrives through listener methods such as
        // onLocalInvitationAccepted.
        callManager.sendLocalInvitation(invitation, null);
        // Stored so stopCallEngine can later cancel this same invitation.
        getInvitationHolder().setLocalInvitation(invitation);
    }

    public void stopCallEngine() {
        // Cancels whatever invitation the holder last stored, so it assumes joinChannel ran first.
        MainApplication.getInstance().getRtmCallManager().cancelLocalInvitation(getInvitationHolder().getLocalInvitation(), null);
    }

    public void onRemoteInvitation(RemoteInvitation invitation) {
        MainApplication.getInstance().getRtmCallManager().acceptRemoteInvitation(invitation, null);
    }

    public void cancelRemoteInvitation(RemoteInvitation invitation) {
        MainApplication.getInstance().getRtmCallManager().refuseRemoteInvitation(invitation, null);
    }

    /** Applies the configured outgoing video format. */
    public void registerLayoutListener() {
        CallManager config = getAppConfig();
        // STANDARD_BITRATE lets the engine pick the bitrate from the configured dimensions and
        // frame rate.
        getRtcEngine().setVideoEncoderConfiguration(new VideoEncoderConfiguration(config.getVideoDimensions(),
                config.getFrameRate(), VideoEncoderConfiguration.STANDARD_BITRATE, config.getOrientationMode()));
    }

    public SurfaceView createRemoteView(int uid, boolean local) {
        SurfaceView view = RtcEngine.CreateRendererView(getBaseContext());
        // Hidden render mode fills the view and crops whatever does not match its aspect ratio.
        VideoCanvas canvas = new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid);
        if (local) {
            getRtcEngine().setupLocalVideo(canvas);
        } else {
            getRtcEngine().setupRemoteVideo(canvas);
        }
        return view;
    }

    public void joinCall(String token, String channel, String info, int uid) {
        // token, channel, extra info and uid go to the engine unchanged; joining is reported
        // through onJoinChannelSuccess.
        getRtcEngine().joinChannel(token, channel, info, uid);
    }

    public void releaseCall() {
        getRtcEngine().leaveChannel();
    }

    @Override
    public void onRemoteInvitationReceived(RemoteInvitation invitation) {
        // Stored before the dial screen opens, so that screen can reach the invitation through the
        // holder.
        getInvitationHolder().setRemoteInvitation(invitation);
        handleRemoteInvitation(invitation);
    }

    @Override
    public void onLocalInvitationAccepted(final LocalInvitation invitation, String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The channel comes from the invitation content; this side is the caller (role 0)
                // and the peer is the callee.
                placeCall(invitation.getContent(), invitation.getCalleeId(), 0);
            }
        });
    }

    @Override
    public void onRemoteInvitationAccepted(final RemoteInvitation invitation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This side answered (role 1), so the peer is the caller.
                placeCall(invitation.getContent(), invitation.getCallerId(), 1);
            }
        });
    }

    /**
     * This and the callbacks below do nothing here; a screen overrides the ones it handles.
     */
    @Override
    public void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
    }

    @Override
    public void onUserOffline(int uid, int reason) {
    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation invitation, int errorCode) {
    }

    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation invitation) {
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation invitation, String response) {
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation invitation) {
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation invitation, int errorCode) {
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation invitation) {
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation invitation) {
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersOnlineStatus) {
    }
}
