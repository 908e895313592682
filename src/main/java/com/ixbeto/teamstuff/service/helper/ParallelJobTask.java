/*
 * Runs a set of named asynchronous jobs and fires one completion hook once all have answered.
 * execute() calls registerJobs() on first use, sets the executing flag, resets results and calls
 * executeJobs(), which fetches the registered callbacks by name and hands them to requests. Each
 * callback stores its response and bumps a shared counter; when the counter reaches the registered
 * count, finaliseJobTasks() clears the flag and onResponse() chooses onSuccess() or onFailure().
 */
package com.ixbeto.teamstuff.service.helper;

import android.util.Log;

import com.ixbeto.teamstuff.service.response.ServiceResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <code>ParallelJobTask</code> allows you to easily run multiple jobs in parallel with compact callback guarantees
 */
public abstract class ParallelJobTask {
    /**
     * Callbacks by job name, kept across runs, so a later execute() skips registerJobs() and
     * reuses them.
     */
    public final ConcurrentHashMap<String, TeamstuffCallback> callbacks = new ConcurrentHashMap<>(5);
    //Responses of completed jobs by name (null responses are not stored)
    public final ConcurrentHashMap<String, ServiceResponse<?>> jobs = new ConcurrentHashMap<>(5);

    /**
     * Number of distinct names registered; never reset, so it is the completion target for every
     * run.
     */
    public final AtomicInteger jobCount = new AtomicInteger();
    public final AtomicInteger jobsComplete = new AtomicInteger();
    /**
     * True from execute() until finalisation; it blocks new registrations and overlapping runs.
     */
    private final AtomicBoolean jobsExecuting = new AtomicBoolean(false);


    public boolean isExecuting() {
        return this.jobsExecuting.get();
    }

    public <T> TeamstuffCallback<T> callback(final String name) {
        return this.callback(name, true);
    }

    /**
     * Before a run, each name may be registered once, adding one to jobCount; during a run only
     * registered names are accepted and return the stored callback. So jobs must be declared in
     * registerJobs(), not first created in executeJobs().
     */
    public <T> TeamstuffCallback<T> callback(final String name, boolean recordFailure, Integer... ignoreResponseCodes) {
        TeamstuffCallback<T> callback;
        if (this.callbacks.containsKey(name)) {
            if (this.isExecuting()) {
                callback = this.callbacks.get(name);
            } else {
                throw new UnsupportedOperationException("Cannot register duplicate callbacks");
            }
        } else if (this.isExecuting()) {
            throw new UnsupportedOperationException("Cannot register new callbacks while job task executing");
        } else {
            this.jobCount.incrementAndGet();
            TeamstuffCallback<T> newCallback = new TeamstuffCallback<T>(recordFailure, ignoreResponseCodes) {
                @Override
                public void onResponse(ServiceResponse<T> response) {
                    // Once a non-null response is stored for this name, repeat deliveries are
                    // ignored and not counted again.
                    if (jobs.get(name) == null) {
                        if (response != null) {
                            jobs.put(name, response);
                        }
                        // With three registered jobs, the third distinct response lifts
                        // jobsComplete to 3, and 3 <= 3 triggers finalisation.
                        if (jobCount.get() <= jobsComplete.incrementAndGet()) {
                            finaliseJobTasks();
                        }
                    }
                }
            };
            this.callbacks.put(name, newCallback);
            callback = newCallback;
        }
        return callback;
    }


    /**
     * Unchecked cast: the caller must ask for the type its job produced; a job with no stored
     * response gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> ServiceResponse<T> getResponse(String name) {
        return (ServiceResponse<T>) jobs.get(name);
    }


    public void execute() {
        //register Jobs
        if (this.callbacks.isEmpty()) {
            this.registerJobs();
        }
        //execute job
        if (this.jobsExecuting.compareAndSet(false, true)) {
            this.jobs.clear();
            this.jobsComplete.set(0);
            this.executeJobs();


            //incase executeJobs not registered with callbacks
            //so that the final callback is called, rather
            //than the job tasks waiting before finishing
            // e.g. if callbacks checked to see if already made
            if (this.callbacks.size() == 0) {
                this.finaliseJobTasks();
            }
        } else {
            throw new UnsupportedOperationException("Job tasks are already executing");
        }
    }


    private void finaliseJobTasks() {
        Log.d(ParallelJobTask.class.getSimpleName(), "finalising job task");
        // The compare-and-set lets onResponse() run once per run even if responses race, and
        // reopens the task for another execute().
        if (this.jobsExecuting.compareAndSet(true, false)) {
            //methods override-able
            this.onResponse();
        }
    }

    protected void onSuccess() {

    }

    protected void onFailure() {

    }

    protected void onResponse() {
        boolean success = true;
        for (Map.Entry<String, ServiceResponse<?>> set : this.jobs.entrySet()) {
            ServiceResponse<?> response = set.getValue();
            // A run succeeds only when every stored response is ok; with none stored, success
            // stays true.
            success = (response == null || response.isOk() ? true : false) && success;
        }

        if (success) {
            this.onSuccess();
        } else {
            this.onFailure();
        }
    }

    //Executes all the jobs
    protected abstract void executeJobs();

    //Register jobs
    protected abstract void registerJobs();
}
