// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook:facebook-core): no network; logged events are kept in memory.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<Bundle> loggedEvents = new ArrayList<>();
    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context) {
        FacebookSdk.sdkInitialize(context);
        // The app id comes only from setApplicationId and is null if that was never called,
        // whereas the Facebook SDK also reads it from the manifest.
        return new AppEventsLogger(FacebookSdk.getApplicationId());
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        event.putString("_appId", applicationId);
        synchronized (loggedEvents) {
            loggedEvents.add(event);
        }
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("fb_currency", currency.getCurrencyCode());
        event.putDouble("_valueToSum", purchaseAmount.doubleValue());
        logEvent("fb_mobile_purchase", event);
    }
}
