/*
 * Builds a two-page ranking screen: a ViewPager holding two RankListFragment pages, types 1 and 2,
 * under a TabLayout whose tabs use a custom title view. The fragments and titles lists are filled
 * in pairs, so page i and tab i describe the same ranking. initViews creates the pages and
 * attaches them through a FragmentPagerAdapter on the child fragment manager. It then styles the
 * first tab as selected and installs a listener that moves the bold, larger style to whichever tab
 * is selected.
 */
package app.user.adapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.BaseFragment;

import com.google.android.material.tabs.TabLayout;
import com.tortaren.chat.R;

import java.util.ArrayList;
import java.util.List;

public class RankTabFragment extends BaseFragment {


    public List<RankListFragment> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public FragmentPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.htdihwohckpayszbxi;
    }

    @Override
    public void onPermissionResult(int state, boolean isBackPage) {

    }

    @Override
    public void readArguments(Bundle b) {

    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initViews() {
        // Clearing first means a repeated initViews starts again from two pages instead of
        // appending a second pair.
        fragments.clear();
        titles.clear();
        RankListFragment superStar = RankListFragment.newInstance(1);
        fragments.add(superStar);
        titles.add("Super Star");


        RankListFragment supporter = RankListFragment.newInstance(2);
        fragments.add(supporter);
        titles.add("Supporter");

        viewPager = findView(R.id.vp);

        tabLayout = findView(R.id.view_tabs);

        // The child fragment manager ties the pages to this fragment's lifecycle; getItem returns
        // the already-built instances instead of creating new ones.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }
        };
        // A limit of 2 covers both pages, so neither page's views are torn down on a swipe and
        // each keeps its loaded list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views below must be
        // set after this call.
        tabLayout.setupWithViewPager(viewPager);


        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) tab.setCustomView(R.layout.lwvrsbkytsshjvnn);
            if (tab != null && tab.getCustomView() != null) {
                TextView title = tab.getCustomView().findViewById(R.id.tv_title);
                // Only tab 0 is styled here because the pager opens on page 0; the other tabs keep
                // the layout's default look until selected.
                if (i == 0) {
                    title.setSelected(true);
                    title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.cxcvnvt));
                }

                // titles.get(i) relies on titles being filled in the same order as fragments.
                title.setText(titles.get(i));
            }
        }

        // Tab 0's starting selected look comes from the loop above, not from this listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.tv_title).setSelected(true);
                    TextView title = tab.getCustomView().findViewById(R.id.tv_title);
                    title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    // cxcvnvt gives the selected text size and pucozyp the unselected one, both
                    // applied in pixels.
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.cxcvnvt));
                    // Moves the pager to the tapped tab so both stay on the same index.
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.tv_title).setSelected(false);
                    TextView title = tab.getCustomView().findViewById(R.id.tv_title);
                    title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.pucozyp));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


}
