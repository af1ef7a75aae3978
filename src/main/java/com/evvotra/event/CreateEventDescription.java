/*
 * Description step of the event-creation pager. The next button accepts the text only when it has
 * at least ten characters after trimming; it then saves the text under the
 * selectedEventDescription pref and moves the pager to page 3. Shorter text raises an alert. The
 * clear icon blanks the field and saves the blank value.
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
import com.evvotra.core.CreateEventActivity;
import com.evvotra.core.R;
import com.evvotra.listeners.DialogCallback;

public class CreateEventDescription extends Fragment {

    @BindView(R.id.description)
    EditText description;
    @BindView(R.id.clear_description)
    ImageView clear_description;
    @BindView(R.id.btn_nextselection)
    Button btn_nextselection;
    private Activity activity;

    public static Fragment newInstance() {
        return new CreateEventDescription();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_event_description, null);
        ButterKnife.bind(this, view);
        activity = getActivity();
        btn_nextselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming removes only the outer spaces: "  short  " trims to five characters and
                // is refused, while "ten chars!" has exactly ten and passes. The untrimmed text is
                // what gets saved.
                if (description.getText().toString().trim().length() >= 10 && !TextUtils.isEmpty(description.getText().toString()))
                {
                    PrefsHelper.savePref(activity, "selectedEventDescription", description.getText().toString());
                    CreateEventActivity.viewPager.setCurrentItem(3);
                    AppController.trackEvent("createEventDescription", "Success", "Success");
                } else
                    AppController.showAlertDialog(activity, "", "Description cannot be less than 10 characters", false, new DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {

                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
            }
        });
        clear_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is set to a single space rather than emptied, and that space is saved.
                // It trims to nothing, so next stays refused until real text is typed.
                description.setText(" ");
                PrefsHelper.savePref(activity, "selectedEventDescription", description.getText().toString());
            }
        });
        return view;
    }
}
