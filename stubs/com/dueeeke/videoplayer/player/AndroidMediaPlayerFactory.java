// Stand-in for DKVideoPlayer's AndroidMediaPlayerFactory: players backed by android.media.MediaPlayer.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;

public class AndroidMediaPlayerFactory extends PlayerFactory {
    public static AndroidMediaPlayerFactory create() {
        return new AndroidMediaPlayerFactory();
    }

    @Override
    public MediaPlayer createPlayer(Context context) {
        // A bare MediaPlayer, unlike DKVideoPlayer's AndroidMediaPlayer wrapper.
        return new MediaPlayer();
    }
}
