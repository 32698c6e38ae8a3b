/*
 * Shows a popup for a pushed alert that can appear over the lock screen and wake the display.
 * onCreate reads the msg, alert_div, acs_type and time_engine extras, may reset stored settings,
 * then picks button labels and a tone for the alert_div value. setSound vibrates and plays one of
 * four preloaded SoundPool tones chosen by a stored preference. Unless alert_div is -1, a handler
 * message taps a button after 5 s; onClick runs the alert_div-specific confirm action, stops the
 * tone and finishes. A POPUP_FINISHED broadcast also closes the popup, and onDestroy unregisters
 * the receiver, drops pending messages and releases the pool.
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
import com.raltero.magicarmobile.tab.tabPremiumAlerts;
import com.raltero.magicarmobile.tab.tabRemote;
import com.raltero.magicarmobile.util.RecycleUtil;

public class notificationAlertDark extends Activity implements View.OnClickListener {

	private TextView notificationAlertTv;
	private View mDivider;
	private Button notificationAlert_confirm, notificationAlert_cancel;
	/**
	 * Intent extra alert_div, 0 if absent; it chooses the buttons, the sound preference key,
	 * whether the auto-close timer runs and what confirm does.
	 */
	private int alert_div;
	/**
	 * acs_type falls back to 0 when its extra is missing or not numeric; time_engine is parsed
	 * only for acs_type 14 or 17 and otherwise stays 0.
	 */
	private	int acs_type, time_engine;
	/**
	 * Sound ids returned by SoundPool.load for the four bundled tones; setSound maps preference
	 * values 1, 2, 3 and any other nonzero value onto them.
	 */
	int ddok1, ddok2, ddok3, ddok4;   
	Vibrator vibe;
	private ViewGroup m_background;	

	private SharedPreferences prefs;

	/**
	 * Action of the broadcast that closes this popup from elsewhere, see initBroadcast.
	 */
	private String POPUP_FINISHED = "com.raltero.magicarmobile.POPUP";
	private BroadcastReceiver m_clIntentReceiver;

	SoundPool pool;
	/**
	 * Stream id of the last tone started in setSound; both buttons stop it before finishing.
	 */
	int streamId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("dev" ,"notificationAlert  onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Lets the popup show over the lock screen and turn the display on; the alert_div -1 case
		// below clears these flags again.
		getWindow().addFlags(
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	  	);		
		setContentView(R.layout.notificationalert_dark);
		// Registered here and unregistered in onDestroy, so a POPUP_FINISHED broadcast can close
		// the popup for as long as it exists.
		initBroadcast();

		// Pool with room for one stream at a time; loading is asynchronous, which is why setSound
		// retries play until it succeeds.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0); 
        ddok1 = pool.load(this, R.raw.alert_tone, 1); 
        ddok2 = pool.load(this, R.raw.badge_tone, 1);	
        ddok3 = pool.load(this, R.raw.carchirp_one, 1);
        ddok4 = pool.load(this, R.raw.carchirp_two, 1);		

		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		
		notificationAlertTv = (TextView)findViewById(R.id.notificationAlertTv);
		notificationAlert_confirm = (Button)findViewById(R.id.notificationAlert_confirm);
		notificationAlert_cancel = (Button)findViewById(R.id.notificationAlert_cancel);
		mDivider = (View)findViewById(R.id.divider);
		alert_div = getIntent().getIntExtra("alert_div", 0);

		m_background = (ViewGroup)findViewById(R.id.background);	

		Log.d("dev", "noti  " + getIntent().getStringExtra("msg"));

		if (getIntent().getStringExtra("msg") != null) {
			notificationAlertTv.setText(getIntent().getStringExtra("msg"));
			// A message with this prefix also resets update_time to 0 in the profile preferences.
			if (getIntent().getStringExtra("msg").startsWith("펌웨어")) {
				SharedPreferences.Editor editor;
				editor = prefs.edit();
				editor.putLong("update_time", 0);
				editor.apply();
			}
		}
		
		try {
		// Integer.parseInt throws on a null or non-numeric extra, so the catch maps both cases to
		// acs_type 0.
		acs_type = Integer.parseInt(getIntent().getStringExtra("acs_type")); 
		}
		catch (Exception e) {
		e.printStackTrace();
		
		acs_type = 0;
		}		

		Log.d("dev", "notificationAlert acs_type:   " + getIntent().getStringExtra("acs_type"));

		Log.d("dev", "notificationAlert time_engine:   " + getIntent().getStringExtra("time_engine"));

		// Only these two acs_type values carry an engine time; a failed parse leaves time_engine
		// at its default 0.
		if (acs_type == 14 || acs_type == 17) {
			try {
				time_engine = Integer.parseInt(getIntent().getStringExtra("time_engine"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// alert_div 99 with acs_type 0 clears the stored web password, BLE auth key and the 14
		// entries ble_keyTable0 to ble_keyTable13, turns off connect_setting and autodoor_enable,
		// sets changedPass, then broadcasts ACTION_PUSH_LOGOUT. The switch below has no case 99,
		// so this popup then takes the default layout.
		if (acs_type == 0 && alert_div == 99) {
			SharedPreferences.Editor editor;
			editor = prefs.edit();
			editor.putString("web_pass","");
			editor.putBoolean("changedPass", true);
			editor.putBoolean("connect_setting", false);
			editor.putBoolean("autodoor_enable", false);
			editor.putString("ble_Authkey", "");

			for(int index=0; index<14; index++){ 
				editor.putString("ble_keyTable"+Integer.toString(index), "");  
			}
			editor.apply();

	        Intent popUpEvent = new Intent("com.raltero.magicarmobile.ACTION_PUSH_LOGOUT");
	      
	        sendBroadcast(popUpEvent);			
			}
		
		notificationAlert_confirm.setOnClickListener(this);
		notificationAlert_cancel.setOnClickListener(this);
		
		// alert_div 1 and 2 show both buttons and play the tone stored in sound1 or sound2
		// (default 1); 3 and unlisted values show only confirm with sound3 or sound4 (default 2);
		// 5 shows both buttons with no sound; -1 is a call popup. Example: alert_div 2 with no
		// sound2 stored calls setSound(1), which plays ddok1.
		switch (alert_div) {
		case 1:
			mDivider.setVisibility(View.VISIBLE);
			notificationAlert_confirm.setText(getResources().getString(R.string.confirm));
			notificationAlert_cancel.setText(getResources().getString(R.string.close2));
			setSound(prefs.getInt("sound1", 1));
			Log.i("sound1: ", Integer.toString(prefs.getInt("sound1", 1)));
			break;
		case 2:
			mDivider.setVisibility(View.VISIBLE);
			notificationAlert_confirm.setText(getResources().getString(R.string.confirm));
			notificationAlert_cancel.setText(getResources().getString(R.string.close2));
			setSound(prefs.getInt("sound2", 1));
			break;
		case 3:
			mDivider.setVisibility(View.GONE);
			notificationAlert_confirm.setText(getResources().getString(R.string.confirm));
			notificationAlert_cancel.setVisibility(View.GONE);
			setSound(prefs.getInt("sound3", 2)); 
			break;
		case 5:
			mDivider.setVisibility(View.VISIBLE);
			notificationAlert_confirm.setText(getResources().getString(R.string.confirm));
			notificationAlert_cancel.setText(getResources().getString(R.string.close2));
			break;			
		case -1:
			mDivider.setVisibility(View.VISIBLE);
			// The call popup neither wakes the screen nor shows over the lock screen.
			getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			);		
			notificationAlert_confirm.setText(getResources().getString(R.string.call));
			notificationAlert_cancel.setText(getResources().getString(R.string.close2));
			break;						
		default:
			mDivider.setVisibility(View.GONE);
			notificationAlert_confirm.setText(getResources().getString(R.string.confirm));
			notificationAlert_cancel.setVisibility(View.GONE);
			setSound(prefs.getInt("sound4", 2));
		}
		
		// Auto-dismiss after 5 seconds unless this is the call popup
		if (alert_div != -1) {		
			// Clears any pending timer before posting, so only one auto-close is queued.
			mHandler.removeMessages(FINISH_POPUP);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_POPUP), 5000);
		}

	}

	/**
	 * Message code of the auto-close timer.
	 */
	private final int FINISH_POPUP = -1;
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Taps cancel if it is visible, otherwise confirm, so a timeout runs the same onClick
			// path; for alert_div 3 and unlisted values that means the confirm action runs without
			// the user touching anything.
			if(msg.what == FINISH_POPUP) {
				mHandler.removeMessages(FINISH_POPUP);
				if(notificationAlert_cancel.isShown()){
					notificationAlert_cancel.performClick();
				}else
					notificationAlert_confirm.performClick();
				notificationAlertDark.this.finish();
			}
		}
	};	

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("dev", "onNewIntent");
    }
	
	/**
	 * b selects the tone: 0 gives only the vibration, 1 to 3 map to ddok1 to ddok3, any other
	 * value to ddok4. When option2_5 is false (default true) the method only vibrates for 500 ms.
	 */
	public void setSound(int b) {

		if (prefs.getBoolean("option2_5", true)) {
			Log.i("alert_div // sound: ", "a: " + alert_div + " b " + b);
			int sndId = 0;

			vibe.vibrate(500);				
			try {
				pool.stop(ddok1);
				pool.stop(ddok2);
			}	catch (Exception e) {
				e.printStackTrace();
			}	
				
			if (prefs.getBoolean("option2_5", true)) {
				if (b != 0)
				{
					switch (b) {
					case 1: 
						sndId = ddok1;
						break;
		
					case 2: 
						sndId = ddok2;
						break;
					
					case 3: 
						sndId = ddok3;
						break;	
						
					default:
						sndId = ddok4;					
					}				
											
					int loopCnt = 0;
					
					// Retry until the sound has finished loading
					while ((streamId = pool.play(sndId, 1, 1, 1, 0, 1)) == 0) {
						if (loopCnt < 1000) {
							loopCnt++;
							SystemClock.sleep(10);
						}
						else {
							break;
						}
					}
				}
			}			
		}
		else {
			vibe.vibrate(500);	
		}

	}	

	@Override
	public void onClick(View v) {
		// Cancels the timer so a manual tap is not followed by a second, timed click.
		mHandler.removeMessages(FINISH_POPUP);
		if (v.equals(notificationAlert_confirm)) {
			switch (alert_div) {
			case 1:
				tabPremiumAlerts.resumeInt = 0;
				
				Bundle extras1 = new Bundle();						
				extras1.putInt("prevNum", 4); 
				
				// With config4 set, confirm opens the password screen (request code 100) instead
				// of the main menu.
				if (prefs.getBoolean("config4", false)) {	
					Intent i1 = new Intent(this, inputPass.class);
					i1.putExtra("noti", true);
					startActivityForResult(i1, 100);
					overridePendingTransition(R.anim.fadein,R.anim.hold);
				}
				else {
					Bundle extras = new Bundle();						
					extras.putInt("prevNum", 4); 
					
					// Opens mainMenu as a launcher-style entry in a new task, passing prevNum 4 in
					// the extras.
					Intent i = new Intent(this, mainMenu.class);
					i.setAction(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtras(extras);				
					startActivity(i);		
				}				
				break;
			case 2:
				tabPremiumAlerts.resumeInt = 0;
				
				Bundle extras = new Bundle();						
				extras.putInt("prevNum", 4); 
				
				Intent i = new Intent(this, mainMenu.class);
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtras(extras);				
				startActivity(i);		
				break;				
			case 3:
				break;	
			case 5:
				break;	
			case -1:
				// ACTION_DIAL only fills the dialer with the fixed service number; the user still
				// places the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1500-0000")));
				finish();
				break;
			default:
				SharedPreferences.Editor editor;
				editor = prefs.edit();
				// acs_type 14 and 17 both store startPush 14 plus time_engine under option66, 16
				// and 18 store their own value, and any other acs_type leaves startPush unchanged.
				if (acs_type == 14 || acs_type == 17) {
					editor.putInt("startPush", 14);				
					editor.putInt("option66", time_engine);
					Log.i("time_engine int: ", " a" + time_engine);
				}
				else if (acs_type == 16) {
					editor.putInt("startPush", 16);
				}
				else if (acs_type == 18) {
					editor.putInt("startPush", 18);
				}
				editor.apply();
				Log.i("prefs time_engine: ", " a" + prefs.getInt("option66", 0));
				// tabRemote.i is reset to 0, or set to 2 for acs_type 90 and 91.
				tabRemote.i = 0;

				if (acs_type == 90 || acs_type == 91) {
					tabRemote.i = 2;	
				}
				
				break;
			}	
			
			// The catch keeps a failed stop from preventing finish.
			try {
				pool.stop(streamId);
			}	catch (Exception e) {
				e.printStackTrace();
			}				
			
			finish();
			
		} else if (v.equals(notificationAlert_cancel)) {
			try {
				pool.stop(streamId);
			}	catch (Exception e) {
				e.printStackTrace();
			}
		
			finish();
		}
	}	

	/**
	 * Back is ignored, so the popup closes only through its buttons, the timer or the
	 * POPUP_FINISHED broadcast.
	 */
	@Override
	public void onBackPressed(){
		
	}

	@Override
	public void onDestroy() {
		closeBroadcast();		
		// Drops a pending auto-close so the handler does not tap views of a destroyed activity.
		mHandler.removeMessages(FINISH_POPUP);
		// Frees the loaded sounds; the pool is not used after this.
		pool.release();
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());	
		super.onDestroy();
	}
	
	// Closes this popup when the POPUP_FINISHED broadcast arrives
	private void initBroadcast(){
		// Unregisters any earlier receiver before creating a new one, so at most one is
		// registered.
		if( m_clIntentReceiver != null ){
			closeBroadcast();
			m_clIntentReceiver = null;
		}
		
		m_clIntentReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				final String action = intent.getAction();
				if(action.equals(POPUP_FINISHED)) {
					finish();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(POPUP_FINISHED);
		registerReceiver(m_clIntentReceiver, intentFilter);
	}
	
	private void closeBroadcast(){
		if( m_clIntentReceiver != null ){
			unregisterReceiver(m_clIntentReceiver);
			m_clIntentReceiver = null;
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		setAppTheme();
	}	

	private void setAppTheme(){
	}	
}
