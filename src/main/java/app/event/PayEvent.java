package app.event;

/**
 * EventBus event posted when a purchase succeeds; the pay page closes on it.
 */
public class PayEvent {
}
