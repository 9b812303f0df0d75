/*
 * Robolectric tests that start the app through AppRun.start and drive the Home tab: browsing users
 * by country tab, opening profiles and calls from cards, the VIP country picker, daily check-in,
 * the daily recommendation page, ranking pages and double-tap refresh. Static helpers find the
 * Home fragment and its pages, lay lists out when Robolectric sends no frames, and follow
 * FragmentHostActivity launches. They also post form requests to the server named by the api.base
 * system property. Waits go through AppRun.until with a timeout in milliseconds. VIP status is set
 * up by creating an order through api and marking it paid with ServerStandIn.markPaid.
 */
package app.chat.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import com.tortaren.chat.AppRun;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.call.VideoCallActivity;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.UserProfileActivity;
import com.tortaren.chat.widget.picker.PickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import app.chat.api.model.UserProfile;
import app.dialog.CheckInDialog;
import app.dialog.CountryPickerDialog;
import app.dialog.RecommendFragment;
import app.user.adapter.RankTabFragment;
import server.ServerStandIn;

/** One test a job of the Home tab, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Finds the Home tab by type among the activity's fragments and fails the test when none is
     * attached.
     */
    static HomeFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no Home tab");
    }

    /** Selects the country tab and returns its page once its list has loaded. */
    static NearbyUsersFragment page(HomeFragment home, int tab) {
        TabLayout tabs = home.getView().findViewById(R.id.view_tabs);
        // Waits up to 10 seconds for a tab at that index to exist before selecting it.
        AppRun.until(() -> tabs.getTabCount() > tab, 10000);
        tabs.getTabAt(tab).select();
        // 400 ms of main-looper time lets the tab selection and the page switch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Tab 0 is matched by an empty country, and every other tab by its text, against each
        // page's country field.
        String country = tab == 0 ? "" : AppRun.texts(tabs).get(tab);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // Every child fragment is cast, so any other kind of child fragment fails the test
            // with a ClassCastException.
            NearbyUsersFragment page = (NearbyUsersFragment) f;
            if (country.equals(page.country)) {
                // Waits until noDataView has left GONE, which these tests take as the page's first
                // load having finished.
                AppRun.until(() -> page.noDataView.getVisibility() != View.GONE, 10000);
                return page;
            }
        }
        throw new AssertionError("no page " + tab);
    }

    /** The item view at a position, once a frame has laid the list out (a list filled after its first layout needs one). */
    static View card(RecyclerView list, int position) {
        AppRun.until(() -> {
            // Each poll advances the main looper by 20 ms so that pending adapter and layout work
            // can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Forces layout only while the holder is missing and the list already has a size; a
            // list of width 0 would lay out no rows.
            if (list.findViewHolderForAdapterPosition(position) == null && list.getWidth() > 0) {
                // a page whose window Robolectric no longer shows gets no frames: lay the list out as a frame would
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
            return list.findViewHolderForAdapterPosition(position) != null;
        }, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A check-in day's cell as the grid's adapter binds it now (the page may get no frames to lay the grid out again). */
    static View cell(RecyclerView grid, int position) {
        // A fresh holder is created and bound outside the grid, so it reflects the adapter's
        // current data whether or not the grid has laid out again.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(position));
        grid.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The page a FragmentHostActivity shows (Glide may add its own fragment to the same manager first). */
    static Fragment hosted(Activity activity) {
        return ((FragmentHostActivity) activity).currentFragment;
    }

    /** Starts the page of that type among those the activity started, as Android would, or returns null. */
    static Activity opened(Activity from, FragmentHostActivity.PageType type) {
        Activity page = null;
        // Drains every started intent, so intents of other types are consumed and gone for later
        // checks; if several match, the last one wins.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getSerializableExtra("type") == type) {
                // setup() runs the activity through create, start, resume and becoming visible, as
                // a real launch would.
                page = Robolectric.buildActivity(FragmentHostActivity.class, i).setup().get();
            }
        }
        return page;
    }

    /** Hands the page's result back to the screen that started it, as Android does on close. */
    static void returnResult(Activity from, Activity page) {
        shadowOf(from).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppRun.until(() -> true, 0);
    }

    static String api(String path, String form) {
        try {
            // The form string is sent as given, so its values must already be URL-encoded.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base") + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection.getInputStream throws on an HTTP error status, and the catch turns
            // that into a test failure.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Test-only purchase: an order for the plan, marked paid, then the app reloads the user. */
    static void buy(String feeTypeId) {
        String body = api("/pay/create", "user_id=" + UserManager.getInstance().getUser().getUser_id() + "&fee_type_id=" + feeTypeId);
        // Takes data.order_no from the create response and marks that order paid on the server, so
        // no payment screen is involved.
        assertTrue(ServerStandIn.markPaid(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("order_no").getAsString()));
        UserManager.getInstance().requestMineUserInfo(null);
        // The purchase counts as done only when the reloaded user reports is_vip 1.
        AppRun.until(() -> UserManager.getInstance().getUser().getIs_vip() == 1, 10000);
    }

    @Test
    public void browseUsersByCountry() {
        HomeFragment home = home((MainActivity) AppRun.start());
        NearbyUsersFragment recommend = page(home, 0);
        assertEquals(Arrays.asList("Recommend", "India", "Philippines", "Indonesia", "Brazil"),
                AppRun.texts(home.getView().findViewById(R.id.view_tabs)));
        // The Recommend page's first load holds 6 users.
        assertEquals(6, recommend.adapter.getItemCount());
        View first = card(recommend.recyclerView, 0);
        assertEquals(Arrays.asList("Online", "Asha", "21", "India", "Hi, I am Asha", "Call"), AppRun.texts(first));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.icon_vip).getVisibility());
        // Scrolling brings position 5 into the layout so that card can find its holder.
        recommend.recyclerView.scrollToPosition(5);
        assertTrue(AppRun.texts(card(recommend.recyclerView, 5)).contains("Offline"));

        // the list also loads on its own as it scrolls: each wait reads the page only after its own step
        UserProfile shown = recommend.users.get(0);
        recommend.refreshLayout.setRefreshing(true);
        // The refresh is detected by identity: the first user object must be replaced, not just
        // updated in place.
        AppRun.until(() -> !recommend.users.isEmpty() && recommend.users.get(0) != shown, 10000);
        int page = recommend.page;
        recommend.refreshLayout.setLoadingMore(true);
        // Load-more is confirmed by the page number advancing past the value saved just before.
        AppRun.until(() -> recommend.page > page, 10000);
        assertEquals(6, recommend.adapter.getItemCount());

        // Tab 2 ends on its empty state, while tab 1 loaded users and keeps its empty view hidden.
        assertEquals(View.VISIBLE, page(home, 2).noDataView.getVisibility());
        assertEquals(View.INVISIBLE, page(home, 1).noDataView.getVisibility());
    }

    @Test
    public void openProfileAndCallFromCards() {
        MainActivity main = (MainActivity) AppRun.start();
        NearbyUsersFragment recommend = page(home(main), 0);
        card(recommend.recyclerView, 0).performClick();
        Activity profile = AppRun.follow(main);
        assertTrue(profile instanceof UserProfileActivity);
        // The profile screen must receive the tapped card's user id in that extra.
        assertEquals(recommend.users.get(0).getUser_id(), profile.getIntent().getStringExtra("hy_pk_user_idrelease"));

        // The phone icon on the second card starts the call screen; its intent is only inspected,
        // never started.
        card(recommend.recyclerView, 1).findViewById(R.id.img_phone).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(recommend.users.get(1).getUser_id(), call.getStringExtra("key-calling-peer"));
    }

    @Test
    public void vipPicksCountryAndSeesFlag() {
        MainActivity main = (MainActivity) AppRun.start();
        HomeFragment home = home(main);
        // Buys plan 1 so the user is VIP before the flag is tapped.
        buy("1");
        ImageView flag = home.getView().findViewById(R.id.img_vip);
        flag.performClick();
        Activity picker = AppRun.follow(main);
        assertTrue(hosted(picker) instanceof CountryPickerDialog);
        PickerItem wheel = picker.findViewById(R.id.wheelview);
        // Waits for the wheel's four entries to load before choosing one.
        AppRun.until(() -> wheel.count() == 4, 10000);
        // Sets the row in code instead of dragging, so no picker listener fires;
        // PickerItem.setCurrentItem never notifies listeners.
        wheel.setCurrentItem(1);
        picker.findViewById(R.id.tv_ok).performClick();
        assertEquals(4099, shadowOf(picker).getResultCode());
        // Delivers the picker's result code and intent to the main activity, which then loads the
        // flag image.
        returnResult(main, picker);
        // Glide sizes the view on its next pre-draw, which a window Robolectric no longer draws never sends
        AppRun.until(() -> {
            flag.getViewTreeObserver().dispatchOnPreDraw();
            return flag.getDrawable() != null;
        }, 10000);
    }

    @Test
    public void vipChecksInDaily() {
        MainActivity main = (MainActivity) AppRun.start();
        HomeFragment home = home(main);
        // Plan 41 is bought before the check-in button is used.
        buy("41");
        home.getView().findViewById(R.id.img_sign).performClick();
        Activity page = AppRun.follow(main);
        assertTrue(hosted(page) instanceof CheckInDialog);
        RecyclerView grid = page.findViewById(R.id.rc_view);
        assertEquals(Arrays.asList("Day 1", "x 100"), AppRun.texts(cell(grid, 0)));
        assertEquals(Arrays.asList("Day 5", "x 100"), AppRun.texts(cell(grid, 4)));
        // Before checking in, the first day's cell is the activated one.
        assertTrue(cell(grid, 0).isActivated());
        page.findViewById(R.id.ll_bottom_container).performClick();
        AppRun.until(() -> "Sign in successfully!!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // cell rebinds from the adapter's current data, so the move of the activated day shows
        // without a new layout pass.
        assertFalse(cell(grid, 0).isActivated());
        assertTrue(cell(grid, 1).isActivated());
        // the day's reward (x 100) reaches the balance once: a second check-in the same day is refused
        UserManager.getInstance().requestMineUserInfo(null);
        // The balance is reloaded from the server and must equal exactly one day's reward of 100.
        AppRun.until(() -> UserManager.getInstance().getUser().getDiamond() == 100, 10000);
        page.findViewById(R.id.ll_bottom_container).performClick();
        AppRun.until(() -> "Already checked in today".equals(ShadowToast.getTextOfLatestToast()), 10000);
        UserManager.getInstance().requestMineUserInfo(null);
        // A fixed settle replaces a conditional wait here, because the expected outcome is that
        // nothing changes; the balance must still be 100.
        AppRun.settle(500);
        assertEquals(100, UserManager.getInstance().getUser().getDiamond());
    }

    @Test
    public void recommendationsOpenOnceADayAndSayHi() {
        MainActivity main = (MainActivity) AppRun.start();
        // Lets 15 seconds of scheduled main-thread work run, which must include MainActivity
        // starting the NearBy page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Activity page = opened(main, FragmentHostActivity.PageType.NearBy);
        RecommendFragment recommend = (RecommendFragment) hosted(page);
        AppRun.until(() -> recommend.adapter.getItemCount() == 4, 10000);
        String first = recommend.recommendList.get(0).getUser_id();
        assertTrue(AppRun.texts(card(recommend.recyclerView, 0)).contains("Asha"));
        page.findViewById(R.id.tv_say_hi).performClick();
        // Saying hi closes the recommendation page at once.
        assertTrue(page.isFinishing());
        String me = UserManager.getInstance().getUser().getUser_id();
        // The greeting is confirmed on the server, not in the UI: the intimacy from this user to
        // the first recommended user must reach 0.1.
        AppRun.until(() -> api("/user/getIntimacy", "from_user=" + me + "&to_user=" + first).contains("\"intimate\":0.1"), 10000);
    }

    @Test
    public void rankingPages() {
        MainActivity main = (MainActivity) AppRun.start();
        home(main).getView().findViewById(R.id.img_rank).performClick();
        Activity page = AppRun.follow(main);
        RankTabFragment rank = (RankTabFragment) hosted(page);
        assertEquals(Arrays.asList("Super Star", "Supporter"), AppRun.texts(rank.tabLayout));
        RecyclerView stars = rank.fragments.get(0).recyclerView;
        // The Super Star list must fill with 6 entries before its rows are checked.
        AppRun.until(() -> stars.getAdapter().getItemCount() == 6, 10000);
        assertEquals(View.VISIBLE, card(stars, 0).findViewById(R.id.img_crown_1).getVisibility());
        card(stars, 0).performClick();
        // The profile launched by the click is followed only after this scroll check, so its
        // intent is still waiting when AppRun.follow runs.
        stars.scrollToPosition(3);
        assertTrue(AppRun.texts(card(stars, 3)).contains("4"));
        Activity profile = AppRun.follow(page);
        assertTrue(profile instanceof UserProfileActivity);

        // Selecting the second tab loads the Supporter list, whose first row must also show the
        // first-place crown.
        rank.tabLayout.getTabAt(1).select();
        RecyclerView supporters = rank.fragments.get(1).recyclerView;
        AppRun.until(() -> supporters.getAdapter().getItemCount() > 0, 10000);
        assertEquals(View.VISIBLE, card(supporters, 0).findViewById(R.id.img_crown_1).getVisibility());
    }

    @Test
    public void doubleTapHomeTabRefreshes() {
        MainActivity main = (MainActivity) AppRun.start();
        NearbyUsersFragment recommend = page(home(main), 0);
        UserProfile shown = recommend.users.get(0);
        GridLayoutManager grid = (GridLayoutManager) recommend.recyclerView.getLayoutManager();
        recommend.recyclerView.scrollToPosition(5);
        // Confirms the list has left the top, so a later first position of 0 shows that the double
        // tap scrolled it back.
        AppRun.until(() -> grid.findFirstVisibleItemPosition() > 0, 5000);
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart, each a down event and an up event 50 ms later at (5, 5),
        // dispatched straight to the tab view.
        for (long at : new long[]{t, t + 100}) {
            main.nearbyTab.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, 5, 0));
            main.nearbyTab.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        // 400 ms of looper time lets the tab's double-tap handling run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AppRun.until(() -> recommend.users.get(0) != shown, 10000);
        // The refresh must also return the grid to its first item.
        assertEquals(0, grid.findFirstVisibleItemPosition());
    }
}
