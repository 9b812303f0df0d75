/*
 * Downloads videos into a "video-cache" folder ahead of playback and returns the local path once a
 * copy is complete. addPreloadTask queues one download per url on a single worker thread; each
 * download writes a ".part" file that is renamed to the cache name only if the worker was not
 * interrupted, and getProxyUrl checks only the final name. The tasks map, guarded by this object's
 * monitor, keeps a url from being queued twice and lets cancelAll interrupt every pending
 * download.
 */
package app.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads videos ahead of playback into the app cache; a video already there plays from its
 * file.
 */
public class PreloadManager {

    public static PreloadManager instance;

    public File cacheDir;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Map<String, Future<?>> tasks = new HashMap<>();

    public PreloadManager(Context context) {
        // The application context keeps the singleton from holding the passed-in context.
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "video-cache");
        cacheDir.mkdirs();
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreloadManager(context);
        }
        return instance;
    }

    public File getCacheFile(String url) {
        // The name is url.hashCode() in hex, e.g. a hash of 255 gives "ff".
        return new File(cacheDir, Integer.toHexString(url.hashCode()));
    }

    public synchronized void addPreloadTask(final String url, int position) {
        final File file = getCacheFile(url);
        if (file.exists() || tasks.containsKey(url)) {
            return;
        }
        tasks.put(url, executor.submit(new Runnable() {
            @Override
            public void run() {
                File part = new File(file.getPath() + ".part");
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int n;
                    // Interruption from cancelAll is checked between reads and ends the copy
                    // early.
                    while ((n = in.read(buf)) != -1 && !Thread.currentThread().isInterrupted()) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    part.delete();
                }
                if (!Thread.currentThread().isInterrupted()) {
                    part.renameTo(file);
                } else {
                    part.delete();
                }
                // This waits on the same monitor addPreloadTask holds, so the removal comes after
                // put has stored this future.
                synchronized (PreloadManager.this) {
                    tasks.remove(url);
                }
            }
        }));
    }

    public synchronized void cancelAll() {
        for (Future<?> task : tasks.values()) {
            task.cancel(true);
        }
        tasks.clear();
    }

    /**
     * The cached file when the whole video is there, else the url itself.
     */
    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }
}
