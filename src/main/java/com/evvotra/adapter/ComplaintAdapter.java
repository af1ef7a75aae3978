/*
 * Feeds a RecyclerView of complaint cards from one of several static complaint lists owned by
 * other screens, picked by the listType code given to the constructor. getItemCount, getItem,
 * findPosition and setItem all switch on that code. Codes 204/206 share one list and 205/207 share
 * another, and any unlisted code gives an empty adapter. onCreateViewHolder inflates
 * home_complaint_card into a ViewHolderCard, and onBindViewHolder fills it through
 * ViewHolderCard.bind before attaching the open-card and vote/resolve handlers. Clicks pass the
 * chosen complaint to later screens through static AppController fields and saved preferences. A
 * successful vote-up updates the complaint in its source list and redraws the whole list.
 */
package com.evvotra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.ChangeStatusActivity;
import com.evvotra.core.CommentsActivity;
import com.evvotra.core.ComplaintDetail;
import com.evvotra.core.OtherProfileViewActivity;
import com.evvotra.core.PostedComplaintActivity;
import com.evvotra.core.ProfileViewActivity;
import com.evvotra.core.R;
import com.evvotra.core.SearchComplaintsActivity;
import com.evvotra.core.SharedComplaintsActivity;
import com.evvotra.core.VotedupComplaintActivity;
import com.evvotra.fragment.MyComplaintsFragment;
import com.evvotra.fragment.NearbyFragment;
import com.evvotra.fragment.NearbyFragment2;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.listeners.ResultListener;
import com.evvotra.model.Complaint;
import com.evvotra.model.ComplaintImage;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class ComplaintAdapter extends RecyclerView.Adapter {

	private final LayoutInflater inflater;
	private Activity activity;
	// selects which shared static complaint list backs this adapter
	private int listType = -1;
	/**
	 * These three are static, so every new adapter overwrites them with pixel sizes for its own
	 * activity's display metrics. The thumbnail strip reads them when it builds its views. For
	 * example, at density 2.0, 100 dp becomes 200 px and 4 dp becomes 8 px.
	 */
	public static float cardWidth;
	public static float cardHeight;
	public static float imageSpacing;
	/**
	 * A no-argument Handler posts to the looper of the thread that constructs the adapter. bind
	 * uses it to build the thumbnail strip after binding returns.
	 */
	private final Handler uiHandler = new Handler();

	public ComplaintAdapter(Activity activity, int listType) {
		this.activity = activity;
		this.listType = listType;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		cardWidth = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this.activity
                .getResources().getDisplayMetrics());
		cardHeight = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this.activity
                .getResources().getDisplayMetrics());
		imageSpacing = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.activity
                .getResources().getDisplayMetrics());
	}

	/**
	 * Looks the complaint up with List.indexOf, so the match depends on Complaint.equals. The
	 * result is -1 when the complaint is absent or listType is not a known code.
	 */
	private int findPosition(Complaint complaint) {
		int position = -1;
		switch (listType) {
		case 200:
			position = SearchComplaintsActivity.complaints.indexOf(complaint);
			break;
		case 201:
			position = NearbyFragment2.complaints.indexOf(complaint);
			break;
		case 202:
			position = NearbyFragment.complaints.indexOf(complaint);
			break;
		case 203:
			position = MyComplaintsFragment.complaints.indexOf(complaint);
			break;
		case 204:
		case 206:
			position = PostedComplaintActivity.complaints.indexOf(complaint);
			break;
		case 205:
		case 207:
			position = VotedupComplaintActivity.complaints.indexOf(complaint);
			break;
		case 208:
			position = SharedComplaintsActivity.complaints.indexOf(complaint);
			break;
		default:
			//nothing to do here
			break;
		}
		return position;
	}

	/**
	 * Replaces the entry in the list chosen by listType. The caller must pass an index inside that
	 * list's range, and an unknown code changes nothing.
	 */
	private void setItem(int position, Complaint complaint) {
		switch (listType) {
		case 200:
			SearchComplaintsActivity.complaints.set(position, complaint);
			break;
		case 201:
			NearbyFragment2.complaints.set(position, complaint);
			break;
		case 202:
			NearbyFragment.complaints.set(position, complaint);
			break;
		case 203:
			MyComplaintsFragment.complaints.set(position, complaint);
			break;
		case 204:
		case 206:
			PostedComplaintActivity.complaints.set(position, complaint);
			break;
		case 205:
		case 207:
			VotedupComplaintActivity.complaints.set(position, complaint);

			break;
		case 208:
			SharedComplaintsActivity.complaints.set(position, complaint);

			break;
		default:
			//nothing to do here
			break;
		}
	}

	/**
	 * Backs getItemCount. It returns 0 for an unknown listType, so such an adapter shows no rows.
	 */
	private int getListSize() {
		int listSize = 0;
		switch (listType) {
		case 200:
			listSize = SearchComplaintsActivity.complaints.size();
			break;
		case 201:
			listSize = NearbyFragment2.complaints.size();
			break;
		case 202:
			listSize = NearbyFragment.complaints.size();
			break;
		case 203:
			listSize = MyComplaintsFragment.complaints.size();
			break;
		case 204:
		case 206:

			listSize = PostedComplaintActivity.complaints.size();
			break;
		case 205:
		case 207:
			listSize = VotedupComplaintActivity.complaints.size();
			break;
		case 208:
			listSize = SharedComplaintsActivity.complaints.size();
			break;
		default:
			//nothing to do here
			break;
		}
		return listSize;
	}

	/**
	 * Returns null for an unknown listType. An index outside the chosen list throws from List.get.
	 */
	private Complaint getItem(int position) {
		Complaint complaint = null;
		switch (listType) {
		case 200:
			complaint = SearchComplaintsActivity.complaints.get(position);
			break;
		case 201:
			complaint = NearbyFragment2.complaints.get(position);
			break;
		case 202:
			complaint = NearbyFragment.complaints.get(position);
			break;
		case 203:
			complaint = MyComplaintsFragment.complaints.get(position);
			break;
		case 204:
		case 206:
			complaint = PostedComplaintActivity.complaints.get(position);
			break;
		case 205:
		case 207:
			complaint = VotedupComplaintActivity.complaints.get(position);
			break;
		case 208:
			complaint = SharedComplaintsActivity.complaints.get(position);
			break;
		default:
			//nothing to do here
			break;
		}
		return complaint;
	}

	@Override
	public int getItemCount() {

		return getListSize();
	}

	public ViewHolderCard createCard(ViewGroup parent, int viewtype) {
		// attachToRoot is false because RecyclerView adds the item view to the parent itself.
		View view = inflater
				.inflate(R.layout.home_complaint_card, parent, false);
		return new ViewHolderCard(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindCard((ViewHolderCard) holder, position);
	}

	/**
	 * Fills the card first, then attaches the two handlers that depend on adapter state such as
	 * listType and the list lookups.
	 */
	public void bindCard(final ViewHolderCard holder, final int position) {
		final Complaint complaint = getItem(position);
		holder.bind(holder, activity, complaint);
		// The click handlers read the complaint back from this tag rather than from the captured
		// variable, so a recycled holder always acts on the complaint it currently shows.
		holder.parent_of_profile.setTag(complaint);
		holder.rl_cc_bottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Complaint complaint = (Complaint) holder.parent_of_profile
						.getTag();
				AppController.selectedComplaint = complaint;
				// The index is looked up at click time and is -1 if the complaint is no longer in
				// the source list.
				AppController.complaintIndex = findPosition(complaint);
				Intent i = new Intent(activity, ComplaintDetail.class);
				AppController.sourceListType = listType;
				activity.startActivity(i);
				PrefsHelper.savePref(activity, "complaintviewid",
						"" + complaint.getComplaintId());
				// The voted_up tag holds the adapter position stored below during the same bind,
				// so the tag is always set before this click can run.
				AppController.tappedIndex = (Integer) holder.voted_up.getTag();
				PrefsHelper.savePref(activity, "picture",
						"" + complaint.getImages());
				// Clears the shared caches so the next screen does not show comments or voters
				// left from another complaint.
				AppController.comments.clear();
				AppController.votedUpUsers.clear();
			}
		});
		holder.voted_up.setTag(position);
		holder.voted_up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Complaint complaint = (Complaint) holder.parent_of_profile
						.getTag();
				AppController.selectedComplaint = complaint;
				// The action is chosen from the label the button currently shows, compared without
				// case against the localized vote_up and resolve strings. Any other label makes
				// the click do nothing.
				if (holder.voted_up
						.getText()
						.toString()
						.equalsIgnoreCase(
								activity.getResources().getString(
										R.string.vote_up))) {
					AppController.voteUp(activity,complaint.getComplaintId(),
							new ResultListener() {

								// Failures are ignored: the complaint and its vote count stay as
								// they were.
								@Override
								public void onError(
										VolleyError volleyError) {

								}

								@Override
								public void onSuccess(
										JSONObject response) {
									// The position is looked up again when the response arrives,
									// because the list may have changed while the request was
									// running. A result of -1 skips setItem but still redraws.
									int position = findPosition(complaint);
									complaint.setVoted("1");
									// The count is stored as a string, so "7" becomes 8 and is
									// saved back as "8". A non-numeric count throws here.
									int votedUpCount = Integer
											.parseInt(complaint
													.getVoteCount()) + 1;
									complaint.setVoteCount(votedUpCount + "");
									if (position >= 0)
										setItem(position, complaint);
									notifyDataSetChanged();
								}
							});

				} else if (holder.voted_up
						.getText()
						.toString()
						.equalsIgnoreCase(
								activity.getResources().getString(
										R.string.resolve))) {
					// The resolve path sets the shared menu option to status id 3 and flags the
					// selected complaint as changing status before ChangeStatusActivity opens.
					// Status 3 is the value that bind styles as resolved.
					AppController.currentMenuOption.setTitle(activity
							.getResources().getString(
									R.string.mark_as_resolved));
					AppController.currentMenuOption.setStatusId(3);
					AppController.selectedComplaint.setChangingStatus(true);

					activity
							.startActivity(new Intent(
									activity,
									ChangeStatusActivity.class));

				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
		return createCard(group, i);
	}

	class ViewHolderCard extends RecyclerView.ViewHolder {

		@BindView(R.id.tv_username)
		TextView tv_username;
		@BindView(R.id.hours_ago)
		TextView hours_ago;
		@BindView(R.id.location_icons)
		ImageView location_icons;
		@BindView(R.id.complaint_category)
		TextView complaint_category;
		@BindView(R.id.voted_up_resolve)
		TextView voted_up;
		@BindView(R.id.complaint_description)
		TextView complaint_description;
		@BindView(R.id.comment)
		TextView comment;
		@BindView(R.id.share)
		TextView share;
		@BindView(R.id.complaint_status)
		TextView complaint_status;
		@BindView(R.id.votedUpCount)
		TextView votedUpCount;
		@BindView(R.id.commentedCount)
		TextView commentedCount;
		@BindView(R.id.location_category)
		TextView location_category;
		@BindView(R.id.image1)
		ImageView image1;
		@BindView(R.id.rl_top_cc)
		RelativeLayout parent_of_profile;
		@BindView(R.id.rl_cc_top)
		RelativeLayout other_profile;
		@BindView(R.id.rl_cc_bottom)
		RelativeLayout rl_cc_bottom;
		@BindView(R.id.rl_top)
		RelativeLayout rl_top;
		@BindView(R.id.pac)
		RelativeLayout pac;
		@BindView(R.id.up)
		RelativeLayout up;
		@BindView(R.id.frameGallery)
		FrameLayout frameGallery;
		@BindView(R.id.user_image)
		CircleImageView user_image;
		@BindView(R.id.not_resolved)
		LinearLayout cta_btn;
		@BindView(R.id.resolved)
		LinearLayout cta_feedback;
		@BindView(R.id.neutral)
		TextView neutral;
		@BindView(R.id.satisfaction)
		TextView satisfaction;
		@BindView(R.id.un_satisfied)
		TextView un_satisfied;
		@BindView(R.id.feedback1)
		TextView feedback1;
		/**
		 * Optional: the view-binding class uses a non-required lookup for this id, so the field
		 * may be null.
		 */
		@Nullable
		@BindView(R.id.view)
		View viewLine;
		@BindView(R.id.imageLinear)
		LinearLayout imageLinear;
		@BindView(R.id.card)
		LinearLayout card;

		ViewHolderCard(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		/**
		 * When called from bindCard, card is this same holder. The complaint passed in is also
		 * stored in view tags so the click handlers read the currently bound item.
		 */
		void bind(final ViewHolderCard card, final Activity activity,
				final Complaint complaint) {
            viewLine.setVisibility(View.GONE);
			// A failure while tagging is printed and binding continues with the remaining views.
			try {
				card.share.setTag(complaint.getComplaintId());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				card.parent_of_profile.setTag(complaint);
				card.other_profile.setTag(complaint);
			} catch (Exception e) {
				e.printStackTrace();
			}
			card.other_profile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Complaint complaint = (Complaint) v.getTag();
					AppController.selectedComplaint = complaint;
					// The host screen is recognized by comparing simple class names without case.
					if (activity
							.getClass()
							.getSimpleName()
							.equalsIgnoreCase(
									PostedComplaintActivity.class
											.getSimpleName())
							|| activity
									.getClass()
									.getSimpleName()
									.equalsIgnoreCase(
											VotedupComplaintActivity.class
													.getSimpleName())) {
						// On the posted and voted-up screens, tapping your own profile does
						// nothing; only another user's id opens OtherProfileViewActivity.
						if (!PrefsHelper.getPref(activity, "id", "")
								.equalsIgnoreCase(complaint.getUserId())) {
							Intent i = new Intent(
									activity,
									OtherProfileViewActivity.class);
							activity.startActivity(i);
							PrefsHelper.savePref(activity, "otherprofileid", ""
									+ complaint.getUserId());
							AppController.comments.clear();
							AppController.votedUpUsers.clear();
						}
					} else {
						if (PrefsHelper.getPref(activity, "id", "")
								.equalsIgnoreCase(complaint.getUserId())) {
							// Any exception from opening your own profile is swallowed, so the tap
							// simply has no effect.
							try {
								activity.startActivity(new Intent(activity,
										ProfileViewActivity.class));
							} catch (Exception e) {
							}
						} else {
							Intent i = new Intent(activity,
									OtherProfileViewActivity.class);
							activity.startActivity(i);
							PrefsHelper.savePref(activity, "otherprofileid", ""
									+ complaint.getUserId());
						}
						AppController.comments.clear();
						AppController.votedUpUsers.clear();
					}
				}
			});
			card.location_category.setText(complaint.getLocation());
			int bgImage = 0;
			int textColor = 0;
			// statusId must be numeric, or NumberFormatException leaves bind. Mapping: 1 and 4 use
			// the open style, 2 uses on-the-job, 3 uses resolved, and 5 and anything else use
			// closed.
			switch (Integer.parseInt(complaint.getStatusId())) {
			case 1:
				bgImage = R.drawable.complaint_status_open;
				textColor = activity.getResources().getColor(
						R.color.red_reopn_open);
				break;
			case 2:
				bgImage = R.drawable.complaint_status_on_the_job;
				textColor = activity.getResources().getColor(
						R.color.blue_on_the_job);
				break;
			case 3:
				bgImage = R.drawable.complaint_status_resolved;
				textColor = activity.getResources().getColor(
						R.color.green_resolved);
				break;
			case 4:
				bgImage = R.drawable.complaint_status_open;
				textColor = activity.getResources().getColor(
						R.color.red_reopn_open);
				break;
			case 5:
				bgImage = R.drawable.complaint_status_closed;
				textColor = activity.getResources().getColor(
						R.color.gray_closed);
				// Only status 5 hides the two action rows in this switch. The other cases leave
				// their visibility as it was, and both rows are then passed to
				// AppController.updateVoteButtons.
				card.cta_btn.setVisibility(View.GONE);
				card.cta_feedback.setVisibility(View.GONE);
				break;
			default:
				bgImage = R.drawable.complaint_status_closed;
				textColor = activity.getResources().getColor(
						R.color.gray_closed);
				break;
			}
			card.complaint_status.setTextColor(textColor);

			card.complaint_status.setBackgroundResource(bgImage);

			card.share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppController.selectedComplaint = complaint;
					AppController.shareComplaint(activity,complaint);
				}
			});
			card.location_icons.setColorFilter(activity.getResources().getColor(R.color.secondary_text_color));
			ComplaintHelper.loadGlideImage(activity, card.user_image, null, complaint.getUserImage(), true);
			card.tv_username.setText(complaint.getUserName());
			// A null or blank time becomes an empty string, so "  " is shown as nothing.
			card.hours_ago
					.setText(complaint.getTimeAgo() == null ? "" : complaint
                            .getTimeAgo().trim().length() > 0 ? complaint.getTimeAgo() : "");
			AppController.updateVoteButtons(activity, complaint,
					card.voted_up, card.cta_btn, card.cta_feedback,
					card.neutral, card.satisfaction, card.un_satisfied,
					card.viewLine, null, card.votedUpCount,
					null, false);
			card.complaint_category.setText(complaint.getCategory());
			// The text is a space, the title, two spaces and the description. The background span
			// covers the leading space, the title and one trailing space; for the title "Pothole"
			// it spans characters 0 to 9.
			Spannable spannable = new SpannableString(" " + complaint.getTitle()
					+ "  " + complaint.getDescription());
			spannable.setSpan(new BackgroundColorSpan(0x15132390), 0, (" "
                    + complaint.getTitle() + " ").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			card.complaint_description.setText(spannable,
					BufferType.SPANNABLE);
			// The votes string is appended with no separator, while the comment count below gets
			// an explicit space.
			card.votedUpCount.setText(complaint.getVoteCount() + activity.getResources().getString(R.string._votes));
			card.commentedCount.setText(complaint.getCommentCount() + " "+ activity.getResources().getString(R.string.comment));
			card.complaint_status.setText(complaint.getStatusTitle());
			// The gallery frame depends on getImages, while the thumbnail strip depends on
			// getPictures. The loop count comes from getPictures, but each URL is read from
			// getImages at the same index.
			if (complaint.getImages().size() <= 0) {
				card.frameGallery.setVisibility(View.GONE);
			} else {
				card.frameGallery.setVisibility(View.VISIBLE);
				if (complaint.getPictures().size() <= 0) {
					card.imageLinear.setVisibility(View.GONE);
				} else {
					// Posted so the strip is built after bind returns. removeAllViews runs first
					// so a recycled holder does not keep the previous complaint's thumbnails.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								card.imageLinear.setVisibility(View.VISIBLE);
								card.imageLinear.removeAllViews();
								for (int i = 0; i < complaint.getPictures()
										.size(); i++) {
									final int index = i;
									String src = ((ComplaintImage) complaint
											.getImages().get(i))
                                            .getImageUrl();
									card.imageLinear
											.setVisibility(View.VISIBLE);
									LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
											(int) cardWidth,
											(int) cardHeight);
									// The first thumbnail gets spacing only on its right, the last
									// only on its left, and middle ones on both sides. With three
									// thumbnails at 8 px spacing: (0,0,8,0), (8,0,8,0), (8,0,0,0).
									// With a single thumbnail the first case applies.
									if (i == 0) {
										linearParams.setMargins(0, 0,
												(int) imageSpacing,
												0);
									} else if (i == complaint
											.getPictures().size() - 1) {
										linearParams.setMargins(
												(int) imageSpacing,
												0, 0, 0);
									} else {
										linearParams.setMargins(
												(int) imageSpacing,
												0,
												(int) imageSpacing,
												0);
									}
									final NetworkImageView imageGallery = new NetworkImageView(activity);
									// This view is never added to the layout; it only carries the
									// thumbnail index as a tag for the click handler.
									final TextView indexView = new TextView(activity);
									indexView.setTag(index);
									imageGallery.setScaleType(ScaleType.FIT_XY);
									imageGallery
											.setLayoutParams(linearParams);
									ComplaintHelper.loadVolleyImage(
                                            activity,null,
                                            imageGallery,
                                            src, false);
									// The strip's tag is the complaint bound at post time, and the
									// thumbnail click reads the complaint back from it.
									card.imageLinear
											.setTag(complaint);
									imageGallery
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(
														View v) {
													Complaint complaintPost = (Complaint) card.imageLinear
															.getTag();
													PrefsHelper
															.savePref(
																	activity,
																	"picture",
																	""
																			+ complaintPost.getPictures());
													// Records which thumbnail was tapped, by its index
													// in the strip.
													AppController.tappedIndex = (Integer)indexView.getTag();
												}
											});
									card.imageLinear
											.addView(imageGallery);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}

			card.comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Like the card handler, this reads the complaint from the tag so that
					// recycled holders act on the current item.
					Complaint complaint = (Complaint) card.parent_of_profile
							.getTag();
					AppController.selectedComplaint = complaint;
					Intent i = new Intent(activity, CommentsActivity.class);
					activity.startActivity(i);
					PrefsHelper.savePref(activity, "complaintviewid", ""
							+ complaint.getComplaintId());
					AppController.comments.clear();
					AppController.votedUpUsers.clear();
				}
			});
			card.user_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The avatar reuses the profile area's click handler, so both follow the same
					// navigation rules.
					card.other_profile.performClick();
				}
			});

		}

	}

}
