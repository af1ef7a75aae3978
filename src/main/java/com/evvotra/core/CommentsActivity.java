/*
 * Shows the comment thread of the complaint whose id is saved under "complaintviewid" and lets the
 * user post a new comment with an optional image. Comments arrive a page at a time: loadComments
 * requests a page, LoadCommentsTask parses it off the main thread through parseComments and then
 * appends it to the shared AppController.comments list that PostAdapter displays, and a scroll
 * listener asks for the next page near the end of the list. Posting runs from the send click
 * through SubmitCommentTask to either uploadImage followed by postComment(true), or
 * postComment(false) directly, and a successful post reloads from page 1. The pending image lives
 * in AppController.pickedImage and its uploaded file id in the "commentUploadedImageFile"
 * preference.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotra.adapter.PostAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Comment;
import com.evvotra.model.Complaint;
import com.evvotra.model.GalleryImage;
import com.evvotra.helpers.ImageEncoder;
import com.evvotra.helpers.MultipartRequest;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.helpers.RequestManager;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends PermissionActivity {

    /**
     * Static so the anonymous listeners and tasks can reach the screen; onCreate sets it to the
     * newest instance.
     */
    public static Activity activity;
    private RecyclerView.LayoutManager layoutManager;
    private EasyRecyclerView recyclerView;
    private ProgressBar progressDialog;
    private ImageView imageToUpload;
    /**
     * Base address for the comments request, ending in "?page=" so that loadComments only appends
     * the page number.
     */
    private static String commentsUrl;
    /**
     * Number of the last page requested; 0 means none yet, so the next loadComments call asks for
     * page 1.
     */
    private int currentPage = 0;
    private Toolbar toolbar;
    /**
     * Replaced in onCreate by AppController.selectedComplaint, so it refers to the shared
     * selection rather than holding its own data.
     */
    private Complaint complaint = new Complaint();
    /**
     * Sets up the toolbar with a white back arrow that finishes the screen, then starts the first
     * page load.
     */
    private void setupToolbar(String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        Drawable back = getResources().getDrawable(R.mipmap.back);
        // SRC_ATOP keeps the icon's shape and paints its visible pixels white.
        back.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(back);
        getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
        // Ending here means every call to setupToolbar also resets paging and reloads from page 1.
        loadComments(true);
    }

    /**
     * Gates the scroll listener: it is cleared before a page request so scrolling cannot start a
     * second one, set again by parseComments when a page has comments, and left false by an empty
     * page.
     */
    private boolean hasMorePages = true;
    /**
     * Runs on a background thread from LoadCommentsTask. It collects the page into the given list,
     * which LoadCommentsTask appends to AppController.comments on the main thread, so callers
     * clear the list first when they reload from page 1. An empty "comments" array adds nothing.
     */
    private void parseComments(JSONObject jsonObject, ArrayList<Comment> page) {
        try {
            JSONArray localComments = jsonObject.getJSONObject("data").getJSONArray("comments");
            if (localComments.length() == 0) {
                // An empty page marks the end of the thread, so the scroll listener stops asking.
                hasMorePages = false;
            } else {
                hasMorePages = true;
                for (int i = 0; i < localComments.length(); i++) {
                    JSONObject job = localComments.getJSONObject(i);
                    try {
                        Comment entity = new Comment();
                        // optInt yields 0 when "id" is missing or not a number, so such a comment
                        // gets the id "0".
                        entity.setId(""+job.optInt("id"));
                        entity.setUserFullName(job.optString("userFullName"));
                        String picture = job.optString("userPicture").trim();
                        entity.setUserPicture(picture);
                        entity.setDescription(job.optString("description"));
                        entity.setUserId(job.optString("userId"));
                        entity.setStatus(com.evvotra.helpers.ComplaintHelper.normalizeStatus(job.optString("complaintStatusId")));
                        entity.setStatusTitle(job.optString("complaintStatusTitle"));
                        entity.setPostedOn(job.optString("postedOn"));
                        // optString turns a nested array into its JSON text, which the next line
                        // parses back; a missing field gives an empty string, which fails to parse
                        // and lands in the catch below.
                        String pictures = job.optString("pictures");
                        JSONArray pic = new JSONArray(pictures);
                        ArrayList<String> piclist = new ArrayList<>();
                        ArrayList<String> piclist_large = new ArrayList<>();
                        for (int p = 0; p < pic.length(); p++) {
                            JSONObject pp = pic.getJSONObject(p);
                            // The small and large lists stay index-aligned because each picture
                            // object adds one entry to both, with an empty string for a missing
                            // size.
                            piclist.add(pp.optString("small"));
                            piclist_large.add(pp.optString("large").trim());
                        }
                        entity.setSmallPictures(piclist);
                        entity.setLargePictures(piclist_large);
                        page.add(entity);
                        AppController.selectedComplaint.setComments(AppController.comments);
                    } catch (Exception e) {
                        // A comment that fails to parse is left out of the page, and paging stops
                        // as if the end were reached.
                        e.printStackTrace();
                        hasMorePages = false;
                    }
                }
                // complaint starts as AppController.selectedComplaint (see onCreate), so this
                // writes the merged comments back into the shared selection.
                complaint.setComments(AppController.comments);
                AppController.selectedComplaint = complaint;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When attachImage is true, the file id that uploadImage saved under "commentUploadedImageFile" is
     * attached as file_id[0].
     */
    private void postComment(boolean attachImage) {
        // Complaint id and user id come from preferences; a missing one is sent as an empty
        // string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("complaint_id", PrefsHelper.getPref(activity, "complaintviewid", ""));
        params.put("userId", PrefsHelper.getPref(activity, "id", ""));
        EditText editText = (EditText) findViewById(R.id.textComment);
        params.put("description", editText.getText().toString());
        if (attachImage) {
            params.put("file_id[0]", PrefsHelper.getPref(this, "commentUploadedImageFile", ""));
        }
        // The error handler only shows the post bar again, so the typed text stays for another
        // try.
        new ApiRequest(activity, 2, "https://api.civicportal.example/api/v1/comment", params, new JsonResponseListener() {
            @Override
            public void onError(JSONObject jsonObject) {
                findViewById(R.id.postComm).setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // After a successful post, this empties the text, shows the post bar again, clears
                // the pending image, hides its preview and reloads from page 1 so the new comment appears.
                editText.setText("");
                findViewById(R.id.postComm).setVisibility(View.VISIBLE);
                AppController.pickedImage = new GalleryImage();
                showImagePreview();
                loadComments(true);
            }
        }, true, 0);
    }

    private void loadComments(boolean reset) {
        // A reset restarts paging so the request is for page 1 and the list is emptied; otherwise
        // the counter moves on, e.g. from 2 to 3.
        if (reset) {
            currentPage = 0;
        }
        currentPage = currentPage + 1;
        if (currentPage == 1) {
            AppController.comments.clear();
            // A fresh adapter makes the emptied list show at once, before the response arrives.
            recyclerView.setAdapter(new PostAdapter(activity, false));
        }
        // For page 3 the request address is commentsUrl followed by "3".
        String url = commentsUrl + currentPage;
        new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject jsonObject) {
                // Only a reset request has a loader to hide; in every case the no-comments icon is
                // then handled by AppController.showEmptyIcon, whose exceptions are ignored.
                if (reset) {
                    AppController.hideLoading(activity);
                }
                try {
                    AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_comments);
                } catch (Exception e) {

                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A reset reply empties the list right before parsing, so the new page 1 is not
                // appended after older entries.
                if (reset) {
                    AppController.comments.clear();
                    AppController.hideLoading(activity);
                }
                // Parsing moves off the main thread; the shared list is only changed later in the
                // task's onPostExecute on the main thread.
                new LoadCommentsTask(jsonObject, reset).execute();
            }
        }, false, 0);
    }

    /**
     * Called from onCreate so an image picked or a file id uploaded on an earlier visit is not
     * attached to a new comment.
     */
    private void resetPendingImage() {
        AppController.pickedImage = new GalleryImage();
        PrefsHelper.savePref(activity, "commentUploadedImageFile", "");
    }

    // Uploads the selected image, then posts the comment with the returned file id
    private void uploadImage() {
        // Each response and error path below hides this loader again.
        progressDialog = AppController.showLoading(activity, activity.getResources().getString(R.string.loading));
        MultipartRequest multipartRequest = new MultipartRequest(1, "https://api.civicportal.example/api/v1/upload/files", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Volley hands back raw bytes; the body is decoded with the platform default
                // charset and read as JSON.
                String resultResponse = new String(response.data);
                try {
                    AppController.hideLoading(activity);
                    JSONObject jObj = new JSONObject(resultResponse);
                        try {
                            // Only an httpCode of 200 or 201 in the body posts the comment; any
                            // other code drops it after hiding the loader and shows the post bar again.
                            switch (jObj.optInt("httpCode")) {
                                case 200:
                                case 201:
                                    // The server returns uploaded file ids under data.fid and the
                                    // last one is kept, e.g. [17, 18] saves "18"; an empty array
                                    // gives 0, since optInt on index -1 falls back to 0.
                                    JSONArray obj = jObj.optJSONObject("data").getJSONArray("fid");
                                    Integer k = obj.optInt(obj.length() - 1);
                                    PrefsHelper.savePref(activity, "commentUploadedImageFile", k+"");
                                    postComment(true);
                                    break;
                                default:
                                    findViewById(R.id.postComm).setVisibility(View.VISIBLE);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    AppController.hideLoading(activity);
                } catch (JSONException e) {
                    // A body that is not JSON is logged and no comment is posted.
                    e.printStackTrace();
                    AppController.hideLoading(activity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the post bar again so the user can retry, and passes the error with the
                // parent layout to AppController.handleVolleyError.
                findViewById(R.id.postComm).setVisibility(View.VISIBLE);
                AppController.hideLoading(activity);
                AppController.handleVolleyError(activity, (RelativeLayout) findViewById(R.id.parentLayout),  error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getHeaders(activity);
            }

            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParts() {
                Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                // Volley calls this while building the body; the name gets a random suffix, e.g.
                // nextInt() returning -42 gives "image-42.jpg", and the bytes come from
                // ImageEncoder.toJpegBytes on the picked image.
                params.put("files[0]", new MultipartRequest.FilePart("image" + new Random().nextInt() + ".jpg", ImageEncoder.toJpegBytes(activity, AppController.pickedImage), "image/jpeg"));
                return params;
            }
        };
        // DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff factor:
        // 864000 ms is 864 seconds for the first attempt, and the one retry gets the timeout grown
        // by a factor of 1.0, i.e. doubled to 1728 seconds.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                864000,
                1,
                1.0F));
        RequestManager.getInstance(getBaseContext())
                .addToRequestQueue(multipartRequest);
    }

    /**
     * Shows the pending image in imageToUpload when AppController.pickedImage has a file path, and
     * hides the view otherwise.
     */
    private void showImagePreview() {
        if (!TextUtils.isEmpty(AppController.pickedImage.getFilePath())) {
            imageToUpload.setVisibility(View.VISIBLE);
            // Glide.with(activity) ties the image load to this activity's lifecycle.
            Glide.with(activity)
                    .load(AppController.pickedImage.getUri())
                    .into(imageToUpload);
        } else {
            imageToUpload.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // The pending image is dropped when the screen finishes, so it does not outlive this
        // screen in AppController.pickedImage.
        super.finish();
        try {
            AppController.pickedImage = new GalleryImage();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.comments_activity);
        // Set before setupToolbar and the listeners, which all reach the screen through this
        // static field.
        activity = this;
        AppController.trackEvent("Comments", "Screen Reached" , "Screen Reached"); 
        currentActivity = activity;
        resetPendingImage();
        imageToUpload = (ImageView) findViewById(R.id.imageToUpload);
        ImageView send = (ImageView) findViewById(R.id.send);
        commentsUrl = "https://api.civicportal.example/api/v1/comments/" + PrefsHelper.getPref(activity, "complaintviewid", "") + "?page=";
        // Must be set before any page arrives, since parseComments writes the comment list into
        // complaint and stores it back as the shared selection.
        complaint = AppController.selectedComplaint;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((ImageView)findViewById(R.id.addImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });
        recyclerView = (EasyRecyclerView) findViewById(R.id.mRecyclerview);
        // toolbar and recyclerView are already found here, which the first page load started by
        // setupToolbar needs, since loadComments(true) sets an adapter on recyclerView.
        setupToolbar(getResources().getString(R.string.comment));

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        float paddingInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, activity.getResources().getDisplayMetrics());
        float marginInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, activity.getResources().getDisplayMetrics());
        float marginRightInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText textComment = ((EditText) findViewById(R.id.textComment));
                // The click only goes ahead when the trimmed text is non-empty; blank or
                // whitespace-only input shows a toast instead.
                String comment = textComment.getText().toString().trim();
                if (comment.length() > 0) {
                    progressDialog = AppController.showLoading(activity, "");
                    // The loader shown here is hidden in SubmitCommentTask.onPostExecute.
                    new SubmitCommentTask().execute();
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.write_a_comment), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.postComm).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Coming back from the picker resumes this screen, and a non-empty path here is how a
            // newly picked image gets previewed; without one the preview is left as it is.
            if (!TextUtils.isEmpty(AppController.pickedImage.getFilePath())) {
                showImagePreview();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The picked image comes back through AppController.pickedImage, which onResume checks.
     */
    private void openImagePicker() {
        AppController.imageRequestSource = 1;
        startActivity(new Intent(activity, SelectImageDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    /**
     * Hides the post bar in onPreExecute so the send action cannot be repeated, does nothing in
     * the background, and in onPostExecute chooses: upload then post when an image is pending,
     * otherwise post the text alone.
     */
    private class SubmitCommentTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.postComm).setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The send click's loader goes away here; uploadImage shows its own.
            AppController.hideLoading(activity);
            if (!TextUtils.isEmpty(AppController.pickedImage.getFilePath())) {
                uploadImage();
            } else {
                if (TextUtils.isEmpty(((EditText) findViewById(R.id.textComment)).getText().toString())) {
                    Toast.makeText(activity, getResources().getString(R.string.write_a_comment), Toast.LENGTH_SHORT).show();
                } else {
                    postComment(false);
                }

            }
        }
    }

    private int firstVisibleItem;
    private int visibleItemCount, totalItemCount;
    /**
     * Carries one response into the background, where parseComments fills page, then on the main
     * thread appends page to AppController.comments and rebuilds the list; only a first-page task
     * adds the paging scroll listener.
     */
    private class LoadCommentsTask extends AsyncTask<Void, Void, Void> {

        boolean isFirstPage = false;
        JSONObject comments = new JSONObject();
        /**
         * Filled only in doInBackground and read only after it in onPostExecute, so the shared
         * list itself is only changed on the main thread.
         */
        final ArrayList<Comment> page = new ArrayList<>();

        LoadCommentsTask(JSONObject comments, boolean isFirstPage) {
            this.comments = comments;
            this.isFirstPage = isFirstPage;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            parseComments(comments, page);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AppController.comments.addAll(page);
            // setupRecyclerView installs a new adapter that reads AppController.comments, so the
            // appended items show.
            setupRecyclerView();
            AppController.hideLoading(activity);
            // isFirstPage is the reset flag that loadComments passed in.
            if (isFirstPage) {
                AppController.hideLoading(activity);
                recyclerView.setAdapter(new PostAdapter(activity, false));
                AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_comments);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        super.onScrolled(recyclerView, dx, dy);

                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                        if (visibleItemCount > 0 && CommentsActivity.this.recyclerView != null) {
                            boolean topRowVerticalPosition =
                                    (firstVisibleItem == 0) ? true : false;
                            boolean filledNoScreen =
                                    ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition() ==
                                            0 ? true : false;

                        }

                        // Request the next page when the end of the list is within five items
                        if (hasMorePages && (visibleItemCount + firstVisibleItem >= totalItemCount-5)) {
                            // Cleared first so further scroll events start no second load until
                            // parseComments sets it again; e.g. with 20 items and 6 visible from
                            // position 9, 6 + 9 = 15 reaches 20 - 5, so the next page is
                            // requested.
                            hasMorePages = false;
                            try {
                                loadComments(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // Later pages refresh the adapter that setupRecyclerView set just above.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            try {
                AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_comments);
            } catch (Exception e) {

            }

        }
    }


    /**
     * Each call builds a new adapter and layout manager and adds one more divider decoration to
     * recyclerView.
     */
    private void setupRecyclerView() {
        PostAdapter postAdapter = new PostAdapter(activity, false);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(postAdapter);
    }

}
