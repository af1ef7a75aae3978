/*
 * Category step of the event-creation pager. Categories are fetched once from the events service
 * into a static list shared by every instance and parsed on a background task. After that the
 * picker frame becomes tappable and opens CreateEventCategoryAlertActivity. Picks come back
 * through AppController.selectedEventCategories. Each onResume joins their titles with commas into
 * AppController.selectedEventCategoryText, saves the result in prefs and shows it, or shows the
 * select-category prompt when nothing is picked.
 */
package com.evvotra.event;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.CreateEventActivity;
import com.evvotra.core.CreateEventCategoryAlertActivity;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.EventCategory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateEventCategory extends Fragment {
    @BindView(R.id.selectedCategory)
    TextView selectedCategory;
    /**
     * This cache outlives the fragment: while it is non-empty, loadCategories skips the network
     * and reuses it. Entries are only ever added to it, never removed.
     */
    public static final ArrayList<EventCategory> categories = new ArrayList();
    @BindView(R.id.categoryFrameLayout)
    FrameLayout categoryFrameLayout;
    /**
     * Static and cast to CreateEventActivity, so the fragment must be hosted by that activity;
     * otherwise onCreateView fails with a ClassCastException.
     */
    private static Activity activity;

    public static Fragment newInstance() {
        return new CreateEventCategory();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_event_category, null);
        ButterKnife.bind(this, view);
        activity = (CreateEventActivity) getActivity();
        // Kept hidden until the categories are ready or the load fails, so the picker cannot be
        // opened with an empty list.
        this.categoryFrameLayout.setVisibility(View.INVISIBLE);
        // Opening this page clears earlier picks: the joined category text and the picked
        // categories.
        AppController.selectedEventCategoryText = "";
        AppController.selectedEventCategories.clear();
        this.loadCategories();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the stored event data is reset before this page
        // clears its own category picks.
        PrefsHelper.resetSelectedEvent(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The text is rebuilt from scratch each time, so returning from the picker replaces the
        // old text instead of appending to it. On the first resume after onCreateView the list has
        // just been cleared, so the prompt is shown.
        AppController.selectedEventCategoryText = "";
        if (AppController.selectedEventCategories != null) {
            if (AppController.selectedEventCategories.size() > 0) {
                for (int i = 0; i < AppController.selectedEventCategories.size(); i++) {
                    // For the titles Music and Sports, this builds "Music,Sports," and the next
                    // step strips the trailing comma to give "Music,Sports".
                    AppController.selectedEventCategoryText = AppController.selectedEventCategoryText + AppController.selectedEventCategories.get(i).getTitle() + ",";
                }
                if (AppController.selectedEventCategoryText != null && AppController.selectedEventCategoryText.length() > 0 && AppController.selectedEventCategoryText.charAt(AppController.selectedEventCategoryText.length() - 1) == ',')
                    AppController.selectedEventCategoryText = AppController.selectedEventCategoryText.substring(0, AppController.selectedEventCategoryText.length() - 1);
                PrefsHelper.savePref(activity, "selectedEventCategories", AppController.selectedEventCategoryText);
                selectedCategory.setText(AppController.selectedEventCategoryText);
            } else {
                // Saves the empty text so that an earlier pick does not linger in prefs.
                PrefsHelper.savePref(activity, "selectedEventCategories", AppController.selectedEventCategoryText);
                selectedCategory.setText(getString(R.string.select_category));
            }
        }
    }

    private void loadCategories() {
        // With a cached list, a second visit opens the picker at once without sending a request.
        if (categories.size() <= 0) {
            new ApiRequest(activity, 1, "https://events.service.example/api/events/categories", null, new JsonResponseListener() {
                @Override
                public void onError(JSONObject error) {
                    // The picker stays tappable, and a tap asks for the categories again.
                    categoryFrameLayout.setVisibility(View.VISIBLE);
                    categoryFrameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadCategories();
                        }
                    });
                }

                @Override
                public void onSuccess(JSONObject response) {
                    new LoadCategoriesTask(response).execute();
                }
            }, true, 1);
        } else {
            // No task runs on this path, so any loading indicator is hidden here directly.
            AppController.hideLoading(activity);
            categoryFrameLayout.setVisibility(View.VISIBLE);
            categoryFrameLayout.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           // The purpose extra carries this class's simple
                                                           // name, "CreateEventCategory", so the alert screen
                                                           // can tell which caller opened it.
                                                           startActivity(new Intent(activity, CreateEventCategoryAlertActivity.class).putExtra("purpose", CreateEventCategory.class.getSimpleName()));
                                                       }
                                                   }
            );
        }

    }

    private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Holds the categories response; the default empty object is replaced in the constructor.
         */
        private JSONObject data = new JSONObject();

        LoadCategoriesTask(JSONObject data) {
            this.data = data;
            // Called from the constructor, so the indicator is shown on the thread that creates
            // the task; it is hidden again in onPostExecute.
            AppController.showLoading(activity, getString(R.string.loading));
        }

        @Override
        protected Void doInBackground(Void... params) {

            EventCategory category;
            // Expects the list under the "data" key. Each element's title and image fill a new
            // EventCategory.
            JSONArray categoriesArray = data.optJSONArray("data");
            for (int i = 0; i < categoriesArray.length(); i++) {
                category = new EventCategory();
                category.setTitle(categoriesArray.optJSONObject(i).optString("title"));
                category.setImage(categoriesArray.optJSONObject(i).optString("image"));
                // Entries already present, as judged by EventCategory.equals, are skipped, so a
                // category that is repeated in the response or already cached is added only once.
                if (!categories.contains(category))
                    categories.add(category);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppController.hideLoading(activity);
              // Runs on the main thread after parsing, so the frame can be shown and given its
              // click handler here.
              categoryFrameLayout.setVisibility(View.VISIBLE);
            categoryFrameLayout.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           startActivity(new Intent(activity, CreateEventCategoryAlertActivity.class).putExtra("purpose", CreateEventCategory.class.getSimpleName()));
                                                       }
                                                   }
            );
        }
    }

}
