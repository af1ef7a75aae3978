package com.evvotra.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.model.EventImage;

import org.json.JSONObject;

/**
 * Class implements Adapter interface to render media image grid
 */
public class MediaGridAdapter extends BaseAdapter {
    /**
     * The adapter holds only the activity; every count, item and row is read from
     * AppState.selectedEvent's media list.
     */
    private final Activity activity;
    private final LayoutInflater inflater;

    /**
     * Constructor, Initializes data members
     * @param activity Instance of Activity interface
     */
    public MediaGridAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        // The grid keeps no list of its own, so any change to the selected complaint's media must
        // be followed by notifyDataSetChanged().
        return AppState.selectedEvent.getMedia().size();
    }

    @Override
    public Object getItem(int position) {
        return AppState.selectedEvent.getMedia().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Method creates a custom view for each item in a grid
     * It sets attributes and listeners for each item
     * @param position position of an item in a the grid
     * @param convertView grid item view
     * @param parent view group
     * @return A view, consisting view for an item in the grid
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is never reused, so no row carries
        // a tag or listener left over from another position.
        convertView = this.inflater.inflate(R.layout.inflate_event_media_grid_item, null);

        final EventImage image = AppState.selectedEvent.getMedia().get(position);


        ImageView selectedImage = (ImageView) convertView.findViewById(R.id.selectedImage);
        final ImageView removeImage = (ImageView) convertView.findViewById(R.id.removeImage);

        ComplaintHelper.loadGlideImage(
                this.activity, null, selectedImage, image.getUrl(), false);

        // Both click handlers below read the image back from this tag.
        removeImage.setTag(image);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventImage selectedImage = (EventImage) removeImage.getTag();
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(selectedImage.getUrl()));
                activity.startActivity(intent);

            }
        });

        // The remove icon shows only when the image's user id equals the saved "id" preference,
        // compared case-insensitively. Other users' images get no remove listener.
        String userId = PrefsHelper.getPref(activity,"id","");
        if (image.getUserId().equalsIgnoreCase(userId)) {

            // remove image
            removeImage.setVisibility(View.VISIBLE);
        } else {
            removeImage.setVisibility(View.GONE);
        }

        if (removeImage.getVisibility() == View.VISIBLE) {

            removeImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventImage selectedImage = (EventImage) removeImage.getTag();
                    confirmDelete(selectedImage);

                }
            });
        }

        return convertView;
    }

    /**
     * Method is responsible for rendering dialog box to confirm whether the image has to be deleted
     * Method sends delete request to the cloud with respect to the selected image
     * @param image item in the grid
     */
    private void confirmDelete(final EventImage image) {

        AppController.showAlertDialog(this.activity, "Confirm delete?", "Are you sure to delete the image you uploaded?", true, new DialogCallback() {

            @Override
            public void onConfirm(DialogInterface dialog) {
                String url = "https://events.example/app/events/" + AppState.selectedEvent.getId() + "/media/" + image.getId();
                new ApiRequest(activity, 4, url, null, new JsonResponseListener() {
                    // A failed delete leaves the media list and the grid unchanged.
                    @Override
                    public void onFailure(JSONObject response) {

                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                        // The image is found again with indexOf because positions may have shifted
                        // while the request ran. A result of -1 means it is already gone, and the
                        // grid is left as it is.
                        int index = AppState.selectedEvent.getMedia().indexOf(image);

                        if (index >= 0) {
                            AppState.selectedEvent.getMedia().remove(index);
                            notifyDataSetChanged();
                        }

                        // Deleting the last image closes the screen instead of showing an empty
                        // grid.
                        if (AppState.selectedEvent.getMedia().size() <= 0) {
                            activity.finish();
                        }

                    }
                }, true, 1);
            }

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

    }
}
