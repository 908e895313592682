/*
 * Lays out a club event as a RecyclerView list under a sticky location banner: position 0, then a
 * row only admins see, then one row per roster entry, then one extra-people row when any member
 * invitation allows family and friends. bindEvent stores the event and recomputes the admin flag,
 * the roster list and the family-and-friends flag, and every position helper, the item count and
 * the view types are derived from that state. getItemViewType tags the plain type constants with
 * high-bit flags, createItem builds holders from the plain constants, and bindItem routes each
 * holder to its bind method with that position's roster entry. AttendanceViewHolder serves both
 * roster rows and the extra-people row, so each bind path resets the click state the other path
 * sets.
 */
package com.ixbeto.teamstuff.events.clubs

import android.support.annotation.LayoutRes
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.model.data.ClubEvent
import com.ixbeto.teamstuff.model.ui.hasExtraMembers
import com.ixbeto.teamstuff.model.ui.totalExtraMembers
import com.ixbeto.teamstuff.ui.BannerViewHolder
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.RecyclerView.StickyHeaderAdapter
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.image.ProfileDrawee
import com.ixbeto.teamstuff.util.appendSpan
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.image.effect.postprocessing.filter.ImageEffect

/**
 * The banner header comes from createHeader and is released in onViewRecycled, while list rows
 * come from createItem and bindItem.
 */
