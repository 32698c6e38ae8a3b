/*
 * Shows a car's position, saved places, geofences and recorded trips on a map, plus a compass
 * panel whose arrow points from the phone to the car. Server requests run on daemon threads and
 * return results to the main thread, either as codes posted to mHandler or through runOnUiThread,
 * where the map, the trip list and the pie charts are redrawn. loadingStart and loadingStop
 * bracket each load with a 30 second time-out, while loading_Check, resumeInt and gpsCarInt keep
 * loads from overlapping. When the "demos" preference is 1, its default, a fixed marker is shown
 * and server actions open a demo alert instead.
 */
package com.raltero.magicarmobile.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.PieGraphValuewFormatter;
import com.raltero.magicarmobile.data.GeofenceData;
import com.raltero.magicarmobile.data.POIData;
import com.raltero.magicarmobile.data.TrackingDateData;
import com.raltero.magicarmobile.data.trackingData;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.gpsDelDark;
import com.raltero.magicarmobile.popup.gpsPopupDark;
import com.raltero.magicarmobile.popup.returnAlertDark;
import com.raltero.magicarmobile.popup.selectTrackingDlgDark;
import com.raltero.magicarmobile.status.CarStatusActivity;
import com.raltero.magicarmobile.status.CarStatusDark;
import com.raltero.magicarmobile.tab.more.carFuncSettingDark;
import com.raltero.magicarmobile.tab.more.moneyBookDark;
import com.raltero.magicarmobile.tab.more.myCarSettingDark;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.daum.mf.map.api.CalloutBalloonAdapter;
import net.daum.mf.map.api.CameraUpdateFactory;
import net.daum.mf.map.api.MapCircle;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPointBounds;
import net.daum.mf.map.api.MapPolyline;
import net.daum.mf.map.api.MapReverseGeoCoder;
import net.daum.mf.map.api.MapView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a tab: onResume casts getParent() to TabActivity, so this screen must live inside a tab
 * host. The activity itself receives map, location, reverse-geocoding, marker, text-button click,
 * list-row and chart-selection events. The tracking, compass and share buttons go to
 * mClickListener instead.
 */
