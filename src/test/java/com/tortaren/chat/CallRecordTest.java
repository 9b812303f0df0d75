/*
 * Checks that a call the peer refuses shows up in the call record with a 24-hour time, and that
 * tapping the row opens that user's profile. The default time zone is set first so the phone's
 * local hour is near 3 pm. After the dial screen closes, the test goes on to Call Record from the
 * Mine tab.
 */
package com.tortaren.chat;

import static com.tortaren.chat.CallRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.call.VideoCallActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.UserProfileActivity;
import com.tortaren.chat.main.social.CallRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;


@RunWith(RobolectricTestRunner.class)
public class CallRecordTest {

    @Test
    public void refusedCallIsListedAndOpensProfile() throws Exception {
        // the phone's clock reads about 3 pm: the record lists the 24-hour time
        int offset = Math.floorMod(15 - java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // The offset is picked in the range -12 to 11 so that the local hour comes out as 15; for
        // example, at 20 UTC, floorMod(15 - 20 + 12, 24) - 12 gives -5, and 20 - 5 = 15.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(offset)));
        MainActivity main = start();
        buy("21");
        Peer riya = new Peer("11328");
        phoneOnCard(main, "Riya").performClick();
        ShadowChoreographer.setPaused(true);
        VideoCallActivity dial = (VideoCallActivity) await(main, VideoCallActivity.class);
        waitFor(() -> !riya.invited.isEmpty(), 30000);
        // The peer refuses through its own RTM client, as a callee would, instead of letting the
        // invitation time out.
        riya.rtm.getRtmCallManager().refuseRemoteInvitation(riya.invited.get(0), null);
        waitFor(dial::isFinishing, 30000);
        // The dial screen is the last one built, and tearing it down stops its ring animations
        // before the choreographer is unpaused.
        last.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);

        main.mineTab.performClick();
        main.mineFragment.cellCallRecord.performClick();
        CallRecordActivity records = (CallRecordActivity) await(main, CallRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.rc_view);
        waitFor(() -> list.getChildCount() == 1 && AppRun.texts(list).contains("Riya"), 30000);
        // The pattern accepts hours 13 to 23 rather than only 15, so that minutes passing between
        // setting the zone and making the call do not break the test.
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).toString().matches(".* (1[3-9]|2[0-3]):\\d\\d:\\d\\d .*"));
        // Starts made while the list loaded are drained, so the next started activity is the one
        // from the row tap.
        pages(records);
        list.getChildAt(0).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
    }
}
