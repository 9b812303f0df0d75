/*
 * Stores the two phone accounts as they were last set, and a list of call listeners kept in the
 * order they were added.
 */
package app.call.telecom;

import android.telecom.PhoneAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the registered incoming and outgoing phone accounts and the listeners of their calls.
 */
public class PhoneAccountRegistry {
    /**
     * Both accounts are null until set; each new set replaces the old one.
     */
    public PhoneAccount incomingAccount;
    public PhoneAccount outgoingAccount;
    public List<CallEventListener> listeners = new ArrayList<>();

    public void setIncomingAccount(PhoneAccount incomingAccount) {
        this.incomingAccount = incomingAccount;
    }

    public void setOutgoingAccount(PhoneAccount outgoingAccount) {
        this.outgoingAccount = outgoingAccount;
    }

    public void addCallEventListener(CallEventListener listener) {
        // contains compares with equals, so a listener already present is not added a second time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
