/*
 * Holds one message string, set through the constructor or the public field.
 */
package app.chat.list;

public class MessageItem {

    public String message;

    public MessageItem(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
