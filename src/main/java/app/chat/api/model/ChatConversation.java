/*
 * Holds the chat thread with one other account: its display name and avatar, an unread counter and
 * the list of message beans. It is seeded either from the offline messages that the RTM manager
 * holds for that account or from an existing list. addMessagebean appends new beans and then saves
 * all conversations through MessageCache. Identity rests on the other account parsed as an
 * integer.
 */
package app.chat.api.model;

import app.util.MessageCache;

import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatConversation {

    public String accountOther;
    public String avatarOther;
    public String nameOther;
    public int unreadCount = 0;




    public List<ChatMessageBean> messageBeanList;

    public void setMessageBeanList(List<ChatMessageBean> messageBeanList) {
        this.messageBeanList = messageBeanList;
    }

    public ChatConversation(String accountOther, RtmChatManager manager) {
        this.accountOther = accountOther;
        messageBeanList = new ArrayList<>();
        // Offline messages are wrapped as sent by the other side (beSelf false), and unreadCount
        // stays 0 even when there are some.
        for (RtmMessage message:manager.getAllOfflineMessages(accountOther)) {
            ChatMessageBean con = new ChatMessageBean(accountOther,message,false);
            messageBeanList.add(con);
        }
    }
    public ChatConversation(String accountOther, List<ChatMessageBean> messageBeanList) {
        this.accountOther = accountOther;
        this.messageBeanList = messageBeanList;
    }

    public List<ChatMessageBean> getMessageBeanList() {
        return messageBeanList;
    }

    public void addMessagebean(ChatMessageBean messageBean){
        // Beans equal under ChatMessageBean.equals are skipped without raising unreadCount, but
        // the save below runs in either case.
        if(!messageBeanList.contains(messageBean)){
            messageBeanList.add(messageBean);
            unreadCount++;
        }

        MessageCache.saveConversations();
    }

    public String getAccountOther() {
        return accountOther==null?"":accountOther;
    }

    public void setAccountOther(String accountOther) {
        this.accountOther = accountOther;
    }

    public String getAvatarOther() {
        return avatarOther;
    }

    public void setAvatarOther(String avatarOther) {
        this.avatarOther = avatarOther;
    }

    public String getNameOther() {
        return nameOther;
    }

    public void setNameOther(String nameOther) {
        this.nameOther = nameOther;
    }



    @Override
    public int hashCode() {
        if(null!=accountOther&&accountOther.length()>0) {
            // The account is parsed as a decimal integer, so account "1024" hashes to 1024.
            // Without an account, Object's identity hash is used instead.
            return Integer.valueOf(accountOther);
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares those hash values, so two conversations with the same numeric account are equal
        // whatever their messages.
        return obj instanceof ChatConversation&&hashCode() == ((ChatConversation)obj).hashCode();
    }
}
