package com.tortaren.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortaren.chat.main.ProfileSetupActivity;
import com.tortaren.chat.main.StartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ServerStandIn;

/** Test helpers: the server stand-in, the main looper, and activities followed as Android starts them. */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the server stand-in (once) and points the app at it. */
    public static void server() {
        System.setProperty("api.base", ServerStandIn.start());
    }

    /** The launcher StartupActivity once it has opened a screen (starts left from earlier screens dropped). */
    public static Activity startup() {
        server();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        until(() -> shadowOf(startup).peekNextStartedActivity() != null, 15000);
        return startup;
    }

    /** The program's start: StartupActivity, then each screen it opens (profile setup confirmed) until it opens none. */
    public static Activity start() {
        Activity activity = startup();
        for (Activity next = follow(activity); next != null; next = follow(activity)) {
            activity = next;
            confirm(activity);
        }
        return activity;
    }

    /** On the first start's profile setup, does what a user does in the plainest way: Confirm, keeping the defaults. */
    static void confirm(Activity activity) {
        if (activity instanceof ProfileSetupActivity) {
            activity.findViewById(R.id.tv_confirm).performClick();
            until(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000);
        }
    }

    /** Runs the main looper, with real time passing for the app's threads, until the condition holds. */
    public static void until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper while the given real time passes. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() >= end, millis + 1000);
    }

    /** Starts the app's own activity that the given one started last (as Android would), or returns null. */
    public static Activity follow(Activity from) {
        Intent next = null;
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            if (intent.getComponent() != null) {
                next = intent;
            }
        }
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
