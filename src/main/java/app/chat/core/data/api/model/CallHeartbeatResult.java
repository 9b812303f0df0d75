package app.chat.core.data.api.model;

/**
 * The reply to a call heartbeat: status 1 keeps the call, and the caller's diamonds.
 */
public class CallHeartbeatResult {
    public int status;
    public int diamond;

    public int getStatus() {
        return status;
    }

    public int getDiamond() {
        return diamond;
    }
}
