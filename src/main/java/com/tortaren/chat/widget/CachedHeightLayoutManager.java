/*
 * Linear layout manager that remembers the last laid-out height of each adapter position, so it
 * can estimate the vertical scroll offset from the items above the first visible one.
 * onLayoutCompleted fills the height map after each layout pass. computeVerticalScrollOffset and
 * getHeightBefore read that map, and positions never laid out count as 0.
 */
package com.tortaren.chat.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class CachedHeightLayoutManager extends LinearLayoutManager {
    /**
     * Keyed by adapter position; entries are overwritten on later passes but never removed.
     */
    public Map<Integer, Integer> itemHeights = new HashMap<>();

    public CachedHeightLayoutManager(Context context) {
        super(context);
    }

    public int getHeightBefore(int position) {
        int total = 0;
        for (int i = 0; i < position; i++) {
            total += itemHeights.get(i) == null ? 0 : itemHeights.get(i);
        }
        return total;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        try {
            int pos = findFirstVisibleItemPosition();
            // Offset is the sum of cached heights above pos plus how far the first visible item is
            // scrolled past the top. Example: items 0 and 1 cached at 100 and 150, with item 2 at
            // top -40, give 40 + 250 = 290. Any exception, such as a missing view, yields 0.
            int firstItemTop = -findViewByPosition(pos).getTop();
            for (int i = 0; i < pos; i++) {
                firstItemTop += (itemHeights.get(i) == null ? 0 : itemHeights.get(i));
            }
            return firstItemTop;
        } catch (Exception e) {
            // Fall back to no offset
        }
        return 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // Layout errors are ignored
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);

        // Walks every adapter position, but findViewByPosition only finds attached views, so each
        // pass records only on-screen heights.
        int childCount = state.getItemCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = findViewByPosition(i);
            if (childAt != null) {
                itemHeights.put(i, childAt.getHeight());
            }
        }
    }

}
