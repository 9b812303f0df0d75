/*
 * Binds a list of Moment records into RecyclerView rows that show online state, name, age, like
 * and comment counts, an introduction, a poster avatar and a strip of one to four photos, and
 * passes taps to one registered listener. The header/footer base class calls createItemViewHolder
 * to inflate a row and bindItemViewHolder to fill it. UserViewHolder looks up every child view
 * once, so binding only sets text, visibility, activated state and image loads. Each bind first
 * hides every photo row, then shows the one row pair that matches the image count, layering a full
 * image over a placeholder loaded from the URL with a fixed suffix. All click handlers in a row
 * share one timestamp, so two handled taps on the same row must be more than a second apart.
 */
package app.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.MediaItem;
import app.chat.api.model.Moment;
import app.ui.list.HeaderFooterAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import com.rishabhharit.roundedimageview.RoundedImageView;
import com.tortaren.chat.R;
import com.tortaren.chat.main.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Items are Moment objects held by the base class; every position reported to the listener is the
 * position argument received when the row was last bound.
 */
public class UserListAdapter extends HeaderFooterAdapter<Moment> {

    /**
     * Read by the UserViewHolder constructor to build the three-column grid for the nested photo
     * list; image loads use the application context instead.
     */
    public Context context;
    /**
     * Receives every tap from every row; while it is null the handlers do nothing, and they do not
     * update the click timestamp either.
     */
    public OnItemClickListener listener;

    /**
     * The context must be set before any view holder is built, because the UserViewHolder
     * constructor reads it for its grid layout manager.
     */
    public UserListAdapter(Context context, ArrayList<Moment> users) {
        this.context = context;
        setItems(users);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; passing
        // the parent still lets the row root's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_list, parent, false);
        return new UserViewHolder(view);
    }

