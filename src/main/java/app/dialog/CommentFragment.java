/*
 * Shows the comments on one moment, with paged loading, a reply box that follows the soft
 * keyboard, liking and posting. readArguments takes the moment id, initViews builds the list,
 * adapter and listeners, and loadData fetches page 1. Tapping a comment sets replyId and
 * replyPosition and opens the keyboard. The layout listener sees the keyboard grow, lifts the
 * input container and scrolls the tapped comment into view, and a shrinking keyboard resets the
 * input and the reply target. A successful post clears the input, posts the moment id on EventBus
 * and reloads from page 1, sharing page, comments and replyId with the loader.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.widget.CachedHeightLayoutManager;

import app.ui.BaseFragment;
import app.ui.list.EndlessScrollListener;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.Review;
import app.chat.api.model.ReviewPage;
import app.util.KeyboardUtil;
import app.util.ToastUtils;
import app.http.HttpClient;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CommentFragment extends BaseFragment {

    public String momentId;
    /**
     * Cleared by resetInput and by the post's onFinshed. While it is null, postComment sends no
     * review_id.
     */
    public String replyId;  //评论二级留言时有值
    public View rootView;
    public LinearLayout containerLayout;
    public EditText commentInput;
    public RelativeLayout inputContainer;
    public TextView commentCountText;
    public TextView sendButton;
    public RecyclerView commentList;
    public CommentAdapter commentAdapter;
    public LinearLayout noDataLayout;
    public ArrayList<Review> comments = new ArrayList<>();
    /**
     * Keyboard height from the previous layout pass. Each pass compares against it to tell whether
     * the keyboard grew or shrank.
     */
    public int previousKeyboardHeight = 0;
    /**
     * Computed once, when the fragment object is constructed, from whichever activity is current
     * then. It is 0 if there is no current activity or no navigation bar view is found.
     */
    public int navBarHeight = getNavigationBarHeight(MainApplication.getInstance());
    /**
     * Time of the last accepted send-button tap. Taps within 1000 ms of it are dropped.
     */
    public long lastSendTime = 0;
    public CachedHeightLayoutManager layoutManager;
    /**
     * Pixels added to the scroll target in adjustInputPosition. Every item tap sets it to 0.
     */
    public int replyOffset = 0;
    /**
     * Adapter position of the tapped comment, used by adjustInputPosition to compute how far to
     * scroll.
     */
    public int replyPosition = 0;
    /**
     * Next page number to request. loadComments(true) resets it to 1, and each non-empty response
     * advances it by one.
     */
    public int page = 1;
    public ProgressDialog progressDialog;


    public static CommentFragment newInstance(Bundle bundle) {
        CommentFragment commentFragment = new CommentFragment();
        commentFragment.setArguments(bundle);
        return commentFragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        if (bundle != null) {
            // Only the moment id is read. It is sent with every load, post and like request.
            momentId = bundle.getString("start_act_data");
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
    }

    @Override
    public void onViewClick(View view) {
        if (view.getId() == R.id.img_close) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        loadComments(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vhljfbmaesznxruqmujfsx;
    }

    @Override
    public void initViews() {
        noDataLayout = findView(R.id.ll_no_data);
        rootView = findView(R.id.fl_root);
        containerLayout = findView(R.id.ll_container);
        commentCountText = findView(R.id.tv_comment_count);
        commentInput = findView(R.id.inputComment);
        sendButton = findView(R.id.tv_send);
        inputContainer = findView(R.id.input_container);

        findView(R.id.img_close).setOnClickListener(this);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Posting");

        //comment list
        commentList = findView(R.id.rc_comment);
        layoutManager = new CachedHeightLayoutManager(getContext());
        commentList.setLayoutManager(layoutManager);


        loadMoreListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemCount) {
                // Another page is requested only while the item count is below page + 1. For
                // example, with page 2 and 10 items loaded, 10 < 3 is false and no request is
                // made.
                if (totalItemCount < page + 1) {
                    loadComments(false); //load more
                }
            }
        };

        commentAdapter = new CommentAdapter(comments);
        commentAdapter.setListener(new CommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Review review = comments.get(position);
                //二级评论
                replyId = (review.getReview_father_id() > 0 ? ("" + review.getReview_father_id()) : review.getReview_id());
                replyPosition = position;
                replyOffset = 0;
                commentInput.setHint(String.format(Locale.getDefault(), "@%s", review.getNickname()));
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                // The keyboard is shown 100 ms after focus is requested. Its appearance then
                // triggers the layout listener that lifts the input.
                commentInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtil.showSoftInput(commentInput, 1);
                    }
                }, 100);
            }

            @Override
            public void onLikeClick(int position) {
                Review review = comments.get(position);
                // Is_like 2 is the value the success path sets after a like. A comment already
                // marked 2 sends no request.
                if (review.getIs_like() == 2) {
                    return;
                }
                likeComment(review.getReview_id(), new ApiCallback() {
                    @Override
                    public void success(String ret) {
                        // A status of 1 counts the like locally, marks it and redraws the row. Any
                        // other status lowers the count by one, floored at 0.
                        int status = ResponseParser.getLikeStatus(ret);
                        if (status == 1) {
                            review.setLikes(review.getLikes() + 1);
                            review.setIs_like(2);
                            commentAdapter.notifyItemChanged(position);
                        } else {
                            int like = review.getLikes() - 1;
                            if (like <= 0) like = 0;
                            review.setLikes(like);
                        }
                    }
                });
            }
        });
        commentList.setAdapter(commentAdapter);
        commentList.addOnScrollListener(loadMoreListener);

        //listener
        setupListeners();
    }

    public EndlessScrollListener loadMoreListener;

    public void setupListeners() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int bottom = rect.bottom;
                // Keyboard height is the root view height minus the visible frame's bottom minus
                // the navigation bar height. For example, 2000 - 1200 - 100 = 700. A rise lifts
                // the input, a fall resets it, and an equal height does nothing.
                int keyboardHeight = rootView.getRootView().getHeight() - bottom - navBarHeight;

                if (keyboardHeight > previousKeyboardHeight) {
                    adjustInputPosition(keyboardHeight, bottom);
                } else if (keyboardHeight < previousKeyboardHeight) {
                    resetInput();
                }
                // Stored on every pass, so only a change in height moves the input.
                previousKeyboardHeight = keyboardHeight;
            }
        });

        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitComment();
                    return true;
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted tap are ignored. The IME send action
                // calls submitComment without this check.
                if (System.currentTimeMillis() - lastSendTime <= 1000) {
                    return;
                }
                lastSendTime = System.currentTimeMillis();
                submitComment();
            }
        });
    }

    public void adjustInputPosition(int keyboardHeight, final int bottom) {
        // Animates the change, then lifts the container by setting its bottom margin to the
        // keyboard height. The container's layout params must be FrameLayout params, or the cast
        // throws.
        TransitionManager.beginDelayedTransition((ViewGroup) rootView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
        params.bottomMargin = keyboardHeight;
        containerLayout.setLayoutParams(params);

        // Waits 50 ms for the new layout, then scrolls by getHeightBefore(replyPosition + 1) plus
        // replyOffset, minus the visible bottom, plus the input height, minus the current scroll
        // offset. For example, 900 + 0 - 1200 + 150 - 0 = -150 scrolls up 150 px.
        commentList.postDelayed(new Runnable() {
            @Override
            public void run() {
                int computed = layoutManager.getHeightBefore(replyPosition + 1) +
                        replyOffset - bottom + inputContainer.getHeight() - commentList.computeVerticalScrollOffset();

                // 滚动以确保评论区域的可见性
                commentList.smoothScrollBy(
                        0,
                        computed
                );
            }
        }, 50);
    }

    public final void submitComment() {
        // Users whose is_vip is anything but 1 are sent to the VIP recharge page with a message,
        // and nothing is posted. For VIP users, empty text only shows a toast.
        if (UserManager.getInstance().getUser().getIs_vip() != 1) {
            Bundle bundle = new Bundle();
            bundle.putString("start_act_data_two", "Only VIP users can publish comment");
            FragmentHostActivity.startPage(getContext(),
                    FragmentHostActivity.PageType.RechargeVIP5, bundle);
            return;
        }


        if (commentInput.getText().toString().length() > 0) {
            postComment(replyId);
        } else {
            ToastUtils.showToast("You should type in something to post", 1);
        }
    }

    public final void postComment(String replyId) {
        // Stays visible until onFinshed dismisses it. That same callback also clears replyId.
        progressDialog.show();

        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("moment_id", momentId);
        // Without a reply target, the comment is posted at top level of the moment.
        if (replyId != null) {
            request.addParam("review_id", replyId);
        }
        request.addParam("content", commentInput.getText().toString());

        HttpClient.post("https://api.app-backend.example/moment/comment", request, new ApiCallback() {
            @Override
            public void success(String ret) {
                ToastUtils.showToast("Post Successful", 1);
                commentInput.setText("");
                // Other subscribers receive the moment id wrapped in a ValueHolder. The list then
                // reloads from page 1.
                EventBus.getDefault().post(new ValueHolder(momentId));
                loadComments(true);
            }

            @Override
            public void onError(int errorCode, String error) {
                super.onError(errorCode, error);
                Bundle bundle = new Bundle();
                // A failure opens the tip page with the error text appended to the message.
                bundle.putString("hy_pk_tiprelease", "post failed ," + error);
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);
            }

            @Override
            public void onFinshed() {
                super.onFinshed();
                CommentFragment.this.replyId = null;
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The parameter named momentId carries the review id; the moment id sent is this.momentId.
     * Each outcome shows a toast, then success, error and finish are forwarded to the given
     * callback when it is not null.
     */
    public final void likeComment(String momentId, final ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("moment_id", this.momentId);
        if (momentId != null) {
            request.addParam("review_id", momentId);
        }

        HttpClient.post("https://api.app-backend.example/moment/likeComment", request, new ApiCallback() {
            @Override
            public void success(String ret) {
                ToastUtils.showToast("Operation Successful", 0);
                if (callback != null) {
                    callback.success(ret);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                super.onError(errorCode, error);
                ToastUtils.showToast("Operation failed", 0);
                if (callback != null) {
                    callback.onError(errorCode, error);
                }
            }

            @Override
            public void onFinshed() {
                super.onFinshed();
                if (callback != null) {
                    callback.onFinshed();
                }
            }
        });
    }


    public final void loadComments(boolean first) {
        // A first load restarts paging at 1 and resets the scroll listener with that page.
        if (first) {
            page = 1;
            loadMoreListener.reset(0, true, page);
        }

        ApiRequest request = new ApiRequest();
        request.addParam("page", page);
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("moment_id", momentId);

        HttpClient.get("https://api.app-backend.example/moment/getComment", request, new ApiCallback() {
            @Override
            public void success(String ret) {
                ReviewPage data = ResponseParser.getMomentComment(ret);
                // A null or empty page leaves the list and count untouched and does not advance
                // page, so the next load asks for the same page.
                if (data == null || data.getList() == null || data.getList().size() <= 0) {
                    return;
                }

                commentCountText.setText(data.getTotal() + "");
                // Page 1 replaces the list, so a reload after posting clears the old rows before
                // appending.
                if (page == 1) {
                    comments.clear();
                    commentAdapter.notifyDataSetChanged();
                }
                // Each group is flattened into its top comment followed by its sub comments, and
                // null groups or parts are skipped. For example, a detail with 2 subs adds 3 rows.
                // Only the appended range is announced to the adapter.
                int pos = comments.size();
                for (ReviewPage.ReviewGroup groupItem : data.getList()) {
                    if (groupItem == null) {
                        continue;
                    }
                    if (groupItem.getDetail() != null) {
                        comments.add(groupItem.getDetail());
                    }
                    if (groupItem.getSub() != null) {
                        comments.addAll(groupItem.getSub());
                    }
                }

                commentAdapter.notifyItemRangeInserted(pos, comments.size() - pos);
                page++;
            }

            @Override
            public void onError(int errorCode, String error) {
                super.onError(errorCode, error);
            }


            @Override
            public void onFinshed() {
                // The empty-state view follows the list size whenever a request finishes, whatever
                // its result.
                if (comments.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Drops the container back to the bottom, restores the default hint and forgets the reply
     * target, so closing the keyboard cancels a pending reply.
     */
    public void resetInput() {
        TransitionManager.beginDelayedTransition((ViewGroup) rootView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
        params.bottomMargin = 0;
        containerLayout.setLayoutParams(params);

        commentInput.setHint("Type a comment");
        replyId = null;
    }

    /**
     * 检查是否存在虚拟导航
     */
    public static boolean hasNavigationBar(Activity activity) {
        // Looks for a decor-view child whose resource entry name is navigationBarBackground.
        // Children without an id (-1) are skipped.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (decorView != null) {
            for (int i = 0; i < decorView.getChildCount(); i++) {
                decorView.getChildAt(i).getContext().getPackageName();
                if (decorView.getChildAt(i).getId() != -1 && "navigationBarBackground"
                        .equals(activity.getResources().getResourceEntryName(decorView.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        // Returns 0 when there is no current activity or it shows no navigation bar. Otherwise it
        // returns the platform navigation_bar_height dimension in pixels, resolved through the
        // given context.
        if (MainApplication.getInstance().getCurrentActivity() == null) {
            return 0;
        }

        if (!hasNavigationBar(MainApplication.getInstance().getCurrentActivity())) {
            return 0;
        }


        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(id);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }
}
