package app.chat.core.data.api.model;

/**
 * A tab of /user/friendTab: its title and the list it shows.
 */
public class FriendTab {
    public String title;
    public String tab;

    public String getTitle() {
        return title;
    }

    public String getTab() {
        return tab;
    }
}
