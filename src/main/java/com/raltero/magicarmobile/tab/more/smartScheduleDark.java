/*
 * Creates or edits one smart schedule and posts it to a server. The schedule is made of seven
 * weekday toggles, a repeat-weekly checkbox and a 12-hour time. onCreate fills the screen from
 * intent extras, fully only when prevNum is 4. Clicks, the checkbox and the time picker then
 * update the d1..d7, rotateStr, hour, min and set_time_ampm fields. When the static resumeInt is 2
 * at onResume, setData runs on a BackThread, and mHandler receives its outcome code on the main
 * thread to close the loading screen, show a toast, and go back or to login.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.app.TimePickerDialog;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.popup.scheduleAlertDark;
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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class smartScheduleDark extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * d1..d7 hold "Y" or "N" for buttons m1..m7 in order and are joined into the seven-character
	 * set_day string. rotateStr mirrors the checkbox, and set_time_ampm is "AM" or "PM".
	 */
	private String d1 = "N", d2 = "N", d3 = "N", d4 = "N", d5 = "N", d6 = "N", d7 = "N", rotateStr = "N", set_time_ampm = "AM";
	/**
	 * prevNum 4 means an existing schedule is edited; other values mean a new one tied to car_seq.
	 * After a time pick, hour is kept in 12-hour form and min is 0–59.
	 */
	private int prevNum, hour, min;
	private SharedPreferences prefs;
	private Button moreNum4_1m1, moreNum4_1m2, moreNum4_1m3, moreNum4_1m4, moreNum4_1m5, moreNum4_1m6, moreNum4_1m7;
	private CheckBox moreNum4_1Rotate;
	private TextView moreNum4_1Hour, moreNum4_1AmPm, m_weekTxt;

	private ViewGroup m_background, m_timeGroup;
	private TextView m_titleTxt, m_saveTxt;
	private ImageButton m_backTxt;
	
	/**
	 * Static, so its value outlives this instance; onResume reads it to decide whether to start
	 * the save.
	 */
	public static int resumeInt = 0;
	Animation animation3, animation4;
	private Boolean click = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.smartschedule_dark);
		
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, which puts the screen in create mode.
		prevNum = intent.getIntExtra("prevNum", 0);
		
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		
		animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animation4 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		
		moreNum4_1m1 = (Button)findViewById(R.id.moreNum4_1m1);
		moreNum4_1m2 = (Button)findViewById(R.id.moreNum4_1m2);
		moreNum4_1m3 = (Button)findViewById(R.id.moreNum4_1m3);
		moreNum4_1m4 = (Button)findViewById(R.id.moreNum4_1m4);
		moreNum4_1m5 = (Button)findViewById(R.id.moreNum4_1m5);
		moreNum4_1m6 = (Button)findViewById(R.id.moreNum4_1m6);
		moreNum4_1m7 = (Button)findViewById(R.id.moreNum4_1m7);
		moreNum4_1Rotate = (CheckBox)findViewById(R.id.moreNum4_1Rotate);
		moreNum4_1Hour = (TextView)findViewById(R.id.moreNum4_1Hour);
		moreNum4_1AmPm = (TextView)findViewById(R.id.moreNum4_1AmPm);
		m_weekTxt = (TextView)findViewById(R.id.weekTxt);

		moreNum4_1m1.setOnClickListener(this);
		moreNum4_1m2.setOnClickListener(this);
		moreNum4_1m3.setOnClickListener(this);
		moreNum4_1m4.setOnClickListener(this);
		moreNum4_1m5.setOnClickListener(this);
		moreNum4_1m6.setOnClickListener(this);
		moreNum4_1m7.setOnClickListener(this);
		moreNum4_1Rotate.setOnCheckedChangeListener(this);

		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_backTxt = (ImageButton) findViewById(R.id.backBtn);
		m_saveTxt = (TextView) findViewById(R.id.saveBtn);
		m_timeGroup = (ViewGroup) findViewById(R.id.explainGroup);

		m_backTxt.setOnClickListener(this);
		m_saveTxt.setOnClickListener(this);
		m_timeGroup.setOnClickListener(this);
		
		if (prevNum == 4) {
			// Shows the hour and min extras exactly as passed, so any zero padding comes from the
			// caller.
			moreNum4_1Hour.setText(getIntent().getStringExtra("hour") + ":" + getIntent().getStringExtra("min"));
			// compareTo is called on the extra itself, so time_ampm must be present whenever
			// prevNum is 4.
			if ((getIntent().getStringExtra("time_ampm")).compareTo("AM") == 0) {
				moreNum4_1AmPm.setText(getResources().getString(R.string.am1));
				set_time_ampm = "AM";
			} else {
				moreNum4_1AmPm.setText(getResources().getString(R.string.pm1));
				set_time_ampm = "PM";
			}

			if ((getIntent().getStringExtra("set_week")).compareTo("Y") == 0) {
				moreNum4_1Rotate.setChecked(true);
				rotateStr = "Y";
			} else {
				moreNum4_1Rotate.setChecked(false);
				rotateStr = "N";
			}
	
			// The day extra needs at least seven characters, and character i maps to button
			// m(i+1). For example "YNNNNNY" selects m1 and m7 and sets d1 and d7 to "Y". White
			// text marks a selected day, matching the colours onClick uses.
			for (int i = 0; i < 7; i++) {
				Log.i("day2: ", "i: " + i + " day: " + getIntent().getStringExtra("day").substring(i, i + 1));
				if ((getIntent().getStringExtra("day").substring(i, i + 1)).compareTo("Y") == 0) {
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
					}
				}
			}
		}
		// Runs for every prevNum, so callers must always pass hour and min as integer strings;
		// "07" parses to 7.
		hour = Integer.parseInt(getIntent().getStringExtra("hour"));
		min = Integer.parseInt(getIntent().getStringExtra("min"));
		// Replaces the value chosen above with the raw extra, so it must be exactly "AM" or "PM"
		// for the 24-hour rebuild in onClick to work.
		set_time_ampm = getIntent().getStringExtra("time_ampm");

		// Create background
		m_background = (ViewGroup) findViewById(R.id.background);
	}
	
	private void setFont(){
		// Both typefaces are created from assets on each call, and setFont runs on every resume.
		Typeface DS = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface BB = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		
		m_titleTxt.setTypeface(DS);
		m_saveTxt.setTypeface(DS);
		moreNum4_1AmPm.setTypeface(BB);
		moreNum4_1Hour.setTypeface(BB);
		moreNum4_1m1.setTypeface(BB);
		moreNum4_1m2.setTypeface(BB);
		moreNum4_1m3.setTypeface(BB);
		moreNum4_1m4.setTypeface(BB);
		moreNum4_1m5.setTypeface(BB);
		moreNum4_1m6.setTypeface(BB);
		moreNum4_1m7.setTypeface(BB);
		m_weekTxt.setTypeface(DS);

	}
	
	/**
	 * Created on the main thread, so handleMessage runs there even though setData sends from
	 * BackThread. Each handled case first closes the loading screen opened by loadingStart.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -3:
				loadingStop();
				Toast.makeText(smartScheduleDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
				break;
			// Answers the server's -2 result: toasts the pass1 string, opens loginDark and
			// finishes this screen.
			case -2:
				loadingStop();
				Toast.makeText(smartScheduleDark.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(smartScheduleDark.this, loginDark.class);
				startActivity(intent);
				finish();
				break;
			case -1:
				loadingStop();
				Toast.makeText(smartScheduleDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
	    		break;
			// On success the toast differs between edit and create.
			// smartScheduleListDark.resumeInt is reset, then back is routed through the parent.
			case 1:
				loadingStop();
				if (prevNum == 4)
					Toast.makeText(smartScheduleDark.this, getResources().getString(R.string.sound12), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(smartScheduleDark.this, getResources().getString(R.string.sound13), Toast.LENGTH_SHORT).show();
				smartScheduleListDark.resumeInt = 0;
				onBackPressed();
				break;
			case 4:
				loadingStop();
				break;
			}
		}
	};
	
	/**
	 * Blocks on the network, so it must run off the main thread, as BackThread does. car_seq is
	 * sent only when prevNum is not 4; edit mode sends the list screen's static smart_seq instead.
	 */
	public void setData(String car_seq) {

		mHandler.sendEmptyMessage(0);

		// The stored authcode is decrypted with a DescryptDES keyed by the macaddress preference
		// before it is sent.
		DescryptDES ds = new DescryptDES(prefs.getString("macaddress", ""));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("authcode", ds.decrypt(prefs.getString("authcode", ""))));
		params.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		if (prevNum == 4)
			params.add(new BasicNameValuePair("smart_seq", smartScheduleListDark.smart_seq));
		else
			params.add(new BasicNameValuePair("car_seq", car_seq));
		// Weekday flags in button order: m1 and m3 selected gives "YNYNNNN".
		params.add(new BasicNameValuePair("set_day", d1 + d2 + d3 + d4 + d5 + d6 + d7));
		params.add(new BasicNameValuePair("set_week", rotateStr));
		params.add(new BasicNameValuePair("set_time_ampm", set_time_ampm));
		// The hour goes out in 12-hour form beside set_time_ampm, and minutes are unpadded. For
		// example, a pick of 15:05 sends set_hour 3, set_min 5 and PM.
		params.add(new BasicNameValuePair("set_hour", Integer.toString(hour)));
		params.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		params.add(new BasicNameValuePair("device_type", "A"));
		params.add(new BasicNameValuePair("set_min", Integer.toString(min)));

		InputStream is = null;
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// One resource supplies both the connect and the read timeout, in milliseconds as
			// HttpConnectionParams expects.
			int timeoutConnection = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = null;
			if (prevNum == 4)
				httppost = new HttpPost(getResources().getString(R.string.morenum4_1url2));
			else
				httppost = new HttpPost(getResources().getString(R.string.morenum4_1url));
			
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			// If the request fails, is stays null, reading below throws, and result keeps its
			// default.
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		// The default is not a JSON object, so new JSONObject throws and the handler gets -3. Any
		// failure to connect or read therefore ends as the server-error toast.
		String result = "11";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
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
			// Runs whether the read worked or not: it closes the stream, ignores close errors and
			// shuts down the client's connection manager.
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}

		try {
			JSONObject json_data = new JSONObject(result);
			int code = json_data.getInt("result");
			// Only -2, -1 and 1 send a message; any other code sends nothing, so the loading
			// screen stays open.
			switch (code) {
			case -2:
				mHandler.sendEmptyMessage(-2);
				break;
			case -1:
				mHandler.sendEmptyMessage(-1);
				break;
			case 1:
				mHandler.sendEmptyMessage(1);
				break;
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// Clears the list screen's flag on every resume of this screen.
		smartScheduleListDark.resumeInt = 0;
		// The static flag steps 0 → 1 on one resume and 1 → 0 on the next. A value of 2 resets it
		// to 0 and starts the save: it opens the loading screen and runs setData on a daemon
		// BackThread, which will not keep the process alive.
		if (resumeInt == 0) {
			smartScheduleDark.resumeInt = 1;
		} else if (resumeInt == 1) {
			smartScheduleDark.resumeInt = 0;
		} else if (resumeInt == 2) {
			smartScheduleDark.resumeInt = 0;
			loadingStart();
			BackThread thread = new BackThread();
			thread.setDaemon(true);
			thread.start();
		}
		// Fonts and theme are reapplied on every resume, after onCreate has bound the views.
		setFont();
		setAppTheme();
	}

	/************************************* loading *************************************/
	public void loadingStart() {
		// The loading screen is a separate activity; loadingStop closes it through the static
		// finishAct.
		Intent intent = new Intent(smartScheduleDark.this,loadingAct_remote.class);
		startActivity(intent);
	}

	public void loadingStop() {
		loadingAct_remote.finishAct();
	}

	
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Calendar serves only to derive AM/PM from the 24-hour hourOfDay: 0–11 is AM and
			// 12–23 is PM.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);

			// 오전,오후 설정
			if (cal.get(Calendar.AM_PM) == Calendar.AM) {
				set_time_ampm = "AM";
			} else if (cal.get(Calendar.AM_PM) == Calendar.PM) {
				set_time_ampm = "PM";
			}
			
			if (set_time_ampm.compareTo("AM") == 0)
				moreNum4_1AmPm.setText(getResources().getString(R.string.am1));
			else
				moreNum4_1AmPm.setText(getResources().getString(R.string.pm1));
			
			hour = hourOfDay;
			min = minute;
			
			// Converts to 12-hour form: 15 becomes 3, 12 stays 12 with PM, and 0 stays 0 with AM,
			// so half past midnight shows "0:30".
			if (hour >= 13) {
				hour = hour - 12;
			}

			String ti = "";
			
			// Pads the minute to two digits: 0 gives "00", 5 gives "05" and 42 gives "42".
			if (min==0) {
				ti = "00";
			} else if(min<10) {
				ti = "0"+Integer.toString(min);
			} else {
				ti = Integer.toString(min);
			}
			moreNum4_1Hour.setText(Integer.toString(hour) + ":" + ti);
		}
	};
	
	
	/**
	 * Back is handled by the parent activity, which must be a tabMore or the cast throws. The
	 * handler also uses this after a successful save.
	 */
	public void onBackPressed() {
		((tabMore) this.getParent()).onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(m_backTxt)) {
			onBackPressed();
		} else if (v.equals(m_saveTxt)) {
			// The save button only opens scheduleAlertDark; the upload itself starts from onResume
			// when resumeInt is 2.
			Intent intent = new Intent(smartScheduleDark.this, scheduleAlertDark.class);
			startActivity(intent);
		} else if (v.equals(m_timeGroup)) {
			// Rebuilds the 24-hour value from 12-hour state: 3 PM gives 15, 12 PM gives 12 and 12
			// AM gives 0. The false asks for a 12-hour picker, and the parent activity serves as
			// the dialog's context.
			new TimePickerDialog(this.getParent(), 3, timeSetListener, hour % 12 + ("PM".equals(set_time_ampm) ? 12 : 0), min, false).show();
		} else if (v.equals(moreNum4_1m1)) {
			if (moreNum4_1m1.isSelected()){
				moreNum4_1m1.setSelected(false);
				moreNum4_1m1.setTextColor(Color.parseColor("#888d9f"));
				d1 = "N";
			} else {
				moreNum4_1m1.setSelected(true);
				moreNum4_1m1.setTextColor(Color.parseColor("#ffffff"));
				d1 = "Y";
			}
		} else if (v.equals(moreNum4_1m2)) {
			if (moreNum4_1m2.isSelected()){
				moreNum4_1m2.setSelected(false);
				moreNum4_1m2.setTextColor(Color.parseColor("#888d9f"));
				d2 = "N";
			} else {
				moreNum4_1m2.setSelected(true);
				moreNum4_1m2.setTextColor(Color.parseColor("#ffffff"));
				d2 = "Y";
			}
		} else if (v.equals(moreNum4_1m3)) {
			if (moreNum4_1m3.isSelected()){
				moreNum4_1m3.setSelected(false);
				moreNum4_1m3.setTextColor(Color.parseColor("#888d9f"));
				d3 = "N";
			} else {
				moreNum4_1m3.setSelected(true);
				moreNum4_1m3.setTextColor(Color.parseColor("#ffffff"));
				d3 = "Y";
			}
		} else if (v.equals(moreNum4_1m4)) {
			if (moreNum4_1m4.isSelected()){
				moreNum4_1m4.setSelected(false);
				moreNum4_1m4.setTextColor(Color.parseColor("#888d9f"));
				d4 = "N";
			} else {
				moreNum4_1m4.setSelected(true);
				moreNum4_1m4.setTextColor(Color.parseColor("#ffffff"));
				d4 = "Y";
			}
		} else if (v.equals(moreNum4_1m5)) {
			if (moreNum4_1m5.isSelected()){
				moreNum4_1m5.setSelected(false);
				moreNum4_1m5.setTextColor(Color.parseColor("#888d9f"));
				d5 = "N";
			} else {
				moreNum4_1m5.setSelected(true);
				moreNum4_1m5.setTextColor(Color.parseColor("#ffffff"));
				d5 = "Y";
			}
		} else if (v.equals(moreNum4_1m6)) {
			if (moreNum4_1m6.isSelected()){
				moreNum4_1m6.setSelected(false);
				moreNum4_1m6.setTextColor(Color.parseColor("#888d9f"));
				d6 = "N";
			} else {
				moreNum4_1m6.setSelected(true);
				moreNum4_1m6.setTextColor(Color.parseColor("#ffffff"));
				d6 = "Y";
			}
		} else if (v.equals(moreNum4_1m7)) {
			if (moreNum4_1m7.isSelected()){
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked == true) {
			rotateStr = "Y";
		} else {
			rotateStr = "N";
		}
		// setChecked with an unchanged state does not notify listeners again, so this call does
		// not loop.
		moreNum4_1Rotate.setChecked(isChecked);
	}

	/**
	 * Runs setData off the UI thread, passing the car_seq saved in the profile preferences.
	 */
	class BackThread extends Thread {
		public void run() {
			setData(prefs.getString("car_seq",""));
		}
	}
	
	// Set App Theme
	private void setAppTheme() {
	}
}