class ClubEventAdapter(eventData: ClubEvent,
                       private val fragmentManager: FragmentManager,
                       recycler: RecyclerView,
                       private val listener: EventActionListener
) : StickyHeaderAdapter(recycler) {


    /**
     * Adds one row at position 1 and pushes every roster position down by one when true.
     */
    private var viewedByClubAdmin = false
    /**
     * Adds one trailing row at getEndPosition() when true.
     */
    private var familyAndFriendsInvited = false

    /**
     * Plain view types use separate bits (2, 4, 8), so the flags ORed in by getItemViewType never
     * collide with them.
     */
    private val summaryType = 2
    private val adminRowType = 4
    private val rosterType = 8

    /**
     * Starts empty and is replaced by bindEvent from init, so positions are valid before the first
     * layout pass.
     */
    private var rosterEntries = emptyList<RosterEntry>()

    private var event = eventData

    init {
        bindEvent(eventData)
    }

    fun isViewedByClubAdmin() = viewedByClubAdmin

    /**
     * Must be called with every new event, because positions and item count depend on the three
     * flags set here and only notifyDataSetChanged tells the RecyclerView that the whole layout
     * may have moved.
     */
    fun bindEvent(value: ClubEvent) {
        event = value
        rosterEntries = event.memberRosterEntries
        viewedByClubAdmin = value.isBeingViewedByClubAdmin
        // A null invitation list counts as no family-and-friends invitation, so no extra row is
        // added.
        familyAndFriendsInvited = value.memberInvitations?.any { it.isFamilyAndFriendsInvited }?: false
        notifyDataSetChanged()
    }

    /**
     * With an admin viewer the rows are summary 0, admin 1, roster from 2; without one, the roster
     * starts at 1.
     */
    fun getSummaryPosition() = 0
    fun getAdminPosition() = getSummaryPosition() + 1
    fun getRosterStartPosition() = getAdminPosition() + if (viewedByClubAdmin) 1 else 0
    /**
     * One past the last roster row; the extra-people row sits here when present, e.g. admin viewer
     * with 3 entries gives rosters 2..4 and end 5.
     */
    fun getEndPosition() = getRosterStartPosition() + rosterEntries.size

    /**
     * Example: an admin viewer with roster start 2 maps position 4 to roster index 2, and the end
     * position maps to index size, which getOrNull turns into null.
     */
    fun toRosterIndex(position: Int) = position - getRosterStartPosition()
    fun toAdapterPosition(rosterIndex: Int) = rosterIndex + getRosterStartPosition()

    /**
     * Matching uses equals, and indexOf picks the first equal entry, so duplicates refresh only
     * the first row.
     */
    fun notifyRosterEntryChanged(rosterEntry: RosterEntry) {
        if (rosterEntries.contains(rosterEntry)) {
            notifyItemChanged(toAdapterPosition(rosterEntries.indexOf(rosterEntry)))
            // Also refreshes position 1, the admin row when it is shown, as it is bound from the
            // same event.
            notifyItemChanged(getAdminPosition())
        }
    }

    override fun getItemViewType(position: Int): Int
    {
        // The two highest bits are flags combined with the view type.
        return when {
            // Example: a non-admin viewer at position 1 hits the roster-start case and gets 8 or
            // Int.MIN_VALUE, that is 0x80000008, while positions after it get plain 8.
            position == getSummaryPosition() -> summaryType or 0x40000000
            viewedByClubAdmin && position == getAdminPosition() -> adminRowType or Int.MIN_VALUE
            // The top-bit flag goes to the first roster row only when no admin row holds it.
            position == getRosterStartPosition() -> rosterType or (if (!viewedByClubAdmin) Int.MIN_VALUE else 0)
            else -> rosterType
        }
    }

    /**
     * The extra-people row uses the roster view type, so it also reaches AttendanceViewHolder,
     * with a null entry and isExtraRow true.
     */
    override fun bindItem(viewHolder: RecyclerView.ViewHolder?, adapter: StickyHeaderAdapter?, position: Int) {

        when (viewHolder) {

            is SummaryViewHolder -> viewHolder.bindSummary(event)

            is AttendanceViewHolder -> viewHolder.bindEntry(
                    event,
                    rosterEntries.getOrNull(toRosterIndex(position)),
                    isFirst = position == getRosterStartPosition(),
                    isLast = position == itemCount - 1,
                    isExtraRow = position == getEndPosition(),
                    listener = listener
            )
        }
    }

    /**
     * Only the admin-row and roster types produce holders here; any other type yields null.
     */
    override fun createItem(group: ViewGroup?, adapter: StickyHeaderAdapter?, viewType: Int): RecyclerView.ViewHolder? {

        return when (viewType) {

            adminRowType -> SummaryViewHolder.create(group, R.layout.item_club_event_summary_view)

            rosterType -> AttendanceViewHolder.create(group, R.layout.item_club_event_attendance_view)

            else -> null
        }
    }

    override fun getItemCount(): Int {

        // Example: an admin viewer, 3 entries and a family invitation give 1 + 1 + 3 + 1 = 6 rows,
        // so isLast falls on the extra row at position 5.
        return (if (viewedByClubAdmin) 1 else 0) + 1  + rosterEntries.size + (if (!familyAndFriendsInvited) 0 else 1)
    }

    /**
     * The banner is built from the event held when the header is created, with an empty list for
     * its first argument.
     */
    override fun createHeader(group: ViewGroup?, adapter: StickyHeaderAdapter, position: Int) =
            BannerViewHolder(
                    emptyList(),
                    BannerViewHolder.BannerInfo(
                            event.locationName,
                            event.locationDetails,
                            event.address,
                            event.locationData
                    ),
                    fragmentManager,
                    BannerViewHolder.create(group),
                    R.drawable.ic_map_pin_club
            )

    override fun bindHeader(holder: StickyHeaderAdapter.StickyHeaderViewHolder?, adapter: StickyHeaderAdapter?) {
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Banner holders release their resources before the base class handles recycling.
        if (holder is BannerViewHolder) {
            holder.recycle()
        }
        super.onViewRecycled(holder)
    }




    class SummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val eventTime: TRTextView = itemView.findViewById(R.id.eventTime)

        /**
         * Builds "N <adults> + M <children> <coming>" with both counts enlarged 1.6x and coloured
         * green, and the resource labels lowercased.
         */
        fun bindSummary(event: ClubEvent) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span on its number, so text appended after it
            // stays unstyled.
            eventTime.text = SpannableStringBuilder().appendSpan(
                    str = event.numAdultsAttending.toString(),
                    what = (arrayOf(
                            RelativeSizeSpan(1.6f),
                            ForegroundColorSpan(eventTime.resources.getColor(R.color.teamstuff_green)))),
                    flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
                .append(" ${eventTime.lang.getString(R.string.adults).lowercase()} + ")
                .appendSpan(
                    str = event.numChildrenAttending.toString(),
                    what = (arrayOf(
                        RelativeSizeSpan(1.6f),
                        ForegroundColorSpan(eventTime.resources.getColor(R.color.teamstuff_green)))),
                    flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                .append(" ${eventTime.lang.getString(R.string.children).lowercase()} ${eventTime.lang.getString(R.string.club_event_summary_coming).lowercase()}")
        }

        companion object SummaryViewHolderFactory {


            fun create(group: ViewGroup?, @LayoutRes layoutId: Int): SummaryViewHolder {

                // Inflates without attaching to the parent, since RecyclerView attaches item views
                // itself.
                return SummaryViewHolder(LayoutInflater.from(group?.context).inflate(layoutId, group, false))
            }
        }
    }

    class AttendanceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val profilePhoto: ProfileDrawee = itemView.findViewById(R.id.profilePhoto)
        private val profileName: TRTextView = itemView.findViewById(R.id.profileName)
        private val comment: TRTextView = itemView.findViewById(R.id.comment)
        private val profilePhotoBubble: FontIconView = itemView.findViewById(R.id.profilePhotoBubble)


        /**
         * isFirst and isLast only set padding on roster rows; the extra-people row ignores them.
         */
        fun bindEntry(
                clubEvent: ClubEvent,
                entry: RosterEntry?,
                isFirst: Boolean,
                isLast: Boolean,
                isExtraRow: Boolean,
                listener: EventActionListener
        ) {
            if (isExtraRow)
                bindExtraPeople(clubEvent, listener)

            else
                bindRosterEntry(entry, isFirst, isLast, listener)
        }

        companion object AttendanceViewHolderFactory {

            fun create(group: ViewGroup?, @LayoutRes layoutId: Int): AttendanceViewHolder {

                return AttendanceViewHolder(group.inflateView(layoutId, false))
            }
        }

        /**
         * Turns the whole row into a shortcut to the event, showing the member's extra adults and
         * children on the photo slot.
         */
        fun bindExtraPeople(
                event: ClubEvent,
                listener: EventActionListener
        ) {
            // A view bound here and later reused as a roster row has this listener cleared again
            // in bindRosterEntry.
            itemView.setOnClickListener {
                listener.onClubEventSelected(event)
            }
            // Clears a photo listener left from an earlier roster binding; setOnClickListener
            // makes a view clickable even with null, hence the flag reset after it.
            profilePhoto.setOnClickListener(null)
            profilePhoto.isClickable = false

            profileName.setFormattedText(R.string.extra_people)
            // Otherwise the text reads "A adult(s) & C child(ren)", singular only for exactly 1,
            // e.g. adults 1 and children 2 give the singular adult label and the plural children
            // label; a missing count shows as 0.
            if (!event.hasExtraMembers())
                comment.setFormattedText(R.string.are_you_bringing_guests)
            else
                comment.text = "" +
                        (event.memberExtraPeople?.adults?: 0) + " " + comment.lang.getString(if (event.memberExtraPeople?.adults == 1) R.string.adult else R.string.adults) +
                        " & " + (event.memberExtraPeople?.children?: 0) + " " + comment.lang.getString(if (event.memberExtraPeople?.children == 1) R.string.child else R.string.children)
            profilePhoto.setImageItem(null)
            // The overlay shows the combined extra count in place of a photo.
            profilePhoto.overlayText?.text = event.totalExtraMembers().toString()
            profilePhoto.overlayText?.setTextColor(profilePhoto.overlayText?.resources?.getColor(R.color.text_blue_on_black_selector)!!)
            // Green with any extras, orange without, matching the bubble tint and icon below; the
            // empty state also gets the larger bubble text.
            profilePhoto.setBorderColorResource(
                    if (event.hasExtraMembers()) R.color.teamstuff_green
                    else R.color.teamstuff_orange
            )

            ViewCompat.setBackgroundTintList(
                    profilePhotoBubble,
                    profilePhotoBubble.resources.getColorStateList(
                            if (!event.hasExtraMembers()) R.color.teamstuff_orange
                            else R.color.teamstuff_green
                    )
            )
            profilePhotoBubble.setText(if (event.hasExtraMembers()) R.string.ic_coming else R.string.ic_unconfirmed)
            profilePhotoBubble.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    profilePhotoBubble.resources.getDimension(
                            if (!event.hasExtraMembers()) R.dimen.text_size_xsmall
                            else R.dimen.text_size_xxsmall
                    )
            )
        }

        fun bindRosterEntry(
                entry: RosterEntry?,
                isFirst: Boolean,
                isLast: Boolean,
                listener: EventActionListener
        ) {

            // Colours and icon change only for a real entry; a null entry leaves these views as
            // last bound.
            if (entry != null) {
                profilePhoto.setBorderColorResource(entry.attendanceStatusColorResource)
                ViewCompat.setBackgroundTintList(profilePhotoBubble, profilePhotoBubble.resources.getColorStateList(entry.attendanceStatusColorResource))
                profilePhotoBubble.setText(entry.attendanceIconResource)
            }

            // Rostered-off members get their photo drawn through an ImageEffect.
            profilePhoto.setImageItemWithRequest(
                    entry?.member,
                    if (entry?.isRosteredOff == true) ImageEffect() else null
            )
            profilePhotoBubble.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    profilePhotoBubble.resources.getDimension(
                            if (entry?.isNoResponse == true) R.dimen.text_size_xsmall
                            else R.dimen.text_size_xxsmall
                    )
            )

            // Only the first roster row gets top padding, and the last gets full bottom padding
            // instead of half, so gaps appear at the list edges.
            itemView.setPadding(
                    itemView.paddingLeft,
                    if (isFirst) itemView.resources.getDimensionPixelSize(R.dimen.list_padding) else 0,
                    itemView.paddingRight,
                    itemView.resources.getDimensionPixelSize(if (isLast) R.dimen.list_padding else R.dimen.list_halfwidth_padding)
            )

            profileName.text = entry?.member?.nickname
            comment.setFormattedText(
                    when {
                        // Not attending is checked before attending, so an entry with both flags
                        // reads as not coming.
                        entry?.isNotAttending == true -> R.string.not_coming
                        entry?.isAttending == true -> R.string.coming
                        else -> R.string.are_you_coming
                    }
            )
            // Unanswered entries are highlighted orange; all others use the muted grey.
            comment.setTextColor(
                    comment.resources.getColor(
                            if (entry?.isNoResponse == true) R.color.teamstuff_orange else R.color.dustyGray
                    )
            )
            // Undoes the row click an extra-people binding may have left on this reused holder;
            // the flag reset is needed because setOnClickListener(null) still marks the view
            // clickable.
            itemView.setOnClickListener(null)
            itemView.isClickable = false
            // Taps go to the listener only for a present entry that is not rostered off; otherwise
            // they do nothing.
            profilePhoto.setOnClickListener {
                if (entry != null && !entry.isRosteredOff) listener.onRosterEntrySelected(entry)
            }
        }
    }
}
