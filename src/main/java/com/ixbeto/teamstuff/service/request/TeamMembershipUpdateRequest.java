/*
 * Builds the membership and invitation payload for a team update, either as a full copy of a Team
 * or as a diff between two lists of member profiles. The diff marks removed entries with __destroy
 * and keeps their ids, sends added entries with the id cleared, and compares entries by member
 * type only for profiles present in both lists. All entries go into the two lists of a TeamHolder,
 * and isValid and isUpdated both report whether either list holds anything. The
 * TeamInvitationAttributes factories pick one invitation out of a profile's list by member type,
 * merging coach and manager into a single admin invitation.
 */
package com.ixbeto.teamstuff.service.request;

import android.text.TextUtils;

import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile;

import java.util.ArrayList;
import java.util.List;

public class TeamMembershipUpdateRequest implements IUpdateable<TeamAboutUpdateRequest>, IValidatable {
    /**
     * Starts with an empty holder, so the diff builder can add entries straight away.
     */
    public TeamHolder team = new TeamHolder();

    /**
     * Copies every membership and invitation of the team unchanged, with ids kept and no entry
     * marked for removal; team.teamMemberships and team.teamInvitations must both be non-null or
     * the loops throw.
     */
    public static TeamMembershipUpdateRequest newUpdateRequest(Team team) {
        TeamMembershipUpdateRequest updateRequest = new TeamMembershipUpdateRequest();
        updateRequest.team = new TeamHolder();
        for (TeamMembership membership : team.teamMemberships) {
            updateRequest.team.teamMembershipsAttributes.add(new TeamMembershipAttributes(membership));
        }
        for (TeamInvitation invitation : team.teamInvitations) {
            updateRequest.team.teamInvitationsAttributes.add(new TeamInvitationAttributes(invitation));
        }
        return updateRequest;
    }

