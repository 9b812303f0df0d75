/*
 * Lists call records, each row showing the nickname and a line with the formatted start time and
 * the talk duration. Taps are debounced per holder by one second before reaching the optional
 * RecordClickListener with the bound position.
 */
package app.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.CallRecord;
import app.util.DateUtils;

import com.tortaren.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

public class RecordAdapter extends RecyclerView.Adapter {

    public class RecordViewHolder extends RecyclerView.ViewHolder {

        public final TextView nicknameView;
        public final TextView detailView;

        /**
         * Per-holder click time; since holders are recycled, the window follows the holder rather
         * than the row.
         */
        public long lastClickTime = 0;

        public RecordViewHolder(View itemView) {
            super(itemView);

            CircleImageView avatar = itemView.findViewById(R.id.poster_image);
            nicknameView = itemView.findViewById(R.id.tv_name);
            detailView = itemView.findViewById(R.id.tv_des);
        }
    }

    public List<CallRecord> items;
    public RecordClickListener clickListener;

    public RecordAdapter(List<CallRecord> items) {
        this.items = items;
    }

    public void setOnRecordClickListener(RecordClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // 绑定数据
        final RecordViewHolder viewHolder = (RecordViewHolder) holder;
        CallRecord record = items.get(position);
        viewHolder.nicknameView.setText(record.getNickname());
        // The start time is multiplied by 1000 (so 90 becomes 90000) before being formatted with
        // the yyyy-MM-dd HH:mm:ss pattern, and the long literal keeps the product in long
        // arithmetic. The duration is printed as a plain integer after the date.
        viewHolder.detailView.setText(String.format(Locale.getDefault(), "%s   Talk time %d ",
                DateUtils.formatTime(record.getStart_time() * 1000L, "yyyy-MM-dd HH:mm:ss"), record.getDuration()));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {

                    // 防抖动
                    if (System.currentTimeMillis() - viewHolder.lastClickTime <= 1000) {
                        // Taps within 1000 ms of the last accepted tap return here without
                        // updating the timestamp, so only the first tap of a burst reaches the
                        // listener.
                        return;
                    } else {
                        viewHolder.lastClickTime = System.currentTimeMillis();
                    }

                    clickListener.onRecordClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ndicjmhcvcogativyh, parent, false);

        return new RecordViewHolder(itemView);
    }

    public interface RecordClickListener {
        void onRecordClick(int position);
    }
}
