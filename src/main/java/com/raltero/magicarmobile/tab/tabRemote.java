package com.raltero.magicarmobile.tab;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.raltero.magicarmobile.Ble.MainStatusInfo;
import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.popup.auxAlertDark;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.oncePopup;
import com.raltero.magicarmobile.popup.returnAlertDark;
import com.raltero.magicarmobile.service.BLEService;
import com.raltero.magicarmobile.status.CarStatusDark;
import com.raltero.magicarmobile.tab.more.carFuncSettingDark;
import com.raltero.magicarmobile.tab.more.moneyBookDark;
import com.raltero.magicarmobile.util.DescryptDES;
import com.raltero.magicarmobile.util.RightPageViewAdapter;
import com.raltero.magicarmobile.util.SoundManager;
import com.raltero.magicarmobile.util.VerticalViewPager;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote tab (mainMenu's tab_1, or alone in share mode). It shows the car's state kept in the
 * "profile" preferences and sends the chosen command to the server, or over BLE when linked.
 * whatToChoose: 1 engine start, 11 engine stop, 2 lock, 3 unlock, 4 aux1, 5 aux2, 6 trunk, 7 siren.
 */
public class tabRemote extends fontActivity {

	/**
	 * 0 makes the next onResume fetch the car's state. Popups set 1 on their way out so that the
	 * return only redraws; onResume sets it back to 0.
	 */
	public static int i;
	/** 1 while the parking timer counts (parkingTimer screens). */
	public static int parkingTimer;
	public int whatToChoose;
	public boolean isBeforeArm;
	public TextView loadingStr;

	/** Aux, trunk, siren and engine send only after being held this long, as basicLock does. */
	private static final int HOLD_TIME = 1500;
	private static final int HOLD = 100;
	private static final int COMMAND_OK = 1;
	private static final int COMMAND_REFUSED = -1;
	private static final int COMMAND_FAIL = -3;
	private static final int STATUS_OK = 2;
	private static final int STATUS_FAIL = -4;
	private static final int AUTH_FAIL = -2;

	private SharedPreferences prefs;
	private VerticalViewPager mRightViewPager;
	private RightPageViewAdapter mAdapter;
	private SeekBar m_seekBar;
	private ObjectAnimator m_seekAni;
	private ProgressBar m_progressBar;
	private Button m_startBtn;
	private TextView m_titleTxt, m_armTv, m_engineTv, m_doorTv, m_trunkTv, m_sirenTv, m_shareTxt;
	private SoundManager m_sound;
	private Vibrator vibe;
	/** True while a command is on its way, so a second press is not sent meanwhile. */
	private boolean m_bClicked = false;
	private String m_msg;

	private BLEService mBleService = null;
	private boolean mBound = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_remote);

		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);
		vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		m_sound = new SoundManager();
		m_sound.initSounds(this);
		m_sound.addSound(1, R.raw.carchirp_one);
		m_sound.addSound(2, R.raw.carchirp_two);

		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_armTv = (TextView) findViewById(R.id.armTv);
		m_engineTv = (TextView) findViewById(R.id.engineTv);
		m_doorTv = (TextView) findViewById(R.id.doorTv);
		m_trunkTv = (TextView) findViewById(R.id.trunkTv);
		m_sirenTv = (TextView) findViewById(R.id.sirenTv);
		m_shareTxt = (TextView) findViewById(R.id.shareTxt);
		loadingStr = (TextView) findViewById(R.id.loadingStr);
		m_progressBar = (ProgressBar) findViewById(R.id.remoteProgress);
		m_seekBar = (SeekBar) findViewById(R.id.remoteSeekbar);
		m_startBtn = (Button) findViewById(R.id.startBtn);

		// The seek bar only shows how far a press has come; it takes no touches of its own.
		m_seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		m_startBtn.setOnTouchListener(mStartTouch);

		mRightViewPager = (VerticalViewPager) findViewById(R.id.rightViewPager);
		mAdapter = new RightPageViewAdapter(this, mRightViewPager, this);
		mRightViewPager.setAdapter(mAdapter);
		mRightViewPager.addOnPageChangeListener(mAdapter);
		// Starts on the last button shown, in the middle copy (7 is lock) when none is stored.
		mRightViewPager.setCurrentItem(prefs.getInt("right_btn_idx", 7), false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the other screens' counters so that each reloads when it is next shown.
		moneyBookDark.i = 0;
		carFuncSettingDark.resumeInt = 0;
		CarStatusDark.resumeInt = 0;
		tabPremiumAlerts.resumeInt = 0;
		tabGpsDark.resumeInt = 0;
		mainMenu.nowInt = 1;

		ContextCompat.registerReceiver(this, mGattUpdateReceiver, new IntentFilter("com.raltero.magicarmobile.ACTION_DATA_AVAILABLE_BYTE_ARRAY"), ContextCompat.RECEIVER_NOT_EXPORTED);
		if (isBLERunning() && prefs.getBoolean("connect_setting", false) && !mBound) {
			mBound = getApplicationContext().bindService(new Intent(getApplicationContext(), BLEService.class), mServiceConnection, BIND_AUTO_CREATE);
		}

		// Demo mode has no server state, so it only draws what is stored.
		if (i == 0 && prefs.getInt("demos", 1) == 0) {
			resetData();
		}
		i = 0;
		setUI();

		// The notice is shown once; oncePopup records that it was seen.
		if (!prefs.getBoolean("once_popup", false) && prefs.getInt("demos", 1) == 0) {
			i = 1;
			startActivity(new Intent(this, oncePopup.class));
		}
		setFont();
	}

	@Override
	public void onPause() {
		unregisterReceiver(mGattUpdateReceiver);
		if (mBound) {
			getApplicationContext().unbindService(mServiceConnection);
			mBound = false;
		}
		actionUp();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		m_sound.release();
		super.onDestroy();
	}

	private void setFont() {
		Typeface tfR = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface tfB = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		m_titleTxt.setTypeface(tfB);
		loadingStr.setTypeface(tfR);
		m_startBtn.setTypeface(tfB);
		m_shareTxt.setTypeface(tfR);
	}

	/**
	 * Draws the state stored under re_alert, re_engine2, re_door, re_trunk and re_panic.
	 */
	private void setUI() {
		m_titleTxt.setText(prefs.getString("car_name", "MY CAR"));
		m_armTv.setText(prefs.getInt("re_alert", 0) == 1 ? R.string.status_arm : R.string.status_disarm);
		m_engineTv.setText(prefs.getInt("re_engine2", 0) == 1 ? R.string.status_on : R.string.status_off);
		m_doorTv.setText(prefs.getInt("re_door", 0) == 1 ? R.string.open1 : R.string.close1);
		m_trunkTv.setText(prefs.getInt("re_trunk", 0) == 1 ? R.string.open1 : R.string.close1);
		m_sirenTv.setText(prefs.getInt("re_panic", 0) == 1 ? R.string.status_on : R.string.status_off);
		m_startBtn.setText(prefs.getInt("re_engine2", 0) == 1 ? R.string.stopTxt : R.string.startTxt);
		mAdapter.setValet(prefs.getBoolean("config1", false));

		// A shared car shows the period it is lent for.
		if (prefs.getBoolean("isShare", false)) {
			m_shareTxt.setText(prefs.getString("share_startTime", "") + " ~ " + prefs.getString("share_endTime", ""));
			m_shareTxt.setVisibility(View.VISIBLE);
		} else {
			m_shareTxt.setVisibility(View.GONE);
		}
	}

	/**
	 * Animated, the bar fills over HOLD_TIME; otherwise it jumps to the value.
	 */
	public void setSeekbarValue(int value, boolean animate) {
		if (m_seekAni != null) m_seekAni.cancel();
		if (animate) {
			m_seekAni = ObjectAnimator.ofInt(m_seekBar, "progress", value);
			m_seekAni.setDuration(HOLD_TIME);
			m_seekAni.start();
		} else {
			m_seekBar.setProgress(value);
		}
	}

	/** Hides the progress bar unless a command is still waiting for its answer. */
	public void stopProgressBar() {
		if (!m_bClicked) m_progressBar.setVisibility(View.INVISIBLE);
	}

	public void setRightButtonBackground(boolean pressed) {
		mRightViewPager.setBackgroundColor(pressed ? Color.parseColor("#1E4A7A") : Color.TRANSPARENT);
	}

	/**
	 * The press of whatToChoose. Lock and unlock send at once (the adapter calls this on release);
	 * the others send when still held after HOLD_TIME, and actionUp cancels them before that.
	 */
	public void actionDown() {
		if (prefs.getInt("demos", 1) == 1) {
			setSeekbarValue(0, false);
			loadingStr.setText("");
			startActivity(new Intent(this, demosAlert.class));
			return;
		}
		// Aux buttons work only once aux use (config2) is switched on in the settings.
		if ((whatToChoose == 4 || whatToChoose == 5) && !prefs.getBoolean("config2", false)) {
			setSeekbarValue(0, false);
			startActivity(new Intent(this, auxAlertDark.class));
			return;
		}
		if (m_bClicked) return;
		m_progressBar.setVisibility(View.VISIBLE);
		if (whatToChoose == 2 || whatToChoose == 3) {
			sendCommand();
		} else {
			setSeekbarValue(100, true);
			mHandler.sendEmptyMessageDelayed(HOLD, HOLD_TIME);
		}
	}

	/** Ends a press; one that sent no command leaves no "sending" line. */
	public void actionUp() {
		mHandler.removeMessages(HOLD);
		if (!m_bClicked && loadingStr.getText().toString().equals(getString(R.string.loadingStr3))) loadingStr.setText("");
	}

	View.OnTouchListener mStartTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				whatToChoose = prefs.getInt("re_engine2", 0) == 1 ? 11 : 1;
				loadingStr.setText(R.string.loadingStr3);
				actionDown();
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				actionUp();
				stopProgressBar();
				setSeekbarValue(0, false);
			}
			return true;
		}
	};

	private void sendCommand() {
		vibe.vibrate(100);
		if (mBound && mBleService != null && mBleService.isConnected()) {
			int cmd;
			switch (whatToChoose) {
			case 2: cmd = 0; break;
			case 3: cmd = 1; break;
			case 1: cmd = 2; break;
			case 11: cmd = 3; break;
			case 7: cmd = prefs.getInt("re_panic", 0) == 1 ? 8 : 7; break;
			default: cmd = whatToChoose; break; // 4 aux1, 5 aux2, 6 trunk
			}
			mBleService.setCommand(cmd);
			// The car's answer comes back as a status packet through mGattUpdateReceiver.
			m_progressBar.setVisibility(View.INVISIBLE);
			setSeekbarValue(0, false);
			loadingStr.setText("");
			return;
		}
		int url;
		switch (whatToChoose) {
		case 2: url = R.string.lockurl; break;
		case 3: url = R.string.unlockurl; break;
		case 1: url = R.string.startonurl; break;
		case 11: url = R.string.startoffurl; break;
		case 4: url = R.string.aux1url; break;
		case 5: url = R.string.aux2url; break;
		case 6: url = R.string.trunkurl; break;
		default: url = R.string.panicurl; break;
		}
		m_bClicked = true;
		RemoteThread thread = new RemoteThread(getString(url), whatToChoose);
		thread.setDaemon(true);
		thread.start();
	}

	class RemoteThread extends Thread {
		private final String url;
		private final int command;

		RemoteThread(String url, int command) {
			this.url = url;
			this.command = command;
		}

		@Override
		public void run() {
			try {
				JSONObject json = post(url);
				m_msg = json.optString("msg", getString(R.string.strCarConnectFail));
				if (json.getInt("result") == 1) {
					keep(json);
					mHandler.sendMessage(mHandler.obtainMessage(COMMAND_OK, command, 0));
				} else {
					mHandler.sendEmptyMessage(COMMAND_REFUSED);
				}
			} catch (JSONException e) {
				m_msg = getString(R.string.strCarConnectFail);
				mHandler.sendEmptyMessage(COMMAND_FAIL);
			}
		}
	}

	/**
	 * Fetches the car's state from main_statusurl, as basicLock does.
	 */
	public void resetData() {
		m_progressBar.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = post(getString(R.string.main_statusurl));
					int result = json.getInt("result");
					if (result == 1) keep(json);
					mHandler.sendEmptyMessage(result == 1 ? STATUS_OK : result == -2 ? AUTH_FAIL : STATUS_FAIL);
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(STATUS_FAIL);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** Keeps the state fields of a command or status answer in "profile". */
	private void keep(JSONObject json) throws JSONException {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("re_alert", json.getInt("alert"));
		ed.putInt("re_engine", json.getInt("engine"));
		ed.putInt("re_trunk", json.getInt("trunk"));
		ed.putInt("re_engine2", json.getInt("engine2"));
		ed.putInt("re_door", json.getInt("door"));
		ed.putInt("re_panic", json.getInt("panic"));
		ed.putBoolean("config1", json.getInt("valet") == 1);
		ed.apply();
	}

	/**
	 * Posts the member's credentials for the current car. A failed request or read gives "11",
	 * which is not a JSON object, so the caller gets a JSONException.
	 */
	private JSONObject post(String url) throws JSONException {
		DescryptDES des = new DescryptDES(prefs.getString("macaddress", ""));
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("authcode", des.decrypt(prefs.getString("authcode", ""))));
		p.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		p.add(new BasicNameValuePair("car_seq", prefs.getString("car_seq", "")));
		p.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		p.add(new BasicNameValuePair("device_type", "A"));
		p.add(new BasicNameValuePair("language", "ko"));

		String json = "11";
		HttpClient httpClient = null;
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, Integer.parseInt(getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(params, Integer.parseInt(getString(R.string.httpTimeOut)));
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpClient = new DefaultHttpClient(params);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(p, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			json = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		} finally {
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		return new JSONObject(json);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HOLD:
				sendCommand();
				return;
			case COMMAND_OK:
				m_bClicked = false;
				loadingStr.setText(m_msg);
				// Unlock chirps twice, every other command once.
				m_sound.playSound(msg.arg1 == 3 ? 2 : 1);
				break;
			case COMMAND_REFUSED:
			case COMMAND_FAIL:
				m_bClicked = false;
				loadingStr.setText("");
				vibe.vibrate(500);
				startActivity(new Intent(tabRemote.this, returnAlertDark.class).putExtra("msg", m_msg));
				break;
			case STATUS_FAIL:
				Toast.makeText(tabRemote.this, getString(R.string.server1), Toast.LENGTH_SHORT).show();
				break;
			case AUTH_FAIL:
				Toast.makeText(tabRemote.this, getString(R.string.pass1), Toast.LENGTH_LONG).show();
				startActivity(new Intent(tabRemote.this, loginDark.class));
				finish();
				return;
			}
			stopProgressBar();
			setSeekbarValue(0, false);
			setUI();
		}
	};

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBleService = ((BLEService.LocalBinder) service).getService();
			mBleService.initialize();
			mBound = true;
		}

		public void onServiceDisconnected(ComponentName className) {
			mBleService = null;
			mBound = false;
		}
	};

	private boolean isBLERunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.raltero.magicarmobile.service.BLEService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A status packet from the linked car replaces the stored state, as a server answer does.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mBleService == null) return;
			MainStatusInfo info = mBleService.getIMainStatusInfo();
			if (info == null) return;
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("re_alert", info.getStatus1_ArmDisarm() ? 1 : 0);
			ed.putInt("re_engine", info.getStatus1_Engine() ? 1 : 0);
			ed.putInt("re_engine2", info.getStatus3_RemoteStart() ? 1 : 0);
			ed.putInt("re_door", info.getStatus1_Door() ? 1 : 0);
			ed.putInt("re_trunk", info.getStatus1_Trunk() ? 1 : 0);
			ed.putInt("re_panic", info.getStatus3_Siren() ? 1 : 0);
			ed.apply();
			setUI();
		}
	};
}
