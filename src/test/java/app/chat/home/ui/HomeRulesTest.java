/*
 * Checks the gates the Home tab applies before its actions: VIP-only pages for a non-VIP user,
 * call rules for callers and anchors, check-in that needs a purchase and works once a day, and a
 * recommendations page that opens at most once a day. Each test starts MainActivity through
 * AppRun. It reaches the Home fragment and its pages through helpers shared with HomeJobsTest,
 * clicks views, then asserts which page type opened and what text it shows. User state is changed
 * directly on the UserManager singleton between clicks, so the order of steps inside a test
 * matters.
 */
package app.chat.home.ui;

import static app.chat.home.ui.HomeJobsTest.buy;
import static app.chat.home.ui.HomeJobsTest.card;
import static app.chat.home.ui.HomeJobsTest.home;
import static app.chat.home.ui.HomeJobsTest.opened;
import static app.chat.home.ui.HomeJobsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tortaren.chat.AppRun;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity.PageType;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.recharge.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.util.MessageCache;

/** The gates, rules and error answers the Home tab's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void nonVipGoesToVipPagesAndBackReturnsToFirstTab() {
        MainActivity main = (MainActivity) AppRun.start();
        HomeFragment home = home(main);
        TabLayout tabs = home.getView().findViewById(R.id.view_tabs);
        // Moves to the second page first, so the later check can show that backing out of the VIP
        // page selects tab 0 again.
        page(home, 1);
        home.getView().findViewById(R.id.img_vip).performClick();
        Activity vip = opened(main, PageType.RechargeVIP5);
        assertNotNull(vip);
        vip.onBackPressed();
        // The VIP page's result is handed back to the main activity by hand, because the test
        // drives the activities itself; the tab is checked only after that.
        HomeJobsTest.returnResult(main, vip);
        assertEquals(0, tabs.getSelectedTabPosition());

        // The check-in icon is gated for the same non-VIP user and opens the VIP page with the
        // check-in notice instead of the bonus page.
        home.getView().findViewById(R.id.img_sign).performClick();
        Activity signVip = opened(main, PageType.VideoOpenVIP);
        assertTrue(AppRun.texts(signVip.getWindow().getDecorView()).contains("Check-in get diamonds reward, only VIP member can check-in"));
    }

    @Test
    public void callGates() throws InterruptedException {
        MainActivity main = (MainActivity) AppRun.start();
        NearbyUsersFragment recommend = page(home(main), 0);
        RecyclerView list = recommend.recyclerView;

        // With sex set to 1, the phone button opens the anchor-authentication tip instead of
        // calling. The value goes back to 2 before the next gate so later steps are not caught by
        // this one.
        UserManager.getInstance().getUser().setSex(1);
        card(list, 0).findViewById(R.id.img_phone).performClick();
        Activity tip = opened(main, PageType.Tip);
        assertTrue(AppRun.texts(tip.getWindow().getDecorView()).contains("At present,authentication is required to become an anchor"));
        UserManager.getInstance().getUser().setSex(2);

        // That user's video was seen (as after a free call) and calls need 5°C of honey grade.
        String seen = recommend.users.get(1).getUser_id();
        // Marking this user's video as seen and requiring a grade of 5 makes the call need
        // intimacy; the message compares 0.00°C against 5.00°C.
        UserManager.getInstance().putVideoId(seen);
        UserManager.getInstance().appConfigVos.video_need_intimate = 5;
        card(list, 1).findViewById(R.id.img_phone).performClick();
        // The intimacy page starts asynchronously, so the test waits up to 10 seconds for any
        // started activity before reading it.
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        Activity intimacy = opened(main, PageType.Intimacy);
        assertTrue(AppRun.texts(intimacy.getWindow().getDecorView()).get(0).startsWith("Your honey grade with this girl is 0.00°C, Only 5.00°C"));

        // An anchor sends a call invitation, once per 3 minutes.
        UserManager.getInstance().getUser().is_zhubo = 2;
        String invited = recommend.users.get(2).getUser_id();
        card(list, 2).findViewById(R.id.img_phone).performClick();
        // The first invitation creates a conversation with the invited user and opens no page.
        assertNotNull(MessageCache.getConversation(invited));
        assertNull(shadowOf(main).getNextStartedActivity());
        // After waiting more than a second, a second click on the same card shows the already-sent
        // tip, so the repeat is still blocked.
        Thread.sleep(1100);
        card(list, 2).findViewById(R.id.img_phone).performClick();
        Activity again = opened(main, PageType.Tip);
        assertTrue(AppRun.texts(again.getWindow().getDecorView()).get(0).startsWith("Video call already Send"));
    }

    @Test
    public void checkInNeedsThePromoPurchaseAndOncePerDay() {
        MainActivity main = (MainActivity) AppRun.start();
        // buy("1") alone is not enough, because check-in still leads to RechargeActivity; after
        // buy("41") the same button signs in, and a second press reports it was already done
        // today.
        buy("1");
        home(main).getView().findViewById(R.id.img_sign).performClick();
        Activity page = opened(main, PageType.SigninBonus);
        View checkIn = page.findViewById(R.id.ll_bottom_container);
        checkIn.performClick();
        AppRun.until(() -> shadowOf(page).peekNextStartedActivity() != null, 10000);
        assertEquals(RechargeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        buy("41");
        checkIn.performClick();
        AppRun.until(() -> "Sign in successfully!!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        checkIn.performClick();
        AppRun.until(() -> "Already checked in today".equals(ShadowToast.getTextOfLatestToast()), 10000);
        RecyclerView grid = page.findViewById(R.id.rc_view);
        // After the check-in, the grid cell at index 1 is shown activated.
        assertTrue(HomeJobsTest.cell(grid, 1).isActivated());
    }

    @Test
    public void recommendationsOpenAtMostOnceADay() {
        MainActivity main = (MainActivity) AppRun.start();
        // Idles the main looper for 15 seconds so that any delayed opening of the recommendations
        // page can happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNotNull(opened(main, PageType.NearBy));
        // A second start in the same test idles just as long but must not open the page again.
        MainActivity again = (MainActivity) AppRun.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(opened(again, PageType.NearBy));
    }
}
