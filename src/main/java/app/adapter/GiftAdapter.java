/*
 * Binds gift items to cells. Each cell loads the gift image and shows "X" plus the count when the
 * user holds some of that gift; otherwise it covers the cell with lock and blur overlays. Clicks
 * go to an optional listener, throttled per view holder through the holder's lastClickTime.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.GiftItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;
import java.util.Locale;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class GiftAdapter extends RecyclerView.Adapter {

    public ArrayList<GiftItem> gifts;
    public GiftClickListener listener;

    public interface GiftClickListener {
        void onItemClick(int pos);
    }

    public void setListener(GiftClickListener listener) {
        this.listener = listener;
    }

    public GiftAdapter(ArrayList<GiftItem> gifts) {
        this.gifts = gifts;
    }

    public class GiftHolder extends RecyclerView.ViewHolder {
        public ImageView giftImage;
        public TextView nameText;
        public ImageView lockImage;
        public View blurView;

        /**
         * Kept per holder, so the throttle applies to one row view. A recycled holder carries its
         * last click time to whatever position it shows next.
         */
        public long lastClickTime = 0;

        public GiftHolder(View view) {
            super(view);
            giftImage = view.findViewById(R.id.img_gift);
            lockImage = view.findViewById(R.id.img_lock);
            blurView = view.findViewById(R.id.blur_view);
            nameText = view.findViewById(R.id.tv_name);
        }
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        GiftHolder vh = (GiftHolder)holder;
        GiftItem item = gifts.get(position);

        RequestOptions options = new RequestOptions();
        options.placeholder(R.color.white);
        options.priority(Priority.HIGH);
        // The application context ties the load to the app's lifetime rather than to a screen.
        // "!150-150" is appended to every URL as given, and the white color shows until the image
        // arrives.
        RequestBuilder<Drawable> requestBuilder = Glide.with(MainApplication.getAppContext()).load(item.getUrl() + "!150-150").apply(options);
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        requestBuilder.into(vh.giftImage);

        // Both branches set the text and both overlays because holders are reused. A total of 3
        // shows "X3", while a total of 0 or below clears the text and shows the lock.
        if (item.getTotal() > 0) {
            vh.nameText.setText(String.format(Locale.getDefault(), "X%d", item.getTotal()));
            vh.lockImage.setVisibility(View.GONE);
            vh.blurView.setVisibility(View.GONE);
        } else {
            vh.nameText.setText("");
            vh.lockImage.setVisibility(View.VISIBLE);
            vh.blurView.setVisibility(View.VISIBLE);
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止双击事件
                if (listener != null) {
                    // 两次点击之间的间隔须超过1000毫秒
                    if (System.currentTimeMillis()-vh.lastClickTime <= 1000L) {
                        return;
                    }
                    // Only accepted clicks move the timestamp. Clicks every 600 ms at 0, 600,
                    // 1200, 1800 and 2400 pass at 0, 1200 and 2400; with no listener, nothing is
                    // tracked.
                    vh.lastClickTime = System.currentTimeMillis();
                    listener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        GiftHolder holder = new GiftHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.afkxsokgguumwbdth, parent, false));
        return holder;
    }

}
