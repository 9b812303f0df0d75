/*
 * Picks one image from the gallery, uploads it, and shows a preview. A tap on the add-photo view
 * opens the picker only when both storage permissions are held; otherwise it asks for them under
 * code 100. The picker result comes back under code 188. For each picked item it shows the
 * progress bar, uploads the best available file path and loads a preview. The upload callbacks
 * hide the bar again, then either open the tip page or post the uploaded origin on the event bus.
 * initViews must run first, because every later step touches the views it looks up.
 */
package app.adapter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tortaren.chat.R;
import com.tortaren.chat.friend.FragmentHostActivity;

import java.io.File;
import java.util.List;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.http.HttpClient;
import app.chat.api.ResponseParser;
import app.chat.api.model.FileSource;
import app.chat.api.model.MediaItem;
import app.ui.BaseFragment;
import app.ui.GlideImageEngine;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;

/**
 * Lets the user pick one image from the gallery, uploads it, and posts the uploaded address in a
 * CodeLabel event (code 1).
 */
public class PicturePickFragment extends BaseFragment {

    public ImageView addPhotoView;
    public TextView confirmView;
    public ProgressBar progressBar;

    /**
     * The tip page opens for any request code other than 100, or when permission is refused. A
     * granted code-100 result does nothing, so the user must tap again to open the gallery.
     */
    @Override
    public void onPermissionResult(int i, boolean isOK) {
        if (i != 100 || !isOK) {
            Bundle b = new Bundle();
            b.putString("hy_pk_tiprelease", "You need give the permission, when do this job");
            FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, b);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {

    }

    /**
     * Only the add-photo id is handled in the switch. Confirm clicks reach this method but match
     * no case.
     */
    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_add_photo:
                if (hasPermissions()) {
                    // Images only, compressed at quality 30, with files under the minimum size
                    // left uncompressed. Exactly one image must be picked, shown in a four-column
                    // grid. The result returns to onActivityResult under request code 188.
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideImageEngine.getInstance())
                            .isCompress(true)
                            .compressQuality(30)
                            .minimumCompressSize(100)
                            .maxSelectNum(1)
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .forResult(188);
                    // Portrait is forced by writing to the library's shared config instance rather
                    // than through the builder chain.
                    PictureSelectionConfig.getInstance().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    // Code 100 is the only code onPermissionResult treats as this request.
                    requestPermissions(getPermissions(), 100);
                }
                break;
        }
    }

    /**
     * Returns the first non-null path in this order: compressed, cropped, Android Q copy, real,
     * original, plain. For example, with no compressed or cropped path but an Android Q copy, the
     * copy is returned.
     */
    public final String getBestPath(LocalMedia pictureData) {
        if (pictureData.getCompressPath() != null) {
            return pictureData.getCompressPath();
        }

        if (pictureData.getCutPath() != null) {
            return pictureData.getCutPath();
        }

        if (pictureData.getAndroidQToPath() != null) {
            return pictureData.getAndroidQToPath();
        }

        if (pictureData.getRealPath() != null) {
            return pictureData.getRealPath();
        }
        if (pictureData.getOriginalPath() != null) {
            return pictureData.getOriginalPath();
        }
        if (pictureData.getPath() != null) {
            return pictureData.getPath();
        }
        // Reached only when all six paths are null.
        return "";
    }

    /**
     * Sends the file by POST under the parameter name "file". Both callbacks hide the progress bar
     * that onActivityResult showed.
     */
    public final void uploadImage(String str) {
        File file = new File(str);
        ApiRequest request = new ApiRequest();
        request.addParam("file", file);
        HttpClient.post("https://api.chatserver.example/tool/upload_photos", request, new ApiCallback() {
            @Override
            public void onError(int code, String errMsg) {
                // The server's message is appended to the tip text shown to the user.
                super.onError(code, errMsg);
                progressBar.setVisibility(View.GONE);
                Bundle b = new Bundle();
                b.putString("hy_pk_tiprelease", "upload pic fail, " + errMsg);
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, b);
            }

            @Override
            public void success(String data) {
                progressBar.setVisibility(View.GONE);
                FileSource uploadImageResultVos = ResponseParser.getUploadImageResultVos(data);
                // A null result, a null origin and an empty origin all count as failure and lead
                // to a retry tip.
                if (uploadImageResultVos == null || uploadImageResultVos.getOrigin() == null || uploadImageResultVos.getOrigin().length() <= 0) {
                    Bundle b = new Bundle();
                    b.putString("hy_pk_tiprelease", "upload pic fail, please try again");
                    FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, b);
                } else {
                    // Only a non-empty origin reaches the event bus.
                    EventBus.getDefault().post(new CodeLabel(1, 1, uploadImageResultVos.getOrigin()));
                }
            }
        });
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public void loadData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.jlprrrthmwvoqiogeuowgktw;
    }

    @Override
    public void initViews() {
        addPhotoView = findView(R.id.img_add_photo);
        confirmView = findView(R.id.tv_confirm);
        progressBar = findView(R.id.phngzpppocvymqinael);
        // Both views route clicks to onViewClick through this fragment.
        addPhotoView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    /**
     * -1 is Activity.RESULT_OK, so cancelled picks and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i2 == -1 && i == 188) {
            List<LocalMedia> obtainMultipleResult = PictureSelector.obtainMultipleResult(intent);
            // maxSelectNum(1) limits this loop to one item, which means one upload.
            for (LocalMedia localMedia : obtainMultipleResult) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.setUrl(localMedia.getPath());

                // 显示加载图标
                progressBar.setVisibility(View.VISIBLE);

                // The upload uses the best available path, while the preview below loads the plain
                // path.
                uploadImage(getBestPath(localMedia));
                // Skips the preview when the fragment has no context.
                if (context != null) {
                    Glide.with(context).load(localMedia.getPath()).into(addPhotoView);
                }
            }
        }
    }
}
