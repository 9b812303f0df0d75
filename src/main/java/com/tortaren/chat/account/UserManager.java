/*
 * Holds the current user's profile and the server traffic around it in one shared instance. At
 * construction it reads the stored profile from shared preferences. register sends a device report
 * when there is no profile, and login refreshes the profile before logging the Agora RTM client
 * in. A successful RTM login starts a one-second handler tick that updates an hourly countdown,
 * sends a heartbeat on every fifth tick and runs order-status checks that have been scheduled.
 * Heartbeat replies can refresh the profile, open recharge-success pages and report purchases to
 * Facebook and AppsFlyer. App and game config, videos, promos and chat gifts are cached in fields
 * and in the same preferences file, along with per-peer id lists that saveToLocal and
 * readFromLocal write and read back.
 */
package com.tortaren.chat.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.AppConfig;
import app.chat.api.model.CachedUserInfo;
import app.chat.api.model.ChatGift;
import app.chat.api.model.DeviceReport;
import app.chat.api.model.GameConfig;
import app.chat.api.model.PaidPlan;
import app.chat.api.model.RtmChatManager;
import app.chat.api.model.UpdateInfo;
import app.chat.api.model.UserProfile;
import app.chat.api.model.VideoInfo;
import app.adapter.Placeholder;
import app.chat.list.EmptyModel;
import app.log.AppLog;
import app.util.Coordinates;
import app.util.DateUtils;
import app.util.DeviceInfo;
import app.util.ToastUtils;
import org.greenrobot.eventbus.EventBus;
import com.airbnb.lottie.LottieCompositionFactory;
import app.http.HttpClient;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * State lives in public fields that the tick handler and the network callbacks change directly, so
 * every caller that goes through getInstance shares and changes one mutable object.
 */
public class UserManager {
    public final String TAG = UserManager.class.getSimpleName();

    /**
     * Result of register: onResult gets the profile parsed from the device report response, which
     * is null when that body does not parse; onError is called only when the HTTP call fails.
     */
    public interface UserCallBack {
        void onResult(UserProfile user);

        void onError();
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully assigned reference
     * to other threads.
     */
    public volatile static UserManager mSingleInstance;

    /**
     * Assigned by getInstance right after construction, so it stays null on an instance built with
     * the public constructor directly; doLogin and doLogout call it without a null check.
     */
    public RtmClient mRtmClient;
    /**
     * Current profile: filled from preferences by the constructor, replaced by setUser and by the
     * device report callback, and null when nothing parses.
     */
    public UserProfile user;
    /**
     * Set to true after the first profile that parses from get_user_info and never set back to
     * false here; isInfoReady returns it.
     */
    public boolean alreadyRecievedInfo = false;
    /**
     * Set to true as soon as an RTM login starts and set to false only on a failed login; doLogout
     * sends a logout only while it is true.
     */
    public boolean mIsInChat = false;
    /**
     * Guards the single automatic retry in doLogin: false means the next failure may retry, and
     * true means a retry is already under way.
     */
    public boolean loginRetried = false;

    /**
     * Game config from requestGameConfig; once that request finishes it is the fresh, stored or
     * default config.
     */
    public GameConfig gameConfigVos;
    /**
     * App config from requestAppConfig; while it is null, alreadySaw and reachlimited treat no
     * user as unlimited and reachlimited assumes two free videos.
     */
    public AppConfig appConfigVos;
    /**
     * First plan from the last promo response that held at least one plan.
     */
    public PaidPlan limitOfferVos;
    public ChatGift selectChatGift;
    /**
     * URL of the video most recently taken from the video queue; requestVideo advances it and
     * getVideo only reads it.
     */
    public String video;
    /**
     * Counts handler ticks; every message chain adds one per tick, and the heartbeat and
     * order-check schedule are measured in these ticks.
     */
    public int beatCount;
    /**
     * Minutes and seconds left until the next full hour, recomputed on each tick.
     */
    public int countMinute;
    public int countSecond;

    /**
     * Purchase flag parsed from the checkPay response.
     */
    public int is_buy;


    /**
     * Number of follow-up order checks scheduled so far for the current order, from 0 to 3; reset
     * to 0 when polling ends.
     */
    public int checkCount;
    /**
     * Tick number at which the next order check runs; 0 means none is scheduled.
     */
    public int targetCount;
    public boolean beatPaused;
    /**
     * Order polled by the scheduled checks; only checkOrderResult sets it.
     */
    public String orderId;

    public int sawCount;
    /**
     * Holds the manager through a WeakReference so pending messages do not keep the manager
     * reachable; the no-argument Handler constructor binds it to the Looper of the thread that
     * creates the manager.
     */
    public static class MyHandler extends Handler {
        public WeakReference<UserManager> managerWeakReference;

        public MyHandler(UserManager managerWeakReference) {
            this.managerWeakReference = new WeakReference<>(managerWeakReference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserManager manager = managerWeakReference.get();
            // beatCount is raised first, so the checks below see this tick's number.
            manager.beatCount = manager.beatCount + 1;

            // tick once per second
            sendEmptyMessageDelayed(0, 1 * 1000);

            // Example: if the minute string is "42" and the second string is "15", the fields
            // become 17 and 44, meaning 17:44 until the hour.
            manager.countMinute = 59 - Integer.valueOf(DateUtils.formatMinute());
            manager.countSecond = 59 - Integer.valueOf(DateUtils.formatSecond());

            // Posted on every tick after the countdown fields are updated, so a subscriber that
            // reads getCountMinute and getCountSecond sees this tick's values.
            EventBus.getDefault().post(new Placeholder());

            if (manager.beatPaused == false) {
                // heartbeat every fifth tick
                if ((manager.beatCount) % 5 == 0) {
                    // With a single chain this runs at ticks 5, 10, 15 and so on, which is every
                    // five seconds; a second chain makes the count pass multiples of five twice as
                    // often.
                    manager.requestHeartBeat();
                }

                // run the scheduled order check once its beat is reached
                if (manager.targetCount > 0 && manager.beatCount >= manager.targetCount) {
                    // Cleared before the request is sent so the next tick does not fire it again
                    // while it is in flight; requestOrderInfo's callbacks may set a new target.
                    manager.targetCount = 0;
                    manager.requestOrderInfo(manager.orderId);
                }
            }

        }

    }

