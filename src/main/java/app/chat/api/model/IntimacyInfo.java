/*
 * ResponseParser.getIntimacyVos reads this from the data object; the titles and privileges are
 * kept as the text that was sent.
 */
package app.chat.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The honey grade with another user (/user/getIntimacy): value, grade titles and privileges.
 */
public class IntimacyInfo {
    /**
     * A double, so it reads as 0.0 when the key is absent.
     */
    public double intimate;
    public String title1;
    public String title2;
    public String title3;
    public String title4;
    /**
     * Starts empty, so getPrivilege returns a list even when the reply omits privilege.
     */
    public List<String> privilege = new ArrayList<>();

    public double getIntimate() {
        return intimate;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public String getTitle3() {
        return title3;
    }

    public String getTitle4() {
        return title4;
    }

    public List<String> getPrivilege() {
        return privilege;
    }
}
