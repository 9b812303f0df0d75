/*
 * Shows card game results as rows of three columns. The winning column reads "Win" and is
 * activated, while the other two read "Fail". The first row also gets a tag image. Every click
 * rebinds the whole list, then reaches an optional listener at most once per second per holder.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.CardGameResult;

import com.tortaren.chat.R;

import java.util.ArrayList;

public class OutcomeAdapter extends RecyclerView.Adapter {

    public ArrayList<CardGameResult> items;
    public OutcomeClickListener listener;

    public interface OutcomeClickListener {
        void onItemClick(int pos);
    }

    public void setListener(OutcomeClickListener listener) {
        this.listener = listener;
    }

    public OutcomeAdapter(ArrayList<CardGameResult> items) {
        this.items = items;
    }

    public class OutcomeHolder extends RecyclerView.ViewHolder {
        public TextView firstText, secondText, thirdText;
        public ImageView newTagImage;

        public long lastClickTime = 0;

        public OutcomeHolder(View view) {
            super(view);
            firstText = view.findViewById(R.id.tv_item_1);
            secondText = view.findViewById(R.id.tv_item_2);
            thirdText = view.findViewById(R.id.tv_item_3);
            newTagImage = view.findViewById(R.id.img_new_tag);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        OutcomeHolder vh = (OutcomeHolder)holder;

        // Only position 0 shows the tag. INVISIBLE on the other rows keeps the tag's space in the
        // layout, unlike GONE.
        if (position == 0) {
            vh.newTagImage.setVisibility(View.VISIBLE);
        } else {
            vh.newTagImage.setVisibility(View.INVISIBLE);
        }


        // A winner of 2 gives "Fail", "Win", "Fail" with only the middle text activated. A value
        // outside 1 to 3 matches no case, so a reused holder keeps the texts and states of the row
        // it showed before.
        switch (items.get(position).getWinner()) {
            case 1:
                vh.firstText.setText("Win");
                vh.secondText.setText("Fail");
                vh.thirdText.setText("Fail");

                vh.firstText.setActivated(true);
                vh.secondText.setActivated(false);
                vh.thirdText.setActivated(false);
                break;

            case 2:
                vh.firstText.setText("Fail");
                vh.secondText.setText("Win");
                vh.thirdText.setText("Fail");

                vh.firstText.setActivated(false);
                vh.secondText.setActivated(true);
                vh.thirdText.setActivated(false);
                break;

            case 3:
                vh.firstText.setText("Fail");
                vh.secondText.setText("Fail");
                vh.thirdText.setText("Win");

                vh.firstText.setActivated(false);
                vh.secondText.setActivated(false);
                vh.thirdText.setActivated(true);
                break;
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止双击事件
                notifyDataSetChanged();
                // The notifyDataSetChanged above runs on every click, even when the listener is
                // missing or the throttle drops the click.
                if (listener != null) {
                    // 两次点击之间的间隔须超过1000毫秒
                    if (System.currentTimeMillis()-vh.lastClickTime <= 1000L) {
                        return;
                    }
                    // Clicks at 0 ms, 500 ms and 1100 ms call the listener for the first and
                    // third; the second returns without updating the timestamp.
                    vh.lastClickTime = System.currentTimeMillis();
                    listener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        OutcomeHolder holder = new OutcomeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unjkwhdeboulpvrvpllisds, parent, false));
        return holder;
    }

}
