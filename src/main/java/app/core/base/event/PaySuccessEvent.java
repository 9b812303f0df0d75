package app.core.base.event;

/**
 * EventBus event posted when a payment is confirmed.
 */
public class PaySuccessEvent {
}
