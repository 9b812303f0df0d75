/*
 * Exercises the in-call screen after a purchase and a connection to a peer: it sends a chat
 * comment, sends a gift through the gift page, toggles the beauty button, opens the report and
 * recharge pages, and leaves through a confirmation page. answerPage handles pages started for a
 * result. It takes the pending request, builds that page, lets the test act on it, and then feeds
 * the page's result code and Intent back to the call screen as if the page had returned.
 */
package com.tortaren.chat;

import static com.tortaren.chat.CallRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.tortaren.chat.call.VideoCallActivity2;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.dialog.GiftFragment;

@RunWith(RobolectricTestRunner.class)
public class InCallTest {

    /** Taps the button, opens the page it starts for a result, lets `act` finish it, and hands its result back. */
    static void answerPage(VideoCallActivity2 call, View button, java.util.function.Consumer<Activity> act) {
        pages(call);
        button.performClick();
        ShadowActivity.IntentForResult request = shadowOf(call).getNextStartedActivityForResult();
        Activity page = build(request.intent);
        act.accept(page);
        // receiveResult matches the result to the request Intent, so the call screen's
        // onActivityResult sees the original request.
        shadowOf(call).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void chatGiftBeautyReportRechargeAndLeaveWithConfirmation() throws Exception {
        MainActivity main = start();
        buy("21");
        Peer meera = new Peer("11326");
        VideoCallActivity2 call = connect(main, meera, "Meera", 11326);

        call.findViewById(R.id.btn_comment).performClick();
        call.commentView.input.setText("hello there");
        call.commentView.getChildAt(1).performClick();
        waitFor(() -> meera.events.stream().anyMatch(text -> text.contains("hello there")), 30000);
        // Only the sent comment is listed, so the chat log holds exactly one item.
        assertEquals(1, call.chatLog.getAdapter().getItemCount());

        answerPage(call, call.btnGift, gifts -> {
            GiftFragment page = (GiftFragment) ((androidx.fragment.app.FragmentActivity) gifts).getSupportFragmentManager().getFragments().get(0);
            waitFor(() -> !page.gifts.isEmpty(), 30000);
            gifts.findViewById(R.id.tv_add).performClick();
        });
        // The gift shows as one view in giftGroup and reaches the peer as an event containing
        // "gift".
        waitFor(() -> call.giftGroup.getChildCount() == 1 && meera.events.stream().anyMatch(text -> text.contains("gift")), 30000);

        call.btnMagic.performClick();
        // One tap on the beauty toggle leaves it not activated.
        assertTrue(!call.btnMagic.isActivated());
        pages(call);
        call.complaintBtn.performClick();
        assertEquals(FragmentHostActivity.PageType.Report, page(call));
        // Takes the report page's Intent off the queue so it is not seen again by the recharge
        // check.
        shadowOf(call).getNextStartedActivity();
        call.rechargeText.performClick();
        assertEquals(FragmentHostActivity.PageType.RechargeDimond, page(call));
        shadowOf(call).getNextStartedActivity();

        answerPage(call, call.closeBtn, confirm -> {
            assertEquals(FragmentHostActivity.PageType.LeaveConfirm, confirm.getIntent().getSerializableExtra("type"));
            confirm.findViewById(R.id.tv_confirm).performClick();
        });
        // Confirming on the leave page finishes the call screen.
        assertTrue(call.isFinishing());
    }
}
