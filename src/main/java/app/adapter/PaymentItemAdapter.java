/*
 * Shows a list of payment methods, each with a name and a remotely loaded icon, plus one price
 * string that is the same on every row. A tap records the row as the selected one and, at most
 * once per second for each row holder, passes its position to the listener. The selection is kept
 * only as an index for getSelectedPosition. Rows are not rebound or marked activated when it
 * changes.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.IconItem;

import com.bumptech.glide.Glide;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;

public class PaymentItemAdapter extends RecyclerView.Adapter<PaymentItemAdapter.ItemHolder>{

    private ArrayList<IconItem> items;
    /**
     * Defaults to the first method, so getSelectedPosition returns 0 if the user never taps.
     */
    private int selectedPosition = 0;
    /**
     * Fixed for the adapter's lifetime; it is applied to each row when the holder is created, not
     * on bind.
     */
    private String priceText;
    private OnItemClickListener listener;

    public PaymentItemAdapter(ArrayList<IconItem> items,
                              String priceText){
        this.items = items;
        this.priceText = priceText;
    }

    public int getSelectedPosition() {
        return selectedPosition;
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
    public void onBindViewHolder(ItemHolder holder, final int position) {
        IconItem item = items.get(position);

        holder.nameView.setText(item.getName());
        // static call made through a typed null reference
        Glide imageLoader = null;
        // Glide loads the icon asynchronously into the row's image view; using the application
        // context ties the request to the app's lifetime rather than to a screen's.
        imageLoader.with(MainApplication.getAppContext()).load(item.getIcon()).into(holder.iconView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored index changes and no rebind follows, so a tap does not change
                // how any row looks.
                PaymentItemAdapter.this.selectedPosition = position;
                if(listener != null){
                    // ignore repeated taps within one second
                    if (System.currentTimeMillis()-holder.lastClickTime<=1000){
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis();

                    listener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(
                parent.getContext()).inflate(R.layout.gsrmjumtdbsijyj, parent, false));
    }


    /**
     * An inner class, so the constructor can read the adapter's priceText.
     */
    public class ItemHolder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView nameView;
        private TextView priceView;
        long lastClickTime=0;

        public ItemHolder (View itemView){
            super(itemView);
            iconView = itemView.findViewById(R.id.img_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            priceView = itemView.findViewById(R.id.tv_price);
            // A null price is shown as empty text.
            if (priceText!=null)
                priceView.setText(priceText);
            else
                priceView.setText("");
        }
    }
}
