/*
 * Runs a call from the anchor's side. The current user is saved with sex 1 and marked reviewed on
 * the server, then the app starts again and opens the line tab. A Peer for a second registered
 * device invites her, and the test answers on the ringing VideoCallActivity and waits for
 * VideoCallActivity2 to connect. It then idles until ten heartbeat ticks pass, so the no-face page
 * is started for a result, and confirming that page resets the ticks without ending the call.
 * Last, with the network off, a rebuilt ring screen must send its work-pattern request exactly
 * twice.
 */
package com.tortaren.chat;

import static com.tortaren.chat.CallRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.call.VideoCallActivity;
import com.tortaren.chat.call.VideoCallActivity2;
import com.tortaren.chat.friend.ContainerActivity;
import com.tortaren.chat.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import server.ServerStandIn;

/** The anchor side of a call: on her line tab she answers a man's call, and with no face seen the no-face page shows. */
@RunWith(RobolectricTestRunner.class)
public class AnchorAnswerTest {

    @Test
    public void anchorAnswersOnLineTabAndNoFacePageShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants camera and audio permissions and registers one camera under id "1" before the app
        // starts, so the call screens can find them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        start();
        String me = UserManager.getInstance().getUser().getUser_id();
        AnchorJobsTest.post("/user/save_profile", "user_id=" + me + "&sex=1");
        ServerStandIn.review(me, true);
        // Starts the app again after the profile and review changes on the server, so it works
        // with the updated user.
        MainActivity main = start();
        main.lineTab.performClick();
        String raj = AnchorJobsTest.post("/log/user_device", "param={\"android_id\":\"raj-device\"}").get("user_id").getAsString();

        ShadowChoreographer.setPaused(true);
        Peer caller = new Peer(raj);
        caller.invite(me);
        VideoCallActivity ring = (VideoCallActivity) await(main, VideoCallActivity.class);
        assertTrue(ring.isCallee());
        // The answer control is clicked only once the caller's info has loaded.
        waitFor(() -> ring.otherUserInfo != null, 30000);
        ring.answerAnim.performClick();
        VideoCallActivity2 call = (VideoCallActivity2) await(ring, VideoCallActivity2.class);
        // The caller joins the channel named "ch" plus the anchor's id, with the caller's id as
        // its numeric uid; connected is awaited only after that.
        caller.join("ch" + me, Integer.parseInt(raj));
        waitFor(() -> call.connected, 30000);

        // ten heartbeat ticks with no face seen: the no-face page, for a result
        for (int i = 0; i < 20 && call.heartbeatTicks < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        ShadowActivity.IntentForResult request = shadowOf(call).getNextStartedActivityForResult();
        // Other activities may have been started for a result first, so requests are skipped until
        // one whose type extra is NoFace.
        while (request != null && request.intent.getSerializableExtra("type") != ContainerActivity.ContainerType.NoFace) {
            request = shadowOf(call).getNextStartedActivityForResult();
        }
        assertEquals(2049, request.requestCode);
        Activity page = build(request.intent);
        page.findViewById(R.id.tv_ok).performClick();
        assertTrue(page.isFinishing());
        assertEquals(4050, shadowOf(page).getResultCode());
        // The page's result is delivered back to the call by hand; afterwards the tick counter is
        // 0 and the call stays open.
        shadowOf(call).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(0, call.heartbeatTicks);
        assertFalse(call.isFinishing());

        // offline, a ring screen's failed work pattern is sent once more, not again and again
        offline(() -> {
            logRequests();
            build(ring.getIntent());
            long end = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() >= end, 5000);
            assertEquals(2, sent("/anchor/workPattern"));
        });
    }
}
