/*
 * Shows category titles in a RecyclerView. Tapping a title logs an analytics event, opens
 * PostComplaintDescription and stores that category's title and id in preferences under
 * "choosecageorytitle" and "categoryid". onCreateViewHolder and onBindViewHolder only hand off to
 * the typed create and bind methods, and the bind method casts the holder, so every row must come
 * from onCreateCategoryViewHolder.
 */
package com.evvotra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.PostComplaintDescription;
import com.evvotra.core.R;
import com.evvotra.model.Category;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    private final ArrayList<Category> categories;

    private final Activity activity;
    private final LayoutInflater inflater;

    public CategoryAdapter(Activity activity, ArrayList<Category> categories) {
        this.activity = activity;
        this.categories = categories;
        // The inflater is taken once from the activity, so every row is inflated with the
        // activity's context and theme.
        inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public CategoryViewHolder onCreateCategoryViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the row's layout params come from the parent.
        View v = inflater.inflate(R.layout.choosecategorylist, parent, false); //Inflating the layout
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategoryViewHolder((CategoryViewHolder) holder, position);
    }

    public void bindCategoryViewHolder(CategoryViewHolder holder, final int position) {
        // position is final because the click handler uses it later. The handler calls
        // categories.get(position) again at click time, so it reads whatever the list holds at
        // that index then.
        final Category category = categories.get(position);

        holder.titleText.setText(category.getTitle());
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.trackEvent("Post a Complaint", "Search by category", "Search by category: " + categories.get(position).getTitle());
                activity.startActivity(new Intent(activity, PostComplaintDescription.class));


                // The preferences are written right after startActivity returns, before the new
                // activity is created on the main thread.
                PrefsHelper.savePref(activity, "choosecageorytitle", categories.get(position).getTitle());
                PrefsHelper.savePref(activity, "categoryid", categories.get(position).getId());
            }
        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateCategoryViewHolder(parent, viewType);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleText;

        CategoryViewHolder(View itemView) {
            super(itemView);
            // The title view is looked up once per holder, so binding does not search the view
            // tree again.
            titleText = (TextView) itemView.findViewById(R.id.mCategorytitle);
        }
    }


}
