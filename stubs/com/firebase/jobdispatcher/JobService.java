// Stand-in for Firebase JobDispatcher's JobService (the library is not served): the service a scheduled job starts.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service
{
	public abstract boolean onStartJob(JobParameters job);

	public abstract boolean onStopJob(JobParameters job);

	void start(Context context)
	{
		attachBaseContext(context);
		onCreate();
		onStartJob(new JobParameters());
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
