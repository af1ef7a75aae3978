/*
 * Shows the users who voted up the selected complaint, taken from lists held in AppController,
 * under either a load-more footer or an empty message. onCreateView inflates the layout and calls
 * setupList, which picks the footer from the complaint's voteup count.
 */
package com.evvotra.fragment;

import android.app.Activity;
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

import com.evvotra.adapter.CommentAdapter2;
import com.evvotra.appdata.AppController;
import com.evvotra.core.ComplaintDetail;
import com.evvotra.core.R;
import com.evvotra.core.VoteupsActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;

public class VoteupsFragment extends Fragment {

	private View rootView;
	private Activity activity;
	private LinearLayout dataLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.comments_fragment, null);
		activity = getActivity();
		dataLayout = (LinearLayout) rootView
				.findViewById(R.id.layoutData);
		setupList();

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is set from the Activity stored in ComplaintDetail.activity, not from this
		// fragment's host.
		AppController.setLocale(ComplaintDetail.activity);
	}

	// Fills the voteups list and shows the load-more or empty view
	private void setupList() {
		// Shows whatever AppController.votedUpUsers holds at this moment; nothing here fetches it.
		CommentAdapter2 adapter = new CommentAdapter2(activity,
				AppController.votedUpUsers, true);
		EasyRecyclerView recyclerView = (EasyRecyclerView) rootView
				.findViewById(R.id.mRecyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

		recyclerView.setAdapter(adapter);

		// The count is a string parsed here, so a non-numeric value throws NumberFormatException
		// out of onCreateView. Above five, for example 7, a load-more footer is added; at five or
		// fewer, only the empty view is decided.
		if (Integer.parseInt(AppController.selectedComplaint.getVoteupCount()) > 5) {
			try {
				rootView.findViewById(R.id.viewEmpty).setVisibility(View.GONE);
			} catch (Exception e) {
			}

			View loadMore = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.inflate_loadmore, null);
			loadMore.findViewById(R.id.loadmore).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									VoteupsActivity.class);
							// The full list opens in VoteupsActivity.
							startActivity(intent);
						}

					});
			dataLayout.addView(loadMore);
		} else {
			// With a count of five or fewer, the empty message depends on the list actually held,
			// not on the count.
			if (AppController.votedUpUsers.size() == 0) {
				try {
					rootView.findViewById(R.id.viewEmpty).setVisibility(
							View.VISIBLE);
					((TextView) rootView.findViewById(R.id.viewEmpty))
							.setText("No Voteups");
					((TextView) rootView.findViewById(R.id.viewEmpty))
							.setCompoundDrawables(
									null,
									getResources().getDrawable(
											R.mipmap.no_voteups),
									null, null);
				} catch (Exception e) {
				}

			} else {
				try {
					rootView.findViewById(R.id.viewEmpty).setVisibility(
							View.GONE);
				} catch (Exception e) {
				}
			}
		}
	}
}
