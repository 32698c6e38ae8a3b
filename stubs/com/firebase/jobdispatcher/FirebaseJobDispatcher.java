// Stand-in for Firebase JobDispatcher (the library is not served; the real one schedules through Google Play services).
// A scheduled job runs at once: its JobService is made on the main looper and its onStartJob called.
package com.firebase.jobdispatcher;

import android.os.Handler;
import android.os.Looper;

public final class FirebaseJobDispatcher
{
	private final GooglePlayDriver mDriver;

	public FirebaseJobDispatcher(GooglePlayDriver driver)
	{
		mDriver = driver;
	}

	public Job.Builder newJobBuilder()
	{
		return new Job.Builder();
	}

	public void schedule(final Job job)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					job.mService.getDeclaredConstructor().newInstance().start(mDriver.mContext.getApplicationContext());
				}
				catch (ReflectiveOperationException e)
				{
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
