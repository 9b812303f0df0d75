/*
 * Hosts a single full-screen fragment or dialog page that is chosen by a PageType value. The
 * static startPage and startPageForResult methods put the type and an optional args bundle into
 * the launching intent. onRestoreState copies them into pageType and args, and initView then
 * switches on pageType to build the fragment, add it to fl_content and record it as
 * currentFragment. Some requests are swapped for another page before anything is shown, for
 * example a Tip page for users whose sex is 1 and whose is_zhubo is not 2. Back presses and taps
 * on the root view check pageType to decide whether the page may close, and popCurrentFragment
 * hides the recorded fragment on the way out.
 */
package com.tortaren.chat.friend;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import app.util.DateUtils;
import app.util.DeviceInfo;
import app.util.ToastUtils;
import app.ui.BaseActivity;
import app.ui.BaseFragment;
import app.dialog.AccountInfoFragment;
import app.dialog.AddFriendDialog;
import app.dialog.ExchangeConfirmDialog;
import app.dialog.BlockUserFragment;
import app.dialog.CheckInDialog;
import app.dialog.CoinRechargeFragment;
import app.dialog.CommentDialog;
import app.dialog.CommentFragment;
import app.dialog.ConfirmDialogFragment;
import app.dialog.CountryPickerDialog;
import app.dialog.DatePickerDialog;
import app.dialog.DelayedConfirmFragment;
import app.dialog.DiamondRechargeFragment;
import app.dialog.DownloadDialog;
import app.dialog.GenderDialog;
import app.dialog.GiftAnimFragment;
import app.dialog.GiftFragment;
import app.dialog.GuardianDialog;
import app.dialog.IntimacyDialog;
import app.dialog.HomeRedirectFragment;
import app.dialog.LimitOfferDialog;
import app.dialog.VideoCallFragment;
import app.dialog.PayFragment;
import app.dialog.PhoneBindFragment;
import app.dialog.TipDialog2;
import app.dialog.RechargeTipDialog;
import app.dialog.RecommendFragment;
import app.user.adapter.RankTabFragment;
import app.dialog.ReportFragment;
import app.dialog.ReportReasonFragment;
import app.dialog.RewardPromptFragment;
import app.dialog.SexEditFragment;
import app.dialog.TipDialog;
import app.dialog.TipFragment;
import app.dialog.UninstallFragment;
import app.dialog.VideoCallDialog;
import app.dialog.VideoTipDialog;
import app.dialog.VipCallDialog;
import app.dialog.VipExchangeDialog;
import app.dialog.VipPayFragment;
import app.dialog.VipPopDialog;
import app.dialog.VipPurchaseFragment;
import app.dialog.VipRechargeDialog;
import app.dialog.WinRewardDialog;
import app.chat.api.ApiCallback;
import app.chat.home.ui.BackMainEvent;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;

import org.greenrobot.eventbus.EventBus;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

/**
 * 用于装载fragment的容器
 */
public class FragmentHostActivity extends BaseActivity {
    /**
     * The fragment that initView (or one of its AddFriend runnables) last added to fl_content.
     * popCurrentFragment hides it, and it stays null until one of those paths has run.
     */
    public BaseFragment currentFragment;
    /**
     * Read from the "type" extra in onRestoreState. initView may overwrite it with Tip or
     * RechargeVIP5, so the back-press and root-click rules follow the page actually shown.
     */
    public PageType pageType;
    /**
     * The bundle from the "args" intent extra, handed to most fragments' newInstance. initView
     * also writes messages into it under "hy_pk_tiprelease" or "start_act_data_two" before
     * building the page that reads them, and onBackPressed reads "start_act_data" from it.
     */
    public Bundle args;

    /**
     * Empty overrides: this host takes no action on these engine callbacks.
     */
    @Override
    public void onWarning(String s) {
    }

    @Override
    public void onAudioStateChanged(int i, boolean b) {
    }

    @Override
    public void onFacePositionChanged(int i, int i1, IRtcEngineEventHandler.AgoraFacePositionInfo[] agoraFacePositionInfos) {

    }

