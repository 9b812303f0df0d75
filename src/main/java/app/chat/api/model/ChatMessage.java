/*
 * Gson writes and reads the same field names, so a field renamed here no longer matches text that
 * was written before the rename.
 */
package app.chat.api.model;

import com.google.gson.Gson;

/**
 * One chat or call message as it travels in an RTM text: toString() gives the JSON text and
 * ResponseParser.getMessage reads it back.
 */
public class ChatMessage {
    public String sourceUserId;
    public String targetUserId;
    public MessageType messageType;
    public CallSecondType secondType;
    public MessageSource messageSource;
    public String messageDes;
    public String messageResouce;
    public String extra;
    public String messageId;
    /**
     * isGift and earned are primitives, so they are always written, and they read as false and 0.0
     * when missing.
     */
    public boolean isGift;
    public double earned;

    /**
     * Gson sends enum constants by name, e.g. MessageType.mp3 travels as "mp3"; an unknown name
     * reads back as null, so renaming or removing a constant breaks older texts.
     */
    public enum MessageType { normal, picture, gift, invitecall, mp3, video, whatsapp, game }

    public enum CallSecondType { none, sending, during, recieved, rejected, overtime }

    public enum MessageSource { message, videoserver, videochat, videoheartbeat }

    public MessageType getMessageType() {
        return messageType;
    }

    public CallSecondType getSecondType() {
        return secondType;
    }

    public MessageSource getMessageSource() {
        return messageSource;
    }

    public String getMessageDes() {
        return messageDes;
    }

    public String getMessageResouce() {
        return messageResouce;
    }

    public String getExtra() {
        return extra;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public void setSecondType(CallSecondType secondType) {
        this.secondType = secondType;
    }

    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public void setMessageDes(String messageDes) {
        this.messageDes = messageDes;
    }

    @Override
    public String toString() {
        // Creates a new Gson on each call; every non-transient field goes out, and by Gson's
        // default any null field is left out.
        return new Gson().toJson(this);
    }
}
