/*
 * Offers to add another user as a friend for a coin fee and sends the add request when the user's
 * limits allow it. loadData shows the fee from the app config, fetching the config first if it is
 * not cached. On confirm, non-VIP users go through checkAddLimit, then checkCoinBalance, then
 * sendAddFriendRequest. VIP users start at checkCoinBalance. Any failed check opens a recharge
 * page instead. The shared state is friendId, which each confirm tap reloads from preferences, and
 * a per-day add counter in preferences that checkAddLimit reads and a successful request
 * increments.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.list.TitleItem;
import app.ui.BaseFragment;
import app.util.DateUtils;
import app.util.ToastUtils;
import app.http.HttpClient;

import org.greenrobot.eventbus.EventBus;

public class AddFriendDialog extends BaseFragment implements View.OnClickListener {

    public TextView tipView;

    /**
     * The arguments Bundle is empty because everything this page needs comes from preferences and
     * UserManager at tap time.
     */
    public static AddFriendDialog newInstance() {
        Bundle args = new Bundle();
        AddFriendDialog fragment = new AddFriendDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle arguments) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ungvbtkpmozkqe;
    }

    @Override
    public void initViews() {
        // Kept in a field because loadData may fill it later from a network callback.
        tipView = findView(R.id.tv_tip);
        findView(R.id.tv_ok).setOnClickListener(this);
        findView(R.id.tv_later).setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Confirm re-reads friendId on every tap, so a value stored after the page opened is still
     * used.
     */
    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // Read at tap time: the id of the user whose page opened this one, which the chat
                // and the profile store before they open it. It is empty when unset.
                friendId = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",Context.MODE_PRIVATE).getString("hy_pk_add_friend_user_idrelease","");
                // Non-VIP users are subject to the daily add limit
                if (UserManager.getInstance().getUser().getIs_vip() == 0) {
                    // Non-VIP users reach checkCoinBalance only through checkAddLimit, so both
                    // branches end at the same balance test before any request is sent.
                    checkAddLimit();
                } else {
                    checkCoinBalance();
                }
                break;
            case R.id.tv_later:
                // Later just pops this page; the null check covers a tap that arrives after the
                // fragment has been detached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isOk) {

    }

    @Override
    public void loadData() {
        if (UserManager.getInstance().appConfigVos != null) {
            String coin = "With only " + UserManager.getInstance().appConfigVos.getAdd_friend_fee() + " coins";
            String tipContent = coin + " , you can add him/her to your friend list and start chatting.He/She is waiting for you~";
            SpannableString spannableString = new SpannableString(tipContent);
            tipView.setText(spannableString);
        } else {
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String message) {
                    if (UserManager.getInstance().appConfigVos != null) {
                        String coin = "With only " + UserManager.getInstance().appConfigVos.getAdd_friend_fee() + " coins";
                        String tipContent = coin + " , you can add him/her to your friend list and start chatting.He/She is waiting for you~";
                        SpannableString spannableString = new SpannableString(tipContent);
                        tipView.setText(spannableString);
                    }
                }
            });
        }
    }

    /**
     * Written on each confirm tap and read later by the checks, the request, the recharge pages
     * and the posted TitleItem.
     */
    public String friendId;

    /**
     * Compares the user's Y_coin with the add-friend fee. For example, a fee of 50 and a balance
     * of 40 opens the coin recharge page with friendId as start_act_data. A balance of 50 or more
     * sends the request.
     */
    public final void checkCoinBalance() {
        if (UserManager.getInstance().appConfigVos != null) {
            if (UserManager.getInstance().getUser().getY_coin() < UserManager.getInstance().appConfigVos.getAdd_friend_fee()) {
                Bundle b = new Bundle();
                b.putString("start_act_data", friendId);
                FragmentHostActivity.startPage(AddFriendDialog.this.getContext(), FragmentHostActivity.PageType.RechargeCoin, b);
            } else {
                sendAddFriendRequest();
            }
        } else {
            // Same test after fetching the config; if the config is still null afterwards, the tap
            // ends with no action.
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String message) {
                    if (UserManager.getInstance().appConfigVos != null) {
                        if (UserManager.getInstance().getUser().getY_coin() < UserManager.getInstance().appConfigVos.getAdd_friend_fee()) {
                            Bundle b = new Bundle();
                            b.putString("start_act_data", friendId);
                            FragmentHostActivity.startPage(AddFriendDialog.this.getContext(), FragmentHostActivity.PageType.RechargeCoin, b);
                        } else {
                            sendAddFriendRequest();
                        }
                    }
                }
            });
        }
    }

    /**
     * Today's add count is stored under a fixed prefix plus the string DateUtils.getTodayDate()
     * returns, so a key not yet written for that string reads as the default 0.
     */
    public final void checkAddLimit() {
        // A one-element array so the anonymous callback below can read the value captured here.
        final int[] limit = new int[1];
        limit[0] = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",Context.MODE_PRIVATE).getInt("sp_hiyou_user_config_datareleasesp_hiyou_user_config_data_add_friend_limitrelease" + DateUtils.getTodayDate(), 0);
        if (UserManager.getInstance().appConfigVos != null) {
            // For example, with add_friend_limit 3, counts 0 to 2 continue to the coin check and a
            // count of 3 opens the VIP page.
            if (limit[0] < UserManager.getInstance().appConfigVos.getAdd_friend_limit()) {
                checkCoinBalance();
            } else {
                Bundle b = new Bundle();
                b.putString("start_act_data", friendId);
                b.putString("start_act_data_two", "Only VIP can add tik");
                // The VIP page receives friendId and a reason string, and a toast explains the
                // limit at the same time.
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.RechargeVIP5, b);
                ToastUtils.showToast("Reach the limit, VIP can use all functions",2);
            }
        } else {
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String message) {
                    if (UserManager.getInstance().appConfigVos != null) {
                        if (limit[0] < UserManager.getInstance().appConfigVos.getAdd_friend_limit()) {
                            checkCoinBalance();
                        } else {
                            Bundle b = new Bundle();
                            b.putString("start_act_data", friendId);
                            b.putString("start_act_data_two", "Only VIP can add tik");
                            FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.RechargeVIP5, b);
                            ToastUtils.showToast("Reach the limit, VIP can use all functions",2);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts from_user, to_user and relation "1" to the relation endpoint; the daily counter
     * changes only inside the success callback, after the server has accepted.
     */
    public final void sendAddFriendRequest() {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
        // When friendId is null the to_user parameter is left out entirely, rather than sent
        // empty.
        if (friendId != null) {
            apiRequest.addParam("to_user", friendId);
        }
        apiRequest.addParam("relation", "1");
        HttpClient.request("https://api.backend.example/user/relation", apiRequest, new ApiCallback() {
            @Override
            public void onFinshed() {
            }

            @Override
            public void success(String message) {
                // Count today's adds against the daily limit
                final int[] limit = new int[1];
                limit[0] = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",Context.MODE_PRIVATE).getInt("sp_hiyou_user_config_datareleasesp_hiyou_user_config_data_add_friend_limitrelease" + DateUtils.getTodayDate(), 0);
                if (UserManager.getInstance().appConfigVos != null) {
                    // Every successful add is counted here, VIP or not, although only non-VIP
                    // users are checked against the count.
                    limit[0] += 1;
                    // The date is saved under its own key without the date suffix, while the count
                    // goes under the date-suffixed key that checkAddLimit reads.
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_config_datereleasesp_hiyou_user_config_data_add_friend_limitrelease", DateUtils.getTodayDate()).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",Context.MODE_PRIVATE).edit().putInt("sp_hiyou_user_config_datareleasesp_hiyou_user_config_data_add_friend_limitrelease" + DateUtils.getTodayDate(), limit[0]).apply();
                } else {
                    // Without a config, the count is written only once the config request succeeds
                    // with a non-null config; the steps below still run right away.
                    UserManager.getInstance().requestAppConfig(new ApiCallback() {
                        @Override
                        public void success(String message) {
                            if (UserManager.getInstance().appConfigVos != null) {
                                limit[0] += 1;
                                MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",Context.MODE_PRIVATE).edit().putString("sp_hiyou_user_config_datereleasesp_hiyou_user_config_data_add_friend_limitrelease", DateUtils.getTodayDate()).apply();
                                MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",Context.MODE_PRIVATE).edit().putInt("sp_hiyou_user_config_datareleasesp_hiyou_user_config_data_add_friend_limitrelease" + DateUtils.getTodayDate(), limit[0]).apply();
                            }
                        }
                    });
                }
                // Refreshes the user's own info, then announces the new friend with a TitleItem
                // event carrying friendId, and closes the page.
                UserManager.getInstance().requestMineUserInfo(null);
                ToastUtils.showToast("You are tik now, go chat", 2);
                EventBus.getDefault().post(new TitleItem(friendId));
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onError(int code, String message) {
                // After the base handling, a Tip page reports the failure; the counter is left
                // unchanged.
                super.onError(code, message);
                Bundle b = new Bundle();
                b.putString("hy_pk_tiprelease", "Bad network, try again later");
                FragmentHostActivity.startPage(context, FragmentHostActivity.PageType.Tip, b);
            }
        });
    }

}
