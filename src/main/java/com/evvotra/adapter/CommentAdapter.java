/*
 * Lists an event's comments, each with author name, avatar, posting time and HTML-escaped text,
 * optionally capped at five rows. An empty list yields a single placeholder row that offers only
 * the add-comment button. Tapping a name opens the author's profile; the own-profile screen is
 * chosen when the stored "id" preference matches the author's id, and the same match reveals a
 * delete button. Deleting goes through a confirmation dialog, then an ApiRequest to the comment's
 * URL; on success the comment is removed from the adapter's list and only that row is notified.
 * Click handlers read the comment from the name view's tag, so they act on whatever comment the
 * holder currently shows.
 */
package com.evvotra.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.EventAddCommentActivity;
import com.evvotra.core.OtherProfileViewActivity;
import com.evvotra.core.ProfileViewActivity;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Comment2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the list returned by
     * AppState.selectedEvent.getComments(), and deleteComment removes items from that list.
     */
    private ArrayList<Comment2> comments = new ArrayList<>();
    /**
     * When true, getItemCount caps the rows at five and never adds the empty-list placeholder.
     */
    private final boolean limited;

    private Activity activity;

    public CommentAdapter(Activity activity, boolean limited) {
        comments = AppState.selectedEvent.getComments();
        this.activity = activity;
        this.limited = limited;
    }

    private void openAuthorProfile(Comment2 comment) {
        // otherUserId is set on the shared AppController.selectedComplaint before either screen
        // starts, for both the own and the other profile.
        AppController.selectedComplaint.setOtherUserId(comment.getUser().getId());
        // The ids are compared ignoring case.
        if (!PrefsHelper.getPref(activity, "id", "").equalsIgnoreCase(comment.getUser().getId())) {
            Intent intent = new Intent(activity, OtherProfileViewActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ProfileViewActivity.class);
            activity.startActivity(intent);
        }
    }

    private void confirmDeleteComment(final Comment2 comment) {
        // Only onConfirm acts, so cancelling the dialog leaves the comment in place.
        AppController.showAlertDialog(activity, "Confirm delete?", "Are you sure to delete your comment?", true, new DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                deleteComment(comment);
            }

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    private void deleteComment(final Comment2 comment2) {
        String url = "https://events.cleancity.example/app/comments/" + comment2.getId();
        // The comment object is captured, so that when the response arrives its current row can be
        // found even if other rows have moved.
        new ApiRequest(activity, 4, url, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject response) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                AppUtils.showToast(activity, 200, response.optString("message"));
                // The index is looked up again at response time instead of reusing a bind
                // position. A comment no longer in the list (index -1) changes nothing.
                int index = comments.indexOf(comment2);
                if (index >= 0) {
                    comments.remove(index);
                    // Only the removed row is notified, rather than rebinding the whole list.
                    notifyItemRemoved(index);
                }
            }
        }, true, 1);

    }

    // Shows a single placeholder row when there are no comments
    @Override
    public int getItemCount() {

        if (limited) {
            // Example: 8 comments give 5 rows, 3 give 3, and 0 give 0. The placeholder row
            // therefore never appears in limited mode.
            return comments.size() > 5 ? 5 : comments.size();
        }
        // Example: with 0 comments and limited off, this returns 1, and bindCommentViewHolder
        // turns that single row into the placeholder.
        return comments.size() > 0 ? comments.size() : 1;
    }

    public CommentViewHolder onCreateCommentViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_event_comment_, parent, false);
        // getItemViewType returns its argument unchanged, so the holder receives the row position
        // that RecyclerView passed in as viewType.
        return new CommentViewHolder(v, getItemViewType(viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCommentViewHolder((CommentViewHolder) holder, position);
    }

    public void bindCommentViewHolder(final CommentViewHolder holder, final int position) {
        // The placeholder branch hides the comment body and wires the add-comment button. It
        // returns before comments.get, which would throw on an empty list.
        if (comments.size() <= 0) {
            holder.commentLayout.setVisibility(View.GONE);
            holder.addCommentLayout.setVisibility(View.VISIBLE);
            holder.addCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, EventAddCommentActivity.class));
                }
            });
            return;
        } else {
            // Visibility is reset here because a holder for position 0 may have been shown as the
            // placeholder earlier.
            holder.commentLayout.setVisibility(View.VISIBLE);
        }
        final Comment2 comment = comments.get(position);

        // htmlEncode escapes the user's text, so characters such as < and & show literally. Only
        // the font tag added here is rendered by Html.fromHtml.
        String temp = "<font color=#212121> " + TextUtils.htmlEncode(comment.getText()) + "</font>";

        // LinkMovementMethod lets link spans in the rendered text respond to taps.
        holder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.descriptionView.setText(Html.fromHtml(temp));
        holder.userNameView.setText(comment.getUser().getName());
        holder.postedOnView.setText(comment.getPostedOn());
        ComplaintHelper.loadVolleyImage(activity, holder.userImageView, null, comment.getUser().getImageUrl(), true);

        // The name view's tag holds the bound comment, and both click handlers below read it at
        // click time.
        holder.userNameView.setTag(comment);
        // The position tag is read back just below to decide whether this row carries the
        // add-comment section.
        holder.descriptionView.setTag(position);
        // Only the first row shows the add-comment section
        if ((int) holder.descriptionView.getTag() == 0) {
            holder.addCommentLayout.setVisibility(View.VISIBLE);

        } else {
            holder.addCommentLayout.setVisibility(View.GONE);
        }
        holder.addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, EventAddCommentActivity.class));
            }
        });

        holder.userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comment2 comment = (Comment2) holder.userNameView.getTag();
                openAuthorProfile(comment);
            }
        });
        // The delete button appears only when the stored "id" preference equals the author's id,
        // ignoring case. Otherwise it is hidden, so a rebound holder does not keep it.
        if (PrefsHelper.getPref(activity, "id", "").equalsIgnoreCase(comment.getUser().getId())) {


            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Comment2 comment = (Comment2) holder.userNameView.getTag();
                    confirmDeleteComment(comment);
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type. RecyclerView therefore reuses a holder only for
        // the same position, never across rows.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateCommentViewHolder(parent, viewType);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        final TextView descriptionView;
        final TextView userNameView;
        final CircleImageView userImageView;
        final TextView postedOnView;
        final Button addCommentButton;
        final LinearLayout addCommentLayout;
        final RelativeLayout commentLayout;
        final ImageView deleteButton;


        /**
         * Every child view is looked up once. The layout must contain each id, because binding
         * uses them without null checks.
         */
        CommentViewHolder(View itemView, int viewType) {
            super(itemView);
            descriptionView = (TextView) itemView.findViewById(R.id.description_count);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            userImageView = (CircleImageView) itemView.findViewById(R.id.userImage);
            postedOnView = (TextView) itemView.findViewById(R.id.postedOn);
            addCommentButton = (Button) itemView.findViewById(R.id.addEventComment);
            addCommentLayout = (LinearLayout) itemView.findViewById(R.id.addEventCommentLinear);
            commentLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout1);
            deleteButton = (ImageView) itemView.findViewById(R.id.deleteComment);
        }

    }


}
