/*
 * Lists a club's messages. onCreateView wires the list, the refresh gesture and the empty text,
 * then starts a load. Each load fetches from ClubService on the IO dispatcher, sorts the result
 * and replaces the adapter's list. A sent message comes back through onActivityResult, which
 * reloads with the refresh flag set.
 */
package com.ixbeto.teamstuff.clubs.messages

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.Club
import com.ixbeto.teamstuff.model.ClubMessage
import com.ixbeto.teamstuff.service.resources.ClubService
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.setVisibleOrGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The club's messages tab: the club's recent messages, newest first. Club managers write a new
 * message through the screen's FAB, which calls [onFabClicked].
 */
class ClubMessagesFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    companion object {
        private const val clubKey = "ARG_CLUB"
        /**
         * Only results with this request code and RESULT_OK reload the list; any other result goes
         * to super.
         */
        private const val newMessageRequestCode = 6041

        fun newInstance(club: Club?): ClubMessagesFragment = ClubMessagesFragment().apply {
            arguments = Bundle().apply { putParcelable(clubKey, club) }
        }
    }

    val club: Club? by lazy { arguments?.getParcelable<Club>(clubKey) }
    /**
     * Created with the fragment rather than the view, so a recreated view shows the last loaded
     * list until the next load.
     */
    private val adapter = MessagesAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_club_messages, container, false)
        view.findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ClubMessagesFragment.adapter
        }
        view.findViewById<SwipeRefreshLayout>(R.id.ptrLayout).setOnRefreshListener(this)
        view.findViewById<TRTextView>(R.id.emptyText).setFormattedText(R.string.clubs_no_data_messages)
        loadMessages(false)
        return view
    }

    override fun onRefresh() = loadMessages(true)

    private fun loadMessages(refresh: Boolean) {
        // Nothing loads without a club id or an attached context.
        val clubId = club?.id ?: return
        val appContext = context?.applicationContext ?: return
        // The view is null during the first load from onCreateView, so only later loads set the
        // spinner here.
        view?.findViewById<SwipeRefreshLayout>(R.id.ptrLayout)?.isRefreshing = true
        launchCoroutine {
            val response = withContext(Dispatchers.IO) { ClubService.getClubMessages(appContext, clubId, refresh) }
            // Results that arrive after the view is gone are dropped.
            val root = view ?: return@launchCoroutine
            root.findViewById<SwipeRefreshLayout>(R.id.ptrLayout).isRefreshing = false
            // sortedByDescending puts messages without createdAt last; a null response or result
            // gives an empty list, which also shows the empty text.
            val messages = response?.result?.sortedByDescending { it.createdAt } ?: emptyList()
            adapter.messages = messages
            // The whole list is replaced, so every row is rebound.
            adapter.notifyDataSetChanged()
            root.findViewById<View>(R.id.emptyText).setVisibleOrGone(messages.isEmpty())
        }
    }

    /** Opens the new club message screen; the list reloads once a message was sent. */
    fun onFabClicked() {
        // Without a club there is nothing to write to, so the tap is ignored.
        val club = club ?: return
        val intent = Intent(context, NewClubMessageActivity::class.java)
        intent.putExtra(NewClubMessageActivity.Companion.clubNameKey, club.name)
        intent.putExtra(NewClubMessageActivity.Companion.clubIdKey, club.id)
        // Uses newMessageRequestCode so onActivityResult can tell this result apart.
        ActivityNavigator.startForResult(this, intent, newMessageRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == newMessageRequestCode && resultCode == Activity.RESULT_OK) {
            loadMessages(true)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Holders cache nothing: every row uses one layout, and every bind looks up its views again.
     */
    inner class MessagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var messages: List<ClubMessage> = emptyList()

        override fun getItemCount() = messages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_club_message, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            val itemView = holder.itemView
            itemView.findViewById<ProfilePhotoView>(R.id.icon).setImageSource(message)
            // Falls back to the club name when the message has no member or no nickname.
            itemView.findViewById<TextView>(R.id.name).text = message.member?.nickname ?: message.clubName
            itemView.findViewById<TextView>(R.id.message).text = message.text
            // Relative times at minute resolution switch to a date and time beyond a week; a
            // missing createdAt sets empty text, so a recycled row keeps no old time.
            itemView.findViewById<TextView>(R.id.messageTime).text = message.createdAt?.let {
                DateUtils.getRelativeDateTimeString(itemView.context, it.time, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0)
            } ?: ""
        }
    }
}
