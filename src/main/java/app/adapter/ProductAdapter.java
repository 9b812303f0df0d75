/*
 * Shows RechargeOption rows in a RecyclerView, each with title and price texts, at most one badge
 * chosen by sell type, an original price that may be struck through, an optional discount label
 * and, for sell type 5, a countdown. Selection works as in the gift list: a tap stores the
 * position and rebinds every row, and taps on the same holder within a second are kept from the
 * listener. Holders subscribe to the default EventBus while attached to the window. Each
 * Placeholder event then makes a holder recompute the seconds left from the user's register time
 * plus the configured activity time, and write them as HH:MM:SS. If the app config is not loaded
 * yet, the holder requests it first and computes inside that request's callback.
 */
package app.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.ApiCallback;
import app.chat.api.model.RechargeOption;
import app.util.DateUtils;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProductAdapter extends RecyclerView.Adapter {

    public ArrayList<RechargeOption> items;
    /**
     * -1 matches no position, so no row is activated and no angle icon shows until a tap or
     * setSelectedPosition. The setter does not notify.
     */
    public int selectedPosition = -1;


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

    public ProductAdapter(ArrayList<RechargeOption> data) {
        items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // EventBus register throws if the same subscriber is already registered, so this check
        // comes first. Registering also requires the holder class to have a @Subscribe method,
        // which onCountEvent provides.
        if (!EventBus.getDefault().isRegistered(holder)) {
            EventBus.getDefault().register(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // A detached holder stops receiving count events, so only rows on screen update their
        // countdown.
        EventBus.getDefault().unregister(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductAdapter.ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gvftm, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        RechargeOption data = items.get(position);
        // All six optional views are reset to INVISIBLE first because holders are recycled. The
        // switch and the discount check below only ever make views visible.
        productViewHolder.bestNormalText.setVisibility(View.INVISIBLE);
        productViewHolder.bestOfferText.setVisibility(View.INVISIBLE);
        productViewHolder.bestMediumText.setVisibility(View.INVISIBLE);
        productViewHolder.bestTodayText.setVisibility(View.INVISIBLE);
        productViewHolder.discountText.setVisibility(View.INVISIBLE);
        productViewHolder.downCountLayout.setVisibility(View.INVISIBLE);

        productViewHolder.productName.setText(data.getTitle1());
        productViewHolder.unitText.setText(data.getTitle2());
        productViewHolder.priceText.setText(data.getTitle4());
        // Sell type values outside 2 to 5 leave every badge hidden. Type 5 also shows the
        // countdown layout, whose text is filled only by onCountEvent.
        switch (data.getSell_type()) {
            case 2:
                productViewHolder.bestNormalText.setVisibility(View.VISIBLE);
                break;
            case 3:
                productViewHolder.bestOfferText.setVisibility(View.VISIBLE);
                break;
            case 4:
                productViewHolder.bestMediumText.setVisibility(View.VISIBLE);
                break;
            case 5:
                productViewHolder.bestTodayText.setVisibility(View.VISIBLE);
                productViewHolder.downCountLayout.setVisibility(View.VISIBLE);
                break;
        }
        // Only the strike-through bit is set or cleared; the other paint flags are kept, whatever
        // a recycled holder had before.
        if (data.getSubtitle_type() == 2) {
            productViewHolder.originPriceText.getPaint().setFlags(productViewHolder.originPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            productViewHolder.originPriceText.getPaint().setFlags(productViewHolder.originPriceText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // A null or empty title3 hides the original price, but setText still runs, so the view
        // never keeps a recycled value.
        if (data.getTitle3() == null || data.getTitle3().length() <= 0) {
            productViewHolder.originPriceText.setVisibility(View.INVISIBLE);
        } else {
            productViewHolder.originPriceText.setVisibility(View.VISIBLE);
        }
        productViewHolder.originPriceText.setText(data.getTitle3());
        productViewHolder.itemView.setActivated(selectedPosition == position);
        // The angle icon follows the same selection test as the activated state, so both change
        // together on each rebind.
        if (selectedPosition == position) {
            productViewHolder.angleIcon.setVisibility(View.VISIBLE);
        } else {
            productViewHolder.angleIcon.setVisibility(View.INVISIBLE);
        }
        // There is no else branch, because discountText was already hidden at the start of the
        // bind.
        if (data.getDiscount() != null && data.getDiscount().length() > 0) {
            productViewHolder.discountText.setVisibility(View.VISIBLE);
            productViewHolder.discountText.setText(data.getDiscount());
        }
        productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes and every row rebinds before the debounce check, so a fast
                // second tap still moves the highlight.
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - productViewHolder.lastClickTime <= 1000) {
                        //单击时间间隔在一秒内  不响应点击事件
                        return;
                    }
                    productViewHolder.lastClickTime = System.currentTimeMillis();
                    listener.onItemClick(position);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public ImageView angleIcon;
        public TextView productName;
        public TextView unitText;
        public TextView priceText;
        public TextView originPriceText;
        public TextView discountText;

        public TextView bestOfferText;
        public TextView bestNormalText;
        public TextView bestMediumText;
        public TextView bestTodayText;
        public LinearLayout downCountLayout;
        public TextView downCountText;
        /**
         * Starts at 0, so the first tap on a fresh holder always reaches the listener.
         */
        public long lastClickTime = 0;

        /**
         * Pairs with the EventBus.getDefault().register call in onViewAttachedToWindow. finalize runs only when the holder
         * is garbage-collected, at no fixed time.
         */
        @Override
        public void finalize() throws Throwable {
            super.finalize();
            EventBus.getDefault().unregister(this);
        }


        public ProductViewHolder(View itemView) {
            super(itemView);
            angleIcon = itemView.findViewById(R.id.img_angle);
            RelativeLayout bgLayout = itemView.findViewById(R.id.rl_bg);
            productName = itemView.findViewById(R.id.tv_product);
            unitText = itemView.findViewById(R.id.tv_danwei);
            discountText = itemView.findViewById(R.id.tv_discount);
            originPriceText = itemView.findViewById(R.id.tv_origin_price);
            priceText = itemView.findViewById(R.id.tv_price);
            bestOfferText = itemView.findViewById(R.id.tv_best_offer);
            bestNormalText = itemView.findViewById(R.id.tv_best_normal);
            bestMediumText = itemView.findViewById(R.id.tv_best_medium);
            bestTodayText = itemView.findViewById(R.id.tv_best_today);
            downCountLayout = itemView.findViewById(R.id.ll_downcount);
            downCountText = itemView.findViewById(R.id.tv_downcount);
        }

        /**
         * ThreadMode.MAIN delivers the event on the main thread, so downCountText can be updated
         * here whatever thread posted the event.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCountEvent(Placeholder event) {
            // When appConfigVos is null, the countdown runs only inside success, which reads
            // appConfigVos again. success therefore depends on requestAppConfig having filled it
            // by then. On error, the text is left as it was.
            if (UserManager.getInstance().appConfigVos == null) {
                UserManager.getInstance().requestAppConfig(new ApiCallback() {
                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                    }

                    @Override
                    public void success(String result) {
                        // The sum minus the current time in milliseconds is divided by 1000 to
                        // give whole seconds. For example, 3725 s gives 3725/3600 = 1 hour,
                        // (3725-3600)/60 = 2 minutes and 3725%60 = 5 seconds, so the text is
                        // "01:02:05". Hours are not capped: 360000 s shows "100:00:00".
                        long rTime = (UserManager.getInstance().getUser().getRegister_time() + UserManager.getInstance().appConfigVos.getActivity_time() - DateUtils.currentTimeMillis()) / 1000;
                        // Zero or negative time shows zeros. Because integer division truncates,
                        // 999 ms left also gives rTime 0 and shows "00:00:00".
                        if (rTime > 0) {
                            downCountText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", rTime / 3600, (rTime - rTime / 3600 * 3600) / 60, rTime % 60));
                        } else {
                            downCountText.setText("00:00:00");
                        }
                    }
                });
            } else {
                // This is the same formula as in the success callback, so both branches must be
                // changed together.
                long rTime = (UserManager.getInstance().getUser().getRegister_time() + UserManager.getInstance().appConfigVos.getActivity_time() - DateUtils.currentTimeMillis()) / 1000;
                if (rTime > 0) {
                    downCountText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", rTime / 3600, (rTime - rTime / 3600 * 3600) / 60, rTime % 60));
                } else {
                    downCountText.setText("00:00:00");
                }
            }

        }


    }
}
