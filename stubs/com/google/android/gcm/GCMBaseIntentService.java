// Stand-in for Google Cloud Messaging's GCMBaseIntentService: the library is not served and its pushes come from Google's servers.
// A started service: a REGISTRATION intent keeps its id (or reports its error); any other intent is a message.
package com.google.android.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GCMBaseIntentService extends Service
{
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	protected GCMBaseIntentService(String senderId)
	{
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			if (!REGISTRATION.equals(intent.getAction()))
				onMessage(this, intent);
			else if (intent.getStringExtra("registration_id") != null)
			{
				GCMRegistrar.setRegistrationId(this, intent.getStringExtra("registration_id"));
				onRegistered(this, intent.getStringExtra("registration_id"));
			}
			else
				onError(this, intent.getStringExtra("error"));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
