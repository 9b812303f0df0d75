package com.tortaren.chat.call.telecom.connection.service;

import android.telecom.ConnectionService;

/**
 * The connection service behind the "cs-call-in" and "cs-call-out" phone accounts.
 */
public class CallConnectionService extends ConnectionService {
}
