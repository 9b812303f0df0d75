/*
 * Checks the friend tabs and the profile actions reached from them. The test logs an earlier chat
 * on the server so that Asha appears on the Intimacy tab, then goes from her row to the chat and
 * her profile. From the profile it goes to say hi, a gift, the guardian page and her guardians
 * list, and finally adds two friends with coins. addFriendPage is shared with other tests. It
 * walks from a profile through its settings to the add-friend page, which opens when a note name
 * is set for someone who is not yet a friend.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.UserProfileActivity;
import com.tortaren.chat.main.social.ChatActivity;
import com.tortaren.chat.main.social.FriendTabsActivity;
import com.tortaren.chat.main.social.IntimacyFriendsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.api.ResponseParser;
import app.chat.api.model.ChatMessage;

import java.net.HttpURLConnection;
import java.net.URL;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    static RecyclerView laidOut(View root) {
        // Finds the rc_view list under the given root and lays it out at 1080 by 1920, so that its
        // rows are bound views.
        RecyclerView list = root.findViewById(R.id.rc_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** From a user's profile to their settings: a note name for someone not yet a friend opens the add-friend page. */
    static Activity addFriendPage(Activity profile, String name) {
        profile.findViewById(R.id.img_setting).performClick();
        // GiftJobTest.next returns the activity that the profile started, here the settings
        // screen.
        com.tortaren.chat.main.social.UserProfileActivity settings = (com.tortaren.chat.main.social.UserProfileActivity) GiftJobTest.next(profile);
        // Waits until the settings screen shows the user's name, so the note-name cell acts on
        // loaded data.
        AppRun.until(() -> UserProfileTest.texts(settings).contains(name), 5000);
        settings.findViewById(R.id.cell_notename).performClick();
        settings.commentView.input.setText("Dear");
        // Types the note name and taps the comment view's child at index 1. The activity this
        // starts is returned to the caller.
        settings.commentView.getChildAt(1).performClick();
        return GiftJobTest.next(settings);
    }

    @Test
    public void friendTabsPagedFriendsOpenChatProfileAndGuardians() throws Exception {
        MainActivity main = (MainActivity) AppRun.start();
        String me = UserManager.getInstance().getUser().getUser_id();
        // an earlier chat with Asha, as the chat screen logs it
        HttpURLConnection post = (HttpURLConnection) new URL(ServerStandIn.start() + "/log/chat").openConnection();
        post.setDoOutput(true);
        // Posting to /log/chat records one earlier chat with user 11325, which the Intimacy tab
        // then lists.
        post.getOutputStream().write(("from_user=" + me + "&to_user=11325&types=1&content=hi").getBytes());
        assertEquals(200, post.getResponseCode());

        main.messageTab.performClick();
        main.messageFragment.getView().findViewById(R.id.nav_friend).performClick();
        FriendTabsActivity friends = (FriendTabsActivity) AppRun.follow(main);
        // The tab titles load asynchronously, and the test waits for all three before it selects
        // one.
        AppRun.until(() -> friends.titles.size() == 3, 5000);
        assertTrue(AppRun.texts(friends.tabLayout).containsAll(java.util.Arrays.asList("Friends", "Intimacy", "Visitors")));
        friends.tabLayout.getTabAt(1).select();
        assertEquals(1, friends.viewPager.getCurrentItem());
        View intimacyPage = friends.fragments.get(1).getView();
        AppRun.until(() -> AppRun.texts(laidOut(intimacyPage)).contains("Asha"), 5000);
        // No friend has been added yet, so the Friends page shows its empty view.
        assertEquals(View.VISIBLE, friends.fragments.get(0).getView().findViewById(R.id.ll_no_data).getVisibility());

        laidOut(intimacyPage).getChildAt(0).performClick();
        ChatActivity chat = (ChatActivity) AppRun.follow(friends);
        // The chat is opened with the peer's id, 11325, in the targetName extra.
        assertEquals("11325", chat.getIntent().getStringExtra("targetName"));
        AppRun.settle(1100); // the row and its avatar share a one-second tap guard
        laidOut(intimacyPage).getChildAt(0).findViewById(R.id.poster_image).performClick();
        Activity profile = AppRun.follow(friends);
        assertTrue(profile instanceof UserProfileActivity);

        // from her profile: say hi opens the chat; a VIP's gift opens the chat with the gift sent
        profile.findViewById(R.id.fl_sayhi).performClick();
        ChatActivity hi = (ChatActivity) AppRun.follow(profile);
        AppRun.until(() -> "Asha".contentEquals(hi.titleText.getText()), 5000);
        ChatTest.buy(me, "1");
        ChatTest.buy(me, "21");
        AppRun.until(() -> UserManager.getInstance().getUser().getIs_vip() == 1, 5000);
        profile.findViewById(R.id.img_gift).performClick();
        // The gift page intent is peeked and kept, so its result can be delivered back to the
        // profile after the page is built.
        Intent giftPage = shadowOf(profile).peekNextStartedActivityForResult().intent;
        FragmentHostActivity gifts = (FragmentHostActivity) AppRun.follow(profile);
        AppRun.until(() -> AppRun.texts(gifts.getWindow().getDecorView()).contains("Rose"), 5000);
        gifts.findViewById(R.id.tv_add).performClick();
        shadowOf(profile).receiveResult(giftPage, shadowOf(gifts).getResultCode(), shadowOf(gifts).getResultIntent());
        // Once the result arrives, the profile starts the chat that sends the gift. The test waits
        // for that intent before following it.
        AppRun.until(() -> shadowOf(profile).peekNextStartedActivity() != null, 5000);
        ChatActivity gifted = (ChatActivity) AppRun.follow(profile);
        AppRun.until(() -> gifted.messages.size() > 0, 2000);
        // The newest chat message's text is parsed back into a message to read the gift name.
        ChatMessage sent = ResponseParser.getMessage(gifted.messages.get(gifted.messages.size() - 1).getMessage().getText());
        assertEquals("Rose", sent.getExtra());

        // the guardian page: her closest user and the gift that outdoes them; confirming opens the gift page
        profile.findViewById(R.id.fl_kenwood).performClick();
        Intent guardianPage = shadowOf(profile).peekNextStartedActivityForResult().intent;
        FragmentHostActivity guardian = (FragmentHostActivity) AppRun.follow(profile);
        AppRun.until(() -> AppRun.texts(guardian.getWindow().getDecorView()).contains("Asha"), 5000);
        guardian.findViewById(R.id.tv_confirm).performClick();
        // The guardian page returns only a result code and no data intent.
        shadowOf(profile).receiveResult(guardianPage, shadowOf(guardian).getResultCode(), null);
        // The profile opens the gift page after a short delay, so 300 ms of main-looper time pass
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals("Gift", ChatTest.pageOf(shadowOf(profile).getNextStartedActivity()));

        // Asha's guardians: the users close to her, paged; a row opens that user's profile
        profile.findViewById(R.id.cell_my_guardian).performClick();
        IntimacyFriendsActivity guardians = (IntimacyFriendsActivity) AppRun.follow(profile);
        String myName = UserManager.getInstance().getUser().getNickname();
        // Waits until the guardians list, laid out from the window's root view, shows the current
        // user's nickname.
        AppRun.until(() -> AppRun.texts(laidOut(guardians.getWindow().getDecorView())).contains(myName), 5000);
        laidOut(guardians.getWindow().getDecorView()).getChildAt(0).performClick();
        Activity mine = AppRun.follow(guardians);
        assertTrue(mine instanceof UserProfileActivity);
        // The row opens the current user's own profile, identified by the hy_pk_user_idrelease
        // extra.
        assertEquals(me, mine.getIntent().getStringExtra("hy_pk_user_idrelease"));

        // with coins, Asha and then a second user are added from their profiles, each for one fee; both are friends
        ChatTest.buy(me, "11");
        // Waits for the coin purchase to show 100 coins before any add.
        AppRun.until(() -> UserManager.getInstance().getUser().getY_coin() == 100, 5000);
        addFriendPage(profile, "Asha").findViewById(R.id.tv_ok).performClick();
        // Each add costs 20 coins: 100 becomes 80 after Asha, then 60 after Meera.
        AppRun.until(() -> UserManager.getInstance().getUser().getY_coin() == 80, 5000);
        main.nearbyTab.performClick();
        // Pulls the nearby list to load it before tapping Meera's entry.
        GiftJobTest.pull(main.getWindow().getDecorView());
        PaymentJobsTest.tap(main, "Meera");
        addFriendPage(GiftJobTest.next(main), "Meera").findViewById(R.id.tv_ok).performClick();
        AppRun.until(() -> UserManager.getInstance().getUser().getY_coin() == 60, 5000);
        main.messageTab.performClick();
        main.messageFragment.getView().findViewById(R.id.nav_friend).performClick();
        FriendTabsActivity both = (FriendTabsActivity) AppRun.follow(main);
        // The new tab screen counts as ready once its three pages exist and the Friends page lists
        // both added users.
        AppRun.until(() -> both.fragments.size() == 3 && AppRun.texts(laidOut(both.fragments.get(0).getView()))
                .containsAll(java.util.Arrays.asList("Asha", "Meera")), 5000);
    }
}
