/*
 * Frame layout that can tie its height to its width. When the ratio is non-zero, measurement swaps
 * the parent's height spec for an exact height of width × ratio, rounded. A ratio of 0 leaves
 * measurement to FrameLayout unchanged. The ratio comes from styled attributes at construction or
 * from setaFloat later.
 */
package com.tortaren.chat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tortaren.chat.R;

public class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Height-to-width multiplier; 0 disables the override and is also the default when the
     * attribute is absent.
     */
    public float aspectRatio;

    public AspectRatioFrameLayout(Context context) { this(context, null); }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout, defStyle, 0);
        this.aspectRatio = a.getFloat(0, 0);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidthSpec = widthMeasureSpec;
        int measuredHeightSpec = heightMeasureSpec;
        if (aspectRatio != 0) {
            int measuredWidth = MeasureSpec.getSize(measuredWidthSpec);
            // Only the width size is used, whatever its mode. Example: width 300 and ratio 0.5625
            // give 168.75 + 0.5 = 169.25, truncated to 169.
            int measuredHeight = (int) ((measuredWidth * aspectRatio) + 0.5);
            measuredHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(measuredWidthSpec, measuredHeightSpec);
    }

    /**
     * Only stores the value; it takes effect at the next measure pass, and no layout is requested
     * here.
     */
    public void setaFloat(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
