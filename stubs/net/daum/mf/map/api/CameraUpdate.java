// Stand-in for the Daum map SDK's CameraUpdate (the SDK is not served): a box for the map to show, with a padding in pixels.
package net.daum.mf.map.api;

public final class CameraUpdate
{
	final MapPointBounds mBounds;
	final int mPadding;

	CameraUpdate(MapPointBounds bounds, int padding)
	{
		mBounds = bounds;
		mPadding = padding;
	}
}
