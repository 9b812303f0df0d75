// Stand-in for the Agora RTC SDK class of this name (no native code, no cloud service): no video is rendered.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {

    public static final int RENDER_MODE_HIDDEN = 1;

    public VideoCanvas(View view, int renderMode, int uid) {
    }
}
