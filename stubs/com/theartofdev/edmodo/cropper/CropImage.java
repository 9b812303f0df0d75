// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo:android-image-cropper): reads a crop result Intent
// (the cropped image's Uri as its data, a failure as the CROP_IMAGE_EXTRA_ERROR extra).
package com.theartofdev.edmodo.cropper;

import android.content.Intent;

public final class CropImage {
    public static final String CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    public static CropImageView.CropResult getActivityResult(Intent data) {
        return data == null ? null : new CropImageView.CropResult(data.getData(), (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR));
    }
}
