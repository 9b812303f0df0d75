package com.tortaren.chat;

import static com.tortaren.chat.PaymentJobsTest.next;
import static com.tortaren.chat.PaymentJobsTest.page;
import static com.tortaren.chat.PaymentJobsTest.rechargeSuccessOpens;
import static com.tortaren.chat.PaymentJobsTest.tap;
import static com.tortaren.chat.PaymentJobsTest.texts;
import static com.tortaren.chat.PaymentJobsTest.untilTimed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.social.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.DiamondRechargeFragment;
import app.dialog.GiftFragment;
import app.dialog.VipPurchaseFragment;
import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GiftJobTest {

    /** Pays the pay page's order on the web page: only this test marks it paid on the server. */
    static void payOnWeb(Activity pay) {
        tap(pay, "Card / UPI");
        Activity web = next(pay);
        assertTrue(ServerStandIn.markPaid(web.getIntent().getStringExtra("start_act_data_one")));
        web.onBackPressed();
        Activity result = next(web);
        untilTimed(() -> result.findViewById(R.id.payresult_suc).getVisibility() == View.VISIBLE);
        rechargeSuccessOpens(result);
    }

    /** The user's pull on the home list (it loads on a pull). */
    static boolean pull(View v) {
        if (v instanceof SwipeToLoadLayout && v.isShown()) {
            ((SwipeToLoadLayout) v).setRefreshing(true);
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (pull(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    static Activity giftPanel(Activity profile) {
        profile.findViewById(R.id.img_gift).performClick();
        return next(profile);
    }

    @Test
    public void giftPanelBehindVipAndDiamondsSendsTheGiftThenDiamondsBuyVip() {
        // The application asks for the config before a test can point it at the server stand-in: ask again.
        AppRun.server();
        UserManager.getInstance().requestAppConfig(null);
        AppRun.until(() -> UserManager.getInstance().appConfigVos != null && UserManager.getInstance().appConfigVos.getExchange_vip() == 1, 10000);
        MainActivity main = (MainActivity) AppRun.start();
        pull(main.getWindow().getDecorView());
        tap(main, "Asha");
        Activity profile = next(main);
        Activity gate = giftPanel(profile);
        assertTrue(page(gate) instanceof VipPurchaseFragment);
        assertTrue(texts(gate).contains("Only VIP users can send the gift"));
        tap(gate, "Continue");
        payOnWeb(next(gate));
        untilTimed(() -> UserManager.getInstance().getUser().getIs_vip() == 1);

        Activity gifts = giftPanel(profile);
        assertTrue(page(gifts) instanceof GiftFragment);
        tap(gifts, "Rose");
        untilTimed(() -> true);
        gifts.findViewById(R.id.tv_add).performClick();
        Activity diamonds = next(gifts);
        assertTrue(page(diamonds) instanceof DiamondRechargeFragment);
        tap(diamonds, "₹449");
        Activity pay = next(diamonds);
        assertTrue(texts(pay).contains("Diamond(500 diamonds)"));
        payOnWeb(pay);
        untilTimed(() -> UserManager.getInstance().getUser().getDiamond() == 500);

        gifts = giftPanel(profile);
        assertTrue(texts(gifts).contains("500"));
        tap(gifts, "Rose");
        untilTimed(() -> true);
        gifts.findViewById(R.id.tv_add).performClick();
        shadowOf(profile).receiveResult(gifts.getIntent(), shadowOf(gifts).getResultCode(), shadowOf(gifts).getResultIntent());
        AppRun.until(() -> shadowOf(profile).peekNextStartedActivity() != null, 10000);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("messagecontent").length() > 0);
        untilTimed(() -> UserManager.getInstance().getUser().getDiamond() == 490);

        main.mineTab.performClick();
        main.findViewById(R.id.cell_task).performClick();
        Activity exchange = next(main);
        AppRun.until(() -> texts(exchange).contains("7 days VIP"), 10000);
        exchange.findViewById(R.id.tv_confirm).performClick();
        Activity done = next(exchange);
        assertTrue(texts(done).contains("Exchange VIP Successful!"));
        untilTimed(() -> UserManager.getInstance().getUser().getDiamond() == 190);
        assertEquals(1, UserManager.getInstance().getUser().getIs_vip());
    }
}
