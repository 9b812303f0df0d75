/*
 * Exposes a static create() that returns a new instance of this RenderViewFactory subclass.
 */
package app.ui;

import com.dueeeke.videoplayer.render.RenderViewFactory;

public class PlayerRenderViewFactory extends RenderViewFactory {

    public static PlayerRenderViewFactory create() {
        return new PlayerRenderViewFactory();
    }
}
