/*
 * A named option with a checked flag that starts false; the no-argument constructor leaves the
 * name null.
 */
package app.chat.list;

public class OptionItem {

    public String name;

    public boolean checked;

    public OptionItem() {
    }

    public OptionItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
