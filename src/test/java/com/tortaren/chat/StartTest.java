/*
 * Covers the first and later starts of the app. A fresh start registers a user and lands on
 * profile setup, where a name, a sex and a birth date picked on the date wheels are confirmed and
 * then read back from the stored profile. A second launch goes straight to the main screen with
 * the same user id. Once the server gives the user status 2, the app opens the uninstall page,
 * which ignores back. drag feeds the picker raw touch events so the wheels move as they would
 * under a finger.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.ProfileSetupActivity;
import com.tortaren.chat.widget.picker.PickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.api.model.UserProfile;
import app.dialog.UninstallFragment;
import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Drags a date wheel by whole items, as a finger does (down shows earlier items). */
    static void drag(Activity page, int wheel, int items) {
        PickerItem picker = page.findViewById(wheel);
        // The drag runs from y 100 to 100 plus whole item heights. For example, an itemHeight of
        // 40 with items -1 ends at 60, a move up by one item.
        float to = 100 + picker.itemHeight * items;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, to, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, to, 0));
    }

    @Test
    public void firstStartSetsUpProfileSecondGoesToMainBlockedStays() {
        ProfileSetupActivity setup = (ProfileSetupActivity) AppRun.follow(AppRun.startup());
        String userId = UserManager.getInstance().getUser().getUser_id();
        assertTrue(Integer.parseInt(userId) > 0);
        assertTrue(AppRun.texts(setup.getWindow().getDecorView()).contains("Confirm"));
        assertEquals("User" + userId, setup.nameEdit.getHint().toString());

        setup.nameEdit.setText("Mia");
        setup.findViewById(R.id.tv_female).performClick();
        setup.findViewById(R.id.cell_age).performClick();
        FragmentHostActivity date = (FragmentHostActivity) AppRun.follow(setup);
        // One year back, then the last month and day: the month counts in the age.
        drag(date, R.id.wheelview1, -1);
        drag(date, R.id.wheelview2, 1);
        drag(date, R.id.wheelview3, 1);
        date.findViewById(R.id.done).performClick();
        Intent picked = shadowOf(date).getResultIntent();
        assertTrue(picked.getStringExtra("date").endsWith(".12.31"));
        // The picker page does not report to setup on its own here, so the test hands its result
        // code and intent back by hand, and the age cell then shows the age the picker put in the
        // result.
        shadowOf(setup).receiveResult(date.getIntent(), shadowOf(date).getResultCode(), picked);
        assertEquals(picked.getStringExtra("age"), setup.ageCell.getSubTitle().toString());

        setup.findViewById(R.id.tv_confirm).performClick();
        AppRun.until(() -> shadowOf(setup).peekNextStartedActivity() != null, 15000);
        MainActivity main = (MainActivity) AppRun.follow(setup);
        assertEquals(5, main.viewPager.getAdapter().getCount());
        UserProfile stored = ProfileEditTest.stored();
        assertEquals("Mia", stored.getNickname());
        // Sex 1 is what tapping tv_female stored.
        assertEquals(1, stored.getSex());
        assertEquals(picked.getStringExtra("age"), String.valueOf(stored.getAge()));

        // The second launch follows the startup screen straight to MainActivity and keeps the same
        // user id, so the account is reused rather than registered again.
        assertTrue(AppRun.follow(AppRun.startup()) instanceof MainActivity);
        assertEquals(userId, UserManager.getInstance().getUser().getUser_id());

        ServerStandIn.setUserStatus(userId, 2);
        FragmentHostActivity blocked = (FragmentHostActivity) AppRun.start();
        Fragment page = blocked.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof UninstallFragment);
        // Back on the blocked page leaves the activity running, so the user cannot leave it that
        // way.
        blocked.onBackPressed();
        assertTrue(!blocked.isFinishing());
    }
}
