/*
 * Binds recharge items to selectable payment-option rows that show an amount, a price, a gift
 * description, a shared icon and an optional badge. It follows the same selection pattern as the
 * other card adapters. One index is kept for the whole list, and each bind marks the matching row
 * through its activated state. A tap updates that index and rebinds all rows before the listener
 * is notified, at most once per second for each row holder. Unlike FeeCardAdapter, the first row
 * starts out selected.
 */
package app.adapter;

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

public class PayOptionAdapter extends RecyclerView.Adapter<PayOptionAdapter.OptionHolder>{
    private ArrayList<RechargeInfo.RechargeItem> items;
    /**
     * Starts at 0, so the first option is highlighted before any tap; with an empty list no
     * position matches and no row is activated.
     */
    private int selectedPosition = 0;
    private OnItemClickListener listener;

    public PayOptionAdapter (ArrayList<RechargeInfo.RechargeItem> items){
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
    public void onBindViewHolder(OptionHolder holder, final int position) {
        RechargeInfo.RechargeItem item = items.get(position);

        // Same badge rule as the other card adapters: recommend value 2 shows the fixed string,
        // otherwise a non-empty pay description, otherwise the badge is hidden but keeps its
        // space.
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
        holder.giftDescView.setText(item.getGift_desc());
        // Every row gets the same drawable, looked up again through the application context on
        // each bind.
        Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.zmqujaeprropyki);
        holder.iconView.setImageDrawable(drawable);
        // The empty-string concatenation converts the amount to a String, so the text overload of
        // setText is the one called.
        holder.productView.setText(item.getAmount()+"");
        holder.priceView.setText(item.getMoney_curr2());
        holder.itemView.setActivated(selectedPosition == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight moves before the throttle check; only the listener call is limited
                // to one per second for each holder.
                selectedPosition = position;
                notifyDataSetChanged();
                if(listener != null){
                    // ignore repeated taps within one second
                    if (System.currentTimeMillis()-holder.lastClickTime<=1000){
                        return;
                    }
                    // Example: a holder's first tap always passes, because the current time minus
                    // the initial 0 is far above 1000 ms.
                    holder.lastClickTime = System.currentTimeMillis();

                    listener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.egpdkkdei, parent, false));
    }


    public class OptionHolder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView productView;
        private TextView giftDescView;
        private TextView priceView;
        private TextView bestOfferView;
        long lastClickTime=0;

        public OptionHolder (View itemView){
            super(itemView);
            RelativeLayout relativeLayout = itemView.findViewById(R.id.rl_bg);
            productView = itemView.findViewById(R.id.tv_product);
            giftDescView = itemView.findViewById(R.id.tv_gift_des);
            priceView = itemView.findViewById(R.id.tv_price);
            bestOfferView = itemView.findViewById(R.id.tv_best_offer);
            // Only the big-icon view is looked up, and it is the one filled in onBindViewHolder.
            iconView = itemView.findViewById(R.id.img_product_icon_big);
        }
    }
}
