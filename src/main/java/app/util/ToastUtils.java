/*
 * Shows short messages through one shared Toast on the main thread. The first call creates it;
 * later calls change its text and duration and show it again, so a new message replaces the
 * current one instead of queueing behind it.
 */
package app.util;

import android.widget.Toast;

import com.tortaren.chat.main.MainApplication;

public class ToastUtils {

    public static Toast toast;

    public static Toast getToast() {
        return toast;
    }

    public static Toast setToast(Toast toast) {
        ToastUtils.toast = toast;
        return ToastUtils.toast;
    }

    public static void showToast(final CharSequence text, final int duration) {
        // Does nothing until the application and its context exist.
        if (MainApplication.getAppContext() == null || MainApplication.getInstance() == null) {
            return;
        }
        MainApplication.getInstance().postToMainThread(new Runnable() {

            @Override
            public void run() {
                if(getToast()==null) {
                    setToast(Toast.makeText(MainApplication.getAppContext(), text, duration));
                } else {
                    getToast().setText(text);
                    getToast().setDuration(duration);
                }
                getToast().show();
            }
        });
    }

}
