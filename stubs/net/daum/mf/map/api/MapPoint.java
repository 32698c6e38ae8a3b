// Stand-in for the Daum map SDK's MapPoint (the SDK is not served): a point given in latitude and longitude.
package net.daum.mf.map.api;

public final class MapPoint
{
	private final GeoCoordinate mGeo;

	public static class GeoCoordinate
	{
		public final double latitude, longitude;

		private GeoCoordinate(double latitude, double longitude)
		{
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	private MapPoint(double latitude, double longitude)
	{
		mGeo = new GeoCoordinate(latitude, longitude);
	}

	public static MapPoint mapPointWithGeoCoord(double latitude, double longitude)
	{
		return new MapPoint(latitude, longitude);
	}

	public GeoCoordinate getMapPointGeoCoord()
	{
		return mGeo;
	}
}
