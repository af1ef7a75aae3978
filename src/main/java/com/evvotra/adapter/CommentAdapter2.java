/*
 * Feeds a RecyclerView with rows built from UserProfile objects, each shown as a comment entry
 * with a posting summary, a name, a date and a round avatar. onCreateViewHolder inflates one row
 * layout, and CommentViewHolder looks up its views once. onBindViewHolder then fills those views
 * from the list item at that position. The list is held by reference, so changes to it show only
 * after the owner notifies the adapter.
 */
package com.evvotra.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.model.UserProfile;
import com.evvotra.core.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CommentAdapter2 extends RecyclerView.Adapter<CommentAdapter2.CommentViewHolder> {
    private final boolean limited;
    private final Activity activity;
    private final ArrayList<UserProfile> comments;

    public CommentAdapter2(Activity activity, ArrayList<UserProfile> comments, boolean limited) {
        this.activity = activity;
        this.comments = comments;
        this.limited = limited;
    }

    @Override
    public int getItemCount() {
        // When limited is true the count is capped at 5, so only positions 0 to 4 are ever bound;
        // e.g. 8 items give 5, and 3 items give 3.
        return limited ? comments.size() > 5 ? 5 : comments.size() : comments.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_comment, parent, false);
        return new CommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        UserProfile item = comments.get(position);
        // A trimmed value of "0" from getEmail() or getPincode() is replaced by "No "; e.g. "4"
        // and "0" give "4 posted, No " followed by the shared string resource. A non-zero
        // getEmail() value is used untrimmed.
        holder.descriptionCount.setText((item.getEmail().trim().equalsIgnoreCase("0") ? "No " : item.getEmail()) + " posted, " + (item.getPincode().trim().equalsIgnoreCase("0") ? "No " : item.getPincode().trim()) + activity.getString(R.string.shared));
        holder.userName.setText(item.getToken());
        holder.postedOn.setText(item.getDateOfBirth());
        // The image strip is hidden on every bind, so recycled rows never show it.
        holder.imageLayout.setVisibility(View.GONE);

        ComplaintHelper.loadGlideImage(activity, holder.userImage, null, item.getFullName(), true);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        private final TextView descriptionCount;
        private final TextView userName;
        private final TextView postedOn;
        private final CircleImageView userImage;
        private final HorizontalScrollView imageLayout;

        CommentViewHolder(View view) {
            super(view);
            descriptionCount = view.findViewById(R.id.description_count);
            userName = view.findViewById(R.id.userName);
            postedOn = view.findViewById(R.id.postedOn);
            userImage = view.findViewById(R.id.userImage);
            imageLayout = view.findViewById(R.id.imageLayout);
        }
    }
}
