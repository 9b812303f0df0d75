/*
 * Displays a ranked list of AnchorInfo entries in which row position is the rank: positions 0 to 2
 * show one of three crown images and later rows show the rank as a number. Each bind loads the
 * avatar with Glide, shows the nickname and an intimacy value, resets views a recycled holder may
 * have changed, and wires a click that is debounced per holder before reaching the optional
 * RankItemClickListener. crownMode is read only when holders are created, to choose between two
 * row layouts.
 */
package app.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.AnchorInfo;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

public class RankAdapter2 extends RecyclerView.Adapter {

    public List<AnchorInfo> items;
    public int crownMode = 0; // 0 与其他值使用不同的列表项布局
    public RankItemClickListener clickListener;
    public class RankViewHolder extends RecyclerView.ViewHolder {

        public final CircleImageView avatar;
        public final TextView nameView;
        public final TextView descView;
        public final FrameLayout crownLayout;
        public final ImageView crown1;
        public final ImageView crown2;
        public final ImageView crown3;
        public final TextView numberView;
        public final View divider;

        /**
         * Time of the last accepted click on this holder; because holders are recycled, the
         * one-second window carries over to whichever row the holder is bound to next.
         */
        public long lastClickTime = 0;

        public RankViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.poster_image);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_des);

            crownLayout = itemView.findViewById(R.id.fl_crown);
            crown1 = itemView.findViewById(R.id.img_crown_1);
            crown2 = itemView.findViewById(R.id.img_crown_2);
            crown3 = itemView.findViewById(R.id.img_crown_3);

            numberView = itemView.findViewById(R.id.tv_number);
            divider = itemView.findViewById(R.id.line);
        }
    }

    public RankAdapter2(List<AnchorInfo> items, int crownMode) {
        this.items = items;
        this.crownMode = crownMode;
    }

    public void setOnItemClickListener(RankItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // 绑定数据
        final RankViewHolder viewHolder = (RankViewHolder) holder;
        final AnchorInfo info = items.get(position);

        // 头像
        viewHolder.avatar.setImageDrawable(null);
        // Clearing the drawable first keeps a recycled holder from showing the previous avatar
        // while Glide loads, and the color resource fills the view until the image arrives. Glide
        // is given the application context, so the request follows the application's lifecycle
        // rather than a screen's.
        RequestOptions options = new RequestOptions().placeholder(R.color.lgj);
        Glide.with(MainApplication.getAppContext()).load(info.getAvatar()).apply(options).into(viewHolder.avatar);

        // 昵称
        viewHolder.nameView.setText(info.getNickname());

        // 蜜语等级
        viewHolder.descView.setText(String.format(Locale.getDefault(), "Honey grade %.2f°C", info.getIntimate()));

        // 其他视图重置（复用替换场景）
        viewHolder.crownLayout.setVisibility(View.GONE);
        viewHolder.numberView.setVisibility(View.GONE);

        // 视图定制
        switch (position) {
            // Each crown case shows one crown and makes the other two INVISIBLE, so they keep
            // their place inside the crown frame.
            case 0:
                // 皇冠样式1
                viewHolder.crownLayout.setVisibility(View.VISIBLE);
                viewHolder.crown1.setVisibility(View.VISIBLE);
                viewHolder.crown2.setVisibility(View.INVISIBLE);
                viewHolder.crown3.setVisibility(View.INVISIBLE);

                break;
            case 1:
                // 皇冠样式2
                viewHolder.crownLayout.setVisibility(View.VISIBLE);
                viewHolder.crown1.setVisibility(View.INVISIBLE);
                viewHolder.crown2.setVisibility(View.VISIBLE);
                viewHolder.crown3.setVisibility(View.INVISIBLE);

                break;
            case 2:
                // 皇冠样式3
                viewHolder.crownLayout.setVisibility(View.VISIBLE);
                viewHolder.crown1.setVisibility(View.INVISIBLE);
                viewHolder.crown2.setVisibility(View.INVISIBLE);
                viewHolder.crown3.setVisibility(View.VISIBLE);

                break;
            default:
                // 从第四位开始用数值显示排名
                viewHolder.numberView.setVisibility(View.VISIBLE);
                // position + 1 turns the zero-based index into the rank, so position 3 shows "4";
                // the "" prefix makes this text, because setText with an int would treat it as a
                // string resource id.
                viewHolder.numberView.setText("" + (position + 1));
        }

        // 底部分隔线，最后一个隐藏
        if (position == items.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            // Set explicitly on every other row because a holder last used for the final row would
            // still have its divider hidden.
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {

                    // 防抖动
                    if (System.currentTimeMillis() - viewHolder.lastClickTime <= 1000) {
                        // A tap within 1000 ms of the last accepted one is ignored and does not
                        // move the window. For example, after a tap accepted at t = 5000, a tap at
                        // 5800 is dropped (800 ≤ 1000) and one at 6001 goes through; the initial 0
                        // lets the first tap pass.
                        return;
                    } else {
                        viewHolder.lastClickTime = System.currentTimeMillis();
                    }

                    // Reports the position captured when this holder was bound.
                    clickListener.onItemClick(position);
                }
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Mode 0 inflates one row layout and any other value inflates the second; RankViewHolder
        // looks up the same view ids in both, so each layout needs all of them.
        if (crownMode == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vlaagaikv, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fsoqwmerbeyoroasqrzj, parent, false);
        }
        return new RankViewHolder(itemView);
    }

    public interface RankItemClickListener {
        void onItemClick(int position);
    }
}
