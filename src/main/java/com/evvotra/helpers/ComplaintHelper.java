/*
 * Turns server JSON into Complaint objects and applies complaint status styles and images to
 * views. parseComplaints and parseFeed read the same per-complaint fields: ids, text, location,
 * status, vote state, counts, pictures and poster. parseFeed first sorts each entry by the module
 * id of its feed object. Several raw status ids are folded into status 5, so the styling methods
 * only distinguish 1 to 5 and a default. The image loaders fetch URLs through Glide or the Volley
 * ImageLoader held by AppController, show a not-found image on failure, and let full-size images
 * open in a viewing app when tapped.
 */
package com.evvotra.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evvotra.appdata.AppController;
import com.evvotra.core.R;
import com.evvotra.model.Complaint;
import com.evvotra.model.ComplaintImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*

Static helpers for parsing complaint and feed JSON, styling complaint statuses
and loading complaint images.

 */

public class ComplaintHelper {

    /**
     * Maps a status id to a hex colour string, for example status 4 returns "#D50000", the same as
     * status 1. Any id other than 1 to 4 falls to the default string, including the 5 that
     * normalizeStatus produces.
     */
    public static String getStatusColor(Activity activity, int status_id) {
        String color = "#607D8B";
        try {
            switch (status_id) {
                case 1:
                case 4: {
                    color = "#D50000";

                    break;
                }
                case 2: {
                    color = "#2BB5F9";

                    break;
                }
                case 3: {
                    color = "#00BD00";

                    break;
                }
                default: {
                    color = "#607D8B";

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            color = "#607D8B";
        }
        return color;
    }

    /**
     * Folds several raw status ids into "5": for example "12" becomes "5", while "3" comes back as
     * "3". Input that is not an integer, such as "" or null, makes parseInt throw; the exception
     * is logged and the input is returned unchanged.
     */
    public static String normalizeStatus(String status) {
        String normalizedStatus = status;
        try {
            switch (Integer.parseInt(status)) {
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 23: {
                    normalizedStatus = "5";
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return normalizedStatus;
    }

    /**
     * Builds one Complaint per JSON entry, in array order, and an empty array gives an empty list.
     * A single try surrounds the whole loop, so an exception on any entry ends parsing. This
     * happens, for example, when the counts or user object is missing, and only the complaints
     * built before that entry are returned.
     */
    public static ArrayList<Complaint> parseComplaints(JSONArray complaints) {


        ArrayList<Complaint> complaintList = new ArrayList<>();
        if (complaints.length() > 0) {

            // skip a leading entry that carries an "action"
            int start_of_loop = 0;
            if (complaints.optJSONObject(0).has("action")) {
                start_of_loop = 1;
            }

            try {
                for (int i = start_of_loop; i < complaints.length(); i++) {
                    JSONObject c = complaints.getJSONObject(i);
                    Complaint complaint = Complaint.newInstance();

                    // optInt gives 0 when id is missing or not numeric, so such an entry gets the
                    // id "0".
                    complaint.setId("" + c
                            .optInt("id"));
                    complaint.setWId(c.optString("wId"));
                    complaint.setTitle(c
                            .optString("title"));
                    complaint.setDescription(c
                            .optString("description"));
                    complaint.setCategory(c
                            .optString("category"));
                    complaint.setSubCategory(c
                            .optString("subCategory"));
                    complaint.setLocation(c
                            .optString("location"));
                    complaint.setLatitude(c
                            .optString("latitude"));
                    complaint.setLongitude(c
                            .optString("longitude"));
                    complaint.setStatusTitle(c
                            .optString("statusTitle"));
                    complaint.setStatusId(c
                            .optString("statusId"));

                    // This replaces the raw string set just above with the normalised integer
                    // form. optInt yields 0 for a missing or non-numeric statusId, so such entries
                    // end with status "0", which applyStatusStyle shows with the grey closed
                    // style.
                    try {
                        complaint.setStatusId(normalizeStatus("" + c
                                .optInt("statusId")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        complaint.setStatusId("-1");
                    }

                    complaint.setPostedOn(c
                            .optString("postedOn"));

                    complaint.setVoteupStatus(c
                            .optString("voteupStatus"));

                    // Only "Yes" or "No", in any letter case, set votedUp to "1" or "0". Any other
                    // value leaves votedUp as Complaint.newInstance set it.
                    if (c
                            .optString("voteupStatus").equalsIgnoreCase("Yes")) {
                        complaint.setVotedUp ("1");
                    } else if (c
                            .optString("voteupStatus").equalsIgnoreCase("No")) {
                        complaint.setVotedUp("0");
                    }

                    complaint.setPriority(c
                            .optString("priority"));
                    complaint.setSlug(c
                            .optString("slug"));

                    // getJSONObject throws when counts is absent, which ends parsing of this entry
                    // and every later one.
                    JSONObject counts = c
                            .getJSONObject("counts");
                    complaint.setCommentCount(counts
                            .optString("comments"));
                    complaint.setVoteupCount(counts
                            .optString("voteups"));

                    // pictures is read back as JSON text and reparsed as an array. If the key is
                    // missing, optString returns "" and the JSONArray constructor throws, which
                    // ends the loop the same way a missing counts object does.
                    String images = c
                            .optString("pictures").toString().trim();
                    JSONArray images_array = new JSONArray(
                            images);
                    ArrayList<ComplaintImage> imagelist = new ArrayList<>();
                    ArrayList<String> smallImageurl = new ArrayList<>();
                    ArrayList<String> bigImageUrls = new ArrayList<>();
                    // Each picture puts its small URL and id into a ComplaintImage and its full
                    // url into bigImageUrls. The two lists are filled in the same order, so index
                    // i of each refers to the same picture.
                    for (int j = 0; j < images_array.length(); j++) {

                        ComplaintImage image = new ComplaintImage();
                        JSONObject imageData = images_array.getJSONObject(j);
                        image.setSmallUrl(imageData.optString("small"));
                        image.setId(imageData.optString("id"));
                        String imageurl = imageData.optString("url");
                        bigImageUrls.add(imageurl);
                        smallImageurl.add(image.getSmallUrl());
                        imagelist.add(image);

                    }

                    complaint.setImages(imagelist);
                    complaint.setImageUrls(bigImageUrls);

                    JSONObject user = c
                            .getJSONObject("user");
                    complaint.setUserId(user
                            .optString("id"));
                    complaint.setUserFullName(user
                            .optString("fullName"));
                    complaint.setUserFollowers(user
                            .optString("followers"));
                    complaint.setUserPostedComplaints(user
                            .optString("postedComplaints"));
                    complaint.setUserPicture(user
                            .optString("picture"));

                    // Duplicates are judged by Complaint.equals: an entry equal to an earlier one
                    // is dropped and the first one is kept.
                    if (!complaintList.contains(complaint))
                        complaintList.add(complaint);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return complaintList;

    }

    /**
     * Hands the complaint to AppController.shareComplaint. Any exception it throws is swallowed,
     * so the caller gets no sign of failure.
     */
    public static void cacheComplaint(Activity activity, Complaint complaint) {
        try {
            AppController.shareComplaint(activity, complaint);
        } catch (Exception e) {

        }

    }

    /**
     * The status id is parsed with Integer.parseInt, so a non-numeric id throws
     * NumberFormatException to the caller before the view is touched. Statuses 1 and 4 share the
     * red style, 2 uses blue, 3 uses green, and 5 or any other value uses the grey closed style.
     * The view shows the status title, not the id.
     */
    public static void applyStatusStyle(Activity activity, Complaint complaint, TextView statusTextView) {
        int id = R.drawable.complaint_status_red;
        int color = 0;
        int statusInt = Integer.parseInt(complaint.getStatusId());
        switch (statusInt) {
            case 1: {

                color = activity.getResources().getColor(R.color.red_reopn_open);
                id = R.drawable.complaint_status_red;
                break;
            }
            case 4: {

                color = activity.getResources().getColor(R.color.red_reopn_open);
                id = R.drawable.complaint_status_red;
                break;
            }
            case 3: {

                color = activity.getResources().getColor(R.color.green_resolved);
                id = R.drawable.complaint_status_resolved;
                break;

            }
            case 2: {

                color = activity.getResources().getColor(R.color.blue_on_the_job);
                id = R.drawable.complaint_status_on_the_job;
                break;
            }
            case 5: {
                color = activity.getResources().getColor(R.color.gray_closed);
                id = R.drawable.complaint_status_closed;
                break;
            }
            default: {
                color = activity.getResources().getColor(R.color.gray_closed);
                id = R.drawable.complaint_status_closed;

            }
        }
        statusTextView.setTextColor(color);
        statusTextView.setText(complaint.getStatusTitle());
        statusTextView.setBackgroundResource(id);
    }

    /**
     * A null url does nothing. A blank url puts the not-found image into image, even when avatar
     * is true. With avatar true the picture loads into circleImageView; otherwise it loads into
     * image, with a failure listener and a tap handler. If setting up the request throws, the
     * not-found image goes into whichever view is non-null, circleImageView first.
     */
    public static void loadGlideImage(final Activity activity, CircleImageView circleImageView, final ImageView image, final String url, boolean avatar) {
        if (url != null) {
            try {
                if (url.trim().length() > 0) {
                    if (avatar) {
                        try {

                            // thumbnail(0.5f) shows a half-size version of the same image while
                            // the full one loads.
                            Glide.with(activity.getApplicationContext()).load(url).thumbnail(0.5f).into(circleImageView);

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (circleImageView != null)
                                circleImageView.setImageResource(R.mipmap.not_found);
                            else if (image != null)
                                image.setImageResource(R.mipmap.not_found);

                        }
                    } else {
                        try {

                            // Both listener methods return false, so Glide still performs its own
                            // handling. onLoadFailed also sets the not-found image.
                            Glide.with(activity.getApplicationContext()).load(url).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource source, boolean b) {
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException exception, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean b) {
                                    image.setImageResource(R.mipmap.not_found);

                                    return false;
                                }
                            }).thumbnail(0.2f).into(image);

                            // The view whose id is imagePrimerCard gets no click handler. Every
                            // other image opens its url in a viewing app, with every "480" in the
                            // URL replaced by "720"; for example, a path segment /480/ becomes
                            // /720/.
                            if (image.getId() != R.id.imagePrimerCard)

                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("480", "720")));
                                        activity.startActivity(intent);
                                    }
                                });


                        } catch (Exception e) {
                        }
                    }
                } else {
                    image.setImageResource(R.mipmap.not_found);

                }
            } catch (Exception e) {
                e.printStackTrace();
                if (circleImageView != null)
                    circleImageView.setImageResource(R.mipmap.not_found);
                else if (image != null)
                    image.setImageResource(R.mipmap.not_found);
            }
        }
    }

    /**
     * Fetches url through the shared Volley ImageLoader. For avatars, the circle view is tagged
     * with the url and receives the bitmap directly. Otherwise the NetworkImageView gets the url
     * once a response arrives, plus a click handler that opens the url unchanged, except on the
     * imagePrimerCard view. Any exception during setup is swallowed.
     */
    public static void loadVolleyImage(final Activity activity, final CircleImageView circleImageView, final NetworkImageView networkImageView, final String url, final boolean avatar) {
        try {
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();


            if (avatar) {
                circleImageView.setTag(url);
                imageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        circleImageView.setImageResource(R.mipmap.not_found);

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley can call onResponse at once, with isImmediate true and a null
                        // bitmap, when the image is not yet cached. The view may therefore be
                        // cleared before a second call brings the downloaded bitmap.
                        circleImageView.setImageBitmap(response.getBitmap());

                    }


                });

            } else {

                imageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        networkImageView.setImageResource(R.mipmap.not_found);


                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                        // Passing the same loader makes the view's own request go through that
                        // loader and its cache, which this fetch has just filled.
                        networkImageView.setImageUrl(url, imageLoader);

                        if (networkImageView.getId() != R.id.imagePrimerCard)
                            networkImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                                    activity.startActivity(intent);
                                }
                            });
                    }

                });


            }

        } catch (Exception e) {

        }
    }

    /**
     * Works like the non-avatar branch of loadVolleyImage, but with no click handler and no
     * exception guard, so setup errors reach the caller.
     */
    public static void loadNetworkImage(NetworkImageView networkImageView, final String url) {
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        imageLoader.get(url, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                networkImageView.setImageResource(R.mipmap.not_found);


            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                networkImageView.setImageUrl(url, imageLoader);


            }

        });


    }

    /**
     * Every entry must hold a feed object, and its module_id decides how the entry is read. "10"
     * fills only the notice fields. "1" fills the feed fields plus the same complaint fields that
     * parseComplaints reads. Any other value adds a Complaint with nothing set. No leading entry
     * is skipped and equal complaints are kept. An exception on any entry stops parsing and
     * returns what was built so far.
     */
    public static ArrayList<Complaint> parseFeed(JSONArray complaints) {


        ArrayList<Complaint> complaintList = new ArrayList<>();

        try {
            for (int i = 0; i < complaints.length(); i++) {
                JSONObject c = complaints.getJSONObject(i);

                Complaint complaint = Complaint.newInstance();


                // getJSONObject throws when feed is missing, which stops the whole parse.
                JSONObject feed = c.getJSONObject("feed");
                if (feed.optString("module_id").equalsIgnoreCase("10")) {

                    complaint.setNoticeDescription(feed.optString("description"));
                    complaint.setNoticeFeedType(feed.optString("feed_type"));
                    complaint.setNoticeModuleId(feed.optString("module_id"));

                    // The notice action and image come from the outer entry, not from the feed
                    // object.
                    complaint.setNoticeAction(c.optString("action"));
                    complaint.setNoticeImage((c.optString("image")));

                } else if (feed.optString("module_id").equalsIgnoreCase("1")) {

                    complaint.setFeedDescription(feed.optString("description"));
                    complaint.setFeedType(feed.optString("feed_type"));
                    complaint.setFeedModuleId(feed.optString("module_id"));
                    complaint.setFeedActivityType(feed.optString("activity_type"));
                    complaint.setFeedUserFullName(feed.optString("feed_user_full_name"));

                    complaint.setId("" + c
                            .optInt("id"));
                    complaint.setWId(c.optString("wId"));

                    complaint.setTitle(c
                            .optString("title"));

                    complaint.setDescription(c
                            .optString("description"));

                    complaint.setCategory(c
                            .optString("category"));

                    complaint.setSubCategory(c
                            .optString("subCategory"));

                    complaint.setLocation(c
                            .optString("location"));


                    complaint.setLatitude(c
                            .optString("latitude"));

                    complaint.setLongitude(c
                            .optString("longitude"));


                    complaint.setStatusTitle(c
                            .optString("statusTitle"));

                    complaint.setStatusId(c
                            .optString("statusId"));


                    // Only ids 11 to 17 and 23 become "5" here; for example 14 becomes "5" while 9
                    // stays "9". Every other value keeps the raw string set above, so a missing
                    // statusId stays "" rather than becoming "0".
                    try {
                        switch ((Integer.parseInt(""+c
                                .optInt("statusId")))) {
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 23: {
                                complaint.setStatusId ("5");
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        complaint.setStatusId("-1");
                    }

                    complaint.setPostedOn(c
                            .optString("postedOn"));


                    complaint.setVoteupStatus(c
                            .optString("voteupStatus"));

                    if (c
                            .optString("voteupStatus").equalsIgnoreCase("Yes")) {
                        complaint.setVotedUp("1");
                    } else if (c
                            .optString("voteupStatus").equalsIgnoreCase("No")) {
                        complaint.setVotedUp("0");
                    }

                    complaint.setPriority(c
                            .optString("priority"));

                    complaint.setSlug(c
                            .optString("slug"));


                    JSONObject counts = c
                            .getJSONObject("counts");
                    complaint.setCommentCount(counts
                            .optString("comments"));
                    complaint.setVoteupCount(counts
                            .optString("voteups"));

                    String images = c
                            .optString("pictures").toString().trim();
                    JSONArray images_array = new JSONArray(
                            images);
                    ArrayList<ComplaintImage> imagelist = new ArrayList<>();
                    ArrayList<String> smallImageurl = new ArrayList<>();
                    ArrayList<String> bigImageUrls = new ArrayList<>();
                    for (int j = 0; j < images_array.length(); j++) {

                        ComplaintImage image = new ComplaintImage();
                        JSONObject imageData = images_array.getJSONObject(j);
                        image.setSmallUrl(imageData.optString("small"));
                        image.setId(imageData.optString("id"));
                        String imageurl = imageData.optString("url");
                        bigImageUrls.add(imageurl);
                        smallImageurl.add(image.getSmallUrl());
                        imagelist.add(image);

                    }

                    complaint.setImages(imagelist);
                    complaint.setImageUrls(bigImageUrls);

                    JSONObject user = c
                            .getJSONObject("user");
                    complaint.setUserId(user
                            .optString("id"));
                    complaint.setUserFullName(user
                            .optString("fullName"));
                    complaint.setUserFollowers(user
                            .optString("followers"));
                    complaint.setUserPostedComplaints(user
                            .optString("postedComplaints"));
                    complaint.setUserPicture(user
                            .optString("picture"));


                }


                // The complaint is added whatever the module id, so the result has one element per
                // input entry up to the first failure.
                complaintList.add(complaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return complaintList;
    }
}
