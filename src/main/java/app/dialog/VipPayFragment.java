/*
 * Shows a VIP purchase dialog featuring another user and a grid of recharge options, then hands
 * the chosen option to a payment page. readArguments keeps the caller's bundle and the featured
 * user id, initViews fills in a default id when none was given and wires the grid, and loadData
 * logs the popup, fetches the options and shows the user's avatar and name from cache or the
 * network. Confirming writes the chosen option to shared preferences, opens the Payway page with
 * the original bundle and finishes this activity.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PriceAdapter;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.CachedUserInfo;
import app.chat.api.model.RechargeOption;
import app.ui.BaseFragment;
import app.util.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import app.http.HttpClient;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VipPayFragment extends BaseFragment {

    public CircleImageView avatarPlaceholder;
    public CircleImageView avatar;
    public TextView nameText;
    public TextView descText;
    public TextView priceText;
    public TextView confirmText;
    public LinearLayout bottomContainer;
    public ProgressBar progressBar;

    public RecyclerView recyclerView;
    public PriceAdapter adapter;
    /**
     * Shared with PriceAdapter by reference; loadRechargeList appends to it and the adapter's
     * selected position indexes into it.
     */
    public ArrayList<RechargeOption> rechargeItems = new ArrayList<>();

    /**
     * Starts empty rather than null, but readArguments sets it to null when the key is missing;
     * initViews treats both as absent.
     */
    public String userId = "";
    public long lastClickTime; // 上次点击时间
    /**
     * Caller's bundle, forwarded unchanged to the Payway page on confirm.
     */
    public Bundle args;

    public static VipPayFragment newInstance(Bundle args) {
        VipPayFragment fragment = new VipPayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {

    }
    @Override
    public void readArguments(Bundle args) {
        this.args = args;
        if (args != null) {
            try {
                userId = args.getString("start_act_data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewClick(View v) {
        // With times in seconds, a last accepted click at 100 and this one at 100 gives 0 and is
        // dropped, while 101 passes; the first click passes because lastClickTime starts at 0.
        if (DateUtils.currentTimeSeconds() - lastClickTime < 1) {
            return;
        }

        switch (v.getId()) {
            case R.id.img_close:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                    getActivity().setResult(Activity.RESULT_CANCELED);
                }
                break;
            case R.id.ll_bottom_container:
            case R.id.tv_confirm:
                try {
                    // An empty list or a selected position outside it throws here and is caught
                    // below, so the tap then does nothing.
                    RechargeOption item = rechargeItems.get(adapter.getSelectedPosition());
                    if (getActivity() != null) {
                        // The option's details and the featured user id are saved under fixed
                        // preference keys before the next page starts, with the payment type
                        // stored as 0.
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_desrelease", item.getSubtitle()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_des2release", item.getGift_desc()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_pricerelease", item.getSymbol_money()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putInt("hy_pk_pay_typerelease", 0).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_type_idrelease", item.getFee_type_id()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_gp_idrelease", item.getGp_product_id()).apply();
                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("start_act_data_one", userId).apply();

                        // The original argument bundle, not the saved preferences, travels with
                        // the page start; this activity then finishes so the dialog does not stay
                        // behind.
                        FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway, args);
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Recorded for every click that got past the check, including ones that matched no branch.
        lastClickTime = DateUtils.currentTimeSeconds();
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        // Logged before any data is loaded, once per loadData call.
        UserManager.getInstance().postLog("vip_pop", userId, null);
        loadRechargeList();

        CachedUserInfo item = UserManager.getInstance().fetchCachedOtherUserInfo(userId);
        descText.setText("Let’s  have call right now!");
        if (null != item) {
            RequestOptions options = new RequestOptions().priority(Priority.HIGH);
            // The avatar URL with the !20-20 suffix goes to the placeholder view at high priority,
            // and the plain URL goes to the main avatar view.
            Glide.with(this).load(item.getUser_info().getAvatar()+"!20-20").apply(options).into(avatarPlaceholder);
            Glide.with(this).load(item.getUser_info().getAvatar()).into(avatar);

            String tip =String.format(Locale.getDefault(),"%s%s", "My name is ",item.getUser_info().getNickname());
            SpannableString span =new SpannableString(tip);
            // The span starts at index 11, the length of My name is with its trailing space, so
            // only the nickname is colored; for the nickname Amy the tip has 14 characters and
            // indexes 11 to 13 get the color.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4F96")), 11, tip.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            nameText.setText(span);
        }else {
            // When the user is not cached, the info is requested and the cache is read again on
            // success; if it is still empty, nothing is shown.
            UserManager.getInstance().requestOtherUserInfo(userId, new ApiCallback() {
                @Override
                public void success(String s) {
                    CachedUserInfo i = UserManager.getInstance().fetchCachedOtherUserInfo(userId);
                    if (i != null) {
                        RequestOptions options = new RequestOptions().priority(Priority.HIGH);
                        Glide.with(VipPayFragment.this).load(i.getUser_info().getAvatar()+"!20-20").apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(avatarPlaceholder);
                        Glide.with(VipPayFragment.this).load(i.getUser_info().getAvatar()).transition(DrawableTransitionOptions.withCrossFade()).into(avatar);

                        String tip =String.format(Locale.getDefault(),"%s%s", "My name is ",i.getUser_info().getNickname());
                        SpannableString span =new SpannableString(tip);
                        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4F96")), 11, tip.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        nameText.setText(span);
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.sringftzhayc;
    }

    @Override
    public void initViews() {
        // With no id from the arguments, the app config's default VIP user is used, or, when the
        // config is not loaded yet, a fixed id while the config is requested with no callback for
        // later use.
        if (userId == null || userId.length() <= 0) {
            if (null != UserManager.getInstance().appConfigVos) {
                userId = UserManager.getInstance().appConfigVos.getVip_default_user();
            } else {
                userId = "11325";
                UserManager.getInstance().requestAppConfig(null);
            }
        }

        bottomContainer = findView(R.id.ll_bottom_container);
        avatarPlaceholder = findView(R.id.img_header_placeholder);
        avatar = findView(R.id.img_header);
        nameText = findView(R.id.tv_dialog1);
        descText = findView(R.id.tv_dialog2);
        priceText = findView(R.id.tv_dialog3);
        progressBar = findView(R.id.phngzpppocvymqinael);

        recyclerView = findView(R.id.rc_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new PriceAdapter(rechargeItems);
        // Selecting a price only updates the price text; the chosen position itself is read from
        // the adapter when confirming.
        adapter.setOnPriceSelectedListener(new PriceAdapter.OnPriceSelectedListener() {
            @Override
            public void onPriceSelected(int position) {
                RechargeOption item = rechargeItems.get(position);
                priceText.setText(item.getFee_desc());
            }
        });
        recyclerView.setAdapter(adapter);


        findView(R.id.img_close).setOnClickListener(this);
        confirmText = findView(R.id.tv_confirm);
        confirmText.setOnClickListener(this);

        bottomContainer.setOnClickListener(this);
    }

    /**
     * Needs progressBar, priceText and adapter from initViews, since it and its callbacks use
     * them.
     */
    public final void loadRechargeList() {
        progressBar.setVisibility(View.VISIBLE);

        ApiRequest request = new ApiRequest();
        request.addParam("template_id", "2");
        HttpClient.request("https://api.service.example/fee/fee_type2", request, new ApiCallback() {
            @Override
            public void success(String result) {
                List<RechargeOption> items = ResponseParser.getRechargeList(result);
                if (items != null && items.size() > 0) {
                    // Items are appended to whatever the list already holds.
                    rechargeItems.addAll(items);
                    // Falls back to the first option when none is recommended, and then priceText
                    // is not set here; with recommend values 1, 2, 2 the loop stops at index 1.
                    int position = 0;

                    // Preselect the first recommended option
                    for (int i = 0; i < rechargeItems.size(); i++) {
                        RechargeOption item = rechargeItems.get(i);
                        if (item.getRecommend() == 2) {
                            priceText.setText(item.getFee_desc());
                            position = i;
                            break;
                        }
                    }
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFinshed() {
                // The spinner is hidden from onFinshed rather than from success or onError.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
