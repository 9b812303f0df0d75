/*
 * Holds one title string, given at construction and read back through getTitle.
 */
package app.chat.list;

public class TitleItem {

    public String title;

    public TitleItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
