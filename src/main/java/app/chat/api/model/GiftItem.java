/*
 * Mutable holder for one gift entry: id, name, description, price, total, type, URL and a
 * transaction id, each a public field with a getter and setter that pass the value through
 * unchanged. Because every field is a String or an int, standard Java serialization covers the
 * whole object.
 */
package app.chat.api.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding, removing
 * or retyping a field changes it, and instances serialized before that change then fail to
 * deserialize.
 */
public class GiftItem implements Serializable {
    public String desc;
    public int gift_id;
    public String name;
    public int price;
    public int total;
    public String transactionId;
    public int types;
    public String url;

    public String getDesc() {
        return desc;
    }

    public int getGift_id() {
        return gift_id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getTotal() {
        return total;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public int getTypes() {
        return types;
    }

    public String getUrl() {
        return url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
