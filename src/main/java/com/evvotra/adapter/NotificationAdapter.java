/*
 * Shows a list of ComplaintForm notifications in two row kinds, chosen by each item's getCount():
 * 0 gives a plain feed row with two texts, and 1 gives a card with description, avatar and, for
 * "started_following" items, a follow button. A card tap either marks the notification read with a
 * PUT and then opens the matching screen through openNotification, or opens the other user's
 * profile. The follow button posts to the follow endpoint and redraws itself from the reply. The
 * "otherprofileid" preference is written in the click handlers before followUser reads it, and
 * both requests update the shared notifications list by index.
 */
package com.evvotra.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.core.AnnouncementDetail;
import com.evvotra.core.ComplaintDetail;
import com.evvotra.core.EREventDetail;
import com.evvotra.core.NotificationInApp;
import com.evvotra.core.OtherProfileViewActivity;
import com.evvotra.core.R;
import com.evvotra.event.EventDetail;
import com.evvotra.firebase.MyFirebaseMessagingService;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.model.ComplaintForm;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter class of notifications, a RecyclerView
 * @see RecyclerView.Adapter
 */

public class NotificationAdapter extends RecyclerView.Adapter  {

    private final Activity activity;
    /**
     * View type codes. getItemViewType returns the item's getCount() directly, and only these two
     * values get a layout and views in newViewHolder and NotificationViewHolder.
     */
    private final int typeFeed=0;
    private final int typeCard=1;
    /**
     * Receives the loading view from AppController.showLoading in both requests; the request
     * listeners hide it through AppController.hideLoading.
     */
    private ProgressBar progressBar;
    /**
     * The list this adapter shows. followUser and markNotificationRead update its items by index.
     */
    private ArrayList<ComplaintForm> notifications = new ArrayList<>();
    ArrayList<Integer> pendingIndices = new ArrayList<>();
    String pendingUrl = null;

    /**
     * Constructor to initalize a NotificationAdapter object
     * @param ctx       context from where the adapter is called
     * @param notifs    ArrayList of notifications
     */
    public NotificationAdapter(Activity ctx, ArrayList<ComplaintForm> notifs) {

        activity = ctx;
        // The caller's list itself is kept, not a copy, so the index updates in followUser and
        // markNotificationRead show in the caller's list too.
        notifications = notifs;
    }

