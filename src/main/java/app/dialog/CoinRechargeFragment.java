/*
 * Shows a two-column grid of coin recharge options fetched from the server and passes the chosen
 * option on to the Payway page. initViews wires the grid and buttons. loadData logs the popup with
 * the launch data and starts the fetch. The fetch callback fills the shared items list and
 * preselects an entry. Both a grid tap and the confirm button write the chosen item's fields into
 * the same shared preferences file, open the Payway page without a bundle and finish the host
 * activity, so those preference writes are the only way the choice is handed over here.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PayOptionAdapter;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.RechargeInfo;
import app.ui.BaseFragment;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;
import app.http.HttpClient;

import java.util.ArrayList;

public class CoinRechargeFragment extends BaseFragment {

    /**
     * Launch data read from the start_act_data argument. It is logged with the popup event and, on
     * a grid tap, saved under start_act_data_one. Bundle.getString returns null when the key is
     * absent, so this can become null.
     */
    public String startData = "";

    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public PayOptionAdapter adapter;
    public TextView confirmButton;
    public RechargeInfo rechargeData;

    /**
     * Options shown by the grid, in server order. Both click paths index into this list by adapter
     * position, so it holds nothing to pick until a fetch succeeds.
     */
    public ArrayList<RechargeInfo.RechargeItem> items = new ArrayList<>();

    public static CoinRechargeFragment newInstance(Bundle args) {
        CoinRechargeFragment fragment = new CoinRechargeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPermissionResult(int row, boolean selected) {

    }

    @Override
    public void readArguments(Bundle arguments) {
        // With no arguments, startData keeps its empty-string default.
        if (arguments == null) {
            return;
        }
        try {
            startData = arguments.getString("start_act_data");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.img_close) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.tv_confirm) {
            // If items is still empty, or the selected position is out of range, items.get throws
            // and the catch only prints the trace, so nothing is saved or opened.
            try {
                int position = adapter.getSelectedPosition();
                RechargeInfo.RechargeItem item = items.get(position);
                if (getActivity() != null) {
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so every value is in place before startPage runs. This path stores type 1
                    // (coins) and the fee title, while a grid tap stores type 1 and the amount
                    // under the same keys.
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putString("hy_pk_pay_desrelease", item.getFee_title())
                            .apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putString("hy_pk_pay_des2release", item.getGift_desc())
                            .apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putString("hy_pk_pay_pricerelease", item.getMoney_curr())
                            .apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putInt("hy_pk_pay_typerelease", 1)
                            .apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putString("hy_pk_pay_type_idrelease", item.getFee_type_id())
                            .apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putString("hy_pk_pay_gp_idrelease", item.getGp_product_id())
                            .apply();
                    // The pay page is started from this activity before finish(). Finishing
                    // removes the recharge host from the back stack, so going back from payment
                    // does not return here.
                    FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway);
                    getActivity().finish();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        // Logs the popup as coin_pop with the launch data, then fetches. fetchRechargeItems
        // touches progressBar, and its callback touches adapter, so this must run after initViews
        // has set both.
        UserManager.getInstance().postLog("coin_pop",startData,null);
        fetchRechargeItems();
    }

    @Override
    public int getLayoutId() {
        return R.layout.xwhazrf;
    }

    @Override
    public void initViews() {
        progressBar = findView(R.id.phngzpppocvymqinael);
        recyclerView = findView(R.id.rc_view);
        // Two options per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new PayOptionAdapter(items);
        // 设置点击事件监听器
        adapter.setListener(new PayOptionAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                // 处理选中的逻辑
                RechargeInfo.RechargeItem item = items.get(position);
                if (getActivity() != null) {
                    // The title slot gets the amount turned into text, e.g. an amount of 100 is
                    // stored as "100".
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putString("hy_pk_pay_desrelease", item.getAmount()+"")
                            .apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putString("hy_pk_pay_des2release", item.getGift_desc())
                            .apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putString("hy_pk_pay_pricerelease", item.getMoney_curr())
                            .apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putInt("hy_pk_pay_typerelease", 1)
                            .apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putString("hy_pk_pay_type_idrelease", item.getFee_type_id())
                            .apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putString("hy_pk_pay_gp_idrelease", item.getGp_product_id())
                            .apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putString("start_act_data_one", startData)
                            .apply();
                    FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway);

                    getActivity().finish();

                }

            }
        });

        recyclerView.setAdapter(adapter);

        TextView tipView = findView(R.id.tv_tip);
        findView(R.id.img_close).setOnClickListener(this);
        confirmButton = findView(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
    }

    public final void fetchRechargeItems() {
        // The spinner stays visible until onFinshed hides it.
        progressBar.setVisibility(View.VISIBLE);
        HttpClient.request("https://api.recharge.example/fee/fee_type", new ApiRequest(), new ApiCallback() {
            @Override
            public void onError(int status, String errorMessage) {
                super.onError(status, errorMessage);
            }

            @Override
            public void onFinshed() {
                // INVISIBLE hides the spinner but keeps its space in the layout.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void success(String result) {
                // A null parse or a missing coins section returns early, leaving the grid and its
                // selection as they were.
                rechargeData = ResponseParser.getRechargeItem(result);
                if (rechargeData == null || rechargeData.getCoins() == null) {
                    return;
                }
                items.addAll(rechargeData.getCoins().getList());

                // Preselects the first option whose recommend flag is 2, or index 0 if there is
                // none. For example, flags [1, 2, 2] give index 1, and flags [1, 1] give 0.
                int recommendIndex = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getRecommend() == 2) {
                        recommendIndex = i;
                        break;
                    }
                }
                adapter.setSelectedPosition(recommendIndex);
                // Redraws the whole grid so the new items and the preselection both show.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

}
