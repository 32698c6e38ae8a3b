/*
 * Turns the screen on bright through a wake lock that times out after 10 seconds whenever a
 * dispatched job runs, and reports the job as done at once.
 */
package com.raltero.magicarmobile.service;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class NotiJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d("ljh", "onStartJob");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "magicar:notiwakelock");
        mWakeLock.acquire(10000);
        // False tells the dispatcher no work goes on in the background, so no jobFinished call is
        // expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
