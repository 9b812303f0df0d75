/*
 * Wraps one chat message for a conversation: the other account, whether this side sent it, display
 * extras, and the message copied into a CachedRtmMessage both at construction and in setMessage.
 * Equality and hash combine account, the cached message and the sender flag, and ChatConversation
 * relies on this to drop duplicates.
 */
package app.chat.api.model;

import io.agora.rtm.RtmMessage;

public class ChatMessageBean {
    public CachedRtmMessage message;
    public boolean beSelf;
    public String account;
    public int background;
    public String cacheFile;
    public long timets = -1;

    public ChatMessageBean(String accountOther, RtmMessage message, boolean _beSelf ){
        account = accountOther;
        this.message = new CachedRtmMessage(message);
        this.beSelf = _beSelf;
    }



    @Override
    public int hashCode() {
        // For account hash a, message hash m and beSelf true, the result is (a*31+m)*31+1.
        int result = 0;
        result += account.hashCode();
        result = result * 31;
        result += message.hashCode();
        result = result * 31;
        result += beSelf?1:0;
        return result;

    }

    public String getAccount() {
        return account;
    }

    public int getBackground() {
        return background;
    }

    public String getCacheFile() {
        return cacheFile;
    }

    public RtmMessage getMessage() {
        // Returns the cached copy, not the RtmMessage that was passed in.
        return message;
    }

    public boolean isBeSelf() {
        return beSelf;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ChatMessageBean){
            ChatMessageBean con = (ChatMessageBean)obj;
            return account.equals(con.account)&&message.equals(con.message)&&beSelf==con.beSelf;
        }
        return false;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setBeSelf(boolean beSelf) {
        this.beSelf = beSelf;
    }

    public void setCacheFile(String cacheFile) {
        this.cacheFile = cacheFile;
    }

    public void setMessage(RtmMessage message) {
        this.message = new CachedRtmMessage(message);
    }
}
