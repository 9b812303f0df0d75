/*
 * Hosts a swipeable tab strip of NearbyUsersFragment pages: initViews builds a single Recommend
 * page with an empty country, and loadCountries later appends one page per country returned by the
 * server. The fragments and tabTitles lists are kept index-aligned, the pager adapter reads
 * fragments live, and every rebuild of the tab strip re-applies a custom title view, styled bold
 * and larger for the selected tab. Header icons open VIP, check-in and ranking pages, and results
 * for request code 0x800 come back through onActivityResult. EventBus registration spans onCreate
 * to onDestroy, and events are handled on the main thread.
 */
package app.chat.home.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import app.http.HttpClient;

import app.adapter.Placeholder;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.Country;
import app.chat.list.EmptyModel;
import app.ui.BaseFragment;

import com.google.android.material.tabs.TabLayout;
import com.tortaren.chat.R;
import app.chat.api.model.UserProfile;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.MainApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {

        private ViewPager viewPager;
        private TabLayout tabLayout;
        private ImageView vipImage;
        private ImageView signImage;
        /**
         * Pages in tab order; getItem and getCount read this list directly, so anything appended
         * here becomes a page after notifyDataSetChanged. Entry i pairs with tabTitles entry i.
         */
        private List<NearbyUsersFragment> fragments = new ArrayList<>();
        /**
         * Tab captions kept index-aligned with fragments; every append here must be matched by an
         * append there, or the tab loops, which run to fragments.size() and read this list, will
         * go past its end or show the wrong title.
         */
        private List<String> tabTitles = new ArrayList<>();
        /**
         * Created in initViews; loadCountries dereferences it on success, so it must not be null
         * by then.
         */
        private FragmentPagerAdapter pagerAdapter;

        @Override
        public int getLayoutId() {
                return R.layout.ypuwqq;
        }

        @Override
        public String[] getPermissions() {
                // An empty array means this fragment asks for no runtime permissions.
                return new String[0];
        }

        @Override
        public void loadData() {
            // The success handler uses pagerAdapter and tabLayout, so initViews must have set them
            // before the response arrives.
            loadCountries(null);
        }

        @Override
        public void initViews() {
                // The empty country string gives the Recommend page; it stays at index 0 because
                // country pages are only appended after it.
                NearbyUsersFragment fragment = NearbyUsersFragment.newInstance("");
                fragments.add(fragment);
                tabTitles.add("Recommend");

                viewPager = findView(R.id.vp);
                tabLayout = findView(R.id.view_tabs);

                vipImage = findView(R.id.img_vip);

                UserProfile user = UserManager.getInstance().getUser();
                if (UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                        UserManager.getInstance().getUser().getSex();
                }
                vipImage.setOnClickListener(this);

                signImage = findView(R.id.img_sign);
                signImage.setOnClickListener(this);
                findView(R.id.img_rank).setOnClickListener(this);

                // Anonymous adapter over the live fragments list; it does not override
                // getPageTitle, so tab captions come only from the custom views set below.
                pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                        @Override
                        public Fragment getItem(int i) {
                                return fragments.get(i);
                        }

                        @Override
                        public int getCount() {
                                return fragments.size();
                        }
                };

                // Keeps up to two pages on each side of the current one attached, so moving to a
                // neighbouring tab does not recreate its fragment view.
                viewPager.setOffscreenPageLimit(2);
                viewPager.setAdapter(pagerAdapter);
                // Creates one tab per adapter page and links selection both ways; because the
                // adapter is linked, a later notifyDataSetChanged makes TabLayout discard and
                // recreate every tab, which is why loadCountries repeats the custom-view loop.
                tabLayout.setupWithViewPager(viewPager);

                // Replaces each default tab with the custom title layout; only index 0 starts
                // selected, bold and at the larger dimension, matching the pager's initial item.
                // With just the Recommend page this runs once.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (tab != null) {
                                tab.setCustomView(R.layout.lwvrsbkytsshjvnn);
                        }

                        if (tab != null && tab.getCustomView() != null) {
                                TextView textView = tab.getCustomView().findViewById(R.id.tv_title);
                                if (i == 0) {
                                        textView.setSelected(true);
                                        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.cxcvnvt));
                                }

                                textView.setText(tabTitles.get(i));
                        }
                }

                // Keeps styling in step with selection: the unselected tab falls back to normal
                // weight and the smaller dimension, while the selected one gets bold, the larger
                // dimension, and moves the pager to its position.
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                                if (tab != null && tab.getCustomView() != null) {
                                        tab.getCustomView().findViewById(R.id.tv_title).setSelected(false);
                                        TextView textView = tab.getCustomView().findViewById(R.id.tv_title);
                                        textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.pucozyp));
                                }
                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                                if (tab != null && tab.getCustomView() != null) {
                                        tab.getCustomView().findViewById(R.id.tv_title).setSelected(true);
                                        TextView textView = tab.getCustomView().findViewById(R.id.tv_title);
                                        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.cxcvnvt));

                                        viewPager.setCurrentItem(tab.getPosition());
                                }
                        }
                });
        }

    @Override
    public void onPermissionResult(int position, boolean bool) {

    }

    @Override
    public void readArguments(Bundle arguments) {

    }

    @Override
        public void onViewClick(View v) {
                switch (v.getId()) {
                        // VIP icon: a user whose is_vip is 0 goes to the VIP purchase page, any
                        // other value to the country page; both use request code 0x800, and a
                        // Country result with code 4099 is what onActivityResult turns into the
                        // new icon.
                        case R.id.img_vip:
                                if (UserManager.getInstance().getUser().getIs_vip() == 0) {
                                    FragmentHostActivity.startPageForResult(getActivity(), FragmentHostActivity.PageType.RechargeVIP5, 0x800);
                                } else {
                                    FragmentHostActivity.startPageForResult(getActivity(), FragmentHostActivity.PageType.Country, 0x800);
                                }
                                break;
                        case R.id.img_sign:
                                // Check-in needs is_vip to be exactly 1; anyone else gets the VIP
                                // offer page with an empty first argument and the explanatory
                                // message as the second, launched for result with 0x800.
                                if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("start_act_data_one", "");
                                    bundle.putString("start_act_data_two", "Check-in get diamonds reward, only VIP member can check-in");
                                    FragmentHostActivity.startPageForResult(getContext(), FragmentHostActivity.PageType.VideoOpenVIP, bundle, 0x800);
                                } else {
                                    FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.SigninBonus);
                                }
                                break;
                        case R.id.img_rank:
                                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Rank);
                                break;
                        // Takes the first default room id from the game config, writes a fixed
                        // value under a preference key, then calls placeCall with that id as both
                        // targets; an empty list does nothing, and a failed cast to MainActivity
                        // is caught and printed.
                        case R.id.ll_t_p:
                            List<String> def = UserManager.getInstance().gameConfigVos.getDefault_room();
                            if (def.size() > 0) {
                                String id = def.get(0);
                                try {
                                    final MainActivity activity = (MainActivity) getActivity();
                                    if (activity != null && !activity.isFinishing()) {
                                        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_user_idrelease", "10438").apply();
                                        activity.placeCall(id, id, 0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                                break;
                }
        }

        /**
         * Scrolls the visible page back to the top; the index comes from the pager, so it matches
         * the tab on screen.
         */
        public void resumeCurrentFragment() {
                // viewPager is null until initViews runs, so nothing happens before then.
                if (viewPager == null) {
                        return ;
                }

                fragments.get(viewPager.getCurrentItem()).scrollToTop();
        }

        /**
         * Tells the visible page to reload if it has no content, returning early under the same
         * not-yet-initialised rule as resumeCurrentFragment.
         */
        public void pauseCurrentFragment() {
                if (viewPager == null) {
                        return ;
                }

                fragments.get(viewPager.getCurrentItem()).refreshIfEmpty();
        }

    /**
     * Fetches the country list with GET and, on success, appends a page and a caption per country
     * in server order after the pages already present, then refreshes the adapter and restyles the
     * rebuilt tabs. Example: two countries on top of Recommend give three pages titled Recommend,
     * first country, second country. Calling it again appends the same countries again, since
     * nothing clears the lists. The optional callback gets success only when parsing gave a
     * non-null list.
     */
    public final void loadCountries(final ApiCallback callback) {
        final String url = "https://api.example/tool/country";
        HttpClient.get(url, new ApiRequest(), new ApiCallback() {
            @Override
            public void success(String response) {
                ArrayList<Country> countries = ResponseParser.getCountries(response);
                if (countries != null) {
                    for (int i = 0; i < countries.size(); i++) {
                        Country country = countries.get(i);
                        tabTitles.add(country.getCountry());
                        NearbyUsersFragment fragment = NearbyUsersFragment.newInstance(country.getCountry());
                        fragments.add(fragment);
                    }

                    // Must follow the appends: the adapter reports fragments.size() as its count,
                    // and the observer TabLayout registered rebuilds the tabs from that count.
                    pagerAdapter.notifyDataSetChanged();

                    // Same custom-view pass as initViews, needed because the rebuild dropped the
                    // earlier custom views; index 0 is restyled as selected.
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (tab != null) {
                            tab.setCustomView(R.layout.lwvrsbkytsshjvnn);
                        }

                        if (tab != null && tab.getCustomView() != null) {
                            TextView textView = tab.getCustomView().findViewById(R.id.tv_title);
                            if (i == 0) {
                                textView.setSelected(true);
                                textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.cxcvnvt));
                            }

                            textView.setText(tabTitles.get(i));
                        }
                    }
                    // Forwarded last so the caller sees the new pages already in place.
                    if (callback != null) {
                        callback.success(response);
                    }


                }
            }

            @Override
            public void onError(int code, String msg) {
                // The base callback handles the error first, then the same code and message are
                // passed on.
                super.onError(code, msg);
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onFinshed() {
                // Forwarded even on the null-countries path, which sends no success to the
                // callback.
                if (callback != null) {
                    callback.onFinshed();
                }
            }
        });

    }



        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUserInfoEvent(EmptyModel event) {
                UserProfile user = UserManager.getInstance().getUser();
                handleEvent(user);
        }

        public final void handleEvent(UserProfile user) {
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCountEvent(Placeholder event) {
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onBackMainEvent(BackMainEvent event) {
                // Assumes initViews has run; scrolls smoothly back to the Recommend tab.
                viewPager.setCurrentItem(0, true);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Paired with the unregister in onDestroy, so the subscription lasts the whole
                // fragment lifetime rather than only while its view exists; without the unregister
                // EventBus would keep holding this fragment.
                EventBus.getDefault().register(this);
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                EventBus.getDefault().unregister(this);
        }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes first to the page on screen, whatever its request code; this needs
        // viewPager to have been set by initViews.
        fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);

        // Only a pick made from the VIP icon path counts here: request 0x800 with result code 4099
        // carries a Country extra, whose icon Glide loads into vipImage. The getContext check
        // skips loading once the fragment is no longer attached.
        if (requestCode == 0x800 && resultCode == 4099) {
            if (data != null) {
                Country country = (Country)data.getSerializableExtra("start_act_data");
                if (country != null && getContext() != null) {
                    Glide.with(getContext())
                            .load(country.getIcon())
                            .into(vipImage);

                }
            }
        }
    }
}
