/*
 * An abstract drawer activity that fills a ProfileListAdapter from four loaders: teams (id 1),
 * clubs (2), member profiles (3) and version (8). Each LoaderCallbacks object creates its loader
 * and passes the finished result to LoadingStateManager.notifyLoadComplete. The
 * OnLoadCompleteListener registered under the same id updates the adapter, sends errors to
 * NetworkErrorHandler with a retry, and counts the completion so the drawer's pull-to-refresh ends
 * once four reports have arrived. While the activity is started, a local broadcast updates the
 * alerts count, and a 90 or 270 degree rotation opens the player card unless the upgrade dialog is
 * showing.
 */
package com.ixbeto.teamstuff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Surface;
import android.widget.ScrollView;

import com.ixbeto.teamstuff.event.ClubsLoader;
import com.ixbeto.teamstuff.event.LoadingStateManager;
import com.ixbeto.teamstuff.event.MemberProfilesLoader;
import com.ixbeto.teamstuff.event.TeamsLoader;
import com.ixbeto.teamstuff.event.VersionLoader;
import com.ixbeto.teamstuff.model.Club;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.playercard.PlayerCardActivity;
import com.ixbeto.teamstuff.service.BackgroundSyncJobIntentService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ProfilesResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.VersionResponse;
import com.ixbeto.teamstuff.util.NetworkErrorHandler;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.dialogs.ProDialogs;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class TeamstuffMenuActivity extends DrawerActivity {
	private ProfileListAdapter adapter;

	/**
	 * Starts at 0 and is reset only in onRefresh, so the first four loads after onCreate also
	 * trigger onRefreshComplete and refresh.
	 */
	private int numCompletedCallbacks = 0;
	/**
	 * Must equal the number of listeners that call incrementCompletedLoadables, which is four:
	 * version, clubs, teams and profiles.
	 */
	private static int NUM_LOADER_CALLBACKS = 4;

	private void incrementCompletedLoadables() {
		numCompletedCallbacks++;

		// All loaders have reported back, so finish the drawer's refresh
		if (numCompletedCallbacks >= NUM_LOADER_CALLBACKS) {
			// The check is >=, so every report after the fourth, such as a retry after an error,
			// runs onRefreshComplete and refresh again.
			drawerList.onRefreshComplete();
			// The adapter's lists changed, so the rows are built again.
			drawerList.refresh();
		}
	}

	private Loader.OnLoadCompleteListener versionLoaderCallback = new Loader.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(Loader loader, Object data) {
			handleLoadComplete(loader, (ServiceResponse<VersionResponse>) data);
		}

		public void handleLoadComplete(Loader<ServiceResponse<VersionResponse>> loader, ServiceResponse<VersionResponse> response) {
			// Errors from the version loader are not passed to NetworkErrorHandler; they are only
			// counted. A successful result marks the adapter pro when the version is current, and
			// an out-of-date version also gets the out-of-date text through setAvatarUrl.
			if (response.error == null && response.result != null) {
				VersionResponse result = response.result;
				adapter.setPro(!result.outOfDate);

				if (result.outOfDate) {
					adapter.setAvatarUrl(lang.getString(R.string.version_out_of_date));
				}
			}

			incrementCompletedLoadables();
		}
	};

	protected LoaderManager.LoaderCallbacks<ServiceResponse<VersionResponse>> versionLoader = new LoaderManager.LoaderCallbacks<ServiceResponse<VersionResponse>>() {
		@Override
		public void onLoadFinished(Loader<ServiceResponse<VersionResponse>> loader, ServiceResponse<VersionResponse> data) {
			handleLoadFinished(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<ServiceResponse<VersionResponse>> loader) {
		}

		@Override
		public Loader<ServiceResponse<VersionResponse>> onCreateLoader(int id, Bundle args) {
			// The loader skips its cache only when args carry refresh_cache set to true, and
			// initLoader in onCreate passes null, so the first load may come from cache.
			boolean ignoreCache = (args != null && args.getBoolean("refresh_cache"));
			return new VersionLoader(TeamstuffMenuActivity.this, ignoreCache);
		}

		public void handleLoadFinished(Loader<ServiceResponse<VersionResponse>> loader, ServiceResponse<VersionResponse> response) {
			loaderCallbackHandler.notifyLoadComplete(loader, response);
		}
	};

	private Loader.OnLoadCompleteListener clubsLoaderCallback = new Loader.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(Loader loader, Object data) {
			handleLoadComplete(loader, (ServiceResponse<Club[]>) data);
		}

		public void handleLoadComplete(Loader<ServiceResponse<Club[]>> loader, ServiceResponse<Club[]> response) {
			// On error, the retry Runnable reloads only the clubs loader (id 2), and the failed
			// attempt still counts toward the four.
			if (response.error != null) {
				NetworkErrorHandler.INSTANCE.handleError(TeamstuffMenuActivity.this, response.error, new Runnable() {
					@Override
					public void run() {
						refresh(2, clubsLoader);
					}
				});
			} else if (response.result != null) {
				Club[] result = response.result;
				// The array is copied into a new ArrayList before it goes to the adapter.
				adapter.setClubItems(new ArrayList<Club>(Arrays.asList(result)));
			}

			incrementCompletedLoadables();
		}
	};

	protected LoaderManager.LoaderCallbacks<ServiceResponse<Club[]>> clubsLoader = new LoaderManager.LoaderCallbacks<ServiceResponse<Club[]>>() {
		@Override
		public void onLoadFinished(Loader<ServiceResponse<Club[]>> loader, ServiceResponse<Club[]> data) {
			handleLoadFinished(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<ServiceResponse<Club[]>> loader) {
		}

		@Override
		public Loader<ServiceResponse<Club[]>> onCreateLoader(int id, Bundle args) {
			boolean ignoreCache = (args != null && args.getBoolean("refresh_cache"));
			return new ClubsLoader(TeamstuffMenuActivity.this, ignoreCache);
		}

		public void handleLoadFinished(Loader<ServiceResponse<Club[]>> loader, ServiceResponse<Club[]> result) {
			loaderCallbackHandler.notifyLoadComplete(loader, result);
		}
	};

	private Loader.OnLoadCompleteListener teamsLoaderCallback = new Loader.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(Loader loader, Object data) {
			handleLoadComplete(loader, (ServiceResponse<TeamsResponse>) data);
		}

		public void handleLoadComplete(Loader<ServiceResponse<TeamsResponse>> loader, ServiceResponse<TeamsResponse> response) {
			if (response.error != null) {
				NetworkErrorHandler.INSTANCE.handleError(TeamstuffMenuActivity.this, response.error, new Runnable() {
					@Override
					public void run() {
						refresh(1, teamsLoader);
					}
				});
			} else if (response.result != null) {
				TeamsResponse result = response.result;
				adapter.setTeamItems(result.teams);
			}

			incrementCompletedLoadables();
		}
	};

	protected LoaderManager.LoaderCallbacks<ServiceResponse<TeamsResponse>> teamsLoader = new LoaderManager.LoaderCallbacks<ServiceResponse<TeamsResponse>>() {
		@Override
		public void onLoadFinished(Loader<ServiceResponse<TeamsResponse>> loader, ServiceResponse<TeamsResponse> data) {
			handleLoadFinished(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<ServiceResponse<TeamsResponse>> loader) {
		}

		@Override
		public Loader<ServiceResponse<TeamsResponse>> onCreateLoader(int id, Bundle args) {
			boolean ignoreCache = (args != null && args.getBoolean("refresh_cache"));
			return new TeamsLoader(TeamstuffMenuActivity.this, ignoreCache);
		}

		public void handleLoadFinished(Loader<ServiceResponse<TeamsResponse>> loader, ServiceResponse<TeamsResponse> response) {
			loaderCallbackHandler.notifyLoadComplete(loader, response);
		}
	};

	private Loader.OnLoadCompleteListener profilesLoaderCallback = new Loader.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(Loader loader, Object data) {
			handleLoadComplete(loader, (ServiceResponse<ProfilesResponse>) data);
		}

		public void handleLoadComplete(Loader<ServiceResponse<ProfilesResponse>> loader, ServiceResponse<ProfilesResponse> response) {
			if (response.error != null) {
				NetworkErrorHandler.INSTANCE.handleError(TeamstuffMenuActivity.this, response.error, new Runnable() {
					@Override
					public void run() {
						refresh(3, profilesLoader);
					}
				});
			} else if (response.result != null) {
				ProfilesResponse result = response.result;
				// The members come from the map's values, so their order is the map's iteration
				// order.
				ArrayList<Member> members = new ArrayList<Member>(result.members.values());
				adapter.setProfileItems(members);
			}

			incrementCompletedLoadables();
		}
	};

	protected LoaderManager.LoaderCallbacks<ServiceResponse<ProfilesResponse>> profilesLoader = new LoaderManager.LoaderCallbacks<ServiceResponse<ProfilesResponse>>() {
		@Override
		public void onLoadFinished(Loader<ServiceResponse<ProfilesResponse>> loader, ServiceResponse<ProfilesResponse> data) {
			handleLoadFinished(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<ServiceResponse<ProfilesResponse>> loader) {
		}

		@Override
		public Loader<ServiceResponse<ProfilesResponse>> onCreateLoader(int id, Bundle args) {
			boolean ignoreCache = (args != null && args.getBoolean("refresh_cache"));
			return new MemberProfilesLoader(TeamstuffMenuActivity.this, ignoreCache);
		}

		public void handleLoadFinished(Loader<ServiceResponse<ProfilesResponse>> loader, ServiceResponse<ProfilesResponse> response) {
			loaderCallbackHandler.notifyLoadComplete(loader, response);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new ProfileListAdapter(this);
		// An empty string stands in for a missing email so the logout title is never null.
		String email = prefs.getCredentials().email != null ? prefs.getCredentials().email : "";
		adapter.setLogoutTitle(email);
		// The version label is a string literal here, not read from the package.
		adapter.setVersionName("3.16.2");
		adapter.setViewMode(prefs.getNotifications());
		drawerList.setAdapter(adapter);
		drawerList.setFilterTouchEvents(true);

		// The manager and its listeners are set up before initLoader, because initLoader can
		// deliver a result that is already loaded straight away.
		loaderCallbackHandler = new LoadingStateManager();
		drawerList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The counter is cleared before the four reloads so that their four reports close
				// this refresh; the schedule sync below is not counted.
				numCompletedCallbacks = 0;
				refresh(1, teamsLoader);
				refresh(2, clubsLoader);
				refresh(3, profilesLoader);
				refresh(8, versionLoader);
				forceRefreshScheduleActivityEvents();
			}
		});

		// These ids must match the ones used by initLoader and onRefresh, or results reach no
		// listener.
		loaderCallbackHandler.addListener(2, clubsLoaderCallback);
		loaderCallbackHandler.addListener(1, teamsLoaderCallback);
		loaderCallbackHandler.addListener(3, profilesLoaderCallback);
		loaderCallbackHandler.addListener(8, versionLoaderCallback);

		getSupportLoaderManager().initLoader(2, null, clubsLoader);
		getSupportLoaderManager().initLoader(1, null, teamsLoader);
		getSupportLoaderManager().initLoader(3, null, profilesLoader);
		getSupportLoaderManager().initLoader(8, null, versionLoader);
	}


	@Override
	protected void onStart() {
		// Registered in onStart and unregistered in onStop, so the alert count updates only while
		// the activity is started.
		LocalBroadcastManager
				.getInstance(TeamstuffMenuActivity.this)
				.registerReceiver(onBroadcastUpdateDrawerNotifications, new IntentFilter("ACTION_NOTIFICATIONS_COMPLETE"));

		super.onStart();
	}

	private BroadcastReceiver onBroadcastUpdateDrawerNotifications = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as 0 alerts.
			int alertsCount = intent.getIntExtra("EXTRA_NOTIFICATIONS", 0);
			adapter.resetViewMode(alertsCount);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Rotation is measured from the display's natural orientation, so on a phone 90 and 270
		// mean landscape.
		if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90
			|| getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
			startPlayerCardActivity();
		}
	}

	/**
	 * Unregistered on every stop, as onStart registers on every start; the unregister in
	 * onDestroy then finds nothing to remove.
	 */
	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(TeamstuffMenuActivity.this).unregisterReceiver(onBroadcastUpdateDrawerNotifications);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(TeamstuffMenuActivity.this).unregisterReceiver(onBroadcastUpdateDrawerNotifications);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// This repeats the onResume check for rotations the activity handles itself without being
		// recreated.
		if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90
				|| getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
			startPlayerCardActivity();
		}
	}

	protected void forceRefreshScheduleActivityEvents() {
		// Queues the schedule-refresh action on the background sync JobIntentService instead of
		// running it on this thread.
		Intent intent = new Intent(this, BackgroundSyncJobIntentService.class);
		intent.setAction(BackgroundSyncJobIntentService.Companion.getACTION_SCHEDULE_REFRESH());
		BackgroundSyncJobIntentService.Companion.enqueueWork(this, intent);
	}

	@Override
	protected int getMenuContainer() {
		return R.layout.menu_container;
	}

	protected void startPlayerCardActivity() {
		// Only open the player card while the pro dialog isn't showing
		ProDialogs dialog = (ProDialogs) getSupportFragmentManager()
				.findFragmentByTag(TeamstuffUtilsKt.getClassName(ProDialogs.Companion));
		// The lookup uses the same ProDialogs class-name tag that AccountNavViewHolder shows the
		// dialog under, and a missing or hidden dialog lets the player card open.
		if (dialog == null || !dialog.isVisible()) {
			startActivity(new Intent(this, PlayerCardActivity.class));
		}
	}
}
