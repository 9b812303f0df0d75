/*
 * Shows one tab's friends as a paged list. loadData resets to page 1. Each successful response
 * appends rows and advances the page, and EndlessScrollListener asks for further pages while
 * scrolling. The empty view is toggled when a request finishes. Tapping a row opens a chat with
 * that friend, and tapping the avatar opens their profile. initViews must run before loadData,
 * because loadFriends uses the scroll listener and adapter built there.
 */
package app.chat.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.profile.UserProfileActivity;
import com.tortaren.chat.main.social.ChatActivity;

import java.util.ArrayList;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.http.HttpClient;
import app.chat.api.ResponseParser;
import app.chat.api.model.AnchorInfo;
import app.ui.BaseFragment;
import app.ui.list.EndlessScrollListener;

public class FriendsFragment extends BaseFragment {

    public String tab;
    public RecyclerView friendsList;
    public NearbyAdapter friendsAdapter;
    public LinearLayout emptyView;

    /**
     * The next page to request. It starts at 1 and increases only after a non-null response.
     */
    public int page = 1;
    public ArrayList<AnchorInfo> friends = new ArrayList<>();
    public EndlessScrollListener loadMoreListener;

    /**
     * The tab travels under "start_act_data", which readArguments reads back.
     */
    public static FriendsFragment newInstance(String tab) {
        Bundle arguments = new Bundle();
        arguments.putString("start_act_data", tab);
        FriendsFragment fragment = new FriendsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onPermissionResult(int i, boolean isOK) {
    }

    @Override
    public void readArguments(Bundle bundle) {
        if (bundle != null) {
            tab = bundle.getString("start_act_data");
        }
    }

    @Override
    public void onViewClick(View view) {

    }

    /**
     * With init true, both the page and the scroll listener's state are reset. The old rows stay
     * visible until the page-1 response clears them.
     */
    public final void loadFriends(boolean init) {
        if (init) {
            page = 1;
            loadMoreListener.reset(0, true, page);
        }

        ApiRequest request = new ApiRequest();
        request.addParam("page", page);
        request.addParam("tab", tab);
        // Requires UserManager to hold a user.
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        HttpClient.get("https://api.chatserver.example/user/get_friends", request, new ApiCallback() {
            @Override
            public void onError(int code, String errMsg) {
                super.onError(code, errMsg);
            }

            @Override
            public void onFinshed() {
                // INVISIBLE, unlike GONE, keeps the empty view's layout space while rows are
                // shown.
                emptyView.setVisibility(friends.size() == 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void success(String data) {
                ArrayList<AnchorInfo> items = ResponseParser.getFriendList(data);
                // A null list leaves page unchanged, so the next load asks for the same page
                // again. For example, the first success clears the list, adds the rows and moves
                // page from 1 to 2.
                if (items != null) {
                    if (page == 1) {
                        friends.clear();
                    }
                    friends.addAll(items);
                    friendsAdapter.notifyDataSetChanged();
                    page++;
                }
            }
        });
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        loadFriends(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ntpiazeyjlxkbz;
    }

    @Override
    public void initViews() {
        friendsList = findView(R.id.rc_view);
        emptyView = findView(R.id.ll_no_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        loadMoreListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int i) {
                // Loads only when i is below page + 1. For example, with page at 3, i = 3 loads
                // and i = 4 does not.
                int nextPage = page + 1;
                if (i < nextPage) {
                    loadFriends(false);
                }
            }
        };
        friendsList.setLayoutManager(layoutManager);
        friendsList.addOnScrollListener(loadMoreListener);

        friendsAdapter = new NearbyAdapter(friends);
        friendsAdapter.setListener(new NearbyAdapter.NearbyClickListener() {

            @Override
            public void onItemClick(int position) {
                AnchorInfo item = friends.get(position);

                Intent intent1 = new Intent(getContext(), ChatActivity.class);
                // The chat gets the friend's user id as its target and the signed-in user's id as
                // its own.
                intent1.putExtra("chatMode", true);
                intent1.putExtra("targetName", item.getUser_id());
                intent1.putExtra("userId", UserManager.getInstance().getUser().getUser_id());
                startActivity(intent1);
            }

            @Override
            public void onAvatarClick(int position) {
                AnchorInfo item = friends.get(position);

                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_user_idrelease", item.getUser_id());
                openActivity(getContext(), UserProfileActivity.class, bundle);
            }
        });
        friendsList.setAdapter(friendsAdapter);
    }
}
