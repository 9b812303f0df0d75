/*
 * Mutable holder for a duration, a start time, a user id and a nickname; each field is public and
 * has a plain getter and setter, so either path reads and writes the same value with no checks.
 */
package app.chat.api.model;

public class CallRecord {

    public int duration;
    public String nickname;
    public int start_time;
    public String user_id;

    public int getDuration() {
        return duration;
    }

    public String getNickname() {
        return nickname;
    }

    public int getStart_time() {
        return start_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
