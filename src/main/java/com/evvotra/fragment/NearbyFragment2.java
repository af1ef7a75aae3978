/*
 * Shows complaints near a chosen location in a paged, swipe-to-refresh list and lets the user
 * change that location. The coordinates and address sit in AppController's static fields. They are
 * seeded from preferences when the view is built, and replaced by a device fix: the permission
 * request leads to LocationFinder and then reverse geocoding. onStart() checks
 * AppController.locationChanged to pick up a new location before reloading. Each load sends the
 * "cityid" preference, latitude, longitude and page number to the server. LoadNearbyTask parses
 * the reply off the main thread and merges it into the static list, with a page-1 reset and
 * hasMore gating the next pages.
 */
package com.evvotra.fragment;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvotra.adapter.ComplaintAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.LocationSearchAutoCompleteActivity;
import com.evvotra.core.MainActivity;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.helpers.LocationFinder;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Complaint;
import com.evvotra.callbacks.Callback;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Activity activity;
    private ViewGroup rootView;
    private EasyRecyclerView recyclerView;
    /**
     * Filled with the fine and coarse location permissions by requestPermissions() and passed to
     * the activity's permission request.
     */
    private final List<String> permissions = new ArrayList<>();
    /**
     * Static, so every instance appends to this one list. Only a page-1 load clears it.
     */
    public static final ArrayList<Complaint> complaints = new ArrayList<>();
    /**
     * Static and set false only in onStart(), so the first load there runs once for the class,
     * not once per instance.
     */
    public static boolean firstLoad = true;
    private String tag = getClass().getSimpleName();
    /**
     * Number of the last page requested; a refresh sets it to 0 so the increment in
     * loadComplaints() makes the request ask for page 1.
     */
    private int page;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Shows AppController.currentAddress; a tap on it opens the location search screen.
     */
    private TextView selectedLocationView;
    /**
     * Set by each parse: true when a page held complaints, false when it was empty or failed to
     * parse; the scroll listener clears it before requesting the next page.
     */
    private boolean hasMore;
    /**
     * Refreshed on every scroll event from the layout manager and read right away by the next-page
     * test.
     */
    private int firstVisiblePosition, visibleCount, totalCount;

    /**
     * With refresh true this starts over from page 1, otherwise it asks for the page after the
     * last one. For page 1 the list is cleared and an empty adapter with the loading text goes in
     * before the request is sent. The reply goes to LoadNearbyTask, which gets refresh as its
     * reset flag.
     */
    private void loadComplaints(boolean refresh) {
        if (refresh) {
            page = 0;
            showRefreshing();
        }
        // Example: after a refresh page is 0, so this makes it 1; a later scroll-triggered call
        // makes it 2 and leaves the list in place.
        page++;
        if (page == 1) {
            complaints.clear();
            recyclerView.setAdapter(new ComplaintAdapter(activity, 201));
            AppController.updateEmptyText(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
            ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string.loading));
        }
        // Latitude and longitude are read from AppController when the URL is built, so a load
        // after a new fix or a prefs reload asks for that location.
        String url = "https://api.civic-reports.example/api/v1/near-by-complaints/" + PrefsHelper.getPref(getActivity(), "cityid", "") + "/" + AppController.latitude + "/" + AppController.longitude + "?page=" + page;

        new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject response) {
                // On error page keeps its increment and hasMore is not touched; after a failed
                // next-page call the listener has already set it false, so paging stops until a
                // refresh.
                hideRefreshing();
                AppController.updateEmptyText(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
                ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string.no_commplaint));
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideRefreshing();
                // Parsing moves to a background task, and refresh becomes that task's reset flag.
                new LoadNearbyTask(response, refresh).execute();
            }
        }, false, 0);

    }

    /**
     * Asks the hosting activity, cast to MainActivity, for both location permissions. A grant
     * leads to fetchLocation(); a refusal only shows a toast and leaves the location as it was.
     */
    private void requestPermissions() {
        permissions.add(permission.ACCESS_FINE_LOCATION);
        permissions.add(permission.ACCESS_COARSE_LOCATION);

        ((MainActivity) getActivity()).requestPermissions(activity, permissions, new Callback() {
            @Override
            public void onComplete() {
                fetchLocation();
            }

            @Override
            public void onFailure() {
                Toast.makeText(activity, "We suggest to allow permissions to make app work as expected", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(this);
        setRefreshColors();
        refreshLayout.setEnabled(true);
    }

    private void setRefreshColors() {
        refreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_blue_bright);
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Shows a loading indicator and, when AppController.loadLocation() returns true, starts a
     * LocationFinder whose callback receives the result. A false result, or any exception while
     * starting, hides the indicator and shows the failure toast.
     */
    private void fetchLocation() {
        try {
            AppController.showLoading(activity, getString(R.string.fetching_location));
            if (AppController.loadLocation(activity)) {

                LocationFinder.LocationCallback locationCallback = new LocationFinder.LocationCallback() {
                    public void onLocationFound(Location loc, Timer timer, LocationManager locationManager) {
                        // A null fix comes when the finder times out without one, on its timer
                        // thread: the search ends with the failure toast on the main thread.
                        if (loc != null) {
                            // A fix overwrites the shared coordinates; reverse geocoding then
                            // turns them into an address, and that step triggers the reload.
                            AppController.latitude = loc.getLatitude();
                            LocationFinder locationFinder = new LocationFinder();
                            locationFinder.stop();
                            AppController.longitude = loc.getLongitude();
                            AppController.hideLoading(activity);
                            reverseGeocode();
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppController.hideLoading(activity);
                                    Toast.makeText(activity, R.string.location_capture_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                };
                LocationFinder locationFinder = new LocationFinder();
                locationFinder.startLocating(activity, locationCallback);

            } else {
                AppController.hideLoading(activity);
                Toast.makeText(activity, R.string.location_capture_failed, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AppController.hideLoading(activity);
            Toast.makeText(activity, R.string.location_capture_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up at most one address for the current coordinates and stores its first line in
     * AppController.currentAddress. A non-blank line is shown and reloads the list. A blank line
     * opens the search screen. A null line, no match or an IOException shows the failure toast.
     */
    private void reverseGeocode() {
        // The geocoder may wait on the network, so it runs off the main thread and its answer is
        // handled on the main thread.
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... params) {
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                List<Address> addressList = null;
                try {
                    addressList = geocoder.getFromLocation(AppController.latitude, AppController.longitude, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return addressList;
            }

            @Override
            protected void onPostExecute(List<Address> addressList) {
                // An IOException leaves addressList null, which takes the same failure branch as
                // an empty result.
                if (addressList != null && !addressList.isEmpty()) {
                    AppController.currentAddress = addressList.get(0).getAddressLine(0);
                    if (AppController.currentAddress != null) {
                        // An address that is blank after trimming counts as none, so the user is
                        // sent to pick a location by search instead.
                        if (AppController.currentAddress.trim().length() > 0) {
                            AppController.hideLoading(activity);
                            // onRefresh() then reloads page 1 for the new coordinates.
                            updateLocationText();
                            onRefresh();
                        } else {
                            Toast.makeText(activity, getResources().getString(R.string.location_capture_failed), Toast.LENGTH_SHORT).show();
                            AppController.trackEvent("Nearby", "Location Search", "Location Search");
                            activity.startActivity(new Intent(activity, LocationSearchAutoCompleteActivity.class));
                        }
                    } else {
                        AppController.hideLoading(activity);
                        Toast.makeText(activity, R.string.location_capture_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AppController.hideLoading(activity);
                    Toast.makeText(activity, R.string.location_capture_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private void updateLocationText() {
        selectedLocationView.setText(AppController.currentAddress);
    }

    public NearbyFragment2() {
    }

    public static NearbyFragment2 newInstance() {
        NearbyFragment2 fragment = new NearbyFragment2();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // The view parts are kept in this instance's fields, which its network callbacks update.
        rootView = (ViewGroup) inflater.inflate(R.layout.frag_nearby, container, false);

        activity = getActivity();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        selectedLocationView = (TextView) rootView.findViewById(R.id.selectedLocation);
        ImageView mMyLocation = (ImageView) rootView.findViewById(R.id.currentLocation);
        mMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchLocation();
            }
        });
        selectedLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchLocation = new Intent(activity, LocationSearchAutoCompleteActivity.class);
                activity.startActivity(searchLocation);
            }
        });
        setupRefresh();
        recyclerView = (EasyRecyclerView)rootView.findViewById(R.id.mRecyclerview);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // Replaces the click listener set above, so a tap asks for permissions first and
        // fetchLocation() runs only once they are granted.
        mMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
            }
        });
        try {
            // Restores the last saved location. Prefs hold the coordinates as strings, so a stored
            // value that does not parse throws NumberFormatException, which skips the address
            // display and the first load.
            selectedLocationView.setText(PrefsHelper.getPref(activity, "location", ""));
            AppController.currentAddress = PrefsHelper.getPref(activity, "location", getResources().getString(R.string.typeyourlocation));

            // Example: with no saved coordinates both defaults parse to 0.0, the pair onStart()
            // treats as unset. If latitude parses but longitude does not, latitude takes the new
            // value and longitude keeps its old one.
            AppController.latitude = Double.parseDouble(PrefsHelper.getPref(activity, "latitude", "0.0"));
            AppController.longitude = Double.parseDouble(PrefsHelper.getPref(activity, "longitude", "0.0"));

            updateLocationText();
            onRefresh();
        } catch (NumberFormatException e) {

        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(getActivity());
        AppController.trackEvent("POSTED COMPLAINTS", "Nearby", "Nearby");
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The exact 0/0 check matches only the unset default. In that case the coordinates are
            // reloaded from prefs before refreshing. A location picked in the search screen
            // reloads the list on every return, not only the first time.
            if (AppController.locationChanged) {
                if (AppController.latitude == 0 && AppController.longitude == 0) {
                    // Only the coordinates come from prefs here, so the address is taken from the
                    // text already shown; locationChanged stays true, and the next onStart()
                    // repeats this check.
                    AppController.currentAddress = selectedLocationView.getText().toString();
                    AppController.latitude = Double.parseDouble(PrefsHelper.getPref(activity, "latitude", "0.0"));
                    AppController.longitude = Double.parseDouble(PrefsHelper.getPref(activity, "longitude", "0.0"));
                    onRefresh();
                } else {
                    // Cleared so the new location causes a single reload; the text is set
                    // directly, so loadComplaints() is called rather than onRefresh().
                    AppController.locationChanged = false;
                    selectedLocationView.setText(AppController.currentAddress);
                    loadComplaints(true);
                }
                firstLoad = false;
            } else {
                // Without a location change the flag is cleared, the current address is shown, and
                // the list reloads only on the class's first start.
                AppController.locationChanged = false;
                selectedLocationView.setText(AppController.currentAddress);
                if (firstLoad) {
                    loadComplaints(true);
                    firstLoad = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        try {
            // The current address is shown before each reload; only NumberFormatException is
            // caught, and any other exception reaches the caller.
            updateLocationText();
            loadComplaints(true);
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Parses one reply into its own parsed list in doInBackground, and only in onPostExecute, on
     * the main thread, merges that list into the static one.
     */
    private class LoadNearbyTask extends AsyncTask<Void, Void, Void> {
        JSONObject response = new JSONObject();
        final boolean reset;
        final ArrayList<Complaint> parsed = new ArrayList<>();

        LoadNearbyTask(JSONObject response, boolean reset) {
            this.response = response;
            this.reset = reset;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // optJSONObject and optJSONArray return null for an absent key, so a reply without
                // data or complaints throws a NullPointerException here, which the catch below
                // treats as the end of data.
                JSONArray complaintsJsonArray = response.optJSONObject("data").optJSONArray("complaints");

                // An empty page ends paging: with hasMore false the scroll listener requests
                // nothing more.
                if(complaintsJsonArray.length()==0)
                    hasMore = false;
                else {
                    parsed.addAll(ComplaintHelper.parseComplaints(complaintsJsonArray));
                    hasMore = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasMore = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (reset) complaints.clear(); // a first page replaces the list, also when two page-1 loads overlap
            complaints.addAll(parsed);
            recyclerView.setVisibility(View.VISIBLE);
            hideRefreshing();
            if(complaints.size()<=0){
                AppController.updateEmptyText(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
            }
            // A first page hides the loading indicator and gets a new adapter, the no-complaints
            // empty text and a scroll listener; a later page only tells the existing adapter its
            // data changed.
            if (reset) {
                AppController.hideLoading(activity);
                recyclerView.setAdapter(new ComplaintAdapter(activity, 201));
                AppController.updateEmptyText(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
                ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string.no_complaints));
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        super.onScrolled(view, dx, dy);
                        visibleCount = layoutManager.getChildCount();
                        totalCount = layoutManager.getItemCount();
                        firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        // Pull-to-refresh is only enabled while the list is scrolled to the top
                        if ((visibleCount > 0) && (recyclerView != null)) {
                            boolean firstFullyVisibleAtTop = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;
                            if (firstFullyVisibleAtTop) {
                                refreshLayout.setEnabled(true);
                            } else {
                                refreshLayout.setEnabled(false);
                            }
                        }
                        // Load the next page when the end of the list is near
                        if ((hasMore) && (visibleCount + firstVisiblePosition >= totalCount - 5)) {
                            // Cleared before the call so further scroll events do nothing until
                            // the next reply's parse sets it again.
                            hasMore = false;
                            try {
                                loadComplaints(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // A later page keeps the current adapter and scroll position; only the
                // data-changed notice is sent.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

}
