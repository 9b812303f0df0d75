/*
 * Shows a list of AnchorInfo entries in a RecyclerView, one item_nearby row each, and reports taps
 * on a row or its avatar to an optional listener by adapter position. onCreateViewHolder inflates
 * a row, and NearbyHolder caches its views. onBindViewHolder fills those views from the entry at
 * that position and installs new click handlers on every bind. The list is held by reference, so
 * whoever changes it must call RecyclerView's notify methods for the rows to update.
 */
package app.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.AnchorInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NearbyAdapter extends RecyclerView.Adapter {
    /**
     * This is the caller's list, not a copy; getItemCount and onBindViewHolder read it directly.
     */
    private List<AnchorInfo> users;
    /**
     * May stay null; taps then do nothing, and they do not update the click timestamp either.
     */
    private NearbyClickListener listener;

    public void setListener(NearbyClickListener listener) {
        this.listener = listener;
    }

    public NearbyAdapter(List<AnchorInfo> conversations) {
        this.users = conversations;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby, parent, false);
        return new NearbyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NearbyHolder userHolder = (NearbyHolder) holder;
        AnchorInfo conversation = users.get(position);

        // Clears the image left from a recycled row so it is not shown while Glide loads this
        // row's avatar.
        userHolder.avatar.setImageDrawable(null);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.color.avatar_placeholder);
        Glide.with(MainApplication.getAppContext()).load(conversation.getAvatar()).apply(requestOptions).into(userHolder.avatar);
        // Uses the remark name only when it is non-null and non-empty, so a remark of "" falls
        // back to the nickname.
        userHolder.nameText.setText((conversation.getRemark_name() != null && conversation.getRemark_name().length()>0) ? conversation.getRemark_name() :conversation.getNickname());
        userHolder.ageText.setText(conversation.getAge());
        // Both branches set visibility because a recycled holder may still have the other state;
        // INVISIBLE keeps the region's space in the layout.
        if (conversation.getRegion() != null && conversation.getRegion().length() > 0) {
            userHolder.regionText.setText(conversation.getRegion());
            userHolder.regionText.setVisibility(View.VISIBLE);
        } else {
            userHolder.regionText.setVisibility(View.INVISIBLE);
        }

        // Avatar and row taps share lastClickTime, so within 1000 ms of any accepted tap both are
        // ignored. For example, after a tap at t=5000, a tap at 6000 is dropped (difference 1000
        // <= 1000) and one at 6001 goes through.
        userHolder.avatar.setOnClickListener(v -> {
            if (listener != null) {
                if (System.currentTimeMillis() - userHolder.lastClickTime <= 1000) return;
                userHolder.lastClickTime = System.currentTimeMillis();
                listener.onAvatarClick(position);
            }
        });

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                if (System.currentTimeMillis() - userHolder.lastClickTime <= 1000) return;
                userHolder.lastClickTime = System.currentTimeMillis();
                listener.onItemClick(position);
            }
        });

    }
    class NearbyHolder extends RecyclerView.ViewHolder {
        private final CircleImageView avatar;
        private final TextView nameText;
        private final TextView ageText;
        private final TextView regionText;
        /**
         * Starts at 0, so the first tap is always far more than 1000 ms past it and is accepted.
         */
        private long lastClickTime = 0;
        public NearbyHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.poster_image);
            TextView messageCountText = itemView.findViewById(R.id.tv_message_count);
            nameText = itemView.findViewById(R.id.tv_name);
            ageText = itemView.findViewById(R.id.tv_age);
            regionText = itemView.findViewById(R.id.tv_country);
        }
    }
    /**
     * Each position is the one passed to onBindViewHolder for the tapped row.
     */
    public interface NearbyClickListener {
        void onItemClick(int position);
        void onAvatarClick(int position);
    }
}
