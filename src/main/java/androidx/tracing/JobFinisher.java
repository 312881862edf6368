/*
 * Reports a finished scheduled job back to the given SystemJobService through a single static
 * helper.
 */
package androidx.tracing;

import android.app.job.JobParameters;

import androidx.work.impl.background.systemjob.SystemJobService;

public final class JobFinisher {
    /**
     * wantsReschedule is passed to jobFinished unchanged.
     */
    public static void finishJob(SystemJobService systemJobService, JobParameters jobParameters, boolean wantsReschedule) {
        systemJobService.jobFinished(jobParameters, wantsReschedule);
    }
}
