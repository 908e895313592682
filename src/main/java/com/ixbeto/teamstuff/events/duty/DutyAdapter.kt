/*
 * Backs a RecyclerView list of an event's duties in one of two modes. Editable lists show a
 * section header at position 0, then one row per duty, or a single empty-state row when there are
 * none; read-only lists show only duty rows in the assigned layout, without controls. Callers
 * change the shared duties list through addDuty, replaceDuties, removeDuty, updateDuty and
 * assignDuty, each of which sends the matching change notification offset by the header. Bound
 * rows look up the member's roster entry, show the assignee, and pass volunteer, assign, transfer
 * or add clicks to the DutyListener. assignDuty marks a position in pendingPositions so that its
 * row plays a flip from unconfirmed to confirmed, and the row clears that mark when the assignee's
 * photo load ends.
 */
package com.ixbeto.teamstuff.events.duty

import android.graphics.Bitmap
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper

import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.Duty
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.RecyclerView.HeaderViewHolder
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.image.CircleImageView
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.ifNotBlank
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.isVisibleOrInvisible
import com.ixbeto.teamstuff.util.setGrayscale
import com.ixbeto.teamstuff.util.setVisibleOrGone

import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

/**
 * Mutates the duties list it is given in place, so any other holder of that list sees the changes;
 * row p maps to duties[p - 1] in editable lists and to duties[p] in read-only ones.
 */
