/*
 * Mutable holder for a user's avatar, introduction, nickname, online status and user id, with
 * public fields and pass-through accessors that do no validation.
 */
package app.chat.api.model;

public class UserInfo {
    public String avatar;
    public String introduction;
    public String nickname;
    /**
     * An int with no constants or range check here; whatever value is set is returned unchanged.
     */
    public int online_status;
    public String user_id;

    public String getAvatar() {
        return avatar;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOnline_status() {
        return online_status;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline_status(int online_status) {
        this.online_status = online_status;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
