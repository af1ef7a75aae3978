/*
 * Shows a dialog-styled list where the user checks event categories, then stores the picks for
 * other screens to read. onCreate reads the "purpose" extra to choose which shared category list
 * backs the adapter and which prompt to show. Submitting runs SaveCategoriesTask, whose
 * onPreExecute shows a loader and resets the shared selection. Its background step copies checked
 * rows into AppController.selectedEventCategories and the name list, and its post step allows one
 * to three picks before saving the names and closing. The selection lists live in static fields,
 * so they outlive each instance of the screen.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.adapter.TeamAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.event.CreateEventCategory;
import com.evvotra.event.EditEvent;
import com.evvotra.model.EventCategory;

import java.util.ArrayList;

public class CreateEventCategoryAlertActivity extends PermissionActivity {

    @BindView(R.id.recipientList)
    ListView recipientList;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.selecteRecipientsdesc)
    TextView selecteRecipientsdesc;
    ArrayList<EventCategory> eventCategories = new ArrayList<>();
    /**
     * Static, and pointed in onCreate at the caller's own list, so the setSelected calls in
     * saveSelection mark rows directly in CreateEventCategory.categories or
     * EditEvent.categoryItems.
     */
    private static ArrayList<EventCategory> selectedCategories = new ArrayList<>();
    /**
     * Display names of the current picks, in checked-position order; they are joined into the
     * saved preference.
     */
    private static final ArrayList<String> selectedCategoryNames = new ArrayList<>();
    private TeamAdapter adapter;
    private String purpose = "";
    private Activity activity;

    /**
     * Clears only the shared category list; selectedCategoryNames and the rows' selected flags
     * keep their last values.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared picks so a back press leaves no selection from this screen.
        AppController.selectedEventCategories.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background, so only the dialog layout shows over the previous screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This removes the title bar
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_event_categories_alert_activity);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        // Requires a "purpose" extra naming the calling class; a value matching neither class
        // leaves selectedCategories as whatever the static field last held.
        purpose = extras.getString("purpose");
        if (purpose.equalsIgnoreCase(CreateEventCategory.class.getSimpleName())) {
            selectedCategories = CreateEventCategory.categories;
            selecteRecipientsdesc.setText(getResources().getString(R.string.select_event_categories_to_create_a_new_volunteering_event));
        } else if (purpose.equalsIgnoreCase(EditEvent.class.getSimpleName())) {
            selectedCategories = EditEvent.categoryItems;
            selecteRecipientsdesc.setText(getResources().getString(R.string.select_event_categories_to_update_a_new_volunteering_event));
        }
        activity = this;
        // The adapter gets the same list that saveSelection indexes by position, so adapter
        // positions and list indices match.
        adapter = new TeamAdapter(activity,
                R.layout.inflate_event_categories_multiselect, selectedCategories);

        recipientList.setAdapter(adapter);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with this icon leaves AppController.selectedEventCategories as it is,
                // unlike the back key.
                finish();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task, and the selection is rebuilt from the ListView's
                // checked positions every time.
                new SaveCategoriesTask().execute();
            }
        });
    }

    /**
     * Runs the save in three steps: onPreExecute on the UI thread, doInBackground calling
     * saveSelection, and onPostExecute calling showResult on the UI thread.
     */
    private class SaveCategoriesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Copies the checked rows into AppController.selectedEventCategories and selectedCategoryNames, and sets
         * each row's selected flag. Rows that were unchecked after being checked come back with
         * value false, which is why the else branch clears the flag.
         */
        protected Void saveSelection(Void... params) {
            AppController.selectedEventCategoryText = "";
            AppController.selectedEventCategories.clear();
            selectedCategoryNames.clear();
            // Holds only positions whose checked state was ever set, keyed by position; if no row
            // was touched, size is 0 and every collection stays empty.
            SparseBooleanArray checked = recipientList.getCheckedItemPositions();
            int size = checked.size(); // number of name-value pairs in the array
            for (int i = 0; i < size; i++) {
                int key = checked.keyAt(i);
                boolean value = checked.valueAt(i);
                if (value) {
                    AppController.selectedEventCategories.add(adapter.getItem(key));
                    selectedCategories.get(key).setSelected(true);
                    // Reads back the item just added, so the name list stays aligned one-to-one
                    // with selectedEventCategories.
                    selectedCategoryNames.add(AppController.selectedEventCategories.get(AppController.selectedEventCategories.size() - 1).getName());
                } else {
                    selectedCategories.get(key).setSelected(false);
                }
            }
            return null;
        }

        /**
         * Picks the outcome from the count built by saveSelection: zero shows a reminder, more
         * than three shows the limit dialog, and one to three saves and closes.
         */
        protected void showResult(Void param) {
            // Calls AsyncTask's own empty onPostExecute, not the override that leads here.
            super.onPostExecute(param);
            AppController.hideLoading(activity);
            if (AppController.selectedEventCategories.size() > 0) {
                // For example, four checked rows show the limit dialog. Confirming it empties
                // the picks and switches back to EditEvent's list if that list is non-empty, otherwise
                // to the default list.
                if (AppController.selectedEventCategories.size() > 3) {
                    AppController.showAlertDialog(activity, "", "You can select maximum of 3 categories"
                            , false, new DialogCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    AppController.selectedEventCategories.clear();
                                    AppController.selectedEventCategoryText = "";
                                    if (EditEvent.categoryItems != null) {
                                        if (EditEvent.categoryItems.size() > 0) {
                                            selectedCategories = EditEvent.categoryItems;
                                        } else {
                                            selectedCategories = CreateEventCategory.categories;
                                        }
                                    } else {
                                        selectedCategories = CreateEventCategory.categories;
                                    }
                                    selecteRecipientsdesc.setText(getResources().getString(R.string.select_event_categories_to_create_a_new_volunteering_event));
                                }

                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                }
                            }
                    );
                } else {
                    activity.finish();
                    // Stores the picked names comma-joined under "selectedEventCategories"; for
                    // picks named A and B the stored value is "A,B".
                    PrefsHelper.savePref(CreateEventCategoryAlertActivity.this.activity,
                            "selectedEventCategories", TextUtils.join("," ,selectedCategoryNames));
                    if(purpose.equalsIgnoreCase(CreateEventCategory.class.getSimpleName())) {
                        // Moves the create-event pager to its second page, index 1.
                        CreateEventActivity.viewPager.setCurrentItem(1);
                    }else if(purpose.equalsIgnoreCase(EditEvent.class.getSimpleName())) {
                        activity.finish();
                    }
                    // Recorded only on the one-to-three path.
                    AppController.trackEvent("createEventCategory", "Success", "Success");
                }
            } else {
                // Reached when no row is checked, or every touched row was unchecked again; both
                // callbacks are empty, so the user stays on the list.
                AppController.showAlertDialog(activity, "", "Please select atleast one event category"
                        , false, new DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                            }

                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                            }
                        }
                );
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return this.saveSelection(params);
        }

        @Override
        protected void onPostExecute(final Void result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader is hidden again in showResult.
            AppController.showLoading(activity, getResources().getString(R.string.loading));
            // Runs on the UI thread before saveSelection, giving the background step a fresh empty
            // category list.
            AppController.selectedEventCategories = new ArrayList<>();
            AppController.selectedEventCategoryText = "";
        }

    }

}
