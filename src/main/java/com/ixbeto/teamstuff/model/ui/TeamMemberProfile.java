/*
 * Groups the team-roster entries (memberships and pending invitations) that belong to one person,
 * matched by member ID or email, into a single profile and answers display and role questions from
 * that group. The static converter calls the grouping constructor once for each distinct person in
 * a roster list. That constructor takes identity fields from the first matching membership and
 * resolves parents and children by ID from the same list. Role changes among coach, manager and
 * coach-and-manager add and remove entries in the memberships and invitations lists, which every
 * query reads. Profiles move between Android components as Parcelables, and the write and read
 * orders are kept identical.
 */
package com.ixbeto.teamstuff.model.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.model.TeamMember;
import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TeamMemberProfile implements Parcelable, Comparable<TeamMemberProfile> {
  public String id;
  public String playerNickname;
  public String smallPhotoUrl;
  public Member member;
  public Team team;
  public List<TeamMembership> parents;
  public List<TeamMembership> childrenInTeam;

  public List<TeamMembership> memberships;
  public List<TeamInvitation> invitations;

  private String email;
  private String phoneNumber;

  /**
   * Reads the fields in exactly the order writeToParcel writes them; changing one side without the
   * other would read later fields from the wrong position. The lists are created first because
   * readTypedList fills an existing list.
   */
  public TeamMemberProfile(Parcel in) {
    parents = new ArrayList<>();
    childrenInTeam = new ArrayList<>();
    memberships = new ArrayList<>();
    invitations = new ArrayList<>();
    id = in.readString();
    email = in.readString();
    phoneNumber = in.readString();
    playerNickname = in.readString();
    smallPhotoUrl = in.readString();
    member = in.readParcelable(Member.class.getClassLoader());
    team = in.readParcelable(Team.class.getClassLoader());
    in.readTypedList(parents, TeamMembership.CREATOR);
    in.readTypedList(childrenInTeam, TeamMembership.CREATOR);
    in.readTypedList(memberships, TeamMembership.CREATOR);
    in.readTypedList(invitations, TeamInvitation.CREATOR);
  }

  /**
   * Collects every entry whose member ID or email equals id, so id may be either one. A
   * coach_and_manager invitation is stored as two copies, manager first and then coach, so each
   * role can later be revoked on its own.
   */
  public TeamMemberProfile(String id, List<? extends TeamMember> members) {
    this.id = id;
    memberships = new ArrayList<>();
    invitations = new ArrayList<>();
    for (TeamMember member : members) {
      if (TextUtils.equals(member.getMemberId(), id) || TextUtils.equals(member.getEmail(), id)) {
        if (member instanceof TeamMembership) {
          memberships.add((TeamMembership) member);
        } else if (member instanceof TeamInvitation) {
          if (member.isMemberType(MemberType.COACH_MANAGER.getModelType())) {
            TeamInvitation split = new TeamInvitation((TeamInvitation) member);
            split.memberType = MemberType.MANAGER.getModelType();
            TeamInvitation split2 = new TeamInvitation((TeamInvitation) member);
            split2.memberType = MemberType.COACH.getModelType();
            invitations.add(split);
            invitations.add(split2);
          } else {
            invitations.add((TeamInvitation) member);
          }
        }
      }
    }
    // When there are no memberships, parents and childrenInTeam stay null here, which is why
    // getPhoneNumber, getEmail and isChildAccount check for null; an invitation-only profile takes
    // just its email from the first invitation.
    if (!memberships.isEmpty()) {
      TeamMembership membership = memberships.get(0);
      // A profile found by email is re-keyed to the membership's member ID, which the converter's
      // duplicate check then compares against.
      this.id = membership.getMemberId();
      this.email = membership.getEmail();
      this.member = membership.getMember();
      this.playerNickname = membership.getNickname();
      this.phoneNumber = membership.getPhoneNumber();
      this.smallPhotoUrl = membership.getSmallPhotoUrl();
      // Uses the member field just set on the line above, so this must run after it.
      this.parents = getRelatedMembers(member.parentIds, members);
      this.childrenInTeam = getRelatedMembers(member.childIds, members);
    } else if (!invitations.isEmpty()) {
      this.email = invitations.get(0).getEmail();
    }
  }

  /**
   * Builds new membership and invitation lists from per-entry copy constructors, so adding or
   * removing roles on the clone leaves the source's lists unchanged. member, team, parents and
   * childrenInTeam are the same references as in the source.
   */
  public TeamMemberProfile(TeamMemberProfile toClone) {
    this.id = toClone.id;
    this.playerNickname = toClone.playerNickname;
    this.smallPhotoUrl = toClone.smallPhotoUrl;
    this.member = toClone.member;
    this.team = toClone.team;
    this.parents = toClone.parents;
    this.childrenInTeam = toClone.childrenInTeam;
    this.email = toClone.email;
    this.phoneNumber = toClone.phoneNumber;

    this.memberships = new ArrayList<>(toClone.memberships.size());
    for (TeamMembership membership : toClone.memberships) {
      this.memberships.add(new TeamMembership(membership));
    }
    this.invitations = new ArrayList<>(toClone.invitations.size());
    for (TeamInvitation invitation : toClone.invitations) {
      this.invitations.add(new TeamInvitation(invitation));
    }
  }

  /**
   * Builds a profile for a bare Member with empty lists, so isMember and isInvited both return
   * false for it.
   */
  public TeamMemberProfile(Member member) {
    this.id = member.id;
    this.playerNickname = member.getNameOrNickname();
    this.smallPhotoUrl = member.getPhotoUrl();
    this.member = member;
    this.email = member.email;
    this.phoneNumber = member.phoneNumber;
    this.memberships = new ArrayList<>();
    this.parents = new ArrayList<>();
    this.childrenInTeam = new ArrayList<>();
    this.invitations = new ArrayList<>();
  }

  /**
   * Keeps entries whose type is among types, or all entries if none are given. It skips an entry
   * when an earlier profile already has its member ID or its non-null email. For example, a
   * membership for member m1 with email a@x, followed by an invitation to a@x, yields one profile.
   * Because the grouping constructor scans the whole list, a profile can also hold entries of
   * types that were filtered out.
   */
  public static List<TeamMemberProfile> teamMembersToTeamMemberProfiles(List<? extends TeamMember> members, MemberType... types) {
    List<TeamMemberProfile> profiles = new ArrayList<>(members.size());
    for (TeamMember teamMember : members) {
      boolean switchFound = types == null || types.length == 0;
      if (!switchFound) {
        for (MemberType type : types) {
          switchFound = TextUtils.equals(type.getModelType(), teamMember.getMemberType());
          if (switchFound)
            break;
        }
      }
      if (switchFound) {
        boolean memberExists = false;
        for (TeamMemberProfile profile : profiles) {
          memberExists = TextUtils.equals(profile.id, teamMember.getMemberId()) || (profile.email != null && TextUtils.equals(profile.email, teamMember.getEmail()));
          if (memberExists)
            break;
        }
        if (!memberExists) {
          // The email is preferred as the key so that invitation-only entries, which may have no
          // member ID, still group together.
          profiles.add(new TeamMemberProfile(teamMember.getEmail() != null ? teamMember.getEmail() : teamMember.getMemberId(), members));
        }
      }
    }
    return profiles;
  }

  /**
   * Each of the five constants maps to its localized label; COACH_MANAGER joins the coach and
   * manager labels with " & ".
   */
  public static String getMemberTypeDisplayString(TranslationManager translationManager, MemberType memberType) {
    String display = null;
    switch (memberType) {
      case COACH:
        display = translationManager.getString(R.string.coach);
        break;
      case MANAGER:
        display = translationManager.getString(R.string.manager);
        break;
      case PARENT:
        display = translationManager.getString(R.string.parent);
        break;
      case PLAYER:
        display = translationManager.getString(R.string.player);
        break;
      case COACH_MANAGER:
        display = String.format("%s & %s", translationManager.getString(R.string.coach), translationManager.getString(R.string.manager));
        break;
    }
    return display;
  }

  /**
   * Sorts the caller's list in place by enum order and joins the labels with ", ", using " & "
   * before the last one. For example, [MANAGER, PLAYER, COACH] becomes the player, coach and
   * manager labels as "Player, Coach & Manager". An empty list gives "".
   */
  public static String getMemberTypeDisplayString(TranslationManager translationManager, List<MemberType> memberTypes) {
    Collections.sort(memberTypes);
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < memberTypes.size(); i++) {
      if (i == memberTypes.size() - 1) {
        builder.append(getMemberTypeDisplayString(translationManager, memberTypes.get(i)));
      } else if (i == memberTypes.size() - 2) {
        builder.append(getMemberTypeDisplayString(translationManager, memberTypes.get(i))).append(" & ");
      } else {
        builder.append(getMemberTypeDisplayString(translationManager, memberTypes.get(i))).append(", ");
      }
    }
    return builder.toString();
  }

  /**
   * For each ID, takes the first TeamMembership with that member ID; invitations are never matched
   * and unmatched IDs are dropped. The result follows the order of ids, and a null or empty ids
   * gives an empty list.
   */
  private List<TeamMembership> getRelatedMembers(List<String> ids, List<? extends TeamMember> members) {
    List<TeamMembership> relatedMembers = new ArrayList<>();
    if (ids != null && !ids.isEmpty()) {
      for (String id : ids) {
        for (TeamMember member : members) {
          if (member instanceof TeamMembership) {
            if (TextUtils.equals(member.getMemberId(), id)) {
              relatedMembers.add((TeamMembership) member);
              break;
            }
          }
        }
      }
    }
    return relatedMembers;
  }

  /**
   * Distinct types in the order they first appear, so two player memberships give [PLAYER].
   */
  public ArrayList<MemberType> getMemberTypes() {
    ArrayList<MemberType> types = new ArrayList<>(memberships.size());
    for (TeamMembership membership : memberships) {
      MemberType memberType = MemberType.getType(membership.getMemberType());
      if (!types.contains(memberType)) {
        types.add(memberType);
      }
    }
    return types;
  }

  /**
   * Since the grouping constructor splits coach_and_manager invitations, such an invitation shows
   * here as MANAGER, COACH.
   */
  public ArrayList<MemberType> getInvitationTypes() {
    ArrayList<MemberType> types = new ArrayList<>(memberships.size());
    for (TeamInvitation invitation : invitations) {
      MemberType memberType = MemberType.getType(invitation.getMemberType());
      if (!types.contains(memberType)) {
        types.add(memberType);
      }
    }
    return types;
  }

  public String getMemberTypeDisplayString(TranslationManager translationManager) {
    return getMemberTypeDisplayString(translationManager, getMemberTypes());
  }

  public String getInvitationTypeDisplayString(TranslationManager translationManager) {
    return getMemberTypeDisplayString(translationManager, getInvitationTypes());
  }

  /**
   * Only the first invitation is checked: it must carry a non-empty first child name.
   */
  public static boolean isChildInvitation(TeamMemberProfile testProfile) {
    return testProfile.invitations != null && !testProfile.invitations.isEmpty() && testProfile.invitations.get(0).childName != null && !testProfile.invitations.get(0).childName.isEmpty() && !TextUtils.isEmpty(testProfile.invitations.get(0).childName.get(0));
  }

  @Override
  public boolean equals(Object obj) {
    // Matches on id, or on email when at least one email is non-null, so two null emails never
    // match. Both sides must also be child invitations or neither, and child invitations must
    // share the first child name. For example, invitations to one parent email for children Sam
    // and Lee compare unequal.
    if (obj instanceof TeamMemberProfile) {
      return (TextUtils.equals(this.id, ((TeamMemberProfile) obj).id)
          || (this.email != null || ((TeamMemberProfile) obj).email != null)
          && TextUtils.equals(this.email, ((TeamMemberProfile) obj).email))
          && (!isChildInvitation(this) || isChildInvitation(((TeamMemberProfile) obj)))
          && (!isChildInvitation(((TeamMemberProfile) obj)) || isChildInvitation(this))
          && (!isChildInvitation(this) || !isChildInvitation(((TeamMemberProfile) obj)) || TextUtils.equals(this.invitations.get(0).childName.get(0), ((TeamMemberProfile) obj).invitations.get(0).childName.get(0)));
    } else if (obj instanceof TeamMember) {
      // Compared with a raw roster entry, only id, or a non-null email, is checked.
      return TextUtils.equals(this.id, ((TeamMember) obj).getMemberId()) || (this.email != null && TextUtils.equals(this.email, ((TeamMember) obj).getEmail()));
    }
    return false;
  }

  /**
   * The first membership with a non-empty number wins; the result is null when none has one.
   */
  public String getPlayerNumber() {
    String result = null;
    for (TeamMembership membership : memberships) {
      if (!TextUtils.isEmpty(membership.getPlayerNumber())) {
        result = membership.getPlayerNumber();
        break;
      }
    }
    return result;
  }

  /**
   * A leading # or @ is dropped only when something follows it, and the rest is then trimmed. For
   * example, "#12 " becomes "12" before the NumberUtils check, and a value that check rejects is
   * cut to its first character. An empty or null number is returned unchanged.
   */
  public String getTrimmedPlayerNumber() {
    String number = getPlayerNumber();
    if (!TextUtils.isEmpty(number)) {
      if (number.length() > 1 && (number.charAt(0) == '#' || number.charAt(0) == '@')) {
        number = number.substring(1); // strip a leading # or @
      }
      number = number.trim();
      if (!NumberUtils.isNumeric(number)) {
        // not numeric: keep only the first character
        number = number.substring(0, 1);
      }
    }
    return number;
  }

  /**
   * Only player memberships receive the number; if there is no player membership, nothing changes.
   */
  public void setPlayerNumber(String playerNumber) {
    for (TeamMembership membership : memberships) {
      if (TextUtils.equals(membership.getMemberType(), MemberType.PLAYER.getModelType())) {
        membership.playerNumber = playerNumber;
      }
    }
  }

  public String getPlayerPosition() {
    String result = null;
    for (TeamMembership membership : memberships) {
      if (!TextUtils.isEmpty(membership.getPlayerPosition())) {
        result = membership.getPlayerPosition();
        break;
      }
    }
    return result;
  }

  public String getPlayerNotes() {
    String result = null;
    for (TeamMembership membership : memberships) {
      if (!TextUtils.isEmpty(membership.note)) {
        result = membership.note;
        break;
      }
    }
    return result;
  }

  /**
   * A membership that has only a position is skipped, because the choice depends on a non-empty
   * number.
   */
  public String getPlayerNumberAndPosition() {
    String result = null;
    for (TeamMembership membership : memberships) {
      if (!TextUtils.isEmpty(membership.getPlayerNumber())) {
        result = membership.getPlayerNumberAndPosition();
        break;
      }
    }
    return result;
  }

  /**
   * With memberships, the fallback order is playerNickname, then the first parent's nickname, then
   * email. Without memberships, it is the first invitation's first child name, then email.
   * compareTo sorts by this value.
   */
  public String getNickname() {
    if (!memberships.isEmpty()) {
      return TextUtils.isEmpty(playerNickname) ? (parents.isEmpty() ? email : parents.get(0).getNickname()) : playerNickname;
    } else if (!invitations.isEmpty() && invitations.get(0).childName != null && !invitations.get(0).childName.isEmpty() && !invitations.get(0).childName.get(0).isEmpty()) {
      return invitations.get(0).childName.get(0);
    } else {
      return email;
    }
  }

  /**
   * Passing true skips the parent and child-name fallbacks.
   */
  public String getNickname(boolean useTeamMemberNickname) {
    return useTeamMemberNickname ? (!TextUtils.isEmpty(playerNickname) ? playerNickname : email) : getNickname();
  }

  /**
   * Returns null with no memberships; otherwise the member's large photo URL, or the small one
   * when the large is null.
   */
  public String getPhotoUrl() {
    return !memberships.isEmpty() ? (member.profilePhotoLargeUrl != null ? member.profilePhotoLargeUrl : member.profilePhotoSmallUrl) : null;
  }

  public String getPhoneNumber() {
    // A child account with no phone of its own shows its first parent's phone; getEmail below
    // applies the same fallback.
    return TextUtils.isEmpty(phoneNumber) && parents != null && !parents.isEmpty() ? parents.get(0).getPhoneNumber() : phoneNumber;
  }

  public String getEmail() {
    return TextUtils.isEmpty(email) && parents != null && !parents.isEmpty() ? parents.get(0).getEmail() : email;
  }

  /**
   * Without memberships, the id follows the email, matching how invitation-only profiles are keyed
   * by email in the converter.
   */
  public void setEmail(String email) {
    if (isMember()) {
      this.email = email;
    } else {
      this.email = email;
      this.id = email;
    }
  }

  /**
   * Removes at most one membership per type, the first match. Breaking right after remove also
   * avoids reading past the shifted index.
   */
  private void revokeMembership(MemberType... memberTypes) {
    for (MemberType memberType : memberTypes) {
      for (int i = 0; i < memberships.size(); i++) {
        if (MemberType.getType(memberships.get(i).getMemberType()) == memberType) {
          memberships.remove(i);
          break;
        }
      }
    }
  }

  /**
   * Converts a membership between COACH, MANAGER, and COACH_MANAGER
   *
   * @param newMemberType MemberType to be changed to
   */
  public void convertAdminMembership(MemberType newMemberType) {
    // Converting to COACH_MANAGER adds separate coach and manager memberships rather than one
    // coach_and_manager entry. Converting to COACH adds coach if it is missing and removes one
    // manager membership; MANAGER works the other way round. addMembership throws if a pending
    // invitation of the added type exists.
    if (isAdmin()) {
      if (MemberType.COACH_MANAGER == newMemberType) {
        addMembership(MemberType.COACH);
        addMembership(MemberType.MANAGER);
      } else {
        addMembership(newMemberType);
        revokeMembership(newMemberType.removedSelection());
      }
    }
  }

  /**
   * Converts an invitation between COACH, MANAGER, and COACH_MANAGER
   *
   * @param newMemberType MemberType to be changed to
   */
  public void convertAdminInvitation(MemberType newMemberType) {
    // Runs only when a coach or manager invitation exists. New invitations take the profile's
    // email and team, and types already invited or already held as memberships are skipped.
    if (isInvited(MemberType.COACH, MemberType.MANAGER)) {
      if (MemberType.COACH_MANAGER == newMemberType) {
        addInvitation(MemberType.COACH);
        addInvitation(MemberType.MANAGER);
      } else {
        addInvitation(newMemberType);
        revokeInvitation(newMemberType.removedSelection());
      }
    }
  }

  /**
   * Only the invitations change; the profile's own email field keeps its old value, so setEmail is
   * needed separately.
   */
  public void changeMemberInvitations(String newEmail) {
    if (isInvited()) {
      for (TeamInvitation invitation : invitations) {
        invitation.email = newEmail;
      }
    }
  }

  private void revokeInvitation(MemberType... memberTypes) {
    if (memberTypes != null) {
      for (MemberType memberType : memberTypes) {
        for (int i = 0; i < invitations.size(); i++) {
          if (MemberType.getType(invitations.get(i).getMemberType()) == memberType) {
            invitations.remove(i);
            break;
          }
        }
      }
    }
  }

  /**
   * Each new membership is a copy of the first membership with only its type changed, so at least
   * one membership is required. Types are handled one at a time, so types processed earlier stay
   * added when a later one throws.
   */
  private void addMembership(MemberType... memberTypes) {
    if (memberTypes != null) {
      if (isMember()) {
        for (MemberType memberType : memberTypes) {
          boolean alreadyInvited = false;
          for (TeamInvitation invitation : invitations) {
            if (MemberType.getType(invitation.getMemberType()) == memberType) {
              alreadyInvited = true;
              break;
            }
          }
          if (alreadyInvited) {
            throw new IllegalStateException("Profile has been invited to this membership type. Member must accept the invitation.");
          }
          boolean hasMember = false;
          for (TeamMembership membership : memberships) {
            if (MemberType.getType(membership.getMemberType()) == memberType) {
              hasMember = true;
              break;
            }
          }
          if (!hasMember) {
            TeamMembership membership = new TeamMembership(memberships.get(0));
            membership.memberType = memberType.getModelType();
            memberships.add(membership);
          }
        }
      } else {
        throw new IllegalStateException("Cannot modify membership when profile has no memberships");
      }
    }
  }

  /**
   * Skips any type that already has an invitation or a membership, so repeated calls do not create
   * duplicates.
   */
  private void addInvitation(MemberType... memberTypes) {
    if (memberTypes != null) {
      for (MemberType memberType : memberTypes) {
        boolean alreadyInvited = false;
        for (TeamInvitation invitation : invitations) {
          if (MemberType.getType(invitation.getMemberType()) == memberType) {
            alreadyInvited = true;
            break;
          }
        }
        boolean hasMember = false;
        for (TeamMembership membership : memberships) {
          if (MemberType.getType(membership.getMemberType()) == memberType) {
            hasMember = true;
            break;
          }
        }
        if (!alreadyInvited && !hasMember) {
          TeamInvitation invitation = new TeamInvitation();
          invitation.memberType = memberType.getModelType();
          invitation.email = email;
          invitation.team = team;
          invitations.add(invitation);
        }
      }
    }
  }

  /**
   * Matches the exact stored type string, so a coach_and_manager membership is not returned for
   * COACH or MANAGER.
   */
  public TeamMembership getMembership(MemberType type) {
    for (TeamMembership membership : memberships) {
      if (TextUtils.equals(type.getModelType(), membership.memberType)) {
        return membership;
      }
    }
    return null;
  }

  @Override
  public int compareTo(TeamMemberProfile profile) {
    // Profiles that are not equal but share a nickname also give 0. Otherwise the order is the
    // case-sensitive String order of getNickname.
    return equals(profile) ? 0 : getNickname().compareTo(profile.getNickname());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.email);
    dest.writeString(this.phoneNumber);
    dest.writeString(this.playerNickname);
    dest.writeString(this.smallPhotoUrl);
    dest.writeParcelable(this.member, 0);
    dest.writeParcelable(this.team, 0);
    dest.writeTypedList(this.parents);
    dest.writeTypedList(this.childrenInTeam);
    dest.writeTypedList(this.memberships);
    dest.writeTypedList(this.invitations);
  }

  public boolean isInvited() {
    return invitations != null && !invitations.isEmpty();
  }

  /**
   * True when any invitation's stored type string equals the model string of any given type.
   */
  public boolean isInvited(MemberType... memberTypes) {
    if (isInvited()) {
      for (TeamInvitation invitation : invitations) {
        for (MemberType memberType : memberTypes) {
          if (TextUtils.equals(memberType.getModelType(), invitation.getMemberType())) {
            return true;
          }
        }
      }
      return false;
    } else {
      return false;
    }
  }

  /**
   * Admin means holding any coach, manager or coach_and_manager membership.
   */
  public boolean isAdmin() {
    return isMember(MemberType.COACH, MemberType.MANAGER, MemberType.COACH_MANAGER);
  }

  public boolean isMember() {
    return memberships != null && !memberships.isEmpty();
  }

  public boolean isMember(MemberType... memberTypes) {
    if (isMember()) {
      for (TeamMembership membership : memberships) {
        for (MemberType memberType : memberTypes) {
          if (TextUtils.equals(memberType.getModelType(), membership.getMemberType())) {
            return true;
          }
        }
      }
      return false;
    } else {
      return false;
    }
  }

  /**
   * Checked only for child accounts; compares each parent's member ID with parentId.
   */
  public boolean isParent(String parentId) {
    if (isChildAccount()) {
      for (TeamMember parent : parents) {
        if (TextUtils.equals(parent.getMemberId(), parentId)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isChildAccount() {
    return parents != null && !parents.isEmpty();
  }

  /**
   * Each constant's ordinal indexes modelVals, so the constants and the strings must stay in the
   * same order. That order also drives the sort in the display string. removedSelection gives the
   * other admin role that a conversion removes.
   */
  public enum MemberType {
    PLAYER,
    PARENT,
    COACH {
      @Override
      public MemberType removedSelection() {
        return MANAGER;
      }
    },
    MANAGER {
      @Override
      public MemberType removedSelection() {
        return COACH;
      }
    },
    COACH_MANAGER;

    public MemberType removedSelection() {
      return null;
    }

    private static final String[] modelVals = {"player", "parent", "coach", "manager", "coach_and_manager"};

    /**
     * Maps a stored string to the constant at the same position, for example "manager" at index 3
     * gives MANAGER. Unknown or null strings give null.
     */
    public static MemberType getType(String memberTypeStr) {
      for (int i = 0; i < modelVals.length; i++) {
        if (modelVals[i].equals(memberTypeStr)) {
          return MemberType.values()[i];
        }
      }
      return null;
    }

    public String getModelType() {
      return modelVals[ordinal()];
    }
  }

  /**
   * Rebuilds profiles through the Parcel constructor so that Android can pass them between
   * components.
   */
  public static final Creator<TeamMemberProfile> CREATOR = new Creator<TeamMemberProfile>() {
    @Override
    public TeamMemberProfile createFromParcel(Parcel in) {
      return new TeamMemberProfile(in);
    }

    @Override
    public TeamMemberProfile[] newArray(int size) {
      return new TeamMemberProfile[size];
    }
  };
}
