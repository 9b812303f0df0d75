/*
 * Shows media items as poster images, covering each with a lock icon and a blur unless the current
 * user passes a status check. Images load through Glide with a placeholder, and a tap reports the
 * row position to an optional listener, throttled per holder to one call per second. The check
 * reads the user from UserManager on every bind, so a status change shows only after rows are
 * rebound.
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
import com.bumptech.glide.request.RequestOptions;
import com.github.mmin18.widget.RealtimeBlurView;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;

public class LockedPosterAdapter extends RecyclerView.Adapter {
    private ArrayList<MediaItem> items;
    private OnPosterClickListener listener;

    public LockedPosterAdapter(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public void setOnPosterClickListener(OnPosterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, final int position) {
        final LockedPosterHolder holder = (LockedPosterHolder) holder0;
        MediaItem item = items.get(position);
        // Lock and blur are hidden when is_vip is 1 or is_zhubo is 2, and shown for any other
        // values. Both branches set visibility, so a recycled row never keeps the previous row's
        // state.
        if (UserManager.getInstance().getUser().getIs_vip() == 1 ||
                UserManager.getInstance().getUser().getIs_zhubo() == 2) {
            holder.lockView.setVisibility(View.INVISIBLE);
            holder.blurView.setVisibility(View.INVISIBLE);
        } else {
            holder.lockView.setVisibility(View.VISIBLE);
            holder.blurView.setVisibility(View.VISIBLE);
        }
        RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.qbvmipckwimhltcteqvhlquth);
        // Loading with the application context ties the request to the app's lifecycle, not an
        // activity's; the URL requested is the item URL followed by the fixed suffix.
        Glide.with(MainApplication.getAppContext()).load(item.getUrl() + "!150-150").apply(options).into(holder.posterView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A tap within 1000 ms of this holder's last accepted tap is dropped: taps at
                    // 0 ms and 800 ms call the listener once, a further tap at 1200 ms calls it
                    // again. Each holder keeps its own time, so taps on different rows are not
                    // throttled against each other.
                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) return;
                    holder.lastClickTime = System.currentTimeMillis();
                    listener.onPosterClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LockedPosterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cvjjkvragxyaopcumfzaukuu, parent, false));
    }

    public class LockedPosterHolder extends RecyclerView.ViewHolder {
        private ImageView posterView;
        private RealtimeBlurView blurView;
        private ImageView lockView;
        private long lastClickTime = 0;

        public LockedPosterHolder(@NonNull View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.poster_image);
            blurView = itemView.findViewById(R.id.blur_view);
            lockView = itemView.findViewById(R.id.img_lock);
        }
    }

    public interface OnPosterClickListener {
        void onPosterClick(int position);
    }
}
