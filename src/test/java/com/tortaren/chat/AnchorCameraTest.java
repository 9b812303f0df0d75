/*
 * Checks the anchor camera tab for a user saved with sex 1. With camera permission granted and two
 * cameras registered, the preview texture is made available by hand; the fragment then opens a
 * camera device and shows a call count of 0. The confirm button toggles the state label between
 * offline and online, and the server's user info shows online_status 0 while offline. Last, the
 * stats area opens AnchorStatsActivity.
 */
package com.tortaren.chat;

import static com.tortaren.chat.CallRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.robolectric.RuntimeEnvironment;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.AnchorStatsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import app.anchor.camera.AnchorCameraFragment;

@RunWith(RobolectricTestRunner.class)
public class AnchorCameraTest {

    @Test
    public void womanSeesCameraTogglesWorkStateAndStats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Registers two cameras, ids 0 and 1, before the app starts.
        for (String id : new String[]{"0", "1"}) {
            shadowOf(cameras).addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        start();
        post("/user/save_profile", "user_id=" + UserManager.getInstance().getUser().getUser_id() + "&sex=1");
        MainActivity main = (MainActivity) AppRun.start();
        main.lineTab.performClick();
        AnchorCameraFragment camera = main.hostFragment;
        // the preview's texture arrives after the tab resumed, as on a first start; the camera opens then
        SurfaceTexture texture = new SurfaceTexture(0);
        camera.cameraPreview.setSurfaceTexture(texture);
        // The listener is called directly with the texture and a 720 by 1280 size; the camera is
        // awaited only after this.
        camera.cameraPreview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 720, 1280);
        // Waits for both the opened device and the loaded count before any toggling.
        waitFor(() -> camera.cameraDevice != null && camera.callsAmount.getText().toString().equals("0"), 30000);

        camera.confirmButton.performClick();
        waitFor(() -> camera.stateText.getText().toString().equals("offline"), 30000);
        // Reads the server's copy after the offline toggle, which shows the change reached the
        // server and not only the label.
        assertTrue(post("/user/get_user_info", "user_id=" + UserManager.getInstance().getUser().getUser_id()).contains("\"online_status\":0"));
        camera.confirmButton.performClick();
        waitFor(() -> camera.stateText.getText().toString().equals("online"), 30000);

        // pages(main) runs before the stats click, and the result is checked through the next
        // activity that main started.
        pages(main);
        camera.getView().findViewById(R.id.ll_stat).performClick();
        assertEquals(AnchorStatsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
