// Stand-in for Google Cloud Messaging's GCMRegistrar: the library is not served and registering needs Google's servers.
// The registration id is the one last delivered to the app's GCMBaseIntentService, kept on the device.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar
{
	private static final String PREFS = "gcm", KEY = "regId";

	/** The kept registration id, "" while none has come. */
	public static String getRegistrationId(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}

	/** Asks Google's servers for an id: there are none here, so no id comes back from this call. */
	public static void register(Context context, String senderId)
	{
	}

	static void setRegistrationId(Context context, String id)
	{
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, id).apply();
	}
}
