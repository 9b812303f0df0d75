/*
 * Describes one paid plan: a fee type id, a number of seconds, start and end values, and title and
 * subtitle strings. Each field has a plain getter and setter. All numeric fields are ints and read
 * as 0 when unset.
 */
package app.chat.api.model;

public class PaidPlan {


    public int end_at;
    public int fee_type_id;
    public int second;
    public int start_at;
    public String subtitle;
    public String title;

    public int getEnd_at() {
        return end_at;
    }

    public int getFee_type_id() {
        return fee_type_id;
    }

    public int getSecond() {
        return second;
    }

    public int getStart_at() {
        return start_at;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setEnd_at(int end_at) {
        this.end_at = end_at;
    }

    public void setFee_type_id(int fee_type_id) {
        this.fee_type_id = fee_type_id;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setStart_at(int start_at) {
        this.start_at = start_at;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