    /**
     * Every visibility is set again on each call because holders are recycled: a row that last
     * showed four photos must drop that layout before showing two. Click handlers are reset here
     * too, so each one closes over this call's position and holder.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position, Moment moment) {

        // The cast holds because createItemViewHolder always builds a UserViewHolder for item
        // rows.
        final UserViewHolder holder = (UserViewHolder) viewHolder;

        // Only 0 counts as offline; any other status value, including negatives, shows Online.
        if (moment.getOnline_status() == 0) {
            holder.stateText.setText("Offline");
        } else {
            holder.stateText.setText("Online");
        }

        // Both branches leave the distance view GONE; its text is only replaced when the distance
        // string is non-empty, so an empty distance keeps whatever text the recycled view held.
        if (moment.getDistance().length() > 0) {
            holder.distanceText.setVisibility(View.GONE);
            holder.distanceText.setText(moment.getDistance());
        } else {
            holder.distanceText.setVisibility(View.GONE);
        }

        holder.nameText.setText(moment.getNickname());
        // Concatenating with an empty string makes the value a String, so setText takes it as text
        // rather than as a resource id; the like and comment counts below use the same step.
        holder.ageText.setText(moment.getAge() + "");

        // A non-empty country is copied in, but the view is made INVISIBLE right after in every
        // case, so it keeps its space in the layout without showing.
        if (moment.getCountry() != null && moment.getCountry().length() > 0) {
            holder.countryText.setText(moment.getCountry());
        }
        holder.countryText.setVisibility(View.INVISIBLE);

        // The like view is activated only when islike equals 2 and cleared for any other value,
        // which also undoes the activated state a tap may have set on a recycled view.
        holder.likeText.setActivated(moment.getIslike() ==2);
        holder.likeText.setText(moment.getLikes() + "");
        holder.commentText.setText(moment.getComment() + "");
        // The age view is activated when sex equals 2 and cleared otherwise; any styling tied to
        // that state comes from the view's resources.
        holder.ageText.setActivated(moment.getSex() == 2);

        // Text is set before the check; an empty introduction hides the view so it takes no space.
        holder.introductionText.setText(moment.getIntroduction());
        if (moment.getIntroduction().length() <= 0) {
            holder.introductionText.setVisibility(View.GONE);
        } else {
            holder.introductionText.setVisibility(View.VISIBLE);
        }

        // The nested grid list and the avatar image are hidden on every bind, so their click
        // handlers below only fire if something else makes them visible.
        holder.photoList.setVisibility(View.GONE);

        holder.avatarImage.setVisibility(View.GONE);
        // All four photo rows and all four placeholder rows start hidden; the image-count branches
        // then turn on just the matching pair.
        holder.photoRow1.setVisibility(View.GONE);
        holder.photoRow2.setVisibility(View.GONE);
        holder.photoRow3.setVisibility(View.GONE);
        holder.photoRow4.setVisibility(View.GONE);


        holder.placeholderRow1.setVisibility(View.GONE);
        holder.placeholderRow2.setVisibility(View.GONE);
        holder.placeholderRow3.setVisibility(View.GONE);
        holder.placeholderRow4.setVisibility(View.GONE);


        // Used by the placeholder loads only: high priority plus a solid colour shown until each
        // one arrives. The full loads below use a cross-fade instead.
        RequestOptions options = new RequestOptions().priority(Priority.HIGH).placeholder(R.color.image_placeholder);


        // Counts are tested from largest down, so the first match wins: 6 images lands here and
        // shows images 0 to 3, 3 images skips to the next branch, 1 image falls through every test
        // to the final else, and 0 images hides the whole photo frame.
        if (moment.getImages().size() >= 4) {
            holder.photoPlaceholder.setVisibility(View.VISIBLE);

            holder.photoRow4.setVisibility(View.VISIBLE);

            holder.placeholderRow4.setVisibility(View.VISIBLE);

            // Placeholder layer: each cell loads its image URL with a fixed suffix appended, using
            // the shared options.
            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(0).getUrl() + "!20-20")
                    .apply(options)
                    .into(holder.placeholder4Image1);
            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(1).getUrl() + "!20-20")
                    .apply(options)
                    .into(holder.placeholder4Image2);

            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(2).getUrl() + "!20-20")
                    .apply(options)
                    .into(holder.placeholder4Image3);

            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(3).getUrl() + "!20-20")
                    .apply(options)
                    .into(holder.placeholder4Image4);

            // Full layer: the same four URLs unchanged, fading in over the placeholder cells once
            // loaded.
            Glide.with(MainApplication.getAppContext())
                    .load( moment.getImages().get(0).getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.photo4Image1);
            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(1).getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.photo4Image2);

            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(2).getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.photo4Image3);

            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(3).getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.photo4Image4);

        } else if (moment.getImages().size() >= 3) {
            // Exactly three images: the same pairing of placeholder row and photo row as above,
            // with cells 0 to 2.
            holder.photoPlaceholder.setVisibility(View.VISIBLE);

            holder.photoRow3.setVisibility(View.VISIBLE);

            holder.placeholderRow3.setVisibility(View.VISIBLE);

            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(0).getUrl() + "!20-20")
                    .apply(options)
                    .into(holder.placeholder3Image1);
            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(1).getUrl() + "!20-20")
                    .apply(options)
                    .into(holder.placeholder3Image2);
            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(2).getUrl() + "!20-20")
                    .apply(options)
                    .into(holder.placeholder3Image3);

            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(0).getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.photo3Image1);
            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(1).getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.photo3Image2);
            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(2).getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.photo3Image3);
        } else if (moment.getImages().size() >= 2) {
            // Exactly two images: cells 0 and 1 in both layers.
            holder.photoPlaceholder.setVisibility(View.VISIBLE);

            holder.photoRow2.setVisibility(View.VISIBLE);

            holder.placeholderRow2.setVisibility(View.VISIBLE);

            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(0).getUrl() + "!20-20")
                    .apply(options)
                    .into(holder.placeholder2Image1);
            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(1).getUrl() + "!20-20")
                    .apply(options)
                    .into(holder.placeholder2Image2);

            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(0).getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.photo2Image1);
            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(1).getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.photo2Image2);
        } else if (moment.getImages().size() < 1) {
            // No images: the frame around the rows is hidden; the rows themselves were already
            // hidden above.
            holder.photoPlaceholder.setVisibility(View.GONE);
        } else {
            // Reached only with exactly one image, since size 0 and sizes of two or more were all
            // taken earlier.
            holder.photoPlaceholder.setVisibility(View.VISIBLE);

            holder.photoRow1.setVisibility(View.VISIBLE);

            holder.placeholderRow1.setVisibility(View.VISIBLE);


            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(0).getUrl() + "!20-20")
                    .apply(options)
                    .into(holder.placeholder1Image);
            Glide.with(MainApplication.getAppContext())
                    .load(moment.getImages().get(0).getUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.photo1Image);
        }
        // Each handler below follows one pattern: ignore the tap when no listener is set, drop it
        // if it comes within 1000 ms of the last handled tap on this holder, else record the time
        // and report. After a handled tap at 5000, taps at 5800 or 6000 do nothing, while one at
        // 6001 goes through. Because the timestamp is shared, a photo tap also blocks a like tap
        // on the same row for that second.
        holder.photo4Image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    // The index passed matches the image this cell was loaded with, so the
                    // listener can find the same image in the moment.
                    listener.onPhotoClick(position, 0);
                }
            }
        });
        holder.photo4Image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onPhotoClick(position, 1);
                }
            }
        });
        holder.photo4Image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onPhotoClick(position, 2);
                }
            }
        });
        holder.photo4Image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onPhotoClick(position, 3);
                }
            }
        });

        // Cells in the three-image row report indices 0 to 2; handlers are attached even when this
        // row is hidden, and a hidden cell receives no taps.
        holder.photo3Image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onPhotoClick(position, 0);
                }
            }
        });
        holder.photo3Image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onPhotoClick(position, 1);
                }
            }
        });
        holder.photo3Image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onPhotoClick(position, 2);
                }
            }
        });
        holder.photo2Image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onPhotoClick(position, 0);
                }
            }
        });
        holder.photo2Image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onPhotoClick(position, 1);
                }
            }
        });
        // The single-image cell reports index 0, the one image the last branch loaded.
        holder.photo1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onPhotoClick(position, 0);
                }
            }
        });


            // The poster avatar loads on every bind, whatever the image count, with a default
            // avatar drawable shown while it loads.
            RequestOptions mRequestOptions =
                    new RequestOptions().placeholder(R.drawable.default_avatar).priority(Priority.HIGH);

            // The avatar URL gets its own fixed suffix appended before loading.
            Glide.with(MainApplication.getAppContext())
                    .load(moment.getAvatar_origin() + "!80-80")
                    .apply(mRequestOptions)
                    .into(holder.posterImage);

        // A tap anywhere on the row that no child with its own handler consumes reports the row
        // itself.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onItemClick(position);
                }
            }
        });

        // Reports photo index 0, the same callback a tap on the first photo cell gives.
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onPhotoClick(position, 0);
                }
            }
        });

        // Taps inside the nested grid pass the grid's own index through as the photo index and
        // share this row's debounce timestamp.
        holder.photoAdapter.setOnItemClickListener(new MomentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int photoPosition) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onPhotoClick(position, photoPosition);
                }
            }
        });

        holder.commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onCommentClick(position);
                }
            }
        });

        holder.likeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is marked activated at the start of every tap, before the listener and
                // timing checks, so it turns activated even when the tap is then dropped; the next
                // bind sets it again from islike.
                view.setActivated(true);
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onLikeClick(position);
                }
            }
        });

        // Say-hi and phone taps report only the row position; what they lead to is up to the
        // listener.
        holder.sayHiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onSayHiClick(position);
                }
            }
        });

        holder.phoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - holder.lastClickTime <= 1000) {
                        return;
                    } else {
                        holder.lastClickTime = nowTime;
                    }
                    listener.onPhoneClick(position);
                }
            }
        });
    }

    /**
     * Non-static so its constructor can read the adapter's context; each holder therefore keeps a
     * reference to its adapter.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {

        /**
         * Cells of the three- and four-image rows; a cell's place in its row matches the image
         * index loaded into it, starting from 0.
         */
        public final RoundedImageView photo3Image1;
        public final RoundedImageView photo3Image2;
        public final RoundedImageView photo3Image3;

