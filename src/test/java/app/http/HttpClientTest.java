/*
 * Drives HttpClient's post and get against the local server set up by AppRun.server(). It records,
 * in order, which ApiCallback methods ran and whether each ran on the main looper. send clears the
 * shared event list and body, issues the call, and waits until a finished event arrives, so each
 * check reads only its own request's events. The tests show that requests written against various
 * hosts still reach that server, and that error codes arrive through onError before onFinshed.
 */
package app.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;

import com.tortaren.chat.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * Holds the callback names in arrival order; an entry gets " off main" appended when it was
     * recorded on another thread, so the expected lists also prove main-thread delivery.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Holds the text given to success, or null when the request produced no success.
     */
    private String body;

    /** Sends as the app does and records each callback, marked when it ran off the main thread. */
    private String send(boolean post, String url, ApiRequest request) {
        events.clear();
        body = null;
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onStart() {
                record("start");
            }

            @Override
            public void success(String responseInfo) {
                body = responseInfo;
                record("success");
            }

            @Override
            public void onError(int code, String message) {
                record("error " + code);
            }

            @Override
            public void onFinshed() {
                record("finished");
            }
        };
        if (post) {
            HttpClient.post(url, request, callback);
        } else {
            HttpClient.get(url, request, callback);
        }
        // Either form of the finished event ends the wait, so a finish off the main thread fails
        // the later list comparison rather than timing out here.
        AppRun.until(() -> events.contains("finished") || events.contains("finished off main"), 10000);
        return body;
    }

    private void record(String event) {
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + " off main");
    }

    /**
     * Keys and values alternate, so ("user_id", id) adds one parameter; the count must be even.
     */
    private static ApiRequest request(String... keyValues) {
        ApiRequest request = new ApiRequest();
        for (int i = 0; i < keyValues.length; i += 2) {
            request.addParam(keyValues[i], keyValues[i + 1]);
        }
        return request;
    }

    @Test
    public void parametersAndFileArriveAtTheBaseThatReplacesTheWrittenHost() throws Exception {
        AppRun.server();
        // Registering a device gives a user whose id the following requests use.
        String registered = send(true, "https://api.chat-service.example/log/user_device",
                request("param", "{\"android_id\":\"http-client-test\"}"));
        assertEquals(Arrays.asList("start", "success", "finished"), events);
        String userId = ResponseParser.getUser(registered).getUser_id();

        // Saving under one host and reading under another returns the saved nickname, so both
        // requests reached the same server.
        send(true, "https://api.other.example:8443/user/save_profile", request("user_id", userId, "nickname", "Neha Ray"));
        String info = send(false, "https://api.third.example/user/get_user_info?lang=en", request("user_id", userId));
        assertEquals("Neha Ray", ResponseParser.getUser(info).getNickname());

        File file = File.createTempFile("photo", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 13, 10, (byte) 0xff};
        Files.write(file.toPath(), bytes);
        ApiRequest upload = request("user_id", userId);
        // A File parameter makes the post upload the file; the returned origin path is then
        // fetched straight from the server and must hold exactly the written bytes.
        upload.addParam("file", file);
        String origin = ResponseParser.getUploadImageResultVos(
                send(true, "https://api.chatserver.example/tool/upload_photos", upload)).getOrigin();
        assertEquals(Arrays.asList("start", "success", "finished"), events);
        try (InputStream in = new URL(ServerStandIn.start() + "/" + origin).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        // With the api.base property cleared, a URL that already names the server still works as
        // written; the finally block calls AppRun.server() again to restore the setup.
        System.clearProperty("api.base");
        try {
            String written = send(false, ServerStandIn.start() + "/user/get_user_info", request("user_id", userId));
            assertEquals(userId, ResponseParser.getUser(written).getUser_id());
        } finally {
            AppRun.server();
        }
    }

    @Test
    public void errorCodesReachOnErrorThenOnFinshedOnTheMainThread() {
        AppRun.server();
        // A rejected code check yields error 3 from the server's reply and a missing file yields
        // HTTP 404; both are followed by finished, all on the main thread.
        send(true, "https://api.service.example/tool/verify_sms", request("user_id", "11325", "code", "x"));
        assertEquals(Arrays.asList("start", "error 3", "finished"), events);

        send(false, "https://api.service.example/files/missing.png", request());
        assertEquals(Arrays.asList("start", "error 404", "finished"), events);
    }
}
