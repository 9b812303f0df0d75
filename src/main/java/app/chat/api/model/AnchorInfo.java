/*
 * A Gson model filled from "data" arrays; it is Serializable, so it can go through Java
 * serialization.
 */
package app.chat.api.model;

import java.io.Serializable;

/**
 * A user in the friend, ranking and random-match lists.
 */
public class AnchorInfo implements Serializable {
    /**
     * Identifiers, age and total stay as the text that was sent; no field is parsed or checked
     * here.
     */
    public String user_id;
    public String avatar;
    public String nickname;
    public String remark_name;
    public String age;
    public String region;
    /**
     * intimate and spend are doubles, so a missing key reads as 0.0, and a non-numeric value makes
     * the whole list parse fail, which then comes back empty.
     */
    public double intimate;
    public double spend;
    public String total;

    public String getUser_id() {
        return user_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public String getAge() {
        return age;
    }

    public String getRegion() {
        return region;
    }

    public double getIntimate() {
        return intimate;
    }

    public double getSpend() {
        return spend;
    }

    public String getTotal() {
        return total;
    }
}
