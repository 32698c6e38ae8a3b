/*
 * Lets the user pick one of five tracking modes for a car and syncs that choice with a server.
 * Tapping a radio button records the mode in mTrackingMode and highlights that button. On resume
 * the current setting is fetched through GetThread and getData; the save button posts it through
 * BackThread and setData, unless the "demos" preference marks demo mode. Each worker stores any
 * fetched values in fields and then posts an integer code to mHandler, which shows toasts, closes
 * the loading screen and, after a fetch, applies the values through setValues. Each request opens
 * the loading screen with loadingStart, and mHandler closes it with loadingStop.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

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

public class trackingSetting extends fontActivity implements View.OnClickListener {
	/**
	 * Mode string "0" to "4". setCheck writes it on the main thread and getData writes it on the
	 * fetch thread; setData and setValues read it. It is null until a radio is tapped or a fetch
	 * answers.
	 */
	private String mTrackingMode;
	private TextView m_titleTxt, m_saveBtn, m_backBtn, m_explainTxt;
	private ImageButton m_radioBtn, m_radio1Btn, m_radio2Btn,
			m_radio3Btn, m_radio4Btn;
	private ViewGroup m_background;
	private SharedPreferences prefs;
	/**
	 * Static flag shared by all instances. At 0 the next resume may fetch; at 1 that resume skips
	 * the fetch and resets it to 0. It is public, so other classes can set it, as onPause here
	 * does to carFuncSetting's flag.
	 */
	public static int resumeInt;
	/**
	 * Interval and angle from the last successful fetch; setValues uses the angle to choose a
	 * radio when the fetched mode is "3".
	 */
	private String mTimeInterval, mTimeAngle;

	/**
	 * Message code that loadingStart queues on mHandler 30 seconds ahead and loadingStop cancels;
	 * -100 stays apart from the result codes -1 to 3.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trackingsetting);

		// The "profile" preferences supply the theme, the demo flag, the car and member ids, and
		// the stored auth code with its key value.
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

		m_background = (ViewGroup) findViewById(R.id.background);
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_saveBtn = (TextView) findViewById(R.id.saveBtn);
		m_backBtn = (TextView) findViewById(R.id.backBtn);
		m_explainTxt = (TextView) findViewById(R.id.explainTxt);

		m_radioBtn = (ImageButton) findViewById(R.id.RadioBtn);
		m_radio1Btn = (ImageButton)findViewById(R.id.Radio1Btn);
		m_radio2Btn = (ImageButton) findViewById(R.id.Radio2Btn);
		m_radio3Btn = (ImageButton) findViewById(R.id.Radio3Btn);
		m_radio4Btn = (ImageButton) findViewById(R.id.Radio4Btn);

		m_radioBtn.setOnClickListener(this);
		m_radio1Btn.setOnClickListener(this);
		m_radio2Btn.setOnClickListener(this);
		m_radio3Btn.setOnClickListener(this);
		m_radio4Btn.setOnClickListener(this);

		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);

		setAppTheme();
		setFont();
	}

	private void setAppTheme() {
		// An apptheme of 1 gives the dark screen; any other value, including a missing key, gives
		// the light one.
		if (prefs.getInt("apptheme", 0) == 1) {
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
		} else {
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
		}
	}

	private void setFont() {
		Typeface Reg = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Regular.otf");
		Typeface Light = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Light.otf");

		m_titleTxt.setTypeface(Reg);
		m_backBtn.setTypeface(Reg);
		m_explainTxt.setTypeface(Light);
		m_saveBtn.setTypeface(Reg);
	}

	@Override
	public void onResume() {
		super.onResume();
		// With the flag at 0 and demo mode off, this fetches and sets the flag to 1, so the next
		// resume only clears it. In demo mode ("demos" is 1 or absent) the flag stays 0 and
		// nothing is fetched.
		if (resumeInt == 0) {
			if (prefs.getInt("demos", 1) != 1) {
				getTracking();
				resumeInt = 1;
			}
		} else
			resumeInt = 0;
	}

	@Override
	public void onBackPressed() {
		tabMore parent;
		// The screen runs inside a tabMore parent, so back navigation is handed to it; getParent
		// is cast to that type directly.
		parent = (tabMore) getParent();
		parent.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// This sets carFuncSetting's flag, not this class's own resumeInt.
		carFuncSetting.resumeInt = 1;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(m_backBtn)) {
			onBackPressed();
		} else if (v.equals(m_saveBtn)) {
			// Demo mode ("demos" is 1 or missing) shows demosAlert instead of contacting the
			// server.
			if (prefs.getInt("demos", 1) == 1) {
				startActivity(new Intent(trackingSetting.this, demosAlert.class));
			} else {
				saveTracking();
			}
		}
		else if (v.equals(m_radioBtn)) {
			setCheck(0);
		} else if (v.equals(m_radio1Btn)) {
			setCheck(1);
		} else if (v.equals(m_radio2Btn)) {
			setCheck(2);
		} else if (v.equals(m_radio3Btn)) {
			setCheck(3);
		} else if (v.equals(m_radio4Btn)) {
			setCheck(4);
		}
	}

	/**
	 * Maps radio index 0 to 4 onto mode "0" to "4" and selects that button while deselecting the
	 * other four; any other index changes nothing.
	 */
	private void setCheck(int index) {
		switch (index) {
		case 0:
			mTrackingMode = "0";

			m_radioBtn.setSelected(true);
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(false);
			m_radio4Btn.setSelected(false);
			break;
		case 1:
			mTrackingMode = "1";

			m_radioBtn.setSelected(false);
			m_radio1Btn.setSelected(true);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(false);
			m_radio4Btn.setSelected(false);
			break;
		case 2:
			mTrackingMode = "2";

			m_radioBtn.setSelected(false);
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(true);
			m_radio3Btn.setSelected(false);
			m_radio4Btn.setSelected(false);
			break;
		case 3:
			mTrackingMode = "3";

			m_radioBtn.setSelected(false);
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(true);
			m_radio4Btn.setSelected(false);
			break;
		case 4:
			mTrackingMode = "4";

			m_radioBtn.setSelected(false);
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(false);
			m_radio4Btn.setSelected(true);
			break;
		default:
			break;
		}
	}

	// Back Thread----------------------------------------------------------
	private void saveTracking() {
		loadingStart();
		BackThread mThread = new BackThread();
		// A daemon thread does not keep the process alive; its outcome arrives later as a code on
		// mHandler.
		mThread.setDaemon(true);
		mThread.start();
	}

	private void getTracking() {
		loadingStart();
		GetThread mThread = new GetThread();
		mThread.setDaemon(true);
		mThread.start();
	}

	class BackThread extends Thread {
		@Override
		public void run() {
			// car_seq is read on the worker thread; if the key is absent, an empty string is sent.
			setData(getString(R.string.tracking_set_url),
					prefs.getString("car_seq", ""));
		}
	}

	class GetThread extends Thread {
		@Override
		public void run() {
			getData(getString(R.string.tracking_get_url),
					prefs.getString("car_seq", ""));
		}
	}

	// Process
	// handler ----------------------------------------------------
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mHandler was created in a field initializer on the thread that built the activity,
			// so these cases run on the main thread even though the workers send the codes. Codes:
			// -1 for a network, parse or server failure, 1 when a save is accepted, 2 when the
			// server has no data, 3 when fetched values are ready.
			switch (msg.what) {
			case -1:
				Toast.makeText(trackingSetting.this,
						getResources().getString(R.string.server1),
						Toast.LENGTH_SHORT).show();
				loadingStop();
				break;
			case 1:
				loadingStop();
				Toast.makeText(trackingSetting.this,
						getResources().getString(R.string.save_setting_sucess),
						Toast.LENGTH_SHORT).show();
				break;
			case 2: // resp empty
				Toast.makeText(trackingSetting.this,
						getResources().getString(R.string.response_nodata),
						Toast.LENGTH_SHORT).show();
				loadingStop();
				break;

			case 3: // get data
				loadingStop();
				setValues();
				break;
			}
		}
	};

	public void getData(String baseUrl, String carseq) {
		InputStream is = null;
		ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();

		// The auth code is kept encoded in preferences; DescryptDES, keyed by the saved macaddress
		// value, turns it back before it is sent.
		DescryptDES desPhone = new DescryptDES(prefs.getString("macaddress", ""));
		String decryAuth = desPhone.decrypt(prefs.getString("authcode", ""));

		mParams.add(new BasicNameValuePair("authcode", decryAuth));
		mParams.add(new BasicNameValuePair("mem_seq", prefs.getString(
				"mem_seq", "")));
		mParams.add(new BasicNameValuePair("car_seq", carseq));

		// The fetch also sends the saved regID as device_token and the fixed device type "A";
		// setData sends neither.
		mParams.add(new BasicNameValuePair("device_token", prefs.getString(
				"regID", "")));
		mParams.add(new BasicNameValuePair("device_type", "A"));

		String result = null;
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// httpTimeOut is a string resource parsed as an int and used for both the connect and
			// read timeouts, in milliseconds. A non-numeric value throws and is caught below.
			HttpConnectionParams.setConnectionTimeout(httpParameters, Integer
					.parseInt(getApplicationContext().getString(
							R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters, Integer
					.parseInt(getApplicationContext().getString(
							R.string.httpTimeOut)));
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httppost = new HttpPost(baseUrl);
			httppost.setEntity(new UrlEncodedFormEntity(mParams, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			// After a failure, is stays null, so the InputStreamReader below throws, the error is
			// logged, result stays null, and -1 is reported.
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		// convert response to string
		try {
			// Lines are appended without separators, so a JSON body that spans several lines is
			// rejoined into one string.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, HTTP.UTF_8), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			// The stream may already be closed above; a second close is wrapped so its errors are
			// ignored. The client's connection manager is then shut down once per request.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		try {
			if (result != null) {
				JSONObject json = new JSONObject(result.toString());

				// 1. 데이터처리 2. 결과처리
				int intResult = json.getInt("result");
				// With result 1, the mode, interval and angle are stored (a missing key throws
				// JSONException and gives -1) and code 3 asks for setValues. With 2 the server has
				// no setting, so the mode falls back to "1". Any other value also sets "1" and
				// shows the server error.
				switch (intResult) {
				case 1:
					mTrackingMode= json.getString("tracking_mode");
					mTimeInterval = json.getString("time_interval");
					mTimeAngle = json.getString("angle_value");
					mHandler.sendEmptyMessage(3);
					break;
				case 2:
					mTrackingMode = "1";
					mHandler.sendEmptyMessage(2); // 2:response empty로 송출
					break;

				default:
					mTrackingMode = "1";
					mHandler.sendEmptyMessage(-1);
					break;
				}
			} else {
				// No body was read, because the request or the read failed.
				mHandler.sendEmptyMessage(-1);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}

	}

	public void setData(String baseUrl, String carseq) {
		InputStream is = null;
		ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();

		DescryptDES desPhone = new DescryptDES(prefs.getString("macaddress", ""));
		String decryAuth = desPhone.decrypt(prefs.getString("authcode", ""));

		mParams.add(new BasicNameValuePair("authcode", decryAuth));
		mParams.add(new BasicNameValuePair("mem_seq", prefs.getString(
				"mem_seq", "")));
		mParams.add(new BasicNameValuePair("car_seq", carseq));
		// Sends whatever mode is current: the last radio tapped, the value from the last fetch, or
		// "1" if neither set it.
		mParams.add(new BasicNameValuePair("tracking_mode", mTrackingMode != null ? mTrackingMode : "1"));

		String result = null;
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, Integer
					.parseInt(getApplicationContext().getString(
							R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters, Integer
					.parseInt(getApplicationContext().getString(
							R.string.httpTimeOut)));
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httppost = new HttpPost(baseUrl);
			httppost.setEntity(new UrlEncodedFormEntity(mParams, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		// convert response to string
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, HTTP.UTF_8), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		try {
			if (result != null) {
				JSONObject json = new JSONObject(result.toString());

				// 1. 데이터처리 2. 결과처리
				int intResult = json.getInt("result");
				// Only result 1 counts as saved. Any other value, a missing body or unparsable
				// JSON shows the server error toast.
				switch (intResult) {
				case 1:

					mHandler.sendEmptyMessage(1);
					break;
				default:
					mHandler.sendEmptyMessage(-1);
					break;
				}
			} else {
				mHandler.sendEmptyMessage(-1);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}

	}

	// 프로그레스바 사용 처리
	public void loadingStart() {
		Log.d("ljh", "trackingsetting loadingStart");
		// The 30000 ms timeout message is queued first, then loadingAct_remote opens over this
		// screen.
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
		startActivity(new Intent(this, loadingAct_remote.class));
	}

	public void loadingStop() {

		// The pending timeout message is cancelled; the loading screen itself closes 500 ms later
		// through initFinish.
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}

	private void initFinish() {
		// loadingStop is called from mHandler, so this new Handler is bound to the main thread;
		// after 500 ms it calls the static loadingAct_remote.finishAct.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadingAct_remote.finishAct();
				Log.i("loadingStop: ", "loadingStop");
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);
	}

	private void setValues() {

		// Maps the fetched mode to a radio. For example, mode "3" with angle "40" selects radio 2
		// and so rewrites mTrackingMode to "2"; angle "30" selects radio 3, and any other angle
		// selects radio 4. A mode outside "0" to "3" selects nothing and leaves mTrackingMode as
		// fetched.
		if(mTrackingMode.equals("0"))
		{
			setCheck(0);			
		}else if(mTrackingMode.equals("1"))
		{
			setCheck(1);
		}else if(mTrackingMode.equals("2"))
		{
			setCheck(2);
		}else if(mTrackingMode.equals("3"))
		{
			if(mTimeAngle.equals("40"))
				setCheck(2);
			else if(mTimeAngle.equals("30"))
				setCheck(3);
			else
				setCheck(4);
		}
		
	}
		
}
