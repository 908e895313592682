/*
 * Lets a user edit a team member's profile in a form prefilled from a Member passed in the
 * launching Intent, and hands the updated member back to the caller. onCreate seeds the birth-date
 * calendar, wires the date picker and fills the fields. The picker reports back through
 * onDateSelected, which updates the shared selectedBirthDate and isBirthDateChosen state. The
 * complete menu action runs saveProfile, which sends a MemberUpdateRequest off the main thread
 * through submitMemberUpdate, then on success returns RESULT_OK with the saved member and
 * finishes; failures show a snackbar and keep the form open.
 */
package com.ixbeto.teamstuff.profiles

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.Menu
import android.view.MenuItem
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.dialogs.DatePickerFragment
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.model.ui.Profile
import com.ixbeto.teamstuff.service.request.MemberUpdateRequest
import com.ixbeto.teamstuff.service.resources.MemberProfileService
import com.ixbeto.teamstuff.ui.TREditText
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.formatDate
import com.ixbeto.teamstuff.util.launchCoroutine
import com.ixbeto.teamstuff.util.runThenTrue
import com.ixbeto.teamstuff.util.sendHitInContext
import kotlinx.android.synthetic.main.activity_profile_edit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.text.SimpleDateFormat
import java.util.Calendar

class ProfileEditActivity : TeamstuffMenuActivity(), DatePickerFragment.DateSelectedListener {
    companion object ExtraKeys {
        public val requestCode = 1
        public val profileDataKey = "EXTRA_PROFILE_DATA"
        public val childProfileKey = "EXTRA_IS_CHILD_PROFILE"
        public val resultMemberKey = "RESULT_MEMBER"
        public val datePickerTag = "DATE_PICKER_DIALOG"
    }

    /**
     * Lazy so the Intent is read on first use, which is in onCreate, once the activity has its
     * Intent.
     */
    public val profileInfo by lazy { intent.getParcelableExtra<Member>(profileDataKey) }
    public val isProfileChild by lazy { intent.getBooleanExtra(childProfileKey, false) }

    /**
     * Assigned in onCreate before the date picker is wired, so every later reader finds it set.
     */
    public lateinit var selectedBirthDate: Calendar
    /**
     * Becomes true when the existing profile has a birthday or the user picks a date; it decides
     * both whether the field shows a date and whether a birthdate is sent.
     */
    public var isBirthDateChosen = false
        private set

