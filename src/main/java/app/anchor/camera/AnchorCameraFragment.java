/*
 * Shows a live camera preview next to an anchor's work statistics and a button that switches the
 * anchor between working and stopped. onResume, the permission result and the texture listener
 * each call closeCamera and then openCamera, which asks CameraManager to open the device on a
 * background HandlerThread. When the device opens, stateCallback stores it and calls
 * createCameraPreviewSession, whose session callback starts a repeating preview request.
 * cameraLock, a one-permit semaphore, is held from the open request until a state callback
 * arrives, so closeCamera waits for an open that is still in progress. Statistics and work-state
 * changes go out as HTTP calls, and their callbacks update the bound TextViews.
 */
package app.anchor.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.AnchorStat;
import app.ui.BaseFragment;
import app.util.ToastUtils;

import app.http.HttpClient;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.main.profile.AnchorStatsActivity;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AnchorCameraFragment extends BaseFragment {

    /**
     * Maps indexes 0 to 3 to degrees, filled in the static block below; for example index 0 maps
     * to 90 and index 1 maps to 0.
     */
    public static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(0, 90);
        ORIENTATIONS.append(1, 0);
        ORIENTATIONS.append(2, 270);
        ORIENTATIONS.append(3, 180);
    }

    public TextureView cameraPreview;
    public CameraManager cameraManager;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder previewRequestBuilder;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public TextView stateText, callingText, earningsAmount, callsAmount, timeAmount, rateAmount, messageAmount, chatUpAmount;
    public TextView confirmButton;
    public String cameraId;
    /**
     * Holds a single permit. openCamera takes it before requesting the device, and a stateCallback
     * method, an open-failure path in openCamera, or the end of closeCamera gives it back.
     */
    public Semaphore cameraLock = new Semaphore(1);

    @Override
    public void onPermissionResult(int newState, boolean isPassive) {

    }

    @Override
    public void readArguments(Bundle savedInstanceState) {

    }

    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_stat) {
            openActivity(getContext(), AnchorStatsActivity.class);
        } else if (id == R.id.tv_confirm) {
            // An activated button means the anchor is working, so a click sends 2 to stop work;
            // otherwise it sends 1 to start. initViews activates the button, so the first click
            // sends 2.
            switchWorkPattern(confirmButton.isActivated() ? 2 : 1);
        }
    }

    /**
     * Posts the requested work state for the current user. The UI changes only in success, so
     * after an error the button keeps its activated flag and the next click sends the same type
     * again. The error toast shows the server's message.
     */
    public final void switchWorkPattern(int type /*1:开工,2:停工*/) {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("types", type);
        HttpClient.post("https://api.service.example/anchor/workPattern", request, new ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ToastUtils.showToast(msg, 1);
            }

            @Override
            public void success(String response) {
                // Starting work leaves the button activated with an Off-line label, so the next
                // click sends 2, and the calling text becomes visible.
                if (type == 1) {
                    confirmButton.setText("Off-line");
                    confirmButton.setActivated(true);

                    stateText.setText("online");
                    Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.ic_state_online);
                    // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                    // minimum size; without bounds the icon would not be drawn.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    stateText.setCompoundDrawables(drawable, null, null, null);

                    callingText.setVisibility(View.VISIBLE);


                } else {
                    // Stopping work clears the activated flag, so the next click sends 1, and the
                    // calling text is removed from the layout with GONE.
                    confirmButton.setText("Start-Up");
                    confirmButton.setActivated(false);


                    stateText.setText("offline");

                    Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.ic_state_offline);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    stateText.setCompoundDrawables(drawable, null, null, null);

                    callingText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        loadAnchorStats();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_anchor_camera;
    }

    @Override
    public void initViews() {
        // The permission request is asynchronous and uses request code 100. While the permission
        // is missing, openCamera rechecks it and returns without opening the device.
        if (ContextCompat.checkSelfPermission(MainApplication.getAppContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
        }
        stateText = findView(R.id.tv_state);
        callingText = findView(R.id.tv_calling);
        confirmButton = findView(R.id.tv_confirm);
        // Starts in the working state, so the toggle's first click asks to stop.
        confirmButton.setActivated(true);
        earningsAmount = findView(R.id.tv_earnings_amount);
        callsAmount = findView(R.id.tv_calls_amount);
        timeAmount = findView(R.id.tv_time_amount);
        rateAmount = findView(R.id.tv_rate_amount);
        messageAmount = findView(R.id.tv_message_amount);
        chatUpAmount = findView(R.id.tv_chatup_amount);
        findView(R.id.ll_stat).setOnClickListener(AnchorCameraFragment.this);
        confirmButton.setOnClickListener(AnchorCameraFragment.this);
        setupTextureView();

    }


    public final void closeCamera() {
        try {
            // Blocks until any open started by openCamera has reported through stateCallback, so
            // the session and device are not closed halfway through an open.
            cameraLock.acquire();
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            // Stops and clears the thread on every close; openCamera creates a new one when
            // backgroundThread is null.
            stopBackgroundThread();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cameraLock.release();
        }
    }

    public final void setupTextureView() {
        cameraPreview = findView(R.id.textureView);
        // The preview session needs the texture's surface, so the listener opens the camera once
        // the texture becomes available.
        cameraPreview.setSurfaceTextureListener(surfaceTextureListener);
    }

    public final void openCamera() {
        // The thread is created lazily because closeCamera stops it and sets it to null each time.
        if (null == backgroundThread) {
            backgroundThread = new HandlerThread("Camera2");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }

        if (null == cameraManager) {
            cameraManager = (CameraManager) MainApplication.getAppContext().getSystemService(Context.CAMERA_SERVICE);
        }
        // The list stays empty if listing throws, so the length check below returns without
        // opening anything.
        String[] list = new String[0];
        try {
            list = cameraManager.getCameraIdList();
        } catch (CameraAccessException ignored) {
        }
        // The second camera in the list is used for the preview
        if (list.length < 2) return;
        cameraId = list[1];
        try {
            // Waits up to 2500 ms for the permit. The permit stays taken after openCamera returns
            // and is released by stateCallback once the device reports opened, disconnected or
            // error.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS))
                throw new RuntimeException("Time out waiting to lock camera opening.");
            // Without the permission no callback will arrive to release the permit, so it is given
            // back here before returning.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                cameraLock.release();
                return;
            }
            // The state callbacks are delivered on the background thread.
            cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // openCamera threw, so no state callback will run; the permit has to be released here
            // or later opens and closes would block.
            cameraLock.release();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }


    /**
     * Opening is driven by onResume, the permission result and the texture becoming available.
     */
    public TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Closing first drops any earlier session and device before a new one is opened
            // against this surface.
            closeCamera();
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };


    /**
     * Fetches the current user's statistics. On success each of the six values is written with
     * "%s", which shows the getter value's string form. If parsing returns null, the views keep
     * their previous text.
     */
    public void loadAnchorStats() {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        HttpClient.get("https://api.service.example/anchor/stats", request, new ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void success(String response) {
                AnchorStat anchorStat = ResponseParser.getAnchorStat(response);
                if (null != anchorStat) {
                    earningsAmount.setText(String.format(Locale.getDefault(), "%s", anchorStat.getIncome()));
                    callsAmount.setText(String.format(Locale.getDefault(), "%s", anchorStat.getCalls()));
                    timeAmount.setText(String.format(Locale.getDefault(), "%s", anchorStat.getVideo_total_time()));
                    rateAmount.setText(String.format(Locale.getDefault(), "%s", anchorStat.getCall_conn_rate()));
                    messageAmount.setText(String.format(Locale.getDefault(), "%s", anchorStat.getChat_up_message()));
                    chatUpAmount.setText(String.format(Locale.getDefault(), "%s", anchorStat.getChat_up_gift()));
                }
            }
        });
    }


    public final void stopBackgroundThread() {
        if (null != backgroundThread) {
            // quitSafely lets messages already queued run before the looper stops, and join waits
            // for the thread to end. The fields are cleared only after join returns.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each of the three outcomes releases cameraLock, which ends the hold that openCamera started.
     */
    public CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // The device is unusable after a disconnect, so it is closed and the field is cleared;
            // a later session configuration then sees null and does not keep its session.
            cameraLock.release();
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            cameraLock.release();
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            try {
                cameraDevice = camera;
                // The permit is released before the session is built, so a waiting closeCamera can
                // go ahead while the session is still being set up.
                cameraLock.release();
                createCameraPreviewSession();
            } catch (Exception e) {
                e.printStackTrace();
                camera.close();
                cameraDevice = null;
            }
        }
    };

    public final void createCameraPreviewSession() {
        // getSurfaceTexture returns null until the texture is available. The buffer takes the
        // view's current pixel size, for example 1080 by 1920 for a full-screen view of that size.
        SurfaceTexture texture = cameraPreview.getSurfaceTexture();
        texture.setDefaultBufferSize(cameraPreview.getWidth(), cameraPreview.getHeight());
        Surface surface = new Surface(texture);
        try {
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The preview surface is the only output; session callbacks also go to the background
            // thread.
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // closeCamera or a state callback may have closed the device before
                    // configuration finished; in that case the session is not stored and no
                    // request starts.
                    if (null == cameraDevice) return;
                    captureSession = session;
                    try {
                        // The repeating request keeps frames flowing to the preview with
                        // continuous autofocus; no per-capture callback is passed because no
                        // results are read.
                        captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                                null, backgroundHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {

                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeCamera();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released whenever the fragment leaves the foreground; onResume opens it
        // again.
        closeCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first entry is checked, which matches the single camera permission requested in
        // initViews.
        if (permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            closeCamera();
            openCamera();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        closeCamera();
        // Opens only when the texture is ready; otherwise onSurfaceTextureAvailable opens the
        // camera when the texture arrives.
        if (cameraPreview.isAvailable()) openCamera();
    }

}
