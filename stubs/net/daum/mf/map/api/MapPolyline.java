// Stand-in for the Daum map SDK's MapPolyline (the SDK is not served): a line through points, drawn by the stand-in MapView.
package net.daum.mf.map.api;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class MapPolyline
{
	final List<MapPoint> mPoints = new ArrayList<MapPoint>();
	int mColor = Color.BLUE;
	int mTag;

	public void addPoint(MapPoint point)
	{
		mPoints.add(point);
	}

	public MapPoint[] getMapPoints()
	{
		return mPoints.toArray(new MapPoint[0]);
	}

	public void setLineColor(int color)
	{
		mColor = color;
	}

	public void setTag(int tag)
	{
		mTag = tag;
	}
}
