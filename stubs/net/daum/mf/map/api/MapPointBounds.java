// Stand-in for the Daum map SDK's MapPointBounds (the SDK is not served): the box around some points.
package net.daum.mf.map.api;

public final class MapPointBounds
{
	double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;

	public MapPointBounds(MapPoint[] points)
	{
		for (MapPoint p : points)
		{
			MapPoint.GeoCoordinate g = p.getMapPointGeoCoord();
			minLat = Math.min(minLat, g.latitude);
			maxLat = Math.max(maxLat, g.latitude);
			minLon = Math.min(minLon, g.longitude);
			maxLon = Math.max(maxLon, g.longitude);
		}
	}
}
