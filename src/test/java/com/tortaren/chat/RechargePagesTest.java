/*
 * Walks the recharge and VIP purchase paths from the main screen under Robolectric. Each test
 * opens a page and taps through it with the next, page, tap and texts helpers of PaymentJobsTest,
 * then asserts which activity or hosted fragment each step shows. Most tests end on the pay page
 * with the product named in its text. AppRun starts the app and polls, and user state comes from
 * UserManager. The wallet test also creates orders on the server before it opens the history, so
 * the list reflects those calls.
 */
package com.tortaren.chat;

import static com.tortaren.chat.PaymentJobsTest.next;
import static com.tortaren.chat.PaymentJobsTest.page;
import static com.tortaren.chat.PaymentJobsTest.tap;
import static com.tortaren.chat.PaymentJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.DiamondRechargeActivity;
import com.tortaren.chat.main.profile.IncomeActivity;
import com.tortaren.chat.main.profile.RechargeActivity;
import com.tortaren.chat.main.profile.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

import app.chat.core.remote.api.model.LimitOfferEvent;
import app.dialog.LimitOfferDialog;
import app.dialog.PayFragment;
import app.dialog.RechargeTipDialog;
import app.dialog.VipExchangeDialog;
import app.dialog.VipPurchaseFragment;

@RunWith(RobolectricTestRunner.class)
public class RechargePagesTest {

    @Test
    public void inviteBonusOpensTheRechargeOfferAndItsPayPage() {
        MainActivity main = (MainActivity) AppRun.start();
        // Idling the main looper for 6 s lets delayed start-up work run, after which the next
        // started activity is expected to host RechargeTipDialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Activity bonus = next(main);
        assertTrue(page(bonus) instanceof RechargeTipDialog);
        tap(bonus, "Recharge");
        Activity recharge = next(bonus);
        assertTrue(recharge instanceof com.tortaren.chat.main.recharge.RechargeActivity);
        // Confirming here is expected to lead to a pay page whose text names Diamond(500).
        recharge.findViewById(R.id.tv_confirm).performClick();
        Activity pay = next(recharge);
        assertTrue(page(pay) instanceof PayFragment);
        assertTrue(texts(pay).contains("Diamond(500)"));
    }

    @Test
    public void walletShowsBalanceDiamondPlansBehindVipAndIncome() throws Exception {
        MainActivity main = (MainActivity) AppRun.start();
        main.mineTab.performClick();
        main.findViewById(R.id.cell_Wallet).performClick();
        Activity wallet = next(main);
        assertTrue(wallet instanceof WalletActivity);
        // A new user's diamond balance starts at 0.
        assertEquals("0", ((android.widget.TextView) wallet.findViewById(R.id.tv_diamond_amount)).getText().toString());
        tap(wallet, "Add cash");
        Activity diamonds = next(wallet);
        assertTrue(diamonds instanceof DiamondRechargeActivity);
        // The plans load asynchronously, so the test waits for a price to appear before tapping.
        AppRun.until(() -> texts(diamonds).contains("₹449"), 10000);
        tap(diamonds, "Add diamonds");
        // Without VIP, Add diamonds leads to the VIP purchase gate instead of a payment.
        Activity gate = next(diamonds);
        assertTrue(page(gate) instanceof VipPurchaseFragment);
        assertTrue(texts(gate).contains("You need to become a VIP firstly"));
        // a paid order of 100 diamonds, then an unpaid one of 500: the history lists both, newest first, each with its state
        String me = UserManager.getInstance().getUser().getUser_id();
        ChatTest.buy(me, "21");
        AnchorJobsTest.post("/pay/create", "user_id=" + me + "&fee_type_id=22");
        tap(diamonds, "Recharge history");
        IncomeActivity income = (IncomeActivity) next(diamonds);
        // The history is read only once exactly two rows are laid out, so both orders created
        // above are present before rows 0 and 1 are checked.
        AppRun.until(() -> FriendsTest.laidOut(income.getWindow().getDecorView()).getChildCount() == 2, 10000);
        assertTrue(AppRun.texts(income.incomeList.getChildAt(0)).containsAll(Arrays.asList("+500", "Pending")));
        assertTrue(AppRun.texts(income.incomeList.getChildAt(1)).containsAll(Arrays.asList("+100", "Completed")));
    }

    @Test
    public void exchangeWithoutDiamondsOpensRechargeWithVipPlans() {
        // The application asks for the config before a test can point it at the server stand-in: ask again.
        AppRun.server();
        // Passing null asks for the config without a callback. The test then polls until
        // appConfigVos arrives with exchange_vip equal to 1, the state in which the Mine tab's
        // task cell is expected to be visible.
        UserManager.getInstance().requestAppConfig(null);
        AppRun.until(() -> UserManager.getInstance().appConfigVos != null && UserManager.getInstance().appConfigVos.getExchange_vip() == 1, 10000);
        MainActivity main = (MainActivity) AppRun.start();
        main.mineTab.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cell_task).getVisibility());
        main.findViewById(R.id.cell_task).performClick();
        Activity exchange = next(main);
        assertTrue(page(exchange) instanceof VipExchangeDialog);
        AppRun.until(() -> texts(exchange).contains("7 days VIP"), 10000);
        // Confirming the exchange opens main.profile.RechargeActivity, not the main.recharge one
        // of the first test, and there a VIP plan is picked by its text.
        exchange.findViewById(R.id.tv_confirm).performClick();
        Activity recharge = next(exchange);
        assertTrue(recharge instanceof RechargeActivity);
        tap(recharge, "30 days VIP");
        recharge.findViewById(R.id.tv_confirm).performClick();
        Activity pay = next(recharge);
        assertTrue(texts(pay).contains("VIP(30 days VIP)"));
    }

    @Test
    public void limitedOfferCountsDownWithTheTickAndOpensItsPayPage() {
        MainActivity main = (MainActivity) AppRun.start();
        // nothing in the app posts the offer event (a remote push): the test posts it
        EventBus.getDefault().post(new LimitOfferEvent());
        Activity offer = next(main);
        assertTrue(page(offer) instanceof LimitOfferDialog);
        AppRun.until(() -> texts(offer).contains("Welcome offer"), 10000);
        // After 2 s of looper time, both views must match UserManager's countdown, each formatted
        // to two digits; for example, 5 minutes shows as 05.
        TextView minutes = offer.findViewById(R.id.tv_minite);
        TextView seconds = offer.findViewById(R.id.tv_second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(String.format("%02d", UserManager.getInstance().getCountMinute()), minutes.getText().toString());
        assertEquals(String.format("%02d", UserManager.getInstance().getCountSecond()), seconds.getText().toString());
        // The rl_btn area, not a text view, starts the payment for the offer.
        offer.findViewById(R.id.rl_btn).performClick();
        Activity pay = next(offer);
        assertTrue(texts(pay).contains("VIP(Welcome offer)"));
    }
}
