/*
 * Lists the user's income records page by page from the get_income endpoint, with coin_type 2.
 * initData loads page 1, and the endless scroll listener asks for later pages as the user nears
 * the end. page holds the next page to request and advances only after a parsed response. An
 * empty-state layout appears whenever the list ends up with no records.
 */
package com.tortaren.chat.main.profile;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OrderAdapter;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.OrderItem;
import app.ui.BaseActivity;
import app.ui.list.EndlessScrollListener;

import app.http.HttpClient;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.widget.TitleBar;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;

public class IncomeActivity extends BaseActivity {

    public TitleBar headerContainer;
    public RecyclerView incomeList;
    public EndlessScrollListener scrollListener;
    public ArrayList<OrderItem> incomes = new ArrayList<>();
    public OrderAdapter incomeAdapter;
    public LinearLayout emptyLayout;

    /**
     * Next page to fetch. It starts at 1, is reset by a refresh and goes up by one in the success
     * callback.
     */
    public int page = 1;


    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void onWarning(String s) {

    }

    @Override
    public void onAudioStateChanged(int i, boolean b) {

    }

    @Override
    public void onFacePositionChanged(int i, int i1, IRtcEngineEventHandler.AgoraFacePositionInfo[] agoraFacePositionInfos) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void initView() {

        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        headerContainer = findView(R.id.navigation_header_container);
        // Replaces the title bar's default back icon on this screen.
        headerContainer.backIcon.setImageDrawable(getDrawable(R.drawable.osofgwpqdhfytxvtvigrdw));
        headerContainer.setOnBackClickListener(v -> {
            finish();
        });
        emptyLayout= findView(R.id.ll_no_data);

        incomeList = findView(R.id.rc_view);
        LinearLayoutManager rechargeLayoutManager = new LinearLayoutManager(this);
        incomeList.setLayoutManager(rechargeLayoutManager);
        scrollListener = new EndlessScrollListener(rechargeLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Only request the next page once the previous one has arrived
                if (current_page < page + 1) {
                    loadIncome(false);
                }
            }
        };
        incomeAdapter = new OrderAdapter(incomes);
        incomeAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
            }
        });
        incomeList.setAdapter(incomeAdapter);
        incomeList.addOnScrollListener(scrollListener);
    }


    @Override
    public void initData() {
        loadIncome(true);
    }


    @Override
    public int getLayoutId() {
        return R.layout.tutinqethy;
    }

    public final void loadIncome(boolean refresh) {
        // A refresh starts over at page 1 and resets the scroll listener with that page, so
        // load-more can fire again from the top.
        if (refresh) {
            page = 1;
            scrollListener.reset(0, true, page);
        }
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        apiRequest.addParam("coin_type", 2+"");
        apiRequest.addParam("page", page);
        HttpClient.post("https://api.backend.example/user/get_income", apiRequest, new ApiCallback() {
            @Override
            public void success(String data) {
                ArrayList<OrderItem> incomeList1 = ResponseParser.getIncomeList(data);
                // A null parse leaves page unchanged, so the next load retries the same page.
                if (incomeList1==null){
                    return;
                }
                // Page 1 replaces the list, so a refresh does not duplicate rows; later pages
                // append.
                if (page==1){
                    incomes.clear();
                }
                incomes .addAll(incomeList1);

                incomeAdapter.notifyDataSetChanged();
                page++;
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);

            }
            @Override
            public void onFinshed() {
                // Decided from the whole list in the finish callback. INVISIBLE hides the empty
                // view but keeps its space in the layout.
                if (incomes.size()==0){
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }

            }
        });
    }
}
