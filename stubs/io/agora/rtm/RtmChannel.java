// Stand-in for the Agora RTM SDK class of this name (no native code, no cloud service): channels of this process's clients.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmChannel {

    private static final Map<String, List<RtmChannel>> JOINED = new HashMap<>();

    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private RtmChannelMember self;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    private List<RtmChannel> members() {
        return JOINED.computeIfAbsent(channelId, k -> new ArrayList<>());
    }

    /**
     * This stub never calls onMemberCountUpdated, unlike the SDK, which reports the channel's
     * member count to its listener.
     */
    public void join(ResultCallback<Void> callback) {
        RtmClient.THREAD.execute(() -> {
            if (client.userId == null) {
                RtmClient.fail(callback, 102, "not logged in");
                return;
            }
            self = new RtmChannelMember(client.userId);
            for (RtmChannel other : members()) {
                other.listener.onMemberJoined(self);
            }
            members().add(this);
            RtmClient.ok(callback, null);
        });
    }

    public void leave(ResultCallback<Void> callback) {
        RtmClient.THREAD.execute(() -> {
            if (members().remove(this)) {
                for (RtmChannel other : members()) {
                    other.listener.onMemberLeft(self);
                }
            }
            RtmClient.ok(callback, null);
        });
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        RtmClient.THREAD.execute(() -> {
            List<RtmChannelMember> list = new ArrayList<>();
            for (RtmChannel member : members()) {
                list.add(member.self);
            }
            RtmClient.ok(callback, list);
        });
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        RtmMessage copy = RtmMessage.received(message);
        RtmClient.THREAD.execute(() -> {
            if (!members().contains(this)) {
                RtmClient.fail(callback, 1, "not in channel");
                return;
            }
            for (RtmChannel other : members()) {
                if (other == this) {
                    continue;
                }
                if (copy instanceof RtmImageMessage) {
                    other.listener.onImageMessageReceived((RtmImageMessage) copy, self);
                } else {
                    other.listener.onMessageReceived(copy, self);
                }
            }
            RtmClient.ok(callback, null);
        });
    }

    /** Nothing is held once the channel is left. */
    public void release() {
    }
}
