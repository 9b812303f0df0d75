/*
 * Copies an RTM message's text, type, server timestamp, raw bytes, offline flag and image media id
 * into plain fields so the object can be serialized. It overrides the RtmMessage getters and
 * setters to read and write these copies instead of the base object.
 */
package app.chat.api.model;

import app.util.DateUtils;

import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;

import java.io.Serializable;

public class CachedRtmMessage extends RtmMessage implements Serializable {

    public String text = "";
    public int messageType;
    public long serverReceivedT;
    public byte[] rawMessage;
    public boolean offline;
    public String mediaId;


    @Override
    public byte[] getRawMessage() {
        return rawMessage;
    }

    @Override
    public void setRawMessage(byte[] rawMessage) {
        this.rawMessage = rawMessage;
    }

    @Override
    public void setRawMessage(byte[] rawMessage, String message) {
        this.rawMessage = rawMessage;
        this.text = message;

    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    public CachedRtmMessage(RtmMessage rtmMessage){
        this.text = rtmMessage.getText();
        this.messageType = rtmMessage.getMessageType();
        // A server timestamp of zero or less is replaced by DateUtils.currentTimeMillis(), so
        // every cached message has a positive time to sort and compare by.
        this.serverReceivedT = rtmMessage.getServerReceivedTs()>0?rtmMessage.getServerReceivedTs(): DateUtils.currentTimeMillis();
        this.rawMessage = rtmMessage.getRawMessage();
        this.offline = rtmMessage.isOfflineMessage();
        // Only image messages carry a media id; every other type stores null.
        this.mediaId = rtmMessage instanceof RtmImageMessage ? ((RtmImageMessage) rtmMessage).getMediaId() : null;

    }

    @Override
    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
    @Override
    public long getServerReceivedTs() {
        return serverReceivedT;
    }

    public void setServerReceivedT(long serverReceivedT) {
        this.serverReceivedT = serverReceivedT;
    }

    @Override
    public boolean isOfflineMessage() {
        return offline;
    }





    @Override
    public int hashCode() {
        // Mixes only text and type: a text hash h and type 2 give h*31+2. Leaving out the
        // timestamp still agrees with equals, because equal messages also share text and type.
        int result = 0;
        result += text.hashCode();
        result = result * 31;
        result += messageType;

        return result;

    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof CachedRtmMessage){
            CachedRtmMessage con = (CachedRtmMessage)obj;
            // Raw bytes, media id and offline flag are ignored when comparing, so two copies that
            // differ only in those fields count as the same message.
            return messageType==con.messageType&& serverReceivedT == con.serverReceivedT&&text.equals(con.text);
        }
        return false;
    }
}