        public final RoundedImageView photo4Image1;
        public final RoundedImageView photo4Image2;
        public final RoundedImageView photo4Image3;
        public final RoundedImageView photo4Image4;


        /**
         * Placeholder cells sit under the matching photo cells and receive the suffixed URLs.
         */
        public final RoundedImageView placeholder3Image1;

        public final RoundedImageView placeholder3Image2;

        public final RoundedImageView placeholder3Image3;

        public final RoundedImageView placeholder4Image1;

        public final RoundedImageView placeholder4Image2;

        public final RoundedImageView placeholder4Image3;

        public final RoundedImageView placeholder4Image4;
        public final TextView stateText;
        public final TextView distanceText;
        public final TextView ageText;
        public final TextView countryText;

        public final TextView nameText;

        /**
         * Hidden on every bind; if made visible it reports photo index 0 when tapped.
         */
        public final RoundedImageView avatarImage;

        /**
         * Three-column grid backed by photoAdapter; bind hides it each time.
         */
        public final RecyclerView photoList;

        /**
         * Built once per holder around the holder's own photos list.
         */
        public final MomentAdapter photoAdapter;
        public final TextView likeText;
        public final TextView commentText;
        public final TextView introductionText;

        /**
         * Rows are paired by number: for N images, up to 4, placeholderRowN and photoRowN are
         * shown together.
         */
        public final LinearLayout placeholderRow1;
        public final LinearLayout placeholderRow2;
        public final LinearLayout placeholderRow3;
        public final LinearLayout placeholderRow4;

        public final LinearLayout photoRow1;
        public final LinearLayout photoRow2;
        public final LinearLayout photoRow3;
        public final LinearLayout photoRow4;
        public final RoundedImageView photo1Image;
        public final RoundedImageView photo2Image1;
        public final RoundedImageView photo2Image2;

