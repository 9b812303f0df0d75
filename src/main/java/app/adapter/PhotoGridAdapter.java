/*
 * Shows a grid of photos headed by an add tile: while the list holds fewer than 9 items, position
 * 0 is the tile and item i sits at position i + 1; at 9 or more the tile is gone and each position
 * is its item index. Taps use the same mapping, calling onAddClick for the tile or onPhotoClick
 * with the item index, each throttled per holder to one call per second.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.MediaItem;
import com.bumptech.glide.Glide;
import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;

public class PhotoGridAdapter extends RecyclerView.Adapter {
    private ArrayList<MediaItem> items;
    private OnPhotoGridClickListener listener;

    public PhotoGridAdapter(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public void setOnPhotoGridClickListener(OnPhotoGridClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra cell for the add tile below 9 items: 0 items give 1 cell with only the tile, 8
        // items give 9 cells, and 9 items also give 9 cells.
        if (items.size() < 9) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, final int position) {
        final PhotoGridHolder holder = (PhotoGridHolder) holder0;
        if (items.size() < 9) {
            if(position == 0){
                holder.imageView.setImageDrawable(MainApplication.getAppContext().getDrawable(R.drawable.diusdqkrvcydi));
            } else {
                // Cell-to-item shift: with 5 items, cells 1 to 5 show items 0 to 4.
                MediaItem item = items.get(position - 1);
                Glide.with(MainApplication.getAppContext()).load(item.getUrl()).into(holder.imageView);
            }
        } else {
            MediaItem item = items.get(position);
            Glide.with(MainApplication.getAppContext()).load(item.getUrl()).into(holder.imageView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the item count at click time with the position captured at bind time, so
                // the list must not change between a bind and a click unless the grid is rebound.
                if (items.size() < 9) {
                    if(position == 0){
                        if (listener != null) {
                            if (System.currentTimeMillis() - holder.lastClickTime <= 1000) return;
                            holder.lastClickTime = System.currentTimeMillis();
                            listener.onAddClick();
                        }
                    } else {
                        if (listener == null) return;
                        if (System.currentTimeMillis() - holder.lastClickTime <= 1000) return;
                        holder.lastClickTime = System.currentTimeMillis();
                        // Reports the item index, not the cell: with 8 items, a tap on cell 8
                        // reports index 7.
                        listener.onPhotoClick(position - 1);
                    }
                } else {
                    if (listener == null) return;
                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) return;
                    holder.lastClickTime = System.currentTimeMillis();
                    // With 9 or more items there is no tile, so the cell position is already the
                    // item index.
                    listener.onPhotoClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoGridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wthhqh, parent, false));
    }

    public class PhotoGridHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private long lastClickTime = 0;

        public PhotoGridHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.poster_image);
        }
    }

    public interface OnPhotoGridClickListener {
        void onAddClick();
        void onPhotoClick(int position);
    }
}
