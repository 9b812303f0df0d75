/*
 * A multi-select list of TagItems: tapping a row toggles it in selectedItems, reports the position
 * to the listener and redraws all rows so each row's activated state matches the selection.
 * Selections are kept in the order they were made.
 */
package app.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.TagItem;

import com.tortaren.chat.R;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter {

    public class TagViewHolder extends RecyclerView.ViewHolder {

        public TextView tagView;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.tv_tag);
        }
    }

    public ArrayList<TagItem> items;
    /**
     * Items are matched with equals, both by contains during bind and by remove during a toggle.
     */
    public ArrayList<TagItem> selectedItems = new ArrayList<>();
    public TagClickListener clickListener;

    public TagAdapter(ArrayList<TagItem> items) {
        this.items = items;
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter which rows appear
     * activated on the next bind.
     */
    public ArrayList<TagItem> getSelectedItems() {
        return selectedItems;
    }

    public void setOnTagClickListener(TagClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final TagViewHolder viewHolder = (TagViewHolder) holder;
        final TagItem item = items.get(position);
        viewHolder.itemView.setActivated(selectedItems.contains(item));
        viewHolder.tagView.setText(item.getTitle());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing, and the selection is not toggled either.
                if (clickListener != null) {

                    // 选中状态切换
                    // 这里用于确保把item放到底部，多次选择后，选中项会按顺序排序
                    if (!selectedItems.remove(item)) {
                        // remove returns false only when the item was not selected, so it is then
                        // appended. For example, selecting A, then B, then tapping A again gives
                        // [B], and tapping A once more gives [B, A].
                        selectedItems.add(item);
                    }

                    // 返回点击的标签项
                    clickListener.onTagClick(position);

                    // 选中状态刷新
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmufqbtgylrskroeuxddyuvascm, parent, false);

        return new TagViewHolder(itemView);
    }

    public interface TagClickListener {
        void onTagClick(int position);
    }
}
