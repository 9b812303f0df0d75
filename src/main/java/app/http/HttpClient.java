/*
 * Turns a BaseRequest into a blocking HttpURLConnection call on a worker thread and reports the
 * outcome through RequestCallback. First execute reads the headers and parameters and posts
 * onStart. The worker then asks open to build the URL or body, reads the status and body, and
 * posts onSuccess or onError, followed by onFinshed, back to the main looper. The only shared
 * state is the static executor and the logging flag.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.net.BaseRequest;
import app.net.RequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one HTTP client. Work runs on a background executor; the callback runs on the main thread:
 * onStart, then onSuccess(body) or onError(code, message), then onFinshed. When the system property
 * api.base is set, each request goes to it (scheme, host and port replaced, path and query kept).
 */
public class HttpClient {

    /**
     * A cached pool makes a thread per concurrent request when none is idle, so requests never
     * queue behind each other; idle threads are reused.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void get(String url, BaseRequest request, RequestCallback callback) {
        execute("GET", url, request, callback);
    }

    public static void post(String url, BaseRequest request, RequestCallback callback) {
        execute("POST", url, request, callback);
    }

    /**
     * request and send behave exactly like post.
     */
    public static void request(String url, BaseRequest request, RequestCallback callback) {
        execute("POST", url, request, callback);
    }

    public static void send(String url, BaseRequest request, RequestCallback callback) {
        execute("POST", url, request, callback);
    }

    private static void execute(String method, String url, BaseRequest request, RequestCallback callback) {
        // Both maps are fetched here on the caller's thread but read later on the worker thread.
        Map<String, String> headers = request.getBuilder().toMap();
        Map<String, Object> params = request.getRequestParameter();
        // Posted rather than called, so onStart runs on the main thread even when execute is
        // called there. Because it is queued before the worker can post its result, it also runs
        // first.
        onMain(() -> callback.onStart(), callback);
        EXECUTOR.execute(() -> {
            int code;
            String body;
            try {
                HttpURLConnection connection = open(method, target(url), headers, params);
                code = connection.getResponseCode();
                // Status 400 and above has no input stream, so the error stream is read. When that
                // is null too, the status line's message becomes the body.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? connection.getResponseMessage() : read(in);
                connection.disconnect();
            } catch (IOException e) {
                // A connection failure or timeout becomes code -1. The body is the exception
                // message, or "null" when the exception has none.
                code = -1;
                body = String.valueOf(e.getMessage());
            }
            if (LogSettings.enabled) {
                Log.d("HttpClient", method + " " + url + " -> " + code + " " + body);
            }
            // Copied into finals because the lambda below can capture only effectively final
            // values.
            final int status = code;
            final String result = body;
            onMain(() -> {
                // Any 2xx or 3xx counts as success. For example, 404 gives onError(404, errorBody)
                // and a failed connection gives onError(-1, message).
                if (status >= 200 && status < 400) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(status, result);
                }
                // Runs after either branch inside the same posted task, so it always follows the
                // result callback.
                callback.onFinshed();
            }, callback);
        });
    }

    private static void onMain(Runnable runnable, RequestCallback callback) {
        // With a null callback nothing is posted: the request still runs, but no result is
        // delivered.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    static String target(String url) {
        String base = System.getProperty("api.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        // The request keeps its own path and query and takes the scheme and authority from the
        // base. Any path in the base itself is dropped.
        URI written = URI.create(url);
        URI to = URI.create(base);
        return to.getScheme() + "://" + to.getRawAuthority() + written.getRawPath()
                + (written.getRawQuery() == null ? "" : "?" + written.getRawQuery());
    }

    private static HttpURLConnection open(String method, String url, Map<String, String> headers,
                                          Map<String, Object> params) throws IOException {
        boolean multipart = false;
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // A single File or File[] value switches the whole POST body to multipart.
            multipart |= value instanceof File || value instanceof File[];
            if (form.length() > 0) {
                form.append('&');
            }
            // Null values are sent as empty strings, and URLEncoder turns spaces into '+'.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
        }
        if (method.equals("GET") && form.length() > 0) {
            // A GET appends the form to the query, joining with '&' when the URL already has one.
            url += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are in milliseconds: 15 s to connect and 30 s to read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            String boundary = UUID.randomUUID().toString();
            // Set after the caller's headers, so this Content-Type replaces any the caller
            // supplied.
            connection.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
                    : "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream completes the body; the response is read later in execute through
            // getResponseCode.
            try (OutputStream out = connection.getOutputStream()) {
                if (multipart) {
                    writeMultipart(out, boundary, params);
                } else {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return connection;
    }

    private static void writeMultipart(OutputStream out, String boundary, Map<String, Object> params) throws IOException {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // A single File is wrapped as a one-element array, so both shapes share the loop
            // below.
            File[] files = value instanceof File ? new File[]{(File) value} : value instanceof File[] ? (File[]) value : null;
            if (files == null) {
                writePart(out, boundary, entry.getKey(), null, null,
                        (value == null ? "" : value.toString()).getBytes(StandardCharsets.UTF_8));
                continue;
            }
            for (File file : files) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                writePart(out, boundary, entry.getKey(), file.getName(),
                        type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
            }
        }
        // The closing delimiter is the boundary with a trailing "--".
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void writePart(OutputStream out, String boundary, String name, String fileName, String type,
                                  byte[] content) throws IOException {
        // A file part adds filename and Content-Type lines; a plain field has only the name. The
        // blank line ends the part headers.
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: " + type) + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return bytes.toString("UTF-8");
    }
}
