/*
 * Shows VIP plans in a three-column grid, lets the user pick one and passes the choice on to the
 * Payway page. loadData logs the popup and calls refreshPlans. refreshPlans chooses a template id
 * from the registration time and the app config, fetching the config if needed, and hands the id
 * to loadPlans. loadPlans fills items, preselects a recommended plan and hides the progress bar.
 * The items list is shared by the adapter and the click handler, which looks up the adapter's
 * selected position in it. A click less than a second after the last handled one is dropped.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapter.ProductAdapter2;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.RechargeOption;
import app.ui.BaseFragment;
import app.util.DateUtils;
import app.http.HttpClient;

public class VipPurchaseFragment extends BaseFragment {

    private LinearLayout bottomContainer;
    /**
     * Default tip text; a missing "start_act_data_two" argument replaces it with null, because
     * getString returns null for a missing key.
     */
    private String tipText = "Only VIP can unlock this method !";
    private TextView tipView;
    private TextView descView;
    private TextView confirmButton;
    private RecyclerView recyclerView;
    private String sourceId = "";
    /**
     * Seconds reading of the last handled click; it is 0 before any click.
     */
    private long lastClickTime;
    private ProgressBar progressBar;
    /**
     * The same list instance is given to the adapter, so adding to it and notifying refreshes the
     * grid.
     */
    private ArrayList<RechargeOption> items = new ArrayList<>();
    private ProductAdapter2 adapter;
    /**
     * The whole argument bundle, forwarded unchanged to the Payway page.
     */
    private Bundle savedArgs;

    public static VipPurchaseFragment newInstance(Bundle args) {
        VipPurchaseFragment fragment = new VipPurchaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        tipView = findView(R.id.tv_tip);
        bottomContainer = findView(R.id.ll_bottom_container);
        descView = findView(R.id.tv_dialog3);
        progressBar = findView(R.id.phngzpppocvymqinael);
        recyclerView = findView(R.id.rc_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new ProductAdapter2(items);
        adapter.setOnItemClickListener(new ProductAdapter2.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Only updates the description; the selection itself is kept by the adapter.
                RechargeOption rechargeOption = items.get(position);
                descView.setText(rechargeOption.getFee_desc());
            }
        });
        recyclerView.setAdapter(adapter);
        findView(R.id.img_close).setOnClickListener(this);
        confirmButton = findView(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        bottomContainer.setOnClickListener(this);
    }

    @Override
    public void readArguments(Bundle args) {
        // Stored even when null.
        this.savedArgs = args;
        if (args != null) {
            try {
                sourceId = args.getString("start_act_data");
                args.getString("start_act_data_one");
                tipText = args.getString("start_act_data_two");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mhtjxpjkfyskcevrgv;
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        tipView.setText(tipText);
        UserManager.getInstance().postLog("vip_pop", sourceId, null);
        refreshPlans();
    }

    private void refreshPlans() {
        progressBar.setVisibility(View.VISIBLE);
        // Example: a registration time of 1,000,000 plus an activity time of 500,000 gives
        // 1,500,000; at a current time of 1,400,000 template 4 is loaded, and at 1,600,000
        // template 5 is loaded.
        if (UserManager.getInstance().appConfigVos != null) {
            // Logs the same three values that the template choice compares.
            Log.v("mshhhhh", String.format(Locale.getDefault(), "retime %d,hh %d, currentTime %d", UserManager.getInstance().getUser().getRegister_time(), UserManager.getInstance().getUser().getRegister_time() + UserManager.getInstance().appConfigVos.getActivity_time(), DateUtils.currentTimeMillis()));
            // template 4 while still inside the activity period after registration, otherwise 5
            loadPlans(UserManager.getInstance().getUser().getRegister_time() + UserManager.getInstance().appConfigVos.getActivity_time() > DateUtils.currentTimeMillis() ? 4 : 5);
        } else {
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String response) {
                    loadPlans(UserManager.getInstance().getUser().getRegister_time() + UserManager.getInstance().appConfigVos.getActivity_time() > DateUtils.currentTimeMillis() ? 4 : 5);
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    // loadPlans never runs on this path, so the spinner has to be hidden here.
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void loadPlans(int templateId) {
        ApiRequest params = new ApiRequest();
        params.addParam("template_id", templateId);
        // new_vip is always sent as 1.
        params.addParam("new_vip", 1);
        HttpClient.request("https://api.service.example/fee/fee_type2", params, new ApiCallback() {
            @Override
            public void success(String response) {
                List<RechargeOption> data = ResponseParser.getRechargeList(response);
                if (data != null) {
                    if (data.size() > 0) {
                        // Appends to the list rather than replacing it.
                        items.addAll(data);
                        int recommendIndex = 0;
                        // The first plan with recommend 2 wins: for recommend values [1, 2, 2],
                        // index 1 is selected. If no plan matches, index 0 is selected and
                        // descView keeps its current text.
                        for (int i = 0; i < items.size(); i++) {
                            RechargeOption rechargeOption = items.get(i);
                            if (rechargeOption.getRecommend() == 2) {
                                recommendIndex = i;
                                descView.setText(rechargeOption.getFee_desc());
                                break;
                            }
                        }
                        adapter.setSelectedPosition(recommendIndex);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFinshed() {
                // Hides the spinner for every outcome that reaches this callback, including empty
                // or null data.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onPermissionResult(int request, boolean succeed) {

    }

    @Override
    public void onViewClick(View view) {
        // If the last handled click came at second 100, another click at 100 is dropped and one at
        // 101 goes through; a dropped click does not move lastClickTime.
        if (DateUtils.currentTimeSeconds() - lastClickTime < 1) {
            return;
        }
        switch (view.getId()) {
            case R.id.img_close:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                    // The result is set after onBackPressed has been called.
                    getActivity().setResult(Activity.RESULT_CANCELED);
                }
                break;
            case R.id.ll_bottom_container:
            case R.id.tv_confirm:
                try {
                    UserManager.getInstance().postLog("vip_continue", sourceId, null);
                    // If the selected position has no item, get throws, and the catch below skips
                    // both the writes and the navigation.
                    RechargeOption selectedItem = items.get(adapter.getSelectedPosition());
                    if (getActivity() != null) {
                        // Seven entries describe the plan: subtitle, gift text, price, pay type 0,
                        // fee type id, store product id, and the source id under
                        // "start_act_data_one".
                        MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_desrelease", selectedItem.getSubtitle()).apply();
                        MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_des2release", selectedItem.getGift_desc()).apply();
                        MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_pricerelease", selectedItem.getSymbol_money()).apply();
                        MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putInt("hy_pk_pay_typerelease", 0).apply();
                        MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_type_idrelease", selectedItem.getFee_type_id()).apply();
                        MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_gp_idrelease", selectedItem.getGp_product_id()).apply();
                        MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("start_act_data_one", sourceId).apply();
                        FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway, savedArgs);
                        // The popup's activity is finished after the payment page starts, so going
                        // back from payment does not return here.
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Updated after every click that gets past the check, even when its case did nothing.
        lastClickTime = DateUtils.currentTimeSeconds();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
