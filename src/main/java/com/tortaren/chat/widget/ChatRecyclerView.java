/*
 * A RecyclerView in which a row is dragged sideways by scrolling its own content, up to the width
 * of its R.id.tv_delete child, and snaps open or closed on release. On ACTION_DOWN,
 * onInterceptTouchEvent records the touched row, the start point and the row's current scroll, and
 * closes any other open row. startsSwipe latches once a move passes the touch slop and is more
 * horizontal than vertical. From then on the list intercepts the gesture, and onTouchEvent scrolls
 * the row.
 */
package com.tortaren.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;

/**
 * A row dragged to the left slides open to show its delete button (R.id.tv_delete).
 */
public class ChatRecyclerView extends RecyclerView {

    public View openItem;
    public float downX;
    public float downY;
    public int startScroll;
    public boolean swiping;

    public ChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Closes the open row.
     */
    public void reset() {
        if (openItem != null) {
            openItem.scrollTo(0, 0);
            openItem = null;
        }
    }

    public int menuWidth(View item) {
        View menu = item.findViewById(R.id.tv_delete);
        // A row without that child gets a width of 0, so it can never open.
        return menu == null ? 0 : menu.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View item = findChildViewUnder(e.getX(), e.getY());
            if (item != openItem) {
                reset();
            }
            openItem = item;
            downX = e.getX();
            downY = e.getY();
            startScroll = item == null ? 0 : item.getScrollX();
            swiping = false;
        } else if (startsSwipe(e)) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    public boolean startsSwipe(MotionEvent e) {
        float dx = e.getX() - downX;
        // The |= keeps swiping true for the rest of the gesture; only ACTION_UP, ACTION_CANCEL or
        // a new ACTION_DOWN reset it.
        swiping |= e.getActionMasked() == MotionEvent.ACTION_MOVE && openItem != null
                && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(dx) > Math.abs(e.getY() - downY);
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!startsSwipe(e)) {
            return super.onTouchEvent(e);
        }
        int max = menuWidth(openItem);
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Clamped to between 0 and max. With max 200 and startScroll 0, a 250 px drag left
            // gives 200, and any drag right gives 0.
            openItem.scrollTo(Math.max(0, Math.min(max, startScroll + (int) (downX - e.getX()))), 0);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Snaps to the nearer side. With max 200, a scroll of 120 opens the row fully and a
            // scroll of 90 closes it.
            openItem.scrollTo(openItem.getScrollX() > max / 2 ? max : 0, 0);
            swiping = false;
        }
        return true;
    }
}
