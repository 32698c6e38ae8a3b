/*
 * Shows the smart schedules of the car saved in preferences, inside the More tab group. Server
 * data is fetched on daemon threads and handed to the UI through mHandler. The static resumeInt
 * picks what onResume does: 1 sends the selected smart_seq through setData and then reloads, 2
 * opens the item at the static position for editing, 3 skips one resume, and anything else loads
 * demo data or server data. getData and setData post result codes; mHandler fills the list, shows
 * toasts, sends the user to login on an auth error and closes the loading screen.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.adapter.smartScheduleDarkAdapter;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.data.moreNum4Data;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class smartScheduleListDark extends fontActivity implements
		OnClickListener {

	private ListView							mLvServer;
	private smartScheduleDarkAdapter			mAdapter;
	private ArrayList<moreNum4Data>	mDataList;
	/**
	 * Static, so other classes can read it; it is assigned in onCreate, and the worker threads
	 * rely on it being set before they start.
	 */
	public static SharedPreferences prefs;
	/**
	 * Index into mDataList, read only when onResume runs with resumeInt 2; it must be in range or
	 * get throws IndexOutOfBoundsException.
	 */
	public static int position;
	/**
	 * Static value that setData posts as the smart_seq form field.
	 */
	public static String smart_seq;
	private TextView m_runtimeTxt;
	private TextView m_addTxt;
	private TextView m_titleTxt;
	private ImageButton m_backTxt;
	private ViewGroup m_background;
	/**
	 * Written by the getData worker thread on success and read by mHandler case 1 on the UI
	 * thread.
	 */
	private String time_engine;
	/**
	 * Mode switch for onResume; values 1 and 2 come from outside this class, and 3 makes the next
	 * resume only reset it to 0.
	 */
	public static int resumeInt;
	Animation animation3;
	Animation animation4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smartschedulelist_dark);
		// Assigned into the static field on each create, so all instances share the latest
		// preferences object.
		prefs = getSharedPreferences("profile",
				getApplicationContext().MODE_PRIVATE);
		mLvServer = (ListView) findViewById(R.id.moreNum4_Lv);
		mDataList = new ArrayList<moreNum4Data>();
		mAdapter = new smartScheduleDarkAdapter(this, R.layout.smartschedule_listitem_dark,
				mDataList);
		mLvServer.setAdapter(mAdapter);
		mLvServer.setDivider(null);
		m_runtimeTxt = (TextView) findViewById(R.id.runtimeTxt);
		
		animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animation4 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_backTxt = (ImageButton)findViewById(R.id.cancelBtn);
		m_addTxt = (TextView)findViewById(R.id.addBtn);
		m_runtimeTxt =(TextView)findViewById(R.id.runtimeTxt);
		m_backTxt.setOnClickListener(this);
		m_addTxt.setOnClickListener(this);
		m_background = (ViewGroup)findViewById(R.id.background);
	}

	/**
	 * Runs on every onResume, so the three typefaces are loaded from assets again each time the
	 * screen returns.
	 */
	private void setFont() {
		Typeface tp1 = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Regular.otf"); // 커스텀 폰트 변경
		Typeface tp2 = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Light.otf"); // 커스텀 폰트 변경
		Typeface tp3 = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Bold.otf"); // 커스텀 폰트 변경
		 m_titleTxt.setTypeface(tp3);
		 m_runtimeTxt.setTypeface(tp2);
		 m_addTxt.setTypeface(tp1);
	}

	/** 스마트 스케줄 list server 접속하는 부분 */

	public void getData(String CarSeq) {
		// The DES key comes from the stored "macaddress", and the stored authcode is decrypted
		// before it is posted.
		DescryptDES descrpyt = new DescryptDES(prefs.getString("macaddress",
				""));
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode", descrpyt
				.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString(
				"mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq", CarSeq));
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs
				.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

		// Create a new HttpClient and Post Header

		InputStream is = null;
		HttpClient httpclient = null;
		// Connection failures are only logged and leave is null; reading it in the next block then
		// throws, and result stays at its fallback.
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					Integer.parseInt(this.getApplicationContext().getString(
							R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters,
					Integer.parseInt(this.getApplicationContext().getString(
							R.string.httpTimeOut)));
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(getResources().getString(
					R.string.morenum4url1));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("applog", "Error in http connection " + e.toString());
		}
		// convert response to string
		String result = "11";
		try {
			// Lines are appended without separators, which is harmless for JSON.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("applog", "Error converting result " + e.toString());
			try { if (is != null) is.close(); } catch (Exception ignored) { }
		} finally {
			// Shutting down the connection manager in finally, after the stream is read, frees the
			// connection on both the success and failure paths.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		// 여기에서 파싱을 해주면 된다.
		ArrayList<moreNum4Data> newList = new ArrayList<moreNum4Data>();
		try {
			JSONObject json_data = new JSONObject(result);
			int resultMessage = json_data.getInt("result");
			// Any result code other than -2, -1 or 1 posts no message, so the loading screen stays
			// open.
			switch (resultMessage) {
			case -2:
				mHandler.obtainMessage(-2, newList).sendToTarget(); // 인증오류
				break;
			case -1:
				mHandler.obtainMessage(-1, newList).sendToTarget(); // 데이터없음.
				break;
			case 1:
				// getString throws JSONException when the key is missing, which lands in the -3
				// branch before the null check is reached.
				if(json_data.getString("time_engine") != null){
					time_engine = json_data.getString("time_engine");
				}
				// "data" holds a JSON array, either as a string or as an array, and it is parsed
				// from its string form.
				JSONArray jArray = new JSONArray(json_data.getString("data"));
				Log.i("array.length(): ", "A" + jArray.length());
				for (int i = 0; i < jArray.length(); i++) {
					moreNum4Data data = new moreNum4Data();
					JSONObject json_data2 = jArray.getJSONObject(i);
						data.setSmart_seq(json_data2.getString("smart_seq")); 
						data.setSet_day(json_data2.getString("set_day"));
						data.setSet_week(json_data2.getString("set_week"));
						data.setSet_time_ampm(json_data2.getString("set_time_ampm"));
						data.setSet_hour(json_data2.getString("set_hour"));
						// Pads one-digit minutes so times show as HH:MM: "5" becomes "05", and
						// "30" stays "30".
						if (json_data2.getString("set_min").length() == 1) {
							data.setSet_min("0" + json_data2.getString("set_min"));
						} else {
							data.setSet_min(json_data2.getString("set_min"));
						}
						data.setStatus(json_data2.getString("status"));
						data.setRegdate(json_data2.getString("regdate"));
					newList.add(data);
				}
				// Code 1 makes mHandler copy newList into mDataList and show time_engine.
				mHandler.obtainMessage(1, newList).sendToTarget(); //리스트 정보 읽기 성공
				break;
			}
		} catch (JSONException e) {
			mHandler.obtainMessage(-3, newList).sendToTarget(); // 데이타 읽어오면서 에러발생
			e.printStackTrace();
		}
	}


