/*
 * Keeps every chat conversation in one static list ordered most recent first. The list is loaded
 * once when the class initialises and written back as JSON to SharedPreferences after each change.
 * Adding a received or sent message moves its conversation to the front, creating the conversation
 * if needed. A conversation gets a background drawable picked at random when it is created, and
 * incoming messages reuse it. Loading and saving this store also reads or saves UserManager's
 * local data.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.chat.api.ResponseParser;
import app.chat.api.model.ChatConversation;
import app.chat.api.model.ChatMessageBean;

import com.google.gson.Gson;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;

import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MessageCache {
    /**
     * Filled during class initialisation, so MainApplication.getAppContext() must already be
     * available when the class is first used.
     */
    public static List<ChatConversation> conversations = loadConversations();

    public static final int[] backgroundIds = new int[]{
            R.drawable.bdcybalfncyriotklw,
            R.drawable.oijtyqpbrpudvrahbdutoagnz,
            R.drawable.cqrsucfynirdejauhhqqndlreod,
            R.drawable.wrgmrdyhurwpyi,
            R.drawable.hfxnospvqguqzky,
            R.drawable.zmbjgcpqcclbbhmikfkenib,
    };

    public static Random random = new Random();

    /**
     * Linear search on the other account name; returns -1 when no conversation matches.
     */
    public static int indexOfConversation(String name) {
        int count = conversations.size();
        for (int i = 0; i < count; i++) {
            ChatConversation conversation = conversations.get(i);
            if (conversation.getAccountOther().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The emptied list is saved at once, and UserManager's local data is cleared too.
     */
    public static void clear() {
        conversations.clear();
        saveConversations();
        UserManager.getInstance().cleanLocal();
    }

    /**
     * A received message for an unknown name starts a conversation with one unread message. A
     * known conversation is removed and reinserted at index 0: if it sat at index 3 with 2 unread,
     * it ends at index 0 with 3 unread. A message equal to one already stored is not added and
     * does not raise the count, but its conversation still moves to the front.
     */
    public static void addMessage(String name, RtmMessage message) {
        ChatMessageBean messageBean = new ChatMessageBean(name, message, false);
        int index = indexOfConversation(name);
        if (index == -1) {
            messageBean.setBackground(backgroundIds[random.nextInt(backgroundIds.length)]);
            List<ChatMessageBean> messageBeans = new ArrayList<>();
            messageBeans.add(messageBean);
            ChatConversation newConversation = new ChatConversation(name, messageBeans);
            newConversation.unreadCount = 1;
            conversations.add(0, newConversation);
        } else {
            ChatConversation conversation = conversations.remove(index);
            List<ChatMessageBean> messageBeans = conversation.getMessageBeanList();
            if (messageBeans.size() > 0) {
                // Reusing the first message's background keeps one look per conversation.
                messageBean.setBackground(messageBeans.get(0).getBackground());
            } else {
                messageBean.setBackground(backgroundIds[random.nextInt(backgroundIds.length)]);
            }
            if (!messageBeans.contains(messageBean)) {
                messageBeans.add(messageBean);
                conversation.unreadCount++;
            }
            conversation.setMessageBeanList(messageBeans);
            conversations.add(0, conversation);
        }
        saveConversations();
    }

    /**
     * Keyed by roomName while the bean carries account; the local send time is stamped, and a sent
     * message never changes the unread count.
     */
    public static void addSentMessage(String roomName, String account, RtmMessage message) {
        ChatMessageBean messageBean = new ChatMessageBean(account, message, true);
        messageBean.timets = DateUtils.currentTimeMillis();
        int index = indexOfConversation(roomName);
        if (index == -1) {
            messageBean.setBackground(backgroundIds[random.nextInt(backgroundIds.length)]);
            List<ChatMessageBean> messageBeans = new ArrayList<>();
            messageBeans.add(messageBean);
            ChatConversation newConversation = new ChatConversation(roomName, messageBeans);
            newConversation.unreadCount = 0;
            conversations.add(0, newConversation);
        } else {
            ChatConversation conversation = conversations.remove(index);
            List<ChatMessageBean> messageBeans = conversation.getMessageBeanList();
            if (!messageBeans.contains(messageBean)) {
                messageBeans.add(messageBean);
            }
            conversation.setMessageBeanList(messageBeans);
            conversations.add(0, conversation);
        }
        saveConversations();
    }

    public static ChatConversation getConversation(String name) {
        int index = indexOfConversation(name);
        if (index > -1) {
            return conversations.get(index);
        } else {
            return null;
        }
    }

    /**
     * Returns the live list, so changes made by callers affect the cache directly and are
     * persisted only on the next saveConversations.
     */
    public static List<ChatConversation> getConversations() {
        return conversations;
    }

    /**
     * Sum of unread counts over all conversations.
     */
    public static int getUnreadCount() {
        int unreadCount = 0;
        for (ChatConversation conversation : conversations) {
            unreadCount += conversation.unreadCount;
        }
        return unreadCount;
    }

    public static List<ChatConversation> loadMessageList(String json) {
        return ResponseParser.getMessageList(json);
    }

    /**
     * Returns "" if serialisation throws.
     */
    public static String toJsonString() {
        String json = "";
        try {
            Gson gson = new Gson();
            json = gson.toJson(conversations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static List<ChatConversation> loadConversations() {
        UserManager.getInstance().readFromLocal();
        SharedPreferences sp = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
        // Passes the stored JSON to ResponseParser, or "" when nothing has been saved.
        String json = sp.getString("sp_hiyou_message_keyrelease", "");
        List<ChatConversation> messageList = loadMessageList(json);
        return messageList;
    }

    public static void saveConversations() {
        SharedPreferences sp = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
        // apply writes asynchronously, and the whole list is rewritten on every change.
        sp.edit().putString("sp_hiyou_message_keyrelease", toJsonString()).apply();
        UserManager.getInstance().saveToLocal();
    }

}
