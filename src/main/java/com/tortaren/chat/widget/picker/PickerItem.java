/*
 * A wheel-style list drawn directly on the canvas. Rows above and below currentItem are drawn
 * around the center, shifted by scrollOffset while a finger drags. Whenever the drag pushes
 * scrollOffset past half a row, currentItem steps by one and the offset is corrected by a full
 * row, so the text moves continuously. On release the offset snaps to zero, and each listener is
 * told whether the row now differs from the one at ACTION_DOWN. The cyclic flag makes indices wrap
 * around the item count; otherwise they stop at the ends.
 */
package com.tortaren.chat.widget.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.picker.data.KexListener;
import app.picker.data.WheelDataSource;

/**
 * Wheel picker: rows of the data source around the current one, dragged up and down; a drag
 * that ends on another row reports it picked, else canceled.
 */
public class PickerItem extends View {

    public WheelDataSource adapter;
    public boolean cyclic;
    public int visibleItems = 5;
    public int currentItem;
    public int startItem;
    public float scrollOffset;
    public float lastY;
    public int itemHeight;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public List<KexListener> listeners = new ArrayList<>();

    public PickerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Row height is 2.5 times the text size. For example, 16dp text at density 3 is 48 px,
        // giving 120 px rows.
        itemHeight = (int) (paint.getTextSize() * 2.5f);
    }

    public int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public void setAdapter(WheelDataSource adapter) {
        this.adapter = adapter;
        // Re-clamps the current index against the new data's count and clears any drag offset.
        setCurrentItem(currentItem);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        requestLayout();
    }

    public void setCurrentItem(int index) {
        int count = count();
        // The cyclic branch also wraps negatives: with 5 items, -1 gives (-1 % 5 + 5) % 5 = 4, and
        // 7 gives 2. The non-cyclic branch clamps 7 to 4 and -1 to 0. Empty data always gives 0.
        // Listeners are not notified here.
        currentItem = count == 0 ? 0 : cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addPickerListener(KexListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for visibleItems rows of height (for example 5 × 120 = 600 px), subject to the
        // parent's constraint through resolveSize.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        // One extra row on each side, so rows sliding in during a drag are already drawn. With 5
        // visible rows this gives 3 on each side, 7 rows in all.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half && count > 0; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            // Only a row within half a row of the center, between the two divider lines, is drawn
            // in black.
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? Color.BLACK : Color.GRAY);
            // Subtracting half of descent plus ascent centers the text's glyphs vertically on y.
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = count();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                startItem = currentItem;
                // Keeps scrolling parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // A positive offset (finger moving down) brings earlier rows to the center. With
                // 120 px rows, an offset of 70 steps back one row and leaves -50. In non-cyclic
                // mode row 0 stops the loop, and the offset keeps growing until release.
                while (scrollOffset > itemHeight / 2f && (cyclic || currentItem > 0)) {
                    currentItem = (currentItem - 1 + count) % count;
                    scrollOffset -= itemHeight;
                }
                while (scrollOffset < -itemHeight / 2f && (cyclic || currentItem < count - 1)) {
                    currentItem = (currentItem + 1) % count;
                    scrollOffset += itemHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                invalidate();
                for (KexListener listener : listeners) {
                    // Checked inside the loop, so every listener gets the same verdict. A drag
                    // that returns to its starting row counts as canceled.
                    if (currentItem != startItem) {
                        listener.onKexPicked(this);
                    } else {
                        listener.onKexCanceled(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
