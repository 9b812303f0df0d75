package app.call.telecom;

/**
 * Receives the telecom call events of the registered phone accounts.
 */
public interface CallEventListener {
}
