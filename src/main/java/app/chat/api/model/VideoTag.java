/*
 * Mutable holder pairing a title with an integer video tag id, through public fields and unchecked
 * getters and setters.
 */
package app.chat.api.model;

public class VideoTag {

    public String title;
    public int video_tag_id;

    public String getTitle() {
        return title;
    }

    public int getVideo_tag_id() {
        return video_tag_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideo_tag_id(int video_tag_id) {
        this.video_tag_id = video_tag_id;
    }
}
