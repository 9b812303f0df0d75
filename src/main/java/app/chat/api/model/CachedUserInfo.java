package app.chat.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Another user as /user/view_home returns it: the profile and its photos, tags and gifts.
 */
public class CachedUserInfo {
    public UserProfile user_info;
    public List<MediaItem> photos = new ArrayList<>();
    public List<TagItem> tags = new ArrayList<>();
    public List<GiftItem> gifts = new ArrayList<>();

    public UserProfile getUser_info() {
        return user_info;
    }

    public List<MediaItem> getPhotos() {
        return photos;
    }

    public List<TagItem> getTags() {
        return tags;
    }

    public List<GiftItem> getGifts() {
        return gifts;
    }
}
