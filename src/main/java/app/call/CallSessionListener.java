/*
 * Callback contract that CallEventDispatcher forwards to, mixing RTC channel events (connection,
 * join, remote users, face positions, stats, token warning) with RTM invitation and peer
 * online-status events.
 */
package app.call;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

import java.util.Map;

public interface CallSessionListener {

    void onConnectionStateChanged(int state, int reason);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onFacePositionChanged(int imageWidth, int imageHeight, IRtcEngineEventHandler.AgoraFacePositionInfo[] agoraFacePositionInfos);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    void onTokenPrivilegeWillExpire(String token);

    void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode);

    void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation);

    void onLocalInvitationAccepted(LocalInvitation localInvitation, String response);

    void onLocalInvitationRefused(LocalInvitation localInvitation, String response);

    void onLocalInvitationCanceled(LocalInvitation localInvitation);

    void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode);

    /**
     * The dispatcher calls this and both accepted callbacks only on the most recently added
     * listener, and it keeps the invitation instead when no listener exists.
     */
    void onRemoteInvitationReceived(RemoteInvitation remoteInvitation);

    void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation);

    void onRemoteInvitationRefused(RemoteInvitation remoteInvitation);

    void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation);

    void onPeersOnlineStatusChanged(Map<String, Integer> peersOnlineStatus);

}
