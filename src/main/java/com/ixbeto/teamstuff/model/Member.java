/*
 * Models a club member as a plain data object that moves between Android components through
 * Parcelable and also acts as the image source for photo and avatar views. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so the two must change together.
 * The display helpers choose between the name, the nickname and a per-team nickname. The photo
 * getters fall back from the large URL to the small one and then the extra-small one. Equality and
 * hashing rest on the id string alone.
 */
package com.ixbeto.teamstuff.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixbeto.teamstuff.ui.image.PhotoView;
import com.ixbeto.teamstuff.util.ProfileImageSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Member implements Parcelable, PhotoView.ImageSource, ProfileImageSource {



  public String id;
  public String name;
  public String nickname;

  public List<String> childIds;
  public List<String> parentIds;
  public String email;
  public List<String> teamIds;
  public List<TeamMembership> teamMemberships;
  /**
   * Parcelled through this class's own CREATOR, so each parent is rebuilt recursively with the
   * full field order.
   */
  public List<Member> parents;
  public String familyPageUrl;
  public boolean familyPageEnabled;
  public String familyPageLabel;
  /**
   * Not written by writeToParcel, so a Member rebuilt from a Parcel has children left null.
   */
  public List<Member> children;


  /**
   * Not parcelled, and neither are the two admin flags below, so a rebuilt copy sees all three as
   * false.
   */
  public boolean isMemberOfAnyClub;

  // tells you if this user has teams where they can manage team management items
  public boolean isAdminOfAnyTeam;

  // tells you if this user is a club admin (i.e. can manage some club features)
  public boolean isAdminOfAnyClub;

  // list of teams where the current user is the ONLY admin
  public ArrayList<String> soleAdminOfTeamIds;
  public int marketingCardChance;

  /**
   * getPhotoUrl prefers large, then small, then extra-small; setPhotoUrl writes one URL into all
   * three.
   */
  public String profilePhotoSmallUrl, profilePhotoXSmallUrl, profilePhotoLargeUrl;
  public boolean profilePhotoProcessing;

  public int gameReminderPeriodInSeconds;
  public boolean gameRemindersEnabled;
  public int gameAlertPeriodInSeconds;
  public boolean gameAlertNotificationEnabled;
  public String calendarToken;

  public Date birthday;
  public String gender;
  public String phoneNumber;
  public String age;
  public List<String> prefixes;

  // medical info
  public String emergencyContact;
  public String emergencyContactPhone;
  public String doctor;
  public String doctorPhone;
  public String medicalOther;

  // registration
  public boolean registered;

  public boolean sharedContactDetails;

  public boolean canUploadProfilePhoto;

  //Payments
  public boolean hasNewPaymentItems;
  public boolean hasOverduePaymentItems;
  //Duty
  public boolean hasNewDuty;

  public boolean outOfAction;
  public String outOfActionReason;
  /**
   * isOutOfAction reads both dates whenever outOfAction is true, so they need to be set together
   * with the flag.
   */
  public Date outOfActionStartDate;
  public Date outOfActionEndDate;

  public boolean memberIsOnboarding;

  public boolean verified;

  // suggested start page for app
  public String defaultLandingPage;
  /**
   * Boxed so it can be null; writeValue and readValue carry the null through a Parcel.
   */
  public Long mobileTranslationPackId;

  /**
   * After a Parcel round trip this is never null: the reading side creates an empty
   * ProSubscription when no end date was written.
   */
  public ProSubscription proSubscription;

  /**
   * True while a photo is still processing, even before a large URL exists.
   */
  public boolean hasLargePhoto() {
    return profilePhotoProcessing || !TextUtils.isEmpty(profilePhotoLargeUrl);
  }

  public Member() {
  }

  /**
   * The lists are created first because readStringList and readTypedList fill an existing list
   * rather than return a new one.
   */
  public Member(Parcel in) {
    childIds = new ArrayList<>();
    parentIds = new ArrayList<>();
    teamMemberships = new ArrayList<>();
    parents = new ArrayList<>();
    teamIds = new ArrayList<>();
    prefixes = new ArrayList<>();
    soleAdminOfTeamIds = new ArrayList<>();
    id = in.readString();
    name = in.readString();
    nickname = in.readString();
    in.readStringList(childIds);
    in.readStringList(parentIds);
    email = in.readString();
    in.readStringList(teamIds);
    in.readTypedList(teamMemberships, TeamMembership.CREATOR);

    // Uses this class's own CREATOR, matching writeTypedList(parents) in writeToParcel.
    in.readTypedList(parents, CREATOR);

    profilePhotoSmallUrl = in.readString();
    profilePhotoXSmallUrl = in.readString();
    profilePhotoLargeUrl = in.readString();
    profilePhotoProcessing = in.readByte() > 0;
    gameReminderPeriodInSeconds = in.readInt();
    gameRemindersEnabled = in.readByte() > 0;
    gameAlertPeriodInSeconds = in.readInt();
    gameAlertNotificationEnabled = in.readByte() > 0;
    calendarToken = in.readString();
    // A null birthday written with writeSerializable comes back as null here.
    birthday = (Date) in.readSerializable();
    gender = in.readString();

    phoneNumber = in.readString();
    age = in.readString();
    in.readStringList(prefixes);
    emergencyContact = in.readString();
    emergencyContactPhone = in.readString();
    doctor = in.readString();
    doctorPhone = in.readString();
    medicalOther = in.readString();
    registered = in.readByte() > 0;
    familyPageUrl = in.readString();
    familyPageEnabled = in.readByte() > 0;
    familyPageLabel = in.readString();
    sharedContactDetails = in.readByte() > 0;
    canUploadProfilePhoto = in.readByte() > 0;

    //Payments
    hasNewPaymentItems = in.readByte() > 0;
    hasOverduePaymentItems = in.readByte() > 0;
    hasNewDuty = in.readByte() > 0;

    outOfAction = in.readByte() > 0;
    outOfActionReason = in.readString();
    outOfActionStartDate = (Date) in.readSerializable();
    outOfActionEndDate = (Date) in.readSerializable();

    memberIsOnboarding = in.readByte() > 0;
    marketingCardChance = in.readInt();

    verified = in.readByte() > 0;
    defaultLandingPage = in.readString();
    in.readStringList(soleAdminOfTeamIds);
    mobileTranslationPackId = (Long) in.readValue(Long.class.getClassLoader());
    // A flag byte comes before the optional end date; when the flag is 0, nothing more is read,
    // matching writeToParcel.
    boolean hasProSubscription = in.readByte() > 0;
    if (hasProSubscription) {
      proSubscription = new ProSubscription((Date) in.readSerializable());
    } else {
      proSubscription = new ProSubscription();
    }
  }

  /**
   * Wraps an optional subscription end date; the no-argument form leaves endAt null.
   */
  public static class ProSubscription {
    public ProSubscription() {
    }

    public ProSubscription(Date endAt) {
      this.endAt = endAt;
    }
    public Date endAt;
  }


  public String getParentNames(){
    return getParentNames(parents);
  }

  /**
   * Joins parent nicknames, not names; returns null only for a null list, and an empty list gives
   * an empty string.
   */
  public static String getParentNames(List<Member> parents){
    if(parents != null){
      List<String> parentNames = new ArrayList<>(2);
      for(Member parent : parents){
        parentNames.add(parent.nickname);
      }
      // Three or more names get commas, with an ampersand before the last: Ann, Bob, Cy gives
      // "Ann, Bob & Cy"; two give "Ann & Bob", one gives "Ann".
      if(parentNames.size() > 2){
        String lastParentName  = parentNames.remove(parentNames.size() - 1);
        return TextUtils.join(", ",parentNames) + " & " + lastParentName;
      } else {
        return TextUtils.join(" & ",parentNames);
      }

    } else {
      return null;
    }
  }

  public String getName() {
    return name;
  }

  public String getNameOrNickname() {
    // A null or empty name falls back to nickname, which may itself be null.
    return isEmpty(name) ? nickname : name;
  }

  /**
   * Returns the nickname of the first membership for teamId that has a non-empty nickname; with no
   * memberships, an empty teamId or no match, it falls back to getNameOrNickname.
   */
  public String getTeamNameOrNameOrNickname(String teamId) {
    if(teamMemberships == null
            || teamMemberships.isEmpty()
            || isEmpty(teamId)){
      return getNameOrNickname();
    }

    for(TeamMembership membership : teamMemberships){
      if(!isEmpty(membership.getNickname())
             && membership.teamId.equals(teamId)){
        return membership.getNickname();
      }
    }

    return getNameOrNickname();
  }

  private boolean isEmpty(String string) {
    return string == null || string.length() == 0;
  }

  public long getId() {
    // Long.valueOf throws NumberFormatException when id is null or not a decimal number; "42"
    // gives 42.
    return Long.valueOf(id);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order of these writes is the wire format that Member(Parcel) reads back, so any field
    // added or moved must change in both places at the same position.
    dest.writeString(id);
    dest.writeString(name);
    dest.writeString(nickname);
    dest.writeStringList(childIds);
    dest.writeStringList(parentIds);
    dest.writeString(email);
    dest.writeStringList(teamIds);
    dest.writeTypedList(teamMemberships);
    dest.writeTypedList(parents);
    dest.writeString(profilePhotoSmallUrl);
    dest.writeString(profilePhotoXSmallUrl);
    dest.writeString(profilePhotoLargeUrl);
    dest.writeByte((byte) (profilePhotoProcessing ? 1 : 0));
    dest.writeInt(gameReminderPeriodInSeconds);
    dest.writeByte((byte) (gameRemindersEnabled ? 1 : 0));
    dest.writeInt(gameAlertPeriodInSeconds);
    dest.writeByte((byte) (gameAlertNotificationEnabled ? 1 : 0));
    dest.writeString(calendarToken);
    dest.writeSerializable(birthday);
    dest.writeString(gender);

    dest.writeString(phoneNumber);
    dest.writeString(age);
    dest.writeStringList(prefixes);
    dest.writeString(emergencyContact);
    dest.writeString(emergencyContactPhone);
    dest.writeString(doctor);
    dest.writeString(doctorPhone);
    dest.writeString(medicalOther);
    dest.writeByte((byte) (registered ? 1 : 0));
    dest.writeString(familyPageUrl);
    dest.writeByte((byte) (familyPageEnabled ? 1 : 0));
    dest.writeString(familyPageLabel);
    dest.writeByte((byte) (sharedContactDetails ? 1 : 0));
    dest.writeByte((byte) (canUploadProfilePhoto ? 1 : 0));

    //payment items
    dest.writeByte((byte) (hasNewPaymentItems ? 1 : 0));
    dest.writeByte((byte) (hasOverduePaymentItems ? 1 : 0));
    dest.writeByte((byte) (hasNewDuty ? 1 : 0));


    dest.writeByte((byte) (outOfAction ? 1 : 0));
    dest.writeString(outOfActionReason);
    dest.writeSerializable(outOfActionStartDate);
    dest.writeSerializable(outOfActionEndDate);

    dest.writeByte((byte) (memberIsOnboarding ? 1 : 0));
    dest.writeInt(marketingCardChance);
    dest.writeByte((byte) (verified ? 1 : 0));

    dest.writeString(defaultLandingPage);
    dest.writeStringList(soleAdminOfTeamIds);
    dest.writeValue(mobileTranslationPackId);

    // A null subscription and a subscription without endAt both write flag 0 and come back as an
    // empty ProSubscription.
    boolean hasProSubscription = proSubscription != null && proSubscription.endAt != null;
    dest.writeByte((byte) (hasProSubscription ? 1 : 0));
    if (hasProSubscription) {
      dest.writeSerializable(proSubscription.endAt);
    }
  }

  public static final Creator<Member> CREATOR = new Creator<Member>() {
    @Override
    public Member createFromParcel(Parcel in) {
      return new Member(in);
    }

    @Override
    public Member[] newArray(int size) {
      return new Member[size];
    }
  };

  /**
   * Takes the first membership that is either a player with a number or has any position; it
   * returns null when there are no memberships or none match.
   */
  public String getPlayerNumberAndPosition() {
    if(teamMemberships != null){
      for(TeamMembership teamMembership : teamMemberships){
        if((teamMembership.isPlayer() && !TextUtils.isEmpty(teamMembership.playerNumber))
               || !TextUtils.isEmpty(teamMembership.position)){
          return teamMembership.getPlayerNumberAndPosition();
        }
      }
    }

    return null;
  }


  /**
   * Covers only part of the fields: the large and extra-small photo URLs, payment, duty,
   * out-of-action and later fields are left out.
   */
  @Override
  public String toString() {
    return "Member{" + "id='"
               + id + '\'' + ", name='"
               + name + '\'' + ", nickname='"
               + nickname + '\'' + ", childIds="
               + childIds + ", parentIds="
               + parentIds + ", email='"
               + email + '\'' + ", teamIds="
               + teamIds + ", teamMemberships="
               + teamMemberships + ", parents="
               + parents + ", profilePhotoSmallUrl='"
               + profilePhotoSmallUrl + '\'' + ", gameReminderPeriodInSeconds="
               + gameReminderPeriodInSeconds + ", gameRemindersEnabled="
               + gameRemindersEnabled + ", gameAlertPeriodInSeconds="
               + gameAlertPeriodInSeconds + ", gameAlertNotificationEnabled="
               + gameAlertNotificationEnabled + ", calendarToken='"
               + calendarToken + '\'' + ", birthday="
               + birthday + ", gender='"
               + gender + '\'' + ", phoneNumber='"
               + phoneNumber + '\'' + ", age='"
               + age + '\'' + ", prefixes="
               + prefixes + ", emergencyContact='"
               + emergencyContact + '\'' + ", emergencyContactPhone='"
               + emergencyContactPhone + '\'' + ", doctor='"
               + doctor + '\'' + ", doctorPhone='"
               + doctorPhone + '\'' + ", medicalOther='"
               + medicalOther + '\'' + ", registered="
               + registered + ", familyPageUrl='"
               + familyPageUrl + '\'' + ", familyPageEnabled="
               + familyPageEnabled + ", familyPageLabel='"
               + familyPageLabel + '\'' + ", sharedContactDetails="
               + sharedContactDetails + ", canUploadProfilePhoto="
               + canUploadProfilePhoto + '}';
  }

  public String getPhotoUrl() {
    // Only null is checked, so an empty large URL still wins over a non-empty small one.
    return profilePhotoLargeUrl != null ? profilePhotoLargeUrl :
               profilePhotoSmallUrl != null ? profilePhotoSmallUrl : profilePhotoXSmallUrl;
  }

  public void setPhotoUrl(String photoUrl) {
    // Afterwards all three sizes hold the same URL, so getPhotoUrl returns it whatever the size.
    profilePhotoLargeUrl = photoUrl;
    profilePhotoXSmallUrl = profilePhotoLargeUrl;
    profilePhotoSmallUrl = profilePhotoLargeUrl;
  }

  @Override
  public String getImageUri() {
    return getPhotoUrl();
  }

  public String getImageContentDescription() {
    return getNameOrNickname();
  }

  @Override
  public boolean equals(Object other) {
    // Only id counts; two Members whose ids are both null are equal, since TextUtils.equals treats
    // two nulls as equal.
    return other instanceof Member && TextUtils.equals(id, ((Member) other).id);
  }

  @Override
  public int hashCode() {
    // Hashes the same id that equals compares, so equal Members share a hash.
    return id != null ? id.hashCode() : 0;
  }

  public boolean isOutOfAction(long timeInMillis){
    // Inclusive at both ends: with start 1000 and end 2000, the times 1000 and 2000 both count;
    // when the flag is false, the dates are never read.
    return outOfAction && outOfActionStartDate.getTime() <= timeInMillis
               && outOfActionEndDate.getTime() >= timeInMillis;
  }

  @Override
  public String getDraweeImageUri() {
    // Returns an empty string instead of null when no photo URL is set.
    return getPhotoUrl() != null ? getPhotoUrl() : "";
  }

  @Override
  public String getDraweeImageText(Context context) {
    // Gives the first character of the display name when there is no photo URL ("Sam" gives "S");
    // it is empty whenever a photo URL exists or the name is empty.
    return getPhotoUrl() == null && !isEmpty(getNameOrNickname())
        ? getNameOrNickname().substring(0, 1)
        : "";
  }

  @Override
  public String getDraweeTitle(Context context) {
    return getNameOrNickname();
  }
}
