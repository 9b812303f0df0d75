/*
 * Shows a ranking list with an avatar, nickname and total per row. The layout used for all rows is
 * chosen once, by the viewType given to the constructor. The first three positions show crowns one
 * to three, and every later row shows its rank number instead. The divider is hidden on the last
 * row. Clicks pass through a one-second debounce kept on each view holder before reaching the
 * optional listener.
 */
package app.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import app.chat.api.model.AnchorInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RankClickListener listener;
    public List<AnchorInfo> items;
    /**
     * 1 selects the hnfmocfznmkkdcfbywr row layout; any other value selects iilcweje.
     * onCreateViewHolder reads this field and ignores its own type parameter.
     */
    public int viewType = 0;

    public RankAdapter(List<AnchorInfo> items, int viewType) {
        this.items = items;
        this.viewType = viewType;
    }

    public void setOnItemClickListener(RankClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RankViewHolder viewHolder = (RankViewHolder) holder;

        final AnchorInfo item = items.get(position);

        // Clearing first stops a recycled holder from showing the previous row's avatar while the
        // new one loads.
        viewHolder.avatar.setImageDrawable(null);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.color.lgj);
        Glide.with(MainApplication.getAppContext()).load(item.getAvatar()).apply(requestOptions).into(viewHolder.avatar);
        viewHolder.name.setText(item.getNickname());
        // Both are reset to GONE before the switch because holders are reused. For example, a
        // holder first bound at position 0 and reused at position 5 hides its crowns and shows the
        // number.
        viewHolder.crownLayout.setVisibility(View.GONE);
        viewHolder.number.setVisibility(View.GONE);
        switch (position) {
            case 0:
                viewHolder.crownLayout.setVisibility(View.VISIBLE);
                viewHolder.crown1.setVisibility(View.VISIBLE);
                viewHolder.crown2.setVisibility(View.INVISIBLE);
                viewHolder.crown3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                viewHolder.crownLayout.setVisibility(View.VISIBLE);
                viewHolder.crown1.setVisibility(View.INVISIBLE);
                viewHolder.crown2.setVisibility(View.VISIBLE);
                viewHolder.crown3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                viewHolder.crownLayout.setVisibility(View.VISIBLE);
                viewHolder.crown1.setVisibility(View.INVISIBLE);
                viewHolder.crown2.setVisibility(View.INVISIBLE);
                viewHolder.crown3.setVisibility(View.VISIBLE);
                break;
            default:
                viewHolder.number.setVisibility(View.VISIBLE);
                // Evaluated left to right, so the integers add before the string join: position 5
                // gives "6", not "51".
                viewHolder.number.setText(position + 1 + "");
                break;
        }

        // Only the last row loses its divider. Rebinding restores it when that row is no longer
        // last.
        if (position == items.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        viewHolder.num.setText(item.getTotal());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // A click within 1000 ms of the holder's last accepted click is dropped.
                    // lastClickTime lives on the holder, so it carries over when the holder is
                    // rebound. With no listener, no time is recorded.
                    if (System.currentTimeMillis() - viewHolder.lastClickTime <= 1000L) {
                        return;
                    }
                    viewHolder.lastClickTime = System.currentTimeMillis();
                    listener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hnfmocfznmkkdcfbywr, parent, false);
            return new RankViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.iilcweje, parent, false);
        return new RankViewHolder(itemView);
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {

        public final CircleImageView avatar;
        public final TextView name;
        public final FrameLayout crownLayout;
        public final ImageView crown1;
        public final ImageView crown2;
        public final ImageView crown3;
        public final TextView number;
        public final TextView num;
        public final View line;
        /**
         * Zero lets the first click on a new holder through.
         */
        public long lastClickTime = 0;

        public RankViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.poster_image);
            name = itemView.findViewById(R.id.tv_name);
            crownLayout = itemView.findViewById(R.id.fl_crown);
            crown1 = itemView.findViewById(R.id.img_crown_1);
            crown2 = itemView.findViewById(R.id.img_crown_2);
            crown3 = itemView.findViewById(R.id.img_crown_3);
            number = itemView.findViewById(R.id.tv_number);
            num = itemView.findViewById(R.id.tv_num);
            line = itemView.findViewById(R.id.line);
        }
    }

    public interface RankClickListener {

        void onItemClick(int position);
    }
}
