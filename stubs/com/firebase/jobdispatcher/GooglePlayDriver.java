// Stand-in for Firebase JobDispatcher's GooglePlayDriver (the library is not served; the real driver hands jobs to Google Play services).
// Here it only carries the context that scheduled jobs run in.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver
{
	final Context mContext;

	public GooglePlayDriver(Context context)
	{
		mContext = context;
	}
}
