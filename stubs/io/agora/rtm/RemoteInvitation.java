// Stand-in for the Agora RTM SDK class of this name (no native code, no cloud service).
package io.agora.rtm;

public class RemoteInvitation {

    private final String callerId;
    private final String content;
    final LocalInvitation local;
    /** The call manager of the user invited. */
    final RtmCallManager callee;

    RemoteInvitation(String callerId, LocalInvitation local, RtmCallManager callee) {
        this.callerId = callerId;
        this.content = local.getContent();
        this.local = local;
        this.callee = callee;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        return content;
    }
}
