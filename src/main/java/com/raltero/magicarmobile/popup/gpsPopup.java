/*
 * Lets the user register the location passed in the launching intent with a server, either as a
 * point of interest or as a geofence with a radius, and with entry and/or exit alerts. onCreate
 * reads the coordinates and current counts from the intent, and setLayout binds the views and
 * fills in the reverse-geocoded address. onClick validates the name, the per-type limit and the
 * alert choice, then addPOI or addGeo opens a loading screen and starts a background thread that
 * posts the form. That thread reports back through mHandler, which closes the loading screen and,
 * on success, returns RESULT_OK and finishes. The worker threads read the toggle, seekbar and text
 * views that the UI thread sets.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.util.DescryptDES;
import com.raltero.magicarmobile.util.RecycleUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class gpsPopup extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    private SharedPreferences prefs;
	private ViewGroup m_background;
	private EditText m_nameEdit;
	private TextView m_addressTxt;
	private TextView m_addressTitle;
	private TextView m_gpsTitle;
	private TextView m_gpsTxt;
	private TextView m_boundaryTitle;
	private TextView m_boundary;
	private SeekBar m_boundarySeekbar;
	private TextView m_noticeTitle;
	private Button m_incheck;
	private Button m_outcheck ;
	private Button m_confirmBtn;
	private Button m_cancelBtn;
	private TextView m_incheckTxt;
	private TextView m_outcheckTxt;

	private RadioButton m_poiRadio;
	private RadioButton m_geoRadio;

	/**
	 * Coordinates from the "lati"/"longi" extras; both fall back to 0 when the extra is absent,
	 * and both are shown, geocoded and posted unchanged.
	 */
	private double m_latitude;
	private double m_longitude;

	/**
	 * How many entries of each type the caller says already exist; onClick refuses a new POI at 10
	 * or more and a new geofence at 5 or more.
	 */
	private int m_poiCnt=0;
	private int m_geoCnt=0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, so the untitled, transparent
        // window setup has to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                 );

        setContentView(R.layout.gpsaddon);
        m_latitude = getIntent().getDoubleExtra("lati", 0);
        m_longitude = getIntent().getDoubleExtra("longi", 0);

        m_poiCnt = getIntent().getIntExtra("poi_cnt", 0);
        m_geoCnt = getIntent().getIntExtra("geo_cnt", 0);

        prefs = getSharedPreferences("profile", 0);
		m_background = (ViewGroup)findViewById(R.id.background);

        // setLayout must run first because setFont and later setAppTheme dereference the view
        // fields it assigns.
        setLayout();
        setFont();
	}

	/**
	 * Loads three weights of the same font family from assets on each call and applies them to the
	 * bound views, so it only works after setLayout.
	 */
	private void setFont() {
		/**typeface*/
		Typeface light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface ultra_light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");

		m_poiRadio.setTypeface(regular);
		m_geoRadio.setTypeface(regular);
		m_nameEdit.setTypeface(light);
		m_addressTitle.setTypeface(ultra_light);
		m_addressTxt.setTypeface(regular);
		m_gpsTitle.setTypeface(ultra_light);
		m_gpsTxt.setTypeface(regular);
		m_boundaryTitle.setTypeface(ultra_light);
		m_boundary.setTypeface(regular);
		m_noticeTitle.setTypeface(ultra_light);
		m_incheckTxt.setTypeface(regular);
		m_outcheckTxt.setTypeface(regular);
		m_confirmBtn.setTypeface(ultra_light);
		m_cancelBtn.setTypeface(ultra_light);

	}

	/**
	 * Binds every view, registers this activity as the single click and seekbar listener, and sets
	 * the POI mode as the starting state.
	 */
	private void setLayout() {
		m_nameEdit = (EditText)findViewById(R.id.nameEdit);
		m_addressTxt = (TextView)findViewById(R.id.addressTxt);
		m_gpsTxt = (TextView)findViewById(R.id.gpsTxt);
		m_boundary = (TextView)findViewById(R.id.boundary);
		m_boundarySeekbar = (SeekBar)findViewById(R.id.boundarySeekbar);
		m_incheck = (Button)findViewById(R.id.incheck);
		m_outcheck = (Button)findViewById(R.id.outcheck);
		m_confirmBtn = (Button)findViewById(R.id.confirmBtn);
		m_cancelBtn = (Button)findViewById(R.id.cancelBtn);

		m_addressTitle = (TextView)findViewById(R.id.addressTitle);
		m_gpsTitle = (TextView)findViewById(R.id.gpsTitle);
		m_boundaryTitle = (TextView)findViewById(R.id.boundaryTitle);
		m_noticeTitle = (TextView)findViewById(R.id.noticeTitle);
		m_incheckTxt = (TextView)findViewById(R.id.incheckTxt);
		m_outcheckTxt = (TextView)findViewById(R.id.outcheckTxt);

		m_boundarySeekbar.setOnSeekBarChangeListener(this);
		m_confirmBtn.setOnClickListener(this);
		m_cancelBtn.setOnClickListener(this);
		m_poiRadio = (RadioButton)findViewById(R.id.poiradio);
		m_geoRadio = (RadioButton)findViewById(R.id.georadio);
		m_poiRadio.setOnClickListener(this);
		m_geoRadio.setOnClickListener(this);
		m_incheck.setOnClickListener(this);
		m_outcheck.setOnClickListener(this);

		// The radius controls start disabled because POI is the default mode; choosing the
		// geofence radio enables them.
		m_boundary.setEnabled(false);
		m_boundarySeekbar.setEnabled(false);

		// The in/out buttons and radios use the selected flag as their on/off state, while onClick
		// decides the mode with isChecked on the radios.
		m_poiRadio.setSelected(true);

		// The address is looked up synchronously here; on any geocoder failure getAddress returns
		// an empty string, which is then posted as "addr".
		m_addressTxt.setText(getAddress(m_latitude, m_longitude));
		m_gpsTxt.setText(m_latitude + "/" + m_longitude);
	}

	@Override
	public void onDestroy() {
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}

	@Override
    public void onClick(View v) {

            // Checks run in order: non-empty name, name length, at least one alert type, then the
            // per-type limit; only the first failing check shows a toast.
            if(v.equals(m_confirmBtn)){
            	if(m_nameEdit.getText().toString().trim().length() > 0){
            		// The limit is on the Base64 text, which with DEFAULT flags ends in a newline:
            		// 15 bytes encode to 20 chars plus newline = 21 and pass, while 16 bytes give
            		// 24 + 1 = 25 and fail. With UTF-8 that allows about five Korean characters.
            		if(gpsPopup.getBase64encode(m_nameEdit.getText().toString()).length()> 21){
            			Toast.makeText(this, getResources().getString(R.string.longName), Toast.LENGTH_SHORT).show();
            		} else {
            			if( m_incheck.isSelected() || m_outcheck.isSelected() ){
	                		if(m_poiRadio.isChecked()){
	                			if(m_poiCnt < 10){
	    	            			addPOI();
	                			} else{
		                			Toast.makeText(this, getResources().getString(R.string.fullpoi), Toast.LENGTH_SHORT).show();
		                		}
	                		} else if(m_geoRadio.isChecked()){
	                			if(m_geoCnt < 5){
	            					addGeo();
	                			} else{
		                			Toast.makeText(this, getResources().getString(R.string.fullgeo), Toast.LENGTH_SHORT).show();
		                		}
	                		}
	                	} else {
	                		Toast.makeText(this, getResources().getString(R.string.selectnoti), Toast.LENGTH_SHORT).show();
	                	}
            		}
            	} else {    //name  empty
            		Log.d("ljh", "name  empty");
                	Toast.makeText(this, getResources().getString(R.string.emptyName), Toast.LENGTH_SHORT).show();
            	}
            } else if(v.equals(m_cancelBtn)){
            	finish();
            } else if(v.equals(m_poiRadio)){
            	m_boundary.setEnabled(false);
        		m_boundarySeekbar.setEnabled(false);
        		m_boundarySeekbar.setProgress(0);
            	m_poiRadio.setSelected(true);
            	m_geoRadio.setSelected(false);
            } else if(v.equals(m_geoRadio)){
            	m_boundary.setEnabled(true);
        		m_boundarySeekbar.setEnabled(true);
        		m_boundarySeekbar.setProgress(1);
            	m_poiRadio.setSelected(false);
            	m_geoRadio.setSelected(true);
            } else if(v.equals(m_incheck)){
            	// Each alert button flips its own selected flag; startAddPOI/startAddGeo later
            	// send it as alert_type1 (in) or alert_type2 (out) with "Y"/"N".
            	Log.d("ljh", "inin  " + m_incheck.isSelected());
            	if(m_incheck.isSelected()){
            		m_incheck.setSelected(false);
            	} else {
            		m_incheck.setSelected(true);
            	}
            } else if(v.equals(m_outcheck)){
            	if(m_outcheck.isSelected()){
            		m_outcheck.setSelected(false);
            	} else {
            		m_outcheck.setSelected(true);
            	}
            }
    }

    /**
     * Receives worker results on the UI thread: what 1 means the server answered result 1, and any
     * other what means failure.
     */
    Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1: // 추가성공
				loadingStop();
				// On success the toast, RESULT_OK and finish are deferred 1500 ms, after the 1000
				// ms delay initFinish uses to close the loading screen.
				mHandler.sendEmptyMessageDelayed(100, 1500);
				break;
			case 100:		//완료된 이후의 중복터치 방지
					Toast.makeText(gpsPopup.this, getResources().getString(R.string.savecomplete), Toast.LENGTH_SHORT).show();
					setResult(Activity.RESULT_OK);
					finish();
				break;
			// Failure only closes the loading screen, so the popup stays open and the user can
			// retry.
			default: // 추가실패
				loadingStop();
				break;
			}
		}
	};

	/**
	 * Starts the separate loading activity; it is closed only through loadingAct_remote.finishAct,
	 * which initFinish calls.
	 */
	public void loadingStart(){
		Log.d("ljh", "gpspopup loadingStart");
		Intent startAct = new Intent(this,loadingAct_remote.class);
		startActivity(startAct);
	}

	public void loadingStop(){
		initFinish();
	}

	/**
	 * Posts a one-off message delayed 1000 ms whose handler calls loadingAct_remote.finishAct, so
	 * the loading screen stays up at least one more second after the result arrives.
	 */
	private void initFinish() {//로딩화면종료
		Handler finishH = new Handler(){
			public void handleMessage(Message msg){
				loadingAct_remote.finishAct();
			}
		};
		finishH.sendEmptyMessageDelayed(0,1000);
	}

	/**
	 * Reverse-geocodes with the Korean locale, takes only the first match and concatenates its
	 * address lines with no separator; any exception leaves the result as an empty string.
	 */
	private String getAddress(double lati, double longi){
		Geocoder gcdr = new Geocoder(this,Locale.KOREAN);

		String rs = "";

		try {
			List<Address> ls = null;
			ls = gcdr.getFromLocation(lati, longi, 1);

			if(ls.size() > 0){
				Address adr = (Address) ls.get(0);
				StringBuffer sb = new StringBuffer();

				// Address lines are read from index 0 upward until getAddressLine returns null, so
				// every line of the match is used.
				for (int i = 0; ; i++) {
					String addressLine = adr.getAddressLine(i); // 주소 지정

					if (addressLine != null) {
						String temp = null;
						addressLine.replace("대한민국 ", ""); // 대한민국 삭제
						// Drops the first five characters of each line; a line shorter than five
						// throws, the outer catch handles it, and the method returns an empty
						// string.
						temp = addressLine.substring(5, addressLine.length());

						sb.append(temp);
					} else{
						break;
					}
				}
				rs = sb.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Mirrors the seekbar value as the radius label, so progress 3 shows "3Km"; it also fires for
	 * the programmatic setProgress calls in onClick.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		m_boundary.setText(progress + "Km");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// keep the boundary at 1 Km or more
		if(seekBar.getProgress() < 1){
			m_boundarySeekbar.setProgress(1);
		}
	}

	/**
	 * Shows the loading screen before starting the worker, so the screen is up while the request
	 * runs.
	 */
	private void addPOI(){
		Log.d("ljh", "addPOI");
		loadingStart();
		AddPoiThread mThread = new AddPoiThread();
		// Marked daemon, so the thread does not keep the process from exiting if it is still
		// blocked on the network.
		mThread.setDaemon(true);
		mThread.start();
	}

	private void addGeo(){
		Log.d("ljh", "addGeo");
		loadingStart();
		AddGeoThread mThread = new AddGeoThread();
		mThread.setDaemon(true);
		mThread.start();
	}

	class AddPoiThread extends Thread {
		@Override
		public void run() {
			startAddPOI();
		}
	}
	/**
	 * Runs on the worker thread: builds the form from stored profile values and the current views,
	 * posts it to the poiaddurl resource, reads the reply body, and turns its JSON "result" field
	 * into a mHandler message.
	 */
	public void startAddPOI() {
		InputStream eis = null;
		HttpClient httpclient = null;
		// result1 starts as "11": if the request or the read fails, it stays "11", new
		// JSONObject("11") throws because the text is not an object, and message 0 is sent.
		String result1 = "11",authcode = "", car_seq = "", mem_seq = "", regID = "";

		SharedPreferences prefs = getSharedPreferences("profile", MODE_PRIVATE);

		DescryptDES secret = new DescryptDES(prefs.getString("macaddress", ""));
		authcode = prefs.getString("authcode", "");
		mem_seq = prefs.getString("mem_seq", "");
		car_seq = prefs.getString("car_seq", "");
		regID = prefs.getString("regID", "");

		// The stored authcode is passed through DescryptDES keyed with the "macaddress" preference
		// before it is sent.
		authcode = secret.decrypt(authcode);

		ArrayList < NameValuePair > nvps = new ArrayList < NameValuePair > ();

		nvps.add(new BasicNameValuePair("authcode", authcode));
		nvps.add(new BasicNameValuePair("mem_seq", mem_seq));
		nvps.add(new BasicNameValuePair("car_seq", car_seq));
		nvps.add(new BasicNameValuePair("device_token", regID));
		nvps.add(new BasicNameValuePair("device_type", "A"));
		nvps.add(new BasicNameValuePair("language", "ko"));
		if(m_incheck.isSelected()){
			nvps.add(new BasicNameValuePair("alert_type1", "Y"));
		} else {
			nvps.add(new BasicNameValuePair("alert_type1", "N"));
		}
		if(m_outcheck.isSelected()){
			nvps.add(new BasicNameValuePair("alert_type2", "Y"));
		} else {
			nvps.add(new BasicNameValuePair("alert_type2", "N"));
		}
		nvps.add(new BasicNameValuePair("lat", Double.toString(m_latitude)));
		nvps.add(new BasicNameValuePair("lng", Double.toString(m_longitude)));
		nvps.add(new BasicNameValuePair("name", m_nameEdit.getText().toString()));
		nvps.add(new BasicNameValuePair("addr", m_addressTxt.getText().toString()));

		try {
			//http post
			HttpParams params = new BasicHttpParams();
			// The same string resource sets both the connect and read timeouts; if it does not
			// parse as an int, the first catch takes over and eis stays null.
			HttpConnectionParams.setConnectionTimeout(params, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(params, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(params);
			HttpPost httppost = new HttpPost(getResources().getString(R.string.poiaddurl));
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			// 결과값 받기
			eis = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		// 코드 분석
		try {
			// When eis is null, constructing the reader throws, the catch logs it and result1
			// keeps "11"; reply lines are joined without newlines.
			BufferedReader reader = new BufferedReader(new InputStreamReader(eis,
					"UTF-8"), 8);
			StringBuilder sb1 = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb1.append(line);
			}
			eis.close();
			result1 = sb1.toString();
			Log.i("alertsDel ", result1);

		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			try {
				if (eis != null) {
					eis.close();
				}
			} catch (Exception e) {
				Log.e("log_tag", "Error closing stream " + e.toString());
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		try {
			// Only a JSON object whose "result" is exactly 1 counts as success; a missing key or
			// non-object body falls to the catch and is reported as failure.
			JSONObject json = new JSONObject(result1);
			int result =json.getInt("result");
			
			if(result!=1){
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(0);
			e.printStackTrace();
		}

	}

	class AddGeoThread extends Thread {
		@Override
		public void run() {
			startAddGeo();
		}
	}
	/**
	 * Same steps as startAddPOI, but posts to the geoaddurl resource and adds the radius as
	 * "over_km".
	 */
	public void startAddGeo() {
		InputStream eis = null;
		HttpClient httpclient = null;
		String result1 = "11",authcode = "", car_seq = "", mem_seq = "", regID = "";

		SharedPreferences prefs = getSharedPreferences("profile", MODE_PRIVATE);

		DescryptDES secret = new DescryptDES(prefs.getString("macaddress", ""));
		authcode = prefs.getString("authcode", "");
		mem_seq = prefs.getString("mem_seq", "");
		car_seq = prefs.getString("car_seq", "");
		regID = prefs.getString("regID", "");

		authcode = secret.decrypt(authcode);

		ArrayList < NameValuePair > nvps = new ArrayList < NameValuePair > ();

		nvps.add(new BasicNameValuePair("authcode", authcode));
		nvps.add(new BasicNameValuePair("mem_seq", mem_seq));
		nvps.add(new BasicNameValuePair("car_seq", car_seq));
		nvps.add(new BasicNameValuePair("device_token", regID));
		nvps.add(new BasicNameValuePair("device_type", "A"));
		nvps.add(new BasicNameValuePair("language", "ko"));
		if(m_incheck.isSelected()){
			nvps.add(new BasicNameValuePair("alert_type1", "Y"));
		} else {
			nvps.add(new BasicNameValuePair("alert_type1", "N"));
		}
		if(m_outcheck.isSelected()){
			nvps.add(new BasicNameValuePair("alert_type2", "Y"));
		} else {
			nvps.add(new BasicNameValuePair("alert_type2", "N"));
		}
		nvps.add(new BasicNameValuePair("lat", Double.toString(m_latitude)));
		nvps.add(new BasicNameValuePair("lng", Double.toString(m_longitude)));
		nvps.add(new BasicNameValuePair("name", m_nameEdit.getText().toString()));
		nvps.add(new BasicNameValuePair("addr", m_addressTxt.getText().toString()));
		// The radius is the raw seekbar progress, in the same Km units as the label, normally at
		// least 1 in geofence mode.
		nvps.add(new BasicNameValuePair("over_km", Integer.toString(m_boundarySeekbar.getProgress())));

		try {
			//http post
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(params, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(params);
			HttpPost httppost = new HttpPost(getResources().getString(R.string.geoaddurl));
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			// 결과값 받기
			eis = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		// 코드 분석
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(eis,
					"UTF-8"), 8);
			StringBuilder sb1 = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb1.append(line);
			}
			eis.close();
			result1 = sb1.toString();
			Log.i("alertsDel ", result1);

		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			try {
				if (eis != null) {
					eis.close();
				}
			} catch (Exception e) {
				Log.e("log_tag", "Error closing stream " + e.toString());
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		try {
			JSONObject json = new JSONObject(result1);
			int result =json.getInt("result");
			
			if(result!=1){
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(0);
			e.printStackTrace();
		}

	}

	 /**
	  * Used only for the name length check in onClick; the encoded text is never sent. Bytes come
	  * from the platform default charset.
	  */
	 public static String getBase64encode(String base) {
	        return Base64.encodeToString(base.getBytes(), Base64.DEFAULT);
	    }

	 @Override
     public void onResume() {
		 super.onResume();
		 setAppTheme();
	 }
	 /**
	  * A stored "apptheme" of 1 selects white text on black; any other value, including a missing
	  * one, selects black on white.
	  */
	 private void setAppTheme(){
		 int theme = prefs.getInt("apptheme", 0);
		 if (theme == 1) {
			 m_background.setBackgroundColor(Color.BLACK);
			 m_nameEdit.setTextColor(Color.WHITE);
			 m_addressTxt.setTextColor(Color.WHITE);
			 m_gpsTxt.setTextColor(Color.WHITE);
			 m_boundary.setTextColor(Color.WHITE);
			 m_poiRadio.setTextColor(Color.WHITE);
			 m_geoRadio.setTextColor(Color.WHITE);
			 m_addressTitle.setTextColor(Color.WHITE);
			 m_gpsTitle.setTextColor(Color.WHITE);
			 m_boundaryTitle.setTextColor(Color.WHITE);
			 m_noticeTitle.setTextColor(Color.WHITE);
			 m_incheckTxt.setTextColor(Color.WHITE);
			 m_outcheckTxt.setTextColor(Color.WHITE);
			 m_boundarySeekbar.setBackgroundColor(Color.BLACK);
		 }else {
			 m_background.setBackgroundColor(Color.WHITE);
			 m_nameEdit.setTextColor(Color.BLACK);
			 m_addressTxt.setTextColor(Color.BLACK);
			 m_gpsTxt.setTextColor(Color.BLACK);
			 m_boundary.setTextColor(Color.BLACK);
			 m_poiRadio.setTextColor(Color.BLACK);
			 m_geoRadio.setTextColor(Color.BLACK);
			 m_addressTitle.setTextColor(Color.BLACK);
			 m_gpsTitle.setTextColor(Color.BLACK);
			 m_boundaryTitle.setTextColor(Color.BLACK);
			 m_noticeTitle.setTextColor(Color.BLACK);
			 m_incheckTxt.setTextColor(Color.BLACK);
			 m_outcheckTxt.setTextColor(Color.BLACK);
			 m_boundarySeekbar.setBackgroundColor(Color.WHITE);
		 }
	 }
}
