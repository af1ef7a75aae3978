/*
 * Drives the home-tab RecyclerView from the static list Home.feedItems and from the primer entries
 * returned by AppUtils. getItemViewType returns the position itself, so onCreateViewHolder picks a
 * layout per position through inflateViewHolder, and bindViewHolder fills it. Position 0 can
 * become the primer row; the rest become either an action card (feed type "10") or a full
 * complaint card. The primerShown flag ties the binding of position 0 to how later rows index into
 * the list. Click handlers put the tapped complaint into static AppController fields and
 * preferences before starting another activity, and a successful vote-up edits the complaint in
 * place and rebinds every row.
 */
package com.evvotra.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.listeners.ResultListener;
import com.evvotra.model.Complaint;
import com.evvotra.model.ComplaintImage;
import com.evvotra.model.FormField;
import com.evvotra.model.ThemeColors;
import com.evvotra.core.ChangeStatusActivity;
import com.evvotra.core.CommentsActivity;
import com.evvotra.core.ComplaintDetail;
import com.evvotra.core.OtherProfileViewActivity;
import com.evvotra.core.PostComplaintSelectCategory;
import com.evvotra.core.ProfileViewActivity;
import com.evvotra.core.R;
import com.evvotra.fragment.Home;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Feed adapter for the home tab. When AppUtils.getPrimerCards() is non-empty, position 0 shows a
 * primer card of volunteer entries and complaints follow from position 1. Otherwise every position
 * is a complaint from the shared list Home.feedItems.
 */
public class HomeTabLocalFeedAdapter extends RecyclerView.Adapter {

    /**
     * Created with no Looper argument, so it posts to the thread that constructed the adapter;
     * gallery building is queued on it to run after the current bind call returns.
     */
    private final Handler handler = new Handler();
    /**
     * Width of each gallery thumbnail in pixels, converted from 100dp with the screen density; at
     * density 2.0 this is 200px.
     */
    private final float cardWidth;
    private final float cardHeight;
    /**
     * Space in pixels on the inner side of each thumbnail, from 4dp; neighbouring thumbnails each
     * add it, so their gap is twice this value.
     */
    private final float gallerySpacing;
    /**
     * Used as the context for inflating layouts, reading resources and preferences, and starting
     * every activity this adapter opens.
     */
    private Activity activity;
    /**
     * Set only when position 0 is bound as the primer row; from then on complaint rows are read
     * one index lower.
     */
    private boolean primerShown = false;

