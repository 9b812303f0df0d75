/*
 * Drives the gift flow end to end under Robolectric. A profile's gift button first leads to a VIP
 * gate; after a web payment it leads to the gift panel, then a diamond recharge, a gift sent into
 * chat, a cheaper plan offered when diamonds fall short, and finally a diamond-for-VIP exchange
 * from the Mine tab. The helpers share one pattern: a click records a started Intent on the shadow
 * activity, started polls those Intents until a predicate matches, and next builds and sets up the
 * matching activity so the test can keep tapping it. Balances are checked by polling UserManager's
 * user after each payment.
 */
package com.tortaren.chat;

import static com.tortaren.chat.PaymentJobsTest.page;
import static com.tortaren.chat.PaymentJobsTest.paidOnWeb;
import static com.tortaren.chat.PaymentJobsTest.rechargeSuccessOpens;
import static com.tortaren.chat.PaymentJobsTest.tap;
import static com.tortaren.chat.PaymentJobsTest.texts;
import static com.tortaren.chat.PaymentJobsTest.untilTimed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.social.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.dialog.DiamondRechargeFragment;
import app.dialog.GiftFragment;
import app.dialog.VipPurchaseFragment;

@RunWith(RobolectricTestRunner.class)
public class GiftJobTest {

    /** Pays the pay page's order on the web page: only this test marks it paid on the server. */
    static void payOnWeb(Activity pay) {
        rechargeSuccessOpens(paidOnWeb(pay));
    }

