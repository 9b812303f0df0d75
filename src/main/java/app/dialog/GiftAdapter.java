/*
 * Binds gift items into a RecyclerView with a single highlighted selection and reports a tapped
 * gift's position to a listener after a short delay. selectedPosition is the shared state: each
 * bind shows the highlight only for that position, and a tap updates it and rebinds every row
 * before the delayed callback fires.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import app.chat.api.model.GiftItem;

import java.util.ArrayList;
import com.bumptech.glide.Glide;

public class GiftAdapter extends RecyclerView.Adapter {
    private ArrayList<GiftItem> gifts;
    /**
     * Starts at 0, so the first gift is highlighted before any tap.
     */
    private int selectedPosition = 0;
    private OnGiftSelectedListener listener;

    public GiftAdapter(ArrayList<GiftItem> gifts) {
        this.gifts = gifts;
    }

    public void setOnGiftClickListener(OnGiftSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new GiftViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.qaqlmhympuob, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        GiftViewHolder giftHolder = (GiftViewHolder) holder;

        GiftItem gift = gifts.get(position);
        giftHolder.nameText.setText(gift.getName());
        // Concatenation turns the price into text for setText.
        giftHolder.priceText.setText("" + gift.getPrice());

        Context appContext = MainApplication.getAppContext();
        // Loading through the application context ties the image request to the app rather than to
        // the hosting screen's lifecycle.
        Glide.with(appContext).load(gift.getUrl()).into(giftHolder.giftImage);

        // INVISIBLE keeps the highlight's space, so rows do not shift when the selection moves.
        giftHolder.backView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);

        giftHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                selectedPosition = position;

                // Rebinding all rows hides the old highlight as well as drawing the new one.
                notifyDataSetChanged();

                // The listener is called 600 ms later, after the highlight is shown; it is read at
                // that moment, so a listener cleared in between is not called, and quick taps on
                // different gifts each fire.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGiftSelected(position);
                        }
                    }
                }, 600);
            }
        });
    }

    public class GiftViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout backView;
        private final ImageView giftImage;
        private final TextView priceText;
        private final TextView nameText;

        public GiftViewHolder(@NonNull View itemView) {
            super(itemView);

            backView = itemView.findViewById(R.id.back_view);
            giftImage = itemView.findViewById(R.id.img_gift);
            priceText = itemView.findViewById(R.id.tv_price);
            nameText = itemView.findViewById(R.id.tv_gift_name);
        }
    }

    public interface OnGiftSelectedListener {
        /**
         * The value passed is the adapter position of the tapped row.
         */
        void onGiftSelected(int giftId);
    }
}
