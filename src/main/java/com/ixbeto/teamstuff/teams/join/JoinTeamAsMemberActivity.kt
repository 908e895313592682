/*
 * Lets the user join a team either as themselves or on behalf of one or more children, and writes
 * that choice into the invitation. Two flags, meSelected and childSelected, are toggled by the two
 * selector buttons, and updateSelectionViews re-derives visibilities, margins, labels and the join
 * button's enabled state from them after every change. Child names and their checked state live in
 * ChildAdapter; a name added through the dialog is checked at once and triggers a view refresh.
 * applyMemberType turns the flags and checked names into the invitation's member type, and
 * setJoinClickListener plays the success animation, shows the joined names, then swaps in a new
 * click handler.
 */
package com.ixbeto.teamstuff.teams.join

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.util.SparseBooleanArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.dialogs.FormDialogBuilder
import com.ixbeto.teamstuff.model.TeamInvitation
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile
import com.ixbeto.teamstuff.ui.AnimatedSuccessButton
import com.ixbeto.teamstuff.ui.LinearListView
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.image.PhotoView
import com.ixbeto.teamstuff.ui.paging.ItemSource
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.joinWithAmpersand
import com.ixbeto.teamstuff.util.ViewHelpers
import java.io.Serializable

class JoinTeamAsMemberActivity : BaseJoinTeamActivity() {
    companion object {

    }

