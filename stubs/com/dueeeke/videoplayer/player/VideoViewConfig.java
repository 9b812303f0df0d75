// Stand-in for DKVideoPlayer's VideoViewConfig: the global player settings (here only the player factory).
package com.dueeeke.videoplayer.player;

public class VideoViewConfig {
    final PlayerFactory playerFactory;

    private VideoViewConfig(Builder builder) {
        // A null factory stays null here; DKVideoPlayer falls back to AndroidMediaPlayerFactory.
        playerFactory = builder.playerFactory;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private PlayerFactory playerFactory = AndroidMediaPlayerFactory.create();

        public Builder setPlayerFactory(PlayerFactory playerFactory) {
            this.playerFactory = playerFactory;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
