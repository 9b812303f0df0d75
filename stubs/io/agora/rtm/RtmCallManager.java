// Stand-in for the Agora RTM SDK class of this name (no native code, no cloud service): invitations between this process's clients.
package io.agora.rtm;

public class RtmCallManager {

    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    /**
     * Invitations never expire in this stub and reach only clients logged in within this process;
     * the SDK fails a call invitation that gets no answer in time.
     */
    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        RtmClient.THREAD.execute(() -> {
            RtmClient peer = client.userId == null ? null : RtmClient.ONLINE.get(invitation.getCalleeId());
            invitation.caller = this;
            RtmClient.ok(callback, null);
            if (peer == null) {
                // NOT_LOGGEDIN or PEER_OFFLINE
                listener.onLocalInvitationFailure(invitation, client.userId == null ? 4 : 1);
                return;
            }
            invitation.remote = new RemoteInvitation(client.userId, invitation, peer.callManager);
            listener.onLocalInvitationReceivedByPeer(invitation);
            peer.callManager.listener.onRemoteInvitationReceived(invitation.remote);
        });
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        end(invitation.local, callback, () -> {
            listener.onRemoteInvitationAccepted(invitation);
            // The response is always empty here, where the SDK passes on the text the callee set
            // with setResponse.
            invitation.local.caller.listener.onLocalInvitationAccepted(invitation.local, "");
        });
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        end(invitation.local, callback, () -> {
            listener.onRemoteInvitationRefused(invitation);
            invitation.local.caller.listener.onLocalInvitationRefused(invitation.local, "");
        });
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        end(invitation, callback, () -> {
            listener.onLocalInvitationCanceled(invitation);
            invitation.remote.callee.listener.onRemoteInvitationCanceled(invitation.remote);
        });
    }

    /** An invitation that reached its callee ends once: later answers fail (ALREADY_END). */
    private static void end(LocalInvitation invitation, ResultCallback<Void> callback, Runnable events) {
        RtmClient.THREAD.execute(() -> {
            if (invitation.remote == null || invitation.ended) {
                RtmClient.fail(callback, 3, "invitation not sent or already ended");
                return;
            }
            invitation.ended = true;
            RtmClient.ok(callback, null);
            events.run();
        });
    }
}
