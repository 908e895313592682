/*
 * Supplies context parts for coroutines. Launched work can be marked, moved to the AsyncTask pool
 * and given a handler that logs and reports failures. async always hands its block to
 * Dispatchers.Default, whatever the caller's dispatcher.
 */
package com.ixbeto.teamstuff.util

import android.os.AsyncTask
import android.util.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async as asyncIn
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Marks the coroutines started through launchCoroutine, so code running inside one can tell
 * (coroutineContext[LaunchContextElement] != null).
 */
class LaunchContextElement : AbstractCoroutineContextElement(Key) {
    /**
     * The companion is the key, so coroutineContext[LaunchContextElement] finds the element by its
     * class name.
     */
    companion object Key : CoroutineContext.Key<LaunchContextElement>
}

/**
 * Runs coroutine blocks on the AsyncTask thread pool, off the main thread, for loaders whose
 * loadInBackground waits on the result.
 */
class BackgroundDispatcher : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // The context is ignored. Every block goes to the pool, including each resumption after a
        // suspension, so one coroutine may continue on different threads.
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
        // Sent without a context, so the report is dropped when no tracker is cached.
        AnalyticsTracker.newExceptionBuilder().setDescription(exception.toString()).setFatal(false).sendHit()
    }
}

/**
 * The old standalone async (kotlinx.coroutines.experimental) ran its block on the shared
 * background pool; callers that wait on blocking service calls inside a main-thread coroutine
 * keep that meaning with this form.
 */
fun <T> CoroutineScope.async(block: suspend CoroutineScope.() -> T): Deferred<T> =
    asyncIn(Dispatchers.Default, block = block)
