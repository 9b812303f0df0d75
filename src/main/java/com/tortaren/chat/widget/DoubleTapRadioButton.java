/*
 * Turns a radio button into a tap source that reports single and double taps to a listener, but
 * only while the button is already checked. The constructor builds a GestureDetector. Every touch
 * event goes to that detector first and then to the normal radio button handling, so checking by
 * tap still works. The detector's callbacks read the listener field set through
 * setDoubleClickListener.
 */
package com.tortaren.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.log.AppLog;

public class DoubleTapRadioButton extends AppCompatRadioButton {

    public GestureDetector gestureDetector;

    public DoubleClickListener clickListener;
    public GestureDetector.SimpleOnGestureListener gestureListener;

    public DoubleTapRadioButton(Context context) {
        this(context, null);
    }

    public DoubleTapRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DoubleTapRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestures(context);
    }

    /**
     * Static accessor for the listener, which is null until setDoubleClickListener is called.
     */
    public static DoubleClickListener getDoubleClickListener(DoubleTapRadioButton button) {
        return button.clickListener;
    }

    public final void initGestures(Context context) {
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if(clickListener != null){
                    // The detector sees ACTION_UP before super toggles the state, so the tap that
                    // checks the button is not reported. Only taps on an already checked button
                    // reach the listener.
                    if(isChecked()){
                        AppLog.debug("EBHoeoh", "单击事件");
                        clickListener.onSingleClick(DoubleTapRadioButton.this);
                    }
                }

                // GestureDetector also calls onSingleTapUp for the first tap of a double tap. A
                // double tap on a checked button therefore gives onSingleClick followed by
                // onDoubleClick.
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if(clickListener != null){
                    if(isChecked()){
                        AppLog.debug("EBHoeoh", "双击事件");
                        clickListener.onDoubleClick(DoubleTapRadioButton.this);
                    }
                }
                return super.onDoubleTap(e);
            }
        };
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored and super always handles the event, so gestures are
        // observed without consuming touches. This order matters for the isChecked checks above.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    public interface DoubleClickListener{
        void onSingleClick(View v);
        void onDoubleClick(View v);
    }

    public void setDoubleClickListener(DoubleClickListener clickListener){
        this.clickListener = clickListener;
    }
}
