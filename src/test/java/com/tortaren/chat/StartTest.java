package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.UninstallFragment;
import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartRegistersSecondRestoresBlockedStays() {
        MainActivity main = (MainActivity) AppRun.start();
        String userId = UserManager.getInstance().getUser().getUser_id();
        assertTrue(Integer.parseInt(userId) > 0);
        assertEquals(5, main.viewPager.getAdapter().getCount());

        Activity again = AppRun.start();
        assertTrue(again instanceof MainActivity);
        assertEquals(userId, UserManager.getInstance().getUser().getUser_id());

        ServerStandIn.setUserStatus(userId, 2);
        FragmentHostActivity blocked = (FragmentHostActivity) AppRun.start();
        Fragment page = blocked.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof UninstallFragment);
        blocked.onBackPressed();
        assertTrue(!blocked.isFinishing());
    }
}
