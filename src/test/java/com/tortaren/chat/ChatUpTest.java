/*
 * Checks chat-up from a user's profile. The diamond gate comes first; after it come the two
 * messages sent to the peer, the chat-up page that finishes by itself, and the chat-up gift row in
 * the chat. CallRun.buy makes the purchases, and UserProfileTest.tap returns the intent each
 * profile button starts. The final step reopens the profile to show that the chat-up is stored on
 * the server.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.ContainerActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.UserProfileActivity;
import com.tortaren.chat.main.social.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.chat.api.ResponseParser;
import app.chat.api.model.ChatGift;
import app.chat.api.model.ChatMessage;
import app.dialog.GiftAnimFragment;

/** Chat up from a profile: the balance gate, the message to the peer, the chat-up page that closes itself. */
@RunWith(RobolectricTestRunner.class)
public class ChatUpTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void vipChatsUpAfterTheDiamondGatePeerGetsTheGiftPageClosesItself() throws Exception {
        MainActivity main = (MainActivity) AppRun.start();
        MessagesTabTest.Peer asha = new MessagesTabTest.Peer("11325");
        // After this purchase the user is a VIP with no diamonds, which is the case the first gate
        // checks.
        CallRun.buy("1");
        UserProfileActivity profile = UserProfileTest.ashasProfile(main);

        // payment_model 1, chat_up_fee 10: a VIP with no diamonds goes to the diamond recharge page
        Intent gate = UserProfileTest.tap(profile, R.id.fl_chatup);
        assertEquals("RechargeDimond", String.valueOf(gate.getSerializableExtra("type")));
        // The recharge page gets its message through the "args" bundle under start_act_data_one.
        assertEquals("Only sufficient balance send a chat up", gate.getBundleExtra("args").getString("start_act_data_one"));
        // A gated tap leaves the chat-up button in place.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fl_chatup).getVisibility());

        CallRun.buy("21");
        // The selected chat-up gift is read before the tap, so its text and image can be compared
        // with what the peer receives.
        ChatGift gift = UserManager.getInstance().getSelectChatGift();
        Intent page = UserProfileTest.tap(profile, R.id.fl_chatup);
        assertEquals(ContainerActivity.ContainerType.ChatUp, page.getSerializableExtra("type"));
        // Once the chat-up goes out, the profile swaps the chat-up button for say-hi.
        assertEquals(View.GONE, profile.findViewById(R.id.fl_chatup).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fl_sayhi).getVisibility());

        AppRun.until(() -> asha.received.size() == 2, 5000);
        // The first message to the peer carries the gift's chat-up text. The second is a gift
        // message with extra "chatup" and the gift's image as its resource.
        assertEquals(gift.getChat_up(), ResponseParser.getMessage(asha.received.get(0)).getMessageDes());
        ChatMessage sent = ResponseParser.getMessage(asha.received.get(1));
        assertEquals(ChatMessage.MessageType.gift, sent.getMessageType());
        assertEquals("chatup", sent.getExtra());
        assertEquals(gift.getImage(), sent.getMessageResouce());

        ContainerActivity chatUp = (ContainerActivity) CallRun.build(page);
        GiftAnimFragment anim = (GiftAnimFragment) chatUp.currentFragment;
        // The animation loads asynchronously, so the test allows up to ten seconds before checking
        // that it is visible.
        AppRun.until(() -> anim.animationView.getComposition() != null, 10000);
        assertTrue(anim.isVisible() && anim.animationView.isShown());
        assertTrue(!chatUp.isFinishing());
        // Advancing the main looper by five seconds lets the page's delayed close run. The page
        // then finishes with result code 4102.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(chatUp.isFinishing());
        assertEquals(4102, shadowOf(chatUp).getResultCode());

        // the sent chat-up gift shows in the chat, and a tap on it opens the chat-up page again
        ChatActivity chat = (ChatActivity) CallRun.build(UserProfileTest.tap(profile, R.id.fl_sayhi));
        ChatTest.rows(chat);
        View row = null;
        // Scans every bound row for a shown chat-up gift view, and the last one shown wins. If
        // none is shown, row stays null and the tap below fails.
        for (int i = 0; i < chat.messageList.getChildCount(); i++) {
            View item = chat.messageList.getChildAt(i).findViewById(R.id.item_chatup_r);
            row = item.isShown() ? item : row;
        }
        row.performClick();
        assertEquals(ContainerActivity.ContainerType.ChatUp, shadowOf(chat).getNextStartedActivity().getSerializableExtra("type"));

        // the server keeps the chat up: the profile opened again offers say-hi
        UserProfileActivity again = (UserProfileActivity) CallRun.build(profile.getIntent());
        // The reopened profile asks the server again, and the server's record turns the chat-up
        // button off.
        AppRun.until(() -> again.findViewById(R.id.fl_chatup).getVisibility() == View.GONE, 5000);
    }
}
