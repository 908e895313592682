package com.ixbeto.teamstuff.login

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity
import com.ixbeto.teamstuff.model.Club
import com.ixbeto.teamstuff.pro.trials.ExpiredProTrialActivity
import com.ixbeto.teamstuff.pro.trials.ProTrialOfferActivity
import com.ixbeto.teamstuff.schedule.ScheduleActivity
import com.ixbeto.teamstuff.service.SessionManager
import com.ixbeto.teamstuff.service.helper.ParallelJobTask
import com.ixbeto.teamstuff.service.resources.ClubService
import com.ixbeto.teamstuff.service.resources.MemberProfileService
import com.ixbeto.teamstuff.service.resources.ProService
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.teamstuff.ExpiredProTrialResponse
import com.ixbeto.teamstuff.service.response.teamstuff.ProTrialOfferResponse
import com.ixbeto.teamstuff.service.response.teamstuff.ProfilesResponse
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.util.ActivityNavigator
import com.ixbeto.teamstuff.util.AnalyticsTracker
import com.ixbeto.teamstuff.util.Preferences
import com.ixbeto.teamstuff.util.setVisibleOrGone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Shown while a signed-in member's session is checked (and refreshed when it is too old) and the
 * drawer's data (teams, clubs, profiles) is loaded into the cache; then it opens the landing page
 * chosen in the settings.
 */
open class LoggingInActivity : AppCompatActivity() {

    private var loggingIn = false
    private var loggedIn = false

    private val preloadTask: ParallelJobTask by lazy { PreloadTask() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logging_in)
        GlobalScope.launch(Dispatchers.Main) { sessionCheck() }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen("Logging In", this)
    }

    fun setLoginTiming(timing: Long) = getAppPreferences().setUserLoginTiming(timing)

    fun setLoggingIn(loggingIn: Boolean) {
        this.loggingIn = loggingIn
    }

    fun setLoggedIn(loggedIn: Boolean) {
        this.loggedIn = loggedIn
    }

    fun getAppPreferences(): Preferences = Preferences.getInstance(this)

    fun getLoadTask(): ParallelJobTask = preloadTask

    /**
     * The session is usable once the stored api key survived the check (a failed refresh signs
     * out and opens the sign-in screen instead).
     */
    fun completeLogin() {
        setLoggedIn(SessionManager.getInstance(this).hasApiKey())
    }

    /**
     * The unanswered Pro trial offer or expired trial, else the landing page from the settings
     * ("activity" or "schedule_today"), as the root of a new task; nothing when the login did not
     * complete.
     */
    fun openLandingPage() {
        if (loggedIn && !isFinishing) {
            val landingPage = if (getAppPreferences().getDefaultLandingPage() == "schedule_today") ScheduleActivity::class.java else ActivityFeedActivity::class.java
            val offer = getLoadTask().getResponse<ProTrialOfferResponse>(OFFER)?.result?.data
            val trial = getLoadTask().getResponse<ExpiredProTrialResponse>(TRIAL)?.result?.data
            val next = when {
                offer != null -> ProTrialOfferActivity.companion.createIntent(this, offer)
                trial != null -> ExpiredProTrialActivity.Companion(null).createIntent(this, trial)
                else -> Intent(this, landingPage)
            }
            ActivityNavigator.navigateTo(this, next, false, true)
        }
        finish()
    }

    private inner class PreloadTask : ParallelJobTask() {
        private val teams = "TEAMS"
        private val clubs = "CLUBS"
        private val profiles = "PROFILES"

        override fun registerJobs() {
            callback<TeamsResponse>(teams)
            callback<Array<Club>>(clubs)
            callback<ProfilesResponse>(profiles)
            callback<ProTrialOfferResponse>(OFFER, true, 404)
            callback<ExpiredProTrialResponse>(TRIAL, true, 404)
        }

        override fun executeJobs() {
            val context = this@LoggingInActivity
            TeamService.getTeams(context, true, callback<TeamsResponse>(teams))
            ClubService.getClubs(context, true, callback<Array<Club>>(clubs))
            MemberProfileService.getMemberProfiles(context, getAppPreferences().getCredentials().id, true, callback<ProfilesResponse>(profiles))
            ProService.getProTrialOffer(context, true, callback<ProTrialOfferResponse>(OFFER))
            ProService.getExpiredProTrial(context, true, callback<ExpiredProTrialResponse>(TRIAL))
        }

        // Failed preloads only mean the screens load for themselves.
        override fun onResponse() = openLandingPage()
    }

    open suspend fun CoroutineScope.sessionCheck() {
        setLoginTiming(System.currentTimeMillis())
        setLoggingIn(false)
        setLoggedIn(false)

        //Refresh the session token first if it has expired
        if (SessionManager.getInstance(this@LoggingInActivity).hasSessionExpired()) {
            // Awaited so that completeLogin only runs once the refresh has finished.
            async(Dispatchers.Default) { SessionManager.getInstance(this@LoggingInActivity).refreshTokenSync() }.await()
        }

        completeLogin()

        // Skips starting the load task while a previous run is still executing.
        if (!getLoadTask().isExecuting) {
            getLoadTask().execute()
        }

        findViewById<FontIconView>(R.id.proBadge).setVisibleOrGone(getAppPreferences().isProSubscribed)
    }

    private companion object {
        const val OFFER = "PRO_TRIAL_OFFER"
        const val TRIAL = "EXPIRED_PRO_TRIAL"
    }

}
