/*
 * Hosts recharge screens in a tabbed ViewPager: Diamonds, Coins and VIP pages for users whose
 * is_vip flag is 1, and only the VIP page otherwise. initView builds the fragment list and the
 * title list, which must stay the same length and order because tab i shows titles.get(i) over
 * fragments.get(i). initData then starts two requests: fee types supply the price lists and the
 * VIP banner, and pay types supply payment icons. Both responses push their data into the three
 * fragment objects created in initView, including those not added to the pager.
 */
package com.tortaren.chat.main.profile;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.DiamondRechargeFragment;
import app.adapter.PaymentFragment;
import app.adapter.RechargeFragment;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.IconItem;
import app.chat.api.model.RechargeInfo;
import app.ui.BaseActivity;

import androidx.fragment.app.FragmentPagerAdapter;

import app.http.HttpClient;

import com.google.android.material.tabs.TabLayout;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.widget.TitleBar;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity {
    private TitleBar titleBar;

    // Tablayout
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Field names and classes differ: diamondFragment is a RechargeFragment shown under Diamonds,
     * coinsFragment a DiamondRechargeFragment under Coins, and vipFragment a PaymentFragment under
     * VIP.
     */
    private RechargeFragment diamondFragment;
    private DiamondRechargeFragment coinsFragment;
    private PaymentFragment vipFragment;

    /**
     * Last parsed fee-type response; null until loadFeeType succeeds, then replaced on each
     * success.
     */
    private RechargeInfo rechargeItem;

    @Override
    public int getLayoutId() {
        return R.layout.rbmloxarlqmyanbuqdvook;
    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void onPermissionsResult(int requestCode, boolean isGranted) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onFacePositionChanged(int imageWidth, int imageHeight, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage fileMessage, RtmChannelMember fromMember) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage imageMessage, RtmChannelMember fromMember) {

    }

    @Override
    public void onTokenPrivilegeWillExpire(String token) {

    }

    @Override
    public void initView() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().getDecorView().setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        titleBar = findView(R.id.navigation_header_container);
        titleBar.backIcon.setImageDrawable(getDrawable(R.drawable.osofgwpqdhfytxvtvigrdw));
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // All three fragments are created for every user, because the network callbacks below call
        // each of them without a null check.
        diamondFragment = new RechargeFragment();
        coinsFragment = new DiamondRechargeFragment();
        vipFragment = new PaymentFragment();
        // The VIP title is appended after both branches, so the lists stay paired: three fragments
        // and three titles for VIP users, one and one for others.
        if (UserManager.getInstance().getUser().getIs_vip() == 1) {
            fragments.add(diamondFragment);
            fragments.add(coinsFragment);
            fragments.add(vipFragment);
            titles.add("Diamonds");
            titles.add("Coins");
        }else {
            fragments.add(vipFragment);
        }
        titles.add("VIP");

        viewPager = findView(R.id.vp);
        tabLayout = findView(R.id.view_tabs);

        // The adapter reads the fragments list directly, so that list must be complete before
        // setAdapter runs.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

        };
        // A limit of two pages on each side of the current one keeps every page alive here, since
        // there are never more than three.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per pager page, which is why the loop below can index
        // tabs by the same positions as titles.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.lwvrsbkytsshjvnn); // 自定义布局
            }
            // The title lookup needs the inflated custom layout, so both the tab and its custom
            // view are checked before it is used.
            if (tab != null && tab.getCustomView() != null) {
                TextView title = tab.getCustomView().findViewById(R.id.tv_title);
                title.setTextColor(Color.parseColor("#1E1E1E")); // 设置Tab字体颜色
                // Only the first tab starts orange and selected; every other title starts dark
                // grey.
                if (i == 0) {
                    title.setSelected(true);
                    title.setTextColor(Color.parseColor("#FF8A6B")); // 设置Tab字体颜色
                }
                title.setText(titles.get(i)); // 设置Tab标题
            }
        }
        // onTabUnselected turns a title back to grey and unselected. onTabSelected turns it
        // orange, marks it selected and moves the pager to that tab's index.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.tv_title).setSelected(false);
                    ((TextView) tab.getCustomView().findViewById(R.id.tv_title)).setTextColor(Color.parseColor("#1E1E1E")); // 设置Tab字体颜色
                }
            }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.tv_title).setSelected(true);
                    ((TextView) tab.getCustomView().findViewById(R.id.tv_title)).setTextColor(Color.parseColor("#FF8A6B")); // 设置Tab字体颜色
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }
        });
        // Opens on the last page: index 2, the VIP page, for a VIP user with three titles, and
        // index 0, which is also the VIP page, for everyone else.
        viewPager.setCurrentItem(titles.size() - 1);

    }


    @Override
    public void initData() {
        // Each call starts its own request, and neither one uses the other's result.
        loadFeeType();
        loadPayType();
    }

    @Override
    public void widgetClick(View v) {
    }


    /**
     * Sends the app's channel code and passes the parsed icon list to all three fragments; a null
     * parse result leaves them unchanged.
     */
    private void loadPayType() {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("channel_code", MainApplication.getInstance().getChannel());

        HttpClient.get("https://api.example/tool/get_pay_type", apiRequest, new ApiCallback() {
            @Override
            public void success(String jsonResult) {
                ArrayList<IconItem> icons = ResponseParser.getPayway(jsonResult);
                if (icons != null) {
                    coinsFragment.setIcons(icons);
                    diamondFragment.setInfoItems(icons);
                    vipFragment.setIcons(icons);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFinshed() {

            }
        });
    }

    /**
     * Each section of the response is optional: a missing coins, diamond or vip section leaves
     * that fragment without prices, and a null parse result changes nothing.
     */
    private void loadFeeType() {
        ApiRequest apiRequest = new ApiRequest();
        HttpClient.get("https://api.example/fee/fee_type", apiRequest, new ApiCallback() {
            @Override
            public void success(String jsonResult) {
                rechargeItem = ResponseParser.getRechargeItem(jsonResult);
                if (rechargeItem != null) {
                    if (rechargeItem.getCoins() != null) {
                        coinsFragment.setPrices((ArrayList) rechargeItem.getCoins().getList());
                    }
                    if (rechargeItem.getDiamond() != null) {
                        diamondFragment.setPriceItems((ArrayList) rechargeItem.getDiamond().getList());
                    }
                    if (rechargeItem.getVip() != null) {
                        // The vip section carries both a price list and a banner image, and both
                        // are given to vipFragment.
                        vipFragment.setPrices((ArrayList) rechargeItem.getVip().getList());
                        vipFragment.loadImage(rechargeItem.getVip().getBanner());
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFinshed() {

            }

        });
    }


}
