/*
 * Shows two paged notification lists fetched from the server: unread ones in the main list and
 * read ones in a sliding drawer. Each load sends an ApiRequest. On success an AsyncTask parses the
 * JSON off the main thread through parseResponse and parseNotifications, then fills a shared list
 * and its adapter on the main thread. Page numbers and the hasMore flags are fields shared by the
 * request callbacks, the parsers and the scroll listeners, which ask for the next page and switch
 * swipe refresh on and off. Opening the drawer reloads read notifications from page 1, and closing
 * it reloads unread ones from page 1.
 */
package com.evvotra.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.evvotra.adapter.NotificationAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.ComplaintForm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends
		Fragment implements
		SwipeRefreshLayout.OnRefreshListener {

	// Unread list
	private RecyclerView unreadList;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Static, so the unread items and their adapter outlive any one fragment and are shared by
	 * every instance; first-page loads clear the list and later pages append to it.
	 */
	public static final ArrayList<ComplaintForm> unreadItems = new ArrayList<ComplaintForm>();
	/**
	 * Replaced on each successful first-page load; loadUnread reuses it when it is already set.
	 */
	public static RecyclerView.Adapter unreadAdapter;

	// Read list
	private RecyclerView.Adapter readAdapter;
	private RecyclerView readList;
	/**
	 * Static like unreadItems; loadRead, InitialReadTask's constructor and the read adapter all
	 * work on this one list.
	 */
	private static final ArrayList<ComplaintForm> readItems = new ArrayList<ComplaintForm>();

	// Paging
	private int unreadPage, readPage, visibleCount, totalCount, firstVisible;
	/**
	 * Each hasMore flag is set from the server's pagination.hasMore by parseResponse and cleared
	 * just before a next-page request, so scrolling fires at most one request until that page's
	 * answer is parsed.
	 */
	private boolean unreadHasMore = false, readHasMore = false,
			readDrawerOpen = false;

	// Swipe to refresh
	private SwipeRefreshLayout swipeRefresh;

	// Activity and fragment views
	private Activity activity;
	private View rootView;
	/**
	 * Limits setUserVisibleHint to a single reload, the first time the fragment becomes visible.
	 */
	private boolean hasLoadedOnce = false;

	public static NotificationsFragment newInstance() {
		return new NotificationsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.icmyc_notifs, container,
				false);

		activity = getActivity();

		swipeRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		setupRefresh();

		unreadList = (RecyclerView) rootView.findViewById(R.id.list);
		readList = (RecyclerView) rootView.findViewById(R.id.listRead);

		layoutManager = new LinearLayoutManager(activity);
		LinearLayoutManager layoutManagerRead = new LinearLayoutManager(
				activity);

		unreadList.setLayoutManager(layoutManager);
		unreadList.setItemAnimator(new DefaultItemAnimator());
		readList.setLayoutManager(layoutManagerRead);
		readList.setItemAnimator(new DefaultItemAnimator());

		SlidingDrawer slidingDrawer = (SlidingDrawer) rootView
				.findViewById(R.id.SlidingDrawer);

		slidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						AppController.trackEvent("Notifications",
								"Read Notifications", "Read Notifications");
						// Each opening reloads the read list from page 1 rather than keeping the
						// pages loaded earlier.
						loadRead();
						readDrawerOpen = true;
					}
				});

		slidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						AppController.trackEvent("Notifications",
								"Unread Notifications",
								"Unread Notifications");
						readDrawerOpen = false;
						swipeRefresh.setEnabled(true); // the read list's scrolling no longer decides it
						// Each close starts over at unread page 1, which hides the unread list
						// until the answer arrives.
						loadUnread();
					}
				});

		// Load first page
		onRefresh();

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.setLocale(getActivity());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Refresh the first time the fragment becomes visible
		if (isVisibleToUser && !hasLoadedOnce) {
			// Runs in addition to the load that onCreateView starts; hasLoadedOnce only stops
			// later visibility changes from reloading.
			onRefresh();
			hasLoadedOnce = true;
		}
	}

	@Override
	public void onRefresh() {
		try {
			// The list stays empty from here until the new first page is parsed.
			unreadItems.clear();
			loadUnread();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupRefresh() {
		swipeRefresh.setOnRefreshListener(this);
		setRefreshColors();
		swipeRefresh.setEnabled(true);
	}

	private void setRefreshColors() {
		swipeRefresh.setColorScheme(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_blue_bright);
	}

	private void stopRefreshing() {
		swipeRefresh.setRefreshing(false);
	}

	/**
	 * Parses a first unread page and installs it. loadPage and showUnreadList hold the work; the
	 * raw AsyncTask overrides below only cast and forward to them, so parsing runs on a background
	 * thread and the list update on the main thread.
	 */
	private class InitialUnreadTask extends
			AsyncTask {
		JSONObject response = new JSONObject();
		ArrayList<ComplaintForm> parsed;

		InitialUnreadTask(JSONObject response) {
			this.response = response;
		}

		protected Void loadPage(Void... params) {
			// Runs on the background thread; parseResponse also sets unreadHasMore from this
			// response.
			parsed = parseResponse(response, false);

			return null;
		}

		protected void showUnreadList(Void result) {
			super.onPostExecute(result);
			// Clearing again before adding means two first-page answers arriving close together
			// leave one copy of the page, not two.
			unreadItems.clear();
			unreadItems.addAll(parsed);
			stopRefreshing();

			// A new adapter and a new scroll listener are set on every first-page load, replacing
			// the previous ones.
			unreadAdapter = new NotificationAdapter(activity, unreadItems);
			unreadList.setAdapter(unreadAdapter);
			updateEmptyState();

			unreadList.setOnScrollListener(new RecyclerView.OnScrollListener() {

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					// These counts are stored in shared fields, but this listener itself decides
					// only on unreadHasMore.
					visibleCount = layoutManager.getChildCount();
					totalCount = layoutManager.getItemCount();
					firstVisible = ((LinearLayoutManager) layoutManager)
							.findFirstVisibleItemPosition();

					// Any scroll while more pages exist requests the next one. Swipe refresh is
					// disabled until that page's answer arrives.
					if (unreadHasMore) {
						unreadHasMore = false;
						swipeRefresh.setEnabled(unreadHasMore);

						try {
							loadMoreUnread();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

		}

		protected void reportProgress(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadPage((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showUnreadList((Void) result);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			reportProgress((Void[]) values);
		}
	};

	/**
	 * Switches between the unread list and empty_view by item count. loadUnread also calls it
	 * right after clearing the list, so empty_view shows while the first page is still being
	 * fetched.
	 */
	private void updateEmptyState() {
		try {
			if (unreadItems.size() <= 0) {
				unreadList.setVisibility(View.GONE);
				((TextView) rootView.findViewById(R.id.empty_view))
						.setVisibility(View.VISIBLE);
			} else {
				unreadList.setVisibility(View.VISIBLE);
				((TextView) rootView.findViewById(R.id.empty_view))
						.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a further unread page. Unlike the first-page task, it keeps the existing adapter and
	 * only notifies it.
	 */
	private class LoadMoreUnreadTask extends
			AsyncTask {

		JSONObject response = new JSONObject();

		ArrayList<ComplaintForm> parsed;

		LoadMoreUnreadTask(JSONObject response) {
			this.response = response;
		}

		protected Void loadPage(Void... params) {
			parsed = parseResponse(response, false);

			return null;
		}

		protected void finishLoad(Void result) {
			super.onPostExecute(result);
			// The list grows in place, so the positions of earlier items stay the same.
			unreadItems.addAll(parsed);

			unreadAdapter.notifyDataSetChanged();
			stopRefreshing();
			// Turns swipe refresh back on after the scroll listener switched it off for this
			// request.
			swipeRefresh.setEnabled(true);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadPage((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishLoad((Void) result);
		}
	};

	// Unread load methods

	private void loadUnread() {
		if (unreadList != null) {
			unreadList.setVisibility(View.GONE);
		}

		// A refresh always restarts paging at page 1; loadMoreUnread counts up from here.
		unreadPage = 1;
		unreadItems.clear();

		try {
			// The static adapter may already exist from an earlier load or instance, so it is only
			// told the list changed. Any exception here is swallowed so the request below still
			// goes out.
			if (unreadAdapter != null) {
				unreadAdapter.notifyDataSetChanged();
			} else {
				unreadAdapter = new NotificationAdapter(activity, unreadItems);
				unreadList.setAdapter(unreadAdapter);
			}
		} catch (Exception e) {
		}

		updateEmptyState();

		String url = "https://api.civicreports.example/api/v1/notifications?type=unread&page="
				+ unreadPage;

		// The answer comes back through the listener; on success the JSON goes to
		// InitialUnreadTask for parsing.
		new ApiRequest(
				activity,
				1,
				url,
				null,
				new JsonResponseListener() {

					// A failed first load leaves the cleared list hidden; empty_view goes too, so the
					// failure does not read as "No new notifications".
					@Override
					public void onError(JSONObject response) {
						stopRefreshing();
						rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(JSONObject response) {
						new InitialUnreadTask(
								response).execute(new Void[0]);
					}
				}, false, 0);
	}

	private void loadMoreUnread() {
		// The page number goes up before the request and stays up if it fails. onError instead
		// clears unreadHasMore, so no further page is requested until a refresh.
		unreadPage++;

		String url = "https://api.civicreports.example/api/v1/notifications?type=unread&page="
				+ unreadPage;

		new ApiRequest(
				activity,
				1,
				url,
				null,
				new JsonResponseListener() {

					@Override
					public void onError(JSONObject response) {
						unreadHasMore = false;
						swipeRefresh.setEnabled(true);
					}

					@Override
					public void onSuccess(JSONObject response) {
						new LoadMoreUnreadTask(
								response).execute(new Void[0]);
					}
				}, false, 0);
	}

	// Read load methods

	private void loadRead() {
		// Read paging restarts at 1 on each drawer opening.
		readPage = 1;
		readItems.clear();
		if (readAdapter != null) {
			readAdapter.notifyDataSetChanged(); // the shown read list is emptied as well
		}

		String url = "https://api.civicreports.example/api/v1/notifications?type=read&page="
				+ readPage;

		new ApiRequest(activity, 1, url, null, new JsonResponseListener() {

			@Override
			public void onError(JSONObject response) {
				// A failed read load stops further read paging until the drawer is opened again.
				readHasMore = false;
				stopRefreshing();
			}

			@Override
			public void onSuccess(JSONObject response) {
				new InitialReadTask(response)
						.execute(new Void[0]);

			}
		}, false, 0);

	}

	/**
	 * Parses a first read page and installs it with a new adapter and a scroll listener. The
	 * listener both pages the list and controls swipe refresh while the drawer is open.
	 */
	private class InitialReadTask extends
			AsyncTask {

		JSONObject response = new JSONObject();

		ArrayList<ComplaintForm> parsed;

		InitialReadTask(JSONObject response) {
			this.response = response;
			// Runs on the main thread from onSuccess, so the list is emptied before the background
			// parse starts.
			readItems.clear();
		}

		protected Void loadPage(Void... params) {
			// Passing true makes parseResponse set readHasMore and mark each row through
			// setAnonymous.
			parsed = parseResponse(response, true);

			return null;
		}

		protected void showReadList(Void result) {
			super.onPostExecute(result);
			readItems.addAll(parsed);

			if (readItems.size() > 0) {
				readList.setVisibility(View.VISIBLE);
				((TextView) rootView.findViewById(R.id.empty_view1))
						.setVisibility(View.GONE);
			} else {
				// An empty first page shows both a toast and empty_view1.
				Toast.makeText(activity, "No Notification", Toast.LENGTH_SHORT)
						.show();
				readList.setVisibility(View.GONE);
				((TextView) rootView.findViewById(R.id.empty_view1))
						.setVisibility(View.VISIBLE);
			}

			readAdapter = new NotificationAdapter(activity, readItems);
			readList.setAdapter(readAdapter);
			readAdapter.notifyDataSetChanged();
			reportProgress();

			readList.setOnScrollListener(new RecyclerView.OnScrollListener() {

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					// Both counts and the first visible position are read from the read list's
					// own manager.
					visibleCount = recyclerView.getLayoutManager().getChildCount();
					totalCount = recyclerView.getLayoutManager().getItemCount();
					firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager())
							.findFirstVisibleItemPosition();

					boolean enable = false;

					// Refresh is allowed only when the read list shows at least one row and its
					// first item is both the first visible and fully visible, that is, the list is
					// scrolled to its very top.
					if (!(visibleCount > 0) || unreadList == null) {
						enable = false;
					} else {
						boolean topOfList = ((LinearLayoutManager) recyclerView.getLayoutManager())
								.findFirstVisibleItemPosition() == 0;
						boolean firstFullyVisible = ((LinearLayoutManager) recyclerView.getLayoutManager())
								.findFirstCompletelyVisibleItemPosition() == 0;

						if (topOfList && firstFullyVisible) {
							enable = true;
						} else {
							enable = false;
						}
					}

					// The read list decides the swipe state only while the drawer is open; the
					// drawer close listener turns refresh back on.
					if (readDrawerOpen) {
						swipeRefresh.setEnabled(enable);
					}

					if (readHasMore) {
						// Asks for the next page once the visible rows reach within five of the
						// end. With 20 items, 6 on screen and the first visible at 9, 6 + 9 = 15
						// >= 20 - 5, so it loads.
						if (visibleCount + firstVisible >= totalCount - 5) {
							// Cleared first so later scroll events do not request the same page
							// again; parseResponse sets it from the next answer.
							readHasMore = false;

							try {
								loadMoreRead();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});

			stopRefreshing();
		}

		protected void reportProgress(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadPage((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showReadList((Void) result);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			reportProgress((Void[]) values);
		}
	};

	private void loadMoreRead() {
		// Incremented before the request, as in unread paging.
		readPage++;

		String url = "https://api.civicreports.example/api/v1/notifications?type=read&page="
				+ readPage;

		new ApiRequest(activity, 1, url, null, new JsonResponseListener() {

			@Override
			public void onError(JSONObject response) {
				readHasMore = false;
				stopRefreshing();
			}

			@Override
			public void onSuccess(JSONObject response) {
				new LoadMoreReadTask(response)
						.execute(new Void[0]);
			}
		}, false, 0);
	}

	/**
	 * Appends a further read page to readItems and refreshes the existing read adapter.
	 */
	private class LoadMoreReadTask extends
			AsyncTask {

		JSONObject response = new JSONObject();

		ArrayList<ComplaintForm> parsed;

		LoadMoreReadTask(JSONObject response) {
			this.response = response;
		}

		protected Void loadPage(Void... params) {
			parsed = parseResponse(response, true);

			return null;
		}

		protected void finishLoad(Void result) {
			super.onPostExecute(result);
			readItems.addAll(parsed);

			readAdapter.notifyDataSetChanged();
			stopRefreshing();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadPage((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishLoad((Void) result);
		}
	};

	// Response parser

	private ArrayList<ComplaintForm> parseResponse(JSONObject response,
												   boolean isRead) {
		// isRead picks the list: true updates readHasMore, false updates unreadHasMore.
		// Returns an empty list if the response lacks data.notifications.
		ArrayList<ComplaintForm> notifications = new ArrayList<ComplaintForm>();

		try {
			// optJSONObject returns null for a missing key, so a missing data object ends in a
			// NullPointerException that the catch below turns into an empty result.
			JSONArray data = response.optJSONObject("data").optJSONArray(
					"notifications");

			// A non-empty page takes hasMore from data.pagination. If pagination is missing, the
			// call chain throws before the items are added, and the page yields no entries.
			if (data.length() > 0) {
				if (isRead) {
					readHasMore = response.optJSONObject("data")
							.optJSONObject("pagination")
							.optBoolean("hasMore");
				} else {
					unreadHasMore = response.optJSONObject("data")
							.optJSONObject("pagination")
							.optBoolean("hasMore");
				}

				notifications.addAll(parseNotifications(data, isRead));
			} else {
				// An empty page always ends paging for its list.
				if (isRead) {
					readHasMore = false;
				} else {
					unreadHasMore = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			unreadHasMore = false;
		}

		return notifications;
	}

	/**
	 * Flattens each notification into a header entry with count 0, followed by one entry with
	 * count 1 for each body item that has a non-empty title. The header keeps humanReadableDate
	 * and sysDate in the image path and image URL fields; body values go into other ComplaintForm
	 * fields as mapped below. Example: an item whose body holds three entries, one without a
	 * title, yields the header plus two rows, three entries in all.
	 */
	private ArrayList<ComplaintForm> parseNotifications(
			JSONArray data, boolean isRead) {
		ArrayList<ComplaintForm> notifications = new ArrayList<ComplaintForm>();

		if (data != null && data.length() > 0) {
			JSONObject item;
			JSONObject header;

			ComplaintForm complaint;

			for (int i = 0; i < data.length(); i++) {
				try {
					item = data.getJSONObject(i);

					// getJSONObject and getString throw when header or humanReadableDate is
					// missing; the catch then skips the whole item before anything is added.
					header = item.getJSONObject("header");
					complaint = new ComplaintForm();

					complaint.setImagePath(header.getString("humanReadableDate"));
					complaint.setImageUrl(header.optString("sysDate"));

					String bodyData = item.optString("body");
					complaint.setCount(0);
					// The header is added before the body is parsed, so a body that fails to parse
					// leaves the header with no rows after it.
					notifications.add(complaint);

					// The body is read as a string and parsed into an array here.
					JSONArray bodies = new JSONArray(bodyData);

					for (int j = 0; j < bodies.length(); j++) {
						complaint = new ComplaintForm();
						complaint.setCount(1);

						JSONObject body = bodies.getJSONObject(j);

						// The read flag travels with each row through setAnonymous.
						complaint.setAnonymous(isRead);

						complaint.setComplaintType(body
								.optString("subject_type"));
						complaint.setAddress(body.optString("icon"));
						complaint.setWard(body.optString("title"));
						complaint.setEmail(body.optString("desc"));
						complaint.setLandmark(body.optString("id"));
						complaint.setRedirectTo(body
								.optString("redirect_to"));
						complaint.setContactPhone(body.optString("subject_id"));

						// Rows without a title are built but dropped.
						if (!TextUtils.isEmpty(body.optString("title"))) {
							notifications.add(complaint);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return notifications;
	}
}
