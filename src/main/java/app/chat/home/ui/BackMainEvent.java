/*
 * Empty marker event; on receipt HomeFragment switches its pager to the first tab.
 */
package app.chat.home.ui;

public class BackMainEvent {

}
