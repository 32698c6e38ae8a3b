// Stand-in for the Daum map SDK's MapView (not served; the real one renders maps from Daum's servers): a plain View keeping the markers, lines,
// circles, centre and zoom given to it; long presses, taps on markers and balloons, and the device's locations while tracking reach the listeners.
package net.daum.mf.map.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
	public enum MapType { Standard }

	public enum CurrentLocationTrackingMode { TrackingModeOff, TrackingModeOnWithoutHeadingWithoutMapMoving, TrackingModeOnWithHeadingWithoutMapMoving }

	public interface MapViewEventListener
	{
		void onMapViewInitialized(MapView mapView);

		void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);
	}

	public interface CurrentLocationEventListener
	{
		void onCurrentLocationUpdate(MapView mapView, MapPoint currentLocation, float accuracyInMeters);

		void onCurrentLocationDeviceHeadingUpdate(MapView mapView, float headingAngle);

		void onCurrentLocationUpdateFailed(MapView mapView);
	}

	public interface POIItemEventListener
	{
		void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType);

		void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);
	}

	private static final int MIN_LEVEL = 1, MAX_LEVEL = 14;

	private final List<MapPOIItem> mItems = new ArrayList<MapPOIItem>();
	private final List<MapPolyline> mPolylines = new ArrayList<MapPolyline>();
	private final List<MapCircle> mCircles = new ArrayList<MapCircle>();
	private MapPoint mCenter = MapPoint.mapPointWithGeoCoord(0, 0);
	private int mLevel = 4;
	private MapViewEventListener mMapListener;
	private CurrentLocationEventListener mLocationListener;
	private POIItemEventListener mItemListener;
	private CalloutBalloonAdapter mBalloonAdapter;
	private MapPOIItem mSelected;
	private View mBalloon;
	private boolean mInitialized;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector mGestures;

	private final LocationListener mLocationUpdates = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			if (mLocationListener != null)
				mLocationListener.onCurrentLocationUpdate(MapView.this, MapPoint.mapPointWithGeoCoord(location.getLatitude(), location.getLongitude()), location.getAccuracy());
		}
	};

	public MapView(Context context)
	{
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				if (mMapListener != null)
					mMapListener.onMapViewLongPressed(MapView.this, pointAt(e.getX(), e.getY()));
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				tap((int) e.getX(), (int) e.getY());
				return true;
			}
		});
	}

	public void setMapViewEventListener(MapViewEventListener listener)
	{
		mMapListener = listener;
	}

	public void setCurrentLocationEventListener(CurrentLocationEventListener listener)
	{
		mLocationListener = listener;
	}

	public void setPOIItemEventListener(POIItemEventListener listener)
	{
		mItemListener = listener;
	}

	public void setCalloutBalloonAdapter(CalloutBalloonAdapter adapter)
	{
		mBalloonAdapter = adapter;
	}

	/** The plain drawing has one look for every map type. */
	public void setMapType(MapType type)
	{
	}

	/** Locations come from the device's GPS while the mode is on; the map is never moved by them. */
	public void setCurrentLocationTrackingMode(CurrentLocationTrackingMode mode)
	{
		LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		manager.removeUpdates(mLocationUpdates);
		if (mode == CurrentLocationTrackingMode.TrackingModeOff)
			return;
		try
		{
			// No heading source is ever registered, so onCurrentLocationDeviceHeadingUpdate is
			// never called, even in TrackingModeOnWithHeadingWithoutMapMoving, unlike the real
			// SDK, which reports the device's heading in that mode.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationUpdates, Looper.getMainLooper());
		}
		catch (SecurityException e)
		{
			if (mLocationListener != null)
				mLocationListener.onCurrentLocationUpdateFailed(this);
		}
	}

	/**
	 * The animated flag is ignored and the level is stored as given, so the next draw jumps
	 * straight to it, unlike the real SDK, which animates the change when asked to.
	 */
	public void setZoomLevel(int level, boolean animated)
	{
		mLevel = level;
		invalidate();
	}

	public MapPoint getMapCenterPoint()
	{
		return mCenter;
	}

	public void addPOIItem(MapPOIItem item)
	{
		mItems.add(item);
		invalidate();
	}

	public void removePOIItem(MapPOIItem item)
	{
		mItems.remove(item);
		if (item == mSelected)
			select(null);
		invalidate();
	}

	public void removeAllPOIItems()
	{
		mItems.clear();
		select(null);
		invalidate();
	}

	public MapPOIItem[] getPOIItems()
	{
		return mItems.toArray(new MapPOIItem[0]);
	}

	public void addPolyline(MapPolyline polyline)
	{
		mPolylines.add(polyline);
		invalidate();
	}

	public void removeAllPolylines()
	{
		mPolylines.clear();
		invalidate();
	}

	public void addCircle(MapCircle circle)
	{
		mCircles.add(circle);
		invalidate();
	}

	public void removeAllCircles()
	{
		mCircles.clear();
		invalidate();
	}

	public void fitMapViewAreaToShowMapPoints(MapPoint[] points)
	{
		moveCamera(CameraUpdateFactory.newMapPointBounds(new MapPointBounds(points), 0));
	}

	/** Centres the box and takes the closest zoom level that shows it whole inside the padding (once the view has a size). */
	public void moveCamera(CameraUpdate update)
	{
		MapPointBounds b = update.mBounds;
		mCenter = MapPoint.mapPointWithGeoCoord((b.minLat + b.maxLat) / 2, (b.minLon + b.maxLon) / 2);
		int w = getWidth() - 2 * update.mPadding, h = getHeight() - 2 * update.mPadding;
		if (w > 0 && h > 0)
		{
			mLevel = MIN_LEVEL;
			while (mLevel < MAX_LEVEL && ((b.maxLat - b.minLat) / degreesPerPixel() > h || (b.maxLon - b.minLon) / degreesPerPixel() > w))
				mLevel++;
		}
		invalidate();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (!mInitialized)
		{
			mInitialized = true;
			post(new Runnable()
			{
				@Override
				public void run()
				{
					if (mMapListener != null)
						mMapListener.onMapViewInitialized(MapView.this);
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches reach only the gesture detector, which handles taps and long presses, so
		// dragging or pinching neither pans nor zooms this stub, unlike the real map view. The
		// centre that getMapCenterPoint returns changes only through moveCamera or
		// fitMapViewAreaToShowMapPoints.
		return mGestures.onTouchEvent(event);
	}

	private void tap(int x, int y)
	{
		if (mBalloon != null && balloonBounds().contains(x, y))
		{
			if (mItemListener != null)
			{
				mItemListener.onCalloutBalloonOfPOIItemTouched(this, mSelected, MapPOIItem.CalloutBalloonButtonType.MainButton);
				mItemListener.onCalloutBalloonOfPOIItemTouched(this, mSelected);
			}
			return;
		}
		MapPOIItem hit = null;
		for (MapPOIItem item : mItems)
			if (boundsOf(item).contains(x, y))
				hit = item;
		select(hit);
	}

	private void select(MapPOIItem item)
	{
		mSelected = item;
		// With no adapter set, a tapped marker shows no balloon at all in this stub, unlike the
		// real SDK, which shows a default balloon with the item's name. getPressedCalloutBalloon
		// is never asked for here.
		mBalloon = item != null && mBalloonAdapter != null ? mBalloonAdapter.getCalloutBalloon(item) : null;
		invalidate();
	}

	/** Level 3 is about a metre a pixel; each level up doubles it. */
	private double degreesPerPixel()
	{
		return 0.00001 * Math.pow(2, mLevel - 3);
	}

	private float screenX(MapPoint p)
	{
		return (float) (getWidth() / 2.0 + (p.getMapPointGeoCoord().longitude - mCenter.getMapPointGeoCoord().longitude) / degreesPerPixel());
	}

	private float screenY(MapPoint p)
	{
		return (float) (getHeight() / 2.0 - (p.getMapPointGeoCoord().latitude - mCenter.getMapPointGeoCoord().latitude) / degreesPerPixel());
	}

	private MapPoint pointAt(float x, float y)
	{
		MapPoint.GeoCoordinate c = mCenter.getMapPointGeoCoord();
		return MapPoint.mapPointWithGeoCoord(c.latitude - (y - getHeight() / 2.0) * degreesPerPixel(), c.longitude + (x - getWidth() / 2.0) * degreesPerPixel());
	}

	private Drawable imageOf(MapPOIItem item)
	{
		return item.mType == MapPOIItem.MarkerType.CustomImage && item.mImageId != 0 ? getContext().getDrawable(item.mImageId) : null;
	}

	/** Where a marker is drawn: its image (or a 24dp dot) with the anchor on its place. */
	private Rect boundsOf(MapPOIItem item)
	{
		Drawable image = imageOf(item);
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		int w = image != null && image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : size;
		int h = image != null && image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : size;
		int left = (int) (screenX(item.mPoint) - w * item.mAnchorX), top = (int) (screenY(item.mPoint) - h * item.mAnchorY);
		return new Rect(left, top, left + w, top + h);
	}

	/** The selected marker's balloon, centred above it. */
	private Rect balloonBounds()
	{
		mBalloon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mBalloon.layout(0, 0, mBalloon.getMeasuredWidth(), mBalloon.getMeasuredHeight());
		Rect item = boundsOf(mSelected);
		int left = item.centerX() - mBalloon.getWidth() / 2, top = item.top - mBalloon.getHeight();
		return new Rect(left, top, left + mBalloon.getWidth(), top + mBalloon.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float dp = getResources().getDisplayMetrics().density;
		canvas.drawColor(Color.rgb(236, 234, 226));
		for (MapCircle c : mCircles)
		{
			float r = (float) (c.mRadius / 111320.0 / degreesPerPixel());
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(c.mFillColor);
			canvas.drawCircle(screenX(c.mCenter), screenY(c.mCenter), r, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2 * dp);
			mPaint.setColor(c.mStrokeColor);
			canvas.drawCircle(screenX(c.mCenter), screenY(c.mCenter), r, mPaint);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4 * dp);
		for (MapPolyline line : mPolylines)
		{
			Path path = new Path();
			for (MapPoint p : line.mPoints)
				if (path.isEmpty())
					path.moveTo(screenX(p), screenY(p));
				else
					path.lineTo(screenX(p), screenY(p));
			mPaint.setColor(line.mColor);
			canvas.drawPath(path, mPaint);
		}
		mPaint.setStyle(Paint.Style.FILL);
		for (MapPOIItem item : mItems)
		{
			Drawable image = imageOf(item);
			Rect r = boundsOf(item);
			if (image != null)
			{
				image.setBounds(r);
				image.draw(canvas);
			}
			else
			{
				mPaint.setColor(item.mType == MapPOIItem.MarkerType.RedPin ? Color.RED : Color.BLUE);
				canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 2f, mPaint);
			}
		}
		if (mBalloon != null)
		{
			Rect r = balloonBounds();
			canvas.save();
			canvas.translate(r.left, r.top);
			mBalloon.draw(canvas);
			canvas.restore();
		}
	}
}
