/*
 * Composes a moment from up to four gallery images and a text of at most 150 characters, then
 * posts it for the signed-in user. initView wires the text counter, a horizontal image strip whose
 * add tile opens the gallery, and the submit button. Chosen images come back through
 * onActivityResult into selectedImages, which the strip displays. On submit, images are uploaded
 * one request each while a background thread waits on uploadLatch; the returned URLs are joined
 * with commas and passed to submitPost only when every upload produced a URL. Without images the
 * text is posted directly.
 */
package com.tortaren.chat.main.social;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.FileSource;
import app.chat.api.model.MediaItem;
import app.adapter.PhotoAdapter;
import app.http.HttpClient;
import app.ui.BaseActivity;
import app.ui.GlideImageEngine;
import app.util.ToastUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.friend.FragmentHostActivity.PageType;
import com.tortaren.chat.widget.TitleBar;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MomentPostActivity extends BaseActivity {
    public TextView positionText, submitView;
    public EditText commentInput;
    public ArrayList<MediaItem> selectedImages = new ArrayList<>();
    public PhotoAdapter imageAdapter;
    public RecyclerView recyclerView;
    public TitleBar header;
    public ProgressDialog progressDialog;
    /**
     * Created on the upload thread with one count per selected image. Each upload's onFinshed
     * counts it down, so the waiting thread resumes once every upload has finished.
     */
    public CountDownLatch uploadLatch;
    /**
     * Server URLs of the images that uploaded with a non-empty origin. The list is cleared at each
     * submit and its size is compared with selectedImages to decide whether to post.
     */
    public ArrayList<String> uploadedUrls = new ArrayList<>();

    @Override
    public String[] getNeededPermissions() {
        // The gallery needs storage access; onAddClick checks it with hasPermissions and otherwise
        // requests these two permissions with request code 100.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        //head view
        header = findView(R.id.navigation_header_container);
        header.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressDialog = new ProgressDialog(this);
        // Shown for the whole submit, covering the uploads and the post.
        progressDialog.setMessage("Posting");

        positionText = findView(R.id.tv_current_position);
        commentInput = findView(R.id.inputComment);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting the cut text fires this watcher again with exactly 150 characters, which
                // then passes unchanged. Example: pasting 160 characters leaves 150, shows the
                // toast and sets the counter to "150".
                String temp = s.toString();
                if (temp.length() > 150) {
                    temp = temp.substring(0, 150);
                    commentInput.setText(temp);
                    ToastUtils.showToast("The up Limited is 150", Toast.LENGTH_SHORT);
                }
                // The counter shows the current length, or "0" for an empty field.
                if (temp != null && temp.length() > 0) {
                    positionText.setText("" + temp.length());
                } else {
                    positionText.setText("0");
                }

            }
        });

        recyclerView = findView(R.id.rc_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        imageAdapter = new PhotoAdapter(selectedImages);
        imageAdapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onAddClick() {
                if (hasPermissions()) {
                    // The selection limit is whatever is left of four. Example: with one image
                    // already chosen, at most 3 more can be picked; each pick is compressed and
                    // returned under CHOOSE_REQUEST.
                    PictureSelector.create(MomentPostActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideImageEngine.getInstance())
                            .isCompress(true)
                            .compressQuality(30)
                            .minimumCompressSize(100)
                            .maxSelectNum(4 - selectedImages.size())
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                    // Sets portrait orientation on the picker's shared configuration instance.
                    PictureSelectionConfig.getInstance().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    ActivityCompat.requestPermissions(MomentPostActivity.this, getNeededPermissions(), 100);
                }
            }

            @Override
            public void onPhotoClick(int position) {
                // Builds preview entries from the local paths of the chosen images, in strip
                // order, so the preview opens at the tapped position.
                List<LocalMedia> selectList = new ArrayList<>();
                for (int i = 0; i < selectedImages.size(); i++) {
                    MediaItem photoItem = selectedImages.get(i);
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(photoItem.getUrl());
                    selectList.add(localMedia);
                }
                PictureSelector.create(MomentPostActivity.this)
                        .themeStyle(R.style.picture_default_style) // xml设置主题
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideImageEngine.getInstance())
                        .openExternalPreview(position, selectList);
                PictureSelectionConfig.getInstance().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        });
        recyclerView.setAdapter(imageAdapter);

        submitView = findView(R.id.tv_ok);
        submitView.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.mnqtalglfawswjmawcmfpaabmojl;
    }

    @Override
    public void onFacePositionChanged(int imageWidth, int imageHeight, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {

    }

    @Override
    public void onAudioStateChanged(int uid, boolean muted) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onWarning(String message) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember member) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember member) {

    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            //post message into moment list
            if (commentInput.getText().toString().length() <= 0) {
                ToastUtils.showToast("You need to type in something before post", Toast.LENGTH_LONG);
                return;
            }
            progressDialog.show();
            // Clears URLs left over from an earlier attempt so that the count check only sees this
            // submit's uploads.
            uploadedUrls.clear();
            if (selectedImages.size() > 0) {
                // upload every picture first, then post once all uploads have finished
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The latch is created before any upload starts, because each upload's
                        // onFinshed counts it down. Waiting happens on this worker thread, so the
                        // UI thread is not blocked.
                        uploadLatch = new CountDownLatch(selectedImages.size());
                        for (MediaItem photo : selectedImages) {
                            uploadImage(photo.getUrl());
                        }
                        try {
                            // If the wait is interrupted, the stack trace is printed and the count
                            // check below still runs.
                            uploadLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posts only if every image yielded a URL. Example: with 3 images
                                // where one upload fails, 2 ≠ 3, so the dialog is dismissed and
                                // the network toast is shown; otherwise the URLs go out as
                                // "a,b,c".
                                if (uploadedUrls.size() == selectedImages.size()) {
                                    submitPost(TextUtils.join(",", uploadedUrls), commentInput.getText().toString());
                                } else {
                                    progressDialog.dismiss();
                                    ToastUtils.showToast("Bad network, try again later", Toast.LENGTH_LONG);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // With no images the post goes straight out, with an empty images value.
                submitPost("", commentInput.getText().toString());
            }
        }
    }

    public final void submitPost(String picUrls, String content) {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        // Either the comma-joined upload URLs or an empty string.
        request.addParam("images", picUrls);
        request.addParam("content", content);
        HttpClient.post("https://api.chat-server.example/moment/post", request, new ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                // On failure a Tip page opens with the server message under the key
                // hy_pk_tiprelease.
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_tiprelease", "post failed ," + message);
                FragmentHostActivity.startPage(MomentPostActivity.this, PageType.Tip, bundle);
            }

            @Override
            public void onFinshed() {
                super.onFinshed();
                // uploadLatch is null only if no image submit has run. Counting down a latch that
                // is already at zero has no effect.
                if (uploadLatch != null) {
                    uploadLatch.countDown();
                }
                progressDialog.dismiss();
            }

            @Override
            public void success(String response) {
                // On success the toast is shown and the screen closes.
                ToastUtils.showToast("Post Successful", Toast.LENGTH_LONG);
                finish();
            }
        });
    }

    public final void uploadImage(String filePath) {
        // Must run only after uploadLatch exists, since onFinshed counts it down without a null
        // check; widgetClick creates the latch before calling this.
        File file = new File(filePath);
        ApiRequest request = new ApiRequest();
        request.addParam("file", file);
        HttpClient.post("https://api.chat-server.example/tool/upload_photos", request, new ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_tiprelease", "upload pic fail ," + message);
                FragmentHostActivity.startPage(MomentPostActivity.this, PageType.Tip, bundle);
            }

            @Override
            public void onFinshed() {
                super.onFinshed();
                uploadLatch.countDown();
            }

            @Override
            public void success(String response) {
                FileSource picResultVo = ResponseParser.getUploadImageResultVos(response);
                // Only a non-empty origin URL counts as uploaded. Any other response opens a Tip
                // page and leaves uploadedUrls short, so the count check in widgetClick later
                // refuses to post.
                if (picResultVo != null && picResultVo.getOrigin() != null && picResultVo.getOrigin().length() > 0) {
                    uploadedUrls.add(picResultVo.getOrigin());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", "upload pic fail, please try again");
                    FragmentHostActivity.startPage(MomentPostActivity.this, PageType.Tip, bundle);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and only gallery results are handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                        MediaItem photo = new MediaItem();
                        photo.setUrl(getMediaPath(media));
                        // Each pick is inserted at the front. Example: choosing A then B with X
                        // already present gives B, A, X.
                        selectedImages.add(0, photo);
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // picks the most processed local path available for the selected media
    public final String getMediaPath(LocalMedia media) {
        // Paths are tried in this order: compressed, cropped, Android Q copy, real, original, then
        // raw path, with "" when all are null. Because the gallery is opened with compression on,
        // the compressed file is tried first.
        if (media.getCompressPath() != null) {
            return media.getCompressPath();
        }
        if (media.getCutPath() != null) {
            return media.getCutPath();
        }
        if (media.getAndroidQToPath() != null) {
            return media.getAndroidQToPath();
        }
        if (media.getRealPath() != null) {
            return media.getRealPath();
        }
        if (media.getOriginalPath() != null) {
            return media.getOriginalPath();
        }
        if (media.getPath() != null) {
            return media.getPath();
        }
        return "";
    }
}
