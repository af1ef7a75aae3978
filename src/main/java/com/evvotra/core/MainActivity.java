/*
 * Hosts the app's main screen: a five-tab pager, a navigation drawer with a profile header, a
 * connectivity banner and a toolbar menu that changes with the selected tab. onCreate only wires
 * views and registers a connectivity receiver. When its listener reports a connection, a chain of
 * steps runs in order: the app version check, the user profile fetch, ProfileLoadTask saving
 * profile fields to preferences, the primer card fetch, and ConfigLoadTask, whose onPostExecute
 * builds the drawer, header and tabs. Several views and the activity itself sit in static fields
 * so static helpers such as showConnectionStatus and showSupportBanner can reach them, so those
 * helpers depend on onCreate having run. Deep-link targets arrive through shared preferences and
 * the static selections in AppController and AppState, and handleDeeplink and onNewIntent consume
 * them.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.LoginChecker;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.appdata.SessionManager;
import com.evvotra.base.PermissionActivity;
import com.evvotra.customui.CustomViewPager;
import com.evvotra.event.EventDetail;
import com.evvotra.fragment.CreateFragment;
import com.evvotra.fragment.FragEventsListing;
import com.evvotra.fragment.Home;
import com.evvotra.fragment.NearbyCityTabsFragment;
import com.evvotra.fragment.NotificationsFragment;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.listener.ConnectivityListener;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.CityPulseData;
import com.evvotra.model.Complaint;
import com.evvotra.model.Event;
import com.evvotra.model.FormField;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends PermissionActivity implements
		NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Static so the static helpers and the other screens' code can reach the running instance; set
	 * in onCreate and again in initViews.
	 */
	public static Activity activity;
	public CustomViewPager viewPager;
	private static TabLayout tabLayout;
	private Menu optionsMenu;
	private static DrawerLayout drawer;
	private CheckConnectivity receiver;
	private static NavigationView navigationView;
	private TextView cityPulseTitle;
	private android.support.v7.app.ActionBar actionBar;
	/**
	 * Static although it is written through setRefreshPending on an instance, so one pending flag
	 * is shared by every MainActivity instance.
	 */
	private static boolean isRefreshPending = false;
	private static TextView tvCheckConnection;

	private static View headerLayout;
	private int currentTab = 0;
	private static FragmentManager fm;
	private static LinearLayout profileSettingsLayout;
	private boolean hasNewIntent = false;
	/**
	 * Starts true so the first onNavigationItemSelected call, made from setupNavigation, only
	 * closes the drawer and clears this flag instead of acting on a menu item.
	 */
	private boolean isNavigationInitialized = true;

	/**
	 * Each time the listener reports a connection, the version check starts the load chain. That
	 * includes every reconnect, which reruns the profile and config loads and rebuilds the tabs.
	 */
	private final ConnectivityListener connectivityListener =new ConnectivityListener() {
			@Override
			public void onConnected(boolean isConnected) {
				checkAppVersion();
			}
			@Override
			public void onDisconnected(boolean isConnected) {
			}
		};

	private void handleDeeplink() {
		// if app is opened via deep link
		String isDeeplinked = PrefsHelper.getPref(activity,"isDeeplinked", "");
		// Only the exact value "1", ignoring case, counts as a pending deep link; any other value,
		// including the "" default, skips the redirect.
		if (isDeeplinked.equalsIgnoreCase("1")) {
			// The flag is reset first, and the redirect type once it is read, so the redirect fires
			// at most once per deep link.
			PrefsHelper.savePref(this,"isDeeplinked", "0");

			// REDIRECT_TYPE picks the target screen, ignoring case: "Announcement", "Event" or
			// "Detail". Any other value opens nothing but is still cleared below.
			if(PrefsHelper.getPref(this,"REDIRECT_TYPE","").equalsIgnoreCase("Announcement")){
				startActivity(new Intent(this,AnnouncementDetail.class));
			}else if(PrefsHelper.getPref(this,"REDIRECT_TYPE","").equalsIgnoreCase("Event")) {
				startActivity(new Intent(this, EREventDetail.class));
			} else if (PrefsHelper.getPref(activity,"REDIRECT_TYPE","").equalsIgnoreCase("Detail")) {
				startActivity(new Intent(activity,ComplaintDetail.class));
			}
			PrefsHelper.savePref(this,"REDIRECT_TYPE","");
		}
	}


	private void markAllNotificationsRead(){
		// The PUT carries mark_all_as_read=Yes in the query string and has no JSON body.
		final JsonObjectRequest jsonObjRequest =new JsonObjectRequest(com.android.volley.Request.Method.PUT,
				"https://api.civicapp.example/api/v1/notifications?mark_all_as_read=Yes",null,
				new com.android.volley.Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// On success the unread list held by NotificationsFragment is emptied and
						// its adapter told to redraw, so the tab shows nothing unread without a
						// reload. The toast then shows the server's message field, or "" if it is
						// absent.
						NotificationsFragment.unreadItems.clear();
						NotificationsFragment.unreadAdapter.notifyDataSetChanged();
						AppUtils.showToast(activity,200,response.optString("message"));
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Errors go to the shared Volley error handler, which is given this
						// screen's parentLayout view.
						AppController.handleVolleyError(activity,(RelativeLayout) findViewById(R.id.parentLayout),volleyError);
					}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				return RequestHeaders.getHeaders(activity);
			}
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("mark_all_as_read", "Yes");
				return params;
			}
		};
		// Tagging with AppController.LOG_TAG puts this request in the same tag group as other
		// requests queued under that tag.
		AppController.getInstance().addToRequestQueueWithTag(
				jsonObjRequest, AppController.LOG_TAG);
	}

	@Deprecated
	private void setupNavHeader() {
		// Any earlier header is removed before a new one is inflated. Without this, each call
		// would stack another header in the drawer, and ConfigLoadTask calls this method twice.
		if (headerLayout != null) {
			navigationView.removeHeaderView(headerLayout);
		}
		headerLayout = navigationView.inflateHeaderView(R.layout.nav_header_main);
		ImageView settings = (ImageView) drawer.findViewById(R.id.settings);
		profileSettingsLayout = (LinearLayout) drawer
				.findViewById(R.id.profileSettings);
		profileSettingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity,
						ProfileViewActivity.class));
			}
		});
		// The settings icon and the profile area both open ProfileViewActivity.
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity,
						ProfileViewActivity.class));
			}
		});

		loadProfileImage();
		((TextView) drawer.findViewById(R.id.userNameLeftMenu)).setText(PrefsHelper.getPref(activity, "name",
				activity.getResources().getString(R.string.you)));

		// The menu lookups below use views from the freshly inflated header, so the drawer's name,
		// image and City Pulse entry all reflect the current preferences.
		updateCityPulseMenu();
	}

	private void updateCityPulseMenu(){
		MenuItem menuItem = navigationView.getMenu().findItem(R.id.cityPulse);
		// Reads the CityPulseData that ConfigLoadTask stored through AppUtils. When it is hidden
		// the item disappears; otherwise the item takes the server's navigation title.
		if(!new AppUtils().getCityPulseData().isShowCityPulse()){
			menuItem.setVisible(false);
		}else{
			menuItem.setVisible(true);
			menuItem.setTitle(new AppUtils().getCityPulseData().getNavigationTitle());
		}
	}


	private void setupNavigation(){
		// Navigation Drawer Starts
		cityPulseTitle = (TextView) android.support.v4.view.MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.cityPulse));
		// The City Pulse action view must be fetched before styling, since styleCityPulseTitle
		// writes to cityPulseTitle directly.
		styleCityPulseTitle();

		// On the first pass this selects item 0 only to close the drawer and clear
		// isNavigationInitialized. Later passes skip it, so rebuilding navigation does not select
		// anything.
		if (isNavigationInitialized) {
			onNavigationItemSelected(navigationView.getMenu().getItem(
					0));
		}

		// Navigation Drawer Ends

		setupNavHeader();
	}

	private void styleCityPulseTitle(){
		cityPulseTitle.setGravity(Gravity.CENTER_VERTICAL);
		cityPulseTitle
				.setTypeface(null, Typeface.BOLD);
		cityPulseTitle.setTextColor(getResources().getColor(R.color.secondary_text_color));
		// A single space leaves the action view blank while it still takes up its line in the menu
		// item.
		cityPulseTitle.setText(" ");
	}

	private void registerConnectivityReceiver() {
		registerReceiver(receiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void unregisterConnectivityReceiver() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// that case is caught and only logged, so onDestroy can call this unconditionally.
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private void setToolbarTitle(Toolbar toolbar, String title) {
		toolbar.setTitle(title);
		// The action bar title is always set to the app name, whatever title was passed in;
		// onCreateOptionsMenu later replaces it per tab.
		actionBar.setTitle(getResources().getString(
				R.string.app_name));
		toolbar.setTitleTextColor(Color.WHITE);
	}

	private void setupViewPager(CustomViewPager viewPager) {
		// The order of addFragment calls fixes the tab indices used elsewhere: 0 Home, 1 events, 2
		// create, 3 complaints, 4 notifications. setupTabIcons, onCreateOptionsMenu and onResume
		// all assume these positions.
		FragmentTabAdapter adapter = new FragmentTabAdapter(fm);

		adapter.addFragment(Home.newInstance(),
				getResources().getString(R.string.home));
		adapter.addFragment(FragEventsListing.newInstance(),
				getResources().getString(R.string.events));
		adapter.addFragment(CreateFragment.newInstance(),
				getResources().getString(R.string.create));
		adapter.addFragment(NearbyCityTabsFragment.newInstance(),
				getResources().getString(R.string.complaints));
		adapter.addFragment(NotificationsFragment.newInstance(),
				getResources().getString(R.string.notifs));

		viewPager.setAdapter(adapter);
		// With five pages and a limit of 3, pages up to three positions away stay created. From
		// tab 0 that keeps pages 0 to 3 alive, and page 4 is built only when the user moves closer
		// to it.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setSwipeLocked(true);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// currentTab must be updated before the menu is rebuilt, because
				// onCreateOptionsMenu chooses its items and title from it.
				currentTab = position;


				// The stored menu is rebuilt at once if it exists, and
				// supportInvalidateOptionsMenu then asks the framework to redraw it.
				if (optionsMenu != null) {
					onCreateOptionsMenu(optionsMenu);
				}
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
						   int positionOffsetPixels) {
			}
		});
		viewPager.setCurrentItem(0);
		// Until the framework first calls onCreateOptionsMenu, optionsMenu is null and this
		// rebuild is skipped.
		if (optionsMenu != null) {
			onCreateOptionsMenu(optionsMenu);
		}
	}

	/**
	 * Static and working on the static banner view, so it needs onCreate to have assigned
	 * tvCheckConnection first.
	 */
	public static void showConnectionStatus(boolean isConnected) {
		// Connected: the banner is hidden and the offline flag in AppController is cleared. A tap
		// on the banner hides it again after 3000 ms through a handler bound to the calling
		// thread's looper.
		if(isConnected){
			tvCheckConnection.setBackgroundColor(Color.GREEN);
			tvCheckConnection.setTextColor(Color.BLACK);
			tvCheckConnection.setVisibility(View.GONE);
			tvCheckConnection.setText("Internet connected !!!");
			tvCheckConnection.setBackgroundColor(Color.GREEN);
			tvCheckConnection.setTextColor(Color.DKGRAY);

			AppController.wentOffline = false;

			final Handler handler = new Handler();

			tvCheckConnection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							tvCheckConnection.setVisibility(View.GONE);
						}
					};
					handler.postDelayed(runnable, 3000);
				}
			});
		} else {
			// Disconnected: the banner is shown in red with white text and stays visible until a
			// connected call hides it.
			tvCheckConnection.setVisibility(View.VISIBLE);
			tvCheckConnection
					.setText("Could not connect to internet");
			tvCheckConnection.setBackgroundColor(Color.RED);
			tvCheckConnection.setTextColor(Color.WHITE);

		}
	}

	public static void showSupportBanner(){
		// Looks up the banner view through the static activity, so this also depends on onCreate
		// having run.
		RelativeLayout mumbaiSupport = (RelativeLayout) activity.findViewById(R.id.mumbaiSupport);


		// The banner is shown only when the stored cityid equals "2", ignoring case. For any other
		// value, including the "" default, it is hidden.
		if (PrefsHelper.getPref(activity, "cityid", "")
				.equalsIgnoreCase("2")) {
			mumbaiSupport.setVisibility(View.VISIBLE);
			mumbaiSupport.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					// Opens GenericWebViewActivity with the title and url extras it reads.
					activity.startActivity(new Intent(activity, GenericWebViewActivity.class).putExtra("title",
							"Bombay Chamber").putExtra("url", "http://www.bombaychamber.com/"));
				}
			});
		} else {
			mumbaiSupport.setVisibility(View.GONE);
		}
	}



	private boolean isRefreshPending() {
		return isRefreshPending;
	}

	private void fetchPrimerCard() {

		// The URL is built from the stored cityid and user id, with mode fixed to "dev". Missing
		// preferences leave empty query values; they are not skipped.
		String url = "https://www.civicapp.example/android/primer_card.php?cityID="
				+ PrefsHelper.getPref(activity,"cityid", "")
				+ "&user_id="
				+ PrefsHelper.getPref(activity,
				"id", "")
				+ "&mode=" +"dev";

		// On success the response is handed to ConfigLoadTask, which parses it off the main thread
		// and then builds the UI. On error only the loading indicator is hidden, so the drawer
		// header, pager and tabs are not set up.
		new ApiRequest(activity,1,url,null,
				new JsonResponseListener() {

					@Override
					public void onError(JSONObject response) {
						AppController.hideLoading(activity);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							new ConfigLoadTask(response).execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, false, 0);
	}

	private void initViews() {
		// Reassigned here because this runs from ConfigLoadTask, and the static field could have
		// been replaced by another instance's onCreate in the meantime.
		activity = this;
		// Creating The ViewPagerAdapter and Passing Fragment
		// Manager,titles fot tabs selected and Number Of Tabs.
		viewPager = (CustomViewPager) findViewById(R.id.viewpager1);
		// The pager needs its adapter before tabLayout.setupWithViewPager, since the tabs are
		// created from the adapter's pages and titles.
		setupViewPager(viewPager);

		// Assiging the Sliding Tab Layout View
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		// Setting Custom Color for the Scroll bar indicator of the Tab View
		tabLayout
				.setSelectedTabIndicatorHeight((int) getResources().getDimension(R.dimen.tabIndicatorSize));
		// MODE_FIXED divides the width evenly among the five tabs instead of scrolling them.
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		// Setting the ViewPager For the SlidingTabsLayout
		tabLayout.setupWithViewPager(viewPager);

		// Must come after setupWithViewPager: getTabAt returns null until the tabs exist, and the
		// call on it would then throw.
		setupTabIcons();
	}

	/**
	 * Each tab gets a custom_tab TextView with its label and an icon above it. Indices 0 to 4 must
	 * match the fragment order in setupViewPager.
	 */
	private void setupTabIcons() {
		TextView tabOne = (TextView) LayoutInflater.from(this).inflate(
				R.layout.custom_tab, null);
		tabOne.setText(getResources().getString(R.string.home));
		tabOne.setCompoundDrawablesWithIntrinsicBounds(0,
				R.mipmap.ic_home_white_48dp, 0, 0);
		tabLayout.getTabAt(0).setCustomView(tabOne);

		TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(
				R.layout.custom_tab, null);
		tabTwo.setText(getResources().getString(R.string.events));
		tabTwo.setCompoundDrawablesWithIntrinsicBounds(0,
				R.mipmap.baseline_event_white_24, 0, 0);
		tabLayout.getTabAt(1).setCustomView(tabTwo);

		TextView tabThree = (TextView) LayoutInflater.from(this).inflate(
				R.layout.custom_tab, null);
		tabThree.setText(getResources().getString(R.string.create));
		tabThree.setCompoundDrawablesWithIntrinsicBounds(0,
				R.mipmap.baseline_add_box_white_36, 0, 0);
		tabLayout.getTabAt(2).setCustomView(tabThree);

		TextView tabFour = (TextView) LayoutInflater.from(this).inflate(
				R.layout.custom_tab, null);
		tabFour.setText(getResources().getString(R.string.complaints));
		tabFour.setCompoundDrawablesWithIntrinsicBounds(0,
				R.mipmap.ic_complaints, 0, 0);
		tabLayout.getTabAt(3).setCustomView(tabFour);

		TextView tabFive = (TextView) LayoutInflater.from(this).inflate(
				R.layout.custom_tab, null);
		tabFive.setText(getResources().getString(R.string.notifs));
		tabFive.setCompoundDrawablesWithIntrinsicBounds(0,
				R.mipmap.ic_notification, 0, 0);

		// getTabAt(4) requires all five fragments to have been added; with fewer tabs it returns
		// null and this line throws.
		tabLayout.getTabAt(4).setCustomView(tabFive);
	}

	/**
	 * Each earlier screen is finished through its static activity field. A null field or failed
	 * finish is swallowed, so one missing screen does not stop the rest.
	 */
	private void finishOldActivities() {
		// finish previous activity
		try {
			Splashscreen.activity.finish();
			// The session token is saved only if finishing Splashscreen did not throw, because
			// both calls share one try block.
			SessionManager.getInstance().saveToken(activity,PrefsHelper.getPref(activity, "token", ""));
		} catch (Exception e) {
		}
		try {
			UserSignUpEmailAddress.activity.finish();
		} catch (Exception e) {
		}
		try {
			UserOTPVerification.activity.finish();
		} catch (Exception e) {
		}
		try {
			UserSignUpPassword.activity.finish();
		} catch (Exception e) {
		}
		try {
			SelectLanguage.activity.finish();
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		final DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
		// An open drawer takes the back press and is closed; only when it is closed does back
		// leave the screen.
		if(drawer.isDrawerOpen(Gravity.START)){
			drawer.closeDrawer(Gravity.START);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The locale is applied before setContentView so inflated layouts and strings use the
		// chosen language.
		AppController.setLocale(this);

		setContentView(R.layout.activity_main);

		// The static reference is set before anything that reads it, including the connectivity
		// callbacks and the helpers called further down.
		activity = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		fm = getSupportFragmentManager();
		actionBar = getSupportActionBar();

		// Reaching this screen records the user as logged in.
		PrefsHelper.savePref(activity,"isLoggedIn", "1");
		tvCheckConnection = (TextView) findViewById(R.id.tv_check_connection);
		receiver = new CheckConnectivity(connectivityListener);
		// Registering the receiver is what starts loading. Its listener calls checkAppVersion on
		// connection, and the rest of the UI is built at the end of that chain.
		registerConnectivityReceiver();

		RippleView rippleViewPostButton = (RippleView) findViewById(R.id.rippleView);
		rippleViewPostButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				startActivity(new Intent(activity, PostComplaintSelectCategory.class));
			}
		});

		LoginChecker.getInstance().checkLoginStatus(activity);

		// drawer and navigationView are assigned here, and the load chain and loadProfileImage
		// need them later.
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		android.support.v7.app.ActionBarDrawerToggle drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawer, toolbar,
				R.string.app_name, R.string.app_name);
		drawer.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		setToolbarTitle(toolbar, getResources().getString(R.string.app_name));

		// finishOldActivities closes the sign-up and splash screens. handleDeeplink then opens any
		// pending deep-link target on top of this screen.
		finishOldActivities();
		showRatingPrompt();

		handleDeeplink();

		AppUtils.checkMobileVerification(activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is cleared first because this method is also called by hand on tab changes;
		// without the clear, each call would add items on top of the old ones.
		menu.clear();
		optionsMenu = menu;

		getMenuInflater().inflate(R.menu.empty_menu, menu);
		// currentTab picks the menu and title. For example, after onPageSelected(4) the title
		// becomes the notifications string and the notifs menu is added, whose item triggers
		// markAllNotificationsRead. Tabs 0 and 3, and any unknown index, get the search menu.
		switch (currentTab) {
			case 0:
				getMenuInflater().inflate(R.menu.search_complaints, menu);
				actionBar.setTitle(getResources().getString(
						R.string.app_name));
				break;
			case 1:
				actionBar.setTitle(getResources().getString(
						R.string.events));
				getMenuInflater().inflate(R.menu.empty_menu, menu);
				break;
			case 2:
				actionBar.setTitle(getResources().getString(
						R.string.create));
				getMenuInflater().inflate(R.menu.empty_menu, menu);
				break;
			case 3:
				actionBar.setTitle(getResources().getString(
						R.string.complaints));
				getMenuInflater().inflate(R.menu.search_complaints, menu);

				break;
			case 4:
				actionBar.setTitle(getResources().getString(
						R.string.notifications));
				getMenuInflater().inflate(R.menu.notifs, menu);
				break;
			default:
				getMenuInflater().inflate(R.menu.search_complaints, menu);
				actionBar.setTitle(getResources().getString(
						R.string.app_name));
				break;

		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered here, matching its registration in onCreate; the helper
		// tolerates it being absent.
		unregisterConnectivityReceiver();
		clearCache(activity);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Setting this stops fetchUserProfile from replaying the launch intent through this method
		// a second time.
		hasNewIntent = true;
		// Both checks are needed: TextUtils.isEmpty passes an id of "  ", but the trim check
		// rejects it, so blank ids open nothing.
		if (!TextUtils.isEmpty(AppController.selectedComplaint.getComplaintId())) {
			// Has deeplink
			if (AppController.selectedComplaint.getComplaintId().trim().length() > 0) {
				startActivity(new Intent(activity, ComplaintDetail.class));
				PrefsHelper.savePref(activity, "complaintviewid", AppController.selectedComplaint.getComplaintId());
			}
		}
		if (!TextUtils.isEmpty(AppState.selectedEvent.getEventId())) {
			// Has deeplink
			if (AppState.selectedEvent.getEventId().trim().length() > 0) {
				// The index extra of -1 and the event type read from preferences are passed to
				// EventDetail. The related preferences are then cleared, so the same event is not
				// reopened later.
				startActivity(new Intent(activity, EventDetail.class).putExtra("index",-1)
				.putExtra("type", PrefsHelper.getPref(this,"ICMyC_EVENT_TYPE","")));
				PrefsHelper.savePref(activity,"REDIRECT_TYPE", "");
				PrefsHelper.savePref(activity,"ICMyC_EVENT_TYPE","");
				PrefsHelper.savePref(activity,"SUBJECT_ID","");
			}
		}
		// The deep-link flag is always cleared, whether or not a complaint or event was opened.
		PrefsHelper.savePref(activity,"isDeeplinked", "0");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.searchMenu) {
			startActivity(new Intent(activity, SearchComplaintsActivity.class));
			return true;
		} else if (item.getItemId() == R.id.notifs) {
			// Marking notifications read is a network call; the list only changes when the server
			// replies.
			markAllNotificationsRead();
			return true;
		} else if (item.getItemId() == R.id.profileSettings) {
			startActivity(new Intent(activity, ProfileViewActivity.class));
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Exceptions are swallowed here. On the first resume viewPager is still null, because
		// initViews runs only at the end of the load chain, so a set openYourEvents flag would
		// throw and be ignored.
		try {
			// A pending refresh is cleared before the header is rebuilt, so it is done once per
			// request.
			if (isRefreshPending()) {
				setRefreshPending(false);
				setupNavHeader();
			}
			// The openYourEvents flag jumps to the events tab, which is index 1 in setupViewPager.
			if (AppState.openYourEvents) {
				viewPager.setCurrentItem(1);
			}
			// The profile image is reloaded on every resume to pick up a picture changed on
			// another screen.
			loadProfileImage();
		} catch (Exception e) {
		}

	}

	public void setRefreshPending(boolean isRefreshPending) {
		this.isRefreshPending = isRefreshPending;
	}

	/**
	 * Two parallel lists hold the pages and their titles; addFragment appends to both, so the same
	 * index refers to one page and its title.
	 */
	private class FragmentTabAdapter extends FragmentPagerAdapter {

		private final List<android.support.v4.app.Fragment> mFragments = new ArrayList<>();
		private final List<String> mFragmentTitles = new ArrayList<>();

		FragmentTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			return mFragments.get(position);
		}

		void addFragment(android.support.v4.app.Fragment fragment, String title) {
			mFragments.add(fragment);
			mFragmentTitles.add(title);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitles.get(position);
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		// The first call only selects the initial item and closes the drawer.
		if (!isNavigationInitialized) {
			// optionsMenu is set only by onCreateOptionsMenu, so a real drawer tap assumes the
			// options menu has already been created. It is rebuilt for the current tab.
			onCreateOptionsMenu(optionsMenu);
			switch (item.getItemId()) {

				case R.id.cityPulse:
					try {
                        // The City Pulse URL is stored in a static field before
                        // CityPulseWebViewActivity starts. If the data is missing, the exception
                        // is swallowed and nothing opens.
                        AppUtils.cityPulseUrl = new AppUtils().getCityPulseData().getRedirectUrl();
						activity.startActivity(new Intent(activity,
								CityPulseWebViewActivity.class));
					} catch (Exception e) {
					}
					break;
				case R.id.rate_us_on_playstore:
					try {
						// Opens the store page over http for this app's package. If no activity
						// can handle the view intent, the exception is swallowed.
						activity.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ "com.evvotra.core")));
					} catch (ActivityNotFoundException anfe) {
					}
					break;
				case R.id.report_bug:
					try {
						// A mailto URI addressed to several recipients, with a subject built from
						// the app name. It goes through a chooser so the user picks the mail app.
						Intent feedback = new Intent(Intent.ACTION_SENDTO,
								Uri.fromParts("mailto", "feedback.one@civicorg.example,feedback.two@civicorg.example,feedback.three@civicorg.example,feedback.four@civicorg.example", null));
						feedback.putExtra(Intent.EXTRA_SUBJECT,
								activity.getResources().getString(
										R.string.app_name)
										+ " - Android App - Feedback");
						feedback.putExtra(Intent.EXTRA_TEXT, "\n");
						activity.startActivity(Intent.createChooser(feedback,"Send feedback using"));
					} catch (Exception e) {
					}
					break;
				case R.id.nav_privacypolicy:
					try{
						// Opens the privacy policy in GenericWebViewActivity through its title and
						// url extras.
						startActivity(new Intent(activity,GenericWebViewActivity.class).putExtra("title","Privacy Policy")
								.putExtra("url","https://www.civicapp.example/privacy-policy-mobile?app=civicapp"));
					}catch(Exception e){
					}
					break;
				default:
					break;
			}
		}

		// After the first call, every later call handles the tapped item.
		if (isNavigationInitialized) {
			isNavigationInitialized = false;
		}

		// The drawer is looked up again and closed after every selection, including the first one.
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	@Override
	public void finish() {
		// The static complaint and event selections are replaced with fresh objects, so a later
		// MainActivity does not act on this one's deep-link selection in onNewIntent.
		super.finish();
		AppController.selectedComplaint = new Complaint();
		AppState.selectedEvent = new Event();
	}

	/**
	 * Runs on a worker thread. It copies the profile, location and counts from a user response
	 * into preferences, then starts the primer card request on the main thread.
	 */
	class ProfileLoadTask extends AsyncTask<String, String, String> {
		private final JSONObject jsonObject;

		private String city;

		String pictureUrl;
		private String ward;

		ProfileLoadTask(JSONObject json) {
			jsonObject = json;
		}

		protected String loadProfileInBackground(String... params) {
			try {
				// getJSONObject throws if data, profile or location is missing, and the catch
				// below swallows it. Preferences saved before the missing part keep their new
				// values, and the later ones keep their old ones.
				JSONObject data = jsonObject.getJSONObject("data");

				JSONObject profile = data.getJSONObject("profile");
				PrefsHelper.savePref(activity,
						"mobileVerified",
						profile.optString("mobileVerified"));
				PrefsHelper.savePref(activity, "name",
						profile.optString("fullName"));
				// The picture URL is trimmed before it is stored, so stray whitespace in the
				// response does not reach loadProfileImage.
				pictureUrl = profile.optString("picture").trim();

				JSONObject location = data.getJSONObject("location");
				PrefsHelper.savePref(activity, "location",
						location.optString("location"));
				ward = location.optString("ward");
				city = location.optString("city");
				PrefsHelper.savePref(activity, "longitude",
						location.optString("longitude"));
				PrefsHelper.savePref(activity, "latitude",
						location.optString("latitude"));
				PrefsHelper.savePref(activity, "cityid", location.optString("cityId"));

				// optJSONObject returns null when counts is absent, so the next line throws and
				// the catch skips the rest of the saves.
				JSONObject counts = data.optJSONObject("counts");
				PrefsHelper.savePref(activity, "posted_complaint_count",
						counts.optString("postedComplaints"));
				PrefsHelper.savePref(activity, "voteup_complaint_count",
						counts.optString("voteups"));
				PrefsHelper.savePref(activity, "shared_complaint_count",
						counts.optString("complaintsShared"));
				PrefsHelper.savePref(activity, "follower_complaint_count",
						counts.optString("followers"));
				PrefsHelper.savePref(activity, "following_complaint_count",
						counts.optString("following"));
				// Example: ward "W1" and city "C" store "W1, C". Missing fields become "" from
				// optString, giving ", ".
				PrefsHelper.savePref(activity,
						"profile_ward_city", ward + ", "
								+ city);
				PrefsHelper.savePref(activity,
						"userProfileImage", pictureUrl);

				PrefsHelper.savePref(activity, "Mobile_No",
						profile.optString("mobileNumber"));

			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * Runs on the main thread after the background save, so fetchPrimerCard sees the newly
		 * stored cityid and user id.
		 */
		protected void onProfileLoaded(String s) {
			super.onPostExecute(s);
			fetchPrimerCard();
		}

		@Override
		protected String doInBackground(String... params) {
			return loadProfileInBackground(params);
		} // doInBackground Ends

		@Override
		protected void onPostExecute(String s) {
			onProfileLoaded(s);
		} // onPostExecute Ends

	}

	/**
	 * Turns the primer card response into FormField cards and CityPulseData, stores both through
	 * AppUtils, then builds the drawer, banner, header and tabs.
	 */
	private class ConfigLoadTask extends AsyncTask<Void, Void, Void> {

		final JSONObject jsonObject;

		ConfigLoadTask(JSONObject json) {
			jsonObject = json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading indicator shown here is hidden in onPostExecute.
			AppController
					.showLoading(activity, getResources().getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<FormField> cardItems = new ArrayList<>();

			// Cards are built only when showPrimerCard is true; otherwise an empty list is stored,
			// replacing any earlier cards.
			if (jsonObject.optBoolean("showPrimerCard")) {
				// Each element of the data array becomes one FormField in array order. Missing
				// keys fall back to optString's "", optBoolean's false and optInt's 0.
				for (int i = 0; i < jsonObject.optJSONArray("data").length(); i++) {
					JSONObject object = jsonObject.optJSONArray("data")
							.optJSONObject(i);

					FormField field = new FormField();
					field.setImageUrl(object
							.optString("imageURL"));
					field.setTitle(object.optString("title"));
					field.setRedirectUrl(object
							.optString("redirectUrl"));
					field.setShowTitle(object.optBoolean("showTitle"));

					field.setImageHeight(object.optInt("imageHeight"));
					field.setTextColor(object.optString("textColor"));

					cardItems.add(field);
				}
				new AppUtils().setPrimerCards(cardItems);
			} else {
				new AppUtils()
						.setPrimerCards(new ArrayList<FormField>());
			}


			JSONObject obj = jsonObject.optJSONObject("cityPulse");
			CityPulseData pulseData = new CityPulseData();
			// If showCityPulse is absent, the stored data keeps CityPulseData's defaults. The
			// title and redirect URL are read only when the feature is shown.
			if (obj.has("showCityPulse")) {

				pulseData.setShowCityPulse(obj.optBoolean("showCityPulse"));

				if (pulseData.isShowCityPulse()) {
					pulseData.setNavigationTitle(obj.optJSONObject(
							"cityPulseData").optString("navigationTitle"));
					pulseData.setRedirectUrl(obj.optJSONObject(
							"cityPulseData").optString("redirectUrl"));
				}
			}
			// The stored data replaces any earlier value, so updateCityPulseMenu reads the latest
			// response.
			new AppUtils().setCityPulseData(pulseData);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			AppController.hideLoading(activity);

			// Order matters: setupNavigation needs navigationView from onCreate and also builds
			// the header, and the second setupNavHeader call replaces that header rather than
			// adding another. initViews then creates the pager and tabs.
			setupNavigation();
			showSupportBanner();
			setupNavHeader();
			initViews();
		}
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * Shows the not_found placeholder first, so the old image does not stay while the new one
	 * loads. The stored picture URL is then passed to AppUtils.loadImage.
	 */
	public void loadProfileImage() {
		CircleImageView circleImageView = (CircleImageView) drawer
				.findViewById(R.id.imageView1);
		circleImageView.setImageResource(R.mipmap.not_found);
		final String profImageUrl =
				PrefsHelper.getPref(activity,
						"userProfileImage",
						"https://www.civicapp.example/android/images/account.png"
						);

		// The view's tag holds the stored URL, or the default account image URL when none is
		// stored. The load below uses "" as its fallback instead.
		circleImageView
				.setTag(profImageUrl);
		AppUtils.loadImage(activity, circleImageView, null,
				PrefsHelper.getPref(activity,
						"userProfileImage",
						""),
				true);
	}

	private void showUpdateDialog() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				new android.support.v7.view.ContextThemeWrapper(activity, R.style.AlertDialog_AppCompat));
		builder.setTitle(activity.getString(R.string.youAreNotUpdatedTitle));
		builder.setMessage(activity.getString(R.string.youAreNotUpdatedMessage));
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.update,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Opens this package's store page through a market URI, then closes the
						// dialog.
						activity.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id="
										+ activity.getPackageName())));
						dialog.cancel();

					}
				});

		builder.setNegativeButton("Remind later",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});

		builder.show();
	}

	private void showRatingPrompt() {
		// The flag is set to true and committed before it is read, so the read below returns true
		// and the branch runs on each call.
		SharedPreferences prefs = activity.getSharedPreferences("MyPref", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor  = prefs.edit();
		prefsEditor.putBoolean("is_my_first_time_rate",true);
		prefsEditor.commit();

		boolean firstTime = prefs.getBoolean("is_my_first_time_rate", true);
		if (firstTime) {
			prefsEditor.putBoolean("is_my_first_time_rate",false);
			prefsEditor.commit();

			// AppRate is configured with zero install days, three launches and a two-day remind
			// interval; monitor() records this launch for the library's own conditions.
			hotchemi.android.rate.AppRate.with(MainActivity.this)
					.setInstallDays(0)
					.setLaunchTimes(3)
					.setRemindInterval(2)
					.setShowLaterButton(true)
					.setDebug(false)
					.setOnClickButtonListener(new hotchemi.android.rate.OnClickButtonListener() {
						@Override
						public void onClickButton(int rating) {
						}
					}).monitor();
		}
	}

	private void checkAppVersion() {
		String apiUrl = "https://www.civicapp.example/android/app_version.php";

		new ApiRequest(activity,1,apiUrl,null,
				new JsonResponseListener() {

					@Override
					public void onError(JSONObject response) {
						fetchUserProfile();
					}

					@Override
					public void onSuccess(JSONObject response) {

						// optInt returns 0 when the key is missing. For example, latest 5 and
						// installed 4 show the update dialog, while latest 0 and installed 4 do
						// not.
						int latestVersion = response.optInt("icmyc_citizen");
						int currentVersion;

						try {
							PackageInfo pInfo = activity.getPackageManager().getPackageInfo(getPackageName(), 0);
							currentVersion = pInfo.versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							// When the package lookup fails, the version becomes -1, so any latest
							// version of 0 or more shows the dialog.
							currentVersion = -1;
						}

						if (currentVersion < latestVersion) {
							showUpdateDialog();
						}

						// Whether or not the dialog appears, and also on error, the chain
						// continues with the profile fetch.
						fetchUserProfile();
					}
				}, false, 0);
	}

	private void fetchUserProfile() {
		// The request targets the stored user id; an empty id still sends a request to the bare
		// user path.
		String apiUrl = "https://api.civicapp.example/api/v1/user/"
				+ PrefsHelper.getPref(activity, "id", "");

		new ApiRequest(activity,1,apiUrl,null,
				new JsonResponseListener() {

					@Override
					public void onError(JSONObject response) {
						// An error response that still carries success=true is processed as a
						// profile. fetchPrimerCard runs below regardless, so in that case it can
						// be called twice, once here and once from ProfileLoadTask.
						if (response.optBoolean("success")) {
							try {
								new ProfileLoadTask(response).execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						fetchPrimerCard();
					}

					@Override
					public void onSuccess(JSONObject response) {

						// The launch intent is replayed through onNewIntent once, so deep links
						// that arrived before the profile loaded are opened.
						if(!hasNewIntent){
							onNewIntent(getIntent());
						}

						try {
							// ProfileLoadTask saves the profile and then calls fetchPrimerCard, so
							// the success path goes on to the primer card step through the task.
							new ProfileLoadTask(response).execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, true, 0);
	}

}
