/*
 * Receives RTC engine events and RTM client and call-invitation events, and passes them on to the
 * registered CallSessionListener objects. Most events go to every listener in registration order.
 * Incoming and accepted invitations go only to the last listener in the list. An incoming
 * invitation that arrives while no listener is registered is kept in pendingRemoteInvitation. When
 * an outgoing invitation is accepted, canceled, refused or fails, a call-status chat message is
 * also sent to the callee through sendCallSignal, and an expired RTM token starts a user-info
 * refresh followed by token renewal.
 */
package app.call;

import app.chat.api.ApiCallback;
import app.chat.api.model.ChatMessage;
import app.chat.list.OptionItem;
import app.log.AppLog;
import app.util.MessageCache;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *     desc   : 事件调度
 * </pre>
 */
public class CallEventDispatcher extends IRtcEngineEventHandler implements RtmClientListener, RtmCallEventListener {

    /**
     * Listeners are called in insertion order, and the last element alone receives
     * invitation-received and invitation-accepted events; addListener keeps entries unique, but
     * the list is public and can be changed directly.
     */
    public List<CallSessionListener> listeners = new ArrayList<>();
    /**
     * Written only by onRemoteInvitationReceived: set when an invitation arrives while no listener
     * is registered, and cleared to null when one arrives with a listener; this class never reads
     * it.
     */
    public RemoteInvitation pendingRemoteInvitation;

    /**
     * contains uses equals, so re-adding a registered listener leaves it at its old position
     * rather than moving it to the end, where it would receive last-listener events.
     */
    public void addListener(CallSessionListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(CallSessionListener l) {
        listeners.remove(l);
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        // Listeners must not call addListener or removeListener from inside a callback, because
        // changing the ArrayList during this iteration makes the iterator throw
        // ConcurrentModificationException; the same holds for every loop below.
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onConnectionStateChanged(state, reason);
        }
    }

