/*
 * Shows a pushed alert as a full-window popup that can wake the screen and appear over the lock
 * screen. It reads the message and alert kind from the launching Intent and picks a sound and
 * vibration from the "profile" SharedPreferences. The confirm and cancel buttons either open
 * another screen or write preferences, then close the popup. Unless the kind is -1, mHandler
 * closes it after 5 seconds by clicking a button itself. A POPUP broadcast also closes it, and
 * onDestroy unregisters the receiver and releases the SoundPool.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.inputPass;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.tab.tabAlerts;
import com.raltero.magicarmobile.tab.tabRemote;
import com.raltero.magicarmobile.util.RecycleUtil;

public class notificationAlert extends Activity implements View.OnClickListener {

	private TextView notificationAlertTv;
	private Button notificationAlert_confirm;
	private Button notificationAlert_cancel;
	/**
	 * Kind of alert from the "alert_div" extra, 0 when absent; -1 means a plain notice with a call
	 * button, no sound and no auto-close, 1 to 5 pick a set button layout and sound key, and any
	 * other value takes the default branch.
	 */
	private int alert_div;
	
	/**
	 * Registered in initBroadcast from onCreate and unregistered in onDestroy, so it lives exactly
	 * as long as the popup.
	 */
	private BroadcastReceiver m_clIntentReceiver;
	private String POPUP_FINISHED = "com.raltero.magicarmobile.POPUP";

	/*************************** SOUND ***************************/
	int ddok1;
	int ddok2;
	int ddok3;
	int ddok4;
	SoundPool pool;
	/**
	 * Stream returned by the last pool.play; it is stopped before a new sound starts and whenever
	 * a button closes the popup.
	 */
	int streamId;
	Vibrator vibe;
	/*************************************************************/

	// SharedPreferences   
	private SharedPreferences prefs;
	/**
	 * Parsed from a String extra; falls back to 0 when the extra is missing or not a number.
	 */
	private int acs_type;
	/**
	 * Read only for acs_type 14 or 17; otherwise it stays 0 and is stored as "option66" on
	 * confirm.
	 */
	private int time_engine;
	private ViewGroup m_background;
	
	
    /**
     * Message code for the delayed auto-close sent to mHandler.
     */
    private final int FINISH_POPUP = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("dbg", "notificationAlert  onCreate");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Lets the popup wake the device and show above the keyguard; the else branch below clears
		// both flags again for alert_div -1.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); // 잠금화면 깨우기         
		setContentView(R.layout.notificationalert);

		initBroadcast();
		/*************************** SOUND ***************************/
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		ddok1 = pool.load(this, R.raw.alert_tone, 1);
		ddok2 = pool.load(this, R.raw.badge_tone, 1);
		ddok3 = pool.load(this, R.raw.carchirp_one, 1);
		ddok4 = pool.load(this, R.raw.carchirp_two, 1);
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		/************************************************************/
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

		notificationAlertTv = (TextView) findViewById(R.id.notificationAlertTv);
		notificationAlert_confirm = (Button) findViewById(R.id.notificationAlert_confirm);
		notificationAlert_cancel = (Button) findViewById(R.id.notificationAlert_cancel);

		alert_div = getIntent().getIntExtra("alert_div", 0); // 알림종류

		m_background = (ViewGroup) findViewById(R.id.background);

		Log.d("dbg", "noti  " + getIntent().getStringExtra("msg"));
		if(getIntent().getStringExtra("msg") != null) {
			notificationAlertTv.setText(getIntent().getStringExtra("msg"));
			// A message starting with the firmware word resets "update_time" to 0.
			if(getIntent().getStringExtra("msg").startsWith("펌웨어")) { // 펌웨어 알림이면 update_time 초기화
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("update_time", 0L);
				editor.apply();
			}
		}

		try {
			// A missing extra makes parseInt throw a NumberFormatException, which is caught here.
			acs_type = Integer.parseInt(getIntent().getStringExtra("acs_type"));
		} catch(Exception e) {
			e.printStackTrace();
			acs_type = 0;
		}
			
		Log.d("dbg", "notificationAlert acs_type:   " + getIntent().getStringExtra("acs_type"));
		Log.d("dbg", "notificationAlert time_engine:   " + getIntent().getStringExtra("time_engine"));
		if(acs_type == 14 || acs_type == 17) {
			try {
				time_engine = Integer.parseInt(getIntent().getStringExtra("time_engine"));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Car share ended: clears the saved password, turns off QR/NFC and BLE, wipes the BLE key
		// and its table, then broadcasts a logout; alert_div 99 then takes the switch's default
		// branch.
		if(acs_type == 0 && alert_div == 99) {
			// 카쉐어 만료
			SharedPreferences.Editor editor = prefs.edit();
			
			// 비밀번호 초기화
			editor.putString("web_pass", "");
			editor.putBoolean("changedPass", true);
			
			// BLE와 QR/NFC 모두 사용중지
			editor.putBoolean("connect_setting", false); // QR/NFC
			editor.putBoolean("autodoor_enable", false); // BLE
			// BLE 설정 초기화
			editor.putString("ble_Authkey", "");
			// Writes empty strings to keys "ble_keyTable0" through "ble_keyTable13".
			for (int index = 0; index < 14; ++index) {
				editor.putString("ble_keyTable" + Integer.toString(index), "");
			}
							
			editor.apply();
			
			// 카쉐어 종료 브로드캐스트
			sendBroadcast(new Intent("com.raltero.magicarmobile.ACTION_PUSH_LOGOUT"));	
		} 
				
		notificationAlert_confirm.setOnClickListener(this);
		notificationAlert_cancel.setOnClickListener(this);
		
		// confirm/cancel 텍스트 설정하기
		if(alert_div != -1) {
			// Sound keys default to 1 for sound1 and sound2 and to 2 for sound3 and sound4; case 5
			// calls no setSound, so it neither vibrates nor plays.
			switch (alert_div) {
			case 1: // 1:1문의
				notificationAlert_confirm.setText(getResources().getString(R.string.confirm));
				notificationAlert_cancel.setText(getResources().getString(R.string.close2));
				setSound(prefs.getInt("sound1", 1));
				Log.i("sound1: ", "" + Integer.toString(prefs.getInt("sound1", 1)));
				break;

			case 2: // 키오스크
				notificationAlert_confirm.setText(getResources().getString(R.string.confirm));
				notificationAlert_cancel.setText(getResources().getString(R.string.close2));
				setSound(prefs.getInt("sound2", 1));
				break;

			case 3: // 쿠폰사용요청
				notificationAlert_confirm.setBackgroundResource(R.drawable.gradi_vertical);
				notificationAlert_confirm.setText(getResources().getString(R.string.confirm));
				notificationAlert_cancel.setVisibility(View.GONE);
				setSound(prefs.getInt("sound3", 2));
				break;

			case 4: // 정비작업
				notificationAlert_confirm.setBackgroundResource(R.drawable.gradi_vertical);
				notificationAlert_confirm.setText(getResources().getString(R.string.confirm));
				notificationAlert_cancel.setVisibility(View.GONE);
				setSound(prefs.getInt("sound4", 2));
				break;

				
			
			case 5: // 차량상태
				notificationAlert_confirm.setText(getResources().getString(R.string.confirm));
				notificationAlert_cancel.setText(getResources().getString(R.string.close2));
				break;

			default:
				notificationAlert_confirm.setBackgroundResource(R.drawable.gradi_vertical);
				notificationAlert_confirm.setText(getResources().getString(R.string.confirm));
				notificationAlert_cancel.setVisibility(View.GONE);
				// Covers 0, 99 and any unknown kind with a confirm-only layout and the sound4
				// choice.
				setSound(prefs.getInt("sound4", 2));
			}
		} else {
			// 알림 타입일 때
			// 잠금화면 깨우기 flag 지움
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			notificationAlert_confirm.setText(getResources().getString(R.string.call));
			notificationAlert_cancel.setText(getResources().getString(R.string.close2));
		}
		
		
		// The handler clicks a button itself, so after 5000 ms the popup behaves as if the user
		// had chosen.
		if(alert_div != -1) { // 알림은 자동으로 안닫기
			// 5000ms 후에 알람 종료되도록 하기 (5초)
	        mHandler.removeMessages(FINISH_POPUP);
	        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_POPUP), 5 * 1000);
		}
	
	} // end onCreate()
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("dbg", "onNewIntent");
	}	
	

    /**
     * Vibrates 500 ms in every case, then plays a sample only when "option2_5" is on and x is not
     * 0; x 1, 2 and 3 map to ddok1 to ddok3, and any other nonzero value, e.g. 7, maps to ddok4.
     */
    public void setSound(int x) { // 사운드 결정
    	if (prefs.getBoolean("option2_5", true)) { // 알림설정
			Log.i("alert_div // sound: ", "a: "+alert_div + " b " +x);
			
			vibe.vibrate(500);
			try {
				// Stops any stream still playing so a new alert does not overlap it.
				pool.stop(streamId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			int resID;
	        if(prefs.getBoolean("option2_5",true)&& x != 0) {
	        	switch (x) {
	        	case 1:
	        		resID = ddok1;
	        		break;
	        		
	        	case 2:
	        		resID = ddok2;
	        		break;
	        		
	        	case 3:
	        		resID = ddok3;
	        		break;
				default:
					resID = ddok4;
					break;
	        	
	        	}
	        	    	
	        	// 사운드 로딩이 끝날 때까지 재생 재시도 (최대 1000회)
	        	int n = 0;
	            // play returns 0 while the sample is still loading, so this retries every 10 ms up
	            // to 1000 times (about 10 seconds), blocking the calling thread, which is the UI
	            // thread when called from onCreate.
	            while ((streamId = pool.play(resID, (float) 1, (float) 1, 1, 0, 1)) == 0 
	            		&& n < 1000) {
	                n++;
	                SystemClock.sleep(10);
	            }
	        }
		} else { // 무음
			vibe.vibrate(500);
		}
    }
    
    
	@Override
	public void onClick(View v) {
	
        // Drops the pending auto-close so it cannot fire a second click after the user has already
        // chosen.
        mHandler.removeMessages(FINISH_POPUP);
		if (v.equals(notificationAlert_confirm)) {
			if(alert_div != -1) {
				switch (alert_div) {
				case 1: // 1:1문의
					tabAlerts.resumeInt = 0;
					new Bundle().putInt("prevNum", 4);
					// With "config4" on, inputPass opens first with the "noti" extra and request
					// code 100; otherwise mainMenu starts in a new task with prevNum 4.
					if(prefs.getBoolean("config4", false)) {
						Intent intent = new Intent(this, inputPass.class ); 
					    intent.putExtra("noti",true); 
						startActivityForResult(intent,100);
				    	overridePendingTransition(R.anim.fadein, R.anim.hold);
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("prevNum", 4);
						Intent intent = new Intent(this, mainMenu.class);
				    	intent.setAction(Intent.ACTION_MAIN);
				    	/*****************************************/
				    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
				    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	/*****************************************/
				    	intent.putExtras(bundle);
						startActivity(intent);
					}
					break;

				case 2:	// 키오스크
					tabAlerts.resumeInt = 0;
					Bundle bundle = new Bundle();
					bundle.putInt("prevNum", 4);
					Intent intent = new Intent(this, mainMenu.class);
			    	intent.setAction(Intent.ACTION_MAIN);
			    	/*****************************************/
			    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
			    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	/*****************************************/
			    	intent.putExtras(bundle);
					startActivity(intent);
					break;

				case 3: // 쿠폰사용요청
				case 5: // 차량상태
					break;

				// acs_type 14 or 17 stores startPush 14 plus time_engine as "option66", and 16 and
				// 18 store their own value; other types write no startPush but still reset
				// tabRemote.i.
				default:
					SharedPreferences.Editor editor = prefs.edit();
					if(acs_type == 14 || acs_type == 17) {
						editor.putInt("startPush", 14); // Lock & Unlock
						editor.putInt("option66", time_engine);
						Log.i("time_engine int: ", " a"+time_engine);
					} else if(acs_type == 16) {
						editor.putInt("startPush", 16); // 작업예정
					} else if(acs_type == 18) {
						editor.putInt("startPush", 18);	// 예약정비(금일)
					}

					editor.apply();
					Log.i("prefs time_engine: ", " a"+prefs.getInt("option66",0));
					tabRemote.i = 0;
					// tabRemote.i is 2 for acs_type 90 or 91 and 0 for all others.
					if(acs_type == 90 || acs_type == 91) {
						tabRemote.i = 2;
					}
				}
			} else { // 전화걸기
				// alert_div -1 opens the dialer with the number already filled in instead of
				// running an alert action.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-0000")));
				finish();
			}
			try {
				pool.stop(streamId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();	
			
			
		} else if (v.equals(notificationAlert_cancel)) {
			try {
				pool.stop(streamId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver and removes the pending auto-close before releasing the pool,
		// so neither can reach a destroyed popup.
		closeBroadcast();
		mHandler.removeMessages(FINISH_POPUP);
		pool.release();
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}
	
	private void initBroadcast() {
		// Unregisters any earlier receiver so two are never registered at once.
		if (m_clIntentReceiver != null) {
			closeBroadcast();
			m_clIntentReceiver = null;
		}

		m_clIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any sender of the POPUP action closes this popup from outside.
				if (intent.getAction().equals(POPUP_FINISHED))
					finish();
			}
		};

		IntentFilter clIntentFilter = new IntentFilter();
		clIntentFilter.addAction(POPUP_FINISHED);
		registerReceiver(m_clIntentReceiver, clIntentFilter);
	}

	private void closeBroadcast() {
		if (m_clIntentReceiver != null) {
			unregisterReceiver(m_clIntentReceiver);
			m_clIntentReceiver = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume so a theme change takes effect when the user comes back.
		setAppTheme();
	}
	
    private void setAppTheme() {
		// "apptheme" 1 gives a dark background with white text; any other value gives the light
		// theme.
		if(prefs.getInt("apptheme", 0) == 1) { // 어둡게
			m_background.setBackgroundColor(Color.BLACK);
			notificationAlertTv.setTextColor(Color.WHITE);
		} else {
			m_background.setBackgroundColor(Color.WHITE);
			notificationAlertTv.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Back is ignored, so the popup closes only through a button, the timer or the broadcast.
	 */
	@Override
	public void onBackPressed() { // 아무 작업도 수행하지 않습니다
		
	}
	 
	/**
	 * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
	 * that builds the Activity.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_POPUP:
                    mHandler.removeMessages(FINISH_POPUP);
                    
                    // When cancel is visible (kinds 1, 2 and 5) the timer only stops the sound;
                    // otherwise it runs the confirm action, which for the default kind writes the
                    // startPush preferences.
                    if(notificationAlert_cancel.isShown()) 
                    	notificationAlert_cancel.performClick();
                    else 
                    	notificationAlert_confirm.performClick();
                    
                    // Closes the popup even if the simulated click did not.
                    finish();
                    break;

                default:
                    break;
            }
        }
    };   

}
