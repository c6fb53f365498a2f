package com.nortara.tarotcard.manager;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Keep-alive: a periodic job that brings the app's process back up every 15 minutes. Scheduling
 * again replaces the job of the same id.
 */
public class WarriorManager {
    static final int JOB_ID = 7001;

    public void start(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, WarriorJobService.class))
                .setPeriodic(15 * 60 * 1000L)
                .build());
    }

    public void stop(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(JOB_ID);
        }
    }
}
