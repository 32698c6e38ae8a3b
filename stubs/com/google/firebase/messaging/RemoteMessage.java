// Stand-in for Firebase's RemoteMessage: a push from Google's servers; here the data pairs of the intent that carried it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage
{
	private final Map<String, String> mData = new HashMap<String, String>();

	RemoteMessage(Bundle extras)
	{
		if (extras != null)
			for (String key : extras.keySet())
				if (extras.get(key) instanceof String)
					mData.put(key, extras.getString(key));
	}

	public Map<String, String> getData()
	{
		return mData;
	}
}
