// Stand-in for Firebase JobDispatcher's JobParameters (the library is not served): what a started job is handed.
package com.firebase.jobdispatcher;

public final class JobParameters
{
	JobParameters()
	{
	}
}
