package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's back end (the API server behind every HttpClient call, and the file host that
 * serves avatars, gift files, web pages and update files). JDK only, state in memory, started in-process on
 * a free loopback port. Every answer is the envelope {"code":0,"message":"...","data":...}; the paths and
 * their work are in Backend. Tests use start(), stop(), markPaid(orderId), setUserStatus(userId, status) and
 * approveMoments(userId).
 */
public final class ServerStandIn {

    private static HttpServer server;
    private static Backend backend;
    /** Uploaded and generated files, served under /files/. */
    static final Map<String, byte[]> FILES = new HashMap<>();

    private ServerStandIn() {
    }

    /** Starts the server on a free loopback port (once) and returns its base URL, e.g. http://127.0.0.1:PORT. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            backend = new Backend(base);
            server.createContext("/", ServerStandIn::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return backend.base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            backend = null;
            FILES.clear();
        }
    }

    /** Marks an order paid and grants what it bought. Tests only: nothing in the app or the server calls it. */
    public static synchronized boolean markPaid(String orderId) {
        return backend.markPaid(orderId);
    }

    /** Sets a user's user_status (2 or 3 = blocked). Tests only. */
    public static synchronized void setUserStatus(String userId, int status) {
        backend.user(userId).user_status = status;
    }

    /** Publishes a new app version (with its force flag) for /tool/version. Tests only. */
    public static synchronized void release(String versionName, boolean force) {
        backend.release = versionName;
        backend.forceRelease = force;
    }

    /** The reviewer's verdict on an anchor application: approved (status 2, the user is an anchor) or rejected (3, not an anchor). Tests only. */
    public static synchronized void review(String userId, boolean approved) {
        Backend.User user = backend.user(userId);
        user.apply_status = approved ? 2 : 3;
        user.is_zhubo = approved ? 2 : 0;
    }

    /** The reviewer approves a user's moments under review, as an anchor application is reviewed. Tests only. */
    public static synchronized void approveMoments(String userId) {
        backend.approveMoments(userId);
    }

    /** The SMS code last sent to a user for a phone number (country code + number), or null. Tests only. */
    public static synchronized String smsCode(String userId, String phone) {
        return backend.smsCodes.get(userId + "/" + phone);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Map<String, Object> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] raw = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9), params);
            } else {
                parseForm(new String(raw, StandardCharsets.UTF_8), params);
            }
            if (path.startsWith("/files/")) {
                synchronized (ServerStandIn.class) {
                    body = FILES.get(path.substring(7));
                }
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else if (path.startsWith("/page/")) {
                type = "text/html; charset=utf-8";
                synchronized (ServerStandIn.class) {
                    body = backend.page(path.substring(6), params).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                String userHeader = exchange.getRequestHeaders().getFirst("user-id");
                synchronized (ServerStandIn.class) {
                    body = backend.call(path, params, userHeader).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, Object> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text parts become String parameters, file parts byte[] (the file name is kept under name + ".name"). */
    private static void parseMultipart(byte[] raw, String boundary, Map<String, Object> params) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName == null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                params.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                params.put(name + ".name", fileName);
            }
        }
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf("; " + key + "=\"");
        return at < 0 ? null : head.substring(at + key.length() + 4, head.indexOf('"', at + key.length() + 4));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A solid-colour PNG of size x size pixels. */
    static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream rows = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                rows.write(0);
                for (int x = 0; x < size; x++) {
                    rows.write(rgb >> 16);
                    rows.write(rgb >> 8);
                    rows.write(rgb);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(rows.toByteArray());
            deflater.finish();
            byte[] buffer = new byte[rows.size() + 64];
            byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", idat);
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A Lottie zip, data.json showing one PNG (gift animation files and update packages are served as this). */
    static byte[] zip(int rgb) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("data.json"));
                zip.write(("{\"v\":\"5.5.0\",\"fr\":25,\"ip\":0,\"op\":50,\"w\":8,\"h\":8,\"assets\":[{\"id\":\"image_0\","
                        + "\"w\":8,\"h\":8,\"u\":\"images/\",\"p\":\"image.png\",\"e\":0}],\"layers\":[{\"ind\":1,\"ty\":2,"
                        + "\"refId\":\"image_0\",\"ks\":{},\"ip\":0,\"op\":50,\"st\":0}]}").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("image.png"));
                zip.write(png(8, rgb));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
