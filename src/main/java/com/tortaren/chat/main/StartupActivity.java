/*
 * Runs the splash flow. initData either reuses an installed user or registers a new one, then
 * requests that user's info, while a background StartupTask waits out the minimum display time.
 * The two sides meet through the infoLoaded flag: the first to finish sets it, and the second
 * finds it set and calls goToMainPage. If registration fails or returns a null profile, the user
 * is sent to a Tip or Blocked page instead, and the info request that would complete the handshake
 * is never made. goToMainPage checks the blocked state and a saved registration flag before
 * choosing the next screen.
 */
package com.tortaren.chat.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.chat.api.ApiCallback;
import app.log.AppLog;
import app.ui.BaseActivity;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import app.chat.api.model.UserProfile;
import com.tortaren.chat.friend.FragmentHostActivity;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Splash screen that opens MainActivity (ProfileSetupActivity until a profile is saved) only once two
 * things have both happened: the current user's info request has finished, and the splash has been
 * shown for at least 2 s.
 */
public class StartupActivity extends BaseActivity{
    /**
     * Set in initView. StartupTask measures the minimum display time from this value rather than
     * from its own start, so time spent before the task began counts toward it.
     */
    private long startTime = 0L;
    private StartupTask startupTask;
    private boolean loggedIn = false;
    /**
     * Handshake flag shared by the info callbacks and the GO_HOME_START step. Example: if the info
     * request finishes at 0.8 s it sets the flag, and at 2 s the task sees it true and navigates.
     * If the info request takes 3 s instead, the task sets the flag at 2 s and the info callback
     * navigates at 3 s.
     */
    private boolean infoLoaded;
    /**
     * Stages the task hands to onProgressUpdate, which runs on the UI thread and acts only on the
     * first element.
     */
    private enum StartupStep {
        BASE_DATA_START,
        SHOW_AD_START,
        SHOW_AD_COMPLETED,
        GO_HOME_START;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jatwvftwkh;
    }


    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        startTime = System.currentTimeMillis();
    }


    @Override
    public void initData() {
        // A non-null user skips registration and goes straight to the info request.
        UserProfile user = UserManager.getInstance().installUser();
        if (user == null){
            UserManager.getInstance().register(new UserManager.UserCallBack() {
                @Override
                public void onResult(UserProfile profile) {
                    if (profile == null) {
                        // A null profile from registration is handled as a blocked account.
                        // Nothing on this path sets infoLoaded, so the timer alone cannot open the
                        // main page.
                        FragmentHostActivity.startPage(StartupActivity.this,FragmentHostActivity.PageType.Blocked);
                    } else {
                        loggedIn = true;
                        UserManager.getInstance().requestMineUserInfo(profile, new ApiCallback() {
                            @Override
                            public void success(String userinfo) {

                            }

                            @Override
                            public void onFinshed() {
                                super.onFinshed();
                                // The handshake depends on onFinshed, not on success, whose body
                                // is empty. The check must come before the assignment, so
                                // whichever side finishes first only marks itself done.
                                if (infoLoaded) {
                                    goToMainPage();
                                }
                                infoLoaded = true;

                            }
                        });
                    }
                }

                @Override
                public void onError() {
                    //show tip fragement
                    Bundle args = new Bundle();
                    args.putString("hy_pk_tiprelease", "Bad network, please check your phone state");
                    // The message travels to the Tip page under the key that page reads; like the
                    // Blocked path, this never reaches goToMainPage.
                    FragmentHostActivity.startPage(StartupActivity.this, FragmentHostActivity.PageType.Tip, args);
                }
            });

        }
        else{
            loggedIn = true;
            // Same handshake as in the registration path above.
            UserManager.getInstance().requestMineUserInfo(user, new ApiCallback() {
                @Override
                public void success(String userinfo) {

                }

                @Override
                public void onFinshed() {
                    super.onFinshed();
                    if (infoLoaded) {
                        goToMainPage();
                    }
                    infoLoaded = true;

                }
            });
         }

        // The timer starts in every branch, including the failure ones, independently of the info
        // request.
        startStartupTask();

    }

    @Override
    public void onFacePositionChanged(int count, int quality, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {
    }

    @Override
    public void onPermissionsResult(int requestCode, boolean granted) {

    }

    @Override
    public void onWarning(String err) {

    }

    @Override
    public void widgetClick(View widget) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    public void goToMainPage() {
        AppLog.debug("StartupActivity", "goToMainPage start");
        // Checked before the registration flag, so a blocked user never reaches MainActivity or
        // ProfileSetupActivity; getUser() is expected to return a user by this point.
        if (UserManager.getInstance().getUser().getIsBlocked()){
            FragmentHostActivity.startPage(StartupActivity.this,FragmentHostActivity.PageType.Blocked);
            return;
        }

        boolean registered = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", MODE_PRIVATE)
                .getBoolean("sp_hiyou_already_registerrelease", false);
        Intent intent = new Intent(StartupActivity.this, registered ? MainActivity.class : ProfileSetupActivity.class);
        startActivity(intent);
        // Removes the splash from the back stack, so Back does not return to it.
        finish();
    }



    private void startStartupTask() {
        // Any earlier task is cancelled first: two live tasks would each publish GO_HOME_START and
        // could call goToMainPage twice.
        if (startupTask != null) {
            startupTask.cancel(true);
            startupTask = null;
        }
        startupTask = new StartupTask();
        startupTask.startOnPool();
    }

    private class StartupTask extends AsyncTask<Void, StartupStep, Void> {
        private static final int MILLIS_PER_SECOND = 1000;
        private static final int SLEEP_INTERVAL = 100;
        private static final int STARTUP_IMG_SHOW_TIME = 2 * MILLIS_PER_SECOND;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void startOnPool() {
            // Runs on the shared thread pool, so the wait is not queued behind other AsyncTasks on
            // the default serial executor.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public Void doInBackground(Void... params) {
            AppLog.debug("StartupActivity", "StartupTimerTask,doInBackground start");
            long startTime = System.currentTimeMillis();
            publishProgress(StartupStep.BASE_DATA_START);

            AppLog.debug("StartupActivity", " Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);

            // keep the splash screen up for at least STARTUP_IMG_SHOW_TIME
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    long current = System.currentTimeMillis();
                    if ((current - StartupActivity.this.startTime) < STARTUP_IMG_SHOW_TIME) {
                        Thread.sleep(SLEEP_INTERVAL);
                        AppLog.debug("StartupActivity", "StartupTimerTask,STARTUP_IMG_SHOW_TIME");
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    AppLog.debug("StartupActivity", e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
            // AsyncTask does not deliver progress once a task has been cancelled, so a cancelled
            // task takes no part in the handshake.
            publishProgress(StartupStep.GO_HOME_START);

            AppLog.debug("StartupActivity", "show splash screen completed");
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            AppLog.debug("StartupActivity", "onPostExecute");
        }

        @Override
        public void onProgressUpdate(StartupStep... step) {
            super.onProgressUpdate(step);
            AppLog.debug("StartupActivity", "onProgressUpdate start");
            if (step != null && step.length > 0) {
                switch (step[0]) {
                    case BASE_DATA_START: {
                        AppLog.debug("StartupActivity", "FLAG_BASE_DATA_INIT_START");
                    }
                    break;

                    case SHOW_AD_START: {
                        AppLog.debug("StartupActivity","SHOW_AD_START");
                    }
                    break;

                    case SHOW_AD_COMPLETED: {
                        AppLog.debug("StartupActivity","SHOW_AD_COMPLETED");
                    }
                    break;

                    case GO_HOME_START: {
                        // The UI-thread side of the infoLoaded handshake, with the same
                        // check-then-set order as the info callbacks.
                        if (infoLoaded) {
                            goToMainPage();
                        }
                        infoLoaded = true;
                    }
                    break;

                    default:
                        break;
                }
            }
            AppLog.debug("StartupActivity", "onProgressUpdate end");
        }
    }
}
