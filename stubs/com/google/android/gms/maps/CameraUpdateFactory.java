// Stand-in for Google Maps' CameraUpdateFactory (the served Maps library needs the Google Play services app at run time).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory
{
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom)
	{
		return new CameraUpdate(target, zoom);
	}
}
