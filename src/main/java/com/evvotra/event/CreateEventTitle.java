/*
 * Collects the event title on one page of the create-event pager. The next button saves the title
 * to the "selectedEventTitle" preference and moves CreateEventActivity's shared static viewPager,
 * or shows an alert when the trimmed text is empty. The clear icon overwrites the field and the
 * same preference at once. Views are bound in onCreateView, so both listeners rely on that binding
 * having run.
 */
package com.evvotra.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.core.CreateEventActivity;
import com.evvotra.core.R;

public class CreateEventTitle extends Fragment {
    /**
     * Set in onCreateView from getActivity() and used by both click listeners for preferences and
     * alerts; it stays null until the view is created.
     */
    private Activity activity;
    @BindView(R.id.title) EditText title;
    @BindView(R.id.btn_nextselection) Button btn_nextselection;
    @BindView(R.id.clear_title)
    ImageView clear_title;
    /**
     * Takes no arguments and sets no Bundle on the fragment.
     */
    public  static Fragment newInstance() {
        return new CreateEventTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_event_title, null);
        // Binding must happen before the listeners below touch btn_nextselection, clear_title and
        // title, which are null until bound.
        ButterKnife.bind(this,v);

        activity = getActivity();
        btn_nextselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank title never moves the pager. Both alert callbacks do nothing, so
                // dismissing the alert leaves the user on this page.
                if (!TextUtils.isEmpty(title.getText().toString().trim())){
                    // The untrimmed text is saved, so spaces typed around the title are kept even
                    // though the emptiness test above trims them.
                    PrefsHelper.savePref(activity,"selectedEventTitle", title.getText().toString());
                    // Switches the shared static pager straight to item 2 rather than to the index
                    // after the current one.
                    CreateEventActivity.viewPager.setCurrentItem(2);
                    AppController.trackEvent("createEventTitle", "Success","Success");
                }else {
                    AppController.showAlertDialog(activity,"",getString(R.string.please_enter_title_of_the_event),
                            false, new DialogCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {}

                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            });
                }
            }
        });

        clear_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single space, not an empty string, is written and saved; because the next
                // button trims, this still counts as blank and blocks moving on.
                title.setText(" ");
                PrefsHelper.savePref(activity,"selectedEventTitle", title.getText().toString());

            }
        });


        return v;
    }
}