    /**
     * Only one of these flags can be set from the UI, because selecting one hides the other's
     * button until it is deselected again.
     */
    private var meSelected = false
    private var childSelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_team)

        title = lang.getString(R.string.join_team)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Join Team", this)
    }

    /**
     * Delayed work is queued on the join button's message queue, so it runs on the UI thread;
     * removeCallback only cancels it when given the same Runnable instance.
     */
    override fun postCallback(callback: Runnable, delay: Long) {
        findViewById<AnimatedSuccessButton>(R.id.joinTeamBtn).postDelayed(callback, delay)
    }

    override fun removeCallback(callback: Runnable) {
        findViewById<AnimatedSuccessButton>(R.id.joinTeamBtn).removeCallbacks(callback)
    }

    private fun initViews() {
        findViewById<PhotoView>(R.id.teamPhoto).setImageSource(invitation?.team)
        findViewById<TextView>(R.id.teamName).text = invitation?.team?.name
        // Sorting in place puts names in natural String order and affects the invitation's own
        // list, which the adapter then shares. Names added later are appended unsorted. With no
        // invitation or no childNames, the adapter gets a fresh empty list not linked to the
        // invitation.
        invitation?.childNames?.sort()
        val list = findViewById<LinearListView>(R.id.childList)
        list.adapter = ChildAdapter(invitation?.childNames ?: ArrayList())

        findViewById<TRTextView>(R.id.meBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                meSelected = !meSelected
                updateSelectionViews()
            }
        })
        // The empty check runs after the toggle whichever way it went, so while the list has no
        // names each tap on this button opens the name dialog.
        findViewById<TRTextView>(R.id.childBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                childSelected = !childSelected
                updateSelectionViews()

                val list = findViewById<LinearListView>(R.id.childList)
                if (list.adapter.isEmpty) {
                    showChildNameDialog()
                }
            }
        })
        findViewById<AnimatedSuccessButton>(R.id.joinTeamBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                acceptInvitation()
            }
        })
        findViewById<TRTextView>(R.id.addChildBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showChildNameDialog()
            }
        })

        // Called once here so the screen starts in the unselected state, with the join button
        // disabled.
        updateSelectionViews()
    }

    /**
     * Builds a one-field form keyed "ARG_CHILD_NAME"; onSubmit reads the same key, so both strings
     * must stay equal. The dialog only submits after the validator passes, and the result is
     * appended to the shared adapter.
     */
    private fun showChildNameDialog() {
        FormDialogBuilder(this)
                .addField(lang.getString(R.string.child_name), "ARG_CHILD_NAME",
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                        object : FormDialogBuilder.Validator {
                            override fun validate(s: Serializable?): String? {
                                // A null or non-String value becomes null through the safe cast
                                // and falls to true, so it is reported as required just like "". A
                                // string of spaces is not empty and passes.
                                if ((s as? String)?.isEmpty() ?: true) {
                                    return lang.getString(R.string.required)
                                }

                                return null
                            }
                        })
                .build(lang.getString(R.string.child_name),
                        lang.getString(R.string.save),
                        lang.getString(R.string.cancel),
                        object : FormDialogBuilder.SubmitListener {
                            override fun onSubmit(args: Bundle) {
                                val childName = args.get("ARG_CHILD_NAME") as String

                                val list = findViewById<LinearListView>(R.id.childList)
                                val adapter = list.adapter as ChildAdapter
                                adapter.addChildName(childName)
                            }
                        }
                ).show()
    }

    /**
     * Rebuilds the whole selection UI from the two flags and the adapter's checked state, so it
     * can be called any number of times in any order. For example, with nothing selected both
     * buttons get a top margin of list_halfwidth_padding, the group gets list_padding on all sides
     * and join is disabled; with meSelected, meBtn's margin drops to 0, childBtn is hidden and
     * join is enabled.
     */
    private fun updateSelectionViews() {
        val showButtons = !childSelected && !meSelected

        val padding = resources.getDimensionPixelSize(R.dimen.list_halfwidth_padding)
        ViewHelpers.setMargins(findViewById<TRTextView>(R.id.meBtn), 0,
                if (meSelected) 0 else padding,
                0, 0)
        ViewHelpers.setMargins(findViewById<TRTextView>(R.id.childBtn), 0,
                if (childSelected) 0 else padding,
                0, 0)

        // The selector group is padded only while nothing is selected
        val groupPadding = if (showButtons) resources.getDimensionPixelSize(R.dimen.list_padding) else 0
        findViewById<LinearLayout>(R.id.selectorGroup)
                .setPadding(groupPadding, groupPadding, groupPadding, groupPadding)

        // In child mode join is enabled only while at least one child row is checked; the adapter
        // calls this method after each row tap and after each added name to keep that current.
        if (childSelected) {
            findViewById<TRTextView>(R.id.meBtn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.childGroup).visibility = View.VISIBLE
            findViewById<TRTextView>(R.id.addChildFooter).visibility = View.GONE
            findViewById<TRTextView>(R.id.selectorHeading).visibility = View.GONE
            findViewById<TRTextView>(R.id.childBtn).setBackgroundResource(R.color.transparent)
            findViewById<TRTextView>(R.id.childBtn).text = lang.getString(R.string.join_team_my_child_selected)
            findViewById<AnimatedSuccessButton>(R.id.joinTeamBtn).isEnabled =
                    (findViewById<LinearListView>(R.id.childList).adapter as ChildAdapter).hasCheckedItems()
        } else if (meSelected) {
            findViewById<TRTextView>(R.id.childBtn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.childGroup).visibility = View.GONE
            findViewById<TRTextView>(R.id.addChildFooter).visibility = View.GONE
            findViewById<TRTextView>(R.id.selectorHeading).visibility = View.GONE
            findViewById<TRTextView>(R.id.meBtn).setBackgroundResource(R.color.transparent)
            findViewById<TRTextView>(R.id.meBtn).text = lang.getString(R.string.join_team_me_selected)
            findViewById<AnimatedSuccessButton>(R.id.joinTeamBtn).isEnabled = true
        } else {
            findViewById<TRTextView>(R.id.meBtn).visibility = View.VISIBLE
            findViewById<TRTextView>(R.id.selectorHeading).visibility = View.VISIBLE
            findViewById<TRTextView>(R.id.childBtn).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.childGroup).visibility = View.GONE
            findViewById<TRTextView>(R.id.addChildFooter).visibility = View.VISIBLE
            findViewById<TRTextView>(R.id.meBtn).setBackgroundResource(R.drawable.item_darkgray_checkable)
            findViewById<TRTextView>(R.id.meBtn).text = lang.getString(R.string.me)
            findViewById<TRTextView>(R.id.childBtn).setBackgroundResource(R.drawable.item_darkgray_checkable)
            // The asterisk is appended to the localized label rather than being part of the string
            // resource.
            findViewById<TRTextView>(R.id.childBtn).text = lang.getString(R.string.my_child) + "*"
            findViewById<AnimatedSuccessButton>(R.id.joinTeamBtn).isEnabled = false
        }
    }

    /**
     * Player type is set when meSelected is true; otherwise the checked child names from the
     * adapter are copied onto the invitation and it is marked as a parent. A null invitation is
     * left alone and null is returned.
     */
    override fun applyMemberType(): TeamInvitation? {
        if (meSelected) {
            invitation?.memberType = TeamMemberProfile.MemberType.PLAYER.modelType
        } else {
            invitation?.let {
                val childAdapter = findViewById<LinearListView>(R.id.childList).adapter as ChildAdapter
                it.childName = childAdapter.getItems()
            }
            invitation?.memberType = TeamMemberProfile.MemberType.PARENT.modelType
        }
        return invitation
    }

    /**
     * Instead of attaching the listener right away, this runs the success animation: onStart hides
     * the selectors and shows who joined, and only onEnd replaces the join button's listener, so
     * taps during the animation still reach acceptInvitation.
     */
    override fun setJoinClickListener(newButtonClickEvent: View.OnClickListener) {
        findViewById<AnimatedSuccessButton>(R.id.joinTeamBtn).showSuccess(object : AnimatedSuccessButton.SuccessAnimationListener {
            override fun onStart() {
                findViewById<TRTextView>(R.id.welcome).visibility = View.VISIBLE
                findViewById<TextView>(R.id.playerNames).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.selectorGroup).visibility = View.GONE
                findViewById<LinearLayout>(R.id.childGroup).visibility = View.GONE
                // In child mode the checked child names are listed; otherwise the single nickname
                // from the stored credentials is used, and either list is formatted by
                // joinWithAmpersand.
                findViewById<TextView>(R.id.playerNames).text =
                        (
                                if (childSelected)
                                    (findViewById<LinearListView>(R.id.childList).adapter as ChildAdapter).getItems()
                                else listOf(Preferences.getInstance(this@JoinTeamAsMemberActivity).credentials.nickname)
                        ).joinWithAmpersand()
            }

            override fun onEnd() {
                findViewById<AnimatedSuccessButton>(R.id.joinTeamBtn).setOnClickListener(newButtonClickEvent)
            }
        })
    }

    /**
     * Inner so its row clicks can reach the activity's views and updateSelectionViews.
     * checkedStates is keyed by position and a missing key means unchecked, so positions stay
     * valid only because names are appended and never removed.
     */
    inner class ChildAdapter(private val childNames: MutableList<String>) : BaseAdapter(), ItemSource<String> {
        /**
         * The size is only an initial capacity; the map starts with no entries.
         */
        private val checkedStates = SparseBooleanArray(this.childNames.size)

        override fun getCount(): Int {
            return childNames.size
        }

        override fun getItem(position: Int): Any {
            return getChildName(position)
        }

        fun hasCheckedItems(): Boolean {
            // Any entry holding true counts; entries toggled back to false stay in the map but are
            // not matched.
            return checkedStates.indexOfValue(true) != -1
        }

        fun getChildName(position: Int): String {
            return childNames[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Walks names in list order and keeps those whose position maps to true, defaulting to
         * false. With names [A, B, C] and states {1: true, 2: false}, the result is [B].
         */
        override fun getItems(): MutableList<String> {
            val items = ArrayList<String>()
            for ((index, item) in childNames.withIndex()) {
                if (checkedStates[index, false]) {
                    items.add(item)
                }
            }
            return items
        }

        /**
         * Counts true values instead of using size(), because unchecked rows that were toggled off
         * keep a false entry.
         */
        override fun getSelectedCount(): Int {
            var count = 0
            for (i in 0 until checkedStates.size()) {
                if (checkedStates.valueAt(i)) count++
            }
            return count
        }

        /**
         * Recycles convertView only when it is a TextView. Each bind copies the stored checked
         * state into both the row's selected flag and the list's checked state, so reused rows
         * never show a stale state.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var textView = convertView as? TextView
            if (textView == null) {
                textView = createItemView(parent.context)
            }
            textView.isSelected = checkedStates[position]
            findViewById<LinearListView>(R.id.childList).setItemChecked(position, checkedStates[position])
            val itemView = textView
            // The listener captures this bind's position and view; a tap flips the map entry,
            // mirrors it into the list and row, then refreshes the activity so the join button
            // follows.
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    checkedStates.put(position, !checkedStates[position])
                    findViewById<LinearListView>(R.id.childList).setItemChecked(position, checkedStates[position])
                    itemView.isSelected = checkedStates[position]
                    updateSelectionViews()
                }
            })

            textView.text = getChildName(position)

            return textView
        }

        /**
         * Rows are built in code as full-width, centered text; setting min and max height to the
         * same touchable_med value fixes every row at that height.
         */
        private fun createItemView(context: Context): TextView {
            val textView = TextView(context)
            val params = AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT)
            val padding = context.resources.getDimensionPixelSize(R.dimen.list_halfwidth_padding)
            textView.layoutParams = params
            textView.setBackgroundResource(R.drawable.item_darkgray_checkable)
            textView.gravity = Gravity.CENTER
            val pad = context.resources.getDimensionPixelSize(R.dimen.list_halfwidth_padding)
            textView.setPadding(pad, pad, pad, pad)
            textView.minHeight = context.resources.getDimensionPixelSize(R.dimen.touchable_med)
            textView.maxHeight = context.resources.getDimensionPixelSize(R.dimen.touchable_med)
            textView.setTextColor(context.resources.getColor(R.color.link_text_light_selector))

            return textView
        }

        /**
         * New names are appended and checked at their new last index, then the list is rebound and
         * the selection UI refreshed, which enables join when in child mode.
         */
        fun addChildName(childName: String) {
            childNames.add(childName)
            checkedStates.put(childNames.lastIndex, true)
            notifyDataSetChanged()
            updateSelectionViews()
        }
    }
}
