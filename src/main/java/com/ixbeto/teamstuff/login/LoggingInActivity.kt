package com.ixbeto.teamstuff.login

import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.service.SessionManager
import com.ixbeto.teamstuff.ui.FontIconView
import com.ixbeto.teamstuff.util.setVisibleOrGone
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.async

open class LoggingInActivity {
    open suspend fun CoroutineScope.sessionCheck() {
        setLoginTiming(System.currentTimeMillis())
        setLoggingIn(false)
        setLoggedIn(false)

        //Refresh the session token first if it has expired
        if (SessionManager.getInstance(this@LoggingInActivity).hasSessionExpired()) {
            // Awaited so that completeLogin only runs once the refresh has finished.
            async { SessionManager.getInstance(this@LoggingInActivity).refreshTokenSync() }.await()
        }

        completeLogin()

        // Skips starting the load task while a previous run is still executing.
        if (!getLoadTask().isExecuting) {
            getLoadTask().execute()
        }

        findViewById<FontIconView>(R.id.proBadge).setVisibleOrGone(getAppPreferences().isProSubscribed)
    }

}
