// Stand-in for DKVideoPlayer's log helper com.dueeeke.videoplayer.util.L.
package com.dueeeke.videoplayer.util;

import android.util.Log;

public final class L {
    public static void d(String msg) {
        Log.d("DKPlayer", msg);
    }
}
