// Stand-in for DKVideoPlayer's RenderViewFactory: the stand-in VideoView draws no video frames, so it asks nothing of it.
package com.dueeeke.videoplayer.render;

public abstract class RenderViewFactory {
}