/*****************************************************************/

	public void setData() {
		DescryptDES descrpyt = new DescryptDES(prefs.getString("macaddress",
				""));
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode", descrpyt
				.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString(
				"mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("smart_seq", smart_seq));
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs
				.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

		InputStream is = null;
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					Integer.parseInt(this.getApplicationContext().getString(
							R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters,
					Integer.parseInt(this.getApplicationContext().getString(
							R.string.httpTimeOut)));
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httppost = new HttpPost(getResources().getString(
					R.string.morenum4url2));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		// convert response to string
		String result = "11";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			try { if (is != null) is.close(); } catch (Exception ignored) { }
		} finally {
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		// 여기에서 파싱을 해주면 된다.
		try {
			JSONObject json_data = new JSONObject(result);
			int resultMessage = json_data.getInt("result");
			switch (resultMessage) {
			case -2:
				mHandler.sendEmptyMessage(-2); // 인증오류
				break;
			case -1:
				mHandler.sendEmptyMessage(-1); // 데이터없음.
				break;
			case 1:
				mHandler.sendEmptyMessage(5);
				break;
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-3); // 데이타 읽어오면서 에러발생
			e.printStackTrace();
		}
	}

	/****************************************************************************************/

	// ------------------------- multi thread -----------------
	class BackThread extends Thread {
		@Override
		public void run() {
			getData(prefs.getString("car_seq", ""));
		}
	}

	class BackThread2 extends Thread {
		@Override
		public void run() {
			setData();
		}
	}
	// ---------------------multi thread -----------------

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages from getData carry a list; the empty messages from setData and
			// setDemos leave mDataList as it is.
			if (msg.obj != null) {
				mDataList.clear();
				mDataList.addAll((ArrayList<moreNum4Data>) msg.obj);
				mAdapter.notifyDataSetChanged();
			}
			switch (msg.what) {
			case -3: // 파싱에러
				mAdapter.notifyDataSetChanged();
				loadingStop();
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(smartScheduleListDark.this, getResources().getString(R.string.server1), 0).show();
				break;
			case -2: // 인증오류
				loadingStop();
				Toast.makeText(smartScheduleListDark.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
				// An auth failure opens the login screen and closes this one, so no reload
				// follows.
				smartScheduleListDark.this.startActivity(new Intent(smartScheduleListDark.this, loginDark.class));
				smartScheduleListDark.this.finish();
				break;
			case -1:
				mAdapter.notifyDataSetChanged();
				loadingStop();
				Toast.makeText(smartScheduleListDark.this, getResources().getString(R.string.sche1), 0).show();
				break;
			case 1:
				// For example, with time_engine "10" the label reads "<morenum4_te> 10min".
				m_runtimeTxt.setText(getResources().getString(R.string.morenum4_te)+" "+time_engine+"min");
				m_runtimeTxt.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				loadingStop();
				break;
			case 5:
				// 리스트를 다시 읽어오기 위한 thread
				BackThread thread = new BackThread();
				thread.setDaemon(true);
				thread.start();
				break;
			}
		}
	};
	


	// 초기화 함수
	@Override
	public void onResume() {
		super.onResume();
		Log.i("moreNum4: ", "moreNum4 resume() Action");
		Log.i("resumeInt: ", "resumeInt: " + resumeInt);
		// Mode 1 builds a fresh adapter, shows the loading screen and runs setData. Setting 3
		// makes the resume that follows the loading activity's close do nothing.
		if (resumeInt == 1) {
			mLvServer = (ListView) findViewById(R.id.moreNum4_Lv);
			mDataList = new ArrayList<moreNum4Data>();
			mAdapter = new smartScheduleDarkAdapter(this, R.layout.smartschedule_listitem_dark,
					mDataList);
			mLvServer.setAdapter(mAdapter);
			mLvServer.setDivider(null);
			loadingStart();
			BackThread2 thread2 = new BackThread2();
			thread2.setDaemon(true);
			thread2.start();
			resumeInt = 3;

		} else if (resumeInt == 2) {
			// Copies the selected schedule's fields into the editor's extras. resumeInt stays 2
			// here.
			moreNum4Data moreNum4 = mDataList.get(position);

			// 다음 화면으로 이동
			Bundle bun = new Bundle();
			bun.putInt("prevNum", 4);
			bun.putString("time_ampm", moreNum4.getSet_time_ampm());
			bun.putString("hour", moreNum4.getSet_hour());
			bun.putString("min", moreNum4.getSet_min());
			bun.putString("set_week", moreNum4.getSet_week());
			bun.putString("day", moreNum4.getSet_day());
			Intent intent3 = new Intent(this, smartScheduleDark.class);
			intent3.putExtras(bun).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Starting the editor through the tab group's LocalActivityManager and swapping in its
			// decor view keeps it inside the More tab instead of opening a separate window.
			final LocalActivityManager activityManager = tabMore.FirstTabHGroup
					.getLocalActivityManager();
			Window window = activityManager.startActivity("smartSchedule",
					intent3);
			View view = window.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view, "smartSchedule");
		} else if (resumeInt == 3) {
			resumeInt = 0;
		} else {
			// "demos" defaults to 1, so bundled demo data is shown until some other value has been
			// stored.
			if (prefs.getInt("demos", 1) == 1) {
				Log.i("cc: ", "cc");
				setDemos();
			} else {
				loadingStart();
				BackThread thread = new BackThread();
				thread.setDaemon(true);
				thread.start();
			}
			// Set to 3 because loadingStart opens another activity, and this screen resumes again
			// when that activity closes.
			resumeInt = 3;
		}
		setFont();
		setAppTheme();
	}
	
	/**
	 * Fills a fresh adapter from the JSON string resource on the UI thread, with no network and no
	 * loading screen; time_engine and the runtime text are left as they are.
	 */
	public void setDemos() {
		mLvServer = (ListView) findViewById(R.id.moreNum4_Lv);
		mDataList = new ArrayList<moreNum4Data>();
		mAdapter = new smartScheduleDarkAdapter(this,
				R.layout.smartschedule_listitem_dark, mDataList);
		mLvServer.setAdapter(mAdapter);
		mLvServer.setDivider(null);
		mDataList.clear();
		try {
			String result = getResources().getString(R.string.demosmorenum4);
			JSONObject json_data = new JSONObject(result);
			JSONArray jArray = new JSONArray(json_data.getString("data"));
			Log.i("array.length(): ", "A" + jArray.length());
			for (int i = 0; i < jArray.length(); i++) {
				moreNum4Data data = new moreNum4Data();
				JSONObject json_data2 = jArray.getJSONObject(i);
				data.setSmart_seq(json_data2.getString("smart_seq")); 
				data.setSet_day(json_data2.getString("set_day"));
				data.setSet_week(json_data2.getString("set_week"));
				data.setSet_time_ampm(json_data2.getString("set_time_ampm"));
				data.setSet_hour(json_data2.getString("set_hour"));
				if (json_data2.getString("set_min").length() == 1) {
					data.setSet_min("0" + json_data2.getString("set_min"));
				} else {
					data.setSet_min(json_data2.getString("set_min"));
				}
				data.setStatus(json_data2.getString("status"));
				data.setRegdate(json_data2.getString("regdate"));
				mDataList.add(data);

			}
		} catch (JSONException e) {
			// Goes to the -3 branch with no list, so mDataList keeps any rows already parsed, and
			// loadingStop is called though no loading screen was opened.
			mHandler.sendEmptyMessage(-3); // 데이타 읽어오면서 에러발생
			e.printStackTrace();
		}
	}
	
	/*** 로딩바 시작 */
	public void loadingStart() {
		Log.d("applog", "smartschedulelist loadingStart");
		startActivity(new Intent(this, loadingAct_remote.class));
	}

	/*** stop loading bar */
	public void loadingStop() {
		initFinish();
	}

	/**
	 * Waits 500 ms, then closes the loading activity through its static finishAct. The Handler
	 * binds to the calling thread, which is the main thread when it is called from mHandler.
	 */
	private void initFinish() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				loadingAct_remote.finishAct();
				Log.i("loadingStop: ", "loadingStop");
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onBackPressed() {
		// Back presses go to the tabMore parent, so the tab group decides what is shown next; the
		// cast fails if the host is not tabMore.
		tabMore parentActivity = (tabMore) this.getParent();
		parentActivity.onBackPressed();
	}
	

	@Override
	public void onClick(View v) {
		if(v.equals(m_backTxt)){
			onBackPressed();
		}else if(v.equals(m_addTxt)){
			// In demo mode an alert is shown instead of the editor; resumeInt 3 keeps the return
			// from the alert from reloading the list.
			if (prefs.getInt("demos", 1) == 1) {
				resumeInt = 3;
				startActivity(new Intent(this, demosAlert.class));
			} else {
				// A new schedule opens with 12 AM and minute 0 and has no prevNum, which sets it
				// apart from the edit path in onResume.
				Bundle bun = new Bundle();
				bun.putString("time_ampm", "AM");
				bun.putString("hour", "12");
				bun.putString("min", "0");
				Intent intent3 = new Intent(this, smartScheduleDark.class);;
				intent3.putExtras(bun).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				final LocalActivityManager activityManager = tabMore.FirstTabHGroup
						.getLocalActivityManager();
				Window window = activityManager.startActivity("smartSchedule",
						intent3);
				View view = window.getDecorView();
				tabMore.FirstTabHGroup.replaceView(view, "smartSchedule");
			}
		}
	}
	
	private void setAppTheme(){
	}



}
