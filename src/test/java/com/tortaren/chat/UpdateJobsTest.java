package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.main.profile.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import app.dialog.DownloadDialog;
import app.dialog.TipDialog;
import server.ServerStandIn;

/** The version check on the main screen and in About, the update page, the download and the install hand-off. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

    /** The Update page that the main screen opens 1.5 s after start when the server has a newer version. */
    static FragmentHostActivity updatePage(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        FragmentHostActivity page = (FragmentHostActivity) AppRun.follow(main);
        assertEquals(FragmentHostActivity.PageType.Update, page.pageType);
        return page;
    }

    @Test
    public void downloadAndInstallTheNewVersion() {
        // A build of a channel that updates inside the app (C10001 and C10002 go to the store), on a device with storage.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.tortaren.chat")
                .applicationInfo.metaData.putString("HIYOU_CHANNEL", "C10003");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AppRun.server();
        ServerStandIn.release("9.9", false);
        MainActivity main = (MainActivity) AppRun.start();
        FragmentHostActivity page = updatePage(main);

        page.findViewById(R.id.tv_confirm).performClick();
        DownloadDialog dialog = (DownloadDialog) page.currentFragment;
        AppRun.until(() -> dialog.progress == 100, 10000);
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).contains("100%"));
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.tortaren.app.fileProvider", install.getData().getAuthority());
        assertTrue(MainApplication.getInstance().dialogManager.apkFile.length() > 0);
    }

    @Test
    public void forcedUpdateKeepsThePageAndAboutChecksAgain() {
        AppRun.server();
        ServerStandIn.release("1.0", false);
        MainActivity main = (MainActivity) AppRun.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(null, AppRun.follow(main));

        // About: the version cell checks again, and the newer forced version opens the page at once.
        ServerStandIn.release("9.9", true);
        main.mineTab.performClick();
        AppRun.until(() -> main.mineFragment.rootView != null, 5000);
        main.mineFragment.rootView.findViewById(R.id.cell_Setting).performClick();
        AboutActivity about = (AboutActivity) AppRun.follow(main);
        about.findViewById(R.id.cell_version).performClick();
        AppRun.until(() -> shadowOf(about).peekNextStartedActivity() != null, 5000);
        FragmentHostActivity page = (FragmentHostActivity) AppRun.follow(about);
        assertEquals(FragmentHostActivity.PageType.Update, page.pageType);

        // Back on a forced update opens a Tip over it, and the Update page stays.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        FragmentHostActivity tip = (FragmentHostActivity) AppRun.follow(page);
        assertTrue(tip.currentFragment instanceof TipDialog);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_confirm).getVisibility());
    }
}
