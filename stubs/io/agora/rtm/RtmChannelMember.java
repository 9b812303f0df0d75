// Stand-in for the Agora RTM SDK class of this name (no native code, no cloud service).
package io.agora.rtm;

public class RtmChannelMember {

    private final String userId;

    RtmChannelMember(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
