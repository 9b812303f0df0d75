package com.tortaren.chat;

import static com.tortaren.chat.CallRun.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tortaren.chat.call.VideoCallActivity2;
import com.tortaren.chat.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallEndTest {

    @Test
    public void heartbeatEndsCallWhenBalanceRunsOut() throws Exception {
        MainActivity main = start();
        buy("21");
        Peer sana = new Peer("11329");
        VideoCallActivity2 call = connect(main, sana, "Sana", 11329);
        // the server charges by its own clock: a minute has to pass for the second minute's charge
        for (int i = 0; i < 20 && !call.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(4500);
        }
        waitFor(call::isFinishing, 30000);
        assertTrue(post("/user/get_user_info", "user_id=" + call.selfUser.getUser_id()).contains("\"diamond\":0"));

        // the server answers heartbeats of the ended call with 420: that ends it, with no heartbeat sent back each time
        logRequests();
        AppRun.settle(1000);
        long beats = sent("/video/heartbeat");
        assertTrue(beats + " heartbeats", beats <= 1);

        // closed, the screen stops its gift cleanup timer
        last.pause().stop().destroy();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("Timer-")), 5000);
    }
}