    @Override
    public void onFacePositionChanged(int imageWidth, int imageHeight, AgoraFacePositionInfo[] agoraFacePositionInfos) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onFacePositionChanged(imageWidth, imageHeight, agoraFacePositionInfos);
        }
    }

    /**
     * File and image messages from peers, and media transfer progress, are ignored.
     */
    @Override
    public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

    }

    @Override
    public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    /**
     * Only the most recently added listener is told, but the recieved call signal goes to the
     * callee even when no listener is registered.
     */
    @Override
    public void onLocalInvitationAccepted(LocalInvitation localInvitation, String s) {
        if (listeners.size() > 0) {
            CallSessionListener l = listeners.get(listeners.size() - 1);
            l.onLocalInvitationAccepted(localInvitation, s);
        }
        sendCallSignal(localInvitation.getCalleeId(), ChatMessage.CallSecondType.recieved);
    }

    /**
     * A cancel by the local side is reported to the callee with the same rejected type as a
     * refusal or failure.
     */
    @Override
    public void onLocalInvitationCanceled(LocalInvitation localInvitation) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onLocalInvitationCanceled(localInvitation);
        }
        sendCallSignal(localInvitation.getCalleeId(), ChatMessage.CallSecondType.rejected);
    }

    @Override
    public void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onLocalInvitationFailure(localInvitation, errorCode);
        }
        sendCallSignal(localInvitation.getCalleeId(), ChatMessage.CallSecondType.rejected);
    }

    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation localInvitation) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onLocalInvitationReceivedByPeer(localInvitation);
        }
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation localInvitation, String s) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onLocalInvitationRefused(localInvitation, s);
        }
        sendCallSignal(localInvitation.getCalleeId(), ChatMessage.CallSecondType.rejected);
    }

    @Override
    public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

    }

    @Override
    public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

    }

    /**
     * Peer text messages are only logged, with empty tag and text, and are not forwarded to
     * listeners.
     */
    @Override
    public void onMessageReceived(RtmMessage rtmMessage, String s) {
        AppLog.verbose("","");
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersOnlineStatus) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onPeersOnlineStatusChanged(peersOnlineStatus);
        }
    }

    /**
     * Unlike the local-invitation case, accepting a remote invitation sends no call signal.
     */
    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
        if (listeners.size() > 0) {
            CallSessionListener l = listeners.get(listeners.size() - 1);
            l.onRemoteInvitationAccepted(remoteInvitation);
        }
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onRemoteInvitationCanceled(remoteInvitation);
        }
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onRemoteInvitationFailure(remoteInvitation, errorCode);
        }
    }

    /**
     * With listeners [A, B], only B gets the invitation and any kept invitation is dropped; with
     * an empty list the invitation is stored, replacing an earlier one.
     */
    @Override
    public void onRemoteInvitationReceived(RemoteInvitation remoteInvitation) {
        if (listeners.size() > 0) {
            pendingRemoteInvitation = null;
            CallSessionListener l = listeners.get(listeners.size() - 1);
            l.onRemoteInvitationReceived(remoteInvitation);
        } else {
            // no listener yet: remember the invitation
            pendingRemoteInvitation = remoteInvitation;
        }
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onRemoteInvitationRefused(remoteInvitation);
        }
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onRtcStats(stats);
        }
        AppLog.debug("onRtcStats",stats.totalDuration + "");
    }

    @Override
    public void onTokenExpired() {
        // Passing true allows one repeat of the cycle, so each expiry leads to at most two renewal
        // attempts.
        renewRtmToken(true);
    }

    /**
     * Refreshes the current user through UserManager, then passes that user's stored RTM token to
     * the RTM client's renewToken; the nested call passes false, which ends the recursion after
     * the second cycle.
     */
    private void renewRtmToken(final boolean retryOnFailure) {
        UserManager.getInstance().requestMineUserInfo(UserManager.getInstance().getUser(), new ApiCallback() {
            @Override
            public void success(String data) {
                // The token is read when success runs, after the user-info request has completed,
                // not at the moment renewal was requested.
                MainApplication.getInstance().getRtmClient().renewToken(UserManager.getInstance().getUser().getAgora_rtm_token(), new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        // A failed renewal repeats the whole fetch-and-renew cycle once.
                        if (retryOnFailure) {
                            renewRtmToken(false);
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {
        // Only forwarded; unlike onTokenExpired, no renewal is started here.
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onTokenPrivilegeWillExpire(token);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        Iterator<CallSessionListener> itr = listeners.iterator();
        while (itr.hasNext()) {
            itr.next().onUserOffline(uid, reason);
        }
    }




    /**
     * Builds a video-type ChatMessage whose second type carries the call outcome, addressed from
     * the signed-in user to targetUserId, and sends its toString() form as RTM peer text. Before
     * the send, the message is stored in MessageCache as sent from the current user to the target,
     * and an OptionItem for the target, marked checked, is posted on the default EventBus. Both
     * happen whether or not the send later succeeds.
     */
    public final void sendCallSignal(String targetUserId, ChatMessage.CallSecondType callSecondType) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessageType(ChatMessage.MessageType.video);
        chatMessage.setSecondType(callSecondType);
        chatMessage.setMessageSource(ChatMessage.MessageSource.message);
        chatMessage.sourceUserId = UserManager.getInstance().getUser().getUser_id();
        chatMessage.targetUserId = targetUserId;
        String content = chatMessage.toString();
        RtmMessage rtmMessage = MainApplication.getInstance().getRtmEngine().getRtmClient().createMessage();
        rtmMessage.setText(content);

        MessageCache.addSentMessage(targetUserId,UserManager.getInstance().getUser().getUser_id(),rtmMessage);
        OptionItem optionItem = new OptionItem(targetUserId);
        optionItem.setChecked(true);
        EventBus.getDefault().post(optionItem);

        sendRtmMessage(targetUserId,rtmMessage);
    }

    public final void sendRtmMessage(String targetId,RtmMessage message){
        // The callback is null, so the outcome of the send is never observed.
        MainApplication.getInstance().getRtmEngine().getRtmClient().sendMessageToPeer(targetId,message, MainApplication.getInstance().getRtmEngine().getSendMessageOptions(), null);
    }



}
