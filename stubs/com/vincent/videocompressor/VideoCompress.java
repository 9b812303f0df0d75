// Stand-in for VideoCompressor's VideoCompress (com.vincent.videocompressor): does not re-encode; copies the source to the
// destination on a worker thread and reports start, progress and the result to the listener on the main thread.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {
    /**
     * Returns nothing, so a copy can't be cancelled, whereas the library returns its
     * VideoCompressTask; onStart runs on the caller's thread before the copy begins.
     */
    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
                    final long total = Math.max(1, new File(srcPath).length());
                    long done = 0;
                    byte[] buf = new byte[64 * 1024];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        final float percent = done * 100f / total;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percent);
                            }
                        });
                    }
                    ok = true;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) listener.onSuccess();
                        else listener.onFail();
                    }
                });
            }
        }).start();
    }

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }
}