    /**
     * Stays null until initLogger finds a non-empty fb_id in the app config; requestHeartBeat
     * skips purchase reporting while it is null.
     */
    public AppEventsLogger logger;

    /**
     * Created during field initialisation, so it belongs to the thread that runs getInstance for
     * the first time.
     */
    public MyHandler mHandler = new MyHandler(this);

    public interface UserListener {
        void onUserLogin(UserProfile user);

        void onUserLogout();
    }

    /**
     * Peer id to the last home-page info that parsed from view_home; saveToLocal and cleanLocal
     * persist it and readFromLocal replaces it.
     */
    public Map<String, CachedUserInfo> usersCacheMap = new HashMap<>();
    /**
     * Keyed by peer id with the call id as the value; putCallId takes its arguments in the order
     * (callId, peerId).
     */
    public Map<String, String> callIdMap = new HashMap<>();

    /**
     * ArrayLists, so contains is a linear scan and each put adds a new entry even when the id is
     * already present.
     */
    public ArrayList<String> alreadyLikeIds = new ArrayList<>();
    public ArrayList<String> alreadyChatupIds = new ArrayList<>();
    public ArrayList<String> alreadySeeVideoIds = new ArrayList<>();
    public ArrayList<String> alreadyViewHomeIds = new ArrayList<>();
    /**
     * Peer id to the time of the last invite in seconds, as DateUtils.currentTimeSeconds returns
     * it; alreadyInvite compares against it.
     */
    public HashMap<String, Integer> alreadyInviteIds = new HashMap<>();

    public ArrayList<ChatGift> chatGiftVosArrayList = new ArrayList<>();

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }


