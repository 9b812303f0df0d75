/*
 * Binds a list of recharge items to selectable fee cards in a RecyclerView, showing a title, a
 * price, a per-period price and a struck-through reference price. One selected index is shared by
 * all rows: each bind marks the matching row as activated, and a tap stores the new index, rebinds
 * every row and then passes the position to the registered listener. Taps that reach the listener
 * are throttled to one per second for each row holder. The item list is kept by reference, so a
 * caller that changes it must notify the adapter.
 */
package app.adapter;

import android.graphics.Paint;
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

public class FeeCardAdapter extends RecyclerView.Adapter<FeeCardAdapter.FeeHolder>{
    private ArrayList<RechargeInfo.RechargeItem> items;
    /**
     * -1 means no card is selected, so no row is activated until the user taps one or
     * setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private OnItemClickListener listener;

    public FeeCardAdapter(ArrayList<RechargeInfo.RechargeItem> items){
        this.items = items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; rows already on screen keep their activated state until the caller
     * triggers a rebind, for example with notifyDataSetChanged.
     */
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
    public void onBindViewHolder(FeeHolder holder, final int position) {
        RechargeInfo.RechargeItem item = items.get(position);

        // Badge precedence: a recommend value of 2 always shows the fixed string resource,
        // otherwise a non-empty pay description is shown, otherwise the badge is hidden. INVISIBLE
        // rather than GONE keeps the card at the same height in every case.
        if (item.getRecommend()==2){
            holder.bestOfferView.setVisibility(View.VISIBLE);
            holder.bestOfferView.setText(R.string.zlunqfdfh);
        }
        else if (item.getPay_desc()!=null && item.getPay_desc().length()>0){
            holder.bestOfferView.setVisibility(View.VISIBLE);
            holder.bestOfferView.setText(item.getPay_desc());
        }
        else {
            holder.bestOfferView.setVisibility(View.INVISIBLE);
        }
        holder.productView.setText(item.getFee_title());
        holder.priceView.setText(item.getMoney_curr2());
        holder.perPriceView.setText(item.getPeriod_money());
        holder.originPriceView.setText(item.getMoney_reference());
        // The reference price text is set even when it is null or empty; only its visibility
        // decides whether it appears.
        if (item.getMoney_reference()!=null && item.getMoney_reference().length()>0)
            holder.originPriceView.setVisibility(View.VISIBLE);
        else
            holder.originPriceView.setVisibility(View.INVISIBLE);
        // Every bind recomputes the activated state, so a tap must rebind all rows to clear the
        // highlight on the previously selected card.
        holder.itemView.setActivated(selectedPosition == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection and the full rebind happen before the throttle check, so a quick
                // second tap still moves the highlight even though the listener is not called
                // again.
                selectedPosition = position;
                notifyDataSetChanged();
                if(listener != null){
                    // ignore repeated taps within one second
                    if (System.currentTimeMillis()-holder.lastClickTime<=1000){
                        return;
                    }
                    // lastClickTime lives in the holder, so the one-second window applies per row
                    // view, and taps on two different cards within a second both reach the
                    // listener. Example: taps at 5000 ms and 5800 ms on one card differ by 800,
                    // which is at most 1000, so the second tap returns early.
                    holder.lastClickTime = System.currentTimeMillis();

                    listener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public FeeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's own layout params are applied.
        return new FeeHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.dxwvdivwmvfuowudebcxrhpox, parent, false));
    }


    public class FeeHolder extends RecyclerView.ViewHolder{
        private ImageView bigIconView;
        private ImageView smallIconView;
        private TextView productView;
        private TextView perPriceView;
        private TextView originPriceView;
        private TextView priceView;
        private TextView bestOfferView;
        long lastClickTime=0;

        public FeeHolder (View itemView){
            super(itemView);
            RelativeLayout relativeLayout = itemView.findViewById(R.id.rl_bg);
            productView = itemView.findViewById(R.id.tv_product);
            perPriceView = itemView.findViewById(R.id.tv_per_price);
            originPriceView = itemView.findViewById(R.id.tv_origin_price);
            priceView = itemView.findViewById(R.id.tv_price);
            bestOfferView = itemView.findViewById(R.id.tv_best_offer);
            bigIconView = itemView.findViewById(R.id.img_product_icon_big);
            smallIconView = itemView.findViewById(R.id.img_product_icon_small);
            // Fee cards never show the product icons; hiding them once here is enough because
            // onBindViewHolder never changes their visibility.
            bigIconView.setVisibility(View.GONE);
            smallIconView.setVisibility(View.GONE);
            // OR-ing in the strike-through flag keeps the paint's existing flags while crossing
            // out the reference price.
            originPriceView.getPaint().setFlags(originPriceView.getPaint().getFlags() | Paint. STRIKE_THRU_TEXT_FLAG);

        }
    }
}
