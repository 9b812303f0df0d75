/*
 * Shows a horizontal or grid list of `MediaItem` photos, loading each URL with Glide into its
 * cell. A lock icon and a blur overlay cover every cell unless the current user has `is_vip` equal
 * to 1 or `is_zhubo` equal to 2. Taps are passed to an optional `PhotoClickListener` by adapter
 * position, and repeated taps are filtered per holder. The adapter keeps a reference to the
 * caller's list rather than a copy.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.MediaItem;

import com.bumptech.glide.Glide;
import com.github.mmin18.widget.RealtimeBlurView;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;

public class LockedPhotoAdapter extends RecyclerView.Adapter {

    public ArrayList<MediaItem> photos;
    public PhotoClickListener listener;

    /**
     * Stores the given list itself, so later changes to it show up once the adapter is notified.
     */
    public LockedPhotoAdapter(ArrayList<MediaItem> photos){
        this.photos = photos;
    }

    public void setOnPhotoClickListener(PhotoClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cvjjkvragxyaopcumfzaukuu, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        final MediaItem item = photos.get(position);

        // Both branches set visibility because holders are recycled. Without the else branch, a
        // holder first bound as locked would stay locked after the user's status changes.
        if(UserManager.getInstance().getUser().getIs_vip() != 1
                && UserManager.getInstance().getUser().getIs_zhubo() != 2 ){
            photoViewHolder.lockIcon.setVisibility(View.VISIBLE);
            photoViewHolder.blurView.setVisibility(View.VISIBLE);
        } else {
            photoViewHolder.lockIcon.setVisibility(View.INVISIBLE);
            photoViewHolder.blurView.setVisibility(View.INVISIBLE);
        }
        Glide.with(MainApplication.getAppContext()).load(item.getUrl()).into(photoViewHolder.imageView);
        photoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing and `lastClickTime` is left unchanged.
                if(listener != null){
                    // Ignore repeated taps within one second
                    if(System.currentTimeMillis() - photoViewHolder.lastClickTime > 1000){
                        photoViewHolder.lastClickTime = System.currentTimeMillis();
                        listener.onPhotoClick(position);
                    }
                }
            }
        });
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public RealtimeBlurView blurView;
        public ImageView lockIcon;
        /**
         * Kept per holder, so the one-second filter applies to each row view separately. Starting
         * at 0 means the first tap always passes, because the current time minus 0 is far above
         * 1000.
         */
        public long lastClickTime = 0;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.poster_image);
            blurView = itemView.findViewById(R.id.blur_view);
            lockIcon = itemView.findViewById(R.id.img_lock);
        }
    }

    public interface PhotoClickListener{
        void onPhotoClick(int position);
    }
}
