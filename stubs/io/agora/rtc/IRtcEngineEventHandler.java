// Stand-in for the Agora RTC SDK class of this name (no native code, no cloud service).
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class RtcStats {
        /** Seconds in the channel. */
        public int totalDuration;
    }

    public static class AgoraFacePositionInfo {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onFacePositionChanged(int imageWidth, int imageHeight, AgoraFacePositionInfo[] agoraFacePositionInfos) {
    }

    public void onTokenPrivilegeWillExpire(String token) {
    }
}
