/*
 * Shows a diamond recharge dialog beside the profile of another user, then passes the picked
 * option on to the Payway page. initViews settles the user id and tip text and wires a
 * three-column grid. loadData logs the popup, fetches at most three diamond options, and fills the
 * profile either from UserManager's cache or, when the cache has no entry, after a profile
 * request. A grid tap or a click on the bottom container writes the option's fields, type 2 and
 * the user id to shared preferences. It then opens Payway with the original arguments bundle and
 * finishes the host activity.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GiftAdapter2;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.CachedUserInfo;
import app.chat.api.model.RechargeInfo;
import app.ui.BaseFragment;
import app.util.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;
import app.http.HttpClient;

import java.util.ArrayList;
import java.util.Locale;

public class DiamondRechargeFragment extends BaseFragment {
    /**
     * Id of the profile shown. It comes from start_act_data, or from a default that initViews
     * picks when this is null or empty.
     */
    public String userId = "";

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public GiftAdapter2 adapter;
    public RechargeInfo rechargeData;

    public ArrayList<RechargeInfo.RechargeItem> items = new ArrayList<>();
    /**
     * Time, in whole seconds, of the last click that passed the repeat check in onViewClick. It
     * starts at 0, so the first click passes.
     */
    public long lastClickTime;
    /**
     * The original arguments, kept to hand to the payment page through startPage.
     */
    public Bundle bundle;
    public ImageView headerPlaceholderView;
    public ImageView headerImage;
    public TextView ageView;
    public TextView countryView;
    public TextView nameView;
    public TextView priceView;
    public TextView messageView;
    /**
     * Text for tipView; initViews swaps in a default when the argument is null or empty.
     */
    public String tips = "";
    public TextView tipView;

    public static DiamondRechargeFragment newInstance(Bundle args) {
        DiamondRechargeFragment fragment = new DiamondRechargeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPermissionResult(int row, boolean selected) {

    }

    @Override
    public void readArguments(Bundle arguments) {
        // Stored before the null check, so a null bundle is forwarded as null as well.
        this.bundle = arguments;
        if (arguments == null) {
            return;
        }
        try {
            userId = arguments.getString("start_act_data");
            // Either value becomes null if its key is missing; initViews replaces null or empty
            // values later.
            tips = arguments.getString("start_act_data_one");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewClick(View view) {
        // Drops clicks within the same whole second as the last handled one. With lastClickTime
        // 100, a click at 100 is ignored, and one at 101 is handled.
        if (DateUtils.currentTimeSeconds() - lastClickTime < 1) {
            return;
        }
        int id = view.getId();
        if (id == R.id.img_close) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
                // Result code 0 is the value of Activity.RESULT_CANCELED.
                getActivity().setResult(0);
            }
        } else if (id == R.id.ll_bottom_container) {
            try {
                int position = adapter.getSelectedPosition();
                // With no fetched items, or an out-of-range selection, items.get throws and the
                // catch only prints the trace, so nothing is saved or opened.
                RechargeInfo.RechargeItem item = items.get(position);
                if (getActivity() != null) {
                    // Each apply() updates the in-memory preferences at once, so the values are
                    // readable when startPage runs. This path stores type 2 (diamonds) and the
                    // price, as a grid tap does.
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_desrelease", item.getFee_title()).apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_des2release", item.getGift_desc()).apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_pricerelease", item.getMoney_curr()).apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putInt("hy_pk_pay_typerelease", 2).apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_type_idrelease", item.getFee_type_id()).apply();
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_gp_idrelease", item.getGp_product_id()).apply();
                    // The profile's user id is stored under the same key that the launch tip came
                    // in under.
                    MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("start_act_data_one", userId).apply();
                    // Unlike the coin dialog, the original arguments bundle is passed on to the
                    // pay page.
                    FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway, bundle);
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Updated after every click that passes the check, whatever its id. So a close tap also
        // blocks a purchase tap that comes in the same second.
        lastClickTime = DateUtils.currentTimeSeconds();
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        // Logs the popup as diamond_pop with the user id. The fetch and the profile fill both use
        // views from initViews, and userId may have been replaced there, so this must run after
        // it.
        UserManager.getInstance().postLog("diamond_pop", userId, null);
        fetchRechargeItems();

        // A cache hit fills the profile at once; a miss goes to requestOtherUserInfo below.
        CachedUserInfo cachedUserInfo = UserManager.getInstance().fetchCachedOtherUserInfo(userId);
        if (cachedUserInfo != null) {
            RequestOptions options = new RequestOptions().priority(Priority.HIGH);
            // The avatar URL with a suffix added goes into the placeholder at HIGH priority, and
            // the plain URL into headerImage. Both cross-fade in over the same header spot.
            RequestBuilder<Drawable> load1 = Glide.with(this).load(cachedUserInfo.getUser_info().getAvatar() + "!20-20").apply(options);
            load1.transition(DrawableTransitionOptions.withCrossFade());
            load1.into(headerPlaceholderView);

            RequestBuilder<Drawable> load = Glide.with(this).load(cachedUserInfo.getUser_info().getAvatar());
            load.transition(DrawableTransitionOptions.withCrossFade());
            load.into(headerImage);


            // The age is turned into a String so setText shows it as text.
            ageView.setText(cachedUserInfo.getUser_info().getAge() + "");
            // Region wins over country. If both are null or empty, the view goes INVISIBLE and
            // keeps its layout space.
            if (cachedUserInfo.getUser_info().getRegion() != null && cachedUserInfo.getUser_info().getRegion().length() > 0) {
                countryView.setText(cachedUserInfo.getUser_info().getRegion());
                countryView.setVisibility(View.VISIBLE);
            } else {
                if (cachedUserInfo.getUser_info().getCountry() != null && cachedUserInfo.getUser_info().getCountry().length() > 0) {
                    countryView.setText(cachedUserInfo.getUser_info().getCountry());
                    countryView.setVisibility(View.VISIBLE);
                } else {
                    countryView.setVisibility(View.INVISIBLE);
                }
            }

            nameView.setText(cachedUserInfo.getUser_info().getNickname());

            // A price of 60 shows as "60/min"; the default locale is passed to format.
            priceView.setText(String.format(Locale.getDefault(), "%s/min", cachedUserInfo.getUser_info().getVideo_price()));

            String targetText = "%s%s";
            String nameTxt = cachedUserInfo.getUser_info().getNickname();
            // A nickname of "Ann" gives "My name is Ann", 14 characters, so the span covers 11 to
            // 14, the name alone. A null nickname gives "My name is null".
            String formattedText = String.format(Locale.getDefault(), targetText, "My name is ", nameTxt);

            // 创建一个 SpannableString
            SpannableString spannableString = new SpannableString(formattedText);

            // 创建一个 ForegroundColorSpan
            int color = Color.parseColor("#FF4F96");
            // SPAN_INCLUSIVE_INCLUSIVE also colors any text later inserted at either edge of the
            // span.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

            // 将 ForegroundColorSpan 应用到 SpannableString 的特定位置; 11 is the length of "My name is "
            spannableString.setSpan(colorSpan, 11, formattedText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            messageView.setText(spannableString);
        } else {
            // On a cache miss, the profile is requested, and the views are filled only when that
            // request reports success.
            UserManager.getInstance().requestOtherUserInfo(userId, new ApiCallback() {
                @Override
                public void success(String result) {
                    // The result string is not parsed; the cache is read again. If it is still
                    // empty, the profile views stay blank.
                    CachedUserInfo cachedUserInfo = UserManager.getInstance().fetchCachedOtherUserInfo(userId);
                    if (cachedUserInfo != null) {
                        RequestOptions options = new RequestOptions().priority(Priority.HIGH);
                        RequestBuilder<Drawable> load1 = Glide.with(DiamondRechargeFragment.this).load(cachedUserInfo.getUser_info().getAvatar() + "!20-20").apply(options);
                        load1.transition(DrawableTransitionOptions.withCrossFade());
                        load1.into(headerPlaceholderView);

                        RequestBuilder<Drawable> load = Glide.with(DiamondRechargeFragment.this).load(cachedUserInfo.getUser_info().getAvatar());
                        load.transition(DrawableTransitionOptions.withCrossFade());
                        load.into(headerImage);


                        ageView.setText(cachedUserInfo.getUser_info().getAge() + "");
                        if (cachedUserInfo.getUser_info().getRegion() != null && cachedUserInfo.getUser_info().getRegion().length() > 0) {
                            countryView.setText(cachedUserInfo.getUser_info().getRegion());
                            countryView.setVisibility(View.VISIBLE);
                        } else {
                            if (cachedUserInfo.getUser_info().getCountry() != null && cachedUserInfo.getUser_info().getCountry().length() > 0) {
                                countryView.setText(cachedUserInfo.getUser_info().getCountry());
                                countryView.setVisibility(View.VISIBLE);
                            } else {
                                countryView.setVisibility(View.INVISIBLE);
                            }
                        }

                        nameView.setText(cachedUserInfo.getUser_info().getNickname());

                        priceView.setText(String.format(Locale.getDefault(), "%s/min", cachedUserInfo.getUser_info().getVideo_price()));

                        String targetText = "%s%s";
                        String nameTxt = cachedUserInfo.getUser_info().getNickname();
                        String formattedText = String.format(Locale.getDefault(), targetText, "My name is ", nameTxt);

                        // 创建一个 SpannableString
                        SpannableString spannableString = new SpannableString(formattedText);

                        // 创建一个 ForegroundColorSpan
                        int color = Color.parseColor("#FF4F96");
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

                        // 将 ForegroundColorSpan 应用到 SpannableString 的特定位置; 11 is the length of "My name is "
                        spannableString.setSpan(colorSpan, 11, formattedText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        messageView.setText(spannableString);
                    }
                }
            });
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.hmuczenigklgunz;
    }

    @Override
    public void initViews() {
        // The user id must be settled here, before loadData logs with it and looks it up.
        if (userId == null || userId.length() <= 0) {
            if (UserManager.getInstance().appConfigVos != null) {
                // The app config's default user is used when that config is already loaded.
                userId = UserManager.getInstance().appConfigVos.getVip_default_user();
            } else {
                // Without config, a fixed id is used and a config request is started with no
                // callback. This fragment keeps the fixed id even after the config arrives.
                userId = "11325";
                UserManager.getInstance().requestAppConfig(null);
            }
        }

        // The default tip breaks onto two lines at the \n.
        if (tips == null || tips.length() <= 0) {
            tips = "Only sufficient balance \n can do this method";
        }
        headerPlaceholderView = findView(R.id.img_header_placeholder);
        headerImage = findView(R.id.img_header);
        nameView = findView(R.id.tv_name);
        ageView = findView(R.id.tv_age);
        countryView = findView(R.id.tv_country);
        messageView = findView(R.id.tv_dialog1);
        TextView messageView1 = findView(R.id.tv_dialog2);
        priceView = findView(R.id.tv_price);

        tipView = findView(R.id.tv_tip);
        tipView.setText(tips);

        progressBar = findView(R.id.phngzpppocvymqinael);
        recyclerView = findView(R.id.rc_view);
        // Three options per row, which matches the three-item cap in fetchRechargeItems.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new GiftAdapter2(items);
        // 设置点击事件监听器
        adapter.setListener(new GiftAdapter2.OnItemClickListener() {


            // A tap commits the tapped option at once and writes the same keys as the bottom
            // container click, inside the same catch.
            @Override
            public void onItemClick(int position) {
                try {
                    RechargeInfo.RechargeItem item = items.get(position);
                    if (getActivity() != null) {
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
                                .putInt("hy_pk_pay_typerelease", 2)
                                .apply();
                        MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                                .putString("hy_pk_pay_type_idrelease", item.getFee_type_id())
                                .apply();
                        MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                                .putString("hy_pk_pay_gp_idrelease", item.getGp_product_id())
                                .apply();
                        MainApplication.getInstance().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                                .putString("start_act_data_one", userId)
                                .apply();
                        // The original arguments are forwarded here as well, and finish() follows
                        // startPage.
                        FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway, bundle);

                        getActivity().finish();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerView.setAdapter(adapter);

        findView(R.id.img_close).setOnClickListener(this);
        findView(R.id.ll_bottom_container).setOnClickListener(this);
    }


    /**
     * Same request as the coin dialog, but it reads the diamond section of the response.
     */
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
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void success(String result) {
                rechargeData = ResponseParser.getRechargeItem(result);
                if (rechargeData == null || rechargeData.getDiamond() == null) {
                    return;
                }
                // Only the first three options are kept: a list of five adds entries 0 to 2, and a
                // list of two or three is added whole.
                if (rechargeData.getDiamond().getList().size() > 3) {
                    items.addAll(rechargeData.getDiamond().getList().subList(0, 3));
                } else {
                    items.addAll(rechargeData.getDiamond().getList());
                }
                // The recommended option is searched only among the kept items, so if the only one
                // flagged 2 sits fourth on the server list, index 0 is preselected.
                int recommendIndex = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getRecommend() == 2) {
                        recommendIndex = i;
                        break;
                    }
                }
                adapter.setSelectedPosition(recommendIndex);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

}
