// Stand-in for the Daum map SDK's MapReverseGeoCoder (the SDK is not served and asks Daum's servers).
// The address comes from Android's Geocoder, on the activity's main looper, through the listener.
package net.daum.mf.map.api;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import java.io.IOException;
import java.util.List;

public final class MapReverseGeoCoder
{
	public interface ReverseGeoCodingResultListener
	{
		void onReverseGeoCoderFoundAddress(MapReverseGeoCoder reverseGeoCoder, String address);

		void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder reverseGeoCoder);
	}

	private final MapPoint mPoint;
	private final ReverseGeoCodingResultListener mListener;
	private final Activity mActivity;
	private final Geocoder mGeocoder;

	/** The key is Daum's, for its servers; Android's Geocoder needs none. */
	public MapReverseGeoCoder(String appKey, MapPoint point, ReverseGeoCodingResultListener listener, Activity activity)
	{
		mPoint = point;
		mListener = listener;
		mActivity = activity;
		mGeocoder = new Geocoder(activity);
	}

	public void startFindingAddress()
	{
		new Handler(mActivity.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				String address = null;
				try
				{
					MapPoint.GeoCoordinate g = mPoint.getMapPointGeoCoord();
					List<Address> found = mGeocoder.getFromLocation(g.latitude, g.longitude, 1);
					if (found != null && !found.isEmpty())
						address = found.get(0).getAddressLine(0);
				}
				catch (IOException e)
				{
				}
				if (address != null)
					mListener.onReverseGeoCoderFoundAddress(MapReverseGeoCoder.this, address);
				else
					mListener.onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder.this);
			}
		});
	}
}
