package com.evvotra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotra.appdata.AppController;
import com.evvotra.core.R;
import com.evvotra.customui.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts three pages ("yours", "city", "nearby") in one pager. The pager and tabs of each view are
 * built the first time the fragment is visible with that view, not before.
 */
public class NearbyCityTabsFragment extends Fragment {

    private ViewGroup tabContainer;
    private TabLayout tabLayout;
    /**
     * Set to true only after initViews has run, so the adapter and tab views are wired at most
     * once for each view of this fragment.
     */
    private boolean tabsLoaded = false;
    private Activity activity;

    private void setupViewPager(CustomViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(MyComplaintsFragment.newInstance(), getResources().getString(R.string.yours));
        adapter.addFragment(NearbyFragment.newInstance(), getResources().getString(R.string.city));
        adapter.addFragment(NearbyFragment2.newInstance(), getResources().getString(R.string.nearby));
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every other page within reach of the current one.
        // Once created, all three pages stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Page selected: free memory held by the previous tab
            @Override
            public void onPageSelected(int position) {
                runGarbageCollection();
            }
        });
    }

    /**
     * Tab indices 0, 1 and 2 must match the order in which setupViewPager adds the fragments. The
     * tabs must already exist, so this runs after setupWithViewPager.
     */
    private void setupTabTitles() {
        TextView yoursTitle = (TextView) LayoutInflater.from(activity).inflate(R.layout.inflate_nearby_city_yours_tab_title, null);
        yoursTitle.setText(getResources().getString(R.string.yours));
        tabLayout.getTabAt(0).setCustomView(yoursTitle);

        TextView cityTitle = (TextView) LayoutInflater.from(activity).inflate(R.layout.inflate_nearby_city_yours_tab_title, null);
        cityTitle.setText(getResources().getString(R.string.city));
        tabLayout.getTabAt(1).setCustomView(cityTitle);

        TextView nearbyTitle = (TextView) LayoutInflater.from(activity).inflate(R.layout.inflate_nearby_city_yours_tab_title, null);
        nearbyTitle.setText(getResources().getString(R.string.nearby));

        tabLayout.getTabAt(2).setCustomView(nearbyTitle);
    }

    /**
     * This only asks the VM to finalize and collect. It does not guarantee that any memory is
     * freed.
     */
    private void runGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            // A fragment that is already present is skipped. Its title is skipped too, which keeps
            // titles and fragments index-aligned for getPageTitle(position).
            if (!fragments.contains(fragment)) {
                fragments.add(fragment);
                titles.add(title);
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    public static NearbyCityTabsFragment newInstance() {
        return new NearbyCityTabsFragment();
    }

    /**
     * Reads tabContainer, so the view must already be inflated. The pager gets its adapter before
     * setupWithViewPager, so tabs are created from the adapter's pages. Custom titles come last
     * because they replace those tabs' views.
     */
    private void initViews() {
        activity = getActivity();
        CustomViewPager viewPager = (CustomViewPager) tabContainer.findViewById(R.id.viewpagerComplaints);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) tabContainer.findViewById(R.id.tabs1);
        tabLayout.setSelectedTabIndicatorHeight((int) getResources().getDimension(R.dimen.tabIndicatorSize));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        setupTabTitles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabContainer = (ViewGroup) inflater.inflate(R.layout.complaints_tab_content, container, false);
        tabsLoaded = false; // a new view has no pager and tabs yet
        if (getUserVisibleHint()) { // already shown: build them now, else when it becomes visible
            initViews();
            tabsLoaded = true;
        }
        return tabContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(getActivity());
    }

    // Tabs are built lazily the first time this fragment's view is visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !tabsLoaded && tabContainer != null) {
            initViews();
            tabsLoaded = true;
        }
    }
}
