/*
 * Lets the user take a photo or pick one from the gallery, after asking for the matching
 * permission, and leaves the result in AppController.pickedImage. A camera result is saved to the
 * cache directory as a JPEG and described by its path and Uri. A gallery pick is detected in
 * onResume once the gallery screen closes. Both paths end in imagePicked. It either uploads the
 * image to the selected event as a multipart POST, or opens FootpathMarkObstruction for the
 * obstruction flow, and then closes.
 */
package com.evvotra.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.callbacks.Callback;
import com.evvotra.core.wardqualityscore.FootpathMarkObstruction;
import com.evvotra.helpers.ImageEncoder;
import com.evvotra.helpers.MultipartRequest;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.helpers.RequestManager;
import com.evvotra.model.GalleryImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * "Camera or gallery" chooser. The picked image is left in AppController.pickedImage, which the
 * caller reads on resume. AppController.imageRequestSource says who asked: 4 (event media) is uploaded from
 * here, and the extra "isFromWQSMarkObstruction" opens FootpathMarkObstruction with the picture.
 */
public class SelectImageDialogActivity extends PermissionActivity {

    /**
     * Static so the listeners and upload callbacks can use the running screen as their context.
     */
    private static Activity activity;
    /**
     * Identifies the camera result in onActivityResult; results with any other request code are
     * ignored.
     */
    private final int cameraRequestCode = 1001;
    /**
     * Set while the gallery is open, so onResume knows the gallery has closed.
     */
    private boolean galleryOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.activity_select_image_dialog);

        activity = this;
        currentActivity = activity;

        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions(activity, Collections.singletonList(Manifest.permission.CAMERA), new Callback() {
                    @Override
                    public void onComplete() {
                        // The camera is started without an output file, so it returns only the
                        // small bitmap in the "data" extra that onActivityResult reads.
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraRequestCode);
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(activity, getString(R.string.allow_permissions), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions(activity, Collections.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE), new Callback() {
                    @Override
                    public void onComplete() {
                        // The gallery crops the tapped image and fills AppController.pickedImage.
                        AppController.pickedImage = new GalleryImage();
                        // Set before the gallery starts, because onResume runs when the gallery
                        // closes.
                        galleryOpened = true;
                        startActivity(new Intent(activity, AndroidCustomGalleryActivity.class));
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(activity, getString(R.string.allow_permissions), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the screen first appears and after the camera returns, so only
        // the gallery flag triggers this check.
        if (galleryOpened) {
            galleryOpened = false;
            // Back from the gallery without a picture closes the chooser as well.
            if (TextUtils.isEmpty(AppController.pickedImage.getFilePath())) {
                finish();
            } else {
                imagePicked();
            }
        }
    }

    /**
     * The camera hands back a small bitmap; it is written to a JPEG file so the picture has a path
     * and a Uri like a gallery pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or any other result code, leaves the chooser open.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // A name based on the current time keeps successive photos from overwriting each
            // other.
            File file = new File(getCacheDir(), "image" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Uri uri = Uri.fromFile(file);
            AppController.pickedImage = new GalleryImage();
            // The file path and the data path both get the cache file's path, and the thumbnail is
            // the camera bitmap itself.
            AppController.pickedImage.setFilePath(uri.getPath());
            AppController.pickedImage.setUri(uri);
            AppController.pickedImage.setDataPath(uri.getPath());
            AppController.pickedImage.setThumbnail(photo);
            imagePicked();
        }
    }

    private void imagePicked() {
        // For source 4 the screen stays open until the upload is answered; every other source
        // closes at once.
        if (AppController.imageRequestSource == 4) {
            uploadEventMedia();
        } else {
            if (getIntent().getBooleanExtra("isFromWQSMarkObstruction", false)) {
                // Started before finish(), with the picture still in AppController.pickedImage for
                // the obstruction screen to use.
                startActivity(new Intent(activity, FootpathMarkObstruction.class));
            }
            finish();
        }
    }

    /**
     * Uploads AppController.pickedImage as media of the selected event (AppState.selectedEvent).
     * EventDetail fetches the event again on resume, so this screen closes only once the upload is
     * answered.
     */
    private void uploadEventMedia() {
        // The url carries the selected event's id and the user id from the pref "id", so
        // AppState.selectedEvent must be set before the chooser opens for source 4.
        final String url = "https://events.civicapp.example/app/events/" + AppState.selectedEvent.getId() + "/media?icmyc_user_id=" + PrefsHelper.getPref(activity, "id", "");
        // The loading dialog is hidden in both the success and the error listener.
        AppController.showLoading(activity, getString(R.string.loading));
        MultipartRequest request = new MultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        AppController.hideLoading(activity);
                        // Reset, so a later chooser opened without a imageRequestSource does not upload
                        // to this event again.
                        AppController.imageRequestSource = 0;
                        AppController.pickedImage = new GalleryImage();
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppController.hideLoading(activity);
                        // On error the screen stays open, with imageRequestSource and pickedImage
                        // unchanged. The error is passed to handleVolleyError along with the
                        // parent layout.
                        AppController.handleVolleyError(activity, (RelativeLayout) findViewById(R.id.parentLayout), error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getHeaders(activity, 1);
            }

            @Override
            protected Map<String, FilePart> getFileParts() {
                Map<String, FilePart> params = new HashMap<String, FilePart>();
                // The image is encoded to JPEG bytes only when Volley asks for the parts, reading
                // pickedImage at that moment. The file name carries a random int, which can be
                // negative, for example image-42.jpg.
                params.put("media[0]", new FilePart("image" + new Random().nextInt() + ".jpg", ImageEncoder.toJpegBytes(activity, AppController.pickedImage), "image/jpeg"));
                return params;
            }
        };
        // Volley's DefaultRetryPolicy is given an initial timeout of 864000 ms, one retry and a
        // backoff multiplier of 1, so the retry waits for the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(864000, 1, 1.00f));
        // The request is queued on the shared RequestManager, obtained with the base context.
        RequestManager.getInstance(getBaseContext()).addToRequestQueue(request);
    }
}
