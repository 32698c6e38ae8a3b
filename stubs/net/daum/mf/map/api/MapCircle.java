// Stand-in for the Daum map SDK's MapCircle (the SDK is not served): a circle of a radius in metres, drawn by the stand-in MapView.
package net.daum.mf.map.api;

public final class MapCircle
{
	final MapPoint mCenter;
	final int mRadius, mStrokeColor, mFillColor;
	int mTag;

	public MapCircle(MapPoint center, int radius, int strokeColor, int fillColor)
	{
		mCenter = center;
		mRadius = radius;
		mStrokeColor = strokeColor;
		mFillColor = fillColor;
	}

	public void setTag(int tag)
	{
		mTag = tag;
	}
}
