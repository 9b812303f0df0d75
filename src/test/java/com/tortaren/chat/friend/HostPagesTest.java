/*
 * Checks the page hosts FragmentHostActivity and ContainerActivity. Every PageType and every
 * ContainerType is started through its host's startPage and followed, and the simple class name of
 * the fragment each shows is joined into one string that must equal PAGES in enum order. Further
 * tests check the redirects a host applies before showing a page: the VIP gate once the day's
 * friend adds are used up, and a Tip when a user with sex 1 asks for VIP. They also check that a
 * container finishes with a result code for its caller.
 */
package com.tortaren.chat.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import app.util.DateUtils;

import com.tortaren.chat.AppRun;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity.PageType;
import com.tortaren.chat.main.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostPagesTest {

    /** Each type's page for a new (male, non-VIP) user; Call is never started. */
    private static final String PAGES = "Gift GiftFragment, Lock AddFriendFragment, AddFriend AddFriendDialog,"
            + " NearBy RecommendFragment, AccountInfo AccountInfoFragment, Date DatePickerDialog, Report ReportFragment,"
            + " Blacklist BlockUserFragment, Update DownloadDialog, RechargeCoin CoinRechargeFragment,"
            + " RechargeVIP VipRechargeDialog, RechargeDimond VipPurchaseFragment, Payway PayFragment, Call -,"
            + " Zhubo HomeRedirectFragment, Blocked UninstallFragment, Tip TipDialog, PayError ReportReasonFragment,"
            + " SexChange GenderDialog, Sex SexEditFragment, Country CountryPickerDialog, RechargeSuccess TipDialog2,"
            + " Reward RewardPromptFragment, LimitedOffer LimitOfferDialog, reachvideolimit VideoTipDialog,"
            + " RechargeVIP2 VipPopDialog, RechargeVIP3 VipCallDialog, RechargeVIP4 VipPayFragment,"
            + " RechargeVIP5 VipPurchaseFragment, RechargeVIP6 VipExchangeDialog, RechargeVIP7 VipPurchaseFragment,"
            + " RechargeResult DelayedConfirmFragment, BindPhone PhoneBindFragment, WinGame WinRewardDialog,"
            + " BetNoDiamond ExchangeConfirmDialog, Comment CommentDialog, OtherPartyBusy VideoCallFragment,"
            + " LeaveConfirm ConfirmDialogFragment, VideoOpenVIP VipPurchaseFragment, InviteBonus RechargeTipDialog,"
            + " SigninBonus CheckInDialog, NPBX CommentFragment, ChatUp GiftAnimFragment, Heartbeat IntimacyDialog,"
            + " Guardian GuardianDialog, Intimacy TipFragment, Rank RankTabFragment,"
            + " Gift GiftFragment, AddFriend AddFriendDialog, NearBy RecommendFragment, NoFace OkDialogFragment,"
            + " Zhubo HomeRedirectFragment, ChatUp GiftAnimFragment";

    /**
     * Earlier started intents are cleared first, so the following follow can only pick up this
     * page. A type that starts nothing returns null, which is how Call shows as -. For a real
     * host, the method waits for currentFragment and idles once so the fragment is attached before
     * its visibility is checked.
     */
    private static FragmentHostActivity open(Activity from, PageType type) {
        shadowOf(from).clearNextStartedActivities();
        FragmentHostActivity.startPage(from, type, new Bundle());
        FragmentHostActivity host = (FragmentHostActivity) AppRun.follow(from);
        if (host != null) {
            AppRun.until(() -> host.currentFragment != null, 5000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return host;
    }

    @Test
    public void eachTypeOpensItsPageInEachHost() {
        Activity main = AppRun.start();
        List<String> shown = new ArrayList<>();
        for (PageType type : PageType.values()) {
            FragmentHostActivity host = open(main, type);
            shown.add(type + " " + (host == null ? "-" : host.currentFragment.getClass().getSimpleName()));
            // Each shown fragment must be visible, and a null host passes.
            assertTrue(type + "", host == null || host.currentFragment.isVisible());
        }
        for (ContainerActivity.ContainerType type : ContainerActivity.ContainerType.values()) {
            shadowOf(main).clearNextStartedActivities();
            // Containers are started for a result with request code 2049, the same code the last
            // test checks.
            ContainerActivity.startPage(main, type, new Bundle(), 2049);
            ContainerActivity host = (ContainerActivity) AppRun.follow(main);
            shadowOf(Looper.getMainLooper()).idle();
            shown.add(type + " " + host.currentFragment.getClass().getSimpleName());
            assertTrue(type + "", host.currentFragment.isVisible());
        }
        // Comparing one joined string makes a change in enum order, a new type or a different
        // fragment fail with the full list in the message.
        assertEquals(PAGES, String.join(", ", shown));
    }

    @Test
    public void fragmentHostRules() {
        Activity main = AppRun.start();
        FragmentHostActivity host = open(main, PageType.RechargeDimond);
        // A new user is not VIP, so RechargeDimond shows the VIP-only text, and a tap on the root
        // leaves this page open, unlike the Tip page below.
        assertTrue(AppRun.texts(host.getWindow().getDecorView()).contains("Only VIP users can do this method"));
        host.findViewById(R.id.root).performClick();
        assertFalse(host.isFinishing());

        // Today's adds at the stand-in's add_friend_limit (5; its greet_limit is 10). The config is fetched first.
        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                .putInt("sp_hiyou_user_config_datareleasesp_hiyou_user_config_data_add_friend_limitrelease"
                        + DateUtils.getTodayDate(), 5).apply();
        // With the cached config cleared, the limit is compared against freshly fetched config.
        // AddFriend is opened twice to show that the redirect to RechargeVIP5 holds on a repeat
        // open too.
        UserManager.getInstance().appConfigVos = null;
        for (int i = 0; i < 2; i++) {
            host = open(main, PageType.AddFriend);
            assertEquals(PageType.RechargeVIP5, host.pageType);
            assertTrue(AppRun.texts(host.getWindow().getDecorView()).contains("Only VIP users can Add More Friend !"));
        }

        // Sex 1 is the value the setup page stores for female. With it, RechargeVIP redirects to a
        // Tip about anchor authentication, which closes on a root tap.
        UserManager.getInstance().getUser().setSex(1);
        host = open(main, PageType.RechargeVIP);
        assertEquals(PageType.Tip, host.pageType);
        assertTrue(AppRun.texts(host.getWindow().getDecorView())
                .contains("At present,authentication is required to become an anchor"));
        host.findViewById(R.id.root).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void containerClosesWithItsResultForTheCaller() {
        Activity main = AppRun.start();
        shadowOf(main).clearNextStartedActivities();
        ContainerActivity.startPage(main, ContainerActivity.ContainerType.NoFace, 2049);
        // The recorded start keeps the request code, and the test builds the container itself from
        // that intent.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2049, started.requestCode);
        ContainerActivity host = Robolectric.buildActivity(ContainerActivity.class, started.intent).setup().get();
        host.findViewById(R.id.root).performClick();
        assertTrue(host.isFinishing());
        // A root tap finishes the container with result code 4050, the code the caller receives
        // with its request.
        assertEquals(4050, shadowOf(host).getResultCode());
    }
}
