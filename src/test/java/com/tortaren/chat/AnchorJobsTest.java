package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.AnchorStatsActivity;
import com.tortaren.chat.main.profile.ApplyHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import server.ServerStandIn;

/** Becoming an anchor (the C, B, A wizard) and the anchor's stats, from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class AnchorJobsTest {

    /** Calls the server stand-in as another client would, and returns the envelope's data. */
    static JsonObject post(String path, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("api.base") + path).openConnection();
        // Turning output on makes the request a POST, with the form as the body.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            JsonObject envelope = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // When data is not an object, an empty object comes back, so a caller's get(...) then
            // yields null rather than a value.
            return envelope.get("data").isJsonObject() ? envelope.getAsJsonObject("data") : new JsonObject();
        }
    }

    /** A woman's account (sex 1), with the app restarted on it, on the Mine tab. */
    static MainActivity womanOnMineTab() throws IOException {
        // The first start signs an account in, so the next line has a user id to change.
        AppRun.start();
        // The sex changes only on the server; the app still holds the old profile until the
        // restart that follows.
        post("/user/save_profile", "user_id=" + UserManager.getInstance().getUser().getUser_id() + "&sex=1");
        return onMineTab();
    }

    static MainActivity onMineTab() {
        // AppRun.start follows every screen from the launcher until none opens, and here that last
        // screen is the main activity.
        MainActivity main = (MainActivity) AppRun.start();
        main.mineTab.performClick();
        // The tab's fragment has no views right after the click; the wait runs the looper until
        // rootView is set, for at most 5 s of real time.
        AppRun.until(() -> main.mineFragment.rootView != null, 5000);
        return main;
    }

    static ApplyHostActivity openApply(MainActivity main) {
        // The cell is shown only to a woman's account, so this also checks that the sex change
        // reached the app.
        assertEquals(View.VISIBLE, main.mineFragment.cellAuth.getVisibility());
        main.mineFragment.cellAuth.performClick();
        ApplyHostActivity apply;
        // The lock is held while the wizard is built and one 100 ms frame runs, and it is released
        // only after that frame.
        synchronized (ServerStandIn.class) {
            // The status answer waits for the pager's first frame, as it does on a device.
            apply = (ApplyHostActivity) AppRun.follow(main);
            frame();
        }
        // Once the lock is free and the status answer arrives, the pager turns visible; the test
        // waits for that.
        AppRun.until(() -> apply.viewPager.getVisibility() == View.VISIBLE, 5000);
        return apply;
    }

    static void frame() {
        // This advances the main looper's clock by 100 ms, which runs the tasks and frame
        // callbacks due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Answers the gallery the wizard opened with one picked file. */
    static void pick(Activity host, String name) throws IOException {
        // The file holds 2048 zero bytes in the app's cache dir, so the picked path points to a
        // real file that is not empty.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        // If no gallery request is found, the request code stays 0.
        int request = 0;
        for (ShadowActivity.IntentForResult r = shadowOf(host).getNextStartedActivityForResult(); r != null;
                r = shadowOf(host).getNextStartedActivityForResult()) {
            // Every pending start-for-result is drained, and the code of the last one aimed at
            // PictureSelectorActivity is kept.
            request = r.intent.getComponent() != null && r.intent.getComponent().getClassName().endsWith("PictureSelectorActivity") ? r.requestCode : request;
        }
        // The picked media goes back to the wizard as a RESULT_OK answer, in the result form the
        // picker library builds.
        shadowOf(host).callOnActivityResult(request, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // Plain starts left on the host are drained, so a later follow or next-started check does
        // not pick up an old intent.
        while (shadowOf(host).getNextStartedActivity() != null) {
            // the gallery is closed
        }
    }

    @Test
    public void applyWithPhotoAndVideo() throws IOException {
        MainActivity main = womanOnMineTab();
        ApplyHostActivity apply = openApply(main);
        assertEquals(0, apply.viewPager.getCurrentItem());
        // The storage permissions are granted first, so the taps can go on to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        apply.levelCFragment.addPhotoView.performClick();
        pick(apply, "face.png");
        // The photo upload moves the pager from stage C to stage B.
        AppRun.until(() -> apply.viewPager.getCurrentItem() == 1, 5000);
        // The stored image path is the one the server returned, under files/.
        assertTrue(apply.imageUrl.startsWith("files/"));
        frame();

        try {
            Thread.sleep(900); // the picker ignores an open within 800 ms of the last one
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        apply.levelBFragment.videoImg.performClick();
        pick(apply, "clip.mp4");
        // The video gets a longer wait than the photo, and finishing it moves the wizard to stage
        // A with the bar at 100.
        AppRun.until(() -> apply.viewPager.getCurrentItem() == 2, 10000);
        assertEquals(100, apply.progressBar.getProgress());

        // The server holds the application: opened again, the wizard goes straight to "In Review".
        ApplyHostActivity again = openApply(main);
        AppRun.until(() -> again.viewPager.getCurrentItem() == 2, 5000);
        assertTrue(AppRun.texts(again.levelAFragment.getView()).contains("In Review"));
    }

    @Test
    public void reviewVerdictsAndStats() throws IOException {
        MainActivity main = womanOnMineTab();
        String me = UserManager.getInstance().getUser().getUser_id();
        // The application is submitted straight to the server with ready-made file paths, so this
        // test skips the pickers.
        post("/tool/apply_zhubo", "user_id=" + me + "&type=1&image=files/a.png&chat=files/b.mp4");

        // Rejected: "Resubmit" takes the user back to the photo stage.
        ServerStandIn.review(me, false);
        ApplyHostActivity rejected = openApply(main);
        AppRun.until(() -> rejected.viewPager.getCurrentItem() == 2, 5000);
        assertTrue(AppRun.texts(rejected.levelAFragment.getView()).contains("Reject"));
        // On stage A after a rejection, the confirm button is the one labelled Resubmit.
        rejected.levelAFragment.getView().findViewById(R.id.tv_confirm).performClick();
        AppRun.until(() -> rejected.viewPager.getCurrentItem() == 0, 5000);

        // Approved: "Verify Complete", and Ok closes the wizard.
        ServerStandIn.review(me, true);
        ApplyHostActivity approved = openApply(main);
        AppRun.until(() -> AppRun.texts(approved.levelAFragment.getView()).contains("Verify Complete"), 5000);
        approved.levelAFragment.getView().findViewById(R.id.tv_confirm).performClick();
        assertTrue(approved.isFinishing());

        // A man's account sees neither the Authentication cell nor the stats.
        post("/user/save_profile", "user_id=" + me + "&sex=2");
        // The rejection keeps this account from counting as an approved anchor while the Mine tab
        // checks follow.
        ServerStandIn.review(me, false);
        // Restarting reloads the profile with sex 2.
        MainActivity man = onMineTab();
        assertEquals(View.GONE, man.mineFragment.cellAuth.getVisibility());
        assertEquals(View.GONE, man.mineFragment.anchorStatLayout.getVisibility());
    }

    @Test
    public void statsListTheDaysEarnings() throws IOException {
        MainActivity main = womanOnMineTab();
        String me = UserManager.getInstance().getUser().getUser_id();
        // A paying user (another device) buys diamonds and sends her three gifts of 30 diamonds.
        String fan = post("/log/user_device", "param={\"android_id\":\"fan-device\"}").get("user_id").getAsString();
        String order = post("/pay/create", "user_id=" + fan + "&fee_type_id=23").get("order_no").getAsString();
        assertTrue(ServerStandIn.markPaid(order));
        for (int i = 0; i < 3; i++) {
            post("/gift/send", "from_user=" + fan + "&to_user=" + me + "&gift_id=2");
        }

        main.mineFragment.cellStat.performClick();
        AnchorStatsActivity stats = (AnchorStatsActivity) AppRun.follow(main);
        // All three gifts fall on one day, so the list settles at one entry.
        AppRun.until(() -> stats.stats.size() == 1, 5000);
        // One more frame lets the RecyclerView lay out its rows before their texts are read.
        frame();
        // 90 diamonds at her share give 0.90 today, in cents.
        assertTrue(AppRun.texts(stats.recyclerView).containsAll(Arrays.asList(stats.stats.get(0).getDay(), "$0.90")));
        // With one row, the empty view is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, stats.emptyView.getVisibility());
    }
}
