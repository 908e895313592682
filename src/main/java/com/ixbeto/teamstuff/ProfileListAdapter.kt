/*
 * Builds the rows of a grouped navigation list, where each group is an integer type from 0
 * (header) to 13 (version) and a few groups expand into children taken from member, team and club
 * lists or from fixed sub-entries. getViewTypeCount and getChildCount give the sizes,
 * createGroupViewHolder and createChildViewHolder build each row, and getGroupKey and getChildKey
 * give each row a string key. The three item lists and the display fields are public and mutable,
 * so callers can replace them between builds. The current member id and the pro flag come from
 * Preferences and are cached on first use. The badges on the payments and duties rows come from
 * scanning every profile.
 */
package com.ixbeto.teamstuff

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity
import com.ixbeto.teamstuff.clubs.ClubActivity
import com.ixbeto.teamstuff.model.Club
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.payments.ManagePaymentsActivity
import com.ixbeto.teamstuff.payments.MyPaymentsActivity
import com.ixbeto.teamstuff.photos.PhotoActivity
import com.ixbeto.teamstuff.schedule.ScheduleActivity
import com.ixbeto.teamstuff.settings.SettingsActivity
import com.ixbeto.teamstuff.teams.TeamActivity
import com.ixbeto.teamstuff.util.Preferences

/**
 * Every constructor parameter has a default (empty lists, empty strings, pro true, viewMode 0), so
 * a caller can create the adapter first and fill it later.
 */
