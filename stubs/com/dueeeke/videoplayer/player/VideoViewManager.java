// Stand-in for DKVideoPlayer's VideoViewManager: holds the global VideoViewConfig.
package com.dueeeke.videoplayer.player;

public class VideoViewManager {
    private static VideoViewConfig config;

    public static void setConfig(VideoViewConfig videoViewConfig) {
        // Replaces any earlier config; DKVideoPlayer keeps the first one set.
        config = videoViewConfig;
    }

    static VideoViewConfig getConfig() {
        if (config == null) config = VideoViewConfig.newBuilder().build();
        return config;
    }
}