public	class  tabGpsDark extends Activity implements MapView.MapViewEventListener, MapView.CurrentLocationEventListener, 
	MapReverseGeoCoder.ReverseGeoCodingResultListener, MapView.POIItemEventListener, View.OnClickListener, AdapterView.OnItemClickListener, OnChartValueSelectedListener{

	/**
	 * Holds the default TYPE_ORIENTATION sensor. The listener reads its first value as the phone's
	 * heading in degrees, and onResume registers mListener against it.
	 */
	private	Sensor										m_accelerometer;
	/**
	 * Last smoothed heading applied to the compass dial. Each sensor event passes it to
	 * smoothAngle as the previous value and stores the new result, so it stays within 0 to 360.
	 */
	private float 										currentDegree = 0.0f;
	/**
	 * Share of the angle gap closed on each sensor event. With 0.15, a 20 degree gap moves the
	 * dial or arrow by 3 degrees, which damps jitter.
	 */
	private float 										smoothingFactor = 0.15f;
	/**
	 * Static, so the tab touch listener and later instances see it. It is true from the moment
	 * onMapViewInitialized or a tab touch requests a load until initFinish clears it, one second
	 * after loadingStop. While it is true, those two paths and the reload after a delete start no
	 * new BackThread.
	 */
	public	static	boolean		loading_Check;
	/**
	 * Becomes 1 once a car position has been drawn (handler code 1). The -3 and -1 handlers then
	 * put the last car marker back. The my-location and compass buttons reset it to 0.
	 */
	private			int				reViewInt = 0;
	/**
	 * Server message text, written by a worker thread just before it posts -1. The -1 handler
	 * passes it to the alert screen.
	 */
	private			  String		Message;
	public			  String		alertMessage;
	private			  String		alertMessage2;
	/**
	 * Static resume state shared across the tab host. 0 makes onResume load as on first display. 1
	 * makes it attach the tab-touch reload instead. 2, set when onMapViewInitialized starts a
	 * load, makes it do neither. mHandler sets it to 1 after handling any message.
	 */
	public    static  int				resumeInt;
	/**
	 * Message code that the compass button removes from mHandler's queue.
	 */
	private	  int  				PLAY_SOUND_LOOP_TIME = -200;
	/**
	 * Busy flag for the car and my-location buttons: a tap only starts work while the flag is 0,
	 * and the tap sets it to 1. mHandler resets it after any message and setImageCon resets it
	 * after one second. The delayed address lookups also run only while it is 0.
	 */
	private	  int 				gpsCarInt = 0;
	/**
	 * Fix state from the server's gps_fix field, which picks the car pin colour: 0 blue, 1 yellow,
	 * any other value red. setImageCon sets it to 3, so the next car pin is red until a server
	 * reply replaces it.
	 */
	private	  int				gps_fix;
	private	  SharedPreferences	m_prefs;
	/**
	 * x and y are where the car marker is drawn. Server replies, setDefaultLocation and every
	 * device location update all overwrite them. m_lastCarx and m_lastCary keep only the server
	 * position and stay null until the first successful load; the compass code checks this before
	 * using them.
	 */
	private	  Double				x, y, m_lastCarx , m_lastCary;
	private	  MapView			m_mapView;
	/**
	 * Bearing in degrees from the phone to the car. onCurrentLocationUpdate writes it in compass
	 * mode, and the sensor listener reads it to turn the arrow.
	 */
	private	  float				m_mapAngle;
	/**
	 * Sent as start_date and end_date by getOldTrack, but only when m_trackingMode is 2.
	 */
	private	  String			m_startMonth, m_endMonth;	// tracking
	/**
	 * Speed unit from the server. "km" shows the speed unchanged with km/h. Any other non-null
	 * value is divided by 1.609344 and shown as Mph. Null labels the car marker with a fixed text
	 * and no counter.
	 */
	private	  String			m_speedUnit;
	private	  int				m_currentSpeed;
	/**
	 * True while the compass panel is open. Only then does onCurrentLocationUpdate build the share
	 * text and work out the distance and bearing to the car.
	 */
	private	  boolean			m_compassEnable = false;
	private	  TextView			m_carlocTxt, m_mylocTxt, m_distanceTxt, m_meterTxt, m_poiBtn, m_geoBtn;
	private ImageButton		m_compassBtn, m_trackingBtn;
	private	TextView			m_radianTxt, m_trackingDateBtn;
	private	RelativeLayout		m_layoutCompass;
	private ViewGroup			mNoTrackingGroup, mInfoGroup, mListSelectGroup;
	private ImageView			m_carlocTxtBg, m_mylocTxtBg, m_poilocTxtBg, m_geolocTxtBg;
	private	ImageView			m_compassArrow, m_compassBg, m_kaTalkImg, m_mmsImg;
	private	ListView			mTrackingListView;	
	/**
	 * m_poiSelect and m_geoSelect say whether places or geofences are drawn, and the buttons keep
	 * at most one of them true. m_bGpsMyLoc becomes true once the my-location view is set up, and
	 * from then on taps on that button do nothing. It is cleared by a car load, by a -1 reply, or
	 * by the tracking or compass buttons.
	 */
	private	Boolean				m_poiSelect = false, m_geoSelect = false, m_bGpsMyLoc = false, m_bGpsCarLoc;
	/**
	 * Counter placed before the car marker's label whenever a speed unit is known. It rises by one
	 * for each such marker and is not reset in this class, so labels read 0, 1, 2 across reloads.
	 */
	private	int				m_myCarPointNum = 0;
	/**
	 * search_mode sent to the older tracking endpoint. A list tap sets it to 2, and the date
	 * dialog's result sets it from its mode extra.
	 */
	private	int				m_trackingMode = 0;
	/**
	 * Places and geofences from the last getData reply. A marker's list index is its tag minus 100
	 * or minus 200, and the delete requests rely on this.
	 */
	private	ArrayList<POIData>			m_poiList;
	private	ArrayList<GeofenceData>		m_geoList;
	/**
	 * mTrackList feeds the date list and its adapter. m_trackingList holds the points of the track
	 * being shown; a worker thread fills it, and it is drawn when the handler gets 200 or 400.
	 */
	private	ArrayList<TrackingDateData>	mTrackList;
	private	ArrayList<trackingData>		m_trackingList;
	Animation			animation;
	private TextView 			mMaxSpeedValue, mMaxDistanceValue, mTotalDistanceValue, mMilValue, mFuelValue, mAccelValue, mDeaccelValue, mTemperatureValue, mRecordSelect, mDrive_date;
	private TextView			mTpmsFLeft ,mTpmsFRight, mTpmsRLeft, mTpmsRRight, mFLeft, mFRight, mRLeft, mRRight,mReal_distance;
	/**
	 * Trip summary texts that getTrack sets on its worker thread before posting 200;
	 * displayTracking shows them. mGpsDistance keeps the server's hex text, while mFuel is already
	 * converted to decimal.
	 */
	private String 				mMaxSpeed, mGpsDistance, mMaxDistance, mTotalDistance, mMil, mFuel, mAcceleration, mDecceleration, mTemperature, mTpmsVal, mTrackReportTime;
	/**
	 * Row chosen in the date list. displayTracking reads the drive date from mTrackList at this
	 * index.
	 */
	private	int 				mTrackingIdx;
	private	trackingAdapter		mTrackingadapter;

	private	MapReverseGeoCoder	m_reverseGeoCoder = null;
	/**
	 * Code for the loading time-out. loadingStart posts it with a 30 second delay and loadingStop
	 * removes it. It therefore only arrives when no reply was handled in time, and its case then
	 * stops loading.
	 */
	private	int				FINISH_LOADING_TIMEOUT = -100;
	/**
	 * startTrack and startOldTrack set m_bDriving while their loading screen covers this activity.
	 * When that screen closes, the next onResume sees the flag and skips reloading the car
	 * position.
	 */
	private	boolean				m_bDriving = false, m_bLocationClicked = false;
	
	/**
	 * Tag of the last marker whose balloon was touched. startDelete reads it as 100 to 119 for a
	 * place or 200 to 209 for a geofence. The delete threads read it again when they run and set
	 * it to 0 once the server answers.
	 */
	private	int				m_selectedTag = 0;
	
	/**
	 * Ten engine-speed buckets filled by getTrack. Label i for i below 9 is "~" plus 1000+500i
	 * rpm, so i=0 gives ~1000rpm and i=8 gives ~5000rpm; the last label is 5000rpm~.
	 */
	Float[] 					rpmData = new Float[10];
	String[] 					rpmValue = new String[10];
	/**
	 * Sixteen speed buckets. Label i for i below 15 is "~" plus 10+10i km, so i=0 gives ~10km and
	 * i=14 gives ~150km; the last label is 150km~.
	 */
	Float[] 					speedData = new Float[16];
	String[] 					speedValue = new String[16];

	/**
	 * Pie charts of the rpm and speed buckets. initLayout styles them once, and they receive data
	 * each time a new-style track is shown.
	 */
	private	PieChart					chart;
	private	PieChart					speedChart;
	
	/**
	 * Only builds the views and finds the orientation sensor. The first data load starts when the
	 * map reports it is ready, or from onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabgps_dark);
		
		initLayout();
		
	       m_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	       m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	/**
	 * Creates the map view in code, adds it to its container and makes this activity its listener.
	 * It then looks up every widget, wires the clicks and sets the fixed look of both charts. It
	 * must run before any map or view field is used, which onCreate ensures.
	 */
	private	void initLayout(){
		m_prefs		   = getSharedPreferences("profile", Context.MODE_PRIVATE);
		m_mapView	  = new MapView(this);
		ViewGroup mapViewContainer = (ViewGroup) findViewById(R.id.daumMapView);
		mapViewContainer.addView(m_mapView);	
		m_mapView.setMapViewEventListener(this);
		m_mapView.setCurrentLocationEventListener(this);
		m_mapView.setPOIItemEventListener(this);
		m_mapView.setMapType(MapView.MapType.Standard);

		// Every marker balloon comes from the single view this adapter inflates.
		m_mapView.setCalloutBalloonAdapter(new CustomCalloutBalloonAdapter());
		
		m_carlocTxt		   = (TextView)findViewById(R.id.gpsCar);
		m_mylocTxt		   = (TextView)findViewById(R.id.gpsMy);
		m_poiBtn		   = (TextView)findViewById(R.id.poiBtn);
		m_geoBtn		   = (TextView)findViewById(R.id.geoBtn);
		
		m_mylocTxtBg	   = (ImageView)findViewById(R.id.mylocTxtBg);
		m_carlocTxtBg	   = (ImageView)findViewById(R.id.carlocTxtBg);
		m_poilocTxtBg	   = (ImageView)findViewById(R.id.poilocTxtBg);
		m_geolocTxtBg	   = (ImageView)findViewById(R.id.geolocTxtBg);
		
		mNoTrackingGroup   = (ViewGroup)findViewById(R.id.noTrackingGroup);
		mTrackingListView  = (ListView)findViewById(R.id.trackingListView);
		mTrackingListView.setOnItemClickListener(this);
		
		m_kaTalkImg   	  = (ImageView)findViewById(R.id.gpsTalk);
		m_mmsImg   		  = (ImageView)findViewById(R.id.gpsMms);
		
		animation = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
		
		m_trackingBtn		= (ImageButton)findViewById(R.id.trackingBtn);
		// The tracking, compass and share buttons go to mClickListener. The text buttons and the
		// record selector go to this activity's onClick.
		m_trackingBtn.setOnClickListener(mClickListener);
		
		m_trackingDateBtn	= (TextView)findViewById(R.id.trackingDateBtn);
		
		m_layoutCompass = (RelativeLayout)findViewById(R.id.layoutCompass);
	       m_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	       m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		m_compassBtn		= (ImageButton)findViewById(R.id.compassBtn);
		m_compassBtn.setOnClickListener(mClickListener);
		m_compassArrow		= (ImageView)findViewById(R.id.compassCarPoint);
		m_compassBg	      	= (ImageView)findViewById(R.id.compassBg);
		m_distanceTxt		= (TextView)findViewById(R.id.distanceTxt);
		m_meterTxt			= (TextView)findViewById(R.id.meter);
		m_radianTxt			= (TextView)findViewById(R.id.radian);
		
		mInfoGroup 			= (ViewGroup)findViewById(R.id.infoGroup);
		mMaxSpeedValue 		= (TextView)findViewById(R.id.maxSpeedValue);
		mMaxDistanceValue   = (TextView)findViewById(R.id.maxDistanceValue);
		mTotalDistanceValue = (TextView)findViewById(R.id.totalDistanceValue);
		mMilValue 			= (TextView)findViewById(R.id.milValue);
		mFuelValue 			= (TextView)findViewById(R.id.fuelValue);
		mAccelValue 		= (TextView)findViewById(R.id.accelValue);
		mDeaccelValue  		= (TextView)findViewById(R.id.deaccelValue);
		mTemperatureValue	= (TextView)findViewById(R.id.temperatureValue);
		mDrive_date  		= (TextView)findViewById(R.id.drive_date);
		mRecordSelect  		= (TextView)findViewById(R.id.recordSelect);
		mListSelectGroup 	= (ViewGroup)findViewById(R.id.listSelectGroup);
		
        // Returning true consumes every touch on the compass panel, so touches there are not
        // passed on.
        m_layoutCompass.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		m_carlocTxt.setSoundEffectsEnabled(true);
		m_mylocTxt.setSoundEffectsEnabled(true);
		m_carlocTxt.setOnClickListener(this);
		m_mylocTxt.setOnClickListener(this);
		m_poiBtn.setOnClickListener(this);
		m_geoBtn.setOnClickListener(this);
		m_trackingDateBtn.setOnClickListener(this);
		mRecordSelect.setOnClickListener(this);
		
		m_kaTalkImg.setOnClickListener(mClickListener);
		m_mmsImg.setOnClickListener(mClickListener);
		m_mapView.setPOIItemEventListener(this);
		
        // Slices show percentages of the whole. setPieChart sets the rest of the style and the
        // data once a track arrives.
        chart = (PieChart)findViewById(R.id.rpmChart);
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(5, 10, 5, 5);
        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setCenterText(generateCenterSpannableText());     
        
        speedChart = (PieChart)findViewById(R.id.speedChart);
        speedChart.setUsePercentValues(true);
        speedChart.getDescription().setEnabled(false);
        speedChart.setExtraOffsets(5, 10, 5, 5);
        speedChart.setDragDecelerationFrictionCoef(0.95f);
        speedChart.setCenterText(generateCenterSpannableText2());
        mReal_distance= (TextView)findViewById(R.id.real_distance);

        mTpmsFLeft = (TextView)findViewById(R.id.front_left_value);
        mTpmsFRight = (TextView)findViewById(R.id.front_right_value);
        mTpmsRLeft = (TextView)findViewById(R.id.rear_left_value);
        mTpmsRRight = (TextView)findViewById(R.id.rear_right_value);
        mFLeft = (TextView)findViewById(R.id.front_left);
        mFRight = (TextView)findViewById(R.id.front_right);
        mRLeft = (TextView)findViewById(R.id.rear_left);
        mRRight = (TextView)findViewById(R.id.rear_right);
        
	}
	
	/**
	 * A "demos" value of 1, also the default, means demo mode and a fixed marker. Otherwise a load
	 * starts only if none is running. loading_Check is set first so a tab touch cannot start a
	 * second load, resumeInt becomes 2 so the next onResume does nothing, and BackThread fetches
	 * the full data. onResume calls this again when resumeInt is 0.
	 */
	@Override
	public void onMapViewInitialized(MapView mapView) {	
		if(m_prefs.getInt("demos", 1)!=1){
			if(!loading_Check){
				loading_Check=true;
				resumeInt=2;
				Log.d("ljh", "loadingStart 333");
				loadingStart();
				BackThread backThread = new BackThread();
				backThread.setDaemon(true);
				backThread.start();	
			}
		}else{
			setDefaultLocation(m_mapView);
		}
	}
	
	public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapCenterPoint) {
	}
	public void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel) {
	}

	/**
	 * Keeps one inflated balloon view and refills it for each marker asked for. The delete icon
	 * appears only on markers that can be deleted.
	 */
	class CustomCalloutBalloonAdapter implements CalloutBalloonAdapter {

		private final View mCalloutBalloon;

		public CustomCalloutBalloonAdapter() {
			mCalloutBalloon = getLayoutInflater().inflate(R.layout.custom_callout_balloon, null);
		}

		@Override
		public View getCalloutBalloon(MapPOIItem poiItem) {
			((TextView) mCalloutBalloon.findViewById(R.id.title)).setText(poiItem.getItemName());
			
			// Markers named like the two track markers that displayTracking and displayOldTracking
			// assign, or whose name starts with "Here", hide the delete icon. Every other marker
			// shows it.
			if(poiItem.getItemName()!="시작" && poiItem.getItemName()!="끝" && !poiItem.getItemName().startsWith("Here")){((ImageView) mCalloutBalloon.findViewById(R.id.deleteBtn)).setVisibility(View.VISIBLE);((ImageView) mCalloutBalloon.findViewById(R.id.deleteBtn)).setImageResource(R.drawable.popupclosebtn);}
			else ((ImageView) mCalloutBalloon.findViewById(R.id.deleteBtn)).setVisibility(View.GONE);
			return mCalloutBalloon;
		}

		@Override
		public View getPressedCalloutBalloon(MapPOIItem poiItem) {
			return null;
		}
	}
	
	/**
	 * Only tags 1 to 498 open the delete confirmation (request 100). Tag 0 is the car marker, and
	 * track markers start at 500. Example: the fourth place has tag 103, so the dialog opens, and
	 * a RESULT_OK reply leads onActivityResult through startDelete to deletePOI.
	 */
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType buttonType) {
		Log.d("ljh", "item tag"+mapPOIItem.getTag());
		m_selectedTag = mapPOIItem.getTag();
		if(m_selectedTag!=0)if(m_selectedTag<499)startActivityForResult(new Intent(getApplicationContext(), gpsDelDark.class), 100);
	}
	
	public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint) {
	}
	
	public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {
	}
	
	public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {
	}

	public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {
	}

	public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {
	}

	/**
	 * Outside demo mode, a long press passes the pressed coordinate to setAddon, which opens the
	 * popup for adding a place or geofence.
	 */
	public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {
		if(m_prefs.getInt("demos", 1)==1){
			startActivity(new Intent(this, demosAlert.class));	
		}else{
			MapPoint.GeoCoordinate geoCoordinate = mapPoint.getMapPointGeoCoord();
			setAddon(geoCoordinate.latitude, geoCoordinate.longitude);
		}
	}

	public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {}

	public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {
		
	}

	/**
	 * This overload only starts a reverse-geocoding lookup of the map centre through setAddr.
	 */
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {
		setAddr();
	}
	
	/**
	 * Every device fix overwrites x and y, so a later drawCar uses the phone's position. The rest
	 * runs only in compass mode and only after a car position is known.
	 */
	@Override
	public void onCurrentLocationUpdate(MapView mapView, MapPoint currentLocation, float accuracyInMeters) {
		MapPoint.GeoCoordinate mapPointGeo = currentLocation.getMapPointGeoCoord();
		x=mapPointGeo.latitude;
		y=mapPointGeo.longitude;
		if(m_compassEnable){			
			alertMessage2 = "[MAGICAR]\n"+getResources().getString(R.string.where2)+"\n"+getResources().getString(R.string.basicurl)+"/API/show_map.php?lat="+Double.toString(x)+"&lon="+Double.toString(y);			
			if(m_lastCarx!=null&&m_lastCary!=null){
				m_bLocationClicked=true;
				Double carX, carY, myX, myY;
				// Locale.US keeps a dot as the decimal separator so parseDouble can read the text
				// back. Latitude keeps 10 decimals and longitude keeps 5.
				String tempx = String.format(Locale.US, "%.10f",x);
				String tempy = String.format(Locale.US, "%.5f",y);
				carX = m_lastCarx;
				carY = m_lastCary;
				myX = Double.parseDouble(tempx);
				myY = Double.parseDouble(tempy);
				String distance;
				Location locationA = new Location("car");
				locationA.setLatitude(carX);
				locationA.setLongitude(carY);
				
				Location locationB = new Location("my");
				locationB.setLatitude(myX);
				locationB.setLongitude(myY);
				
				// Straight-line metres from the car to the phone, computed by the platform's
				// Location class.
				float distanceToCompute = locationA.distanceTo(locationB);
				
				// Above 1000 m the value is shown in km with one decimal, otherwise in whole
				// metres. For example, 2345.6 m gives 2.3 km and 850.4 m gives 850 m.
				if(distanceToCompute>1000.00f){					
					distance = String.format("%.1f" , distanceToCompute/1000f);
					m_meterTxt.setText("km");
				}else{					
					distance = String.format("%.0f" , distanceToCompute);
					m_meterTxt.setText("m");
				}   
				// Bearing from the phone to the car, using the unrounded phone position. The
				// sensor listener subtracts it from the phone heading to turn the arrow.
				m_mapAngle = bearingP1toP2(x, y, carX, carY);				
				m_distanceTxt.setText(distance);
			}
		}
	}
	
	public void onCurrentLocationUpdateCancelled(MapView mapView) {
		
	}

	/**
	 * Only shows a dialog; no state changes, and the map keeps its last markers.
	 */
	public void onCurrentLocationUpdateFailed(MapView mapView) {
		AlertDialog alertbox = new AlertDialog.Builder(this)
        .setTitle("Magicar GPS Update")
        .setMessage("Current Location Update Failed!")
        .setPositiveButton("OK", null)
        .show();
	}
	
	/**
	 * Both outcomes drop the geocoder reference. Only a found address is kept, in alertMessage.
	 */
	public void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder reverseGeoCoder) {
		m_reverseGeoCoder=null;
	}
	
	public void onReverseGeoCoderFoundAddress(MapReverseGeoCoder reverseGeoCoder,
			String addr_old) {
		alertMessage = String.format("%s", addr_old);
		m_reverseGeoCoder=null;
	}
	
	// Bearing in degrees (0-360) from point 1 to point 2
	public float bearingP1toP2(double lat1, double lon1, double lat2, double lon2) {
	    double P1_latitude = lat1 * (3.141592/180);
	    double P1_longitude = lon1 * (3.141592/180);
	    double P2_latitude = lat2 * (3.141592/180);
	    double P2_longitude = lon2 * (3.141592/180);

	    // d is the central angle between the points, from the spherical law of cosines. TC is the
	    // initial course from point 1, and the sign of sin(lon2 - lon1) picks either the eastern
	    // angle TC or the western 360 - TC. Example: from (0, 0) to (0, 1), d is 1 degree, TC =
	    // acos(0) = 90 and the sine is positive, so the result is 90, due east. Equal points make
	    // sin(d) zero and the result NaN.
	    double d = Math.acos(Math.sin(P1_latitude) * Math.sin(P2_latitude) + Math.cos(P1_latitude) * Math.cos(P2_latitude) * Math.cos(P1_longitude - P2_longitude));
	    double TC = Math.acos((Math.sin(P2_latitude) - Math.sin(P1_latitude) * Math.cos(d))/(Math.cos(P1_latitude) * Math.sin(d)));
	    if(Math.sin(P2_longitude - P1_longitude) < 0) {
	        TC = 360 - (TC * (180/3.141592));
	    } else {
	        TC = TC * (180/3.141592);
	    }

	    return (float)TC;
	}
	
	/**
	 * Routes the text buttons. In demo mode, the place, geofence, car and date buttons only
	 * highlight the car and show the demo alert.
	 */
	@Override
	public void onClick(View button) {
		if(button.equals(m_poiBtn)){
			if(m_prefs.getInt("demos", 1)==1){
				setTopGroup(1);
				startActivity(new Intent(this, demosAlert.class));
			}else{
				// A second tap turns place mode off and redraws through redrawPoi. The first tap
				// turns place mode on, turns geofence mode off, draws the places, then calls
				// redrawGeo. redrawGeo clears every marker, calls drawPoi again because
				// m_poiSelect is now true, and adds the car, so the map ends with places plus car.
				if(m_poiSelect){
					m_poiSelect=false;
					setTopGroup(2);
					redrawPoi();
				}else{
					Toast.makeText(this, getResources().getString(R.string.addpointtoast), Toast.LENGTH_SHORT).show();
					m_poiSelect=true;
					m_geoSelect=false;
					setTopGroup(2);
					drawPoi();
					redrawGeo();
				}
			}
		}else if(button.equals(m_geoBtn)){
			if(m_prefs.getInt("demos", 1)==1){
				setTopGroup(1);
				startActivity(new Intent(this, demosAlert.class));
			}else{
				// Mirror of the place button. Turning geofence mode on ends with redrawPoi, which
				// clears the map, redraws geofences because m_geoSelect is true, and adds the car.
				if(m_geoSelect){
					m_geoSelect=false;
					setTopGroup(3);
					redrawGeo();
				}else{
					Toast.makeText(this, getResources().getString(R.string.addpointtoast), Toast.LENGTH_SHORT).show();
					m_poiSelect=false;
					m_geoSelect=true;
					setTopGroup(3);
					drawGeo();
					redrawPoi();
				}
			}
		}else if(button.equals(m_mylocTxt)){
			// Works only while gpsCarInt is 0. It stops any track and lets the map follow the
			// phone without moving the camera, then zooms to level 3. setImageCon flips the flags
			// one second later, and initAddr looks up the address after ten seconds if nothing
			// else is busy.
			if(!m_bGpsMyLoc){
				stopTracking();
				setTopGroup(0);
				if(gpsCarInt==0){
					gpsCarInt=1;
					reViewInt=0;
					try { 
						m_mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithoutHeadingWithoutMapMoving);
					}catch(Exception e) { 
						e.printStackTrace(); 
					}
					m_mapView.setZoomLevel(3, true);
					setImageCon();
					initAddr();
				}
			}
		}else if(button.equals(m_carlocTxt)){
			// Any track is cleared first, even in demo mode.
			stopTracking();
			if(m_prefs.getInt("demos", 1)==1){
				setTopGroup(1);
				startActivity(new Intent(this, demosAlert.class));
			}else{
				// gps_fix 0, 1 and -1 all go to setTopGroup(-1), which only syncs the place and
				// geofence highlights. Any other value highlights the car button.
				if(gps_fix==0){
					setTopGroup(-1);
				}else if(gps_fix==1){
					setTopGroup(-1);
				}else if(gps_fix==-1){
					setTopGroup(-1);
				}else{
					setTopGroup(1);
				}
				// BackThread2 fetches the position and places but not the date list. It does not
				// set loading_Check, so only gpsCarInt stops a second tap from starting another
				// load.
				if(gpsCarInt==0){
					gpsCarInt=1;
					Log.d("ljh", "loadingStart 444");
					loadingStart();
					BackThread2 thread2 = new BackThread2();
					thread2.setDaemon(true);
				    thread2.start();
				}
			}
		}else if(button.equals(m_trackingDateBtn)){
			if(m_prefs.getInt("demos", 1)==1){
				setTopGroup(1);
				startActivity(new Intent(this, demosAlert.class));
			}else{
				setTrackingDlg();
			}
		}else if(button.equals(mRecordSelect)){
			// Leaves the trip details and shows the date list again.
			mInfoGroup.setVisibility(View.GONE);
			mTrackingListView.setVisibility(View.VISIBLE);
			mListSelectGroup.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Every call first runs loadingStop, so drawing the car or changing a highlight also cancels
	 * the loading time-out and closes the loading screen a second later. Mode 0 highlights the
	 * phone button and 1 the car button. 2 and 3 set the place or geofence highlight from its
	 * flag, and switch the other mode off when theirs is on. 100 clears all highlights and both
	 * modes for a track. Any other value, used as -1, only syncs the place and geofence
	 * highlights.
	 */
	private	void setTopGroup(int mode){
		Log.d("ljh", "sel  "+mode);
		loadingStop();
		switch(mode){
		case 0:
			m_mylocTxtBg.setBackgroundResource(R.drawable.rectangle_gradi_border_dark);
			m_carlocTxtBg.setBackgroundColor(Color.parseColor("#00000000"));
			m_prefs.getInt("apptheme", 0);
			break;
		case 1:
			m_carlocTxtBg.setBackgroundResource(R.drawable.rectangle_gradi_border_dark);
			m_mylocTxtBg.setBackgroundColor(Color.parseColor("#00000000"));
			m_prefs.getInt("apptheme", 0);
			break;
		case 2:
			
			if(m_poiSelect){
				m_poilocTxtBg.setBackgroundResource(R.drawable.rectangle_gradi_border_dark);
				m_geoSelect=false;
				m_geolocTxtBg.setBackgroundColor(Color.parseColor("#00000000"));
			}else{
				m_poilocTxtBg.setBackgroundColor(Color.parseColor("#00000000"));
			}	
			break;
		case 3:
			
			if(m_geoSelect){
				m_geolocTxtBg.setBackgroundResource(R.drawable.rectangle_gradi_border_dark);
				m_poilocTxtBg.setBackgroundColor(Color.parseColor("#00000000"));
				m_poiSelect=false;
			}else{
				m_geolocTxtBg.setBackgroundColor(Color.parseColor("#00000000"));
			}
			break;
		case 100:					// 트레킹 그리는 중.
			m_carlocTxt.setTextColor(Color.parseColor("#ffffff"));
			m_mylocTxt.setTextColor(Color.parseColor("#ffffff"));
			m_poiBtn.setTextColor(Color.parseColor("#ffffff"));
			m_geoBtn.setTextColor(Color.parseColor("#ffffff"));
			m_carlocTxtBg.setBackgroundColor(Color.parseColor("#00000000"));
			m_mylocTxtBg.setBackgroundColor(Color.parseColor("#00000000"));
			m_poilocTxtBg.setBackgroundColor(Color.parseColor("#00000000"));
			m_geolocTxtBg.setBackgroundColor(Color.parseColor("#00000000"));
			m_poiSelect=false;
			m_geoSelect=false;
			break;
		default:
			if(m_geoSelect){
				m_geolocTxtBg.setBackgroundResource(R.drawable.rectangle_gradi_border_dark);
			}else{
				m_geolocTxtBg.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if(m_poiSelect){
				m_poilocTxtBg.setBackgroundResource(R.drawable.rectangle_gradi_border_dark);
			}else{
				m_poilocTxtBg.setBackgroundColor(Color.parseColor("#00000000"));
			}
			break;
		}
	}
	
	/**
	 * Removes only markers tagged above 499 (the track's start and end) and all lines, so the car
	 * marker and other markers stay; circles are left as they are. Each place becomes a blue pin
	 * tagged 100 plus its list index, so the third place gets 102.
	 */
	private	void drawPoi(){
		MapPOIItem[]		itemArr = m_mapView.getPOIItems();
		if(itemArr.length>0){
			for(int i=0; i<itemArr.length; i++){
				Log.d("ljh", "tag  "+itemArr[i].getTag());
				if(itemArr[i].getTag()>499)m_mapView.removePOIItem(itemArr[i]);
			}
		}
		m_mapView.removeAllPolylines();
		
		if(m_poiList!=null){
			if(m_poiList.size()>0){
				for(int i=0; i<m_poiList.size(); i++){
					MapPOIItem poiItem = new MapPOIItem();
					poiItem.setItemName(m_poiList.get(i).getName());
					poiItem.setTag(100+i);
					poiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(m_poiList.get(i).getLati(), m_poiList.get(i).getLongi()));
					poiItem.setMarkerType(MapPOIItem.MarkerType.BluePin);
					poiItem.setShowDisclosureButtonOnCalloutBalloon(false);
					poiItem.setCustomImageAutoscale(false);
					m_mapView.addPOIItem(poiItem);
				}
			}
		}
	}
	
	/**
	 * Starts from an empty map, redraws geofences only if that mode is on, and always adds the car
	 * marker last.
	 */
	private	void redrawPoi(){
		m_mapView.removeAllPOIItems();
		m_mapView.removeAllCircles();
		m_mapView.removeAllPolylines();
		if(m_geoSelect)drawGeo();
		drawCar();
	}
	
	/**
	 * Same removal rule as drawPoi. Each geofence gets a red pin tagged 200 plus its index and a
	 * circle tagged 300 plus its index. The circle radius is limit times 1000, so limit 2 gives
	 * 2000, drawn as a half-transparent red edge over a faint red fill.
	 */
	private	void drawGeo(){
		MapPOIItem[]		itemArr = m_mapView.getPOIItems();
		if(itemArr.length>0){
			for(int i=0; i<itemArr.length; i++){
				if(itemArr[i].getTag()>499)m_mapView.removePOIItem(itemArr[i]);
			}
		}
		m_mapView.removeAllPolylines();
		
		if(m_geoList!=null){
			if(m_geoList.size()>0){
				for(int i=0; i<m_geoList.size(); i++){
					MapPOIItem poiItem = new MapPOIItem();
					poiItem.setItemName(m_geoList.get(i).getName());
					poiItem.setTag(200+i);
					poiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(m_geoList.get(i).getLati(), m_geoList.get(i).getLongi()));
					poiItem.setMarkerType(MapPOIItem.MarkerType.RedPin);
					poiItem.setShowDisclosureButtonOnCalloutBalloon(false);
					poiItem.setCustomImageAutoscale(false);
					
					MapCircle mapCircle = new MapCircle(MapPoint.mapPointWithGeoCoord(m_geoList.get(i).getLati(), m_geoList.get(i).getLongi()),
					        m_geoList.get(i).getLimit() * 1000, Color.argb(128,255,0,0), Color.argb(16,255,0,0));
					mapCircle.setTag(300 + i);
					m_mapView.addCircle(mapCircle);
					m_mapView.addPOIItem(poiItem);
					
				}
			}
		}
	}
	
	/**
	 * Clears the map, redraws places if that mode is on, then adds the car marker.
	 */
	private	void redrawGeo(){
		m_mapView.removeAllPOIItems();
		m_mapView.removeAllCircles();
		m_mapView.removeAllPolylines();
		if(m_poiSelect)drawPoi();
		drawCar();
	}
	
	/**
	 * Builds the car marker at x and y with tag 0, so touching its balloon never offers deletion.
	 * Example: counter 3, speed 100 and a unit other than km give 100 / 1.609344 = 62.1, cut to
	 * 62. The label then reads 3, the speed text and 62 Mph, and the counter becomes 4.
	 */
	private	void drawCar(){
		MapPOIItem poiItem = new MapPOIItem();
		if(m_speedUnit!=null){
			if(m_speedUnit.equals("km")){
				String speed = Integer.toString(m_currentSpeed);
				poiItem.setItemName(Integer.toString(m_myCarPointNum)+" : "+getString(R.string.speed_txt)+" "+speed+" km/h");
			}else{
				String speed = Integer.toString((int) (m_currentSpeed/1.609344));
				poiItem.setItemName(Integer.toString(m_myCarPointNum)+" : "+getString(R.string.speed_txt)+" "+speed+" Mph");
			}
			m_myCarPointNum++;
		}else{
			poiItem.setItemName("Here is My Car");
		}
		poiItem.setUserObject(String.format("item%d", 2));
		poiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(x, y));
		poiItem.setTag(0);
		poiItem.setShowDisclosureButtonOnCalloutBalloon(false);
		// The pin colour follows gps_fix as in the handler's code 1. Each branch also calls
		// setTopGroup(1), which stops any loading.
		if(gps_fix==0){
			setTopGroup(1);
			try { 
				poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
				poiItem.setCustomImageResourceId(R.drawable.pin_blue);
				poiItem.setCustomImageAutoscale(false);
				poiItem.setCustomImageAnchor(0.5f, 1.0f);
			}catch(Exception e) { 
				e.printStackTrace(); 
			}
		}else if(gps_fix==1){
			setTopGroup(1);
			poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
			poiItem.setCustomImageResourceId(R.drawable.pin_yellow);
			poiItem.setCustomImageAutoscale(false);
			poiItem.setCustomImageAnchor(0.5f, 1.0f);
		}else{
			setTopGroup(1);
			poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
			poiItem.setCustomImageResourceId(R.drawable.pin_red);
			poiItem.setCustomImageAutoscale(false);
			poiItem.setCustomImageAnchor(0.5f, 1.0f);
		}
		poiItem.setCustomImageAnchorPointOffset(new MapPOIItem.ImageOffset(0, 0));	
		poiItem.setDraggable(false);
		m_mapView.addPOIItem(poiItem);
	}
	
	/**
	 * Removes track lines, unselects the tracking button and stops the map following the phone.
	 */
	private	void stopTracking(){
		m_mapView.removeAllPolylines();
		m_trackingBtn.setSelected(false);
		try { 
			m_mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
		}catch(Exception e) { 
			e.printStackTrace(); 
		}
	}

	/**
	 * Runs one second later on the main thread. It marks the phone view active, frees gpsCarInt
	 * for the next tap and sets gps_fix to 3.
	 */
	public	void setImageCon(){
		new Handler().postDelayed(new Runnable(){ 
			public void run(){ 
				setTopGroup(0);
				m_bGpsCarLoc=false;
				m_bGpsMyLoc=true;
				gpsCarInt=0;
				gps_fix = 3;
			}	
		}, 1000); 	
	}

	/**
	 * Looks up the address of the map centre ten seconds later, but only if no button work is
	 * pending at that moment. initAddr2 does the same after three seconds following a car load.
	 */
	private	void initAddr(){
		Handler	initHandler = null;
		initHandler = new Handler(){ 
			public void handleMessage(Message msg){   
				if(gpsCarInt==0){
					setAddr();
				}
			}
		};
		initHandler.sendEmptyMessageDelayed(0, 10000);
	}
	
	private	void initAddr2(){
		Handler	initHandler2 = null;
		initHandler2 = new Handler(){ 
			public void handleMessage(Message msg){   
				if(gpsCarInt==0){
					setAddr();
				}
			}
		};
		initHandler2.sendEmptyMessageDelayed(0, 3000);
	}
	
	/**
	 * The lookup runs only while mainMenu.nowInt is 4, the value this screen's onResume sets. The
	 * answer arrives in onReverseGeoCoderFoundAddress or in the failure callback.
	 */
	public	void setAddr(){
		if(mainMenu.nowInt==4){
			m_reverseGeoCoder = new MapReverseGeoCoder("YOUR_DAUM_MAP_API_KEY", m_mapView.getMapCenterPoint(), tabGpsDark.this, tabGpsDark.this);
			m_reverseGeoCoder.startFindingAddress();
		}
	}
	
    /**
     * Posts the 30 second time-out before opening the loading screen. A handled reply calls
     * loadingStop, which withdraws the time-out; without a reply, the time-out ends the load.
     */
    public void loadingStart(){
    	Log.d("ljh", "tabgpsdark loadingStart");
    	mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
    	Intent intent = new Intent(this, loadingAct_remote.class);
		startActivity(intent);
    }
    
    /**
     * Withdraws the time-out and, through initFinish, closes the loading screen one second later.
     */
    public void loadingStop(){
    	mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
    	initFinish();
    }
    
    /**
     * The new Handler binds to the calling thread's looper, so this must run on the main thread,
     * as its callers do. During the one second delay loading_Check stays true, so a tab touch
     * cannot start a new load.
     */
    private void initFinish(){
    	Handler initLHandler = null;
		initLHandler = new Handler(){ 
			public void handleMessage(Message msg){   
	    		loadingAct_remote.finishAct();
				loading_Check=false;
			}
		};
		initLHandler.sendEmptyMessageDelayed(0, 1000); 	
    }
	
	/**
	 * Reloads everything without the loading screen and without setting loading_Check. mHandler
	 * calls it only after a delete, and only while no load is running.
	 */
	private	void refreshMap(){
		BackThread backThread = new BackThread();
		backThread.setDaemon(true);
		backThread.start();
	}
	
	/**
	 * Runs on a worker thread. It posts the stored member and car identifiers, plus the authcode
	 * passed through des.decrypt keyed by the stored macaddress value, and reads the whole body as
	 * one string before handing parsing to the main thread. A failed connection leaves is null, so
	 * the read throws and the result becomes "11", which the main-thread parse rejects as -3.
	 */
	public	void getData(String carseq, String api_url){
		String result = "";
		HttpClient client = null;
		
		SharedPreferences	prefs	    = getSharedPreferences("profile", Context.MODE_PRIVATE);
		DescryptDES des = new DescryptDES(prefs.getString("macaddress", ""));
		InputStream is;
		ArrayList<NameValuePair> params= new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("authcode", des.decrypt(prefs.getString("authcode", ""))));
		params.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		params.add(new BasicNameValuePair("car_seq", carseq));
		params.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		params.add(new BasicNameValuePair("device_type", "A"));
		
		try{
			HttpParams httpParams = new BasicHttpParams();
			// Connect and read time-outs both come from the httpTimeOut string resource, in
			// milliseconds. A non-numeric value throws and is handled like a failed connection.
			HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			client = new DefaultHttpClient(httpParams);
			HttpPost request = new HttpPost(api_url);
			request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();		
		}catch(Exception e) { 
			is=null;
			Log.e("log_tag", "Error in http connection "+e.toString());
		}
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;			
			// Lines are joined without separators; the JSON parse does not need them.
			while((line = reader.readLine()) != null){
				sb.append(line);
			}
			is.close(); 
			result=sb.toString();
		} catch(Exception e) { 
			result="11";
			Log.e("log_tag", "Error converting result "+e.toString());
		} finally {
			try{
				if(is!=null)is.close();
			}catch(Exception e){
				Log.e("log_tag", "Error closing stream "+e.toString());
			}
			// The client is shut down whether or not reading succeeded.
			if(client!=null)client.getConnectionManager().shutdown();
		}
		
		Log.d("ljh", "result "+result);
		
		// The map, the place lists and the tracking list belong to the main thread, so the answer
		// is applied there.
		final String response = result;
		runOnUiThread(new Runnable(){ public void run(){
		String result = response;
		int	jArray_poi_length = 0, jArray_geo_length = 0;
		JSONObject jArray;
		try{	
			// The map and both lists are cleared before parsing. A reply with no places or
			// geofences therefore leaves them empty. A reply that fails to parse leaves the map
			// blank, unless the -3 handler puts back the car from an earlier load.
			m_mapView.removeAllPOIItems();
			m_mapView.removeAllCircles();
			if(m_poiList!=null)m_poiList.clear();
			if(m_geoList!=null)m_geoList.clear();
			jArray = new JSONObject(result);
			// poi_cnt and geofence_cnt must be present; a missing key throws and ends in -3.
			jArray_poi_length = jArray.getInt("poi_cnt");
			if(jArray_poi_length>0){
				parsePOI(result);
			}
			jArray_geo_length = jArray.getInt("geofence_cnt");
			if(jArray_geo_length>0){
				parseGeoFence(result);
			}
			// Only the full load (BackThread) rebuilds the date list. Replies to BackThread2's URL
			// leave mTrackList as it was.
			if(!api_url.equals(getResources().getString(R.string.gpsurl2))){
				if(jArray.has("track_data")){
					if(mTrackList!=null&&mTrackList.size()>0){
						mTrackList.clear();
					}else{
						mTrackList = new ArrayList<TrackingDateData>();
					}
					JSONArray jTrack;				
					if(jArray.has("track_data")){
						String jTrack_data = jArray.getString("track_data");
						jTrack = new JSONArray(jTrack_data);
						Log.d("ljh", "A"+jTrack.length());
						TrackingDateData newDate = new TrackingDateData();
						try{	
							// Each row keeps its reportTime for the new-style track request. A
							// normal row shows its date heading (the first 10 characters) only
							// when it differs from the previous row's; "-" makes the adapter hide
							// the heading. The row text is startTime and endTime from character 11
							// on, joined by " ~ ".
							for(int i=0; i<jTrack.length(); i++){						
								TrackingDateData mTrackingDate = new TrackingDateData();
								JSONObject object = jTrack.getJSONObject(i);
								mTrackingDate.setReportDate(object.getString("reportTime"));
								if(!object.getString("reportTime").equals("-1")){
									if(i==0)mTrackingDate.setIndexDate(object.getString("reportTime").substring(0, 10));
									if(i!=0){
										JSONObject object2 = jTrack.getJSONObject(i-1);
										String temp = object.getString("reportTime").substring(0, 10);
										String temp2 = object2.getString("reportTime").substring(0, 10);
										if(temp.equals(temp2))mTrackingDate.setIndexDate("-");
										else mTrackingDate.setIndexDate(temp);
									}
									mTrackingDate.setStartDate(object.getString("startTime"));
									mTrackingDate.setEndDate(object.getString("endTime"));
									
									String temp = object.getString("startTime");
									String tempst =temp.substring(11, temp.length());
									String tempe = object.getString("endTime");
									tempe=tempe.substring(11, tempe.length());
									mTrackingDate.setDisplayDate(tempst+" ~ "+tempe);								
									mTrackList.add(mTrackingDate);
								}else{
									// A reportTime of "-1" adds seven date-only rows, for today
									// and the six days before, with "-" in the other fields. Each
									// such entry adds its own seven rows.
									for(int j=0; j<7; j++){
										// The largest offset, 86,400,000 ms times 6 = 518,400,000,
										// stays within int range.
										Date dt = new Date(System.currentTimeMillis()-(1000*60*60*24)*j); 
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
										String getTime = sdf.format(dt);
										Log.d("ljh", "getTime  "+getTime);
										TrackingDateData 	newData = new TrackingDateData();
										newData.setIndexDate("-");
										newData.setStartDate("-");
										newData.setEndDate("-");
										newData.setDisplayDate(getTime); 
										mTrackList.add(newData);
									}
								}
							}
						}catch(Exception e) { 
							e.printStackTrace(); 
						}
					}
				}else{
					Log.d("ljh", "nodata  ");
					if(mTrackList!=null&&mTrackList.size()>0){
						mTrackList.clear();
					}else{
						mTrackList = new ArrayList<TrackingDateData>();
					}
					// device_version must have at least nine characters here. If the ninth is
					// neither A nor S, seven date-only rows are offered. If it is A or S, rows are
					// offered only for versions starting with WT; otherwise the list stays empty
					// and setSpinner shows the no-tracking panel.
					String devver = m_prefs.getString("device_version", "");
					if(!devver.substring(8, 9).equals("A") && !devver.substring(8, 9).equals("S")){
						TrackingDateData newDate = new TrackingDateData();
						for(int i=0; i<7; i++){
							Date dt = new Date(System.currentTimeMillis()-(1000*60*60*24)*i); 
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
							String getTime = sdf.format(dt);
							Log.d("ljh", "getTime  "+getTime);
							TrackingDateData 	newData = new TrackingDateData();
							newData.setIndexDate("-");
							newData.setStartDate("-");
							newData.setEndDate("-");
							newData.setDisplayDate(getTime); 
							mTrackList.add(newData);
						}
					}else if(devver.startsWith("WT")){
						TrackingDateData newDate = new TrackingDateData();
						for(int i=0; i<7; i++){
							Date dt = new Date(System.currentTimeMillis()-(1000*60*60*24)*i); 
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
							String getTime = sdf.format(dt);
							Log.d("ljh", "getTime  "+getTime);
							TrackingDateData 	newData = new TrackingDateData();
							newData.setIndexDate("-");
							newData.setStartDate("-");
							newData.setEndDate("-");
							newData.setDisplayDate(getTime); 
							mTrackList.add(newData);
						}
					}
				}
			}

			// Result 1 stores the car position (also as the last known car position), the fix
			// state and the optional speed, then posts 1. -2 and -1 post their own codes. Any
			// other value posts nothing, so the loading screen waits for the 30 second time-out.
			switch(jArray.getInt("result")){
			case	1:
				x = jArray.getDouble("x");
				y = jArray.getDouble("y");
				m_lastCarx = x;
				m_lastCary = y;
				gps_fix		  = jArray.getInt("gps_fix");
				try {
					if(jArray.has("speed")){
						m_currentSpeed = jArray.getInt("speed");
						m_speedUnit = jArray.getString("speed_unit");
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
				// The message is handled after this runnable returns, on the same main thread, so
				// every field above is set by then.
				mHandler.sendEmptyMessage(1);
				break;
			case	-2:
				mHandler.sendEmptyMessage(-2);
				break;
			case	-1:
				Message = jArray.getString("msg");					
				mHandler.sendEmptyMessage(-1);
				break;
			}
						
		}catch(JSONException e){
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
		}});
	}
	
	/**
	 * Rebuilds m_poiList from poi_data, which may arrive either as a JSON array or as a string
	 * holding one. A bad entry stops the loop and keeps the entries before it. Places are drawn
	 * only if place mode is on.
	 */
	private	void parsePOI(String result){
		try{
			JSONObject jArray = new JSONObject(result);
			JSONArray	jTemp;
			JSONObject temp;
			if(m_poiList!=null)m_poiList.clear();
			m_poiList		= new ArrayList<POIData>();
			jTemp = new JSONArray(jArray.getString("poi_data"));	
			for(int i=0; i<jTemp.length(); i++){
				temp = jTemp.getJSONObject(i);
				m_poiList.add(new POIData(
						temp.getInt("seq"), 
						temp.getString("name"), 
						temp.getString("addr"), 
						temp.getDouble("lati"),
						temp.getDouble("longi"),
						temp.getString("in"),
						temp.getString("out"),
						temp.getInt("sort")
				));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		if(m_poiSelect)drawPoi();
	}
	
	/**
	 * Works like parsePOI for geofence_data, whose entries also carry the limit used as circle
	 * radius. Old circles are removed first.
	 */
	private	void parseGeoFence(String result){
		m_mapView.removeAllCircles();
		try{
			JSONObject jArray = new JSONObject(result);
			JSONArray	jTemp;
			JSONObject	temp;
			if(m_geoList!=null)m_geoList.clear();
			m_geoList = new ArrayList<GeofenceData>();
			jTemp = new JSONArray(jArray.getString("geofence_data"));	
			for(int i=0; i<jTemp.length(); i++){
				temp = jTemp.getJSONObject(i);
				m_geoList.add(new GeofenceData(
						temp.getInt("seq"), 
						temp.getString("name"), 
						temp.getString("addr"),
						temp.getDouble("lati"),
						temp.getDouble("longi"),
						temp.getString("in"), 
						temp.getString("out"), 
						temp.getInt("limit"),
						temp.getInt("sort")	
				));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		if(m_geoSelect)drawGeo();
	}
	
	/**
	 * Registers the heading listener at game rate and sets the static counters of the other
	 * screens listed below to 0.
	 */
	@Override
    public void onResume() {
        super.onResume();
        
    	try {
    		m_sensorManager.registerListener(mListener, m_accelerometer, SensorManager.SENSOR_DELAY_GAME);
				myCarSettingDark.resumeInt			= 0;
				moneyBookDark.i					= 0;
				carFuncSettingDark.resumeInt			= 0;
				tabRemote.i						= 0;
				CarStatusActivity.resumeInt			= 0;
				CarStatusDark.resumeInt				= 0;
				tabPremiumAlerts.resumeInt			= 0;	
		} catch (Exception e) {
			e.printStackTrace();
		}
	
    	// The first resume after a track has been opened clears m_bDriving and returns here
    	// without reloading the car.
    	if(m_bDriving){
    		m_bDriving = false;
    		return;
    	}

    	// resumeInt 0 loads as on first display. With 1, a touch listener on the tab at child
    	// index 3 starts a full reload on a press while this screen is current and nothing is
    	// loading. The listener returns false, so the tab host still handles the touch. With 2,
    	// nothing is loaded. Demo mode shows the fixed marker in both the 0 and 1 cases.
    	TabWidget widget = ((TabActivity) getParent()).getTabHost().getTabWidget();		
		View tab = widget.getChildAt(3);
		Log.d("ljh", "onresume  "+resumeInt);
		if(resumeInt==0){
			if(m_prefs.getInt("demos", 1)!=1){
				onMapViewInitialized(m_mapView);
			}else{
				setDefaultLocation(m_mapView);
			}
		}else if(resumeInt==1){
			if(m_prefs.getInt("demos", 1)!=1){
				tab.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==(MotionEvent.ACTION_DOWN)){
							if(mainMenu.nowInt==4){
								if(!loading_Check){
									loading_Check=true;
									Log.d("ljh", "loadingStart 111");
									loadingStart();
									BackThread backThread = new BackThread();
									backThread.setDaemon(true);
									backThread.start();	
								}
							}
						}
						return false;
					}
				});
			}else{
				setDefaultLocation(m_mapView);
			}
		}
		// Marks this screen as current for setAddr and the tab touch listener, then reapplies the
		// fonts.
		mainMenu.nowInt = 4;
		setFont();
	}
	
    /**
     * Stops heading updates while the screen is hidden and stores false under gomap.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 나침반
        m_sensorManager.unregisterListener(mListener);
        
        SharedPreferences.Editor editor = m_prefs.edit();
    	editor.putBoolean("gomap", false);
    	editor.apply();
    }

    /**
     * Withdraws the time-out and schedules the loading screen to close.
     */
    @Override
    public void onDestroy() {
        loadingStop();
        super.onDestroy();
    }
    
	 /**
	  * Demo view: clears markers and circles, puts a blue car pin at a fixed coordinate and fits
	  * the map to it. Because x and y are overwritten, later car redraws also use this point.
	  */
	 private void setDefaultLocation(MapView m_mapView2){
		m_mapView.removeAllPOIItems();
		m_mapView.removeAllCircles();
		x = 37.575869;
		y = 126.976859;

		try { 
			m_mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
		}catch(Exception e) { 
			e.printStackTrace(); 
		}
	
		MapPOIItem poiItem = new MapPOIItem();
		poiItem.setItemName("Here is My Car");
		poiItem.setUserObject(String.format("item%d", 2));
		poiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(x, y));
		poiItem.setTag(0);
		poiItem.setShowAnimationType(MapPOIItem.ShowAnimationType.DropFromHeaven);
		poiItem.setShowDisclosureButtonOnCalloutBalloon(false);
	
		// setTopGroup(1) highlights the car button and also stops any loading.
		setTopGroup(1);
		poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
		poiItem.setCustomImageResourceId(R.drawable.pin_blue);
		poiItem.setCustomImageAutoscale(false);
		poiItem.setCustomImageAnchor(0.5f, 1.0f);
	
		poiItem.setCustomImageAnchorPointOffset(new MapPOIItem.ImageOffset(0, 0));	 
		poiItem.setDraggable(false);
		m_mapView.addPOIItem(poiItem);
	
		MapPoint[] mapPointArr = {MapPoint.mapPointWithGeoCoord(x, y)};
		m_mapView.fitMapViewAreaToShowMapPoints(mapPointArr);
	}
	
	/**
	 * Reloads both typefaces from assets on every resume; only the regular one is applied.
	 */
	private	void setFont(){
		Typeface RobotoB = null;
		Typeface RobotoR = null;
		RobotoR = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Regular.otf");
		RobotoB = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Bold.otf");
		
		
		m_carlocTxt.setTypeface(RobotoR);
		m_mylocTxt.setTypeface(RobotoR);
		m_poiBtn.setTypeface(RobotoR);
		m_geoBtn.setTypeface(RobotoR);
		m_trackingDateBtn.setTypeface(RobotoR);
		m_distanceTxt.setTypeface(RobotoR);
		m_meterTxt.setTypeface(RobotoR);
		m_radianTxt.setTypeface(RobotoR);
	}
	
	/**
	 * Opens the add popup with the pressed coordinate and the number of places and geofences, 0
	 * when a list is still null. onActivityResult ignores request 500, so the map is not refreshed
	 * from here.
	 */
	private	void setAddon(double lati, double longi){
		Log.d("ljh", "setAddon");
		Intent bleIntent;
		bleIntent		= new Intent(getApplicationContext(), gpsPopupDark.class);
		bleIntent.putExtra("lati", lati);
		bleIntent.putExtra("longi", longi);
		if(m_poiList==null)bleIntent.putExtra("poi_cnt", 0);
		else bleIntent.putExtra("poi_cnt", m_poiList.size());
		if(m_geoList==null)bleIntent.putExtra("geo_cnt", 0);
		else bleIntent.putExtra("geo_cnt", m_geoList.size());
		startActivityForResult(bleIntent, 500);
	}
	
	/**
	 * Created with the activity on the main thread, so worker results are handled there. Codes: 1
	 * car position, 2 delete done, 200 and 400 new and old tracks, -1 server message, -2 session
	 * rejected, -3 server or parse error, -100 loading time-out, -300 no track. Whatever the code,
	 * resumeInt ends as 1 and gpsCarInt as 0.
	 */
	Handler mHandler = new Handler(){
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		// Session rejected: shows the message, opens the login screen and finishes this one.
    		case	-2:
    			loadingStop();
        		Toast.makeText(tabGpsDark.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
    			Intent intent = new Intent(tabGpsDark.this, loginDark.class);
        		startActivity(intent);
        		finish();
				break;
			case	-3:
				loadingStop();
				Toast.makeText(tabGpsDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
				// Runs only after an earlier successful load, so m_lastCarx and m_lastCary are
				// set. getData may have cleared the map, so the last car marker is put back.
				if(reViewInt==1){
					MapPOIItem poiItem = new MapPOIItem();
					if(gps_fix==0){
						setTopGroup(1);
						poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
						poiItem.setCustomImageResourceId(R.drawable.pin_blue);
						poiItem.setCustomImageAutoscale(false);
						poiItem.setCustomImageAnchor(0.5f, 1.0f);
					}else if(gps_fix==1){
						setTopGroup(1);
						m_carlocTxt.setTextColor(0xffffffff);
						poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
						poiItem.setCustomImageResourceId(R.drawable.pin_yellow);
						poiItem.setCustomImageAutoscale(false);
						poiItem.setCustomImageAnchor(0.5f, 1.0f);
					}else{
						setTopGroup(1);
						m_carlocTxt.setTextColor(0xffffffff);
						poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
						poiItem.setCustomImageResourceId(R.drawable.pin_red);
						poiItem.setCustomImageAutoscale(false);
						poiItem.setCustomImageAnchor(0.5f, 1.0f);
					}
					poiItem.setItemName("Here is My Car");
					poiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(m_lastCarx, m_lastCary));
					poiItem.setTag(0);
					poiItem.setDraggable(false);
					m_mapView.addPOIItem(poiItem);
				}
				break;
			// Time-out reached without a handled reply; loading simply ends.
			case	-100:
				mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
				loadingStop();
				break;
			// Shows the server message in the alert screen, puts back the last car marker as -3
			// does, and clears both view flags.
			case	-1:
				loadingStop();
				Bundle bun = new Bundle();
				bun.putString("msg", Message);
				Intent intent2 = new Intent(tabGpsDark.this, returnAlertDark.class);
				intent2.putExtras(bun);
				startActivity(intent2);
				if(reViewInt==1){
					MapPOIItem poiItem = new MapPOIItem();
					if(gps_fix==0){
						setTopGroup(1);
						poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
						poiItem.setCustomImageResourceId(R.drawable.pin_blue);
						poiItem.setCustomImageAutoscale(false);
						poiItem.setCustomImageAnchor(0.5f, 1.0f);
					}else if(gps_fix==1){
						setTopGroup(1);
						poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
						poiItem.setCustomImageResourceId(R.drawable.pin_yellow);
						poiItem.setCustomImageAutoscale(false);
						poiItem.setCustomImageAnchor(0.5f, 1.0f);
					}else{
						setTopGroup(1);
						poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
						poiItem.setCustomImageResourceId(R.drawable.pin_red);
						poiItem.setCustomImageAutoscale(false);
						poiItem.setCustomImageAnchor(0.5f, 1.0f);
					}
					poiItem.setItemName("Here is My Car");
					poiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(m_lastCarx, m_lastCary));
					poiItem.setTag(0);
					poiItem.setDraggable(false);
					m_mapView.addPOIItem(poiItem);
				}
				m_bGpsMyLoc=false;
				m_bGpsCarLoc=false;
				break;
			// Full redraw for a new position. It clears every overlay and stops following the
			// phone. It builds the car marker as drawCar does, but dropping in with animation, and
			// fits the map to it. It then builds the share text, looks up the address three
			// seconds later and refreshes the date list.
			case	1:
				loadingStop();
				reViewInt=1;
				m_bGpsCarLoc=true;
				m_bGpsMyLoc=false;
				m_mapView.removeAllPOIItems();
				m_mapView.removeAllCircles();
				m_mapView.removeAllPolylines();
				setTopGroup(-1);
				try { 
					m_mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOff);
				}catch(Exception e) { 
					e.printStackTrace(); 
				}
				MapPOIItem poiItem = new MapPOIItem();
				if(m_speedUnit!=null){
					if(m_speedUnit.equals("km")){
						String speed = Integer.toString(m_currentSpeed);
						poiItem.setItemName(Integer.toString(m_myCarPointNum)+" : "+getString(R.string.speed_txt)+" "+speed+" km/h");
					}else{
						String speed = Integer.toString((int) (m_currentSpeed/1.609344));
						poiItem.setItemName(Integer.toString(m_myCarPointNum)+" : "+getString(R.string.speed_txt)+" "+speed+" Mph");
					}
					m_myCarPointNum++;
				}else{
					poiItem.setItemName("Here is My Car");
				}
				poiItem.setUserObject(String.format("item%d", 2));
				poiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(x, y));
				poiItem.setTag(0);
				poiItem.setShowAnimationType(MapPOIItem.ShowAnimationType.DropFromHeaven);
				poiItem.setShowDisclosureButtonOnCalloutBalloon(false);
				Log.d("ljh", "handler 1"+gps_fix);
				if(gps_fix==0){
					setTopGroup(1);
					poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
					poiItem.setCustomImageResourceId(R.drawable.pin_blue);
					poiItem.setCustomImageAutoscale(false);
					poiItem.setCustomImageAnchor(0.5f, 1.0f);
				}else if(gps_fix==1){
					setTopGroup(1);
					poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
					poiItem.setCustomImageResourceId(R.drawable.pin_yellow);
					poiItem.setCustomImageAutoscale(false);
					poiItem.setCustomImageAnchor(0.5f, 1.0f);
				}else{
					setTopGroup(1);
					poiItem.setMarkerType(MapPOIItem.MarkerType.CustomImage);
					poiItem.setCustomImageResourceId(R.drawable.pin_red);
					poiItem.setCustomImageAutoscale(false);
					poiItem.setCustomImageAnchor(0.5f, 1.0f);
				}
				poiItem.setCustomImageAnchorPointOffset(new MapPOIItem.ImageOffset(0, 0));	 
				poiItem.setDraggable(false);
				m_mapView.addPOIItem(poiItem);
				MapPoint[] mapPointArr = {MapPoint.mapPointWithGeoCoord(x, y)};
				m_mapView.fitMapViewAreaToShowMapPoints(mapPointArr);
				alertMessage2 = "[MAGICAR]\n"+getResources().getString(R.string.where2)+"\n"+getResources().getString(R.string.basicurl)+"/API/show_map.php?lat="+Double.toString(x)+"&lon="+Double.toString(y);
				initAddr2();
				setSpinner();
				break;
			case	2:
				Toast.makeText(tabGpsDark.this, getResources().getString(R.string.delcomplete), Toast.LENGTH_SHORT).show();
				// Reload after a delete, skipped while another load is running.
				if(!loading_Check)refreshMap();
				break;
			case	200:
				loadingStop();
				displayTracking();
				break;
			// No track data: a toast, then loading stops.
			case	-300:
				Toast.makeText(tabGpsDark.this, getResources().getString(R.string.no_tracking), Toast.LENGTH_SHORT).show();
				loadingStop();
				break;
			case	400:
				loadingStop();
				displayOldTracking();
				break;
    		}	
    		resumeInt=1;
    		gpsCarInt=0;
    	}
	};	
	
	/**
	 * Full load: position, places, geofences and the date list.
	 */
	class BackThread extends Thread{
		public void run(){
			Log.d("ljh", "tabgpsdark BackThread  load cbheck"+loading_Check);
			getData(m_prefs.getString("car_seq", ""), getResources().getString(R.string.gpsTesturl));
		}
	}
	
	/**
	 * Car-button load. getData skips the date list for this URL.
	 */
	class BackThread2 extends Thread{
		public void run(){
			Log.d("ljh", "BackThread2  load cbheck"+loading_Check);
			getData(m_prefs.getString("car_seq", ""), getResources().getString(R.string.gpsurl2));
		}
	}

	/**
	 * With rows, it hides the no-tracking panel and the trip details and binds a new adapter to
	 * the list. With a null or empty list, it shows the no-tracking panel.
	 */
	private	void setSpinner(){
		if(mTrackList!=null){
			if(mTrackList.size()>0){
				mNoTrackingGroup.setVisibility(View.GONE);
				mTrackingListView.setVisibility(View.VISIBLE);		
				mInfoGroup.setVisibility(View.GONE);
				mTrackingadapter = new trackingAdapter(getApplicationContext());
				mTrackingListView.setAdapter(mTrackingadapter);
				mTrackingadapter.notifyDataSetInvalidated();	
			}else{
				mNoTrackingGroup.setVisibility(View.VISIBLE);
				mTrackingListView.setVisibility(View.GONE);
			}
		}else{
			mNoTrackingGroup.setVisibility(View.VISIBLE);
			mTrackingListView.setVisibility(View.GONE);		
		}
	}
	
	/**
	 * Row views are cached in each row's tag, so recycled rows skip the lookups.
	 */
	class	Holder{
		ViewGroup	topGroup;
		TextView	indexDate;
		TextView	trackDate;
	}
	
	/**
	 * Reads mTrackList directly on every call, so rows show whatever the field holds when the list
	 * redraws.
	 */
	public	class	trackingAdapter extends BaseAdapter{
		Holder  holder;
		private LayoutInflater m_clInflater;

		public trackingAdapter(Context context){
			m_clInflater = LayoutInflater.from(context);
		}

		
		public int getCount() {
			return mTrackList.size();
		}

		@Override
		public Object getItem(int index) {
			return mTrackList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if(v==null){
					v = m_clInflater.inflate(R.layout.tabgps_track_list_dark, null);
					v.setTag(holder = new Holder());
					holder.topGroup = (ViewGroup) v.findViewById(R.id.topGroup);
					holder.indexDate = (TextView)v.findViewById(R.id.indexDate);
					holder.trackDate = (TextView)v.findViewById(R.id.trackDate);
			}else{
				holder = (Holder)v.getTag();
			}
			// A "-" index date hides the heading, so the date shows only on the first row of each
			// day.
			if(mTrackList.get(position).getIndexDate().equals("-")){
				holder.topGroup.setVisibility(View.GONE);
			}else{
				holder.topGroup.setVisibility(View.VISIBLE);
				holder.indexDate.setText(mTrackList.get(position).getIndexDate());
			}
			holder.trackDate.setText(mTrackList.get(position).getDisplayDate());
			return v;
		}
	}

	/**
	 * Versions starting with CM4S whose ninth character is A or S get the new-style track for the
	 * row's reportTime. All others get the older endpoint in mode 2, with the row's text as both
	 * start and end date. A CM4S version must therefore have at least nine characters.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long l_position) {
		String devver = m_prefs.getString("device_version", "");
		if(devver.startsWith("CM4S")){
			if(devver.substring(8, 9).equals("A") || devver.substring(8, 9).equals("S")){
				mTrackReportTime = mTrackList.get(position).getReportDate();
				mTrackingIdx = position;
				startTrack();
			}else{
				m_trackingMode = 2;
				m_startMonth = mTrackList.get(position).getDisplayDate();
				m_endMonth = mTrackList.get(position).getDisplayDate();
				startOldTrack();
			}
		}else{
			m_trackingMode = 2;
			m_startMonth = mTrackList.get(position).getDisplayDate();
			m_endMonth = mTrackList.get(position).getDisplayDate();
			startOldTrack();
		}
	}
	
	/**
	 * Only syncs the place and geofence highlights, which also stops loading.
	 */
	private	void	stopSideMenu(){
		setTopGroup(-1);
	}
	
	/**
	 * Shows the trip details for a new-style track and draws it. Start and end markers get tags
	 * 500 and 500 plus the last index. Each segment is a two-point line coloured by the speed at
	 * its first point. A single-point track gets both markers on the same spot and no lines.
	 */
	private	void displayTracking(){
		mInfoGroup.setVisibility(View.VISIBLE);
		mNoTrackingGroup.setVisibility(View.GONE);
		mTrackingListView.setVisibility(View.GONE);
		mListSelectGroup.setVisibility(View.VISIBLE);
		if(mTrackList!=null){
			mDrive_date.setText(getString(R.string.drive_date)+" "+mTrackList.get(mTrackingIdx).getDisplayDate());
		}
		m_mapView.removeAllPOIItems();
		m_mapView.removeAllPolylines();
		m_mapView.removeAllCircles();
		
		MapPolyline polyline = new MapPolyline();
		if(m_trackingList!=null)
			if(m_trackingList.size()>0){
				
				MapPOIItem poiItem = new MapPOIItem();
				poiItem.setItemName("시작");
				poiItem.setTag(500);
				poiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(m_trackingList.get(0).getLatitude(), m_trackingList.get(0).getLongitude()));
				poiItem.setMarkerType(MapPOIItem.MarkerType.BluePin);
				poiItem.setShowDisclosureButtonOnCalloutBalloon(false);
				poiItem.setCustomImageAutoscale(false);
				m_mapView.addPOIItem(poiItem);
				
				MapPOIItem poiItem2 = new MapPOIItem();
				poiItem2.setItemName("끝");
				poiItem2.setTag(500+m_trackingList.size()-1);
				poiItem2.setMapPoint(MapPoint.mapPointWithGeoCoord(m_trackingList.get(m_trackingList.size()-1).getLatitude(), m_trackingList.get(m_trackingList.size()-1).getLongitude()));
				poiItem2.setMarkerType(MapPOIItem.MarkerType.RedPin);
				poiItem2.setShowDisclosureButtonOnCalloutBalloon(false);
				poiItem2.setCustomImageAutoscale(false);
				m_mapView.addPOIItem(poiItem2);
				
				for(int i=0; i<m_trackingList.size()-1;i++){
					MapPolyline polyline2 = new MapPolyline();
					double 		x1 = m_trackingList.get(i).getLatitude();
					double 		y1 = m_trackingList.get(i).getLongitude();
					double 		x2 = m_trackingList.get(i+1).getLatitude();
					double 		y2 = m_trackingList.get(i+1).getLongitude();
					// Up to 30 is red, 31 to 70 green and above 70 blue, so a segment starting at
					// speed 50 is green.
					if(m_trackingList.get(i).getspeed()<=30){
						polyline2.setLineColor(Color.argb(255, 204, 0, 0));
					}else if(m_trackingList.get(i).getspeed()>30&&m_trackingList.get(i).getspeed()<=70){
						polyline2.setLineColor(Color.argb(255, 0, 204, 51));
					}else{
						polyline2.setLineColor(Color.argb(255, 0, 51, 255));
					}
					polyline2.addPoint(MapPoint.mapPointWithGeoCoord(x1, y1));
					polyline2.addPoint(MapPoint.mapPointWithGeoCoord(x2, y2));
					m_mapView.addPolyline(polyline2);
				}
				
				// The camera fits only the first and last points, with padding 300.
				polyline = new MapPolyline();
				polyline.addPoint(MapPoint.mapPointWithGeoCoord(m_trackingList.get(0).getLatitude(), m_trackingList.get(0).getLongitude()));
				polyline.addPoint(MapPoint.mapPointWithGeoCoord(m_trackingList.get(m_trackingList.size()-1).getLatitude(), m_trackingList.get(m_trackingList.size()-1).getLongitude()));
				
				MapPointBounds mapPointBounds = new MapPointBounds(polyline.getMapPoints());
				m_mapView.moveCamera(CameraUpdateFactory.newMapPointBounds(mapPointBounds, 300));
				
				
				mMaxSpeedValue.setText(" "+mMaxSpeed+" Km/h");
				mMaxDistanceValue.setText(" "+mMaxDistance);
				// oddmeter is hex text; "null" counts as 0, and 0 shows "--". Example: "1A" is 26,
				// shown as 26 Km.
				if (mGpsDistance.equals("null")) mGpsDistance ="0";
				int temp_real_distance = Integer.parseInt(mGpsDistance, 16);

				if(temp_real_distance==0){
					mReal_distance.setText(getString(R.string.real_distance)+" --");
				}else{
					mReal_distance.setText(getString(R.string.real_distance)+String.format(" %d ", temp_real_distance)+"Km");
				}
				mTotalDistanceValue.setText(" "+mTotalDistance);
				// A MIL value of "0" reads normal; anything else, including the no-info text,
				// reads broken. A fuel value of "0" shows "--".
				if(mMil.equals("0"))mMilValue.setText(" "+getString(R.string.mil_normal));
				else mMilValue.setText(" "+getString(R.string.mil_broken));
				if(mFuel.equals("0"))mFuelValue.setText("--");
				else mFuelValue.setText(" "+mFuel+"%");
				mAccelValue.setText(" "+mAcceleration);
				mDeaccelValue.setText(" "+mDecceleration);
				mTemperatureValue.setText(" "+mTemperature);
				// A TPMS value of 0 shows no information and hides the other wheels. Otherwise
				// each wheel is one two-digit hex pair, in the order front left, front right, rear
				// left, rear right. A leading character is dropped first when the text is longer
				// than 8. Example: "30313233" gives 48, 49, 50 and 51.
				if(mTpmsVal!=null&&mTpmsVal!="null")
				{
					if(Integer.parseInt(mTpmsVal)==0)
					{
						mFLeft.setText(getString(R.string.no_information));
						mFRight.setVisibility(View.GONE);
						mRLeft.setVisibility(View.GONE);
						mRRight.setVisibility(View.GONE);
						mTpmsFLeft.setVisibility(View.GONE);
						mTpmsFRight.setVisibility(View.GONE);
						mTpmsRLeft.setVisibility(View.GONE);
						mTpmsRRight.setVisibility(View.GONE);
					}else{
						mFLeft.setVisibility(View.VISIBLE);
						mFLeft.setText(getString(R.string.tpms_front_left));
						mFRight.setVisibility(View.VISIBLE);
						mRLeft.setVisibility(View.VISIBLE);
						mRRight.setVisibility(View.VISIBLE);
						mTpmsFLeft.setVisibility(View.VISIBLE);
						mTpmsFRight.setVisibility(View.VISIBLE);
						mTpmsRLeft.setVisibility(View.VISIBLE);
						mTpmsRRight.setVisibility(View.VISIBLE);
						if(mTpmsVal.length()>8)
						{
							mTpmsVal = mTpmsVal.substring(1,mTpmsVal.length());
							mTpmsFLeft.setText(" "+Integer.toString( Integer.parseInt(mTpmsVal.substring(0,2),16)));
							mTpmsFRight.setText(" "+Integer.toString( Integer.parseInt(mTpmsVal.substring(2,4),16)));
							mTpmsRLeft.setText(" "+Integer.toString( Integer.parseInt(mTpmsVal.substring(4,6),16)));
							mTpmsRRight.setText(" "+Integer.toString( Integer.parseInt(mTpmsVal.substring(6,8),16)));
						}
						else
						{
							mTpmsFLeft.setText(" "+Integer.toString( Integer.parseInt(mTpmsVal.substring(0,2),16)));
							mTpmsFRight.setText(" "+Integer.toString( Integer.parseInt(mTpmsVal.substring(2,4),16)));
							mTpmsRLeft.setText(" "+Integer.toString( Integer.parseInt(mTpmsVal.substring(4,6),16)));
							mTpmsRRight.setText(" "+Integer.toString( Integer.parseInt(mTpmsVal.substring(6,8),16)));
						}
					}
				}else{
					mFLeft.setText(getString(R.string.no_information));
					mFRight.setVisibility(View.GONE);
					mRLeft.setVisibility(View.GONE);
					mRRight.setVisibility(View.GONE);
					mTpmsFLeft.setVisibility(View.GONE);
					mTpmsFRight.setVisibility(View.GONE);
					mTpmsRLeft.setVisibility(View.GONE);
					mTpmsRRight.setVisibility(View.GONE);
				}
				
				// Both charts are rebuilt from the rpm and speed buckets each time a track is
				// shown.
				setPieChart();
				setSpeedPieChart();
			}
	}
	
	private	void startTrack(){
		// setTopGroup(100) clears all selections, and m_bDriving keeps the next resume from
		// reloading over the track.
		if(m_trackingList!=null&&m_trackingList.size()>0)m_trackingList.clear();
		setTopGroup(100);
		m_bDriving = true;
		// The list is created before the worker starts, so getTrack appends to an empty list.
		m_trackingList = new ArrayList<trackingData>();
		Log.d("ljh", "loadingStart 222");
		loadingStart();
		TrackThread tt = new TrackThread();
		tt.setDaemon(true);
		tt.start();
	}
	
	/**
	 * Worker for the new-style track request.
	 */
	class TrackThread extends Thread{
		public void run(){
			getTrack(m_prefs.getString("car_seq", ""), getResources().getString(R.string.new_trackingurl));
		}
	}
	
	/**
	 * Runs on the worker thread and sends the chosen row's report_time. It fills m_trackingList
	 * and the summary fields, then posts 200. It posts -300 when the server says -1 or the reply
	 * cannot be parsed. Other result values post nothing, leaving the time-out to end loading.
	 */
	public	void getTrack(String carseq, String url){
		String result = "";
		InputStream is;
		HttpClient client = null;
		SharedPreferences	prefs	    = getSharedPreferences("profile", Context.MODE_PRIVATE);
		DescryptDES des = new DescryptDES(prefs.getString("macaddress", ""));
		ArrayList<NameValuePair> params= new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("authcode", des.decrypt(prefs.getString("authcode", ""))));
		params.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		params.add(new BasicNameValuePair("car_seq", carseq));
		params.add(new BasicNameValuePair("report_time", mTrackReportTime));
		params.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		params.add(new BasicNameValuePair("device_type", "A"));
		
		try{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			client = new DefaultHttpClient(httpParams);
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();		
		}catch(Exception e) { 
			is=null;
			Log.e("log_tag", "Error in http connection "+e.toString());
		}
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;			
			while((line = reader.readLine()) != null){
				sb.append(line);
			}
			is.close(); 
			result=sb.toString();
		} catch(Exception e) { 
			// A failed connection or read leaves "11", which is not a JSON object. The parse below
			// then throws, and mHandler receives -300.
			result="11";
			Log.e("log_tag", "Error converting result "+e.toString());
		} finally {
			if(client!=null)client.getConnectionManager().shutdown();
		}
		
		try {
			JSONObject jArray = new JSONObject(result);
			switch(jArray.getInt("result")){
			case	1:
				JSONArray	jTemp;
				JSONObject	object;
				jTemp		= new JSONArray(jArray.getString("data"));
				int id=0;
				for(int i=0; i<jTemp.length(); i++){
					trackingData	trackData		= new trackingData();
					object	= jTemp.getJSONObject(i);
					// Only the last element of "data" carries the trip summary fields
					// total_distance, last_distance and tpms. Every element must still have lat,
					// long, total_distance, speed and regdate. Otherwise the JSONException stops
					// the parse and mHandler receives -300.
					if(i==jTemp.length()-1){
						// total_distance of the last element becomes mMaxDistance and
						// last_distance becomes mTotalDistance, each followed by " Km". When
						// absent, each becomes the no-info text.
						if(object.has("total_distance")){
							mMaxDistance = Integer.toString(object.getInt("total_distance"));
							mMaxDistance = mMaxDistance+" Km";
						}else{
							mMaxDistance = getString(R.string.no_info);
						}
						if(object.has("last_distance")){
							mTotalDistance = Integer.toString(object.getInt("last_distance"));
							mTotalDistance = mTotalDistance+" Km";
						}else{
							mTotalDistance = getString(R.string.no_info);
						}
						if(object.has("tpms")){
							mTpmsVal = object.getString("tpms");
						}
					}
					trackData.setID(id);
					trackData.setLatitude(object.getDouble("lat"));
					trackData.setLongitude(object.getDouble("long"));
					trackData.setdistance(object.getDouble("total_distance"));
					trackData.setspeed(object.getInt("speed"));
					trackData.setDate(object.getString("regdate"));
					
					m_trackingList.add(trackData);
					id++;
				}
				
				if(jArray.has("max_speed")){
					mMaxSpeed = Integer.toString(jArray.getInt("max_speed"));
				}else{
					mMaxSpeed = getString(R.string.no_info);
				}
				// Kept as raw text and parsed as hex in displayTracking; when absent it becomes
				// "0".
				if(jArray.has("oddmeter")){
					Log.d("ljh", "gps_distance  "+jArray.getString("oddmeter"));
					mGpsDistance = jArray.getString("oddmeter");
				}else{
					mGpsDistance = "0";
				}
				if(jArray.has("mil")){
					mMil = Integer.toString(jArray.getInt("mil"));
				}else{
					mMil = getString(R.string.no_info);
				}
				if(jArray.has("fuel")){
					// fuel arrives as hex text, so "64" becomes 100.
					mFuel = Integer.toString(Integer.parseInt(jArray.getString("fuel"),16));
				}else{
					mFuel = getString(R.string.no_info);
				}
				if(jArray.has("accelerate")){
					mAcceleration = Integer.toString(jArray.getInt("accelerate"));
				}else{
					mAcceleration = getString(R.string.no_info);
				}
				if(jArray.has("deceletation")){
					mDecceleration = Integer.toString(jArray.getInt("deceletation"));
				}else{
					mDecceleration = getString(R.string.no_info);
				}
				if(jArray.has("engine_temperature")){
					mTemperature = Integer.toString(jArray.getInt("engine_temperature"));
					mTemperature = mTemperature+" ℃";
				}else{
					mTemperature = getString(R.string.no_info);
				}
				// When rpm_interval_0 is present, all ten keys must be; a missing one throws and
				// ends in -300. Without it, the arrays keep their earlier values.
				if(jArray.has("rpm_interval_0"))
				{
					for(int i=0;i<10;i++)
					{
						String temp2 = (i<9)?"~"+Integer.toString(1000+i*500)+"rpm":"5000rpm~";
						rpmData[i] = (float) jArray.getInt("rpm_interval_"+Integer.toString(i));
						rpmValue[i] = temp2;
					}
				}
				// Same rule for the sixteen speed_interval keys.
				if(jArray.has("speed_interval_0"))
				{
					for(int i=0;i<16;i++)
					{
						String temp2 = (i<15)?"~"+Integer.toString(10+ i*10)+"km":"150km~";
						speedData[i] = (float) jArray.getInt("speed_interval_"+Integer.toString(i));
						speedValue[i] = temp2;
					}
				}
				
				// Posted after every field is written, so displayTracking, run by the handler,
				// sees the complete set.
				mHandler.sendEmptyMessage(200);
				break;
			case	-1:
				mHandler.sendEmptyMessage(-300);
				break;
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-300);
			e.printStackTrace();
		}
	}
	/**
	 * The date dialog returns mode, startDate and endDate, which onActivityResult reads under
	 * request 1000.
	 */
	private	 void setTrackingDlg(){
		Intent bleIntent;
		bleIntent		= new Intent(getApplicationContext(), selectTrackingDlgDark.class);
		startActivityForResult(bleIntent, 1000);
	}
	
	/**
	 * Only the first 20 places (tags 100 to 119) and the first 10 geofences (tags 200 to 209) can
	 * be deleted; any other tag does nothing.
	 */
	private	void startDelete(){
		Log.d("ljh", "tag  "+m_selectedTag);
		if(m_selectedTag>=100&&m_selectedTag<120){
			deletePOI(m_selectedTag);
		}else if(m_selectedTag>=200&&m_selectedTag<210){
			deleteGeofence(m_selectedTag);
		}
	}
	
	/**
	 * Request 100 with OK deletes the touched marker. Request 500 is ignored. Request 1000 with OK
	 * loads the older track for the chosen mode and dates. Cancelled results change nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ljh", "requestCode "+requestCode+" resultCode "+resultCode);
		
		switch(requestCode){
		case	100:
			if(resultCode==RESULT_OK)startDelete();
			break;
		case	500:
			break;
		case	1000:
			if(resultCode==RESULT_OK){
				m_trackingMode = data.getIntExtra("mode", 0);
				m_startMonth = data.getStringExtra("startDate");
				m_endMonth = data.getStringExtra("endDate");
				
				Log.d("ljh", "mode "+m_trackingMode+" m_startMonth "+m_startMonth+" m_endMonth "+m_endMonth);
				
				startOldTrack();
			}
			break;
		}
	}
	
	/**
	 * The worker reads m_selectedTag when it runs, not this argument.
	 */
	private	void deletePOI(int mode){
		DeletePOIthread dthd = new DeletePOIthread();
		dthd.setDaemon(true);
		dthd.start();
	}
	
	class	DeletePOIthread	extends Thread{
		public	void run(){
			startDeletePOI(m_selectedTag);
		}
	}
	
	/**
	 * Runs on a worker thread. The list index is the tag minus 100, so tag 103 is m_poiList index
	 * 3, and that place's seq, sort, position and name go to the delete URL. Result 1 posts 2,
	 * which shows a toast and reloads. -2 and -1 post their own codes, and a parse failure posts
	 * -3.
	 */
	public	void	startDeletePOI(int iSelect){
		SharedPreferences	prefs	    = getSharedPreferences("profile", Context.MODE_PRIVATE);
		int temp = iSelect-100;
		String result = "";
		DescryptDES des = new DescryptDES(prefs.getString("macaddress", ""));
		InputStream is;
		HttpClient client = null;
		ArrayList<NameValuePair> params= new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("authcode", des.decrypt(prefs.getString("authcode", ""))));
		params.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		params.add(new BasicNameValuePair("car_seq", prefs.getString("car_seq", "")));
		params.add(new BasicNameValuePair("seq", Integer.toString(m_poiList.get(temp).getSeq())));
		params.add(new BasicNameValuePair("sort", Integer.toString(m_poiList.get(temp).getSort())));
		params.add(new BasicNameValuePair("lat", Double.toString(m_poiList.get(temp).getLati())));
		params.add(new BasicNameValuePair("lng", Double.toString(m_poiList.get(temp).getLongi())));
		params.add(new BasicNameValuePair("name", m_poiList.get(temp).getName()));
		try{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			client = new DefaultHttpClient(httpParams);
			HttpPost request = new HttpPost(getResources().getString(R.string.poideleteurl));
			request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();		
			// Cleared only once the server has answered; a failed connection keeps the tag.
			m_selectedTag=0;
		}catch(Exception e) { 
			is=null;
			Log.e("log_tag", "Error in http connection "+e.toString());
		}
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;			
			while((line = reader.readLine()) != null){
				sb.append(line);
			}
			is.close(); 
			result=sb.toString();
		} catch(Exception e) { 
			result="11";
			Log.e("log_tag", "Error converting result "+e.toString());
		} finally {
			if(client!=null)client.getConnectionManager().shutdown();
		}
		try {
			JSONObject jArray = new JSONObject(result);
			Log.d("ljh", "startDeletePOI result  "+jArray.getInt("result"));
			switch(jArray.getInt("result")){
			case	1:
				mHandler.sendEmptyMessage(2);
				break;
			case	-2:
				mHandler.sendEmptyMessage(-2);
				break;
			case	-1:
				Message = jArray.getString("msg");					
				mHandler.sendEmptyMessage(-1);
				break;
			}
		}catch(JSONException e){
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}
	
	private	void deleteGeofence(int mode){

		DeleteGeothread dthd = new DeleteGeothread();
		dthd.setDaemon(true);
		dthd.start();
	}
	
	class	DeleteGeothread	extends Thread{
		public	void run(){
			startDeleteGeo(m_selectedTag);
		}
	}
	
	/**
	 * Same as startDeletePOI, but for geofences: the index is the tag minus 200, and the request
	 * goes to the geofence delete URL.
	 */
	public	void	startDeleteGeo(int iSelect){
		SharedPreferences	prefs	    = getSharedPreferences("profile", Context.MODE_PRIVATE);
		int temp = iSelect-200;
		String result = "";
		DescryptDES des = new DescryptDES(prefs.getString("macaddress", ""));
		InputStream is;
		HttpClient client = null;
		ArrayList<NameValuePair> params= new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("authcode", des.decrypt(prefs.getString("authcode", ""))));
		params.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		params.add(new BasicNameValuePair("car_seq", prefs.getString("car_seq", "")));
		params.add(new BasicNameValuePair("seq", Integer.toString(m_geoList.get(temp).getSeq())));
		params.add(new BasicNameValuePair("sort", Integer.toString(m_geoList.get(temp).getSort())));
		params.add(new BasicNameValuePair("lat", Double.toString(m_geoList.get(temp).getLati())));
		params.add(new BasicNameValuePair("lng", Double.toString(m_geoList.get(temp).getLongi())));
		params.add(new BasicNameValuePair("name", m_geoList.get(temp).getName()));
		try{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			client = new DefaultHttpClient(httpParams);
			HttpPost request = new HttpPost(getResources().getString(R.string.geodeleteurl));
			request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();		
			m_selectedTag=0;
		}catch(Exception e) { 
			is=null;
			Log.e("log_tag", "Error in http connection "+e.toString());
		}
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;			
			while((line = reader.readLine()) != null){
				sb.append(line);
			}
			is.close(); 
			result=sb.toString();
			Log.i("alertsDel ", result);
		} catch(Exception e) { 
			result="11";
			Log.e("log_tag", "Error converting result "+e.toString());
		} finally {
			if(client!=null)client.getConnectionManager().shutdown();
		}
		try {
			JSONObject jArray = new JSONObject(result);
			Log.d("ljh", "result  "+jArray.getInt("result"));
			switch(jArray.getInt("result")){
			case	1:
				mHandler.sendEmptyMessage(2);
				break;
			case	-2:
				mHandler.sendEmptyMessage(-2);
				break;
			case	-1:
				Message = jArray.getString("msg");					
				mHandler.sendEmptyMessage(-1);
				break;
			}
		}catch(JSONException e){
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}
	
	/**
	 * Like startTrack, but loads through the older endpoint with m_trackingMode and, for mode 2,
	 * the start and end dates.
	 */
	private	void startOldTrack(){
		if(m_trackingList!=null&&m_trackingList.size()>0)m_trackingList.clear();
		setTopGroup(100);
		m_bDriving = true;
		m_trackingList = new ArrayList<trackingData>();
		loadingStart();
		OldTrackThread ott = new OldTrackThread();
		ott.setDaemon(true);
		ott.start();
	}
	
	class OldTrackThread extends Thread{
		public void run(){
			getOldTrack(m_prefs.getString("car_seq", ""), getResources().getString(R.string.trackingurl));
		}
	}
	
	/**
	 * Worker-thread request for the older track format. search_mode is always sent, and the two
	 * dates only for mode 2. Elements need lat, long, distance, speed and regdate, and no summary
	 * is read. Success posts 400, while -1 and parse errors post -3.
	 */
	public	void getOldTrack(String carseq, String url){
		String result = "";
		InputStream is;
		HttpClient client = null;
		SharedPreferences	prefs	    = getSharedPreferences("profile", Context.MODE_PRIVATE);
		DescryptDES des = new DescryptDES(prefs.getString("macaddress", ""));
		ArrayList<NameValuePair> params= new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("authcode", des.decrypt(prefs.getString("authcode", ""))));
		params.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		params.add(new BasicNameValuePair("car_seq", carseq));
		params.add(new BasicNameValuePair("search_mode", Integer.toString(m_trackingMode)));
		
		if(m_trackingMode==2){
			params.add(new BasicNameValuePair("start_date", m_startMonth));
			params.add(new BasicNameValuePair("end_date", m_endMonth));
		}
		params.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		params.add(new BasicNameValuePair("device_type", "A"));
		
		try{
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			client = new DefaultHttpClient(httpParams);
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();		
		}catch(Exception e) { 
			is=null;
			Log.e("log_tag", "Error in http connection "+e.toString());
		}
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;			
			while((line = reader.readLine()) != null){
				sb.append(line);
			}
			is.close(); 
			result=sb.toString();
		} catch(Exception e) { 
			// As with the new track, a failed connection or read leaves "11"; the parse below then
			// throws, and mHandler receives -3.
			result="11";
			Log.e("log_tag", "Error converting result "+e.toString());
		} finally {
			if(client!=null)client.getConnectionManager().shutdown();
		}
		
		try {
			JSONObject jArray = new JSONObject(result);
			switch(jArray.getInt("result")){
			case	1:
				JSONArray	jTemp;
				JSONObject	object;
				jTemp		= new JSONArray(jArray.getString("data"));
				int id=0;
				for(int i=0; i<jTemp.length(); i++){
					trackingData	trackData		= new trackingData();
					object	= jTemp.getJSONObject(i);	
					trackData.setID(id);
					trackData.setLatitude(object.getDouble("lat"));
					trackData.setLongitude(object.getDouble("long"));
					trackData.setdistance(object.getDouble("distance"));
					trackData.setspeed(object.getInt("speed"));
					trackData.setDate(object.getString("regdate"));
					
					m_trackingList.add(trackData);
					id++;
				}
				Log.d("ljh", "list  "+m_trackingList.size());
				
				mHandler.sendEmptyMessage(400);
				break;
			case	-1:
				mHandler.sendEmptyMessage(-3);
				break;
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps the date list visible and draws the older track as one green line through every point
	 * (tag 1000). Start and end markers are tagged 500 plus their index, and the camera fits all
	 * points with padding 100. A single-point track gets only the start marker.
	 */
	private	void displayOldTracking(){
		mInfoGroup.setVisibility(View.GONE);
		mNoTrackingGroup.setVisibility(View.GONE);		
		mTrackingListView.setVisibility(View.VISIBLE);
		
		if(m_trackingList!=null)
			if(m_trackingList.size()>0){
				m_mapView.removeAllPOIItems();
				m_mapView.removeAllPolylines();
				m_mapView.removeAllCircles();
				
				MapPolyline polyline = new MapPolyline();
				polyline.setTag(1000);
				polyline.setLineColor(Color.argb(255, 41, 198, 68));
				
				if(m_trackingList==null) return;
				
				for(int i=0; i<m_trackingList.size(); i++){
					if(i==0){
						MapPOIItem poiItem = new MapPOIItem();
						poiItem.setItemName("시작");
						poiItem.setTag(i+500);
						poiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(m_trackingList.get(i).getLatitude(), m_trackingList.get(i).getLongitude()));
						poiItem.setMarkerType(MapPOIItem.MarkerType.BluePin);
						poiItem.setShowDisclosureButtonOnCalloutBalloon(false);
						poiItem.setCustomImageAutoscale(false);
						m_mapView.addPOIItem(poiItem);
					}else if(i==m_trackingList.size()-1){
						MapPOIItem poiItem = new MapPOIItem();
						poiItem.setItemName("끝");
						poiItem.setTag(i+500);
						poiItem.setMapPoint(MapPoint.mapPointWithGeoCoord(m_trackingList.get(i).getLatitude(), m_trackingList.get(i).getLongitude()));
						poiItem.setMarkerType(MapPOIItem.MarkerType.RedPin);
						poiItem.setShowDisclosureButtonOnCalloutBalloon(false);
						poiItem.setCustomImageAutoscale(false);
						m_mapView.addPOIItem(poiItem);
					}
					if(m_trackingList!=null&&m_trackingList.size()>0)	polyline.addPoint(MapPoint.mapPointWithGeoCoord(m_trackingList.get(i).getLatitude(), m_trackingList.get(i).getLongitude()));
				}
				
				m_mapView.addPolyline(polyline);

				MapPointBounds mapPointBounds = new MapPointBounds(polyline.getMapPoints());
				m_mapView.moveCamera(CameraUpdateFactory.newMapPointBounds(mapPointBounds, 100));
			}
	}
	
	/**
	 * Centre label of the rpm chart, white over its whole length. generateCenterSpannableText2
	 * does the same for the speed chart.
	 */
	private SpannableString generateCenterSpannableText() {

		SpannableString s = new SpannableString(getString(R.string.rpm_percent));
		s.setSpan(new ForegroundColorSpan(ColorTemplate.rgb("#ffffff")), 0, s.length(), 0);
		return s;
	}
	
	private SpannableString generateCenterSpannableText2() {

		SpannableString s = new SpannableString(getString(R.string.speed_percent));
		s.setSpan(new ForegroundColorSpan(ColorTemplate.rgb("#ffffff")), 0, s.length(), 0);
		return s;
	}
	
	/**
	 * Sets the hole at 58% and the transparent ring at 61% of the radius, enables rotation by
	 * touch, sends tap highlights to onValueSelected and adds a 1400 ms grow-in animation. setData
	 * then fills the chart, and the legend is hidden.
	 */
	private void setPieChart() {
		chart.setDrawHoleEnabled(true);
		chart.setHoleColor(android.graphics.Color.TRANSPARENT);

		chart.setTransparentCircleColor(android.graphics.Color.TRANSPARENT);
		chart.setHoleRadius(58f);
		chart.setTransparentCircleRadius(61f);

		chart.setDrawCenterText(true);

		chart.setRotationAngle(0);
		// enable rotation of the chart by touch
		chart.setRotationEnabled(true);
		chart.setHighlightPerTapEnabled(true);

		// add a selection listener
		chart.setOnChartValueSelectedListener(this);

		chart.animateY(1400, Easing.EaseInOutQuad);

		chart.setEntryLabelColor(android.graphics.Color.BLACK);
		chart.setEntryLabelTextSize(12f);
		setData();
		chart.getLegend().setEnabled(false);
	}
	
	/**
	 * Same style as setPieChart, for the speed chart, which setSpeedData fills.
	 */
	private void setSpeedPieChart() {
		speedChart.setDrawHoleEnabled(true);
		speedChart.setHoleColor(android.graphics.Color.TRANSPARENT);

		speedChart.setTransparentCircleColor(android.graphics.Color.TRANSPARENT);
		speedChart.setHoleRadius(58f);
		speedChart.setTransparentCircleRadius(61f);
		speedChart.setDrawCenterText(true);
		speedChart.setRotationAngle(0);
		// enable rotation of the chart by touch
		speedChart.setRotationEnabled(true);
		speedChart.setHighlightPerTapEnabled(true);

		// add a selection listener
		speedChart.setOnChartValueSelectedListener(this);
		
		speedChart.animateY(1400, Easing.EaseInOutQuad);

		speedChart.setEntryLabelColor(android.graphics.Color.BLACK);
		speedChart.setEntryLabelTextSize(12f);
		
		setSpeedData();
		speedChart.getLegend().setEnabled(false);
	}
	
	/**
	 * Only non-zero buckets become slices, so an empty bucket leaves no zero-width slice, and each
	 * slice keeps its own bucket label. Colours come from several library palettes joined in order
	 * and are given to the slices in that order.
	 */
	private void setData() {
		ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
		for(int i=0;i<rpmData.length;i++)
		{
			if(rpmData[i] != 0)
				entries.add(new PieEntry(rpmData[i], rpmValue[i % rpmValue.length]));
		}

		PieDataSet dataSet = new PieDataSet(entries, "Election Results");
		dataSet.setDrawIcons(false);

		dataSet.setSliceSpace(3f);
		dataSet.setIconsOffset(new MPPointF(0, 40));
		dataSet.setSelectionShift(5f);

		// add a lot of colors

		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.MATERIAL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(colors);

		PieData data = new PieData(dataSet);
		data.setValueFormatter(new PieGraphValuewFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.BLACK);
		chart.setData(data);

		// undo all highlights
		chart.highlightValues(null);

		chart.invalidate();
	}
	
	/**
	 * Speed counterpart of setData, over the sixteen speed buckets.
	 */
	private void setSpeedData() {
		ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
		for(int i=0;i<speedData.length;i++)
		{
			if(speedData[i] != 0)
				entries.add(new PieEntry(speedData[i], speedValue[i % speedValue.length]));
		}

		PieDataSet dataSet = new PieDataSet(entries, "Election Results");
		dataSet.setDrawIcons(false);

		dataSet.setSliceSpace(3f);
		dataSet.setIconsOffset(new MPPointF(0, 40));
		dataSet.setSelectionShift(5f);

		// add a lot of colors

		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.MATERIAL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(colors);

		PieData data = new PieData(dataSet);
		data.setValueFormatter(new PieGraphValuewFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.BLACK);
		speedChart.setData(data);

		// undo all highlights
		speedChart.highlightValues(null);

		speedChart.invalidate();
	}
	
	/**
	 * Selections are only logged; a null entry is ignored.
	 */
	@Override
	public void onValueSelected(Entry e, Highlight h) {

		if (e == null)
			return;
		Log.i("VAL SELECTED",
				"Value: " + e.getY() + ", index: " + h.getX()
						+ ", DataSet index: " + h.getDataSetIndex());
	}

	@Override
	public void onNothingSelected() {
		Log.i("PieChart", "nothing selected");
	}

	/**
	 * Moves previous toward target by smoothingFactor of the shorter way round. The first line
	 * gives the signed gap in -180 to 180: target 10 and previous 350 give (-340 + 540) % 360 -
	 * 180 = 20. The result is then (350 + 3 + 360) % 360 = 353, turning through north rather than
	 * back. The result stays within 0 to 360 when previous does.
	 */
	private float smoothAngle(float target, float previous){
		float diff = ((target - previous) % 360 + 540) % 360 - 180;
		return (previous + smoothingFactor * diff + 360) % 360;
	}

	@Override
	public void onCurrentLocationDeviceHeadingUpdate(MapView mapView, float v) {

	}

	/**
	 * Set in onCreate and initLayout. onResume and onPause register and unregister mListener with
	 * it.
	 */
	private SensorManager       m_sensorManager;
    /**
     * Runs only while the compass panel is visible and both the phone and car positions are known.
     * The arrow angle is the phone heading minus the bearing to the car, smoothed against the
     * arrow's current angle and applied negated. Facing 90 with the car at bearing 90 gives 0, so
     * the arrow points straight up. The dial turns by the smoothed heading itself.
     */
    private final SensorEventListener mListener = new SensorEventListener() {
		@Override
    	public void onSensorChanged(SensorEvent event) {
			float m_phoneAngle	= event.values[0];
			if(m_layoutCompass.isShown() && x != null && y != null && m_lastCarx != null && m_lastCary != null){							
				float resultAngle = m_phoneAngle - m_mapAngle;
				Log.d("ljh", "m_phoneAngle  "+m_phoneAngle+"  m_mapAngle "+m_mapAngle+" resultAngle "+resultAngle);
				resultAngle = smoothAngle(resultAngle, -m_compassArrow.getRotation());
		        m_compassArrow.setPivotX(m_compassArrow.getWidth() / 2);
		        m_compassArrow.setPivotY(m_compassArrow.getHeight() / 2);
		        m_compassArrow.setDrawingCacheEnabled(true);
		        m_compassArrow.setRotation(-resultAngle);
		        
		        //Rectangle Compass Degree and Move
		        float degree = smoothAngle(m_phoneAngle, currentDegree);
		        m_compassBg.setPivotX(m_compassBg.getWidth() / 2);
		        m_compassBg.setPivotY(m_compassBg.getHeight() / 2);
		        m_compassBg.setDrawingCacheEnabled(true);
		        m_compassBg.setRotation(-degree);

		        // Eight sectors, each 45 degrees wide, with edges at 23, 68, 113 and so on, so a
		        // heading of 100 reads east. Headings of 338 and above, or below 23, reach the
		        // final else, which also gives north.
		        float absDegree = Math.abs(degree);	
		        String orientation="";
		        if(absDegree>=338 && absDegree<23){
		        	orientation = getString(R.string.north);
		        }else if(absDegree>=23 && absDegree<68){
		        	orientation = getString(R.string.northeast);
		        }else if(absDegree>=68 && absDegree<113){
		        	orientation = getString(R.string.east);
		        }else if(absDegree>=113 && absDegree<158){
		        	orientation = getString(R.string.southeast);
		        }else if(absDegree>=158 && absDegree<203){
		        	orientation = getString(R.string.south);
		        }else if(absDegree>=203 && absDegree<248){
		        	orientation = getString(R.string.southwest);
		        }else if(absDegree>=248 && absDegree<293){
		        	orientation = getString(R.string.west);
		        }else if(absDegree>=293 && absDegree<338){
		        	orientation = getString(R.string.northwest);
		        }else{
		        	orientation = getString(R.string.north);
		        }
		        
		        int radianText = (absDegree>360)?(int)(absDegree-360):(int)absDegree; 
		        // Stored for the next event's smoothing.
		        currentDegree = degree;
				m_radianTxt.setText(Integer.toString(radianText)+"°  "+orientation);
			}
    	}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};

	/**
	 * Handles the share, tracking and compass buttons.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.equals(m_kaTalkImg)){
				// Sends the share text as plain text to one chat app's package. If that app is
				// missing, startActivity throws and a toast is shown instead.
				Intent kakaoLink = new Intent(android.content.Intent.ACTION_SEND);
				kakaoLink.setType("text/plain");
				kakaoLink.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				kakaoLink.putExtra(android.content.Intent.EXTRA_TEXT, 
						alertMessage2);
				kakaoLink.setPackage("com.kakao.talk");
				try{
					startActivity(kakaoLink);
				}catch(Exception e){
					Toast.makeText(tabGpsDark.this, getResources().getString(R.string.talk1), Toast.LENGTH_SHORT).show();
				}
			}else if(v.equals(m_mmsImg)){
				Toast.makeText(tabGpsDark.this, getResources().getString(R.string.sms1), Toast.LENGTH_SHORT).show();
				Intent smsLink;
				smsLink = new Intent(android.content.Intent.ACTION_VIEW);
			}else if(v.equals(m_trackingBtn)){ 
				// A first tap, while the button is unselected, makes the map follow the phone with
				// heading and selects the button. A tap while it is selected opens the compass
				// panel, turns on compass mode and detaches the share buttons' listeners until the
				// panel closes.
				stopSideMenu();
				if(!m_trackingBtn.isSelected()){
					m_bGpsMyLoc=false;
					try { 
						m_mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeadingWithoutMapMoving);
					}catch(Exception e) { 
						e.printStackTrace(); 
					}
					m_trackingBtn.setSelected(true);
				}else{
					m_compassBtn.setSelected(true);
					m_compassEnable=true;
					try { 
						m_mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeadingWithoutMapMoving);
					}catch(Exception e) { 
						e.printStackTrace(); 
					}
					m_layoutCompass.setVisibility(View.VISIBLE);
					m_kaTalkImg.setOnClickListener(null);
					m_mmsImg.setOnClickListener(null);
				}
			}else if(v.equals(m_compassBtn)){
				// Closing the compass restores the share listeners, hides the panel, and clears
				// compass mode and the busy and review flags. The map keeps following the phone
				// with heading.
				m_kaTalkImg.setOnClickListener(mClickListener);
				m_mmsImg.setOnClickListener(mClickListener);
				m_layoutCompass.setVisibility(View.GONE);
				m_compassEnable=false;
				m_bGpsMyLoc=false;
				mHandler.removeMessages(PLAY_SOUND_LOOP_TIME);
				gpsCarInt=0;
				reViewInt=0;
				try { 
					m_mapView.setCurrentLocationTrackingMode(MapView.CurrentLocationTrackingMode.TrackingModeOnWithHeadingWithoutMapMoving);
				}catch(Exception e) { 
					e.printStackTrace(); 
				}
				setTopGroup(-1);
			}
		}
	};
}
