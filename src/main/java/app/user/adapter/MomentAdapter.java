package app.user.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import c.d.a.g_2;
import c.d.a.j;
import c.d.a.p.o.q;
import c.d.a.t.h_2;

import app.chat.api.model.MediaItem;

import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;

/**
 * Each MediaItem is shown as one image row. The list is kept by reference, so callers must notify
 * this adapter after changing it.
 */
public class MomentAdapter extends RecyclerView.Adapter {

    public ArrayList<MediaItem> moments;
    public OnItemClickListener listener;

    public MomentAdapter(ArrayList<MediaItem> moments) {
        this.moments = moments;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tzekvykxkbzzsuyalnrri, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ImageViewHolder viewHolder = (ImageViewHolder) holder;
        MediaItem mediaItem = moments.get(position);

        final h_2 options = new h_2()
                .d(R.drawable.qbvmipckwimhltcteqvhlquth)
                .a(g_2.HIGH);
        // small thumbnail shown in the placeholder view while the larger image loads
        c.d.a.b_2.d(MainApplication.getAppContext())
                .a(mediaItem.getUrl() + "!20-20")
                .a(options)
                .a(c.d.a.p.q.f.c_2.d())
                .a(viewHolder.placeholderImage);
        // The main image is loaded from the same URL with the "!200-200" suffix into the main
        // image view.
        j<Drawable> builder = c.d.a.b_2.d(MainApplication.getAppContext())
                .a(mediaItem.getUrl() + "!200-200");
        builder.a(new c.d.a.t.g_2<Drawable>() {
            @Override
            public boolean a(q e, Object model, c.d.a.t.l.h_2<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean a(Drawable resource, Object model, c.d.a.t.l.h_2<Drawable> target, c.d.a.p.a_2 dataSource, boolean isFirstResource) {
                return false;
            }
        });
        builder.a(c.d.a.p.q.f.c_2.d())
                .a(viewHolder.image);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // ignore repeated clicks within one second
                    if (System.currentTimeMillis() - viewHolder.lastClickTime > 1000) {
                        viewHolder.lastClickTime = System.currentTimeMillis();
                        // position is the value captured at bind time and stays as it is until the
                        // holder is bound again.
                        listener.onItemClick(position);
                    }
                }
            }
        });
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView placeholderImage;
        public long lastClickTime = 0;

        public ImageViewHolder(View itemView) {
            super(itemView);
            placeholderImage = (ImageView) itemView.findViewById(R.id.poster_image_placeHolder);
            image = (ImageView) itemView.findViewById(R.id.poster_image);
        }

    }

    @Override
    public int getItemCount() {
        // The count is exactly the list size; this adapter has no header row, so positions match
        // list indexes.
        return moments.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

}
