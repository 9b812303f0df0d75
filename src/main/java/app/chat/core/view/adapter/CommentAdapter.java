/*
 * Binds a list of comments to rows built from a shared layout. Each row gets the commenter's
 * avatar, loaded with Glide, plus the name, the text and the date as month/day/year. The row is
 * also wired to an optional click listener that receives the row's position. The adapter uses the
 * caller's list as it is, so after the list changes the caller must notify the adapter before rows
 * are redrawn.
 */
package app.chat.core.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tortaren.chat.R;

import app.chat.api.model.PostDetail;
import app.util.DateUtils;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Comments left on a user's profile, in the row layout of the review list without likes.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    /**
     * The list must not be null, since getItemCount reads its size.
     */
    public ArrayList<PostDetail.Comment> items;
    public OnCommentClickListener listener;

    public interface OnCommentClickListener {
        void onCommentClick(int position);
    }

    public CommentAdapter(ArrayList<PostDetail.Comment> items) {
        this.items = items;
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but without attaching; RecyclerView attaches
        // the row itself.
        return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bomvcarynnrgozowrrtpfepvwudj, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, final int position) {
        PostDetail.Comment item = items.get(position);
        Glide.with(holder.itemView).load(item.getAvatar()).into(holder.headerView);
        holder.nameView.setText(item.getNickname());
        holder.descView.setText(item.getContent());
        // create_at is in seconds, so it is scaled by 1000L to a long millisecond value; for
        // example, 90 becomes 90000.
        holder.dateView.setText(DateUtils.formatTime(item.getCreate_at() * 1000L, "MM/dd/yyyy"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position the row had when it was bound; a listener set after
                    // binding is still seen, because the field is read at click time.
                    listener.onCommentClick(position);
                }
            }
        });
    }

    public class CommentHolder extends RecyclerView.ViewHolder {
        public CircleImageView headerView;
        public TextView nameView;
        public TextView descView;
        public TextView dateView;

        public CommentHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.img_header);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_des);
            dateView = itemView.findViewById(R.id.tv_date);
            // Both views are hidden once per holder and nothing in binding shows them again, so
            // recycled rows keep them hidden.
            itemView.findViewById(R.id.v_start).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_like).setVisibility(View.GONE);
        }
    }
}
