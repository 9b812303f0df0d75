/*
 * Binds recharge items to selectable time-plan cards. The quantity, unit, comparison text and tag
 * on each card are chosen from the item's fee type id. Because holders are reused, each bind first
 * hides the optional views and then turns on only those that its fee type needs. Selection is one
 * shared index: the matching row is activated and shows a corner marker. A tap stores the new
 * index, rebinds all rows and then notifies the listener, at most once per second for each row
 * holder.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.RechargeInfo;

import com.tortaren.chat.R;

import java.util.ArrayList;

public class TimeFeeAdapter extends RecyclerView.Adapter<TimeFeeAdapter.TimeHolder>{

    private ArrayList<RechargeInfo.RechargeItem> items;
    /**
     * -1 leaves every card unselected, with no corner marker, until a tap or a call to
     * setSelectedPosition.
     */
    private int selectedPosition = -1;
    private OnItemClickListener listener;

    public TimeFeeAdapter(ArrayList<RechargeInfo.RechargeItem> items){
        this.items = items;
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int id){
        selectedPosition = id;
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }


    public interface OnItemClickListener {
        void onItemSelected(int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TimeHolder holder, final int position) {
        RechargeInfo.RechargeItem item = items.get(position);

        // Reset to hidden on every bind, because a recycled holder may still show views from a
        // previous fee type; the switch below only makes views visible.
        holder.unitView.setVisibility(View.INVISIBLE);
        holder.normalView.setVisibility(View.INVISIBLE);
        holder.bestOfferView.setVisibility(View.INVISIBLE);
        holder.mediumView.setVisibility(View.INVISIBLE);

        // The fee title is the fallback text; the known fee types overwrite it with a fixed
        // number.
        holder.productView.setText(item.getFee_title());

        // getFee_type_id must not be null, because a switch on a null String throws
        // NullPointerException. Unknown ids go to default and keep the title, with no unit or tag.
        switch (item.getFee_type_id()){
            // Type 22: shows 5 with the unit min, hides the comparison text and shows the normal
            // tag.
            case "22":{
                holder.unitView.setVisibility(View.VISIBLE);
                holder.unitView.setText("min");
                holder.productView.setText("5");
                holder.originPriceView.setVisibility(View.INVISIBLE);
                holder.normalView.setVisibility(View.VISIBLE);
            }
            break;
            // Type 23: shows 24 with the unit hours, the comparison >120min and the best-offer
            // tag.
            case "23":{
                holder.unitView.setVisibility(View.VISIBLE);
                holder.unitView.setText("hours");
                holder.productView.setText("24");
                holder.originPriceView.setText(">120min");
                holder.originPriceView.setVisibility(View.VISIBLE);
                holder.bestOfferView.setVisibility(View.VISIBLE);
            }
            break;
            // Type 24: shows 30 with the unit days, the comparison >3600min and the medium tag.
            case "24":{
                holder.unitView.setVisibility(View.VISIBLE);
                holder.unitView.setText("days");
                holder.productView.setText("30");
                holder.originPriceView.setText(">3600min");
                holder.originPriceView.setVisibility(View.VISIBLE);
                holder.mediumView.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }

        holder.priceView.setText(item.getMoney_curr2());
        holder.itemView.setActivated(selectedPosition == position);
        // The corner marker uses the same selected check as the activated state, so it also
        // depends on the full rebind after each tap.
        if (selectedPosition == position){
            holder.angleView.setVisibility(View.VISIBLE);
        }
        else
            holder.angleView.setVisibility(View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index update and the rebind come before the throttle, so the marker moves
                // even when the listener call is skipped.
                selectedPosition = position;
                notifyDataSetChanged();
                if(listener != null){
                    // ignore repeated taps within one second
                    if (System.currentTimeMillis()-holder.lastClickTime<=1000){
                        return;
                    }
                    // The timestamp is per holder, so taps on different cards inside one second
                    // each reach the listener.
                    holder.lastClickTime = System.currentTimeMillis();

                    listener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public TimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.umflgqtobfkxaqpzhiranc, parent, false));
    }


    public class TimeHolder extends RecyclerView.ViewHolder{
        private ImageView angleView;
        private TextView productView;
        private TextView unitView;
        private TextView originPriceView;
        private TextView priceView;
        private TextView bestOfferView;
        private TextView normalView;
        private TextView mediumView;
        long lastClickTime=0;

        public TimeHolder (View itemView){
            super(itemView);
            angleView = itemView.findViewById(R.id.img_angle);
            RelativeLayout relativeLayout = itemView.findViewById(R.id.rl_bg);
            productView = itemView.findViewById(R.id.tv_product);
            unitView = itemView.findViewById(R.id.tv_danwei);
            originPriceView = itemView.findViewById(R.id.tv_origin_price);
            priceView = itemView.findViewById(R.id.tv_price);
            bestOfferView = itemView.findViewById(R.id.tv_best_offer);
            normalView = itemView.findViewById(R.id.tv_best_normal);
            mediumView = itemView.findViewById(R.id.tv_best_medium);
        }
    }
}
