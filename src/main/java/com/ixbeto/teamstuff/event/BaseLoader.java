/*
 * Subclasses supply only loadInBackground and read forceRefresh. This class keeps the last
 * delivered response in delivered and drives the AsyncTaskLoader start, stop and reset hooks
 * around it.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixbeto.teamstuff.service.response.ServiceResponse;

/**
 * Base of the app's loaders: a blocking service call run off the main thread (subclasses
 * implement loadInBackground). forceRefresh asks the service layer to bypass its cache. The last
 * result is kept and handed again when the loader restarts (e.g. after rotation) instead of
 * loading anew; a content change or a restart with new arguments loads again.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<ServiceResponse<T>> {

    protected final boolean forceRefresh;

    /**
     * Working value of subclasses that build their response in several steps.
     */
    protected ServiceResponse<T> result;

    /**
     * The last response passed to deliverResult, kept across stops; null before the first load and
     * after a reset.
     */
    private ServiceResponse<T> delivered;

    public BaseLoader(Context context, boolean forceRefresh) {
        super(context);
        this.forceRefresh = forceRefresh;
    }

    /**
     * The response of a load that was interrupted or failed inside its parallel calls.
     */
    protected ServiceResponse<T> errorResponse(Exception exception) {
        // Wraps the exception in a ServiceError so callers check the response's error rather than
        // catch.
        ServiceResponse<T> response = new ServiceResponse<>();
        response.error = new ServiceResponse.ServiceError(exception);
        return response;
    }

    @Override
    protected void onStartLoading() {
        if (delivered != null) {
            // A kept response is shown at once, before any new load finishes.
            deliverResult(delivered);
        }
        // Loads again only when content changed while stopped or nothing has been kept yet.
        if (takeContentChanged() || delivered == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(ServiceResponse<T> data) {
        delivered = data;
        // While stopped the response is only stored; onStartLoading hands it over later.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Forgetting the kept response makes the next start load anew.
        delivered = null;
    }
}
