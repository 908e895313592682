/*
 * Shows the duties passed in the launching intent as a tappable list, lets the user toggle which
 * ones to remove, and deletes the chosen ones through DutyService. The inner adapter holds the
 * selection in a SparseBooleanArray keyed by list position. Each tap flips one entry and rebuilds
 * the options menu, so the delete action appears only while something is selected. Choosing delete
 * shows a progress dialog and runs one job per selected duty in a ParallelJobTask. In onResponse
 * the duties whose response is ok go back to the caller under EXTRA_DELETED_DUTIES_RESULT before
 * the activity finishes.
 */
package com.ixbeto.teamstuff.events.duty

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.SparseBooleanArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.Duty
import com.ixbeto.teamstuff.service.helper.ParallelJobTask
import com.ixbeto.teamstuff.service.resources.DutyService
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.ui.paging.ItemSource
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.formatDate
import com.ixbeto.teamstuff.util.inflateView
import com.ixbeto.teamstuff.util.sendHitInContext
import com.linearlistview.LinearListView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class DeleteDutyActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_EVENT_DATE = "EXTRA_EVENT_DATE"
        const val EXTRA_EVENT_TITLE = "EXTRA_EVENT_TITLE"
        const val EXTRA_DUTIES = "EXTRA_DUTIES"
        const val EXTRA_DELETED_DUTIES_RESULT = "EXTRA_DELETED_DUTIES_RESULT"
    }

    val lang: TranslationManager by lazy {
        TranslationManager.getInstance(this)
    }
    /**
     * Read from the intent on first access, which happens when onCreate builds the adapter.
     */
    val duties by lazy {
        intent.getParcelableArrayListExtra<Duty>(EXTRA_DUTIES)
    }
    val eventDateTime: Date by lazy {
        // The caller must put a Date under EXTRA_EVENT_DATE, because the value is cast to Date on
        // first access.
        intent.extras.getSerializable(EXTRA_EVENT_DATE) as Date
    }
    val eventTitle: String? by lazy {
        intent.extras.getString(EXTRA_EVENT_TITLE)
    }
    /**
     * Built on first show in deleteSelectedDuties; the same instance is dismissed in onResponse.
     */
    val progressDialog: AsyncProgressDialog by lazy {
        val dialog = AsyncProgressDialog(this)
        dialog.setMessage(TranslationManager.getInstance(this).getString(R.string.saving))
        dialog
    }

    val adapter: DeleteDutyAdapter by lazy {
        DeleteDutyAdapter(duties)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.delete_action_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Evaluated again after every tap, because the click listener calls
        // supportInvalidateOptionsMenu.
        menu?.findItem(R.id.action_delete)?.isVisible = adapter.hasSelection()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        when (id) {
            R.id.action_delete -> {
                deleteSelectedDuties()
            }
            android.R.id.home -> {
                finish()
            }
            else -> super.onOptionsItemSelected(item)
        }
        return true
    }

    // Deletes the selected duties in parallel and returns the successfully deleted ones as the result.
    fun deleteSelectedDuties() {
        progressDialog.show()
        // A snapshot taken once, so registerJobs, executeJobs and onResponse all walk the same
        // list even if the selection changes later.
        val selectedDuties = adapter.getItems()
        object : ParallelJobTask() {
            override fun registerJobs() {
                // Each callback is keyed by the duty id; onResponse fetches results with the same
                // keys.
                selectedDuties.forEach { callback<Void>(it.id) }
            }

            override fun executeJobs() {
                selectedDuties.forEach {
                    DutyService.deleteDuty(this@DeleteDutyActivity, it.id, callback(it.id))
                }
            }

            override fun onResponse() {
                // For example, if 3 duties are selected and 2 respond ok, the toast shows, the
                // analytics hit is sent and the result holds those 2.
                val deletedDuties = selectedDuties.filter { getResponse<Void>(it.id).isOk() }
                if (deletedDuties.size < selectedDuties.size) {
                    ToastHelper.showShortToast(this@DeleteDutyActivity, R.string.duty_error_retry)
                }
                if (deletedDuties.isNotEmpty()) {
                    AnalyticsTracker.newEventBuilder().setCategory("Duties").setAction("Duty Deleted").sendHitInContext(this@DeleteDutyActivity)
                }
                progressDialog.dismiss()
                val returnIntent = Intent()
                // The filtered List is copied into an ArrayList because
                // putParcelableArrayListExtra takes an ArrayList.
                returnIntent.putParcelableArrayListExtra(EXTRA_DELETED_DUTIES_RESULT, ArrayList<Duty>(deletedDuties))
                // RESULT_OK is set even when nothing was deleted, so the caller must check the
                // size of the returned list.
                setResult(RESULT_OK, returnIntent)
                finish()
            }
        }.execute()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_duty)
        title = lang.getString(R.string.delete_duty)
        val listView = findViewById(R.id.dutyList) as LinearListView
        listView.adapter = adapter
        (findViewById(R.id.dutyList) as LinearListView).setOnItemClickListener(object : LinearListView.OnItemClickListener {
            override fun onItemClick(parent: LinearListView?, view: View?, position: Int, id: Long) {
                // The default false makes untapped positions count as unselected. A first tap on
                // position 2 stores true, and a second tap stores false.
                val selected = !adapter.getSelectedItems().get(position, false)
                adapter.getSelectedItems().put(position, selected)
                // Keeps the row's highlight in step with the array entry.
                view?.isSelected = selected
                supportInvalidateOptionsMenu()
            }

        })
        (findViewById(R.id.vsOpposition) as TRTextView).text = (findViewById(R.id.vsOpposition) as TRTextView).lang.getString(R.string.vs) + " " + eventTitle
        (findViewById(R.id.date) as TRTextView).text = eventDateTime.formatDate(SimpleDateFormat("EEEE dd MMM yyyy").apply { timeZone = TimeZone.getTimeZone("UTC") })
    }

    inner class DeleteDutyAdapter(private val items: List<Duty>) : BaseAdapter(), ItemSource<Duty> {

        /**
         * Keyed by adapter position and sized to the item count; entries are added only when a row
         * is tapped.
         */
        private val selectedItems: SparseBooleanArray = SparseBooleanArray(items.size)

        override fun getItem(position: Int): Any? = this.getDuty(position)

        fun getSelectedItems(): SparseBooleanArray {
            return selectedItems
        }

        override fun getCount(): Int {
            return items.size
        }

        fun getDuty(position: Int): Duty {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            // Positions double as ids, since the list never changes while this screen is open.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when one is given and inflates a new one otherwise.
            val view = convertView ?: parent.inflateView(R.layout.item_delete_duty_view, false)
            // A null playerName shows the translated "none" string instead.
            view.findViewById<View>(R.id.member)?.let {
                (it as TRTextView).text = items[position].playerName ?: (view.findViewById<View>(R.id.member) as TRTextView).lang.getString(R.string.none)
            }
            view.findViewById<View>(R.id.duty)?.let { (it as TextView).text = items[position].name }
            return view
        }

        override fun hasSelection(): Boolean {
            // Unselected rows keep a false entry, so the check looks for any true value instead of
            // testing the array size.
            return selectedItems.indexOfValue(true) >= 0
        }

        override fun getSelectedCount(): Int {
            // Counted by filtering, so it always matches what getItems returns.
            return getItems().size
        }

        override fun getItems(): List<Duty> {
            // Keeps the duties whose position is marked true, in list order rather than tap order.
            return items.filterIndexed { index, duty -> selectedItems.get(index) }
        }
    }
}
