package app.chat.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stores a user's profile in public fields with getters and setters. The object is Serializable
 * and includes account data such as the password, phone number and RTM token. Some getters derive
 * their result instead of returning the field: the display name prefers the remark name, distance
 * is formatted in km, the video price falls back to a fixed default, and blocked status is
 * computed from user_status. Of the fields declared after the setters, only intimate and disturb
 * have setters.
 */
public class UserProfile implements Serializable {
    public int age;
    public String avatar;

    public String avatar_origin;
    public String country;

    public String dating_purpose;//约会目的
    public int diamond;//钻石
    /**
     * Stored as an int and formatted by getDistance, whereas OnlineList.OnlineUser keeps the same
     * kind of value as a double.
     */
    public int distance;//距离
    public String expectation;//期望
    public int follower;
    public int height;

    public String introduction;//个人简介
    public int is_follow;
    public int is_vip;
    public String nickname;//昵称
    public String occupation;//职业
    public int online_status;//在线状态
    public String region;//地区
    public int relation;//与自己的关系
    public String remark_name;
    public int sex;//性别
    public double spend;//总消费

    public String user_id;
    public int user_status;//用户状态
    public int user_type;//用户类型
    public String video;
    public String video_id;
    public String video_price;
    public String video_user;
    public int vip_end_time;
    public int weight;


    public int getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatar_origin() {
        return avatar_origin;
    }

    public String getCountry() {
        return country;
    }

    public String getDating_purpose() {
        return dating_purpose;
    }

    public int getDiamond() {
        return diamond;
    }

    public String getDistance() {
        // distance*1.0 makes the int a double before dividing, so the fraction survives: 800 gives
        // " 0.8km". Zero or a negative value gives an empty string.
        if(distance<=0){return "";}
        return String.format(Locale.getDefault()," %.1fkm",distance*1.0/1000);
    }

    public String getExpectation() {
        return expectation;
    }

    public int getFollower() {
        return follower;
    }

    public int getHeight() {
        return height;
    }

    public double getIntimate() {
        return intimate;
    }

    public String getIntroduction() {
        return introduction;
    }

    public boolean getIsBlocked(){
        // Blocked means user_status is 2 or 3. Any other value, including the default 0, counts as
        // not blocked.
        return user_status==2||user_status==3;
    }
    public int getIs_follow() {
        return is_follow;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public String getNickname() {
        // Returns the remark name when it is non-null and non-empty, otherwise the nickname. So
        // getNickname can still return the remark name right after setNickname; read the nickname
        // field to get that value alone.
        if(remark_name!=null&&remark_name.length()>0){
            return remark_name;
        }else{
            return nickname;
        }

    }

    public String getOccupation() {
        return occupation;
    }

    public int getOnline_status() {
        return online_status;
    }

    public String getRegion() {
        return region;
    }

    public int getRelation() {
        return relation;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public int getSex() {
        return sex;
    }

    public double getSpend() {
        return spend;
    }

    public String getUser_id() {
        return user_id;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getVideo() {
        return video;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_price() {
        // Only null falls back to "50"; an empty string is returned as it is.
        if(video_price==null){
            return "50";
        }
        return video_price;
    }

    public String getVideo_user() {
        return video_user;
    }

    public int getVip_end_time() {
        return vip_end_time;
    }

    public int getWeight() {
        return weight;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatar_origin(String avatar_origin) {
        this.avatar_origin = avatar_origin;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDating_purpose(String dating_purpose) {
        this.dating_purpose = dating_purpose;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setExpectation(String expectation) {
        this.expectation = expectation;
    }

    public void setFollower(int follower) {
        this.follower = follower;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIntimate(double intimate) {
        this.intimate = intimate;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setOnline_status(int online_status) {
        this.online_status = online_status;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSpend(double spend) {
        this.spend = spend;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setVideo_price(String video_price) {
        this.video_price = video_price;
    }

    public void setVideo_user(String video_user) {
        this.video_user = video_user;
    }

    public void setVip_end_time(int vip_end_time) {
        this.vip_end_time = vip_end_time;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Read and written through getIntimate and setIntimate, which are declared earlier in the
     * class.
     */
    public double intimate;

    /**
     * Starts false and has no getter or setter in this class.
     */
    public boolean isGame =false;

    public String agora_rtm_token;
    public int disturb;
    public int is_pay_user;
    public int is_zhubo;
    /**
     * Kept as a String field, so it is included whenever the object is serialized.
     */
    public String password;
    public String phone_number;
    /**
     * Starts as an empty list, so getPhotos returns non-null unless the field is reassigned.
     */
    public List<MediaItem> photos = new ArrayList<>();
    public long register_time;
    public int share_ratio;
    /**
     * Like the other fields in this block apart from disturb and intimate, it has a getter but no
     * setter, so it changes only through direct field access.
     */
    public int y_coin;

    public String getAgora_rtm_token() {
        return agora_rtm_token;
    }

    public int getDisturb() {
        return disturb;
    }

    public int getIs_pay_user() {
        return is_pay_user;
    }

    public int getIs_zhubo() {
        return is_zhubo;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public List<MediaItem> getPhotos() {
        return photos;
    }

    /**
     * In milliseconds.
     */
    public long getRegister_time() {
        return register_time;
    }

    public int getShare_ratio() {
        return share_ratio;
    }

    public int getY_coin() {
        return y_coin;
    }

    public void setDisturb(int disturb) {
        this.disturb = disturb;
    }
}
