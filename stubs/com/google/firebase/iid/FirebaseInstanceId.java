// Stand-in for Firebase's FirebaseInstanceId: the instance id and its token come from Google's servers.
// The token is the one last delivered to a FirebaseInstanceIdService; null until one comes.
package com.google.firebase.iid;

public final class FirebaseInstanceId
{
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	String mToken;

	public static FirebaseInstanceId getInstance()
	{
		return INSTANCE;
	}

	/** Asks Google's servers for the id: there are none here, so nothing is fetched. */
	public void getInstanceId()
	{
	}

	public String getToken()
	{
		return mToken;
	}
}
