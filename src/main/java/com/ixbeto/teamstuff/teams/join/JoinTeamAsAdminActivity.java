/*
 * Lets an invited user join a team as coach, manager or both. populateTeam shows the team photo
 * and name, wires the three role buttons and the join button, and preselects a role from the
 * invitation. updateSelector redraws the buttons from the three flags. Join calls
 * acceptInvitation, and applyMemberType writes the chosen flag into the invitation. After a
 * successful join, setJoinClickListener plays the button's success animation, shows a welcome with
 * the user's nickname, and then gives the join button its new click action. The base class's
 * delayed callbacks are posted on and removed from the join button.
 */
package com.ixbeto.teamstuff.teams.join;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile;
import com.ixbeto.teamstuff.ui.AnimatedSuccessButton;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.PhotoView;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.util.HashMap;

public final class JoinTeamAsAdminActivity extends BaseJoinTeamActivity {

    /**
     * The three role flags; each button toggles its own flag, and applyMemberType checks coach,
     * then manager, then both.
     */
    private boolean isCoach;
    private boolean isManager;
    private boolean isCoachManager;
    /**
     * This class's own view cache, used by its findCachedView override.
     */
    private HashMap viewCache;

    /**
     * Static accessors through which the anonymous click listeners read and write the role flags
     * and reach prefs and updateSelector.
     */
    public static final boolean getCoach(JoinTeamAsAdminActivity self) {
        return self.isCoach;
    }

    public static final void setCoach(JoinTeamAsAdminActivity self, boolean coach) {
        self.isCoach = coach;
    }

    public static final boolean getManager(JoinTeamAsAdminActivity self) {
        return self.isManager;
    }

    public static final void setManager(JoinTeamAsAdminActivity self, boolean manager) {
        self.isManager = manager;
    }

    public static final boolean getCoachManager(JoinTeamAsAdminActivity self) {
        return self.isCoachManager;
    }

    public static final void setCoachManager(JoinTeamAsAdminActivity self, boolean coachManager) {
        self.isCoachManager = coachManager;
    }

    public static final Preferences getPrefs(JoinTeamAsAdminActivity self) {
        return self.prefs;
    }

    public static final void refreshSelector(JoinTeamAsAdminActivity self) {
        self.updateSelector();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read again and stored through setInvitation, closing the screen when it is missing, as
        // the base class does.
        TeamInvitation invitationExtra;
        Intent intent = this.getIntent();
        if (intent != null) {
            invitationExtra = (TeamInvitation) intent.getParcelableExtra("EXTRA_INVITATION_DATA");
        } else {
            invitationExtra = null;
        }

        this.setInvitation(invitationExtra);
        if (this.getInvitation() == null) {
            this.finish();
        }

        // The layout is set before populateTeam, because findCachedView looks the views up in this
        // layout.
        this.setContentView(R.layout.activity_join_team_admin);
        this.setTitle((CharSequence) lang.getString(R.string.join_team, new Object[0]));
        this.populateTeam();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is reported under "Join Team" each time it comes to the foreground.
        AnalyticsTracker.INSTANCE.trackScreen("Join Team", (Context) this);
    }

    @Override
    protected void postCallback(Runnable callback, long delayMs) {
        // Posting through the join button means removeCallback can cancel the same runnable on
        // that button.
        AnimatedSuccessButton joinButton = (AnimatedSuccessButton) this.findCachedView(R.id.joinTeamBtn);
        joinButton.postDelayed(callback, delayMs);
    }

    @Override
    protected void removeCallback(Runnable callback) {
        AnimatedSuccessButton joinButton = (AnimatedSuccessButton) this.findCachedView(R.id.joinTeamBtn);
        joinButton.removeCallbacks(callback);
    }

