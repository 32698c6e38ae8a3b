// Stand-in for the Daum map SDK's CalloutBalloonAdapter (the SDK is not served): the app's views for a marker's balloon.
package net.daum.mf.map.api;

import android.view.View;

public interface CalloutBalloonAdapter
{
	View getCalloutBalloon(MapPOIItem poiItem);

	View getPressedCalloutBalloon(MapPOIItem poiItem);
}
