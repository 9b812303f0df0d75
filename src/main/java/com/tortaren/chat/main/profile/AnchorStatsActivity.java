/*
 * Shows a paged list of the current user's income records fetched from the anchor stats endpoint.
 * initView sets up a delayed spinner, the empty view and an endless scroll listener, and initData
 * starts the first load with a reset. loadStats posts the user id and the current page; each
 * non-null result is appended to the shared stats list that the adapter displays, page 1 clears
 * the list first, and the page number then advances by one. The finished callback hides the
 * spinner and shows the empty view when there are no rows.
 */
package com.tortaren.chat.main.profile;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.IncomeAdapter;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.IncomeRecord;
import app.ui.BaseActivity;
import app.ui.list.EndlessScrollListener;

import app.http.HttpClient;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.widget.TitleBar;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;

/**
 * 主播收入
 */
public class AnchorStatsActivity extends BaseActivity {

    public TitleBar header;
    public RecyclerView recyclerView;
    public EndlessScrollListener scrollListener;
    public IncomeAdapter statsAdapter;
    public LinearLayout emptyView;
    public ProgressBar loadingBar;

    /**
     * This same list instance is handed to IncomeAdapter, so changing it and calling
     * notifyDataSetChanged updates the rows.
     */
    public ArrayList<IncomeRecord> stats = new ArrayList<>();
    /**
     * Next page to request; it starts at 1 and grows by one after each non-null response.
     */
    public int page = 1;
    /**
     * Set in the first onFinshed, which stops the delayed spinner from appearing after a load has
     * already ended.
     */
    private boolean firstLoadFinished = false;

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onWarning(String warn) {

    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.myzkqbvbayie;
    }

    @Override
    public void initView() {
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = this.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        loadingBar = findView(R.id.phngzpppocvymqinael);
        // The spinner appears only if, 200 ms later, there are still no rows and no load has
        // finished, so a fast first response never shows it.
        loadingBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stats.size() <= 0 && !firstLoadFinished) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
        }, 200L);
        emptyView = findView(R.id.ll_no_data);

        header = findView(R.id.navigation_header_container);
        header.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findView(R.id.rc_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        scrollListener = new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page) {
                // Loads when the listener's page is at most the stored next page: with a stored
                // page of 2, a request for 1 or 2 loads but 3 does not.
                if (page < AnchorStatsActivity.this.page + 1) {
                    loadStats(false);
                }
            }
        };
        statsAdapter = new IncomeAdapter(stats);
        statsAdapter.setListener(new IncomeAdapter.IncomeClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        recyclerView.setAdapter(statsAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void initData() {
        loadStats(true);
    }

    /**
     * 加载收入记录
     * <p>
     * api-url: /anchor/statsListNew
     */
    public final void loadStats(boolean reset) {
        if (reset) {
            // A reset starts again from page 1 and passes 0, true and that page to the scroll
            // listener's reset.
            page = 1;
            scrollListener.reset(0, true, page);
        }
        ApiRequest req = new ApiRequest();
        req.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        req.addParam("page", page);
        HttpClient.post("https://api.service.example/anchor/statsListNew", req, new ApiCallback() {
            @Override
            public void success(String response) {
                ArrayList<IncomeRecord> temp = ResponseParser.getAnchorStatListVos(response);
                // A null parse leaves both the list and the page unchanged, so the same page is
                // requested next time.
                if (temp != null) {
                    // page still holds the number just requested, so page 1 replaces the list and
                    // later pages append to it.
                    if (page == 1) {
                        stats.clear();
                    }

                    stats.addAll(temp);
                    statsAdapter.notifyDataSetChanged();

                    page++;
                }

            }

            @Override
            public void onFinshed() {
                firstLoadFinished = true;
                loadingBar.setVisibility(View.GONE);
                // INVISIBLE, unlike GONE, keeps the empty view's space in the layout while rows
                // are shown.
                emptyView.setVisibility(stats.size() == 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        });
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onAudioStateChanged(int state, boolean isCleared) {

    }

    @Override
    public void onFacePositionChanged(int vFacePositionInfoNum, int tFacePositionInfoNum, IRtcEngineEventHandler.AgoraFacePositionInfo[] faceInfos) {

    }
}
