/*
 * Shows a dialog fragment where the user edits a game's score against an opponent, picks a win,
 * loss or draw result, and sends the update to the server. newInstance packs the existing score
 * request, the event date and the opposition name into the arguments. Lazy fields read these back
 * when populateViews fills the layout. A debounced watcher on both score inputs shows an error and
 * disables the complete item while only one score is filled; otherwise it ticks the matching
 * result box. The complete item runs submitScore, which builds a new GameScoreUpdateRequest from
 * the form and reports success to the ScoreListener.
 */
package com.ixbeto.teamstuff.events.score

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ViewSwitcher
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.data.Event
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.request.GameScoreUpdateRequest
import com.ixbeto.teamstuff.service.resources.EventService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.BackstackDialogFragment
import com.ixbeto.teamstuff.ui.TREditText
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.TSCheckBox
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.ui.listener.DebouncedTextWatcher
import com.ixbeto.teamstuff.util.KeyboardUtils
import com.ixbeto.teamstuff.util.ViewHelpers
import com.ixbeto.teamstuff.util.isVisibleOrInvisible
import com.ixbeto.teamstuff.util.setVisibleOrGone
import java.util.Date

class ChangeScoreFragment : BackstackDialogFragment() {
    /**
     * Each of these three lazies reads from the arguments on first access, and arguments!! throws
     * if the fragment was built without an arguments bundle, for example when newInstance was not
     * used.
     */
    private val scoreInfoLazy = lazy {
        arguments!!.getParcelable<GameScoreUpdateRequest>(scoreInfoKey)
    }
    private val eventDateLazy = lazy {
        arguments!!.getSerializable(eventDateKey) as Date
    }
    private val eventOppositionLazy = lazy {
        arguments!!.getString(oppositionKey)
    }
    /**
     * Built on first use with the context at that moment, so it must not be touched before the
     * fragment is attached.
     */
    val progressDialog by lazy { AsyncProgressDialog(context) }
    val lang by lazy { TranslationManager.getInstance(context) }
    var listener: ScoreListener? = null
    /**
     * Holds the index of the ViewSwitcher child on screen, because populateViews and the toggle
     * assign MODE_FINAL (0) or MODE_MID_GAME (1) straight to displayedChild.
     */
    var mode = MODE_FINAL

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.form_action_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    @SuppressLint("NewApi")
    fun invalidateMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity!!.invalidateOptionsMenu()
        } else {
            activity!!.supportInvalidateOptionsMenu()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        // The complete item is disabled exactly when one score field has text and the other does
        // not.
        menu?.findItem(R.id.action_complete)?.isEnabled = !isPartiallyFilled()
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_complete) {
            submitScore()
        }

        return super.onOptionsItemSelected(item)
    }

    fun submitScore() {
        // Closes the keyboard before the progress dialog appears. The view is null-checked here,
        // but the reads below use view!! and throw if the view is gone.
        KeyboardUtils.hideKeyboard(context, view?.findViewById<EditText>(R.id.theyScoredInput))
        progressDialog.show()
        // Only the id is taken from the original request; the scores, result and time come from
        // what the form shows now.
        val id = scoreInfoLazy.value.id
        val ourScore = view!!.findViewById<TREditText>(R.id.weScoredInput).text.toString()
        val theirScore = view!!.findViewById<EditText>(R.id.theyScoredInput).text.toString()
        val result = this.getSelectedResult(view)
        // The scoreAtInput text is sent only when mode is MODE_FINAL; in MODE_MID_GAME an empty
        // string is sent.
        val scoreCurrentAt = if (mode == MODE_FINAL)
            view!!.findViewById<TREditText>(R.id.scoreAtInput).text.toString() else ""
        val request = GameScoreUpdateRequest(id, ourScore, theirScore, result, scoreCurrentAt)
        EventService.updateGameScore(context, request, object : TeamstuffCallback<Event>() {
            override fun onResponse(response: ServiceResponse<Event>?) {
                // Dismisses the progress dialog before passing control to the base callback, so
                // the dialog closes whatever the outcome.
                progressDialog.dismiss()
                super.onResponse(response)
            }

            override fun onSuccess(response: ServiceResponse<Event>?) {
                // Reports the values that were sent, not anything read back from the returned
                // Event, and then closes this dialog.
                listener?.onScoreUpdated(request.ourScore, request.theirScore, request.result, request.scoreCurrentAt)
                dismiss()
            }

            override fun onFailure(response: ServiceResponse<Event>?) {
                // The snackbar is anchored to the opposition name label and is skipped without a
                // message if the view no longer exists.
                view
                        ?.findViewById<TRTextView>(R.id.oppositionName)
                        ?.let {
                            Snackbar.make(it,
                                    lang.getString(R.string.generic_error_message),
                                    Snackbar.LENGTH_SHORT).show()
                        }
            }
        })
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Keeps a listener already set by newInstance and falls back to the host activity only
        // when none was set and the activity implements ScoreListener.
        if (listener == null && activity is ScoreListener) {
            listener = activity
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val v = inflater?.inflate(R.layout.activity_change_score, container, false)
        // Listeners are bound before populateViews writes the initial values into the same inputs.
        bindListeners(v)
        populateViews(v)
        return v
    }

    fun bindListeners(v: View?) {
        // One watcher instance serves both score fields, so a change to either one re-checks the
        // pair as a whole.
        val watcher = object : DebouncedTextWatcher() {
            override fun onTextDebounced(text: String?) {
                view!!.findViewById<TRTextView>(R.id.scoreError)
                        .setVisibleOrGone(isPartiallyFilled())
                invalidateMenu()

                // The result is derived from the scores only when this visibility check on the
                // error label fails, so no result is chosen while the error is being shown.
                if (!view!!.findViewById<TRTextView>(R.id.scoreError)
                                .isVisibleOrInvisible) {
                    updateResultFromScores(
                            view!!.findViewById<TREditText>(R.id.weScoredInput).text.toString(),
                            view!!.findViewById<EditText>(R.id.theyScoredInput).text.toString())
                }
            }
        }


        // The watcher is attached only when both score inputs exist in the inflated layout;
        // replaceTextWatcher is used for each field.
        if (v != null && v.findViewById<TREditText>(R.id.weScoredInput) != null && v.findViewById<EditText>(R.id.theyScoredInput) != null) {
            ViewHelpers.replaceTextWatcher(v.findViewById<TREditText>(R.id.weScoredInput), watcher)
            ViewHelpers.replaceTextWatcher(v.findViewById<EditText>(R.id.theyScoredInput), watcher)
        }


        v?.findViewById<TRTextView>(R.id.switcherToggle)?.setOnClickListener {
            // Flips between the two switcher children and keeps mode and the toggle label in step
            // with the child that is shown.
            if (mode == MODE_FINAL) {
                view!!.findViewById<ViewSwitcher>(R.id.switcher).displayedChild = MODE_MID_GAME
                mode = MODE_MID_GAME

                view!!.findViewById<TRTextView>(R.id.switcherToggle)
                        .setFormattedText(R.string.toggle_mid_game_score)
            } else if (mode == MODE_MID_GAME) {
                view!!.findViewById<ViewSwitcher>(R.id.switcher).displayedChild = MODE_FINAL
                mode = MODE_FINAL
                view!!.findViewById<TRTextView>(R.id.switcherToggle)
                        .setFormattedText(R.string.toggle_final_score)
            }
        }

        // Each checkbox click routes through setResultChecked, so the three boxes behave as a
        // single choice.
        v?.findViewById<TSCheckBox>(R.id.weWonChk)?.setOnClickListener {
            this.setResultChecked(v, "win")
        }

        v?.findViewById<TSCheckBox>(R.id.weLostChk)?.setOnClickListener {
            this.setResultChecked(v, "lose")
        }

        v?.findViewById<TSCheckBox>(R.id.weDrewChk)?.setOnClickListener {
            this.setResultChecked(v, "draw")
        }

    }

    fun populateViews(v: View?) {
        v?.findViewById<TRTextView>(R.id.oppositionName)?.setText(eventOppositionLazy.value)
        v?.findViewById<TRTextView>(R.id.eventDate)
                ?.setText(
                        DateUtils.formatDateTime(
                                context,
                                eventDateLazy.value.time,
                                DateUtils.FORMAT_SHOW_YEAR or
                                        DateUtils.FORMAT_SHOW_DATE or
                                        DateUtils.FORMAT_ABBREV_ALL
                        )
                )

        v?.findViewById<TREditText>(R.id.weScoredInput)?.setText(scoreInfoLazy.value.ourScore)
        v?.findViewById<EditText>(R.id.theyScoredInput)?.setText(scoreInfoLazy.value.theirScore)
        v?.findViewById<TREditText>(R.id.scoreAtInput)?.setText(scoreInfoLazy.value.scoreCurrentAt)
        // A null or blank scoreCurrentAt selects MODE_MID_GAME; any other value selects
        // MODE_FINAL.
        mode = if (scoreInfoLazy.value.scoreCurrentAt.isNullOrBlank()) MODE_MID_GAME else MODE_FINAL
        v?.findViewById<TRTextView>(R.id.switcherToggle)
                ?.setFormattedText(R.string.toggle_mid_game_score)
        v?.findViewById<ViewSwitcher>(R.id.switcher)?.displayedChild = mode
        v?.findViewById<TRTextView>(R.id.switcherToggle)
                ?.setFormattedText(if (mode == MODE_MID_GAME) R.string.toggle_mid_game_score else R.string.toggle_final_score)
        setResultChecked(v, scoreInfoLazy.value.result)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * True only when exactly one of the two fields has non-blank text. For example, "3" and ""
     * give 1 filled of 2, so the result is true. Two empty fields or two filled fields give false.
     */
    fun isPartiallyFilled(): Boolean {
        val views = arrayOf(
                view!!.findViewById<TREditText>(R.id.weScoredInput).text,
                view!!.findViewById<EditText>(R.id.theyScoredInput).text)
        val filledViews = views.filter { it.isNullOrBlank().not() }
        return filledViews.size != views.size && filledViews.isEmpty().not()
    }

    fun updateResultFromScores(ourScore: String, theirScore: String) {
        try {
            // Compares the scores as integers. For example, "3" and "1" give win, and "2" and "2"
            // give draw. Text that does not parse throws NumberFormatException, which is caught,
            // and the boxes stay as they were.
            if (Integer.parseInt(ourScore) > Integer.parseInt(theirScore)) {

                this.setResultChecked(view, "win");
            } else {
                if (Integer.parseInt(ourScore) == Integer.parseInt(theirScore)) {
                    this.setResultChecked(view, "draw");
                } else {
                    this.setResultChecked(view, "lose");
                }
            }
        } catch (nfe: NumberFormatException) {

        }
    }

    /**
     * Checks win, then lose, then draw, and returns the first box that is ticked. It returns an
     * empty string when the view is null or no box is ticked.
     */
    fun getSelectedResult(v: View?): String {
        if (v != null) {
            val vwon = v.findViewById<TSCheckBox>(R.id.weWonChk);
            if (vwon != null && vwon.isChecked) {
                return "win";
            }
        }
        if (v != null) {
            val vlost = v.findViewById<TSCheckBox>(R.id.weLostChk);
            if (vlost != null && vlost.isChecked) {
                return "lose";
            }
        }
        if (v != null) {
            val vdrawn = v.findViewById<TSCheckBox>(R.id.weDrewChk);

            if (vdrawn != null && vdrawn.isChecked) {
                return "draw";
            }

        }
        return ""
    }

    fun setResultChecked(v: View?, result: String?) {

        // Clears all three boxes first, so at most one stays ticked afterwards. A null result, or
        // any value other than "win", "lose" or "draw", leaves all three unticked.
        v?.findViewById<TSCheckBox>(R.id.weWonChk)?.isChecked = false;
        v?.findViewById<TSCheckBox>(R.id.weLostChk)?.isChecked = false;
        v?.findViewById<TSCheckBox>(R.id.weDrewChk)?.isChecked = false;

        if ("win" == result) {
            v?.findViewById<TSCheckBox>(R.id.weWonChk)?.isChecked = true;
        } else if ("lose" == result) {
            v?.findViewById<TSCheckBox>(R.id.weLostChk)?.isChecked = true;
        } else if ("draw" == result) {
            v?.findViewById<TSCheckBox>(R.id.weDrewChk)?.isChecked = true;
        }
    }


    /**
     * Receives the submitted values after the server confirms the update.
     */
    interface ScoreListener {
        fun onScoreUpdated(ourScore: String, theirScore: String, result: String, scoreCurrentAt: String)
    }

    companion object {
        private val TAG = "ChangeScoreActivity"
        /**
         * The argument keys written by newInstance must match the keys the lazy fields read.
         */
        val scoreInfoKey = "EXTRA_SCORE_INFO"
        val eventDateKey = "EXTRA_EVENT_DATE"
        val oppositionKey = "EXTRA_EVENT_OPPOSITION"
        val MODE_FINAL = 0
        val MODE_MID_GAME = 1

        fun newInstance(scoreInfo: GameScoreUpdateRequest, date: Date,
                        opposition: String,
                        scoreListener: ScoreListener): ChangeScoreFragment {
            val fragment = ChangeScoreFragment()
            // The bundle's initial capacity matches the three entries put into it.
            val args = Bundle(3)
            args.putParcelable(scoreInfoKey, scoreInfo)
            args.putString(oppositionKey, opposition)
            args.putSerializable(eventDateKey, date)
            fragment.arguments = args
            // The listener is kept in a field and is not saved in the arguments.
            fragment.listener = scoreListener
            return fragment
        }
    }
}
