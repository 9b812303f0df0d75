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

    @Test
    public void callerCancelsAnswerNeedsVipThenAnswerCallsBack() throws Exception {
        MainActivity main = start();
        ShadowChoreographer.setPaused(true);
        String me = UserManager.getInstance().getUser().getUser_id();
        Peer meera = new Peer("11326");
        LocalInvitation invitation = meera.invite(me);
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        VideoCallActivity ring = (VideoCallActivity) open(main);
        AppRun.until(() -> textsOf(ring).contains("Meera"), 10000);
        assertEquals(View.VISIBLE, ring.answerAnim.getVisibility());
        meera.rtm.getRtmCallManager().cancelLocalInvitation(invitation, null);
        AppRun.until(() -> page(ring) != null, 10000);
        assertEquals(FragmentHostActivity.PageType.VideoOpenVIP, page(ring));
        last.pause().stop().destroy();

        Peer riya = new Peer("11328");
        riya.invite(me);
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        VideoCallActivity ring2 = (VideoCallActivity) open(main);
        AppRun.until(() -> ring2.otherUserInfo != null, 10000);
        ring2.answerAnim.performClick();
        AppRun.until(() -> page(ring2) != null && riya.events.contains("refused"), 10000);
        assertEquals(FragmentHostActivity.PageType.RechargeVIP5, page(ring2));
        last.pause().stop().destroy();

        buy("1");
        buy("21");
        Peer sana = new Peer("11329");
        sana.invite(me);
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        VideoCallActivity ring3 = (VideoCallActivity) open(main);
        AppRun.until(() -> ring3.otherUserInfo != null, 10000);
        ring3.answerAnim.performClick();
        AppRun.until(() -> sana.invited.size() > 0, 10000);
        assertEquals(me, sana.invited.get(0).getCallerId());
    }
}
