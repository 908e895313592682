/*
 * Accepts a team invitation carried in the launching intent and then moves the user on to the team
 * profiles screen. onCreate reads the invitation and closes the screen if there is none.
 * acceptInvitation lets the subclass write the chosen role into the invitation, then sends it. On
 * success it clears the profile, team and alert caches and fetches the member profiles. It then
 * keeps only the new children and the current user, hands a click action to the subclass and
 * schedules an automatic move to the profiles screen. Subclasses provide the view hooks for
 * posting, cancelling and clicking.
 */
package com.ixbeto.teamstuff.teams.join;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.helper.TeamstuffService;
import com.ixbeto.teamstuff.service.resources.MemberProfileService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.JoinTeamResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.NewChild;
import com.ixbeto.teamstuff.service.response.teamstuff.ProfilesResponse;
import com.ixbeto.teamstuff.teams.join.profile.TeamProfileActivity;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.util.Preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseJoinTeamActivity extends TeamstuffMenuActivity {

    /**
     * Read from the "EXTRA_INVITATION_DATA" extra; subclasses change its member type in place
     * before it is sent.
     */
    private TeamInvitation invitation;
    /**
     * The pending automatic move to the profiles screen; finish cancels it so it cannot fire after
     * the screen has closed.
     */
    private Runnable dismissRunnable;
    /**
     * Lazily created map from view id to view, filled by findCachedView.
     */
    private HashMap viewCache;

    public static final BaseJoinTeamActivity.Companion Companion;

    // Delay before the team profiles screen opens on its own after joining.
    private static long DELAY_MS;

    /**
     * Static bridge so the anonymous callbacks can reach the private onJoinSuccess.
     */
    public static final void handleJoinSuccess(BaseJoinTeamActivity activity, JoinTeamResponse response) {
        activity.onJoinSuccess(response);
    }

    /**
     * Static bridge so the click listener and runnable can reach the private openTeamProfile.
     */
    public static final void openTeamProfiles(BaseJoinTeamActivity activity, ArrayList profileList) {
        activity.openTeamProfile(profileList);
    }

    protected final TeamInvitation getInvitation() {
        return this.invitation;
    }

    protected final void setInvitation(TeamInvitation invitation) {
        this.invitation = invitation;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        // Both fields are assigned before super.onCreate, so any use of them inside the
        // superclass's onCreate already sees these values.
        this.menuAvailable = false;
        AsyncProgressDialog dialog = new AsyncProgressDialog((Context) this);
        this.progressDialog = dialog;
        super.onCreate(saveInstanceState);
        TeamInvitation invitationExtra;
        Intent intent = this.getIntent();
        if (intent != null) {
            invitationExtra = (TeamInvitation) intent.getParcelableExtra("EXTRA_INVITATION_DATA");
        } else {
            invitationExtra = null;
        }

        this.invitation = invitationExtra;
        // With no invitation there is nothing to accept, so the screen closes at once.
        if (this.invitation == null) {
            this.finish();
        }
    }

    @Override
    public void finish() {
        // Cancel the scheduled move first; otherwise it could still start the profiles screen
        // after this one is gone.
        this.removeCallback(this.dismissRunnable);
        super.finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom);
    }

    /**
     * Subclass hook: write the selected role into the invitation and return the invitation to
     * send.
     */
    protected abstract TeamInvitation applyMemberType();

    /**
     * Subclass hook that cancels a runnable posted through postCallback.
     */
    protected abstract void removeCallback(Runnable dismissRunnable);

    /**
     * Subclass hook that runs the runnable after the given delay in milliseconds.
     */
    protected abstract void postCallback(Runnable dismissRunnable, long delay);

    /**
     * The role must be applied before the request is built, so the request carries the user's
     * choice.
     */
    protected final void acceptInvitation() {
        TeamInvitation invite = this.applyMemberType();
        this.sendAcceptRequest(invite);
    }

    private final void sendAcceptRequest(TeamInvitation invite) {
        // The dialog stays up through the follow-up profile fetch and is dismissed when that fetch
        // answers, or in onFailure here.
        this.showProgressDialog(R.string.saving);
        TeamstuffCallback callback = (TeamstuffCallback) (new TeamstuffCallback<JoinTeamResponse>() {
            @Override
            public void onSuccess(ServiceResponse<JoinTeamResponse> response) {
                BaseJoinTeamActivity.handleJoinSuccess(BaseJoinTeamActivity.this, response.result);
                TeamstuffService.refreshCache((Context) BaseJoinTeamActivity.this);
            }

            @Override
            public void onFailure(ServiceResponse<JoinTeamResponse> response) {
                // A successful response whose result has errors shows the duplicate-child message;
                // any other failure shows the generic accept error.
                if (response.isOkWithResult() && response.result.hasErrors()) {
                    ToastHelper.showShortToast((Context) BaseJoinTeamActivity.this, R.string.duplicate_child_error, new Object[0]);
                } else {
                    ToastHelper.showShortToast((Context) BaseJoinTeamActivity.this, R.string.accept_invitation_failed, new Object[0]);
                }

                BaseJoinTeamActivity.this.dismissProgressDialog();
            }

            @Override
            public void onResponse(ServiceResponse<JoinTeamResponse> response) {
                // A response that carries errors counts as a failure.
                if (response.isOkWithResult() && response.result.hasErrors()) {
                    this.onFailure(response);
                } else {
                    // Responses without result errors go to the default handling.
                    super.onResponse(response);
                }

            }
        });
        TeamstuffService.acceptTeamInvitation((Context) this, invite, callback);
    }

    private final void onJoinSuccess(final JoinTeamResponse joinResponse) {
        // Profiles, teams and alerts change once the user joins, so their cached copies are
        // dropped before anything reloads them.
        HttpCacheService.clearByTag((Context) this, HttpCacheService.CACHE_TAG_PROFILES);
        HttpCacheService.clearByTag((Context) this, HttpCacheService.CACHE_TAG_TEAMS);
        HttpCacheService.clearByTag((Context) this, HttpCacheService.CACHE_TAG_ALERTS);
        Preferences preferences = Preferences.getInstance((Context) this);
        String currentProfileId = preferences.getCredentials().id;
        TeamstuffCallback callback = (TeamstuffCallback) (new TeamstuffCallback<ProfilesResponse>() {
            @Override
            public void onFailure(ServiceResponse<ProfilesResponse> response) {
                // On failure the list is null and openProfile is false, so the join button only
                // closes the screen and the result is RESULT_CANCELED.
                BaseJoinTeamActivity.this.scheduleProfileNavigation((Map) null, (List) null, false);
                BaseJoinTeamActivity.this.setResult(RESULT_CANCELED);
            }

            @Override
            public void onSuccess(ServiceResponse<ProfilesResponse> response) {
                BaseJoinTeamActivity activity = BaseJoinTeamActivity.this;
                Map<String, Member> members;
                ProfilesResponse result;
                if (response != null && (result = response.result) != null) {
                    members = result.members;
                } else {
                    members = null;
                }

                // New child ids are turned into strings to match the member map keys, e.g. ids 12
                // and 15 become "12" and "15".
                List<NewChild> newChildren = joinResponse.getNewChildren();
                List<String> newProfileIds;
                if (newChildren != null) {
                    List<String> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(newChildren, 10));
                    for (NewChild child : newChildren) {
                        ids.add(String.valueOf(child.getId()));
                    }

                    newProfileIds = ids;
                } else {
                    newProfileIds = null;
                }

                activity.scheduleProfileNavigation(members, newProfileIds, true);
                BaseJoinTeamActivity.this.setResult(RESULT_OK);
            }

            @Override
            public void onResponse(ServiceResponse<ProfilesResponse> response) {
                super.onResponse(response);
                // Runs after the default response handling, so the progress dialog is dismissed
                // whatever the outcome.
                BaseJoinTeamActivity.this.dismissProgressDialog();
            }
        });
        MemberProfileService.getMemberProfiles((Context) this, currentProfileId, true, callback);
    }

    private final void scheduleProfileNavigation(final Map<String, Member> members, final List<String> newProfileIds, final boolean openProfile) {
        Preferences preferences = Preferences.getInstance((Context) this);
        final String currentProfileId = preferences.getCredentials().id;
        final ArrayList<Member> profileList;
        if (members != null) {
            LinkedHashMap<String, Member> filtered = new LinkedHashMap<>();
            for (Map.Entry<String, Member> entry : members.entrySet()) {
                String key = entry.getKey();
                // Keep only the newly added profiles and the current user's own profile.
                boolean keep;
                // Example: keys "7", "12", "20", new ids ["12"], current user "7" keeps "7" and
                // "12" and drops "20"; with null new ids only the current user is kept.
                if ((newProfileIds != null ? !CollectionsKt.contains(newProfileIds, key) : true) && !Intrinsics.areEqual((Object) key, (Object) currentProfileId)) {
                    keep = false;
                } else {
                    keep = true;
                }

                if (keep) {
                    filtered.put(entry.getKey(), entry.getValue());
                }
            }

            Collection<Member> values = filtered.values();
            if (values != null) {
                // Copied into an ArrayList because the intent extra for the profiles screen takes
                // an ArrayList; the LinkedHashMap keeps the source map's order.
                profileList = CollectionsKt.toCollection(values, new ArrayList<Member>());
            } else {
                profileList = null;
            }
        } else {
            profileList = null;
        }

        // If openProfile is true, a tap opens the profiles screen now; if it is false, a tap only
        // closes this screen.
        this.setJoinClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (openProfile) {
                    BaseJoinTeamActivity.openTeamProfiles(BaseJoinTeamActivity.this, profileList);
                } else {
                    BaseJoinTeamActivity.this.finish();
                }

            }
        }));
        // Whatever openProfile is, the profiles screen opens by itself after DELAY_MS, even with a
        // null list.
        this.dismissRunnable = (Runnable) (new Runnable() {
            @Override
            public final void run() {
                BaseJoinTeamActivity.openTeamProfiles(BaseJoinTeamActivity.this, profileList);
            }
        });
        this.postCallback(this.dismissRunnable, DELAY_MS);
    }

    protected abstract void setJoinClickListener(View.OnClickListener newButtonClickEvent);

    private final void openTeamProfile(ArrayList<Member> profileList) {
        Intent intent = new Intent((Context) this, TeamProfileActivity.class);
        String extraKey = TeamProfileActivity.Companion.getProfileExtraKey();
        // profileList may be null when the profile fetch failed.
        intent.putParcelableArrayListExtra(extraKey, profileList);
        this.startActivity(intent);
        // finish also cancels dismissRunnable, so a tap that gets here first stops the delayed
        // open from starting a second profiles screen.
        this.finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The first lookup of an id calls findViewById and stores the result; a stored null counts as
     * a miss and is looked up again.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    static {
        Companion = new Companion((DefaultConstructorMarker) null);
        // Three seconds before the automatic move to the profiles screen.
        DELAY_MS = 3000L;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
