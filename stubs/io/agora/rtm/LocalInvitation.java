// Stand-in for the Agora RTM SDK class of this name (no native code, no cloud service).
package io.agora.rtm;

public class LocalInvitation {

    private final String calleeId;
    private String content = "";
    /** Set when sent: the sender's call manager, and the invitation the callee got. */
    RtmCallManager caller;
    RemoteInvitation remote;
    /** Accepted, refused or canceled. */
    boolean ended;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
