/*
 * Shows one event's details and lets the viewer act on it: call, email or share, volunteer or
 * withdraw, and, for the organizer, edit, delete, add media or file a closure. Each resume calls
 * refreshEvent, which swaps in a new tab adapter and has fetchEvent request the event by
 * AppState.selectedEvent's id. EventLoadTask parses the response off the UI thread into
 * AppState.selectedEvent, copies it to eventData, and bindEventData then fills every view from
 * eventData. Most UI choices compare the organizer id with the signed-in user id stored in
 * PrefsHelper under "id". A connectivity receiver registered in onCreate triggers a refetch, and a
 * timer started in onCreate may open the closure form.
 */
package com.evvotra.event;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.core.AttendeesListingActivity;
import com.evvotra.core.CheckConnectivity;
import com.evvotra.core.MainActivity;
import com.evvotra.core.OtherProfileViewActivity;
import com.evvotra.core.ProfileViewActivity;
import com.evvotra.core.R;
import com.evvotra.core.SelectImageDialogActivity;
import com.evvotra.core.VolunteerAnEventActivity;
import com.evvotra.customui.WrapContentViewPager;
import com.evvotra.fragment.CommentsFragment2;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.AppConfig;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.helpers.EventJsonParser;
import com.evvotra.listener.ConnectivityListener;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Event;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on most action views are routed through onClick below, and the view id picks the action.
 */
public class EventDetail extends PermissionActivity implements View.OnClickListener {

	/**
	 * Static, so it holds the banner view of the most recently created instance and is shared by
	 * all instances.
	 */
	private static TextView connectionStatusText;
	/**
	 * Read from the launching intent's "index" extra; finish() checks it after a withdrawal.
	 */
	public static int selectedIndex;

	@BindView(R.id.eventTitle)
	TextView eventTitle;

	@BindView(R.id.eventDescription)
	TextView eventDescription;

	@BindView(R.id.mapViewOfEvent)
	ImageView mapViewOfEvent;

	@BindView(R.id.locateEvent)
	ImageView locateEvent;

	@BindView(R.id.directions)
	ImageView directions;

	@BindView(R.id.frameLoading)
	FrameLayout frameLoading;

	@BindView(R.id.id)
	CircleImageView user_imageView;

	@BindView(R.id.mMonth)
	TextView mMonth;

	@BindView(R.id.dateOfEvent)
	TextView dateOfEvent;

	@BindView(R.id.eventDuration)
	TextView eventDuration;

	@BindView(R.id.locationOfEvent)
	TextView locationOfEvent;

	@BindView(R.id.bookmark)
	ImageView bookmark;

	@BindView(R.id.invite_friends)
	ImageView invite_friends;

	@BindView(R.id.editEvent)
	ImageView editEvent;

	@BindView(R.id.bookmarkLayout)
	LinearLayout bookmarkLayout;

	@BindView(R.id.phoneCall)
	ImageView phoneCall;

	@BindView(R.id.email)
	ImageView email;

	@BindView(R.id.volunteerbtn)
	Button volunteerbtn;

	@BindView(R.id.delete)
	ImageView delete;

	@BindView(R.id.volunteeredHours)
	TextView volunteeredHours;

	@BindView(R.id.tabLayout)
	TabLayout tabLayout;

	@BindView(R.id.viewpager_event_detail)
	WrapContentViewPager viewpagerEventDetail;

	private EventPagerAdapter pagerAdapter;

	@BindView(R.id.eventImage)
	ImageView eventImage;

