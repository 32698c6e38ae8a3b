/*
 * Shows a car's list of smart schedule entries inside the tabMore tab group and lets the user open
 * or add an entry. onResume chooses, by the static resumeInt, whether to load demo entries from a
 * string resource, fetch the list on a background thread, post a smart_seq change before
 * re-fetching, or open the editor for one row. The worker threads never touch views; they post
 * result codes, and sometimes a parsed list, to mHandler, which updates the shared mDataList, the
 * adapter and the loading screen. loadingStart opens a separate loading activity, and only the
 * handler's loadingStop closes it.
 */
package com.raltero.magicarmobile.tab.more;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.adapter.smartScheduleAdapter;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class smartScheduleList extends fontActivity implements View.OnClickListener {
	private TextView m_titleTxt, m_backTxt, m_addTxt, m_runtimeTxt;
	private ListView mLvServer;
	private smartScheduleAdapter mAdapter;
	/**
	 * Shared with mAdapter by reference, so it must be cleared and refilled in place (as mHandler
	 * does) for notifyDataSetChanged to show new rows; onResume and setDemos replace both the list
	 * and the adapter together.
	 */
	private ArrayList<moreNum4Data> mDataList;// 宣告一個ArrayList，
	public static SharedPreferences prefs;// 本地存储

	Animation animation3;
	Animation animation4;
	/**
	 * Steers the next onResume: 1 posts smart_seq then re-fetches, 2 opens the row at position in
	 * the editor, 3 skips one resume and resets to 0, and any other value loads demo data or
	 * fetches the list.
	 */
	public static int resumeInt;
	private String time_engine;
	private Bitmap imgBitmap;

	/**
	 * Static index into mDataList, read only when resumeInt is 2; it must be a valid index into
	 * the current list, or get throws.
	 */
	public static int position;
	/**
	 * Static value posted by setData; it must be set before onResume runs with resumeInt 1.
	 */
	public static String smart_seq;
	private ViewGroup m_background;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smartschedulelist);
		prefs = getSharedPreferences("profile", 0);// 初始化SharedPreferences
		mLvServer = (ListView) findViewById(R.id.moreNum4_Lv);
		mDataList = new ArrayList<moreNum4Data>();
		mAdapter = new smartScheduleAdapter(this,
				R.layout.smartschedule_listitem, mDataList);
		mLvServer.setAdapter(mAdapter);
		mLvServer.setDivider(null);// 分割欄位為0才不會出現黑線
		m_runtimeTxt = (TextView) findViewById(R.id.runtimeTxt);
		animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animation4 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_backTxt = (TextView) findViewById(R.id.backBtn);
		m_addTxt = (TextView) findViewById(R.id.addBtn);
		m_runtimeTxt = (TextView) findViewById(R.id.runtimeTxt);

		m_backTxt.setOnClickListener(this);
		m_addTxt.setOnClickListener(this);

		m_background = (ViewGroup) findViewById(R.id.background);
	}

	/**
	 * Runs on every onResume, so both fonts are loaded from assets again each time the screen
	 * comes back.
	 */
	private void setFont() {
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Regular.otf");
		Typeface font2 = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Light.otf");

		m_titleTxt.setTypeface(font);
		m_backTxt.setTypeface(font);
		m_runtimeTxt.setTypeface(font2);
		m_addTxt.setTypeface(font);
	}

	/**
	 * 接收服务器传递过来的数据
	 */
	public void getData(String car_seq) {

		// The stored macaddress keys the DescryptDES instance that turns the stored authcode back
		// into the value the server expects.
		String mac = prefs.getString("macaddress", "");
		DescryptDES descryptDES = new DescryptDES(mac);

		InputStream is = null;
		HttpClient httpclient = null;
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("authcode", descryptDES
				.decrypt(prefs.getString("authcode", ""))));
		postParameters
				.add(new BasicNameValuePair("mem_seq", prefs.getString(
						"mem_seq", "")));
		postParameters.add(new BasicNameValuePair("car_seq", car_seq));
		postParameters.add(new BasicNameValuePair("device_token", prefs
				.getString("regID", "")));
		postParameters.add(new BasicNameValuePair("device_type", "A"));
		try {

			HttpParams httpParameters = new BasicHttpParams();
			// The timeout comes from the httpTimeOut string resource, so that resource must hold
			// an integer or parseInt throws and the request is never sent.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					Integer.parseInt(getApplicationContext().getString(
							R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters,
					Integer.parseInt(getApplicationContext().getString(
							R.string.httpTimeOut)));
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(
					getResources().getString(R.string.morenum4url1));
			httppost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			// On any connection failure is stays null, and the next block handles that case.
			Log.e("ljh", "Error in http connection " + e.toString());
		}
		// convert response to string
		String result = "";
		try {
			// With a null stream the reader throws, which lands in the catch below.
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
			Log.e("ljh", "Error converting result " + e.toString());
			// "11" parses as a number, not an object, so new JSONObject throws JSONException and
			// the handler receives -3. A failed connection therefore ends as the server-error
			// toast.
			result = "11";
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			// Shutting down the connection manager ends this one-request client; a new client is
			// built on every call.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		// paring data
		moreNum4Data moreNum4Data;
		JSONArray array;
		JSONObject obj;
		// Starts empty before parsing, so -1, -2 or a parse error leave the list empty when the
		// adapter is next notified.
		ArrayList<moreNum4Data> newList = new ArrayList<moreNum4Data>();
		try {
			// The reply is an object whose integer "result" picks the message; any other result
			// code sends no message at all.
			obj = new JSONObject(result);
			int resultCode = obj.getInt("result");
			switch (resultCode) {
			case 1:
				// 服务器数据进入手机内存
				if (obj.getString("time_engine") != null)
					time_engine = obj.getString("time_engine");
				array = new JSONArray(obj.getString("data"));
				Log.i("array.length(): ", "A" + array.length());
				for (int i = 0; i < array.length(); i++) {
					moreNum4Data = new moreNum4Data();
					obj = array.getJSONObject(i);
					moreNum4Data.setSmart_seq(obj.getString("smart_seq"));
					moreNum4Data.setSet_day(obj.getString("set_day"));
					moreNum4Data.setSet_week(obj.getString("set_week"));
					moreNum4Data.setSet_time_ampm(obj
							.getString("set_time_ampm"));
					moreNum4Data.setSet_hour(obj.getString("set_hour"));
					// Pads one-digit minutes for display, so "5" becomes "05" while "30" is kept
					// as is.
					if (obj.getString("set_min").length() == 1) {
						moreNum4Data.setSet_min("0" + obj.getString("set_min"));
					} else {
						moreNum4Data.setSet_min(obj.getString("set_min"));
					}
					moreNum4Data.setStatus(obj.getString("status"));
					moreNum4Data.setRegdate(obj.getString("regdate"));
					newList.add(moreNum4Data);
				}
				// The new list travels as msg.obj, so mDataList is only changed on the handler's
				// thread and never in this worker thread.
				mHandler.obtainMessage(1, newList).sendToTarget();
				break;
			case -1:
				// 数据不存在
				mHandler.obtainMessage(-1, newList).sendToTarget();
				break;
			case -2:
				// 通行码不准, 重新登入
				mHandler.obtainMessage(-2, newList).sendToTarget();
				break;
			}

		} catch (JSONException e) {
			// 伺服器維護
			mHandler.obtainMessage(-3, newList).sendToTarget();
			e.printStackTrace();
		}
	}

	/**
	 * Posts smart_seq together with the same credentials as getData to the second URL. On result 1
	 * it sends message 5, and the handler then runs getData again, so the list is only refreshed
	 * after the change succeeds.
	 */
	public void setData() {

		String mac = prefs.getString("macaddress", "");
		DescryptDES descryptDES = new DescryptDES(mac);

		InputStream is = null;
		HttpClient httpclient = null;
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("authcode", descryptDES
				.decrypt(prefs.getString("authcode", ""))));
		postParameters
				.add(new BasicNameValuePair("mem_seq", prefs.getString(
						"mem_seq", "")));
		postParameters.add(new BasicNameValuePair("smart_seq", smart_seq));
		postParameters.add(new BasicNameValuePair("device_token", prefs
				.getString("regID", "")));
		postParameters.add(new BasicNameValuePair("device_type", "A"));
		try {

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					Integer.parseInt(getApplicationContext().getString(
							R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters,
					Integer.parseInt(getApplicationContext().getString(
							R.string.httpTimeOut)));
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(
					getResources().getString(R.string.morenum4url2));
			httppost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		// convert response to string
		String result = "";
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
			// As in getData, a failed connection or read ends as JSONException and message -3.
			result = "11";
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
		// paring data
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			int resultCode = obj.getInt("result");
			switch (resultCode) {
			case 1:
				// Sends no list because the list is reloaded next, through message 5.
				mHandler.sendEmptyMessage(5);
				break;
			case -1:
				// 数据不存在
				mHandler.sendEmptyMessage(-1);
				break;
			case -2:
				// 通行码不准, 重新登入
				mHandler.sendEmptyMessage(-2);
				break;
			}

		} catch (JSONException e) {
			// 伺服器維護
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}

	/**
	 * Runs getData with the car_seq stored in the profile preferences.
	 */
	class BackThread extends Thread {

		public void run() {
			getData(prefs.getString("car_seq", ""));
		}

	}

	/**
	 * Runs setData; started only from onResume when resumeInt is 1.
	 */
	class BackThread2 extends Thread {

		public void run() {
			setData();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("moreNum4: ", "moreNum4 resume() Action");
		Log.i("resumeInt: ", "resumeInt: " + resumeInt);
		if (resumeInt == 1) {
			// A fresh list and adapter start the reload empty, so stale rows are not shown while
			// the change is posted.
			mLvServer = (ListView) findViewById(R.id.moreNum4_Lv);
			mDataList = new ArrayList<moreNum4Data>();
			mAdapter = new smartScheduleAdapter(this,
					R.layout.smartschedule_listitem, mDataList);
			mLvServer.setAdapter(mAdapter);
			mLvServer.setDivider(null);// 分割欄位為0才不會出現黑線
			// The loading activity opened here stays up through setData and the re-fetch that
			// message 5 starts, and it closes when getData's result reaches the handler.
			loadingStart();
			BackThread2 run = new BackThread2();
			run.setDaemon(true);// 利用setDaemon()把該線程定義為daemon線程
			run.start();

			// loadingStart opens another activity, so this one is resumed again when it closes; 3
			// makes that resume only reset to 0 instead of starting a second request.
			resumeInt = 3;
		} else {
			if (resumeInt == 2) {
				// The row's stored values fill the editor's fields; prevNum 4 is passed to the
				// editor along with them.
				moreNum4Data moreNum4Data = mDataList.get(position);
				Bundle bundle = new Bundle();
				bundle.putInt("prevNum", 4);
				bundle.putString("time_ampm", moreNum4Data.getSet_time_ampm());
				bundle.putString("hour", moreNum4Data.getSet_hour());
				bundle.putString("min", moreNum4Data.getSet_min());
				bundle.putString("set_week", moreNum4Data.getSet_week());
				bundle.putString("day", moreNum4Data.getSet_day());
				Intent intent = new Intent(this, smartSchedule.class);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The editor replaces this view inside the tab group's own activity manager
				// instead of being started as a separate activity.
				View view = tabMore.FirstTabHGroup.getLocalActivityManager()
						.startActivity("smartSchedule", intent).getDecorView();
				tabMore.FirstTabHGroup.replaceView(view, "smartSchedule");
			} else if (resumeInt == 3) {
				resumeInt = 0;
			} else {
				// The demos preference defaults to 1, so demo data is shown until it is set to
				// another value.
				if(prefs.getInt("demos", 1) == 1){
					Log.i("cc: ","cc");
					setDemos();
				}else{
					loadingStart();
					BackThread run = new BackThread();
					run.setDaemon(true);// 利用setDaemon()把該線程定義為daemon線程
					run.start();
				}
				// Set after both branches so that the resume which follows the loading screen does
				// not fetch again.
				resumeInt = 3;
			}
		}
		setFont();
		setAppTheme();
	}
	
	// 展示模式: 從資源讀取示範資料
	public void setDemos(){
		mLvServer = (ListView) findViewById(R.id.moreNum4_Lv);
		mDataList = new ArrayList<moreNum4Data>();
		mAdapter = new smartScheduleAdapter(this,
				R.layout.smartschedule_listitem, mDataList);
		mLvServer.setAdapter(mAdapter);
		mLvServer.setDivider(null);// 分割欄位為0才不會出現黑線
		// The list was just created, so clearing it has no effect here.
		mDataList.clear();
		JSONObject obj;
		moreNum4Data moreNum4Data;
		JSONArray array;
		try {
			String result = getResources().getString(R.string.demosmorenum4);
			obj = new JSONObject(result);
			array = new JSONArray(obj.getString("data"));
			Log.i("array.length(): ", "A" + array.length());
			for (int i = 0; i < array.length(); i++) {
				moreNum4Data = new moreNum4Data();
				obj = array.getJSONObject(i);
				moreNum4Data.setSmart_seq(obj.getString("smart_seq"));
				moreNum4Data.setSet_day(obj.getString("set_day"));
				moreNum4Data.setSet_week(obj.getString("set_week"));
				moreNum4Data.setSet_time_ampm(obj.getString("set_time_ampm"));
				moreNum4Data.setSet_hour(obj.getString("set_hour"));
				if (obj.getString("set_min").length() == 1) {
					moreNum4Data.setSet_min("0" + obj.getString("set_min"));
				} else {
					moreNum4Data.setSet_min(obj.getString("set_min"));
				}
				moreNum4Data.setStatus(obj.getString("status"));
				moreNum4Data.setRegdate(obj.getString("regdate"));
				mDataList.add(moreNum4Data);
			}

		} catch (JSONException e) {
			// 伺服器維護
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}

	/**
	 * loading畫面開始
	 */
	public void loadingStart() {
		// Starts a separate activity, which pauses this one; see the resumeInt 3 handling in
		// onResume.
		Log.d("ljh", "smartschedulelist loadingStart");
		Intent intent = new Intent(this, loadingAct_remote.class);
		startActivity(intent);
	}

	/**
	 * loading畫面結束
	 */
	public void loadingStop() {
		initFinish();
	}

	/**
	 * 把loadingActivity消失
	 */
	private void initFinish() {
		// The loading activity is closed 500 ms later from a new Handler rather than at once,
		// through the static finishAct of loadingAct_remote.
		new Handler() {// loadingActivity必須要在另外一個Handler中消失
			public void handleMessage(Message msg) {
				loadingAct_remote.finishAct();
				Log.i("loadingStop: ", "loadingStop");
			};
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * handler
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only getData attaches a list; messages sent with sendEmptyMessage carry a null obj,
			// so the current rows are left as they are.
			if (msg.obj != null) {
				mDataList.clear();
				mDataList.addAll((ArrayList<moreNum4Data>) msg.obj);
				mAdapter.notifyDataSetChanged();
			}
			switch (msg.what) {
			case 1:
				// For example, a time_engine of "10" shows the morenum4_te text followed by "
				// 10min".
				m_runtimeTxt.setText(getResources().getString(
						R.string.morenum4_te)
						+ " "
						+ time_engine
						+ "min");
				m_runtimeTxt.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				loadingStop();
				break;
			case 4:
				Bitmap icon = imgBitmap;
				break;
			case -1:
				mAdapter.notifyDataSetChanged();
				loadingStop();
				Toast.makeText(smartScheduleList.this,
						getResources().getString(R.string.sche1),
						Toast.LENGTH_SHORT).show();
				break;
			// -2 closes the loading screen, shows the pass1 toast, opens loginDark and finishes
			// this activity.
			case -2:
				loadingStop();
				Toast.makeText(smartScheduleList.this,
						getResources().getString(R.string.pass1),
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(smartScheduleList.this,
						loginDark.class);
				startActivity(intent);
				smartScheduleList.this.finish();
				break;
			// Also used by setDemos when the demo resource cannot be parsed.
			case -3:
				mAdapter.notifyDataSetChanged();
				loadingStop();
				Toast.makeText(smartScheduleList.this,
						getResources().getString(R.string.server1),
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// 重新讀取列表
				BackThread run = new BackThread();
				run.setDaemon(true);// 利用setDaemon()把該線程定義為daemon線程
				run.start();
				break;
			}
		}

	};

	/**
	 * The back key is passed to the parent tabMore, which owns the navigation between the views in
	 * this tab.
	 */
	@Override
	public void onBackPressed() {
		// 覆寫實體的返回鍵
		((tabMore) getParent()).onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(m_backTxt)) {
			onBackPressed();
		} else if (view.equals(m_addTxt)) {
			if(prefs.getInt("demos", 1) == 1){
				// Setting 3 first makes the resume after demosAlert closes skip loading.
				resumeInt = 3;
				Intent intent = new Intent(this, demosAlert.class);
				startActivity(intent);
			}else{
				Bundle bundle = new Bundle();
				// A new entry opens the editor preset to AM 12:0 with no set_week, day or prevNum.
				bundle.putString("time_ampm", "AM");
				bundle.putString("hour", "12");
				bundle.putString("min", "0");
				Intent intent = new Intent(this, smartSchedule.class);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				View view2 = tabMore.FirstTabHGroup.getLocalActivityManager()
						.startActivity("smartSchedule", intent).getDecorView();
				tabMore.FirstTabHGroup.replaceView(view2, "smartSchedule");
			}
		}
	}
	
	private void setAppTheme() {
		/* 0:White 1:Black */
		if (prefs.getInt("apptheme", 0) == 1) {
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
		} else {
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
		}
	}
}