    /**
     * The month goes straight into Calendar.MONTH, which counts from zero, so January must arrive
     * as 0.
     */
    override fun onDateSelected(requestCode: Int, year: Int, month: Int, dayOfMonth: Int) {
        isBirthDateChosen = true
        selectedBirthDate[Calendar.YEAR] = year
        selectedBirthDate[Calendar.MONTH] = month
        selectedBirthDate[Calendar.DAY_OF_MONTH] = dayOfMonth

        // The flag was set just above, so the field text is always refreshed here.
        dobInput.setBirthDateText(selectedBirthDate)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.form_action_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when(item?.itemId) {
        // saveProfile launches its work and returns at once; the save finishes later.
        R.id.action_complete -> runThenTrue { saveProfile() }
        else -> super.onOptionsItemSelected(item)
    }

    public fun saveProfile() = launchCoroutine {
        try {
            progressDialog.show()
            val phone = phoneInput.text.toString()
            val otherContactName = otherContactNameInput.text.toString()
            val otherContactNumber = otherContactPhoneInput.text.toString()
            val familyName = nameInput.text.toString()
            val fullName = fullNameInput.text.toString()
            // Null when no date was ever chosen, so the request carries no birthdate instead of
            // today's date.
            val birthdate = if (isBirthDateChosen) Profile.formatBirthdate(selectedBirthDate.time) else null
            val doctorName = doctorInput.text.toString()
            val doctorPhone = doctorPhoneInput.text.toString()
            val medicalOther = medicalInfoInput.text.toString()

            // Shared-contact and out-of-action values are copied from the original profile, so
            // this form resubmits them unchanged; email is not part of the request.
            val updateRequest =
                    MemberUpdateRequest(phone,
                                        otherContactName,
                                        otherContactNumber,
                                        familyName,
                                        fullName,
                                        birthdate,
                                        doctorName,
                                        doctorPhone,
                                        medicalOther,
                                        profileInfo.sharedContactDetails,
                                        profileInfo.outOfAction,
                                        profileInfo.outOfActionEndDate,
                                        profileInfo.outOfActionStartDate,
                                        profileInfo.outOfActionReason)
            // Suspends the coroutine until the save running on Dispatchers.Default completes.
            val response = submitMemberUpdate(updateRequest).await()

            // Only a response that is OK and has a result closes the screen; anything else keeps
            // the user's input on screen.
            if (response.isOkWithResult) {
                val trackingBuilder = AnalyticsTracker.newEventBuilder().setCategory("Profile").setAction("Profile Edited")
                trackingBuilder.sendHitInContext(context = this@ProfileEditActivity)

                val returnIntent = Intent()
                // The caller reads the saved member under RESULT_MEMBER.
                returnIntent.putExtra(resultMemberKey, response.result)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()

            }
            else {
                Snackbar.make(aboutSectionHeader, lang.getString(R.string.generic_error_message), Snackbar.LENGTH_LONG).show()
            }
        }
        catch(e: Exception) {
            // Any exception from building or sending the request gets the same generic message as
            // a failed response.
            Snackbar.make(aboutSectionHeader, lang.getString(R.string.generic_error_message), Snackbar.LENGTH_LONG).show()
        }
        finally {
            // Runs on every path, including after finish on success, so the dialog is never left
            // showing.
            progressDialog.dismiss()
        }
    }

    /**
     * Returns a Deferred for the caller to await; in GlobalScope the work is not tied to this
     * activity's lifecycle.
     */
    public fun submitMemberUpdate(request: MemberUpdateRequest) = GlobalScope.async(Dispatchers.Default) {
        // The member id always comes from the profile passed in, never from the form.
        val memberId = profileInfo.id
        MemberProfileService.saveMemberDetails(this@ProfileEditActivity,
                                               memberId,
                                               request)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both are set before super.onCreate, ahead of the layout and the base class setup.
        menuAvailable = false
        progressDialog = AsyncProgressDialog(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edit)
        title = lang.getString(R.string.profile_edit_info)

        // With a stored birthday, the calendar holds it and the flag is true; without one, the
        // calendar is today, the flag stays false, the picker opens on today and the field stays
        // blank.
        val birthDateCalendar = Calendar.getInstance()
        profileInfo.birthday?.let {
            isBirthDateChosen = true
            birthDateCalendar.time = it
        }

        selectedBirthDate = birthDateCalendar

        setupBirthDatePicker()
        populateFields()
    }

    private fun setupBirthDatePicker() {
        dobInput.setOnClickListener {
            // The picker opens on the current selection; requestCode is 1 from the companion.
            val dialog = DatePickerFragment.newInstance(requestCode, selectedBirthDate)
            dialog.setListener(this)
            dialog.show(supportFragmentManager, datePickerTag)
        }
    }

    /**
     * Fills the form fields with the values of the profile being edited.
     * */
    private fun populateFields() {
        // Child and adult profiles get different birthday instructions.
        dobSubLabel.setFormattedText(if (isProfileChild) R.string.instruction_birthday_kids
                                     else R.string.instruction_birthday_adult)

        nameInput.setText(profileInfo.nickname)
        fullNameInput.setText(profileInfo.name)
        emailField.setText(profileInfo.email)
        dobInput.setBirthDateText(selectedBirthDate)

        medicalInfoInput.setText(profileInfo.medicalOther)
        doctorInput.setText(profileInfo.doctor)
        doctorPhoneInput.setText(profileInfo.doctorPhone)

        phoneInput.setText(profileInfo.phoneNumber)
        otherContactNameInput.setText(profileInfo.emergencyContact)
        otherContactPhoneInput.setText(profileInfo.emergencyContactPhone)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Profile Edit", this)
    }

    /**
     * Does nothing while no date is chosen, leaving the field empty; otherwise it formats with the
     * default locale's default date style.
     */
    private fun TREditText.setBirthDateText(cal: Calendar) {
        if (isBirthDateChosen) {
            val userSelectedTime = cal.time
            val dateFormat = SimpleDateFormat.getDateInstance()

            setText(userSelectedTime.formatDate(dateFormat))
        }
    }
}
