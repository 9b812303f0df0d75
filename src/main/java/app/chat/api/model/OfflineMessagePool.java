/*
 * Buffers messages per peer id in a map from peer to list. All three methods synchronize on the
 * pool, so an insert and a read from different threads never see a half-built list.
 */
package app.chat.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtm.RtmMessage;

/**
 * Keeps the messages that arrived while offline, per peer, until they are read and removed.
 */
public class OfflineMessagePool {
    private final Map<String, List<RtmMessage>> messages = new HashMap<>();

    public synchronized void insertOfflineMessage(RtmMessage message, String peerId) {
        List<RtmMessage> list = messages.get(peerId);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(peerId, list);
        }
        list.add(message);
    }

    public synchronized List<RtmMessage> getAllOfflineMessages(String peerId) {
        List<RtmMessage> list = messages.get(peerId);
        // Hands back a copy, so the caller can iterate it while inserts continue; an unknown peer
        // gets a new empty list.
        return list == null ? new ArrayList<RtmMessage>() : new ArrayList<>(list);
    }

    public synchronized void removeAllOfflineMessages(String peerId) {
        // Drops the whole list; the next insert for this peer starts a new one.
        messages.remove(peerId);
    }
}
