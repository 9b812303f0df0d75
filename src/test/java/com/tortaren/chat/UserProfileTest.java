package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import androidx.fragment.app.Fragment;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.http.HttpClient;
import app.user.adapter.MomentFragment;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /** Another user (a seeded anchor) posts a moment through the server, as their own device would. */
    static void anchorPosts(String userId, String content) {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", userId);
        request.addParam("content", content);
        boolean[] done = {false};
        HttpClient.post("https://api.example/moment/post", request, new ApiCallback() {
            @Override
            public void success(String response) {
                done[0] = true;
            }
        });
        AppRun.until(() -> done[0], 5000);
    }

    /** Moments tab: the list, then a tap on the first moment opens its author's profile. */
    static MomentFragment moments(MainActivity main) {
        main.findViewById(R.id.maintab_moment).performClick();
        MomentFragment page = main.momentFragment;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppRun.until(() -> page.getView() != null && page.moments.size() > 0
                && page.recyclerView.findViewHolderForAdapterPosition(0) != null, 15000);
        return page;
    }

    static UserProfileActivity firstUser(MainActivity main) {
        anchorPosts("11325", "Hello from Asha");
        MomentFragment page = moments(main);
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        return (UserProfileActivity) AppRun.follow(main);
    }

    static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        AppRun.until(() -> System.currentTimeMillis() > end, ms + 5000);
    }

    static Intent click(Activity activity, int id) {
        View v = activity.findViewById(id);
        System.out.println("CLICK " + activity.getResources().getResourceEntryName(id) + " vis=" + (v == null ? "none" : v.isShown()));
        if (v == null) return null;
        v.performClick();
        pass(800);
        Intent next = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) next = i;
        System.out.println("  -> " + (next == null ? null : next.getComponent() + " " + next.getExtras()));
        return next;
    }

    @Test
    public void explore() {
        MainActivity main = (MainActivity) AppRun.start();
        UserProfileActivity profile = firstUser(main);
        pass(3000);
        System.out.println("TEXTS " + AppRun.texts(profile.getWindow().getDecorView()));
        for (int id : new int[]{R.id.tv_follow, R.id.img_gift, R.id.fl_sayhi, R.id.tv_message, R.id.fl_chatup, R.id.tv_call, R.id.img_setting, R.id.cell_my_guardian, R.id.fl_kenwood}) {
            click(profile, id);
        }
        System.out.println("TEXTS " + AppRun.texts(profile.getWindow().getDecorView()));
    }
}
