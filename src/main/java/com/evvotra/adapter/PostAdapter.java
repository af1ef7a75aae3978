/*
 * Shows entries from the static AppController.comments list, each with a coloured bold heading,
 * description, author, time, avatar and a horizontal strip of photos; limited mode caps the list
 * at five. Tapping the author name or the description opens the author's profile, choosing own or
 * other by comparing with the stored "id" preference. The photo strips are built in a Runnable
 * posted to a static Handler, so they appear on a later pass of that handler's looper rather than
 * during binding. Pixel sizes for the photos are converted from dp once, in the constructor.
 */
package com.evvotra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.OtherProfileViewActivity;
import com.evvotra.core.ProfileViewActivity;
import com.evvotra.core.R;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.model.Comment;

import de.hdodenhof.circleimageview.CircleImageView;

public class PostAdapter extends RecyclerView.Adapter {

    /**
     * The Handler is bound to the Looper of the thread that first loads this class.
     */
    private static final Handler handler = new Handler();
    private boolean limited;
    private final float imageWidth;
    private final float imageHeight;
    private final float imageMargin;

    private Activity activity;

    public PostAdapter(Activity activity, boolean limited) {
        this.activity = activity;
        // Example: at a screen density of 2.0, 90dp becomes 180px for both width and height, and
        // 8dp becomes a 16px margin. These values are cast to int where they are used.
        imageWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, this.activity.getResources().getDisplayMetrics());
        imageHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, this.activity.getResources().getDisplayMetrics());
        imageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.activity.getResources().getDisplayMetrics());
        this.limited = limited;
    }

    private void openAuthorProfile(Comment comment) {
        // For the own profile, the launch is wrapped so that any exception it throws is ignored.
        if (PrefsHelper.getPref(activity, "id", "").equalsIgnoreCase(comment.getUserId())) {
            try {
                activity.startActivity(new Intent(activity, ProfileViewActivity.class));
            } catch (Exception e) {
            }
        } else {
            // For another user, the id is set on AppController.selectedComplaint before the start,
            // and also saved as "otherprofileid" (the + "" turns it into a string).
            AppController.selectedComplaint.setOtherUserId(comment.getUserId());
            Intent intent = new Intent(activity, OtherProfileViewActivity.class);
            activity.startActivity(intent);
            PrefsHelper.savePref(activity, "otherprofileid", comment.getUserId() + "");
        }
    }

    @Override
    public int getItemCount() {

        if (limited) {
            // Example: 12 comments give 5 rows in limited mode and 12 otherwise. An empty list
            // shows no rows and no placeholder.
            return AppController.comments.size() > 5 ? 5 : AppController.comments.size();
        }
        return AppController.comments.size();
    }

    public PostViewHolder onCreatePostViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_comment, parent, false);
        // getItemViewType returns its argument, so the holder receives the position that
        // RecyclerView passed in as viewType.
        return new PostViewHolder(v, getItemViewType(viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPostViewHolder((PostViewHolder) holder, position);
    }

    public void bindPostViewHolder(PostViewHolder holder, int position) {
        final Comment comment = AppController.comments.get(position);

        // The heading is upper-cased and escaped and shown bold in the colour from getColor(). The
        // escaped description follows in #212121.
        String temp = "<b><font color=" + comment.getColor() + " >" + TextUtils.htmlEncode(comment.getHeading().toUpperCase()) + "</font></b>" +
                "<font color=#212121> " + TextUtils.htmlEncode(comment.getDescription()) + "</font>";

        holder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.descriptionView.setText(Html.fromHtml(temp));
        holder.userNameView.setText(comment.getUserName());
        holder.postedOnView.setText(comment.getPostedOn());
        ComplaintHelper.loadVolleyImage(activity, holder.userImageView, null, comment.getUserImage(), true);

        // The bound comment rides on the name view's tag, and the listener reads it from the
        // clicked view.
        holder.userNameView.setTag(comment);
        holder.userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comment comment = (Comment) v.getTag();
                openAuthorProfile(comment);
            }
        });
        holder.descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs the name view's listener, so tapping the description opens the
                // same profile.
                holder.userNameView.performClick();
            }
        });

        // With no images only the container is hidden; the scroll view keeps its current
        // visibility.
        if (comment.getImages().size() <= 0) {
            holder.imageContainer.setVisibility(View.GONE);
        } else {
            // Posting defers building the strip until after this bind returns. The Runnable works
            // on the holder and comment captured at this bind.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        holder.imageScroll.setVisibility(View.VISIBLE);
                        holder.imageContainer.setVisibility(View.VISIBLE);
                        // Clearing first keeps photos from an earlier binding of this holder from
                        // piling up.
                        holder.imageContainer.removeAllViews();
                        for (int i = 0; i < comment.getImageUrls().size(); i++) {
                            String url = comment.getImageUrls().get(i);
                            holder.imageScroll.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams paramsElement = new LinearLayout.LayoutParams((int) imageWidth, (int) imageHeight);
                            // Example: with three URLs, the first photo gets 8dp at its end, the
                            // middle one 8dp on both sides and the last 8dp at its start, leaving
                            // 16dp between neighbours. A single photo takes only the first branch.
                            if (i == 0) {//first item 8dp from end
                                paramsElement.setMargins(0, 0, (int) imageMargin, 0);
                            } else if (i == comment.getImageUrls().size() - 1) {//last item 8dp from start
                                paramsElement.setMargins((int) imageMargin, 0, 0, 0);
                            } else {//both 8dp from start and end
                                paramsElement.setMargins((int) imageMargin, 0, (int) imageMargin, 0);
                            }
                            NetworkImageView photoView = new NetworkImageView(activity);
                            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            photoView.setLayoutParams(paramsElement);
                            // Here the NetworkImageView slot and false are passed, whereas the
                            // avatar call passes the CircleImageView and true.
                            ComplaintHelper.loadVolleyImage(activity, null, photoView, url, false);
                            // After the loop, the container's tag holds the last URL.
                            holder.imageContainer.setTag(comment.getImageUrls().get(i));
                            photoView.setTag(comment.getImageUrls().get(i));
                            // The ids run from 0 to n-1 and are unique only within this strip.
                            photoView.setId(i);
                            holder.imageContainer.addView(photoView);
                        }

                    } catch (Exception e) {
                        // An exception stops the loop, leaving whatever photos were already added.
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is reused only for the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreatePostViewHolder(parent, viewType);
    }

    class PostViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout imageContainer;
        private final TextView descriptionView;
        private final TextView userNameView;
        private final CircleImageView userImageView;
        private final TextView postedOnView;
        private final HorizontalScrollView imageScroll;


        PostViewHolder(View itemView, int viewType) {
            super(itemView);
            imageContainer = (LinearLayout) itemView.findViewById(R.id.imageLinear);
            descriptionView = (TextView) itemView.findViewById(R.id.description_count);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            userImageView = (CircleImageView) itemView.findViewById(R.id.userImage);
            postedOnView = (TextView) itemView.findViewById(R.id.postedOn);
            imageScroll = (HorizontalScrollView) itemView.findViewById(R.id.imageLayout);

        }

    }


}
