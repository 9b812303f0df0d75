/*
 * Checks the main chat flow, and holds helpers that the other chat tests share. buy creates and
 * pays an order on the server, pageOf reads which page an intent opens, rows lays out the whole
 * message list and returns its texts, and openFromMessages reaches a chat through the messages
 * tab. The test goes through the lock and VIP gate, word masking, the phone-number check, replies,
 * delivery to a logged-out peer, and the call button, and each step depends on the state the one
 * before it left.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.social.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.api.model.ChatMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** The application starts before a test runs: its first requests go to the server stand-in too. */
    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** Buys a plan for the user as a test may: an order on the server, marked paid, then the app refreshes the user. */
    static void buy(String userId, String feeTypeId) throws IOException {
        // Posts a form body to /pay/create. Setting doOutput makes the connection a POST carrying
        // the written bytes.
        HttpURLConnection post = (HttpURLConnection) new URL(ServerStandIn.start() + "/pay/create").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("user_id=" + userId + "&fee_type_id=" + feeTypeId).getBytes());
        // The \A delimiter makes the Scanner read the whole response as one token. The regex then
        // takes the word characters of the order_no field.
        Matcher order = Pattern.compile("\"order_no\":\"(\\w+)\"").matcher(new Scanner(post.getInputStream()).useDelimiter("\\A").next());
        // The assertion fails if no order number was found or the server refused to mark the order
        // paid.
        assertTrue(order.find() && ServerStandIn.markPaid(order.group(1)));
        // The refresh is asynchronous, so callers wait on the balance or VIP flag and do not read
        // it right away.
        UserManager.getInstance().requestMineUserInfo(null);
    }

    static String pageOf(Intent intent) {
        // Every gated page is a FragmentHostActivity, and its "type" extra names the page.
        // String.valueOf returns "null" when the extra is missing.
        assertEquals(FragmentHostActivity.class.getName(), intent.getComponent().getClassName());
        return String.valueOf(intent.getSerializableExtra("type"));
    }

    static List<String> rows(ChatActivity chat) {
        RecyclerView list = chat.messageList;
        // A height of 19200 is enough for every row in these tests to be bound, so the returned
        // texts cover the whole conversation and not just one screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(19200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 19200);
        return AppRun.texts(list);
    }

    static ChatActivity openFromMessages(MainActivity main, MessagesTabTest.Peer peer, String me, String text) {
        // The peer's message comes first, so the messages tab shows exactly one conversation,
        // whose row is at index 0.
        peer.send(me, ChatMessage.MessageType.normal, text);
        main.messageTab.performClick();
        AppRun.until(() -> MessagesTabTest.list(main.messageFragment).getChildCount() == 1, 5000);
        MessagesTabTest.list(main.messageFragment).getChildAt(0).performClick();
        return (ChatActivity) AppRun.follow(main);
    }

    @Test
    public void chatSendReceiveLockAndGates() throws Exception {
        MainActivity main = (MainActivity) AppRun.start();
        String me = UserManager.getInstance().getUser().getUser_id();
        MessagesTabTest.Peer asha = new MessagesTabTest.Peer("11325");
        ChatActivity chat = openFromMessages(main, asha, me, "Hello there");
        AppRun.until(() -> "Asha".contentEquals(chat.titleText.getText()), 5000);
        // The info line begins with "Online" because the peer's client is logged in.
        assertTrue(chat.infoText.getText().toString().startsWith("Online"));
        assertTrue(rows(chat).contains("Hello there"));

        // no diamonds, no VIP: the lock shows and sending leads to the VIP page
        AppRun.until(() -> chat.lockFragment.isVisible(), 2000);
        chat.messageInput.setText("hi Asha");
        chat.sendButton.performClick();
        assertEquals("VideoOpenVIP", pageOf(shadowOf(chat).getNextStartedActivity()));
        chat.lockFragment.getView().findViewById(R.id.tv_addFriend).performClick();
        // Both sending and the lock's own button lead to the VIP page while nothing has been
        // bought.
        assertEquals("VideoOpenVIP", pageOf(shadowOf(chat).getNextStartedActivity()));

        buy(me, "21");
        AppRun.until(() -> UserManager.getInstance().getUser().getDiamond() == 100, 5000);
        // With 100 diamonds, the lock's button now unlocks the chat instead of opening a page.
        chat.lockFragment.getView().findViewById(R.id.tv_addFriend).performClick();
        AppRun.until(() -> !chat.lockFragment.isVisible(), 2000);

        chat.messageInput.setText("hi Asha, my whatsapp?");
        chat.sendButton.performClick();
        AppRun.until(() -> asha.received.size() == 1, 5000);
        // Blocked words are masked before sending: "hi Asha, my whatsapp?" reaches the peer as "hi
        // Asha, my ***?". The chat row shows the same masked text.
        assertEquals("hi Asha, my ***?", app.chat.api.ResponseParser.getMessage(asha.received.get(0)).getMessageDes());
        AppRun.until(() -> rows(chat).contains("hi Asha, my ***?"), 2000);

        // digits that look like a phone number are not sent
        chat.messageInput.setText("9876543210");
        chat.sendButton.performClick();
        // A run of ten digits is not sent at all. The Tip page opens, and no row is added.
        assertEquals("Tip", pageOf(shadowOf(chat).getNextStartedActivity()));
        assertFalse(rows(chat).contains("9876543210"));

        asha.send(me, ChatMessage.MessageType.normal, "Fine, and you?");
        AppRun.until(() -> rows(chat).contains("Fine, and you?"), 5000);
        // A message coming in does not add to what the peer received, which is still only the one
        // masked message.
        assertEquals(1, asha.received.size());

        // a message to a user who is not logged in waits for her next login
        asha.client.logout(null);
        chat.messageInput.setText("See you later");
        chat.sendButton.performClick();
        // The message shows locally at once, but the logged-out peer has not received it.
        AppRun.until(() -> rows(chat).contains("See you later"), 5000);
        assertEquals(1, asha.received.size());
        asha.client.login(null, "11325", null);
        // Logging back in delivers the held message, and the peer's count goes from 1 to 2.
        AppRun.until(() -> asha.received.size() == 2, 5000);

        // a call from the chat opens the call screen for the peer
        chat.findViewById(R.id.nav_phone).performClick();
        Intent call = shadowOf(chat).getNextStartedActivity();
        // The call button starts VideoCallActivity directly, with no page in between.
        assertEquals(com.tortaren.chat.call.VideoCallActivity.class.getName(), call.getComponent().getClassName());
    }
}
