package com.ixbeto.teamstuff.util

import android.os.AsyncTask
import android.util.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Marks the coroutines started through launchCoroutine, so code running inside one can tell
 * (coroutineContext[LaunchContextElement] != null).
 */
class LaunchContextElement : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<LaunchContextElement>
}

/**
 * Runs coroutine blocks on the AsyncTask thread pool, off the main thread, for loaders whose
 * loadInBackground waits on the result.
 */
class BackgroundDispatcher : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(block)
    }
}

/**
 * Logs an uncaught coroutine failure and reports it as a non-fatal exception hit instead of
 * crashing the app.
 */
class CoroutineErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("CoroutineErrorHandler", exception.message, exception)
        AnalyticsTracker.newExceptionBuilder().setDescription(exception.toString()).setFatal(false).sendHit()
    }
}
