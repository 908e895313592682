/*
 * Shows a club event and lets the member change roster attendance and the number of accompanying
 * adults and children, then saves those changes. A loader with id 24 fetches the ClubEvent for the
 * club and event ids taken from the intent. applyLoadedEvent stores the result in clubEvent, and
 * bindClubEvent fills the header, the two steppers and a grid of roster tiles. Tapping a tile
 * toggles that entry and records its list index in checkedEntries. The complete action runs
 * saveRsvp, which sends one update per recorded entry plus an optional extras update in a
 * ParallelJobTask, then either shows an error Snackbar or finishes with RESULT_OK and clears the
 * club events HTTP cache.
 */
package com.ixbeto.teamstuff.events.clubs

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v4.view.ViewCompat
import android.support.v7.widget.GridLayout
import android.util.SparseBooleanArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.event.ClubEventLoader
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.model.data.ClubEvent
import com.ixbeto.teamstuff.model.ui.formatFloatingTime
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.helper.ParallelJobTask
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.ui.dialog.DelayedProgressDialog
import com.ixbeto.teamstuff.ui.image.CircleImageView
import com.ixbeto.teamstuff.ui.image.PhotoView
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView
import com.ixbeto.teamstuff.ui.view.NumberStepper
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.DateFormatHelper
import com.ixbeto.teamstuff.util.sendHitInContext
import com.ixbeto.teamstuff.util.setGrayscale
import com.ixbeto.teamstuff.util.setVisibleOrGone
import java.text.SimpleDateFormat

class RsvpClubEventActivity : TeamstuffMenuActivity(), LoaderManager.LoaderCallbacks<ServiceResponse<ClubEvent>> {
    /**
     * Read from the launching intent on first access and cached after that; it is null when the
     * extra is absent and is passed on unchanged to the loader and the extras update.
     */
    val clubId: String? by lazy { intent.getStringExtra(clubIdKey) }

    val clubEventId: String? by lazy { intent.getStringExtra(eventIdKey) }

    private val currentMemberId: String? by lazy { this.prefs.credentials.id }

    /**
     * Maps an index in clubEvent.memberRosterEntries to true once that entry has been tapped; an
     * entry toggled back to its first state stays marked and is still sent on save.
     */
    private val checkedEntries = SparseBooleanArray()
    /**
     * Starts as an empty event so that saveRsvp and the bindings always have an object; only a
     * successful load replaces it.
     */
    private var clubEvent = ClubEvent()



    /**
     * The entry is toggled before rebinding so the tile shows the new status. indexOf returns the
     * first equal entry's position, and saveRsvp filters on that same position.
     */
    fun onRosterEntryClicked(view: View, rosterEntry: RosterEntry) {
        rosterEntry.toggleAttendance()

        bindRosterEntry(view, rosterEntry)
        checkedEntries.put(clubEvent.memberRosterEntries.indexOf(rosterEntry), true)
    }

    override fun onLoadFinished(loader: Loader<ServiceResponse<ClubEvent>>, data: ServiceResponse<ClubEvent>?) = applyLoadedEvent(loader, data)

    /**
     * initLoader passes null args, so refresh_cache is false for the load started in onCreate.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ServiceResponse<ClubEvent>> = ClubEventLoader(this, this.clubId, this.clubEventId, args?.getBoolean("refresh_cache") ?: false)

    override fun onLoaderReset(loader: Loader<ServiceResponse<ClubEvent>>) { }

    /**
     * On a null or failed response the previous clubEvent is kept and nothing is bound, but the
     * progress dialog shown in onCreate is dismissed in either case.
     */
    fun applyLoadedEvent(loader: Loader<ServiceResponse<ClubEvent>>, response: ServiceResponse<ClubEvent>?) {
        if (response != null && response.isOkWithResult) {
            clubEvent = response.result ?: ClubEvent()
            bindClubEvent(clubEvent)
        }
        this.progressDialog.dismiss()
    }

