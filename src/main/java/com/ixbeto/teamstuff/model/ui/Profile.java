/*
 * Holds a member's profile as public fields grouped into About, Contact, Medical and a list of
 * Team entries, and turns stored role codes into translated, readable text. Callers fill it by
 * calling updateTeam once per team and role pair plus the set methods, and the inner classes can
 * also copy values from update requests. Role codes go through appendRoles into a TreeSet, which
 * drops duplicates and sorts them, and join then builds text such as "a, b & c". isParentOnly
 * caches its answer on the first call, so the teams should be complete before that call.
 */
package com.ixbeto.teamstuff.model.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.service.request.ContactUpdateRequest;
import com.ixbeto.teamstuff.service.request.MemberAboutUpdateRequest;
import com.ixbeto.teamstuff.service.request.MemberMedicalUpdateRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Represents the member profile details
 */
public class Profile {

    /**
     * Null until isParentOnly first runs, then holds the cached answer; nothing resets it, so
     * teams added later do not change the result.
     */
    private Boolean isParentOnly;
    public String id, profilePhotoUrl;
    public About about;
    public Medical medical;
    public Contact contact;
    public List<Team> teams;

    private static final String MANAGER = "manager";
    private static final String COACH = "coach";
    private static final String PLAYER = "player";
    private static final String PARENT = "parent";

    public Profile(final String id) {
        this.id = id;

        about = new About();
        contact = new Contact();
        medical = new Medical();
        teams = new ArrayList<>();
    }

    /**
     * Returns true only if every role on every team is "parent", which also makes a profile with
     * no teams or no roles count as parent only; the labelled break stops at the first other role.
     */
    public boolean isParentOnly() {
        if (isParentOnly == null) {
            isParentOnly = true;
            outerLoop:
            for (Team team : teams) {
                for (String role : team.roles) {
                    if (!PARENT.equals(role)) {
                        isParentOnly = false;
                        break outerLoop;
                    }
                }
            }
        }

        return isParentOnly;
    }

    /**
     * Adds the role to every team whose id matches, or creates one new Team if none does. The
     * roles list keeps duplicates, so the same role sent twice is stored twice; the display
     * methods drop the duplicates through a TreeSet.
     */
    public void updateTeam(final String teamId, final String role, final String teamName, final String description,
                           final String jerseyNumber, final String teamPlayerName) {
        boolean updatedTeamRole = false;

        for (Team team : teams) {
            if (team.teamId.equals(teamId)) {
                updatedTeamRole = true;
                team.roles.add(role);

                // On an existing team, jersey number and player name change only for the player
                // role; other roles leave them as they were.
                if (role.equals(PLAYER)) {
                    team.jerseyNumber = jerseyNumber;
                    team.teamPlayerName = teamPlayerName;
                }
            }
        }

        if (!updatedTeamRole) {
            // A new team stores the jersey number and player name whatever the role is.
            Team team = new Team().addTeam(teamId, role, teamName, description, jerseyNumber, teamPlayerName);
            teams.add(team);
        }
    }

    public void setMedical(final String doctorName, final String doctorContact, final String medicalInformation) {
        medical.doctorName = doctorName;
        medical.doctorContact = doctorContact;
        medical.medicalInformation = medicalInformation;
    }

    public void setContact(final String contactName, final String mobile, final String email, final String emergencyName,
                           final String emergencyMobile) {
        contact.contactName = contactName;
        contact.mobile = mobile;
        contact.email = email;
        contact.emergencyName = emergencyName;
        contact.emergencyMobile = emergencyMobile;
    }

    /**
     * The children and parents lists are stored as given and replace the empty lists About starts
     * with.
     */
    public void setAbout(final String nickname, final String name, final Date birthday, final String age,
                         final List<String> children, final List<Pair<String, String>> parents) {
        about.nickname = nickname;
        about.name = name;
        about.birthday = birthday;
        about.age = age;
        about.children = children;
        about.parents = parents;
    }

    /**
     * Maps each known role code to its translated label and adds it to the caller's set; codes
     * other than the four constants are skipped. For example, ["coach", "player", "coach"] adds
     * the coach and player labels once each, and with the flag set the player label gets a " #%s"
     * format placeholder.
     */
    public static void appendRoles(TranslationManager tm, List<String> roles, Set<String> set,
                                   boolean appendPlaceholderToPlayerRole) {
        for (String role : roles) {
            switch(role) {
                case MANAGER:
                    set.add(tm.getString(R.string.manager));
                    break;
                case COACH:
                    set.add(tm.getString(R.string.coach));
                    break;
                case PARENT:
                    set.add(tm.getString(R.string.parent));
                    break;
                case PLAYER:
                    String playerString = tm.getString(R.string.player);
                    if (appendPlaceholderToPlayerRole) {
                        playerString += " #%s";
                    }

                    set.add(playerString);
                    break;
            }
        }
    }

    /**
     * Helper method to retrieve all roles for all teams
     *
     * @return a Unique and separated string of all roles in all teams
     */
    public String getAllRoles(Context context) {
        TranslationManager tm = TranslationManager.getInstance(context);
        // The TreeSet merges equal labels across all teams and sorts them in natural String order
        // before joining.
        Set<String> allRoles = new TreeSet<>();

        for (Team team : teams) {
            appendRoles(tm, team.roles, allRoles, false);
        }

        return join(new ArrayList<>(allRoles));
    }

