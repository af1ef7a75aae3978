/*
 * Hosts a six-step event creation wizard: a ViewPager shows one fragment per step, from category
 * through title, description, location, and date and time to image upload, while a CircleIndicator
 * marks the current step. Back presses go through the close button, which asks for confirmation
 * before finishing. Each creation resets the selected event through PrefsHelper, and the soft
 * keyboard is hidden when one of the last three steps is selected.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.event.CreateEventCategory;
import com.evvotra.event.CreateEventDateTime;
import com.evvotra.event.CreateEventDescription;
import com.evvotra.event.CreateEventImageUpload;
import com.evvotra.event.CreateEventLocationLandmark;
import com.evvotra.event.CreateEventTitle;
import com.evvotra.listeners.DialogCallback;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class CreateEventActivity extends PermissionActivity {
    private Activity activity;
    /**
     * Public and static so it can be reached through the class; onCreate points it at the newest
     * screen's pager.
     */
    public static ViewPager viewPager;
    @BindView(R.id.indicator)
    CircleIndicator indicator;
    @BindView(R.id.close)
    ImageView close;

    @Override
    public void onBackPressed() {
        // Routing back through the close button means the back key also asks for confirmation
        // instead of finishing at once.
        close.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_create);
        // Must follow setContentView, since the binding looks up indicator and close in the
        // inflated layout.
        ButterKnife.bind(this);
        activity = this;
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        WizardPagerAdapter adapter = new WizardPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // A limit of 6 covers every other page from any of the six positions, so no step's
        // fragment view is destroyed while swiping.
        viewPager.setOffscreenPageLimit(6);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming finishes the wizard; cancelling does nothing and leaves it open at
                // the current step.
                AppController.showAlertDialog(activity, "Are you sure to cancel?", "Click Ok to cancel this create event wizard", false, new DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        activity.finish();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
            }
        });
        // Keeps the indicator's dots in step with the adapter's page count.
        adapter.registerDataSetObserver(indicator.getDataSetObserver());
        PrefsHelper.resetSelectedEvent(activity);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The last three pages need no keyboard
                if (position == 3 || position == 4 || position == 5) {
                    // Any view in the window gives the token needed to hide the keyboard; the
                    // indicator's is used.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(indicator.getWindowToken(), 0);
                }
            }
        });
    }

    private class WizardPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments are built once in the constructor, so getItem returns the same instance for a
         * position each time, and the list order sets the step order.
         */
        final ArrayList<Fragment> fragments = new ArrayList<>();

        WizardPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragments.clear();
            fragments.add(CreateEventCategory.newInstance());
            fragments.add(CreateEventTitle.newInstance());
            fragments.add(CreateEventDescription.newInstance());
            fragments.add(CreateEventLocationLandmark.newInstance());
            fragments.add(CreateEventDateTime.newInstance());
            fragments.add(CreateEventImageUpload.newInstance());
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
