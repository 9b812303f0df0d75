/*
 * Checks the Moments tab. A post seeded for another user appears, can be liked, opens that user's
 * profile, and takes comments and a reply once the user is VIP. Posting a moment is gated on VIP,
 * needs text, takes a photo from the picker, and is shown as under review until approved on the
 * server. Both tests set the VIP flag directly on the cached user after checking the gate, and
 * they zero the comment page's lastSendTime before each later send.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.social.MomentPostActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import app.dialog.CommentFragment;
import app.user.adapter.MomentFragment;

import server.ServerStandIn;

/** The Moments tab: the list, likes, comments and replies, and posting a moment. */
@RunWith(RobolectricTestRunner.class)
public class MomentTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    static View row(MomentFragment page) {
        // Position 0 is the first moment in the list. findViewHolderForAdapterPosition gives null
        // for a row not yet laid out, so callers wait for the list first.
        return page.recyclerView.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void listLikeCommentAndReply() {
        // Seeded before the app starts so the first load of the list includes it.
        UserProfileTest.anchorPosts("11326", "Sunset at the beach");
        MainActivity main = (MainActivity) AppRun.start();
        MomentFragment page = UserProfileTest.moments(main, n -> n > 0);
        assertTrue(AppRun.texts(row(page)).toString(), AppRun.texts(row(page)).contains("Sunset at the beach"));
        row(page).findViewById(R.id.tv_heart).performClick();
        // The like count goes from 0 to 1, both in the model and in the row's text.
        AppRun.until(() -> UserProfileTest.drawn() && page.moments.get(0).getLikes() == 1 && AppRun.texts(row(page)).contains("1"), 5000);

        row(page).findViewById(R.id.tv_sayhi).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        // tv_sayhi opens the poster's profile, passing the poster's id in hy_pk_user_idrelease.
        assertEquals("11326", profile.getStringExtra("hy_pk_user_idrelease"));
        assertTrue(profile.getComponent().getClassName().endsWith("profile.UserProfileActivity"));

        MineTabTest.pass(1100); // the row takes one tap a second
        row(page).findViewById(R.id.tv_comment).performClick();
        FragmentHostActivity host = (FragmentHostActivity) AppRun.follow(main);
        CommentFragment comments = (CommentFragment) host.currentFragment;
        comments.commentInput.setText("Lovely");
        comments.sendButton.performClick();
        // Without VIP, sending a comment starts the RechargeVIP5 page with the comment gate's
        // message.
        UserProfileTest.assertPage(shadowOf(host).getNextStartedActivity(), "RechargeVIP5", "Only VIP users can publish comment");

        UserManager.getInstance().getUser().setIs_vip(1); // the test reaches past the VIP purchase
        // Zeroed so the earlier send attempt does not hold this send back.
        comments.lastSendTime = 0;
        comments.sendButton.performClick();
        AppRun.until(() -> comments.comments.size() == 1, 5000);
        // The comment rows are tapped through the adapter's listener: the list lays out no rows under Robolectric.
        comments.commentAdapter.listener.onItemClick(0);
        // Tapping comment 0 turns the input into a reply to its author, who is this user, so the
        // hint reads "@User" plus the user's id.
        assertEquals("@User" + UserManager.getInstance().getUser().getUser_id(), comments.commentInput.getHint().toString());
        comments.commentInput.setText("Thanks!");
        comments.lastSendTime = 0;
        comments.sendButton.performClick();
        AppRun.until(() -> comments.comments.size() == 2 && "Thanks!".equals(comments.comments.get(1).getContent()), 5000);
        assertTrue(AppRun.texts(comments.getView()).contains("2"));
        comments.commentAdapter.listener.onLikeClick(0);
        AppRun.until(() -> comments.comments.get(0).getLikes() == 1, 5000);
        // The moment's own comment count follows the two sends.
        assertEquals(2, page.moments.get(0).getComment());
    }

    @Test
    public void postNeedsVipThenPostsWithPhoto() throws Exception {
        MainActivity main = (MainActivity) AppRun.start();
        MomentFragment page = UserProfileTest.moments(main, n -> true);
        main.findViewById(R.id.img_camera).performClick();
        UserProfileTest.assertPage(shadowOf(main).getNextStartedActivity(), "RechargeVIP5", "Only VIP users can publish messages");

        UserManager.getInstance().getUser().setIs_vip(1); // the test reaches past the VIP purchase
        main.findViewById(R.id.img_camera).performClick();
        MomentPostActivity post = (MomentPostActivity) AppRun.follow(main);
        // Grants the post page's permissions so tapping the add-photo row starts the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(post.getNeededPermissions());
        post.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent picker = shadowOf(post).getNextStartedActivity();
        File photo = new File(post.getCacheDir(), "beach.png");
        // Writes a few bytes to a cache file so the selected path points at an existing file.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // Returns a picker result built with PictureSelector.putIntentResult, the form the post
        // page reads the chosen media from.
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        assertEquals(1, post.selectedImages.size());

        post.findViewById(R.id.tv_ok).performClick();
        MineTabTest.pass(300);
        // A photo alone is not enough to post; text is required.
        assertEquals("You need to type in something before post", ShadowToast.getTextOfLatestToast());
        post.commentInput.setText("My first moment");
        post.findViewById(R.id.tv_ok).performClick();
        AppRun.until(post::isFinishing, 5000);

        // under review, the list shows a header counting it; once approved it is listed and the header goes
        UserProfileTest.moments(main, n -> page.adapter.getHeader() != null);
        assertTrue(AppRun.texts(page.adapter.getHeader()).contains("You have 1 message under review"));
        ServerStandIn.approveMoments(UserManager.getInstance().getUser().getUser_id());
        // After approval the new moment comes first, carries its text, and the review header is
        // gone.
        UserProfileTest.moments(main, n -> n > 0 && "My first moment".equals(page.moments.get(0).getIntroduction()) && page.adapter.getHeader() == null);
        assertEquals(1, page.moments.get(0).getImages().size());
    }
}
