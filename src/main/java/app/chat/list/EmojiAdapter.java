/*
 * Shows a list of strings as text rows and reports the tapped row's position to an optional
 * listener. The caller's list is kept as is, not copied, so later changes to it need a notify call
 * to appear.
 */
package app.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ItemClickListener listener;
    public List<String> items;

    public EmojiAdapter(List<String> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates EmojiViewHolder.
        EmojiViewHolder viewHolder = (EmojiViewHolder) holder;

        String item = items.get(position);
        viewHolder.label.setText(item);

        // The listener is read at click time, so it can be set after binding. A null listener
        // makes clicks do nothing. The reported position is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.evjniodpzuljwewryvkia, parent, false);
        return new EmojiViewHolder(itemView);
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_emoji);
        }
    }

    public interface ItemClickListener {

        void onItemClick(int position);
    }
}
