/*
 * Runs a screen that appears over the lock screen and sends lock, unlock, engine-start and panic
 * commands for a car to a server. It also shows a clock and draws the car state kept in the
 * "profile" preferences. Holding one of four screen buttons sets m_remoteMode. If a volume key is
 * enabled, it sets m_remoteMode directly. After a hold delay, controlRunnable starts the progress
 * animation and dialog and runs remoteThread. remoteThread picks a URL for the mode, and remote
 * posts the request, saves the returned state flags and signals mHandler. mHandler runs on the
 * main thread: it shows or closes the dialog, shows toasts and redraws through setStatus.
 * m_bClicked, taken through claimClick, lets only one request run at a time.
 */
package com.raltero.magicarmobile.lock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.service.lockService;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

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

@SuppressWarnings({ "deprecation", "unused" })
public class basicLock extends Activity implements View.OnClickListener, View.OnTouchListener {

	// Handler message codes. They are negative so they never clash with m_remoteMode values 0 to
	// 3. remote and getData also post those mode values, which fall into the default case and
	// trigger setStatus.
	private static final int m_operationFail = -100;
	private static final int m_progressClose = -1000;
	private static final int m_progressHandler = -200;
	// Actions for mTimeChangedReceiver, which is registered in onResume. TIME_TICK arrives each
	// minute to refresh the clock. Time or timezone changes also rebuild the calendar and formats.
	private static final IntentFilter sIntentFilter = new IntentFilter();

	static {
		sIntentFilter.addAction(Intent.ACTION_TIME_TICK);
		sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
	}

    // reinit picks one of these from the system 24-hour setting. The 12-hour pattern has no AM/PM
    // marker because update writes that into m_amPm separately.
    private static final String FORMAT_24_HOURS = "kk:mm" ;
    private static final String FORMAT_12_HOURS = "h:mm" ;
    
	// Written by worker threads and by the main thread, so it is volatile. claimClick sets it. The
	// end of remote or getData clears it, which allows the next command.
	private volatile boolean m_bClicked = false;
	private boolean m_bVolumeDown = false;
	// -1 means no command. startTouch sets 0 for screen_lockBtn, 1 for screen_UnlockBtn, 2 for
	// screen_startBtn and 3 for screen_panicBtn, and onKeyUp sets it for volume keys. onPause
	// resets it to -1, so startRemote then sends nothing.
	private int m_remoteMode = -1;
	private ProgressDialog m_progressDlg;
	private Context m_context;
	private Toast m_toast = null;
	private AnimationDrawable m_lockAni;
	private AnimationDrawable m_unlocktAni;
	private AnimationDrawable m_alretAni;
	private AnimationDrawable m_startAni;
	// Server text waiting to be shown as a toast. setStatus shows it and then sets it back to
	// null, so a later redraw does not repeat it.
	private String m_jasonMessage;
	// Delays a command until a press has been held: 100 ms for lock and unlock, 1500 ms for panic
	// and start. Releasing earlier removes the pending controlRunnable.
	private Handler controlHandler = new Handler();
	private Animation m_hideAnimation;
	private SlideButton m_btnLockSlideBtn;
	// The touch buttons act only while this is true. The slide button listener sets it to the
	// inverse of the checked state.
	private boolean m_bBtnLockSlideBtn = false;

    private Typeface mTypeface;
    private TextView m_time;
    private TextView m_amPm;
    private Calendar mCalendar;
    private String mDateFormat;
    private String mAM;
    private String mPM;
    private TextView m_date;
    private String mTimeFormat;
    // Static, so every instance shares it. While it is true, the key handlers return false and
    // leave keys to the system.
    private static boolean m_bPause;
	
	Vibrator vibe;
	private ImageView m_lockImg;
	private ImageView m_unLockImg;
	private ImageView m_startImg;
	private ImageView m_panicImg;
	private ImageView m_screenlockBtn;
	private ImageView m_screenUnlockBtn;
	private ImageView m_screenPanicBtn;
	private ImageView m_screenStartBtn;
	private ImageView m_emptyImg;
	private Animation animation;
	
	SharedPreferences m_pref;
	// Created on the main thread, so it is bound to the main looper. Worker threads post here to
	// touch views and the dialog.
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Picks the dialog text by mode. For mode 2 the text depends on the stored re_engine2
			// (0 or any other value). For mode 3 it depends on whether re_panic is 1.
			case m_progressHandler:
				String szMessage = "";
				if (m_remoteMode == 0)
					szMessage = getResources().getText(R.string.loadingStr42).toString();
				else if (m_remoteMode == 1)
					szMessage = getResources().getText(R.string.loadingStr43).toString();
				else if (m_remoteMode == 2) {					
					SharedPreferences pref = getApplicationContext().getSharedPreferences("profile", Context.MODE_PRIVATE);
					int on = pref.getInt("re_engine2", 0);
					if (on == 0)
						szMessage = getResources().getText(R.string.loadingStr41).toString();
					else
						szMessage = getResources().getText(R.string.loadingStr422).toString();
				}
				else if (m_remoteMode == 3) {					
					SharedPreferences pref = getApplicationContext().getSharedPreferences("profile", Context.MODE_PRIVATE);
					int on = pref.getInt("re_panic", 0);
					if (on == 1)
						szMessage = getApplicationContext().getResources().getString(R.string.loadingStr477).toString();
					else
						szMessage = getApplicationContext().getResources().getString(R.string.loadingStr47).toString();
				}
				else
					szMessage = "";

