// Stand-in for Firebase JobDispatcher's Job and its builder (the library is not served): the JobService a job runs.
package com.firebase.jobdispatcher;

public final class Job
{
	final Class<? extends JobService> mService;

	private Job(Class<? extends JobService> service)
	{
		mService = service;
	}

	public static final class Builder
	{
		private Class<? extends JobService> mService;

		Builder()
		{
		}

		public Builder setService(Class<? extends JobService> service)
		{
			mService = service;
			return this;
		}

		/** A tag names a job for cancelling it, which nothing here does. */
		public Builder setTag(String tag)
		{
			return this;
		}

		public Job build()
		{
			return new Job(mService);
		}
	}
}
