package app.chat.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat topics of /tool/getTopic: one Content per tab, a title and its lines.
 */
public class TopicPayload {
    public List<Content> list = new ArrayList<>();

    public List<Content> getList() {
        return list;
    }

    public static class Content implements Serializable {
        public String title;
        public List<String> list = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public List<String> getList() {
            return list;
        }
    }
}
