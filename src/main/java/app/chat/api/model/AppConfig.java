/*
 * Gson builds this through the default constructor, so the initialised fields keep their empty
 * defaults when the reply omits their keys, while other objects stay null and numbers stay 0. The
 * getters return the live lists and nested objects, so a change made through them alters this
 * config.
 */
package app.chat.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The app settings of /tool/config: prices, limits, payment model, links and tip texts.
 * activity_time is in milliseconds.
 */
public class AppConfig {
    /**
     * A long, so millisecond values beyond the int range still fit.
     */
    public long activity_time;
    public int add_friend_fee;
    public int add_friend_limit;
    public String af_key;
    /**
     * Starts empty, so getBlock_word returns a list even when the reply has no block_word key.
     */
    public List<String> block_word = new ArrayList<>();
    public int chat_fee_vip;
    /**
     * The intimacy values here and video_need_intimate are doubles and read as 0.0 when absent.
     */
    public double chat_pic_intimate;
    public int chat_up_fee;
    public double chat_up_got_inr;
    public int close_video_pop;
    public String customer_service;
    public int exchange_vip;
    public String fb_id;
    public int free_video;
    public String greet_content;
    public int greet_limit;
    /**
     * payment_model and the other int fields default to 0 when their key is missing; the setters
     * below overwrite them locally.
     */
    public int payment_model;
    public String privacy_policy;
    public double rate_inr_to_usd;
    /**
     * reward_fee_type_id and reward_price stay as the text that was sent, not numbers.
     */
    public String reward_fee_type_id;
    public String reward_price;
    /**
     * Created up front, so getTopic_tip is not null for a reply without topic_tip; its boy and
     * girl texts can still be null.
     */
    public TopicTip topic_tip = new TopicTip();
    public List<String> unlimited_watch_user = new ArrayList<>();
    public String user_agreement;
    public double video_need_intimate;
    public String vip_default_user;
    /**
     * Has no default, unlike topic_tip, so getWatch_video_tips returns null when the reply lacks
     * the key.
     */
    public WatchVideoTips watch_video_tips;

    public long getActivity_time() {
        return activity_time;
    }

    public int getAdd_friend_fee() {
        return add_friend_fee;
    }

    public int getAdd_friend_limit() {
        return add_friend_limit;
    }

    public String getAf_key() {
        return af_key;
    }

    /**
     * Returns the list itself, not a copy, so adding to it changes this config.
     */
    public List<String> getBlock_word() {
        return block_word;
    }

    public double getChat_pic_intimate() {
        return chat_pic_intimate;
    }

    public int getChat_up_fee() {
        return chat_up_fee;
    }

    public double getChat_up_got_inr() {
        return chat_up_got_inr;
    }

    public int getClose_video_pop() {
        return close_video_pop;
    }

    public String getCustomer_service() {
        return customer_service;
    }

    public int getExchange_vip() {
        return exchange_vip;
    }

    public String getFb_id() {
        return fb_id;
    }

    public int getFree_video() {
        return free_video;
    }

    public int getGreet_limit() {
        return greet_limit;
    }

    public int getPayment_model() {
        return payment_model;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public double getRate_inr_to_usd() {
        return rate_inr_to_usd;
    }

    public String getReward_fee_type_id() {
        return reward_fee_type_id;
    }

    public String getReward_price() {
        return reward_price;
    }

    public TopicTip getTopic_tip() {
        return topic_tip;
    }

    public List<String> getUnlimited_watch_user() {
        return unlimited_watch_user;
    }

    public String getUser_agreement() {
        return user_agreement;
    }

    public double getVideo_need_intimate() {
        return video_need_intimate;
    }

    public String getVip_default_user() {
        return vip_default_user;
    }

    public WatchVideoTips getWatch_video_tips() {
        return watch_video_tips;
    }

    /**
     * Each setter stores its argument as given, with no range or null check, e.g.
     * setGreet_limit(-1) keeps -1.
     */
    public void setAdd_friend_fee(int add_friend_fee) {
        this.add_friend_fee = add_friend_fee;
    }

    public void setAdd_friend_limit(int add_friend_limit) {
        this.add_friend_limit = add_friend_limit;
    }

    public void setChat_fee_vip(int chat_fee_vip) {
        this.chat_fee_vip = chat_fee_vip;
    }

    public void setClose_video_pop(int close_video_pop) {
        this.close_video_pop = close_video_pop;
    }

    public void setFree_video(int free_video) {
        this.free_video = free_video;
    }

    public void setGreet_content(String greet_content) {
        this.greet_content = greet_content;
    }

    public void setGreet_limit(int greet_limit) {
        this.greet_limit = greet_limit;
    }

    public void setPayment_model(int payment_model) {
        this.payment_model = payment_model;
    }

    public void setPrivacy_policy(String privacy_policy) {
        this.privacy_policy = privacy_policy;
    }

    public void setUser_agreement(String user_agreement) {
        this.user_agreement = user_agreement;
    }

    /**
     * A nested object read from topic_tip; its field names are the JSON keys.
     */
    public static class TopicTip {
        public String boy;
        public String girl;

        public String getBoy() {
            return boy;
        }

        public String getGirl() {
            return girl;
        }
    }

    /**
     * A nested object read from watch_video_tips; each text is null when its key is missing.
     */
    public static class WatchVideoTips {
        public String run_out;
        public String info;
        public String guide;

        public String getRun_out() {
            return run_out;
        }

        public String getInfo() {
            return info;
        }

        public String getGuide() {
            return guide;
        }
    }
}
