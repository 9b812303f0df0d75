package app.chat.core.event;

/**
 * EventBus event posted when the web page screen closes.
 */
public class WebPageClosedEvent {
}
