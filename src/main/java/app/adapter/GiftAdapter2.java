/*
 * Shows a RecyclerView list of RechargeInfo.RechargeItem rows, with one row marked as selected,
 * and reports taps to an optional listener. The selectedPosition field is shared between binding
 * and the click handler. A tap stores the tapped position and calls notifyDataSetChanged, so every
 * visible row binds again and only the matching row is activated. Taps on the same holder less
 * than a second apart still move the selection, but they do not reach the listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.RechargeInfo;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;

public class GiftAdapter2 extends RecyclerView.Adapter {

    /**
     * The constructor stores the caller's list as it is. getItemCount and onBindViewHolder read it
     * directly, so it must not be null.
     */
    public ArrayList<RechargeInfo.RechargeItem> items;
    /**
     * Starts at 0, so the first row shows as selected before any tap. The setter does not notify,
     * so the caller must refresh the list after changing it.
     */
    public int selectedPosition = 0;


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnItemClickListener listener;

    public GiftAdapter2(ArrayList<RechargeInfo.RechargeItem> data) {
        items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftAdapter2.GiftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.egpdkkdei, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only GiftViewHolder instances.
        final GiftAdapter2.GiftViewHolder giftViewHolder = (GiftAdapter2.GiftViewHolder) holder;
        RechargeInfo.RechargeItem data = items.get(position);
        // A recommend value of 2 wins over pay_desc. A non-empty pay_desc is shown next. Otherwise
        // the label is hidden with INVISIBLE, which keeps its space. Every branch sets visibility,
        // so a recycled holder never keeps a stale label.
        if (data.getRecommend() == 2) {
            giftViewHolder.bestOfferText.setVisibility(View.VISIBLE);
            giftViewHolder.bestOfferText.setText(R.string.zlunqfdfh);
        } else if (data.getPay_desc() != null && data.getPay_desc().length() > 0) {
            giftViewHolder.bestOfferText.setVisibility(View.VISIBLE);
            giftViewHolder.bestOfferText.setText(data.getPay_desc());
        } else {
            giftViewHolder.bestOfferText.setVisibility(View.INVISIBLE);

        }
        giftViewHolder.giftDescText.setText(data.getGift_desc());
        MainApplication.getAppContext().getResources().getDrawable(R.drawable.dvfdipitlwzhcelqut);
        // Concatenating with an empty string turns the amount into text, so setText receives a
        // CharSequence.
        giftViewHolder.productText.setText("" + data.getAmount());
        giftViewHolder.priceText.setText(data.getMoney_curr2());
        // Activation is set on every bind, not only on the selected row, so a recycled view that
        // was once selected is cleared.
        giftViewHolder.itemView.setActivated(selectedPosition == position);
        giftViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time. The selection moves and all rows
                // rebind even inside the debounce window or with no listener set.
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    // lastClickTime is stored per holder and starts at 0, so the first tap always
                    // passes. For example, taps at t and t+800 ms deliver only the first, while a
                    // tap at t+1200 ms is delivered again.
                    if (nowTime - giftViewHolder.lastClickTime <= 1000) {
                        //单击时间间隔在一秒内  不响应点击事件
                        return;
                    }
                    giftViewHolder.lastClickTime = System.currentTimeMillis();
                    listener.onItemClick(position);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class GiftViewHolder extends RecyclerView.ViewHolder {
        public TextView giftDescText;
        public TextView productText;
        public TextView priceText;
        public TextView bestOfferText;
        public long lastClickTime = 0;


        public GiftViewHolder(View itemView) {
            super(itemView);
            giftDescText = itemView.findViewById(R.id.tv_gift_des);
            productText = itemView.findViewById(R.id.tv_product);
            priceText = itemView.findViewById(R.id.tv_price);
            bestOfferText = itemView.findViewById(R.id.tv_best_offer);
        }


    }
}
