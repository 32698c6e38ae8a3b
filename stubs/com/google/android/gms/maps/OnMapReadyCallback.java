// Stand-in for Google Maps' OnMapReadyCallback (the served Maps library needs the Google Play services app at run time).
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
	void onMapReady(GoogleMap googleMap);
}
