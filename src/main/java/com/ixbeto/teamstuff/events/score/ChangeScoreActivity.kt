/*
 * Shows a score-editing screen for one game event and hands the edited score back to the launching
 * screen as an activity result. The launch extras supply the current score request, the event date
 * and the opposition, each read lazily on first use. On a fresh start it builds a
 * ChangeScoreFragment from them, with this activity as listener; after recreation it restores the
 * saved fragment instead. When the fragment reports an update, it logs an analytics event, packs a
 * new GameScoreUpdateRequest that keeps the original id, and finishes with RESULT_OK.
 */
package com.ixbeto.teamstuff.events.score

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TeamstuffMenuActivity
import com.ixbeto.teamstuff.service.request.GameScoreUpdateRequest
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.sendHitInContext
import java.util.Date

class ChangeScoreActivity : TeamstuffMenuActivity(), ChangeScoreFragment.ScoreListener {


    private val scoreInfo by lazy {
        intent.extras.getParcelable<GameScoreUpdateRequest>(scoreInfoKey)
    }

    private val eventDateTime by lazy {
        intent.extras.getSerializable(eventDateKey) as Date
    }

    private val eventOpposition by lazy {
        intent.extras.getString(eventOppositionKey)
    }

    /**
     * Keys callers use for the launch extras and for the result extra; the setters are private, so
     * only this class can change them.
     */
    companion object extraKeys {

        private const val TAG = "ChangeScoreActivity"

        private const val requestCode = 1
        var scoreInfoKey = "EXTRA_SCORE_INFO"
            private set
        var eventDateKey = "EXTRA_EVENT_DATE"
            private set
        var eventOppositionKey = "EXTRA_EVENT_OPPOSITION"
            private set
    }

    private val fragmentKey = "EXTRA_FRAGMENT"
    private var fragment: Fragment? = null

    override fun onScoreUpdated(ourScore: String, theirScore: String, result: String, scoreCurrentAt: String) {

        val eventBuilder = AnalyticsTracker.newEventBuilder()
                .setCategory("Events")
                .setAction("Score Changed")

        eventBuilder.sendHitInContext(this)

        // The result goes under scoreInfoKey, the same key the caller used to send the original
        // request.
        val intent = Intent()
        intent.putExtra(scoreInfoKey,
                GameScoreUpdateRequest(scoreInfo.id, ourScore,
                        theirScore, result, scoreCurrentAt))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the fragment reference so onCreate can get back the same instance instead of
        // building a new one.
        supportFragmentManager.putFragment(outState, fragmentKey, fragment!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        menuAvailable = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_holder)

        setTitle(R.string.score)
        setActionBarTitle(R.string.score)

        if (savedInstanceState == null) {
            fragment = ChangeScoreFragment
                    .newInstance(scoreInfo, eventDateTime, eventOpposition, this)
        } else {
            fragment = supportFragmentManager.getFragment(savedInstanceState, fragmentKey)
        }

        addFragmentIfAbsent()
    }


    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Game Scores", this)
    }

    private fun addFragmentIfAbsent() {
        // The tag lookup keeps a second copy from being added when the fragment manager has
        // already re-attached it after recreation.
        if (supportFragmentManager.findFragmentByTag("ModifyPaymentItemFragment") == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, fragment!!, "ModifyPaymentItemFragment")
                    .commit()
        }
    }


    override fun finish() {
        super.finish()

        // Called after super.finish so this exit animation replaces the default transition.
        this.overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom)
    }
}
