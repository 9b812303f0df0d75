/*
 * Binds income records to rows of text. The day, income, video time, gift income, chat-up message
 * and chat-up gift figures are shown as given. The earned value is converted with a rate from the
 * app configuration held by UserManager. Row clicks reach an optional listener, at most once per
 * second per holder.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.IncomeRecord;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;

import java.util.ArrayList;
import java.util.Locale;

public class IncomeAdapter extends RecyclerView.Adapter {

    public ArrayList<IncomeRecord> records;
    public IncomeClickListener listener;

    public interface IncomeClickListener {
        void onItemClick(int pos);
    }

    public void setListener(IncomeClickListener listener) {
        this.listener = listener;
    }

    public IncomeAdapter(ArrayList<IncomeRecord> records) {
        this.records = records;
    }

    public class IncomeHolder extends RecyclerView.ViewHolder {
        public TextView dateText, durationText, earnedText;
        public TextView diamondText, giftText, messageText, chatUpText;

        public long lastClickTime = 0;

        public IncomeHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tv_date);
            diamondText = view.findViewById(R.id.tv_diamond);
            durationText = view.findViewById(R.id.tv_duration);
            earnedText = view.findViewById(R.id.tv_earned);
            giftText = view.findViewById(R.id.tv_gift);
            messageText = view.findViewById(R.id.tv_message);
            chatUpText = view.findViewById(R.id.tv_chatup);
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        IncomeHolder vh = (IncomeHolder)holder;

        IncomeRecord record = records.get(position);

        // Multiplies by getRate_inr_to_usd from UserManager's appConfigVos, which must be loaded
        // before any row binds. For example, earned 100 at a rate of 0.012 gives 1.2.
        double income = record.getEarned() * UserManager.getInstance().appConfigVos.getRate_inr_to_usd();

        vh.dateText.setText(record.getDay());
        // The "$" is prepended to the record's income as given, with no conversion applied.
        vh.diamondText.setText(String.format(Locale.getDefault(), "$%s", record.getIncome()));
        // "%s" renders a null field as the text "null".
        vh.durationText.setText(String.format(Locale.getDefault(), "%s", record.getVideo_total_time()));
        // Rounded to two decimals in the device locale, so 1.2 prints as "$1.20", or as "$1,20"
        // where the comma is the decimal separator.
        vh.earnedText.setText(String.format(Locale.getDefault(), "$%.2f", income));

        vh.giftText.setText(String.format(Locale.getDefault(), "%s", record.getGift_income()));
        vh.messageText.setText(String.format(Locale.getDefault(), "%s", record.getChat_up_message()));
        vh.chatUpText.setText(String.format(Locale.getDefault(), "%s", record.getChat_up_gift()));

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止双击事件
                if (listener != null) {
                    // 两次点击之间的间隔须超过1000毫秒
                    if (System.currentTimeMillis()-vh.lastClickTime <= 1000L) {
                        return;
                    }
                    // With no listener the click is ignored and the timestamp stays unchanged; a
                    // dropped click does not move it either.
                    vh.lastClickTime = System.currentTimeMillis();
                    listener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        IncomeHolder holder = new IncomeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dfmdkcevzkczmzhancqyotis, parent, false));
        return holder;
    }

}
