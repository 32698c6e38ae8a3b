/*
 * Shows the selected car's battery voltage history as a line chart with min, max and average
 * labels. resetData starts a daemon thread whose getData posts stored credentials to a URL from
 * resources, keeps the returned battery_data array in mBatteryArray and posts a result code to
 * mHandler. The handler runs on the main thread, closes the loading screen, draws the chart on
 * success and sets resumeInt, which onResume reads to decide whether to reload. The static
 * loading_Check stops a second request while one is running, and a 30-second timeout message
 * closes the loading screen if no reply comes.
 */
package com.raltero.magicarmobile.status;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.tab.tabStatusDark;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryGraphActivityDark extends fontActivity implements View.OnClickListener{
	
	/**
	 * Static, so its value outlives any one instance. A first resume sees 0, sets 100 and loads;
	 * any handler message sets 1; the next resume turns 1 into 0 without loading, so the resume
	 * after that loads again.
	 */
	public static int resumeInt=0;
	
	private ImageButton mBackBtn;
	private ImageButton mRefreshBtn;
	private SharedPreferences prefs;
	private String url;
	private TextView mAverVal;
	private TextView mMinVal;
	private TextView mMaxVal;
	private LineChart mBatteryChart;
	
	/**
	 * Written by the background thread and read by mHandler only after message 1 has been posted.
	 */
	private JSONArray mBatteryArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);

		setContentView(R.layout.battery_graph_activity_dark);
		initLayout();
	}
	private void initLayout(){
		prefs = this.getSharedPreferences("profile",
				this.MODE_PRIVATE);
		mBackBtn = (ImageButton)findViewById(R.id.backBtn);
		mRefreshBtn = (ImageButton)findViewById(R.id.refreshBtn);
		mAverVal = (TextView)findViewById(R.id.averVal);
		mMinVal = (TextView)findViewById(R.id.minVal);
		mMaxVal = (TextView)findViewById(R.id.maxVal);
		mBackBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);
		
		// chart
		mBatteryChart = (LineChart) findViewById(R.id.batteryChart);
		mBatteryChart.setBackgroundColor(Color.parseColor("#1a1a1a"));		
		mBatteryChart.getDescription().setEnabled(false);
		mBatteryChart.setTouchEnabled(true);
		mBatteryChart.setDrawGridBackground(false);
		mBatteryChart.setDragEnabled(true);
		mBatteryChart.setScaleEnabled(true);
		mBatteryChart.setPinchZoom(true);

		mBatteryChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		mBatteryChart.setDoubleTapToZoomEnabled(true);
		mBatteryChart.setDrawGridBackground(false);
		mBatteryChart.setDrawBorders(false);
		mBatteryChart.getDescription().setEnabled(false);
		mBatteryChart.getLegend().setEnabled(false);
		mBatteryChart.getAxisLeft().setDrawGridLines(false);
		mBatteryChart.getAxisLeft().setDrawAxisLine(true);
		mBatteryChart.getAxisLeft().setTextColor(Color.WHITE);
		mBatteryChart.getXAxis().setDrawGridLines(false);
		// X values are row indices rather than times, so their labels are hidden.
		mBatteryChart.getXAxis().setDrawLabels(false);
		mBatteryChart.getXAxis().setDrawAxisLine(true);
		mBatteryChart.getAxisRight().setDrawGridLines(false);
		mBatteryChart.getAxisRight().setDrawLabels(false); // no axis labels
		mBatteryChart.getAxisRight().setDrawAxisLine(false); // no axis line
		

	
	}
	@Override
	public void onClick(View v) {
		if(v.equals(mBackBtn)){
			onBackPressed();
		}else if(v.equals(mRefreshBtn)){
			resetData();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// A resume that still finds 100 means no handler message came since the load began; it
		// only calls setUI and resets to 0.
		if(resumeInt == 0){
			resumeInt =100;
	        resetData();
		}else if(resumeInt == 1){
			  Log.i("bbbb", "touch");
	          resumeInt=0;
		}else if(resumeInt == 100){
			  Log.i("status: ", "reset" );
	          setUI();
	          resumeInt=0;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * The cast requires this activity to be hosted by a tabStatusDark, which handles back for it.
	 */
	@Override
	public void onBackPressed() {
		((tabStatusDark)getParent()).onBackPressed();
		
	}
	public void resetData(){
		// 開啟Loadingview
		url =getResources().getString(R.string.premium_car_Status_battery); 
		if(!loading_Check){
			loading_Check = true;
			loadingStart();
			BackThread mBack=new BackThread();
			mBack.setDaemon(true); 
			mBack.start();
		}

	}
	/**
	 * Static, and cleared only inside initFinish's delayed callback, so a refresh in the 500 ms
	 * before that callback runs is ignored.
	 */
	public static boolean loading_Check = false;
	public void loadingStart() {
		Log.d("ljh", "tabstatus loadingStart");
	    // Posts FINISH_LOADING_TIMEOUT after 30000 ms; loadingStop removes it, so it fires only
	    // when no reply code arrives first.
	    mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
		Intent mIntent;
		mIntent = new Intent(this, loadingAct_remote.class);
		startActivity(mIntent);
	}
	public void loadingStop() {
	    mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
	    initFinish();
	}
	/**
	 * Its value -100 is the timeout case in mHandler; getData posts only 1, -1, -2 and -3, so the
	 * codes do not collide.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	Handler mHandler = new Handler() {
	      @Override
	      public void handleMessage(Message msg) {
	    	  Log.d("ljh", "config1  "+ prefs.getBoolean("config1", false));
	        switch (msg.what) {
	          // The chart is redrawn only for a non-empty array; getData sets mBatteryArray only
	          // when battery_data is present, so otherwise the previous array stays.
	          case 1:
	            loadingStop();
	            if(mBatteryArray!=null){
	            	if(mBatteryArray.length()>0){
	            		setBatterydata(mBatteryArray);
	            	}
	            }
	            
	            setUI();
	            break;
	          // loading timeout
	          case -100:
	            mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
	            loadingStop();
	            break;
	          case -1:
	            loadingStop();
	            break;
	          // -2 shows a message, opens the login screen and closes this one.
	          case -2:
	            loadingStop();
	            Toast.makeText(BatteryGraphActivityDark.this, getResources().getString(R.string.pass1),
	                Toast.LENGTH_LONG).show();
	            Intent intent = new Intent(BatteryGraphActivityDark.this, loginDark.class);
	            startActivity(intent);
	            finish();
	            break;
	          case -3:
	            Toast.makeText(BatteryGraphActivityDark.this, getResources().getString(R.string.server1),
	                Toast.LENGTH_SHORT).show();
	            loadingStop();
	            break;
	        }
	        // Every message, the timeout included, sets 1, so the next onResume does not reload.
	        resumeInt = 1;
	      }
	    };

	  /**
	   * Closes the loading activity and clears loading_Check 500 ms later, through a Handler
	   * created on the thread that calls loadingStop, which is the main thread via mHandler.
	   */
	  private void initFinish() {
	    new Handler() {
	      @Override
	      public void handleMessage(Message msg) {
	        loadingAct_remote.finishAct();
	        Log.i("loadingStop: ", "loadingStop" );
	        loading_Check =false;
	      }
	    }.sendEmptyMessageDelayed(0, 500);
	  }	
	class BackThread extends Thread{
		@Override 
		public void run(){ 
			// car_seq comes from preferences and is sent as "" when none is stored.
			getData(url,prefs.getString("car_seq", ""));
		} 
	}
	public void getData(String mUrlString,String mCarSeq){
		String line = null;
		InputStream is = null;
		HttpClient httpclient = null;
		String result = null;
		JSONObject json_data;
		// The stored authcode is decrypted with a key built from the stored macaddress before it
		// is sent.
		DescryptDES myDES = new DescryptDES(prefs.getString("macaddress",""));
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		nameValuePairs.add(new BasicNameValuePair("authcode", myDES.decrypt(prefs.getString("authcode",""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq","")));
		nameValuePairs.add(new BasicNameValuePair("car_seq",mCarSeq));
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID","")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

		try {
			HttpParams httpParameters = new BasicHttpParams();
			// The same resource value serves as both connect and socket timeout, in milliseconds,
			// and must parse as an int.
			int timeoutConnection = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
			
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
			HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(mUrlString);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag",
					"Error in http connection " + e.toString());
		   

		}

		try {
			BufferedReader reader = null;
			reader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag",
					"Error converting result " + e.toString());
			// "11" is not a JSON object, so a failed read makes the parse below throw and posts
			// -3.
			result = "11";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.e("log_tag",
							"Error closing stream " + e.toString());
				}
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		try {
			Log.d("ljh", "getdata");
			json_data = new JSONObject(result);	
			prefs.edit();
			// A reply without an integer "result" throws and posts -3; result values other than 1,
			// -1 and -2 post nothing.
			switch (json_data.getInt("result")) 
			{	
			case 1:

				if(json_data.has("battery_data")){
					Log.d("ljh", "battery_data  full");
					// getString returns the array's text when the value is a JSON array, which is
					// then parsed back into one.
					mBatteryArray = new JSONArray(json_data.getString("battery_data"));
				}
				mHandler.sendEmptyMessage(1);

		        break;
			case -1:
				mHandler.sendEmptyMessage(-1);
		        break;
			case -2:
				// 密碼 failed
				mHandler.sendEmptyMessage(-2);
					
		        break;
			}

		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}
	private void setUI(){
	}
	
	/**
	 * The average is divided by the number of readings that could be read, and only when there
	 * is at least one. Example: readings 12.0, 12.6 and 11.8 give min 11.8, max 12.6 and average
	 * 12.13, shown as "12.1 V".
	 */
	private void setBatterydata(JSONArray json){
            List<Entry> lineEntries = new ArrayList<Entry>();
            List<String> mDateTimdList = new ArrayList<String>();
            float min = 0;
            float max = 0;
            float aver = 0;
            int validCount = 0;
	            // A row lacking "battery" or "regidate" throws inside the try and is skipped
	            // without changing validCount.
	            for(int i = 0; i<json.length();i++){
	            	try {
						JSONObject row = json.getJSONObject(i);
						Float Val = (float)row.getDouble("battery");
						String date = row.getString("regidate");
						// X uses the row index, so a skipped row leaves a gap: valid rows 0 and 2
						// plot at x 0 and 2; the date is kept as the entry's data.
						lineEntries.add(new Entry(i, Val, date));
						if(validCount==0){
							min = Val;
							max = Val;
						}else{
							// Since the first valid value set both bounds, a value below min
							// cannot also exceed max, so only one bound changes per row.
							if(Val<min){
								min = Val;
							}else if(Val>max){
								max = Val;
							}
						}
						aver+= Val;
						validCount++;
					
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	        if (validCount > 0) {
	        	aver = aver/validCount;
	        }
			// With no valid rows, all three labels show "0.0 V".
			mAverVal.setText(String.format("%.1f", aver) + " V");	        
			mMinVal.setText(String.format("%.1f", min) + " V");	        
			mMaxVal.setText(String.format("%.1f", max) + " V");	        
		        LineDataSet lineDataSet = new LineDataSet(lineEntries, getString(R.string.batterytitle));
				lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
				lineDataSet.setLineWidth(1f);
				lineDataSet.setCircleRadius(2f);
				lineDataSet.setCircleColor(Color.parseColor("#f7931e"));
				lineDataSet.setCircleHoleColor(Color.parseColor("#f7931e")); 
				lineDataSet.setColor(Color.parseColor("#f7931e"));
				lineDataSet.setDrawCircleHole(true);
				lineDataSet.setDrawCircles(true);
				lineDataSet.setDrawHorizontalHighlightIndicator(true);
				lineDataSet.setDrawHighlightIndicators(true);
				lineDataSet.setDrawValues(false);
				LineData lineData = new LineData(lineDataSet);
				mBatteryChart.setData(lineData);

				// set the marker to the chart
			    MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
			    mv.setChartView(mBatteryChart); // For bounds control
			    mBatteryChart.setMarker(mv); // Set the marker to the chart

				// Both axes animate over 500 ms before the chart is redrawn.
				mBatteryChart.animateXY(500, 500, Easing.EaseInSine);
				mBatteryChart.invalidate();
	}
	
}