class ProfileListAdapter(
        val context: AppCompatActivity,
        profileGroupItems: List<Member> = emptyList(),
        teamGroupItems: List<Team> = emptyList(),
        clubGroupItems: List<Club> = emptyList(),
        logoutTitleName: String = "",
        versionName: String = "",
        pro: Boolean = true,
        viewMode: Int = 0
) {

    /**
     * Only the activity is passed, so all lists start empty until a caller assigns profileItems,
     * teamItems and clubItems.
     */
    constructor(context: DrawerActivity) : this(context as AppCompatActivity)

    /**
     * Counts, lookups and keys read these lists on each call, so assigning a new list takes effect
     * on the next row build.
     */
    var profileItems: List<Member> = profileGroupItems
    var teamItems: List<Team> = teamGroupItems
    var clubItems: List<Club> = clubGroupItems

    var logoutTitle: String = logoutTitleName
    var versionName: String = versionName
    /**
     * This flag reaches only the version row, while the header and account rows use isPro from
     * Preferences, so the two sources can disagree.
     */
    var pro: Boolean = pro
    var viewMode: Int = viewMode
    /**
     * Null until a caller sets it, and read only when the version row is built.
     */
    var avatarUrl: String? = null

    // Read once from the stored preferences on first use
    private val isPro by lazy { Preferences.getInstance(context).isProSubscribed }

    /**
     * Cached for the adapter's lifetime, so credentials changed after first use are not seen here;
     * the staff check, the schedule row and findCurrentMember all match against it.
     */
    private val memberId by lazy { Preferences.getInstance(context).credentials.id }

    /**
     * Only stores the value, which AlertsNavItem receives when the status row is next created.
     */
    fun resetViewMode(viewMode: Int) {
        this.viewMode = viewMode
    }

    /**
     * Group types run from 0 to TYPE_VERSION (13) without gaps, so this gives 14; any type above
     * 13 would need this changed.
     */
    fun getViewTypeCount(): Int {
        return TYPE_VERSION + 1
    }

    /**
     * Only profile, team, club, schedule and payments have children; schedule shows its 3 calendar
     * entries only while the migration flag is set, payments shows 2 entries only for team staff,
     * and every other type gives 0.
     */
    fun getChildCount(type: Int): Int {
        var count = 0
        if (type == TYPE_PROFILE) {
            count = profileItems.size
        }
        else if (type == TYPE_TEAM) {
            count = teamItems.size
        }
        else if (type == TYPE_CLUB) {
            count = clubItems.size
        }
        else if (type == TYPE_SCHEDULE) {
            if (isScheduleV3Migrating()) count = 3
        }
        else if (type == TYPE_PAYMENTS) {
            if (isTeamStaff()) count = 2
        }
        return count
    }

    /**
     * Returns null for an index at or past the list's end and for any type other than profile,
     * team or club, because the schedule and payments children have no backing object.
     */
    fun getChild(type: Int, index: Int): Any? {
        var item: Any? = null
        if (type == TYPE_PROFILE) {
            if (profileItems.size > index) {
                item = profileItems.get(index)
            }
        }
        else if (type == TYPE_TEAM) {
            if (teamItems.size > index) {
                item = teamItems.get(index)
            }
        }
        else if (type == TYPE_CLUB) {
            if (clubItems.size > index) {
                item = clubItems.get(index)
            }
        }
        return item
    }

    /**
     * For example, a team (type 7) with id "abc" gives "7,abc", and schedule index 1 gives "3,1".
     */
    fun getChildKey(type: Int, index: Int): String {
        return String.format("%s,%s", typeToString(type), getChildId(type, index))
    }

    /**
     * A null suffix falls back to the bare group key: (5, null) gives "5", while (5, "1") gives
     * "5,1", the same as the payments child key at index 1.
     */
    fun getKeyWithSuffix(type: Int, suffix: String?): String {
        if (suffix != null) {
            return String.format("%s,%s", typeToString(type), suffix)
        } else {
            return getGroupKey(type)
        }
    }

    fun getGroupKey(type: Int): String {
        return String.format("%s", typeToString(type))
    }

    /**
     * Builds one holder per group type; a type outside 0..13 returns null.
     */
    fun createGroupViewHolder(type: Int, isExpanded: Boolean, parent: ViewGroup): RecyclerView.ViewHolder? {
        var vh: RecyclerView.ViewHolder? = null
        if (type == TYPE_HEADER) {
            vh = WhatIsProViewHolder(context, isPro)
        }
        else if (type == TYPE_ACTIVITY) {
            // Plain navigation rows bind an icon and a title, then bind the target activity with
            // no extra.
            val groupVh: NavGroupViewHolder = NavGroupViewHolder(context)
            groupVh.bind(R.drawable.ic_nav_activity, R.string.nav_activity, null, null, null, null, null)
            groupVh.bindNavOnClick(context, ActivityFeedActivity::class.java, null)
            vh = groupVh
        }
        else if (type == TYPE_STATUS) {
            vh = AlertsNavItem(context, viewMode)
        }
        else if (type == TYPE_SCHEDULE) {
            // The staff flag comes from the same check that isTeamStaff uses.
            vh = ScheduleNavItem(context, hasCoachOrManagerRole(memberId, teamItems))
        }
        else if (type == TYPE_PHOTOS) {
            val groupVh: NavGroupViewHolder = NavGroupViewHolder(context)
            groupVh.bind(R.drawable.ic_nav_photos, R.string.photos, null, null, null, null, null)
            groupVh.bindNavOnClick(context, PhotoActivity::class.java, null)
            vh = groupVh
        }
        else if (type == TYPE_PAYMENTS) {
            // Both badge flags come from scanning all profiles.
            vh = PaymentsNavItem(context, anyHasNewPayments(profileItems), anyHasOverduePayments(profileItems))
        }
        else if (type == TYPE_SUMMARY) {
            vh = DutiesNavGroup(context, anyHasNewDuty(profileItems))
        }
        else if (type == TYPE_TEAM) {
            vh = TeamsNavItem(context)
        }
        else if (type == TYPE_PROFILE) {
            // Unlike the activity and photos rows, the profile and club groups bind no click
            // target here.
            val groupVh: NavGroupViewHolder = NavGroupViewHolder(context)
            groupVh.bind(R.drawable.ic_nav_profiles, R.string.profiles, null, null, null, null, null)
            vh = groupVh
        }
        else if (type == TYPE_CLUB) {
            val groupVh: NavGroupViewHolder = NavGroupViewHolder(context)
            groupVh.bind(R.drawable.ic_nav_clubs, R.string.clubs, null, null, null, null, null)
            vh = groupVh
        }
        else if (type == TYPE_ACTION) {
            val groupVh: AccountNavViewHolder = AccountNavViewHolder(context)
            // When profiles exist, one of them must carry the cached member id, or the non-null
            // assertion throws.
            if (!profileItems.isEmpty()) {
                val member = findCurrentMember(profileItems)!!
                groupVh.bind(member, isPro)
            }
            vh = groupVh
        }
        else if (type == TYPE_SETTINGS) {
            val groupVh: DrawerSubItemViewHolder = DrawerSubItemViewHolder(context)
            groupVh.bindNavItem(R.drawable.ic_nav_settings, R.string.settings, null, null, null)
            groupVh.setClickIntent(context, SettingsActivity::class.java, null)
            vh = groupVh
        }
        else if (type == TYPE_LOGOUT) {
            vh = LogoutNavItem(context, logoutTitle)
        }
        else if (type == TYPE_VERSION) {
            // Receives the constructor-supplied pro field rather than the Preferences value.
            vh = VersionViewHolder(context, versionName, pro, avatarUrl)
        }
        return vh
    }

    /**
     * The index selects the sub-entry: a calendar view for schedule, a fixed entry for payments,
     * or the list element for team, club and profile.
     */
    fun createChildViewHolder(type: Int, index: Int, isLastChild: Boolean, parent: ViewGroup): RecyclerView.ViewHolder? {
        var vh: RecyclerView.ViewHolder? = null
        if (type == TYPE_SCHEDULE) {
            val groupVh: DrawerSubItemViewHolder = DrawerSubItemViewHolder(context)
            // The extra is the index as a string, "0" to "2", matching the calendar constants
            // below.
            groupVh.setClickIntent(context, ScheduleActivity::class.java, getChildId(type, index))
            // Any index other than 0, 1 or 2 leaves the row's title unbound.
            if (index == calendarViewMonth) {
                groupVh.bindNavItem(null, R.string.menu_calendar, null, null, null)
            }
            else if (index == calendarView3Day) {
                groupVh.bindNavItem(null, R.string.calendar_3day, null, null, null)
            }
            else if (index == calendarViewWeek) {
                groupVh.bindNavItem(null, R.string.calendar_week, null, null, null)
            }
            vh = groupVh
        }
        else if (type == TYPE_PAYMENTS) {
            val groupVh: DrawerSubItemViewHolder = DrawerSubItemViewHolder(context)
            // Index 0 is manage and index 1 is my payments; with both overdue and new items the
            // label is overdue on red, with only new items it is new on orange, and with neither
            // it gets no label or background.
            if (index == paymentsManage) {
                groupVh.bindNavItem(null, R.string.manage_payments, null, null, null)
                groupVh.setClickIntent(context, ManagePaymentsActivity::class.java, null)
            }
            else if (index == paymentsMy) {
                // Overdue payments take priority over new ones for the label
                groupVh.bindNavItem(null, R.string.my_payments, null,
                        if (anyHasOverduePayments(profileItems)) R.string.overdue
                        else if (anyHasNewPayments(profileItems)) R.string.new_str else null,
                        if (anyHasOverduePayments(profileItems)) R.drawable.bg_red_rounded
                        else if (anyHasNewPayments(profileItems)) R.drawable.bg_orange_rounded else null)
                groupVh.setClickIntent(context, MyPaymentsActivity::class.java, null)
            }
            vh = groupVh
        }
        else if (type == TYPE_TEAM) {
            val groupVh: DrawerSubItemViewHolder = DrawerSubItemViewHolder(context)
            // The cast needs an index inside teamItems, because getChild returns null otherwise.
            val team = getChild(type, index) as Team
            groupVh.setTitle(team.name)
            groupVh.setClickIntent(context, TeamActivity::class.java, getChildId(type, index))
            vh = groupVh
        }
        else if (type == TYPE_CLUB) {
            val groupVh: DrawerSubItemViewHolder = DrawerSubItemViewHolder(context)
            val club = getChild(type, index) as Club
            groupVh.setTitle(club.name)
            groupVh.setClickIntent(context, ClubActivity::class.java, getChildId(type, index))
            vh = groupVh
        }
        else if (type == TYPE_PROFILE) {
            // Gets the member object at this index, so the index must be inside profileItems.
            val groupVh: MemberViewHolder = MemberViewHolder(context, getChild(type, index) as Member)
            vh = groupVh
        }
        return vh
    }

    /**
     * A group key is just the decimal type number, so TYPE_CLUB gives "9".
     */
    private fun typeToString(type: Int): String {
        return type.toString()
    }

    /**
     * List types use the entity id, schedule and payments use the index itself, and any other type
     * or a negative index falls back to the type number: (TYPE_ACTION, -1) gives "10".
     */
    private fun getChildId(type: Int, index: Int): String {
        var id: String
        if (index >= 0) {
            if (type == TYPE_PROFILE) {
                val member = getChild(type, index) as Member
                id = member.id
            }
            else if (type == TYPE_TEAM) {
                val team = getChild(type, index) as Team
                id = team.id
            }
            else if (type == TYPE_CLUB) {
                val club = getChild(type, index) as Club
                id = club.id
            }
            else if (type == TYPE_SCHEDULE) {
                id = index.toString()
            }
            else if (type == TYPE_PAYMENTS) {
                id = index.toString()
            }
            else {
                id = type.toString()
            }
        }
        else {
            id = type.toString()
        }
        return id
    }

    /**
     * Reads Preferences on every call instead of caching, so a change to the migration flag
     * affects the next child count.
     */
    fun isScheduleV3Migrating(): Boolean {
        return Preferences.getInstance(context).isScheduleV3Migrating
    }

    fun isTeamStaff(): Boolean {
        return hasCoachOrManagerRole(memberId, teamItems)
    }

    /**
     * True as soon as any team reports memberId as coach or manager; an empty list gives false.
     */
    fun hasCoachOrManagerRole(memberId: String?, teamList: List<Team>): Boolean {
        for (team in teamList) {
            if (team.isCoachOrManager(memberId)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first profile whose id equals the cached member id, or null when there is none.
     */
    fun findCurrentMember(profiles: List<Member>): Member? {
        for (member in profiles) {
            if (member.id == memberId) {
                return member
            }
        }
        return null
    }

    /**
     * Stops at the first member with a new duty; an empty list gives false.
     */
    fun anyHasNewDuty(profiles: List<Member>): Boolean {
        for (member in profiles) {
            if (member.hasNewDuty) {
                return true
            }
        }
        return false
    }

    /**
     * Stops at the first member with overdue items; an empty list gives false.
     */
    fun anyHasOverduePayments(profiles: List<Member>): Boolean {
        for (member in profiles) {
            if (member.hasOverduePaymentItems) {
                return true
            }
        }
        return false
    }

    /**
     * Stops at the first member with new payment items; an empty list gives false.
     */
    fun anyHasNewPayments(profiles: List<Member>): Boolean {
        for (member in profiles) {
            if (member.hasNewPaymentItems) {
                return true
            }
        }
        return false
    }

    /**
     * The group types share one range of numbers, while the child index constants reuse 0 and up
     * inside each group, so 0 means month under schedule and manage under payments.
     */
    companion object {

        /**
         * Declared first but is the highest type, and it sets the count in getViewTypeCount.
         */
        private val TYPE_VERSION = 13
        private val calendarViewMonth = 0
        private val calendarView3Day = 1
        private val calendarViewWeek = 2

        private val paymentsManage = 0
        private val paymentsMy = 1

        private val TYPE_HEADER = 0
        private val TYPE_ACTIVITY = 1
        private val TYPE_STATUS = 2
        private val TYPE_SCHEDULE = 3
        private val TYPE_PHOTOS = 4
        private val TYPE_PAYMENTS = 5
        private val TYPE_SUMMARY = 6
        private val TYPE_TEAM = 7
        private val TYPE_PROFILE = 8
        private val TYPE_CLUB = 9
        private val TYPE_ACTION = 10
        private val TYPE_SETTINGS = 11
        private val TYPE_LOGOUT = 12

        /**
         * Only some types have public getters; header, schedule, profile, action, logout and
         * version have none.
         */
        fun getTypeActivity(): Int {
            return TYPE_ACTIVITY
        }

        fun getTypeStatus(): Int {
            return TYPE_STATUS
        }

        fun getTypePhotos(): Int {
            return TYPE_PHOTOS
        }

        fun getTypePayments(): Int {
            return TYPE_PAYMENTS
        }

        fun getTypeSummary(): Int {
            return TYPE_SUMMARY
        }

        fun getTypeTeam(): Int {
            return TYPE_TEAM
        }

        fun getTypeClub(): Int {
            return TYPE_CLUB
        }

        fun getTypeSettings(): Int {
            return TYPE_SETTINGS
        }

        /**
         * Expose the payments child indices so other code can refer to the two sub-entries.
         */
        fun getPaymentsManage(): Int {
            return paymentsManage
        }

        fun getPaymentsMy(): Int {
            return paymentsMy
        }
    }
}
