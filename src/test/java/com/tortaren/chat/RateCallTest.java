/*
 * Drives a paid video call past two minutes under Robolectric, closes it through the leave
 * confirmation, and fills in the rating page that follows. The helpers start, buy, connect, pages,
 * build, startedPage, waitFor and post come from CallRun by static import, and the steps keep the
 * call screen's own order: buy, connect, tick, close, confirm, rate. The test ends by polling the
 * server's comment list for the submitted text and tag.
 */
package com.tortaren.chat;

import static com.tortaren.chat.CallRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.tortaren.chat.call.VideoCallActivity2;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.widget.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateCallTest {

    @Test
    public void leavingAfterTwoMinutesOpensTheRating() throws Exception {
        MainActivity main = start();
        buy("22");
        buy("1");
        Peer meera = new Peer("11326");
        VideoCallActivity2 call = connect(main, meera, "Meera", 11326);
        // Each pass moves the main looper clock on by 5 s, so 60 passes allow up to 300 s, and the
        // loop ends early once callSeconds passes 120.
        for (int i = 0; i < 60 && call.callSeconds <= 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor(() -> true, 300);
        }
        pages(call);
        call.closeBtn.performClick();
        // Closing starts the leave confirmation for a result. The test builds that page itself,
        // taps confirm, and hands its result code and intent back to the call activity, which then
        // goes on to the rating page.
        ShadowActivity.IntentForResult request = shadowOf(call).getNextStartedActivityForResult();
        Activity confirm = build(request.intent);
        confirm.findViewById(R.id.tv_confirm).performClick();
        shadowOf(call).receiveResult(request.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        Activity rating = build(startedPage(call, FragmentHostActivity.PageType.Comment));
        waitFor(() -> ((TextView) rating.findViewById(R.id.tv_duration)).getText().toString().contains("seconds"), 30000);
        ((TextView) rating.findViewById(R.id.et_reason)).setText("Lovely talk");
        // a tag tapped twice is taken back; only Travel goes with the comment
        FlowLayout tags = rating.findViewById(R.id.fl_tag);
        // At least two tags must exist, because indices 0 and 1 are both tapped below.
        waitFor(() -> tags.getChildCount() > 1, 30000);
        tags.getChildAt(0).performClick();
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        rating.findViewById(R.id.tv_confirm).performClick();
        // The comment is sent over the network, so the check polls the comment list for user
        // 11326, and a failed request is rethrown as an AssertionError.
        waitFor(() -> {
            try {
                String comments = post("/video/getComment", "user_id=11326");
                return comments.contains("Lovely talk") && comments.contains("Travel") && !comments.contains("Music");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 30000);
    }
}
