// Stand-in for Google Maps' MarkerOptions (the served Maps library needs the Google Play services app at run time).
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	private LatLng mPosition;

	public MarkerOptions position(LatLng position)
	{
		mPosition = position;
		return this;
	}

	public LatLng getPosition()
	{
		return mPosition;
	}
}
