/*
 * Checks that a call nobody answers moves on to another online anchor. Riya is dialed from her
 * card, and the looper clock runs 12 s while the dialing screen waits. After that, Asha must have
 * an invitation and Riya must have seen a cancel. The Peer objects record the invitations and
 * events received for their user ids.
 */
package com.tortaren.chat;

import static com.tortaren.chat.CallRun.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortaren.chat.call.VideoCallActivity;
import com.tortaren.chat.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwitchAnchorTest {

    @Test
    public void unansweredCallSwitchesToAnotherOnlineAnchor() throws Exception {
        MainActivity main = start();
        buy("21");
        Peer riya = new Peer("11328");
        Peer asha = new Peer("11325");
        phoneOnCard(main, "Riya").performClick();
        // Pausing the choreographer keeps frame callbacks from running while the looper clock is
        // advanced.
        ShadowChoreographer.setPaused(true);
        VideoCallActivity dial = (VideoCallActivity) await(main, VideoCallActivity.class);
        waitFor(() -> !riya.invited.isEmpty() && dial.localInviting, 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        try {
            waitFor(() -> !asha.invited.isEmpty() && riya.events.contains("canceled"), 30000);
        } catch (AssertionError e) {
            // On a timeout, the message carries the dialer's tick count, its inviting flag, Riya's
            // events, Asha's invitation count and the current peer id.
            throw new AssertionError("ticks=" + dial.tickCount + " inviting=" + dial.localInviting + " riya=" + riya.events + " asha=" + asha.invited.size() + " peer=" + dial.peerId, e);
        }
        waitFor(() -> textsOf(dial).contains("Asha"), 30000);
        assertTrue(!dial.isFinishing());
    }
}
