/*
 * Shows events in four tabs (latest, nearby, own and past), each an EventListingFragment that gets
 * its own list URL through a "url" argument. setupViews builds the pager. It runs from
 * onCreateView when the fragment is already visible, and from setUserVisibleHint once the root
 * view exists. It sets a fresh adapter, links the tab strip to the pager, and then gives every tab
 * a custom title view. The adapter keeps its pages in this fragment's fragments and titles lists,
 * and its constructor empties them. onResume can jump to the own-events tab when a shared flag is
 * set.
 */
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.R;
import com.evvotra.customui.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class FragEventsListing extends Fragment {

    @BindView(R.id.eventsTablayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPagerEvents)
    CustomViewPager mViewPager;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private Activity activity;
    private ViewGroup rootView;

    public FragEventsListing() {

    }

    /**
     * Uses fixed tab indexes 0 to 3, so it must run after setupWithViewPager has made one tab per
     * page; with fewer pages, getTabAt returns null and setCustomView throws.
     */
    private void setupTabTitles() {
        TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.inflate_nearby_city_yours_tab_title, null);
        textView.setText(getResources().getString(R.string.latest_events));
        tabLayout.getTabAt(0).setCustomView(textView);

        textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.inflate_nearby_city_yours_tab_title, null);
        textView.setText(getResources().getString(R.string.nearby_event));
        tabLayout.getTabAt(1).setCustomView(textView);

        textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.inflate_nearby_city_yours_tab_title, null);
        textView.setText(getResources().getString(R.string.my_event));
        tabLayout.getTabAt(2).setCustomView(textView);

        textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.inflate_nearby_city_yours_tab_title, null);
        textView.setText(getResources().getString(R.string.past_events));
        tabLayout.getTabAt(3).setCustomView(textView);
    }

    private void setupViewPager() {
        EventsPagerAdapter pagerAdapter = new EventsPagerAdapter(getChildFragmentManager());

        Bundle bundle = new Bundle();
        // Each URL ends in "&page=" with no value and is stored unchanged in the bundle under
        // "url".
        String url = "https://events.civicportal.example/portal/events" + "?type=upcoming" + "&page=";
        bundle.putString("url", url);
        EventListingFragment fragment1 = new EventListingFragment();
        fragment1.setArguments(bundle);
        pagerAdapter.addFragment(fragment1, getString(R.string.latest_events));

        //2nd tab
        url = "https://events.civicportal.example/portal/events/near-by?latitude=" + PrefsHelper.getPref(activity, "latitude", "") + "&longitude=" + PrefsHelper.getPref(activity, "longitude", "") + "&radius=5000" + "&page=";
        // The nearby URL just above reads latitude and longitude from saved preferences at build
        // time, with a radius of 5000; if they were never saved, both parameters carry no value.
        bundle = new Bundle();
        bundle.putString("url", url);
        EventListingFragment fragment2 = new EventListingFragment();
        fragment2.setArguments(bundle);
        pagerAdapter.addFragment(fragment2, getResources().getString(R.string.nearby_event));


        //tabs 3
        bundle = new Bundle();
        url = "https://events.civicportal.example/portal/events" + "?created_by=own" + "&page=";
        bundle.putString("url", url);
        // Pointing fragment1 at a new instance is enough for addFragment, because Fragment
        // equality is identity, so its contains check sees a different page.
        fragment1 = new EventListingFragment();
        fragment1.setArguments(bundle);
        pagerAdapter.addFragment(fragment1, getResources().getString(R.string.my_event));

        bundle = new Bundle();
        url = "https://events.civicportal.example/portal/events" + "?type=past" + "&page=";
        bundle.putString("url", url);
        EventListingFragment pastFragment = new EventListingFragment();
        pastFragment.setArguments(bundle);
        pagerAdapter.addFragment(pastFragment, getString(R.string.past_events));
        mViewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every page alive once it is created, so switching
        // tabs does not recreate their fragments.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every tab change asks the runtime for finalization and a collection; neither
                // call is bound to free anything right away.
                triggerGarbageCollection();
            }
        });

    }

    private void triggerGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    public static FragEventsListing newInstance() {
        FragEventsListing fragment = new FragEventsListing();
        return fragment;
    }

    private void setupViews() {
        // Both fields are read again from the current rootView, so each pass works on the view
        // that exists now.
        tabLayout = (TabLayout) rootView.findViewById(R.id.eventsTablayout);
        mViewPager = (CustomViewPager) rootView.findViewById(R.id.viewPagerEvents);

        setupViewPager();

        // getDimension returns pixels as a float, truncated here to an int height.
        tabLayout.setSelectedTabIndicatorHeight((int) getResources().getDimension(R.dimen.tabIndicatorSize));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the custom title
        // views can be set only after this call.
        tabLayout.setupWithViewPager(mViewPager);
        setupTabTitles();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.events_tab_content, container, false);
        ButterKnife.bind(this, rootView);
        activity = getActivity();
        if (getUserVisibleHint()) // already shown: the pager is built now
            setupViews();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager is built each time this becomes visible with its view, and when the view is
        // inflated while shown. Each pass creates a new adapter and four new pages.
        if (isVisibleToUser && rootView != null) {
            setupViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared even when the pager is null, so a request to open the own-events tab
        // is dropped if no view exists yet.
        if (AppState.openYourEvents) {
            AppState.openYourEvents = false;
            if (mViewPager != null)
                mViewPager.setCurrentItem(2); //yours tab
        }
    }

    private class EventsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Emptying the shared lists means each setupViews pass starts from zero pages and ends
         * with four, not four more.
         */
        EventsPagerAdapter(FragmentManager fm) {
            super(fm);

            fragments.clear();
            titles.clear();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            // Skips a fragment already in the list, and titles grows only together with fragments,
            // which keeps the two lists index-aligned for getItem and getPageTitle.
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
}
