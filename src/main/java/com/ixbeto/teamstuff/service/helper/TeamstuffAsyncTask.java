/*
 * Base for API calls run on an AsyncTask that TeamstuffServiceContext keeps track of.
 */
package com.ixbeto.teamstuff.service.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.ixbeto.teamstuff.service.response.ServiceResponse;

import java.lang.ref.WeakReference;

/**
 * A background job tracked by TeamstuffServiceContext: when it finishes it leaves the tracked list
 * and hands its ServiceResponse to the callback, if there is one.
 */
public abstract class TeamstuffAsyncTask<T> extends AsyncTask<Object, Void, ServiceResponse<T>> {

    /**
     * Held strongly for the task's whole run.
     */
    public final Context ctx;

    /** Set by TeamstuffServiceContext.addRequest; the reference the tracked list holds. */
    public WeakReference<TeamstuffAsyncTask> ref;

    /**
     * May be null, in which case the result is dropped.
     */
    protected final TeamstuffCallback<T> callback;

    public TeamstuffAsyncTask(Context ctx, TeamstuffCallback<T> callback) {
        this.ctx = ctx;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(ServiceResponse<T> result) {
        // Leaves the tracked list before the callback runs, so the callback sees the task as
        // finished.
        TeamstuffServiceContext.removeRequest(this);
        if (callback != null) {
            callback.onResponse(result);
        }
    }

    @Override
    protected void onCancelled(ServiceResponse<T> result) {
        // A cancelled task leaves the tracked list but never reaches its callback, even when it
        // has a result.
        TeamstuffServiceContext.removeRequest(this);
    }
}
