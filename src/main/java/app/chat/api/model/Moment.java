/*
 * Holds one moment as it comes from the feed: the poster's profile fields, the moment's images,
 * and its like and comment counts, all as public fields with getters. Every getter returns its
 * field unchanged except getDistance, which turns metres into a formatted km string. Besides the
 * public fields, only the like flag and the like and comment counts have setters.
 */
package app.chat.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A moment of /moment/getMoment: its images, likes and comments, and its poster's profile.
 */
public class Moment {
    public String moment_id;
    public String user_id;
    public String nickname;
    public String avatar_origin;
    public int age;
    public int sex;
    public String country;
    public int distance;
    public int online_status;
    /**
     * These two start as "" and an empty list rather than null.
     */
    public String introduction = "";
    public List<MediaItem> images = new ArrayList<>();
    public int islike;
    public int likes;
    public int comment;

    public String getMoment_id() {
        return moment_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_origin() {
        return avatar_origin;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Shown as km with one decimal, the way UserProfile shows it; zero or less gives "".
     */
    public String getDistance() {
        if (distance <= 0) {
            return "";
        }
        // Multiplying by 1.0 first avoids integer division: 2500 becomes 2.5, giving " 2.5km" with
        // its leading space. Under a locale with a decimal comma, the same value prints as "
        // 2,5km".
        return String.format(Locale.getDefault(), " %.1fkm", distance * 1.0 / 1000);
    }

    public int getOnline_status() {
        return online_status;
    }

    public String getIntroduction() {
        return introduction;
    }

    public List<MediaItem> getImages() {
        return images;
    }

    public int getIslike() {
        return islike;
    }

    public int getLikes() {
        return likes;
    }

    public int getComment() {
        return comment;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }
}
