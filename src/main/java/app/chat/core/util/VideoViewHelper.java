package app.chat.core.util;

import android.view.View;
import android.view.ViewGroup;

public class VideoViewHelper {

    /**
     * Takes a released player view out of its container so it can be added to another one.
     */
    public static void reset(View videoView) {
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
    }
}
