package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import server.ServerStandIn;

/** Phone binding with an SMS code, offered to VIP users without a phone on the Mine tab. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the rules need a user without a phone: they run before the binding
public class PhoneBindTest {

    /**
     * Buys VIP for the current user (a paid order, as only a test may), then opens the Mine tab: a VIP without a phone
     * is offered the Bind phone page (once a day); the tab also refreshes the profile, so a second visit sees the VIP.
     */
    static FragmentHostActivity bindPage(MainActivity main) throws IOException {
        String me = UserManager.getInstance().getUser().getUser_id();
        String order = AnchorJobsTest.post("/pay/create", "user_id=" + me + "&fee_type_id=1").get("order_no").getAsString();
        assertTrue(ServerStandIn.markPaid(order));
        main.nearbyTab.performClick();
        main.mineTab.performClick();
        AppRun.until(() -> UserManager.getInstance().getUser().getIs_vip() == 1, 5000);
        main.nearbyTab.performClick();
        main.mineTab.performClick();
        FragmentHostActivity page = (FragmentHostActivity) AppRun.follow(main);
        assertEquals(FragmentHostActivity.PageType.BindPhone, page.pageType);
        return page;
    }

    static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bindWithTheSmsCode() throws IOException {
        MainActivity main = (MainActivity) AppRun.start();
        String me = UserManager.getInstance().getUser().getUser_id();
        FragmentHostActivity page = bindPage(main);
        ((EditText) page.findViewById(R.id.et_number)).setText("9876543210");
        TextView getCode = page.findViewById(R.id.tv_get_code);
        getCode.performClick();
        assertEquals("60s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        tick(1);
        assertEquals("59s", getCode.getText().toString());

        AppRun.until(() -> ServerStandIn.smsCode(me, "919876543210") != null, 5000);
        ((EditText) page.findViewById(R.id.et_verify)).setText(ServerStandIn.smsCode(me, "919876543210"));
        page.findViewById(R.id.tv_ok).performClick();
        AppRun.until(page::isFinishing, 5000);
        assertEquals("9876543210", AnchorJobsTest.post("/user/get_user_info", "user_id=" + me).get("phone_number").getAsString());
    }

    @Test
    public void bindRules() throws IOException {
        MainActivity main = (MainActivity) AppRun.start();
        String me = UserManager.getInstance().getUser().getUser_id();
        // Not a VIP: the Mine tab offers no binding.
        main.mineTab.performClick();
        assertNull(AppRun.follow(main));
        FragmentHostActivity page = bindPage(main);
        EditText number = page.findViewById(R.id.et_number);
        TextView getCode = page.findViewById(R.id.tv_get_code);

        number.setText("98765");
        getCode.performClick();
        tick(0);
        assertEquals("Wrong Phone Number", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());

        number.setText("9123456780");
        getCode.performClick();
        AppRun.until(() -> ServerStandIn.smsCode(me, "919123456780") != null, 5000);
        String wrong = String.format("%04d", (Integer.parseInt(ServerStandIn.smsCode(me, "919123456780")) + 1) % 10000);
        ((EditText) page.findViewById(R.id.et_verify)).setText(wrong);
        page.findViewById(R.id.tv_ok).performClick();
        AppRun.until(() -> "Error，try later".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(page.isFinishing());

        // The one-second tick counts down to 0, and the button comes back.
        tick(60);
        assertEquals("Get Code", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }
}