        public final RoundedImageView placeholder1Image;
        public final RoundedImageView placeholder2Image1;
        public final RoundedImageView placeholder2Image2;

        /**
         * Made visible whenever a moment has at least one image and hidden when it has none.
         */
        public final FrameLayout photoPlaceholder;

        public final TextView sayHiText;
        public final CircleImageView posterImage;
        public final ImageView phoneImage;


        // Time of the last handled click; clicks within one second of it are ignored
        public long lastClickTime = 0;

        public final ArrayList<MediaItem> photos = new ArrayList<>();

        /**
         * Looks up every child once so binding never calls findViewById; a layout without one of
         * these ids leaves that field null and fails at its first use in bind.
         */
        public UserViewHolder(View itemView) {
            super(itemView);

            FrameLayout photoFrame = itemView.findViewById(R.id.fl_photo);
            photoPlaceholder = itemView.findViewById(R.id.pl_photo);
            photoRow1 = itemView.findViewById(R.id.ll_1);
            photoRow2 = itemView.findViewById(R.id.ll_2);
            photoRow3 = itemView.findViewById(R.id.ll_3);
            photoRow4 = itemView.findViewById(R.id.ll_4);
            photo1Image = itemView.findViewById(R.id.img_1_01);
            photo2Image1 = itemView.findViewById(R.id.img_2_01);
            photo2Image2 = itemView.findViewById(R.id.img_2_02);
            photo3Image1 = itemView.findViewById(R.id.img_3_01);
            photo3Image2 = itemView.findViewById(R.id.img_3_02);
            photo3Image3 = itemView.findViewById(R.id.img_3_03);
            photo4Image1 = itemView.findViewById(R.id.img_4_01);
            photo4Image2 = itemView.findViewById(R.id.img_4_02);
            photo4Image3 = itemView.findViewById(R.id.img_4_03);
            photo4Image4 = itemView.findViewById(R.id.img_4_04);


            placeholderRow1 = itemView.findViewById(R.id.ll_1_placeholder);
            placeholderRow2 = itemView.findViewById(R.id.ll_2_placeholder);
            placeholderRow3 = itemView.findViewById(R.id.ll_3_placeholder);
            placeholderRow4 = itemView.findViewById(R.id.ll_4_placeholder);
            placeholder1Image = itemView.findViewById(R.id.img_1_01_placeholder);
            placeholder2Image1 = itemView.findViewById(R.id.img_2_01_placeholder);
            placeholder2Image2 = itemView.findViewById(R.id.img_2_02_placeholder);
            placeholder3Image1 = itemView.findViewById(R.id.img_3_01_placeholder);
            placeholder3Image2 = itemView.findViewById(R.id.img_3_02_placeholder);
            placeholder3Image3 = itemView.findViewById(R.id.img_3_03_placeholder);
            placeholder4Image1 = itemView.findViewById(R.id.img_4_01_placeholder);
            placeholder4Image2 = itemView.findViewById(R.id.img_4_02_placeholder);
            placeholder4Image3 = itemView.findViewById(R.id.img_4_03_placeholder);
            placeholder4Image4 = itemView.findViewById(R.id.img_4_04_placeholder);

            posterImage = itemView.findViewById(R.id.poster_image);
            stateText = itemView.findViewById(R.id.tv_state);
            distanceText = itemView.findViewById(R.id.tv_distance);
            nameText = itemView.findViewById(R.id.tv_name);
            ageText = itemView.findViewById(R.id.tv_age);

            countryText = itemView.findViewById(R.id.tv_country);
            introductionText = itemView.findViewById(R.id.tv_des);

            avatarImage = itemView.findViewById(R.id.img_poster);

            photoList = itemView.findViewById(R.id.rc_photo);
            // Reads the outer adapter's context, which is why the adapter's constructor sets it
            // first.
            photoList.setLayoutManager(new GridLayoutManager(context, 3));
            photoAdapter = new MomentAdapter(photos);
            photoList.setAdapter(photoAdapter);
            commentText = itemView.findViewById(R.id.tv_comment);
            likeText = itemView.findViewById(R.id.tv_heart);
            sayHiText = itemView.findViewById(R.id.tv_sayhi);
            phoneImage = itemView.findViewById(R.id.img_phone);
        }
    }

    /**
     * Handlers read the field at tap time, so a listener set or replaced here also takes effect
     * for rows already on screen.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        /**
         * userPosition is the row; photoPosition is the image index within that moment, 0 to 3 for
         * the fixed rows, 0 for the avatar, or the grid's own index for nested taps.
         */
        void onPhotoClick(int userPosition, int photoPosition);

        void onCommentClick(int position);

        void onLikeClick(int position);

        void onSayHiClick(int position);

        void onPhoneClick(int position);
    }
}
