/*
 * One row of ResponseParser.getAnchorStatListVos; the figures stay as text, except earned.
 */
package app.chat.api.model;

/**
 * One day of an anchor's income (/anchor/statsListNew).
 */
public class IncomeRecord {
    public String day;
    /**
     * earned is a double, so an absent key gives 0.0, and a non-numeric value fails the whole
     * list, which then comes back empty.
     */
    public double earned;
    public String income;
    public String video_total_time;
    public String gift_income;
    public String chat_up_message;
    public String chat_up_gift;

    public String getDay() {
        return day;
    }

    public double getEarned() {
        return earned;
    }

    public String getIncome() {
        return income;
    }

    public String getVideo_total_time() {
        return video_total_time;
    }

    public String getGift_income() {
        return gift_income;
    }

    public String getChat_up_message() {
        return chat_up_message;
    }

    public String getChat_up_gift() {
        return chat_up_gift;
    }
}
