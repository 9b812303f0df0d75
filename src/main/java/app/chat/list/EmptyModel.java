/*
 * A class with no fields; RechargeFragment treats its arrival on the event bus as a cue to redraw
 * the balance.
 */
package app.chat.list;

public class EmptyModel {
}
