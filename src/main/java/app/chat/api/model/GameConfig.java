/*
 * Holds game settings: the bet options and default rooms as string lists, a rule string and an
 * integer switch. switch is a Java keyword, so Gson's SerializedName maps that JSON key onto
 * switchX.
 */
package app.chat.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameConfig {

    public List<String> bets;
    public List<String> default_room;
    public String rule;

    @SerializedName(value = "switch")
    public int switchX;


    public List<String> getBets() {
        return bets;
    }

    public List<String> getDefault_room() {
        return default_room;
    }

    public String getRule() {
        return rule;
    }

    public int getSwitchX() {
        return switchX;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setSwitchX(int switchX) {
        this.switchX = switchX;
    }
}
