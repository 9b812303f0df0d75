/*
 * Drives VIP payment through the running app under Robolectric. The Mine tab leads to the VIP
 * plans and then the pay page, where billing fails to start. The web route's result page shows
 * failure when it is closed unpaid, and success once ServerStandIn.markPaid marks the order.
 * Helpers find and tap views by exact text, poll while advancing the main looper a second at a
 * time, and read each page's started activities from its shadow.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.PayResultActivity;
import com.tortaren.chat.main.WebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.dialog.PayFragment;
import app.dialog.ReportReasonFragment;
import app.dialog.TipDialog2;
import app.dialog.VipPurchaseFragment;
import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * Depth-first search, children in index order, for the first TextView that is itself VISIBLE
     * and whose text equals the given text exactly. A parent's visibility is not checked, and null
     * comes back when nothing matches.
     */
    static View find(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Waits for the text on the activity's screen and taps it (or the row holding it). */
    static void tap(Activity a, String text) {
        AppRun.until(() -> find(a.getWindow().getDecorView(), text) != null, 10000);
        View v = find(a.getWindow().getDecorView(), text);
        // Climbs from the matched label to the nearest ancestor with a click listener, so a text
        // inside a row clicks the row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static Activity next(Activity from) {
        // Waits until from has started an activity; peek leaves that start queued for
        // AppRun.follow to pick up.
        AppRun.until(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        return AppRun.follow(from);
    }

    /**
     * Empties the queue of activities started from a, so that a later next sees only the start
     * made by the following tap.
     */
    static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }

    /** After an order is paid, the heartbeat's pay notice opens the recharge-success page: waits for it. */
    static Intent rechargeSuccessOpens(Activity any) {
        Intent[] found = {null};
        // The one-slot array lets the lambda keep what it finds. Every poll consumes all queued
        // starts, so starts of other pages are dropped, and the last RechargeSuccess start wins.
        untilTimed(() -> {
            for (Intent i = shadowOf(any).getNextStartedActivity(); i != null; i = shadowOf(any).getNextStartedActivity()) {
                if (i.getSerializableExtra("type") == FragmentHostActivity.PageType.RechargeSuccess) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String texts(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView()).toString();
    }

    /**
     * Precondition: a is a FragmentActivity holding at least one fragment; otherwise the cast or
     * get(0) throws.
     */
    static Fragment page(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(0);
    }

    static void untilTimed(java.util.function.BooleanSupplier condition) {
        // Each poll first advances the main looper by one second of virtual time, so timers and
        // delayed posts fire between checks.
        AppRun.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        }, 40000);
    }

    /** Mine tab → join club → the VIP plans → Continue → the pay page. */
    /** Pays the pay page's order on the web page (only a test marks it paid) and returns the result page once it shows success. */
    static Activity paidOnWeb(Activity pay) {
        tap(pay, "Card / UPI");
        Activity web = next(pay);
        // markPaid takes the value the web page received as start_act_data_one; pressing back
        // afterwards opens the result page.
        assertTrue(ServerStandIn.markPaid(web.getIntent().getStringExtra("start_act_data_one")));
        web.onBackPressed();
        Activity result = next(web);
        untilTimed(() -> result.findViewById(R.id.payresult_suc).getVisibility() == View.VISIBLE);
        return result;
    }

    static Activity vipPayPage(MainActivity main) {
        main.mineTab.performClick();
        main.findViewById(R.id.tv_join_club).performClick();
        Activity vip = next(main);
        assertTrue(page(vip) instanceof VipPurchaseFragment);
        AppRun.until(() -> texts(vip).contains("7 days VIP"), 10000);
        tap(vip, "Continue");
        Activity pay = next(vip);
        assertTrue(page(pay) instanceof PayFragment);
        assertTrue(texts(pay).contains("VIP(7 days VIP)"));
        return pay;
    }

    @Test
    public void vipPlanPaysByBillingOrWebAndStaysUnpaid() {
        Activity pay = vipPayPage((MainActivity) AppRun.start());

        tap(pay, "Google Play");
        Activity tip = next(pay);
        assertTrue(texts(tip).contains("Google Payment Init Failure ,Please Open Google Store And Try Again."));

        tap(pay, "Card / UPI");
        Activity web = next(pay);
        assertTrue(web instanceof WebPageActivity);
        web.findViewById(R.id.img_close).performClick();
        Activity result = next(web);
        assertTrue(result instanceof PayResultActivity);
        untilTimed(() -> result.findViewById(R.id.payresult).getVisibility() == View.VISIBLE);
        assertTrue(texts(result).contains("Payment failed"));
        assertEquals(0, UserManager.getInstance().getUser().getIs_vip());

        // Starts made earlier from pay may still be queued. Draining them makes next wait for the
        // report page that tv_pay opens.
        drain(pay);
        pay.findViewById(R.id.tv_pay).performClick();
        Activity issue = next(pay);
        assertTrue(page(issue) instanceof ReportReasonFragment);
        issue.findViewById(R.id.tv_confirm).performClick();
        AppRun.until(issue::isFinishing, 10000);
    }

    @Test
    public void paidOrderShowsSuccessAndTheHeartbeatOpensRechargeSuccess() {
        MainActivity main = (MainActivity) AppRun.start();
        Activity result = paidOnWeb(vipPayPage(main));
        assertTrue(texts(result).contains("Payment successful"));

        // The notice is started from main, not from the pay or result page, so main's queue is the
        // one searched.
        Intent notice = rechargeSuccessOpens(main);
        Activity success = Robolectric.buildActivity(FragmentHostActivity.class, notice).setup().get();
        assertTrue(page(success) instanceof TipDialog2);
        // the heartbeat reloads the user as it opens the page: the VIP flag comes with that answer
        untilTimed(() -> UserManager.getInstance().getUser().getIs_vip() == 1);
    }
}
