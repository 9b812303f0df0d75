package app.chat.api.model;

/**
 * One entry of the /user/getVideo batch that UserManager queues.
 */
public class VideoInfo {
    public String url;

    public String getUrl() {
        return url;
    }
}
