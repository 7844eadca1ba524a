/*
 * Runs retry jobs for the platform JobScheduler: each started job's id is handed to the a0 retry
 * scheduler through a z task on the c_2.q() executor. onStartJob returns false, so the system
 * treats the job as finished at once while the work runs on that executor. onStopJob asks for no
 * reschedule, and onCreate passes the service to c_2.g.
 */
package com.ss.android.socialbase.downloader.impls;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import b.i.a.d.b.e.c_2;
import b.i.a.d.b.g.a_2;
import b.i.a.d.b.j.a0;
import b.i.a.d.b.j.z;

import java.util.Objects;

@TargetApi(21)
public class RetryJobSchedulerService extends JobService {
    public static final int a;

    static {
        a = 0;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // A null parameter is ignored and the job still ends at once.
        if (jobParameters != null) {
            int jobId = jobParameters.getJobId();
            a_2.e("RetrySchedulerService", "onStartJob, id = " + jobId);
            a0 retryScheduler = a0.a();
            Objects.requireNonNull(retryScheduler);
            c_2.q().execute(new z(retryScheduler, jobId));
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        c_2.g(this);
    }
}
