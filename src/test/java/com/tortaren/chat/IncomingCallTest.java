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

import com.tortaren.chat.account.UserManager;

import io.agora.rtm.LocalInvitation;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /** Sends an invitation to the app and waits until its screen has been started. */
    static LocalInvitation ring(MainActivity main, Peer peer, String me) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        LocalInvitation invitation = peer.invite(me);
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null, 30000);
        return invitation;
    }

    @Test
    public void callerCancelsAnswerNeedsVipThenAnswerCallsBack() throws Exception {
        MainActivity main = start();
        ShadowChoreographer.setPaused(true);
        String me = UserManager.getInstance().getUser().getUser_id();
        Peer meera = new Peer("11326");
        LocalInvitation invitation = ring(main, meera, me);
        VideoCallActivity ring = (VideoCallActivity) open(main, VideoCallActivity.class);
        AppRun.until(() -> textsOf(ring).contains("Meera"), 30000);
        assertEquals(View.VISIBLE, ring.answerAnim.getVisibility());
        meera.rtm.getRtmCallManager().cancelLocalInvitation(invitation, null);
        AppRun.until(() -> page(ring) != null, 30000);
        assertEquals(FragmentHostActivity.PageType.VideoOpenVIP, page(ring));
        last.pause().stop().destroy();

        Peer riya = new Peer("11328");
        ring(main, riya, me);
        VideoCallActivity ring2 = (VideoCallActivity) open(main, VideoCallActivity.class);
        AppRun.until(() -> ring2.otherUserInfo != null, 30000);
        ring2.answerAnim.performClick();
        AppRun.until(() -> riya.events.contains("refused"), 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pages(ring2).contains(FragmentHostActivity.PageType.RechargeVIP5));
        last.pause().stop().destroy();

        buy("1");
        buy("21");
        Peer sana = new Peer("11329");
        ring(main, sana, me);
        VideoCallActivity ring3 = (VideoCallActivity) open(main, VideoCallActivity.class);
        AppRun.until(() -> ring3.otherUserInfo != null, 30000);
        ring3.answerAnim.performClick();
        AppRun.until(() -> sana.invited.size() > 0, 30000);
        assertEquals(me, sana.invited.get(0).getCallerId());
    }
}
