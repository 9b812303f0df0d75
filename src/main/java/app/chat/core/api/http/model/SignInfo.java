/*
 * Holds a card value and the id of its gift, read through two getters.
 */
package app.chat.core.api.http.model;

/**
 * The gift card of /gift/getConstellation.
 */
public class SignInfo {
    public String card;
    public String gift_id;

    public String getCard() {
        return card;
    }

    public String getGift_id() {
        return gift_id;
    }
}