    /**
     * Builds only the changes between two profile lists. In the admin view only coach or manager
     * memberships and admin invitations count, otherwise only player ones and parent invitations;
     * all others are left out. Profiles are matched by equals.
     */
    public static TeamMembershipUpdateRequest diffUpdateRequest(final List<TeamMemberProfile> oldProfiles, List<TeamMemberProfile> newProfiles, boolean fromAdminView) {
        // Works in two passes: profiles only in the old list become removals, then each new
        // profile is either an addition or, if an equal old profile exists, compared entry by
        // entry.
        TeamMembershipUpdateRequest diff = new TeamMembershipUpdateRequest();
        for (TeamMemberProfile profile : oldProfiles) {
            // Matching uses equals, so a profile that is still equal to its old version goes to
            // the compare branch below even if its memberships changed.
            if (!newProfiles.contains(profile)) {
                for (TeamMembership membership : profile.memberships) {
                    // Only memberships of the current view's kind are touched: coach or manager in
                    // the admin view, player otherwise; other memberships on the same profile are
                    // not added to the diff.
                    if ((fromAdminView && membership.isCoachOrManager()) || (!fromAdminView && membership.isPlayer())) {
                        TeamMembershipAttributes attributes = new TeamMembershipAttributes(membership);
                        // Keeps the copied id alongside the destroy flag, unlike additions below,
                        // which clear it.
                        attributes.__destroy = true;
                        diff.team.teamMembershipsAttributes.add(attributes);
                    }
                }
                TeamInvitationAttributes invitationAttributes;
                if (fromAdminView) {
                    // At most one invitation per profile is removed: in the admin view it is the
                    // merged coach/manager one.
                    invitationAttributes = TeamInvitationAttributes.createAdminInvitation(profile.invitations);
                } else {
                    // a pending parent invitation is removed too, as the player view sends it
                    invitationAttributes = TeamInvitationAttributes.createPlayerInvitation(profile.invitations);
                    if (invitationAttributes == null) invitationAttributes = TeamInvitationAttributes.createParentInvitation(profile.invitations);
                }
                if (invitationAttributes != null) {
                    invitationAttributes.__destroy = true;
                    diff.team.teamInvitationsAttributes.add(invitationAttributes);
                }

            }
        }
        // Profiles absent from the old list are additions; their matching memberships and at most
        // one invitation are sent with the id set to null.
        for (TeamMemberProfile profile : newProfiles) {
            if (!oldProfiles.contains(profile)) {
                for (TeamMembership membership : profile.memberships) {
                    if ((fromAdminView && membership.isCoachOrManager()) || (!fromAdminView && membership.isPlayer())) {
                        TeamMembershipAttributes attributes = new TeamMembershipAttributes(membership);
                        attributes.id = null;
                        diff.team.teamMembershipsAttributes.add(attributes);
                    }
                }
                TeamInvitationAttributes invitationAttributes;
                if (fromAdminView) {
                    invitationAttributes = TeamInvitationAttributes.createAdminInvitation(profile.invitations);
                } else {
                    // an invitation carrying a child name is sent as a parent invitation
                    if (profile.invitations != null && !profile.invitations.isEmpty() && profile.invitations.get(0).childName != null && !profile.invitations.get(0).childName.isEmpty()) {
                        invitationAttributes = TeamInvitationAttributes.createParentInvitation(profile.invitations);
                    } else {
                        invitationAttributes = TeamInvitationAttributes.createPlayerInvitation(profile.invitations);
                    }
                }
                if (invitationAttributes != null) {
                    invitationAttributes.id = null;
                    diff.team.teamInvitationsAttributes.add(invitationAttributes);
                }
            } else {
                // The else branch runs only when oldProfiles contains the profile, so indexOf is
                // never -1 here; the element found is the old copy, which holds the memberships
                // before the edit.
                TeamMemberProfile oldProfileEquivalent = oldProfiles.get(oldProfiles.indexOf(profile));
                // profile is in both lists: diff its memberships and invitations
                for (TeamMembership newMembership : profile.memberships) {
                    if ((fromAdminView && newMembership.isCoachOrManager()) || (!fromAdminView && newMembership.isPlayer())) {
                        // Set when an old membership of the same kind has the same memberType, via
                        // TextUtils.equals, which also treats two nulls as equal.
                        boolean added = false;
                        for (TeamMembership oldMembership : oldProfileEquivalent.memberships) { // if type not changed - skipping
                            if ((fromAdminView && oldMembership.isCoachOrManager()) || (!fromAdminView && oldMembership.isPlayer())) {
                                if (TextUtils.equals(newMembership.memberType, oldMembership.memberType)) {
                                    added = true;
                                    break;
                                }
                            }
                        }
                        if (!added) {
                            TeamMembershipAttributes attributes = new TeamMembershipAttributes(newMembership);
                            attributes.id = null;
                            diff.team.teamMembershipsAttributes.add(attributes);
                        }
                    }
                }
                // Mirror of the loop above: an old entry of the view's kind whose memberType no
                // longer appears on the new side is destroyed, with its id kept.
                for (TeamMembership oldMembership : oldProfileEquivalent.memberships) {
                    if ((fromAdminView && oldMembership.isCoachOrManager()) || (!fromAdminView && oldMembership.isPlayer())) {
                        boolean old = true;
                        for (TeamMembership newMembership : profile.memberships) {
                            if ((fromAdminView && newMembership.isCoachOrManager()) || (!fromAdminView && newMembership.isPlayer())) {
                                if (TextUtils.equals(newMembership.memberType, oldMembership.memberType)) {
                                    old = false;
                                    break;
                                }
                            }
                        }
                        if (old) {
                            TeamMembershipAttributes attributes = new TeamMembershipAttributes(oldMembership);
                            attributes.__destroy = true;
                            diff.team.teamMembershipsAttributes.add(attributes);
                        }
                    }
                }
                // For a profile in both lists, only admin invitations (admin view) or player
                // invitations (otherwise) are compared.
                TeamInvitationAttributes newInvitation, oldInvitation;
                if (fromAdminView) {
                    newInvitation = TeamInvitationAttributes.createAdminInvitation(profile.invitations);
                    oldInvitation = TeamInvitationAttributes.createAdminInvitation(oldProfileEquivalent.invitations);
                } else {
                    newInvitation = TeamInvitationAttributes.createPlayerInvitation(profile.invitations);
                    oldInvitation = TeamInvitationAttributes.createPlayerInvitation(oldProfileEquivalent.invitations);
                }

                if (newInvitation == null && oldInvitation != null) {
                    oldInvitation.__destroy = true;
                    diff.team.teamInvitationsAttributes.add(oldInvitation);
                } else if (oldInvitation == null && newInvitation != null) {
                    // The new invitation is sent as built from the profile, including whatever id
                    // it carries.
                    diff.team.teamInvitationsAttributes.add(newInvitation);
                } else if (oldInvitation != null && newInvitation != null) {
                    // Copying the old id makes the entry an edit of the existing invitation. It is
                    // sent only when memberType changed, so an email change alone produces no
                    // entry. Example: old coach, new coach_and_manager is sent with the old id.
                    newInvitation.id = oldInvitation.id;
                    if (!TextUtils.equals(oldInvitation.memberType, newInvitation.memberType)) {
                        diff.team.teamInvitationsAttributes.add(newInvitation);
                    }
                }
            }
        }
        return diff;
    }

    @Override
    public boolean isUpdated(TeamAboutUpdateRequest currentTeam) {
        // Any payload with at least one entry counts as an update; the passed team is not read.
        return isValid();
    }

    @Override
    public boolean isValid() {
        // False for an empty diff, for example when nothing differs between the profile lists, and
        // also when the holder or either list is null.
        return team != null && team.teamMembershipsAttributes != null && team.teamInvitationsAttributes != null
                &&
                (!team.teamMembershipsAttributes.isEmpty()
                        ||
                        !team.teamInvitationsAttributes.isEmpty()
                );
    }