   override fun onCreateOptionsMenu(menu: Menu?): Boolean {
       this.menuInflater.inflate(R.menu.form_action_menu, menu)
       return super.onCreateOptionsMenu(menu)
   }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item?.itemId == R.id.action_complete) {
            saveRsvp()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sends only what changed: tapped roster entries and, when allowed, new extra-people counts,
     * all as parallel jobs under one progress dialog.
     */
    fun saveRsvp() {
        this.progressDialog.setMessage(this.lang.getString(R.string.saving))
        this.progressDialog.show()


        // Elvis binds tighter than && here. Extras are sent only when friends are invited and
        // either the adult or the child count differs from the loaded value.
        val shouldUpdateMemberExtras = (clubEvent.memberInvitations?.any { it.isFamilyAndFriendsInvited } ?: false)
                && (findViewById<NumberStepper>(R.id.adultStepper).currentValue != clubEvent.memberExtraPeople?.adults
                || findViewById<NumberStepper>(R.id.childStepper).currentValue != clubEvent.memberExtraPeople?.children)

        // The loaded record's id, possibly null, is kept with the current stepper counts. If
        // memberExtraPeople was null, the steppers were bound to 0, and 0 != null is true, so with
        // friends invited an extras update is sent even without changes.
        val extraPeople = if(shouldUpdateMemberExtras) ClubEvent.MemberExtraPeople(
                clubEvent.memberExtraPeople?.id,
                findViewById<NumberStepper>(R.id.adultStepper).currentValue,
                findViewById<NumberStepper>(R.id.childStepper).currentValue
        ) else null

        // The filtered list is numbered from 0 again, and these new positions become the job keys;
        // for example, tapped original indices 2 and 5 become keys "0" and "1".
        val selectedEntries = clubEvent.memberRosterEntries.filterIndexed() { i, _ -> checkedEntries.get(i) }
        object : ParallelJobTask() {
            /**
             * Kept distinct from the numeric entry keys so its response cannot collide with
             * theirs.
             */
            private val extraPeopleTaskKey = "EXTRAS_TASK"

            /**
             * Registers one key per selected entry plus the extras key when extras exist;
             * executeJobs and onResponse look up exactly these keys.
             */
            override fun registerJobs() {
                selectedEntries.forEachIndexed { i, entry -> super.callback<RosterEntry>(i.toString()) }
                if (extraPeople != null) super.callback<ClubEvent.MemberExtraPeople>(extraPeopleTaskKey)
            }

            override fun executeJobs() {
                selectedEntries.forEachIndexed() { i, entry ->
                    EventService.updateRosterEntry(this@RsvpClubEventActivity, entry, super.callback(i.toString()))
                }
                if (extraPeople != null) {
                    EventService.updateEventExtraMembers(this@RsvpClubEventActivity, this@RsvpClubEventActivity.clubEventId, extraPeople, super.callback(extraPeopleTaskKey))
                }
            }

            /**
             * The dialog is dismissed first so it is gone on both the error and the success path.
             */
            override fun onResponse() {
                this@RsvpClubEventActivity.progressDialog.dismiss()

                var isError = false
                val extraResponse = super.getResponse<ClubEvent.MemberExtraPeople>(extraPeopleTaskKey)
                // If extras were sent, a failed or missing extras response counts as an error.
                // Without extras no extras job runs.
                if (extraPeople != null && (extraResponse == null || !extraResponse.isOkWithResult)) isError = true

                // Collects one response per selected entry using the same position keys as
                // executeJobs.
                val responses = selectedEntries.mapIndexed { index, _ -> super.getResponse<RosterEntry>(index.toString()) }
                // all() is true for an empty list, so with no tapped entries only the extras
                // outcome decides whether the save counts as successful.
                if(isError || !responses.all { it.isOkWithResult }) {
                    Snackbar.make(findViewById<GridLayout>(R.id.gridLayout), this@RsvpClubEventActivity.lang.getString(R.string.generic_error_message), Snackbar.LENGTH_SHORT).show()
                } else {
                    this@RsvpClubEventActivity.setResult(Activity.RESULT_OK)
                    finish()

                    // The cache is cleared after finish() because finish only schedules the
                    // activity's end, so this call still runs.
                    HttpCacheService.clearByTag(this@RsvpClubEventActivity, HttpCacheService.CACHE_TAG_CLUB_EVENTS)
                }
            }
        }.execute()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so that the value is already set when the superclass's
        // onCreate runs.
        menuAvailable = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rsvp_club_event)

        // Shown here and dismissed in applyLoadedEvent when the load ends.
        this.progressDialog = DelayedProgressDialog(this)
        this.progressDialog.show()

        // On a configuration change, initLoader reuses an existing loader with id 24 rather than
        // creating a new one.
        supportLoaderManager.initLoader(24, null, this)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to the screen logs it again.
        AnalyticsTracker.trackScreen("Club Event Rsvp", this);

        // String.format renders a null club or event id as "null" in the label.
        val eventHit = AnalyticsTracker.newEventBuilder()
                .setCategory("Club Metrics")
                .setAction("Viewed Club Event")
                .setLabel(String.format("Club %s : Event %s", this.clubId, this.clubEventId))
        eventHit.sendHitInContext(this);
    }

    /**
     * Fills every view from the event; the stepper values set here are what saveRsvp later
     * compares against.
     */
    fun bindClubEvent(clubEvent: ClubEvent) {
        val shouldUpdateMemberExtras = clubEvent.memberInvitations?.any { it.isFamilyAndFriendsInvited } ?: false

        findViewById<PhotoView>(R.id.clubPhoto).setImageSource(clubEvent.club)
        findViewById<TextView>(R.id.clubName).text = clubEvent.club.name
        findViewById<TextView>(R.id.eventName).text = clubEvent.name
        findViewById<TextView>(R.id.eventDescription).text = clubEvent.eventDescription
        findViewById<TextView>(R.id.eventTime).text = DateFormatHelper.buildAmPmSpan(
                clubEvent.formatFloatingTime(android.text.format.DateFormat.getTimeFormat(this)),
                0.8f)
        // SimpleDateFormat uses the default locale, so day and month names follow the device
        // language.
        findViewById<TextView>(R.id.eventDate).text = clubEvent.formatFloatingTime(SimpleDateFormat("EEEE dd MMM yyyy"))
        findViewById<TextView>(R.id.eventLocation).text = clubEvent.locationName

        // Missing extras show as 0 on both steppers.
        findViewById<NumberStepper>(R.id.adultStepper).currentValue = clubEvent.memberExtraPeople?.adults ?: 0
        findViewById<NumberStepper>(R.id.childStepper).currentValue = clubEvent.memberExtraPeople?.children ?: 0

        // The label and both steppers are hidden unless at least one invitation allows family and
        // friends; saveRsvp uses the same test.
        findViewById<View>(R.id.familyFriendsLabel).setVisibleOrGone(shouldUpdateMemberExtras)
        findViewById<View>(R.id.adultStepper).setVisibleOrGone(shouldUpdateMemberExtras)
        findViewById<View>(R.id.childStepper).setVisibleOrGone(shouldUpdateMemberExtras)

        bindRoster(clubEvent.memberRosterEntries)
    }

    /**
     * Sets the tile's photo, name and attendance styling; it is called both on the first bind and
     * after each tap.
     */
    fun bindRosterEntry(view: View, rosterEntry: RosterEntry) {
        view.findViewById<ProfilePhotoView>(R.id.profilePhoto).setImageSource(rosterEntry.member)
        view.findViewById<TextView>(R.id.memberName).text = rosterEntry.member.nickname

        (view.findViewById<ProfilePhotoView>(R.id.profilePhoto).imageLoader.imageView as CircleImageView).setBorderColorResource(rosterEntry.getAttendanceStatusColorResource())
        ViewCompat.setBackgroundTintList(
                view.findViewById(R.id.profilePhotoBubble),
                view.findViewById<FontIconView>(R.id.profilePhotoBubble).getResources().getColorStateList(rosterEntry.getAttendanceStatusColorResource()))
        (view.findViewById<ProfilePhotoView>(R.id.profilePhoto).imageLoader.imageView).setGrayscale(rosterEntry.isRosteredOff)

        view.findViewById<FontIconView>(R.id.profilePhotoBubble).setText(rosterEntry.attendanceIconResource)
        // Entries with no response use the xsmall text size, while all other entries use xxsmall.
        view.findViewById<FontIconView>(R.id.profilePhotoBubble).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                view.findViewById<FontIconView>(R.id.profilePhotoBubble).resources.getDimension(if(rosterEntry.isNoResponse)R.dimen.text_size_xsmall else R.dimen.text_size_xxsmall))
    }

    /**
     * Appends one tile per entry to the grid without removing existing children.
     */
    fun bindRoster(rosterEntries: List<RosterEntry>) {
        val padding = resources.getDimensionPixelSize(R.dimen.list_padding)

        rosterEntries.forEach { rosterEntry ->
            val photoView = LayoutInflater.from(this).inflate(R.layout.item_edit_club_event_attendance, null, false)

            // Each tile gets its own params with equal margins on all sides; the post block below
            // changes some of these params later.
            val layoutParams = GridLayout.LayoutParams()
            layoutParams.setGravity(1)
            layoutParams.setMargins(padding, padding, padding, padding)

            photoView.layoutParams = layoutParams

            bindRosterEntry(photoView, rosterEntry)
            (photoView).setOnClickListener { onRosterEntryClicked(photoView, rosterEntry) }
            findViewById<GridLayout>(R.id.gridLayout).addView(photoView)
        }

        // Layout the grid AFTER everything is inflated so we can judge the size and don't have orphans sticking out of our grid.
        findViewById<GridLayout>(R.id.gridLayout).post {
            // This block runs later through post, once the tiles have a measured width.
            val rootLayout = findViewById<GridLayout>(R.id.gridLayout)
            // Only a partial last row after at least one full row is adjusted: with 3 columns, 7
            // or 8 tiles qualify, while 2, 3 or 6 tiles do not.
            if(rootLayout.childCount > columnCount && rootLayout.childCount % columnCount != 0) {
                // First tile of the last row: with 8 tiles, 8 - 8 % 3 = 6.
                val firstItem = rootLayout.getChildAt(rootLayout.childCount - (rootLayout.childCount % columnCount))

                // A single leftover tile, such as tile 6 of 7, spans all columns from an undefined
                // start (Int.MIN_VALUE). Two leftovers give the first one a span of 2.
                if(rootLayout.childCount % columnCount == 1) {
                    (firstItem.layoutParams as GridLayout.LayoutParams).columnSpec = GridLayout.spec(Int.MIN_VALUE, columnCount)
                    (firstItem.layoutParams as GridLayout.LayoutParams).setGravity(1)
                } else {
                    (firstItem.layoutParams as GridLayout.LayoutParams).columnSpec = GridLayout.spec(Int.MIN_VALUE, 2)
                    (firstItem.layoutParams as GridLayout.LayoutParams).setGravity(1)
                    // Start offsetting the other views to center the last row
                    val offsettableViews = rootLayout.childCount - ((rootLayout.childCount % columnCount) - 1)..rootLayout.childCount-1
                    // With 8 tiles the range is 8 - (2 - 1) .. 7, which is 7..7, so only tile 7 is
                    // moved left by its own width.
                    for (i in offsettableViews) {
                        val item = rootLayout.getChildAt(i)
                        (item.layoutParams as GridLayout.LayoutParams).leftMargin = -item.width
                        // Reassigning the same params makes the view request a new layout, so the
                        // changed margin takes effect.
                        item.layoutParams = item.layoutParams
                    }
                }
                // Same reassignment, applied once for the first tile after its span and gravity
                // change.
                firstItem.layoutParams = firstItem.layoutParams
            }
        }
    }


    /**
     * Holds the intent extra keys read by clubId and clubEventId, and the column count used in the
     * last-row arithmetic of bindRoster.
     */
    companion object RsvpClubEventExtras {
        val eventIdKey = "EXTRA_EVENT_ID"
        val clubIdKey = "EXTRA_CLUB_ID"
        private val columnCount = 3
    }
}
