package com.cydero.unity;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;

// On API 26 and higher, Leanplum pushes are scheduled as a job, which then hands
// the push on to CyderoLeanplumPushListenerService as a foreground service.
@TargetApi(26)
public class LeanplumJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Intent intent = new Intent();

        // The extras arrive as a PersistableBundle because JobInfo only carries that type, so they
        // are converted back to a Bundle for the intent.
        intent.putExtras(BundleUtils.toBundle(params.getExtras()));
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        // The explicit component sends this RECEIVE intent only to the in-app listener, never to
        // other receivers of that action.
        intent.setComponent(new ComponentName(this.getPackageName(), CyderoLeanplumPushListenerService.class.getName()));

        // The target service must call startForeground soon after this, or the system stops it.
        this.startForegroundService(intent);

        // Return false because we're launching another service, so this JobService is done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
