/*
 * Presents a VIP offer built around another user's profile: avatar, age, country and a colored "My
 * name is" line, plus a random caption and a three-column grid of recharge options loaded from the
 * server. readArguments takes the profile id and keeps the whole arguments bundle. initViews falls
 * back to a configured or fixed id and wires the grid to rechargeList. loadData logs the pop,
 * loads the prices and fills the profile either from cache or after a fetch. Confirm stores the
 * selected option in SharedPreferences, opens the Payway page with the original bundle, then
 * finishes the host.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.friend.FragmentHostActivity;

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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import app.http.HttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class VipPopDialog extends BaseFragment {

    public ImageView headerPlaceholder;
    public ImageView header;
    public TextView ageView;
    public TextView countryView;
    public TextView dialogTextOne;
    public TextView dialogTextTwo;
    public TextView dialogTextThree;
    public ProgressBar progressBar;

    public TextView confirmButton;
    public RecyclerView recyclerView;
    public PriceAdapter rechargeAdapter;


    /**
     * The unchanged arguments bundle, forwarded as is to the Payway page on confirm; it is null if
     * no arguments were given.
     */
    public Bundle vipBundle;
    /**
     * Measured in whole seconds from DateUtils.currentTimeSeconds, and updated after every handled
     * click, including ids the switch does not match.
     */
    public long lastClickTime;
    /**
     * Starts empty so that initViews applies its fallback when no id comes in the arguments.
     */
    public String userId = "";


    public static VipPopDialog newInstance(Bundle bundle) {
        VipPopDialog diag = new VipPopDialog();
        diag.setArguments(bundle);
        return diag;
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        vipBundle = savedInstanceState;
        if (savedInstanceState != null) {
            try {
                userId = savedInstanceState.getString("start_act_data");
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onPermissionResult(int eventType, boolean paused) {

    }

    @Override
    public void onViewClick(View v) {
        // Compared in whole seconds: with a last click at second 100, another click in second 100
        // is dropped and one in second 101 passes, so the real gap can be anywhere from just over
        // 0 up to 1 second.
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
            case R.id.tv_confirm:

                try {
                    // With no options loaded, this lookup throws, the catch below swallows it, and
                    // nothing is saved or opened.
                    RechargeOption model = rechargeList.get(rechargeAdapter.getSelectedPosition());
                    if (getActivity() != null) {
                        // Each field of the chosen option is written under its own key with a
                        // separate apply. The pay type is always stored as 0, and the profile id
                        // goes here rather than into the bundle.
                        SharedPreferences sharedPreferences = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("hy_pk_pay_desrelease",model.getSubtitle()).apply();

                        sharedPreferences.edit().putString("hy_pk_pay_des2release",model.getGift_desc()).apply();
                        sharedPreferences.edit().putString("hy_pk_pay_pricerelease",model.getSymbol_money()).apply();
                        sharedPreferences.edit().putInt("hy_pk_pay_typerelease",0).apply();
                        sharedPreferences.edit().putString("hy_pk_pay_type_idrelease",model.getFee_type_id()).apply();
                        sharedPreferences.edit().putString("hy_pk_pay_gp_idrelease",model.getGp_product_id()).apply();
                        sharedPreferences.edit().putString("start_act_data_one",userId).apply();

                        // Gets vipBundle, the same bundle this dialog received, not one built from
                        // the selection.
                        FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway, vipBundle);
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

        lastClickTime = DateUtils.currentTimeSeconds();
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.wzt;
    }

    @Override
    public void initViews() {
        // A null or empty id first takes the config's vip_default_user. Without a cached config it
        // takes a fixed id and starts a config request with no callback, so this instance keeps
        // the fixed id.
        if (userId == null || userId.length() <= 0) {
            if (UserManager.getInstance().appConfigVos != null) {
                userId = UserManager.getInstance().appConfigVos.getVip_default_user();
            } else {
                userId = "11325";
                UserManager.getInstance().requestAppConfig(null);
            }
        }
        headerPlaceholder = findView(R.id.img_header_placeholder);
        header = findView(R.id.img_header);
        ageView = findView(R.id.tv_age);
        countryView = findView(R.id.tv_country);
        dialogTextOne = findView(R.id.tv_dialog1);
        dialogTextTwo = findView(R.id.tv_dialog2);
        dialogTextThree = findView(R.id.tv_dialog3);
        progressBar = findView(R.id.phngzpppocvymqinael);

        recyclerView = findView(R.id.rc_view);
        // Three options per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // The adapter holds the same list object that loadRechargeList appends to, which is why a
        // notify is enough to show the loaded options.
        rechargeAdapter = new PriceAdapter(rechargeList);

        // Choosing an option swaps the fee description shown under the grid.
        rechargeAdapter.setOnPriceSelectedListener(new PriceAdapter.OnPriceSelectedListener() {
            @Override
            public void onPriceSelected(int pos) {
                RechargeOption model = rechargeList.get(pos);
                dialogTextThree.setText(model.getFee_desc());
            }
        });
        recyclerView.setAdapter(rechargeAdapter);

        findView(R.id.img_close).setOnClickListener(this);

        confirmButton = findView(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);

    }

    @Override
    public void loadData() {
        // loadRechargeList uses progressBar and rechargeAdapter, so loadData has to run after
        // initViews.
        UserManager.getInstance().postLog("vip_pop", userId, null);
        loadRechargeList();
        CachedUserInfo userInfo = UserManager.getInstance().fetchCachedOtherUserInfo(userId);

        Random rd = new Random();
        // nextInt(9) gives 0 to 8, so rand is 3 to 11 and every value has a case; 0 maps to the
        // first line and 8 to the last.
        int rand = rd.nextInt(9) + 3;
        String content = "";
        switch (rand) {
            case 3:
                content = "I feel lost and lonely in a strange town alone.";
                break;
            case 4:
                content = "I've always been petrified of being alone.";
                break;
            case 5:
                content = "Never in her life had she felt so alone, so abandoned.";
                break;
            case 6:
                content = "I am lonely and I am hurting.";
                break;
            case 7:
                content = "Since had you, my life is on longer lonely.";
                break;
            case 8:
                content = "I am lonely without you.";
                break;
            case 9:
                content = "You are not alone, we are here with you.";
                break;
            case 10:
                content = "I was so lonely till you came to me.";
                break;
            case 11:
                content = "See you are not alone.";
                break;
        }
        dialogTextTwo.setText(content);
        if (userInfo != null) {
            RequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH);

            // The avatar with the appended suffix goes to the placeholder view at high priority,
            // and the plain avatar URL goes to the main header, both with a cross-fade.
            RequestBuilder<Drawable> avatarLoader =
                    Glide.with(this)
                            .load(userInfo.getUser_info().getAvatar() + "!20-20")
                            .apply(options);
            avatarLoader.transition(DrawableTransitionOptions.withCrossFade()).into(headerPlaceholder);

            RequestBuilder<Drawable> avatarLoader2 =
                    Glide.with(this)
                            .load(userInfo.getUser_info().getAvatar());
            avatarLoader2.transition(DrawableTransitionOptions.withCrossFade()).into(header);


            ageView.setText(userInfo.getUser_info().getAge() + "");
            countryView.setText(userInfo.getUser_info().getCountry());
            // An empty country hides the view with INVISIBLE, which keeps its space in the layout.
            if (userInfo.getUser_info().getCountry().length() <= 0) {
                countryView.setVisibility(View.INVISIBLE);
            }

            String tempText = String.format(Locale.getDefault(), "%s%s", "My name is ", userInfo.getUser_info().getNickname());
            SpannableString spa2 = new SpannableString(tempText);
            // The span starts after the 11 characters of "My name is ", so for the nickname "Ann"
            // it colors indices 11 to 14, the name alone.
            spa2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4F96")), "My name is ".length(), tempText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dialogTextOne.setText(spa2);
        } else {
            // On success the profile is read back from the cache; if it is still missing, nothing
            // is shown. This block mirrors the cached branch above, so changes belong in both.
            UserManager.getInstance().requestOtherUserInfo(userId, new ApiCallback() {
                @Override
                public void success(String data) {
                    CachedUserInfo userInfo = UserManager.getInstance().fetchCachedOtherUserInfo(userId);
                    if (userInfo != null) {
                        RequestOptions options = new RequestOptions()
                                .priority(Priority.HIGH);

                        RequestBuilder<Drawable> avatarLoader =
                                Glide.with(VipPopDialog.this)
                                        .load(userInfo.getUser_info().getAvatar() + "!20-20")
                                        .apply(options);
                        avatarLoader.transition(DrawableTransitionOptions.withCrossFade()).into(headerPlaceholder);

                        RequestBuilder<Drawable> avatarLoader2 =
                                Glide.with(VipPopDialog.this)
                                        .load(userInfo.getUser_info().getAvatar());
                        avatarLoader2.transition(DrawableTransitionOptions.withCrossFade()).into(header);


                        ageView.setText(userInfo.getUser_info().getAge() + "");
                        countryView.setText(userInfo.getUser_info().getCountry());
                        if (userInfo.getUser_info().getCountry().length() <= 0) {
                            countryView.setVisibility(View.INVISIBLE);
                        }

                        String tempText = String.format(Locale.getDefault(), "%s%s", "My name is ", userInfo.getUser_info().getNickname());
                        SpannableString spa2 = new SpannableString(tempText);
                        spa2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4F96")), "My name is ".length(), tempText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        dialogTextOne.setText(spa2);
                    }

                }
            });
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Initialized with the instance, before initViews passes it to the adapter.
     */
    public ArrayList<RechargeOption> rechargeList = new ArrayList<>();

    public final void loadRechargeList() {
        // Hidden again in onFinshed, whatever the outcome.
        progressBar.setVisibility(View.VISIBLE);

        ApiRequest request = new ApiRequest();
        request.addParam("template_id", "2");
        HttpClient.request("https://api.chat-host.example/fee/fee_type2", request, new ApiCallback() {
            @Override
            public void success(String json) {
                List<RechargeOption> temp = ResponseParser.getRechargeList(json);
                // A null or empty result leaves the list, the selection and the fee text as they
                // were.
                if (temp != null && temp.size() > 0) {
                    rechargeList.addAll(temp);

                    int selectedIndex = 0;
                    // The first option whose recommend is 2 becomes selected and shows its fee
                    // text; for recommend values 1, 2, 2 that is index 1. If none matches, index 0
                    // is selected and the fee text is not set here.
                    for (int i = 0; i < rechargeList.size(); i++) {
                        RechargeOption model = rechargeList.get(i);
                        if (model.getRecommend() == 2) {
                            selectedIndex = i;
                            dialogTextThree.setText(model.getFee_desc());
                            break;
                        }
                    }

                    rechargeAdapter.setSelectedPosition(selectedIndex);
                    rechargeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinshed() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        });
    }
}