				try {
					/*
					 * 진행창생성
					 */
					m_progressDlg.setMessage(szMessage);
					m_progressDlg.setIndeterminate(true);
					m_progressDlg.setCancelable(false);
					m_progressDlg.show();
					// Schedules a forced close 30000 ms later so the dialog cannot stay up if no
					// reply ever comes. remote and getData remove this message when they close the
					// dialog themselves.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(m_progressClose), 30000);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case m_progressClose:
				// Drops any other pending close, so a close scheduled earlier does not fire on a
				// later dialog.
				mHandler.removeMessages(m_progressClose);
				try {
					if (m_progressDlg != null && m_progressDlg.isShowing()) {
						m_progressDlg.cancel();
					}
				} catch (Exception e) {
				}
				break;
			// A failed command vibrates for 500 ms and shows the server message as a toast near
			// the top. A null message falls back to the strCarConnectFail text. setStatus then
			// redraws the indicators and clears the message.
			case m_operationFail:
				vibe.vibrate(500);
				if (m_toast == null && m_jasonMessage != null) {
					m_toast = Toast.makeText(getApplicationContext(), m_jasonMessage, Toast.LENGTH_SHORT);
					m_toast.setGravity(Gravity.TOP, 0, 170);
					m_toast.show();
				} else {
					m_toast.cancel();
					if (m_jasonMessage == null) {
						m_jasonMessage = getResources().getString(R.string.strCarConnectFail).toString();
					}
					m_toast = Toast.makeText(getApplicationContext(), m_jasonMessage, Toast.LENGTH_SHORT);
					m_toast.setGravity(Gravity.TOP, 0, 170);
					m_toast.show();
				}
				setStatus();
				break;
			// Reached for the mode values 0 to 3 and -1 that remote and getData post after a
			// reply. It redraws the indicators from the stored flags.
			default:
				setStatus();
				break;
			}
		}
	};

	// Swaps the slide button background. Unchecking it enables the four hold buttons; checking it
	// disables them.
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {

		public void onCheckChanged(View v, boolean isChecked) {
			if (v.equals(m_btnLockSlideBtn)) {
				if (!isChecked) {
					m_btnLockSlideBtn.setBackgroundResource(R.drawable.quick_slide);
				} else {
					m_btnLockSlideBtn.setBackgroundResource(R.drawable.switch_off);
				}
				m_bBtnLockSlideBtn = !isChecked;
			}
		}

	};
	
	// Calls finish() when a call is ringing, the network is down, the profile is a demo or lacks
	// web_id_true, or the intent carries kill=1. The last two cases also store lockService=0 and
	// stop lockService. The remaining setup builds the views, sound pool, clock and command
	// animation listener.
	@SuppressWarnings("serial")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// for incoming call
		if (lockService.m_bRinging) {
		    finish();
		}
		
		super.onCreate(savedInstanceState);
		// Lets this window be shown on top of the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.basiclock2);

		if (!isNetworkConn()) {
			m_toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_network), Toast.LENGTH_SHORT); 
			m_toast.show();
			finish();
		}

        m_pref = getSharedPreferences("status", MODE_PRIVATE);
    	m_pref.registerOnSharedPreferenceChangeListener(mPrefChangeListener);
    	SharedPreferences pref = getApplicationContext().getSharedPreferences("profile", Context.MODE_PRIVATE);
    	// "demos" defaults to 1, so a profile without that key counts as a demo and closes the
    	// screen. "web_id_true" defaults to 0, which has the same effect.
    	if (pref.getInt("demos", 1)==1 || pref.getInt("web_id_true", 0)==0) {
    		SharedPreferences.Editor ed = pref.edit();
        	ed.putInt("lockService", 0);
        	ed.apply();
    		stopService(new Intent(this, lockService.class));
    		finish();
    	}
        Intent get = getIntent();
        if (get != null && get.hasExtra("kill") && get.getExtras().getInt("kill")==1) {
        	SharedPreferences.Editor ed = pref.edit();
        	ed.putInt("lockService", 0);
        	ed.apply();
    		stopService(new Intent(this, lockService.class));
    		finish();
    	}
        
		m_context = this;
		// Created once here and reused by mHandler for every command.
		m_progressDlg = new ProgressDialog(m_context, android.R.style.Theme_Holo_Light_Dialog);
		
		// One stream at most, so a new chirp replaces one still playing. ddok1 and ddok2 are the
		// sample ids that remote and getData play.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		ddok1 = pool.load(this, R.raw.carchirp_one, 1);
		ddok2 = pool.load(this, R.raw.carchirp_two, 1);
		vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		m_lockImg = (ImageView) findViewById(R.id.lockImg);
		m_unLockImg = (ImageView) findViewById(R.id.unLockImg);
		m_startImg = (ImageView) findViewById(R.id.e_loading);
		m_panicImg = (ImageView) findViewById(R.id.panicImg);
		m_btnLockSlideBtn = (SlideButton) findViewById(R.id.btnLock);
		m_btnLockSlideBtn.setOnCheckChangedListner(mCheckChangedListener);
		m_screenlockBtn = (ImageView) findViewById(R.id.screen_lockBtn);
		m_screenUnlockBtn = (ImageView) findViewById(R.id.screen_UnlockBtn);
		m_screenPanicBtn = (ImageView) findViewById(R.id.screen_panicBtn);
		m_screenStartBtn = (ImageView) findViewById(R.id.screen_startBtn);		
		m_screenlockBtn.setOnTouchListener(this);
		m_screenUnlockBtn.setOnTouchListener(this);
		m_screenPanicBtn.setOnTouchListener(this);
		m_screenStartBtn.setOnTouchListener(this);
		m_emptyImg = (ImageView) findViewById(R.id.emptyImg);
		
	    // onResume later calls setFont, which replaces these typefaces.
	    if (mTypeface == null) {
	    	mTypeface = Typeface.createFromAsset(this.getAssets(), "NanumGothic.ttf");
	    }		
		m_time = (TextView)findViewById(R.id.currentTime);
		m_time.setTypeface(mTypeface);
		m_amPm = (TextView)findViewById(R.id.AM_PM);
		m_amPm.setTypeface(mTypeface);
		m_date = (TextView)findViewById(R.id.Date);
		m_date.setTypeface(mTypeface);		
		
		// reinit must run before update, because update reads mCalendar and the formats that
		// reinit sets.
		reinit();
		update();
				
		animation = AnimationUtils.loadAnimation(this, R.anim.empty);
        m_hideAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate2);
        // At the end of this animation, the command starts the same way controlRunnable does. It
        // shows the animated drawable for modes 0, 1 and 2, vibrates for 100 ms and starts
        // remoteThread.
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
    			startProgress();
    			if (m_remoteMode == 0) {
    				m_lockImg.setVisibility (View.VISIBLE);
    				m_lockImg.setImageResource (R.drawable.quicklock);
    				m_lockAni = (AnimationDrawable) m_lockImg.getDrawable();
    				// Starting through post defers start() until the view's queue runs it, after
    				// the new image has been set.
    				m_lockImg.post(new Runnable() {
    					@Override
    					public void run() {
    						m_lockAni.start();
    					}
    				});
    			}
    			if (m_remoteMode == 1) {
    				m_unLockImg.setVisibility (View.VISIBLE);
    				m_unLockImg.setImageResource(R.drawable.quickunlock);
    				m_unlocktAni = (AnimationDrawable) m_unLockImg.getDrawable();
    				m_unLockImg.post(new Runnable() {
    					@Override
    					public void run() {
    						m_unlocktAni.start();
    					}
    				});	    				
    			}
    			if (m_remoteMode == 2) {
    				m_startImg.setVisibility (View.VISIBLE);
    				m_startImg.setImageResource(R.drawable.quickstart);
    				m_startAni = (AnimationDrawable) m_startImg.getDrawable();
    				m_startImg.post(new Runnable() {
    					@Override
    					public void run() {
    						m_startAni.start();
    					}
    				});	    				
    			}

    			vibe.vibrate(100);
    			startRemote();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

		m_btnLockSlideBtn.setChecked(true);
	}
	
    // Runs on every onResume and loads both font assets again each time. It overrides the typeface
    // set in onCreate.
    private void setFont() {
	       Typeface font = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
	       Typeface font_time = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Medium.otf");
	       m_amPm.setTypeface(font_time);
	       m_time.setTypeface(font_time);
	       m_date.setTypeface(font);
	   }

    // Returns true if any one of Wi-Fi, mobile or WiMAX is connected. The mobile and WiMAX entries
    // are null-checked because getNetworkInfo returns null for a network type the device lacks.
    public boolean isNetworkConn() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
       
        boolean wifiConnect = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean mobileConnect  = (ni != null) ? ni.isConnected() : false;
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        boolean wimaxConnect = (ni != null) ? ni.isConnected() : false;
        
        return (wifiConnect || mobileConnect || wimaxConnect);
    }

    public void onBackPressed() {
    	Log.d("ljh", "onBackPressed");
    	finish();
    	super.onBackPressed();
    }
    
    // unregisterReceiver throws if the receiver is not registered, so the exception is caught and
    // only logged.
    protected void onPause() {
    	Log.d("ljh", "onPause");
        m_bPause = true;
        m_remoteMode = -1;
        try {
	        unregisterReceiver(mTimeChangedReceiver);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
    	super.onPause();
    }
    
    protected void onStop() {
    	Log.d("ljh", "onStop");
    	super.onStop();
    }
    
    // Repeats the ringing and network checks from onCreate. It registers the clock receiver and
    // calls update at once, because TIME_TICK only arrives at the next minute. It also closes a
    // dialog left from before the pause, together with its pending close, and redraws the state.
    protected void onResume() {
    	Log.d("ljh", "onResume");
    	m_btnLockSlideBtn.setChecked(true);
    	// for incoming call
		if (lockService.m_bRinging) {
		    finish();
		}

        if (!isNetworkConn()) {
        	m_toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_network), Toast.LENGTH_SHORT); 
    		m_toast.show();
        	finish();
        }
        registerReceiver(mTimeChangedReceiver, sIntentFilter);
        update();

        m_bPause = false;
        
        if (m_progressDlg != null && m_progressDlg.isShowing()) {
            m_progressDlg.cancel();
            mHandler.removeMessages(m_progressClose);
        }        
        setStatus();
        setFont();
    	super.onResume();
    }
    
	// Consumes both volume keys while visible so the system volume does not change. onKeyUp then
	// acts on the release. Back closes the screen.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!m_bPause) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				if(!m_bVolumeDown) {
					m_bVolumeDown = true;
				}
				return true;
			}
			else if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		}

		return false; 
	}

	// When the "volumeControl" profile value is 1 and no dialog is showing, volume down sends mode
	// 1 and volume up sends mode 0. Otherwise it only toasts that the option must be activated.
	// The dialog check keeps keys from starting a second command during one in progress.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!m_bPause) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				SharedPreferences pref = getApplicationContext().getSharedPreferences("profile", MODE_PRIVATE);

    			int on = pref.getInt("volumeControl", 0);

    			if (on == 1) {
    				if (m_progressDlg != null	&& !m_progressDlg.isShowing()) {
    					if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ) {
    	    				startProgress();
    	    				m_remoteMode = 1;
    	    				vibe.vibrate(100);
    	    				startRemote();
    	    				return true;
    					}
    					else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
    			            startProgress();
    						m_remoteMode = 0;
    						vibe.vibrate(100);
    						startRemote();
    						return true;
    						
    					}
    				} 
    			} else {
    				m_bVolumeDown = false;
    				if (m_toast == null) {
    					m_toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.quickremote_optionactivate).toString(), Toast.LENGTH_SHORT);
    					m_toast.setGravity(Gravity.TOP, 0, 170);
    					m_toast.show();
    				} else {
    					m_toast.cancel();
    					m_toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.quickremote_optionactivate).toString(), Toast.LENGTH_SHORT);
    					m_toast.setGravity(Gravity.TOP, 0, 170);
    					m_toast.show();
    				}
    			}
			}
			else if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		}

        return false; 
    }
    
	// Sends nothing for mode -1. The thread is a daemon, so it does not keep the JVM alive.
	private void startRemote() {
		if (m_remoteMode != -1) {
			remoteThread m_thread = new remoteThread();
			m_thread.setDaemon(true);
			m_thread.start();
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void onDestroy() {
		if (pool != null)
			pool.release();
		super.onDestroy();
	}
	
	SoundPool pool; 
	int ddok1;
	int ddok2;
	// Atomic test-and-set of m_bClicked. The first caller gets true, and every later caller gets
	// false until m_bClicked is cleared. For example, two quick taps start two remoteThreads, but
	// only the first one sends a request.
	private synchronized boolean claimClick() {
		if (m_bClicked)
			return false;
		m_bClicked = true;
		return true;
	}

	// Sends one command: it posts the form fields with a timeout in milliseconds parsed from the
	// httpTimeOut string, reads the reply, and records the result. The authcode is produced by
	// DescryptDES, keyed with the stored macaddress. If reading fails, json becomes "11". The
	// JSONObject constructor rejects a value that is not an object, so the JSONException path then
	// reports a connection failure.
	private void remote(String url, String car_seq) {
		if (claimClick()) {
			
			SharedPreferences pref = getApplicationContext().getSharedPreferences("profile", Context.MODE_PRIVATE);
			DescryptDES des = new DescryptDES(pref.getString("macaddress", ""));
			String authcode = des.decrypt(pref.getString("authcode", ""));
			
			ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("authcode", authcode));
			p.add(new BasicNameValuePair("mem_seq", pref.getString("mem_seq", "")));
			p.add(new BasicNameValuePair("car_seq", car_seq));
			p.add(new BasicNameValuePair("device_token", pref.getString("regID", "")));			
			p.add(new BasicNameValuePair("device_type", "A"));
			p.add(new BasicNameValuePair("language", "ko"));
			
			InputStream is = null;
			HttpClient httpClient = null;

			try {
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
				HttpConnectionParams.setSoTimeout(params, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
				params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

				httpClient = new DefaultHttpClient(params);

				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(p, "UTF-8"));

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();

			} catch (Exception e) {
				Log.e("ljh", "Error in http connection " + e.toString());
			}

			String json = null;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				is.close();
				json = sb.toString();
			} catch (Exception e) {
				Log.e("ljh", "Error converting result " + e.toString());
				json = "11";
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (Exception e) {
				}
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
			String message = null;
			try {
				JSONObject jObj = new JSONObject(json);
				Editor ed = pref.edit();
	    		 
				if(jObj.getInt("result") == 1) {
					message = jObj.getString("msg");
					Log.i("Message: ", message);
					// pref still holds the value from before this reply is applied. So a start
					// command sent while re_engine2 was already 1 shows the loadingStr422 text
					// instead of the server message.
					if (pref.getInt("re_engine2", 0)==1 && m_remoteMode == 2)
						message = getResources().getString(R.string.loadingStr422).toString();

					ed.putInt("re_alert", jObj.getInt("alert"));
					ed.putInt("re_engine", jObj.getInt("engine"));
					ed.putInt("re_trunk", jObj.getInt("trunk"));
					ed.putInt("re_engine2", jObj.getInt("engine2"));
					ed.putInt("re_door", jObj.getInt("door"));
					ed.putInt("re_panic", jObj.getInt("panic"));
					// The "valet" integer is stored as the boolean "config1".
					if (jObj.getInt("valet")==1)
						ed.putBoolean("config1", true);
					else
						ed.putBoolean("config1", false);
					ed.apply();
					// Feedback depends on the mode. Modes 0 and 2 give one ddok1 chirp and one 100
					// ms vibration. Mode 1 gives a ddok2 chirp and two 100 ms vibrations 300 ms
					// apart. Any other mode gives one 1000 ms vibration.
					if (m_remoteMode ==0) {
						pool.play(ddok1, 1, 1, 0, 0, 1.f);
						vibe.vibrate(100);					
					}
					else if (m_remoteMode == 1) {
						pool.play(ddok2, 1, 1, 0, 0, 1.f);
						vibe.vibrate(100);
						try {
							Thread.sleep(300);
						} catch (Exception e) {
						}
						vibe.vibrate(100);					
					}
					else if (m_remoteMode == 2) {
						pool.play(ddok1, 1, 1, 0, 0, 1.f);
						vibe.vibrate(100);					
					}
					else
						vibe.vibrate(1000);

					m_jasonMessage = message;
					// Posting the mode value reaches the default case, and setStatus shows
					// m_jasonMessage and redraws.
					mHandler.sendEmptyMessage(m_remoteMode);
				}
				else {
					message = jObj.getString("msg");
					ed.putInt("re_engine", jObj.getInt("engine")); 
					ed.putInt("re_trunk", jObj.getInt("trunk")); 
					ed.putInt("re_engine2", jObj.getInt("engine2")); 
					ed.putInt("re_door", jObj.getInt("door")); 
					ed.putInt("re_panic", jObj.getInt("panic")); 
					ed.apply();
					m_jasonMessage = message;
					// The loop value 2 plays the chirp three times in all to mark the failure.
					pool.play(ddok1, 1, 1, 0, 2, 1.f);

					mHandler.sendEmptyMessage(m_operationFail);
				} 
				m_bClicked = false;
				m_bVolumeDown = false;
			} catch (JSONException e) {
				// Stops the running animations and reports a connection failure for any reply that
				// is missing or malformed, or that lacks a field.
				if (message != null) {
					if (message.equals(getResources().getString(R.string.strCarConnectFail).toString())) {
						m_bClicked = false;
						m_bVolumeDown = false;
					}
				}
                if (m_lockAni!=null)
                    m_lockAni.stop();
                if (m_unlocktAni!=null)
                    m_unlocktAni.stop();
                if (m_alretAni != null)
                    m_alretAni.stop();
				e.printStackTrace();
				m_jasonMessage = getResources().getString(R.string.strCarConnectFail).toString();
				mHandler.sendEmptyMessage(m_operationFail);
				m_bClicked = false;
				m_bVolumeDown = false;
			}
	
			// Closes the dialog and removes the 30 s close scheduled by remoteThread, then frees
			// m_bClicked for the next command.
			if (m_progressDlg != null && m_progressDlg.isShowing()) {
				mHandler.removeMessages(m_progressClose);
				m_progressDlg.cancel();
				m_bClicked = false;
				m_bVolumeDown = false;
			}
		}
	}


	// A status query with the same form fields as remote plus device_id. It uses fixed 5000 ms
	// timeouts and TCP no-delay. On success it also stores car_profile. It does not call
	// claimClick; statusThread sets m_bClicked itself, and this method clears it at the end.
	public void getData(String url, String car_seq) {
		SharedPreferences pref = getApplicationContext().getSharedPreferences("profile", Context.MODE_PRIVATE);
		DescryptDES des = new DescryptDES(pref.getString("macaddress", ""));
		String authcode = des.decrypt(pref.getString("authcode", ""));
		
		ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("authcode", authcode));
		p.add(new BasicNameValuePair("mem_seq", pref.getString("mem_seq", "")));
		p.add(new BasicNameValuePair("car_seq", car_seq));
		p.add(new BasicNameValuePair("device_token", pref.getString("regID", "")));			
		p.add(new BasicNameValuePair("device_type", "A"));
		p.add(new BasicNameValuePair("device_id", pref.getString("device_id", "")));
		p.add(new BasicNameValuePair("language", "ko"));
		
		InputStream is = null;
		HttpClient httpClient = null;

		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			httpClient = new DefaultHttpClient(params);

	        HttpConnectionParams.setTcpNoDelay(httpClient.getParams(), true);

			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(p, "UTF-8"));

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		String json = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			json = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			json = "11";
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

		try {
			JSONObject jObj = new JSONObject(json);
			Editor ed = pref.edit();
    		 
			if(jObj.getInt("result") == 1) {
				ed.putInt("re_alert", jObj.getInt("alert")); 
				ed.putInt("re_engine", jObj.getInt("engine")); 
				ed.putInt("re_trunk", jObj.getInt("trunk")); 
				ed.putInt("re_engine2", jObj.getInt("engine2")); 
				ed.putInt("re_door", jObj.getInt("door")); 
				ed.putInt("re_panic", jObj.getInt("panic")); 
				ed.putString("car_profile", jObj.getString("car_profile")); 
				Log.d("basiclock object.getString()  car_profile", jObj.getString("car_profile"));
				if (jObj.getInt("valet")==1)
					ed.putBoolean("config1", true);
				else
					ed.putBoolean("config1", false);
				ed.apply();
			}
			else {
				ed.putInt("re_engine", jObj.getInt("engine")); 
				ed.putInt("re_trunk", jObj.getInt("trunk")); 
				ed.putInt("re_engine2", jObj.getInt("engine2")); 
				ed.putInt("re_door", jObj.getInt("door")); 
				ed.putInt("re_panic", jObj.getInt("panic")); 
				ed.apply();
				// Three chirps, as in remote's failure branch.
				pool.play(ddok1, 1, 1, 0, 2, 1.f);

				mHandler.sendEmptyMessage(m_operationFail);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(m_remoteMode);
			e.printStackTrace();
		}
		m_bClicked = false;
		if (m_progressDlg != null && m_progressDlg.isShowing()) {
			mHandler.removeMessages(m_progressClose);
			m_progressDlg.cancel();
		}
		// Posting the mode value makes mHandler redraw the indicators from the flags just stored.
		mHandler.sendEmptyMessage(m_remoteMode);

	}

	// Only posts m_progressHandler. The dialog itself is shown on the main thread by mHandler.
	class progressThread extends Thread {
		public void run() {
			mHandler.sendEmptyMessage(m_progressHandler);
		}
	}

	// Schedules the 30 s dialog close before the request starts. It reads m_remoteMode when the
	// thread runs, not when startRemote was called.
	class remoteThread extends Thread {
		public void run() {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(m_progressClose), 30000);
			SharedPreferences pref = getApplicationContext().getSharedPreferences("profile", Context.MODE_PRIVATE);
			String url = null;
			String car_seq = pref.getString("car_seq", "");
			
			if (m_remoteMode == 0)				
				url = getApplicationContext().getResources().getString(R.string.lockurl).toString();
			else if (m_remoteMode == 1)
				url = getApplicationContext().getResources().getString(R.string.unlockurl).toString();
			else if (m_remoteMode == 2) 
				url = getApplicationContext().getResources().getString(R.string.startonurl).toString();
			else if (m_remoteMode == 3) 
				url = getApplicationContext().getResources().getString(R.string.panicurl).toString();

			remote(url, car_seq);
			
		}
	}

	// Marks a request as in progress directly, then fetches state from main_statusurl through
	// getData.
	class statusThread extends Thread {
		public void run() {
            m_bClicked = true;
			mHandler.sendMessageDelayed(mHandler.obtainMessage(m_progressClose), 30000);
			SharedPreferences pref = getApplicationContext().getSharedPreferences("profile", Context.MODE_PRIVATE);
			String url = m_context.getResources().getString(R.string.main_statusurl).toString();
			String car_seq = pref.getString("car_seq", "");
			
			getData(url, car_seq);
		}
	}

	// Runs when the user leaves, for example through the home key. The close message with no delay
	// dismisses the dialog before the screen finishes.
	@Override
	protected void onUserLeaveHint() {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(m_progressClose), 0);		
		finish();
		super.onUserLeaveHint();
	}
	

	// Shows any pending server message, then draws the stored flags. re_alert 1 shows the lock
	// image, and any other value shows the unlock image. re_panic 1 starts the alert animation and
	// its 30 s stop. re_engine2 decides whether the start image is visible.
	@SuppressWarnings("deprecation")
	private void setStatus() {
		if (m_jasonMessage != null) {
			if (m_toast == null) {
				m_toast = Toast.makeText(getApplicationContext(), m_jasonMessage, Toast.LENGTH_SHORT);
				m_toast.setGravity(Gravity.TOP, 0, 170);
				m_toast.show();
			} else {
				m_toast.cancel();
				m_toast = Toast.makeText(getApplicationContext(), m_jasonMessage, Toast.LENGTH_SHORT);
				m_toast.setGravity(Gravity.TOP, 0, 170);
				m_toast.show();
			}
		}
		SharedPreferences pref = getApplicationContext().getSharedPreferences("profile", Context.MODE_PRIVATE);
		if (pref.getInt("re_alert", 0) == 1) {
			if(m_lockAni!=null)
				m_lockAni.stop();
			m_lockImg.setImageResource(R.drawable.quickremote_lock_img2);
			m_lockImg.setVisibility(View.VISIBLE);
			m_unLockImg.setVisibility(View.INVISIBLE);
		} else {
			if(m_unlocktAni!=null)
				m_unlocktAni.stop();
			m_unLockImg.setImageResource(R.drawable.quickremote_unlock_img2);
			m_lockImg.setVisibility(View.INVISIBLE);
			m_unLockImg.setVisibility(View.VISIBLE);
		}
		
		if (pref.getInt("re_panic", 0) == 1) {
			m_panicImg.setVisibility(View.VISIBLE);			
			m_panicImg.setImageResource(R.drawable.quickalert2);
			m_alretAni = (AnimationDrawable)m_panicImg.getDrawable();
			m_panicImg.post(new Runnable() {
				@Override
				public void run() {
					m_alretAni.start();
				}
			});
			panicTimeout();
		}
		else {
			if(m_alretAni!=null)
				m_alretAni.stop();
			m_panicImg.setVisibility(View.INVISIBLE);
		}
		
		if (pref.getInt("re_engine2", 0) == 0 ) {
			m_startImg.setImageResource(R.drawable.quickremote_empty_img);
			m_startImg.setVisibility(View.INVISIBLE);
		}
		else {
			m_startImg.setImageResource(R.drawable.quickremote_start_img2);
			m_startImg.setVisibility(View.VISIBLE);
		}
		
		
		m_jasonMessage = null;
	}

	// Shows the in-progress drawable for the current mode; mode 3 also schedules the 30 s alert
	// stop. For mode -1 no image changes, but the dialog is still requested through
	// progressThread.
	private void startProgress() {
		if (m_remoteMode == 0) {
			m_lockImg.setVisibility (View.VISIBLE);
			m_lockImg.setImageResource (R.drawable.quicklock2);
			m_lockAni = (AnimationDrawable) m_lockImg.getDrawable();
			m_lockImg.post(new Runnable() {
				@Override
				public void run() {

					m_lockAni.start();
				}

			});
		} else if (m_remoteMode == 1) {
			m_unLockImg.setVisibility(View.VISIBLE);
			m_unLockImg.setImageResource(R.drawable.quickunlock2);
			m_unlocktAni = (AnimationDrawable) m_unLockImg.getDrawable();
			m_unLockImg.post(new Runnable() {
				@Override
				public void run() {

					m_unlocktAni.start();
				}

			});
		} else if (m_remoteMode == 2) {
			m_startImg.setVisibility(View.VISIBLE);
			m_startImg.setImageResource(R.drawable.quickstart2);
			m_startAni = (AnimationDrawable) m_startImg.getDrawable();
			m_startImg.post(new Runnable() {
				@Override
				public void run() {
					m_startAni.start();
				}
			});
		} else if (m_remoteMode == 3) {
			m_panicImg.setVisibility(View.VISIBLE);			
			m_panicImg.setImageResource(R.drawable.quickalert2);
			m_alretAni = (AnimationDrawable)m_panicImg.getDrawable();
			m_panicImg.post(new Runnable() {
				@Override
				public void run() {
					m_alretAni.start();
				}
			});
			panicTimeout();
		}
		progressThread m_progress;
		m_progress = new progressThread();
		m_progress.setDaemon(true);
		m_progress.start();
	}
	
	boolean inDragMode;
	int selectedImageViewX;
	int selectedImageViewY;
	int windowwidth;
	int windowheight;
	int[] m_dragPos;
	int m_zoneX;
	int m_zoneY;

	// Returning true on ACTION_DOWN claims the gesture so this listener also gets the ACTION_UP. A
	// release before the hold delay cancels the command. While the buttons are disabled, any touch
	// only shows the activate-buttons toast.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (m_bBtnLockSlideBtn) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)	{				
				startTouch(v);		
				v.setPressed(true);
				return true;		
			}		
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setPressed(false);
				upTouch();					
				if(v.equals(m_screenlockBtn)) {	
					m_emptyImg.setAnimation(m_hideAnimation);					
					return true;
				}
				else if(v.equals(m_screenUnlockBtn)) {
					m_emptyImg.setAnimation(m_hideAnimation);
					return true;
				}				
				else if(v.equals(m_screenPanicBtn)) {
					m_emptyImg.setAnimation(m_hideAnimation);
					return true;
				}
				else if(v.equals(m_screenStartBtn)) {
					m_emptyImg.setAnimation(m_hideAnimation);
					return true;
				}
			}		
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setPressed(true);
			}
		}
		else {
			if (m_toast == null) {
				m_toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.quickremote_buttonactivate).toString(), Toast.LENGTH_SHORT);
				m_toast.setGravity(Gravity.TOP, 0, 170);
				m_toast.show();
			} else {
				m_toast.cancel();
				m_toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.quickremote_buttonactivate).toString(), Toast.LENGTH_SHORT);
				m_toast.setGravity(Gravity.TOP, 0, 170);
				m_toast.show();
			}
		}
		return false;
	}
	
	// Sets the mode for the pressed button and restarts the hold timer. Removing earlier callbacks
	// first leaves only one pending command. For example, holding panic for 1 s and releasing
	// sends nothing, while holding it for 1.5 s sends mode 3.
	private void startTouch(View v) {	
		if(v.equals(m_screenlockBtn)) {
			m_remoteMode = 0;						
			controlHandler.removeCallbacks(controlRunnable);
			controlHandler.postDelayed(controlRunnable, 100);
		}
		else if (v.equals(m_screenUnlockBtn)) {
			m_remoteMode = 1;						
			controlHandler.removeCallbacks(controlRunnable);
			controlHandler.postDelayed(controlRunnable, 100);
		}
		else if (v.equals(m_screenPanicBtn)) {
			m_remoteMode = 3;
			controlHandler.removeCallbacks(controlRunnable);
			controlHandler.postDelayed(controlRunnable, 1500);
		}
		else if (v.equals(m_screenStartBtn)) {
			m_remoteMode = 2;
			controlHandler.removeCallbacks(controlRunnable);
			controlHandler.postDelayed(controlRunnable, 1500);
		}
	}	
	
	// Cancels a command that has not fired yet. A command already started by controlRunnable goes
	// on.
	private void upTouch() {
		controlHandler.removeCallbacks(controlRunnable);
		controlHandler.removeCallbacksAndMessages(controlRunnable);
	}

	// Runs on the main thread once a button has been held for its delay.
	private Runnable controlRunnable = new Runnable() {  
		public void run() {
			startProgress();
			vibe.vibrate(100);
			startRemote();
		}
	}; 
    
    // Any of the filter's actions refreshes the clock. A time or timezone change first rebuilds
    // the calendar through reinit, so the new default zone takes effect.
    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                reinit();
            }
            update();
        }
    };
    
    // Kept in a field because SharedPreferences holds listeners only weakly. It fires for changes
    // to the "status" preferences and copies re_engine2 into "profile". Writing "profile" does not
    // call this listener again, because it is registered on "status" only.
    SharedPreferences.OnSharedPreferenceChangeListener mPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

    	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        	if (prefs.getInt("re_engine2", 0)==1) {
    			SharedPreferences pref = getApplicationContext().getSharedPreferences("profile", Context.MODE_PRIVATE);
    			Editor ed = pref.edit();
    			ed.putInt("re_engine2", 1);
    			ed.apply();
    			if (m_startAni != null)
    				m_startAni.stop();
    		}
    		else {
    			SharedPreferences pref = getApplicationContext().getSharedPreferences("profile", Context.MODE_PRIVATE);
    			Editor ed = pref.edit();
    			ed.putInt("re_engine2", 0);
    			ed.apply();
    			if (m_startAni != null)
    				m_startAni.stop();
    		}
		setStatus();

		}        
    };
    
    // Reads the AM/PM strings of the default locale in lowercase and the date pattern from
    // resources. It chooses the time pattern from the system 24-hour setting.
    private void reinit() {
    	DateFormatSymbols dfs = new DateFormatSymbols();
    	String[] AmPm = dfs.getAmPmStrings();
    	mDateFormat = getResources().getString(R.string.dateformat).toString();

        // am/pm
        if (is24HourMode(this)) {
            mTimeFormat = FORMAT_24_HOURS;
        } else {
            mTimeFormat = FORMAT_12_HOURS;
        }

        mCalendar = Calendar.getInstance();
        mAM = AmPm[0].toLowerCase();
        mPM = AmPm[1].toLowerCase();
    }

    private static boolean is24HourMode(final Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }
    
    // Formats the current time and date. In 12-hour mode, Calendar.AM_PM of 0 selects mAM. For
    // example, 15:07 shows "3:07" with the lowercase PM string. In 24-hour mode the marker is
    // blank.
    private void update() {
        TextView setTime = m_time;
        
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        CharSequence time = DateFormat.format(mTimeFormat, mCalendar);
        CharSequence d = DateFormat.format(mDateFormat, mCalendar);
        setTime.setText(time);
        m_date.setText(d);

        if (!is24HourMode(this)) {
            boolean am = mCalendar.get(Calendar.AM_PM) == 0;
            String s = am ? mAM : mPM;
            m_amPm.setText(s);
        } else {
        	m_amPm.setText("");
        }
    }
    
    // Each call creates a Handler on the calling thread's looper, which stops m_alretAni 30000 ms
    // later. Earlier scheduled stops are not cancelled. Each one stops whichever animation the
    // field refers to when it fires.
    public void panicTimeout() {
    	Handler panichandler = new Handler() {
    		public void handleMessage(Message msg) { 
    			m_alretAni.stop();
    		}        	
    	};
        panichandler.sendEmptyMessageDelayed(0, 30000);
    }
}
