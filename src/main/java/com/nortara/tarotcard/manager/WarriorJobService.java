package com.nortara.tarotcard.manager;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The keep-alive job. Running it starts the process (and so MyApplication); there is no further
 * work, so it finishes at once.
 */
public class WarriorJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        com.ihs.commons.f.e.b("WarriorJobService", "keep-alive job ran");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
