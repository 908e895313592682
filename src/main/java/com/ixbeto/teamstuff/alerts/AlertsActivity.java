/*
 * Shows pending alerts in one list: team invitations, games, club events, teams with message
 * alerts, and club messages grouped by club. Each resume restarts loader 4, and its result goes
 * through loaderCallbackHandler to onLoadComplete. On error, onLoadComplete shows a no-connection
 * text with a retry; on success, it wraps every model in an AlertItem with its own view factory
 * and refills AlertsAdapter. AlertsAdapter lets each item's factory build its row and recycles a
 * row only for a matching view type. onRefresh, request code 6030 and the retry all reload through
 * refresh(4, this).
 */
package com.ixbeto.teamstuff.alerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.ixbeto.teamstuff.ProfileListAdapter;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.event.AlertsLoader;
import com.ixbeto.teamstuff.model.ClubMessage;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.model.data.ClubEvent;
import com.ixbeto.teamstuff.model.data.Game;
import com.ixbeto.teamstuff.model.ui.ClubMessageGroup;
import com.ixbeto.teamstuff.service.NotificationAlertsHelper;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.AlertsResponse;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.NetworkErrorHandler;
import com.ixbeto.teamstuff.util.SwipeRefreshHelper;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertsActivity extends TeamstuffMenuActivity implements LoaderManager.LoaderCallbacks<ServiceResponse<AlertsResponse>>, Loader.OnLoadCompleteListener<ServiceResponse<AlertsResponse>> {
    
    /**
     * Child indexes of alerts_switcher: LOADING from creation until the first load completes, and
     * FINISHED_LOADING after every completed load, whether it succeeded or failed.
     */
    private static final int LOADING = 0;
    private static final int FINISHED_LOADING = 1;
    /**
     * Only teams whose alerts list contains exactly this string produce a team-messages row.
     */
    private static final String TEAM_MESSAGE_ALERT_TYPE = "messages";
    /**
     * Key of the view-type tag that AlertsAdapter sets on each row and checks before reusing one.
     */
    private static final Integer VIEW_TYPE_TAG = -1;
	
    private ViewSwitcher loadingSwitcher;
    protected AlertsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(lang.getString(R.string.alerts));
		setContentView(R.layout.alerts);
        setMenuItemSelected(ProfileListAdapter.Companion.getTypeStatus());
		
        loadingSwitcher = (ViewSwitcher) findViewById(R.id.alerts_switcher);
        loadingSwitcher.setDisplayedChild(LOADING);
        progressDialog = new com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog(this);
        SwipeRefreshLayout emptyPtrLayout = (SwipeRefreshLayout)findViewById(android.R.id.empty);
        TRTextView emptyText = (TRTextView)findViewById(R.id.empty_text);
        SwipeRefreshLayout ptrLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        adapter = new AlertsAdapter(this);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setSelector(android.R.color.transparent);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);
        // With both swipe layouts present, swipe refresh is attached to the list and to the empty
        // view, and the helper is also registered with loaderCallbackHandler for loader 4.
        // Otherwise the plain empty text becomes the empty view and no swipe refresh is attached.
        if (ptrLayout != null && emptyPtrLayout != null) {
            ptrHelper = SwipeRefreshHelper.attach(this, ptrLayout, emptyPtrLayout);
            listView.setEmptyView(emptyPtrLayout);
            loaderCallbackHandler.addListener(4, ptrHelper);
        } else if (emptyText != null) {
            listView.setEmptyView(emptyText);
        }
        // Registers this activity for loader 4 as well; its onLoadComplete is the
        // Loader.OnLoadCompleteListener callback that fills the list.
        loaderCallbackHandler.addListener(4, this);
        
        // Drawer notifications are cleared here and in onRefresh, but not on resume.
        NotificationAlertsHelper.clearDrawerNotifications(this);
	}
    
    @Override
	protected void onResume() {
		super.onResume();
        // Each resume throws away loader 4 and builds a new AlertsLoader with null args.
        // onCreateLoader therefore passes false for refresh_cache, and the list reloads whenever
        // the screen returns.
        getSupportLoaderManager().destroyLoader(4);
        getSupportLoaderManager().restartLoader(4, null, this);
        AnalyticsTracker.INSTANCE.trackScreen("Alerts", getApplicationContext());
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request code 6030 reloads; any other code is ignored, and resultCode is never
		// checked.
		switch (requestCode) {
            case 6030:
                refresh(4, this);
                break;
		}
	}
	
	public void setEmptyText(int resId){
		TRTextView emptyText = (TRTextView)findViewById(R.id.empty_text);
		emptyText.setFormattedText(resId);
	}
    
    /**
     * Gives each invitation its own TeamInviteAlertView; a null list yields an empty list rather
     * than an error.
     */
    private ArrayList<AlertItem<TeamInvitation>> wrapInvitations(List<TeamInvitation> invitations) {
        ArrayList<AlertItem<TeamInvitation>> finalInvitations = new ArrayList<AlertItem<TeamInvitation>>();
        
        if (invitations != null) {
            for (TeamInvitation alert: invitations) {
                finalInvitations.add(new AlertItem<TeamInvitation>(alert, new TeamInviteAlertView(this)));
            }
        }
        
        return finalInvitations;
    }
    
    /**
     * Buckets messages by clubId and orders the buckets newest-first by their latest message.
     * clubMessages must not be null. Every bucket holds at least one message, so Collections.min
     * has something to pick.
     */
    private Collection<ClubMessageGroup> groupClubMessages(Collection<ClubMessage> clubMessages) {
        List<ClubMessageGroup> allGroups = new ArrayList<ClubMessageGroup>();
        // One group per clubId: messages from clubs A, B, A give group A with two messages and
        // group B with one. HashMap order is arbitrary, so the sort below sets the final order.
        Map<String, ClubMessageGroup> groups = new HashMap<String, ClubMessageGroup>();
        
        for (ClubMessage message: clubMessages) {
            if (groups.containsKey(message.clubId)) {
                groups.get(message.clubId).messages.add(message);
            }
            else {
                List<ClubMessage> temp = new ArrayList<ClubMessage>();
                temp.add(message);
                groups.put(message.clubId, new ClubMessageGroup(message.clubId, message.clubName, temp));
            }
        }
        
        for (ClubMessageGroup group: groups.values()) {
            allGroups.add(group);
        }
        
        Collections.sort(allGroups, new Comparator<ClubMessageGroup>() {
            @Override
            public int compare(ClubMessageGroup lhs, ClubMessageGroup rhs) {
                return compareLatestMessage(lhs, rhs);
            }
        
            public int compareLatestMessage(ClubMessageGroup one, ClubMessageGroup two) {
            if ((one.messages == null) || (two.messages == null)) {
                return 0;
            }
          
            // A group's date is the createdAt of whichever of its messages ClubMessageComparator
            // ranks lowest.
            ClubMessage.ClubMessageComparator messageComparator = new ClubMessage.ClubMessageComparator();
            ClubMessage m1 = Collections.min(one.messages, messageComparator);
            Date d1 = (m1 != null) ? m1.createdAt : null;
            ClubMessage m2 = Collections.min(two.messages, messageComparator);
            Date d2 = (m2 != null) ? m2.createdAt : null;
        
            // A null message list or a null date makes the pair compare equal instead of throwing.
            if ((d1 == null) || (d2 == null)) {
                return 0;
            }
          
              // The arguments are reversed, so later dates sort first: a group dated the 10th
              // precedes one dated the 3rd.
              return d2.compareTo(d1);
            }
        });
        
        return allGroups;
    }
    
    /**
     * Creates one ClubMessageGroupAlertFactory per group and keeps the sorted order; messageGroups
     * must not be null.
     */
    private Collection<AlertItem> wrapClubMessageGroups(Collection<ClubMessageGroup> messageGroups) {
        Collection<AlertItem> allGroups = new ArrayList<AlertItem>();
        
        for (ClubMessageGroup group: messageGroups) {
            allGroups.add(new AlertItem<ClubMessageGroup>(group, new ClubMessageGroupAlertFactory(this)));
        }
        
        return allGroups;
    }
    
    /**
     * Neither teams nor any team's alerts may be null. A team yields one item per "messages" entry
     * in its alerts, and only when team.messages is non-null, so alerts [messages, messages] give
     * two rows for the same team.
     */
    private Collection<AlertItem> wrapTeamsWithMessages(Collection<Team> teams) {
        Collection<AlertItem> finalTeams = new ArrayList<AlertItem>();
        
        for (Team team: teams) {
            for (String alert: team.alerts) {
                if (TEAM_MESSAGE_ALERT_TYPE.equals(alert)) {
                    if (team.messages != null) {
                        finalTeams.add(new AlertItem<Team>(team, new TeamMessagesAlertView(this)));
                    }
                }
            }
        }
        
        return finalTeams;
    }
    
    /**
     * Unlike invitations and club events, games must not be null here.
     */
    private Collection<AlertItem> wrapGames(Collection<Game> games) {
        Collection<AlertItem> finalGames = new ArrayList<AlertItem>();
        
        for (Game alert: games) {
            finalGames.add(new AlertItem<Game>(alert, new GameAlertView(this)));
        }
        
        return finalGames;
    }
    
    /**
     * Tolerates null like wrapInvitations; each event gets its own ClubEventAlertFactory, and so
     * its own countdownTimer field.
     */
    private Collection<AlertItem> wrapClubEvents(Collection<ClubEvent> clubEvents) {
        Collection<AlertItem> finalClubEvents = new ArrayList<AlertItem>();
        
        if (clubEvents != null) {
            for (ClubEvent event: clubEvents) {
                finalClubEvents.add(new AlertItem<ClubEvent>(event, new ClubEventAlertFactory(this)));
            }
        }
        
        return finalClubEvents;
    }
    
    @Override
    public Loader<ServiceResponse<AlertsResponse>> onCreateLoader(int arg0, Bundle args) {
        // The loader id is ignored. AlertsLoader gets true only when args carry refresh_cache set
        // to true; null args, as after onResume, give false.
        return new AlertsLoader(this, (args != null) && args.getBoolean("refresh_cache", false));
    }

    @Override
    public void onLoadFinished(Loader<ServiceResponse<AlertsResponse>> loader, ServiceResponse<AlertsResponse> data) {
        // The result is passed to loaderCallbackHandler, where this activity is registered for
        // loader 4, along with the swipe helper when one is attached.
        loaderCallbackHandler.notifyLoadComplete(loader, data);
    }

    @Override
    public void onLoadComplete(Loader<ServiceResponse<AlertsResponse>> loader, ServiceResponse<AlertsResponse> response) {
        // A null error is taken as success, and result is then read without a null check.
        if (response.error != null) {
            setEmptyText(R.string.no_connection);
            // The retry Runnable given to NetworkErrorHandler reloads loader 4 the same way
            // pull-to-refresh does.
            NetworkErrorHandler.INSTANCE.handleError(this, response.error, new Runnable() {
                @Override
                public void run() {
                    refresh(4, AlertsActivity.this);
                }
            });
        }
        else {
            // The add order fixes the list order: invitations, games, club events, team messages,
            // then club message groups in their sorted order.
            List<AlertItem> allAlerts = new ArrayList<AlertItem>();
        
            allAlerts.addAll(wrapInvitations(response.result.pendingInviteAlerts));
            allAlerts.addAll(wrapGames(response.result.gameAlerts));
            allAlerts.addAll(wrapClubEvents(response.result.clubEventAlerts));
            allAlerts.addAll(wrapTeamsWithMessages(response.result.teamAlerts));
            allAlerts.addAll(wrapClubMessageGroups(groupClubMessages(response.result.clubAlerts)));
            
            setAlerts(allAlerts);
            // The no-alerts text is set even when alerts exist; the ListView shows its empty view
            // only while the adapter has no items.
            setEmptyText(R.string.no_alerts);
        }
        
		// Both branches end here, so setRefreshing(false) is reached after errors too.
		loadingSwitcher.setDisplayedChild(FINISHED_LOADING);
        setRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader<ServiceResponse<AlertsResponse>> loader) {
    }

	@Override
	public void onRefresh() {
	    NotificationAlertsHelper.clearDrawerNotifications(this);
        refresh(4, this);
	}
    
    /**
     * Change notifications stay off while clearing and adding, so the ListView is told only once;
     * a null list just empties the adapter. Example: replacing 5 old items with 3 new ones gives
     * one notifyDataSetChanged rather than 4.
     */
    public void setAlerts(List<AlertItem> alerts) {
        adapter.setNotifyOnChange(false);
        adapter.clear();
        if (alerts != null) {
            for (AlertItem item: alerts) {
                adapter.add(item);
            }
        }
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
    }
    
    protected final class AlertsAdapter extends ArrayAdapter<AlertItem<Alert>> {
        public AlertsAdapter(Context context){
            // Resource id -1 is never inflated by ArrayAdapter because getView is overridden;
            // every row comes from the item's factory.
            super(context, -1);
        }
    
        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            AlertItem<Alert> item = getItem(position);
            Object viewType = ((AlertViewFactory<Alert>) item.factory).getViewType();
            // A recycled row is passed on only if its tag equals this view type; otherwise the
            // factory gets null and inflates a new row. Every row leaves here tagged, so recycled
            // rows always carry a tag. Example: a club event row offered for a message group is
            // dropped.
            convertView = item.factory.createView(position, item, (convertView == null || !convertView.getTag(VIEW_TYPE_TAG).equals(viewType)) ? null : convertView);
            convertView.setTag(VIEW_TYPE_TAG, viewType);
            if (position == getCount() - 1) {
                ViewHelpers.hideBlackLine(convertView);
            }
            return convertView;
        }
    }
}
