/*
 * Pages through a user's "intimacy" friend list into a RecyclerView and opens a profile when a row
 * is tapped. The user id comes from the restored bundle. initData loads page 1, and later pages
 * are requested from the scroll listener's onLoadMore. The page field holds the next page to
 * request and is shared by the listener and loadFriends; it advances only after a parsed response.
 * When a request finishes with the list still empty, an empty-state view is shown.
 */
package com.tortaren.chat.main.social;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.AnchorInfo;
import app.chat.list.RankAdapter2;
import app.ui.BaseActivity;
import app.ui.list.EndlessScrollListener;

import app.http.HttpClient;

import com.tortaren.chat.R;
import com.tortaren.chat.main.profile.UserProfileActivity;
import com.tortaren.chat.widget.TitleBar;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.util.ArrayList;

public class IntimacyFriendsActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public TitleBar header;
    public RankAdapter2 adapter;
    /**
     * Number of the next page to request. It starts at 1 and only loadFriends changes it.
     */
    public int page = 1;
    public LinearLayout emptyView;
    public EndlessScrollListener scrollListener;
    /**
     * Backing list handed to the adapter and changed in place, so notifyDataSetChanged is enough
     * to refresh the rows.
     */
    public ArrayList<AnchorInfo> friendList = new ArrayList<>();
    public String userId;

    @Override
    public void onRestoreState(Bundle bundle) {
        // Without a bundle, super.onRestoreState is skipped and userId stays null, so every request
        // sends a null user_id.
        if (bundle != null) {
            super.onRestoreState(bundle);
            userId = bundle.getString("hy_pk_user_idrelease");
        }
    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void widgetClick(View view) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.aygilqugefo;
    }

    @Override
    public void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        header = findView(R.id.navigation_header_container);
        recyclerView = findView(R.id.rc_view);
        header.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        emptyView = findView(R.id.ll_no_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int i) {
                // The request always uses the page field, not i. With page at 2, i values up to 2
                // load page 2, while i = 3 is ignored.
                if (i < page + 1) {
                    loadFriends(false);
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new RankAdapter2(friendList, 1);
        adapter.setOnItemClickListener(new RankAdapter2.RankItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes friendList directly, so adapter positions must match list
                // order.
                AnchorInfo anchorInfo = friendList.get(position);
                Bundle bundle = new Bundle();
                // Uses the same key that onRestoreState reads, so the profile screen receives the id
                // the same way.
                bundle.putString("hy_pk_user_idrelease", anchorInfo.getUser_id());
                openActivity(UserProfileActivity.class, bundle);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onAudioStateChanged(int i, boolean b) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void onFacePositionChanged(int i, int i1, IRtcEngineEventHandler.AgoraFacePositionInfo[] agoraFacePositionInfos) {

    }

    @Override
    public void onWarning(String channelID) {

    }

    @Override
    public void initData() {
        loadFriends(true);
    }


    public final void loadFriends(boolean first) {
        // A first load restarts paging at 1 and resets the scroll listener to the same page, so
        // stale scroll state cannot request later pages.
        if (first) {
            page = 1;
            scrollListener.reset(0, true, page);
        }
        ApiRequest request = new ApiRequest();
        request.addParam("page", page);
        request.addParam("tab", "intimacy");
        request.addParam("user_id", userId);
        HttpClient.request("https://api.chatservice.example/user/get_friends", request, new ApiCallback() {
            @Override
            public void success(String response) {
                ArrayList<AnchorInfo> list = ResponseParser.getFriendList(response);
                if (list != null) {
                    // Page 1 replaces the list and later pages append. For example, pages 1 and 2
                    // of 20 rows each leave 40 rows.
                    if (page == 1) {
                        friendList.clear();
                    }
                    friendList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // The page counter advances only on a parsed response. After an error or a
                    // null parse, the next load asks for the same page again.
                    page++;
                }
            }

            @Override
            public void onError(int error, String msg) {
                super.onError(error, msg);
            }

            @Override
            public void onFinshed() {
                // This runs after success or failure alike. INVISIBLE hides the empty view but
                // keeps its layout space.
                if (friendList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

}