    /**
     * Returns false for users on the unlimited-watch list; otherwise returns true when this id was
     * seen today or the daily limit is reached. An exception while checking the list, for example
     * with a null list or null user, is printed and falls through to the normal check.
     */
    public boolean alreadySaw(String id) {
        try {
            if (appConfigVos != null && appConfigVos.getUnlimited_watch_user().contains(user.getUser_id())) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean s = getAlreadySeeVideoIds().contains(id);
        return s || reachlimited();
    }

    /**
     * True when the last invite to this id was under three minutes ago. Example: an invite at
     * second 1000 gives true at 1179 and false from 1180 on; an unknown id gives false.
     */
    public boolean alreadyInvite(String id) {
        boolean is = false;
        try {
            Integer ve = alreadyInviteIds.get(id);
            if (ve != null) {
                int last = ve;


                if (DateUtils.currentTimeSeconds() - last < 3 * 60) {
                    is = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return is;
    }


    public boolean alreadyLike(String id) {
        return alreadyLikeIds.contains(id);
    }

    public boolean alreadyView(String id) {
        return alreadyViewHomeIds.contains(id);
    }

    public boolean alreadyChatup(String id) {
        return alreadyChatupIds.contains(id);
    }

    /**
     * Returns null for a peer that has no successful view_home response cached.
     */
    public CachedUserInfo fetchCachedOtherUserInfo(String userId) {
        return usersCacheMap.get(userId);
    }

    /**
     * Double-checked locking builds the instance once per process and takes the RTM client from
     * the application's engine inside the lock.
     */
    public static UserManager getInstance() {
        if (mSingleInstance == null) {
            synchronized (UserManager.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new UserManager();

                    RtmChatManager rtmChatManager = MainApplication.getInstance().getRtmEngine();
                    mSingleInstance.mRtmClient = rtmChatManager.getRtmClient();
                }
            }
        }
        return mSingleInstance;
    }

    public Set<UserListener> mUserListeners = new HashSet<>();

    /**
     * Null is ignored, and because this is a HashSet the same listener is stored only once.
     */
    public void registerUserListener(UserListener listener) {
        if (listener != null) {
            mUserListeners.add(listener);
        }
    }

    public void unregisterUserListener(UserListener listener) {
        if (listener != null) {
            mUserListeners.remove(listener);
        }
    }

    /**
     * Loads the stored profile, which leaves user null on a first run or after uninstallUser.
     */
    public UserManager() {
        user = installUser();
    }

    /**
     * Logs into RTM with the profile's token and id; on success the tick is started. login calls
     * this after each profile refresh, so a retry goes through the refresh again.
     */
    private void doLogin(final UserProfile user) {
        mIsInChat = true;
        mRtmClient.login(user.getAgora_rtm_token(), user.getUser_id(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                loginRetried = false;
                startBeat();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

                AppLog.debug(TAG, errorInfo.toString());
                // Cleared before the retry so that doLogout does not send a logout for a session
                // that never opened.
                mIsInChat = false;

                // A failed login is tried once more with fresh user info; a second failure in a
                // row ends it.
                if (!loginRetried) {
                    loginRetried = true;
                    login(user);
                } else {
                    loginRetried = false;
                }
            }
        });
    }

    /**
     * Does not clear mIsInChat, so a later call sends another logout.
     */
    private void doLogout() {
        if (mIsInChat) {
            mRtmClient.logout(null);
        }
    }

    private boolean getInchat() {
        return mIsInChat;
    }

    /**
     * A profile whose id is "0" counts as missing and is replaced by a fresh read of preferences,
     * which can still be null; most callers here call getUser_id on the result straight away.
     */
    public UserProfile getUser() {
        if (user != null && !user.getUser_id().equals("0")) {
            return user;
        }

        return installUser();
    }

    /**
     * Posts an EmptyModel event on every assignment, including null.
     */
    public void setUser(UserProfile user) {
        this.user = user;
        EventBus.getDefault().post(new EmptyModel());
    }

    /**
     * Parses the JSON stored under the profile key; an empty stored string gives null without
     * calling the parser.
     */
    public UserProfile installUser() {
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
        String userString = pref.getString("sp_hiyou_user_inforelease", "");

        UserProfile user = null;
        if (userString.length() > 0) {
            user = ResponseParser.getUser(userString);
        }
        return user;
    }

    /**
     * Empties only the stored copy; the in-memory user stays until it is replaced.
     */
    public void uninstallUser() {
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
        pref.edit().putString("sp_hiyou_user_inforelease", "").apply();
    }

    /**
     * Unlimited-watch users are never limited. Otherwise the stored flag that requestVideo sets
     * when the video queue runs empty forces true; without it the count of today's seen ids must
     * exceed free_video. Example: with free_video 2, three seen ids give true and two give false.
     */
    public boolean reachlimited() {
        if (appConfigVos != null && appConfigVos.getUnlimited_watch_user().contains(user.getUser_id())) {
            return false;
        }
        SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
        boolean limited = pref.getBoolean("sp_hiyou_user_video_keyrelease", false);
        if (limited) {
            return true;
        } else {
            int so = getAlreadySeeVideoIds().size();
            // Two is the default when no config has loaded, and it matches free_video in the
            // built-in fallback config.
            int max = appConfigVos != null ? appConfigVos.getFree_video() : 2;
            return so > max;
        }
    }

    /**
     * Sends device details. The raw response body is stored as the user profile once it parses.
     */
    private void reportDeviceInfo(final UserCallBack callback) {
        DeviceReport report = new DeviceReport();
        report.setDevice(Build.MODEL);
        report.setImei(DeviceInfo.getImei());
        report.setImsi(DeviceInfo.getSubscriberId2(MainApplication.getAppContext()));
        report.setAndroid_id(DeviceInfo.getAndroidId());
        report.setMac(DeviceInfo.getMacAddress2(MainApplication.getAppContext()));
        report.setOaid("");
        report.setBrand(Build.BRAND);
        report.setOs(Build.VERSION.RELEASE + "");
        report.setName(Build.MODEL);
        report.setDisplay(DeviceInfo.getSystemInfo());
        report.setIp(DeviceInfo.getIpAddress());
        report.setViersion(DeviceInfo.getAppVersionName());
        report.setPgname(MainApplication.getAppContext().getPackageName());
        report.setChannel(MainApplication.getInstance().getChannel());
        report.setLanguage(DeviceInfo.getLanguage2());

        // The whole report goes out as one JSON string in the single "param" field.
        Gson gson = new Gson();
        String json = gson.toJson(report);

        ApiRequest request = new ApiRequest();
        request.addParam("param", json);

        String url = "https://api.chat-service.example/log/user_device";
        HttpClient.post(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {
                // Overwrites user even when parsing fails, which leaves it null; the stored
                // profile and the login happen only on a successful parse.
                user = ResponseParser.getUser(responseBody);
                if (user != null) {
                    // The raw body is stored under the same key that installUser and getUser read,
                    // so the next start finds this profile.
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_inforelease", responseBody).apply();
                    // Starts a get_user_info refresh and then the RTM login; callback.onResult
                    // below does not wait for either.
                    login(user);
                }

                if (callback != null) {
                    callback.onResult(user);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onFinshed() {

            }
        });
    }

    public String getVideo() {
        AppLog.verbose("hhms", "getVideo  " + video);
        return video;
    }

    public void pauseBeat() {
        beatPaused = true;
    }

    public void resumBeat() {
        beatPaused = false;
    }

    /**
     * Every call queues a message that keeps rescheduling itself, so each extra call adds another
     * tick chain and beatCount advances faster. pauseBeat only suppresses heartbeats and scheduled
     * order checks; the ticks keep running.
     */
    public void startBeat() {
        beatPaused = false;
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Sends the user's id, sex, channel, language and coordinates as a GET; user is read directly
     * here, so this needs a loaded profile.
     */
    private void requestHeartBeat() {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", user.getUser_id());
        request.addParam("sex", user.getSex());
        request.addParam("channel_code", MainApplication.getInstance().getChannel());
        request.addParam("lang", DeviceInfo.getLanguage2());
        request.addParam("latitude", Coordinates.getLatitude());
        request.addParam("longitude", Coordinates.getLongitude());
        request.addParam("language", DeviceInfo.getLanguage2());

        String url = "https://api.chat-service.example/statistic/heartbeat";
        HttpClient.get(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {
                UpdateInfo updateInfo = ResponseParser.getHeartbeat(responseBody);

                if (updateInfo != null) {
                    // Only update_type 1 refreshes the profile and opens the pay-notice pages;
                    // other types still reach the purchase reporting below.
                    if (updateInfo.getUpdate_type() == 1) {
                        requestMineUserInfo(null);

                        if (updateInfo.getPay_notice() != null && updateInfo.getPay_notice().size() > 0) {
                            for (UpdateInfo.PayNotice item : updateInfo.getPay_notice()) {

                                Bundle bundle = new Bundle();
                                // Fee type 1 shows the start and end of the VIP period with type
                                // 0, fee type 3 shows the amount with type 1, and fee type 2 shows
                                // the amount with type 2. Any other fee type opens the page with
                                // an empty bundle.
                                switch (item.getFee_type_id()) {
                                    case 1:
                                        bundle.putInt("hy_pk_tip_typerelease", 0);
                                        bundle.putString("hy_pk_tiprelease", String.format(Locale.getDefault(), "%s - %s", item.getVip_start_time(), item.getVip_end_time()));
                                        break;
                                    case 3:

                                        bundle.putInt("hy_pk_tip_typerelease", 1);
                                        bundle.putString("hy_pk_tiprelease", String.format(Locale.getDefault(), "%d", item.getAmount()));
                                        break;
                                    case 2:

                                        bundle.putInt("hy_pk_tip_typerelease", 2);
                                        bundle.putString("hy_pk_tiprelease", String.format(Locale.getDefault(), "%d", item.getAmount()));
                                        break;
                                }

                                // Opens one recharge-success page per notice on the activity that
                                // MainApplication reports as current.
                                FragmentHostActivity.startPage(MainApplication.getInstance().getCurrentActivity(),
                                        FragmentHostActivity.PageType.RechargeSuccess, bundle);
                            }
                            // Sent once per heartbeat, after every page for this batch has been
                            // opened.
                            ackPayNotice();
                        }
                    }
                }


                // Purchase events go to both trackers only once initLogger has created logger.
                if (updateInfo != null && updateInfo.getPay_notice() != null) {
                    if (updateInfo.getPay_notice().size() > 0 && logger != null) {
                        for (UpdateInfo.PayNotice item : updateInfo.getPay_notice()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("fb_currency", item.getCurrency());
                            bundle.putString("fb_content_type", item.getPay_platform());

                            // Example: product "p1", amount 3 and price 5 give [{"id": p1,
                            // "quantity":3, "total":5}]; the product name goes in through %s
                            // without quotes.
                            String jsonContent = String.format(Locale.getDefault(), "[{\"id\": %s, \"quantity\":%d, \"total\":%d}]", item.getProduct_name(), item.getAmount(), item.getPrice());
                            bundle.putString("fb_content", jsonContent);
                            // Currency.getInstance throws IllegalArgumentException for a code that
                            // is not ISO 4217. That would skip the remaining notices.
                            logger.logPurchase(BigDecimal.valueOf(item.getPrice()), Currency.getInstance(item.getCurrency()), bundle);


                            // The same notice goes to AppsFlyer as an af_purchase event with
                            // revenue, platform, product, currency and amount.
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("af_revenue", item.getPrice());
                            eventValue.put("af_content_type", item.getPay_platform());
                            eventValue.put("af_content_id", item.getProduct_name());
                            eventValue.put("af_currency", item.getCurrency());
                            eventValue.put("Amount", item.getAmount());


                            AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "af_purchase", eventValue);

                        }
                    }
                }

            }
        });
    }

    /**
     * Asks for the status of one order. Status 2 ends polling and refreshes the profile; any other
     * status or an HTTP error schedules the next check 2, 3 and then 5 ticks later. Example: a
     * failure at tick 10 sets the target to 12, a failure there sets 15, then 20, and a failure at
     * 20 ends polling, so one order gets at most four requests.
     */
    private void requestOrderInfo(final String oOrderId) {
        ApiRequest request = new ApiRequest();
        request.addParam("order_no", oOrderId);
        // Goes through getInstance and getUser instead of the user field, so a missing or "0"
        // profile is read from preferences again.
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());

        String url = "https://api.chat-service.example/recharge/recharge_detail";
        HttpClient.get(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {
                int status = ResponseParser.getPayResult(responseBody);

                if (status == 2) {
                    checkCount = 0;
                    targetCount = 0;
                    requestMineUserInfo(null);
                } else {
                    // Three scheduled checks have already run, so both counters are reset; this
                    // also lets checkOrderResult start a new order.
                    if (checkCount >= 3) {
                        checkCount = 0;
                        targetCount = 0;
                    } else {
                        // schedule the next check a few beats later
                        if (checkCount == 0) {
                            targetCount = beatCount + 2;
                        } else if (checkCount == 1) {
                            targetCount = beatCount + 3;
                        } else if (checkCount == 2) {
                            targetCount = beatCount + 5;
                        }

                        checkCount += 1;
                    }
                }
            }


            // Uses the same schedule as a non-final status, so a network error counts as one of
            // the three follow-ups.
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if (checkCount >= 3) {
                    checkCount = 0;
                    targetCount = 0;
                } else {
                    if (checkCount == 0) {
                        targetCount = beatCount + 2;
                    } else if (checkCount == 1) {
                        targetCount = beatCount + 3;
                    } else if (checkCount == 2) {
                        targetCount = beatCount + 5;
                    }

                    checkCount += 1;
                }
            }
        });
    }

