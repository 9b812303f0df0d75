package com.tortaren.chat;

import static com.tortaren.chat.PaymentJobsTest.next;
import static com.tortaren.chat.PaymentJobsTest.page;
import static com.tortaren.chat.PaymentJobsTest.tap;
import static com.tortaren.chat.PaymentJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.social.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.dialog.AddFriendDialog;
import app.dialog.CoinRechargeFragment;
import app.dialog.PayFragment;

/** Adding a friend without enough coins: the coin plans, their pay page, and the add once coins are paid. */
@RunWith(RobolectricTestRunner.class)
public class CoinRechargeTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void addFriendWithoutCoinsOpensCoinPlansAndTheirPayPage() throws Exception {
        MainActivity main = (MainActivity) AppRun.start();
        String me = UserManager.getInstance().getUser().getUser_id();
        Activity profile = UserProfileTest.ashasProfile(main);
        profile.findViewById(R.id.fl_sayhi).performClick();
        ChatActivity chat = (ChatActivity) AppRun.follow(profile);
        AppRun.until(() -> chat.lockFragment.isVisible(), 5000);

        // from the chat to her profile settings: a note name needs a friend, so the add-friend page opens
        chat.findViewById(R.id.nav_person).performClick();
        FragmentHostActivity add = (FragmentHostActivity) FriendsTest.addFriendPage(next(chat), "Asha");
        assertTrue(page(add) instanceof AddFriendDialog);
        AppRun.until(() -> texts(add).contains("With only 20 coins , you can add him/her to your friend list and start chatting.He/She is waiting for you~"), 5000);

        // no coins: the coin plans the server sells
        add.findViewById(R.id.tv_ok).performClick();
        FragmentHostActivity coins = (FragmentHostActivity) next(add);
        assertTrue(page(coins) instanceof CoinRechargeFragment);
        assertEquals("11325", ((CoinRechargeFragment) page(coins)).startData);
        AppRun.until(() -> texts(coins).contains("₹999"), 10000);
        assertTrue(texts(coins), AppRun.texts(coins.getWindow().getDecorView()).containsAll(Arrays.asList("100", "₹99", "550", "₹499", "1200")));
        coins.findViewById(R.id.tv_confirm).performClick();
        Activity pay = next(coins);
        assertTrue(page(pay) instanceof PayFragment);
        assertTrue(texts(pay), texts(pay).contains("Coin(100 coins)"));
        tap(pay, "Google Play");
        assertTrue(texts(next(pay)).contains("Google Payment Init Failure ,Please Open Google Store And Try Again."));
        assertEquals(0, UserManager.getInstance().getUser().getY_coin());

        // a plan picked from the grid opens its pay page at once
        add.findViewById(R.id.tv_ok).performClick();
        Activity again = next(add);
        tap(again, "550");
        assertTrue(texts(next(again)).contains("Coin(550)"));

        // once a coin order is paid, the add goes through, costs its fee and unlocks the chat
        ChatTest.buy(me, "11");
        AppRun.until(() -> UserManager.getInstance().getUser().getY_coin() == 100, 5000);
        add.findViewById(R.id.tv_ok).performClick();
        AppRun.until(() -> !chat.lockFragment.isVisible() && UserManager.getInstance().getUser().getY_coin() == 80, 5000);
    }
}