    /**
     * Returns the size of ArrayList of notifications
     * @return size of the ArrayList object
     */
    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Inflates layout for the notification card and returns NotificationViewHolder
     * @param parent    Group of Views
     * @param viewType  Type of the view
     * @return NotificationViewHolder which is the view to be displayed
     */
    public NotificationViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (viewType == typeFeed) {
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied when the view is created.
            v = LayoutInflater.from(activity).inflate(
                    R.layout.inflate_notification_card, null, false);
        } else if (viewType == typeCard) {
            v = LayoutInflater.from(activity).inflate(R.layout.inflate_card_relative_layout, null, false);
        }
        // The view type goes along so the holder looks up only the views that exist in that
        // layout.
        return new NotificationViewHolder(v, viewType);
    }

    /**
     * Binds the items at a position in the ArrayList notifications to the NotificationViewHolder
     * @param vh        NotificationViewHolder to be updated
     * @param position  position of the selected notification in the ArrayList
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        NotificationViewHolder holder = (NotificationViewHolder) vh;
        bindNotification(holder, position);
    }

    /**
     * Method binds data of the notification object and loads the image
     * @param holder NotificationViewHolder of the respective notification
     * @param position Position of notification in the ArrayList
     */
    public void bindNotification(final NotificationViewHolder holder, int position) {
        final ComplaintForm notification = notifications.get(position);
        String description;

        // Feed rows stop here: their holder has only the feed views, so the card fields below
        // would be null for them.
        if (notification.getCount() == typeFeed) {
            holder.feedView.setText(notification.getImageUrl());
            holder.feedUserNameView.setText(notification.getImagePath());
            holder.feedLayout.setTag(notification);
            return;
        }
        holder.cardLayout.setTag(notification);
        // Default description; subcategories 2 to 5 below replace it with a prefixed text.
        holder.descView.setText(notification.getEmail());
        // setBackground needs API 16 (JELLY_BEAN); on older devices the card keeps the layout's
        // own background.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.cardLayout.setBackground(activity.getResources().getDrawable(R.drawable.notif_item_click));
        }
        holder.cardLayout.setTag(notification);
        holder.usernameView.setText(notification.getWard());
        // Only "started_following" items get the follow button and a profile link; every other
        // card marks itself read and opens its target when tapped.
        if (!notification.getPincode().equalsIgnoreCase("started_following")) {
            holder.followButton.setVisibility(View.GONE);
            try {
                // The switch runs only with a subcategory and a non-empty description. For
                // example, subcategory "3", description "pending" and email "Road repaired" give
                // "PENDING Road repaired".
                if (notification.getSubCategory() != null && !notification.getDescription().isEmpty()) {
                    // A non-numeric subcategory throws NumberFormatException, which the catch
                    // below turns into the plain email text.
                    switch (Integer.parseInt(notification.getSubCategory())) {
                        case -1:
                        case 1:
                            holder.descView.setText(notification.getEmail());
                            break;
                        case 2:
                            description = notification.getDescription().toUpperCase() + " " + notification.getEmail();
                            holder.descView.setText(description);
                            break;
                        case 3:
                            description = notification.getDescription().toUpperCase() + " " + notification.getEmail();
                            holder.descView.setText(description);
                            break;
                        case 4:
                            description = notification.getDescription().toUpperCase() + " " + notification.getEmail();
                            holder.descView.setText(description);
                            break;
                        case 5:
                            description = notification.getDescription().toUpperCase() + " " + notification.getEmail();
                            holder.descView.setText(description);
                            break;
                        default:
                            holder.descView.setText(notification.getEmail());
                            break;
                    }
                }
            } catch (NumberFormatException e) {
                holder.descView.setText(notification.getEmail());
            }

            // The click reads the item from the tag instead of the captured variable, because the
            // holder is reused and its tag is reset on every bind, so the click always acts on the
            // row's current item.
            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComplaintForm cf = (ComplaintForm) holder.cardLayout.getTag();
                    markNotificationRead(cf);

                }
            });
        } else {
            holder.followButton.setVisibility(View.VISIBLE);

            holder.followButton.getCompoundDrawables()[0].setColorFilter(activity.getResources().getColor(R.color.blue_on_the_job), PorterDuff.Mode.SRC_IN);

            holder.usernameView.setText(notification.getWard());

            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ComplaintForm cf = (ComplaintForm) holder.cardLayout.getTag();
                    // The profile id is stored both in preferences and on
                    // AppController.selectedComplaint before the profile screen starts, so that
                    // screen can read it.
                    PrefsHelper.savePref(activity, "otherprofileid", cf.getContactPhone());
                    AppController.selectedComplaint.setOtherUserId(cf.getContactPhone());
                    activity.startActivity(new Intent(activity, OtherProfileViewActivity.class));
                }
            });

            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ComplaintForm cf = (ComplaintForm) holder.cardLayout.getTag();
                    // followUser builds its URL and its form parameter from this preference, so it
                    // must be saved before the call.
                    PrefsHelper.savePref(activity, "otherprofileid", cf.getContactPhone());

                    // A title of "Yes" or "1" (any case) counts as already following: the user
                    // confirms an unfollow, and followUser is called with 0. Otherwise the follow
                    // request goes out at once with 1.
                    if ("Yes".equalsIgnoreCase(cf.getTitle()) || "1".equalsIgnoreCase(cf.getTitle())) {
                        AppController.showAlertDialog(activity, activity.getResources().getString(R.string.confirm_action), activity.getResources().getString(R.string.are_you_sure_to_unfollow_this_user_),
                                false, new DialogCallback() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        followUser(holder.followButton, 0, cf);

                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        return;
                                    }
                                });
                    } else {
                        followUser(holder.followButton, 1, cf);
                    }
                }
            });
            // State 0 draws the green "following" look and 1 the blue "follow" look, using the
            // same title test as the click handler.
            setFollowButtonState(holder.followButton, ("Yes".equalsIgnoreCase(notification.getTitle()) || "1".equalsIgnoreCase(notification.getTitle())) ? 0 : 1);

        }

        // Reached only by card rows; the avatar URL comes from getAddress.
        ComplaintHelper.loadGlideImage(
                activity, holder.userImage, null, notification.getAddress(), true);
    }

    /**
     * Method returns the type of the notification
     * @param position position of the notification in the in ArrayList
     * @return type of the view
     */
    @Override
    public int getItemViewType(int position) {
        return notifications.get(position).getCount();
    }

    /**
     * Inflates layout and returns view holder
     * @param parent    group of View of the notifications
     * @param viewType  type of the view to be returned
     * @return          NotificationViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Method updates the Follow/unfollow button for a user
     * @param followButton  follow/unfollow button to be updated, button on the view
     * @param state         the state of the user, to set according to updated state
     */
    private void setFollowButtonState(TextView followButton, int state) {
        // State 1 shows the blue "follow" style; every other value shows the green "following"
        // style.
        if (state == 1) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                followButton.setBackground(activity.getResources().getDrawable(R.drawable.blue_button_background));
            }
            followButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.follow_blue),
                    null, null, null);
            followButton.setTextColor(activity.getResources().getColor(R.color.blue));
            followButton.setText(activity.getResources().getString(R.string.follow));
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                followButton.setBackground(activity.getResources().getDrawable(R.drawable.green_btn_bg));
            }
            followButton.setTextColor(activity.getResources().getColor(R.color.green_following));
            followButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap.following_green),
                    null, null, null);
            followButton.setText(activity.getResources().getString(R.string.following));

        }
    }

    /**
     * Method sends a follow/unfollow request for the selected user and updates the follow button with the result
     * @param button        follow/unfollow button to be updated, button on the view
     * @param isFollowing   requested follow state
     * @param cf            notification of the selected user
     */
    private void followUser(final TextView button, final int isFollowing, final ComplaintForm cf) {
        String url = "https://api.example/api/v1/follow/" + PrefsHelper.getPref(activity, "otherprofileid", "");
        // The loading view goes up before the request is queued, and both the success and the
        // error listener take it down.
        progressBar = AppController.showLoading(activity, activity.getResources().getString(R.string.loading));
        StringRequest req = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                AppController.hideLoading(activity);
                try {

                    JSONObject resObj = new JSONObject(response);

                    // indexOf uses equals to find the item's slot; the same object is put back
                    // there, and notifyItemChanged below redraws that row.
                    int i = notifications.indexOf(cf);
                    // Only httpCode 201 counts as now following, giving title "YES" and button
                    // state 0. Any other code gives "NO" and state 1. "YES" passes the
                    // case-insensitive "Yes" checks used when binding and clicking.
                    cf.setTitle(resObj.optInt("httpCode") == HttpURLConnection.HTTP_CREATED ? "YES" : "NO");
                    notifications.set(i, cf);

                    Toast.makeText(activity, "" + resObj.optString("message"), Toast.LENGTH_SHORT).show();

                    int state = resObj.optInt("httpCode") == HttpURLConnection.HTTP_CREATED ? 0 : 1;
                    setFollowButtonState(button, state);
                    notifyItemChanged(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppController.hideLoading(activity);
                try {

                    // If the error has no message, the call throws inside the try and the empty
                    // catch swallows it, so no toast is shown.
                    Toast.makeText(activity, error.getMessage().toString(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getHeaders(activity);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The followed user's id is sent once more as a form field under the key
                // "follow/".
                params.put("follow/", PrefsHelper.getPref(activity, "otherprofileid", ""));
                return params;
            }


        };
        // The initial timeout is 864000 ms (864 seconds), with Volley's default retry count and
        // backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(
                864000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueueWithTag(req, AppController.LOG_TAG);
    }

    /**
     * Method marks the notification as read/viewed and does the following action on the tapped notification
     * @param cf complaint form object of the selected notification
     */
    private void markNotificationRead(final ComplaintForm cf) {
        // The notification id sent to the server is taken from getLandmark.
        String customUrl = "https://api.example/api/v1/notifications?notification_id=" + cf.getLandmark();

        progressBar = AppController.showLoading(activity, activity.getString(R.string.loading));

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.PUT,
                customUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                AppController.hideLoading(activity);
                // Both 200 and 201 count as success. The item is flagged through
                // setAnonymous(true), its row is redrawn, and the notification's screen opens.
                if (response.optInt("httpCode") == HttpURLConnection.HTTP_OK || response.optInt("httpCode") == HttpURLConnection.HTTP_CREATED) {

                    try {

                        int i = notifications.indexOf(cf);
                        cf.setAnonymous(true);
                        notifications.set(i, cf);
                        // NotificationInApp.unreadList is updated at the same index i, so it must
                        // line up item for item with this adapter's list.
                        NotificationInApp.unreadList.set(i,cf);
                        notifyItemChanged(i);
                        Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Placed after the try, so the screen still opens even if the list update
                    // above throws.
                    openNotification(cf);

                } else {
                    try {
                        // Any other httpCode only shows the server message; nothing is opened.
                        Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppController.hideLoading(activity);
                // A network error still opens the notification, without marking it read.
                openNotification(cf);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getHeaders(activity);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueueWithTag(jsonObjReq, AppController.LOG_TAG);
    }

    /**
     * Method opens the activity according to the type of notification
     * @param cf complaint form object of the tapped notification
     */
    private void openNotification(ComplaintForm cf) {
        String type = cf.getComplaintType();
        // Event detail notifications set the event id on AppState.selectedEvent and open
        // EventDetail with index -1; every other type first stores getContactPhone as the
        // complaint id.
        if (type.equalsIgnoreCase("icmyc_event_detail")) {
            AppState.selectedEvent.setId( cf.getContactPhone());
            activity.startActivity(new Intent(activity, EventDetail.class).putExtra("index", -1));
        } else {
            AppController.selectedComplaint.setComplaintId("" + cf.getContactPhone());
            PrefsHelper.savePref(activity, "complaintviewid", cf.getContactPhone());
            // The "RESOLVED" case must come before the plain detail/acknowledge branch, because
            // both match the same types and only the first match runs.
            if ((type.equalsIgnoreCase("detail") || type.equalsIgnoreCase("acknowledge")) && cf.getEmail().contains("RESOLVED")) {
                // open the Feedback screen
                activity.startActivity(new Intent(activity, ComplaintDetail.class).putExtra("openFeedback", true));
            } else if (type.equalsIgnoreCase("detail") || type.equalsIgnoreCase("acknowledge")) {
                activity.startActivity(new Intent(activity, ComplaintDetail.class));
            } else if (type.equalsIgnoreCase("event_created")) {
                // parseInt throws NumberFormatException on a non-numeric id, and this method does
                // not catch it. The same holds for announcements below.
                AppState.notificationEvent.setEventId(Integer.parseInt(cf.getContactPhone()));
                MyFirebaseMessagingService.openEventFromNotification = true;
                activity.startActivity(new Intent(activity, EREventDetail.class));
            }else if (type.equalsIgnoreCase("announcement_created")) {
                AppState.notificationAnnouncement.setAnnouncementId(Integer.parseInt(cf.getContactPhone()));
                MyFirebaseMessagingService.openAnnouncementFromNotification = true;
                activity.startActivity(new Intent(activity, AnnouncementDetail.class));
            }
            else if (!type.equalsIgnoreCase("complaint") && type.trim().length() > 0) {

                    activity.startActivity(new Intent(activity, ComplaintDetail.class));

            }
        }

    }

    /**
     * Providing a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view
     * holder
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only the fields for the holder's view type are looked up; the others stay null.
         */
        TextView usernameView ;
        CircleImageView userImage;
        RelativeLayout cardLayout;
        View divider;
        TextView followButton, descView, feedView, feedUserNameView;
        RelativeLayout feedLayout;

        NotificationViewHolder(View v, int type) {
            super(v);

            // Type 1 uses the card layout ids and type 0 the feed layout ids, matching typeCard
            // and typeFeed in the adapter.
            if (type == 1) {
                usernameView = (TextView) v.findViewById(R.id.tv_username);
                userImage = (CircleImageView) v.findViewById(R.id.user_image);
                cardLayout = (RelativeLayout) v.findViewById(R.id.rl_top_cc);
                divider = v.findViewById(R.id.view);
                followButton = (TextView) v.findViewById(R.id.follow_unfollow);
                descView = (TextView) v.findViewById(R.id.tv_desc);
            } else if (type == 0) {
                feedView = (TextView) v.findViewById(R.id.tv_feed);
                feedUserNameView = (TextView) v.findViewById(R.id.tv_feed_user_name);
                // "#B3000000" is black with alpha 0xB3 (179 of 255, about 70% opacity), the text
                // color used for both feed texts.
                feedUserNameView.setTextColor(Color.parseColor("#B3" + "000000"));
                feedLayout = (RelativeLayout) v.findViewById(R.id.rl_top_feed);
                feedView.setTextColor(Color.parseColor("#B3" + "000000"));
            }
        }
    }
}
