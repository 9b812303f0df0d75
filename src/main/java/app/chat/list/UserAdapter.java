/*
 * Shows a list of UserInfo entries in a RecyclerView, one item_user row each, and reports row taps
 * to an optional listener by adapter position. onCreateViewHolder inflates a row, and UserHolder
 * caches its avatar and text views. onBindViewHolder fills the avatar, nickname, introduction and
 * online state from the entry at that position, then attaches a rate-limited click handler. The
 * list is held by reference, so changes to it need RecyclerView's notify methods before rows
 * update.
 */
package app.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.UserInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserAdapter  extends RecyclerView.Adapter {
    private List<UserInfo> users;
    private UserClickListener listener;

    public void setListener(UserClickListener listener) {
        this.listener = listener;
    }

    public UserAdapter(List<UserInfo> conversations) {
        this.users = conversations;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserHolder userHolder = (UserHolder) holder;
        UserInfo conversation = users.get(position);

        // Clears the image left from a recycled row so it is not shown while Glide loads this
        // row's avatar.
        userHolder.avatar.setImageDrawable(null);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.color.avatar_placeholder);
        Glide.with(MainApplication.getAppContext()).load(conversation.getAvatar()).apply(requestOptions).into(userHolder.avatar);
        userHolder.nameText.setText(conversation.getNickname());
        userHolder.descText.setText(conversation.getIntroduction());
        // Only a status of exactly 0 shows Offline; any other value, including negatives, shows
        // Online.
        if (conversation.getOnline_status() == 0) {
            userHolder.stateText.setText("Offline");
        } else {
            userHolder.stateText.setText("Online");
        }
        // Ignores taps within 1000 ms of the last accepted one on this holder. For example, after
        // a tap at t=2000, a tap at 3000 is dropped and one at 3001 calls the listener.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                if (System.currentTimeMillis() - userHolder.lastClickTime <= 1000) return;
                userHolder.lastClickTime = System.currentTimeMillis();
                listener.onItemClick(position);
            }
        });
    }
    class UserHolder extends RecyclerView.ViewHolder {
        private final CircleImageView avatar;
        private final TextView nameText;
        private final TextView descText;
        private final TextView stateText;
        /**
         * Starts at 0, so the first tap is always accepted; it is per holder, so separate rows are
         * limited independently.
         */
        private long lastClickTime = 0;
        public UserHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.poster_image);
            nameText = itemView.findViewById(R.id.tv_name);
            descText = itemView.findViewById(R.id.tv_des);
            stateText = itemView.findViewById(R.id.tv_state);
        }
    }
    /**
     * The position is the one passed to onBindViewHolder for the tapped row.
     */
    public interface UserClickListener {
        void onItemClick(int position);
    }
}
