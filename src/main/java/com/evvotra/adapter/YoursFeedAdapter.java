/*
 * Shows the complaints held in the shared MyComplaintsFragment.complaints list as cards in a
 * RecyclerView, reading and writing that list through small index helpers. onCreateViewHolder
 * inflates a card whose views ButterKnife binds. onBindViewHolder goes through bindCard, which
 * calls ViewHolderCard.bind to fill the card and then wires the open-detail and vote taps. Click
 * handlers hand the chosen complaint to other screens through AppController static fields and
 * PrefsHelper preferences around starting the next activity, and several clear
 * AppController.comments and votedUpUsers. Handlers read the complaint back from view tags set
 * during binding.
 */
package com.evvotra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.evvotra.core.VotedupComplaintActivity;
import com.evvotra.fragment.MyComplaintsFragment;
import com.evvotra.listeners.ResultListener;
import com.evvotra.model.Complaint;
import com.evvotra.helpers.ComplaintHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class YoursFeedAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private int feedType;
    /**
     * Handler() binds to the Looper of the thread that constructs the adapter. bind posts each
     * card's image-strip building to it, so that work runs after the current bind call returns.
     */
    private Handler handler = new Handler();

    public YoursFeedAdapter(Activity activity) {
        this.activity = activity;
    }

    private int indexOfComplaint(Complaint complaint) {
        // indexOf matches with Complaint.equals and returns -1 when the complaint is no longer in
        // the shared list.
        return MyComplaintsFragment.complaints.indexOf(complaint);
    }

    private void setComplaint(int position, Complaint complaint) {
        MyComplaintsFragment.complaints.set(position, complaint);
    }

    private int countComplaints() {
        return MyComplaintsFragment.complaints.size();
    }

    private Complaint getComplaint(int position) {
        return MyComplaintsFragment.complaints.get(position);
    }

    @Override
    public int getItemCount() {
        return countComplaints();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for the position it was created for. The same value reaches inflateCard as
        // viewType.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateCard(parent, viewType);
    }

    public ViewHolderCard inflateCard(ViewGroup parent, int viewType) {
        // The new holder runs ButterKnife.bind on the inflated card, filling its @BindView fields
        // before any bind call.
        return new ViewHolderCard(LayoutInflater.from(this.activity).inflate(R.layout.home_complaint_card, null, false), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((ViewHolderCard) holder, position);
    }

    public void bindCard(final ViewHolderCard holder, int position) {
            // Positions come from RecyclerView below getItemCount, which reads the same shared
            // list.
            final Complaint complaint = getComplaint(position);
            holder.bind(holder, this.activity, complaint);
            // The click handlers read the complaint from this tag rather than from a captured
            // variable, so they follow whichever complaint the card was last bound to.
            holder.rl_top_cc.setTag(complaint);
            holder.rl_cc_bottom.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Complaint complaint = (Complaint) holder.rl_top_cc.getTag();
                    // Detail-screen inputs go through AppController fields and the complaintviewid
                    // and picture preferences, and the shared comments and votedUpUsers lists are
                    // cleared.
                    AppController.selectedComplaint = complaint;
                    AppController.complaintIndex = indexOfComplaint(complaint);
                    Intent complaintIntent = new Intent(activity, ComplaintDetail.class);
                    AppController.sourceListType = feedType;
                    activity.startActivity(complaintIntent);
                    PrefsHelper.savePref(activity, "complaintviewid", "" + complaint.getId());
                    // voted_up's tag holds the adapter position set just below. It is set during
                    // binding, before any tap can reach this handler, so the cast to Integer
                    // holds.
                    AppController.tappedIndex = (Integer) holder.voted_up.getTag();
                    PrefsHelper.savePref(activity, "picture", "" + complaint.getImages());
                    AppController.comments.clear();
                    AppController.votedUpUsers.clear();

                }
            });

        holder.voted_up.setTag(position);
            holder.voted_up.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Complaint complaint = (Complaint) holder.rl_top_cc.getTag();
                    AppController.selectedComplaint = complaint;
                    // The button text decides the action. When it equals the vote_up string,
                    // ignoring case, the tap sends a vote; any other text opens the status screen
                    // to mark the complaint resolved.
                    if (holder.voted_up.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.vote_up))) {
                        ResultListener resultListener = new ResultListener() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // The index is looked up again when the response arrives, because
                                // the list may have changed while the request was pending. If the
                                // complaint is gone, position is -1 and only the complaint object
                                // itself is updated.
                                int position = indexOfComplaint(complaint);
                                complaint.setVotedUp("1");
                                // The count is kept as a string, e.g. "4" becomes "5". A
                                // non-numeric count makes parseInt throw NumberFormatException
                                // inside this callback.
                                int votedUpCount = Integer.parseInt(complaint.getVotedUpCount()) + 1;
                                complaint.setVotedUpCount(votedUpCount + "");
                                if (position >= 0)
                                    setComplaint(position, complaint);
                                // A full refresh rebinds every card, so this card shows the new
                                // count and vote state.
                                notifyDataSetChanged();

                            }

                            @Override
                            public void onError(VolleyError error) {
                            }

                        };
                        AppController.voteUp(activity, complaint.getId(), resultListener);
                    } else {
                        // These shared fields carry the intended status change, 3 with the
                        // mark_as_resolved title, to ChangeStatusActivity, which is started with
                        // no extras.
                        AppController.currentMenuOption.setTitle(activity.getResources().getString(R.string.mark_as_resolved));
                        AppController.currentMenuOption.setStatus(3);
                        AppController.selectedComplaint.setResolvable(true);
                        activity.startActivity(new Intent(activity, ChangeStatusActivity.class));
                    }
                }
            });

    }

    class ViewHolderCard extends RecyclerView.ViewHolder {
        @BindView(R.id.card)
        LinearLayout card;
        @BindView(R.id.not_resolved)
        LinearLayout cta_btn;
        @BindView(R.id.resolved)
        LinearLayout cta_feedback;
        @BindView(R.id.comment)
        TextView comment;
        @BindView(R.id.commentedCount)
        TextView commentedCount;
        @BindView(R.id.complaint_category)
        TextView complaint_category;
        @BindView(R.id.complaint_description)
        TextView complaint_description;
        @BindView(R.id.complaint_status)
        TextView complaint_status;
        @BindView(R.id.feedback1)
        TextView feedback1;
        @BindView(R.id.frameGallery)
        FrameLayout frameGallery;
        @BindView(R.id.hours_ago)
        TextView hours_ago;
        @BindView(R.id.image1)
        ImageView image1;
        @BindView(R.id.imageLinear)
        LinearLayout imageLinear;
        @BindView(R.id.location_category)
        TextView location_category;
        @BindView(R.id.location_icons)
        ImageView location_icons;
        @BindView(R.id.neutral)
        TextView neutral;
        @BindView(R.id.rl_cc_top)
        RelativeLayout other_profile;
        @BindView(R.id.parent)
        LinearLayout parent;
        @BindView(R.id.primerDynamic)
        LinearLayout primerDynamic;
        @BindView(R.id.rl_cc_bottom)
        RelativeLayout rl_cc_bottom;
        @BindView(R.id.rl_top)
        RelativeLayout rl_top;
        @BindView(R.id.rl_top_cc)
        RelativeLayout rl_top_cc;
        @BindView(R.id.satisfaction)
        TextView satisfaction;
        @BindView(R.id.share)
        TextView share;
        @BindView(R.id.tv_username)
        TextView tv_username;
        @BindView(R.id.un_satisfied)
        TextView un_satisfied;
        @BindView(R.id.up)
        RelativeLayout up;
        @BindView(R.id.user_image)
        CircleImageView user_image;
        @BindView(R.id.view)
        View viewLine;
        @BindView(R.id.votedUpCount)
        TextView votedUpCount;
        @BindView(R.id.voted_up_resolve)
        TextView voted_up;

        ViewHolderCard(View view, int viewType) {
            super(view);
            // Binding must run here, before bind, because bind uses the fields without null
            // checks.
            ButterKnife.bind(this, view);
        }

        /**
         * Fills the card from one complaint and wires its share, profile, comment and avatar taps.
         * bindCard passes this same holder as card.
         */
        void bind(final ViewHolderCard card, final Activity activity, final Complaint complaint) {
            // Hidden before updateVoteButtons, which receives viewLine later in this method.
            viewLine.setVisibility(View.GONE);
            // The tag writes are wrapped so that a failure from a complaint getter is printed and
            // the rest of the card is still filled.
            try {
                card.share.setTag(complaint.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                card.rl_top_cc.setTag(complaint);
                card.other_profile.setTag(complaint);

            } catch (Exception e) {
                e.printStackTrace();
            }

            card.other_profile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the complaint this card was last bound to.
                    Complaint complaint = (Complaint) view.getTag();
                    AppController.selectedComplaint = complaint;
                    // Routing depends on the hosting activity's simple class name. Inside
                    // PostedComplaintActivity or VotedupComplaintActivity, a complaint whose user
                    // id equals the saved "id" preference, compared ignoring case, does nothing on
                    // tap; any other opens OtherProfileViewActivity.
                    if (activity.getClass().getSimpleName().equalsIgnoreCase(PostedComplaintActivity.class.getSimpleName())) {
                        if (!PrefsHelper.getPref(activity, "id", "").equalsIgnoreCase(complaint.getUserId())) {
                            Intent otherProfileView = new Intent(activity, OtherProfileViewActivity.class);
                            activity.startActivity(otherProfileView);
                            PrefsHelper.savePref(activity, "otherprofileid", "" + complaint.getUserId());
                            AppController.comments.clear();
                            AppController.votedUpUsers.clear();
                        }
                    } else if (activity.getClass().getSimpleName().equalsIgnoreCase(VotedupComplaintActivity.class.getSimpleName())) {
                        if (!PrefsHelper.getPref(activity, "id", "").equalsIgnoreCase(complaint.getUserId())) {
                            Intent otherProfileView = new Intent(activity, OtherProfileViewActivity.class);
                            activity.startActivity(otherProfileView);
                            PrefsHelper.savePref(activity, "otherprofileid", "" + complaint.getUserId());
                            AppController.comments.clear();
                            AppController.votedUpUsers.clear();
                        }
                    } else {
                        // In any other activity the same comparison chooses between
                        // ProfileViewActivity and OtherProfileViewActivity, and the shared lists
                        // are cleared in both cases.
                        if (PrefsHelper.getPref(activity, "id", "").equalsIgnoreCase(complaint.getUserId())) {
                            try {
                                activity.startActivity(new Intent(activity, ProfileViewActivity.class));
                            } catch (Exception e) {
                            }
                        } else {
                            activity.startActivity(new Intent(activity, OtherProfileViewActivity.class));
                            PrefsHelper.savePref(activity, "otherprofileid", "" + complaint.getUserId());
                        }
                        AppController.comments.clear();
                        AppController.votedUpUsers.clear();
                    }
                }
            });


            card.location_category.setText(complaint.getLocationCategory());
            int bgImage = 0;
            int color;
            // The status string is parsed as an int, so a non-numeric status throws here. 1 and 4
            // share the open style, 2 is on the job, 3 is resolved, 5 is closed with both action
            // rows hidden, and any other number falls back to the closed style.
            switch (Integer.parseInt(complaint.getStatus())) {
                case 1:
                    bgImage = R.drawable.complaint_status_open;
                    color = activity.getResources().getColor(R.color.red_reopn_open);
                    break;
                case 2:
                    bgImage = R.drawable.complaint_status_on_the_job;
                    color = activity.getResources().getColor(R.color.blue_on_the_job);
                    break;
                case 3:
                    bgImage = R.drawable.complaint_status_resolved;
                    color = activity.getResources().getColor(R.color.green_resolved);
                    break;
                case 4:
                    bgImage = R.drawable.complaint_status_open;
                    color = activity.getResources().getColor(R.color.red_reopn_open);
                    break;
                case 5:
                    bgImage = R.drawable.complaint_status_closed;
                    color = activity.getResources().getColor(R.color.gray_closed);
                    card.cta_btn.setVisibility(View.GONE);
                    card.cta_feedback.setVisibility(View.GONE);
                    break;
                default:
                    bgImage = R.drawable.complaint_status_closed;
                    color = activity.getResources().getColor(R.color.gray_closed);
                    break;
            }
            card.complaint_status.setTextColor(color);
            card.complaint_status.setBackgroundResource(bgImage);

            card.share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppController.selectedComplaint = complaint;
                    AppController.shareComplaint(activity, complaint);
                }
            });

            card.location_icons.setColorFilter(activity.getResources().getColor(R.color.secondary_text_color));

            ComplaintHelper.loadVolleyImage(activity, card.user_image, null, complaint.getUserImageUrl(), true);

            card.tv_username.setText(complaint.getUserName());
            // A null or whitespace-only time text shows as empty; anything else is shown
            // untrimmed.
            card.hours_ago.setText(complaint.getTimeAgo() == null ? "" : complaint.getTimeAgo().trim().length() > 0 ? complaint.getTimeAgo() : "");
            // Vote button state and the action and feedback rows are delegated to
            // AppController.updateVoteButtons, with null for two view slots and false for the last
            // flag.
            AppController.updateVoteButtons(activity, complaint, card.voted_up, card.cta_btn, card.cta_feedback, card.neutral, card.satisfaction, card.un_satisfied, card.viewLine, null, card.votedUpCount, null, false);
            card.complaint_category.setText(complaint.getCategoryName());

            // Builds " title  description": one leading space and two spaces before the
            // description. The highlight covers the leading space, the title and one following
            // space, e.g. title "Pothole" gives span end 9, the length of " Pothole ".
            Spannable titleSpan = new SpannableString(" " + complaint.getTitle() + "  " + complaint.getDescription());

            titleSpan.setSpan(new BackgroundColorSpan(0x15132390), 0, (" " + complaint.getTitle() + " ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            card.complaint_description.setText(titleSpan, TextView.BufferType.SPANNABLE);
            // _votes is appended with no separator, while the comment count gets an explicit
            // space.
            card.votedUpCount.setText(complaint.getVotedUpCount() + activity.getResources().getString(R.string._votes));
            card.commentedCount.setText(complaint.getCommentCount() + " " + activity.getResources().getString(R.string.comment));
            card.complaint_status.setText(complaint.getStatusText());

            // getImages decides whether the gallery frame shows at all; getImageUrls decides
            // whether the thumbnail strip inside it is built.
            if (complaint.getImages().size() <= 0) {
                card.frameGallery.setVisibility(View.GONE);
            } else {
                card.frameGallery.setVisibility(View.VISIBLE);
                if (complaint.getImageUrls().size() <= 0) {
                    card.imageLinear.setVisibility(View.GONE);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                card.imageLinear.setVisibility(View.VISIBLE);
                                // Clearing first stops thumbnails from an earlier bind from piling
                                // up when the holder is bound again.
                                card.imageLinear.removeAllViews();
                                for (int index = 0; index < complaint.getImageUrls().size(); index++) {
                                    String url = complaint.getImages().get(index).getUrl();
                                    card.imageLinear.setVisibility(View.VISIBLE);
                                    // Each thumbnail takes its size and spacing from
                                    // ComplaintAdapter's static cardWidth, cardHeight and
                                    // imageSpacing. The first gets only a right margin, the last
                                    // only a left one and the middle ones both, e.g. three images
                                    // get (0, s), (s, s), (s, 0). With one image the index-0 case
                                    // wins, so it has only a right margin.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ComplaintAdapter.cardWidth, (int) ComplaintAdapter.cardHeight);
                                    if (index == 0) {
                                        params.setMargins(0, 0, (int) ComplaintAdapter.imageSpacing, 0);
                                    } else if (index == complaint.getImageUrls().size() - 1) {
                                        params.setMargins((int) ComplaintAdapter.imageSpacing, 0, 0, 0);
                                    } else {
                                        params.setMargins((int) ComplaintAdapter.imageSpacing, 0, (int) ComplaintAdapter.imageSpacing, 0);
                                    }
                                    NetworkImageView imageView = new NetworkImageView(activity);
                                    // indexView is never added to the layout; it only carries this
                                    // thumbnail's index for the click handler below.
                                    final TextView indexView = new TextView(activity);
                                    indexView.setTag(index);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    imageView.setLayoutParams(params);
                                    ComplaintHelper.loadVolleyImage(activity, null, imageView, url, false);
                                    card.imageLinear.setTag(complaint);
                                    imageView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Reads the complaint from imageLinear's tag so the
                                            // tap uses the card's current complaint, then stores
                                            // all its image URLs in the picture preference and
                                            // this thumbnail's index in AppController.tappedIndex.
                                            Complaint complaint = (Complaint) card.imageLinear.getTag();
                                            PrefsHelper.savePref(activity, "picture", "" + complaint.getImageUrls());
                                            AppController.tappedIndex = (Integer) indexView.getTag();
                                        }
                                    });
                                    card.imageLinear.addView(imageView);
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
                public void onClick(View view) {
                    // The complaint is handed over the same way as for the detail screen: through
                    // AppController.selectedComplaint and the complaintviewid preference.
                    Complaint complaint = (Complaint) card.rl_top_cc.getTag();
                    AppController.selectedComplaint = complaint;
                    Intent writeCommentIntent = new Intent(activity, CommentsActivity.class);
                    activity.startActivity(writeCommentIntent);
                    PrefsHelper.savePref(activity, "complaintviewid", "" + complaint.getId());
                    AppController.comments.clear();
                    AppController.votedUpUsers.clear();
                }
            });
            card.user_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Avatar taps reuse the profile header's routing by triggering its click
                    // handler.
                    card.other_profile.performClick();
                }

            });

        }
    }
}
