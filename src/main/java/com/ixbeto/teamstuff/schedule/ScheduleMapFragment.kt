/*
 * Keeps events by id and, on every read, derives the shown list from them: only the focused day's
 * events, or all of them while toggled, sorted by time. bindOverlays pushes that list to the sheet
 * and sets the toggle and tray texts. redraw asks the map for a callback, and onMapReady clears
 * and rebuilds the markers and camera from the same list. Callers feed in events, scores, focus
 * changes and visibility through the public methods. attachBottomSheet must run before the sheet
 * gets any list, because the adapter is only created there.
 */
package com.ixbeto.teamstuff.schedule

import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.schedule.ScheduleEvent
import com.ixbeto.teamstuff.model.ui.EventKt
import com.ixbeto.teamstuff.service.request.GameScoreUpdateRequest
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.ixbeto.teamstuff.util.startOfDay
import com.ixbeto.teamstuff.util.toCalendar
import java.util.Calendar
import kotlin.properties.ReadWriteProperty

/**
 * The schedule on a map: a marker per location of the focused day's events (or of every loaded
 * event while toggled), and a bottom sheet listing them. A marker tap narrows the sheet to the
 * events at that place.
 */
class ScheduleMapFragment : Fragment(), OnMapReadyCallback {

    /**
     * Keyed by event id; insertion order doesn't affect the display, since shownEvents sorts by
     * date.
     */
    private val events = LinkedHashMap<String, ScheduleEvent>()
    /**
     * Kept at start of day so it can be compared for equality with an event's start of day.
     */
    private var focusedDay: Calendar = Calendar.getInstance().startOfDay()

    /**
     * Every change asks the map to redraw through MapVisibilityObserver.
     */
    @Suppress("UNCHECKED_CAST")
    private var toggledState: Boolean by (MapVisibilityObserver(null, false, this) as ReadWriteProperty<Any?, Boolean>)

    /**
     * False shows the focused day's events, true every loaded event.
     */
    var isToggled: Boolean
        get() = toggledState
        set(value) {
            toggledState = value
            bindOverlays()
        }

    var bottomSheetBehavior: BottomSheetBehavior<View>? = null
        private set

    private var sheetAdapter: ScheduleSheetAdapter? = null

    /**
     * Null until the fragment is added, and until onViewCreated has put the map in its container.
     */
    val mapFragment: SupportMapFragment?
        get() = if (isAdded) childFragmentManager.findFragmentById(R.id.scheduleMapContainer) as? SupportMapFragment else null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_schedule_map, container, false)
        view.findViewById<View>(R.id.mapToggle).setOnClickListener(ToggleClickListener(this))
        view.findViewById<View>(R.id.floatingTray).setOnClickListener(FloatingTrayClickListener(view))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child fragment manager restores the map itself, so a map is added
        // only when none is found; commitNow makes it findable at once.
        if (mapFragment == null) {
            childFragmentManager.beginTransaction().add(R.id.scheduleMapContainer, SupportMapFragment.newInstance()).commitNow()
        }
        bindOverlays()
    }

    /**
     * The sheet lives in the host's layout; its list shows the events this map shows.
     */
    fun attachBottomSheet(sheet: View) {
        // The host activity must implement ScheduleSheetListener, or this cast throws.
        val listener = activity as ScheduleSheetAdapter.ScheduleSheetListener
        val adapter = ScheduleSheetAdapter(listener).also { sheetAdapter = it }
        sheet.findViewById<RecyclerView>(R.id.scheduleSheetList).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        bottomSheetBehavior = BottomSheetBehavior.from(sheet).apply {
            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // The adapter learns on every state change whether the sheet is fully open.
                    adapter.expanded = newState == BottomSheetBehavior.STATE_EXPANDED
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
            })
        }
        bindOverlays()
    }

    fun focusDate(date: Calendar) {
        focusedDay = date.startOfDay()
        bindOverlays()
        redraw()
    }

    fun addEvent(event: ScheduleEvent) {
        // A known id is left as it is, so adding it again doesn't overwrite a copy changed by
        // updateEvent or updateScore.
        if (!events.containsKey(event.id)) updateEvent(event)
    }

    fun updateEvent(event: ScheduleEvent) {
        events[event.id] = event
        bindOverlays()
        redraw()
    }

    /**
     * Scores change the stored event in place and refresh only the sheet; markers are untouched,
     * and an unknown id is ignored.
     */
    fun updateScore(score: GameScoreUpdateRequest) {
        events[score.id]?.let {
            it.ourScore = score.ourScore
            it.theirScore = score.theirScore
            it.result = score.result
            it.scoreCurrentAt = score.scoreCurrentAt
            sheetAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Called when the map is brought on screen.
     */
    fun onShown() {
        bindOverlays()
        redraw()
    }

    private val shownEvents: List<ScheduleEvent>
        get() = events.values.filter { isToggled || it.dateAndTime.toCalendar().startOfDay() == focusedDay }
                .sortedBy { it.dateAndTime }

    private fun redraw() {
        // Only a visible view triggers a map rebuild; onShown catches up once the map comes on
        // screen.
        if (view?.visibility == View.VISIBLE) mapFragment?.getMapAsync(this)
    }

    /**
     * The sheet, toggle label and the tray telling how many shown events have no place on the map.
     */
    private fun bindOverlays() {
        // Set before the view check, so the sheet list updates even when the fragment has no view.
        sheetAdapter?.events = shownEvents
        val view = view ?: return
        val lang = TranslationManager.getInstance(context)
        view.findViewById<TextView>(R.id.mapToggle).text = lang.getString(if (isToggled) R.string.map_show_selected_day else R.string.map_show_all_events)
        // Example: five shown events, two of them without coordinates, show the tray with 2; with
        // none it is gone.
        val unplaced = shownEvents.count { EventKt.getLatLng(it) == null }
        view.findViewById<View>(R.id.floatingTray).setVisibleOrGone(unplaced > 0)
        view.findViewById<TextView>(R.id.floatingTrayBubble).text = lang.getString(R.string.n_events_without_location, unplaced.toString())
    }

    override fun onMapReady(map: GoogleMap) {
        // Markers are rebuilt from nothing every time, so removed or moved events leave no stale
        // marker behind.
        map.clear()
        // Events with equal coordinates share one marker, titled from the earliest of them.
        val byPlace = shownEvents.groupBy { EventKt.getLatLng(it) }.filterKeys { it != null }
        byPlace.forEach { (place, placeEvents) ->
            map.addMarker(MarkerOptions().position(place as LatLng).title(placeEvents.first().locationName ?: placeEvents.first().address))
                    ?.tag = placeEvents
        }
        // A marker tap limits the sheet to that place's events; returning false keeps the map's
        // default marker behaviour.
        map.setOnMarkerClickListener { marker ->
            @Suppress("UNCHECKED_CAST")
            (marker.tag as? List<ScheduleEvent>)?.let { sheetAdapter?.events = it }
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            false
        }
        val places = byPlace.keys.filterNotNull()
        // One place is centred at a fixed zoom, several are fitted within padding, and with none
        // the camera stays where it was.
        if (places.size == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(places.first(), 14f))
        } else if (places.size > 1) {
            val bounds = LatLngBounds.Builder().apply { places.forEach { include(it) } }.build()
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, resources.getDimensionPixelSize(R.dimen.schedule_map_padding)))
        }
    }
}
