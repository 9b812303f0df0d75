/*
 * Sizes an image view's height from its width using a ratio read from XML. In onMeasure the height
 * spec is replaced by an exact height of width times aspectRatio, rounded. A ratio of 0, the
 * default, keeps normal measuring.
 */
package com.tortaren.chat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.tortaren.chat.R;

public class RatioImageView extends AppCompatImageView {

    // 宽高比例
    public float aspectRatio;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.iv_w_h_scale, defStyleAttr, 0);
        // Index 0 of the styleable is the ratio; when the attribute is missing the value is 0,
        // which turns the override off.
        aspectRatio = typedArray.getFloat(0, 0);
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(aspectRatio != 0) {
            // Uses only the width spec's size, whatever its mode. Example: size 301 and ratio 0.75
            // give 225.75, plus 0.5 is 226.25, so the exact height is 226.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (0.5 + View.MeasureSpec.getSize(widthMeasureSpec) * aspectRatio), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
