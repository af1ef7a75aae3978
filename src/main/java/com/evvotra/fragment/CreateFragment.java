/*
 * Shows a menu of creation entries and, on a tap, opens the matching screen: complaint category
 * selection, event creation or survey selection. onCreate sets the app locale before onCreateView
 * runs. onCreateView inflates the layout, binds the three entries through ButterKnife and gives
 * each one a click listener that starts an activity from the host activity captured at inflation.
 * The survey entry is hidden while the view is built.
 */
package com.evvotra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppController;
import com.evvotra.core.CreateEventActivity;
import com.evvotra.core.PostComplaintSelectCategory;
import com.evvotra.core.R;
import com.evvotra.core.wardqualityscore.SelectSurvey;

public class CreateFragment extends Fragment {
    @BindView(R.id.rippleViewEvent)
    RelativeLayout rippleViewEvent;
    @BindView(R.id.rippleViewComplaint)
    RelativeLayout rippleViewComplaint;
    @BindView(R.id.rippleViewSurvey)
    RelativeLayout rippleViewSurvey;

    private Activity activity;

    public CreateFragment() {
    }

    public static CreateFragment newInstance() {
        CreateFragment frag = new CreateFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so layout parameters on the XML root are not resolved against
        // the container; the framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.frag_create_new, null);
        // The activity is read here, once the fragment is attached, and the click handlers below
        // use it as the Intent context.
        activity = getActivity();
        ButterKnife.bind(this, rootView);

        rippleViewComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, PostComplaintSelectCategory.class));
            }
        });
        rippleViewEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, CreateEventActivity.class));
            }
        });
        // GONE takes the entry out of the layout, so it gets no taps unless other code makes it
        // visible again; its listener is still set below.
        rippleViewSurvey.setVisibility(View.GONE);
        rippleViewSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SelectSurvey.class));
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(getActivity());
    }
}
