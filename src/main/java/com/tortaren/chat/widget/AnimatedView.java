/*
 * A repeating ValueAnimator moves progress from 0 to 1 every 1.5 seconds, and each update redraws
 * a band one third of the view's width, filled with a white gradient. The band travels from just
 * off the left edge to just off the right edge. Nothing is drawn while no animator exists, so
 * stopAnimation clears the band. Detaching cancels the animator but keeps it, so reattaching
 * starts it again.
 */
package com.tortaren.chat.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sweeps a band of light across itself while its animation runs.
 */
public class AnimatedView extends View {

    public ValueAnimator animator;
    public float progress;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        if (animator != null) {
            // Cancels any previous animator so that two animators never update progress at the
            // same time.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null) {
            return;
        }
        float band = getWidth() / 3f;
        // Progress 0 gives x = -band and progress 1 gives x = width. For a 300 px view, the band
        // is 100 px and x runs from -100 to 300.
        float x = -band + (getWidth() + band) * progress;
        // Transparent white at both ends of the band and partly opaque white in the middle,
        // running diagonally from the band's top-left corner to its bottom-right corner.
        paint.setShader(new LinearGradient(x, 0, x + band, getHeight(),
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(x, 0, x + band, getHeight(), paint);
    }
}
