/*
 * Holds a call identifier and an integer status in public snake_case fields with matching getters
 * and setters.
 */
package app.chat.api.model;

public class CallStatus {


    public String call_id;
    public int status;


    public String getCall_id() {
        return call_id;
    }

    public int getStatus() {
        return status;
    }

    public void setCall_id(String call_id) {
        this.call_id = call_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
