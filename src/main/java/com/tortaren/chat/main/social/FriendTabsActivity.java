/*
 * Shows the user's friend lists as tabs over a ViewPager, with one FriendsFragment per tab, and
 * fetches the tab definitions from the server. initView builds a pager adapter that reads the
 * shared fragments and titles lists, links the TabLayout to the pager, styles the tabs and listens
 * for tab changes. initData then calls loadTabs, which fills both lists, refreshes the adapter and
 * styles every tab again. Tab i takes titles.get(i) and page i takes fragments.get(i), so the two
 * lists must stay the same length and in the same order.
 */
package com.tortaren.chat.main.social;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.core.data.api.model.FriendTab;
import app.chat.list.FriendsFragment;
import app.ui.BaseActivity;

import app.http.HttpClient;

import com.google.android.material.tabs.TabLayout;
import com.tortaren.chat.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.util.ArrayList;
import java.util.List;

public class FriendTabsActivity extends BaseActivity {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Parallel to titles: index i in both lists describes the same tab.
     */
    public List<FriendsFragment> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();
    public FragmentPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.cgjinltzlvwrepgkyzt;
    }

    @Override
    public void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = findView(R.id.vp);
        tabLayout = findView(R.id.view_tabs);
        // The adapter reads the shared lists live and stores no copy. Any change to them needs
        // notifyDataSetChanged before the pager and tabs see it.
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
        // Keeps up to two pages on each side of the visible one alive, so switching between nearby
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page. It also rebuilds the tabs whenever
        // the adapter reports a change, which discards any custom views set on them.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                // setCustomView(int) inflates the tab layout into the tab. A tab without a
                // resulting view is skipped, since its tv_title cannot be looked up.
                tabAt.setCustomView(R.layout.lwvrsbkytsshjvnn);
            }
            if (tabAt == null || tabAt.getCustomView() == null) {
                continue;
            }
            TextView tabTextView = tabAt.getCustomView().findViewById(R.id.tv_title);
            // The selection listener is only added after this loop, so tab 0 gets its bold,
            // cxcvnvt-sized selected look here by hand.
            if (i == 0) {
                tabTextView.setSelected(true);
                tabTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.cxcvnvt));
            }
            tabTextView.setText(titles.get(i));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Same null guards as the setup loop. onTabUnselected gives the unselected look with the pucozyp
                // size.
                if (tab == null || tab.getCustomView() == null) {
                    return;
                }
                tab.getCustomView().findViewById(R.id.tv_title).setSelected(false);
                TextView tabTextView = tab.getCustomView().findViewById(R.id.tv_title);
                tabTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.pucozyp));
            }

            // Gives the selected title the bold cxcvnvt look and moves the pager to the same
            // index, since tab positions match page positions.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == null || tab.getCustomView() == null) {
                    return;
                }
                tab.getCustomView().findViewById(R.id.tv_title).setSelected(true);
                TextView tabTextView = tab.getCustomView().findViewById(R.id.tv_title);
                tabTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.cxcvnvt));
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
    }

    @Override
    public void widgetClick(View view) {
    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onAudioStateChanged(int i, boolean b) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void onFacePositionChanged(int i, int i1, IRtcEngineEventHandler.AgoraFacePositionInfo[] agoraFacePositionInfos) {

    }

    @Override
    public void onWarning(String channelID) {

    }

    @Override
    public void initData() {
        // Passes no caller callback. Every forward inside loadTabs is guarded by a null check, so
        // this load only fills the screen.
        loadTabs(null);
    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    /**
     * Requests the tab list with no parameters. Titles and fragments are appended in server order,
     * not replaced. The caller's callback hears success only when parsing yields a list. A null
     * parse result forwards neither success nor error, though onFinshed is still forwarded.
     */
    public final void loadTabs(ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        HttpClient.request("https://api.chatservice.example/user/friendTab", request, new ApiCallback() {
            @Override
            public void success(String response) {
                ArrayList<FriendTab> tabs = ResponseParser.getFriendTabs(response);
                if (tabs != null) {
                    FriendTab tab;
                    for (int i = 0; i < tabs.size(); i++) {
                        tab = tabs.get(i);
                        titles.add(tab.getTitle());
                        FriendsFragment fragment = FriendsFragment.newInstance(tab.getTab());
                        fragments.add(fragment);
                    }
                    // The adapter change makes the TabLayout rebuild its tabs and drop their
                    // custom views. The loop below therefore re-applies the custom layout, the
                    // first-tab styling and the titles.
                    pagerAdapter.notifyDataSetChanged();
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                        if (tabAt != null) {
                            tabAt.setCustomView(R.layout.lwvrsbkytsshjvnn);
                        }
                        if (tabAt == null || tabAt.getCustomView() == null) {
                            continue;
                        }
                        TextView tabTextView = tabAt.getCustomView().findViewById(R.id.tv_title);
                        if (i == 0) {
                            tabTextView.setSelected(true);
                            tabTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    getResources().getDimensionPixelSize(R.dimen.cxcvnvt));
                        }
                        tabTextView.setText(titles.get(i));
                    }
                    if (callback != null) {
                        callback.success(response);
                    }
                }
            }

            @Override
            public void onError(int error, String msg) {
                // Runs ApiCallback's default error handling first, then passes the error on to the
                // caller.
                super.onError(error, msg);
                if (callback != null) {
                    callback.onError(error, msg);
                }
            }

            @Override
            public void onFinshed() {
                if (callback != null) {
                    callback.onFinshed();
                }
            }
        });
    }
}
