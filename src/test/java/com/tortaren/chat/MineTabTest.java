/*
 * Checks the Mine tab: the user's name, id and VIP prompt, that each cell opens the expected page,
 * and several of those pages in turn. These are account info, favourite tags with an at-least-one
 * rule and their effect on the user's own profile, feedback with an empty-input toast and a
 * character count, and the About links and version check. Helpers open the tab, tap a cell and
 * follow the started page, let wall-clock time pass while AppRun keeps polling, and flatten an
 * activity's texts into one string.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.AboutActivity;
import com.tortaren.chat.main.social.FeedbackActivity;
import com.tortaren.chat.main.social.TagSelectActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.adapter.ProfileFragment;

/** The Mine tab and the small pages its cells open. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /** Points the app at the server stand-in before MainApplication starts (it asks for the config then). */
    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    static ProfileFragment mine(MainActivity main) {
        main.findViewById(R.id.maintab_mine).performClick();
        // The fragment's view exists only after the tab switch has been processed, so the test
        // polls for it.
        AppRun.until(() -> main.mineFragment.getView() != null, 5000);
        return main.mineFragment;
    }

    /** Taps a cell of the Mine tab and starts the page it opened. */
    static Activity open(MainActivity main, int cell) {
        main.mineFragment.getView().findViewById(cell).performClick();
        return AppRun.follow(main);
    }

    static void pass(long ms) {
        // The condition becomes true only once ms milliseconds of real time have passed, and the
        // timeout allows 5000 ms beyond that.
        long end = System.currentTimeMillis() + ms;
        AppRun.until(() -> System.currentTimeMillis() > end, ms + 5000);
    }

    static String text(Activity activity) {
        // Also used as the failure message of assertions.
        return AppRun.texts(activity.getWindow().getDecorView()).toString();
    }

    @Test
    public void mineTabShowsUserAndOpensPages() {
        MainActivity main = (MainActivity) AppRun.start();
        ProfileFragment mine = mine(main);
        String id = UserManager.getInstance().getUser().getUser_id();
        List<String> texts = AppRun.texts(mine.getView());
        // With no name set, the tab shows "User" followed by the id, plus an "ID :" label and the
        // Join VIP prompt.
        assertTrue(texts.toString(), texts.contains("User" + id) && texts.contains("ID :" + id) && texts.contains("Join VIP"));
        assertEquals(View.INVISIBLE, mine.vipIcon.getVisibility());
        // Parallel arrays: the page opened by the i-th cell must have a class name ending in the
        // i-th package-qualified suffix.
        String[] pages = {"profile.ProfileEditActivity", "friend.FragmentHostActivity", "social.FollowListActivity",
                "social.CallRecordActivity", "social.TagSelectActivity", "profile.WalletActivity", "social.FeedbackActivity",
                "profile.AboutActivity", "profile.UserProfileActivity"};
        int[] cells = {R.id.mine_center_info, R.id.cell_Account, R.id.cell_follow, R.id.cell_Call_Record,
                R.id.cell_MyFavourite, R.id.cell_Wallet, R.id.cell_feedback, R.id.cell_Setting, R.id.cell_homepage};
        // Every page opened this way stays behind, while the taps keep going to the main screen's
        // fragment.
        for (int i = 0; i < cells.length; i++) {
            Activity page = open(main, cells[i]);
            assertTrue(page.getClass().getName().endsWith(pages[i]));
        }
    }

    @Test
    public void accountInfoTagsFeedbackAbout() {
        MainActivity main = (MainActivity) AppRun.start();
        mine(main);
        String id = UserManager.getInstance().getUser().getUser_id();

        FragmentHostActivity account = (FragmentHostActivity) open(main, R.id.cell_Account);
        assertTrue(text(account), AppRun.texts(account.getWindow().getDecorView()).contains(id));

        TagSelectActivity tags = (TagSelectActivity) open(main, R.id.cell_MyFavourite);
        RecyclerView list = tags.findViewById(R.id.rc_topic);
        // Waits for the six topic rows to load before tapping anything.
        AppRun.until(() -> list.getChildCount() == 6, 5000);
        tags.findViewById(R.id.tv_ok).performClick();
        // Lets the toast post before it is read.
        pass(300);
        assertEquals("You should choose at least one option", ShadowToast.getTextOfLatestToast());
        // Picks the row at index 1; the saved choice later shows on the user's own profile as
        // "Travel".
        list.getChildAt(1).performClick();
        tags.findViewById(R.id.tv_ok).performClick();
        AppRun.until(tags::isFinishing, 5000);
        Activity own = open(main, R.id.cell_homepage);
        AppRun.until(() -> UserProfileTest.drawn() && text(own).contains("Travel"), 5000);

        FeedbackActivity feedback = (FeedbackActivity) open(main, R.id.cell_feedback);
        feedback.findViewById(R.id.tv_ok).performClick();
        pass(300);
        assertEquals("You need to wirte something", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.inputComment)).setText("Calls drop");
        // "Calls drop" is 10 characters long, and the page shows that count.
        assertTrue(text(feedback).contains("10"));
        feedback.findViewById(R.id.tv_ok).performClick();
        AppRun.until(() -> "Feedback success".equals(ShadowToast.getTextOfLatestToast()), 5000);

        AboutActivity about = (AboutActivity) open(main, R.id.cell_Setting);
        about.findViewById(R.id.cell_agreement).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        // Both legal cells start a page with its URL in start_act_data, ending in /page/agreement
        // and /page/privacy respectively.
        assertTrue(web.getStringExtra("start_act_data"), web.getStringExtra("start_act_data").endsWith("/page/agreement"));
        about.findViewById(R.id.cell_policy).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra("start_act_data").endsWith("/page/privacy"));
        about.findViewById(R.id.cell_version).performClick();
        AppRun.until(() -> "Version is the newest now".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }
}
