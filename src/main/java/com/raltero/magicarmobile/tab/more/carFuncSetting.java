/*
 * Drives a settings screen for a remote vehicle device: it shows three on/off switches and several
 * option rows, loads their values from a server, and posts edited values back. onResume applies
 * the theme and then either fills the screen from stored preferences or, on first entry outside
 * demo mode, starts BackThread2 so getData can fetch and store the server's values. Saving runs
 * BackThread with setData, which builds a form mostly from the same "profile" preferences. Both
 * network methods report back only by sending result codes to mHandler, which updates the UI on
 * the main thread and closes the loading screen.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.fontActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class carFuncSetting extends fontActivity {
	/**
	 * Switch and row state kept as strings: option1, option3 and option9 hold "Y" or "N" from the
	 * sb1, sb3 and sb6 switches, and option4 and option5 hold the codes setUI last displayed;
	 * setData sends option1, option3 and option9 from these fields rather than from preferences.
	 */
	private String url, option1, option3, option4, option5, option10;
	private String url2;
	private SharedPreferences prefs;
	/**
	 * Static so the switches can be reached without an instance; each is reassigned in every
	 * onCreate, so they refer to the most recently created screen.
	 */
	public static SlideButton sb1, sb3,sb6;
	private RelativeLayout m_valetModeBtn, m_sirenBtn,
							m_turboBtn, m_autoGuardBtn, m_lowBatteryBtn,
							m_runTimeBtn, m_glowTimeBtn, m_backDetectBtn,
							m_driveRockBtn, m_impactDetectBtn;
	private TextView m_autoGuardTitle,m_autoGuardTxt, m_lowBatteryTitle, m_lowBatteryTxt,
						m_sirenTxt, m_turboTxt, m_valetTitle, m_impactTitle,
						m_sirenTitle, m_driveRockTitle, m_turboTitle,
						m_runTimeTitle, m_runTimeTxt, m_glowTimeTitle,
						m_glowTimeTxt, m_backDetectTitle, m_backDetectTxt;
	private TextView m_backTxt, m_saveTxt, m_titleTxt;
	/**
	 * Message code for the 30-second loading timeout; mHandler handles it under the literal case
	 * -100, so the two must stay equal.
	 */
	private int FINISH_LOADING_TIMEOUT 	= -100;
	private String option9;
	/**
	 * Static flag read by onResume: 0 means the next resume fetches from the server, and every
	 * mHandler outcome and every resume sets it to 1, so later resumes only redraw from
	 * preferences.
	 */
	public static int resumeInt = 0;
	private ViewGroup m_background;


	/**
	 * Binds the views and listeners; no data is shown yet, because setUI runs only from onResume
	 * or after a server reply.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.carfuncsetting);

		// The "profile" preferences are the single store shared by every method here: credentials,
		// device_code, option values, menu flags, modem_ver and the theme.
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		url = getResources().getString(R.string.function14url);
		url2 = getResources().getString(R.string.updateCarStatusUrl);
		// sb1, sb3 and sb6 share one listener, which tells them apart by identity and turns each
		// change into "Y" or "N".
		sb1 = (SlideButton) findViewById(R.id.moreNum1_sb1);
		sb3 = (SlideButton) findViewById(R.id.moreNum1_sb3);
		sb1.setOnCheckChangedListner(mCheckChangedListener);
		sb3.setOnCheckChangedListner(mCheckChangedListener);
		sb6 = (SlideButton) findViewById(R.id.moreNum2_sb1);
		sb6.setOnCheckChangedListner(mCheckChangedListener);

		m_driveRockBtn = (RelativeLayout) findViewById(R.id.driveRockBtn);
		m_autoGuardBtn = (RelativeLayout) findViewById(R.id.autoGuardBtn);
		m_runTimeBtn = (RelativeLayout) findViewById(R.id.runTimeBtn);

		m_backDetectBtn = (RelativeLayout) findViewById(R.id.backDetectBtn);
		m_autoGuardTxt = (TextView) findViewById(R.id.autoGuardTxt);

		m_runTimeTxt = (TextView) findViewById(R.id.runTimeTxt);
		m_backDetectTxt = (TextView) findViewById(R.id.backDetectTxt);
		m_backTxt = (TextView) findViewById(R.id.cancelBtn);
		m_saveTxt = (TextView) findViewById(R.id.saveBtn);
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);

		m_impactTitle = (TextView) findViewById(R.id.impactTitle);
		m_valetTitle = (TextView) findViewById(R.id.valetTitle);
		m_driveRockTitle = (TextView) findViewById(R.id.driveRockTitle);
		m_autoGuardTitle = (TextView) findViewById(R.id.autoGuardTitle);

		m_runTimeTitle = (TextView) findViewById(R.id.runTimeTitle);

		m_backDetectTitle = (TextView) findViewById(R.id.backDetectTitle);


		m_impactDetectBtn = (RelativeLayout) findViewById(R.id.impactDetectBtn);
		m_valetModeBtn = (RelativeLayout) findViewById(R.id.valetModeBtn);
		m_impactDetectBtn.setOnClickListener(mClickListener);
		m_valetModeBtn.setOnClickListener(mClickListener);

		m_lowBatteryTitle = (TextView) findViewById(R.id.lowBatteryTitle);
		m_lowBatteryBtn = (RelativeLayout) findViewById(R.id.lowBatteryBtn);
		m_autoGuardBtn.setOnClickListener(mClickListener);
		m_lowBatteryTxt = (TextView) findViewById(R.id.lowBatteryTxt);
		m_lowBatteryBtn.setOnClickListener(mClickListener);

		m_sirenTitle = (TextView) findViewById(R.id.sirenTitle);
		m_sirenBtn = (RelativeLayout) findViewById(R.id.sirenBtn);
		m_sirenBtn.setOnClickListener(mClickListener);
		m_sirenTxt = (TextView) findViewById(R.id.sirenTxt);
		m_autoGuardBtn.setOnClickListener(mClickListener);

		m_driveRockBtn.setOnClickListener(mClickListener);


		m_turboTitle = (TextView) findViewById(R.id.turboTitle);
		m_turboBtn = (RelativeLayout) findViewById(R.id.turboBtn);
		m_turboBtn.setOnClickListener(mClickListener);
		m_turboTxt = (TextView) findViewById(R.id.turboTxt);

		m_runTimeBtn.setOnClickListener(mClickListener);

		m_glowTimeTitle = (TextView) findViewById(R.id.glowTimeTitle);
		m_glowTimeBtn = (RelativeLayout) findViewById(R.id.glowTimeBtn);
		m_glowTimeBtn.setOnClickListener(mClickListener);

		m_glowTimeTxt = (TextView) findViewById(R.id.glowTimeTxt);

		m_backDetectBtn.setOnClickListener(mClickListener);

		m_backTxt.setOnClickListener(mClickListener);
		m_saveTxt.setOnClickListener(mClickListener);

		Log.d("ljh", "code  " + prefs.getInt("device_code", 0));
		Log.d("ljh", "car_seq  " + prefs.getString("car_seq",""));

		m_background = (ViewGroup) findViewById(R.id.background);

		setFont();

	}

	/**
	 * Loads three typefaces from assets: the regular face goes on the header texts, the light face
	 * on the row titles, and the third on the value texts.
	 */
	private void setFont() {

		Typeface titleFont = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Regular.otf"  );
		Typeface mTypeFont = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface mNoto = Typeface.createFromAsset(this.getAssets(), "fonts/Montserrat-Medium.otf");

		m_titleTxt.setTypeface(titleFont);
		m_saveTxt.setTypeface(titleFont);
		m_backTxt.setTypeface(titleFont);

		m_impactTitle.setTypeface(mTypeFont);
		m_valetTitle.setTypeface(mTypeFont);
		m_driveRockTitle.setTypeface(mTypeFont);
		m_autoGuardTitle.setTypeface(mTypeFont);
		m_lowBatteryTitle.setTypeface(mTypeFont);
		m_turboTitle.setTypeface(mTypeFont);
		m_sirenTitle.setTypeface(mTypeFont);
		m_runTimeTitle.setTypeface(mTypeFont);
		m_glowTimeTitle.setTypeface(mTypeFont);
		m_backDetectTitle.setTypeface(mTypeFont);

		m_autoGuardTxt.setTypeface(mNoto);
		m_lowBatteryTxt.setTypeface(mNoto);
		m_turboTxt.setTypeface(mNoto);
		m_runTimeTxt.setTypeface(mNoto);
		m_glowTimeTxt.setTypeface(mNoto);
		m_sirenTxt.setTypeface(mNoto);
		m_backDetectTxt.setTypeface(mNoto);

	}

	/**
	 * Routes each click by the identity of the clicked view. A row opens its detail screen as a
	 * child of tabMore.FirstTabHGroup's LocalActivityManager under a fixed id and swaps that
	 * child's decor view in, so the detail screen stays inside the tab instead of becoming a
	 * separate activity.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		Intent i;
		@Override
		public void onClick(View v) {
			// Valet mode, low battery and turbo are not checked against device_code; the other
			// detail rows show the not_suooirt_txt toast instead of opening when device_code is
			// 20.
			if(v.equals(m_valetModeBtn)) {
				i = new Intent(carFuncSetting.this, valetMode.class);
				Window w = tabMore.FirstTabHGroup.getLocalActivityManager()
						.startActivity("moreNum2_1", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View v2 = w.getDecorView();
				tabMore.FirstTabHGroup.replaceView(v2,"moreNum2_1");
			}  else if(v.equals(m_sirenBtn)) {
				if(prefs.getInt("device_code", 0)==20){
					Toast.makeText(carFuncSetting.this,
							getResources().getString(R.string.not_suooirt_txt),
							Toast.LENGTH_SHORT).show();
				}else{
					i = new Intent(carFuncSetting.this, siren.class);
					Window w = tabMore.FirstTabHGroup.getLocalActivityManager()
							.startActivity("moreNum2_3", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					View v2 = w.getDecorView();
					tabMore.FirstTabHGroup.replaceView(v2,"moreNum2_3");
				}
			} else if(v.equals(m_impactDetectBtn)) {
				if(prefs.getInt("device_code", 0)==20){
					Toast.makeText(carFuncSetting.this,
							getResources().getString(R.string.not_suooirt_txt),
							Toast.LENGTH_SHORT).show();
				}else{
					i = new Intent(carFuncSetting.this, impactDetect.class);
					Window w = tabMore.FirstTabHGroup.getLocalActivityManager()
							.startActivity("moreNum1_1", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					View v2 = w.getDecorView();
					tabMore.FirstTabHGroup.replaceView(v2,"moreNum1_1");
				}
			} else if(v.equals(m_autoGuardBtn)) {
				if(prefs.getInt("device_code", 0)==20){
					Toast.makeText(carFuncSetting.this,
							getResources().getString(R.string.not_suooirt_txt),
							Toast.LENGTH_SHORT).show();
				}else{
					i = new Intent(carFuncSetting.this, autoGuard.class);
					Window w = tabMore.FirstTabHGroup.getLocalActivityManager()
							.startActivity("moreNum1_2", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					View v2 = w.getDecorView();
					tabMore.FirstTabHGroup.replaceView(v2,"moreNum1_2");
				}
			} else if(v.equals(m_driveRockBtn)) {
				if(prefs.getInt("device_code", 0)==20){
					Toast.makeText(carFuncSetting.this,
							getResources().getString(R.string.not_suooirt_txt),
							Toast.LENGTH_SHORT).show();
				}else{
					i = new Intent(carFuncSetting.this, driveRock.class);
					Window w = tabMore.FirstTabHGroup.getLocalActivityManager()
							.startActivity("moreNum1_3", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					View v2 = w.getDecorView();
					tabMore.FirstTabHGroup.replaceView(v2,"moreNum1_3");
				}
			} else if(v.equals(m_lowBatteryBtn)) {
				i = new Intent(carFuncSetting.this, lowBattery.class);
				Window w = tabMore.FirstTabHGroup.getLocalActivityManager()
						.startActivity("moreNum1_4", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View v2 = w.getDecorView();
				tabMore.FirstTabHGroup.replaceView(v2,"moreNum1_4");
			} else if(v.equals(m_turboBtn)) {
				i = new Intent(carFuncSetting.this, turbo.class);
				Window w = tabMore.FirstTabHGroup.getLocalActivityManager()
						.startActivity("moreNum1_5", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View v2 = w.getDecorView();
				// The transition override is called before the view swap, and only for the turbo,
				// run time, glow time and reverse detection rows.
				overridePendingTransition(R.anim.fadein,R.anim.hold);
				tabMore.FirstTabHGroup.replaceView(v2,"moreNum1_5");
			} else if(v.equals(m_runTimeBtn)) {
				if(prefs.getInt("device_code", 0)==20){
					Toast.makeText(carFuncSetting.this,
							getResources().getString(R.string.not_suooirt_txt),
							Toast.LENGTH_SHORT).show();
				}else{
					i = new Intent(carFuncSetting.this, runTime.class);
					Window w = tabMore.FirstTabHGroup.getLocalActivityManager()
							.startActivity("moreNum1_6", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					View v2 = w.getDecorView();
					overridePendingTransition(R.anim.fadein,R.anim.hold);
					tabMore.FirstTabHGroup.replaceView(v2,"moreNum1_6");
				}
			} else if(v.equals(m_glowTimeBtn)) {
				if(prefs.getInt("device_code", 0)==20){
					Toast.makeText(carFuncSetting.this,
							getResources().getString(R.string.not_suooirt_txt),
							Toast.LENGTH_SHORT).show();
				}else{
					i = new Intent(carFuncSetting.this, glowTime.class);
					Window w = tabMore.FirstTabHGroup.getLocalActivityManager()
							.startActivity("moreNum1_7", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					View v2 = w.getDecorView();
					overridePendingTransition(R.anim.fadein,R.anim.hold);
					tabMore.FirstTabHGroup.replaceView(v2,"moreNum1_7");
				}
			} else if(v.equals(m_backDetectBtn)) {
				if(prefs.getInt("device_code", 0)==20){
					Toast.makeText(carFuncSetting.this,
							getResources().getString(R.string.not_suooirt_txt),
							Toast.LENGTH_SHORT).show();
				}else{
					i = new Intent(carFuncSetting.this, reverseDetect.class);
					Window w = tabMore.FirstTabHGroup.getLocalActivityManager()
							.startActivity("moreNum1_8", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					View v2 = w.getDecorView();
					overridePendingTransition(R.anim.fadein,R.anim.hold);
					tabMore.FirstTabHGroup.replaceView(v2,"moreNum1_8");
				}
			} else if(v.equals(m_saveTxt)){
				// The "demos" flag defaults to 1 when the key is absent, so the save request is
				// sent only after some other code has stored a different value; in demo mode the
				// demosAlert screen opens instead.
				if(prefs.getInt("demos", 1)==1) {
					Intent i = new Intent(carFuncSetting.this, demosAlert.class);
					startActivity(i);
				}else{
					// option1 and option3 are written locally before the request and are not
					// rolled back if it fails; option9 reaches preferences only through config1 in
					// mHandler case 1 after the server accepts it.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("option1", option1);
					editor.putString("option3", option3);
					Log.i("option9: ", option9);

					editor.apply();
					// The loading screen starts before the thread so its 30-second timeout is
					// already queued if the request hangs.
					loadingStart();
					BackThread mThread = new BackThread();
					mThread.setDaemon(true);
					mThread.start();
				}
			} else if (v.equals(m_backTxt)) {
				((tabMore)getParent()).onBackPressed();
			}
		}
	};
	/**
	 * Runs getData off the main thread, as Android does not allow network calls there; getData's
	 * results come back only through mHandler messages.
	 */
	class BackThread2 extends Thread {
		public void run() {
			Log.d("ljh", "url2  " + url2);
			Log.d("ljh", "car_seq  " + prefs.getString("car_seq",""));

			getData(url2,prefs.getString("car_seq",""));

		}
	};


	/**
	 * Runs the save request on a worker thread; the server key car_function_seq comes from the
	 * value getData stored earlier, or an empty string if it was never stored.
	 */
	class BackThread extends Thread {
		public void run() {
			setData(url,prefs.getString("car_function_seq", ""));
		}
	};


	/**
	 * Finishes the loading activity through its static AActivity reference, cast to
	 * loadingAct_remote.
	 */
	public void finishLoadAct2() {
		((loadingAct_remote) loadingAct_remote.AActivity).finish();
	}

	/**
	 * Queues the timeout message before opening the loading screen; if no reply message arrives
	 * within 30000 ms, mHandler case -100 closes it.
	 */
	public void loadingStart() {
		Log.d("ljh", "carfunctionsetting loadingStart");
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);

		Intent mIntent = new Intent(carFuncSetting.this,loadingAct_remote.class);
		startActivity(mIntent);
	}

	/**
	 * Removing the pending timeout first stops it from firing later and calling loadingStop a
	 * second time after a reply has already closed the loading screen.
	 */
	public void loadingStop() {
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}

	/**
	 * Delays closing the loading screen by 500 ms through a separate handler, so the close is
	 * posted after whatever the caller does next, such as opening another screen.
	 */
	private void initFinish() {

		// A local handler, separate from the mHandler field, so its message 0 cannot collide with
		// the result codes handled there.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadingAct_remote.finishAct();

				Log.i("loadingStop: ","loadingStop");
			}
		};

		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Created on the main thread with the activity, so every case here runs on the UI thread even
	 * though the worker threads send the messages; the codes are the server result values plus -3,
	 * 3 and the timeout code.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A result of -2 from either request: the screen clears loading, shows the pass1
				// toast, opens loginDark and finishes itself.
				case -2:
					resumeInt=1;
					loadingStop();
					Intent mIntent = new Intent(carFuncSetting.this,loginDark.class);
					Toast.makeText(carFuncSetting.this,
							getResources().getString(R.string.pass1),
							Toast.LENGTH_LONG).show();
					startActivity(mIntent);
					finish();
					break;
				// -1 is the server's failure code and also getData's code for a reply it could not
				// parse; -3 is setData's code for an unparsable reply, and both show the same
				// server1 toast.
				case -1:
					resumeInt=1;
					Toast.makeText(carFuncSetting.this,
							getResources().getString(R.string.server1),
							Toast.LENGTH_SHORT).show();
					loadingStop();
					break;
				case -3:
					resumeInt=1;
					loadingStop();
					Toast.makeText(carFuncSetting.this,
							getResources().getString(R.string.server1),
							Toast.LENGTH_SHORT).show();
					break;
				// Timeout path: a reply that arrives after this still sends its own message, which
				// runs loadingStop again.
				case -100:
					mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
					loadingStop();

					break;
				// Save succeeded: the valet switch value in option9 is stored as config1, setUI
				// redraws from preferences, and the screen then leaves through onBackPressed,
				// which hands control to the parent tab.
				case 1:
					SharedPreferences.Editor editor = prefs.edit();
					// compareTo returning 0 means the strings are equal, so only an exact "Y"
					// counts as on; this comparison form is used throughout for the Y, N and E
					// flags.
					if (option9.compareTo("Y")==0) {
						Log.i("BTN: ", "TRUE");

						editor.putBoolean("config1", true);
					} else {
						Log.i("BTN: ", "FALSE");

						editor.putBoolean("config1", false);
					}

					editor.apply();
					setUI();
					resumeInt=1;
					loadingStop();
					onBackPressed();
					break;
				// Fetch succeeded: getData has already applied the new preferences, so only a
				// redraw and closing the loading screen remain.
				case 3:
					setUI();
					resumeInt=1;
					loadingStop();
					break;
			}
		}
	};

	/**
	 * The switch state is inverted relative to the option: checked means "N" with the switch_off
	 * background, unchecked means "Y" with switch_on. setUI relies on the same mapping when it
	 * calls setChecked, for example option1 "Y" leads to setChecked(false).
	 */
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {

		@Override
		public void onCheckChanged(View v, boolean isChecked) {
			// The editor is created but nothing is stored here; the choices live only in the
			// option fields until the save click writes them.
			SharedPreferences.Editor editor = prefs.edit();

			if (v.equals(sb1)) {

				if (isChecked) {
					option1 = "N";
					sb1.setBackgroundResource(R.drawable.switch_off);
				} else {
					option1 = "Y";
					sb1.setBackgroundResource(R.drawable.switch_on);
				}

			} else if (v.equals(sb3)) {

				if (isChecked) {
					option3 = "N";
					sb3.setBackgroundResource(R.drawable.switch_off);
				} else {
					option3 = "Y";
					sb3.setBackgroundResource(R.drawable.switch_on);
				}

			}  else if (v.equals(sb6)) {

				if (isChecked) {
					Log.i("true: ", "true");
					option9 = "N";
					sb6.setBackgroundResource(R.drawable.switch_off);
				} else {
					Log.i("false: ", "false");
					option9 = "Y";
					sb6.setBackgroundResource(R.drawable.switch_on);
				}

			}
		}
	};

	/**
	 * Sends every option as one form POST and turns the JSON reply into a mHandler code. option1,
	 * option3 and option9 come from the fields, the numeric options come from preferences, and
	 * option4 and option5 are adjusted by device and modem as below. Any network or read failure
	 * leaves the fallback text "11"; it is not a JSON object, so parsing throws JSONException and
	 * -3 is sent.
	 */
	public void setData(String url, String car_function_seq) {
		InputStream is = null;
		HttpClient httpclient = null;
		String result = "";
		Log.i("ljh","option139"+ option1+option3+option9);
		Log.i("ljh","25678" + Integer.toString(prefs.getInt("option2", 0)) + "//"
				+ Integer.toString(prefs.getInt("option4", 0)) + "//"
				+ Integer.toString(prefs.getInt("option5", 0)) + "//"
				+ Integer.toString(prefs.getInt("option6", 0)) + "//"
				+ Integer.toString(prefs.getInt("option7", 0)) + "//"
				+ Integer.toString(prefs.getInt("option8", 0))
		);

		// DescryptDES is keyed with the stored macaddress value and decrypts the stored authcode
		// before it is sent; getData does the same.
		DescryptDES DES = new DescryptDES(prefs.getString("macaddress", ""));
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("authcode", DES.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_function_seq", car_function_seq));
		nameValuePairs.add(new BasicNameValuePair("option1", option1));
		nameValuePairs.add(new BasicNameValuePair("option9", option9)); //valet
		nameValuePairs.add(new BasicNameValuePair("option3", option3));
		nameValuePairs.add(new BasicNameValuePair("option2", Integer.toString(prefs.getInt("option2", 0)))); //auto guard
		// getSmartBatteryStatus returns false for the modem versions it accepts and true
		// otherwise, and option4 is chosen from that below.
		boolean isSend = getSmartBatteryStatus();
		Log.d("ljh", "device_code  " + prefs.getInt("device_code", 0));
		Log.d("ljh", "option4  " + prefs.getInt("option4", 0));
		Log.d("ljh", "smartonff  " + prefs.getString("smartonff","Y"));
		Log.d("ljh", "isSend  " + isSend);

		// For an accepted modem the sent option4 follows smartonff unless device_code is 44:
		// smartonff "Y" sends 1 and anything else sends 0, whatever option4 holds. Device 44 and
		// all other modems send the stored option4, so for example smartonff "N" with device 20
		// sends 0.
		if(!isSend) {
			if (prefs.getString("smartonff", "Y").compareTo("Y") == 0) {
				if (prefs.getInt("device_code", 0) == 44) {
					nameValuePairs.add(new BasicNameValuePair("option4", Integer.toString(prefs.getInt("option4", 0))));

				} else {
					nameValuePairs.add(new BasicNameValuePair("option4", Integer.toString(1)));

				}
			} else {
				if (prefs.getInt("device_code", 0) == 44) {
					nameValuePairs.add(new BasicNameValuePair("option4", Integer.toString(prefs.getInt("option4", 0))));
				} else {
					nameValuePairs.add(new BasicNameValuePair("option4", Integer.toString(0)));
				}
			}
		}else{
			nameValuePairs.add(new BasicNameValuePair("option4", Integer.toString(prefs.getInt("option4", 0))));
		}


		// On device_code 60 a stored option5 of 0 is sent as 3, matching setUI, which shows 0 as
		// the sec30 text and sets option5 to "3" for that device; other values go out unchanged.
		if (prefs.getInt("device_code", 0) == 60) {
				if(prefs.getInt("option5", 0)==0){
					nameValuePairs.add(new BasicNameValuePair("option5", "3"));

				}else{
					nameValuePairs.add(new BasicNameValuePair("option5", Integer.toString(prefs.getInt("option5", 0))));
				}

		}else{
			nameValuePairs.add(new BasicNameValuePair("option5", Integer.toString(prefs.getInt("option5", 0))));
		}


		nameValuePairs.add(new BasicNameValuePair("option6", Integer.toString(prefs.getInt("option6", 0))));
		nameValuePairs.add(new BasicNameValuePair("option7", Integer.toString(prefs.getInt("option7", 0))));
		nameValuePairs.add(new BasicNameValuePair("option8", Integer.toString(prefs.getInt("option8", 0))));

		// option10 is sent as "Y" or "N" from the config10 flag that getData stores.
		if (prefs.getBoolean("config10", false)) {
			nameValuePairs.add(new BasicNameValuePair("option10", "Y"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("option10", "N"));
		}

		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

		// The timeouts come from the httpTimeOut string resource, which must parse as an integer;
		// a failure here is caught below like any connection error.
		try {
			//http post
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		//convert response to string
		try {
			// If the connection failed, is is still null, so building the reader throws and the
			// catch below sets the fallback result.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();

			result = sb.toString();

			Log.i("moreNum1: setData()", result);

		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			// The fallback is chosen so the parser below fails and reports an error code instead
			// of leaving the loading screen waiting.
			result = "11";
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				Log.e("log_tag", "Error closing result " + e.toString());
			}
			// Shutting down the connection manager releases the connection even when reading
			// failed.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		//parse json data
		try {

			// Only the "result" integer of the reply is read; a result other than -2, -1 or 1
			// sends no message, so the loading screen then closes only on the 30-second timeout.
			JSONObject json_data = new JSONObject(result);
			int result_val = json_data.getInt("result");

			switch (result_val) {
				case -2:
					mHandler.sendEmptyMessage(-2);
					break;
				case -1:
					mHandler.sendEmptyMessage(-1);
					break;
				case 1:
					// Converts the displayed run time into seconds by dropping exactly one
					// trailing character and multiplying by 60: a text of "10" followed by a
					// one-character unit is stored in option66 as 600.
					String timeStr = m_runTimeTxt.getText().toString();
					String timeStr2 = timeStr.substring(0,timeStr.length()-1);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("option66", Integer.parseInt(timeStr2) * 60);
					editor.apply();
					mHandler.sendEmptyMessage(1);
					break;

			}

		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the current settings and writes them into preferences, then sends 3 so mHandler
	 * redraws. option9 is also kept in its field and mirrored into config1, option10 becomes
	 * config10, and a read or parse failure sends -1. Any missing key in a result 1 reply throws
	 * JSONException, so preferences already put in the editor are never applied.
	 */
	public void getData(String url, String car_seq) {
		DescryptDES DES = new DescryptDES(prefs.getString("macaddress", ""));
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("authcode", DES.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq", car_seq));
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

		InputStream is = null;
		HttpClient httpclient = null;
		String result = "";
		//http post
		try {
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParams);
			// The address comes from the updateCarStatusUrl resource, the same resource onCreate
			// stores in url2.
			HttpPost httppost = new HttpPost(getResources().getString(R.string.updateCarStatusUrl));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		//convert response to string
		try {
			// A failed connection leaves is null, which lands in the fallback path below just as
			// in setData.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();

			result = sb.toString();
			Log.i("ljh", "carfunc  " + result);
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			// As in setData, "11" cannot parse as a JSON object, so the parser below sends -1.
			result = "11";
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				Log.e("log_tag", "Error closing result " + e.toString());
			}
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		//parse json data
		try {
			// The reply must hold every key read in case 1 except option10 and smartbattery, which
			// are checked with has() first.
			JSONObject json_data = new JSONObject(result);

			int result_val = json_data.getInt("result");

			switch (result_val) {
				case -2:
					mHandler.sendEmptyMessage(-2);
					break;
				case -1:
					mHandler.sendEmptyMessage(-1);
					break;
				// All values go into one editor and are applied together at the end, so a missing
				// key leaves preferences as they were.
				case 1:
					SharedPreferences.Editor editor = prefs.edit();

					editor.putString("car_function_seq", json_data.getString("car_function_seq"));
					editor.putString("option1", json_data.getString("option1"));
					editor.putString("option3", json_data.getString("option3"));
					editor.putInt("option4", json_data.getInt("option4"));
					editor.putInt("option2", json_data.getInt("option2"));

					editor.putInt("option5", json_data.getInt("option5"));
					editor.putInt("option6", json_data.getInt("option6"));
					editor.putInt("option7", json_data.getInt("option7"));
					editor.putInt("option8", json_data.getInt("option8"));


					// The field is set here as well as config1, so a save made before the next
					// setUI still sends the server's valet value.
					option9 = json_data.getString("option9");

					if (option9.compareTo("Y")==0) {
						editor.putBoolean("config1", true);
					} else {
						editor.putBoolean("config1", false);
					}

					// A reply without option10 turns reverse detection off locally, since config10
					// is set to false.
					if(json_data.has("option10")) {
						option10 = json_data.getString("option10");
						if (option10.compareTo("Y") == 0) {
							editor.putBoolean("config10", true);
						} else {
							editor.putBoolean("config10", false);
						}
					}else{
						editor.putBoolean("config10", false);
					}

					editor.putString("modem_ver",json_data.getString("modem_ver"));
					// "menu" is read as a string and parsed again as its own JSON object holding
					// the menu flags; menu1 to menu3 and menu5 to menu10 are copied, and setUI2
					// and setAppTheme read them.
					JSONObject json_data2 = new JSONObject(json_data.getString("menu"));
					editor.putString("menu1",json_data2.getString("menu1"));
					editor.putString("menu2",json_data2.getString("menu2"));
					editor.putString("menu3",json_data2.getString("menu3"));
					editor.putString("menu5",json_data2.getString("menu5"));
					editor.putString("menu6",json_data2.getString("menu6"));
					editor.putString("menu7",json_data2.getString("menu7"));
					editor.putString("menu8",json_data2.getString("menu8"));
					editor.putString("menu9",json_data2.getString("menu9"));
					editor.putString("menu10",json_data2.getString("menu10"));

					editor.putInt("device_code", json_data.getInt("device_code"));

					Log.d("ljh", "geteget  " + json_data.getInt("device_code"));

					// A smartbattery value of the literal text "null" is stored as "0", which
					// setOption4 treats as unset and shows with the use1 text.
					if(json_data.has("smartbattery")){
						String s ="";
						if(json_data.getString("smartbattery").equals("null")){
							s="0";
						}else{
							s = Integer.toString(json_data.getInt("smartbattery"));
						}

						// Longer integers get a decimal point after two digits and keep only the
						// third digit: 123 becomes "12.3", 1234 also becomes "12.3", and 95 or 0
						// are stored unchanged.
						if(s.length()>2) {
							s = String.format("%s.%s", s.substring(0, 2), s.substring(2, 3));
						}else{
							s = String.format("%s", s);
						}

						editor.putString("smartbattery",s);
					}

					editor.apply();

					// Sent only after apply, so setUI in mHandler case 3 reads the new values.
					mHandler.sendEmptyMessage(3);
					break;

			}

		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * Runs on every return to the screen. The theme is applied first, then either the fetch or a
	 * redraw from preferences; during a fetch the switches keep their state from the previous draw
	 * until mHandler case 3 calls setUI.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setAppTheme();
		Log.i("moreNum1: ",Integer.toString(resumeInt));
		// In demo mode the data is never fetched and the screen is drawn only from stored
		// preferences.
		if(resumeInt==0) {
			if(prefs.getInt("demos", 1)==1){
				resumeInt=1;
				setUI();
			}else{
				// The loading screen starts first so its timeout is queued before the fetch thread
				// can reply.
				loadingStart();

				BackThread2 mThread = new BackThread2();
				mThread.setDaemon(true);
				mThread.start();
			}
		}else{
			resumeInt=1;
			setUI();
		}
	}

	/**
	 * Redraws every row from preferences and resets the option fields to match, then lets setUI2
	 * apply the menu flags. Cases not listed in a switch leave that row's text as it was. Running
	 * it also discards unsaved switch changes, because option1, option3 and option9 are rebuilt
	 * here.
	 */
	public void setUI() {
		Log.i("setUI: ", "setUI");
		Log.i("o11/o33 : ",prefs.getString("option1",""
		)+prefs.getString("option3",""));

		// All three switches are made visible first; setUI2 then hides any whose menu flag is "N".
		sb1.setVisibility(View.VISIBLE);
		sb3.setVisibility(View.VISIBLE);
		sb6.setVisibility(View.VISIBLE);

		// A missing or non-"Y" value counts as off.
		if(prefs.getString("option1","").compareTo("Y")==0) {
			Log.i("sb1 is checked: ", "true");
			option1 = "Y";
			sb1.setChecked(false);
			sb1.setBackgroundResource(R.drawable.switch_on);
		}else{
			Log.i("sb1 is checked: ", "false");
			option1 = "N";
			sb1.setChecked(true);
			sb1.setBackgroundResource(R.drawable.switch_off);
		}

		if(prefs.getString("option3","").compareTo("Y")==0) {
			option3 = "Y";
			sb3.setChecked(false);
			sb3.setBackgroundResource(R.drawable.switch_on);
		}else{
			option3 = "N";
			sb3.setChecked(true);
			sb3.setBackgroundResource(R.drawable.switch_off);
		}

		if(prefs.getBoolean("config1",false)) {
			Log.i("config1: ", "true");
			option9 = "Y";
			sb6.setChecked(false);
			sb6.setBackgroundResource(R.drawable.switch_on);
		}else{
			Log.i("config1: ", "false");
			option9 = "N";
			sb6.setChecked(true);
			sb6.setBackgroundResource(R.drawable.switch_off);
		}

		//전원차단 방지
		switch (prefs.getInt("option4", 0)) {
			// The low battery text set here is replaced in setUI2 by setOption4 or set2Option4
			// unless menu6 is "N".
			case 0:
				m_lowBatteryTxt.setText(getResources().getString(R.string.use1));
				option4 = "0";
				break;
			case 1:
				if (prefs.getInt("device_code", 0) == 44) {
					m_lowBatteryTxt.setText("24V");
				} else {
					m_lowBatteryTxt.setText("11.7V");
				}
				option4 = "1";
				break;
			case 2:
				if (prefs.getInt("device_code", 0) == 44) {
					m_lowBatteryTxt.setText("25V");
				} else {
					m_lowBatteryTxt.setText("12V");
				}
				option4 = "2";
				break;
			case 3:
				if (prefs.getInt("device_code", 0) == 44) {
					m_lowBatteryTxt.setText("25.5V");
				} else {
					m_lowBatteryTxt.setText("12.3V");
				}
				option4 = "3";
				break;
		}

		// On device_code 20 any non-zero option5 shows as use2 and sets option5 to "1". On other
		// devices a value of 0 or 3 shows the sec30 text on device 60, and other values show as
		// minutes, for example 5 shows "5" with the min1 suffix.
		if (prefs.getInt("device_code", 0) == 20) {
			switch (prefs.getInt("option5", 0)){
				case 0:
					m_turboTxt.setText(getResources().getString(R.string.use1));
					option5 = "0";
					break;
				default:
					m_turboTxt.setText(getResources().getString(R.string.use2));
					option5 = "1";
					break;
			}
		} else {
			if (prefs.getInt("option5", 0) == 0) {
				if (prefs.getInt("device_code", 0) == 60) {
					m_turboTxt.setText(getResources().getString(R.string.sec30));
					option5 = "3";
				} else {
					m_turboTxt.setText(getResources().getString(R.string.use1));
					option5 = "0";
				}
			} else if (prefs.getInt("option5", 0) == 3) {
				if (prefs.getInt("device_code", 0) == 60) {
					m_turboTxt.setText(getResources().getString(R.string.sec30));
					option5 = Integer.toString(prefs.getInt("option5", 0));
				} else {
					m_turboTxt.setText(Integer.toString(prefs.getInt("option5", 0)) + getResources().getString(R.string.min1));
					option5 = Integer.toString(prefs.getInt("option5", 0));
				}

			} else {
				m_turboTxt.setText(Integer.toString(prefs.getInt("option5", 0)) + getResources().getString(R.string.min1));
				option5 = Integer.toString(prefs.getInt("option5", 0));
			}

		}

		//시동시간 관련
		if (prefs.getInt("option6", 0) == 0) {
			// Device 44 shows stored codes as different minute counts: 0 or 3 show 10, 5 shows 40,
			// 10 shows 20 and 25 shows 30, and any other value keeps the previous text. Other
			// devices show 3 for 0 and otherwise the stored number itself.
			if (prefs.getInt("device_code", 0) == 44) {
				m_runTimeTxt.setText("10" + getResources().getString(R.string.min1));
			} else {
				m_runTimeTxt.setText("3" + getResources().getString(R.string.min1));
			}
		} else {
			if(prefs.getInt("device_code", 0) == 44){
				switch(prefs.getInt("option6", 0)){
					case 3:
						m_runTimeTxt.setText("10" +  getResources().getString(R.string.min1));
						break;
					case 5:
						m_runTimeTxt.setText("40" +  getResources().getString(R.string.min1));
						break;
					case 10:
						m_runTimeTxt.setText("20" +  getResources().getString(R.string.min1));
						break;
					case 25:
						if (prefs.getInt("device_code", 0) == 44) {
							m_runTimeTxt.setText("30" + getResources().getString(R.string.min1));
						} else {
							m_runTimeTxt.setText("25" + getResources().getString(R.string.min1));
						}
						break;
				}
			}else{
				m_runTimeTxt.setText(Integer.toString(prefs.getInt("option6", 10)) + getResources().getString(R.string.min1));
			}
		}

		//연료 예열시간 관련
		switch (prefs.getInt("option7", 0)) {
			// Glow time codes 0 to 3 show as seconds, with a separate table for device_code 44,
			// for example code 2 shows 12 on device 44 and 8 elsewhere.
			case 0:
				if (prefs.getInt("device_code", 0) == 44) {
					m_glowTimeTxt.setText("10" + getResources().getString(R.string.sec1));
				} else {
					m_glowTimeTxt.setText("3" + getResources().getString(R.string.sec1));
				}
				break;
			case 1:
				if (prefs.getInt("device_code", 0) == 44) {
					m_glowTimeTxt.setText("8" + getResources().getString(R.string.sec1));
				} else {
					m_glowTimeTxt.setText("5" + getResources().getString(R.string.sec1));
				}
				break;
			case 2:
				if (prefs.getInt("device_code", 0) == 44) {
					m_glowTimeTxt.setText("12" + getResources().getString(R.string.sec1));
				} else {
					m_glowTimeTxt.setText("8" + getResources().getString(R.string.sec1));
				}
				break;
			case 3:
				if (prefs.getInt("device_code", 0) == 44) {
					m_glowTimeTxt.setText("15" + getResources().getString(R.string.sec1));
				} else {
					m_glowTimeTxt.setText("12" + getResources().getString(R.string.sec1));
				}
				break;
		}


		//시렌 관련
		switch (prefs.getInt("option8", 0)) {
			// Siren codes 0 to 3 map to the use2, sound1, sound2 and sound0 texts in that order.
			case 0:
				m_sirenTxt.setText(getResources().getString(R.string.use2));
				break;
			case 1:
				m_sirenTxt.setText(getResources().getString(R.string.sound1));
				break;
			case 2:
				m_sirenTxt.setText(getResources().getString(R.string.sound2));
				break;
			case 3:
				m_sirenTxt.setText(getResources().getString(R.string.sound0));
				break;
		}

		//자동가드 관련
		switch (prefs.getInt("option2", 0)) {
			// Auto guard codes 0 to 2 map to the off, passive and autodoor texts.
			case 0:
				m_autoGuardTxt.setText(getResources().getString(R.string.off));
				break;
			case 1:
				m_autoGuardTxt.setText(getResources().getString(R.string.passive));
				break;
			case 2:
				m_autoGuardTxt.setText(getResources().getString(R.string.autodoor));
				break;
		}

		// Must run after the values above, because it can hide rows and rewrite the low battery
		// text.
		setUI2();
	}

	/**
	 * Title color for an enabled row: white when apptheme is 1, black otherwise; disabled rows use
	 * #d3d3d3 instead.
	 */
	private int enabledTitleColor() {
		return prefs.getInt("apptheme", 0) == 1 ? Color.WHITE : Color.parseColor("#000000");
	}


	/**
	 * Applies the server menu flags to each row: "Y" enables the row and shows its control, "N"
	 * disables it, greys its title and hides the control. Any other value leaves menu1 to menu3,
	 * menu5 and menu8 untouched, while menu7, menu9 and menu10 also count "E" as enabled. A
	 * missing key defaults to "Y".
	 */
	public void setUI2(){
		if(prefs.getString("menu1","Y").compareTo("Y")==0){
			m_impactDetectBtn.setEnabled(true);
			m_impactTitle.setTextColor(enabledTitleColor());
			sb1.setVisibility(View.VISIBLE);
		}else if(prefs.getString("menu1","Y").compareTo("N")==0){
			m_impactDetectBtn.setEnabled(false);
			m_impactTitle.setTextColor(Color.parseColor("#d3d3d3"));
			sb1.setVisibility(View.INVISIBLE);
		}

		if(prefs.getString("menu2","Y").compareTo("Y")==0){
			m_valetModeBtn.setEnabled(true);
			m_valetTitle.setTextColor(enabledTitleColor());
			sb6.setVisibility(View.VISIBLE);
		}else if(prefs.getString("menu2","Y").compareTo("N")==0){
			m_valetModeBtn.setEnabled(false);
			m_valetTitle.setTextColor(Color.parseColor("#d3d3d3"));
			sb6.setVisibility(View.INVISIBLE);
		}

		if(prefs.getString("menu3","Y").compareTo("Y")==0){
			m_driveRockBtn.setEnabled(true);
			m_driveRockTitle.setTextColor(enabledTitleColor());
			sb3.setVisibility(View.VISIBLE);
		}else if(prefs.getString("menu3","Y").compareTo("N")==0){
			m_driveRockBtn.setEnabled(false);
			m_driveRockTitle.setTextColor(Color.parseColor("#d3d3d3"));
			sb3.setVisibility(View.INVISIBLE);
		}

		if(prefs.getString("menu5","Y").compareTo("Y")==0){
			m_autoGuardBtn.setEnabled(true);
			m_autoGuardTitle.setTextColor(enabledTitleColor());
			m_autoGuardTxt.setVisibility(View.VISIBLE);
		}else if(prefs.getString("menu5","Y").compareTo("N")==0){
			m_autoGuardBtn.setEnabled(false);
			m_autoGuardTitle.setTextColor(Color.parseColor("#d3d3d3"));
			m_autoGuardTxt.setVisibility(View.INVISIBLE);
		}


		// menu6 has three outcomes: "E" shows the low voltage texts from set2Option4, "N" disables
		// the row, and any other value, including the default "Y", uses setOption4.
		if(prefs.getString("menu6","Y").compareTo("E")==0){
			m_lowBatteryBtn.setEnabled(true);
			m_lowBatteryTxt.setVisibility(View.VISIBLE);
			set2Option4();
		}else if(prefs.getString("menu6","Y").compareTo("N")==0){
			m_lowBatteryBtn.setEnabled(false);
			m_lowBatteryTxt.setVisibility(View.INVISIBLE);
		} else{
			m_lowBatteryBtn.setEnabled(true);
			m_lowBatteryTxt.setVisibility(View.VISIBLE);
			setOption4();
		}


		if((prefs.getString("menu7","Y").compareTo("Y")==0) || (prefs.getString("menu7","Y").compareTo("E")==0)){
			m_turboBtn.setEnabled(true);
			m_turboTitle.setTextColor(enabledTitleColor());
			m_turboTxt.setVisibility(View.VISIBLE);
		}
		else if(prefs.getString("menu7","Y").compareTo("N")==0){
			m_turboBtn.setEnabled(false);
			m_turboTitle.setTextColor(Color.parseColor("#d3d3d3"));
			m_turboTxt.setVisibility(View.INVISIBLE);
		}

		if(prefs.getString("menu8","Y").compareTo("Y")==0){
			m_sirenBtn.setEnabled(true);
			m_sirenTitle.setTextColor(enabledTitleColor());
			m_sirenTxt.setVisibility(View.VISIBLE);
		}else if(prefs.getString("menu8","Y").compareTo("N")==0){
			m_sirenBtn.setEnabled(false);
			m_sirenTitle.setTextColor(Color.parseColor("#d3d3d3"));
			m_sirenTxt.setVisibility(View.INVISIBLE);
		}

		if(prefs.getString("menu9","Y").compareTo("Y")==0 || prefs.getString("menu9","Y").compareTo("E")==0){
			m_runTimeBtn.setEnabled(true);
			m_runTimeTitle.setTextColor(enabledTitleColor());
			m_runTimeTxt.setVisibility(View.VISIBLE);
		}else if(prefs.getString("menu9","Y").compareTo("N")==0){
			m_runTimeBtn.setEnabled(false);
			m_runTimeTitle.setTextColor(Color.parseColor("#d3d3d3"));
			m_runTimeTxt.setVisibility(View.INVISIBLE);
		}

		if(prefs.getString("menu10","Y").compareTo("Y")==0 || prefs.getString("menu10","Y").compareTo("E")==0){
			m_glowTimeBtn.setEnabled(true);
			m_glowTimeTitle.setTextColor(enabledTitleColor());
			m_glowTimeTxt.setVisibility(View.VISIBLE);
		}else if(prefs.getString("menu10","Y").compareTo("N")==0){
			m_glowTimeBtn.setEnabled(false);
			m_glowTimeTitle.setTextColor(Color.parseColor("#d3d3d3"));
			m_glowTimeTxt.setVisibility(View.INVISIBLE);
		}

		// The reverse detection row depends on device_code 60 rather than on a menu flag, and its
		// text comes from config10.
		if(prefs.getInt("device_code", 0)==60){
			m_backDetectBtn.setEnabled(true);
			m_backDetectTitle.setTextColor(enabledTitleColor());

			if(prefs.getBoolean("config10",false)) {
				m_backDetectTxt.setText(getResources().getString(R.string.use2));
			}else{
				m_backDetectTxt.setText(getResources().getString(R.string.off));
			}
			m_backDetectTxt.setVisibility(View.VISIBLE);
		}else{
			m_backDetectBtn.setEnabled(false);
			m_backDetectTitle.setTextColor(Color.parseColor("#d3d3d3"));
			m_backDetectTxt.setVisibility(View.INVISIBLE);
		}


	}

	/**
	 * Shows the low battery row for a 12 V scale, then may rename it and replace its text with the
	 * smart battery reading. With smartonff "Y" that happens only for modems getSmartBatteryStatus
	 * accepts; with smartonff set to anything else the text is always use1.
	 */
	public void setOption4(){

		// Unlike setUI, this table has no device 44 voltages; a code outside 0 to 3 keeps the
		// previous text.
		switch (prefs.getInt("option4", 0)) {
			case 0:
				m_lowBatteryTxt.setText(getResources().getString(R.string.use1));
				option4 = "0";
				break;
			case 1:
				m_lowBatteryTxt.setText("11.7V");

				option4 = "1";
				break;
			case 2:
				m_lowBatteryTxt.setText("12V");

				option4 = "2";
				break;
			case 3:
				m_lowBatteryTxt.setText("12.3V");

				option4 = "3";
				break;
		}

		// The modem checks below repeat the rules of getSmartBatteryStatus, so both must change
		// together.
		if(prefs.getString("smartonff","Y").compareTo("Y")==0){

			if(prefs.getString("modem_ver","").startsWith("WT2S")){

				// Characters 4 to 8 of a WT2S version must parse as a number: "WT2S1.05" gives
				// 1.05, which is above 1.02, so the smart battery title is shown.
				if(Double.parseDouble(prefs.getString("modem_ver","").substring(4,8))>1.02){
					m_lowBatteryTitle.setText(getString(R.string.smartbatterytitle));
					if(prefs.getString("smartbattery","").startsWith("0")){
						m_lowBatteryTxt.setText(getString(R.string.use1));
					}else{
						m_lowBatteryTxt.setText(prefs.getString("smartbattery","12.0")+"V");
					}
				}else{
					m_lowBatteryTitle.setText(getString(R.string.morenum1_4));
				}



			}else if(prefs.getString("modem_ver","").length()>7){
				// Versions of eight or more characters are checked by prefix first, and the number
				// is parsed only if neither prefix matches.
				Log.d("ljh","ver  " + prefs.getString("modem_ver",""));

				String s = prefs.getString("modem_ver","").substring(4,8);

				if(prefs.getString("modem_ver","").startsWith("CM4S") || prefs.getString("modem_ver","").startsWith("CT4S")){
					m_lowBatteryTitle.setText(getString(R.string.smartbatterytitle));
					if(prefs.getString("smartbattery","").startsWith("0")){
						m_lowBatteryTxt.setText(getString(R.string.use1));
					}else{
						m_lowBatteryTxt.setText(prefs.getString("smartbattery","12.0")+"V");
					}
				}else if(Double.parseDouble(s)>1.12){
					// For example a version ending its first eight characters in "1.20" passes
					// because 1.20 is above 1.12, while "1.10" keeps the older title and the
					// voltage text.
					m_lowBatteryTitle.setText(getString(R.string.smartbatterytitle));
					if(prefs.getString("smartbattery","").startsWith("0")){
						m_lowBatteryTxt.setText(getString(R.string.use1));
					}else{
						m_lowBatteryTxt.setText(prefs.getString("smartbattery","12.0")+"V");
					}
				}else{
					m_lowBatteryTitle.setText(getString(R.string.morenum1_4));
				}

			}else{
				// Versions shorter than eight characters that do not start with WT2S get the older
				// title and the use1 text.
				m_lowBatteryTitle.setText(getString(R.string.morenum1_4));
				m_lowBatteryTxt.setText(getString(R.string.use1));
			}


		}else {
			// With smartonff off, device 44 always keeps the older title, and other devices show
			// the smart battery title only when the modem is accepted.
			boolean isSend = getSmartBatteryStatus();
			if(!isSend) {
				if(prefs.getInt("device_code", 0) == 44){
					m_lowBatteryTitle.setText(getString(R.string.morenum1_4));
				}else{
					m_lowBatteryTitle.setText(getString(R.string.smartbatterytitle));
				}
			}else{
				m_lowBatteryTitle.setText(getString(R.string.morenum1_4));
			}
			m_lowBatteryTxt.setText(getString(R.string.use1));
		}


	}

	/**
	 * Returns false only for accepted modems: WT2S versions numbered above 1.02, CM4S and CT4S
	 * versions of eight or more characters, and other versions of eight or more characters
	 * numbered above 1.12. Everything else, including an empty or short modem_ver, returns true.
	 * setData uses the result to choose option4.
	 */
	private boolean getSmartBatteryStatus(){
		if(prefs.getString("modem_ver","").startsWith("WT2S")){

			if(Double.parseDouble(prefs.getString("modem_ver","").substring(4,8))>1.02){
				return false;
			}else{
				return true;
			}
		}else if(prefs.getString("modem_ver","").length()>7){
			String s = prefs.getString("modem_ver","").substring(4,8);
			if(prefs.getString("modem_ver","").startsWith("CM4S") || prefs.getString("modem_ver","").startsWith("CT4S")){
				return false;
			}else if(Double.parseDouble(s)>1.12){
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}

	/**
	 * Used when menu6 is "E": codes 1 to 3 show the lowvoltage4 to lowvoltage6 texts instead of
	 * fixed voltages, and code 0 shows use1.
	 */
	public void set2Option4(){

		switch (prefs.getInt("option4", 0)) {
			case 0:
				m_lowBatteryTxt.setText(getResources().getString(R.string.use1));
				option4 = "0";
				break;
			case 1:
				m_lowBatteryTxt.setText(getString(R.string.lowvoltage4));

				option4 = "1";
				break;
			case 2:
				m_lowBatteryTxt.setText(getString(R.string.lowvoltage5));

				option4 = "2";
				break;
			case 3:
				m_lowBatteryTxt.setText(getString(R.string.lowvoltage6));

				option4 = "3";
				break;
		}
	}

	/**
	 * Setting saturation to 0 makes the color matrix turn the image's colors into grey levels.
	 */
	public void setGrayScale(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();

        matrix.setSaturation(0);

        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(matrix);

        imageView.setColorFilter(cmcf);
    }

	/**
	 * Back presses go to the parent tabMore, which decides where navigation goes within the tab.
	 */
	@Override
	public void onBackPressed() {
		((tabMore)getParent()).onBackPressed();
		return;
	}

	/**
	 * apptheme 1 gives the dark theme. The menu flag handling here matches setUI2, and in both
	 * enabled titles get the theme color. Disabled titles use #d3d3d3 in both themes.
	 */
	private void setAppTheme(){
		if(prefs.getInt("apptheme",0)==1){

			m_background.setBackgroundColor(Color.BLACK);

			m_titleTxt.setTextColor(Color.WHITE);
			m_lowBatteryTitle.setTextColor(Color.WHITE);
			m_sirenTitle.setTextColor(Color.WHITE);
			m_turboTitle.setTextColor(Color.WHITE);
			m_runTimeTitle.setTextColor(Color.WHITE);
			m_glowTimeTitle.setTextColor(Color.WHITE);
			m_backDetectTitle.setTextColor(Color.WHITE);

			if(prefs.getString("menu1","Y").compareTo("Y")==0){
				m_impactDetectBtn.setEnabled(true);
				m_impactTitle.setTextColor(Color.WHITE);
				sb1.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu1","Y").compareTo("N")==0){
				m_impactDetectBtn.setEnabled(false);
				m_impactTitle.setTextColor(Color.parseColor("#d3d3d3"));
				sb1.setVisibility(View.INVISIBLE);
			}

			if(prefs.getString("menu2","Y").compareTo("Y")==0){
				m_valetModeBtn.setEnabled(true);
				m_valetTitle.setTextColor(Color.WHITE);
				sb6.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu2","Y").compareTo("N")==0){
				m_valetModeBtn.setEnabled(false);
				m_valetTitle.setTextColor(Color.parseColor("#d3d3d3"));
				sb6.setVisibility(View.INVISIBLE);
			}

			if(prefs.getString("menu3","Y").compareTo("Y")==0){
				m_driveRockBtn.setEnabled(true);
				m_driveRockTitle.setTextColor(Color.WHITE);
				sb3.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu3","Y").compareTo("N")==0){
				m_driveRockBtn.setEnabled(false);
				m_driveRockTitle.setTextColor(Color.parseColor("#d3d3d3"));
				sb3.setVisibility(View.INVISIBLE);
			}

			if(prefs.getString("menu5","Y").compareTo("Y")==0){
				m_autoGuardBtn.setEnabled(true);
				m_autoGuardTitle.setTextColor(Color.WHITE);
				m_autoGuardTxt.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu5","Y").compareTo("N")==0){
				m_autoGuardBtn.setEnabled(false);
				m_autoGuardTitle.setTextColor(Color.parseColor("#d3d3d3"));
				m_autoGuardTxt.setVisibility(View.INVISIBLE);
			}

			if(prefs.getString("menu6","Y").compareTo("E")==0){
				m_lowBatteryBtn.setEnabled(true);
				m_lowBatteryTxt.setVisibility(View.VISIBLE);
				set2Option4();
			}else if(prefs.getString("menu6","Y").compareTo("N")==0){
				m_lowBatteryBtn.setEnabled(false);
				m_lowBatteryTxt.setVisibility(View.INVISIBLE);
			} else{
				m_lowBatteryBtn.setEnabled(true);
				m_lowBatteryTxt.setVisibility(View.VISIBLE);
				setOption4();
			}

			// The turbo, run time and glow time titles are colored above for the theme, so these
			// branches only change enabled state and visibility.
			if((prefs.getString("menu7","Y").compareTo("Y")==0) || (prefs.getString("menu7","Y").compareTo("E")==0)){
				m_turboBtn.setEnabled(true);
				m_turboTxt.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu7","Y").compareTo("N")==0){
				m_turboBtn.setEnabled(false);
				m_turboTxt.setVisibility(View.INVISIBLE);
			}

			if(prefs.getString("menu9","Y").compareTo("Y")==0 || prefs.getString("menu9","Y").compareTo("E")==0){
				m_runTimeBtn.setEnabled(true);
				m_runTimeTxt.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu9","Y").compareTo("N")==0){
				m_runTimeBtn.setEnabled(false);
				m_runTimeTxt.setVisibility(View.INVISIBLE);
			}

			if(prefs.getString("menu10","Y").compareTo("Y")==0 || prefs.getString("menu10","Y").compareTo("E")==0){
				m_glowTimeBtn.setEnabled(true);
				m_glowTimeTxt.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu10","Y").compareTo("N")==0){
				m_glowTimeBtn.setEnabled(false);
				m_glowTimeTxt.setVisibility(View.INVISIBLE);
			}
		}else{
			// The light branch mirrors the dark one with a white background and black enabled
			// titles.
			m_background.setBackgroundColor(Color.WHITE);

			m_titleTxt.setTextColor(Color.BLACK);
			m_lowBatteryTitle.setTextColor(Color.BLACK);
			m_sirenTitle.setTextColor(Color.BLACK);
			m_runTimeTitle.setTextColor(Color.BLACK);
			m_glowTimeTitle.setTextColor(Color.BLACK);
			m_backDetectTitle.setTextColor(Color.BLACK);
			m_turboTitle.setTextColor(Color.BLACK);
			if(prefs.getString("menu1","Y").compareTo("Y")==0){
				m_impactDetectBtn.setEnabled(true);
				m_impactTitle.setTextColor(Color.BLACK);
				sb1.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu1","Y").compareTo("N")==0){
				m_impactDetectBtn.setEnabled(false);
				m_impactTitle.setTextColor(Color.parseColor("#d3d3d3"));
				sb1.setVisibility(View.INVISIBLE);
			}

			if(prefs.getString("menu2","Y").compareTo("Y")==0){
				m_valetModeBtn.setEnabled(true);
				m_valetTitle.setTextColor(Color.BLACK);
				sb6.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu2","Y").compareTo("N")==0){
				m_valetModeBtn.setEnabled(false);
				m_valetTitle.setTextColor(Color.parseColor("#d3d3d3"));
				sb6.setVisibility(View.INVISIBLE);
			}

			if(prefs.getString("menu3","Y").compareTo("Y")==0){
				m_driveRockBtn.setEnabled(true);
				m_driveRockTitle.setTextColor(Color.BLACK);
				sb3.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu3","Y").compareTo("N")==0){
				m_driveRockBtn.setEnabled(false);
				m_driveRockTitle.setTextColor(Color.parseColor("#d3d3d3"));
				sb3.setVisibility(View.INVISIBLE);
			}

			if(prefs.getString("menu5","Y").compareTo("Y")==0){
				m_autoGuardBtn.setEnabled(true);
				m_autoGuardTitle.setTextColor(Color.BLACK);
				m_autoGuardTxt.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu5","Y").compareTo("N")==0){
				m_autoGuardBtn.setEnabled(false);
				m_autoGuardTitle.setTextColor(Color.parseColor("#d3d3d3"));
				m_autoGuardTxt.setVisibility(View.INVISIBLE);
			}

			if(prefs.getString("menu6","Y").compareTo("E")==0){
				m_lowBatteryBtn.setEnabled(true);
				m_lowBatteryTxt.setVisibility(View.VISIBLE);
				set2Option4();
			}else if(prefs.getString("menu6","Y").compareTo("N")==0){
				m_lowBatteryBtn.setEnabled(false);
				m_lowBatteryTxt.setVisibility(View.INVISIBLE);
			} else{
				m_lowBatteryBtn.setEnabled(true);
				m_lowBatteryTxt.setVisibility(View.VISIBLE);
				setOption4();
			}

			if((prefs.getString("menu7","Y").compareTo("Y")==0) || (prefs.getString("menu7","Y").compareTo("E")==0)){
				m_turboBtn.setEnabled(true);
				m_turboTxt.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu7","Y").compareTo("N")==0){
				m_turboBtn.setEnabled(false);
				m_turboTxt.setVisibility(View.INVISIBLE);
			}

			if(prefs.getString("menu9","Y").compareTo("Y")==0 || prefs.getString("menu9","Y").compareTo("E")==0){
				m_runTimeBtn.setEnabled(true);
				m_runTimeTxt.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu9","Y").compareTo("N")==0){
				m_runTimeBtn.setEnabled(false);
				m_runTimeTxt.setVisibility(View.INVISIBLE);
			}

			if(prefs.getString("menu10","Y").compareTo("Y")==0 || prefs.getString("menu10","Y").compareTo("E")==0){
				m_glowTimeBtn.setEnabled(true);
				m_glowTimeTxt.setVisibility(View.VISIBLE);
			}else if(prefs.getString("menu10","Y").compareTo("N")==0){
				m_glowTimeBtn.setEnabled(false);
				m_glowTimeTxt.setVisibility(View.INVISIBLE);
			}

		}
	}
}
