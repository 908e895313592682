package com.ixbeto.teamstuff.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.support.v4.app.FragmentActivity
import com.ixbeto.teamstuff.dialogs.DismissibleDialogFragment
import com.ixbeto.teamstuff.dialogs.IssueType
import com.ixbeto.teamstuff.login.SigninActivity
import com.ixbeto.teamstuff.service.SessionManager
import com.ixbeto.teamstuff.service.response.ServiceResponse

object NetworkErrorHandler {

    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * A null error falls through to the Generic dialog. A connection error shows Server when a
     * network is up and Client when none is.
     */
    fun handleError(activity: FragmentActivity, e: ServiceResponse.ServiceError?, retry: Runnable?) {
        if (e != null && e.invalidLogin) {
            // Clear old auth token. We've been logged out
            SessionManager.getInstance(activity).signout();
            val loginIntent = Intent(activity, SigninActivity::class.java)
            loginIntent.putExtra(SigninActivity.EXTRA_INVALID_LOGIN, true)
            loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(loginIntent)
            // The activity is not finished when it is already finishing or is the sign-in screen
            // itself.
            if (!activity.isFinishing && activity.javaClass != SigninActivity::class.java) {
                activity.finish()
            }
        } else if (e != null && e.connectionError) {
            if (NetworkErrorHandler.isNetworkAvailable(activity)) {
                NetworkErrorHandler.showErrorDialog(activity, IssueType.Server)
            } else {
                NetworkErrorHandler.showErrorDialog(activity, IssueType.Client)
            }
        } else {
            // non-specific error
            NetworkErrorHandler.showErrorDialog(activity, IssueType.Generic);
        }
    }

    // ensures only one error dialog is showing at a time
    private var dialogShowing = false;

    fun showErrorDialog(activity: FragmentActivity, errorType: IssueType) {
        // The flag is set before posting, so calls made before the dialog appears are dropped.
        // The dismiss listener clears it, as does a post that cannot show the dialog.
        if (!NetworkErrorHandler.dialogShowing) {
            NetworkErrorHandler.dialogShowing = true;

            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one.
            val mHandler = Handler();
            mHandler.post(ErrorDialogRunnable(errorType, activity));
        }
    }

    private class ErrorDialogRunnable(private val errorType: IssueType, private val activity: FragmentActivity) : Runnable {
        override fun run() {
            try {
                DismissibleDialogFragment.newInstance(errorType, DialogInterface.OnDismissListener {
                    NetworkErrorHandler.dialogShowing = false
                }).show(activity.supportFragmentManager, "ErrorDialog")
            } catch (ex: IllegalStateException) {
                NetworkErrorHandler.dialogShowing = false
            }
        }
    }
}
