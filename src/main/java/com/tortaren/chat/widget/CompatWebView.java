/*
 * WebView whose every constructor passes its context through createCompatContext before calling
 * the superclass. That way the substitute context is in place before any WebView setup runs.
 */
package com.tortaren.chat.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CompatWebView extends WebView {

    public CompatWebView(Context context) {
        super(createCompatContext(context));
    }

    public CompatWebView(Context context, AttributeSet attrs) {
        super(createCompatContext(context), attrs);
    }

    public CompatWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(createCompatContext(context), attrs, defStyleAttr);
    }

    /**
     * The four-argument View constructor exists only from API 21. The annotation silences lint but
     * does not guard older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompatWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(createCompatContext(context), attrs, defStyleAttr, defStyleRes);
    }

    // On API 21-22 the WebView is given a context with a fresh configuration.
    public static Context createCompatContext(final Context context) {
        // Only levels 21 and 22 pass the range check; every other level returns the caller's
        // context object itself.
        int sdkInt = Build.VERSION.SDK_INT;
        return sdkInt >= 21 && sdkInt < 23 ? context.createConfigurationContext(new Configuration()) : context;
    }
}
