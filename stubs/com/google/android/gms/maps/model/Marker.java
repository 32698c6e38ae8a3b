// Stand-in for Google Maps' Marker (the served Maps library needs the Google Play services app at run time).
// Only named by the marker click listener: the stand-in map takes no taps on markers.
package com.google.android.gms.maps.model;

public final class Marker
{
	private Marker()
	{
	}
}
