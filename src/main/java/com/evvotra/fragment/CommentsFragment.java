/*
 * Shows the comments of the selected complaint inside the complaint detail screen, with a
 * PostAdapter bound to the fragment's recycler view. onCreateView inflates the layout, keeps its
 * root and data container, then runs loadComments once. That either appends a "load more" row
 * opening CommentsActivity or shows or hides the empty view. onResume redraws the adapter from the
 * shared comment list. All view work uses ComplaintDetail.activity as context, not the fragment's
 * host.
 */
package com.evvotra.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotra.adapter.PostAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.core.CommentsActivity;
import com.evvotra.core.ComplaintDetail;
import com.evvotra.core.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

public class CommentsFragment extends Fragment {

    private LinearLayout dataLayout;

    private View rootView;

    private PostAdapter adapter;

    /**
     * Needs rootView and dataLayout set first, so it is only called from onCreateView after both
     * are assigned.
     */
    private void loadComments() {

        adapter = new PostAdapter(ComplaintDetail.activity, true);

        EasyRecyclerView mRecyclerview = (EasyRecyclerView) rootView.findViewById(R.id.mRecyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(ComplaintDetail.activity));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(ComplaintDetail.activity, LinearLayoutManager.VERTICAL));
        mRecyclerview.setAdapter(adapter);

        // Integer.parseInt throws on a null or non-numeric comment count; the outer catch then
        // just hides the empty view, so neither the "load more" row nor the "No Comments" text
        // appears.
        try {
            if (AppController.selectedComplaint != null) {
                // For example, a count of "8" takes this branch and adds the load-more row, while
                // "5" falls to the else branch and is judged by the size of the shared list
                // instead.
                if (Integer.parseInt(AppController.selectedComplaint.getCommentCount()) > 5) {
                    try {
                        rootView.findViewById(R.id.viewEmpty).setVisibility(View.GONE); // The Post Count is more than 5 So No need of Empty view.
                    } catch (Exception e) {
                    }

                    LayoutInflater inflater = (LayoutInflater) ComplaintDetail.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent, so the row gets default layout params when
                    // dataLayout adds it.
                    View view = inflater.inflate(R.layout.inflate_loadmore, null);
                    view.findViewById(R.id.loadmore).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ComplaintDetail.activity, CommentsActivity.class);
                            startActivity(intent);
                        }
                    });
                    // Each call to loadComments appends another row, so a second call on the same
                    // view would show two load-more rows.
                    dataLayout.addView(view);
                } else {
                    // This checks the shared AppController.comments list rather than the reported
                    // count, so a count of at most 5 with an empty list shows the placeholder.
                    if (AppController.comments.size() == 0) {
                        try {
                            rootView.findViewById(R.id.viewEmpty).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.viewEmpty))
                                    .setText("No Comments");
                            ((TextView) rootView.findViewById(R.id.viewEmpty))
                                    .setCompoundDrawablesWithIntrinsicBounds(null,
                                            getResources().getDrawable(
                                                    R.mipmap.no_comments), null,
                                            null);
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            rootView.findViewById(R.id.viewEmpty).setVisibility(View.GONE); //The Post count is at most 5, all comments are loaded. No Empty View needs to be displayed
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            try {
                rootView.findViewById(R.id.viewEmpty).setVisibility(View.GONE);
            } catch (Exception e1) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because loadComments looks up the recycler view and empty view through
        // it.
        rootView = inflater.inflate(R.layout.comments_fragment, null);

        dataLayout = (LinearLayout) rootView.findViewById(R.id.layoutData);

        loadComments();

        return rootView;
    }

    /**
     * CommentsActivity empties and refills the shared comment list while this screen is away, so
     * the list is drawn again from it when the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale is applied before onCreateView inflates the layout, so its strings come out in
        // the chosen language.
        AppController.setLocale(ComplaintDetail.activity);
    }
}
