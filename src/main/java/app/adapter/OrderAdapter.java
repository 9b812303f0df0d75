/*
 * Shows a list of order records in a RecyclerView, one inflated row per OrderItem. Each row's
 * child views are looked up once in OrderViewHolder, then filled in onBindViewHolder from the item
 * at that position: creation time, amount, a status label with its color, and the id. Taps on a
 * row go to an optional OnItemClickListener as the row position, with a one-second guard per
 * holder against repeated taps.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.OrderItem;
import app.util.DateUtils;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.widget.HeaderLayout;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list object itself is stored, so item count and binding always read whatever
     * that list holds when RecyclerView next asks.
     */
    public ArrayList<OrderItem> orders;

    /**
     * May be null; taps are then ignored and the tap timestamp is left untouched.
     */
    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OrderAdapter(ArrayList<OrderItem> items) {
        this.orders = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false so RecyclerView can add the row itself; parent is still passed
        // so the row layout's own layout params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zeqsigmy, parent, false);
        return new OrderViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final OrderViewHolder viewHolder = (OrderViewHolder) holder;
        final OrderItem item = orders.get(position);

        // create_at is scaled by 1000 in long arithmetic before formatting, for example 90 becomes
        // 90000, so a large value cannot overflow int.
        viewHolder.getTimeText().setText(DateUtils.formatTime(item.getCreate_at() * 1000L,"MM/dd HH:mm"));
        viewHolder.getTitleText().setText("Amount:");
        viewHolder.getAmountText().setText(item.getTypes_money());

        // Only statuses 1, 2 and 3 set the state text and color. Any other value clears the text.
        switch (item.getStatus()) {
            case 1:
                viewHolder.getStateText().setText(R.string.cpucqkgrma);
                viewHolder.getStateText().setTextColor(MainApplication.getAppContext().getResources().getColor(R.color.xdbyb));
                break;
            case 2:
                viewHolder.getStateText().setText(R.string.ejrabcmujz);
                viewHolder.getStateText().setTextColor(MainApplication.getAppContext().getResources().getColor(R.color.kmba));
                break;
            case 3:
                viewHolder.getStateText().setText(R.string.Cancel);
                viewHolder.getStateText().setTextColor(MainApplication.getAppContext().getResources().getColor(R.color.xfwvc));
                break;
            default:
                viewHolder.getStateText().setText("");
                break;
        }

        viewHolder.getCellView().setMainTitle("Gold amount:");
        viewHolder.getCellView().setSubTitle(item.getTypes_money());

        viewHolder.getBottomTitleText().setText("ID:");
        viewHolder.getBottomIdText().setText(item.getId());


        // A new listener is set on every bind, replacing the one from the holder's previous item,
        // and it captures the position passed to this bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    long clickTime = System.currentTimeMillis();
                    // A tap within 1000 ms of the last accepted tap on this holder is dropped, for
                    // example 700 ms apart returns here. Only accepted taps move the timestamp, so
                    // a burst of taps does not keep extending the window.
                    if (clickTime - viewHolder.getLastClickTime() <= 1000) {
                        return;
                    }
                    viewHolder.setLastClickTime(clickTime);
                    listener.onItemClick(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return orders.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds the row's child views, found once at creation, and the time of the last accepted tap,
     * which stays with the holder when it is reused for another position.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {

        // Helper methods to access inner class properties
        public TextView titleText;
        TextView getTitleText() { return titleText; }

        public TextView amountText;
        TextView getAmountText() { return amountText; }

        public TextView stateText;
        TextView getStateText() { return stateText; }

        public HeaderLayout cellView;
        HeaderLayout getCellView() { return cellView; }

        public TextView bottomTitleText;
        TextView getBottomTitleText() { return bottomTitleText; }

        public TextView bottomIdText;
        TextView getBottomIdText() { return bottomIdText; }

        public TextView timeText;
        TextView getTimeText() { return timeText; }

        /**
         * Starts at 0, so the first tap on a new holder passes the one-second check.
         */
        public long lastClickTime = 0;
        private long getLastClickTime() { return lastClickTime; }
        private void setLastClickTime(long clickTime) { this.lastClickTime = clickTime; }

        public OrderViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_title);
            amountText = itemView.findViewById(R.id.tv_title_amount);
            stateText = itemView.findViewById(R.id.tv_state);

            cellView = itemView.findViewById(R.id.cell_item_1);
            bottomTitleText = itemView.findViewById(R.id.tv_bottom_title);
            bottomIdText = itemView.findViewById(R.id.tv_bottom_id);

            timeText = itemView.findViewById(R.id.tv_time);

            ImageView deleteIcon = itemView.findViewById(R.id.img_delete);
        }
    }
}
