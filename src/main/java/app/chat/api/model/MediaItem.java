package app.chat.api.model;

import java.io.Serializable;

/**
 * A photo or video address: profile photos, moment images, picked files.
 */
public class MediaItem implements Serializable {
    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
