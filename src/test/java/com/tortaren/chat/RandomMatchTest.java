/*
 * Walks the random-match tab with the CallRun helpers. It waits for anchors and an online count,
 * then checks the VIP gate. After buying, it starts and cancels a match, leaves the tab mid-match,
 * and finally dials a video call.
 */
package com.tortaren.chat;

import static com.tortaren.chat.CallRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.tortaren.chat.call.VideoCallActivity;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import app.anchor.camera.RandomMatchFragment;

@RunWith(RobolectricTestRunner.class)
public class RandomMatchTest {

    @Test
    public void matchTabGatesCountsDownDialsCancelsAndStopsOnLeaving() throws Exception {
        MainActivity main = start();
        main.lineTab.performClick();
        RandomMatchFragment match = main.lineFragment;
        waitFor(() -> match.anchors != null && !match.anchors.isEmpty() && match.onlineCountText.length() > 0, 30000);
        // Frame callbacks are paused; the child count taken before a one-second idle must grow
        // after it.
        ShadowChoreographer.setPaused(true);
        int views = match.rootLayout.getChildCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(match.rootLayout.getChildCount() > views);
        assertEquals("Recharge now", match.startMatchButton.getText().toString());
        pages(main);
        // Without VIP the button reads Recharge now and opens the RechargeVIP5 page.
        match.startMatchButton.performClick();
        assertEquals(FragmentHostActivity.PageType.RechargeVIP5, page(main));

        // After buy, starting shows the back icon, which cancels back to the start button.
        buy("21");
        match.startMatchButton.performClick();
        assertEquals(View.VISIBLE, match.backIcon.getVisibility());
        match.backIcon.performClick();
        assertEquals(View.VISIBLE, match.startMatchButton.getVisibility());
        match.startMatchButton.performClick();
        main.messageTab.performClick();
        pages(main);
        // Four seconds pass on the message tab; after that, no entry of pages(main) may be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(!pages(main).contains(null));

        main.lineTab.performClick();
        match.startMatchButton.performClick();
        started(main, i -> VideoCallActivity.class.getName().equals(i.getComponent().getClassName()));
    }
}
