/*
 * One payment option that ResponseParser.getPayway reads from the data array; every field is kept
 * as the text that was sent, and a missing key reads as null.
 */
package app.chat.api.model;

/**
 * A payment way of /tool/get_pay_type.
 */
public class IconItem {
    public String pay_platform_id;
    public String name;
    public String pay_platform;
    public String icon;

    public String getPay_platform_id() {
        return pay_platform_id;
    }

    public String getName() {
        return name;
    }

    public String getPay_platform() {
        return pay_platform;
    }

    public String getIcon() {
        return icon;
    }
}
