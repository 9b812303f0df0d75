/*
 * Shows selectable recharge options in a RecyclerView and tracks one selected row by position.
 * onBindViewHolder first hides every badge, the discount and the countdown, then shows the ones
 * the item's sell_type, title3 and discount call for, and marks the row at selectedPosition as
 * activated with its icon shown. A tap selects the row, rebinds all rows and reports the position
 * to an optional listener, with a one-second guard per holder. Rows also subscribe to the default
 * EventBus and, on each Placeholder event, redraw a countdown from the user's registration time
 * and the configured activity length.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/// 快捷产品档位
public class ProductAdapter2 extends RecyclerView.Adapter {

    public ArrayList<RechargeOption> items;
    /**
     * -1 matches no position, so no row is activated until a tap or setSelectedPosition;
     * setSelectedPosition does not refresh the rows, so a notify call is needed for it to show.
     */
    public int selectedPosition = -1;
    public OnItemClickListener listener;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int index) {
        selectedPosition = index;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ProductAdapter2(ArrayList<RechargeOption> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only ProductViewHolder instances are created here, which the cast in onBindViewHolder
        // and the EventBus registration of holders rely on.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gvftm, parent, false);
        return new ProductViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ProductViewHolder viewHolder = (ProductViewHolder) holder;
        final RechargeOption item = items.get(position);

        // Everything optional is hidden first because a reused holder may still show the previous
        // item's badges; the switch and the discount check below only turn views back on.
        viewHolder.getBestNormalText().setVisibility(View.INVISIBLE);
        viewHolder.getBestOfferText().setVisibility(View.INVISIBLE);
        viewHolder.getBestMediumText().setVisibility(View.INVISIBLE);
        viewHolder.getBestTodayText().setVisibility(View.INVISIBLE);
        viewHolder.getDiscountText().setVisibility(View.INVISIBLE);
        viewHolder.getDownCountLayout().setVisibility(View.INVISIBLE);

        viewHolder.getProductText().setText(item.getTitle1());
        viewHolder.getUnitText().setText(item.getTitle2());
        viewHolder.getPriceText().setText(item.getTitle4());
        // At most one badge shows per item, and value 5 also reveals the countdown row whose text
        // onCountEvent keeps updating. Value 1 and any unlisted value leave all badges hidden.
        switch (item.getSell_type()){
            case 1:
                // 默认，隐藏
                break;
            case 2:
                // best
                viewHolder.getBestNormalText().setVisibility(View.VISIBLE);
                break;
            case 3:
                // 优惠
                viewHolder.getBestOfferText().setVisibility(View.VISIBLE);
                break;
            case 4:
                // 中等
                viewHolder.getBestMediumText().setVisibility(View.VISIBLE);
                break;
            case 5:
                // 限时
                viewHolder.getBestTodayText().setVisibility(View.VISIBLE);
                viewHolder.getDownCountLayout().setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The strike-through is set or cleared on every bind because the holder may be reused.
        // Only the strike flag is changed; the paint's other flags are kept.
        if (item.getSubtitle_type() == 2) {
            // 删除线
            viewHolder.getOriginPriceText()
                    .getPaint()
                    .setFlags(viewHolder.getOriginPriceText().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else {
            viewHolder.getOriginPriceText()
                    .getPaint()
                    .setFlags(viewHolder.getOriginPriceText().getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // title3 must be non-null and non-empty to show; INVISIBLE rather than GONE keeps its
        // space in the row.
        if (item.getTitle3() != null && item.getTitle3().length() > 0) {
            // 需要显示
            viewHolder.getOriginPriceText().setVisibility(View.VISIBLE);
        }else {
            // 隐藏
            viewHolder.getOriginPriceText().setVisibility(View.INVISIBLE);
        }
        viewHolder.getOriginPriceText().setText(item.getTitle3());

        // The activated state and the corner icon both follow selectedPosition, so after a
        // selection change every row has to be rebound to clear the old highlight.
        viewHolder.itemView.setActivated(selectedPosition == position);
        if (selectedPosition == position) {
            viewHolder.getIcon().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getIcon().setVisibility(View.INVISIBLE);
        }

        // No else branch is needed because the discount was already hidden at the top of this
        // bind.
        if (item.getDiscount() != null && item.getDiscount().length() > 0) {
            // 需要显示
            viewHolder.getDiscountText().setVisibility(View.VISIBLE);
            viewHolder.getDiscountText().setText(item.getDiscount());
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection and the full rebind run before the listener and tap-interval checks,
                // so a tap always moves the highlight, even with no listener or within the
                // one-second window; only the callback is throttled. notifyDataSetChanged is what
                // clears the previously selected row.
                updateSelection(position);
                notifyDataSetChanged();
                if (listener != null) {
                    long clickTime = System.currentTimeMillis();
                    // A tap 1000 ms or less after the last accepted one on this holder skips the
                    // callback, for example 300 ms apart; skipped taps do not move the timestamp.
                    if (clickTime - viewHolder.getLastClickTime()  <= 1000) {
                        return;
                    }
                    viewHolder.setLastClickTime(clickTime);
                    listener.onItemClick(position);
                }
            }
        });
    }

    private void updateSelection(int index) {
        selectedPosition = index;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The holder already registered itself in its constructor, and EventBus refuses to
        // register the same object twice, so it is only registered here after an earlier detach
        // removed it.
        if (!EventBus.getDefault().isRegistered(holder)) {
            EventBus.getDefault().register(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Detached rows stop receiving countdown events until the next attach registers them
        // again.
        EventBus.getDefault().unregister(holder);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Each holder registers itself with the default EventBus when it is created and when it is
     * attached, and is unregistered when detached, so attached holders receive the Placeholder tick.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        // Helper methods to access inner class properties
        public TextView productText;
        TextView getProductText() { return productText; }

        public TextView unitText;
        TextView getUnitText() { return unitText; }

        public TextView priceText;
        TextView getPriceText() { return priceText; }

        public TextView originPriceText;
        TextView getOriginPriceText() { return originPriceText; }

        public ImageView icon;
        ImageView getIcon() { return icon; }

        public TextView discountText;
        TextView getDiscountText() { return discountText; }

        public TextView bestOfferText;
        TextView getBestOfferText() { return bestOfferText; }

        public TextView bestNormalText;
        TextView getBestNormalText() { return bestNormalText; }

        public TextView bestMediumText;
        TextView getBestMediumText() { return bestMediumText; }

        public TextView bestTodayText;
        TextView getBestTodayText() { return bestTodayText; }

        public LinearLayout downCountLayout;
        LinearLayout getDownCountLayout() { return downCountLayout; }

        public TextView downCountText;
        TextView getDownCountText() { return downCountText; }

        public long lastClickTime = 0;
        private long getLastClickTime() { return lastClickTime; }
        private void setLastClickTime(long clickTime) { this.lastClickTime = clickTime; }

        public ProductViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.img_angle);
            RelativeLayout bgView = itemView.findViewById(R.id.rl_bg);
            // TextView lines
            productText = itemView.findViewById(R.id.tv_product);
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

            // 监听倒计时事件
            EventBus.getDefault().register(this);

        }

        // 取消监听倒计时事件
        @Override
        public void finalize() throws Throwable {
            super.finalize();
            EventBus.getDefault().unregister(this);
        }

        /**
         * MAIN thread mode delivers the event on the Android main thread, which the setText calls
         * on downCountText need. Every attached holder updates its own text, whether or not its
         * countdown row is visible.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCountEvent(Placeholder event) {
            // With the config loaded the remaining time is computed at once; otherwise the config
            // is requested and the same computation runs in success, which reads appConfigVos
            // again and so depends on that request having filled it in. While the config is
            // missing each event sends another request, and an error leaves the text unchanged.
            if (UserManager.getInstance().appConfigVos != null) {
                long currentTimestamp = DateUtils.currentTimeMillis(); // 获取当前时间戳
                long register_time = UserManager.getInstance().getUser().getRegister_time(); //获取注册时间
                long register_limit_time =  UserManager.getInstance().appConfigVos.getActivity_time(); //获取限制时长
                // Register time plus activity length gives the end moment; subtracting now and
                // dividing by 1000 gives whole units left, truncated. For example register 0,
                // length 7,200,000 and now 3,000,000 give 4,200, shown as 01:10:00: hour 4200/3600
                // = 1, minute 600/60 = 10, second 600 % 60 = 0.
                long downCount = (register_time + register_limit_time - currentTimestamp) / 1000; // 以秒为单位

                // Zero or a negative result, once the end is reached or passed, shows 00:00:00.
                // Hours are not capped, so 360,000 left prints as 100:00:00 because %02d only
                // pads.
                if (downCount > 0) {
                    long hour = downCount / 3600;
                    long minute = (downCount - hour * 3600) / 60;
                    long second = (downCount - hour * 3600) % 60;
                    downCountText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second));
                } else {
                    downCountText.setText("00:00:00");
                }

            }else {
                UserManager.getInstance().requestAppConfig(new ApiCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void success(String response) {
                        // Same computation as the loaded-config branch, run once the requested
                        // config has arrived.
                        long currentTimestamp = DateUtils.currentTimeMillis(); // 获取当前时间戳
                        long register_time = UserManager.getInstance().getUser().getRegister_time(); //获取注册时间
                        long register_limit_time =  UserManager.getInstance().appConfigVos.getActivity_time(); //获取限制时长
                        long downCount = (register_time + register_limit_time - currentTimestamp) / 1000; // 以秒为单位

                        if (downCount > 0) {
                            long hour = downCount / 3600;
                            long minute = (downCount - hour * 3600) / 60;
                            long second = (downCount - hour * 3600) % 60;
                            downCountText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second));
                        } else {
                            downCountText.setText("00:00:00");
                        }
                    }
                });
            }

        }
    }
}