	@BindView(R.id.created_on)
	TextView created_on;

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.parentLayout)
	RelativeLayout parentLayout;

	@BindView(R.id.appBarLayout)
	AppBarLayout appBarLayout;

	@BindView(R.id.collapsingToolbar)
	CollapsingToolbarLayout collapsingToolbar;

	@BindView(R.id.imageLinear)
	LinearLayout imageLinear;

	@BindView(R.id.imageLayout)
	HorizontalScrollView imageLayout;

	@BindView(R.id.feedText)
	TextView feedText;

	@BindView(R.id.middle)
	RelativeLayout middle;

	@BindView(R.id.yearOfEvent)
	TextView yearOfEvent;

	@BindView(R.id.eventTag)
	TextView eventTag;

	@BindView(R.id.tv_username)
	TextView tv_username;

	@BindView(R.id.eventMediaRelativeLayout)
	RelativeLayout eventMediaRelativeLayout;

	@BindView(R.id.addMediaText)
	TextView addMediaText;

	@BindView(R.id.addMediaCTA)
	TextView addMediaCTA;

	@BindView(R.id.tv_cc_top)
	TextView convertedFromComplaint;

	/**
	 * Public and static, so other screens can set it; onCreate always sets it to true.
	 */
	public static boolean needsRefresh = false;
	/**
	 * Holds the single delayed closure check; finish() cancels it so the check cannot fire after
	 * the screen closes.
	 */
	private final Timer timer = new Timer();
	/**
	 * Overwritten in each onCreate; dialogs, requests and intents in this class all use it as
	 * their context.
	 */
	private static Activity activity;

	private CheckConnectivity connectivityChecker;
	/**
	 * Static, so it is created once when the class loads and is shared by every instance; the
	 * media tiles are built through it.
	 */
	private static final Handler handler = new Handler();

	/**
	 * Null until the first EventLoadTask finishes; every bind and click helper except
	 * invite_friends reads it without a null check.
	 */
	private Event eventData;

	@BindView(R.id.rl_cc_bottom)
	RelativeLayout rl_cc_bottom;

	@BindView(R.id.rl_top_cc)
	RelativeLayout rl_top_cc;

	/**
	 * Pixel sizes worked out in setupMediaSection from dp values, so tiles keep the same physical
	 * size on every screen density.
	 */
	private float imageWidth, imageHeight, imageMargin;

	private final ConnectivityListener connectivityListener = new ConnectivityListener() {

		@Override
		public void onConnectivityChanged(boolean isConnected) {
			// A connectivity change of either kind leads to a full refetch, whatever isConnected
			// says.
			refreshEvent(true);
		}

		@Override
		public void onConnectionLost(boolean isConnectionLostInstantly) {
			// Hides the spinner so a lost connection does not leave the loader showing;
			// refreshEvent(false) itself changes nothing.
			frameLoading.setVisibility(View.GONE);
			refreshEvent(false);
		}
	};


	/**
	 * Paired with unregisterConnectivityReceiver in onDestroy; connectivityChecker must already
	 * exist, so onCreate creates it first.
	 */
	private void registerConnectivityReceiver() {
		registerReceiver(connectivityChecker, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void unregisterConnectivityReceiver() {
		try {
			// Android throws IllegalArgumentException when the receiver was never registered; it
			// is caught and logged so onDestroy goes on.
			unregisterReceiver(connectivityChecker);
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Set only after a successful withdrawal request; finish() reads it.
	 */
	private boolean hasWithdrawn;


	private Calendar toCalendar(final Date date) {
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * The button is hidden and the hours line shown only for events whose end date has passed; for
	 * example 3 volunteers and 12 hours show "3 Volunteer(s) contributed 12 hour(s) on this
	 * event". With zero hours, or before the end date, the line is hidden.
	 */
	private void updateVolunteerUi(final Button volunteerButton) {
		if (AppUtils.getInstance().isPastDate(eventData.getEndDate())) {
			volunteerButton.setVisibility(View.GONE);
			volunteeredHours.setVisibility(View.VISIBLE);
			if (eventData.getVolunteeredHours() > 0) {
				volunteeredHours.setVisibility(View.VISIBLE);
				String volunteerDetailsText = "" + eventData.getVolunteers().size()
						+ " Volunteer(s) contributed " + eventData.getVolunteeredHours() + " hour(s) "
						+ "on this event";
				volunteeredHours.setText(volunteerDetailsText);
			} else {
				volunteeredHours.setVisibility(View.GONE);
			}
		} else {
			volunteeredHours.setVisibility(View.GONE);
		}
	}

	private void withdrawVolunteer(final Event event) {
		// The request is sent only after the user confirms. On success the event is refetched and
		// hasWithdrawn is set, and finish() reads that flag.
		AppController.showAlertDialog(activity, "",
				activity.getString(R.string.withdraw_event_confirm), false,
				new DialogCallback() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// NOOP
					}

					@Override
					public void onConfirm(DialogInterface dialog) {
						// The request URL combines the event id with the signed-in user's id.
						final String url = "https://events.civicapp.example/app/" + event.getId() + "/volunteer/"
								+ PrefsHelper.getPref(activity, "id", "");
						new ApiRequest(activity, 4, url, null, new JsonResponseListener() {

							@Override
							public void onSuccess(JSONObject result) {
								refreshEvent(true);
								hasWithdrawn = true;
							}

							@Override
							public void onError(JSONObject result) {
							}
						}, true, 1);
					}
				});
	}


	/**
	 * The start date and eventData's end date must both match "yyyy-MM-dd HH:mm:ss"; if either
	 * fails to parse, the catch swallows the error and the later labels and populateTabs are
	 * skipped. The formats carry no Locale, so the month text follows the device's default locale.
	 */
	private void displayEventDates(final String date) {
		try {
			final SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date startDate = format.parse(date);
			final Calendar endDateCal = toCalendar(format
					.parse(eventData.getEndDate()));
			final Calendar startDateCal = toCalendar(startDate);
			final DateFormat monthFormat = new SimpleDateFormat("MMM");
			final String monthText = monthFormat
					.format(startDateCal.getTime());
			mMonth.setText(monthText);

			final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
			dateOfEvent.setText("" + dayFormat.format(startDateCal.getTime()));

			final SimpleDateFormat fullDateFormat = new SimpleDateFormat(
					"MMM dd, yyyy hh:mm aa");
			// The range uses a 12-hour clock with an AM/PM marker and puts the end time on a
			// second line.
			eventDuration
					.setText(fullDateFormat.format(startDateCal.getTime())
							+ " to \n"
							+ fullDateFormat.format(endDateCal.getTime()));

			final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
			yearOfEvent
					.setText("" + yearFormat.format(startDateCal.getTime()));

			// The tabs are built only after the dates bind without error.
			populateTabs();
		} catch (final ParseException e) {
		}
	}

	/**
	 * Hides the title text, shows the up arrow, and makes the navigation button close the screen.
	 */
	private void setupToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(" ");
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// Tints the back icon white; SRC_ATOP keeps the icon's shape and replaces its colours.
		Drawable upArrow = getResources().getDrawable(R.mipmap.back);
		upArrow.setColorFilter(getResources().getColor(R.color.white),
				PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
	}

	 /**
	  * Binds views before anything touches them, and stores the static activity reference before
	  * the toolbar and receiver setup that use it. The launching intent must carry extras, since
	  * getExtras() is used without a null check.
	  */
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail_swachhmanch);
		ButterKnife.bind(this);
		activity = this;
		selectedIndex = getIntent().getExtras().getInt("index");
		setupToolbar(toolbar);
		// Makes the onResume that follows onCreate run a full fetch.
		EventDetail.needsRefresh = true;

		 AppController.trackEvent("EREventDetail", "Success", "Success");

		connectionStatusText = (TextView) findViewById(R.id.tv_check_connection);

		// The checker forwards broadcasts to connectivityListener, so the listener must exist
		// before the receiver is registered.
		connectivityChecker = new CheckConnectivity(connectivityListener);
		registerConnectivityReceiver();

		try {

			// Give the organizer the closure form for a finished event after a short delay
			final TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					showClosureIfNeeded();
				}
			};

			// The check runs once, 2000 ms after creation, on the Timer's own thread.
			timer.schedule(timerTask, 2000);
		} catch (Exception e) {

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the registration made in onCreate so the receiver does not outlive the activity.
		unregisterConnectivityReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// needsRefresh is set true in onCreate, so every resume refetches the event and rebuilds the
		// tabs.
		refreshEvent(EventDetail.needsRefresh);
	}

	/**
	 * Only true does anything: it shows the loader, replaces the pager adapter (which empties the
	 * shared fragment and title lists) in the pager and refetches the event. False leaves the screen as it is.
	 */
	private void refreshEvent(boolean refresh) {
		if (refresh) {
			frameLoading.setVisibility(View.VISIBLE);
			bookmarkLayout.setVisibility(View.VISIBLE);
			pagerAdapter = new EventPagerAdapter(
					getSupportFragmentManager());
			viewpagerEventDetail.setAdapter(pagerAdapter); // the pager is told at once that the lists it reads were emptied
			tabLayout.setupWithViewPager(viewpagerEventDetail);
			fetchEvent();
		}
	}

	/**
	 * Hides the three detail sections until the fetched event is parsed; onEventsLoaded shows them
	 * again. The event id comes from AppState.selectedEvent, so that must be set before this
	 * screen starts.
	 */
	private void fetchEvent() {
		rl_top_cc.setVisibility(View.GONE);
		rl_cc_bottom.setVisibility(View.GONE);
		middle.setVisibility(View.GONE);
		String fetchLink = "https://events.civicapp.example/app/"
				+ "events"
				+ "/"
				+ AppState.selectedEvent.getId()
				+ "?" + "icmyc_user_id" + "="
				+ PrefsHelper.getPref(activity, "id", "")
				+ "&channel=" + AppConfig.getConfig().get("channel");

		new ApiRequest(activity, 1, fetchLink, null,
				new JsonResponseListener() {

					@Override
					public void onSuccess(final JSONObject result) {
						// The parser takes an array, so the single "data" object is wrapped in a
						// one-element array.
						JSONArray events = new JSONArray();
						events.put(result.optJSONObject("data"));
						AppController.trackEvent("Event", "Event Detail Reached",
								"Event Detail Reached");
						// Parsing runs in the background; binding happens in the task's
						// onPostExecute on the UI thread.
						new EventLoadTask(events).execute(new Void[0]);
					}

					@Override
					public void onError(final JSONObject result) {
						// A failed fetch closes the screen, since there is nothing to show.
						frameLoading.setVisibility(View.GONE);
						activity.finish();
					}
				}, false,
				1);

	}

	/**
	 * verticalOffset goes from 0 when expanded to minus the scroll range when collapsed; with a
	 * range of 400, an offset of -400 gives a sum of 0, so the tags become the title. Any other
	 * offset sets a blank title.
	 */
	private void setupCollapsingTitle() {
		appBarLayout
				.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
					private int totalScrollRange = -1;
					private boolean isCollapsed = false;

					@Override
					public void onOffsetChanged(AppBarLayout appBarLayout,
								  int verticalOffset) {
						// The scroll range is cached on the first callback, so later layout
						// changes to the app bar are not picked up.
						if (totalScrollRange == -1) {
							totalScrollRange = appBarLayout.getTotalScrollRange();
						}
						// Show the tags as title only while the toolbar is fully collapsed
						if (totalScrollRange + verticalOffset == 0) {
							collapsingToolbar.setTitle(TextUtils.join(", ", eventData.getTags()));
							isCollapsed = true;
						} else if (isCollapsed) {
							collapsingToolbar.setTitle(" ");
							isCollapsed = false;
						} else {
							collapsingToolbar.setTitle(" ");
							isCollapsed = false;
						}
					}
				});
	}

	/**
	 * Runs on the UI thread after parsing, and expects eventData, its organizer and its location
	 * to be non-null.
	 */
	private void bindEventData(){
		AppUtils.showComplaintLink(activity, convertedFromComplaint, eventData);
		frameLoading.setVisibility(View.GONE);
		eventTitle.setText(eventData.getTitle());
		eventDescription.setText(eventData.getDescription());
		created_on.setText(eventData.getCreatedOn());
		// A null or empty organizer name shows as an empty label.
		tv_username.setText("" + (TextUtils.isEmpty(eventData.getOrganizer().getName()) ? "" : eventData.getOrganizer().getName()));

		displayEventDates(eventData.getStartDate());
		locationOfEvent.setText(eventData.getLocation().getAddress());

		ComplaintHelper.loadGlideImage(activity, null, eventImage,
				"https://www.civicapp.example/theme/timthumb/timthumb.php?w=480&src=" + eventData.getImage(), false);
		ComplaintHelper.loadGlideImage(activity, user_imageView, null, "https://www.civicapp.example/theme/timthumb/timthumb.php?w=48&src=" + eventData.getOrganizer().getProfileImage(), true);

		// The <COORDINATES> placeholder in the static map URL is replaced with the event's
		// coordinate string, and the key comes from the "api_key_auto_complete" preference.
		ComplaintHelper.loadGlideImage(activity, null, mapViewOfEvent,
				("http://maps.google.com/maps/api/staticmap?" +
						"markers=color:red%7C<COORDINATES>&zoom=16&size=480x320&sensor=true&" +
						"key="+PrefsHelper.getPref(activity,"api_key_auto_complete", "")).replace("<COORDINATES>", eventData.getLocation().getCoordinates()), false);
		setupCollapsingTitle();

		appBarLayout.setExpanded(true);

		eventTag.setText(TextUtils.join(", ", eventData.getTags()));
		directions.setOnClickListener(this);
		AppUtils.getInstance().showAttendees(activity, middle, feedText,
				eventData);

		setupActionButtons();

		user_imageView.setOnClickListener(this);
		tv_username.setOnClickListener(
				this);
		created_on.setOnClickListener(this);

		feedText.setOnClickListener(this);

		mapViewOfEvent.setOnClickListener(this);

		locateEvent.setOnClickListener(this);

		locationOfEvent.setOnClickListener(this);

		// Any text other than the share prompt is underlined and coloured so it reads as a link;
		// onClick then opens the attendee list for it instead of sharing.
		if (!feedText
				.getText()
				.toString()
				.equalsIgnoreCase(
						getString(R.string.share_event_to_get_more_volunteers))) {
			feedText.setTextColor(activity.getResources()
					.getColor(R.color.blue_fab_bg));
			SpannableString content = new SpannableString(feedText.getText()
					.toString());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			feedText.setText(content);
		}
		
		setupMediaSection();

		// A view keeps one click listener, so this replaces the onClick routing set above, and
		// created_on then forwards its taps to tv_username.
		tv_username.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOrganizerProfile();
			}
		});
		created_on.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_username.performClick();
			}
		});
	}
	
	/**
	 * Sets the organizer id on AppController.selectedComplaint before starting either profile
	 * screen, which hands the id over. The signed-in user goes to their own profile; anyone else
	 * goes to the other-user profile.
	 */
	private void openOrganizerProfile() {
		AppController.selectedComplaint.setUserId(eventData.getOrganizer().getId());
		if (!PrefsHelper.getPref(activity, "id", "").equalsIgnoreCase(eventData.getOrganizer().getId()))
		{
			Intent intent = new Intent(activity, OtherProfileViewActivity.class);
			activity.startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(activity, ProfileViewActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * Only the organizer sees the add-media area, and tapping the area does the same as tapping
	 * its call-to-action.
	 */
	private void setupMediaSection() {
		// At density 3.0 the 120 dp tiles are 360 px and the 8 dp margin is 24 px.
		this.imageWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120.0F, activity.getResources().getDisplayMetrics());
		this.imageHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120.0F, activity.getResources().getDisplayMetrics());
		this.imageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, activity.getResources().getDisplayMetrics());

		addMediaCTA.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The call-to-action checks the organizer again when tapped, so it does nothing
				// for other users even if it is visible.
				if (eventData.getOrganizer().getId().equalsIgnoreCase(PrefsHelper.getPref(activity, "id", ""))) {
						AppController.showAlertDialog(activity,
								"Information:",
								"You can select maximum of 5 pictures per media upload, click Ok to proceed", false, new DialogCallback() {

										@Override
										public void onCancel(DialogInterface dialog) {
										}

										@Override
										public void onConfirm(DialogInterface dialog) {
											// Set before the picker starts so the picker can tell
											// which screen asked for images.
											AppController.imageRequestSource = 4;
											activity.startActivity(new Intent(activity, SelectImageDialogActivity.class));
										}
									});
				}
			}
		});

		if (eventData.getOrganizer().getId().equalsIgnoreCase(PrefsHelper.getPref(activity, "id", ""))) {
			eventMediaRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			eventMediaRelativeLayout.setVisibility(View.GONE);
		}
		eventMediaRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addMediaCTA.performClick();
			}
		});
		if (eventData.getMediaList().size() <= 0) {
			imageLinear.setVisibility(View.GONE);
		} else {

			// The tiles are built in a posted runnable, so they are added after bindEventData
			// returns; any failure inside is only logged.
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						imageLinear.setVisibility(View.VISIBLE);
						imageLinear.removeAllViews();

						// get count of items
						int imageCount = eventData.getMediaList().size();
						// At most five tiles are shown; with 8 media items, slots 0 to 3 are plain
						// tiles and slot 4 becomes a "+3 more" tile.
						if (imageCount > 5)
							imageCount = 5;

						// Setting ImageView View Properties
						for (int g = 0; g < imageCount; g++) {
							String imgUrl = eventData.getMediaList().get(g).getUrl();
							imageLayout.setVisibility(View.VISIBLE);

							LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(
									(int) imageWidth, (int) imageHeight);

							// The first tile has only a right margin, the last only a left one,
							// and the ones in between both. With exactly five items, all five are
							// plain tiles.
							if (g == 0) {
								hp.setMargins(0, 0, (int) imageMargin, 0);
							} else if (g == imageCount - 1) {
								hp.setMargins((int) imageMargin, 0, 0, 0);
							} else {

								hp.setMargins((int) imageMargin, 0, (int) imageMargin, 0);

							}

							boolean hasMoreFiles = false;

							if (eventData.getMediaList().size() > 5) {
								hasMoreFiles = true;
							}

							// The last slot links to the full gallery when there are more than five items
							if (g == imageCount - 1 && hasMoreFiles) {
								LayoutInflater inflater = (LayoutInflater) activity
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View view = inflater.inflate(
										R.layout.inflate_view_all_event_images,
										null);
								LinearLayout viewAllLinearLayout = (LinearLayout) view
										.findViewById(R.id.viewAllLinearLayout);
								TextView viewAll = (TextView) view
										.findViewById(R.id.viewAll);
								final ImageView imageView = (ImageView) view
										.findViewById(R.id.imageView);

								ComplaintHelper.loadGlideImage(
										activity, null,
										imageView, imgUrl, false);

								viewAll.setVisibility(View.VISIBLE);
								// When hasMoreFiles is true, size minus 5 is always positive here,
								// so the label reads "+N more".
								viewAll.setText("+"
										+ (eventData.getMediaList()
										.size() - 5 > 0 ? (eventData
										.getMediaList()
										.size() - 5
										+ " more") : ""));
								SpannableString content = new SpannableString(
										viewAll.getText().toString()
								);
								content.setSpan(
										new UnderlineSpan(), 0,
										content.length(), 0
								);
								viewAll.setText(content);

								// The inflated tile is added without hp, so it keeps the size set
								// in its own layout file.
								imageLinear.addView(view);

								viewAllLinearLayout
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View arg0) {

												Intent intent = new Intent(
														activity,
														ViewAllEventMediaActivity.class);
												startActivity(intent);
											}
										});

							} else {

								NetworkImageView imageView = new NetworkImageView(
										activity);
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageView.setLayoutParams(hp);
								ComplaintHelper.loadVolleyImage(activity, null,
										imageView, imgUrl, false);

								// imageLinear's tag is overwritten on each pass, so after the loop
								// it holds the last plain tile's URL.
								imageLinear.setTag(eventData.getMediaList().get(g).getUrl());
								imageView.setTag(eventData.getMediaList().get(g).getUrl());
								imageView.setId(g);
								imageLinear.addView(imageView);

								imageView.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(activity, ViewAllEventMediaActivity.class);
										startActivity(intent);

									}
								});

							}
						}
					} catch (Exception ex) {

						ex.printStackTrace();
					}
				}
			});

		}
	}
	/**
	 * The bookmark is always hidden here. Organizers get delete and edit only when the event is
	 * editable; everyone else gets call, email and a volunteer or withdraw button.
	 */
	private void setupActionButtons() {

		bookmark.setVisibility(View.GONE);
		invite_friends.setOnClickListener(this);

		if (eventData.getOrganizer().getId().trim()
				.equalsIgnoreCase(PrefsHelper.getPref(activity, "id", ""))) {


			phoneCall.setVisibility(View.GONE);
			email.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			volunteerbtn.setVisibility(View.GONE);

			if (eventData.isEditable()) {
				delete.setVisibility(View.VISIBLE);
				editEvent.setVisibility(View.VISIBLE);
				editEvent.setOnClickListener(this);
			} else {
				delete.setVisibility(View.GONE);
				editEvent.setVisibility(View.GONE);
			}
		} else {
			phoneCall.setVisibility(View.VISIBLE);
			// The email icon is hidden for a null email and for the literal text "null".
			if (eventData.getOrganizer().getEmail() != null && !eventData.getOrganizer().getEmail().equalsIgnoreCase("null")) {
				email.setVisibility(View.VISIBLE);
			} else {
				email.setVisibility(View.GONE);
			}
			editEvent.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);

			if (!eventData.isVolunteered()) {
				volunteerbtn.setVisibility(View.VISIBLE);
				volunteerbtn.setText(getResources()
						.getString(R.string.volunteer_now));
			} else {
				volunteerbtn.setVisibility(View.VISIBLE);
				volunteerbtn.setText(getResources().getString(R.string.withdraw));
			}
		}

		// Which listeners get attached depends on the branch above: phoneCall is visible only for
		// non-organizers, so they get call and email handlers and organizers get delete.
		if (phoneCall.getVisibility() == View.VISIBLE) {
			phoneCall.setOnClickListener(this);
			email.setOnClickListener(this);
		} else {
			delete.setOnClickListener(this);
		}

		// This runs after the label is set, and for events whose end date has passed it hides the
		// volunteer button for everyone.
		updateVolunteerUi(volunteerbtn);
		volunteerbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The action follows the button's current label, so the label text set above
				// decides between volunteering and withdrawing.
				if (volunteerbtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.volunteer_now))) {
					startActivity(new Intent(activity, VolunteerAnEventActivity.class).putExtra("from", "eventDetail"));

				} else if (volunteerbtn.getText().toString().equalsIgnoreCase(getResources().getString(R.string.withdraw))) {

					withdrawVolunteer(eventData);
				}
			}
		});
	}

	private void showClosureIfNeeded() {
		// Opens the closure form only for the signed-in organizer of an event whose end date has
		// passed and whose closure is not yet submitted. It reads AppState.selectedEvent, not
		// eventData, and it runs on the Timer's background thread.
		if (AppState.selectedEvent.getOrganizer() != null &&
				AppState.selectedEvent.getOrganizer().getId().equalsIgnoreCase(PrefsHelper.getPref(activity, "id", "")) &&
				!AppState.selectedEvent.isClosureSubmitted() &&
				AppUtils.getInstance().isPastDate(AppState.selectedEvent.getEndDate()))
		{
			startActivity(new Intent(activity, ClosureOfEventActivity.class));
		}
	}

	/**
	 * Shared with EventPagerAdapter, which reads and clears it; fragmentTitles must stay the same
	 * length so that page titles line up by index.
	 */
	private final List<Fragment> fragments = new ArrayList<Fragment>();

	private final List<String> fragmentTitles = new ArrayList<String>();

	/**
	 * Runs only when the volunteer list is non-null, and rebuilds the pager with a single comments
	 * tab. After the add, the shared list holds one fragment, so the offscreen limit is 1 and a
	 * page-change listener re-measures the chosen page.
	 */
	private void populateTabs() {

		if (pagerAdapter != null)
			pagerAdapter.notifyDataSetChanged();

		if (eventData.getVolunteers() != null) {

			// clearFragments runs with no null check on pagerAdapter; refreshEvent always creates
			// it before a fetch.
			pagerAdapter.clearFragments();
			pagerAdapter.notifyDataSetChanged();
			pagerAdapter.addFragment(new CommentsFragment2(), getString(R.string.comment));
			viewpagerEventDetail.setAdapter(pagerAdapter);
			viewpagerEventDetail.getAdapter().notifyDataSetChanged();
			viewpagerEventDetail.invalidate();
			viewpagerEventDetail.setOffscreenPageLimit(fragments.size());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				viewpagerEventDetail.setNestedScrollingEnabled(true);
			}
			if (fragments.size() > 0) {
				pagerAdapter.notifyDataSetChanged();
				viewpagerEventDetail.invalidate();
				viewpagerEventDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						viewpagerEventDetail.reMeasureCurrentPage(position);
					}

					@Override
					public void onPageScrolled(int position, float arg1, int arg2) {
						// NOOP
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// NOOP
					}
				});
			} else {
				tabLayout.setVisibility(View.GONE);
				viewpagerEventDetail.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The delete request is sent only after the user confirms.
	 */
	private void confirmDeleteEvent() {
		AppController.showAlertDialog(activity, "",
				getString(R.string.delete_event_confirm), true, new DialogCallback() {

					@Override
					public void onCancel(DialogInterface arg0) {
						// NOOP

					}

					@Override
					public void onConfirm(DialogInterface dialog) {
						deleteEvent();
					}
				});
	}

	/**
	 * The DELETE-style call uses the event id alone; on success the screen closes first, then the
	 * deletion is tracked.
	 */
	private void deleteEvent() {
		String permaURL = "https://events.civicapp.example/app/"
				+ eventData.getId();

		new ApiRequest(activity, 4, permaURL, null,
				new JsonResponseListener() {

					@Override
					public void onSuccess(final JSONObject result) {

						activity.finish();
						AppController.trackEvent("EventDeleted", "Success", "Success");

					}

					@Override
					public void onError(final JSONObject result) {

					}
				}, true, 1);

	}

	/**
	 * Dials only when the organizer's phone is non-empty and does not place the call itself;
	 * otherwise a dialog suggests email.
	 */
	private void dialOrganizer() {
		if (!TextUtils.isEmpty(eventData.getOrganizer().getPhone())) {
			startActivity(
					new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + eventData.getOrganizer().getPhone().trim()))
			);
		} else {
			AppController.showAlertDialog(activity, "Information",
					"Seems like " + eventData.getOrganizer().getName() + " has not updated contact number, " +
							"you can try by emailing event organizer",
					false, new DialogCallback() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// NOOP
						}

						@Override
						public void onConfirm(DialogInterface dialog) {
							// NOOP
						}
					});
		}

	}

	private void emailOrganizer() {
		// A null email does nothing; an empty or blank one shows a dialog that suggests calling
		// instead.
		if (eventData.getOrganizer().getEmail() != null) {
			if (eventData.getOrganizer().getEmail().trim().length() > 0) {
				// ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the body
				// carries the event's link.
				final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", eventData.getOrganizer().getEmail(), null));
				final String appShareString = "\nEvent Details Link : \n"
						+ eventData.getEventLink();
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Regarding CivicApp Event You've Organized");
				emailIntent.putExtra(Intent.EXTRA_TEXT, appShareString);
				activity.startActivity(Intent.createChooser(emailIntent, "Contact Event Organizer Using"));
			} else {
				AppController.showAlertDialog(activity, "Information",
						"Seems like " + eventData.getOrganizer().getName() + " has not updated email address, you can try by calling organizer",
						false, new DialogCallback() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// NOOP
							}

							@Override
							public void onConfirm(DialogInterface dialog) {
								// NOOP
							}
						});
			}
		}

	}

	/**
	 * Shows a red "Could not connect" banner while offline and refetches once connected. It writes
	 * to the static banner, so it touches the most recently created instance's view.
	 */
	public void onConnectivityChanged(boolean isConnected) {
		if (isConnected) {
			EventDetail.connectionStatusText.setVisibility(View.GONE);
			refreshEvent(true);
		} else {
			EventDetail.connectionStatusText.setVisibility(View.VISIBLE);
			EventDetail.connectionStatusText
					.setText("Could not connect to internet");
			EventDetail.connectionStatusText
					.setBackgroundColor(Color.RED);
			EventDetail.connectionStatusText.setTextColor(Color.WHITE);
		}
	}

	/**
	 * The screen is closed first, then cleanup runs. The withdrawal branch runs only when
	 * selectedIndex is exactly -10.
	 */
	@Override
	public void finish() {
		super.finish();

		if (hasWithdrawn && selectedIndex <= 0 && selectedIndex == -10) {
			try {
				new MainActivity().viewPager.setCurrentItem(1);
				AppState.openYourEvents = true;
			} catch (Exception ex) {
			}
		}
		// Cancelling the timer stops a pending closure check from opening its form after the
		// screen closes.
		try {
			timer.cancel();
			timer.purge();
		} catch (Exception e) {
			// NOOP
		}

		// Cancels pending Volley requests tagged with AppController.LOG_TAG, so callbacks from
		// those requests do not fire after finish.
		AppController.getInstance().getRequestQueue().cancelAll(AppController.LOG_TAG);
	}

	/**
	 * A raw AsyncTask: doInBackground and onPostExecute pass through to parseEvents and
	 * onEventsLoaded, so parsing runs on a worker thread and binding runs on the UI thread.
	 */
	private class EventLoadTask extends AsyncTask {
		JSONArray eventsArray = new JSONArray();

		EventLoadTask(JSONArray events) {
			eventsArray = events;
		}

		protected Void parseEvents(Void... arg0) {
			EventJsonParser.parseEvents(eventsArray, true);
			// eventData is read from AppState.selectedEvent after parsing returns, so
			// everything bound afterwards reads that shared object.
			eventData = AppState.selectedEvent;
			return null;
		}

		/**
		 * The three sections hidden by fetchEvent are shown only after binding, so partly filled
		 * views are never visible.
		 */
		protected void onEventsLoaded(Void result) {
			super.onPostExecute(result);
			bindEventData();
			rl_top_cc.setVisibility(View.VISIBLE);
			rl_cc_bottom.setVisibility(View.VISIBLE);
			middle.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object[] arg0) {
			return parseEvents((Void[]) arg0);
		}

		@Override
		protected void onPostExecute(Object arg0) {
			onEventsLoaded((Void) arg0);
		}
	}

	/**
	 * Each case is keyed by view id; views whose listener was replaced in bindEventData no longer
	 * reach here.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.phoneCall:
				dialOrganizer();
				AppController.trackEvent("EREventDetail", "EventDetailCallButtonClicked", "EventDetailCallButtonClicked");
				break;
			case R.id.email:
				AppController.trackEvent("EREventDetail", "EventDetailEmailButtonClicked", "EventDetailEmailButtonClicked");
				emailOrganizer();
				break;
			case R.id.delete:
				confirmDeleteEvent();
				break;
			case R.id.invite_friends:
				// This is the only action that checks for a null eventData, since sharing is set
				// up before any fetch.
				if (eventData != null) {
					AppUtils.shareEvent(activity, eventData);
				}
				break;
			case R.id.editEvent:
				startActivity(new Intent(activity, EditEvent.class));
				break;
			case R.id.feedText:
				// The same label does two things: as the share prompt it shares the event; as any
				// other text it opens the attendee list.
				if (feedText
						.getText()
						.toString()
						.equalsIgnoreCase(
								getString(R.string.share_event_to_get_more_volunteers))) {
					AppUtils.shareEvent(activity, eventData);
				} else {
					activity.startActivity(new Intent(
							activity, AttendeesListingActivity.class));
				}
				break;
			// The map image and the locate icon both forward to the location label, so all three
			// open the same map.
			case R.id.mapViewOfEvent:
				locationOfEvent.performClick();
				break;
			case R.id.locateEvent:
				locationOfEvent.performClick();
				break;
			case R.id.directions:
				AppUtils
						.getInstance()
						.openNavigation(activity,
								eventData.getLocation().getCoordinates());
				break;
			case R.id.locationOfEvent:
				// Builds a geo URI centred on the event's latitude and longitude at zoom 12, with
				// the address as the place label.
				String format = String.format(Locale.ENGLISH,
						"geo:0,0?q="+ eventData.getLocation().getLatitude()  +","+ eventData.getLocation().getLongitude()  +"&z=12 ("+ eventData.getLocation().getAddress()  +")");
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(format));
				// Limits the intent to the Google Maps app package.
				intent.setPackage("com.google.android.apps.maps");
				startActivity(intent);
				break;
		}
	}

	/**
	 * Keeps no lists of its own: it reads the activity's shared fragment and title lists, so every
	 * instance sees the same pages.
	 */
	class EventPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Creating an adapter empties the shared lists, which is how refreshEvent resets the tabs.
		 */
		EventPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.clear();
			fragmentTitles.clear();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int i) {

			return fragments.get(i);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentTitles.get(position);
		}

		/**
		 * The fragment and its title are appended together so that both lists keep the same
		 * indexes.
		 */
		void addFragment(Fragment fm, String title) {
			fragments.add(fm);
			fragmentTitles.add(title);
		}

		void clearFragments() {
			fragments.clear();
			fragmentTitles.clear();
		}
	}

}
