/*
 * Sets up user 11325 on the server with two uploaded photos, a moment holding both, and a video
 * with known media info, then opens her profile as the current user. The test checks the muted
 * video preview, which pauses under a blur and calls her when tapped. It checks the photo list
 * behind the VIP gate and, after buying VIP, the preview's list and position. The moment's second
 * photo opens the same preview over just its two photos. Expected addresses are built from the
 * server's base address and the paths that uploads returns.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videoplayer.player.VideoView;
import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.google.gson.Gson;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.call.VideoCallActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.UserProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.http.HttpClient;
import app.user.adapter.MomentFragment;
import server.ServerStandIn;

/** A user's photos and video on their profile (the photo preview behind the VIP gate, the video preview) and her moment's photos. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotosTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** The user uploads a photo and saves it to their profile, as their own device does. */
    static String uploads(String userId, String name) throws Exception {
        // The file holds four bytes; the test later compares only addresses, never the image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        ApiRequest upload = new ApiRequest();
        upload.addParam("file", photo);
        // The upload answer's origin path is what save_image stores and what this method returns,
        // without the server's base address.
        String[] origin = {null};
        HttpClient.post("https://api.example/tool/upload_photos", upload, new ApiCallback() {
            @Override
            public void success(String response) {
                origin[0] = ResponseParser.getUploadImageResultVos(response).getOrigin();
            }
        });
        AppRun.until(() -> origin[0] != null, 5000);
        ApiRequest save = new ApiRequest();
        save.addParam("user_id", userId);
        save.addParam("images", new Gson().toJson(Collections.singletonList(origin[0])));
        UserProfileTest.sends("https://api.example/tool/save_image", save);
        return origin[0];
    }

    static void tapPhoto(RecyclerView list, int position) {
        // Waits until the list is drawn and the row at position has a view holder, since a row not
        // laid out has none.
        AppRun.until(() -> UserProfileTest.drawn() && list.findViewHolderForAdapterPosition(position) != null, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void photoAndMomentPreviewsBehindVipAndVideoPreview() throws Exception {
        String base = ServerStandIn.start();
        String beach = uploads("11325", "beach.png"), hills = uploads("11325", "hills.png");
        // The profile's photo list is expected as her avatar followed by the two uploads in upload
        // order.
        List<String> urls = List.of(base + "/files/avatar.png", base + "/" + beach, base + "/" + hills);
        // she also posts both photos as a moment
        UserProfileTest.anchorPosts("11325", "Two views", beach, hills);
        // Registers a 30000 ms duration for the video's address so ShadowMediaPlayer can prepare
        // and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/files/video.mp4"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MainActivity main = (MainActivity) AppRun.start();
        String me = UserManager.getInstance().getUser().getUser_id();
        UserProfileActivity profile = UserProfileTest.ashasProfile(main);

        // her video plays muted for ten ticks, then pauses under the blur; a tap on it calls her
        VideoView<?> video = (VideoView<?>) ((ViewGroup) profile.findViewById(R.id.remote_preview_layout)).getChildAt(0);
        AppRun.until(video::isPlaying, 5000);
        // Twelve seconds of virtual time run past the preview's playing time, so by then it must
        // be paused with the blur shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fl_blur).getVisibility());
        profile.findViewById(R.id.remote_preview_layout).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("11325", call.getStringExtra("key-calling-peer"));

        // her three photos, locked for a non-VIP: a tap opens the VIP page
        RecyclerView photos = profile.findViewById(R.id.rc_photo);
        // Three entries: the avatar and the two uploads.
        AppRun.until(() -> photos.getAdapter().getItemCount() == 3, 5000);
        tapPhoto(photos, 1);
        UserProfileTest.assertPage(shadowOf(profile).getNextStartedActivity(), "VideoOpenVIP", "Only VIP users can view photos");

        ChatTest.buy(me, "1");
        AppRun.until(() -> UserManager.getInstance().getUser().getIs_vip() == 1, 5000);
        AppRun.settle(1100); // a photo takes one tap a second
        tapPhoto(photos, 1);
        // peek leaves the start queued. Position 1 is the second of the three addresses, which the
        // preview page shows as 2/3.
        Intent preview = shadowOf(profile).peekNextStartedActivity();
        assertEquals(PictureExternalPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
        assertEquals(urls, paths(preview));
        PictureExternalPreviewActivity page = Robolectric.buildActivity(PictureExternalPreviewActivity.class, preview).setup().get();
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).toString(), AppRun.texts(page.getWindow().getDecorView()).contains("2/3"));

        // on the Moments tab her moment's second photo opens the same preview of its two photos
        AppRun.settle(1100);
        MomentFragment moments = UserProfileTest.moments(main, n -> n == 2);
        RecyclerView list = moments.recyclerView;
        list.scrollToPosition(1);
        list.layout(0, 0, 1080, 1920); // the tab's rows are laid out again from the scrolled-to row
        // Clearing earlier starts makes getNextStartedActivity return the preview this tap starts.
        shadowOf(main).clearNextStartedActivities();
        // img_2_02 is the moment's second image, so its preview opens at position 1 over the
        // sublist of the two uploads, without the avatar.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_2_02).performClick();
        Intent momentPreview = shadowOf(main).getNextStartedActivity();
        assertEquals(1, momentPreview.getIntExtra("position", -1));
        assertEquals(urls.subList(1, 3), paths(momentPreview));
    }

    /**
     * Reads the LocalMedia paths in list order from the previewSelectList extra; an intent without
     * that extra throws on the null list.
     */
    static List<String> paths(Intent preview) {
        List<String> shown = new ArrayList<>();
        for (Object media : preview.getParcelableArrayListExtra("previewSelectList")) {
            shown.add(((LocalMedia) media).getPath());
        }
        return shown;
    }
}
