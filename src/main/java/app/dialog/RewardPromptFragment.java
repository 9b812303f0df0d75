/*
 * Prompts the user to send a reward to unlock chatting, photos or videos, or to upgrade to VIP
 * instead. The type argument picks both the tip text and the reward button label. A click on the
 * reward button writes payment details into shared preferences and then opens the Payway page.
 * Both the label and that click path need UserManager's app config. When the config is not loaded
 * yet, each requests it and finishes its work in a Runnable posted to rewardButton.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;

import app.chat.api.ApiCallback;
import app.ui.BaseFragment;

import java.util.Locale;

public class RewardPromptFragment extends BaseFragment {

    /**
     * 0：和我聊天
     * 1：看相册
     * 2：看视频
     */
    private int type;
    /**
     * Title text, read from "start_act_data_one".
     */
    private String extraData;
    /**
     * Source id, read from "start_act_data" and passed on to both the payment page and the VIP
     * page.
     */
    private String sourceId;
    private TextView tipView;
    private TextView rewardButton;
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.fxibnu;
    }

    public static RewardPromptFragment newInstance(Bundle args) {
        RewardPromptFragment fragment = new RewardPromptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        if (args != null) {
            try {
                sourceId = args.getString("start_act_data");
                extraData = args.getString("start_act_data_one");
                // getInt gives 0 when the key is missing, so the prompt falls back to type 0. If
                // reading throws, the catch only logs it and later fields keep their defaults.
                type = args.getInt("start_act_data_two");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initViews() {
        titleView = findView(R.id.tv_title);
        titleView.setText(extraData);
        tipView = findView(R.id.tv_tip);
        // Any type outside 0 to 2 keeps the layout's own tip text.
        switch (type) {
            case 0:
                tipView.setText("I'm lonely.Will you talk to me?");
                break;
            case 1:
                tipView.setText("Do you want to see my sexy photos?");
                break;
            case 2:
                tipView.setText("Do you want to see my sexy short chat?");
                break;
        }
        rewardButton = findView(R.id.tv_reward);
        rewardButton.setOnClickListener(this);
        // The labels read no config values; the config only decides whether they are set now or
        // after a fetch.
        if (UserManager.getInstance().appConfigVos != null) {
            switch (type) {
                case 0:
                    rewardButton.setText(String.format(Locale.getDefault(), "give %s to See me", "\ud83c\udf39"));
                    break;
                case 1:
                    rewardButton.setText(String.format(Locale.getDefault(), "give %s See my photo album", "\ud83c\udf39"));
                    break;
                case 2:
                    rewardButton.setText(String.format(Locale.getDefault(), "give %s See my all videos", "\ud83c\udf39"));
                    break;
            }
        } else {
            // Only success is overridden, so if the fetch fails the button keeps its layout text.
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String response) {
                    // post queues the label update on the view's UI thread.
                    rewardButton.post(new Runnable() {
                        @Override
                        public void run() {
                            switch (type) {
                                case 0:
                                    rewardButton.setText(String.format(Locale.getDefault(), "give %s to See me", "\ud83c\udf39"));
                                    break;
                                case 1:
                                    rewardButton.setText(String.format(Locale.getDefault(), "give %s See my photo album", "\ud83c\udf39"));
                                    break;
                                case 2:
                                    rewardButton.setText(String.format(Locale.getDefault(), "give %s See my all videos", "\ud83c\udf39"));
                                    break;
                            }
                        }
                    });

                }
            });
        }
        findView(R.id.tv_vip).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onPermissionResult(int request, boolean succeed) {

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.tv_reward:
                if (UserManager.getInstance().appConfigVos != null) {
                    // Writes six entries, each with its own edit and apply: the symbol, the price
                    // and the fee type id from the config, pay type 1, the fixed product id
                    // "hiyou_reward", and sourceId under "start_act_data". VipPurchaseFragment
                    // writes pay type 0 for its plans.
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_desrelease", "\ud83c\udf39").apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_pricerelease", UserManager.getInstance().appConfigVos.getReward_price()).apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putInt("hy_pk_pay_typerelease", 1).apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_type_idrelease", UserManager.getInstance().appConfigVos.getReward_fee_type_id()).apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_gp_idrelease", "hiyou_reward").apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("start_act_data", sourceId).apply();
                    // Started after the writes; apply updates the in-memory preferences at once,
                    // so reads in the same process see the new values.
                    FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway);
                } else {
                    // Fetches the config first, then repeats the same writes and navigation once
                    // it arrives; if the fetch fails, nothing happens.
                    UserManager.getInstance().requestAppConfig(new ApiCallback() {
                        @Override
                        public void success(String response) {
                            rewardButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_desrelease", "\ud83c\udf39").apply();
                                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_pricerelease", UserManager.getInstance().appConfigVos.getReward_price()).apply();
                                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putInt("hy_pk_pay_typerelease", 1).apply();
                                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_type_idrelease", UserManager.getInstance().appConfigVos.getReward_fee_type_id()).apply();
                                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_gp_idrelease", "hiyou_reward").apply();
                                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("start_act_data", sourceId).apply();
                                    FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway);
                                }
                            });

                        }
                    });
                }
                break;
            case R.id.tv_vip:
                // Uses the same keys that VipPurchaseFragment.readArguments reads, one for the
                // source id and one for the tip text.
                Bundle bundle = new Bundle();
                bundle.putString("start_act_data", sourceId);
                bundle.putString("start_act_data_two", "Only VIP users can make More Video Call");
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.RechargeVIP5, bundle);
                break;
        }
    }
}
