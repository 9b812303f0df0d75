/*
 * Adapts a list of items for a RecyclerView with one optional header view at position 0, which
 * shifts every data position by one while set. Subclasses create and bind item holders; this class
 * maps positions, wraps the header view as its own holder, gives the header a full row in grid and
 * staggered layouts, and wires item clicks during binding.
 */
package app.ui.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replacing this list through setItems sends no change notification, so callers must notify
     * the adapter themselves.
     */
    public ArrayList<T> items = new ArrayList<>();
    public View header;
    public OnItemClickListener itemClickListener;

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, T item);

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item);
    }

    public View getHeader() {
        return header;
    }

    public void setHeader(View header) {
        // Picks the notification from old and new header: none to a view inserts row 0, view to
        // view changes it, view to null removes it, and null to null notifies nothing.
        boolean insert = this.header == null;
        this.header = header;
        if (insert) {
            if (header != null) notifyItemInserted(0);
        } else {
            if(header != null) notifyItemChanged(0);
            else notifyItemRemoved(0);
        }
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public static OnItemClickListener listenerOf(HeaderFooterAdapter adapter) {
        return adapter.itemClickListener;
    }

    @Override
    public int getItemCount() {
        // With a header and 5 items the adapter reports 6 rows.
        return header == null ? items.size() : (items.size() + 1);
    }

    // view type 0 is the header, 1 a data item
    @Override
    public int getItemViewType(int position) {
        if (header == null) return 1;
        if (position == 0) return 0;
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Replaces any span lookup already set on the grid; the header takes every
                    // span, each data row one.
                    return getItemViewType(position) == 0 ? gridLayoutManager.getSpanCount(): 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int p) {
        int viewType = getItemViewType(p);
        if (viewType == 0) return;
        // Subtracts the header row, so adapter position 3 with a header binds items index 2.
        final int position = header != null ? p - 1 : p;
        final T item = items.get(position);
        bindItemViewHolder(holder, position, item);
        if (itemClickListener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeaderFooterAdapter.listenerOf(HeaderFooterAdapter.this).onItemClick(position, item);
                }
            });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The stored header view instance itself becomes the holder's view rather than being
        // created from parent.
        return header != null && viewType == 0
                    ? new HeaderViewHolder(header)
                    : createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams flp = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Full span is decided by view type, so only the header spans full width.
            flp.setFullSpan(holder.getItemViewType() == 0);
        }
    }

    /**
     * Uses layout position, which can differ from adapter position while changes are pending, and
     * returns -1 for the header row when one is set.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return header != null ? position - 1 : position;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
