// Stand-in for Firebase's FirebaseMessagingService: its messages and tokens come from Google's servers.
// A started service: a NEW_TOKEN intent hands on its "token" extra; any other intent is a message whose string extras are its data.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service
{
	static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	public abstract void onMessageReceived(RemoteMessage remoteMessage);

	public abstract void onNewToken(String token);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			if (NEW_TOKEN.equals(intent.getAction()))
				onNewToken(intent.getStringExtra("token"));
			else
				onMessageReceived(new RemoteMessage(intent.getExtras()));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
