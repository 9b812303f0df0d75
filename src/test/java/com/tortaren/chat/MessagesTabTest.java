/*
 * Checks the Messages tab against live messages from peers that log in with their own RtmClient.
 * It covers the unread badge across conversations, each row's latest message and unread count,
 * edit mode, deleting a conversation, opening one, clearing all after confirming, and the friend
 * button. Peer builds a ChatMessage and sends its string form as text with offline messaging on.
 * list forces a measure and layout so the RecyclerView holds child rows to tap.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.main.social.ChatActivity;
import com.tortaren.chat.main.social.FriendTabsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.chat.api.model.ChatMessage;
import app.chat.list.ConversationListFragment;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    /** The application starts before a test runs: its first requests go to the server stand-in too. */
    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** A second user, logged in with its own RtmClient; keeps what it receives. */
    static final class Peer implements RtmClientListener {
        /**
         * Written from the listener callback and readable from the test thread; a copy-on-write
         * list lets both happen without extra locking.
         */
        final List<String> received = new CopyOnWriteArrayList<>();
        /**
         * The peer registers itself as the client's listener, so onMessageReceived records
         * everything it gets.
         */
        final RtmClient client = RtmClient.createInstance(MainApplication.getAppContext(), "peer", this);

        Peer(String userId) {
            // No token and no result callback are passed, so login completion is not awaited here.
            client.login(null, userId, null);
        }

        void send(String to, ChatMessage.MessageType type, String des) {
            ChatMessage message = new ChatMessage();
            message.setMessageType(type);
            message.setMessageSource(ChatMessage.MessageSource.message);
            message.setSecondType(ChatMessage.CallSecondType.sending);
            message.setMessageDes(des);
            // extra is set to "Rose" for every message, normal and gift alike.
            message.extra = "Rose";
            send(to, message);
        }

        void send(String to, ChatMessage message) {
            RtmMessage rtm = client.createMessage();
            // The whole ChatMessage travels as the text of one RtmMessage, using its toString
            // form.
            rtm.setText(message.toString());
            SendMessageOptions options = new SendMessageOptions();
            // Offline messaging asks for the message to be kept for the receiver if it is not
            // online yet.
            options.enableOfflineMessaging = true;
            client.sendMessageToPeer(to, rtm, options, null);
        }

        @Override
        public synchronized void onMessageReceived(RtmMessage message, String peerId) {
            received.add(message.getText());
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {
        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {
        }

        @Override
        public void onTokenExpired() {
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> status) {
        }
    }

    static RecyclerView list(ConversationListFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.rc_view);
        // Measured and laid out at exactly 1080 by 1920 so the list binds its rows and getChildAt
        // returns them. This is redone on every call because the data changes between calls.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void liveMessagesUnreadBadgeDeleteClearEditFriends() throws InterruptedException {
        MainActivity main = (MainActivity) AppRun.start();
        String me = UserManager.getInstance().getUser().getUser_id();
        main.messageTab.performClick();
        ConversationListFragment page = main.messageFragment;
        // Index 2 of the view pager is the Messages page.
        assertEquals(2, main.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ll_no_data).getVisibility());

        Peer asha = new Peer("11325");
        asha.send(me, ChatMessage.MessageType.normal, "Hello there");
        // The badge sums unread counts over all conversations: 1, then 2 after a second message
        // from the same sender, then 3 once another sender writes.
        AppRun.until(() -> "1".contentEquals(main.messageBadge.getText()), 5000);
        asha.send(me, ChatMessage.MessageType.gift, "");
        AppRun.until(() -> "2".contentEquals(main.messageBadge.getText()), 5000);
        AppRun.until(() -> AppRun.texts(list(page)).contains("Asha"), 5000);
        List<String> row = AppRun.texts(list(page));
        // The gift message is shown as placeholder text, and the row's unread count reads 2.
        assertTrue(row.toString(), row.contains("[Received a gift message]") && row.contains("2"));
        new Peer("11326").send(me, ChatMessage.MessageType.normal, "Hi from Meera");
        AppRun.until(() -> "3".contentEquals(main.messageBadge.getText()), 5000);
        AppRun.until(() -> AppRun.texts(list(page)).contains("Hi from Meera"), 5000);
        // Three messages from two senders make two conversations.
        assertEquals(2, list(page).getAdapter().getItemCount());

        // edit mode: rows ignore taps
        TextView edit = page.getView().findViewById(R.id.nav_edit);
        edit.performClick();
        assertEquals("Done", edit.getText().toString());
        list(page).getChildAt(0).performClick();
        // follow returns null because tapping a row in edit mode started no activity.
        assertEquals(null, AppRun.follow(main));
        edit.performClick();
        assertEquals("Edit", edit.getText().toString());

        // delete the newest conversation: its unread leaves the badge
        list(page).getChildAt(0).findViewById(R.id.tv_delete).performClick();
        // The newest conversation sits at row 0. Deleting it removes its 1 unread, so the badge
        // goes from 3 to 2.
        AppRun.until(() -> list(page).getAdapter().getItemCount() == 1, 2000);
        assertEquals("2", main.messageBadge.getText().toString());

        // open it (taps on one row within a second are dropped): unread cleared, chat opens with the peer
        Thread.sleep(1100);
        list(page).getChildAt(0).performClick();
        ChatActivity chat = (ChatActivity) AppRun.follow(main);
        assertEquals("11325", chat.getIntent().getStringExtra("targetName"));
        // Opening the last conversation clears its unread count, and the badge hides once nothing
        // is unread.
        AppRun.until(() -> main.messageBadge.getVisibility() == View.INVISIBLE, 2000);

        // clear all, after confirming
        page.getView().findViewById(R.id.nav_clean).performClick();
        // Clearing first shows an AlertDialog, and only its positive button empties the list.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.until(() -> list(page).getAdapter().getItemCount() == 0, 2000);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ll_no_data).getVisibility());

        page.getView().findViewById(R.id.nav_friend).performClick();
        assertTrue(AppRun.follow(main) instanceof FriendTabsActivity);
    }
}
