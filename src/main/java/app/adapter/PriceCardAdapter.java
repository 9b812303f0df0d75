/*
 * Binds recharge items to selectable price cards showing an amount, a price, a per-period price, a
 * struck-through reference price and an optional badge. It inflates the same row layout as
 * FeeCardAdapter but shows the amount instead of a fee title. It fills both product icons with one
 * drawable and starts with the first card selected. Selection is one shared index: each bind marks
 * the matching row as activated, and a tap stores the new index, rebinds all rows and passes the
 * position to the listener, throttled to once per second for each row holder.
 */
package app.adapter;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.RechargeInfo;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;

public class PriceCardAdapter extends RecyclerView.Adapter<PriceCardAdapter.PriceHolder>{
    private ArrayList<RechargeInfo.RechargeItem> items;
    /**
     * 0 selects the first card up front; setSelectedPosition can move the selection but does not
     * rebind rows on its own.
     */
    private int selectedPosition = 0;
    private OnItemClickListener listener;

    public PriceCardAdapter (ArrayList<RechargeInfo.RechargeItem> items){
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
    public void onBindViewHolder(PriceHolder holder, final int position) {
        RechargeInfo.RechargeItem item = items.get(position);

        // Badge precedence: recommend value 2 wins over a non-empty pay description; with neither,
        // the badge is hidden but keeps its space.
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
        // One drawable instance is set on both icon views, and both stay visible, unlike in
        // FeeCardAdapter, which hides them.
        Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.dvfdipitlwzhcelqut);
        holder.smallIconView.setImageDrawable(drawable);
        holder.bigIconView.setImageDrawable(drawable);
        // The empty-string concatenation turns the amount into a String, so the text overload of
        // setText is used.
        holder.productView.setText(item.getAmount()+"");
        holder.priceView.setText(item.getMoney_curr2());
        holder.perPriceView.setText(item.getPeriod_money());
        holder.originPriceView.setText(item.getMoney_reference());
        // A null or empty reference price hides the struck-through view but keeps its space, so
        // the cards stay aligned.
        if (item.getMoney_reference()!=null && item.getMoney_reference().length()>0)
            holder.originPriceView.setVisibility(View.VISIBLE);
        else
            holder.originPriceView.setVisibility(View.INVISIBLE);
        holder.itemView.setActivated(selectedPosition == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the index and rebinding before the throttle check lets a rapid second
                // tap still move the highlight; only the listener call is suppressed.
                selectedPosition = position;
                notifyDataSetChanged();
                if(listener != null){
                    // ignore repeated taps within one second
                    if (System.currentTimeMillis()-holder.lastClickTime<=1000){
                        return;
                    }
                    // Example: with lastClickTime at 10000, a tap at 10900 gives 900, which is at
                    // most 1000, so it returns early; a tap at 11001 gives 1001 and reaches the
                    // listener.
                    holder.lastClickTime = System.currentTimeMillis();

                    listener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public PriceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new PriceHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.dxwvdivwmvfuowudebcxrhpox, parent, false));
    }


    public class PriceHolder extends RecyclerView.ViewHolder{
        private ImageView bigIconView;
        private ImageView smallIconView;
        private TextView productView;
        private TextView perPriceView;
        private TextView originPriceView;
        private TextView priceView;
        private TextView bestOfferView;
        long lastClickTime=0;

        public PriceHolder (View itemView){
            super(itemView);
            RelativeLayout relativeLayout = itemView.findViewById(R.id.rl_bg);
            productView = itemView.findViewById(R.id.tv_product);
            perPriceView = itemView.findViewById(R.id.tv_per_price);
            originPriceView = itemView.findViewById(R.id.tv_origin_price);
            priceView = itemView.findViewById(R.id.tv_price);
            bestOfferView = itemView.findViewById(R.id.tv_best_offer);
            bigIconView = itemView.findViewById(R.id.img_product_icon_big);
            smallIconView = itemView.findViewById(R.id.img_product_icon_small);
            // OR-ing in the strike-through flag keeps the paint's other flags intact.
            originPriceView.getPaint().setFlags(originPriceView.getPaint().getFlags() | Paint. STRIKE_THRU_TEXT_FLAG);

        }
    }
}