    /**
     * Joins with commas and puts " & " before the last item: ["Coach", "Manager", "Player"] gives
     * "Coach, Manager & Player"; one item is returned as it is and an empty list gives "". It
     * removes the last element from the list passed in, so callers hand it a fresh copy.
     */
    private String join(List<String> items) {
        if (items.isEmpty()) {
            return "";
        } else if (items.size() == 1) {
            return items.get(0);
        }

        String lastString = items.remove(items.size() - 1);
        String combinedString = TextUtils.join(", ", items.toArray(new String[items.size()]));

        return combinedString + " & " + lastString;
    }

    public class About {
        public String nickname = null;
        public String name = null;
        public Date birthday = null;
        public String age = null;
        public List<String> children = new ArrayList<String>();
        public List<Pair<String, String>> parents = new ArrayList<Pair<String, String>>();

        public void setAboutDetails(String nickname, String name, Date birthday, String age) {
            this.nickname = nickname;
            this.name = name;
            this.birthday = birthday;
            this.age = age;
        }

        /**
         * Copies only nickname, name and birth date; age, children and parents keep their current
         * values.
         */
        public void setAboutDetails(MemberAboutUpdateRequest aboutUpdateRequest) {
            nickname = aboutUpdateRequest.nickname;
            name = aboutUpdateRequest.name;
            birthday = aboutUpdateRequest.getBirthdate();
        }

        public boolean isEditable() {
            return true;
        }

        /**
         * Joins only the first value of each parent pair, and returns null rather than an empty
         * string when there are no parents.
         */
        public String getAllParents() {
            String allParents = null;

            if (parents.size() > 0) {

                List<String> listParents = new ArrayList<String>(parents.size());
                for (Pair<String, String> parent : parents) {
                    listParents.add(parent.first);
                }
                allParents = join(listParents);
            }

            return allParents;
        }

        /**
         * Get the birthday formatted as a long, full date
         *
         * @return a string of the birthdate if it is valid, otherwise null
         */
        public String getBirthdate() {
            // Null when no birthday is set; otherwise formatted through the outer class's
            // formatBirthdate.
            String birthdayStr = null;
            if (birthday != null) {
                birthdayStr = formatBirthdate(birthday);
            }

            return birthdayStr;
        }

    }

    /**
     * One team the member belongs to, holding every role they have on it plus the player details.
     */
    public class Team implements Comparable<Team> {
        public String teamId = null;
        public List<String> roles = new ArrayList<String>();
        public String teamName = null;
        public String description = null;
        public String jerseyNumber = null;
        public String teamPlayerName;

        /**
         * Fills this new instance and returns it, so it can be created and filled in one
         * expression in updateTeam.
         */
        protected Team addTeam(String teamId, String role, String teamName, String description, String jerseyNumber
                , String teamPlayerName) {
            this.teamId = teamId;
            this.roles.add(role);
            this.teamName = teamName;
            this.description = description;
            this.jerseyNumber = jerseyNumber;
            this.teamPlayerName = teamPlayerName;

            return this;
        }

        public String getRoles(final Context context) {
            TranslationManager tm = TranslationManager.getInstance(context);
            Set<String> allRoles = new TreeSet<>();

            // Uses only this team's roles, without the player placeholder.
            appendRoles(tm, roles, allRoles, false);

            return join(new ArrayList<>(allRoles));
        }

        public String getRolesWithPlaceHolder(final Context context) {
            TranslationManager tm = TranslationManager.getInstance(context);
            Set<String> allRoles = new TreeSet<>();

            // Unlike getRoles, this goes over every team of the owning profile, not just this one,
            // and adds the player placeholder.
            for (Team team : teams) {
                appendRoles(tm, team.roles, allRoles, true);
            }

            return join(new ArrayList<>(allRoles));
        }

        @Override
        public int compareTo(Team other) {
            if (other != null && other.teamName != null && teamName != null) {
                return teamName.compareTo(other.teamName);
            }

            return 0;
        }
    }

    public class Medical {
        public String doctorName = null;
        public String doctorContact = null;
        public String medicalInformation = null;

        /**
         * Overwrites all three fields, including with nulls from the request.
         */
        public void setMedicalDetails(MemberMedicalUpdateRequest mmur) {
            doctorName = mmur.doctor;
            doctorContact = mmur.doctorPhone;
            medicalInformation = mmur.medicalOther;
        }

        public boolean isEditable() {
            return true;
        }

    }

    public class Contact {
        public String contactName = null;
        public String mobile = null;
        public String email = null;
        public String emergencyName = null;
        public String emergencyMobile = null;

        /**
         * Takes phone and emergency details from the request; contactName and email keep their
         * current values.
         */
        public void setContactDetails(ContactUpdateRequest mmur) {
            mobile = mmur.phoneNumber;
            emergencyName = mmur.emergencyContact;
            emergencyMobile = mmur.emergencyContactPhone;
        }

        public boolean isEditable(String currentMemberId) {
            // Editable only when an email is present and the given member id is the owning
            // profile's id.
            return !TextUtils.isEmpty(email) && currentMemberId.equals(Profile.this.id);
        }

    }

    /**
     * Builds a new formatter on every call and reads the date in UTC, so a Date at midnight UTC
     * shows that calendar day on devices in any time zone; the month is written out in full in the
     * default locale.
     */
    public static String formatBirthdate(Date birthdayEpoch){
        SimpleDateFormat birthdayFormat = new SimpleDateFormat("dd MMMM yyyy");
        birthdayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return birthdayFormat.format(birthdayEpoch);

    }

}
