/*
 * Holds the /anchor/stats totals exactly as text; the getters return the raw strings.
 */
package app.chat.api.model;

/**
 * An anchor's totals (/anchor/stats).
 */
public class AnchorStat {
    /**
     * Every figure, income and rate included, is a String, so callers format or parse it
     * themselves, and a missing key reads as null.
     */
    public String income;
    public String income_usd;
    public String calls;
    public String video_total_time;
    public String call_conn_rate;
    public String chat_up_message;
    public String chat_up_gift;

    public String getIncome() {
        return income;
    }

    public String getIncome_usd() {
        return income_usd;
    }

    public String getCalls() {
        return calls;
    }

    public String getVideo_total_time() {
        return video_total_time;
    }

    public String getCall_conn_rate() {
        return call_conn_rate;
    }

    public String getChat_up_message() {
        return chat_up_message;
    }

    public String getChat_up_gift() {
        return chat_up_gift;
    }
}
