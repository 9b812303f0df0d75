/*
 * Carries the identifier of a sent gift and an integer status, with plain getters and setters.
 */
package app.chat.api.model;

public class GiftSendResult {

    public String send_gift_id;
    public int status;

    public String getSend_gift_id() {
        return send_gift_id;
    }

    public int getStatus() {
        return status;
    }

    public void setSend_gift_id(String send_gift_id) {
        this.send_gift_id = send_gift_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
