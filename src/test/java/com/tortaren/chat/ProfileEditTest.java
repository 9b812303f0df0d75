/*
 * Edits the current user's profile through ProfileEditActivity, opened from the Mine tab, and
 * checks each change on the edit page's cells, on the Mine tab, and in the server's copy read back
 * with stored(). Text fields go through the input bar, while birthday and gender go through
 * FragmentHostActivity pages whose results are handed back by hand. The avatar goes through the
 * picture selector, fed a generated PNG. A second test flips the do-not-disturb switch and checks
 * that a non-VIP's photo cell and join-club button both open the RechargeVIP5 page.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.ProfileEditActivity;
import com.wildma.pictureselector.PictureSelectActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.adapter.ProfileFragment;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.UserProfile;
import app.http.HttpClient;

/** Editing one's own profile from the Mine tab, and the Mine tab's own settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /**
     * Starts the server through AppRun once for all tests in the class.
     */
    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** The profile the server keeps for the current user. */
    static UserProfile stored() {
        // Asks the server afresh on each call, so asserts see what was saved rather than what the
        // app holds. Only a success answer fills the array, so a failed request ends with the wait
        // timing out.
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        UserProfile[] out = {null};
        HttpClient.post("https://api.example/user/get_user_info", request, new ApiCallback() {
            @Override
            public void success(String response) {
                out[0] = ResponseParser.getUser(response);
            }
        });
        AppRun.until(() -> out[0] != null, 5000);
        return out[0];
    }

    /**
     * Tapping a text cell opens the page's input bar; its child at index 1 is tapped to save the
     * typed text.
     */
    static void type(ProfileEditActivity edit, int cell, String text) {
        edit.findViewById(cell).performClick();
        edit.commentPresenter.input.setText(text);
        edit.commentPresenter.getChildAt(1).performClick();
    }

    @Test
    public void editNicknameHeightBirthdayAvatarGender() throws Exception {
        MainActivity main = (MainActivity) AppRun.start();
        ProfileFragment mine = MineTabTest.mine(main);
        ProfileEditActivity edit = (ProfileEditActivity) MineTabTest.open(main, R.id.mine_center_info);

        type(edit, R.id.cell_nickname, "Neo");
        AppRun.until(() -> "Neo".equals(edit.nicknameCell.getSubTitle().toString()), 5000);
        assertTrue(AppRun.texts(mine.getView()).contains("Neo"));
        type(edit, R.id.cell_height, "175");
        AppRun.until(() -> "175".equals(edit.heightCell.getSubTitle().toString()), 5000);
        assertEquals("Neo", stored().getNickname());
        assertEquals(175, stored().getHeight());

        edit.findViewById(R.id.cell_age).performClick();
        FragmentHostActivity date = (FragmentHostActivity) AppRun.follow(edit);
        // The date page's result is taken as it stands, with no date chosen, and passed back to
        // the edit page under the date page's own intent.
        date.findViewById(R.id.done).performClick();
        Intent picked = shadowOf(date).getResultIntent();
        shadowOf(edit).receiveResult(date.getIntent(), shadowOf(date).getResultCode(), picked);
        AppRun.until(() -> "save success".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(picked.getStringExtra("age"), edit.ageCell.getSubTitle().toString());
        assertEquals(picked.getStringExtra("age"), String.valueOf(stored().getAge()));

        // A real 40 by 30 PNG is written to the cache directory so the selector gets an image file
        // it can open.
        File photo = new File(edit.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.cell_photo).performClick();
        Intent select = shadowOf(edit).getNextStartedActivity();
        // The selector is built from the intent the photo cell started, then starts its own
        // picker. That picker is answered with RESULT_OK and the file's URI, and the selector's
        // final result is handed back to the edit page.
        PictureSelectActivity selector = Robolectric.buildActivity(PictureSelectActivity.class, select).setup().get();
        shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(edit).receiveResult(select, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // avatarUrl is set once the upload answers; the server's avatar must end with it.
        AppRun.until(() -> edit.avatarUrl != null && stored().getAvatar().endsWith(edit.avatarUrl), 5000);
        // the phone keeps the uploaded address, not the cropped file that goes away
        AppRun.until(() -> edit.avatarUrl.equals(UserManager.getInstance().getUser().getAvatar()), 5000);

        edit.findViewById(R.id.cell_gender).performClick();
        FragmentHostActivity gender = (FragmentHostActivity) AppRun.follow(edit);
        // Choosing Female opens a confirm page before anything saves, and the choice is stored as
        // sex 1.
        gender.findViewById(R.id.tv_female).performClick();
        FragmentHostActivity confirm = (FragmentHostActivity) AppRun.follow(gender);
        confirm.findViewById(R.id.tv_confirm).performClick();
        AppRun.until(() -> "Female".equals(edit.genderCell.getSubTitle().toString()), 5000);
        assertEquals(1, stored().getSex());
        // A sex-1 user sees the anchor stats block instead of the wallet.
        assertEquals(View.VISIBLE, mine.anchorStatLayout.getVisibility());
        assertEquals(View.GONE, mine.cellWallet.getVisibility());
        assertTrue(MineTabTest.open(main, R.id.cell_stat).getClass().getName().endsWith("AnchorStatsActivity"));
    }

    @Test
    public void disturbSwitchSavesAndPhotosNeedVip() {
        MainActivity main = (MainActivity) AppRun.start();
        ProfileFragment mine = MineTabTest.mine(main);
        Switch disturb = mine.getView().findViewById(R.id.switch_disturb);
        // Turning the switch on shows Open on the tab and is saved on the server as disturb 2.
        disturb.performClick();
        assertTrue(AppRun.texts(mine.getView()).contains("Open"));
        AppRun.until(() -> stored().getDisturb() == 2, 5000);

        // For a non-VIP, tapping row 0 starts the RechargeVIP5 page with the refusal text in the
        // args bundle.
        AppRun.until(() -> UserProfileTest.drawn() && mine.recyclerView.findViewHolderForAdapterPosition(0) != null, 5000);
        mine.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent vip = shadowOf(main).getNextStartedActivity();
        // String.valueOf compares the type extra by its text, whatever class the extra holds.
        assertEquals("RechargeVIP5", String.valueOf(vip.getExtras().get("type")));
        Bundle args = vip.getBundleExtra("args");
        assertEquals("Only VIP users can upload photoes", args.getString("start_act_data_two"));

        mine.getView().findViewById(R.id.tv_join_club).performClick();
        assertEquals("RechargeVIP5", String.valueOf(shadowOf(main).getNextStartedActivity().getExtras().get("type")));
    }
}
