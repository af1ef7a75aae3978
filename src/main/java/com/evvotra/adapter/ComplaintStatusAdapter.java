/*
 * Lists complaint status options and routes a tap by status id. Id 1002 asks whether to delete the
 * selected complaint, and 1001 does nothing. Any other id opens ChangeStatusActivity after the
 * option is stored in AppController.currentMenuOption and AppController.selectedComplaint is
 * flagged as changing status. Deletion runs a confirmation dialog, then a Volley DELETE request
 * for AppController.selectedComplaint's id. A parsed response ends with a toast and finishing the
 * activity; an error body ends with an error dialog whose button finishes it. A response body
 * whose httpCode is 200 also sets the firstLoad flags on MyComplaintsFragment and NearbyFragment2.
 */
package com.evvotra.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvotra.appdata.AppController;
import com.evvotra.core.ChangeStatusActivity;
import com.evvotra.core.ComplaintDetail;
import com.evvotra.core.R;
import com.evvotra.fragment.MyComplaintsFragment;
import com.evvotra.fragment.NearbyFragment2;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.model.ComplaintStatus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintStatusAdapter extends BaseAdapter {

    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * The constructor replaces this with its own list, and getCount, getItem and getView all index
     * into it.
     */
    private ArrayList<ComplaintStatus> complaints = new ArrayList<ComplaintStatus>();

    public ComplaintStatusAdapter(Activity activity, ArrayList<ComplaintStatus> complaints) {
        this.complaints = complaints;
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    private void showDeleteConfirmation() {
        AppController.showAlertDialog(activity, activity.getResources().getString(R.string.delete_complaint),
                activity.getResources().getString(R.string.are_you_sure_to_delete_complaint),
                true, new DialogCallback() {
                    @Override
                    public void onConfirm(final DialogInterface dialog) {
                        // Closing ComplaintDetail.dialog is attempted first. Any exception, such
                        // as one raised when that field is null, is ignored so the deletion still
                        // proceeds.
                        try {
                            ComplaintDetail.dialog.dismiss();
                        } catch (Exception e) {
                        }
                        // The confirmation dialog is passed on so the response handlers can
                        // dismiss it once the request ends.
                        deleteComplaint(dialog);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void deleteComplaint(final DialogInterface dialog) {
        String newUrl = "https://api.civicapp.example/api/v1/complaint/" + AppController.selectedComplaint.getId();
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.DELETE, newUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    AppController.hideLoading(activity);
                    // httpCode is read from the JSON body, not from the HTTP status. The toast,
                    // dismiss and finish below run whatever value it holds.
                    if (response.optInt("httpCode") == HttpURLConnection.HTTP_OK) {
                        try {
                            // These static flags are set only when the body reports 200.
                            MyComplaintsFragment.firstLoad = true;
                            NearbyFragment2.firstLoad = true;
                        } catch (Exception e) {
                        }
                    }
                    Toast.makeText(activity, response.optString("message"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    // The activity finishes after every response that reaches this point, whether
                    // or not the body reported 200.
                    activity.finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppController.hideLoading(activity);
                dialog.dismiss();
                // No server response (e.g. no connection or timeout)
                if (error.networkResponse == null) {
                    return;
                }
                try {
                    // The error body is decoded with the platform default charset and parsed as
                    // JSON. A body that is not JSON throws JSONException, which is printed, and no
                    // dialog appears.
                    JSONObject entireObject = new JSONObject(new String(error.networkResponse.data));
                    if (entireObject != null) {
                        new AlertDialog.Builder(activity)
                                .setTitle("Error")
                                .setMessage(entireObject.optString("message")).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Tapping ok finishes the activity, the same ending as a
                                        // response that reaches the success handler.
                                        activity.finish();
                                    }
                                }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Every attempt of this request carries the headers built by RequestHeaders for
                // this activity.
                return RequestHeaders.getHeaders(activity);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", AppController.selectedComplaint.getId());
                return params;
            }
        };
        int socketTimeout = 864000;
        // DefaultRetryPolicy takes the timeout in milliseconds, the number of retries (1 here) and
        // a backoff multiplier. With 1.0 the timeout grows by itself before the retry, so the
        // second attempt gets twice the first timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        // The request is queued under the activity's simple class name as its tag.
        AppController.getInstance().addToRequestQueueWithTag(request, activity.getClass().getSimpleName());
    }

    @Override
    public int getCount() {
        return complaints.size();
    }

    @Override
    public Object getItem(int position) {
        return complaints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        final ComplaintStatus menu = complaints.get(position);

        // A recycled convertView is reused, so the text, both tags and the click listener below
        // are set again on every call.
        if (convertView == null) {
            view = inflater.inflate(R.layout.inflate_change_status, null);
        } else {
            view = convertView;

        }

        final TextView textView = (TextView) view.findViewById(R.id.textData);


        textView.setText(menu.getTitle());
        // The status is stored on the text view, and the click handler reads it back from that tag
        // at click time.
        textView.setTag(menu);
        view.setTag(menu);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ComplaintStatus status = (ComplaintStatus) textView.getTag();
                if (status.getStatusId() == 1002) {
                    //just show confirmation
                    showDeleteConfirmation();
                } else {
                    // Id 1001 falls through here with no action.
                    if (status.getStatusId() != 1001) {
                        // The two shared fields are set just after startActivity, which returns
                        // before the new screen is created on the main thread.
                        activity.startActivity(new Intent(activity, ChangeStatusActivity.class));
                        AppController.currentMenuOption = status;
                        AppController.selectedComplaint.setChangingStatus(true);
                    }
                }

            }
        });

        return view;
    }
}
