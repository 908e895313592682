/*
 * Creates a duty for an event, or edits one chosen from the caller's duties. The name field and a
 * single-choice member list show the selected duty, while members and name suggestions arrive
 * later from TeamService. Members can arrive before or after a duty is shown, so both paths call
 * checkMember. save builds a DutyRequest, validates it, sends it through DutyService and on
 * success clears the cached duties and returns the saved duty.
 */
package com.ixbeto.teamstuff.events.duty

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.Duty
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.model.Team
import com.ixbeto.teamstuff.service.HttpCacheService
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.request.DutyRequest
import com.ixbeto.teamstuff.service.resources.DutyService
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.formatDate
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.setVisibleOrGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Creates a duty for an event, or renames or reassigns one. With EXTRA_EVENT_DUTY it edits that
 * duty, with EXTRA_EVENT_DUTIES it first offers the event's duties to pick from, and with neither it
 * creates a new one. The saved duty comes back under EXTRA_DUTY_RESULT.
 */
class CreateOrEditDutyActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_EVENT_DUTIES = "EXTRA_EVENT_DUTIES"
        const val EXTRA_EVENT_DUTY = "EXTRA_EVENT_DUTY"
        const val EXTRA_TEAM_ID = "EXTRA_TEAM_ID"
        const val EXTRA_EVENT_ID = "EXTRA_EVENT_ID"
        const val EXTRA_EVENT_TITLE = "EXTRA_EVENT_TITLE"
        const val EXTRA_EVENT_DATE = "EXTRA_EVENT_DATE"
        const val EXTRA_DUTY_RESULT = "EXTRA_DUTY_RESULT"
    }

    val lang: TranslationManager by lazy { TranslationManager.getInstance(this) }
    /**
     * A passed list wins over a single duty. With neither the list is empty, duty stays null and
     * save creates a new duty.
     */
    private val duties: List<Duty> by lazy {
        intent.getParcelableArrayListExtra<Duty>(EXTRA_EVENT_DUTIES) ?: listOfNotNull(intent.getParcelableExtra<Duty>(EXTRA_EVENT_DUTY))
    }
    private val teamId: String? by lazy { intent.getStringExtra(EXTRA_TEAM_ID) }
    private val eventId: String? by lazy { intent.getStringExtra(EXTRA_EVENT_ID) }
    private val progressDialog: AsyncProgressDialog by lazy {
        AsyncProgressDialog(this).apply { setMessage(lang.getString(R.string.saving)) }
    }

    /** Null while creating a new duty. */
    private var duty: Duty? = null
    /** Index 0 is "nobody"; index i is members[i - 1]. */
    private var members: List<Member> = listOf()

    private val nameInput get() = findViewById<AutoCompleteTextView>(R.id.dutyName)
    private val memberList get() = findViewById<ListView>(R.id.dutyMemberList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_or_edit_duty)
        title = lang.getString(if (duties.isEmpty()) R.string.new_duty else R.string.edit_duties)
        findViewById<TextView>(R.id.dutyEventTitle).text = "${lang.getString(R.string.vs)} ${intent.getStringExtra(EXTRA_EVENT_TITLE).orEmpty()}"
        (intent.getSerializableExtra(EXTRA_EVENT_DATE) as? Date)?.let {
            // The date is formatted in UTC, so a date stored as midnight UTC shows that day
            // whatever the device's time zone.
            findViewById<TextView>(R.id.dutyEventDate).text = it.formatDate(SimpleDateFormat("EEEE dd MMM yyyy").apply { timeZone = TimeZone.getTimeZone("UTC") })
        }
        nameInput.hint = lang.getString(R.string.duty_name)
        findViewById<TextView>(R.id.dutyMemberLabel).text = lang.getString(R.string.assign_duty_to)
        memberList.choiceMode = ListView.CHOICE_MODE_SINGLE

        findViewById<Spinner>(R.id.dutyPicker).apply {
            // Shown only for more than one duty; with exactly one, that duty is shown below
            // without a picker.
            setVisibleOrGone(duties.size > 1)
            adapter = ArrayAdapter(this@CreateOrEditDutyActivity, android.R.layout.simple_spinner_dropdown_item, duties.map { it.name })
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Picking another duty also makes it the one save updates.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = showDuty(duties[position])
                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
        }
        // The spinner also reports its initial selection, so duty 0 can be shown twice; showDuty
        // gives the same state each time.
        duties.firstOrNull()?.let { showDuty(it) }
        loadTeam()
    }

    private fun showDuty(selected: Duty) {
        duty = selected
        nameInput.setText(selected.name)
        checkMember(selected.memberId)
    }

    private fun checkMember(memberId: String?) {
        // indexOfFirst gives -1 when no member matches, so index + 1 checks row 0, "nobody". With
        // members [A, B] and B's id, row 2 is checked.
        val index = members.indexOfFirst { it.id == memberId }
        memberList.setItemChecked(index + 1, true)
    }

    /**
     * The team's members fill the assignee list, and its earlier duty names the name suggestions.
     */
    private fun loadTeam() {
        // Without a team id neither request runs, and the member list keeps no adapter.
        val id = teamId ?: return
        TeamService.getTeam(this, id, false, object : TeamstuffCallback<Team>() {
            override fun onSuccess(response: ServiceResponse<Team>) {
                // Memberships without a member are skipped and duplicates by id dropped, so a
                // person with two memberships shows once.
                members = response.result?.teamMemberships.orEmpty().mapNotNull { it.member }.distinctBy { it.id }
                memberList.adapter = ArrayAdapter(this@CreateOrEditDutyActivity, android.R.layout.simple_list_item_single_choice,
                        listOf(lang.getString(R.string.none)) + members.map { it.nameOrNickname })
                // Before this adapter was set there were no rows, so the shown duty's assignee is
                // checked again now.
                checkMember(duty?.memberId)
            }
        })
        launchCoroutine {
            // getTeamDutyNames returns its response directly, so it runs on Dispatchers.Default to
            // stay off the calling thread.
            val names = async(Dispatchers.Default) { TeamService.getTeamDutyNames(this@CreateOrEditDutyActivity, id, false) }.await()
            names.result?.let { nameInput.setAdapter(ArrayAdapter(this@CreateOrEditDutyActivity, android.R.layout.simple_dropdown_item_1line, it)) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.form_action_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_complete) {
            save()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun save() {
        // Row 0 gives index -1, and with nothing checked, INVALID_POSITION (-1), the index is -2.
        // Both make getOrNull return null, so there is no assignee.
        val member = members.getOrNull(memberList.checkedItemPosition - 1)
        val existing = duty
        // An update also sends the existing duty's id so the service changes that duty; a new duty
        // has no id yet.
        val request = if (existing == null) {
            DutyRequest.DutyUpdateRequest(eventId, member?.id, nameInput.text.toString().trim())
        } else {
            DutyRequest.DutyUpdateRequest(existing.id, eventId, member?.id, nameInput.text.toString().trim())
        }
        if (if (existing == null) !request.isValidCreateRequest else !request.isValidUpdateRequest) {
            ToastHelper.showShortToast(this, R.string.duty_name_required)
            return
        }
        progressDialog.show()
        val callback = object : TeamstuffCallback<Duty>() {
            override fun onResponse(response: ServiceResponse<Duty>) {
                // Dismissed before super.onResponse, so the dialog closes on success and failure
                // alike.
                progressDialog.dismiss()
                super.onResponse(response)
            }

            override fun onSuccess(response: ServiceResponse<Duty>) {
                // A success without a duty is handled as a failure and shows the retry toast.
                val saved = response.result ?: return onFailure(response)
                // When the response lacks a member, the member chosen here fills it so the caller
                // can show the assignee.
                saved.member = saved.member ?: member
                // Clearing the duties cache tag makes later duty loads skip the stale cached
                // lists.
                HttpCacheService.clearByTag(this@CreateOrEditDutyActivity, HttpCacheService.CACHE_TAG_DUTIES)
                setResult(RESULT_OK, Intent().putExtra(EXTRA_DUTY_RESULT, saved))
                finish()
            }

            override fun onFailure(response: ServiceResponse<Duty>) {
                ToastHelper.showShortToast(this@CreateOrEditDutyActivity, R.string.duty_error_retry)
            }
        }
        if (existing == null) DutyService.createDuty(this, request, callback) else DutyService.updateDuty(this, request, callback)
    }
}
