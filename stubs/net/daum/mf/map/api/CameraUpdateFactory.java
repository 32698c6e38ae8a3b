// Stand-in for the Daum map SDK's CameraUpdateFactory (the SDK is not served).
package net.daum.mf.map.api;

public final class CameraUpdateFactory
{
	public static CameraUpdate newMapPointBounds(MapPointBounds bounds, int padding)
	{
		return new CameraUpdate(bounds, padding);
	}
}
