/*
 * Places a paid call that the peer answers, then builds the resulting call screen while the app's
 * HTTP base points at a closed port. With no token answer, the screen has to finish on its own and
 * open a Tip page whose argument carries the network message.
 */
package com.tortaren.chat;

import static com.tortaren.chat.CallRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tortaren.chat.call.VideoCallActivity;
import com.tortaren.chat.call.VideoCallActivity2;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** A call answered while the phone goes offline: the call screen gets no token, tells of it and closes. */
@RunWith(RobolectricTestRunner.class)
public class CallOfflineTest {

    @Test
    public void callScreenOfflineTellsOfBadNetworkAndCloses() throws Exception {
        MainActivity main = start();
        // The purchase lets the dial screen send the invitation instead of stopping at the balance
        // gate.
        buy("21");
        Peer asha = new Peer("11325");
        phoneOnCard(main, "Asha").performClick();
        ShadowChoreographer.setPaused(true);
        VideoCallActivity dial = (VideoCallActivity) await(main, VideoCallActivity.class);
        waitFor(() -> !asha.invited.isEmpty(), 30000);
        asha.answer();
        // Only the intent of the call screen is taken here; it is built inside offline, so its
        // first requests already go to the closed port.
        Intent screen = started(dial, i -> i.getComponent() != null && VideoCallActivity2.class.getName().equals(i.getComponent().getClassName()));
        offline(() -> {
            // Building the screen inside the block matters, because offline puts the real base URL
            // back as soon as the block returns.
            VideoCallActivity2 call = (VideoCallActivity2) build(screen);
            waitFor(call::isFinishing, 30000);
            Intent tip = startedPage(call, FragmentHostActivity.PageType.Tip);
            assertEquals("Bad network, try again later", tip.getBundleExtra("args").getString("hy_pk_tiprelease"));
        });
    }
}
