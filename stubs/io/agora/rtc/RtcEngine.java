// Stand-in for the Agora RTC SDK class of this name (no native code, no cloud service): engines of this process meet in channels; no media.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class RtcEngine {

    /** The SDK's own thread: every callback, and every change to the channels, runs on it. */
    private static final ScheduledExecutorService THREAD = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "rtc-sdk");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private ScheduledFuture<?> stats;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        instance = new RtcEngine(handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        THREAD.execute(() -> {
            // A second join while in a channel is dropped and the call still returns 0, where the
            // Agora SDK reports the rejection as an error.
            if (channel != null) {
                return;
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
            List<RtcEngine> members = CHANNELS.computeIfAbsent(channelName, k -> new ArrayList<>());
            handler.onJoinChannelSuccess(channelName, uid, 0);
            for (RtcEngine other : members) {
                other.handler.onUserJoined(uid, 0);
                handler.onUserJoined(other.uid, 0);
            }
            members.add(this);
            long joined = System.currentTimeMillis();
            // the SDK reports the call's statistics every two seconds
            stats = THREAD.scheduleAtFixedRate(() -> {
                IRtcEngineEventHandler.RtcStats rtcStats = new IRtcEngineEventHandler.RtcStats();
                rtcStats.totalDuration = (int) ((System.currentTimeMillis() - joined) / 1000);
                handler.onRtcStats(rtcStats);
            }, 2, 2, TimeUnit.SECONDS);
        });
        return 0;
    }

    public int leaveChannel() {
        THREAD.execute(() -> {
            if (channel == null) {
                return;
            }
            stats.cancel(false);
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            for (RtcEngine other : members) {
                // USER_OFFLINE_QUIT
                other.handler.onUserOffline(uid, 0);
            }
            channel = null;
        });
        return 0;
    }

    /**
     * This and every setter below return 0 and change nothing: no video is captured or drawn, face
     * detection and beauty options have no effect, and the handler never gets
     * onFacePositionChanged or onTokenPrivilegeWillExpire.
     */
    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableFaceDetection(boolean enabled) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int renewToken(String token) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }
}
