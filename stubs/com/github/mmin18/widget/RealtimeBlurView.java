// Stand-in for RealtimeBlurView (com.github.mmin18:realtimeblurview): no live blur; it covers what lies behind it with the
// library's default overlay colour.
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xAAFFFFFF);
    }
}
