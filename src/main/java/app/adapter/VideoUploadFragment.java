/*
 * Lets the user pick one video from the gallery, compresses it into a fixed file in the cache
 * directory, uploads that file and posts the returned origin string on EventBus as a CodeLabel. A
 * tap on the add-video image checks permissions, or requests them with code 100, then opens
 * PictureSelector with CHOOSE_REQUEST. The pick returns in onActivityResult, which starts
 * VideoCompress, whose success calls uploadFile, which posts through HttpClient. compressPb tracks
 * the compression percentage. uploadPb stays visible from just before compression until
 * compression fails or the upload finishes. A failure at each stage opens the Tip page with a
 * message under the "hy_pk_tiprelease" key.
 */
package app.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.FileSource;
import app.chat.api.model.MediaItem;
import app.log.AppLog;
import app.ui.BaseFragment;
import app.ui.GlideImageEngine;
import app.http.HttpClient;
import com.tortaren.chat.R;
import com.tortaren.chat.friend.FragmentHostActivity;

import java.io.File;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;
import com.vincent.videocompressor.VideoCompress;

public class VideoUploadFragment extends BaseFragment {
    public TextView confirmText;
    public ImageView videoImg;
    public ProgressBar compressPb;
    public ProgressBar uploadPb;

    @Override
    public void onPermissionResult(int permissionCode, boolean result) {
        // A grant for request 100 does nothing more, so the user taps the video image again to
        // open the gallery. A denial, or a result for any other code, opens the Tip page.
        if (permissionCode == 100 && result) {
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("hy_pk_tiprelease", "You need give the permission, when do this job");
            FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_add_video:
                if (hasPermissions()) {
                    // maxSelectNum and minSelectNum are both 1, so each pick returns exactly one
                    // item to onActivityResult.
                    PictureSelector.create(this).openGallery(PictureMimeType.ofVideo()).imageEngine(GlideImageEngine.getInstance())
                            .isCompress(true)
                            .compressQuality(30)
                            .minimumCompressSize(100)
                            .maxSelectNum(1)
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                    PictureSelectionConfig.getInstance().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    // The code 100 passed here is the one onPermissionResult tests.
                    requestPermissions(getPermissions(), 100);
                }
                break;
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for CHOOSE_REQUEST is handled. A cancelled pick leaves the views
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia media : selectList) {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setUrl(media.getPath());
                    // The compress target and the upload path are both built as cache path plus
                    // "/verify.mp4"; the two strings must stay identical. Every selection reuses
                    // that name, so a new video overwrites the last one.
                    File compressFile = getCacheDirectory(VideoUploadFragment.this.context);
                    // uploadPb is shown before compression starts and hidden by a failed compression
                    // or by the upload's error or success callback.
                    uploadPb.setVisibility(View.VISIBLE);
                    VideoCompress.compressVideoLow(getMediaPath(media), compressFile.getPath() + "/verify.mp4", new VideoCompress.CompressListener() {
                        @Override
                        public void onFail() {
                            AppLog.debug("KqveJ", "compress fail");
                            uploadPb.setVisibility(View.INVISIBLE);
                            Bundle bundle = new Bundle();
                            bundle.putString("hy_pk_tiprelease", "Video compress fail, please try again");
                            FragmentHostActivity.startPage(VideoUploadFragment.this.getContext(), FragmentHostActivity.PageType.Tip, bundle);
                        }

                        @Override
                        public void onProgress(float percent) {
                            // The float percentage is truncated when cast, so 42.7 sets the bar to
                            // 42.
                            compressPb.setProgress((int) Math.abs(percent));
                            AppLog.debug("KqveJ", "compress percent" + percent);
                        }

                        @Override
                        public void onSuccess() {
                            AppLog.debug("KqveJ", "compress success");
                            compressPb.setProgress(100);
                            // The upload starts only after compression succeeds, and it reads the
                            // file from the same path string given to compressVideoLow.
                            uploadFile(compressFile.getPath() + "/verify.mp4");
                        }

                        @Override
                        public void onStart() {
                            AppLog.debug("KqveJ", "compress start");
                            compressPb.setProgress(0);
                        }
                    });
                    // The preview loads the picked original path, not the compressed file, and it
                    // is skipped when context is null.
                    if (context != null) {
                        Glide.with(context).load(media.getPath()).into(videoImg);
                    }
                }
            }
        }
    }

    public final void uploadFile(String file) {
        File uploadFile = new File(file);
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("file", uploadFile);
        // The file goes out as the "file" parameter of the request. Both callbacks hide uploadPb,
        // so the upload spinner ends whatever the outcome.
        HttpClient.post("https://api.service.example/tool/upload_photos", apiRequest, new ApiCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                uploadPb.setVisibility(View.INVISIBLE);
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_tiprelease", "upload chat fail" + "," + msg);
                FragmentHostActivity.startPage(VideoUploadFragment.this.getContext(), FragmentHostActivity.PageType.Tip, bundle);
            }

            @Override
            public void success(String result) {
                FileSource fileSource = ResponseParser.getUploadImageResultVos(result);
                uploadPb.setVisibility(View.INVISIBLE);
                // A reply with no parsed result, or with an empty or missing origin, is treated as
                // a failure: the Tip page opens and no event is posted.
                if (fileSource == null || fileSource.getOrigin() == null || fileSource.getOrigin().length() <= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", "Bad network, please try again");
                    FragmentHostActivity.startPage(VideoUploadFragment.this.getContext(), FragmentHostActivity.PageType.Tip, bundle);
                    return;
                }
                // The origin string is the only result delivered, and this is the only place in
                // the upload flow that posts an event.
                EventBus.getDefault().post(new CodeLabel(2, 2, fileSource.getOrigin()));
            }
        });
    }

    /**
     * Returns the first non-null path in this order: compress, cut, Android Q copy, real,
     * original, then plain path. For example, an item with no compress path but a cut path gives
     * the cut path. If all of them are null, the result is the empty string.
     */
    public final String getMediaPath(LocalMedia media) {
        if (media.getCompressPath() != null) {
            return media.getCompressPath();
        } else if (media.getCutPath() != null) {
            return media.getCutPath();
        } else if (media.getAndroidQToPath() != null) {
            return media.getAndroidQToPath();
        } else if (media.getRealPath() != null) {
            return media.getRealPath();
        } else if (media.getOriginalPath() != null) {
            return media.getOriginalPath();
        } else if (media.getPath() != null) {
            return media.getPath();
        }
        return "";
    }

    /**
     * Prefers the app's external cache directory. Otherwise it builds the conventional path under
     * external storage. The fallback directory is not created here.
     */
    public static File getCacheDirectory(Context context) {
        if (context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir();
        } else
            return new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/cache/");
    }

    @Override
    public void initViews() {
        // The fragment itself is set as the click listener, so taps on confirmText and videoImg
        // reach onViewClick.
        confirmText = findView(R.id.tv_confirm);
        videoImg = findView(R.id.img_add_video);
        compressPb = findView(R.id.pb_progress);
        uploadPb = findView(R.id.phngzpppocvymqinael);
        confirmText.setOnClickListener(this);
        videoImg.setOnClickListener(this);
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {

    }

    @Override
    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.llqqptllcyg;
    }
}
