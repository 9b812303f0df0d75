/*
 * Collects the ids, the times and the status of one call through setters, then serializes the
 * whole object to JSON through toString. A caller fills the fields it knows before turning the
 * object into a string.
 */
package app.core.common.http.api.entity;

import com.google.gson.Gson;

/**
 * The state of a call that /video/heartbeat records; toString() gives the JSON sent as "param".
 * Times are in seconds.
 */
public class CallRequest {
    public String call_id;
    public String from_user;
    public String to_user;
    public int start_time;
    public int on_time;
    public int end_time;
    public int status;
    public int status_detail;

    public void setCall_id(String call_id) {
        this.call_id = call_id;
    }

    public void setFrom_user(String from_user) {
        this.from_user = from_user;
    }

    public void setTo_user(String to_user) {
        this.to_user = to_user;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setOn_time(int on_time) {
        this.on_time = on_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus_detail(int status_detail) {
        this.status_detail = status_detail;
    }

    @Override
    public String toString() {
        // Gson uses the public field names as JSON keys. Unset ints are written as 0 and null
        // strings are left out, because Gson skips nulls by default.
        return new Gson().toJson(this);
    }
}
