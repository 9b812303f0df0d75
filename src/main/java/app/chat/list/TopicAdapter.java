/*
 * Shows topic strings in a RecyclerView, one item_topic row each, and reports a tapped row's
 * adapter position to an optional listener. onCreateViewHolder inflates a row and TopicHolder
 * keeps its text view. onBindViewHolder writes the string and attaches a new click handler on
 * every bind.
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

public class TopicAdapter extends RecyclerView.Adapter{

    /**
     * This is the caller's list, not a copy; TopicListFragment passes in the same list it fills.
     */
    private List<String> topics;
    private TopicClickListener listener;

    public void setListener(TopicClickListener listener) {
        this.listener = listener;
    }

    public TopicAdapter(List<String> topics) {
        this.topics = topics;
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic, parent, false);
        return new TopicHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TopicHolder myViewHolder = (TopicHolder) holder;
        String topic = topics.get(position);
        myViewHolder.topicText.setText(topic);
        // Taps are not rate-limited here, so each tap calls the listener if one is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    class TopicHolder extends RecyclerView.ViewHolder {
        private TextView topicText;
        public TopicHolder(@NonNull View itemView) {
            super(itemView);
            topicText = itemView.findViewById(R.id.tv_topic);
        }
    }


    /**
     * The position is an index into the topics list, which the listener can use to read the tapped
     * string.
     */
    public interface TopicClickListener {
        void onItemClick(int position);
    }

}
