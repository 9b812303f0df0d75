/*
 * Mutable holder for post details: two int counters, call and recommend, plus a list of Comment
 * entries and a list of Tag entries. The lists are stored and returned by reference, so a caller
 * that modifies the list from getComment or getTags changes this object's contents. The nested
 * Comment and Tag are static classes with the same public-field-plus-accessor shape.
 */
package app.chat.api.model;

import java.util.List;

public class PostDetail {

    public int call;
    /**
     * Stays null until set, so code that iterates it must handle null as well as an empty list.
     */
    public List<Comment> comment;
    public int recommend;
    public List<Tag> tags;

    public int getCall() {
        return call;
    }

    public List<Comment> getComment() {
        return comment;
    }

    public int getRecommend() {
        return recommend;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setCall(int call) {
        this.call = call;
    }

    public void setComment(List<Comment> comment) {
        this.comment = comment;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public static class Comment {

        public String avatar;
        public String content;
        /**
         * Kept as an int and returned unchanged; its unit is not fixed by this class.
         */
        public int create_at;
        public String nickname;

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public int getCreate_at() {
            return create_at;
        }

        public String getNickname() {
            return nickname;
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

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    public static class Tag {

        public String title;
        /**
         * A per-tag count held apart from the title; nothing ties it to the size of the comment
         * list.
         */
        public int total;

        public String getTitle() {
            return title;
        }

        public int getTotal() {
            return total;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

}
