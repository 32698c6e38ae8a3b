// Stand-in for Google Maps' UiSettings (the served Maps library needs the Google Play services app at run time).
package com.google.android.gms.maps;

public final class UiSettings
{
	UiSettings()
	{
	}

	/** The stand-in map answers no gestures, whatever is set here. */
	public void setAllGesturesEnabled(boolean enabled)
	{
	}
}