    /**
     * Ignored while either counter shows polling is active, so a second order reported during that
     * time is not checked; orderId is set before the first request so the scheduled checks reuse
     * it.
     */
    public void checkOrderResult(final String oOrderId) {
        if (checkCount <= 0 && targetCount <= 0) {
            orderId = oOrderId;

            requestOrderInfo(oOrderId);
        }
    }


    /**
     * Sends an analytics event and ignores the result; to_user and pay_platform_id are left out
     * when null, and the timestamp is in seconds.
     */
    public void postLog(String eventName, String toUserId, String payPlatformId) {
        ApiRequest request = new ApiRequest();
        request.addParam("channel", MainApplication.getInstance().getChannel());
        request.addParam("version", DeviceInfo.getAppVersionName());
        request.addParam("package", MainApplication.getAppContext().getPackageName());
        request.addParam("event_name", eventName);
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("is_vip", UserManager.getInstance().getUser().getIs_vip());
        request.addParam("diamond", UserManager.getInstance().getUser().getDiamond());

        if (payPlatformId != null) {
            request.addParam("pay_platform_id", payPlatformId);
        }
        if (toUserId != null) {
            request.addParam("to_user", toUserId);
        }

        int timestamp = DateUtils.currentTimeSeconds();
        request.addParam("timestamp", timestamp);

        String url = "https://api.chat-service.example/log/collect";
        HttpClient.post(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {

            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

            }

            @Override
            public void onFinshed() {

            }
        });
    }

    /**
     * Logs one chat event and forwards success, error and finish to the caller's callback when
     * there is one.
     */
    public void postLogChat(final String toUserId, final int type, final String chatId, final ApiCallback mCallback) {
        ApiRequest request = new ApiRequest();
        request.addParam("from_user", getUser().getUser_id());
        request.addParam("to_user", toUserId);
        request.addParam("types", type);
        request.addParam("content", chatId);

        String url = "https://api.chat-service.example/log/chat";
        HttpClient.post(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {
                if (mCallback != null) {
                    mCallback.success(responseBody);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                if (mCallback != null) {
                    mCallback.onError(code, message);
                }
            }

            @Override
            public void onFinshed() {
                super.onFinshed();
                if (mCallback != null) {
                    mCallback.onFinshed();
                }
            }
        });
    }

    /**
     * With config already loaded, the logger is built now, but only when fb_id is non-empty.
     * Otherwise the config is requested first and the same check runs in its success callback, so
     * the logger appears only after that response and stays null when no fb_id arrives.
     */
    public void initLogger() {
        if (appConfigVos != null) {
            if (appConfigVos.getFb_id() != null && appConfigVos.getFb_id().length() > 0) {
                FacebookSdk.setApplicationId(appConfigVos.getFb_id());

                logger = AppEventsLogger.newLogger(MainApplication.getAppContext());
            }
        } else {
            requestAppConfig(new ApiCallback() {
                @Override
                public void success(String responseBody) {
                    if (appConfigVos != null) {
                        if (appConfigVos.getFb_id() != null && appConfigVos.getFb_id().length() > 0) {
                            FacebookSdk.setApplicationId(appConfigVos.getFb_id());

                            logger = AppEventsLogger.newLogger(MainApplication.getAppContext());
                        }
                    }
                }
            });
        }
    }

    /**
     * Ignores a null profile. It refreshes the profile first and logs into RTM with this.user,
     * which setUser has just replaced when the response parsed and which keeps the old profile
     * when it did not.
     */
    public void login(final UserProfile user) {
        if (user != null) {
            requestMineUserInfo(user, new ApiCallback() {
                @Override
                public void success(String responseBody) {
                    doLogin(UserManager.this.user);
                }
            });
        }
    }

    /**
     * Registration is the device report; a parsed response becomes the stored profile and leads to
     * login.
     */
    public void register(UserCallBack callback) {
        reportDeviceInfo(callback);
    }

    /**
     * Acknowledges the pay notices just shown so that, going by this call's purpose, later
     * heartbeats do not repeat them; the result is ignored.
     */
    public void ackPayNotice() {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());

        String url = "https://api.chat-service.example/pay/ackPayNotice";
        HttpClient.get(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {


            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

            }

            @Override
            public void onFinshed() {

            }
        });
    }

    /**
     * Refreshes whichever profile getUser returns, which may be reread from preferences.
     */
    public void requestMineUserInfo(final ApiCallback callback) {
        requestMineUserInfo(getUser(), callback);
    }

    public void requestMineUserInfo(final UserProfile mUser, final ApiCallback callback) {
        // A null profile returns at once without calling any of the callback's methods.
        if (mUser == null) {
            return;
        }

        ApiRequest request = new ApiRequest();
        request.addParam("user_id", mUser.getUser_id());

        String url = "https://api.chat-service.example/user/get_user_info";
        HttpClient.get(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {
                UserProfile user = ResponseParser.getUser(responseBody);

                if (user != null) {
                    // The raw body is stored before setUser, so subscribers that receive the
                    // EmptyModel event and read preferences see the new profile.
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_inforelease", responseBody).apply();

                    setUser(user);
                    alreadyRecievedInfo = true;

                }

                // The callback gets the raw body even when it did not parse, in which case user
                // and alreadyRecievedInfo are left as they were.
                if (callback != null) {
                    callback.success(responseBody);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFinshed() {
                if (callback != null) {
                    callback.onFinshed();
                }
            }
        });
    }

    /**
     * Fetches a peer's home page and caches it only when it parses; the callback always gets the
     * raw body.
     */
    public void requestOtherUserInfo(final String userId, final ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        request.addParam("from_user", getUser().getUser_id());
        request.addParam("to_user", userId);

        String url = "https://api.chat-service.example/user/view_home";
        HttpClient.get(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {
                CachedUserInfo ui = ResponseParser.getPersonCenterItem(responseBody);
                if (ui != null) {
                    usersCacheMap.put(userId, ui);
                }

                if (callback != null) {
                    callback.success(responseBody);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFinshed() {
                if (callback != null) {
                    callback.onFinshed();
                }
            }
        });
    }

    /**
     * Records the like in memory only after the server accepts it; on error the server message is
     * shown as a toast after the callback runs.
     */
    public void requestLike(final String peerId, final ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        request.addParam("from_user", getUser().getUser_id());
        request.addParam("to_user", peerId);

        String url = "https://api.chat-service.example/user/like";
        HttpClient.post(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {
                putLikeId(peerId);
                if (callback != null) {
                    callback.success(responseBody);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                if (callback != null) {
                    callback.onError(code, message);
                }

                ToastUtils.showToast(message, 2);
            }

            @Override
            public void onFinshed() {
                if (callback != null) {
                    callback.onFinshed();
                }
            }
        });
    }

    /**
     * Fresh config is stored and used; an unparsable response falls back to the stored copy and
     * then to a default with switchX 2. onFinshed repeats the fallback for the error path, so
     * gameConfigVos is set once onFinshed has run.
     */
    public void requestGameConfig(final ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", getInstance().getUser().getUser_id());

        String url = "https://api.chat-service.example/games.poker/config";
        HttpClient.post(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {
                GameConfig conf = ResponseParser.getGameConfig(responseBody);
                if (conf != null) {
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_game_configrelease", responseBody).apply();
                    gameConfigVos = conf;
                } else {
                    SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
                    String configString = pref.getString("sp_hiyou_user_game_configrelease", "");
                    if (configString.length() > 0) {
                        GameConfig config = ResponseParser.getGameConfig(configString);
                        if (config != null) {
                            gameConfigVos = config;
                            return;
                        }
                    }

                    conf = new GameConfig();
                    conf.setSwitchX(2);

                    gameConfigVos = conf;
                }

                if (callback != null) {
                    callback.success(responseBody);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFinshed() {
                if (gameConfigVos == null) {
                    SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
                    String configString = pref.getString("sp_hiyou_user_game_configrelease", "");
                    if (configString.length() > 0) {
                        GameConfig config = ResponseParser.getGameConfig(configString);
                        if (config != null) {
                            gameConfigVos = config;
                        }
                    }
                }
                if (gameConfigVos == null) {
                    GameConfig conf = new GameConfig();
                    conf.setSwitchX(2);

                    gameConfigVos = conf;
                }
                if (callback != null) {
                    callback.onFinshed();
                }
            }
        });
    }

    /**
     * Same fallback chain as requestGameConfig: fresh config, then the stored response, then
     * built-in defaults. onFinshed applies the fallback after errors too.
     */
    public void requestAppConfig(final ApiCallback callback) {
        ApiRequest request = new ApiRequest();

        String url = "https://api.chat-service.example/tool/config";
        HttpClient.get(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {
                AppConfig conf = ResponseParser.getAppConfig(responseBody);
                if (conf != null) {
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_configrelease", responseBody).apply();
                    appConfigVos = conf;
                } else {
                    SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
                    String configString = pref.getString("sp_hiyou_user_configrelease", "");
                    if (configString.length() > 0) {
                        AppConfig config = ResponseParser.getAppConfig(configString);
                        if (config != null) {
                            appConfigVos = config;
                            return;
                        }
                    }

                    // Built-in defaults: greet limit 3, VIP chat fee flag 1, friend limit 3,
                    // friend fee 80, video pop 5, two free videos, greeting "Hi", empty policy and
                    // agreement text, and payment model 1.
                    conf = new AppConfig();
                    conf.setGreet_limit(3);
                    conf.setChat_fee_vip(1);
                    conf.setAdd_friend_limit(3);
                    conf.setAdd_friend_fee(80);
                    conf.setClose_video_pop(5);
                    conf.setFree_video(2);

                    conf.setGreet_content("Hi");
                    conf.setPrivacy_policy("");
                    conf.setUser_agreement("");

                    conf.setPayment_model(1);

                    appConfigVos = conf;
                }

                if (callback != null) {
                    callback.success(responseBody);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFinshed() {
                if (appConfigVos == null) {
                    SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
                    String configString = pref.getString("sp_hiyou_user_configrelease", "");
                    if (configString.length() > 0) {
                        AppConfig config = ResponseParser.getAppConfig(configString);
                        if (config != null) {
                            appConfigVos = config;
                        }
                    }
                }

                if (appConfigVos == null) {
                    AppConfig conf = new AppConfig();
                    conf.setGreet_limit(3);
                    conf.setChat_fee_vip(1);
                    conf.setAdd_friend_limit(3);
                    conf.setAdd_friend_fee(80);
                    conf.setClose_video_pop(5);
                    conf.setFree_video(2);

                    conf.setGreet_content("Hi");
                    conf.setPrivacy_policy("");
                    conf.setUser_agreement("");

                    conf.setPayment_model(1);

                    appConfigVos = conf;
                }

                if (callback != null) {
                    callback.onFinshed();
                }
            }
        });
    }

    /**
     * Stores the parsed purchase flag in is_buy; on success it calls the caller's onSuccess, not
     * success.
     */
    public void checkPay(final ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", getInstance().getUser().getUser_id());

        String url = "https://api.chat-service.example/promo/checkPay";
        HttpClient.post(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {
                is_buy = ResponseParser.getIsBuy(responseBody);

                if (callback != null) {
                    callback.onSuccess(responseBody);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFinshed() {
                if (callback != null) {
                    callback.onFinshed();
                }
            }
        });
    }

    /**
     * Keeps only the first plan of a non-empty list; an empty or unparsable response leaves the
     * previous plan in place.
     */
    public void requestPromo(final ApiCallback mCallback) {
        ApiRequest request = new ApiRequest();

        String url = "https://api.chat-service.example/fee/promo";
        HttpClient.get(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {
                ArrayList<PaidPlan> promo = ResponseParser.getPromo(responseBody);

                if (promo != null) {
                    if (promo.size() > 0) {
                        PaidPlan mLimitOfferVos = promo.get(0);
                        if (mLimitOfferVos != null) {
                            limitOfferVos = mLimitOfferVos;
                        }
                    }
                }
                if (mCallback != null) {
                    mCallback.success(responseBody);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                if (mCallback != null) {
                    mCallback.onError(code, message);
                }
            }

            @Override
            public void onFinshed() {
                if (mCallback != null) {
                    mCallback.onFinshed();
                }
            }
        });
    }


    /**
     * Queue of videos not yet shown, persisted as JSON after each pop so it survives restarts.
     */
    public ArrayList<VideoInfo> videoVosArrayList = new ArrayList<>();
    public void refreshVideo() {
        requestVideo(null);
    }

    /**
     * Takes the next video from the in-memory queue, else from the stored queue, else from the
     * server; only the server path calls the callback. Popping the last in-memory video sets the
     * limit flag that reachlimited reads. Example: with two queued, the first call leaves one and
     * the second leaves none and sets the flag.
     */
    public void requestVideo(final ApiCallback callback) {
        if (videoVosArrayList.size() > 0) {

            VideoInfo videosBean = videoVosArrayList.remove(0);
            video = videosBean.getUrl();

            AppLog.verbose("hhms", "requestVideo  " + video);


            if (videoVosArrayList.size() == 0) {
                MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putBoolean("sp_hiyou_user_video_keyrelease", true).apply();
            }

            // The remaining queue is saved after each pop, so a restart resumes from the next
            // video.
            Gson gson = new Gson();
            String json = gson.toJson(videoVosArrayList);
            MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_video_data_keyrelease", json).apply();

        } else {
            SharedPreferences pref = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
            String videoString = pref.getString("sp_hiyou_user_video_data_keyrelease", "");
            if (videoString.length() > 0) {
                ArrayList<VideoInfo> storedVideos = ResponseParser.getVideoes2(videoString);
                // A stored string that does not parse gives an empty queue rather than null.
                videoVosArrayList = storedVideos != null ? storedVideos : new ArrayList<VideoInfo>();
                if (videoVosArrayList != null && videoVosArrayList.size() > 0) {

                    AppLog.verbose("hhms", "requestVideo  " + videoVosArrayList);

                    VideoInfo videosBean = videoVosArrayList.remove(0);
                    video = videosBean.getUrl();

                    AppLog.verbose("hhms", "requestVideo  " + video);

                    Gson gson = new Gson();
                    String json = gson.toJson(videoVosArrayList);
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_video_data_keyrelease", json).apply();
                }

                // Returns whenever a stored string exists, even when it held no videos; once an
                // emptied queue has been saved as "[]", later calls no longer reach the server.
                return;
            }


            ApiRequest request = new ApiRequest();

            String url = "https://api.chat-service.example/user/getVideo";
            HttpClient.get(url, request, new ApiCallback() {
                @Override
                public void success(String responseBody) {
                    if (responseBody != null) {
                        ArrayList<VideoInfo> videos = ResponseParser.getVideoes(responseBody);
                        if (videos != null && videos.size() > 0) {
                            // Appended to the queue, which is empty on this path; the first video
                            // becomes current at once and the rest are saved.
                            videoVosArrayList.addAll(videos);

                            VideoInfo videosBean = videoVosArrayList.remove(0);
                            video = videosBean.getUrl();

                            Gson gson = new Gson();
                            String json = gson.toJson(videoVosArrayList);
                            MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_video_data_keyrelease", json).apply();
                        }
                    }

                    if (callback != null) {
                        callback.success(responseBody);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);

                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }

                @Override
                public void onFinshed() {
                    if (callback != null) {
                        callback.onFinshed();
                    }
                }
            });
        }
    }


    public void setSelectChatGift(ChatGift selectChatGift) {
        this.selectChatGift = selectChatGift;
    }

    public ChatGift getSelectChatGift() {
        return selectChatGift;
    }

    /**
     * Picks a random gift from the loaded list, or fetches the list when it is empty; the fetch
     * also picks one when it succeeds.
     */
    public void refreshChatGift() {
        if (chatGiftVosArrayList != null && chatGiftVosArrayList.size() > 0) {
            int position = new Random().nextInt(chatGiftVosArrayList.size());
            ChatGift chatGift = chatGiftVosArrayList.get(position);
            selectChatGift = chatGift;
        } else {
            getChatGift();
        }
    }

    public void getChatGift() {
        ApiRequest request = new ApiRequest();

        String url = "https://api.chat-service.example/gift/chatGift";
        HttpClient.get(url, request, new ApiCallback() {
            @Override
            public void success(String responseBody) {
                // Replaces the whole list, then starts loading each gift's Lottie animation from
                // its zip URL before one gift is picked at random.
                chatGiftVosArrayList = ResponseParser.getChatGiftList(responseBody);
                for (ChatGift chatGiftVosBean : chatGiftVosArrayList) {
                    LottieCompositionFactory.fromUrl(MainApplication.getInstance(), chatGiftVosBean.getZip());
                }
                if (chatGiftVosArrayList.size() > 0) {
                    int position = new Random().nextInt(chatGiftVosArrayList.size());
                    ChatGift chatGift = chatGiftVosArrayList.get(position);
                    selectChatGift = chatGift;
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

            }
        });
    }

    /**
     * Stored by peer, so a new call id for the same peer replaces the old one.
     */
    public void putCallId(String callId, String peerId) {
        callIdMap.put(peerId, callId);
    }

    public String getCallId(String peerId) {
        return callIdMap.get(peerId);
    }

    public void putLikeId(String id) {
        alreadyLikeIds.add(id);
    }

    public void removeLikeId(String id) {
        alreadyLikeIds.remove(id);
    }

    public void putChatupId(String id) {
        alreadyChatupIds.add(id);
    }

    public void removeChatupId(String id) {
        alreadyChatupIds.remove(id);
    }

    /**
     * Goes through getAlreadySeeVideoIds so that the daily reset happens before the id is added;
     * sawCount counts every call, repeated ids included.
     */
    public void putVideoId(String id) {
        sawCount++;

        getAlreadySeeVideoIds().add(id);
    }

    /**
     * A repeat invite replaces the stored time, which restarts the three-minute window.
     */
    public void putInviteId(String id) {
        alreadyInviteIds.put(id, DateUtils.currentTimeSeconds());
    }

    public void putViewId(String id) {
        alreadyViewHomeIds.add(id);
    }

    /**
     * Writes the user cache, today's seen videos, viewed homes and chat-ups as four separate
     * asynchronous edits; likes and invite times are not written.
     */
    public void saveToLocal() {
        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_map_keyrelease",
                mapJsonStr()).apply();

        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_list_keyrelease",
                arrayJsonStr()).apply();

        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_list_key2release",
                arrayJsonStr2()).apply();

        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_list_key3release",
                arrayJsonStr3()).apply();
    }

    /**
     * Replaces the cache and lists with what is stored. Seen videos are restored only when the
     * stored day matches today; otherwise today is stored and the list starts empty.
     */
    public void readFromLocal() {
        String mapJsonString = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                Context.MODE_PRIVATE).getString("sp_hiyou_user_map_keyrelease", "");
        usersCacheMap = stringToUserCacheMap(mapJsonString);

        String listJsonString = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                Context.MODE_PRIVATE).getString("sp_hiyou_user_list_keyrelease", "");

        long lastLogin = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                Context.MODE_PRIVATE).getLong("sp_hiyou_user_list_last_time_keyrelease", 0);
        // Both sides are date strings compared with equals, so DateUtils.getTodayDate has to
        // produce the same yyyy.MM.dd pattern for a day to match.
        String lastloginTime = DateUtils.formatTime(lastLogin, "yyyy.MM.dd");
        String currentTime = DateUtils.getTodayDate();

        // the seen-video list only lives for one day
        if (lastloginTime.equals(currentTime)) {
            alreadySeeVideoIds = stringToUserArrayList(listJsonString);
        } else {
            MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                    Context.MODE_PRIVATE).edit().putLong("sp_hiyou_user_list_last_time_keyrelease", DateUtils.currentTimeMillis()).apply();

            alreadySeeVideoIds = new ArrayList<>();
        }


        String listJsonString2 = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                Context.MODE_PRIVATE).getString("sp_hiyou_user_list_key2release", "");
        alreadyViewHomeIds = stringToUserArrayList(listJsonString2);

        String listJsonString3 = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                Context.MODE_PRIVATE).getString("sp_hiyou_user_list_key3release", "");
        alreadyChatupIds = stringToUserArrayList(listJsonString3);
    }

    /**
     * Clears and saves only the user cache; the id lists and other stored keys stay.
     */
    public void cleanLocal() {
        usersCacheMap = new HashMap<>();

        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_map_keyrelease",
                mapJsonStr()).apply();
    }


    /**
     * Returns an empty string when serialisation throws, and that empty string is what gets
     * stored.
     */
    private String mapJsonStr() {
        Gson gson = new Gson();
        String json = "";
        try {
            json = gson.toJson(usersCacheMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String arrayJsonStr() {
        Gson gson = new Gson();
        String json = "";
        try {
            json = gson.toJson(alreadySeeVideoIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String arrayJsonStr2() {
        Gson gson = new Gson();
        String json = "";
        try {
            json = gson.toJson(alreadyViewHomeIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String arrayJsonStr3() {
        Gson gson = new Gson();
        String json = "";
        try {
            json = gson.toJson(alreadyChatupIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private Map<String, CachedUserInfo> stringToUserCacheMap(String json) {
        Map<String, CachedUserInfo> map = ResponseParser.getUserCacheMap(json);
        return map;
    }

    private ArrayList<String> stringToUserArrayList(String json) {
        ArrayList<String> list = ResponseParser.getUserCacheList(json);
        return list;
    }

    public boolean isInfoReady() {
        return alreadyRecievedInfo;
    }

    public ArrayList<ChatGift> getChatGiftVosArrayList() {
        return chatGiftVosArrayList;
    }

    /**
     * Resets the seen-video list the first time it is read on a new day and stores that moment.
     * Example: with no stored time the default 0 formats to a 1970 date, so the first call resets
     * and stamps now, and later calls the same day return the list as it is.
     */
    public ArrayList<String> getAlreadySeeVideoIds() {
        long lastLogin = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                Context.MODE_PRIVATE).getLong("sp_hiyou_user_list_last_time_keyrelease", 0);
        String lastloginTime = DateUtils.formatTime(lastLogin, "yyyy.MM.dd");
        String currentTime = DateUtils.getTodayDate();
        if (!lastloginTime.equals(currentTime)) {
            MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",
                    Context.MODE_PRIVATE).edit().putLong("sp_hiyou_user_list_last_time_keyrelease", DateUtils.currentTimeMillis()).apply();

            alreadySeeVideoIds = new ArrayList<>();
        }

        return alreadySeeVideoIds;
    }

    public int getCountMinute() {
        return countMinute;
    }

    public int getCountSecond() {
        return countSecond;
    }


}
