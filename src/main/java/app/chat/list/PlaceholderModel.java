/*
 * An empty class with no fields or methods.
 */
package app.chat.list;

public class PlaceholderModel {
}
