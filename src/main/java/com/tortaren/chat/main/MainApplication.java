package com.tortaren.chat.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import app.call.CallManager;
import app.call.CallSessionListener;
import app.call.InvitationHolder;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.model.RtmChatManager;
import app.log.AppLog;
import app.chat.core.ui.ActivityLifecycleAdapter;
import app.ui.ScreenAdapter;
import app.update.UpdateManager;
import app.util.MessageCache;

import app.http.HttpClient;
import app.http.LogSettings;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.tortaren.chat.account.UserManager;
import app.chat.api.model.UserProfile;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;

import java.util.Map;

public class MainApplication extends Application {

    public static Context appContext;

    public static MainApplication instance;

    public Activity currentActivity;
    public RtmChatManager rtmEngine;

    public Handler mainHandler = new Handler();

    public int activityCount = 0;

    public static boolean inForeground = false;

    public CallManager cacheHelper;
    public InvitationHolder statsHelper;

    public UpdateManager dialogManager;

    public CallManager getCacheHelper() {
        return cacheHelper;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void addEventListener(CallSessionListener listener) {
        rtmEngine.registerEventListener(listener);
    }

    public void postToMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public final void initAppsFlyer(String appsFlayerDevKey) {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName: attributionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        AppsFlyerLib.getInstance().init(appsFlayerDevKey, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);

        try {
            ApiRequest postData = new ApiRequest();
            postData.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
            postData.addParam("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(this));
            HttpClient.post("https://api.service.example/log/registrationToken", postData, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
        LogSettings.enabled = false;
        AppLog.setConfig(false, 0);

        AppLog.debug("ELpccgV", "the first line log need put in UIThread for init logger handler ");

        registerLifecycleCallbacks();
        instance = this;
        appContext = getApplicationContext();
        ScreenAdapter.init(this);
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(AndroidMediaPlayerFactory.create())
                .build());
        rtmEngine = new RtmChatManager(this);
        rtmEngine.init();
        initCaches();
        UserProfile user = UserManager.getInstance().installUser();
        UserManager.getInstance().login(user);
        MessageCache.loadConversations();
        UserManager.getInstance().initLogger();
        UserManager.getInstance().refreshVideo();
        UserManager.getInstance().getChatGift();

        if (UserManager.getInstance().appConfigVos != null) {
            if (UserManager.getInstance().appConfigVos.getAf_key() != null && UserManager.getInstance().appConfigVos.getAf_key().length() > 0) {
                initAppsFlyer(UserManager.getInstance().appConfigVos.getAf_key());
            }
        } else {
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String msg) {
                    if (UserManager.getInstance().appConfigVos != null && UserManager.getInstance().appConfigVos.getAf_key() != null && UserManager.getInstance().appConfigVos.getAf_key().length() > 0) {
                        initAppsFlyer(UserManager.getInstance().appConfigVos.getAf_key());
                    }
                }
            });
        }
    }

    public final void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                AppLog.debug("ELpccgV", "onActivityResumed" + activity.toString());
                setForeground(false);
                assignCurrentActivity(MainApplication.this, activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                AppLog.debug("ELpccgV", "onActivityStarted");
                if (getActivityCount(MainApplication.this) == 0) {//表示 切换到前台
                    AppLog.debug("ELpccgV", "切到前台");

                    inForeground = true;
                    setForeground(true);
                    UserManager.getInstance().resumBeat();//开启心跳
                }

                incrementActivityCount(MainApplication.this);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppLog.debug("ELpccgV", "onActivityStopped");
                decrementActivityCount(MainApplication.this);
                if (getActivityCount(MainApplication.this) == 0) {
                    //表示 切换到后台
                    inForeground = false;
                    AppLog.debug("ELpccgV", "退到后台");
                    MessageCache.saveConversations();
                    UserManager.getInstance().pauseBeat();//停止心跳
                }
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        logoutRtm();
    }

    public static Activity assignCurrentActivity(MainApplication app, Activity activity) {
        app.currentActivity = activity;
        return activity;
    }

    public static void initAppsFlyerFor(MainApplication app, String appsFlyerDevKey) {
        app.initAppsFlyer(appsFlyerDevKey);
    }

    public static boolean setForeground(boolean isForeground) {
        return isForeground;
    }

    public static int incrementActivityCount(MainApplication app) {
        return app.activityCount++;
    }

    public static int decrementActivityCount(MainApplication app) {
        return app.activityCount--;
    }

    public static int getActivityCount(MainApplication app) {
        return app.activityCount;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public final void logoutRtm() {
        RtcEngine.destroy();
        getRtmClient().logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.i("ELpccgV", "rtm client logout success");

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.i("ELpccgV", "rtm client logout failed:" + errorInfo.getErrorDescription());
            }
        });
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public RtmChatManager getRtmEngine() {
        return rtmEngine;
    }

    public RtcEngine getRtcEngine(){
        return rtmEngine.getRtcEngine();
    }

    public RtmClient getRtmClient() {
        return rtmEngine.getRtmClient();
    }

    public RtmCallManager getRtmCallManager() {
        return rtmEngine.getRtmCallManager();
    }

    public void removeEventListener(CallSessionListener listener) {
        rtmEngine.removeEventListener(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public InvitationHolder getStatsHelper() {
        return statsHelper;
    }

    public final void initCaches() {
        cacheHelper = new CallManager(getApplicationContext());
        statsHelper = new InvitationHolder();
    }

    public String getChannel() {
        AppLog.debug("getChannel", "start");
        String channel = null;
        PackageManager pm = this.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
            AppLog.debug("getChannel", "metaData:::" + appInfo.metaData.toString());
            String content = appInfo.metaData.getString("HIYOU_CHANNEL");
            AppLog.debug("getChannel", "content:::" + content);
            if (TextUtils.isEmpty(content)) {

            } else {
                channel = content;
                return channel;
            }

        } catch (Exception e) {
            AppLog.debug("getChannel", "err:::" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return channel;
    }
}