    private void populateTeam() {
        PhotoView teamPhoto = (PhotoView) this.findCachedView(R.id.teamPhoto);
        TeamInvitation photoInvitation = this.getInvitation();
        Team team = null;
        if (photoInvitation != null) {
            team = photoInvitation.team;
        }

        // The team goes in as the photo source; when there is no invitation, null is passed.
        teamPhoto.setImageSource((PhotoView.ImageSource) team);
        TextView teamName = (TextView) this.findCachedView(R.id.teamName);
        TeamInvitation nameInvitation = this.getInvitation();
        if (nameInvitation != null) {
            team = nameInvitation.team;
        } else {
            team = null;
        }

        String name;
        if (team != null) {
            name = team.name;
        } else {
            name = null;
        }

        teamName.setText((CharSequence) name);
        ((TRTextView) this.findCachedView(R.id.coachBtn)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // XOR with true flips the flag, e.g. false becomes true; each role button flips
                // only its own flag and then redraws.
                JoinTeamAsAdminActivity.setCoach(JoinTeamAsAdminActivity.this, isCoach ^ true);
                JoinTeamAsAdminActivity.refreshSelector(JoinTeamAsAdminActivity.this);
            }
        }));
        ((TRTextView) this.findCachedView(R.id.managerBtn)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                JoinTeamAsAdminActivity.setManager(JoinTeamAsAdminActivity.this, isManager ^ true);
                JoinTeamAsAdminActivity.refreshSelector(JoinTeamAsAdminActivity.this);
            }
        }));
        ((TRTextView) this.findCachedView(R.id.bothBtn)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                JoinTeamAsAdminActivity.setCoachManager(JoinTeamAsAdminActivity.this, isCoachManager ^ true);
                JoinTeamAsAdminActivity.refreshSelector(JoinTeamAsAdminActivity.this);
            }
        }));
        ((AnimatedSuccessButton) this.findCachedView(R.id.joinTeamBtn)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Sends the invitation with whichever role is selected.
                JoinTeamAsAdminActivity.this.acceptInvitation();
            }
        }));

        // Preselect the role from the invitation; anything unknown defaults to manager.
        String memberType;
        TeamInvitation invitation = this.getInvitation();
        if (invitation != null) {
            memberType = invitation.memberType;
        } else {
            memberType = null;
        }

        // Example: "player" or null matches none of the three, so the manager flag is set.
        if (Intrinsics.areEqual(memberType, "coach")) {
            this.isCoach = true;
        } else {
            invitation = this.getInvitation();
            if (invitation != null) {
                memberType = invitation.memberType;
            } else {
                memberType = null;
            }

            if (Intrinsics.areEqual(memberType, "manager")) {
                this.isManager = true;
            } else {
                TeamInvitation bothInvitation = this.getInvitation();
                String bothMemberType;
                if (bothInvitation != null) {
                    bothMemberType = bothInvitation.memberType;
                } else {
                    bothMemberType = null;
                }

                if (Intrinsics.areEqual(bothMemberType, "coach_and_manager")) {
                    this.isCoachManager = true;
                } else {
                    this.isManager = true;
                }
            }
        }

        // Draws the preselected role at once.
        this.updateSelector();
    }

    private void updateSelector() {
        boolean isSelected;
        // isSelected is true when any flag is set; it picks between the short role labels on a
        // checkable background and the longer labels on a transparent background for all three
        // buttons.
        if (!this.isCoach && !this.isManager && !this.isCoachManager) {
            isSelected = false;
        } else {
            isSelected = true;
        }

        ((TRTextView) this.findCachedView(R.id.coachBtn)).setFormattedText(isSelected ? R.string.join_team_im_the_coach : R.string.coach);
        ((TRTextView) this.findCachedView(R.id.managerBtn)).setFormattedText(isSelected ? R.string.join_team_im_the_manager : R.string.manager);
        ((TRTextView) this.findCachedView(R.id.bothBtn)).setFormattedText(isSelected ? R.string.join_team_im_the_coach_and_manager : R.string.both);
        ((TRTextView) this.findCachedView(R.id.coachBtn)).setBackgroundResource(isSelected ? R.color.transparent : R.drawable.item_darkgray_checkable);
        ((TRTextView) this.findCachedView(R.id.managerBtn)).setBackgroundResource(isSelected ? R.color.transparent : R.drawable.item_darkgray_checkable);
        ((TRTextView) this.findCachedView(R.id.bothBtn)).setBackgroundResource(!isSelected ? R.drawable.item_darkgray_checkable : R.color.transparent);

        // Once a role is picked, the roles that were not picked are hidden.
        TRTextView coachBtn = (TRTextView) this.findCachedView(R.id.coachBtn);
        // 8 is View.GONE and 0 is View.VISIBLE; with only isCoach set, coach stays visible while
        // manager and both are hidden.
        coachBtn.setVisibility(!this.isCoach && isSelected ? 8 : 0);
        TRTextView managerBtn = (TRTextView) this.findCachedView(R.id.managerBtn);
        managerBtn.setVisibility(!this.isManager && isSelected ? 8 : 0);
        TRTextView bothBtn = (TRTextView) this.findCachedView(R.id.bothBtn);
        bothBtn.setVisibility(!this.isCoachManager && isSelected ? 8 : 0);
        TRTextView selectorHeading = (TRTextView) this.findCachedView(R.id.selectorHeading);
        // The heading shows only while no role is picked.
        selectorHeading.setVisibility(!isSelected ? 0 : 8);
        AnimatedSuccessButton joinButton = (AnimatedSuccessButton) this.findCachedView(R.id.joinTeamBtn);
        // Joining is possible only once a role is picked.
        joinButton.setEnabled(isSelected);

        // With nothing picked the group gets list_padding all round; once a role is picked its
        // padding is zero.
        int halfPadding = this.getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding);
        int groupPadding;
        if (!isSelected) {
            groupPadding = this.getResources().getDimensionPixelSize(R.dimen.list_padding);
        } else {
            groupPadding = 0;
        }

        // A picked button gets a zero top margin and an unpicked one gets half padding, e.g. with
        // only isManager set the manager button sits flush.
        ViewHelpers.setMargins((TRTextView) this.findCachedView(R.id.coachBtn), 0, this.isCoach ? 0 : halfPadding, 0, 0);
        ViewHelpers.setMargins((TRTextView) this.findCachedView(R.id.managerBtn), 0, this.isManager ? 0 : halfPadding, 0, 0);
        ViewHelpers.setMargins((TRTextView) this.findCachedView(R.id.bothBtn), 0, this.isCoachManager ? 0 : halfPadding, 0, 0);
        LinearLayout selectorGroup = (LinearLayout) this.findCachedView(R.id.selectorGroup);
        selectorGroup.setPadding(groupPadding, groupPadding, groupPadding, groupPadding);
    }

    @Override
    protected void setJoinClickListener(final View.OnClickListener newButtonClickEvent) {
        // showSuccess plays the button's success animation; onStart swaps the role selector for
        // the welcome text and nickname.
        AnimatedSuccessButton joinButton = (AnimatedSuccessButton) this.findCachedView(R.id.joinTeamBtn);
        AnimatedSuccessButton.SuccessAnimationListener listener = (AnimatedSuccessButton.SuccessAnimationListener) (new AnimatedSuccessButton.SuccessAnimationListener() {
            @Override
            public void onStart() {
                TRTextView welcome = (TRTextView) JoinTeamAsAdminActivity.this.findCachedView(R.id.welcome);
                welcome.setVisibility(View.VISIBLE);
                LinearLayout selectorGroup = (LinearLayout) JoinTeamAsAdminActivity.this.findCachedView(R.id.selectorGroup);
                selectorGroup.setVisibility(View.GONE);
                TextView playerNames = (TextView) JoinTeamAsAdminActivity.this.findCachedView(R.id.playerNames);
                playerNames.setVisibility(View.VISIBLE);
                TextView playerNamesText = (TextView) JoinTeamAsAdminActivity.this.findCachedView(R.id.playerNames);
                Preferences preferences = JoinTeamAsAdminActivity.getPrefs(JoinTeamAsAdminActivity.this);
                // The nickname comes from the stored credentials and fills the playerNames view.
                playerNamesText.setText((CharSequence) preferences.getCredentials().nickname);
            }

            // The base class's click action is placed on the join button only when the animation
            // ends.
            @Override
            public void onEnd() {
                ((AnimatedSuccessButton) JoinTeamAsAdminActivity.this.findCachedView(R.id.joinTeamBtn)).setOnClickListener(newButtonClickEvent);
            }
        });
        joinButton.showSuccess((AnimatedSuccessButton.SuccessAnimationListener) listener);
    }

    @Override
    protected TeamInvitation applyMemberType() {
        // Order decides when more than one flag is set: coach wins over manager and manager over
        // both; with no flag set, memberType stays as it was.
        if (this.isCoach) {
            TeamInvitation invitation = this.getInvitation();
            if (invitation != null) {
                // The enum's model type is written into the shared invitation, which
                // acceptInvitation then sends.
                invitation.memberType = TeamMemberProfile.MemberType.COACH.getModelType();
            }
        } else if (this.isManager) {
            TeamInvitation invitation = this.getInvitation();
            if (invitation != null) {
                invitation.memberType = TeamMemberProfile.MemberType.MANAGER.getModelType();
            }
        } else if (this.isCoachManager) {
            TeamInvitation invitation = this.getInvitation();
            if (invitation != null) {
                invitation.memberType = TeamMemberProfile.MemberType.COACH_MANAGER.getModelType();
            }
        }

        // The same invitation object is returned, now carrying the chosen role.
        return this.getInvitation();
    }

    @Override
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
}
