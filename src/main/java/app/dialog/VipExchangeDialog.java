/*
 * Offers VIP packages to exchange for, next to the signed-in user's diamond balance and another
 * user's avatar and nickname. initViews settles the target user id and wires a three-column
 * package grid. loadData logs the opening, shows the balance, picks a fee template from the app
 * config, loads the packages, and draws the target profile from cache or after a fetch. Confirming
 * posts the selected package to the exchange endpoint: on success it opens a tip page and closes
 * the host, and on error it opens recharge. The balance is also refreshed from EventBus events
 * between onCreate and onDestroy.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import app.chat.api.model.UserProfile;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.main.profile.RechargeActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import app.adapter.ProductAdapter;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.CachedUserInfo;
import app.chat.api.model.RechargeOption;
import app.chat.list.EmptyModel;
import app.http.HttpClient;
import app.ui.BaseFragment;
import app.util.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VipExchangeDialog extends BaseFragment {
    /**
     * Target user whose profile frames the dialog. It starts empty, is replaced by the argument,
     * and is replaced again by a default in initViews if it is still null or empty.
     */
    public String userId = "";

    /**
     * Arguments are read later by readArguments under the key "start_act_data".
     */
    public static VipExchangeDialog newInstance(Bundle bundle) {
        VipExchangeDialog fragment = new VipExchangeDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_vip_exchange;
    }

    @Override
    public void readArguments(Bundle bundle) {
        if (bundle != null) {
            try {
                // getString returns null when the key is missing, and initViews treats that the
                // same as an empty id.
                userId = bundle.getString("start_act_data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initViews() {

        // With no id, the default comes from the loaded app config. If the config is not loaded
        // yet, a fixed id is used and a config request is started with no callback, so a later
        // opening can use the config value.
        if (userId == null || userId.length() <= 0) {
            if (UserManager.getInstance().appConfigVos != null) {
                userId = UserManager.getInstance().appConfigVos.getVip_default_user();
            } else {
                userId = "11325";
                UserManager.getInstance().requestAppConfig(null);
            }
        }

        bottomContainer = findView(R.id.ll_bottom_container);
        headerPlaceholder = findView(R.id.img_header_placeholder);
        avatar = findView(R.id.img_header);
        nameText = findView(R.id.tv_dialog1);

        callText = findView(R.id.tv_dialog2);
        feeDescText = findView(R.id.tv_dialog3);
        googleTip = findView(R.id.google_tip);
        diamondText = findView(R.id.tv_diamond);
        boolean isGoogle = MainApplication.getInstance().getChannel().equals("C10001");
        googleTip.setVisibility(View.GONE);

        progressBar = findView(R.id.progress_bar);
        recyclerView = findView(R.id.rc_view);
        // Three packages per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        adapter = new ProductAdapter(rechargeList);
        // Tapping a package shows its fee description. The tap position indexes rechargeList, so
        // the adapter must show this same list in the same order.
        adapter.setListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                RechargeOption rechargeOption = rechargeList.get(position);
                feeDescText.setText(rechargeOption.getFee_desc());
            }
        });
        recyclerView.setAdapter(adapter);

        findView(R.id.img_close).setOnClickListener(this);
        diamondText = findView(R.id.tv_diamond);
        diamondText.setOnClickListener(this);
        confirmText = findView(R.id.tv_confirm);
        confirmText.setOnClickListener(this);

        // Tapping anywhere on the bottom container does the same as the confirm button.
        bottomContainer.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    /**
     * Value of DateUtils.currentTimeSeconds at the last handled click, used to drop repeated taps.
     */
    public long lastClickTime = 0;
    public LinearLayout bottomContainer;
    public CircleImageView headerPlaceholder;
    public CircleImageView avatar;
    public TextView nameText;
    public TextView callText;
    public TextView feeDescText;
    public TextView googleTip;
    public ProgressBar progressBar;

    public RecyclerView recyclerView;
    public ArrayList<RechargeOption> rechargeList = new ArrayList<>();
    public ProductAdapter adapter;
    public TextView diamondText;
    public TextView confirmText;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with unregister in onDestroy; until then, posting an EmptyModel anywhere triggers
        // onUserInfoEvent on this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any EmptyModel event re-reads the signed-in user and refreshes the diamond count on the main
     * thread, where diamondText may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(EmptyModel event) {
        showDiamondCount(UserManager.getInstance().getUser());
    }

    @Override
    public void onViewClick(View view) {
        // A click whose currentTimeSeconds value is less than 1 above lastClickTime returns here
        // without updating lastClickTime, so rapid taps cannot extend the window.
        if (DateUtils.currentTimeSeconds() - lastClickTime < 1) {
            return;
        } else {
            switch (view.getId()) {
                case R.id.ll_bottom_container:
                case R.id.tv_confirm:
                    try {
                        // Sends the selected package's fee_type_id. If no packages have loaded,
                        // get throws and the catch below swallows it, so the click only updates
                        // lastClickTime.
                        exchangeVip(rechargeList.get(adapter.getSelectedPosition()).getFee_type_id(), new ApiCallback() {
                            @Override
                            public void onError(int code, String msg) {
                                super.onError(code, msg);
                                // Any exchange error, whatever its code, opens the recharge screen
                                // after the default handling.
                                openActivity(getContext(), RechargeActivity.class);
                            }

                            @Override
                            public void success(String data) {
                                // On success, a tip page opens with the success message, the
                                // signed-in user's profile is re-requested with no callback, and
                                // the host activity closes.
                                Bundle bundle = new Bundle();
                                bundle.putString("hy_pk_tiprelease", "Exchange VIP Successful!");
                                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);
                                UserManager.getInstance().requestMineUserInfo(null);

                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.tv_diamond:
                    openActivity(getContext(), RechargeActivity.class);
                    break;
                case R.id.img_close:
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                        getActivity().setResult(0);
                    }
                    break;
            }
        }

        lastClickTime = DateUtils.currentTimeSeconds();
    }

    @Override
    public void loadData() {
        // Logs the dialog opening for this target id before anything else loads.
        UserManager.getInstance().postLog("vip_pop", userId, null);
        showDiamondCount(UserManager.getInstance().getUser());
        chooseFeeTemplate();
        CachedUserInfo cachedUserInfo = UserManager.getInstance().fetchCachedOtherUserInfo(userId);
        callText.setText("Let’s  have call right now!");
        if (cachedUserInfo != null) {

            RequestOptions requestOptions = new RequestOptions()
                    .priority(Priority.HIGH);
            // Two loads of the same avatar: a suffixed URL at high priority into the placeholder
            // view, and the plain URL into the main avatar view.
            Glide.with(this)
                    .load(cachedUserInfo.getUser_info().getAvatar() + "!20-20").apply(requestOptions).into(headerPlaceholder);
            Glide.with(this)
                    .load(cachedUserInfo.getUser_info().getAvatar()).into(avatar);

            String fullName = String.format(Locale.getDefault(), "%s%s", "My name is ", cachedUserInfo.getUser_info().getNickname());
            SpannableString ss = new SpannableString(fullName);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF4F96"));
            // The colour span starts at 11, the length of "My name is ", so only the nickname is
            // coloured. Example: nickname xyz gives "My name is xyz" of length 14, coloured from
            // 11 to 14.
            ss.setSpan(span, 11, fullName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            nameText.setText(ss);
        } else {
            // On a cache miss, the profile is fetched and read back from the cache, then drawn the
            // same way. If the cache is still empty after success, the views stay as laid out.
            UserManager.getInstance().requestOtherUserInfo(userId, new ApiCallback() {
                @Override
                public void success(String data) {
                    CachedUserInfo cachedUserInfo = UserManager.getInstance().fetchCachedOtherUserInfo(userId);
                    if (cachedUserInfo != null) {
                        RequestOptions requestOptions = new RequestOptions()
                                .priority(Priority.HIGH);
                        Glide.with(VipExchangeDialog.this)
                                .load(cachedUserInfo.getUser_info().getAvatar() + "!20-20").apply(requestOptions).into(headerPlaceholder);
                        Glide.with(VipExchangeDialog.this)
                                .load(cachedUserInfo.getUser_info().getAvatar()).into(avatar);

                        String fullName = String.format(Locale.getDefault(), "%s%s", "My name is ", cachedUserInfo.getUser_info().getNickname());
                        SpannableString ss = new SpannableString(fullName);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF4F96"));
                        ss.setSpan(span, 11, fullName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        nameText.setText(ss);
                    }
                }
            });
        }
    }

    /**
     * A null profile leaves the shown count unchanged.
     */
    public final void showDiamondCount(UserProfile userProfile) {
        if (userProfile == null) return;

        diamondText.setText(String.valueOf(userProfile.getDiamond()));
    }

    /**
     * Wraps the exchange POST and forwards success, error and finish to apiCallback after the
     * default handling; a null apiCallback still sends the request.
     */
    public final void exchangeVip(String feeTypeId, ApiCallback apiCallback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        apiRequest.addParam("fee_type_id", feeTypeId);

        HttpClient.post("https://api.service.example/recharge/exchange", apiRequest, new ApiCallback() {
            @Override
            public void success(String data) {
                if (apiCallback != null) {
                    apiCallback.success(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);

                if (apiCallback != null) {
                    apiCallback.onError(code, msg);
                }
            }

            @Override
            public void onFinshed() {
                super.onFinshed();

                if (apiCallback != null) {
                    apiCallback.onFinshed();
                }
            }
        });
    }

    public final void chooseFeeTemplate() {
        progressBar.setVisibility(View.VISIBLE);
        if (UserManager.getInstance().appConfigVos != null) {
            Log.v("mshhhhh", String.format(Locale.getDefault(), "retime %d,hh %d, " + "currentTime %d", UserManager.getInstance().getUser().getRegister_time(), UserManager.getInstance().getUser().getRegister_time() + UserManager.getInstance().appConfigVos.getActivity_time(), DateUtils.currentTimeMillis()));
            // Template 6 is chosen while register_time plus the config's activity_time is still
            // after currentTimeMillis, otherwise 7. Example: register_time 1000 and activity_time
            // 500 with now 1200 gives 1500 > 1200, so 6; with now 1600 it gives 7.
            loadFeeList(UserManager.getInstance().getUser().getRegister_time() + UserManager.getInstance().appConfigVos.getActivity_time() > DateUtils.currentTimeMillis() ? 6 : 7);
        } else {
            // Without a config, the config is fetched first. On error the spinner is hidden here,
            // because loadFeeList, which normally hides it, never runs.
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void success(String data) {
                    loadFeeList(UserManager.getInstance().getUser().getRegister_time() + UserManager.getInstance().appConfigVos.getActivity_time() > DateUtils.currentTimeMillis() ? 6 : 7);
                }
            });
        }
    }

    public final void loadFeeList(int id) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("template_id", id);
        // new_vip is always sent as 1; template_id comes from chooseFeeTemplate.
        apiRequest.addParam("new_vip", 1);

        HttpClient.get("https://api.service.example/fee/fee_type2", apiRequest, new ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void success(String data) {
                // Parsed options are appended to rechargeList; a null or empty result leaves the
                // list and the selection untouched.
                List<RechargeOption> options = ResponseParser.getRechargeList(data);
                if (options != null && options.size() > 0) {
                    rechargeList.addAll(options);
                    // The default selection is the first option whose recommend equals 2, and its
                    // fee description is shown. When none matches, index 0 is selected and the fee
                    // text stays as it was. Example: recommend values 1, 2, 2 select index 1.
                    int defaultSelectedIndex = 0;
                    for (int i = 0; i < rechargeList.size(); i++) {
                        RechargeOption rechargeOption = rechargeList.get(i);
                        if (rechargeOption.getRecommend() == 2) {
                            feeDescText.setText(rechargeOption.getFee_desc());
                            defaultSelectedIndex = i;
                            break;
                        }
                    }

                    adapter.setSelectedPosition(defaultSelectedIndex);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinshed() {
                // Hides the spinner shown by chooseFeeTemplate once the request finishes.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void onPermissionResult(int index, boolean state) {

    }
}
