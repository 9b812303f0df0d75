/*
 * Binds a list of MediaItem entries to RecyclerView rows. Each row makes two Glide loads from the
 * same URL: a small variant goes into a placeholder ImageView and a larger variant into the main
 * ImageView, both with a cross-fade. The caller passes the list to the constructor and may
 * register an OnItemClickListener. A tap on a row reports the bound position, and repeated taps
 * are throttled per view holder through its lastClickTime field.
 */
package app.user.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;

import app.chat.api.model.MediaItem;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

public class MomentAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied, so when the caller changes this list it must also call the
     * adapter's notify methods for the rows to update.
     */
    public ArrayList<MediaItem> moments;
    /**
     * May stay null; row taps are then ignored.
     */
    public OnItemClickListener listener;

    public MomentAdapter(ArrayList<MediaItem> moments) {
        this.moments = moments;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tzekvykxkbzzsuyalnrri, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ImageViewHolder viewHolder = (ImageViewHolder) holder;
        MediaItem mediaItem = moments.get(position);

        // These options apply only to the small load. The placeholder drawable shows until that
        // load arrives, and HIGH priority asks Glide to run it ahead of normal requests.
        final RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.qbvmipckwimhltcteqvhlquth)
                .priority(Priority.HIGH);
        // small thumbnail shown in the placeholder view while the larger image loads
        Glide.with(MainApplication.getAppContext())
                .load(mediaItem.getUrl() + "!20-20")
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.placeholderImage);
        // Uses the same URL with a larger size suffix, and this load has no placeholder of its
        // own.
        RequestBuilder<Drawable> builder = Glide.with(MainApplication.getAppContext())
                .load(mediaItem.getUrl() + "!200-200");
        // Both callbacks return false, so Glide still puts the loaded image or the error into the
        // target as usual.
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
        builder.transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.image);
        // A new listener replaces the old one on every bind, so the position it reports is the one
        // from the latest bind of this holder.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // ignore repeated clicks within one second
                    if (System.currentTimeMillis() - viewHolder.lastClickTime > 1000) {
                        viewHolder.lastClickTime = System.currentTimeMillis();
                        listener.onItemClick(position);
                    }
                }
            }
        });
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView placeholderImage;
        /**
         * Starts at 0, so the first tap always passes the one-second check. For example, with taps
         * at 5000 ms and 5600 ms the second is dropped because 600 is not over 1000, while a tap
         * at 6100 ms passes.
         */
        public long lastClickTime = 0;

        public ImageViewHolder(View itemView) {
            super(itemView);
            placeholderImage = itemView.findViewById(R.id.poster_image_placeHolder);
            image = itemView.findViewById(R.id.poster_image);
        }

    }

    @Override
    public int getItemCount() {
        // Reads the caller's list directly, so the count follows any change made to that list.
        return moments.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

}
