/*
 * Holds the timing of one numbered period: an open time, a ts value and two waiting values, all
 * ints. The period number is a String, so leading zeros or non-digit characters are kept as given.
 */
package app.chat.api.model;

public class PeriodTiming {

    public int open_time;
    public String period_number;
    public int ts;
    public int wait_for_open;
    public int wait_for_start;



    public int getOpen_time() {
        return open_time;
    }

    public String getPeriod_number() {
        return period_number;
    }

    public int getTs() {
        return ts;
    }

    public int getWait_for_open() {
        return wait_for_open;
    }

    public int getWait_for_start() {
        return wait_for_start;
    }

    public void setOpen_time(int open_time) {
        this.open_time = open_time;
    }

    public void setPeriod_number(String period_number) {
        this.period_number = period_number;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }

    public void setWait_for_open(int wait_for_open) {
        this.wait_for_open = wait_for_open;
    }

    public void setWait_for_start(int wait_for_start) {
        this.wait_for_start = wait_for_start;
    }
}
