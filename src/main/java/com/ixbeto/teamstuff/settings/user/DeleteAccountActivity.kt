/*
 * Runs a two-tap account deletion screen: it loads the member profiles the signed-in user can see,
 * then shows the user's own photo and a grid of the other profiles. The first tap on delete only
 * switches to a final warning, and the second tap sends the delete request. On success the session
 * is signed out and the app moves to sign-in. On failure, the error keys in the response decide
 * whether teams, payment items or both are fetched in parallel, and their names go to a nested
 * dialog that explains what blocks deletion; `confirmed` and the loaded members are shared state
 * read by `updateViews`.
 */
package com.ixbeto.teamstuff.settings.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.support.v7.widget.GridLayout
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment
import com.ixbeto.teamstuff.event.MemberProfilesLoader
import com.ixbeto.teamstuff.login.SigninActivity
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.service.SessionManager
import com.ixbeto.teamstuff.service.helper.ParallelJobTask
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.resources.MemberService
import com.ixbeto.teamstuff.service.resources.PaymentService
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentItemList
import com.ixbeto.teamstuff.service.response.teamstuff.ProfilesResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.ToastHelper
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.ui.image.PhotoView
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.NetworkErrorHandler
import com.ixbeto.teamstuff.util.getClassName
import com.ixbeto.teamstuff.util.setVisibleOrGone

/**
 * Serves both as the loader callbacks that create the profiles loader and as a load-complete
 * listener; `onLoadFinished` forwards to `loaderCallbackHandler`, where `onCreate` registers this
 * activity as listener for loader id 3.
 */
class DeleteAccountActivity : TeamstuffMenuActivity(), LoaderManager.LoaderCallbacks<ServiceResponse<ProfilesResponse>>, Loader.OnLoadCompleteListener<ServiceResponse<ProfilesResponse>> {

    /**
     * The signed-in user's own profile, null until profiles load; while it is null `updateViews`
     * leaves the photo and grid unfilled.
     */
    private var currentMember: Member? = null
    /**
     * Every loaded profile except the user's own; when non-empty, the footer text and the member
     * grid are shown.
     */
    private var otherMembers: Array<Member>? = null
    /**
     * Starts false; the first tap on delete sets it to true, which makes `updateViews` show the
     * last-chance texts and makes the next tap send the delete request. Nothing in this class sets
     * it back to false.
     */
    var confirmed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set ahead of `super.onCreate`, so any use of it inside that call already sees false.
        menuAvailable = false

        super.onCreate(savedInstanceState)

        // This one dialog is shared by the profiles load (registered as target for loader 3), the
        // delete request and the blocker lookup.
        progressDialog = AsyncProgressDialog(this)

        title = lang.getString(R.string.delete_account)
        setContentView(R.layout.activity_delete_account)