class DutyAdapter(
        val team: Team,
        val duties: MutableList<Duty>,
        private val roster: List<RosterEntry>,
        val isAdmin: Boolean,
        val isTraining: Boolean,
        val isReadOnly: Boolean,
        val itemListener: DutyListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Keyed by adapter position, not duty index; true means the row there should play the
     * assignment flip, and missing keys read as false.
     */
    val pendingPositions = SparseBooleanArray(duties.size)

    fun addDuty(duty: Duty) {
        // Duplicates are found with equals, so an equal duty is ignored and no notification is
        // sent.
        if (duties.contains(duty)) {
            return
        }
        duties += duty
        if (duties.size > 1) {
            duties.sortWith(DutyNameComparator())
        }

        // In an editable list a first duty takes over the empty-state row at position 1, so it is
        // a change. Otherwise, adding "Oranges" to ["Canteen", "Scoring"] sorts it to index 1 and
        // inserts row 2 below the header.
        if (duties.size == 1) {
            notifyItemChanged(1)
        } else {
            notifyItemInserted(duties.indexOf(duty) + 1)
        }
    }

    fun replaceDuties(assignedDuties: List<Duty>) {
        // Captured before clear() because the notification choice depends on whether the old list
        // held at most one duty.
        val previousSize = duties.size
        duties.clear()
        duties.addAll(assignedDuties)

        if (duties.size > 1) {
            duties.sortWith(DutyNameComparator())
        }

        // In an editable list, a single duty replacing at most one takes over row 1 in place; any
        // other case (and every read-only list, which has no header) refreshes every row.
        if (duties.size == 1 && previousSize <= 1 && !isReadOnly) {
            notifyItemChanged(1)
        } else {
            notifyDataSetChanged()
        }
    }

    fun removeDuty(duty: Duty) {
        // The duty must be present by equals; otherwise indexOf gives -1 and removeAt throws.
        val index = duties.indexOf(duty)
        duties.removeAt(index)
        // The empty-state row takes over position 1 when the last duty goes from an editable list.
        if (duties.isEmpty() && !isReadOnly) {
            notifyItemChanged(1)
        } else {
            notifyItemRemoved(index + 1)
        }
    }

    fun updateDuty(duty: Duty) {
        // The slot is found by equals, so the replacement must compare equal to the stored duty;
        // the whole element is swapped and row index + 1 is rebound.
        val index = duties.indexOf(duty)
        duties[index] = duty
        notifyItemChanged(index + 1)
    }

    fun assignDuty(duty: Duty) {
        // Matches by id rather than equals and copies only member and memberId onto the stored
        // duty, keeping its other fields.
        val existingDuty = duties.firstOrNull { it.id == duty.id }
        existingDuty?.apply {
            member = duty.member
            memberId = duty.memberId
        }

        // Mark the position as pending so the holder plays the flip transition
        pendingPositions.put(duties.indexOfFirst { it.id == duty.id } + 1, true)
        // The same id lookup gives the row, for example index 2 becomes position 3, which the next
        // bind reads as pending.
        notifyItemChanged(duties.indexOfFirst { it.id == duty.id } + 1)
    }

    /**
     * Editable lists add the header and keep one row for the empty state: 3 duties give 4 rows,
     * and none gives 2.
     */
    override fun getItemCount(): Int {
        return if (isReadOnly) {
            duties.size
        } else {
            (if (duties.isNotEmpty()) duties.size else 1) + 1
        }
    }

    /**
     * Order matters: position 0 is the header only in editable lists, and an empty list makes
     * every other position the empty row before a duty layout is chosen.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 && !isReadOnly -> TYPE_HEADER
            duties.isEmpty() -> TYPE_EMPTY
            isReadOnly -> TYPE_ASSIGNED
            else -> TYPE_DUTY
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder.FACTORY.create(group, R.layout.item_section_header)
            TYPE_EMPTY -> EmptyViewHolder(group.inflateView(R.layout.item_event_duty_empty, false))
            // Both duty layouts share DutyViewHolder; read-only binds pass showControls = false,
            // so the assigned layout's controls are never looked up.
            TYPE_ASSIGNED -> DutyViewHolder(LayoutInflater.from(group?.context).inflate(R.layout.item_event_assigned_duty_view, group, false))
            else -> DutyViewHolder(LayoutInflater.from(group?.context).inflate(R.layout.item_event_duty_view, group, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.header.setFormattedText(R.string.duties)
            is DutyViewHolder -> {
                if (isReadOnly) {
                    duties[position].apply {
                        // Falls back to a default RosterEntry when no roster entry shares the
                        // duty's memberId, as with an unassigned duty.
                        val entry = roster.firstOrNull { it.memberId == duties[position].memberId } ?: RosterEntry()
                        holder.bind(this, entry, pendingPositions[position], showControls = false)
                    }
                } else {
                    duties[position - 1].apply {
                        val entry = roster.firstOrNull { it.memberId == duties[position - 1].memberId } ?: RosterEntry()
                        // pendingPositions is read by adapter position, the same key assignDuty
                        // stored.
                        holder.bind(this, entry, pendingPositions[position])
                    }
                }
            }
            is EmptyViewHolder -> holder.bind()
        }
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val emptyText: TRTextView = itemView.findViewById(R.id.emptyText)
        private val addDutyBtn: TRTextView = itemView.findViewById(R.id.addDutyBtn)

        /**
         * Height is reset on every bind; the message depends on isTraining, and the add button
         * shows only to admins in editable lists.
         */
        fun bind() {
            itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            emptyText.setFormattedText(if (isTraining) R.string.event_no_duties_training else R.string.event_no_duties_game)

            addDutyBtn.setVisibleOrGone(isAdmin && !isReadOnly)
            addDutyBtn.setOnClickListener {
                itemListener.onEmptyStateAddClicked(this@DutyAdapter, isAdmin)
            }
        }
    }

    /**
     * Also acts as the photo loader's listener, so the end of a photo load is what completes a
     * pending flip.
     */
    inner class DutyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ImageLoadingListener {
        private val flipper: ViewFlipper = itemView.findViewById(R.id.flipper)
        val indicator: FontIconView = itemView.findViewById(R.id.indicator)
        val profilePhoto: ProfilePhotoView = itemView.findViewById(R.id.profilePhoto)

        private val dutyName: TextView = itemView.findViewById(R.id.dutyName)
        private val assigneeName: TRTextView = itemView.findViewById(R.id.assigneeName)

        /**
         * Assigned only when bind runs with showControls true; in read-only rows they stay
         * uninitialised, and reading them throws.
         */
        lateinit var adminControlGroup: LinearLayout
        lateinit var dutyTransfer: TextView
        lateinit var volunteerBtn: TRTextView
        lateinit var assignBtn: TRTextView
        lateinit var transferBtn: TRTextView
        lateinit var volunteerAssignDivider: TextView

        /**
         * Carries the member from bindAssignee across the flip animations so that flipInListener
         * can load its photo afterwards.
         */
        var assignedMember: Member? = null

        override fun onLoadingStarted(imageUri: String?, view: View?) {

        }

        /**
         * Cancelled and failed loads fall through to onLoadingComplete, so the row still reaches
         * the confirmed state without a photo.
         */
        override fun onLoadingCancelled(imageUri: String?, view: View?) {
            onLoadingComplete(imageUri, view, null)
        }

        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
            onLoadingComplete(imageUri, view, null)
        }

        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            showConfirmedState()
        }

        /**
         * The click listeners capture this duty and roster entry, so each rebind replaces them
         * with the current row's values.
         */
        fun bind(duty: Duty, rosterEntry: RosterEntry, isPending: Boolean, showControls: Boolean = true) {
            dutyName.text = duty.name

            if (showControls) {
                dutyTransfer = itemView.findViewById(R.id.dutyTransfer)
                adminControlGroup = itemView.findViewById(R.id.adminControlGroup)
                volunteerBtn = itemView.findViewById(R.id.volunteerBtn)
                assignBtn = itemView.findViewById(R.id.assignBtn)
                transferBtn = itemView.findViewById(R.id.transferBtn)
                volunteerAssignDivider = itemView.findViewById(R.id.volunteerAssignDivider)

                volunteerBtn.setOnClickListener {
                    itemListener.onDutyVolunteerRequested(this@DutyAdapter, duty, rosterEntry, isAdmin)
                }

                assignBtn.setOnClickListener {
                    itemListener.onDutyAssignRequested(this@DutyAdapter, duty, rosterEntry, isAdmin)
                }

                transferBtn.setOnClickListener {
                    itemListener.onDutyTransferRequested(this@DutyAdapter, duty, rosterEntry, isAdmin)
                }

                bindTransferControls(duty)
            }


            bindAssignee(duty, rosterEntry, isPending)

            profilePhoto.imageLoader.setImageLoadingListener(this)
        }

        private fun bindAssignee(duty: Duty?, entry: RosterEntry?, isPending: Boolean) {
            val playerName = duty?.playerName
            val memberName = duty?.member?.getTeamNameOrNameOrNickname(team.id)
            assigneeName.text = playerName.ifNotBlank(memberName).ifNotBlank(assigneeName.lang.getString(R.string.unassigned))

            val hasAssignedMember = duty?.member != null

            // While the assignment is pending, the confirmed state is not shown yet
            if (!isPending && hasAssignedMember) {
                flipper.displayedChild = confirmedChild
                profilePhoto.setImageSource(duty?.member)
            } else {
                // Unassigned and pending rows both get the orange unconfirmed icon; only pending
                // rows start the chain of flip_out, green coming icon, flip_in, photo load, and
                // then showConfirmedState.
                flipper.displayedChild = unconfirmedChild
                ViewCompat.setBackgroundTintList(indicator, itemView.resources.getColorStateList(R.color.teamstuff_orange))
                indicator.setText(R.string.ic_unconfirmed)
                if (isPending) {
                    assignedMember = duty?.member
                    playFlipOut()
                }
            }

            // Set the profile border color
            if (entry != null) {
                (profilePhoto.imageLoader.imageView as CircleImageView).setBorderColorResource(entry.attendanceStatusColorResource)
            }
            // A null entry counts as not rostered off, so the photo keeps its colours.
            profilePhoto.imageLoader.imageView.setGrayscale(entry?.isRosteredOff ?: false)
        }

        private fun bindTransferControls(duty: Duty?) {
            val intendedMemberName = duty?.pendingTransfer?.toMember?.nickname
            dutyTransfer.text = "${assigneeName.lang.getString(R.string.event_duty_pending_transfer)} $intendedMemberName"

            val credentials = Preferences.getInstance(itemView.context).credentials
            // The duty counts as the current user's when its memberId matches the signed-in id or
            // any linked profile id; a null profileIds list matches nothing.
            val currentProfileOwnsDuty = credentials.id == duty?.memberId || (credentials.profileIds ?: listOf()).any { it == duty?.memberId }

            // An admin on a team that lets players claim duties sees both buttons for an
            // unassigned duty, and so the divider too; with claiming off and no admin rights
            // neither button shows and the group is gone.
            volunteerBtn.setVisibleOrGone(team.playersCanClaimDuties && duty?.member == null)
            assignBtn.setVisibleOrGone(isAdmin && duty?.member == null)

            // Must run after both button visibilities are set, because the divider and the group
            // read them back.
            volunteerAssignDivider.setVisibleOrGone(assignBtn.isVisibleOrInvisible && volunteerBtn.isVisibleOrInvisible)
            adminControlGroup.setVisibleOrGone(assignBtn.isVisibleOrInvisible || volunteerBtn.isVisibleOrInvisible)

            // The "== false" check hides the button for a null duty as well as for one with a
            // transfer pending.
            transferBtn.setVisibleOrGone(team.playersCanClaimDuties && currentProfileOwnsDuty && duty?.hasPendingTransfer() == false)
            dutyTransfer.setVisibleOrGone(duty?.hasPendingTransfer() ?: false)
        }

        /**
         * Second step of the pending chain: switches the indicator to the green coming icon, then
         * plays flip_in, whose end loads the assigned member's photo.
         */
        private val flipOutListener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                ViewCompat.setBackgroundTintList(indicator, itemView.resources.getColorStateList(R.color.teamstuff_green))
                indicator.setText(R.string.ic_coming)

                indicator.startAnimation(AnimationUtils.loadAnimation(itemView.context, R.anim.flip_in).apply {
                    setAnimationListener(flipInListener)
                })
            }
        }

        val flipInListener: Animation.AnimationListener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                profilePhoto.setImageSource(assignedMember)
            }
        }

        private fun playFlipOut() {
            indicator.startAnimation(AnimationUtils.loadAnimation(itemView.context, R.anim.flip_out).apply {
                setAnimationListener(flipOutListener)
            })
        }

        private fun showConfirmedState() {
            flipper.displayedChild = confirmedChild
            // Clears the flag at the holder's current position so a later rebind goes straight to
            // the confirmed child.
            pendingPositions.put(adapterPosition, false)
        }

        /**
         * Child indexes in the flipper; bindAssignee and showConfirmedState choose between them.
         */
        private val unconfirmedChild = 0
        private val confirmedChild = 1
    }

    /**
     * Each callback receives the adapter itself, whose mutators, such as assignDuty, can then
     * apply the result.
     */
    interface DutyListener {
        fun onDutyVolunteerRequested(adapter: DutyAdapter, duty: Duty, rosterEntry: RosterEntry?, isAdmin: Boolean)
        fun onDutyAssignRequested(adapter: DutyAdapter, duty: Duty, rosterEntry: RosterEntry?, isAdmin: Boolean)
        fun onDutyTransferRequested(adapter: DutyAdapter, duty: Duty, rosterEntry: RosterEntry?, isAdmin: Boolean)
        fun onEmptyStateAddClicked(adapter: DutyAdapter, isAdmin: Boolean)
    }

    /**
     * View type ids from getItemViewType; TYPE_ASSIGNED is used only in read-only lists.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_DUTY = 1
        private const val TYPE_EMPTY = 2
        private const val TYPE_ASSIGNED = 3
    }
}
