/*
 * Keeps the class name of each job's target service, together with its work Intent, in a static
 * list for every job that is enqueued with a work item. It then hands the job to Robolectric's own
 * scheduler unchanged, and TestApp calls take() to run that work itself.
 */
package com.ixbeto.teamstuff.testing;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's JobScheduler keeps the job but drops the work item that JobIntentService.enqueueWork
 * hands it; this one also keeps the work's Intent for TestApp.runEnqueuedWork (registered for every
 * test in robolectric.properties).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowWorkScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /**
     * All shadow instances and test threads share this list, so every access holds its lock. Each
     * entry is {String service class name, Intent}, read by TestApp as item[0] and item[1], and it
     * stays here until take() empties the list.
     */
    private static final List<Object[]> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (WORK) {
            WORK.add(new Object[]{job.getService().getClassName(), work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** The enqueued (service class name, intent) pairs since the last call. */
    static List<Object[]> take() {
        synchronized (WORK) {
            List<Object[]> taken = new ArrayList<>(WORK);
            WORK.clear();
            return taken;
        }
    }
}
