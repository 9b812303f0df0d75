/*
 * Checks the chat screen's extra controls against the server that AppRun.server() starts: the
 * emoji grid, the topic pager, the heartbeat page, and the gates on pictures and gifts. The test
 * opens a chat through ChatTest.openFromMessages, taps each control, and then reads either the
 * activity's fields or the next intent that Robolectric recorded. ChatTest.buy changes the user's
 * diamonds and VIP flag. Because of that, the picture and gift taps are checked once before buying
 * and once after, and the steps only work in this order.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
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

import app.chat.api.ResponseParser;
import app.chat.api.model.ChatMessage;
import app.chat.list.TopicListFragment;

@RunWith(RobolectricTestRunner.class)
public class ChatExtrasTest {

    /**
     * Runs once before any test in the class, so the app's first requests already reach the server
     * when AppRun.start() launches it.
     */
    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    static RecyclerView laidOut(RecyclerView list) {
        // Measures the list at an exact 1080 by 1920 and then lays it out, so the RecyclerView
        // binds child views. Without a layout pass it has no children and getChildAt(0) returns
        // null. The list is returned so that calls can chain.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void emojiTopicHeartbeatPictureAndGiftGates() throws Exception {
        MainActivity main = (MainActivity) AppRun.start();
        String me = UserManager.getInstance().getUser().getUser_id();
        MessagesTabTest.Peer asha = new MessagesTabTest.Peer("11325");
        ChatActivity chat = ChatTest.openFromMessages(main, asha, me, "Hello there");
        // The peer's user info arrives asynchronously, and the panels below are only used once it
        // has been loaded into chat.otherUser.
        AppRun.until(() -> chat.otherUser != null, 5000);

        chat.findViewById(R.id.img_emoji).performClick();
        assertEquals(View.VISIBLE, chat.emojiList.getVisibility());
        // The emoji panel's adapter holds 48 entries, and the first one is tapped next.
        assertEquals(48, chat.emojiList.getAdapter().getItemCount());
        laidOut(chat.emojiList).getChildAt(0).performClick();
        // A tap on an emoji appends that emoji's text to the input, so the empty input then equals
        // ChatActivity.emojis.get(0).
        assertEquals(ChatActivity.emojis.get(0), chat.messageInput.getText().toString());

        chat.findViewById(R.id.img_topic).performClick();
        assertEquals(View.VISIBLE, chat.topicLayout.getVisibility());
        // The topic pages load from the server, so the test waits until the pager reports two
        // pages before it reads the tab titles.
        AppRun.until(() -> chat.viewPager.getAdapter().getCount() == 2, 5000);
        assertTrue(AppRun.texts(chat.tabLayout).contains("Hobbies"));
        TopicListFragment daily = (TopicListFragment) chat.pagerAdapter.getItem(0);
        // The first topic page creates its view only after the pager attaches it, so its list is
        // looked up once getView() is non-null.
        AppRun.until(() -> daily.getView() != null, 2000);
        laidOut(daily.getView().findViewById(R.id.rc_view)).getChildAt(0).performClick();
        // Tapping the first topic row writes that topic's question into the message input.
        AppRun.until(() -> "How was your day?".contentEquals(chat.messageInput.getText()), 2000);

        // the heartbeat page shows the intimacy with the peer
        chat.findViewById(R.id.ll_heartbeat).performClick();
        // AppRun.follow builds the activity that the chat has just started, here the heartbeat
        // page hosted in FragmentHostActivity.
        FragmentHostActivity heartbeat = (FragmentHostActivity) AppRun.follow(chat);
        AppRun.until(() -> AppRun.texts(heartbeat.getWindow().getDecorView()).contains("Chat to warm up"), 5000);

        // pictures: no balance gives the VIP page; a balance but too little intimacy gives the Intimacy page
        chat.findViewById(R.id.img_picture).performClick();
        // getNextStartedActivity removes the recorded intent, so each tap below is checked against
        // its own intent and not a leftover one.
        assertEquals("VideoOpenVIP", ChatTest.pageOf(shadowOf(chat).getNextStartedActivity()));
        // gifts: a non-VIP goes to the VIP page
        chat.findViewById(R.id.img_gift).performClick();
        assertEquals("RechargeVIP5", ChatTest.pageOf(shadowOf(chat).getNextStartedActivity()));

        // Two purchases are made. The refresh they trigger is asynchronous, so the wait holds
        // until the user shows both 100 diamonds and is_vip 1.
        ChatTest.buy(me, "1");
        ChatTest.buy(me, "21");
        AppRun.until(() -> UserManager.getInstance().getUser().getDiamond() == 100
                && UserManager.getInstance().getUser().getIs_vip() == 1, 5000);
        chat.findViewById(R.id.img_picture).performClick();
        // With a balance now in place, the picture gate moves on from the VIP page to the Intimacy
        // page.
        assertEquals("Intimacy", ChatTest.pageOf(shadowOf(chat).getNextStartedActivity()));

        // a VIP picks a gift on the gift page; the chat sends it and the peer receives it
        chat.findViewById(R.id.img_gift).performClick();
        // The intent is only peeked, so AppRun.follow can still build the gift page from it. It is
        // kept so that the result can be handed back to the chat with receiveResult.
        Intent giftPage = shadowOf(chat).peekNextStartedActivityForResult().intent;
        assertEquals("Gift", ChatTest.pageOf(giftPage));
        FragmentHostActivity gifts = (FragmentHostActivity) AppRun.follow(chat);
        AppRun.until(() -> AppRun.texts(gifts.getWindow().getDecorView()).contains("Rose"), 5000);
        gifts.findViewById(R.id.tv_add).performClick();
        // The gift page finishes with result code 4097 after its add button is tapped, and that
        // code is what the chat receives next.
        assertEquals(4097, shadowOf(gifts).getResultCode());
        // Delivers the gift page's result to the chat as if the page had returned, which makes the
        // chat send the chosen gift to the peer.
        shadowOf(chat).receiveResult(giftPage, shadowOf(gifts).getResultCode(), shadowOf(gifts).getResultIntent());
        AppRun.until(() -> asha.received.size() == 1, 5000);
        ChatMessage gift = ResponseParser.getMessage(asha.received.get(0));
        assertEquals(ChatMessage.MessageType.gift, gift.getMessageType());
        assertEquals("Rose", gift.getExtra());
        // The gift is charged to the balance: 100 diamonds before, 90 after, so the test waits for
        // a drop of 10.
        AppRun.until(() -> UserManager.getInstance().getUser().getDiamond() == 90, 5000);
    }
}