    public HomeTabLocalFeedAdapter(Activity activity) {
        this.activity = activity;
        this.cardWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, activity.getResources().getDisplayMetrics());
        this.cardHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, activity.getResources().getDisplayMetrics());
        this.gallerySpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity.getResources().getDisplayMetrics());
    }

    /**
     * Rebuilds the primerDynamic container of a primer card with one inflated child per primer
     * entry. Removing the old children first keeps a rebind from stacking duplicates.
     */
    private void populatePrimer(LinearLayout card) {
        final LinearLayout llDynamic = card.findViewById(R.id.primerDynamic);
        llDynamic.removeAllViews();

        // The entries are fetched again here rather than kept, as getItemCount, inflateViewHolder
        // and bindViewHolder also do.
        final ArrayList<FormField> formFieldArrayList = new AppUtils().getPrimerCards();
        final float cardPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());

        if (formFieldArrayList.size() > 0) {
            llDynamic.setVisibility(View.VISIBLE);
            for (int i = 0; i < formFieldArrayList.size(); i++) {
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Top and bottom margins come from AppUtils.pxToDp(16); the same values go on the
                // image parameters below.
                textParams.setMargins(0, AppUtils.getInstance().pxToDp(16), 0, AppUtils.getInstance().pxToDp(16));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, AppUtils.getInstance().pxToDp(16), 0, AppUtils.getInstance().pxToDp(16));

                final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the root of inflate_dynamic_primer gets no layout
                // parameters from a container; the lint warning about that is suppressed.
                @SuppressLint("InflateParams") View parent = layoutInflater.inflate(R.layout.inflate_dynamic_primer, null);
                final TextView titleView = parent.findViewById(R.id.title);
                final CircleImageView circleImageView = parent.findViewById(R.id.circleImage);
                // Color.parseColor throws IllegalArgumentException for a colour string it cannot
                // parse, which stops the whole primer build.
                titleView.setTextColor(Color.parseColor(formFieldArrayList.get(i).getTextColor()));
                final NetworkImageView networkImageView = parent.findViewById(R.id.imageView);
                ComplaintHelper.loadNetworkImage(networkImageView, formFieldArrayList.get(i).getImageUrl());
                // Entries with a visible title show the title and a circular image and hide the
                // network image; other entries show only the network image.
                if (formFieldArrayList.get(i).isTitleVisible()) {
                    titleView.setVisibility(View.VISIBLE);
                    networkImageView.setVisibility(View.GONE);
                    circleImageView.setVisibility(View.VISIBLE);
                    titleView.setText(formFieldArrayList.get(i).getTitle());
                    networkImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The circular image is loaded through Glide and the network image in the
                    // other branch through Volley, each from the entry's image URL.
                    ComplaintHelper.loadGlideImage(activity, circleImageView, null, formFieldArrayList.get(i).getImageUrl(), true);
                } else {
                    circleImageView.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    networkImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ComplaintHelper.loadVolleyImage(activity, null, networkImageView, formFieldArrayList.get(i).getImageUrl(), false);
                }
                // The link URL is stored on this entry's own title view, which the click listener
                // below reads back when the entry is tapped.
                titleView.setTag(formFieldArrayList.get(i).getLinkUrl());
                circleImageView.setTag(formFieldArrayList.get(i).isTitleVisible());
                // The container's tag is overwritten on each pass, so it ends up holding the title
                // of the last entry.
                llDynamic.setTag(formFieldArrayList.get(i).getTitle());
                networkImageView.setLayoutParams(params);
                llDynamic.setLayoutParams(textParams);
                LinearLayout.LayoutParams primerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getInstance().pxToDp(formFieldArrayList.get(i).getHeight()));
                primerParams.setMargins(0, (int) cardPadding, 0, (int) cardPadding);
                // A tap anywhere on the entry opens its link URL with the VIEW action, letting the
                // system choose the handler.
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse((String) titleView.getTag())));
                    }
                });
                llDynamic.addView(parent);
            }
        } else {
            // With no entries the container is hidden.
            llDynamic.setVisibility(View.GONE);
        }
    }

    /**
     * The count is the complaint list size, plus the primer row when volunteer entries exist.
     */
    @Override
    public int getItemCount() {
        // For example, 5 feed items and 2 primer entries give 6 positions; with no primer entries
        // they give 5.
        return Home.feedItems.size() + (new AppUtils().getPrimerCards().size() > 0 ? 1 : 0);
    }

    /**
     * viewType equals the adapter position (see getItemViewType), so only position 0 can get the
     * primer layout, and only while primer entries exist. Both layouts are inflated without
     * attaching, leaving RecyclerView to add the view.
     */
    public ViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 0) {
            final ArrayList<FormField> formFieldArrayList = new AppUtils().getPrimerCards();
            if (formFieldArrayList.size() > 0) {
                view = LayoutInflater.from(activity).inflate(R.layout.inflate_primer, null, false);
                return new ViewHolder(view);
            }
        }

        // Reached for every non-zero type and also for type 0 when there are no primer entries, so
        // position 0 then shows a complaint card.
        view = LayoutInflater.from(activity).inflate(R.layout.home_tab_complaint_card, null, false);
        return new ViewHolder(view);


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // onCreateViewHolder only ever creates this adapter's ViewHolder, so the cast holds.
        bindViewHolder((ViewHolder) viewHolder, i);
    }

    /**
     * Binds position 0 as the primer row when primer entries exist; otherwise reads a complaint
     * and binds it as an action card or as a full complaint card.
     */
    public void bindViewHolder(final ViewHolder holder, final int position) {
        if (position == 0) {
            final ArrayList<FormField> formFieldArrayList = new AppUtils().getPrimerCards();
            if (formFieldArrayList.size() > 0) {
                // The primer layout also carries R.id.card, which populatePrimer fills with the
                // primer entries.
                populatePrimer(holder.card);
                // Once set, this flag stays true for the adapter's life, and later rows read
                // Home.feedItems at position - 1.
                primerShown = true;
                return;
            }
        }

        // Example: with the primer shown, position 3 displays Home.feedItems[2].
        final Complaint complaint = primerShown ? Home.feedItems.get(position - 1) : Home.feedItems.get(position);

        // Feed type "10" marks an action card: the complaint body is hidden, the pac panel shown,
        // and the action URL kept on the card's tag for the click handler.
        if (complaint.getFeedType().equalsIgnoreCase("10")) {
            holder.cv.setVisibility(View.GONE);
            holder.card.setTag(complaint.getActionUrl());
            holder.pac.setVisibility(View.VISIBLE);
            ComplaintHelper.loadGlideImage(activity, null, holder.imagePrimerCard, complaint.getImageUrl(), false);
            //onclick of pac card start activity with pac url
            holder.pac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pacUrl = (String) holder.card.getTag();

                    // "post_complaint" logs an event and opens category selection,
                    // "update_profile" opens the own profile, any URL containing "http" is opened
                    // with ACTION_VIEW, and any other value does nothing.
                    if (pacUrl.equalsIgnoreCase("post_complaint")) {
                        AppController.trackEvent("Home", "Post a Complaint Now", "Post a Complaint Now");
                        activity.startActivity(new Intent(activity, PostComplaintSelectCategory.class));
                    } else if (pacUrl.equalsIgnoreCase("update_profile")) {
                        activity.startActivity(new Intent(activity, ProfileViewActivity.class));
                    } else if (pacUrl.contains("http")) {
                        Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(pacUrl));
                        activity.startActivity(i);
                    }

                }
            });

        } else {
            // Both branches set pac and cv visibility, so a rebound holder shows the right panel
            // whichever card type it held before.
            try {
                holder.pac.setVisibility(View.GONE);
                holder.cv.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.tv_feed_user_name.setText(complaint.getFeedUserName());
            holder.tv_feed.setText(complaint.getFeedText());

            holder.location_icons.setColorFilter(ThemeColors.accentColor);
            holder.location_category.setText(complaint.getLocation());
            holder.complaint_description.setText(Html.fromHtml(complaint.getDescription()));

            try {
                // Concatenating with an empty string makes the value a String, so a null name
                // shows as the text null.
                holder.tv_username.setText((complaint.getUserName()) + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null time, or one that is only whitespace, is shown as empty text.
            if (complaint.getTimeAgo() == null) {
                holder.hours_ago.setText("");
            } else {
                holder.hours_ago.setText(complaint.getTimeAgo().trim().length() > 0 ? complaint.getTimeAgo() : "");
            }

            ComplaintHelper.loadGlideImage(activity, holder.user_image, null, complaint.getUserImageUrl(), true);

            // The gallery frame depends on getImages, while the thumbnail row inside it depends on
            // getPictures.
            if (complaint.getImages().size() <= 0) {
                holder.frameGallery.setVisibility(View.GONE);
            } else {
                holder.frameGallery.setVisibility(View.VISIBLE);
                if (complaint.getPictures().size() <= 0) {
                    holder.imageLinear.setVisibility(View.GONE);
                } else {

                    // Thumbnails are built in a posted task, after bindViewHolder has returned;
                    // removeAllViews clears the row first so a rebind does not stack images.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                holder.imageLinear.setVisibility(View.VISIBLE);
                                holder.imageLinear.removeAllViews();
                                for (int i = 0; i < complaint.getPictures().size(); i++) {
                                    String imagePath = ((ComplaintImage) complaint.getImages().get(i)).getUrl();
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) cardWidth, (int) cardHeight);
                                    // The first thumbnail gets spacing only on its right, the last
                                    // only on its left, the rest on both sides; three images give
                                    // margins 0/4, 4/4 and 4/0 dp, so each gap is 8dp.
                                    if (i == 0) {
                                        layoutParams.setMargins(0, 0, (int) gallerySpacing, 0);
                                    } else if (i == complaint.getImages().size() - 1) {
                                        layoutParams.setMargins((int) gallerySpacing, 0, 0, 0);
                                    } else {
                                        layoutParams.setMargins((int) gallerySpacing, 0, (int) gallerySpacing, 0);
                                    }
                                    ImageView imageView = new ImageView(activity);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageView.setLayoutParams(layoutParams);
                                    ComplaintHelper.loadGlideImage(activity, null, imageView, imagePath, false);
                                    // The row's tag is overwritten on each pass and ends holding
                                    // the URL of the last thumbnail.
                                    holder.imageLinear.setTag(((ComplaintImage) complaint.getImages().get(i)).getUrl());
                                    // Each thumbnail's view id is its index in the list, starting
                                    // at 0.
                                    imageView.setId(i);

                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // Taps on gallery images are not handled here.
                                        }
                                    });

                                    holder.imageLinear.addView(imageView);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }


            holder.complaint_category.setText(complaint.getCategoryName());

            // The highlight covers the leading space, the title and one following space; for the
            // title "Pothole" that is the first 9 characters, leaving the second space and the
            // description plain.
            Spannable spanText = new SpannableString(" " + complaint.getTitle() + "  " + complaint.getDescription());
            spanText.setSpan(new BackgroundColorSpan(0x15132390), 0, (" " + complaint.getTitle() + " ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.complaint_description.setText(spanText, TextView.BufferType.SPANNABLE);
            // The vote count is joined to the _votes string with no space added, unlike the
            // comment count, which adds one.
            holder.votedUpCount.setText(complaint.getVoteCount() + activity.getResources().getString(R.string._votes));
            holder.commentedCount.setText(complaint.getCommentCount() + " " + activity.getResources().getString(R.string.comment));


            // Each clickable view carries the bound complaint as its tag, and the listeners read a
            // tag at click time, so they act on the complaint most recently bound to this holder.
            holder.other_profile.setTag(complaint);
            holder.rl_top_cc.setTag(complaint);
            holder.rl_cc_bottom.setTag(complaint);
            holder.share.setTag(complaint);
            holder.comment.setTag(complaint);
            holder.voted_up.setTag(complaint);

            holder.complaint_status.setText(complaint.getStatusName());
            // Colours the status label by status id after its text is set; see setComplaintStatus.
            setComplaintStatus(complaint, holder.complaint_status);


            // Compares the saved "id" preference with the complaint's user id: the own id opens
            // the own profile, any other opens the other-profile screen and saves that user's id
            // under "otherprofileid".
            holder.other_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Complaint complaintNew = (Complaint) v.getTag();
                    AppController.selectedComplaint = complaintNew;
                    if (PrefsHelper.getPref(activity, "id", "").equalsIgnoreCase(complaintNew.getUserId())) {
                        activity.startActivity(new Intent(activity, ProfileViewActivity.class));
                    } else {
                        Intent opv = new Intent(activity, OtherProfileViewActivity.class);
                        activity.startActivity(opv);
                        PrefsHelper.savePref(activity, "otherprofileid", "" + complaintNew.getUserId());
                    }
                    // The cached comments and vote-up users in AppController are cleared on every
                    // path through this handler.
                    AppController.comments.clear();
                    AppController.votedUpUsers.clear();
                }
            });

            // Opens the complaint detail screen after recording the complaint, its index in
            // Home.feedItems (-1 if it is no longer there), source list type 199 and the
            // "complaintviewid" preference.
            holder.rl_cc_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Complaint complaintNew = (Complaint) v.getTag();
                    AppController.selectedComplaint = complaintNew;
                    AppController.complaintIndex = Home.feedItems.indexOf(complaintNew);
                    Intent cc = new Intent(activity, ComplaintDetail.class);
                    AppController.sourceListType = 199;
                    activity.startActivity(cc);
                    PrefsHelper.savePref(activity, "complaintviewid", "" + complaintNew.getComplaintId());
                    AppController.comments.clear();
                    AppController.votedUpUsers.clear();
                }
            });
            // Same as the bottom handler, but it also saves the string form of the complaint's
            // picture list under "picture".
            holder.rl_top_cc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Complaint complaintNew = (Complaint) holder.rl_top_cc.getTag();
                    AppController.selectedComplaint = complaintNew;
                    Intent cc = new Intent(activity, ComplaintDetail.class);
                    AppController.complaintIndex = Home.feedItems.indexOf(complaintNew);
                    AppController.sourceListType = 199;
                    activity.startActivity(cc);
                    PrefsHelper.savePref(activity, "complaintviewid", "" + complaintNew.getComplaintId());
                    PrefsHelper.savePref(activity, "picture", "" + complaintNew.getPictures());
                    AppController.comments.clear();
                    AppController.votedUpUsers.clear();
                }
            });
            // AppController.updateVoteButtons prepares the vote, call-to-action and satisfaction
            // views for this complaint; the listener below branches on voted_up's label at tap
            // time.
            AppController.updateVoteButtons(activity, complaint, holder.voted_up, holder.cta_btn, holder.cta_feedback, holder.neutral, holder.satisfaction, holder.un_satisfied, holder.viewLine, null, holder.votedUpCount, null, false);

            holder.voted_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Complaint selectedComplaint = (Complaint) holder.rl_top_cc.getTag();
                    AppController.selectedComplaint = selectedComplaint;
                    // A vote_up label sends a vote to the server; a resolve label instead opens
                    // the status-change screen preset to mark-as-resolved with status id 3.
                    if (holder.voted_up.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.vote_up))) {
                        AppController.voteUp(activity, selectedComplaint.getComplaintId(), new ResultListener() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                // indexOf gives -1 once a refresh has replaced the complaint in
                                // Home.feedItems; then nothing is set. The vote count must
                                // parse as an integer, e.g. "4" becomes "5".
                                int index = Home.feedItems.indexOf(selectedComplaint);
                                selectedComplaint.setVoted("1");
                                int voteCount = Integer.parseInt(selectedComplaint.getVoteCount());
                                selectedComplaint.setVoteCount("" + (voteCount + 1));
                                if (index >= 0)
                                    Home.feedItems.set(index, selectedComplaint);
                                // Rebinds every row so the new vote count and vote state show on
                                // screen.
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(VolleyError volleyError) {

                            }
                        });
                    } else if (holder.voted_up.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.resolve))) {
                        // These writes go through AppController.selectedComplaint, which the
                        // handler set just above.
                        AppController.currentMenuOption.setTitle(activity.getResources().getString(R.string.mark_as_resolved));
                        AppController.currentMenuOption.setStatusId(3);
                        AppController.selectedComplaint.setResolving(true);
                        activity.startActivity(new Intent(activity, ChangeStatusActivity.class));
                    }
                }
            });

            // Opens the comments screen for the tapped complaint, saving its id under
            // "complaintviewid" and clearing the cached comments and vote-up users.
            holder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Complaint complaint = (Complaint) holder.comment.getTag();
                    AppController.selectedComplaint = complaint;
                    Intent cc = new Intent(activity, CommentsActivity.class);
                    activity.startActivity(cc);
                    PrefsHelper.savePref(activity, "complaintviewid", "" + complaint.getComplaintId());
                    AppController.comments.clear();
                    AppController.votedUpUsers.clear();
                }
            });

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // share a complaint intent
                    Complaint sharedComplaint = (Complaint) holder.share.getTag();
                    AppController.selectedComplaint = sharedComplaint;
                    // Builds a plain-text share through the system chooser, with the saved "name"
                    // preference plus a fixed string as subject and the complaint's share text as
                    // body.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String pref = PrefsHelper.getPref(activity, "name", "");
                    String string = activity.getResources().getString(R.string.sharingicmyccomplaint);
                    intent.putExtra(Intent.EXTRA_SUBJECT, pref + " " + string);
                    intent.putExtra(Intent.EXTRA_TEXT, sharedComplaint.getShareText());
                    activity.startActivity(Intent.createChooser(intent, "Share via"));
                    // AppController.shareComplaint receives the complaint this bind call loaded.
                    AppController.shareComplaint(activity, complaint);

                }
            });

            // Tapping the poster's picture opens the other-profile screen only for another user;
            // tapping one's own picture does nothing.
            holder.user_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Complaint complaint = (Complaint) holder.share.getTag();
                    AppController.selectedComplaint = complaint;

                    if (PrefsHelper.getPref(activity, "id", "").equalsIgnoreCase(complaint.getUserId())) {
                    } else {
                        Intent opv = new Intent(activity, OtherProfileViewActivity.class);
                        activity.startActivity(opv);
                        PrefsHelper.savePref(activity, "otherprofileid", "" + complaint.getUserId());
                    }
                }
            });

            // The feedback listener is attached only if cta_feedback is clickable after
            // updateVoteButtons has run; the listener just records the selected complaint.
            if (holder.cta_feedback.isClickable()) {
                holder.cta_feedback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Complaint selectedComplaint = (Complaint) holder.rl_top_cc.getTag();
                        AppController.selectedComplaint = selectedComplaint;
                    }
                });

            }
        }
    }

    /**
     * Returning the position makes each position its own view type, so RecyclerView reuses a
     * holder only at the same position, and onCreateViewHolder receives the position as its type;
     * for example, position 0 gives type 0 and so the primer layout.
     */
    @Override
    public int getItemViewType(int idx) {
        return idx;
    }

    /**
     * The parameter named position is the view type, which getItemViewType makes equal to the
     * position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return inflateViewHolder(viewGroup, position);
    }

    /**
     * One holder class serves both the primer layout and the complaint card; ButterKnife.bind in
     * the constructor fills the fields through the generated binding class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.card)
        LinearLayout card;
        @BindView(R.id.imageLinear)
        LinearLayout imageLinear;
        @BindView(R.id.tv_username)
        TextView tv_username;
        @BindView(R.id.hours_ago)
        TextView hours_ago;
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
        @BindView(R.id.tv_feed_user_name)
        TextView tv_feed_user_name;
        @BindView(R.id.complaint_status)
        TextView complaint_status;
        @BindView(R.id.tv_feed)
        TextView tv_feed;
        @BindView(R.id.votedUpCount)
        TextView votedUpCount;
        @BindView(R.id.satisfaction)
        TextView satisfaction;
        @BindView(R.id.un_satisfied)
        TextView un_satisfied;
        @BindView(R.id.neutral)
        TextView neutral;
        @BindView(R.id.textFeedType)
        TextView textFeedType;
        @BindView(R.id.commentedCount)
        TextView commentedCount;
        @BindView(R.id.location_category)
        TextView location_category;
        @BindView(R.id.cv)
        RelativeLayout cv;
        @BindView(R.id.image1)
        ImageView image1;
        @BindView(R.id.imagePrimerCard)
        ImageView imagePrimerCard;
        @BindView(R.id.frameGallery)
        FrameLayout frameGallery;
        @BindView(R.id.location_icons)
        ImageView location_icons;
        @BindView(R.id.user_image)
        CircleImageView user_image;
        @BindView(R.id.not_resolved)
        LinearLayout cta_btn;
        @BindView(R.id.resolved)
        LinearLayout cta_feedback;
        @BindView(R.id.rl_cc_top)
        RelativeLayout other_profile;
        @BindView(R.id.pac)
        RelativeLayout pac;
        @BindView(R.id.rl_cc_bottom)
        RelativeLayout rl_cc_bottom;
        @BindView(R.id.rl_top)
        RelativeLayout rl_top;
        @BindView(R.id.rl_top_cc)
        RelativeLayout rl_top_cc;
        /**
         * The binding looks this view up without requiring it, so it can be null.
         */
        @BindView(R.id.view)
        View viewLine;


        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }


    /**
     * Parses the status id, with a null id read as 0; a non-numeric id throws
     * NumberFormatException. Ids 1 and 4 get the open style, 2 on-the-job, 3 resolved, and 5, 6
     * and any other value, including 0, the closed style.
     */
    private void setComplaintStatus(Complaint selectedComplaint, TextView complaint_status) {
        int status = Integer.parseInt(selectedComplaint.getStatusId() == null ? "0" : selectedComplaint.getStatusId());
        switch (status) {
            case 1:
                complaint_status.setTextColor(activity.getResources().getColor(R.color.red_reopn_open));
                complaint_status.setBackgroundResource(R.drawable.complaint_status_open);
                break;

            case 2:
                complaint_status.setTextColor(activity.getResources().getColor(R.color.blue_on_the_job));
                complaint_status.setBackgroundResource(R.drawable.complaint_status_onthejob);
                break;

            case 3:
                complaint_status.setTextColor(activity.getResources().getColor(R.color.green_resolved));
                complaint_status.setBackgroundResource(R.drawable.complaint_status_resolved);
                break;

            case 4:
                complaint_status.setTextColor(activity.getResources().getColor(R.color.red_reopn_open));
                complaint_status.setBackgroundResource(R.drawable.complaint_status_open);
                break;

            case 5:
                complaint_status.setTextColor(activity.getResources().getColor(R.color.gray_closed));
                complaint_status.setBackgroundResource(R.drawable.complaint_status_closed);
                break;
            case 6:
                complaint_status.setTextColor(activity.getResources().getColor(R.color.gray_closed));
                complaint_status.setBackgroundResource(R.drawable.complaint_status_closed);
                break;
            default:
                complaint_status.setTextColor(activity.getResources().getColor(R.color.gray_closed));
                complaint_status.setBackgroundResource(R.drawable.complaint_status_closed);
                break;

        }

    }

}
