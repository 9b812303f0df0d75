/*
 * Watches RecyclerView scrolling and calls onLoadMore with the next page once the visible window
 * nears the end of the items. Each scroll event reads counts and the first visible position from
 * the supplied layout manager; loading then blocks further requests until the item total grows
 * past previousTotal. reset restores that state.
 */
package app.ui.list;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public int previousTotal = 0;
    public boolean loading = true;
    /**
     * With 8, a request fires once the window is within 8 positions of the end: 100 items, 10
     * visible and first visible 82 gives 90 <= 90, so it fires.
     */
    public int visibleThreshold = 8;
    public int firstVisibleItem, visibleItemCount, totalItemCount;
    public int currentPage = 1;

    public GridLayoutManager gridLayoutManager;
    public LinearLayoutManager linearLayoutManager;
    public StaggeredGridLayoutManager staggeredLayoutManager;

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    public EndlessScrollListener(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    // called with the next page number when more items should be loaded
    public abstract void onLoadMore(int page);

    public void reset(int previousTotal, boolean loading, int currentPage) {
        this.previousTotal = previousTotal;
        this.loading = loading;
        this.currentPage = currentPage;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();

        RecyclerView.LayoutManager lm = linearLayoutManager == null ? gridLayoutManager : linearLayoutManager;
        lm = lm != null ? lm : staggeredLayoutManager;

        totalItemCount = lm.getItemCount();
        firstVisibleItem = linearLayoutManager == null && gridLayoutManager == null
                ? staggeredLayoutManager.findFirstVisibleItemPositions((int[]) null)[0]
                : linearLayoutManager != null
                    ? linearLayoutManager.findFirstVisibleItemPosition()
                    : gridLayoutManager.findFirstVisibleItemPosition();

        // a pending load is finished once the item count has grown
        if (loading) {
            // If a load adds no items the count never grows, so loading stays true and no further
            // page is requested.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // Pre-increment: starting from page 1, the first request asks for page 2.
            onLoadMore(++currentPage);
            loading = true;
        }
    }
}
