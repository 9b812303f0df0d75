/*
 * Wraps one string so it can be passed along and read back through getValue.
 */
package app.dialog;

public class ValueHolder {

    public String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
