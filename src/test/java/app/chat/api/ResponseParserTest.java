/*
 * Unit tests of JSON response handling. ResponseParser is fed a success envelope with code 0, a
 * refusal with code 5 and an HTML body that is not JSON. Each call must return parsed values, null
 * or empty results rather than throw. The second test passes the same three bodies through
 * ApiCallback.onSuccess and records which of success, cError and onError each one reaches.
 */
package app.chat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ResponseParserTest {

    private static final String OK = "{\"code\":0,\"message\":\"success\",\"data\":{\"user_id\":\"7\",\"nickname\":\"Neha\"}}";
    private static final String REFUSED = "{\"code\":5,\"message\":\"Banned\",\"data\":null}";
    private static final String BAD = "<html>502 Bad Gateway</html>";

    @Test
    public void envelopeBranches() {
        assertEquals(0, ResponseParser.getResult(OK).getCode());
        assertEquals("Neha", ResponseParser.getUser(OK).getNickname());

        assertEquals(5, ResponseParser.getResult(REFUSED).getCode());
        assertEquals("Banned", ResponseParser.getResult(REFUSED).getMessage());
        // A refusal carries null data, so no user is built even though the envelope itself parses.
        assertNull(ResponseParser.getUser(REFUSED));

        assertNull(ResponseParser.getResult(BAD));
        assertNull(ResponseParser.getUser(BAD));
        // A body that is not JSON yields an empty list and a total of 0 instead of an exception.
        assertTrue(ResponseParser.getFriendList(BAD).isEmpty());
        assertEquals(0, ResponseParser.getTotal(BAD));

        assertEquals(2, ResponseParser.getFriendList("{\"code\":0,\"data\":[{\"user_id\":\"1\"},{\"user_id\":\"2\"}]}").size());
        assertTrue(ResponseParser.getFriendList("{\"code\":0,\"data\":[]}").isEmpty());
        // A missing data field gives an empty list, not null.
        assertTrue(ResponseParser.getFriendList("{\"code\":0}").isEmpty());
        // data present as an object instead of an array also gives an empty list.
        assertTrue(ResponseParser.getFriendList(OK).isEmpty());
    }

    @Test
    public void apiCallbackSendsCodeZeroToSuccessAndOthersToError() {
        List<String> calls = new ArrayList<>();
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(String responseInfo) {
                calls.add("success");
            }

            @Override
            public void cError(UserAdapter result, String responseInfo) {
                calls.add("cError " + result.getCode());
            }

            @Override
            public void onError(int code, String message) {
                calls.add("error " + code + " " + message);
            }
        };
        callback.onSuccess(OK);
        callback.onSuccess(REFUSED);
        callback.onSuccess(BAD);
        // The expected list fixes both the number and the order of calls across all three bodies.
        // Both error entries carry the refusal's code 5, and the last entry also carries its
        // message.
        assertEquals(List.of("success", "cError 5", "error 5 Banned"), calls);
    }
}
