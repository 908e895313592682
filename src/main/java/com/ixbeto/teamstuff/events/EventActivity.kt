/*
 * Hosts three tabs over one event in a ViewPager and keeps the title and the activity result in
 * step with the latest loaded event. The id and type come from intent extras, or else from a
 * passed Event, which also lets the title show before any load. Loader 7 results reach
 * onLoadComplete through the LoadingStateManager registration. Tabs bind their FAB entries through
 * setMenuEntries, and the info tab's actions switch tabs, open directions or close the screen
 * after a deletion.
 */
package com.ixbeto.teamstuff.events

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.Loader
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.actions.DirectionsClickListener
import com.ixbeto.teamstuff.events.adapter.EventInfoFragment
import com.ixbeto.teamstuff.events.attendance.AttendanceFragment
import com.ixbeto.teamstuff.events.duty.EventDutiesFragment
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.model.schedule.ScheduleEvent
import com.ixbeto.teamstuff.schedule.ScheduleEventTitles
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator
import com.ixbeto.teamstuff.util.ActivityNavigator

/**
 * Event screen for one game or training: info, attendance and duties tabs over the same event.
 * The tabs load it through loader 7 and this screen hears every result through the
 * LoadingStateManager. The latest event goes back to the caller as a ScheduleEvent.
 */
class EventActivity : TeamstuffMenuActivity(),
        Loader.OnLoadCompleteListener<ServiceResponse<Event>>,
        EventInfoFragment.EventActionListener,
        FabMenuCoordinator.MenuBinder {

    companion object EventExtras {
        /** The app's one id extra, ActivityNavigator.EXTRA_ID. */
        val eventIdKey = ActivityNavigator.EXTRA_ID
        /** Int: Event.GAME or Event.TRAINING. */
        val eventTypeKey = "EXTRA_EVENT_TYPE"
        /** The Event itself, used for the id and type when those extras are absent. */
        val eventKey = "EXTRA_EVENT_DATA"
        val teamAdminKey = "EXTRA_TEAM_ADMIN"

        /** Result: the shown event as a ScheduleEvent. */
        const val EXTRA_EVENT = "EXTRA_EVENT"
        /** Result: true when the event was deleted. */
        const val EXTRA_IS_DELETED = "EXTRA_IS_DELETED"

        const val INFO_TAB = 0
        const val ATTENDANCE_TAB = 1
        const val DUTIES_TAB = 2
    }

    /**
     * Null when the caller passed only the id and type.
     */
    private val passedEvent: Event? by lazy { intent.getParcelableExtra<Event>(eventKey) }
    /**
     * An explicit id extra wins over the passed event's id; with neither, the id is empty.
     */
    val eventId: String by lazy { intent.getStringExtra(eventIdKey) ?: passedEvent?.id ?: "" }
    /**
     * Without a type extra the passed event's type is used, and with neither the type is
     * Event.GAME.
     */
    val eventType: Int by lazy { intent.getIntExtra(eventTypeKey, passedEvent?.eventType ?: Event.GAME) }

    /**
     * Null until the first load, unless the caller passed the event.
     */
    var event: Event? = null

    private val pager get() = findViewById<ViewPager>(R.id.viewpager)

    override fun onCreate(savedInstanceState: Bundle?) {
        menuAvailable = intent.getBooleanExtra("MENU_AVAILABLE", false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<FabMenuCoordinator>(R.id.fabCoordinator).apply {
            attachFader(this@EventActivity.findViewById(R.id.fader))
            attachToggleFab(this@EventActivity.findViewById<FloatingActionButton>(R.id.fab))
        }
        // Registered before the pager creates any tab, so this screen is listening before any tab
        // starts loader 7.
        loaderCallbackHandler.addListener(7, this)

        event = passedEvent
        event?.let { bindTitle(it) }

        val titles = listOf(R.string.event_info_tab, R.string.attendance, R.string.duties)
        // A limit of 2 keeps all three tabs alive, so each keeps its view and its event while
        // another tab is shown.
        pager.offscreenPageLimit = 2
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = titles.size
            override fun getPageTitle(position: Int): CharSequence = lang.getString(titles[position])
            override fun getItem(position: Int): Fragment = createTab(position)
        }
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(pager)
    }

    private fun createTab(position: Int): BaseEventFragment {
        val training = eventType == Event.TRAINING
        val tab = when (position) {
            INFO_TAB -> EventInfoFragment.create(eventId, false, this, this)
            ATTENDANCE_TAB -> AttendanceFragment.companion.newInstance(eventId, training, this)
            else -> EventDutiesFragment.FACTORY.newInstance(eventId, false, this)
        }
        // The training flag is written into the tab's arguments after the factory, so every tab
        // reads the same Int-derived value. A tab whose factory left no arguments gets no flag.
        tab.arguments?.putBoolean(BaseEventFragment.trainingKey, training)
        return tab
    }

    /**
     * Tabs the system recreated lose the listener set by their factory.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        (fragment as? EventInfoFragment)?.listener = this
    }

    override fun onLoadComplete(loader: Loader<ServiceResponse<Event>>, data: ServiceResponse<Event>?) {
        val loaded = data?.result ?: return
        event = loaded
        bindTitle(loaded)
        // Each result replaces the activity result, so the caller gets the newest loaded event
        // when the screen closes. Until a load finishes, nothing sets a result here.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_EVENT, ScheduleEvent(loaded)))
    }

    private fun bindTitle(event: Event) {
        title = ScheduleEventTitles.buildEventTitle(ScheduleEvent(event), lang, true)
    }

    override fun setMenuEntries(menuEntries: List<Pair<Int, Int>>, listener: FabMenuCoordinator.OnFabMenuItemClickListener) {
        // Every tab uses the same coordinator, so the most recent call decides which tab's items
        // show.
        findViewById<FabMenuCoordinator>(R.id.fabCoordinator).setMenuEntries(menuEntries, listener)
    }

    override fun onEventDeleted(event: Event) {
        // The deleted flag travels with the event so the caller can drop it from its list.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(EXTRA_EVENT, ScheduleEvent(event))
                .putExtra(EXTRA_IS_DELETED, true))
        finish()
    }

    override fun onShowRoster() {
        pager.currentItem = ATTENDANCE_TAB
    }

    override fun onShowDuties() {
        pager.currentItem = DUTIES_TAB
    }

    override fun onShowScore() {
        pager.currentItem = INFO_TAB
    }

    override fun onShowLocation() {
        // Does nothing until an event is known. pager is only the view handed to onClick.
        event?.let { DirectionsClickListener(this, it.locationData, it.address).onClick(pager) }
    }
}
