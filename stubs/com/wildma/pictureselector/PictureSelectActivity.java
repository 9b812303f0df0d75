// Stand-in for the wildma picture selector's PictureSelectActivity: picks an image with the system picker, crops it to the
// requested ratio and size when asked, saves it as a JPEG in the cache and returns it as a PictureBean ("picture_result").
// Returns RESULT_CANCELED when nothing is picked or the image can't be read.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureSelectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PictureBean bean = resultCode == RESULT_OK && data != null && data.getData() != null ? save(data.getData()) : null;
        if (bean == null) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK, new Intent().putExtra(PictureSelector.PICTURE_RESULT, bean));
        finish();
    }

    private PictureBean save(Uri source) {
        Intent args = getIntent();
        boolean crop = args.getBooleanExtra("crop", false);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) return null;
            if (crop) {
                int ratioW = Math.max(1, args.getIntExtra("ratioWidth", 1));
                int ratioH = Math.max(1, args.getIntExtra("ratioHeight", 1));
                int w = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight() * ratioW / ratioH));
                int h = Math.max(1, Math.min(bitmap.getHeight(), w * ratioH / ratioW));
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
                bitmap = Bitmap.createScaledBitmap(bitmap, args.getIntExtra("cropWidth", w), args.getIntExtra("cropHeight", h), true);
            }
            File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return new PictureBean(file.getPath(), Uri.fromFile(file), crop);
        } catch (Exception e) {
            return null;
        }
    }
}
