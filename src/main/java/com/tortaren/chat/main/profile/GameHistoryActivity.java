/*
 * Shows a paged list of card game results fetched from the server, with an empty-state layout for
 * when the list holds nothing. initView wires the RecyclerView, the adapter and the scroll
 * listener, and initData then requests the first page with a reset. Each parsed response is added
 * to historyList, which the adapter displays, and advances page so that it names the next page to
 * request. The empty-state layout is updated in every request's finish callback.
 */
package com.tortaren.chat.main.profile;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OutcomeAdapter;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.CardGameResult;
import app.ui.BaseActivity;
import app.ui.list.EndlessScrollListener;

import app.http.HttpClient;

import com.tortaren.chat.R;
import com.tortaren.chat.widget.TitleBar;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;

public class GameHistoryActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private EndlessScrollListener scrollListener;

    /**
     * Backing list handed to the adapter; it is cleared and appended to in place, and each change
     * is followed by notifyDataSetChanged.
     */
    private ArrayList<CardGameResult> historyList = new ArrayList<>();
    private OutcomeAdapter adapter;
    /**
     * Next page number to request. It starts at 1, is set back to 1 on a clean refresh, and is
     * raised by one only after a response parses to a non-null list.
     */
    private int page = 1;
    private LinearLayout noDataLayout;

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void onPermissionsResult(int requestCode, boolean isGranted) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onFacePositionChanged(int imageWidth, int imageHeight, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {

    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {

    }

    @Override
    public void initView() {
        // Lays the content out behind the status bar and makes the bar transparent; the version
        // check is needed because setStatusBarColor exists only from Lollipop.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().getDecorView().setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        noDataLayout = findView(R.id.ll_no_data);
        titleBar = findView(R.id.navigation_header_container);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = findView(R.id.rc_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Loads issued from scrolling pass false, so their results are appended below the rows
        // already shown instead of replacing them.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount) {
                if (totalItemsCount < page + 1) {
                    refreshHistory(false);
                }
            }
        };
        adapter = new OutcomeAdapter(historyList);
        adapter.setListener(new OutcomeAdapter.OutcomeClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

    }

    @Override
    public void initData() {
        refreshHistory(true);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.zjnkqgncbrvrotwqzx;
    }

    /**
     * With clean set, paging restarts at page 1 and the scroll listener is reset before the
     * request goes out; without it, the current page value is sent. Example: after two successful
     * loads page is 3, so the next call without clean asks for page 3.
     */
    private void refreshHistory(boolean clean) {
        if (clean) {
            page = 1;
            scrollListener.reset(0, true, page);
        }

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("page", page);
        HttpClient.post("https://api.example/games.poker/history", apiRequest, new ApiCallback() {
            @Override
            public void success(String jsonResult) {
                ArrayList<CardGameResult> list = ResponseParser.getGameHistoryList(jsonResult);
                if (list != null) {
                    // Only a response to page 1 clears the list, so a refresh replaces the old
                    // rows while later pages append to them.
                    if (page == 1) {//刷新
                        historyList.clear();
                    }
                    historyList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Because page advances only here, a failed or unparseable response leaves it
                    // unchanged, and the next load asks for the same page again.
                    page++;
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFinshed() {
                // INVISIBLE rather than GONE keeps the empty-state layout's space reserved when
                // results exist.
                if (historyList.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }else {
                    noDataLayout.setVisibility(View.INVISIBLE);
                }
            }

        });
    }


}
