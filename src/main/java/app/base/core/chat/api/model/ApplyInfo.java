package app.base.core.chat.api.model;

/**
 * The state of an anchor application (/tool/apply_zhubo), 0 to 3.
 */
public class ApplyInfo {
    public int status;

    public int getStatus() {
        return status;
    }
}