    /**
     * super.finish() runs first, and overridePendingTransition(0, 0) then replaces the default
     * exit animation with none. The page therefore vanishes at once, also when onBackPressed ends
     * through super.onBackPressed.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Each value picks one case in initView's switch and travels in the intent as the "type"
     * extra, which works because Java enums are Serializable. Several values share a fragment, for
     * example VideoOpenVIP, RechargeVIP5 and RechargeVIP7 all build VipPurchaseFragment. A value
     * added here without a case falls to default, which commits an empty transaction and shows
     * nothing.
     */
    public enum PageType{
        Gift,
        Lock,
        AddFriend,
        NearBy,
        AccountInfo,
        Date,
        Report,
        Blacklist,
        Update,
        RechargeCoin,
        RechargeVIP,
        RechargeDimond,
        Payway,
        Call,
        Zhubo,
        Blocked,
        Tip,
        PayError,
        SexChange,
        Sex,
        Country,
        RechargeSuccess,
        Reward,
        LimitedOffer,
        reachvideolimit,
        RechargeVIP2,
        RechargeVIP3,
        RechargeVIP4,
        RechargeVIP5,
        RechargeVIP6,
        RechargeVIP7,
        RechargeResult,
        BindPhone,
        WinGame,
        BetNoDiamond,
        Comment,
        OtherPartyBusy,
        LeaveConfirm,
        VideoOpenVIP,
        InviteBonus,
        SigninBonus,
        NPBX,
        ChatUp,
        Heartbeat,
        Guardian,
        Intimacy,
        Rank,
    }
    public PageType getPageType() {
        return pageType;
    }

