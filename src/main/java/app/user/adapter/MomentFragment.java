/*
 * Shows a paged, pull-to-refresh feed of Moment entries through a UserListAdapter, with an
 * optional header row that tells the user how many of their posts are under review. A refresh
 * resets page to 1, reloads the first page and fetches the review count again. Load-more comes
 * from either the swipe layout or the endless scroll listener; it fetches the current page and
 * appends it, moving page forward only after a list is parsed. Row actions open profiles, image
 * previews, comments or calls, and a like updates the Moment in place. Comment counts stay in step
 * through an EventBus subscription that is active between onStart and onStop.
 */
package app.user.adapter;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.call.AnchorChatStarter;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.MediaItem;
import app.chat.api.model.Moment;
import app.dialog.ValueHolder;
import app.ui.BaseFragment;
import app.ui.GlideImageEngine;
import app.ui.list.EndlessScrollListener;

import app.http.HttpClient;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.profile.UserProfileActivity;
import com.tortaren.chat.main.social.MomentPostActivity;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class MomentFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    public SwipeToLoadLayout swipeLayout;
    public ImageView imgCamera;
    public RecyclerView recyclerView;
    public EndlessScrollListener scrollListener;
    public UserListAdapter adapter;
    public LinearLayout noDataLayout;

    /**
     * Next page to request; starts at 1 and goes back to 1 on refresh. If page is still 1 when a
     * response arrives, the list is replaced rather than extended.
     */
    public int page = 1;
    /**
     * Shared by reference with the adapter, so each change here must be followed by an adapter
     * notify call. While a header is set, an adapter position is the list index plus one.
     */
    public ArrayList<Moment> moments = new ArrayList<>();

    @Override
    public void readArguments(Bundle arguments) {

    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.img_camera) {
            // Users with sex 2 who are not VIP (is_vip other than 1) go to the VIP recharge page
            // with request code 2048 instead of the post screen.
            if (UserManager.getInstance().getUser().getIs_vip() != 1 && UserManager.getInstance().getUser().getSex() == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("start_act_data_two", "Only VIP users can publish messages");
                FragmentHostActivity.startPageForResult(getContext(), FragmentHostActivity.PageType.RechargeVIP5, bundle, 2048);
                return;
            }
            // Users with sex 1 whose is_zhubo is not 2 get a tip page instead. Only users who pass
            // both checks reach the post screen.
            if (UserManager.getInstance().getUser().getSex() == 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_tiprelease", "You need to be an anchor to post news!");
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);
                return;
            }
            openActivity(getContext(), MomentPostActivity.class);
        }
    }

    public final void showUnderReviewTip(RecyclerView recyclerView, String total) {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.pxacpgotygsheozkysrrbbz, recyclerView, false);
        TextView tvTip = headerView.findViewById(R.id.tv_tip);
        String text = "You have " + total + " message under review";
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan spanColor = new ForegroundColorSpan(Color.parseColor("#FF7270"));
        // The span starts at index 9, the length of the fixed prefix "You have ", and covers
        // exactly the count digits. For example, total "12" colors indices 9 to 11, that is, the
        // "12".
        spannableString.setSpan(spanColor, 9, total.length() + 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvTip.setText(spannableString);
        // Replaces any current header, which from then on shifts every moment's adapter position
        // by one.
        adapter.setHeader(headerView);
    }

    /**
     * Fetches how many of the current user's posts are under review, then sets or clears the
     * header. The optional callback hears of the error, the finish and the success, with success
     * reported only after the header is updated.
     */
    public final void loadUnderReview(final ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        HttpClient.get("https://api.chatservice.example/moment/getUnderReview", request, new ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onFinshed() {
                if (callback != null) {
                    callback.onFinshed();
                }
            }

            @Override
            public void success(String response) {
                int number = ResponseParser.getTotal(response);
                // A count of zero or less removes the header, so the feed starts directly with the
                // first moment.
                if (number > 0) {
                    showUnderReviewTip(recyclerView, "" + number);
                } else {
                    adapter.setHeader((View) null);
                }
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * Posts a like for one moment on behalf of the current user and hands the raw response to the
     * callback, which interprets the like status itself.
     */
    public final void likeMoment(String momentId, final ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("moment_id", momentId);
        HttpClient.post("https://api.chatservice.example/moment/like", request, new ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onFinshed() {
                super.onFinshed();
                if (callback != null) {
                    callback.onFinshed();
                }
            }

            @Override
            public void success(String response) {
                ResponseParser.getLikeStatus(response);
                if (callback != null) {
                    callback.success(response);
                }
            }
        });
    }

    /**
     * Requests whatever page page holds. On refresh, page is set to 1 first and the scroll
     * listener is reset so its load-more can fire again from the top.
     */
    public final void loadMoments(boolean isRefresh) {
        if (isRefresh) {
            page = 1;
            scrollListener.reset(0, true, 1);
        }
        ApiRequest request = new ApiRequest();
        request.addParam("page", page);
        request.addParam("sex", UserManager.getInstance().getUser().getSex());
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        HttpClient.get("https://api.chatservice.example/moment/getMoment", request, new ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFinshed() {
                // Shows the empty view only when the list holds no moments, and stops both swipe
                // spinners, whichever one started this load.
                if (moments.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.INVISIBLE);
                }
                swipeLayout.setLoadingMore(false);
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void success(String response) {
                // This local list hides the field of the same name; MomentFragment.this.moments is
                // the list the adapter shows. A null result leaves both the list and page
                // unchanged, so the next load asks for the same page again.
                ArrayList<Moment> moments = ResponseParser.getMoments(response);
                if (moments != null) {
                    if (page == 1) {
                        MomentFragment.this.moments.clear();
                        // Notifying right after the clear keeps the adapter's count in line with
                        // the emptied list before the new items are inserted.
                        adapter.notifyDataSetChanged();
                    }
                    // Example: with 10 moments already shown and a header present, 5 new ones give
                    // start 11, so adapter positions 11 to 15 are reported as inserted.
                    int start = MomentFragment.this.moments.size();
                    MomentFragment.this.moments.addAll(moments);
                    // the header row shifts all item positions by one
                    if (adapter.getHeader() != null) {
                        start++;
                    }
                    adapter.notifyItemRangeInserted(start, moments.size());
                    // Advanced only after a page has been parsed, so a failed request leaves the
                    // same page to be asked for again.
                    page++;
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        loadMoments(false);
    }

    @Override
    public void onRefresh() {
        // A refresh reloads both the first page of moments and the under-review header, as two
        // independent requests.
        loadMoments(true);
        loadUnderReview(null);
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        autoRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.cfcahqikxtypdvoxllps;
    }

    @Override
    public void initViews() {
        noDataLayout = findView(R.id.ll_no_data);
        imgCamera = findView(R.id.img_camera);
        imgCamera.setOnClickListener(this);

        swipeLayout = findView(R.id.swipeToLoadLayout);
        recyclerView = findView(R.id.swipe_target);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        scrollListener = new EndlessScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int totalItemsCount) {
                // Loads more only while the count the scroll listener reports is below page + 1.
                // For example, with page 3, counts up to 3 trigger a load and a count of 4 does
                // not.
                if (totalItemsCount < page + 1) {
                    loadMoments(false);
                }
            }

        };

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        // The adapter gets this fragment's own list instance, so the in-place edits below show
        // once the matching notify call is made.
        adapter = new UserListAdapter(getActivity(), moments);
        adapter.setListener(new UserListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int pos) {
                final Moment moment = moments.get(pos);
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_user_idrelease", moment.getUser_id());
                openActivity(getContext(), UserProfileActivity.class, bundle);
            }

            @Override
            public void onPhotoClick(int pos, int index) {
                Moment moment = moments.get(pos);
                // A moment without images opens no preview, and an index past the last image falls
                // back to the first image.
                if (moment.getImages().size() <= 0) {
                    return;
                }
                List<LocalMedia> selectList = new ArrayList<>();
                if (index >= moment.getImages().size()) {
                    index = 0;
                }
                for (int i = 0; i < moment.getImages().size(); i++) {
                    MediaItem mediaItem = moment.getImages().get(i);
                    LocalMedia media = new LocalMedia();
                    media.setPath(mediaItem.getUrl());
                    selectList.add(media);
                }
                // 预览图片
                PictureSelector.create(getActivity())
                        .themeStyle(R.style.picture_default_style)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideImageEngine.getInstance())
                        .openExternalPreview(index, selectList);
                PictureSelectionConfig.getInstance().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }

            @Override
            public void onPhoneClick(int pos) {
                Moment moment = moments.get(pos);
                // A call_start log entry naming the moment's author is posted before the call
                // starts.
                UserManager.getInstance().postLog("call_start", moment.getUser_id(), null);
                AnchorChatStarter starter = new AnchorChatStarter();
                // Casts the host activity to MainActivity, so the phone action needs this fragment
                // to be hosted there.
                starter.setActivity(((MainActivity) getActivity()));
                starter.start(moment.getUser_id());
            }

            @Override
            public void onSayHiClick(int pos) {
                Moment moment = moments.get(pos);
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_user_idrelease", moment.getUser_id());
                openActivity(getContext(), UserProfileActivity.class, bundle);
            }

            @Override
            public void onCommentClick(int pos) {
                Moment moment = moments.get(pos);
                Bundle bundle = new Bundle();
                bundle.putString("start_act_data", moment.getMoment_id());
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.NPBX, bundle);
            }

            @Override
            public void onLikeClick(final int pos) {
                final Moment moment = moments.get(pos);
                // An islike value of 2 marks a moment this user has already liked, so the request
                // is sent only when it is not 2.
                if (moment.getIslike() != 2) {
                    likeMoment(moment.getMoment_id(), new ApiCallback() {
                        @Override
                        public void success(String response) {
                            int status = ResponseParser.getLikeStatus(response);
                            // Status 1 adds one like locally, marks the moment as liked and
                            // refreshes its row, at pos + 1 when a header sits above it. Any other
                            // status lowers the count by one, floored at zero, and does not
                            // refresh the row.
                            if (status == 1) {
                                moment.setLikes(moment.getLikes() + 1);
                                moment.setIslike(2);
                                if (adapter.getHeader() != null) {
                                    adapter.notifyItemChanged(pos + 1);
                                } else {
                                    adapter.notifyItemChanged(pos);
                                }
                            } else {
                                int likes = moment.getLikes() - 1;
                                if (likes <= 0) {
                                    likes = 0;
                                }
                                moment.setLikes(likes);
                            }
                        }
                    });
                }
            }

        });
        recyclerView.setAdapter(adapter);
    }

    public final void autoRefresh() {
        // Turns on the swipe layout's refreshing state 300 ms later on the UI thread. The reload
        // itself is left to the layout's refresh listener, which is this fragment.
        swipeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        }, 300);
    }

    public void scrollToTopAndRefresh() {
        if (moments.size() > 0) {
            recyclerView.scrollToPosition(0);
        }
        autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddCommentEvent(ValueHolder value) {
        // With no moments loaded there is no row to update.
        if (moments == null || moments.size() <= 0) {
            return;
        }
        int pos = 0;
        // Finds the moment whose id equals the event value and adds one to its comment count. Its
        // row is then refreshed, shifted by one while a header is shown.
        for (int i = 0; i < moments.size(); i++) {
            Moment moment = moments.get(i);
            if (moment.getMoment_id().equals(value.getValue())) {
                moment.setComment(moment.getComment() + 1);
                pos = i;
                break;
            }
        }
        if (adapter.getHeader() != null) {
            pos++;
        }
        adapter.notifyItemChanged(pos);
    }

    @Override
    public void onPermissionResult(int activityId, boolean active) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment receives comment events only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
