/*
 * Lets the user mark attendance for one roster entry from a bottom sheet, with an optional header
 * describing the event. A ScheduleEvent converts to that header through toAttendanceItem.
 * newInstance keeps the caller's entry and listener in fields and also writes the entry and header
 * text into the arguments. If the system recreates the sheet, the fields are empty. rosterEntry
 * then reloads the entry from the arguments, and the listener falls back to the hosting activity.
 * Each choice's click listener is handed the sheet itself.
 */
package com.ixbeto.teamstuff.schedule

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.RosterEntry
import com.ixbeto.teamstuff.model.schedule.ScheduleEvent
import com.ixbeto.teamstuff.model.ui.formatFloatingTime
import com.ixbeto.teamstuff.util.setVisibleOrGone
import java.text.SimpleDateFormat

/**
 * The event a roster entry belongs to, as the attendance sheet's header shows it.
 */
data class AttendanceItem(val title: String, val details: String)

/**
 * Details use the pattern "EEE d MMM, h:mma", for example "Tue 5 Mar, 3:30PM", passed to
 * formatFloatingTime.
 */
fun ScheduleEvent.toAttendanceItem(lang: TranslationManager): AttendanceItem =
        AttendanceItem(ScheduleEventTitles.buildEventTitle(this, lang, true),
                formatFloatingTime(SimpleDateFormat("EEE d MMM, h:mma")))

/**
 * Bottom sheet with present, neutral and absent choices for one roster entry. A choice is reported
 * to the listener with the entry it was opened for, and the sheet closes.
 */
class AttendanceSheet : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "AttendanceSheet"
        private const val ARG_ROSTER_ENTRY = "ARG_ROSTER_ENTRY"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_DETAILS = "ARG_DETAILS"

        @JvmStatic
        fun newInstance(rosterEntry: RosterEntry, listener: AttendancePickedListener): AttendanceSheet =
                newInstance(null, rosterEntry, listener)

        @JvmStatic
        fun newInstance(item: AttendanceItem?, rosterEntry: RosterEntry, listener: AttendancePickedListener): AttendanceSheet =
                AttendanceSheet().also {
                    it.entry = rosterEntry
                    it.attendancePickedListener = listener
                    // Sized for the three values stored below.
                    it.arguments = Bundle(3).apply {
                        putParcelable(ARG_ROSTER_ENTRY, rosterEntry)
                        putString(ARG_TITLE, item?.title)
                        putString(ARG_DETAILS, item?.details)
                    }
                }
    }

    /**
     * The caller's own entry object, so a listener that changes it changes what it shows. A sheet
     * the system recreated gets a copy from the arguments.
     */
    private var entry: RosterEntry? = null

    /**
     * Returns the cached entry, or reads it from the arguments and caches it. A sheet whose
     * arguments lack the entry throws here.
     */
    val rosterEntry: RosterEntry
        get() = entry ?: arguments!!.getParcelable<RosterEntry>(ARG_ROSTER_ENTRY)!!.also { entry = it }

    /**
     * Uses the listener given to newInstance. Otherwise it uses the activity if that activity
     * implements the listener, else null.
     */
    var attendancePickedListener: AttendancePickedListener? = null
        get() = field ?: activity as? AttendancePickedListener

    /**
     * The action runs before the sheet is dismissed.
     */
    fun runAction(action: () -> Unit) {
        action()
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val lang = TranslationManager.getInstance(context)
        val view = inflater.inflate(R.layout.sheet_attendance, container, false)
        // Both the title and the details views show only when a title was given.
        val title = arguments?.getString(ARG_TITLE)
        view.findViewById<TextView>(R.id.attendanceSheetTitle).apply {
            text = title
            setVisibleOrGone(title != null)
        }
        view.findViewById<TextView>(R.id.attendanceSheetDetails).apply {
            text = arguments?.getString(ARG_DETAILS)
            setVisibleOrGone(title != null)
        }
        view.findViewById<TextView>(R.id.attendancePresent).apply {
            text = lang.getString(R.string.coming)
            // Each choice gets a listener built with this sheet.
            setOnClickListener(PresentClickListener(this@AttendanceSheet))
        }
        view.findViewById<TextView>(R.id.attendanceNeutral).apply {
            text = lang.getString(R.string.maybe_coming)
            setOnClickListener(NeutralClickListener(this@AttendanceSheet))
        }
        view.findViewById<TextView>(R.id.attendanceAbsent).apply {
            text = lang.getString(R.string.not_coming)
            setOnClickListener(AbsentClickListener(this@AttendanceSheet))
        }
        return view
    }
}
