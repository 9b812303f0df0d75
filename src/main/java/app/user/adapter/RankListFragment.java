/*
 * Shows one ranking list in a RecyclerView, with the kind of ranking chosen by an int passed
 * through newInstance. readArguments stores that int and initViews builds the adapter over the
 * shared rankList. loadData starts loadRanking, whose callback refills rankList, tells the adapter
 * to redraw and toggles the empty-state view. Tapping a row opens a user profile only for ranking
 * type 1.
 */
package app.user.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseFragment;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.AnchorInfo;
import app.chat.list.RankAdapter;
import app.http.HttpClient;

import com.tortaren.chat.R;
import com.tortaren.chat.main.profile.UserProfileActivity;

import java.util.ArrayList;

public class RankListFragment extends BaseFragment {


    /**
     * Only decides whether a successful response replaces or extends rankList: 1 means clear
     * first, and each non-null response adds one.
     */
    public int page = 1;

    /**
     * The same list object the adapter was given, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    public ArrayList<AnchorInfo> rankList = new ArrayList<>();

    public RecyclerView recyclerView;
    public LinearLayout emptyView;
    public RankAdapter rankAdapter;
    /**
     * Sent as the "type" request parameter; RankTabFragment creates pages with 1 and 2.
     */
    public int rankType;

    @Override
    public int getLayoutId() {
        return R.layout.grnnqwebbauplclvpphg;
    }

    @Override
    public void onPermissionResult(int state, boolean isBackPage) {

    }

    @Override
    public void readArguments(Bundle b) {
        // Reads the key newInstance wrote; getInt yields 0 if it is absent.
        rankType = b.getInt("start_act_data");
    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        loadRanking(true);
    }

    @Override
    public void initViews() {

        recyclerView = findView(R.id.rc_view);

        emptyView = findView(R.id.ll_no_data);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives rankType by value, so readArguments must have run before initViews.
        rankAdapter = new RankAdapter(rankList, rankType);

        rankAdapter.setOnItemClickListener(new RankAdapter.RankClickListener() {
            @Override
            public void onItemClick(int position) {
                // Rows of other ranking types ignore taps; position indexes rankList directly, so
                // it must match the adapter's current items.
                if (rankType == 1) {
                    AnchorInfo anchorInfo = rankList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_user_idrelease", anchorInfo.getUser_id());
                    openActivity(context, UserProfileActivity.class, bundle);
                }
            }
        });

        recyclerView.setAdapter(rankAdapter);
    }

    public static RankListFragment newInstance(int rankType) {
        RankListFragment fragment = new RankListFragment();
        Bundle bundle = new Bundle();
        // Arguments go through setArguments rather than a field, so they survive the system
        // re-creating the fragment.
        bundle.putInt("start_act_data", rankType);
        fragment.setArguments(bundle);
        return fragment;
    }


    public final void loadRanking(boolean reset) {
        // reset only rewinds page; the request itself carries the type and not the page.
        if (reset) {
            page = 1;
        }
        ApiRequest request = new ApiRequest();
        request.addParam("type", Integer.valueOf(rankType));
        HttpClient.post("https://api.chat-service.example/user/ranking", request, new ApiCallback() {
            @Override
            public void onError(int code, String error) {
                super.onError(code, error);

            }

            @Override
            public void success(String resultDesc) {

                // A null result leaves rankList and page untouched, so onFinshed then reflects the
                // previous contents.
                ArrayList<AnchorInfo> list = ResponseParser.getFriendList2(resultDesc);

                if (list != null) {

                    // Example: after loadRanking(true), page is 1, so the first success clears the
                    // old rows, adds the new ones and moves page to 2; a later call with false
                    // appends instead.
                    if (page == 1) {
                        rankList.clear();
                    }
                    rankList.addAll(list);
                    rankAdapter.notifyDataSetChanged();
                    page++;
                }

            }

            @Override
            public void onFinshed() {
                if (rankList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the empty view but keeps its layout space.
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
