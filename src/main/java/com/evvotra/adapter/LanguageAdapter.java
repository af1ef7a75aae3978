package com.evvotra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotra.core.R;
import com.evvotra.core.SelectLanguage;
import com.evvotra.core.UserSignUpEmailAddress;
import com.evvotra.model.Language;

/**
 * Renders the list of languages and event associated with each list item
 * Source {@link RecyclerView.Adapter}
 */
public class LanguageAdapter extends RecyclerView.Adapter {
    private final Activity activity;

    public LanguageAdapter(Activity ctx) {
        this.activity = ctx;
    }

    /** Returns the size of the languages */
    @Override
    public int getItemCount() {
        // The count comes from the static SelectLanguage.languages list. The adapter keeps no
        // copy, so edits to that list need a notify call here.
        return SelectLanguage.languages.size();
    }

    /**
     * Inflates layout and returns ViewHolder
     * @param parent Parent view group
     * @param viewType Declares view type
     * @return ViewHolder
     */
    public LanguageViewHolder newViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View rowView = inflater.inflate(R.layout.inflate_toolbar_spinner_item_dropdown, parent, false);

        return new LanguageViewHolder(rowView);
    }

    /**
     * Binds items to their respective position
     * @param vh View holder from list
     * @param position Position of an item in a list
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        LanguageViewHolder holder = (LanguageViewHolder) vh;
        bindItem(holder, position);
    }

    /**
     * Method to bind the items of an item in a list with respect to their positions
     * @param holder item in a list
     * @param position position of an item in a list
     */
    public void bindItem(final LanguageViewHolder holder, int position) {
        final Language language = SelectLanguage.languages.get(position);
        // The tag holds the Language from the latest bind, and the click handler reads it from
        // there. A recycled row therefore acts on its current item, not the one it showed first.
        holder.title.setTag(language);
        holder.title.setText(language.getName());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Language language = (Language) holder.title.getTag();
                // The chosen language code is passed under the key "selectedLanguage" before the
                // sign-up screen is started.
                com.evvotra.appdata.PrefsHelper.savePref(activity, "selectedLanguage", language.getCode());
                activity.startActivity(new Intent(activity, UserSignUpEmailAddress.class));
            }
        });
    }

    /**
     * Inflates layout and returns view holder
     * @param parent Parent view group
     * @param viewType Declares view type
     * @return ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Providing a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view
     * holder
     */
    class LanguageViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        LanguageViewHolder(View v) {
            super(v);

            // The row layout must contain a TextView with the id android.R.id.text1, or title
            // stays null.
            title = (TextView) v.findViewById(android.R.id.text1);
        }

    }
}
