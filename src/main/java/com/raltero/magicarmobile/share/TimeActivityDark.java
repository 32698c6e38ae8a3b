/*
 * Lets the user pick a start and an end date and time, then asks a server for a car list covering
 * that period. Four text views hold the chosen values, prefilled with the current time. Date and
 * time dialogs rewrite them as "yyyy-MM-dd" and "HH:mm". Save shows a loading screen and starts a
 * daemon BackThread, whose setData posts the id or phone number with both times, parses the JSON
 * reply and sends an outcome code to mHandler. The handler closes the loading screen and either
 * shows a toast or opens carSelectActivityDark with the list and times.
 */
package com.raltero.magicarmobile.share;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.data.shareList;
import com.raltero.magicarmobile.dialog.loadingAct_remote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeActivityDark extends Activity implements View.OnClickListener {

	private TextView mSaveBtn;
	private TextView mStartDateTxt;
	private TextView mStartTimeTxt;
	private TextView mEndDateTxt;
	private TextView mEndTimeTxt;

	private Button mStartDateBtn;
	private Button mStartTimeBtn;
	private Button mEndDateBtn;
	private Button mEndTimeBtn;

	/**
	 * These are the picker dialogs' initial values. They are reset to the current date and time
	 * each time a picker opens, so a picker starts at now rather than at the value chosen earlier.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	/**
	 * mId and mTel come from the launching intent, and setData decides which one to send. mMemSeq
	 * is filled from a successful reply and passed to the next screen.
	 */
	private String mId;
	private String mTel;
	private String mMemSeq;

	/**
	 * Built on the background thread before message 0 is sent, then read on the main thread in
	 * selectShareList.
	 */
	private ArrayList<shareList> mShareList;

	/**
	 * Created on the activity's thread, so these branches run there. Codes: 0 means cars were
	 * found. 1 means result -2 or unparseable JSON. 2 means result -3, and -1 means an empty car
	 * list. 100 means result -100 and only closes the loading screen. Any other result sends no
	 * message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 차량 목록을 받았을 때 차량 선택 화면으로 이동
				loadingStop();
				selectShareList();
				break;
			case 1:
				loadingStop();
				Toast.makeText(TimeActivityDark.this,
						getResources().getText(R.string.share_time_error),
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
			case 2:
				loadingStop();
				Toast.makeText(TimeActivityDark.this,
						getResources().getText(R.string.share_time_notempty),
						Toast.LENGTH_SHORT).show();
				break;
			case 100:
				Log.d("ljh", "100");
				loadingStop();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView is called.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.timeactivity_dark);
		Intent intent = getIntent();

		mId = intent.getStringExtra("id");
		mTel = intent.getStringExtra("tel");

		Log.d("ljh", "mId  " + mId + "  mTel  " + mTel);
		initLayout();
		initListener();
	}

	private void initLayout() {

		mSaveBtn = (TextView) this.findViewById(R.id.saveBtn);

		mStartDateTxt = (TextView) this.findViewById(R.id.startDateTxt);
		mStartTimeTxt = (TextView) this.findViewById(R.id.startTimeTxt);
		mEndDateTxt = (TextView) this.findViewById(R.id.endDateTxt);
		mEndTimeTxt = (TextView) this.findViewById(R.id.endTimeTxt);

		mStartDateBtn = (Button) this.findViewById(R.id.startDateBtn);
		mStartTimeBtn = (Button) this.findViewById(R.id.startTimeBtn);
		mEndDateBtn = (Button) this.findViewById(R.id.endDateBtn);
		mEndTimeBtn = (Button) this.findViewById(R.id.endTimeBtn);

		// Start and end both default to the current minute, so an unedited range begins and ends
		// at the same time.
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		// These patterns match what the pickers write, so setData joins date and time the same way
		// whether or not the user edited them.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat simpleTime = new SimpleDateFormat("HH:mm");

		String strNowDate = simpleDate.format(date);
		String strNowTime = simpleTime.format(date);
		mStartDateTxt.setText(strNowDate);
		mEndDateTxt.setText(strNowDate);
		mStartTimeTxt.setText(strNowTime);
		mEndTimeTxt.setText(strNowTime);

	}

	private void initListener() {
		mSaveBtn.setOnClickListener(this);
		mStartDateBtn.setOnClickListener(this);
		mStartTimeBtn.setOnClickListener(this);
		mEndDateBtn.setOnClickListener(this);
		mEndTimeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// mSaveBtn is a TextView, but it is registered as a click target like the four buttons.
		if (v.equals(mSaveBtn)) {
			requstTime();
		} else if (v.equals(mStartDateBtn)) {
			popupStartDate();
		} else if (v.equals(mStartTimeBtn)) {
			popupStartTime();
		} else if (v.equals(mEndDateBtn)) {
			popupEndDate();
		} else if (v.equals(mEndTimeBtn)) {
			popupEndTime();
		}
	}

	private void popupStartDate() {
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String smonth = "";
						String sday = "";
						// DatePicker months are zero-based, hence the +1, and single digits are
						// zero-padded. For example, monthOfYear 2 with day 5 gives "03" and "05".
						smonth = Integer.toString((monthOfYear + 1));
						if (smonth.length() < 2) {
							smonth = "0" + smonth;
						}
						sday = Integer.toString(dayOfMonth);
						if (sday.length() < 2) {
							sday = "0" + sday;
						}
						String strDate = year + "-" + smonth + "-" + sday;
						mStartDateTxt.setText(strDate);
						// Choosing a start date opens the start time picker straight away.
						popupStartTime();
					}
				}, mYear, mMonth, mDay);
		dialog.show();
	}

	private void popupStartTime() {
		Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		// The true argument selects 24-hour mode. Hour 9, minute 5 becomes "09:05".
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String shour = "";
				String sminute = "";
				shour = Integer.toString((hourOfDay));
				if (shour.length() < 2) {
					shour = "0" + shour;
				}
				sminute = Integer.toString(minute);
				if (sminute.length() < 2) {
					sminute = "0" + sminute;
				}
				String strTime = shour + ":" + sminute;
				mStartTimeTxt.setText(strTime);
			}
		}, mHour, mMinute, true);
		dialog.show();
	}

	private void popupEndDate() {
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String smonth = "";
				String sday = "";
				smonth = Integer.toString((monthOfYear + 1));
				if (smonth.length() < 2) {
					smonth = "0" + smonth;
				}
				sday = Integer.toString(dayOfMonth);
				if (sday.length() < 2) {
					sday = "0" + sday;
				}
				String strDate = year + "-" + smonth + "-" + sday;
				mEndDateTxt.setText(strDate);
				// Choosing an end date opens the end time picker straight away.
				popupEndTime();
			}
		}, mYear, mMonth, mDay);
		dialog.show();
	}

	private void popupEndTime() {
		Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String shour = "";
				String sminute = "";
				shour = Integer.toString((hourOfDay));
				if (shour.length() < 2) {
					shour = "0" + shour;
				}
				sminute = Integer.toString(minute);
				if (sminute.length() < 2) {
					sminute = "0" + sminute;
				}
				String strTime = shour + ":" + sminute;
				mEndTimeTxt.setText(strTime);
			}
		}, mHour, mMinute, true);
		dialog.show();
	}

	private void requstTime() {
		// The loading screen starts before the thread, and each handler branch calls loadingStop.
		loadingStart();
		BackThread thread = new BackThread();
		thread.setDaemon(true);
		thread.start();
	}

	class BackThread extends Thread {
		public void run() {
			setData();
		}
	}

	public void loadingStart() {
		Intent i = new Intent(this, loadingAct_remote.class);
		startActivity(i);
	}

	public void loadingStop() {
		loadingAct_remote.finishAct();
	}

	public void setData() {
		InputStream DataStream = null;
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		// The id takes priority: when it is non-empty, tel is sent empty. Otherwise every
		// non-digit is stripped from the phone, so "12-34 56" becomes "123456". The stripped value
		// is also stored back into mTel, so it is what the next screen receives.
		if (mId.length() > 0) {
			data.add(new BasicNameValuePair("id", mId));
			data.add(new BasicNameValuePair("tel", ""));
		} else {
			data.add(new BasicNameValuePair("id", ""));
			mTel = mTel.replaceAll("[^0-9]", "");
			data.add(new BasicNameValuePair("tel", mTel));
		}

		String strStartTime = mStartDateTxt.getText().toString() + " "
				+ mStartTimeTxt.getText().toString();
		String strEndTime = mEndDateTxt.getText().toString() + " "
				+ mEndTimeTxt.getText().toString();

		// Seconds are appended, so the server receives "yyyy-MM-dd HH:mm:00".
		data.add(new BasicNameValuePair("start_time", strStartTime + ":00"));
		data.add(new BasicNameValuePair("end_time", strEndTime + ":00"));

		HttpClient client = null;
		try {

			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			client = new DefaultHttpClient(httpParameters);

			HttpPost httppost = new HttpPost(getResources().getString(
					R.string.search_share_time_url));
			httppost.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));

			HttpResponse response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			DataStream = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		// convert response to string
		String result = "11";
		try {
			// After a failed request DataStream is null, so building the reader throws. The
			// exception is caught here and result stays "11".
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					DataStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			DataStream.close();
			result = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			try {
				if (DataStream != null) {
					DataStream.close();
				}
			} catch (IOException e) {
				Log.e("log_tag", "Error closing stream " + e.toString());
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		try {
			JSONObject json_data = new JSONObject(result);
			int re = json_data.getInt("result");

			// Server results map to handler codes: -100 to 100, -2 to 1, -3 to 2, and 1 to 0 or -1
			// depending on the car count.
			switch (re) {
			case -100:
				mHandler.sendEmptyMessage(100);
				break;

			case -2:
				mHandler.sendEmptyMessage(1);
				break;
			case -3:
				mHandler.sendEmptyMessage(2);
				break;
			case 1:
				mMemSeq = json_data.getString("mem_seq");
				mShareList = new ArrayList<shareList>();
				// "cars" is read as a string and then parsed as an array. Each entry's car_seq is
				// parsed to an int before it is stored.
				JSONArray carJson = new JSONArray(json_data.getString("cars"));
				if (carJson.length() > 0) { // 공유하고 있는차량이 있을때
					for (int j = 0; j < carJson.length(); j++) {
						shareList share = new shareList();
						JSONObject object = carJson.getJSONObject(j);
						share.setSeq(Integer.parseInt(object
								.getString("car_seq")));
						share.setCarName(object.getString("car_name"));
						mShareList.add(share);
					}
					// Sent only after the list is fully built, so the main thread reads the
					// complete list.
					mHandler.sendEmptyMessage(0);
				} else { // 공유하고 있는 차량이 없을때
					mHandler.sendEmptyMessage(-1);
				}
				break;
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(1);
			e.printStackTrace();
		}
	}

	private void selectShareList() {
		// Rebuilds the time strings from the text views in the same "yyyy-MM-dd HH:mm:00" form
		// that setData sent.
		String strStartTime = mStartDateTxt.getText().toString() + " "
				+ mStartTimeTxt.getText().toString() + ":00";
		String strEndTime = mEndDateTxt.getText().toString() + " "
				+ mEndTimeTxt.getText().toString() + ":00";
		Intent intent = new Intent(this, carSelectActivityDark.class);
		intent.putExtra("mem_seq", mMemSeq);
		intent.putExtra("id", mId);
		intent.putExtra("tel", mTel);
		intent.putExtra("carList", mShareList);
		intent.putExtra("startTime", strStartTime);
		intent.putExtra("endTime", strEndTime);
		startActivity(intent);
		// Finishing here removes this screen, so going back from car selection does not return to
		// it.
		finish(); 
	}
}
