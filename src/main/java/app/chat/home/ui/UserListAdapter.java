/*
 * Binds UserProfile items to card views in a RecyclerView through the HeaderFooterAdapter base.
 * Items flagged isGame show only a fixed poster drawable and a click target; other items show
 * status, distance, name, age, place, VIP mark, introduction and a call icon, with a tiny avatar
 * variant loaded beneath the full avatar. Because holders are recycled, each bind resets
 * visibility and image loads itself. Taps go to the optional ItemClickListener, debounced per
 * holder so an accepted tap blocks further taps on that card for one second.
 */
package app.chat.home.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import app.chat.api.model.UserProfile;
import app.ui.list.HeaderFooterAdapter;

import com.rishabhharit.roundedimageview.RoundedImageView;
import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.widget.AnimatedView;
import com.tortaren.chat.widget.AspectRatioFrameLayout;

import java.util.ArrayList;

public class UserListAdapter extends HeaderFooterAdapter<UserProfile> {

    /**
     * Null by default; every click handler checks it and does nothing while it is unset. Handlers
     * read the field at click time, so reassigning it also affects rows already bound.
     */
    public ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * onItemClick is for taps on the whole card and onPhoneClick for the call icon; both receive
     * the position captured when the row was bound, not one re-read at click time.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
        void onPhoneClick(int position);
    }

    public UserListAdapter(ArrayList<UserProfile> items) {
        setItems(items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,  int viewType) {
        // attachToRoot is false so the RecyclerView, not the inflater, adds the view, while the
        // parent still supplies layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wqspfnelyjoktbmye, parent, false);
        return new UserViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder,  final int position, UserProfile item) {
        // Any other holder type is left untouched.
        if (holder instanceof UserViewHolder) {
            final UserViewHolder viewHolder = (UserViewHolder) holder;

            // Game tiles: text and icons go INVISIBLE, keeping their layout space, and the method
            // returns before any user field is read.
            if (item.isGame) {
                viewHolder.stateText.setVisibility(View.INVISIBLE);
                viewHolder.distanceText.setVisibility(View.INVISIBLE);
                viewHolder.nameText.setVisibility(View.INVISIBLE);
                viewHolder.ageText.setVisibility(View.INVISIBLE);
                viewHolder.countryText.setVisibility(View.INVISIBLE);
                viewHolder.vipIcon.setVisibility(View.INVISIBLE);
                viewHolder.langText.setVisibility(View.INVISIBLE);
                viewHolder.phoneIcon.setVisibility(View.INVISIBLE);

                // Cancels any avatar requests a recycled holder still has on both image views, so
                // a late load cannot replace the fixed drawable set next.
                Glide.with(MainApplication.getAppContext()).clear(viewHolder.placeholderImage);
                Glide.with(MainApplication.getAppContext()).clear(viewHolder.posterImage);
                viewHolder.posterImage.setImageDrawable(MainApplication.getInstance().getDrawable(R.drawable.qbvmipckwimhltcteqvhlquth));


                // Game tiles wire only the card click, with the same one-second guard as user
                // cards.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Ignore clicks within one second of the previous one
                            if (System.currentTimeMillis() - viewHolder.lastClickTime <= 1000) {
                                return;
                            }
                            viewHolder.lastClickTime = System.currentTimeMillis();
                            listener.onItemClick(position);
                        }
                    }
                });
                return;
            }
            // Restores everything a game bind or an earlier user bind may have hidden; without
            // this a recycled holder would keep those views hidden for a normal user.
            viewHolder.stateText.setVisibility(View.VISIBLE);
            viewHolder.distanceText.setVisibility(View.VISIBLE);
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.ageText.setVisibility(View.VISIBLE);
            viewHolder.countryText.setVisibility(View.VISIBLE);
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
            viewHolder.langText.setVisibility(View.VISIBLE);
            viewHolder.phoneIcon.setVisibility(View.VISIBLE);

            // Any status other than 0 counts as online.
            if (item.getOnline_status() == 0) {
                viewHolder.stateText.setText("Offline");
            } else {
                viewHolder.stateText.setText("Online");
            }

            // An empty distance hides the field with GONE so the row closes up; getDistance must
            // not return null here.
            if (item.getDistance().length() > 0) {
                viewHolder.distanceText.setText(item.getDistance());
            } else {
                viewHolder.distanceText.setVisibility(View.GONE);
            }

            viewHolder.nameText.setText(item.getNickname());

            // The empty-string prefix turns the age into text before it is set.
            viewHolder.ageText.setText("" + item.getAge());

            // Region wins over country; only when both are null or empty is the field made
            // INVISIBLE.
            if (item.getRegion() != null && item.getRegion().length() > 0) {
                viewHolder.countryText.setText(item.getRegion());
            } else if (item.getCountry() != null && item.getCountry().length() > 0) {
                viewHolder.countryText.setText(item.getCountry());
            } else {
                viewHolder.countryText.setVisibility(View.INVISIBLE);
            }

            // The icon stays visible only when is_vip is exactly 1.
            if (item.getIs_vip() != 1) {
                viewHolder.vipIcon.setVisibility(View.INVISIBLE);
            }

            // Activated only when sex is 2, leaving the look to the view's state-based resources.
            viewHolder.ageText.setActivated(item.getSex() == 2);

            // An empty introduction removes the field with GONE; a null one would throw here.
            if (item.getIntroduction().length() <= 0) {
                viewHolder.langText.setVisibility(View.GONE);
            } else {
                viewHolder.langText.setText(item.getIntroduction());
            }

            // Small version of the original avatar for the placeholder view
            RequestOptions options = new RequestOptions().placeholder(R.color.lgj).priority(Priority.HIGH);
            // High priority and a solid colour placeholder while loading; the suffix is appended
            // to the original avatar URL, and the result cross-fades into the placeholder view.
            RequestBuilder<Drawable> requestBuilder = Glide.with(MainApplication.getAppContext()).load(item.getAvatar_origin() + "!20-20").apply(options);
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            requestBuilder.into(viewHolder.placeholderImage);


            // The full avatar loads into posterImage as a separate request, so the small image
            // shows until this one finishes.
            requestBuilder = Glide.with(MainApplication.getAppContext()).load(item.getAvatar());

            // Both callbacks return false, which lets Glide go on to set the image and handle
            // failure itself.
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });

            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            requestBuilder.into(viewHolder.posterImage);

            // Example of the one-second guard: a tap at 5000 ms is accepted and stored, one at
            // 5800 is dropped because 800 is within 1000, and one at 6001 is accepted; a gap of
            // exactly 1000 is still dropped.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (System.currentTimeMillis() - viewHolder.lastClickTime <= 1000) {
                            return;
                        }
                        viewHolder.lastClickTime = System.currentTimeMillis();
                        listener.onItemClick(position);
                    }
                }
            });

            // Shares lastClickTime with the card listener, so a card tap blocks the phone icon for
            // a second, and the other way round.
            viewHolder.phoneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (System.currentTimeMillis() - viewHolder.lastClickTime <= 1000) {
                            return;
                        }
                        viewHolder.lastClickTime = System.currentTimeMillis();
                        listener.onPhoneClick(position);
                    }
                }
            });
        }
    }

    /**
     * Caches the card's child views once per holder; lastClickTime lives here, so the debounce
     * carries over when the holder is recycled for another item.
     */
    public class UserViewHolder extends HeaderViewHolder {
        private final RoundedImageView placeholderImage;
        private final RoundedImageView posterImage;
        private final ImageView vipIcon;
        private final TextView stateText;
        private final TextView distanceText;
        private final TextView nameText;
        private final TextView ageText;
        private final TextView countryText;
        private final TextView langText;
        private final ImageView phoneIcon;
        private final AnimatedView ltvView;
        private long lastClickTime = 0;

        public UserViewHolder(View itemView) {
            super(itemView);

            AspectRatioFrameLayout frameLayout = itemView.findViewById(R.id.sfl_root);

            placeholderImage = itemView.findViewById(R.id.poster_image_placeHolder);
            posterImage = itemView.findViewById(R.id.poster_image);
            vipIcon = itemView.findViewById(R.id.icon_vip);

            stateText = itemView.findViewById(R.id.tv_state);
            distanceText = itemView.findViewById(R.id.tv_distance);
            nameText = itemView.findViewById(R.id.tv_name);
            ageText = itemView.findViewById(R.id.tv_age);
            countryText = itemView.findViewById(R.id.tv_country);
            langText = itemView.findViewById(R.id.tv_lang);

            // The animated view is driven by onResume and onPause rather than by binding.
            ltvView = itemView.findViewById(R.id.ltv);
            phoneIcon = itemView.findViewById(R.id.img_phone);
        }

        /**
         * Stops before starting so every call restarts the animation from a stopped state.
         */
        public void onResume() {
            this.ltvView.stopAnimation();
            this.ltvView.startAnimation();
        }

        /**
         * Only stops the animation; onResume is what starts it again.
         */
        public void onPause() {
            this.ltvView.stopAnimation();
        }
    }

}
