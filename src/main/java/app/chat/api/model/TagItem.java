/*
 * Holds a tag's id and its display title, read through getters.
 */
package app.chat.api.model;

/**
 * A user tag (/user/getTags).
 */
public class TagItem {
    public String id;
    public String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
