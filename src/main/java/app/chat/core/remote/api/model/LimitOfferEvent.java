package app.chat.core.remote.api.model;

/**
 * EventBus event: MainActivity opens the limited offer page on it.
 */
public class LimitOfferEvent {
}
