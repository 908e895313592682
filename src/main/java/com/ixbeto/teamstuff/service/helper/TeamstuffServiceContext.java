/*
 * Runs background jobs on the shared AsyncTask thread pool and records each task under a key for
 * its Context. executeJob wraps an AsyncJob in a TeamstuffAsyncTask, registers it with addRequest,
 * then starts it; removeRequest drops the entry.
 */
package com.ixbeto.teamstuff.service.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * <code>TeamstuffServiceContext</code> tracks active requests per context and runs jobs in the background
 */
public final class TeamstuffServiceContext{
    /**
     * Keyed by getId(); lists are created on first use and stay in the map once empty.
     */
    private static final Map<String, ArrayList<WeakReference<TeamstuffAsyncTask>>> ACTIVE_REQUESTS = new HashMap<>(2);

    public static String getId(Context ctx){
        // A context of class a.Main with hash code 255 gives the key "a.Mainff".
        return ctx.getClass().getName() + Integer.toHexString(ctx.hashCode());
    }

    public static void addRequest(final TeamstuffAsyncTask request){
        String id = getId(request.ctx);
        ArrayList<WeakReference<TeamstuffAsyncTask>> list = ACTIVE_REQUESTS.get(id);
        if(list == null){
            list = new ArrayList<>(5);
            ACTIVE_REQUESTS.put(id, list);
        }
        // The reference is kept on the task so removeRequest can remove this exact object;
        // WeakReference compares by identity, so a new one would not match.
        request.ref = new WeakReference<>(request);
        list.ensureCapacity(list.size()+1);
        list.add(request.ref);
    }

    public static boolean removeRequest(TeamstuffAsyncTask task){
        String id = getId(task.ctx);
        ArrayList<WeakReference<TeamstuffAsyncTask>> list = ACTIVE_REQUESTS.get(id);
        return list != null && list.remove(task.ref);
    }

    public static <T> void executeJob(Context ctx, TeamstuffCallback<T> callback, final AsyncJob<T> job){
        TeamstuffAsyncTask<T> jobTask = new TeamstuffAsyncTask<T>(ctx, callback){
            @Override
            protected ServiceResponse<T> doInBackground(Object... params) {
                return job.execute();
            }
        };
        addRequest(jobTask);
        executeTask(jobTask);
    }

    public interface AsyncJob<T>{
        ServiceResponse<T> execute();
    }

    @SuppressLint("NewApi")
    private static <P, T extends AsyncTask<P, ?, ?>> void executeTask(T task, P... params){
        //noinspection ConstantConditions
        final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        if(!(task instanceof AsyncTask)){
            task.executeOnExecutor(executor, params);
        }else{
            AsyncTaskInstrumentation.executeOnExecutor((AsyncTask) task, executor, params);
        }
    }
}
