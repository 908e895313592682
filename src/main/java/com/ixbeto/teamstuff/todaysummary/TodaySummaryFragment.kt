package com.ixbeto.teamstuff.todaysummary

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.actions.EventClickListener
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.TodaySummaryService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TodaySummaryResponse

/**
 * Panel listing today's events (from the today-summary service). Tapping an event opens it; the
 * close button hands back to the host through onClose, and every new load through onItemsChanged.
 */
class TodaySummaryFragment : Fragment() {

    var items: List<Event> = listOf()
        private set
    private var onClose: () -> Unit = {}
    private var onItemsChanged: () -> Unit = {}
    private val adapter = SummaryAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_today_summary, container, false)
        view.findViewById<RecyclerView>(R.id.todaySummaryRecycler).run {
            layoutManager = LinearLayoutManager(context)
            adapter = this@TodaySummaryFragment.adapter
        }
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
                adapter.notifyDataSetChanged()
                view?.findViewById<View>(R.id.todaySummaryEmpty)?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                onItemsChanged()
            }
        })
    }

    private inner class SummaryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_today_summary_event, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val event = items[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.todaySummaryEventTitle).text = event.name
            view.findViewById<TextView>(R.id.todaySummaryEventTime).text = event.dateAndTime?.let {
                DateUtils.formatDateTime(view.context, it.time, DateUtils.FORMAT_SHOW_TIME)
            }
            view.findViewById<TextView>(R.id.todaySummaryEventPlace).text = event.locationName
            activity?.let { view.setOnClickListener(EventClickListener(it, event)) }
        }
    }

    companion object {
        const val TAG = "TodaySummaryFragment"

        fun newInstance(onClose: () -> Unit, onItemsChanged: () -> Unit) = TodaySummaryFragment().apply {
            this.onClose = onClose
            this.onItemsChanged = onItemsChanged
        }
    }
}
