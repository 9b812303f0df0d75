/*
 * Binds a list of Review objects to rows that show an avatar, nickname, text, date and a like
 * counter, and passes row and like taps to an optional listener. onCreateViewHolder inflates a
 * CommentHolder, and onBindViewHolder fills it from items and installs new click handlers on every
 * bind. Both handlers share the holder's lastClickTime, so taps on the row and on the like button
 * are throttled together. A like tap changes the shown count and activated state first, and only
 * then calls the listener.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import app.chat.api.model.Review;
import app.util.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Extends the raw Adapter, so onBindViewHolder casts each holder; the cast holds because
 * onCreateViewHolder only ever returns a CommentHolder.
 */
public class CommentAdapter extends RecyclerView.Adapter {

    public ArrayList<Review> items;

    public CommentAdapter(ArrayList<Review> items) {
        this.items = items;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * May stay null; then neither row taps nor like taps do anything, not even the visual like
     * toggle.
     */
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int pos);

        void onLikeClick(int pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bomvcarynnrgozowrrtpfepvwudj, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentHolder pointer = (CommentHolder) holder;

        final Review item = items.get(position);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.nvujdrxslwezdrxtfz);

        Glide.with(MainApplication.getAppContext())
                .load(item.getAvatar() + "!20-20")
                .apply(options)
                .into(pointer.headerView);


        pointer.nameView.setText(item.getNickname());

        pointer.descView.setText(item.getContent());

        // create_at is in seconds and is scaled to milliseconds for formatting, so 60 becomes
        // 60000.
        pointer.dateView.setText(DateUtils.formatTime(item.getCreate_at() * 1000L, "MM/dd/yyyy"));

        // Only is_like 2 marks the counter as activated; any other value shows it as not liked.
        pointer.likeView.setActivated(item.getIs_like() == 2);
        pointer.likeView.setText(item.getLikes() + "");

        // Rows with a parent review id above 0 hide the like counter. INVISIBLE keeps the start
        // view's space, while GONE on top-level rows removes it.
        if (item.getReview_father_id() > 0) {
            pointer.startView.setVisibility(View.INVISIBLE);
            pointer.likeView.setVisibility(View.INVISIBLE);
        } else {
            pointer.startView.setVisibility(View.GONE);
            pointer.likeView.setVisibility(View.VISIBLE);
        }

        pointer.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The window is shared with the like button: after an accepted like at 0 ms, a
                    // row tap at 800 ms is dropped and one at 1001 ms goes through.
                    if (System.currentTimeMillis() - pointer.lastClickTime <= 1000) {
                        return;
                    }
                    pointer.lastClickTime = System.currentTimeMillis();
                    // position is the one captured at bind time, not looked up at click time.
                    listener.onItemClick(position);
                }
            }
        });

        pointer.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (System.currentTimeMillis() - pointer.lastClickTime <= 1000) {
                        return;
                    }
                    // The activated state is toggled before the check, so a like shows the bound
                    // count plus one, for example 4 becomes 5, and an unlike shows one less. The
                    // Review item itself is not changed here.
                    v.setActivated(!v.isActivated());

                    if (v.isActivated()) {
                        pointer.likeView.setText((item.getLikes() + 1) + "");
                    } else {
                        int likeCount = item.getLikes() - 1;
                        // Clamped so a count of 0 shows 0 rather than -1.
                        pointer.likeView.setText((likeCount < 0 ? 0 : likeCount) + "");
                    }

                    pointer.lastClickTime = System.currentTimeMillis();
                    // The listener learns of the like only after the count and state are already
                    // shown changed.
                    listener.onLikeClick(position);
                }

            }
        });
    }

    public class CommentHolder extends RecyclerView.ViewHolder {

        public View startView;
        public CircleImageView headerView;
        public TextView nameView;
        public TextView descView;
        public TextView dateView;
        public TextView likeView;

        /**
         * Lives on the holder, so it carries over when a recycled holder is bound to another row.
         */
        public long lastClickTime = 0;


        public CommentHolder(View itemView) {
            super(itemView);
            startView = itemView.findViewById(R.id.v_start);
            headerView = itemView.findViewById(R.id.img_header);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_des);
            dateView = itemView.findViewById(R.id.tv_date);
            likeView = itemView.findViewById(R.id.tv_like);
        }
    }
}
