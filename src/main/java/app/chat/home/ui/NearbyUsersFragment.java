/*
 * Shows a two-column grid of user profiles fetched page by page from the home/hot endpoint,
 * filtered by the current user's sex, id, anchor flag and an optional country. The refresh,
 * load-more and endless-scroll callbacks and the sex-change event all call loadData. loadData
 * keeps the users list and the page counter in step and drops replies for a page that is no longer
 * current. When scrolling stops, one fully visible card is either shaken or has its view holder
 * resumed, after the previous holder is paused. Tapping a card opens the profile; tapping call
 * sends an RTM invite, checks intimacy first or starts a call directly, depending on the current
 * user.
 */
package app.chat.home.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.ChatMessage;
import app.chat.api.model.IntimacyInfo;
import app.chat.api.model.UserProfile;
import app.chat.call.AnchorChatStarter;
import app.chat.list.OptionItem;
import app.chat.list.PlaceholderModel;
import app.chat.list.StringPair;
import app.http.HttpClient;
import app.ui.BaseFragment;
import app.ui.list.EndlessScrollListener;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import app.util.MessageCache;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.main.recharge.RechargeActivity;
import com.tortaren.chat.main.profile.UserProfileActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

public class NearbyUsersFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Returned by getPermissions; onPermissionResult leaves the outcome unhandled.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission
            .ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public RecyclerView recyclerView;
    public UserListAdapter adapter;
    public EndlessScrollListener loadMoreListener;
    public SwipeToLoadLayout refreshLayout;    //刷新
    public LinearLayout noDataView; //暂无数据界面
    /**
     * Handed to UserListAdapter in initViews; the fragment changes this list itself and sends the
     * matching notify calls.
     */
    public ArrayList<UserProfile> users = new ArrayList<>();
    /**
     * Next page to request: starts at 1, goes back to 1 on refresh and grows only after a reply
     * for the current page is accepted.
     */
    public int page = 1;
    public GridLayoutManager layoutManager;
    /**
     * Last holder resumed by the scroll handler, kept so it can be paused before another card is
     * resumed.
     */
    public UserListAdapter.UserViewHolder playingHolder;
    public String country;

    static {
        UserListType[] listTypes = {UserListType.HOT, UserListType.NEARBY, UserListType.NEWHERE};
    }

    /**
     * The country is stored under the key read back in readArguments and sent as the "country"
     * parameter. It may be null.
     */
    public static NearbyUsersFragment newInstance(String country) {
        Bundle bundle = new Bundle();
        bundle.putString("NearbyTypeCountryArgKey", country);
        NearbyUsersFragment nearbyTypeFragment = new NearbyUsersFragment();
        nearbyTypeFragment.setArguments(bundle);
        return nearbyTypeFragment;
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onPermissionResult(int position, boolean positionOffset) {
    }

    @Override
    public void readArguments(Bundle arguments) {
        // Without arguments country stays null and is still added as the "country" parameter.
        if (arguments != null) {
            country = arguments.getString("NearbyTypeCountryArgKey");
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_first_charge:
                openActivity(getContext(), RechargeActivity.class);
                break;
        }
    }

    /**
     * Swings the view from -rotate to +rotate degrees about its horizontal centre and bottom edge;
     * REVERSE with 5 repeats gives 6 passes, so rotate 0.5 and duration 80 make a shake of about
     * 480 ms. A null view is ignored.
     */
    public final void rotateView(View view, float rotate, long duration) {
        if (view == null) {
            return;
        }
        final Animation animation = new RotateAnimation(-rotate, rotate, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(duration);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(5);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animation);
        view.startAnimation(set);
    }

    // 获取亲密信息
    public final void requestIntimacy(String userId, final ApiCallback callback) {
        // Posts the current and target user ids and passes success and error on to the caller's
        // callback when it is non-null.
        ApiRequest param = new ApiRequest();
        param.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
        param.addParam("to_user", userId);
        HttpClient.post("https://api.example/user/getIntimacy", param, new ApiCallback() {

            @Override
            public void success(String response) {
                if (callback != null) {
                    callback.success(response);
                }
            }

            @Override
            public void onError(int status_code, String err_message) {
                if (callback != null) {
                    callback.onError(status_code, err_message);
                }
                // The base error handling still runs after the caller has been told.
                super.onError(status_code, err_message);
            }
        });
    }

    public final void loadData(final boolean isForRefresh) {
        if (isForRefresh) {
            // A refresh restarts at page 1 and resets the endless listener too, so its page count
            // matches the fragment's.
            page = 1;
            loadMoreListener.reset(0, true, page);
        }

        ApiRequest param = new ApiRequest();
        // Captured so a late reply can be recognised: if load-more asks for page 3 and a refresh
        // then resets page to 1, the page-3 reply has requestedPage 3 != page 1 and is dropped.
        final int requestedPage = page;
        param.addParam("page", page);
        param.addParam("sex", UserManager.getInstance().getUser().getSex());
        param.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        param.addParam("is_zhubo", UserManager.getInstance().getUser().getIs_zhubo());
        param.addParam("country", country);

        HttpClient.post("https://api.example/home/hot", param, new ApiCallback() {
            @Override
            public void onError(int status_code, String err_message) {
                super.onError(status_code, err_message);
            }

            @Override
            public void onFinshed() {
                // The empty view follows the list as it stands now, and both the refresh and
                // load-more spinners are stopped.
                if (users.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.INVISIBLE);
                }

                refreshLayout.setLoadingMore(false);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void success(String response) {
                ArrayList<UserProfile> profiles = ResponseParser.get(response);
                if (profiles != null && requestedPage == page) {
                    if (page == 1) {
                        // The first page replaces the list, so old items are cleared and the
                        // adapter is told before the new ones are inserted.
                        users.clear();
                        adapter.notifyDataSetChanged();

                        // 在第三位插入小游戏
                        if (UserManager.getInstance().gameConfigVos != null) {
                            if (UserManager.getInstance().gameConfigVos.getSwitchX() == 1) {
                                // Puts a game placeholder third, only when the game switch is 1
                                // and the page has more than 2 profiles; e.g. 10 profiles become
                                // 11 items with the game at index 2.
                                if (profiles.size() > 2) {
                                    UserProfile profile = new UserProfile();
                                    profile.isGame = true;
                                    profiles.add(2, profile);
                                }
                            }
                        }
                    }
                    final int lastIndex = users.size();
                    users.addAll(profiles);
                    // A header takes adapter position 0, so list positions shift by one: with 20
                    // users already shown and 10 new ones, positions 21 to 30 are notified.
                    if (adapter.getHeader() != null) {
                        adapter.notifyItemRangeInserted(lastIndex + 1, profiles.size());
                    } else {
                        adapter.notifyItemRangeInserted(lastIndex, profiles.size());
                    }
                    // Left unchanged when the reply is null or stale, so the next load-more asks
                    // for the same page again.
                    page++;
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    @Override
    public String[] getPermissions() {
        return LOCATION_PERMISSIONS;
    }

    @Override
    public int getLayoutId() {
        return R.layout.qzmarldacc;
    }

    @Override
    public void initViews() {
        noDataView = findView(R.id.ll_no_data);

        refreshLayout = findView(R.id.swipeToLoadLayout);
        recyclerView = findView(R.id.swipe_target);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        layoutManager = new GridLayoutManager(context, 2);
        loadMoreListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Loads only when the listener's page is no greater than the fragment's page;
                // requests for pages beyond that are ignored.
                if (page < NearbyUsersFragment.this.page + 1) {
                    loadData(false);
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(loadMoreListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View v = null;
                    UserListAdapter.UserViewHolder holder = null;
                    // A coin flip picks between shaking a visible card and resuming a visible
                    // card's holder.
                    if ((new Random()).nextInt(2) == 0) {
                        //旋转
                        v = findCenterVisibleView();
                        if (v != null) {
                            rotateView(v, 0.5f, 80);
                        }
                    } else {
                        holder = findCenterHolder();
                        if (holder != null) {
                            // The previous holder is paused first; if the same holder is picked
                            // again it is paused and then resumed.
                            if (playingHolder != null) {
                                playingHolder.onPause();
                            }
                            holder.onResume();
                            playingHolder = holder;
                        }

                    }
                }
            }
        });
        adapter = new UserListAdapter(users);
        adapter.setListener(new UserListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {// 个人详情
                UserProfile user = users.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_user_idrelease", user.getUser_id());
                openActivity(getContext(), UserProfileActivity.class, bundle);
            }

            @Override
            public void onPhoneClick(int position) {// 发起通话
                // A user with sex value 1 who is not an anchor (is_zhubo 2) gets a tip page and
                // cannot call.
                if (UserManager.getInstance().getUser().getSex() == 1 &&
                        UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                    Bundle bundel = new Bundle();
                    bundel.putString("hy_pk_tiprelease",
                            "At present,authentication is required to become an anchor");
                    FragmentHostActivity.startPage(getContext(),
                            FragmentHostActivity.PageType.Tip,
                            bundel);
                    return;
                }

                final UserProfile user = users.get(position);
                // Anchors send an invite message instead of calling; alreadyInvite decides whether
                // another invite to this user is refused with a tip.
                if (UserManager.getInstance().getUser().getIs_zhubo() == 2) { //主播，发送邀请一次

                    if (UserManager.getInstance().alreadyInvite(user.getUser_id())) {
                        Bundle bundel = new Bundle();
                        bundel.putString("hy_pk_tiprelease",
                                "Video call already Send, waiting to be answered，You can send another after 3 minites");
                        FragmentHostActivity.startPage(getContext(),
                                FragmentHostActivity.PageType.Tip,
                                bundel);
                    } else {
                        // The invite is recorded before sending, so a second tap on the same user
                        // reaches the tip branch.
                        UserManager.getInstance().putInviteId(user.getUser_id());

                        ChatMessage messageSend = new ChatMessage();
                        messageSend.setMessageType(app.chat.api.model.ChatMessage.MessageType.invitecall);
                        messageSend.setSecondType(ChatMessage.CallSecondType.sending);
                        messageSend.setMessageSource(app.chat.api.model.ChatMessage.MessageSource.message);
                        messageSend.sourceUserId = UserManager.getInstance()
                                .getUser().getUser_id();
                        messageSend.targetUserId = user.getUser_id();

                        final String sendData = messageSend.toString();

                        RtmMessage message = MainApplication.getInstance().getRtmEngine().getRtmClient()
                                .createMessage();
                        message.setText(sendData);

                        // The message is cached and an OptionItem event posted before sending; the
                        // send gets a null callback, so its result is not seen here.
                        MessageCache.addSentMessage(user.getUser_id(),
                                UserManager.getInstance().getUser().getUser_id(), message);
                        EventBus.getDefault().post(new OptionItem(user.getUser_id()));

                        MainApplication.getInstance().getRtmEngine().getRtmClient().sendMessageToPeer(
                                user.getUser_id(), message,
                                MainApplication.getInstance().getRtmEngine().getSendMessageOptions(), null);
                    }
                    return;
                } else if (UserManager.getInstance().alreadySaw(user.getUser_id())) {
                    //检查亲密度
                    requestIntimacy(user.getUser_id(), new ApiCallback() {
                        @Override
                        public void success(String response) {
                            if (response != null && response.length() > 0) {
                                IntimacyInfo intimate = ResponseParser.getIntimacyVos(response);
                                if (intimate != null) {
                                    // If the app config is missing, the threshold is skipped and
                                    // the call goes ahead.
                                    if (UserManager.getInstance().appConfigVos != null && intimate.getIntimate() <
                                            UserManager.getInstance().appConfigVos.getVideo_need_intimate()) {
                                        Bundle bundle = new Bundle();
                                        // For intimacy 3.5 and a required 10, the text reads
                                        // 3.50°C and 10.00°C; the page opens with request code
                                        // 2048, which onActivityResult handles.
                                        bundle.putString("start_act_data_one",
                                                String.format(Locale.getDefault(), "Your honey grade" +
                                                                " with this girl is %.2f°C, Only %.2f°C can send her a " +
                                                                "chat call, " +
                                                                "message can increase the honey grade quickly",
                                                        intimate.getIntimate(),
                                                        UserManager.getInstance().appConfigVos.getVideo_need_intimate()));
                                        FragmentHostActivity.startPageForResult(getContext(), FragmentHostActivity.PageType.Intimacy,
                                                bundle, 2048);
                                        return;
                                    }
                                    UserManager.getInstance().postLog("call_start",
                                            user.getUser_id(), null);

                                    AnchorChatStarter starter = new AnchorChatStarter();
                                    starter.setActivity((MainActivity) getActivity());
                                    starter.start(user.getUser_id());
                                }
                            }
                        }
                    });
                    return;
                }
                // Any other user who is not an anchor and not yet seen starts the call at once,
                // without the intimacy check.
                UserManager.getInstance().postLog("call_start",
                        user.getUser_id(), null);

                AnchorChatStarter starter = new AnchorChatStarter();
                starter.setActivity((MainActivity) getActivity());
                starter.start(user.getUser_id());
            }
        });

        recyclerView.setAdapter(adapter);
    }

    public final void showRefreshing() {

        // The spinner is switched on 300 ms later, posted on the refresh layout.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 300);
    }

    /**
     * Picks a random fully visible card, not the centre one; nextInt(last - first) excludes the
     * last, so with first 2 and last 5 it picks 2, 3 or 4. It returns null when no item is fully
     * visible (-1).
     */
    public final View findCenterVisibleView() {
        int fistItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        if (lastItemPosition < 0 || fistItemPosition < 0) {
            return null;
        }
        if (lastItemPosition < fistItemPosition) {
            return null;
        }
        int targetPosition = fistItemPosition;
        if (lastItemPosition != fistItemPosition) {
            targetPosition = fistItemPosition + (new Random()).nextInt(lastItemPosition - fistItemPosition);
        }
        return layoutManager.findViewByPosition(targetPosition);
    }

    // 已显示用户中随机选取
    public final UserListAdapter.UserViewHolder findCenterHolder() {
        try {
            int fistItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            if (lastItemPosition < 0 || fistItemPosition < 0) {
                return null;
            }
            if (lastItemPosition < fistItemPosition) {
                return null;
            }

            // Position 0 is never returned, whether it is the only visible item or the random
            // pick.
            if (lastItemPosition == fistItemPosition) {
                if (fistItemPosition == 0) {
                    return null;
                }
                return (UserListAdapter.UserViewHolder) recyclerView.findViewHolderForAdapterPosition(fistItemPosition);
            }

            int targetPosition = fistItemPosition + (new Random()).nextInt(lastItemPosition - fistItemPosition);
            if (targetPosition == 0) {
                return null;
            }
            return (UserListAdapter.UserViewHolder) recyclerView.findViewHolderForAdapterPosition(targetPosition);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Jumps to the top when there are items, then shows the refresh spinner either way.
     */
    public void scrollToTop() {
        if (users.size() > 0) {
            recyclerView.scrollToPosition(0);
        }
        showRefreshing();
    }

    public void refreshIfEmpty() {
        if (users.size() <= 0) {
            showRefreshing();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked: after the intimacy page, users who are neither VIP nor
        // anchor get a BackMainEvent.
        if (requestCode == 2048) {
            if (UserManager.getInstance().getUser().getIs_vip() != 1 &&
                    UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                EventBus.getDefault().post(new BackMainEvent());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteNameEvent(StringPair pair) {
        // First holds a user id and second the new remark name; a null id is ignored.
        if (pair.getFirst() != null) {
            for (UserProfile profile : users) {
                if (profile.getUser_id().equals(pair.getFirst())) {
                    profile.setRemark_name(pair.getSecond());
                    // indexOf gives the profile's list index; the header adds one to reach the
                    // adapter position.
                    int index = users.indexOf(profile);
                    if (adapter.getHeader() != null) {
                        index++;
                    }
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to an empty list shows the refresh spinner.
        if (users.size() <= 0) {
            showRefreshing();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSexChangeEvent(PlaceholderModel model) {
        loadData(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the subscriber methods only receive
        // events while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null loadMoreListener shows initViews has run, since setUserVisibleHint can be
        // called before the view exists.
        if (isVisibleToUser && users.size() == 0 && loadMoreListener != null) {
            showRefreshing();
        }
    }

    @Override
    public void loadData() {
        // Clears the adapter header, so the insert and change positions elsewhere need no header
        // offset.
        adapter.setHeader((View) null);
        // 返回值未使用
        UserManager.getInstance().getUser().getIs_pay_user();
    }

    public enum UserListType {
        HOT, NEARBY, NEWHERE
    }
}
