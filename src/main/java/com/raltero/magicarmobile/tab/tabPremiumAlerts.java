/*
 * Shows the stored car's alerts in a list. The rows come from a server POST made on a background
 * thread, or, when the "demos" preference is not 0, from a bundled JSON string resource. onResume
 * picks the path: resetData opens the loading screen and starts BackThread, and getData parses the
 * reply and posts a result code plus a new list to mHandler. mHandler copies that list into
 * mDataList on the main thread, redraws the adapter and closes the loading screen. Edit mode lets
 * the user tick rows and pass their alert_seq values to alertsDelDark, and a number picker stores
 * the "displayDate" day range that the next request sends.
 */
package com.raltero.magicarmobile.tab;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.adapter.premiumalertsAdt;
import com.raltero.magicarmobile.data.alertsData;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.login;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.popup.alertsDelDark;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.status.CarStatusDark;
import com.raltero.magicarmobile.tab.more.carFuncSettingDark;
import com.raltero.magicarmobile.tab.more.moneyBookDark;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row taps through onItemClick and header taps through onClick, with itself registered as
 * the listener on each view.
 */
public class tabPremiumAlerts extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener{
   	
    private String url;  
    private int rlNum;
	private SharedPreferences prefs;
	private ArrayList<alertsData> mDataList;
	private premiumalertsAdt mAdapter;
	/**
	 * Message code that loadingStart posts with a 30 second delay. If no server result arrives
	 * first, mHandler's case -100 closes the loading screen.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	private ListView mLvServer;
	private TextView m_titleTxt, m_deleteBtn, m_editBtn, m_cancelBtn, m_allsellTxt, m_disellTxt, m_datePick;
	/**
	 * Set to 1 after every message mHandler handles. onResume fetches only while it is 0;
	 * otherwise onResume installs the tab touch listener and sets it back to 0.
	 */
	public static int resumeInt;
    public static int getDemosNum;
	private String language;
    /**
     * m_pickerValue follows the wheel while the dialog is open, and m_displayDate takes it only on
     * OK. Both start at 7, the same default the "displayDate" preference reads with.
     */
    private int m_displayDate=7, m_pickerValue=7;
	private ViewGroup m_editGroup, m_allselGroup;
    private Vibrator vibe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.premium_tabalerts);
        
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
    	
		// Holds the credentials, car_seq, the demos flag, displayDate and alarmNum that the rest
		// of the class reads and writes.
		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);
		url = getResources().getString(R.string.alertsurl);
				
		mDataList = new ArrayList<alertsData>();
		mLvServer = (ListView)findViewById(R.id.alertsLv);
		// The adapter is given mDataList itself, so rows change only when mDataList is edited and
		// notifyDataSetChanged is called.
		mAdapter = new premiumalertsAdt(tabPremiumAlerts.this, R.layout.alertpremium_list_item, mDataList, savedInstanceState);
		mLvServer.setAdapter(mAdapter);
		mLvServer.setDivider(null);
		mLvServer.setOnItemClickListener(this);
		
		
		animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animation4 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		
		m_editBtn = (TextView)this.findViewById(R.id.editBtn);
		m_cancelBtn = (TextView)this.findViewById(R.id.cancelBtn);
		m_deleteBtn = (TextView)this.findViewById(R.id.deleteBtn);
		m_allsellTxt = (TextView)this.findViewById(R.id.allsellTxt);
		m_disellTxt = (TextView)this.findViewById(R.id.disellTxt);
		m_editGroup = (ViewGroup)this.findViewById(R.id.editGroup);
		m_allselGroup = (ViewGroup)this.findViewById(R.id.allselGroup);
		
		m_editBtn.setOnClickListener(this);
		m_cancelBtn.setOnClickListener(this);
		m_deleteBtn.setOnClickListener(this);
		m_allsellTxt.setOnClickListener(this);
		m_disellTxt.setOnClickListener(this);
		
		m_datePick = (TextView)this.findViewById(R.id.datePick);
		m_datePick.setOnClickListener(this);
		
		vibe=(Vibrator)getSystemService(VIBRATOR_SERVICE);
		
		Locale locale = this.getResources().getConfiguration().locale;
		// language is "en" only when the default locale string is exactly en_US. en_GB, for
		// example, compares unequal and sends "ko".
		if(Locale.getDefault().toString().compareTo("en_US") == 0) language = "en";
		else language = "ko";		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("ljh", "onItemClick   "+position);
    	
		// A missing "demos" value reads as 1, so demo mode is used unless the flag was stored as
		// 0.
		int demosFlag = prefs.getInt("demos", 1);
        
		if(demosFlag==0) {
			getDemosNum = 0;
			// In edit mode a tap flips that row's tick. Otherwise it opens the row's map, or
			// passes -1 when that row is already showing it.
			if (mAdapter.getEditFlag()) {
				if (mAdapter.getEditFlagPos(position)) {
					mAdapter.setFalgNum(position, false);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.setFalgNum(position, true);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				if (mAdapter.isShowMap(position)) {
					mAdapter.showMap(-1);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.showMap(position);
					mAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// In demo mode the rows are not interactive; every tap opens demosAlert instead.
			getDemosNum = 1;
			Intent intent = new Intent(tabPremiumAlerts.this, demosAlert.class);
    		startActivity(intent);
		}
	}

	/**
	 * Blocking network and parsing work, called from BackThread so that it runs off the main
	 * thread. The form carries the authcode (decrypted with the stored macaddress as key), member
	 * and car ids, dis_date from displayDate (default 7), the push token, device_type "A" and
	 * language.
	 */
	public void getData(String url, String carSeq) {
		InputStream is = null;
		String result = "";
		DescryptDES descryptDES;
		descryptDES = new DescryptDES(prefs.getString("macaddress", ""));
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode", descryptDES.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq", carSeq));
		nameValuePairs.add(new BasicNameValuePair("dis_date", Integer.toString(prefs.getInt("displayDate", 7))));
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));		
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
    	nameValuePairs.add(new BasicNameValuePair("language", language));		
		
		HttpClient httpclient = null;
		// http post
		try {
			final HttpParams httpParams = new BasicHttpParams();
			// The connect and read timeouts both come from the httpTimeOut string parsed as an
			// int. Any exception in this block leaves is null.
			HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		// convert response to string
		try {
			// When the POST failed, is is null and building the reader throws. The catch then sets
			// result to "11", which JSONObject cannot parse as an object, so the code ends in the
			// -1 message.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
			Log.d("ljh", "alert res = " + result);
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			try { if (is != null) is.close(); } catch (Exception ignored) { }
			result = "11";
		} finally {
			// Shuts the client's connections down on both the success and failure paths.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		// Filled here and put in mDataList by mHandler, on the main thread that the list reads it on.
		ArrayList<alertsData> newList = new ArrayList<alertsData>();
		try {
						
			// Codes -2, -1, 1 and 2 each post a message. Any other code posts nothing, so the
			// loading screen stays until the 30 second timeout fires.
			JSONObject jsonRootObject = new JSONObject(result.toString());
			int resultState = jsonRootObject.getInt("result");
			switch (resultState) {
			case -2:
                //패스워드 다를경우
				mHandler.obtainMessage(-2, newList).sendToTarget();
				break;
			case -1:
				mHandler.obtainMessage(-1, newList).sendToTarget();
				break;
			case 1:
                //성공
				JSONArray jsonArray = new JSONArray(jsonRootObject.getString("data"));
                // Restarting at 0 numbers the rows 1..n in the order the server sent them.
                rlNum = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					alertsData mData = new alertsData();
					
					JSONObject jObject = jsonArray.getJSONObject(i);
					
					mData.setRlNum(++rlNum);
					mData.setCar_name(jObject.getString("car_name"));
					
					mData.setAlert_type(jObject.getInt("alert_type"));
					mData.setAlert_msg(jObject.getString("alert_msg"));
					mData.setRegdate(jObject.getString("regdate"));
					mData.setAlert_seq(jObject.getString("alert_seq"));
					mData.setLatitude(jObject.getDouble("latitude"));
					mData.setLongitude(jObject.getDouble("longitude"));
					mData.setAcsType(Integer.parseInt(jObject.getString("acs_type")));
					newList.add(mData);
				}
				
				mHandler.obtainMessage(1, newList).sendToTarget();
				break;
			case 2:
				mHandler.obtainMessage(2, newList).sendToTarget();
				break;
			}
		} catch (JSONException e) {
			mHandler.obtainMessage(-1, newList).sendToTarget();
			e.printStackTrace();
		}
			
	}  
	
	/**
	 * Created when the activity is constructed, so handleMessage runs on the main looper, where
	 * the list is read. Every getData message carries a list, so mDataList is replaced, and
	 * emptied on -1, -2 or a parse error. The timeout message has no obj and keeps the current
	 * rows.
	 */
	Handler mHandler= new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null) {
				mDataList.clear();
				mDataList.addAll((ArrayList<alertsData>) msg.obj);
			}
			switch (msg.what) {
			case 1:
				// Resets the adapter's per-row state before redrawing with the new rows.
				mAdapter.init();
				mLvServer.setOnItemClickListener(tabPremiumAlerts.this);
				loadingStop();
				mAdapter.notifyDataSetChanged();
				// Only a successful load clears the "alarmNum" preference.
				removeMsgNum();
				
				break;
			case 2:
				mAdapter.notifyDataSetChanged();
				loadingStop();
				Toast.makeText(tabPremiumAlerts.this, getResources().getString(R.string.week1), Toast.LENGTH_SHORT)
						.show();
				break;
			case -1:
				mAdapter.notifyDataSetChanged();
				loadingStop();
				Toast.makeText(tabPremiumAlerts.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT)
						.show();
				break;
			case -2:
				//패스워드 오류->로그인화면
    			mAdapter.notifyDataSetChanged();
    			loadingStop();
				Toast.makeText(tabPremiumAlerts.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG)
						.show();
				// A rejected password opens login and closes this screen.
				Intent i = new Intent(tabPremiumAlerts.this, login.class);
				startActivity(i);
				finish();       	
				break;
			case -100:
				mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
				loadingStop();
				break;
			}
			// Runs for every code, including the timeout, so the next onResume takes the
			// touch-listener branch.
			resumeInt=1;
		}
	};

	/**
	 * Writes alarmNum 0 at once and again 1.5 s later, so a value written in between is zeroed
	 * again.
	 */
	private void removeMsgNum(){

        Handler delayHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("alarmNum", 0);
                edit.apply();
            }
        };

        SharedPreferences.Editor edit= prefs.edit();
        edit.putInt("alarmNum", 0);
        edit.apply();
        delayHandler.sendEmptyMessageDelayed(0, 1500);
		
	}
	
	@Override
	public void onDestroy() {
		// Drops any pending timeout message and schedules the loading screen to close before this
		// activity goes away.
		loadingStop();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resets the static counters of the other tab screens each time this tab comes to the
		// front.
		moneyBookDark.i = 0;
		carFuncSettingDark.resumeInt=0;
		CarStatusDark.resumeInt=0;
		tabRemote.i=0;
		tabGpsDark.resumeInt=0;
		// Requires this activity to be hosted inside a TabActivity. Child 1 is the second tab
		// indicator.
		View tabWidget = ((TabActivity) getParent()).getTabHost().getTabWidget().getChildAt(1);
		// Trace: the first resume fetches and the handler then sets resumeInt to 1. The second
		// resume installs the listener and sets it to 0. The third resume fetches again.
		if(resumeInt==0){
			int demosFlag = prefs.getInt("demos", 1);
			if(demosFlag==0) {
				getDemosNum = 0;
				resetData();
			} else {
				getDemosNum = 1;
				setDemos();
			}
		} else if(resumeInt>0){
			tabWidget.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					//return true is stop clicklistener
					int action = event.getAction();
					switch (action){
					case MotionEvent.ACTION_DOWN :
						// The tap reloads only when this tab is already current (nowInt 2) and
						// demo mode is off.
						if(mainMenu.nowInt==2){
							int demosFlag = prefs.getInt("demos", 1);
							if(demosFlag==0) {
								resetData();
							} 
						} 
					}
					// Returning false lets the tab host still handle the tap normally.
					return false;
				}
			});
			resumeInt=0;
		}
		// Set after the listener branch, so the listener sees the previous tab's value until this
		// point.
		mainMenu.nowInt=2;
		setFont();
		setAppTheme();
	}

	private void setFont(){
		Typeface tfR = Typeface.createFromAsset(getAssets(),
                "fonts/NotoSansCJKkr-Regular.otf");
		Typeface tfB = Typeface.createFromAsset(getAssets(),
                "fonts/NotoSansCJKkr-Bold.otf");
	
		m_titleTxt.setTypeface(tfB);
		m_editBtn.setTypeface(tfR);
		m_cancelBtn.setTypeface(tfR);
		m_deleteBtn.setTypeface(tfR);
		m_allsellTxt.setTypeface(tfR);
		m_disellTxt.setTypeface(tfR);
		m_datePick.setTypeface(tfR);
	}
	
	 /**
	  * Blocks a second fetch while one is running. It is cleared only in initFinish, 500 ms after
	  * loadingStop.
	  */
	 public static boolean loading_Check = false;

	 @Override
	 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		 
	 }
	
	 public void resetData() {
		 if(!loading_Check){
			 loading_Check = true;
		
		
			 loadingStart();
			 // 로딩 시작
			 BackThread backThread = new BackThread();
			 // Daemon, so an unfinished request does not keep the process alive.
			 backThread.setDaemon(true);
			 backThread.start();
		 }

	 }

	 /**
	  * Runs on the main thread and fills mDataList directly from the demosalert2 resource. Car
	  * names come from prefs, defaulting to "MY CAR", and no alert_seq or position is set.
	  */
	 public void setDemos() {
		 mDataList.clear();
		 try {
			 String jsonfile = getResources().getString(R.string.demosalert2);
			 JSONObject jObj = new JSONObject(jsonfile);
			 JSONArray jsonArray = new JSONArray(jObj.getString("data"));
			 
			 for (int i = 0; i < jsonArray.length(); i++) {
				 alertsData mData = new alertsData();
             
				 JSONObject jsonObject = jsonArray.getJSONObject(i);
				 
				 mData.setCar_name(prefs.getString("car_name", "MY CAR"));
				 mData.setAlert_type(jsonObject.getInt("alert_type"));
				 mData.setAlert_msg(jsonObject.getString("alert_msg"));
				 mData.setRegdate(jsonObject.getString("regdate"));
			
				 mDataList.add(mData);
             
			 }
			 mAdapter.init();
             
			 mAdapter.notifyDataSetChanged();
			
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
	 }

	 class BackThread extends Thread {
		 @Override
		 public void run() {
			
			 getData(url, prefs.getString("car_seq",""));
		 }
	 }

		/**
		 * Arms the 30 000 ms timeout before opening the loading activity, so a request that never
		 * answers still ends the loading state.
		 */
		public void loadingStart(){
			Log.d("ljh", "tabalert loadingStart");
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30 * 1000);
			Intent intent = new Intent(this, loadingAct_remote.class);
			startActivity(intent); 
		}

		public void loadingStop(){
			mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
			initFinish();
		}

		/**
		 * After 500 ms, closes loadingAct_remote through its static finishAct and clears
		 * loading_Check. The local mHandler hides the field of the same name.
		 */
		private void initFinish() {
			Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
		    		loadingAct_remote.finishAct();
		    		Log.i("loadingStop: ","loadingStop");
		    		loading_Check = false;
				}

			};
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
		
	    Animation animation3;
	    Animation animation4;


		@Override
		public void onClick(View v) {
			// Edit mode hides Edit and the date picker and shows Cancel, Delete and the select-all
			// group. Cancel reverses each of these.
			if (v.equals(m_editBtn)) {
				mAdapter.setEditFlag(true);
				mAdapter.notifyDataSetChanged();
				
				m_editBtn.setVisibility(View.GONE);
				m_datePick.setVisibility(View.GONE);
				m_cancelBtn.setVisibility(View.VISIBLE);
				m_deleteBtn.setVisibility(View.VISIBLE);
				m_editGroup.setVisibility(View.VISIBLE);
				m_allselGroup.setVisibility(View.VISIBLE);
			} else if (v.equals(m_cancelBtn)) {
				// Also called through performClick after a delete request, so the screen always
				// leaves edit mode.
				mAdapter.init();
				mAdapter.setEditFlag(false);
				mAdapter.setallCheck(false);
				mAdapter.notifyDataSetChanged();
				
				m_editBtn.setVisibility(View.VISIBLE);
				m_datePick.setVisibility(View.VISIBLE);
				m_cancelBtn.setVisibility(View.GONE);
				m_deleteBtn.setVisibility(View.GONE);
				m_editGroup.setVisibility(View.GONE);
				m_allselGroup.setVisibility(View.GONE);
			} else if (v.equals(m_deleteBtn)) {
				startDeleteProccess();
			} else if (v.equals(m_allsellTxt)) {
				mAdapter.setallCheck(true);
				mAdapter.notifyDataSetChanged();
			} else if (v.equals(m_disellTxt)) {
				mAdapter.setallCheck(false);
				mAdapter.notifyDataSetChanged();
			}  else if (v.equals(m_datePick)) {
				showPicker();
			}
		}

		/**
		 * deleteList indexes line up with mDataList positions. For example, ticking rows 0 and 2
		 * with seqs 15 and 22 builds "15,22,", and the trailing comma is cut to give "15,22". When
		 * nothing is ticked, the code only cancels. A null or empty array does nothing and leaves
		 * edit mode on.
		 */
		private void startDeleteProccess() {
			boolean[] deleteList = mAdapter.getDeleteList();

			if (deleteList != null && deleteList.length > 0) {
				String data = "";

				// 선택된 알림의 alert_seq를 쉼표로 연결
				for (int i = 0; i < deleteList.length; i++) {
					if (deleteList[i]) {
						data += mDataList.get(i).getAlert_seq() + ",";
					} 
				}

				if (data.length() > 0) {
					data = data.substring(0, data.length() - 1);

					Bundle bun = new Bundle();
					bun.putString("alert_seq", data);
					bun.putString("delete_mode", "list");
					Intent in = new Intent(tabPremiumAlerts.this, alertsDelDark.class);
					in.putExtras(bun);
					startActivity(in);
					m_cancelBtn.performClick();
				} else {
					m_cancelBtn.performClick();
				}
			}			
		}
		
		private void setAppTheme() {
			prefs.getInt("apptheme", 0);
		}
		
		private void showPicker() {	
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setContentView(R.layout.dialog_dark);
	        
	        Button okBtn = (Button) dialog.findViewById(R.id.okBtn);
	        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
			NumberPicker picker = (NumberPicker)dialog.findViewById(R.id.alertPicker);
			// Range 1 to 7 without wrapping. Blocking descendant focus keeps the value from being
			// typed.
			picker.setMaxValue(7);
			picker.setMinValue(1);
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			picker.setWrapSelectorWheel(false);
			picker.setValue(prefs.getInt("displayDate", 7));
			// OK without a turn of the wheel keeps the value shown.
			m_pickerValue = picker.getValue();
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// Each wheel step gives a 10 ms vibration.
					vibe.vibrate(10);	
					m_pickerValue = newVal;
				}
			});
			
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK saves the day range and fetches again only outside demo mode. In demo
					// mode the value is just stored.
					m_displayDate = m_pickerValue;
					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt("displayDate", m_displayDate);
					edit.apply();
					int demosFlag = prefs.getInt("demos", 1);
					if(demosFlag==0) {
						getDemosNum = 0;
						resetData();
					}
					dialog.dismiss();
				}
			});
			
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
}
