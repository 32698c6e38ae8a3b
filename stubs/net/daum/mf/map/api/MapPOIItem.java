// Stand-in for the Daum map SDK's MapPOIItem (the SDK is not served): a marker that the stand-in MapView draws and hit-tests.
package net.daum.mf.map.api;

public final class MapPOIItem
{
	public enum MarkerType { BluePin, RedPin, CustomImage }

	public enum ShowAnimationType { DropFromHeaven }

	public enum CalloutBalloonButtonType { MainButton }

	public static class ImageOffset
	{
		public ImageOffset(int x, int y)
		{
		}
	}

	String mName;
	int mTag;
	Object mUserObject;
	MapPoint mPoint;
	MarkerType mType;
	int mImageId;
	float mAnchorX = 0.5f, mAnchorY = 1.0f;

	public void setItemName(String name)
	{
		mName = name;
	}

	public String getItemName()
	{
		return mName;
	}

	public void setTag(int tag)
	{
		mTag = tag;
	}

	public int getTag()
	{
		return mTag;
	}

	public void setUserObject(Object userObject)
	{
		mUserObject = userObject;
	}

	public void setMapPoint(MapPoint point)
	{
		mPoint = point;
	}

	public void setMarkerType(MarkerType type)
	{
		mType = type;
	}

	public void setCustomImageResourceId(int resId)
	{
		mImageId = resId;
	}

	/** The image's point (fractions of its width and height) that sits on the marker's place. */
	public void setCustomImageAnchor(float x, float y)
	{
		mAnchorX = x;
		mAnchorY = y;
	}

	// What follows shapes a real renderer's drawing and dragging; the plain drawing has none of it.
	public void setCustomImageAnchorPointOffset(ImageOffset offset)
	{
	}

	public void setCustomImageAutoscale(boolean autoscale)
	{
	}

	public void setShowAnimationType(ShowAnimationType type)
	{
	}

	public void setShowDisclosureButtonOnCalloutBalloon(boolean show)
	{
	}

	public void setDraggable(boolean draggable)
	{
	}
}
