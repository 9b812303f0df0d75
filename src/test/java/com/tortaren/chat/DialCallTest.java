/*
 * Checks a video call placed from a user card: the call rings, connects, and shows a running
 * timer, and it ends when the peer leaves the channel. CallRun's static helpers start the app, buy
 * the plan, create the peer and connect the call.
 */
package com.tortaren.chat;

import static com.tortaren.chat.CallRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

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
public class DialCallTest {

    @Test
    public void callFromCardRingsPlacesCallAndConnects() throws Exception {
        MainActivity main = start();
        buy("21");
        Peer asha = new Peer("11325");
        VideoCallActivity2 call = connect(main, asha, "Asha", 11325);
        // Six seconds of main-looper time let the connect and timer callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> textsOf(call).contains("40"), 30000);
        // The timer must have moved off 00:00.
        assertTrue(textsOf(call), !textsOf(call).contains("00:00"));
        asha.rtc.leaveChannel();
        // The peer leaving the RTC channel ends the call, so the activity finishes.
        waitFor(call::isFinishing, 30000);
    }
}
