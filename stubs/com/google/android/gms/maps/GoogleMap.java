// Stand-in for Google Maps' GoogleMap (the served Maps library needs the Google Play services app at run time).
// It keeps the markers and the camera it is given; its MapView draws them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	final List<LatLng> mMarkers = new ArrayList<LatLng>();
	LatLng mTarget;
	float mZoom;

	GoogleMap(MapView view)
	{
		mView = view;
	}

	/** The plain drawing has one look for every map type. */
	public void setMapType(int type)
	{
	}

	public UiSettings getUiSettings()
	{
		return mUiSettings;
	}

	public void clear()
	{
		mMarkers.clear();
		mView.invalidate();
	}

	public void addMarker(MarkerOptions options)
	{
		mMarkers.add(options.getPosition());
		mView.invalidate();
	}

	public void moveCamera(CameraUpdate update)
	{
		mTarget = update.mTarget;
		mZoom = update.mZoom;
		mView.invalidate();
	}

	/** The stand-in map takes no taps on markers, so the listener is never called. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
	}
}
