/*
 * Follows the income badge in ChatActivity for an anchor. The user is saved with sex 1 and
 * reviewed; after a second start she has is_zhubo 2. A second device posts a chat record and sends
 * a message through a MessagesTabTest.Peer, and opening it from the messages tab shows $0.0 with a
 * reply+$0.01 row. Her reply raises the total to 1.00 with a +0.01 mark. A second reply, with no
 * new message from him, leaves the total unchanged, and pausing then resuming shows the day's
 * income as $1.00.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.social.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.api.model.ChatMessage;
import server.ServerStandIn;

/** An anchor's income badge in the chat: the day's income on opening, the reply's earnings after she answers a man. */
@RunWith(RobolectricTestRunner.class)
public class AnchorChatIncomeTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void anchorRepliesToAManAndTheBadgeShowsHerIncome() throws Exception {
        AppRun.start();
        String me = UserManager.getInstance().getUser().getUser_id();
        AnchorJobsTest.post("/user/save_profile", "user_id=" + me + "&sex=1");
        ServerStandIn.review(me, true);
        MainActivity main = (MainActivity) AppRun.start();
        assertEquals(2, UserManager.getInstance().getUser().getIs_zhubo());

        // A man (another device) writes to her: his client logs the message, then sends it over RTM.
        String raj = AnchorJobsTest.post("/log/user_device", "param={\"android_id\":\"raj-device\"}").get("user_id").getAsString();
        // A chat record with types 1 is posted to the server before the peer sends its own message
        // over RTM.
        AnchorJobsTest.post("/log/chat", "from_user=" + raj + "&to_user=" + me + "&types=1&content=hi");
        MessagesTabTest.Peer peer = new MessagesTabTest.Peer(raj);
        peer.send(me, ChatMessage.MessageType.normal, "Hi, how are you?");
        main.messageTab.performClick();
        AppRun.until(() -> MessagesTabTest.list(main.messageFragment).getChildCount() == 1, 10000);
        MessagesTabTest.list(main.messageFragment).getChildAt(0).performClick();
        // The chat screen is built from the intent that the list click started, since the test
        // drives activities itself.
        ChatActivity chat = (ChatActivity) CallRun.build(shadowOf(main).getNextStartedActivity());
        AppRun.until(() -> "$0.0".contentEquals(chat.totalText.getText()), 10000);
        assertEquals(View.VISIBLE, chat.incomeLayout.getVisibility());
        AppRun.until(() -> ChatTest.rows(chat).contains("reply+$0.01"), 10000);

        chat.messageInput.setText("Fine, thank you");
        chat.sendButton.performClick();
        // Right after sending, the total reads 1.00 with no dollar sign, while the values on
        // opening and on resuming carry one.
        AppRun.until(() -> "1.00".contentEquals(chat.totalText.getText()), 10000);
        assertTrue(AppRun.texts(chat.rootView).contains("+0.01"));
        AppRun.until(() -> ChatTest.rows(chat).contains("has replied the message, earned $0.01"), 10000);
        // The peer must have received the first reply, so a received count of 2 later belongs to
        // the second message.
        AppRun.until(() -> peer.received.size() == 1, 10000);

        // a second message with none of his waiting earns nothing; back on the screen, the day's income shows
        chat.messageInput.setText("Are you there?");
        chat.sendButton.performClick();
        AppRun.until(() -> peer.received.size() == 2, 10000);
        // The second message adds nothing, so the total is still 1.00.
        assertEquals("1.00", chat.totalText.getText().toString());
        // Pausing and resuming CallRun.last makes the badge show the day's income as $1.00.
        CallRun.last.pause().resume();
        AppRun.until(() -> "$1.00".contentEquals(chat.totalText.getText()), 10000);
    }
}
