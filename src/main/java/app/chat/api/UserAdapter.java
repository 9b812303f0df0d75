package app.chat.api;

/**
 * The envelope of every server reply: {"code":0,"message":"...","data":...}. Code 0 is success.
 */
public class UserAdapter {
    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
