/*
 * Three incoming calls from three peers. The first caller cancels while the phone rings, which
 * opens the VideoOpenVIP page. The second call is answered without VIP; the caller gets "refused",
 * and RechargeVIP5 opens. After two purchases, answering the third call places a call back to that
 * peer with this user as the caller.
 */
package com.tortaren.chat;

import static com.tortaren.chat.CallRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tortaren.chat.call.VideoCallActivity;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;


import com.tortaren.chat.account.UserManager;

import io.agora.rtm.LocalInvitation;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Test
    public void callerCancelsAnswerNeedsVipThenAnswerCallsBack() throws Exception {
        MainActivity main = start();
        // Pauses frame callbacks for the rest of the test.
        ShadowChoreographer.setPaused(true);
        String me = UserManager.getInstance().getUser().getUser_id();
        Peer meera = new Peer("11326");
        LocalInvitation invitation = meera.invite(me);
        // Waits until the main screen starts the ringing VideoCallActivity.
        VideoCallActivity ring = (VideoCallActivity) await(main, VideoCallActivity.class);
        waitFor(() -> textsOf(ring).contains("Meera"), 30000);
        assertEquals(View.VISIBLE, ring.answerAnim.getVisibility());
        meera.rtm.getRtmCallManager().cancelLocalInvitation(invitation, null);
        startedPage(ring, FragmentHostActivity.PageType.VideoOpenVIP);
        // Tears down the page that startedPage opened before the next call rings.
        last.pause().stop().destroy();

        Peer riya = new Peer("11328");
        riya.invite(me);
        VideoCallActivity ring2 = (VideoCallActivity) await(main, VideoCallActivity.class);
        waitFor(() -> ring2.otherUserInfo != null, 30000);
        ring2.answerAnim.performClick();
        // Answering without VIP sends "refused" to the caller.
        waitFor(() -> riya.events.contains("refused"), 30000);
        startedPage(ring2, FragmentHostActivity.PageType.RechargeVIP5);
        last.pause().stop().destroy();

        buy("1");
        buy("21");
        Peer sana = new Peer("11329");
        sana.invite(me);
        VideoCallActivity ring3 = (VideoCallActivity) await(main, VideoCallActivity.class);
        waitFor(() -> ring3.otherUserInfo != null, 30000);
        ring3.answerAnim.performClick();
        waitFor(() -> sana.invited.size() > 0, 30000);
        // The peer receives an invitation whose caller is this user, so answering placed a new
        // call back rather than joining the peer's call.
        assertEquals(me, sana.invited.get(0).getCallerId());
    }
}
