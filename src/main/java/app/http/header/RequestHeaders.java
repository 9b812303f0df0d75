/*
 * Wraps a header map. of copies its argument, but toMap returns the held map itself, which
 * HttpClient iterates in insertion order.
 */
package app.http.header;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestHeaders {

    private final LinkedHashMap<String, String> headers;

    private RequestHeaders(LinkedHashMap<String, String> headers) {
        this.headers = headers;
    }

    public static RequestHeaders of(LinkedHashMap<String, String> headers) {
        return new RequestHeaders(new LinkedHashMap<>(headers));
    }

    public Map<String, String> toMap() {
        return headers;
    }
}
