// Stand-in for the Agora RTM SDK class of this name (no native code, no cloud service): the clients of this process reach each other.
package io.agora.rtm;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class RtmClient {

    /** The SDK's own thread: every callback, and every change to the state shared by the clients, runs on it. */
    static final ExecutorService THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rtm-sdk");
        thread.setDaemon(true);
        return thread;
    });
    static final Map<String, RtmClient> ONLINE = new HashMap<>();
    /** Messages kept for a user who is not logged in, handed over at the next login. */
    private static final Map<String, List<Consumer<RtmClient>>> OFFLINE = new HashMap<>();

    private final RtmClientListener listener;
    /** The media store that image messages are uploaded to and downloaded from. */
    private final File mediaDir;
    final RtmCallManager callManager = new RtmCallManager(this);
    String userId;

    private RtmClient(Context context, RtmClientListener listener) {
        this.listener = listener;
        mediaDir = new File(context.getCacheDir(), "agora-rtm-media");
    }

    /**
     * The appId is ignored here; the SDK uses it to identify the project the client connects to.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient(context, listener);
    }

    static <T> void ok(ResultCallback<T> callback, T value) {
        if (callback != null) {
            callback.onSuccess(value);
        }
    }

    static void fail(ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(code, description));
        }
    }

    /**
     * The token is ignored here, so any token logs in; the SDK checks it when the project uses
     * tokens.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        THREAD.execute(() -> {
            if (userId == null || userId.isEmpty()) {
                fail(callback, 3, "invalid user id");
                return;
            }
            if (this.userId != null) {
                ONLINE.remove(this.userId, this);
            }
            RtmClient replaced = ONLINE.put(userId, this);
            if (replaced != null && replaced != this) {
                // the same user logged in elsewhere: ABORTED, REMOTE_LOGIN
                replaced.userId = null;
                replaced.listener.onConnectionStateChanged(5, 8);
            }
            this.userId = userId;
            // CONNECTED, LOGIN_SUCCESS
            listener.onConnectionStateChanged(3, 2);
            ok(callback, null);
            List<Consumer<RtmClient>> waiting = OFFLINE.remove(userId);
            if (waiting != null) {
                for (Consumer<RtmClient> delivery : waiting) {
                    delivery.accept(this);
                }
            }
        });
    }

    public void logout(ResultCallback<Void> callback) {
        THREAD.execute(() -> {
            if (userId != null) {
                ONLINE.remove(userId, this);
                userId = null;
                // DISCONNECTED, LOGOUT
                listener.onConnectionStateChanged(1, 6);
            }
            ok(callback, null);
        });
    }

    /**
     * Always succeeds and ignores the token; this stub also never calls onTokenExpired.
     */
    public void renewToken(String token, ResultCallback<Void> callback) {
        THREAD.execute(() -> ok(callback, null));
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public RtmImageMessage createImageMessageByMediaId(String mediaId) {
        return new RtmImageMessage(mediaId, 0, 0);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(this, channelId, listener);
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        RtmMessage copy = RtmMessage.received(message);
        THREAD.execute(() -> {
            RtmClient peer = ONLINE.get(peerId);
            String from = userId;
            if (from == null) {
                fail(callback, 102, "not logged in");
            } else if (peer != null) {
                peer.deliver(copy, from);
                ok(callback, null);
            } else if (options != null && options.enableOfflineMessaging) {
                copy.offlineMessage = true;
                OFFLINE.computeIfAbsent(peerId, k -> new ArrayList<>()).add(client -> client.deliver(copy, from));
                fail(callback, 4, "peer offline, message cached");
            } else {
                fail(callback, 3, "peer unreachable");
            }
        });
    }

    private void deliver(RtmMessage message, String peerId) {
        if (message instanceof RtmImageMessage) {
            listener.onImageMessageReceivedFromPeer((RtmImageMessage) message, peerId);
        } else {
            listener.onMessageReceived(message, peerId);
        }
    }

    /**
     * The requestId is left untouched and no onMediaUploadingProgress event is sent, unlike the
     * SDK, which fills in the request ID and reports progress; here the upload only copies the
     * file into the local cache folder.
     */
    public void createImageMessageByUploading(String filePath, RtmRequestId requestId, ResultCallback<RtmImageMessage> callback) {
        THREAD.execute(() -> {
            String mediaId = UUID.randomUUID().toString();
            try {
                mediaDir.mkdirs();
                Files.copy(new File(filePath).toPath(), new File(mediaDir, mediaId).toPath());
            } catch (IOException e) {
                fail(callback, 1, e.toString());
                return;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, bounds);
            ok(callback, new RtmImageMessage(mediaId, bounds.outWidth, bounds.outHeight));
        });
    }

    public void downloadMediaToFile(String mediaId, String filePath, RtmRequestId requestId, ResultCallback<Void> callback) {
        THREAD.execute(() -> {
            try {
                Files.copy(new File(mediaDir, mediaId).toPath(), new File(filePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                fail(callback, 1, e.toString());
                return;
            }
            ok(callback, null);
        });
    }
}
