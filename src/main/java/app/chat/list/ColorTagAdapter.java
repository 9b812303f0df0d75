/*
 * Renders each TagItem as a "# "-prefixed label whose first character carries a two-color gradient
 * span, cycling through six color pairs by row position. onBindViewHolder picks the pair, builds
 * the text with buildTagSpan, and wires a click that reports the row's position to the optional
 * ColorTagClickListener.
 */
package app.chat.list;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.TagItem;
import app.adapter.GradientTextSpan;

import com.tortaren.chat.R;

import java.util.ArrayList;

public class ColorTagAdapter extends RecyclerView.Adapter {

    public class ColorTagViewHolder extends RecyclerView.ViewHolder {

        public TextView tagView;

        public ColorTagViewHolder(View itemView, int type) {
            super(itemView);
            tagView = itemView.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Indexed in step with tagTextColors by position % 6, so both arrays must keep six entries;
     * for example position 7 uses index 1 of each array.
     */
    public String[] tagBackgroundColors = {
        "#FF8A00", "#FFD800", "#FF9A9A", "#98D93B", "#FF7FDC", "#00E4FF"
    };
    public String[] tagTextColors = {
        "#F85043", "#FFA24F", "#FF4F4F", "#6DAE11", "#FF0078", "#43A9F8"
    };

    public ArrayList<TagItem> items;
    public ColorTagClickListener clickListener;

    public ColorTagAdapter(ArrayList<TagItem> items) {
        this.items = items;
    }

    public void setOnColorTagClickListener(ColorTagClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ColorTagViewHolder viewHolder = (ColorTagViewHolder) holder;
        final TagItem item = items.get(position);

        // The background entry is passed as the gradient's start color and the text entry as its
        // end color; Color.parseColor throws IllegalArgumentException on a malformed string.
        viewHolder.tagView.setText(buildTagSpan("# " + item.getTitle(), Color.parseColor(tagBackgroundColors[position % 6]), Color.parseColor(tagTextColors[position % 6])));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound; with no listener set,
                // taps do nothing.
                if (clickListener != null) {
                    // 返回点击的标签项
                    clickListener.onColorTagClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mqjopvkcrugzil, parent, false);

        return new ColorTagViewHolder(itemView, viewType);
    }

    public interface ColorTagClickListener {
        void onColorTagClick(int position);
    }

    /**
     * Only the range 0 to 1 is spanned, so just the first character gets the gradient; tag must be
     * at least one character long or setSpan throws, which the adapter's "# " prefix satisfies.
     */
    public static SpannableStringBuilder buildTagSpan(String tag, int startColor, int endColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder(tag);
        builder.setSpan(new GradientTextSpan(startColor, endColor), 0 ,
                1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return  builder;
    }
}
