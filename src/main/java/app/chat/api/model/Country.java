package app.chat.api.model;

import java.io.Serializable;

/**
 * A country of the /tool/country list.
 */
public class Country implements Serializable {
    public String country;
    public String icon;

    public String getCountry() {
        return country;
    }

    public String getIcon() {
        return icon;
    }
}
