/*
 * Helpers for image messages on an Agora RTM client. Received images are cached on disk under the
 * app cache directory, keyed by media id. Outgoing images are uploaded and given a small,
 * low-quality JPEG thumbnail. Results come back through RTM ResultCallback objects.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmRequestId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.ExecutionException;

public class RtmImageUtils {

    /**
     * Creates the cache folder if needed and returns the path whether or not the file exists yet.
     */
    public static String getCachePath(Context context, String mediaId) {
        File storeDir = new File(context.getCacheDir(), "rtm_image_disk_cache");
        if (!storeDir.exists()) {
            storeDir.mkdirs();
        }
        File file = new File(storeDir, mediaId);
        return file.getAbsolutePath();
    }

    /**
     * A cached file is reported to callback at once on the calling thread. Otherwise RTM downloads
     * to that same path, so the next request for this media id finds it in the cache.
     */
    public static void downloadImageFile(final Context context, RtmClient rtmClient, RtmImageMessage imageMessage, final ResultCallback<String> callback) {
        final String path = getCachePath(context, imageMessage.getMediaId());
        String mediaId = imageMessage.getMediaId();
        File file = new File(path);
        if (file.exists()) {
            callback.onSuccess(path);
        } else {
            rtmClient.downloadMediaToFile(mediaId, path, new RtmRequestId(), new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    callback.onSuccess(path);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    callback.onFailure(errorInfo);
                }
            });
        }
    }

    public static void createImageMessage(final Context context, RtmClient rtmClient, final String filePath,
                                          final ResultCallback<RtmImageMessage> callback) {
        rtmClient.createImageMessageByUploading(filePath, new RtmRequestId(), new ResultCallback<RtmImageMessage>() {
            @Override
            public void onSuccess(RtmImageMessage rtmImageMessage) {
                // The thumbnail is one fifth of the uploaded image on each side, so 1000 × 800
                // gives 200 × 160. If thumbnail creation fails, the message is still delivered
                // without one.
                int width = rtmImageMessage.getWidth() / 5;
                int height = rtmImageMessage.getHeight() / 5;
                byte[] thumbnail = makeThumbnail(context, filePath, width, height);
                if (thumbnail != null) {
                    rtmImageMessage.setThumbnail(thumbnail);
                    rtmImageMessage.setThumbnailWidth(width);
                    rtmImageMessage.setThumbnailHeight(height);
                }
                callback.onSuccess(rtmImageMessage);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                callback.onFailure(errorInfo);
            }
        });
    }

    /**
     * Blocks on the Glide future until the bitmap is decoded at width by height, so it must not be
     * called on the main thread. Returns null on failure and restores the interrupt flag if
     * interrupted.
     */
    public static byte[] makeThumbnail(Context context, final String filePath, int width, int height) {
        try {
            RequestOptions requestOptions = new RequestOptions().encodeQuality(10);
            RequestBuilder<Bitmap> glideRequest = Glide.with(context).asBitmap().apply(requestOptions);
            glideRequest.load(filePath);
            Bitmap bitmap = glideRequest.submit(width, height).get();
            return compressToJpeg(bitmap);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 10 out of 100 keeps the thumbnail bytes small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outputStream);
        return outputStream.toByteArray();
    }

}
