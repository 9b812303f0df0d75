/*
 * Draws this text view's glyphs with a synthetic bold stroke. The stroke is switched on once, on
 * the view's own paint, during construction.
 */
package com.tortaren.chat.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BoldTextView extends AppCompatTextView {
    public BoldTextView(Context context) {
        this(context, null);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBold();
    }

    /**
     * Final because the constructor calls it. It changes the paint directly, so calling it later
     * does not by itself request a remeasure or redraw.
     */
    public final void applyBold() {
        // 获取文本绘制对象
        TextPaint paint = getPaint();
        // 设置为加粗
        paint.setFakeBoldText(true);
    }
}
