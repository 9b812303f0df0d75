/*
 * Tracks every created screen in a static list that BaseActivity fills in onCreate and empties in
 * onDestroy. The has* queries scan that list by class, so callers can see whether a call, payment
 * or chat screen is alive before opening another.
 */
package app.ui;

import android.app.Activity;

import com.tortaren.chat.call.VideoCallActivity;
import com.tortaren.chat.call.VideoCallActivity2;
import com.tortaren.chat.main.PayResultActivity;
import com.tortaren.chat.main.WebPageActivity;
import com.tortaren.chat.main.social.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The living screens, in the order they were created; BaseActivity adds and removes them.
 */
public class ActivityStack {

    public static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Iterates over a copy so the loop is unaffected if finishing a screen changes the list.
        // The list is then cleared at once, without waiting for each onDestroy.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public static boolean hasCallActivity() {
        return contains(VideoCallActivity.class) || contains(VideoCallActivity2.class);
    }

    public static boolean hasPaymentPage() {
        return contains(WebPageActivity.class) || contains(PayResultActivity.class);
    }

    public static boolean hasChatActivity() {
        return contains(ChatActivity.class);
    }

    public static boolean contains(Class<? extends Activity> cls) {
        for (Activity activity : activities) {
            // isInstance also matches subclasses of the given class.
            if (cls.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }
}
