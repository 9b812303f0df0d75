// Stand-in for the Agora RTM SDK class of this name (no native code, no cloud service).
package io.agora.rtm;

public class RtmMessage {

    // transient: the SDK's message keeps its state out of sight, so Gson sees only an app subclass's own fields
    transient String text = "";
    transient byte[] rawMessage;
    transient int messageType = 1;
    transient long serverReceivedTs;
    transient boolean offlineMessage;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] getRawMessage() {
        return rawMessage;
    }

    public void setRawMessage(byte[] rawMessage) {
        this.rawMessage = rawMessage;
    }

    public void setRawMessage(byte[] rawMessage, String description) {
        this.rawMessage = rawMessage;
        this.text = description;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    public boolean isOfflineMessage() {
        return offlineMessage;
    }

    RtmMessage blank() {
        return new RtmMessage();
    }

    /** The copy that the receivers get, stamped with the time the message was taken. */
    static RtmMessage received(RtmMessage message) {
        RtmMessage copy = message.blank();
        copy.text = message.getText();
        copy.rawMessage = message.getRawMessage();
        copy.messageType = message.getMessageType();
        copy.serverReceivedTs = System.currentTimeMillis();
        return copy;
    }
}
