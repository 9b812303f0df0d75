/*
 * A plain holder of device facts, filled one setter at a time before it is sent.
 */
package app.chat.api.model;

/**
 * The device facts UserManager posts to /log/user_device.
 */
public class DeviceReport {
    /**
     * All fields are public Strings that stay null until their setter runs; nothing here checks,
     * trims or validates a value.
     */
    public String device;
    public String imei;
    public String imsi;
    public String android_id;
    public String mac;
    public String oaid;
    public String brand;
    public String os;
    public String name;
    public String display;
    public String ip;
    /**
     * viersion and pgname are spelled as written here; anything that reads field names, such as
     * Gson, sees these exact names.
     */
    public String viersion;
    public String pgname;
    public String channel;
    public String language;

    /**
     * Each setter stores its argument as given, null included, so calling one twice keeps only the
     * last value.
     */
    public void setDevice(String device) {
        this.device = device;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setViersion(String viersion) {
        this.viersion = viersion;
    }

    public void setPgname(String pgname) {
        this.pgname = pgname;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
