/*
 * Registers incoming and outgoing telecom PhoneAccounts when constructed and keeps them in a
 * PhoneAccountRegistry, through which call event listeners are attached. It also holds the call
 * video encoder settings, which default to 640x480 at 15 fps in fixed portrait. Below Android M
 * nothing is registered, so delegate stays null and addEventHandler does nothing.
 */
package app.call;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import app.call.telecom.CallEventListener;
import app.call.telecom.PhoneAccountRegistry;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.call.telecom.connection.service.CallConnectionService;

import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * <pre>
 *     desc   : 通话管理器
 * </pre>
 */
public class CallManager {

    public PhoneAccountRegistry delegate;
    /**
     * Set only after both accounts have been registered without an exception.
     */
    public boolean phoneAccountRegistered;
    public VideoEncoderConfiguration.VideoDimensions videoDimensions = VideoEncoderConfiguration.VD_640x480;
    public VideoEncoderConfiguration.FRAME_RATE frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
    public VideoEncoderConfiguration.ORIENTATION_MODE orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;

    public CallManager(Context ctx) {
        initTelecom(ctx);
    }

    public VideoEncoderConfiguration.VideoDimensions getVideoDimensions() {
        return videoDimensions;
    }

    public VideoEncoderConfiguration.FRAME_RATE getFrameRate() {
        return frameRate;
    }

    public VideoEncoderConfiguration.ORIENTATION_MODE getOrientationMode() {
        return orientationMode;
    }

    public String getUserId() {
        return UserManager.getInstance().getUser().getUser_id();
    }

    /**
     * Returns false in every case, whatever phoneAccountRegistered holds.
     */
    public boolean isCallSupported() {
        return false;
    }

    /**
     * Below API 23 this returns before registering, which leaves delegate null and
     * phoneAccountRegistered false.
     */
    public final void initTelecom(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        registerPhoneAccounts(ctx);
        phoneAccountRegistered = true;
    }

    /**
     * Listeners passed before registration, or on devices where it was skipped, are dropped
     * without error.
     */
    public void addEventHandler(CallEventListener callEventListener) {
        if (delegate != null) {
            delegate.addCallEventListener(callEventListener);
        }
    }

    public final void registerPhoneAccounts(Context context) {
        // Both handles name the same CallConnectionService and differ only by id, which also
        // serves as each account's label.
        PhoneAccountHandle inAccountHandle =
            new PhoneAccountHandle(new ComponentName(context, CallConnectionService.class), "cs-call-in");
        PhoneAccountHandle outAccountHandle =
            new PhoneAccountHandle(new ComponentName(context, CallConnectionService.class), "cs-call-out");
        // API 26 and later register self-managed accounts; older versions use the
        // connection-manager capability.
        int capabilities = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? PhoneAccount.CAPABILITY_SELF_MANAGED : PhoneAccount.CAPABILITY_CONNECTION_MANAGER;
        PhoneAccount inPhoneAccount = PhoneAccount.builder(inAccountHandle, "cs-call-in")
            .setCapabilities(capabilities)
            .build();

        PhoneAccount.Builder phoneAccountBuilder = PhoneAccount.builder(outAccountHandle, "cs-call-out")
            .setCapabilities(capabilities);
        Bundle extras = new Bundle();
        // Only the outgoing account gets extras, and only from API 24; on 23 the bundle is built
        // but not attached, and the call-log flag is added only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            extras.putBoolean(PhoneAccount.EXTRA_LOG_SELF_MANAGED_CALLS, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            phoneAccountBuilder.setExtras(extras);
        }
        PhoneAccount outPhoneAccount = phoneAccountBuilder.build();

        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        telecomManager.registerPhoneAccount(inPhoneAccount);
        telecomManager.registerPhoneAccount(outPhoneAccount);

        // The registry is created only after both registerPhoneAccount calls return, so an
        // exception there leaves delegate unchanged.
        delegate = new PhoneAccountRegistry();
        delegate.setIncomingAccount(inPhoneAccount);
        delegate.setOutgoingAccount(outPhoneAccount);
    }

}