    /**
     * One membership entry; diffUpdateRequest sends removals with __destroy set and their id, and
     * additions with id null.
     */
    public static class TeamMembershipAttributes {
        public String memberId;

        public String teamId;

        public String memberType;
        public String id;
        public boolean __destroy = false;

        public TeamMembershipAttributes() {
        }

        public TeamMembershipAttributes(TeamMembership membership) {
            memberId = membership.memberId;
            teamId = membership.teamId;
            memberType = membership.memberType;
            id = membership.id;
            teamId = membership.teamId;
        }

        public TeamMembershipAttributes(String teamId, String memberId, String memberType) {
            this.memberId = memberId;
            this.teamId = teamId;
            this.memberType = memberType;
        }

        public TeamMembershipAttributes(String id, String teamId, String memberId, String memberType, boolean destroy) {
            this.id = id;
            this.memberId = memberId;
            this.teamId = teamId;
            this.memberType = memberType;
            this.__destroy = destroy;
        }
    }

    public static class TeamHolder {
        /**
         * Both lists start empty and are only appended to; their order follows the order in which
         * the diff visits profiles.
         */
        public ArrayList<TeamMembershipAttributes> teamMembershipsAttributes = new ArrayList<>();
        public ArrayList<TeamInvitationAttributes> teamInvitationsAttributes = new ArrayList<>();
    }

    /**
     * One invitation entry; childName holds at most one name, the first from the source
     * invitation.
     */
    public static class TeamInvitationAttributes {
        public boolean __destroy = false;
        public String id;
        public String memberType;
        public String email;
        public String childName;

        public TeamInvitationAttributes() {
        }

        /**
         * Only the first child name is copied; an empty or null list leaves childName null.
         */
        public TeamInvitationAttributes(TeamInvitation invitation) {
            id = invitation.id;
            memberType = invitation.memberType;
            email = invitation.email;
            if (invitation.childName != null && !invitation.childName.isEmpty()) {
                childName = invitation.childName.get(0);
            }
        }

        /**
         * Scans every invitation, copying the last coach, manager or coach_and_manager one seen,
         * then sets its memberType to the union of the roles seen. Example: [coach id A, manager
         * id B] yields the manager copy, with id B, typed coach_and_manager. Returns null for a
         * null or empty list or when no admin type is present.
         */
        public static TeamInvitationAttributes createAdminInvitation(List<TeamInvitation> profileInvitations) {
            if (profileInvitations != null && !profileInvitations.isEmpty()) {
                TeamInvitationAttributes adminInvitation = null;
                boolean isCoach = false;
                boolean isManager = false;
                for (TeamInvitation invitation : profileInvitations) {
                    if (TextUtils.equals(invitation.memberType, "coach")) {
                        adminInvitation = new TeamInvitationAttributes(invitation);
                        isCoach = true;
                    } else if (TextUtils.equals(invitation.memberType, "manager")) {
                        adminInvitation = new TeamInvitationAttributes(invitation);
                        isManager = true;
                    } else if (TextUtils.equals(invitation.memberType, "coach_and_manager")) {
                        adminInvitation = new TeamInvitationAttributes(invitation);
                        isCoach = true;
                        isManager = true;
                        // A combined invitation already covers both roles, so scanning stops at
                        // it.
                        break;
                    }
                }
                if (adminInvitation != null) {
                    if (isCoach && isManager) {
                        adminInvitation.memberType = "coach_and_manager";
                    } else if (isCoach) {
                        adminInvitation.memberType = "coach";
                    } else if (isManager) {
                        adminInvitation.memberType = "manager";
                    } else {
                        return null;
                    }
                }
                return adminInvitation;
            }
            return null;
        }

        /**
         * Returns a copy of the first player invitation, or null when there is none or the list is
         * null or empty.
         */
        public static TeamInvitationAttributes createPlayerInvitation(List<TeamInvitation> profileInvitations) {
            if (profileInvitations != null && !profileInvitations.isEmpty()) {
                for (TeamInvitation invitation : profileInvitations) {
                    if (TextUtils.equals(invitation.memberType, "player")) {
                        return new TeamInvitationAttributes(invitation);
                    }
                }
            }
            return null;
        }

        /**
         * Same search as createPlayerInvitation, for the first parent invitation.
         */
        public static TeamInvitationAttributes createParentInvitation(List<TeamInvitation> profileInvitations) {
            if (profileInvitations != null && !profileInvitations.isEmpty()) {
                for (TeamInvitation invitation : profileInvitations) {
                    if (TextUtils.equals(invitation.memberType, "parent")) {
                        return new TeamInvitationAttributes(invitation);
                    }
                }
            }
            return null;
        }
    }
}
