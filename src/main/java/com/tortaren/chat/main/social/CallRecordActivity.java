/*
 * Shows the signed-in user's call history as a paged list that loads more rows on scroll, and
 * opens a user's profile when a row is tapped. initView wires the title bar, the list, its adapter
 * and a scroll listener, and initData then loads the first page. Each fetch sends the shared page
 * counter and the current user's id, and appends the parsed records to callRecords, which the
 * adapter displays. The empty-state view is updated from the size of callRecords after each
 * request.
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
import app.chat.api.model.CallRecord;
import app.chat.list.RecordAdapter;
import app.http.HttpClient;
import app.ui.BaseActivity;
import app.ui.list.EndlessScrollListener;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.profile.UserProfileActivity;
import com.tortaren.chat.widget.TitleBar;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.util.ArrayList;

public class CallRecordActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public TitleBar header;
    public LinearLayout emptyView;
    public RecordAdapter callRecordAdapter;
    public ArrayList<CallRecord> callRecords = new ArrayList<>();
    public EndlessScrollListener scrollListener;
    /**
     * Next page number to request. It starts at 1, is reset to 1 on refresh, and is incremented
     * only after a parse that returns a list, so a failed request asks for the same page again.
     */
    public int page = 1;

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void initView() {
        // On Lollipop and later the content is laid out behind a transparent status bar; older
        // versions keep the default bar.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        header = findView(R.id.navigation_header_container);
        recyclerView = findView(R.id.rc_view);

        header.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = findView(R.id.ll_no_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Loads only when the listener's page does not exceed this activity's counter.
                // Example: after the first load page is 2, so a request for page 2 passes (2 < 3)
                // and the server is asked for page 2, while a request for page 3 is ignored until
                // that load has advanced page to 3.
                if (page < CallRecordActivity.this.page + 1) {
                    fetchCallRecords(false);
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        callRecordAdapter = new RecordAdapter(callRecords);
        callRecordAdapter.setOnRecordClickListener(new RecordAdapter.RecordClickListener() {
            @Override
            public void onRecordClick(int position) {
                // The position indexes callRecords, the same list the adapter was built with. The
                // tapped record's user id is passed to the profile screen under the key
                // hy_pk_user_idrelease.
                CallRecord callRecord = callRecords.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_user_idrelease", callRecord.getUser_id());
                CallRecordActivity.this.openActivity(UserProfileActivity.class, bundle);
            }
        });
        recyclerView.setAdapter(callRecordAdapter);
    }

    @Override
    public void initData() {
        fetchCallRecords(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gkhqrskguvu;
    }

    /**
     * The RTC and RTM callbacks below have empty bodies, so this screen ignores these events;
     * widgetClick likewise does nothing.
     */
    @Override
    public void onFacePositionChanged(int imageWidth, int imageHeight, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {

    }

    @Override
    public void onAudioStateChanged(int uid, boolean muted) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onWarning(String message) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember member) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember member) {

    }

    @Override
    public void widgetClick(View v) {

    }

    public final void fetchCallRecords(boolean refresh) {
        // A refresh restarts at page 1 and resets the scroll listener with that page, so loading
        // on scroll starts over.
        if (refresh) {
            page = 1;
            scrollListener.reset(0, true, page);
        }
        ApiRequest request = new ApiRequest();
        request.addParam("page", page);
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        HttpClient.get("https://api.chat-server.example/video/callRecord", request, new ApiCallback() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
            }

            @Override
            public void onFinshed() {
                // INVISIBLE rather than GONE keeps the empty view's space in the layout when
                // records exist.
                if (callRecords.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void success(String response) {
                ArrayList<CallRecord> temp = ResponseParser.getCallRecordList(response);
                // A null parse leaves both the list and page unchanged. On page 1 the old rows are
                // cleared first, so a refresh replaces the data instead of duplicating it; later
                // pages are appended.
                if (temp != null) {
                    if (page == 1) {
                        callRecords.clear();
                    }
                    callRecords.addAll(temp);
                    callRecordAdapter.notifyDataSetChanged();
                    page++;
                }
            }
        });
    }

}
