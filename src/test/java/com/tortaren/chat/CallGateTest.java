/*
 * Checks the gate on a call placed by a user who has not bought anything. The dial screen, left
 * unanswered, moves on to a preview call screen that is blurred and marked low balance. The first
 * tap on remove-blur clears the blur; once the preview's free time runs out a RechargeVIP5 page
 * opens, and a later tap opens that page again.
 */
package com.tortaren.chat;

import static com.tortaren.chat.CallRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.call.VideoCallActivity;
import com.tortaren.chat.call.VideoCallActivity2;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallGateTest {

    @Test
    public void noBalanceGetsFreePreviewRemoveBlurOnceThenVipPage() {
        // Unlike the other call tests, this one buys nothing, so the account keeps its starting
        // balance.
        MainActivity main = start();
        // the application asked for its preview videos before the test pointed it at the server: ask again
        UserManager.getInstance().refreshVideo();
        waitFor(() -> UserManager.getInstance().getVideo() != null, 30000);
        phoneOnCard(main, "Riya").performClick();
        // The choreographer is paused before the dial screen is built, because its ring animations
        // would otherwise never let the looper go idle.
        ShadowChoreographer.setPaused(true);
        VideoCallActivity dial = (VideoCallActivity) await(main, VideoCallActivity.class);
        waitFor(() -> dial.otherUserInfo != null, 30000);
        // Eight seconds on the main clock, with no answer from a peer, is enough for the dial
        // screen to start the preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        VideoCallActivity2 preview = (VideoCallActivity2) await(dial, VideoCallActivity2.class);
        assertTrue(preview.lowBalance && preview.blurLayout.getVisibility() == View.VISIBLE);
        preview.removeBlurText.performClick();
        assertEquals(View.GONE, preview.blurLayout.getVisibility());
        // Eleven more seconds on the clock use up the preview's free time, which opens the
        // recharge page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        startedPage(preview, FragmentHostActivity.PageType.RechargeVIP5);
        preview.removeBlurText.performClick();
        startedPage(preview, FragmentHostActivity.PageType.RechargeVIP5);
    }
}
