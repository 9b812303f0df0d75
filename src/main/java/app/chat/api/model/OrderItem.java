package app.chat.api.model;

/**
 * One income order (/user/get_income); create_at is in seconds, status 1 to 3.
 */
public class OrderItem {
    public String id;
    public long create_at;
    public String types_money;
    public int status;

    public String getId() {
        return id;
    }

    public long getCreate_at() {
        return create_at;
    }

    public String getTypes_money() {
        return types_money;
    }

    public int getStatus() {
        return status;
    }
}
