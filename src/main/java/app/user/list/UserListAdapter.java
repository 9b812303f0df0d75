/*
 * Shows online users in a RecyclerView, one row per OnlineList.OnlineUser in the given list. Each
 * bind checks the switch in UserManager's gameConfigVos. When getSwitchX() returns 1, a row shows
 * only the user's icon and hides name, state and distance; otherwise it shows the avatar with
 * those three fields filled in. Row clicks report the position to the OnItemClickListener,
 * ignoring repeat clicks on the same row within one second.
 */
package app.user.list;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.OnlineList;

import com.bumptech.glide.RequestBuilder;

import com.rishabhharit.roundedimageview.RoundedImageView;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class UserListAdapter extends RecyclerView.Adapter {

    public OnItemClickListener itemClickListener;
    /**
     * Held by reference; callers that change it must notify the adapter themselves, and it must
     * not be null, because getItemCount reads its size.
     */
    public ArrayList<OnlineList.OnlineUser> users;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public UserListAdapter(ArrayList<OnlineList.OnlineUser> users) {
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jmzvdiaobtoj, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        UserViewHolder holder = (UserViewHolder) viewHolder;
        // Checked on every bind, so a change in the config takes effect as rows are rebound; a
        // null config gives the full layout.
        if(UserManager.getInstance().gameConfigVos!=null&&UserManager.getInstance().gameConfigVos.getSwitchX()==1){
            // INVISIBLE keeps the text views' space, so rows keep the same height in both modes.
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.stateView.setVisibility(View.INVISIBLE);
            holder.distanceView.setVisibility(View.INVISIBLE);
            OnlineList.OnlineUser user = users.get(position);
            RequestBuilder<Drawable> request = Glide.with(MainApplication.getAppContext())
                    .load(user.getIcon());
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(holder.avatarView);
        }else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.stateView.setVisibility(View.VISIBLE);
            holder.distanceView.setVisibility(View.VISIBLE);
            OnlineList.OnlineUser user = users.get(position);
            RequestBuilder<Drawable> request = Glide.with(MainApplication.getAppContext())
                    .load(user.getAvatar());
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(holder.avatarView);
            // Any status other than 0 shows Online.
            holder.stateView.setText(user.getOnline_status() == 0 ? "Offline" : "Online");
            holder.distanceView.setText(user.getDistance());
            holder.nameView.setText(user.getNickname());
        }
        // The listener captures position as it was at bind time and reports that value until the
        // row is rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // A click at 5000 ms sets lastClickTime; a click at 5800 ms is dropped because
                    // 800 <= 1000, and one at 6100 ms is accepted. With no listener set, clicks
                    // are ignored and lastClickTime is not updated.
                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) {
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis();
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        public TextView stateView;
        public TextView distanceView;
        public TextView nameView;
        public RoundedImageView avatarView;
        /**
         * The debounce state lives in the holder, so it follows the recycled view rather than the
         * user shown in it.
         */
        public long lastClickTime = 0;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView=itemView.findViewById(R.id.img_poster);
            stateView = itemView.findViewById(R.id.tv_state);
            distanceView = itemView.findViewById(R.id.tv_distance);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
