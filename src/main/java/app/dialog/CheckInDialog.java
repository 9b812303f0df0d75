/*
 * Shows a five-day check-in grid and lets a VIP user with a completed purchase check in for the
 * day through a server request. initViews fills the grid with five placeholder items and wires the
 * close and bottom buttons. onViewClick routes the bottom button through a VIP check and then a
 * purchase check before it calls checkIn. On success checkIn raises a counter in shared
 * preferences, and DayAdapter reads that counter on every bind to decide which day cells are
 * activated, so the counter is what links a check-in to the grid.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.model.RechargeInfo;
import app.ui.BaseFragment;
import app.util.ToastUtils;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.main.recharge.RechargeActivity;

import app.http.HttpClient;

import java.util.ArrayList;

public class CheckInDialog extends BaseFragment {

    public RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter, which uses only its size, so the items themselves
     * never change what a cell shows.
     */
    public ArrayList<RechargeInfo.RechargeItem> days;
    public DayAdapter adapter;
    public ProgressBar progressBar;

    public CheckInDialog() {
        // Created here so the list already exists when initViews appends to it and hands it to the
        // adapter.
        days = new ArrayList<>();
    }

    public static CheckInDialog newInstance(Bundle data) {

        CheckInDialog fragment = new CheckInDialog();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onPermissionResult(int state, boolean isVisible) {

    }

    @Override
    public void readArguments(Bundle savedInstanceState) {

    }

    @Override
    public void onViewClick(View v) {

        switch (v.getId()) {

            case R.id.img_close: {

                if (getActivity() != null) {
                    getActivity().onBackPressed();
                    getActivity().setResult(Activity.RESULT_CANCELED);
                }
                break;

            }

            // Three outcomes: a non-VIP user is sent to the VIP page, is_buy == 2 checks in at
            // once, and any other value refreshes the purchase state through checkPay before
            // deciding.
            case R.id.ll_bottom_container: {

                if (UserManager.getInstance().getUser().getIs_vip() != 1) {

                    // Only VIP members may check in: open the VIP page instead
                    Bundle extrasBundle = new Bundle();
                    extrasBundle.putString("start_act_data_one", "");
                    extrasBundle.putString("start_act_data_two", "Check-in get diamonds reward, only VIP member can check-in");
                    // Request code 2048 identifies this launch when a result comes back to the
                    // host activity.
                    FragmentHostActivity.startPageForResult(getContext(), FragmentHostActivity.PageType.VideoOpenVIP, extrasBundle, 2048);

                } else if (UserManager.getInstance().is_buy == 2) {

                    checkIn();
                } else {

                    UserManager.getInstance().checkPay(new ApiCallback() {
                        @Override
                        public void success(String s) {

                            // is_buy is read again here rather than captured earlier, so the
                            // decision uses whatever value it holds once checkPay reports success;
                            // otherwise the recharge screen opens.
                            if (UserManager.getInstance().is_buy == 2) {

                                checkIn();
                            } else {
                                openActivity(getContext(), RechargeActivity.class);
                            }

                        }
                    });

                }

                break;
            }

            default:
                break;

        }

    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.pqv;
    }

    @Override
    public void initViews() {

        progressBar = findView(R.id.phngzpppocvymqinael);

        recyclerView = findView(R.id.rc_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        // Five cells, each a default RechargeItem; the adapter labels them Day 1 to Day 5 from
        // their position, not from item data.
        days.add(new RechargeInfo.RechargeItem());
        days.add(new RechargeInfo.RechargeItem());
        days.add(new RechargeInfo.RechargeItem());
        days.add(new RechargeInfo.RechargeItem());
        days.add(new RechargeInfo.RechargeItem());

        adapter = new DayAdapter(days);

        adapter.setItemListener(new DayAdapter.ItemListener() {
        });

        recyclerView.setAdapter(adapter);

        findView(R.id.img_close).setOnClickListener(this);
        findView(R.id.ll_bottom_container).setOnClickListener(this);

    }

    /**
     * Shows the progress bar and posts the user id to the check-in endpoint. onFinshed hides the
     * bar again, onError shows the server's description as a toast, and success advances the
     * stored count and redraws the grid.
     */
    public final void checkIn() {

        progressBar.setVisibility(View.VISIBLE);

        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        HttpClient.send("https://api.chatapp.example/promo/checkin", request, new ApiCallback() {
            @Override
            public void onError(int code, String desc) {
                super.onError(code, desc);

                ToastUtils.showToast(desc, 0);
            }

            @Override
            public void onFinshed() {

                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void success(String s) {

                SharedPreferences preferences = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
                // The count defaults to 0 when absent, so the first successful check-in stores 1
                // and Day 1 (position 0 < 1) is then drawn deactivated.
                int day = preferences.getInt("sp_hiyou_user_check_inrelease", 0) + 1;

                // Store the new check-in count
                MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).
                        edit().putInt("sp_hiyou_user_check_inrelease", day).apply();

                // Each rebind rereads the counter; apply() updates the in-memory preferences at
                // once, so the value just written is already visible here.
                adapter.notifyDataSetChanged();

                ToastUtils.showToast("Sign in successfully!!", 0);

            }

        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
