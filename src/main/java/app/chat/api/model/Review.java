package app.chat.api.model;

import java.util.List;

/**
 * Models one review: the author's avatar and nickname, its content, a creation value, a like
 * count, an is_like flag, its own id and its parent's id. It also holds a nested list of
 * sub-reviews of the same type, so replies can form a tree of any depth.
 */
public class Review {


    public String avatar;
    public String content;
    public int create_at;

    public int is_like;
    public int likes;
    public String nickname;
    /**
     * The parent id is an int while review_id is a String, so matching a reply to its parent needs
     * a conversion.
     */
    public int review_father_id;
    public String review_id;

    public List<Review> sub;

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public int getCreate_at() {
        return create_at;
    }

    public int getIs_like() {
        return is_like;
    }

    public int getLikes() {
        return likes;
    }

    public String getNickname() {
        return nickname;
    }

    public int getReview_father_id() {
        return review_father_id;
    }

    public String getReview_id() {
        return review_id;
    }

    public List<Review> getSub() {
        return sub;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_at(int create_at) {
        this.create_at = create_at;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setReview_father_id(int review_father_id) {
        this.review_father_id = review_father_id;
    }

    public void setReview_id(String review_id) {
        this.review_id = review_id;
    }

    public void setSub(List<Review> sub) {
        this.sub = sub;
    }
}