    /** The user's pull on the home list (it loads on a pull). */
    static boolean pull(View v) {
        // Depth-first search through the view tree. The first shown SwipeToLoadLayout gets
        // setRefreshing(true), which starts its load. A layout that is not shown is passed over,
        // and its children are searched instead.
        if (v instanceof SwipeToLoadLayout && v.isShown()) {
            ((SwipeToLoadLayout) v).setRefreshing(true);
            return true;
        }
        // The loop condition re-checks instanceof on every round, so a leaf view ends the loop at
        // once. It returns as soon as one subtree reports a pull, so at most one layout is
        // refreshed.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (pull(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The next page the app starts, past the main screen's timed pop-ups (NearBy, BindPhone, InviteBonus). */
    static Activity next(Activity from) {
        // Intents with no component, and those for the three pop-up page types, are rejected.
        // Because started drains the queue while it searches, those rejected Intents are gone for
        // any later call.
        Intent i = started(from, x -> x.getComponent() != null && !Arrays.asList(FragmentHostActivity.PageType.NearBy,
                FragmentHostActivity.PageType.BindPhone, FragmentHostActivity.PageType.InviteBonus).contains(x.getSerializableExtra("type")));
        try {
            // The class is looked up by the name in the Intent and built with that same Intent, so
            // extras such as the page type reach the new activity. setup runs it through create,
            // start and resume.
            return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the page the activity starts that the test looks for. */
    static Intent started(Activity from, java.util.function.Predicate<Intent> which) {
        // A one-element array lets the lambda store the match it finds.
        Intent[] found = {null};
        AppRun.until(() -> {
            // Each poll drains queued Intents until one passes which, discarding the ones that
            // fail. It stops at the first match, so any Intents after it stay queued.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                found[0] = which.test(i) ? i : null;
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    static Activity giftPanel(Activity profile) {
        // The same button leads to the VIP gate or to the gift panel, depending on the user's VIP
        // state; next returns whichever page was started.
        profile.findViewById(R.id.img_gift).performClick();
        return next(profile);
    }

    @Test
    public void giftPanelBehindVipAndDiamondsSendsTheGiftThenDiamondsBuyVip() {
        MainActivity main = (MainActivity) AppRun.start();
        pull(main.getWindow().getDecorView());
        tap(main, "Asha");
        Activity profile = next(main);
        Activity gate = giftPanel(profile);
        assertTrue(page(gate) instanceof VipPurchaseFragment);
        assertTrue(texts(gate).contains("Only VIP users can send the gift"));
        // The plan text arrives after loading, so the test waits for it before tapping Continue.
        AppRun.until(() -> texts(gate).contains("7 days VIP"), 10000);
        tap(gate, "Continue");
        payOnWeb(next(gate));
        untilTimed(() -> UserManager.getInstance().getUser().getIs_vip() == 1);

        Activity gifts = giftPanel(profile);
        assertTrue(page(gifts) instanceof GiftFragment);
        tap(gifts, "Rose");
        untilTimed(() -> true);
        // With no diamonds, tv_add starts the diamond recharge page instead of sending the gift.
        gifts.findViewById(R.id.tv_add).performClick();
        Activity diamonds = next(gifts);
        assertTrue(page(diamonds) instanceof DiamondRechargeFragment);
        tap(diamonds, "₹449");
        Activity pay = next(diamonds);
        // The ₹449 pack is the 500-diamond order; after payment the balance must read exactly 500.
        assertTrue(texts(pay).contains("Diamond(500 diamonds)"));
        payOnWeb(pay);
        untilTimed(() -> UserManager.getInstance().getUser().getDiamond() == 500);

        gifts = giftPanel(profile);
        assertTrue(texts(gifts).contains("500"));
        tap(gifts, "Rose");
        untilTimed(() -> true);
        gifts.findViewById(R.id.tv_add).performClick();
        // 2048: the profile opens the gift panel for that result (receiveResult would take a later pop-up's code).
        shadowOf(profile).callOnActivityResult(2048, shadowOf(gifts).getResultCode(), shadowOf(gifts).getResultIntent());
        // The returned gift result makes the profile start ChatActivity with non-empty message
        // content. The balance then drops from 500 to 490, so the Rose costs 10 diamonds here.
        Intent chat = started(profile, i -> new ComponentName(profile, ChatActivity.class).equals(i.getComponent()));
        assertTrue(chat.getStringExtra("messagecontent").length() > 0);
        untilTimed(() -> UserManager.getInstance().getUser().getDiamond() == 490);

        // too few diamonds for a car: Confirm on the preselected plan (the first) pays that plan's price, not ₹449
        gifts = giftPanel(profile);
        tap(gifts, "Car");
        untilTimed(() -> true);
        gifts.findViewById(R.id.tv_add).performClick();
        Activity more = next(gifts);
        AppRun.until(() -> texts(more).contains("₹99"), 10000);
        // ll_bottom_container is tapped as the Confirm area. The next page must show the
        // preselected ₹99 plan and not the ₹449 pack bought earlier.
        more.findViewById(R.id.ll_bottom_container).performClick();
        Activity confirmed = next(more);
        assertTrue(texts(confirmed), texts(confirmed).contains("₹99") && !texts(confirmed).contains("₹449"));

        main.mineTab.performClick();
        main.findViewById(R.id.cell_task).performClick();
        // The task cell starts FragmentHostActivity with type RechargeVIP6, and the test builds
        // the page from that Intent.
        Activity exchange = Robolectric.buildActivity(FragmentHostActivity.class,
                started(main, i -> i.getSerializableExtra("type") == FragmentHostActivity.PageType.RechargeVIP6)).setup().get();
        AppRun.until(() -> texts(exchange).contains("7 days VIP"), 10000);
        exchange.findViewById(R.id.tv_confirm).performClick();
        Activity done = next(exchange);
        assertTrue(texts(done).contains("Exchange VIP Successful!"));
        // The Car offer was never paid, so the balance is still 490; exchanging for 7 days VIP
        // leaves 190, which means the exchange cost 300 diamonds.
        untilTimed(() -> UserManager.getInstance().getUser().getDiamond() == 190);
        assertEquals(1, UserManager.getInstance().getUser().getIs_vip());
    }
}
