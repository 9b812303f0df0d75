/*
 * Shows recharge items as selectable rows and reports taps to an optional listener.
 * onCreateViewHolder inflates a row and GiftHolder caches its four text views; onBindViewHolder
 * fills them from the item at that position and marks the row activated when it matches
 * selectedPosition. A tap stores its position and rebinds every row so the highlight moves, and
 * the listener call is throttled per holder to one per second.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.RechargeInfo;
import com.tortaren.chat.R;

import java.util.ArrayList;

public class GiftAdapter3 extends RecyclerView.Adapter {
	private ArrayList<RechargeInfo.RechargeItem> items;
	/**
	 * Starts at 0, so the first row is activated before any tap; the setter does not rebind, so a
	 * new value shows only after the next bind.
	 */
	private int selectedPosition = 0;
	private OnGiftSelectedListener listener;

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public GiftAdapter3(ArrayList<RechargeInfo.RechargeItem> items) {
		this.items = items;
	}

	public void setOnGiftSelectedListener(OnGiftSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, final int position) {
		final GiftHolder holder = (GiftHolder) holder0;
		RechargeInfo.RechargeItem item = items.get(position);
		// Badge choice in order: recommend 2 shows the fixed string resource, otherwise a
		// non-empty pay description shows that text, otherwise the badge is hidden but keeps its
		// space.
		if (item.getRecommend() == 2) {
			holder.bestOfferView.setVisibility(View.VISIBLE);
			holder.bestOfferView.setText(R.string.eusgdppcuk);
		} else if (item.getPay_desc() != null && item.getPay_desc().length() > 0) {
			holder.bestOfferView.setVisibility(View.VISIBLE);
			holder.bestOfferView.setText(item.getPay_desc());
		} else {
			holder.bestOfferView.setVisibility(View.INVISIBLE);
		}
		holder.productView.setText(item.getAmount() + "");
		holder.priceView.setText(item.getMoney_curr2());
		holder.giftDescView.setText(item.getGift_desc());
		holder.itemView.setActivated(selectedPosition == position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection and the full rebind come before the listener and throttle checks, so a
				// second tap within a second still moves the highlight without reaching the
				// listener.
				selectedPosition = position;
				notifyDataSetChanged();
				if (listener != null) {
					if (System.currentTimeMillis() - holder.lastClickTime <= 1000) return;
					holder.lastClickTime = System.currentTimeMillis();
					listener.onGiftSelected(position);
				}
			}
		});
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new GiftHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ipgfuxpfwplprgtfiyuzj, parent, false));
	}

	public class GiftHolder extends RecyclerView.ViewHolder {
		private TextView bestOfferView;
		private TextView productView;
		private TextView priceView;
		private TextView giftDescView;
		private long lastClickTime = 0;

		public GiftHolder(@NonNull View itemView) {
			super(itemView);
			giftDescView = itemView.findViewById(R.id.tv_gift_des);
			productView = itemView.findViewById(R.id.tv_product);
			priceView = itemView.findViewById(R.id.tv_price);
			bestOfferView = itemView.findViewById(R.id.tv_best_offer);
		}
	}

	public interface OnGiftSelectedListener {
		void onGiftSelected(int index);
	}
}
