/*
 * Binds one cell per list item showing "Day N" and a fixed reward of 100, and marks each cell
 * activated or not from a check-in count kept in shared preferences. The count is reread on every
 * bind, so calling notifyDataSetChanged after the count changes is what refreshes the cells.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.RechargeInfo;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;
import java.util.Locale;

public class DayAdapter extends RecyclerView.Adapter {

    public ArrayList<RechargeInfo.RechargeItem> days;

    public DayAdapter(ArrayList<RechargeInfo.RechargeItem> days) {

        this.days = days;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int day = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE)
                .getInt("sp_hiyou_user_check_inrelease", 0);

        // This cast holds because onCreateViewHolder creates only DayViewHolder instances.
        DayViewHolder viewHolder = (DayViewHolder) holder;
        viewHolder.title.setText(String.format(Locale.getDefault(), "Day %d", position + 1));
        viewHolder.price.setText(String.format(Locale.getDefault(), "x %d", 100));

        // Days already checked in are shown as not activated
        View itemView = viewHolder.itemView;
        // Example: with a stored count of 2, positions 0 and 1 are deactivated and positions 2
        // onward stay activated; with no count stored, every cell is activated.
        if (position < day) {
            itemView.setActivated(false);
        } else {

            itemView.setActivated(true);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.elqsydnwunrlqwyreiqnyoglbyo,
                parent, false));

    }

    public class DayViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView price;

        public DayViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_title);
            price = itemView.findViewById(R.id.tv_price);
        }
    }

    public interface ItemListener {

    }

    public void setItemListener(ItemListener itemListener) {

    }

}
