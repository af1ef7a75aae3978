/*
 * Shows the categories held in the shared PostComplaintSelectCategory.categories list as rows with
 * a name and a round icon. Tapping either the name or the icon opens PostComplaintDescription,
 * saves the chosen category's name and id to preferences and logs an analytics event.
 */
package com.evvotra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.PostComplaintDescription;
import com.evvotra.core.PostComplaintSelectCategory;
import com.evvotra.core.R;
import com.evvotra.core.SearchCategory;
import com.evvotra.model.Category;
import com.evvotra.helpers.ComplaintHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChooseCategoryAdapter extends BaseAdapter {
    private final Activity activity;
    private final LayoutInflater inflater;

    public ChooseCategoryAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // getCount and getView both read PostComplaintSelectCategory.categories, so every position
        // passed to getView indexes that list.
        return PostComplaintSelectCategory.categories.size();
    }

    @Override
    public Object getItem(int n) {
        return SearchCategory.categories.get(n);
    }

    @Override
    public long getItemId(int n) {
        return n;
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        Category category = PostComplaintSelectCategory.categories.get(position);
        // A new row is inflated on every call and the recycled view argument is ignored, so each
        // row's listeners capture only their own position.
        view = this.inflater.inflate(R.layout.inflate_choosecategory, group, false);
        final TextView title = (TextView) view.findViewById(R.id.mCategorytitle);
        final CircleImageView icon = (CircleImageView) view.findViewById(R.id.mCategoryicon);
        title.setText(category.getName());

        try {

            // Any exception thrown while starting the image load is caught below, and the icon
            // gets the server_error background instead.
            ComplaintHelper.loadVolleyImage(activity, icon, null, category.getImageUrl(), true);
        } catch (Exception e) {
            icon.setBackgroundResource(R.mipmap.server_error);
        }

        // Icon taps are forwarded to the title, so both share one action.
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                title.performClick();
            }
        });
        title.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, PostComplaintDescription.class));
                // The chosen category is passed on through these preference keys, spelled as here,
                // including choosecageorytitle; readers must use the same keys.
                PrefsHelper.savePref(activity, "choosecageorytitle", PostComplaintSelectCategory.categories.get(position).getName());
                PrefsHelper.savePref(activity, "categoryid", PostComplaintSelectCategory.categories.get(position).getId());
                // The event label and value both embed the category id, e.g. id 7 gives "Popular
                // Categories(7)".
                AppController.trackEvent("Post a Complaint", "Popular Categories" + "(" + PostComplaintSelectCategory.categories.get(position).getId() + ")", "Popular Categories" + "(" + PostComplaintSelectCategory.categories.get(position).getId() + ")");

            }

        });
        return view;
    }
}
