// Stand-in for Google Maps' LatLng (the served Maps library needs the Google Play services app at run time): a place.
package com.google.android.gms.maps.model;

public final class LatLng
{
	public final double latitude, longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
