/*
 * Lists icon items, each with a name, an image and a checker whose selected state marks the single
 * chosen row. A click records the row in selectedIndex and rebinds every row so the checker moves.
 * It then passes the position to an optional listener, throttled per holder to one call per
 * second.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.IconItem;

import com.bumptech.glide.Glide;
import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;

public class IconAdapter extends RecyclerView.Adapter {

    public ArrayList<IconItem> icons;
    public IconClickListener listener;

    /**
     * Starts at 0, so the first row shows as checked before any click. It is not reset when the
     * list changes, and an index beyond the list leaves no row checked.
     */
    public int selectedIndex = 0;

    public interface IconClickListener {
        void onItemClick(int index);
    }

    public void setListener(IconClickListener listener) {
        this.listener = listener;
    }

    public IconAdapter(ArrayList<IconItem> icons) {
        this.icons = icons;
    }

    public class IconHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public TextView nameText;
        public ImageView checkerImage;

        public long lastClickTime = 0;

        public IconHolder(View view) {
            super(view);
            iconImage = view.findViewById(R.id.img_icon);
            nameText = view.findViewById(R.id.tv_name);
            checkerImage = view.findViewById(R.id.img_checker);
        }
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        IconHolder vh = (IconHolder)holder;
        IconItem iconItem = icons.get(position);

        vh.nameText.setText(iconItem.getName());

        // Every bind sets the checker state explicitly, so a reused holder never keeps the check
        // from its previous row.
        if (selectedIndex == position) {
            vh.checkerImage.setSelected(true);
        } else {
            vh.checkerImage.setSelected(false);
        }

        Glide.with(MainApplication.getAppContext()).load(iconItem.getIcon()).into(vh.iconImage);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection moves and all rows rebind before the throttle check. A rapid
                // second click therefore still changes the checked row, even though the listener
                // is not called for it.
                selectedIndex = position;
                notifyDataSetChanged();
                //防止双击事件
                if (listener != null) {
                    // 两次点击之间的间隔须超过1000毫秒
                    if (System.currentTimeMillis()-vh.lastClickTime <= 1000L) {
                        return;
                    }
                    vh.lastClickTime = System.currentTimeMillis();
                    listener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        IconHolder holder = new IconHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xvmylgpuigfaaw, parent, false));
        return holder;
    }

}
