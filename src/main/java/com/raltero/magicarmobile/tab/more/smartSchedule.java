/*
 * Builds the screen for creating or editing a schedule entry: seven toggle buttons choose days, a
 * checkbox sets the repeat flag, and a time picker sets hour, minute and AM/PM. The click, check
 * and time listeners write the fields d1 to d7, rotateStr, hour, min and set_time_ampm, and
 * setData later reads them all into one form POST. Saving is two steps: the save button only opens
 * scheduleAlert, and the upload starts in onResume when the static resumeInt is 2. That upload
 * runs setData on a background thread, and mHandler turns its outcome into UI work on the main
 * thread.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.popup.scheduleAlert;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class smartSchedule extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	// Animation
	Animation animation3, animation4;

	// View

	private Button moreNum4_1m1;
	private Button moreNum4_1m2;
	private Button moreNum4_1m3;
	private Button moreNum4_1m4;
	private Button moreNum4_1m5;
	private Button moreNum4_1m6;
	private Button moreNum4_1m7;

	private CheckBox moreNum4_1Rotate;

	private TextView moreNum4_1Hour;
	private TextView moreNum4_1AmPm;
	private Bitmap imgBitmap;

	private TextView m_backTxt;
	private TextView m_saveTxt;
	private TextView m_titleTxt;
	private TextView m_weekTxt;
	private ViewGroup m_timeGroup;

	// loading 변수
	private int loading;

	private SharedPreferences prefs;

	// 데이터 저장 변수
	private String d1 = "N";
	private String d2 = "N";
	private String d3 = "N";
	private String d4 = "N";
	private String d5 = "N";
	private String d6 = "N";
	private String d7 = "N";

	/**
	 * Holds "Y" or "N" for the repeat checkbox. Like d1 to d7, it is sent verbatim as one POST
	 * field, so it must stay a single letter.
	 */
	private String rotateStr = "N";

	/**
	 * Holds a 12-hour clock value after a time pick: picking 15:05 leaves hour 3 and min 5, with
	 * set_time_ampm "PM".
	 */
	private int hour;
	private int min;
	private String set_time_ampm = "AM";

	/**
	 * Holds 4 when the caller opened this screen to edit an existing entry; any other value,
	 * including the default 0, means a new entry. It selects the prefill, the POST fields, the URL
	 * and the success toast.
	 */
	private int prevNum;

	private ViewGroup m_background;

	/**
	 * Read and reset in onResume: 0 becomes 1, 1 becomes 0, and 2 starts the upload. This class
	 * itself only writes 0 and 1, so a 2 has to come from another writer of this public field.
	 */
	public static int resumeInt;

	private Boolean click = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 레이아웃 설정
		setContentView(R.layout.smartschedule);

		Intent intent = getIntent();
		// A missing extra yields 0, which is create mode.
		prevNum = intent.getIntExtra("prevNum", 0);

		prefs = this.getSharedPreferences("profile", MODE_PRIVATE);

		animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animation4 = AnimationUtils.loadAnimation(this, R.anim.fadeout);

		moreNum4_1m1 = (Button) findViewById(R.id.moreNum4_1m1);
		moreNum4_1m2 = (Button) findViewById(R.id.moreNum4_1m2);
		moreNum4_1m3 = (Button) findViewById(R.id.moreNum4_1m3);
		moreNum4_1m4 = (Button) findViewById(R.id.moreNum4_1m4);
		moreNum4_1m5 = (Button) findViewById(R.id.moreNum4_1m5);
		moreNum4_1m6 = (Button) findViewById(R.id.moreNum4_1m6);
		moreNum4_1m7 = (Button) findViewById(R.id.moreNum4_1m7);
		moreNum4_1Rotate = (CheckBox) findViewById(R.id.moreNum4_1Rotate);

		moreNum4_1Hour = (TextView) findViewById(R.id.moreNum4_1Hour);
		moreNum4_1AmPm = (TextView) findViewById(R.id.moreNum4_1AmPm);

		m_weekTxt = (TextView) findViewById(R.id.weekTxt);

		moreNum4_1m1.setOnClickListener(this);
		moreNum4_1m2.setOnClickListener(this);
		moreNum4_1m3.setOnClickListener(this);
		moreNum4_1m4.setOnClickListener(this);
		moreNum4_1m5.setOnClickListener(this);
		moreNum4_1m6.setOnClickListener(this);
		moreNum4_1m7.setOnClickListener(this);

		moreNum4_1Rotate.setOnCheckedChangeListener(this);

		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_backTxt = (TextView) findViewById(R.id.backBtn);
		m_saveTxt = (TextView) findViewById(R.id.saveBtn);
		m_timeGroup = (ViewGroup) findViewById(R.id.explainGroup);

		m_backTxt.setOnClickListener(this);
		m_saveTxt.setOnClickListener(this);
		m_timeGroup.setOnClickListener(this);

		// 수정하기 눌렀을 때
		if (prevNum == 4) {
			// Prefills the time label from the raw string extras, so the label shows them exactly
			// as passed, without padding.
			moreNum4_1Hour
					.setText(getIntent().getStringExtra("hour")
							+ ":"
							+ getIntent().getStringExtra("min"));
			// Edit mode expects the time_ampm, set_week and day extras to be present, because
			// compareTo and substring are called on them directly.
			if(getIntent().getStringExtra("time_ampm").compareTo("AM") == 0)
			{
				moreNum4_1AmPm.setText(getResources().getString(R.string.am1));
				set_time_ampm = "AM";
			}
			else
			{
				moreNum4_1AmPm.setText(getResources().getString(R.string.pm1));
				set_time_ampm = "PM";
			}

			// 주기적 설정
			if (getIntent().getStringExtra("set_week").compareTo("Y") == 0) {
				moreNum4_1Rotate.setChecked(true);
				rotateStr = "Y";
			} else {
				moreNum4_1Rotate.setChecked(false);
				rotateStr = "N";
			}

			// 요일 설정
			for (int i = 0; i < 7; i++) {
				Log.i("day2: ",
						"i: "
								+ i
								+ " day: "
								+ getIntent().getStringExtra("day").substring(i,
										i + 1));
				if(getIntent().getStringExtra("day").substring(i,
						i + 1).compareTo("Y") == 0)
				{
					switch (i) {
						case 0:
							moreNum4_1m1.setSelected(true);
							moreNum4_1m1.setTextColor(Color.parseColor("#ffffff")); 
							d1 = "Y";
							break;
		
						case 1:
							moreNum4_1m2.setSelected(true);
							moreNum4_1m2.setTextColor(Color.parseColor("#ffffff")); 
							d2 = "Y";
							break;
		
						case 2:
							moreNum4_1m3.setSelected(true);
							moreNum4_1m3.setTextColor(Color.parseColor("#ffffff")); 
							d3 = "Y";
							break;
		
						case 3:
							moreNum4_1m4.setSelected(true);
							moreNum4_1m4.setTextColor(Color.parseColor("#ffffff")); 
							d4 = "Y";
							break;
		
						case 4:
							moreNum4_1m5.setSelected(true);
							moreNum4_1m5.setTextColor(Color.parseColor("#ffffff")); 
							d5 = "Y";
							break;
		
						case 5:
							moreNum4_1m6.setSelected(true);
							moreNum4_1m6.setTextColor(Color.parseColor("#ffffff")); 
							d6 = "Y";
							break;
		
						case 6:
							moreNum4_1m7.setSelected(true);
							moreNum4_1m7.setTextColor(Color.parseColor("#ffffff")); 
							d7 = "Y";
							break;
		
						default:
							break;
					}
				}
			}
		}

		// These parses run in both modes, so every caller must pass numeric hour and min strings;
		// a missing or non-numeric value throws here. The time_ampm extra then replaces whatever
		// the edit branch set.
		hour = Integer.parseInt(getIntent().getStringExtra("hour"));
		min = Integer.parseInt(getIntent().getStringExtra("min"));
		set_time_ampm = getIntent().getStringExtra("time_ampm");
		
		// 테마설정을 위해 참조
		m_background = (ViewGroup) findViewById(R.id.background);

	}

	// 폰트설정
	private void setFont() {

		// Called from onResume, so the three font files are reloaded from assets each time the
		// screen comes back.
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Regular.otf");
		Typeface type2 = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Light.otf");
		Typeface type3 = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Bold.otf");

		m_titleTxt.setTypeface(type);
		m_backTxt.setTypeface(type);
		m_saveTxt.setTypeface(type);
		moreNum4_1AmPm.setTypeface(type3);
		moreNum4_1Hour.setTypeface(type3);
		moreNum4_1m1.setTypeface(type3);
		moreNum4_1m2.setTypeface(type3);
		moreNum4_1m3.setTypeface(type3);
		moreNum4_1m4.setTypeface(type3);
		moreNum4_1m5.setTypeface(type3);
		moreNum4_1m6.setTypeface(type3);
		moreNum4_1m7.setTypeface(type3);
		m_weekTxt.setTypeface(type);

	}

	/**
	 * Runs on BackThread and blocks on the network. Results reach the UI only as mHandler
	 * messages, never by touching views directly.
	 */
	public void setData(String carSeq) {
		mHandler.sendEmptyMessage(0);

		DescryptDES DES = new DescryptDES(prefs.getString("macaddress", ""));

		// STEP 3. 서버접속 후 데이터 가져오기
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// The stored authcode goes through DescryptDES, built with the stored macaddress
		// preference, before it is sent. An empty string is used when either preference is
		// missing.
		nameValuePairs.add(new BasicNameValuePair("authcode", DES
				.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString(
				"mem_seq", "")));

		// An edit identifies the entry by the static smart_seq of smartScheduleList; a new entry
		// sends the car_seq passed in by BackThread instead.
		if (prevNum == 4) {
			// 수정일 경우 smart_seq값을 보낸다
			nameValuePairs.add(new BasicNameValuePair("smart_seq",
					smartScheduleList.smart_seq));

		} else {
			nameValuePairs.add(new BasicNameValuePair("car_seq",
					carSeq));
		}

		// Concatenates the flags in button order. With only buttons 1 and 3 selected, set_day is
		// "YNYNNNN".
		nameValuePairs.add(new BasicNameValuePair("set_day", d1 + d2 + d3 + d4
				+ d5 + d6 + d7));
		nameValuePairs.add(new BasicNameValuePair("set_week", rotateStr));
		nameValuePairs.add(new BasicNameValuePair("set_time_ampm", set_time_ampm));
		// Sends the hour field exactly as the picker left it, so midnight goes as "0" with AM and
		// noon as "12" with PM.
		nameValuePairs.add(new BasicNameValuePair("set_hour", Integer
				.toString(hour)));

		nameValuePairs.add(new BasicNameValuePair("device_token", prefs
				.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

		Log.d("dev", "min  " + min);
		nameValuePairs.add(new BasicNameValuePair("set_min", Integer
				.toString(min)));

		String result = "";
		InputStream is = null;

		HttpClient httpclient = null;
		// http post
		try {
			// 타임아웃 설정
			HttpParams httpParameters = new BasicHttpParams();

			// The timeout string resource is parsed as milliseconds and used for both the connect
			// and read timeouts.
			HttpConnectionParams
					.setConnectionTimeout(
							httpParameters,
							Integer.parseInt(getApplicationContext()
									.getString(R.string.httpTimeOut)));
			HttpConnectionParams
					.setSoTimeout(
							httpParameters,
							Integer.parseInt(getApplicationContext()
									.getString(R.string.httpTimeOut)));
			httpParameters.setParameter("http.protocol.version",
					HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httppost;

			// Edit mode and create mode post to two different URLs stored as string resources.
			if (prevNum == 4)
				httppost = new HttpPost(getResources().getString(
						R.string.morenum4_1url2));
			else
				httppost = new HttpPost(getResources().getString(
						R.string.morenum4_1url));

			// add your data
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// 실행
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			is = entity.getContent();

		} catch (Exception e) {
			// If the request fails, is stays null, so the read below throws and result becomes
			// "11". new JSONObject("11") then throws JSONException, and the handler gets -3.
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		// convert response to string
		try {
			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null)
				sb.append(line);

			// The stream is closed here and again in finally; a second close on an already closed
			// stream is caught and logged.
			is.close();
			result = sb.toString();

		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			result = "11";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.e("log_tag", "Error closing stream " + e.toString());
				}
			}
			// Shutting down the connection manager releases this request's connections, since each
			// call builds a new client.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		// paring data
		int result_check = 0;

		try {

			JSONObject json_data = new JSONObject(result);
			// A missing or non-integer "result" key also leads to message -3. Integer codes other
			// than 1, -1 and -2 send no message, so loadingStop is not called for them.
			result_check = json_data.getInt("result");

			switch (result_check) {
			case 1:
				mHandler.sendEmptyMessage(1);
				break;
			case -2:
				mHandler.sendEmptyMessage(-2);
				break;
			case -1:
				mHandler.sendEmptyMessage(-1);
				break;
			default:
				break;
			}

		} catch (JSONException e1) {
			mHandler.sendEmptyMessage(-3);
			e1.printStackTrace();
		}
	}

	// stop 핸들러
	Handler mHandler = new Handler() {
		// The handler is created during construction on the main thread, so these branches can
		// touch views and start activities.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingStop();

				if (prevNum == 4)
					Toast.makeText(smartSchedule.this,
							getResources().getString(R.string.sound12),
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(smartSchedule.this,
							getResources().getString(R.string.sound13),
							Toast.LENGTH_SHORT).show();

				// Clears the list screen's flag before leaving, then returns through onBackPressed
				// to the tab host.
				smartScheduleList.resumeInt = 0;

				onBackPressed();
				break;
            case 4:
                loadingStop();
                break;
			// 서버 문제
			case -1:
				loadingStop();
				Toast.makeText(smartSchedule.this,
						getResources().getString(R.string.server1),
						Toast.LENGTH_SHORT).show();

				break;
			// 로그인 화면으로 이동
			case -2:
				// A -2 result stops loading, shows a long toast, opens loginDark and finishes this
				// screen, so the user cannot return to the unsaved form.
				loadingStop();

				Toast.makeText(smartSchedule.this,
						getResources().getString(R.string.pass1),
						Toast.LENGTH_LONG).show();

				Intent intent = new Intent(smartSchedule.this,
						loginDark.class);

				smartSchedule.this.startActivity(intent);
				smartSchedule.this.finish();
				break;
				
				
			// 서버 문제
			case -3:
				loadingStop();
				Toast.makeText(smartSchedule.this,
						getResources().getString(R.string.server1),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// setData

	class BackThread extends Thread {

		/**
		 * The car sequence comes from the "car_seq" preference and is used only in create mode.
		 */
		public void run() {
			// 본 작업
			setData(prefs.getString("car_seq", ""));
		}
	}

	/**
	 * resumeInt 값이 2이면 저장 쓰레드 실행
	 **/
	@Override
	public void onResume() {
		super.onResume();

		Log.i("set_day onresume: ", d1 + d2 + d3 + d4 + d5 + d6 + d7);

		// The list screen's flag is cleared on every resume, before this screen's own resumeInt is
		// checked.
		smartScheduleList.resumeInt = 0;

		// The loading activity is started before the thread, so it is showing before any handler
		// message can call loadingStop.
		if (resumeInt == 0) {
			resumeInt = 1;
		} else if (resumeInt == 1) {
			resumeInt = 0;
		} else if (resumeInt == 2) {
			resumeInt = 0;
			// loading star
			loadingStart();
			// loading 할 백그라운드 실행
			BackThread backThread = new BackThread();
			// Daemon mode means this thread does not keep the JVM alive on its own; a running
			// request is not cancelled when the screen goes away.
			backThread.setDaemon(true);
			backThread.start();
		}

		// Fonts and theme are reapplied on every resume, so a theme change made elsewhere shows up
		// when the user comes back.
		setFont();

        // AppThemee 테마 설정
        setAppTheme();
	}

	public void loadingStart() {
		Log.d("dev", "smartschedule loadingStart");
		// The loading screen is a separate activity. It is closed through its static finishAct
		// rather than through this class.
		Intent intent = new Intent(this, loadingAct_remote.class);
		startActivity(intent);
	}

	public void loadingStop() {
		loadingAct_remote.finishAct();
	}

	@Override
	public void onBackPressed() {
		// Any value other than 1 delegates to the parent. The cast assumes this activity runs
		// inside a tabMore host and fails if it has another parent or none.
		if (loading == 1) {
			loadingStop();
		} else {
			((tabMore) this.getParent()).onBackPressed();
		}
	}

	public void onClick(View view) {
		if (view.equals(m_backTxt)) {
			onBackPressed();
		} else if (view.equals(m_saveTxt)) {
			// Save only opens scheduleAlert; the POST starts later, in onResume, when resumeInt is
			// 2.
			startActivity(new Intent(this, scheduleAlert.class));
		} else if (view.equals(m_timeGroup)) {
			// Converts the stored 12-hour value back to 24-hour for the picker's start time: 3 PM
			// gives 3 % 12 + 12 = 15, 12 AM gives 0, and 12 PM gives 0 + 12 = 12. The dialog is
			// tied to the parent activity and uses theme id 3 with a 24-hour view turned off.
			new TimePickerDialog(this.getParent(),
					3, timeSetListener,
					hour % 12 + ("PM".equals(set_time_ampm) ? 12 : 0),
					min, false).show();

		} else if (view.equals(moreNum4_1m1)) {
			// Each day button keeps three things in step: its selected state, white text when on
			// or grey text when off, and its d flag. Changing one without the others would make
			// the screen disagree with the POST.
			if (moreNum4_1m1.isSelected() == true) {
				moreNum4_1m1.setSelected(false);
				moreNum4_1m1.setTextColor(Color.parseColor("#888d9f")); 
				d1 = "N";
			} else {
				moreNum4_1m1.setSelected(true);
				moreNum4_1m1.setTextColor(Color.parseColor("#ffffff")); 
				d1 = "Y";
			}
		} else if (view.equals(moreNum4_1m2)) {
			if (moreNum4_1m2.isSelected() == true) {
				moreNum4_1m2.setSelected(false);
				moreNum4_1m2.setTextColor(Color.parseColor("#888d9f")); 
				d2 = "N";

			} else {
				moreNum4_1m2.setSelected(true);
				moreNum4_1m2.setTextColor(Color.parseColor("#ffffff")); 
				d2 = "Y";
			}

		} else if (view.equals(moreNum4_1m3)) {
			if (moreNum4_1m3.isSelected() == true) {
				moreNum4_1m3.setSelected(false);
				moreNum4_1m3.setTextColor(Color.parseColor("#888d9f")); 
				d3 = "N";
			} else {
				moreNum4_1m3.setSelected(true);
				moreNum4_1m3.setTextColor(Color.parseColor("#ffffff")); 
				d3 = "Y";
			}

		} else if (view.equals(moreNum4_1m4)) {
			if (moreNum4_1m4.isSelected() == true) {
				moreNum4_1m4.setSelected(false);
				moreNum4_1m4.setTextColor(Color.parseColor("#888d9f")); 
				d4 = "N";
			} else {
				moreNum4_1m4.setSelected(true);
				moreNum4_1m4.setTextColor(Color.parseColor("#ffffff")); 
				d4 = "Y";
			}

		} else if (view.equals(moreNum4_1m5)) {
			if (moreNum4_1m5.isSelected() == true) {
				moreNum4_1m5.setSelected(false);
				moreNum4_1m5.setTextColor(Color.parseColor("#888d9f")); 
				d5 = "N";
			} else {
				moreNum4_1m5.setSelected(true);
				moreNum4_1m5.setTextColor(Color.parseColor("#ffffff")); 
				d5 = "Y";
			}

		} else if (view.equals(moreNum4_1m6)) {
			if (moreNum4_1m6.isSelected() == true) {
				moreNum4_1m6.setSelected(false);
				moreNum4_1m6.setTextColor(Color.parseColor("#888d9f")); 
				d6 = "N";
			} else {
				moreNum4_1m6.setSelected(true);
				moreNum4_1m6.setTextColor(Color.parseColor("#ffffff")); 
				d6 = "Y";
			}

		} else if (view.equals(moreNum4_1m7)) {
			if (moreNum4_1m7.isSelected() == true) {
				moreNum4_1m7.setSelected(false);
				moreNum4_1m7.setTextColor(Color.parseColor("#888d9f")); 
				d7 = "N";
			} else {
				moreNum4_1m7.setSelected(true);
				moreNum4_1m7.setTextColor(Color.parseColor("#ffffff")); 
				d7 = "Y";
			}
		}
	}

	// 시간을 설정하면 나타나는 dialog
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Setting HOUR_OF_DAY lets Calendar derive AM_PM: hours 0 to 11 are AM and 12 to 23
			// are PM.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);

			if(calendar.get(Calendar.AM_PM) == Calendar.AM) {
				set_time_ampm = "AM";
			} else if(calendar.get(Calendar.AM_PM) == Calendar.PM) {
				set_time_ampm = "PM";
			}

			if(set_time_ampm.compareTo("AM") == 0) {
				moreNum4_1AmPm.setText(getResources().getString(R.string.am1));
			} else {
				moreNum4_1AmPm.setText(getResources().getString(R.string.pm1));
			}

			hour = hourOfDay;
			min = minute;
			
			// Only 13 to 23 are shifted, so 13 becomes 1, 12 stays 12 and 0 stays 0. That matches
			// the modulo arithmetic used when the picker is reopened.
			if(hour >= 13)
			{
				hour = hour - 12;
			}
			
			String minStr = "";
			
			// Only the minutes are padded to two digits, so 9:05 shows as "9:05" with no leading
			// zero on the hour.
			if(min == 0)
			{
				minStr = "00";
			}
			else if(min < 10)
			{
				minStr = "0" + Integer.toString(min);
			}
			else
			{
				minStr =Integer.toString(min);
			}
			
			moreNum4_1Hour.setText(Integer.toString(hour) + ":" + minStr);
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			rotateStr = "Y";
		} else {
			rotateStr = "N";
		}

		// Setting the same state again does not fire another callback, because CompoundButton only
		// notifies on an actual change.
		moreNum4_1Rotate.setChecked(isChecked);

	}
	
	// 테마 설정
	private void setAppTheme() {

		// A stored theme of 1 selects black background with white text; any other value, including
		// the default 0, selects the light colours.
		int appTheme = prefs.getInt("apptheme", 0);

		if(appTheme == 1) {
			m_background.setBackgroundColor(0xFF000000);
			m_titleTxt.setTextColor(0xFFFFFFFF);
			moreNum4_1AmPm.setTextColor(0xFFFFFFFF);
			moreNum4_1Hour.setTextColor(0xFFFFFFFF);
			m_weekTxt.setTextColor(0xFFFFFFFF);
		} else {
			m_background.setBackgroundColor(0xFFFFFFFF);
			m_titleTxt.setTextColor(0xFF000000);
			moreNum4_1AmPm.setTextColor(0xFF000000);
			moreNum4_1Hour.setTextColor(0xFF000000);
			m_weekTxt.setTextColor(0xFF000000);
		}
	}

}
