/*
 * Hosts the flow for volunteering for an event. onCreate binds the views, records itself in the
 * static activity field and reads the launching intent's "from" extra. It hands that extra to the
 * single VolunteerEventName page and wires the page indicator to the pager. The close button
 * finishes the screen only after the user confirms in a dialog; cancelling just dismisses the
 * dialog and leaves the flow open.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.fragment.VolunteerEventName;
import com.evvotra.listeners.DialogCallback;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

/**
 * Runs the volunteer flow in a ViewPager with a CircleIndicator. The thank-you screen finishes
 * this activity through the static activity field.
 */
public class VolunteerAnEventActivity extends PermissionActivity {

    @BindView(R.id.close)
    ImageView close;
    /**
     * Holds the most recently created instance. It is assigned in onCreate and read by the dialog
     * callbacks here and by the thank-you screen.
     */
    public static Activity activity;
    @BindView(R.id.indicator)
    CircleIndicator indicator;
    private static ViewPager viewPager;
    private String source;
    @BindView(R.id.imageJoyRide)
    ImageView imageJoyRide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_create);
        ButterKnife.bind(this);
        activity = this;
        // getExtras() is null when the intent carries no extras, so the screen must be launched
        // with extras. A missing "from" leaves source null, and it is passed on as is.
        source = getIntent().getExtras().getString("from");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Must come after source is read, because the adapter's constructor builds its fragment
        // from it.
        EventPagerAdapter eventPagerAdapter = new EventPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(eventPagerAdapter);
        indicator.setViewPager(viewPager);
        // With getCount() returning 1, this limit has no page to keep besides the current one.
        viewPager.setOffscreenPageLimit(6);
        // Lets the indicator redraw its dots when the adapter reports a data change, in addition
        // to following the pager set above.
        eventPagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
        PrefsHelper.resetVolunteerName(activity);
        imageJoyRide.setImageResource(R.mipmap.volunteer_joyride_1);
        close.setOnClickListener(view -> {
            AppController.showAlertDialog(activity, "Confirm action", "Are you sure to cancel volunteering on this event?", true, new DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    activity.finish();

                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        });
    }

    /**
     * Holds one page built from source. getCount() returns 1 and getItem(position) indexes fragments directly,
     * so both must change together if pages are added.
     */
    private class EventPagerAdapter extends FragmentPagerAdapter {

        final ArrayList<Fragment> fragments = new ArrayList<>();

        EventPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            fragments.clear();
            fragments.add(VolunteerEventName.newInstance(source));

        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when the fragment for that position is
            // not yet attached, so position 0 always yields the instance built in the constructor.
            return fragments.get(position);
        }

    }

}
