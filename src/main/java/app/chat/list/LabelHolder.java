/*
 * Has no fields or behavior; the constructor takes a title and stores nothing.
 */
package app.chat.list;

public class LabelHolder {

    public LabelHolder(String title) {
    }
}
