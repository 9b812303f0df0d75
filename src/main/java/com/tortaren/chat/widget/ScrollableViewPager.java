/*
 * Lets a ViewPager's swiping be switched on and off. While scrollable is false, which is the
 * default for a new instance, the pager neither intercepts nor handles touch events, so swipes do
 * not change pages. When scrollable is true, touch handling is the normal ViewPager behaviour.
 */
package com.tortaren.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class ScrollableViewPager extends ViewPager {

    public  boolean scrollable;

    public ScrollableViewPager(@NonNull Context context) {
        super(context);
    }

    public ScrollableViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (!scrollable) {
            // Returning false leaves the whole gesture to the child views on the page.
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
