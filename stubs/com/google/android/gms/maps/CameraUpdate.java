// Stand-in for Google Maps' CameraUpdate (the served Maps library needs the Google Play services app at run time): a centre and a zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
	final LatLng mTarget;
	final float mZoom;

	CameraUpdate(LatLng target, float zoom)
	{
		mTarget = target;
		mZoom = zoom;
	}
}
