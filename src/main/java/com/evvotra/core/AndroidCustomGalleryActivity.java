/*
 * Lists device images from MediaStore in a grid, newest by date taken first, and passes one picked
 * image through the cropper back to the app. onResume starts the first LoadImagesTask, and each
 * forward scroll starts another whose query excludes the ids in imageIds. onPostExecute, which a
 * cancel also reaches, appends that page to images and refreshes GalleryAdapter. A tap sets
 * selectedImage; SelectImageTask publishes it as AppController.pickedImage and opens the cropper,
 * and onActivityResult hands the cropped Uri to returnSelectedImage. images, imageIds, cursor and
 * hasImages are shared by the main thread and the load tasks.
 */
package com.evvotra.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppUtils;
import com.evvotra.base.PermissionActivity;
import com.evvotra.model.GalleryImage;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Grid picker over MediaStore images, loaded newest first in pages. Tapping an image of 5 MB or
 * less opens the cropper, and the cropped result is written to AppController.pickedImage before the
 * screen finishes.
 */
public class AndroidCustomGalleryActivity extends PermissionActivity {

    /**
     * This screen, for the tasks and listeners.
     */
    private Activity activity;
    /**
     * Every image shown in the grid, in load order; the adapter reads it by position, and only
     * onPostExecute appends to it, on the main thread.
     */
    private final ArrayList<GalleryImage> images = new ArrayList<>();
    /**
     * Each kept id is appended as its page loads, so the next query can exclude it; the page's
     * images join images once the page is shown.
     */
    private final ArrayList<String> imageIds = new ArrayList<>();
    int pageNumber = 1;
    private GridView imageGrid;
    /**
     * True when the latest load returned at least one row; while it is false, scrolling starts no
     * new load.
     */
    private boolean hasImages;
    /**
     * Result of the latest query, replaced by each load; onDestroy closes whichever one is held
     * last.
     */
    private Cursor cursor;
    private GalleryAdapter adapter;
    private FrameLayout loadingView;
    /**
     * First visible grid position at the previous scroll state change, used to tell a forward
     * scroll from a backward one.
     */
    private int lastVisiblePosition;
    /**
     * The tapped image; SelectImageTask publishes this same object, not a copy, as
     * AppController.pickedImage.
     */
    private GalleryImage selectedImage = new GalleryImage();
    /**
     * The most recent load; a scroll or resume cancels it before doing anything else with it.
     */
    private LoadImagesTask loadTask;

    /**
     * Overwrites the path fields, Uri and thumbnail of AppController.pickedImage with the cropped
     * file, then closes the screen. pickedImage is the tapped grid entry itself, so that entry
     * changes too, and both path fields get uri.getPath().
     */
    private void returnSelectedImage(Uri uri) {
        AppController.pickedImage.setFilePath(uri.getPath());
        AppController.pickedImage.setUri(uri);
        AppController.pickedImage.setDataPath(uri.getPath());
        AppController.pickedImage.setThumbnail(AppUtils.getInstance().getBitmap(activity, uri));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.custom_gallery);
        activity = this;
        currentActivity = activity;
        loadingView = (FrameLayout) findViewById(R.id.frameLoader);
        loadingView.setVisibility(View.VISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, getResources().getString(R.string.loading));

        imageGrid = (GridView) findViewById(R.id.PhoneImageGrid);
        adapter = new GalleryAdapter();

        lastVisiblePosition = imageGrid.getFirstVisiblePosition();

        imageGrid.setAdapter(adapter);
        images.clear();

        imageGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int newState) {
                // Only a forward scroll (first visible position grew) after a non-empty page loads
                // more: moving from position 12 to 30 loads, while moving from 30 back to 12 does
                // not.
                int currentPosition = view.getFirstVisiblePosition();
                if (currentPosition > lastVisiblePosition && hasImages) {
                    try {
                        // The running load is cancelled first, and its rows read so far are still
                        // shown through onCancelled.
                        if (loadTask != null) {
                            loadTask.cancel(true);
                        }
                        // Pages stop once more than 1000 images are held: at 1000 one more page
                        // loads, and at 1001 none does.
                        if (images.size() <= 1000) {
                            loadTask = new LoadImagesTask();
                            loadTask.execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Updated on every state change, so the next comparison starts from where this
                // scroll ended.
                lastVisiblePosition = currentPosition;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentActivity == this)
            currentActivity = null; // the closed screen and its thumbnails are not kept
        try {
            // Closes the last query's cursor; the empty catch also covers a cursor that is still
            // null because no load has run.
            cursor.close();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Cancels any running load as the screen closes; the catch covers loadTask still being
            // null.
            loadTask.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // On the first resume loadTask is null, so the else branch loads the first page; on a
            // later resume a load that is still running is cancelled and no new one starts here.
            if (loadTask != null) {
                if (!loadTask.isCancelled())
                    loadTask.cancel(true);
            } else {
                loadTask = new LoadImagesTask();
                // Only a new instance is executed, since an AsyncTask instance executes only once.
                loadTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the toolbar in the action bar with an up arrow that finishes the screen, and tints the
     * back icon white with SRC_ATOP so only its opaque pixels take the colour.
     */
    private void setupToolbar(Toolbar toolbar, String heading) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(heading);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        Drawable drawable = getResources().getDrawable(R.mipmap.back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
    }

    /**
     * One-button information dialog, shown when a tapped image is over the size limit.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Message");
        builder.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_info));

        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                returnSelectedImage(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                AppUtils.showToast(activity, 100, error.getMessage());
                finish();
            }
        }
    }

    /**
     * Publishes the tapped image and opens the cropper on it, with the loader shown in between;
     * the background step only assigns a reference, and the cropper starts from onPostExecute on
     * the main thread.
     */
    private class SelectImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            AppController.pickedImage = selectedImage;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingView.setVisibility(View.GONE);
            // The cropper opens the file Uri built from the image's data path, and its result
            // comes back through onActivityResult.
            CropImage.activity(AppController.pickedImage.getUri())
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(activity);
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads one page off the main thread into page; onPostExecute or onCancelled then merges it
     * into images, so the adapter only sees rows that are fully built.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Number of rows returned by this page's query.
         */
        private int imageCount;
        /**
         * This page's images, added to images on the main thread, where the grid reads them.
         */
        private final ArrayList<GalleryImage> page = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.SIZE};
                cursor = null;
                // The first page takes the 20 newest images by date taken; each later page takes
                // the next 50 and excludes every id loaded so far. For example, after pages of 20
                // and 50, the third query lists 70 ids in its not-in clause.
                if (imageIds.size() > 0) {
                    // Skip images that are already loaded
                    String ids = TextUtils.join(",", imageIds);
                    cursor = AndroidCustomGalleryActivity.this.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id not in (" + ids + ")", null, "datetaken DESC LIMIT 50");
                } else {
                    cursor = AndroidCustomGalleryActivity.this.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC LIMIT 20");
                }

                int column_index_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                imageCount = cursor.getCount();
                // A page with no rows clears hasImages, which stops scroll-triggered loads.
                hasImages = imageCount > 0;

                // Once more than 500 images are held, each page first asks the runtime to finalize
                // and collect.
                if (images.size() > 500) collectGarbage();
                for (int i = 0; i < imageCount; i++) {
                    GalleryImage galleryImage = new GalleryImage();
                    cursor.moveToPosition(i);
                    galleryImage.setId(cursor.getInt(column_index_id));
                    int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Each row asks MediaStore for a mini thumbnail by id, so a page of 50 makes
                    // 50 thumbnail calls on this background thread.
                    galleryImage.setThumbnail(MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), galleryImage.getId(), MediaStore.Images.Thumbnails.MINI_KIND, null));
                    galleryImage.setDataPath(cursor.getString(dataColumnIndex));
                    galleryImage.setLatitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE)));
                    galleryImage.setLongitude(cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE)));
                    // Whole megabytes from the MediaStore SIZE column; the file length set below
                    // replaces this value.
                    galleryImage.setSizeMb(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)) / 1024 / 1024);

                    galleryImage.setFilePath(galleryImage.getDataPath());
                    galleryImage.setUri(Uri.parse(Uri.fromFile(new File(galleryImage.getDataPath())).toString()));
                    // File length on disk in whole megabytes after integer division: 6,291,455
                    // bytes gives 5 and passes the tap check, while 6,291,456 gives 6 and does
                    // not.
                    galleryImage.setSizeMb((int) new File(galleryImage.getDataPath()).length() / 1024 / 1024);

                    Calendar calendar = Calendar.getInstance();
                    // Date taken in milliseconds, stored as text in dd/MM/yyyy HH:mm:ss form.
                    calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                    galleryImage.setDateTaken(AppController.formatDate(calendar.getTimeInMillis(), "dd/MM/yyyy HH:mm:ss"));

                    galleryImage.setDateTaken(galleryImage.getDateTaken());
                    galleryImage.setSizeMb(galleryImage.getSizeMb());

                    if (galleryImage.getSizeMb() >= 0) {
                        page.add(galleryImage);
                        imageIds.add(galleryImage.getId() + "");
                    }
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory ends the page at the rows read so far and marks the task
                // cancelled.
                cancel(true);
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs pending finalizers, then requests a collection through both Runtime and System; the
         * runtime may ignore either request.
         */
        void collectGarbage() {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        }

        /**
         * A cancelled load (out of memory, or a newer load started) still shows what it loaded.
         */
        @Override
        protected void onCancelled(Void result) {
            onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            images.addAll(page);
            loadingView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            getSupportActionBar().setTitle(activity.getResources().getString(R.string.recentimages) + "(" + images.size() + "/1000)");
            TextView emptyTextView = (TextView) findViewById(R.id.empty_list_view);
            emptyTextView.setVisibility(View.VISIBLE);
            imageGrid.setEmptyView(findViewById(R.id.empty_list_view));
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Child views of one grid cell, kept in the cell's tag so a recycled cell skips findViewById.
     */
    class GalleryViewHolder {
        ImageView thumbImage;
        CheckBox checkBox;
    }


    /**
     * Binds images to grid cells by position. getItem and getItemId both return the position
     * itself, so the click handler reads the image from the thumbnail's tag instead.
     */
    class GalleryAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        GalleryAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            GalleryViewHolder holder;
            if (convertView == null) {
                holder = new GalleryViewHolder();
                convertView = inflater.inflate(R.layout.galleryitem, null);
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumbImage);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
                convertView.setTag(holder);
            } else {
                holder = (GalleryViewHolder) convertView.getTag();
            }
            // Ids and tag are reset on every bind because a recycled cell may have shown another
            // position; the tag carries the GalleryImage to the click handler.
            holder.checkBox.setId(position);
            holder.thumbImage.setId(position);
            holder.thumbImage.setTag(images.get(position));
            // The checkbox is always hidden, but its checked state still follows isSelected.
            holder.checkBox.setVisibility(View.GONE);

            final GalleryViewHolder clickHolder = holder;
            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An image whose whole-megabyte size is 5 or less goes to the cropper; a
                    // larger one only shows a message.
                    selectedImage = (GalleryImage) clickHolder.thumbImage.getTag();
                    if (selectedImage.getSizeMb() <= 5) {
                        new SelectImageTask().execute();
                    } else {
                        showMessageDialog(activity.getResources().getString(R.string.image_size_exceeded));
                    }
                }
            });
            holder.thumbImage.setImageBitmap(images.get(position).getThumbnail());
            holder.checkBox.setChecked(images.get(position).isSelected());
            return convertView;
        }
    }
}
