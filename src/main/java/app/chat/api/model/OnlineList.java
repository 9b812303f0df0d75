package app.chat.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Groups online users into two lists, user and game. Both start empty, so they can be iterated
 * without a null check unless the fields are reassigned. The nested OnlineUser holds one entry's
 * profile fields and formats its raw distance for display.
 */
public class OnlineList {
    public List<OnlineUser> user = new ArrayList<>();
    public List<OnlineUser> game = new ArrayList<>();

    public List<OnlineUser> getGame() {
        return game;
    }

    public List<OnlineUser> getUser() {
        return user;
    }
    public static class OnlineUser{
        public String avatar;
        public double distance;//距离
        public String icon;
        public String nickname;
        public int online_status;//在线状态
        public String room_id;
        public String user_id;

        public String getAvatar() {
            return avatar;
        }

        public String getDistance() {
            // Zero or a negative distance yields an empty string. Otherwise the value is divided
            // by 1000 and shown to one decimal with a leading space in the default locale: 1500
            // becomes " 1.5km", with a comma as the decimal mark where the locale uses one.
            if(distance<=0){return "";}
            return String.format(Locale.getDefault()," %.1fkm",distance*1.0/1000);
        }

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public int getOnline_status() {
            return online_status;
        }

        public String getRoom_id() {
            return room_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOnline_status(int online_status) {
            this.online_status = online_status;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