    /**
     * Returns an empty array, so this host lists no permissions.
     */
    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    /**
     * Launches a page without a result and returns silently for a null context, for Call, and for
     * NearBy when it is blocked by language or the daily rule. On API 24 and above the context is
     * cast to Activity for the scene transition, so callers there must pass an Activity.
     */
    public static void startPage(Context context, PageType pageType){
        if(context == null){
            return;
        }
        // Call is never launched through this method.
        if(pageType ==PageType.Call){
            return;
        }
        // NearBy is suppressed whenever DeviceInfo.getLanguage2() returns "zh".
        if((pageType==PageType.NearBy || pageType==PageType.Call)&&(DeviceInfo.getLanguage2().equals("zh"))){
            return;
        }
        // NearBy is shown at most once a day
        if(pageType==PageType.NearBy){
            // The stored date string is compared with today's. For example, the first call on day
            // D finds no match, writes D and launches. A second call on D matches and returns. A
            // call on the next day differs again and launches.
            String today = DateUtils.getTodayDate();
            if(MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease"
                    ,Context.MODE_PRIVATE).getString("hy_pk_user_nearby_daterelease","").
                    equals(today)){
                return;
            }else{
                SharedPreferences preferences = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                        Context.MODE_PRIVATE);
                // Today's date is recorded before the intent is built, so the day counts as used
                // as soon as this point is reached. apply() updates the in-memory preferences at
                // once, so the next call sees the new date even before the disk write finishes.
                preferences.edit()
                        .putString("hy_pk_user_nearby_daterelease", today).apply();
            }
        }
        Intent intent = new Intent(context, FragmentHostActivity.class);
        // Read back in onRestoreState with bundle.get("type") and cast to PageType.
        intent.putExtra("type",pageType);

        // API 24 and up gets a scene-transition bundle built from the calling Activity. Lower
        // levels start the activity plainly.
        if(Build.VERSION.SDK_INT>23) {
            context.startActivity(intent,
                    ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
        }else{
            context.startActivity(intent);
        }
    }
    /**
     * Result variant: only a null context and Call are rejected, with no language or once-a-day
     * check for NearBy. Both branches cast the context to Activity, so it must be one, and the
     * result comes back to that Activity's onActivityResult with requestCode.
     */
    public static void startPageForResult(Context context, PageType pageType, int requestCode){
        if(context == null){
            return;
        }
        if(pageType ==PageType.Call){
            return;
        }
        Intent intent = new Intent(context, FragmentHostActivity.class);
        intent.putExtra("type",pageType);
        if(Build.VERSION.SDK_INT>23) {
            ((Activity)context).startActivityForResult(intent, requestCode,
                    ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
        }else{
            ((Activity)context).startActivityForResult(intent, requestCode);
        }
    }
    /**
     * Same guards and NearBy daily rule as the two-argument startPage, plus a bundle that becomes
     * the page's args.
     */
    public static void startPage(Context context, PageType pageType, Bundle bundle){
        if(context == null){
            return;
        }
        if(pageType ==PageType.Call){
            return;
        }
        if((pageType==PageType.NearBy || pageType==PageType.Call)&&(DeviceInfo.getLanguage2().equals("zh"))){
            return;
        }
        // NearBy is shown at most once a day
        if(pageType==PageType.NearBy){
            String today = DateUtils.getTodayDate();
            if(MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease"
                    ,Context.MODE_PRIVATE).getString("hy_pk_user_nearby_daterelease","").
                    equals(today)){
                return;
            }else{
                SharedPreferences preferences = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                        Context.MODE_PRIVATE);
                preferences.edit()
                        .putString("hy_pk_user_nearby_daterelease", today).apply();
            }
        }
        Intent intent = new Intent(context, FragmentHostActivity.class);
        intent.putExtra("type",pageType);
        // Stored as the "args" extra, which onRestoreState copies into the args field that
        // initView passes to the fragments.
        intent.putExtra("args",bundle);
        if(Build.VERSION.SDK_INT>23) {
            context.startActivity(intent,
                    ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
        }else{
            context.startActivity(intent);
        }
    }

    /**
     * Result variant with args: the same guards as the three-argument startPageForResult, and the
     * bundle travels as the "args" extra.
     */
    public static void startPageForResult(Context context, PageType pageType, Bundle bundle, int requestCode){
        if(context == null){
            return;
        }
        if(pageType ==PageType.Call){
            return;
        }
        Intent intent = new Intent(context, FragmentHostActivity.class);
        intent.putExtra("type",pageType);
        intent.putExtra("args",bundle);
        if(Build.VERSION.SDK_INT>23) {
            ((Activity)context).startActivityForResult(intent, requestCode,ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
        }else{
            ((Activity)context).startActivityForResult(intent, requestCode);
        }
    }


    @Override
    public int getLayoutId() {
        // The layout must contain the fl_content container, because every page initView builds is
        // added there.
        return R.layout.ncsjhfwhoglqtdhrefjldpxup;
    }

    /**
     * Nothing to load: the page is fully built in initView.
     */
    @Override
    public void initData() {
    }

    /**
     * pageType and args are only filled in onRestoreState, so that must have run before this. One
     * transaction is opened with the open transition, and the switch either sets baseFragment for
     * the shared add at the end or adds, commits and returns on its own.
     */
    @Override
    public void initView() {
        setScreenRoate(true);
        if(Build.VERSION.SDK_INT>=21) {
            // Content is laid out behind the status bar, which is made transparent.
            // setStatusBarColor exists only from API 21, hence the version check.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        FrameLayout frameLayout = findView(R.id.fl_content);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The transition and custom animations apply to the add made later in this same
        // transaction.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.setCustomAnimations(R.anim.kqaqjgwysahnrghhgpiqmpymsbhr,R.anim.smslzgmomzam);
        BaseFragment baseFragment;
        switch (pageType){
            case Gift:
                baseFragment = GiftFragment.newInstance(args);
                break;
            case Lock:
                baseFragment = AddFriendFragment.newInstance();
                break;
            case AddFriend:
                // Gate shared by AddFriend and the recharge cases: when sex is 1 and is_zhubo is
                // not 2, a TipDialog replaces the requested page. For example, sex 1 with is_zhubo
                // 0 gets the Tip page, while sex 1 with is_zhubo 2 passes on. pageType becomes Tip
                // so back-press and root-tap rules match what is shown.
                if (UserManager.getInstance().getUser().getSex() == 1&&UserManager.getInstance().getUser().getIs_zhubo()!=2) {
                    pageType =PageType.Tip;
                    // The message goes under the same key that onBackPressed uses when it opens a
                    // Tip page.
                    args.putString("hy_pk_tiprelease","At present,authentication is required to become an anchor");
                    TipDialog tipDialog = TipDialog.newInstance(args);
                    transaction.add(R.id.fl_content, tipDialog);
                    transaction.show(tipDialog);
                    currentFragment=tipDialog;
                    transaction.commit();
                    // The gate commits its own transaction and returns, skipping the shared add at
                    // the end of initView.
                    return;
                }

                // is_vip equal to 1 gets AddFriendDialog through the shared path with no daily
                // count check.
                if (UserManager.getInstance().getUser().getIs_vip() == 1 ) {
                    baseFragment = AddFriendDialog.newInstance();
                    break;
                }else {
                    // friends added today
                    int [] addFriendCount = {MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                            Context.MODE_PRIVATE).getInt("sp_hiyou_user_config_datareleasesp_hiyou_user_config_data_add_friend_limitrelease" + DateUtils.getTodayDate(), 0)};
                    if (UserManager.getInstance().appConfigVos != null) {
                        // The comparison is strict. With a limit of 5, a count of 4 shows
                        // AddFriendDialog and a count of 5 shows the VIP purchase page, and a
                        // limit of 0 always leads to the purchase page.
                        if (addFriendCount[0] < UserManager.getInstance().appConfigVos.getAdd_friend_limit()) {
                            // runOnUiThread runs the runnable at once when the caller is already
                            // on the UI thread, and only then do the add and show land in the
                            // transaction committed below.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AddFriendDialog addFriendDialog = AddFriendDialog.newInstance();
                                    transaction.add(R.id.fl_content, addFriendDialog);
                                    transaction.show(addFriendDialog);
                                    currentFragment = addFriendDialog;
                                }
                            });
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Switching to RechargeVIP5 puts the page in widgetClick's
                                    // list, so taps on the root view no longer close it.
                                    pageType = PageType.RechargeVIP5;
                                    args.putString("start_act_data_two","Only VIP users can Add More Friend !");
                                    VipPurchaseFragment vipPurchaseFragment = VipPurchaseFragment.newInstance(args);
                                    transaction.add(R.id.fl_content, vipPurchaseFragment);
                                    transaction.show(vipPurchaseFragment);
                                    currentFragment = vipPurchaseFragment;
                                }
                            });
                        }
                        // This commit covers whichever branch above added its fragment, and the
                        // return keeps AddFriend out of the shared add.
                        transaction.commit();
                        return;
                    }
                    // Config is not loaded yet, so the page is chosen only after the request
                    // succeeds, against the same add_friend_limit. Each runnable commits its own
                    // transaction because initView has already returned. If the config is still
                    // null after success, no fragment is added.
                    UserManager.getInstance().requestAppConfig(new ApiCallback() {
                        @Override
                        public void success(String t) {
                            if (UserManager.getInstance().appConfigVos != null) {
                                if (addFriendCount[0] < UserManager.getInstance().appConfigVos.getAdd_friend_limit()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AddFriendDialog addFriendDialog = AddFriendDialog.newInstance();
                                            transaction.add(R.id.fl_content, addFriendDialog);
                                            transaction.show(addFriendDialog);
                                            currentFragment = addFriendDialog;
                                            transaction.commit();
                                        }
                                    });
                                }else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pageType = PageType.RechargeVIP5;
                                            args.putString("start_act_data_two","Only VIP users can Add More Friend !");
                                            VipPurchaseFragment vipPurchaseFragment = VipPurchaseFragment.newInstance(args);
                                            transaction.add(R.id.fl_content, vipPurchaseFragment);
                                            transaction.show(vipPurchaseFragment);
                                            currentFragment = vipPurchaseFragment;
                                            transaction.commit();
                                        }
                                    });
                                }
                            }
                        }
                    });

                }
                // AddFriend never reaches the shared add below, because every branch above adds
                // its own fragment or waits for the config callback.
                return;
            case NearBy:
                baseFragment = RecommendFragment.newInstance();
                break;
            case Rank:
                // Built with its constructor, so it receives no args.
                baseFragment = new RankTabFragment();
                break;
            case AccountInfo:
                baseFragment = AccountInfoFragment.newInstance();
                break;
            case Date:
                baseFragment = DatePickerDialog.newInstance();
                break;
            case Report:
                // ReportFragment and BlockUserFragment get fixed empty strings rather than args.
                baseFragment = ReportFragment.newInstance("","");
                break;
            case Blacklist:
                baseFragment = BlockUserFragment.newInstance("");
                break;
            case RechargeCoin:
                if (UserManager.getInstance().getUser().getSex() == 1&&UserManager.getInstance().getUser().getIs_zhubo()!=2) {
                    pageType =PageType.Tip;
                    args.putString("hy_pk_tiprelease","At present,authentication is required to become an anchor");
                    TipDialog tipDialog = TipDialog.newInstance(args);
                    transaction.add(R.id.fl_content, tipDialog);
                    transaction.show(tipDialog);
                    currentFragment=tipDialog;
                    transaction.commit();
                    return;
                }
                baseFragment = CoinRechargeFragment.newInstance(args);
                break;
            case RechargeVIP:
                if (UserManager.getInstance().getUser().getSex() == 1&&UserManager.getInstance().getUser().getIs_zhubo()!=2) {
                    pageType =PageType.Tip;
                    args.putString("hy_pk_tiprelease","At present,authentication is required to become an anchor");
                    TipDialog tipDialog = TipDialog.newInstance(args);
                    transaction.add(R.id.fl_content, tipDialog);
                    transaction.show(tipDialog);
                    currentFragment=tipDialog;
                    transaction.commit();
                    return;
                }
                baseFragment = VipRechargeDialog.newInstance(args);
                break;
            // VideoOpenVIP and RechargeVIP7 share the gate and VipPurchaseFragment with
            // RechargeVIP5. Because pageType is left unchanged and widgetClick lists neither of
            // these two values, a root tap closes them while it is ignored for RechargeVIP5.
            case VideoOpenVIP:
            case RechargeVIP7:
                if (UserManager.getInstance().getUser().getSex() == 1&&UserManager.getInstance().getUser().getIs_zhubo()!=2) {
                    pageType =PageType.Tip;
                    args.putString("hy_pk_tiprelease","At present,authentication is required to become an anchor");
                    TipDialog tipDialog = TipDialog.newInstance(args);
                    transaction.add(R.id.fl_content, tipDialog);
                    transaction.show(tipDialog);
                    currentFragment=tipDialog;
                    transaction.commit();
                    return;
                }
                baseFragment = VipPurchaseFragment.newInstance(args);
                break;
            case RechargeVIP6:
                if (UserManager.getInstance().getUser().getSex() == 1&&UserManager.getInstance().getUser().getIs_zhubo()!=2) {
                    pageType =PageType.Tip;
                    args.putString("hy_pk_tiprelease","At present,authentication is required to become an anchor");
                    TipDialog tipDialog = TipDialog.newInstance(args);
                    transaction.add(R.id.fl_content, tipDialog);
                    transaction.show(tipDialog);
                    currentFragment=tipDialog;
                    transaction.commit();
                    return;
                }
                baseFragment = VipExchangeDialog.newInstance(args);
                break;
            case RechargeVIP5:
                if (UserManager.getInstance().getUser().getSex() == 1&&UserManager.getInstance().getUser().getIs_zhubo()!=2) {
                    pageType =PageType.Tip;
                    args.putString("hy_pk_tiprelease","At present,authentication is required to become an anchor");
                    TipDialog tipDialog = TipDialog.newInstance(args);
                    transaction.add(R.id.fl_content, tipDialog);
                    transaction.show(tipDialog);
                    currentFragment=tipDialog;
                    transaction.commit();
                    return;
                }
                baseFragment = VipPurchaseFragment.newInstance(args);
                break;
            case RechargeVIP4:
                if (UserManager.getInstance().getUser().getSex() == 1&&UserManager.getInstance().getUser().getIs_zhubo()!=2) {
                    pageType =PageType.Tip;
                    args.putString("hy_pk_tiprelease","At present,authentication is required to become an anchor");
                    TipDialog tipDialog = TipDialog.newInstance(args);
                    transaction.add(R.id.fl_content, tipDialog);
                    transaction.show(tipDialog);
                    currentFragment=tipDialog;
                    transaction.commit();
                    return;
                }
                baseFragment = VipPayFragment.newInstance(args);
                break;
            case RechargeVIP3:
                if (UserManager.getInstance().getUser().getSex() == 1&&UserManager.getInstance().getUser().getIs_zhubo()!=2) {
                    pageType =PageType.Tip;
                    args.putString("hy_pk_tiprelease","At present,authentication is required to become an anchor");
                    TipDialog tipDialog = TipDialog.newInstance(args);
                    transaction.add(R.id.fl_content, tipDialog);
                    transaction.show(tipDialog);
                    currentFragment=tipDialog;
                    transaction.commit();
                    return;
                }
                baseFragment = VipCallDialog.newInstance(args);
                break;
            case RechargeVIP2:
                if (UserManager.getInstance().getUser().getSex() == 1&&UserManager.getInstance().getUser().getIs_zhubo()!=2) {
                    pageType =PageType.Tip;
                    args.putString("hy_pk_tiprelease","At present,authentication is required to become an anchor");
                    TipDialog tipDialog = TipDialog.newInstance(args);
                    transaction.add(R.id.fl_content, tipDialog);
                    transaction.show(tipDialog);
                    currentFragment=tipDialog;
                    transaction.commit();
                    return;
                }
                baseFragment = VipPopDialog.newInstance(args);
                break;
            case reachvideolimit:
                baseFragment = VideoTipDialog.newInstance(args);
                break;
            case LimitedOffer:
                baseFragment = LimitOfferDialog.newInstance(args);
                break;
            case Reward:
                baseFragment = RewardPromptFragment.newInstance(args);
                break;
            case RechargeSuccess:
                baseFragment = TipDialog2.newInstance(args);
                break;
            case BindPhone:
                baseFragment = PhoneBindFragment.newInstance(args);
                break;
            case Country:
                baseFragment = CountryPickerDialog.newInstance(args);
                break;
            case WinGame:
                baseFragment = WinRewardDialog.newInstance(args);
                break;
            case SexChange:
                baseFragment = GenderDialog.newInstance(args);
                break;
            case Sex:
                baseFragment = SexEditFragment.newInstance(args);
                break;
            case PayError:
                baseFragment = ReportReasonFragment.newInstance(args);
                break;
            case RechargeResult:
                baseFragment = DelayedConfirmFragment.newInstance(args);
                break;
            case Tip:
                baseFragment = TipDialog.newInstance(args);
                break;
            case Blocked:
                baseFragment = UninstallFragment.newInstance();
                break;
            case Zhubo:
                baseFragment = HomeRedirectFragment.newInstance();
                break;
            case Call:
                baseFragment = VideoCallDialog.newInstance(args);
                break;
            case Payway:
                baseFragment = PayFragment.newInstance(args);
                break;
            case Update:
                baseFragment = DownloadDialog.newInstance(args);
                break;
            case InviteBonus:
                baseFragment = RechargeTipDialog.newInstance(args);
                break;
            case BetNoDiamond:
                baseFragment = ExchangeConfirmDialog.newInstance(args);
                break;
            case SigninBonus:
                baseFragment = CheckInDialog.newInstance(args);
                break;
            case RechargeDimond:
                if (UserManager.getInstance().getUser().getSex() == 1&&UserManager.getInstance().getUser().getIs_zhubo()!=2) {
                    pageType =PageType.Tip;
                    args.putString("hy_pk_tiprelease","At present,authentication is required to become an anchor");
                    TipDialog tipDialog = TipDialog.newInstance(args);
                    transaction.add(R.id.fl_content, tipDialog);
                    transaction.show(tipDialog);
                    currentFragment=tipDialog;
                    transaction.commit();
                    return;
                }
                // This applies only when the config is loaded and payment_model is 1 or 4. In that
                // case a user with is_vip 0 and is_zhubo not 2 gets the VIP purchase page with a
                // message, while pageType stays RechargeDimond. For example, payment_model 2, or a
                // config that is not yet loaded, goes straight to DiamondRechargeFragment.
                if (UserManager.getInstance().appConfigVos != null && (UserManager.getInstance().appConfigVos.getPayment_model()==1||UserManager.getInstance().appConfigVos.getPayment_model()==4)) {
                    if (UserManager.getInstance().getUser().getIs_vip() == 0 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                        args.putString("start_act_data_two","Only VIP users can do this method");
                        baseFragment = VipPurchaseFragment.newInstance(args);
                    }else {
                        baseFragment = DiamondRechargeFragment.newInstance(args);
                    }
                }else {
                    baseFragment = DiamondRechargeFragment.newInstance(args);
                }
                break;
            case OtherPartyBusy:
                baseFragment = VideoCallFragment.newInstance(args);
                break;
            case Heartbeat:
                baseFragment = IntimacyDialog.newInstance(args);
                break;
            case Guardian:
                baseFragment = GuardianDialog.newInstance(args);
                break;
            case Intimacy:
                baseFragment = TipFragment.newInstance(args);
                break;
            case ChatUp:
                baseFragment = GiftAnimFragment.newInstance(args);
                break;
            case Comment:
                baseFragment = CommentDialog.newInstance(args);
                break;
            case NPBX:
                baseFragment = CommentFragment.newInstance(args);
                break;
            case LeaveConfirm:
                baseFragment = ConfirmDialogFragment.newInstance(args);
                break;

            // Commits the empty transaction so nothing stays pending, then returns without setting
            // currentFragment.
            default:transaction.commit();return;
        }


        // Shared path for every case that breaks: add to fl_content, show it, remember it for
        // popCurrentFragment, then commit.
        transaction.add(R.id.fl_content, baseFragment);
        transaction.show(baseFragment);
        currentFragment=baseFragment;
        transaction.commit();
    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    /**
     * pageType and args come from the launching intent's extras rather than from
     * savedInstanceState, so a recreated activity rebuilds the same page. When there are no
     * extras, both fields stay null.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            pageType = (PageType) bundle.get("type");
            args = bundle.getBundle("args");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The checks run in order. A finishing or dead activity and the Blocked page ignore back
     * entirely. Recharge pages may post BackMainEvent and still close. A forced Update opens a Tip
     * page and stays open. Every other page hides its fragment and finishes. Any exception is
     * caught and printed, so a back press cannot crash the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            if (isFinishing()){
                return;
            }
            if (!isAlive()) {
                return;
            }
            if (pageType == PageType.Blocked) {
                return;
            }
            // Only RechargeVIP, RechargeVIP2, RechargeVIP3, RechargeVIP4 and Payway take part.
            // BackMainEvent is posted when args holds "start_act_data" equal to "1" and the user's
            // is_vip is not 1 and is_zhubo is not 2.
            if (pageType == PageType.RechargeVIP || pageType == PageType.RechargeVIP2 || pageType == PageType.RechargeVIP3 ||pageType == PageType.RechargeVIP4
                    || pageType == PageType.Payway){
                if (args != null) {
                    String st = args.getString("start_act_data");
                    if (st != null && st.equals("1") && UserManager.getInstance().getUser().getIs_vip() != 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                        EventBus.getDefault().post(new BackMainEvent());
                    }
                }
            }
            // A forced upgrade keeps the Update page open: a Tip page is launched on top with this
            // activity as the context, and the return skips the close.
            if (pageType == PageType.Update && MainApplication.getInstance().dialogManager != null
                    && MainApplication.getInstance().dialogManager.isForceUpgrade()) {
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_tiprelease","This version has some big change , so you are force to update it");
                FragmentHostActivity.startPage(this, FragmentHostActivity.PageType.Tip,bundle);
                return;
            }
            // While downloading, the toast is shown and the page still closes, since there is no
            // return here.
            if (pageType == PageType.Update && MainApplication.getInstance().dialogManager != null
                    && MainApplication.getInstance().dialogManager.isDownloading()) {
                ToastUtils.showToast("This downloading will continue in the background and install immediately after it", 4);
            }
            overridePendingTransition(0, 0);
            // The fragment is hidden, not removed, before super.onBackPressed lets the activity
            // close.
            popCurrentFragment();
            super.onBackPressed();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Removes currentFragment with the close transition; does nothing once the activity is
     * finishing or not alive, or while no fragment has been added.
     */
    public final void popCurrentFragment(){
        // Guards against committing a transaction on an activity that is going away, and against
        // hiding a fragment that was never added.
        if(isFinishing()||!isAlive()||currentFragment==null){
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        // The same animation pair as initView's open transaction is reused with the close
        // transition.
        transaction.setCustomAnimations(R.anim.kqaqjgwysahnrghhgpiqmpymsbhr,R.anim.smslzgmomzam);

        transaction.hide(currentFragment);
        transaction.commit();
    }

    /**
     * A tap on the root view acts like a back press, except on the pages listed below, which
     * cannot be dismissed that way. For example, tapping the root of a Tip page closes it, while
     * on RechargeCoin nothing happens. Other view ids are ignored.
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.root:
                if (pageType == PageType.RechargeVIP ||pageType == PageType.Payway || pageType == PageType.RechargeCoin || pageType == PageType.RechargeDimond || pageType == PageType.Reward
                        || pageType == PageType.LimitedOffer || pageType == PageType.reachvideolimit || pageType == PageType.RechargeVIP2 || pageType == PageType.RechargeVIP3
                        || pageType == PageType.RechargeVIP4 || pageType == PageType.RechargeVIP5
                        || pageType == PageType.RechargeVIP6 || pageType == PageType.BindPhone || pageType == PageType.InviteBonus) {
                    break;
                }
                onBackPressed();
                break;
        }
    }

    // 收到文件消息
    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember fromMember) {

    }

    // 收到图片消息
    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember fromMember) {

    }
}
