/*
 * Opens a screen titled Event Media with a toolbar and a grid of event media. onCreate inflates
 * the layout, binds the views, sets up the toolbar and starts MediaLoadTask. The task's background
 * step does nothing; its UI-thread step sets the toolbar up again and attaches a MediaGridAdapter
 * to the grid.
 */
package com.evvotra.event;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.adapter.MediaGridAdapter;
import com.evvotra.base.PermissionActivity;
import com.evvotra.core.R;

public class ViewAllEventMediaActivity extends PermissionActivity {
  private Activity activity;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.eventMediaGridView) GridView eventMediaGridView;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_view_all_event_media);
    activity = this;
    // Binding must follow setContentView, because the toolbar and grid are looked up in the
    // inflated layout.
    ButterKnife.bind(this);
    setupToolbar(toolbar);
    // The grid stays without an adapter, and so empty, until the task reaches onPostExecute.
    new MediaLoadTask().execute();
  }

  private class MediaLoadTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      setupToolbar(toolbar);
      eventMediaGridView.setAdapter(new MediaGridAdapter(activity));
    }
  }

  /**
   * Makes the toolbar the action bar with an up arrow tinted white and a white title; tapping the
   * arrow finishes the activity.
   */
  private void setupToolbar(Toolbar toolbar) {
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle("Event Media");
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.finish();
      }
    });
    Drawable upArrow = getResources().getDrawable(R.mipmap.back);
    upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    getSupportActionBar().setHomeAsUpIndicator(upArrow);
    toolbar.setTitleTextColor(Color.WHITE);
  }
}