        // Runs before any profiles arrive, so its `updateViews` call finds `currentMember` null
        // and only sets visibility and the header; `onLoadComplete` fills the photo and grid
        // later.
        setupButtons()
        // Loader id 3 must match the id used in the handler registrations below and in the retry
        // `refresh` call in `onLoadComplete`.
        supportLoaderManager.initLoader(3, null, this).also {
            loaderCallbackHandler.also {
                it.addTarget(3, progressDialog)
                it.addListener(3, this)
                it.setLoadingState(3, true)
            }
        }
    }

    /**
     * Views are looked up by id all over this screen and every id is in its layout, so a lookup
     * yields the view itself rather than a nullable one.
     */
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Delete Account", this)
    }

    /**
     * Takes one of three paths: a network error goes to the error handler with a retry that
     * refreshes loader 3; a result splits the members and redraws; a response with neither shows a
     * generic toast and closes the screen.
     */
    override fun onLoadComplete(loader: Loader<ServiceResponse<ProfilesResponse>>, data: ServiceResponse<ProfilesResponse>?) {
        val response = data!!
        val result = response.result

        if (response.error != null) {
            NetworkErrorHandler.handleError(this@DeleteAccountActivity, response.error, object : Runnable {
                override fun run() {
                    refresh(3, profilesLoader)
                }
            })
        } else if (result != null) {
            // The members map is keyed by member id. For example, entries for ids A (the user), B
            // and C give A as `currentMember` and [B, C] as `otherMembers`.
            currentMember = result.members.get(prefs.credentials.id)
            otherMembers = result.members.values.filter {
                !TextUtils.equals(it.id, prefs.credentials.id)
            }.toTypedArray()

            updateViews()
        } else {
            ToastHelper.showShortToast(this@DeleteAccountActivity, R.string.generic_error_message)
            finish()
        }
    }

    /**
     * Does no work itself; the handler decides when and how the result reaches `onLoadComplete`.
     */
    override fun onLoadFinished(loader: Loader<ServiceResponse<ProfilesResponse>>, response: ServiceResponse<ProfilesResponse>) {
        loaderCallbackHandler.notifyLoadComplete(loader, response)
    }

    private fun setupButtons() {
        // Same button, two meanings: unconfirmed it only switches to the warning state, confirmed
        // it deletes the member whose id is in the stored credentials.
        findViewById<TRTextView>(R.id.delete).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                if(confirmed) {
                    progressDialog.setMessage(lang.getString(R.string.deleting))
                    progressDialog.show()

                    MemberService.deleteMember(this@DeleteAccountActivity, prefs.credentials!!.id, object : TeamstuffCallback<TeamstuffResponse>(false) {
                        override fun onSuccess(response: ServiceResponse<TeamstuffResponse>) {
                            //User is deleted in the backend, so we force a signout on the frontend
                            SessionManager.getInstance(this@DeleteAccountActivity).signout()

                            ActivityNavigator.navigateTo(this@DeleteAccountActivity, Intent(this@DeleteAccountActivity, SigninActivity::class.java), false, true)
                        }

                        // Dismisses the progress dialog, then routes the response. Because `&&`
                        // binds tighter than `||`, the test reads `(result present and hasErrors)
                        // or transport error`.
                        override fun onResponse(response: ServiceResponse<TeamstuffResponse>) {
                            progressDialog.dismiss()

                            if (response.result != null && response.result.hasErrors() || response.error != null) {
                                onFailure(response)
                            } else {
                                onSuccess(response)
                            }
                        }

                        override fun onFailure(response: ServiceResponse<TeamstuffResponse>) {
                            // A null result gives false for both flags. The four branches below
                            // pass these two flags straight through, so only the blockers the
                            // server named get fetched; for example, only the sole-admin key leads
                            // to `(false, true)` and a teams fetch alone.
                            val hasPaymentError = response.result?.hasError(paymentErrorKey) ?: false
                            val hasTeamError = response.result?.hasError(teamErrorKey) ?: false

                            if(hasPaymentError && hasTeamError){
                                checkDeletionBlockers(true, true)
                            }else if(hasPaymentError){
                                checkDeletionBlockers(true, false)
                            }else if(hasTeamError){
                                checkDeletionBlockers(false, true)
                            }else {
                                checkDeletionBlockers(false, false)
                            }
                        }
                    })
                }else{
                    // The first tap only flips the state; no request is made.
                    confirmed = true
                    updateViews()
                }
            }
        })

        findViewById<TRTextView>(R.id.cancel).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })

        // Draws the unconfirmed, not-yet-loaded state.
        updateViews()
    }

    /**
     * Shows progress, registers one job per flagged blocker, runs those fetches, and turns their
     * results into name lists for the error dialog. With both flags false nothing is requested,
     * and if `onSuccess` is reached both lists are empty, so the dialog shows its generic text.
     */
    fun checkDeletionBlockers(paymentsFailure: Boolean = false, teamsFailure: Boolean = false) {
        progressDialog.show()

        // These keys tie each registered job to the callback passed in `executeJobs` and to the
        // later `getResponse` lookup, so all three uses must agree.
        val teamCallbackKey = "TEAM_CALLBACK"
        val paymentCallbackKey = "PAYMENT_CALLBACK"

        object : ParallelJobTask() {
            /**
             * Registers exactly the jobs that `executeJobs` starts below, under the same
             * conditions.
             */
            override fun registerJobs() {
                if (teamsFailure)
                    callback<Any>(teamCallbackKey)
                if (paymentsFailure)
                    callback<Any>(paymentCallbackKey)
            }

            override fun executeJobs() {
                if (teamsFailure)
                    TeamService.getTeams(this@DeleteAccountActivity, false, callback(teamCallbackKey))
                if (paymentsFailure)
                    PaymentService.getPaymentList(this@DeleteAccountActivity, false, false, true, false, true, false, callback(paymentCallbackKey))
            }

            override fun onSuccess() {
                progressDialog.dismiss()

                val teams: List<String>
                // When the team job was not registered or returned no result, `teams` is empty.
                val teamResponse = getResponse<TeamsResponse>(teamCallbackKey)
                if (teamResponse != null && teamResponse.result != null) {
                    // Keeps a team when every coach-or-manager membership belongs to the user. For
                    // example, a team coached by the user and managed by member B is dropped. A
                    // team with no coach or manager at all is kept, since `all` on an empty list
                    // is true.
                    teams = teamResponse.result.teams.filter {
                        it.teamMemberships.filter {
                            it.isCoachOrManager
                        }.all {
                            it.memberId == prefs.credentials.id
                        } //IE: Every Coach or Manager of the team is the current user
                    }.map {
                        it.name
                    }
                } else {
                    teams = emptyList()
                }

                val payments: List<String>
                val paymentResponse = getResponse<PaymentItemList>(paymentCallbackKey)
                if (paymentResponse != null && paymentResponse.result != null) {
                    // One name per payment item, with no de-duplication, so two items on the same
                    // account list that account twice and count as 2.
                    payments = paymentResponse.result.paymentItems.map {
                        it.paymentAccount.name
                    }
                } else {
                    payments = emptyList()
                }

                DeleteAccountErrorDialog.newInstance(payments, teams).show(supportFragmentManager, DeleteAccountErrorDialog.getClassName())
            }

            override fun onFailure() {
                progressDialog.dismiss()

                // If the lookup itself fails, the dialog gets no lists and shows its generic
                // message.
                DeleteAccountErrorDialog.newInstance().show(supportFragmentManager, DeleteAccountErrorDialog.getClassName())
            }
        }.execute()
    }

    /**
     * The confirmed state hides the photo and grid and swaps in the last-chance texts. The
     * unconfirmed state shows them and fills them only once `currentMember` has loaded.
     */
    private fun updateViews(){
        if(confirmed){
            findViewById<ProfilePhotoView>(R.id.profilePhoto).visibility = View.GONE
            findViewById<GridLayout>(R.id.gridLayout).visibility = View.GONE

            findViewById<TRTextView>(R.id.header).setFormattedText(R.string.last_chance)
            findViewById<TRTextView>(R.id.footer).setFormattedText(R.string.no_going_back)
        }else{
            findViewById<ProfilePhotoView>(R.id.profilePhoto).visibility = View.VISIBLE
            findViewById<GridLayout>(R.id.gridLayout).visibility = View.VISIBLE

            findViewById<TRTextView>(R.id.header).setFormattedText(R.string.are_you_sure)

            if(currentMember != null){
                // `Member` is cast to `PhotoView.ImageSource` to supply the photo.
                findViewById<ProfilePhotoView>(R.id.profilePhoto).setImageSource(currentMember as PhotoView.ImageSource)

                // The footer explanation and the grid appear only when the user can see other
                // members.
                if(otherMembers != null && otherMembers!!.isNotEmpty()){
                    findViewById<TRTextView>(R.id.footer).also {
                        it.setText(lang.getString(R.string.delete_account_children_desc) + "\n" + lang.getString(R.string.delete_account_children_desc_line2))
                    }
                    findViewById<TRTextView>(R.id.footer).visibility = View.VISIBLE

                    // The list padding is used as a margin on all four sides of each grid cell.
                    val padding = resources.getDimensionPixelSize(R.dimen.list_padding)
                    // Each other member gets an inflated `item_photoview`, whose first child is
                    // the `ProfilePhotoView` that receives the member's image.
                    otherMembers?.forEachIndexed { index, it ->
                        val memberView = LayoutInflater.from(this).inflate(R.layout.item_photoview, null, false)

                        memberView.layoutParams = GridLayout.LayoutParams()
                        (memberView.layoutParams as GridLayout.LayoutParams).setGravity(Gravity.CENTER_HORIZONTAL)
                        (memberView.layoutParams as GridLayout.LayoutParams).setMargins(padding, padding, padding, padding)
                        // Assigning the params back goes through `setLayoutParams`, which requests
                        // a new layout after the in-place edits.
                        memberView.layoutParams = memberView.layoutParams

                        // Added with no row or column spec, so the grid places the children in
                        // reading order across `spanCount` columns.
                        findViewById<GridLayout>(R.id.gridLayout).addView(memberView)

                        ((memberView as ViewGroup).getChildAt(0) as ProfilePhotoView).setImageSource(it as PhotoView.ImageSource)
                    }

                    // Lay out an incomplete last row so that it is centred in the grid
                    findViewById<GridLayout>(R.id.gridLayout).post(object : Runnable {
                        // Posted so that it runs after the grid has laid out its children, when
                        // their widths are known. Centring happens only when there is more than
                        // one row and the last row is not full.
                        override fun run() {
                            if (findViewById<GridLayout>(R.id.gridLayout).childCount > spanCount) {
                                if (findViewById<GridLayout>(R.id.gridLayout).childCount % spanCount != 0) {
                                    // `pad` is the first child of the last row, at index
                                    // `childCount - remainder`. For example, 7 children give
                                    // remainder 1 and `pad` = child 6; 8 children give remainder 2
                                    // and `pad` = child 6.
                                    val pad: View = findViewById<GridLayout>(R.id.gridLayout).getChildAt(findViewById<GridLayout>(R.id.gridLayout).childCount - (findViewById<GridLayout>(R.id.gridLayout).childCount % spanCount))

                                    // A lone last child spans all `spanCount` columns and is
                                    // centred in them. With two left over, the first spans 2
                                    // columns and the rest are shifted below.
                                    if (findViewById<GridLayout>(R.id.gridLayout).childCount % spanCount == 1) {
                                        (pad.layoutParams as GridLayout.LayoutParams).columnSpec = GridLayout.spec(GridLayout.UNDEFINED, spanCount)
                                        (pad.layoutParams as GridLayout.LayoutParams).setGravity(Gravity.CENTER_HORIZONTAL)
                                    } else {
                                        (pad.layoutParams as GridLayout.LayoutParams).columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 2)
                                        (pad.layoutParams as GridLayout.LayoutParams).setGravity(Gravity.CENTER_HORIZONTAL)

                                        // Runs from `childCount - (remainder - 1)` to the end,
                                        // which is the children after `pad` in the last row. With
                                        // 8 children it covers child 7 only, and a negative left
                                        // margin pulls that child left by its own width.
                                        for (i in findViewById<GridLayout>(R.id.gridLayout).childCount - (findViewById<GridLayout>(R.id.gridLayout).childCount % spanCount - 1) until findViewById<GridLayout>(R.id.gridLayout).childCount) {
                                            val v: View = findViewById<GridLayout>(R.id.gridLayout).getChildAt(i)
                                            (v.layoutParams as GridLayout.LayoutParams).leftMargin = -v.width
                                            v.layoutParams = v.layoutParams
                                        }
                                    }

                                    // Reassigned so the changed column spec and gravity take
                                    // effect in a new layout.
                                    pad.layoutParams = pad.layoutParams
                                }
                            }
                        }
                    })
                }else {
                    // With no other members the footer is hidden, and the grid stays empty.
                    findViewById<TRTextView>(R.id.footer).visibility = View.GONE
                }
            }
        }
    }

    /**
     * `initLoader` is given null args, so the first load runs with `refresh_cache` false; other
     * callers can request a refresh through this bundle key.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ServiceResponse<ProfilesResponse>> {
        return MemberProfilesLoader(this@DeleteAccountActivity, args?.getBoolean("refresh_cache") ?: false)
    }

    /**
     * Nothing is held from the loader's data, so there is nothing to release.
     */
    override fun onLoaderReset(loader: Loader<ServiceResponse<ProfilesResponse>>) {}

    companion object {
        private val TAG = "DeleteAccountActivity"
        /**
         * Error keys checked with `hasError` on a failed delete response; each maps to one kind of
         * blocker lookup.
         */
        private var paymentErrorKey = "partially_paid_payment_items"
        private var teamErrorKey = "sole_admin_of_teams"

        /**
         * The grid-centring code in `updateViews` treats the grid as having this many columns.
         */
        private var spanCount = 3
    }

    /**
     * Explains why deletion was refused. It gets payment-account names and team names through its
     * arguments bundle, so the lists are in place when the fragment is created.
     */
    class DeleteAccountErrorDialog : BaseDialogFragment() {

        companion object {
            var teamItemsKey = "EXTRA_TEAM_ITEM_LIST"
            var paymentItemsKey = "EXTRA_PAYMENT_ITEM_LIST"

            /**
             * Both lists default to empty, which makes the dialog show its generic message.
             * `Bundle(1)` only sets an initial capacity, so the bundle still holds both lists.
             */
            fun newInstance(paymentAccountsOutstanding: List<String> = emptyList(), teamsOutstanding: List<String> = emptyList()) = DeleteAccountErrorDialog().apply {
                arguments = Bundle(1).apply {
                    putStringArrayList(paymentItemsKey, ArrayList(paymentAccountsOutstanding))
                    putStringArrayList(teamItemsKey, ArrayList(teamsOutstanding))
                }
            }
        }

        /**
         * Read lazily from the arguments set in `newInstance`, so the dialog has to be built
         * through `newInstance` for these reads to find a bundle.
         */
        val paymentItemsList: List<String> by lazy { arguments!!.getStringArrayList(paymentItemsKey)!! }
        val teamItemsList: List<String> by lazy { arguments!!.getStringArrayList(teamItemsKey)!! }

        override fun getTitle(lang: TranslationManager) = lang.getString(R.string.error)
        override fun getSubtitle(lang: TranslationManager): CharSequence? = null

        /**
         * Only the list sizes reach the texts. For example, two payment names format the payment
         * top line with "2"; each non-empty list makes its pair of texts visible.
         */
        override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?, lang: TranslationManager): View? = inflater?.inflate(R.layout.dialog_delete_account_error, container, false).also {
            if (!paymentItemsList.isEmpty()) {
                it?.findViewById<TRTextView>(R.id.paymentErrorTop)?.setVisibleOrGone(true)
                it?.findViewById<TRTextView>(R.id.paymentErrorBottom)?.setVisibleOrGone(true)
                it?.findViewById<TRTextView>(R.id.paymentErrorTop)?.setFormattedText(R.string.delete_account_error_payments_1, paymentItemsList.size.toString())
                it?.findViewById<TRTextView>(R.id.paymentErrorBottom)?.setFormattedText(R.string.delete_account_error_payments_2)
            }

            if (!teamItemsList.isEmpty()) {
                it?.findViewById<TRTextView>(R.id.teamErrorTop)?.setVisibleOrGone(true)
                it?.findViewById<TRTextView>(R.id.teamErrorBottom)?.setVisibleOrGone(true)
                it?.findViewById<TRTextView>(R.id.teamErrorTop)?.setFormattedText(R.string.delete_account_error_teams_1, teamItemsList.size.toString())
                it?.findViewById<TRTextView>(R.id.teamErrorBottom)?.setFormattedText(R.string.delete_account_error_teams_2)
            }

            // The generic message reuses the payment text views, because with both lists empty
            // neither pair was used above.
            if (paymentItemsList.isEmpty() && teamItemsList.isEmpty()) {
                it?.findViewById<TRTextView>(R.id.paymentErrorTop)?.setVisibleOrGone(true)
                it?.findViewById<TRTextView>(R.id.paymentErrorBottom)?.setVisibleOrGone(true)
                it?.findViewById<TRTextView>(R.id.paymentErrorTop)?.setFormattedText(R.string.delete_account_error_generic_1)
                it?.findViewById<TRTextView>(R.id.paymentErrorBottom)?.setFormattedText(R.string.delete_account_error_generic_2)
            }

            // Close only dismisses the dialog; the delete screen stays where it was.
            it?.findViewById<TRTextView>(R.id.close)?.setOnClickListener {
                dismiss()
            }
        }

        /**
         * Adds nothing to the base behaviour.
         */
        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
