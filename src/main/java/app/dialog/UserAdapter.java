/*
 * Binds user profiles into RecyclerView rows showing avatar, online state with distance, and
 * nickname, and reports taps to a listener by position. Each holder keeps its own last-click time,
 * so repeated taps on one row within a second are dropped.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import app.chat.api.model.UserProfile;

import java.util.ArrayList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class UserAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so the item count follows later changes to the same list once the adapter
     * is notified.
     */
    private ArrayList<UserProfile> users;
    private OnUserClickListener listener;

    public UserAdapter(ArrayList<UserProfile> users) {
        this.users = users;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new UserViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.amqiyshxhuhbxazoip, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        UserViewHolder picViewHolder = (UserViewHolder) holder;

        UserProfile user = users.get(position);

        RequestBuilder<Drawable> thumRequest = Glide.with(MainApplication.getAppContext()).load(user.getAvatar());
        // Crossfades the avatar in as it loads.
        thumRequest.transition(DrawableTransitionOptions.withCrossFade());
        thumRequest.into(picViewHolder.avatarImage);

        // Only 0 reads as Offline and any other value as Online; the distance is appended with no
        // separator, so status 1 with distance 3 shows "Online3".
        String stateStr = user.getOnline_status() == 0 ? "Offline" : "Online";
        picViewHolder.statusText.setText(stateStr + user.getDistance());

        picViewHolder.nameText.setText(user.getNickname());

        picViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // 防止1秒内重复点击
                    if (System.currentTimeMillis() - picViewHolder.lastClickTime > 1000) {
                        picViewHolder.lastClickTime = System.currentTimeMillis();
                        // Reports the position captured when this row was bound.
                        listener.onUserClicked(position);
                    }
                }
            }
        });
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarImage;
        private final TextView statusText;
        private final TextView nameText;
        private long lastClickTime = 0;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);

            avatarImage = itemView.findViewById(R.id.poster_image);
            statusText = itemView.findViewById(R.id.tv_state);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnUserClickListener {
        void onUserClicked(int position);
    }
}
