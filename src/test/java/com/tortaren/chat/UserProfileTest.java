/*
 * Tests another user's profile as reached through the Moments tab, and the settings page behind
 * it. A seeded user's moment is posted through the app's own HttpClient and approved on the
 * server. The Moments tab is then refreshed until its count fits, and a tap on the first moment
 * opens the profile. From there the tests follow and unfollow, check the VIP gates and the chat
 * page, and on settings block, unblock, report and set a note name. Results are read back from the
 * lists, the cache or the started intents.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.UserProfileActivity;
import com.tortaren.chat.main.social.FollowListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.IntPredicate;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.http.HttpClient;
import app.user.adapter.MomentFragment;

import server.ServerStandIn;

/** A user's profile (reached from the Moments tab) and that user's settings page. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @BeforeClass
    public static void server() {
        // The server is set up once for the class, before any test starts the app.
        AppRun.server();
    }

    /** Another user (a seeded anchor) posts a moment, with the given uploaded images, as their own device would. */
    static void anchorPosts(String userId, String content, String... images) {
        // Parameters go in as user_id and content, plus images as one comma-joined string only
        // when at least one image is given, for example a.jpg,b.jpg.
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", userId);
        request.addParam("content", content);
        if (images.length > 0) {
            request.addParam("images", String.join(",", images));
        }
        sends("https://api.example/moment/post", request);
        // The moment is approved on the server right after it is sent, so the list query can
        // return it.
        ServerStandIn.approveMoments(userId);
    }

    /** Sends a request as another user's own device would, and waits for the server's answer. */
    static void sends(String url, ApiRequest request) {
        // The flag sits in a one-element array so the anonymous callback can set it. Only success
        // is handled, so a failed request leaves it false until the 5 s wait ends.
        boolean[] done = {false};
        HttpClient.post(url, request, new ApiCallback() {
            @Override
            public void success(String response) {
                done[0] = true;
            }
        });
        AppRun.until(() -> done[0], 5000);
    }

    /** The Moments tab, refreshed until it lists the given number of moments. */
    static MomentFragment moments(MainActivity main, IntPredicate count) {
        main.findViewById(R.id.maintab_moment).performClick();
        MomentFragment page = main.momentFragment;
        // After the refresh, 500 ms of looper time passes, and then the test polls until the view
        // exists and the moment count satisfies the predicate, for example n -> n == 0 after a
        // block.
        page.scrollToTopAndRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppRun.until(() -> page.getView() != null && count.test(page.moments.size()), 15000);
        AppRun.settle(1000); // the tab's own first load and the refresh both answer before a tap
        return page;
    }

    /** Lets the next frames run (layout of lists changed since), then says true. */
    static boolean drawn() {
        // Advancing 40 ms of looper time lets a few frames pass, and the true result lets this
        // call sit in front of a condition joined with &&.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        return true;
    }

    /** Asha posts, and a tap on her moment opens her profile. */
    static UserProfileActivity ashasProfile(MainActivity main) {
        anchorPosts("11325", "Hello from Asha");
        MomentFragment page = moments(main, n -> n > 0);
        // A view holder at position 0 exists only after the list is laid out, so each poll first
        // advances frames through drawn.
        AppRun.until(() -> drawn() && page.recyclerView.findViewHolderForAdapterPosition(0) != null, 5000);
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        UserProfileActivity profile = (UserProfileActivity) AppRun.follow(main);
        AppRun.until(() -> texts(profile).contains("Asha"), 5000);
        return profile;
    }

    static String texts(Activity activity) {
        return AppRun.texts(activity.getWindow().getDecorView()).toString();
    }

    /** Taps a view and returns the page it started. */
    static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The test waits until a start is recorded and then takes it off the queue, so the next
        // tap reads its own start.
        AppRun.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertPage(Intent intent, String type, String message) {
        // Whatever object the type extra holds is compared by its string form, and the args
        // bundle's start_act_data_two holds the page message.
        assertEquals(type, String.valueOf(intent.getExtras().get("type")));
        Bundle args = intent.getBundleExtra("args");
        assertEquals(message, args.getString("start_act_data_two"));
    }

    @Test
    public void followFromProfileShowsInFollowsList() {
        MainActivity main = (MainActivity) AppRun.start();
        UserProfileActivity profile = ashasProfile(main);
        // The first argument prints the page text when the check fails.
        assertTrue(texts(profile), texts(profile).contains("Hi, I am Asha") && texts(profile).contains("60/min"));
        profile.findViewById(R.id.tv_follow).performClick();
        AppRun.until(() -> texts(profile).contains("Followed"), 5000);

        MineTabTest.mine(main);
        FollowListActivity follows = (FollowListActivity) MineTabTest.open(main, R.id.cell_follow);
        AppRun.until(() -> texts(follows).contains("Asha"), 5000);
        // opened again, her profile draws its cache of the last visit and refreshes it: the open after that shows Followed
        UserProfileActivity back = Robolectric.buildActivity(UserProfileActivity.class, profile.getIntent()).setup().get();
        // The wait is on the cache itself, so the second rebuild reads the updated copy, in which
        // an is_follow of 2 is the state that shows Followed.
        AppRun.until(() -> UserManager.getInstance().fetchCachedOtherUserInfo("11325").getUser_info().getIs_follow() == 2, 5000);
        UserProfileActivity reopened = Robolectric.buildActivity(UserProfileActivity.class, back.getIntent()).setup().get();
        assertTrue(texts(reopened), texts(reopened).contains("Followed"));

        // A second tap on the first profile unfollows, and the follow list opened afterwards must
        // no longer show Asha after 1 s.
        profile.findViewById(R.id.tv_follow).performClick();
        AppRun.until(() -> texts(profile).contains("+ Follow"), 5000);
        FollowListActivity again = (FollowListActivity) MineTabTest.open(main, R.id.cell_follow);
        MineTabTest.pass(1000);
        assertTrue(texts(again), !texts(again).contains("Asha"));
    }

    @Test
    public void profileGatesAndSayHi() {
        MainActivity main = (MainActivity) AppRun.start();
        UserProfileActivity profile = ashasProfile(main);
        // Each gated tap starts a host page whose type and message show which VIP gate stopped it:
        // the gift goes to RechargeVIP5 and chat up goes to VideoOpenVIP.
        assertPage(tap(profile, R.id.img_gift), "RechargeVIP5", "Only VIP users can send the gift");
        assertPage(tap(profile, R.id.fl_chatup), "VideoOpenVIP", "Only VIP users can send a chat up");
        // Say hi is not gated: it opens ChatActivity with Asha's id 11325 as targetName.
        Intent chat = tap(profile, R.id.fl_sayhi);
        assertEquals("com.tortaren.chat.main.social.ChatActivity", chat.getComponent().getClassName());
        assertEquals("11325", chat.getStringExtra("targetName"));
    }

    @Test
    public void settingsBlockUnblockReportNoteName() {
        MainActivity main = (MainActivity) AppRun.start();
        UserProfileActivity profile = ashasProfile(main);
        profile.findViewById(R.id.img_setting).performClick();
        com.tortaren.chat.main.social.UserProfileActivity settings =
                (com.tortaren.chat.main.social.UserProfileActivity) AppRun.follow(profile);
        AppRun.until(() -> texts(settings).contains("Asha"), 5000);

        // Turning the switch on asks for confirmation on a block page. Once that page finishes,
        // her moment is gone and the tab lists none.
        settings.findViewById(R.id.switch_blacklist).performClick();
        FragmentHostActivity block = (FragmentHostActivity) AppRun.follow(settings);
        block.findViewById(R.id.tv_block).performClick();
        AppRun.until(block::isFinishing, 5000);
        moments(main, n -> n == 0);

        // Turning the switch off opens no page, and after 500 ms the moments are listed again.
        settings.findViewById(R.id.switch_blacklist).performClick();
        MineTabTest.pass(500);
        moments(main, n -> n > 0);

        settings.findViewById(R.id.cell_report).performClick();
        FragmentHostActivity report = (FragmentHostActivity) AppRun.follow(settings);
        assertTrue(texts(report), texts(report).contains("ID:11325"));
        ((RadioButton) report.findViewById(R.id.radioButton2)).setChecked(true);
        report.findViewById(R.id.tv_report).performClick();
        AppRun.until(report::isFinishing, 5000);

        // A note name is kept only for a friend: the server refuses it and the add-friend page opens.
        settings.findViewById(R.id.cell_notename).performClick();
        settings.commentView.input.setText("Ash");
        // Child 1 of the comment view is tapped as its send control.
        settings.commentView.getChildAt(1).performClick();
        AppRun.until(() -> shadowOf(settings).peekNextStartedActivity() != null, 5000);
        assertEquals("AddFriend", String.valueOf(shadowOf(settings).getNextStartedActivity().getExtras().get("type")));
    }
}
