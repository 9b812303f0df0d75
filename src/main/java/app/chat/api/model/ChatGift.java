package app.chat.api.model;

/**
 * A chat-up gift of /gift/chatGift: its picture, its animation zip and its chat-up price.
 */
public class ChatGift {
    public String image;
    public String zip;
    public String chat_up;

    public String getImage() {
        return image;
    }

    public String getZip() {
        return zip;
    }

    public String getChat_up() {
        return chat_up;
    }
}
