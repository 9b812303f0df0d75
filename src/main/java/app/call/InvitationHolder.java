/*
 * Holds one outgoing (local) and one incoming (remote) RTM invitation with plain accessors;
 * setting a new one replaces the old, and either is null until set.
 */
package app.call;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

/**
 * <pre>
 *     desc   : 邀请管理器
 * </pre>
 */
public class InvitationHolder {
    public LocalInvitation localInvitation;
    public RemoteInvitation remoteInvitation;

    public LocalInvitation getLocalInvitation() {
        return localInvitation;
    }

    public void setLocalInvitation(LocalInvitation localInvitation) {
        this.localInvitation = localInvitation;
    }

    public void setRemoteInvitation(RemoteInvitation remoteInvitation) {
        this.remoteInvitation = remoteInvitation;
    }

    public RemoteInvitation getRemoteInvitation() {
        return remoteInvitation;
    }
}
