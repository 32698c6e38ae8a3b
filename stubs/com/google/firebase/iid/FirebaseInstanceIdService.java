// Stand-in for Firebase's FirebaseInstanceIdService: in no served version, and its tokens come from Google's servers.
// A started service: an intent with a "token" extra makes that the current token, then onTokenRefresh runs.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service
{
	public abstract void onTokenRefresh();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && intent.getStringExtra("token") != null)
		{
			FirebaseInstanceId.getInstance().mToken = intent.getStringExtra("token");
			onTokenRefresh();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
