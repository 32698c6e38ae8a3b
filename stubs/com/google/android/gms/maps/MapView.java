// Stand-in for Google Maps' MapView (the served Maps library needs the Google Play services app at run time; the real view is a renderer).
// A plain View: its GoogleMap is handed to getMapAsync's callback on the main looper, and it draws that map's markers around the camera's centre.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends View
{
	private final GoogleMap mMap = new GoogleMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** The lifecycle calls: the plain view holds nothing that needs them. */
	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onStart()
	{
	}

	public void getMapAsync(final OnMapReadyCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onMapReady(mMap);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.rgb(236, 234, 226));
		if (mMap.mTarget == null)
			return;
		// 256 pixels span the world at zoom 0, twice as many at each step up.
		double pixelsPerDegree = 256 * Math.pow(2, mMap.mZoom) / 360;
		float radius = 8 * getResources().getDisplayMetrics().density;
		mPaint.setColor(Color.RED);
		for (LatLng m : mMap.mMarkers)
			canvas.drawCircle((float) (getWidth() / 2.0 + (m.longitude - mMap.mTarget.longitude) * pixelsPerDegree),
					(float) (getHeight() / 2.0 - (m.latitude - mMap.mTarget.latitude) * pixelsPerDegree), radius, mPaint);
	}
}
