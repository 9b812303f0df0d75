/*
 * Lists recharge options as selectable price cards, each showing title fields, an optional
 * original price that may be struck through, and one of three badges chosen by sell type. Nothing
 * is selected at first; a tap records the position, rebinds every card so only that one is
 * activated with its corner image visible, then tells the optional listener, throttled per holder
 * to one call per second. Every visual state is set on each bind, so recycled cards do not carry
 * badges, strike-through or selection over from an earlier row.
 */
package app.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.RechargeOption;
import com.tortaren.chat.R;

import java.util.ArrayList;

public class PriceAdapter extends RecyclerView.Adapter {
    private ArrayList<RechargeOption> items;
    /**
     * -1 matches no position, so no card is activated until a tap or setSelectedPosition; the
     * setter does not rebind, so the change shows only after notifyDataSetChanged or the next
     * bind.
     */
    private int selectedPosition = -1;
    private OnPriceSelectedListener listener;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public PriceAdapter(ArrayList<RechargeOption> items) {
        this.items = items;
    }

    public void setOnPriceSelectedListener(OnPriceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, final int position) {
        final PriceHolder holder = (PriceHolder) holder0;
        RechargeOption item = items.get(position);
        // 1或0：不显示
        holder.bestNormalView.setVisibility(View.INVISIBLE);
        holder.bestOfferView.setVisibility(View.INVISIBLE);
        holder.bestMediumView.setVisibility(View.INVISIBLE);
        holder.productView.setText(item.getTitle1());
        holder.unitView.setText(item.getTitle2());
        holder.priceView.setText(item.getTitle4());
        // Sell types 2, 3 and 4 each reveal one badge; any other value leaves all three hidden by
        // the resets above, so at most one badge shows.
        switch (item.getSell_type()) {
            case 2:
                holder.bestNormalView.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.bestOfferView.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.bestMediumView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        //2：显示为划线
        if (item.getSubtitle_type() == 2) {
            // OR-ing into the existing flags keeps the paint's other flags, such as anti-aliasing,
            // set.
            holder.originPriceView.getPaint().setFlags(holder.originPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Clearing the strike flag keeps a recycled row from keeping the strike-through.
            holder.originPriceView.getPaint().setFlags(holder.originPriceView.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Visibility depends only on whether title3 is non-empty, not on the strike setting;
        // INVISIBLE keeps the space so the card layout does not shift.
        if (item.getTitle3() != null && item.getTitle3().length() > 0) {
            holder.originPriceView.setVisibility(View.VISIBLE);
        } else {
            holder.originPriceView.setVisibility(View.INVISIBLE);
        }
        holder.originPriceView.setText(item.getTitle3());
        holder.itemView.setActivated(selectedPosition == position);
        // The corner image and the activated state follow the same comparison, so the two always
        // agree.
        if (selectedPosition == position) {
            holder.angleView.setVisibility(View.VISIBLE);
        } else {
            holder.angleView.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection changes and every card rebinds before the listener and throttle
                // checks, so a fast second tap still moves the highlight without reaching the
                // listener.
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) return;
                    holder.lastClickTime = System.currentTimeMillis();
                    listener.onPriceSelected(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PriceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.zrgmduhv, parent, false));
    }

    public class PriceHolder extends RecyclerView.ViewHolder {
        private ImageView angleView;
        private TextView bestNormalView;
        private TextView bestOfferView;
        private TextView bestMediumView;
        private TextView productView;
        private TextView unitView;
        private TextView priceView;
        private TextView originPriceView;
        private long lastClickTime = 0;

        public PriceHolder(@NonNull View itemView) {
            super(itemView);
            angleView = itemView.findViewById(R.id.img_angle);
            RelativeLayout layout = itemView.findViewById(R.id.rl_bg);
            productView = itemView.findViewById(R.id.tv_product);
            unitView = itemView.findViewById(R.id.tv_danwei);
            originPriceView = itemView.findViewById(R.id.tv_origin_price);
            priceView = itemView.findViewById(R.id.tv_price);
            bestOfferView = itemView.findViewById(R.id.tv_best_offer);
            bestNormalView = itemView.findViewById(R.id.tv_best_normal);
            bestMediumView = itemView.findViewById(R.id.tv_best_medium);
        }
    }

    public interface OnPriceSelectedListener {
        void onPriceSelected(int index);
    }
}
