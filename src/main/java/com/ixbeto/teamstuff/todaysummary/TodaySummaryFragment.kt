package com.ixbeto.teamstuff.todaysummary

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.eventlist.EventListFragment
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.TodaySummaryService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TodaySummaryResponse

/**
 * Panel listing today's events (from the today-summary service) in an event list, where a tap
 * opens the event. The close button hands back to the host through onClose, and every new load
 * through onItemsChanged.
 */
class TodaySummaryFragment : Fragment() {

    var items: List<Event> = listOf()
        private set
    private var onClose: () -> Unit = {}
    private var onItemsChanged: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_today_summary, container, false)
        view.findViewById<View>(R.id.todaySummaryClose).setOnClickListener { onClose() }
        refresh()
        return view
    }

    /** Loads today's events again and shows them. */
    fun refresh() {
        val context = context ?: return
        TodaySummaryService.getTodaySummary(context, object : TeamstuffCallback<TodaySummaryResponse>() {
            override fun onSuccess(response: ServiceResponse<TodaySummaryResponse>) {
                items = response.result?.data ?: listOf()
                if (isAdded) {
                    childFragmentManager.beginTransaction()
                            .replace(R.id.todaySummaryList, EventListFragment.newInstance(ArrayList(items)))
                            .commitAllowingStateLoss()
                }
                onItemsChanged()
            }
        })
    }

    companion object {
        const val TAG = "TodaySummaryFragment"

        fun newInstance(onClose: () -> Unit, onItemsChanged: () -> Unit) = TodaySummaryFragment().apply {
            this.onClose = onClose
            this.onItemsChanged = onItemsChanged
        }
    }
}
