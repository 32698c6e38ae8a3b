/*
 * Dark-layout copy of the car-switch confirmation, using alertsdel_dark. Confirm writes the car
 * extras, and any BLE extras that are present, into the "profile" preferences, broadcasts
 * MYCARCHANGE and returns RESULT_OK. Cancel and back set the static myCarSettingDark.resumeInt to
 * 1 and close. The extras are captured into fields in onCreate and read later by the click
 * handler. setAppTheme applies no colours, so the layout's dark colours remain.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.tab.more.myCarSettingDark;
import com.raltero.magicarmobile.util.RecycleUtil;

public class changeCarDark extends fontActivity{
	private Button alertsDel_modify;
	private Button alertsDel_cancel;
	private TextView alertsDel_Tv;
	private ViewGroup m_background;
	private SharedPreferences prefs;

	/**
	 * These fields hold the extras of the same names, except car_version, which comes from
	 * "car_ver". A missing extra leaves its field null.
	 */
	private String car_seq;	
	private String car_profile;
	private String car_name;
	private String car_version;
	private String ble_mac;
	private String ble_auth;
	private String ble_table;
	private String ble_version;
	/**
	 * Broadcast action sent once the switch is saved; it is the same text the light variant sends.
	 */
	private String UPDATE_FINISHED = "com.raltero.magicarmobile.MYCARCHANGE";
	
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.alertsdel_dark);
		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);
		alertsDel_Tv = (TextView)findViewById(R.id.alertsDel_Tv);
		alertsDel_modify = (Button)findViewById(R.id.alertsDel_modify);
		alertsDel_cancel = (Button)findViewById(R.id.alertsDel_cancel);
		
		alertsDel_modify.setOnClickListener(mClickListener);
		alertsDel_cancel.setOnClickListener(mClickListener);
		
		// The layout's text and button labels are overwritten with these string resources.
		alertsDel_Tv.setText(getResources().getString(R.string.car2));
		car_seq = getIntent().getStringExtra("car_seq");
		car_profile = getIntent().getStringExtra("car_profile");
		car_name = getIntent().getStringExtra("car_name");
		car_version = getIntent().getStringExtra("car_ver");
		ble_mac = getIntent().getStringExtra("ble_mac");
		ble_auth = getIntent().getStringExtra("ble_auth");
		ble_table = getIntent().getStringExtra("ble_table");
		ble_version = getIntent().getStringExtra("ble_version");
		alertsDel_modify.setText(getResources().getString(R.string.confirm));
		alertsDel_cancel.setText(getResources().getString(R.string.cancel));
		
		m_background = (ViewGroup) findViewById(R.id.background);
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener(){
		public void onClick(View v){
			if(v.equals(alertsDel_modify)){
				// The car keys are written even when null, and putString with null removes the
				// key.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("car_name", car_name);
				Log.d("changecar  car_profile", String.valueOf(car_profile));
				editor.putString("car_profile", car_profile);
				Log.d("dbg", "change  car_seq  "+car_seq);
				editor.putString("car_seq", car_seq);
				editor.putString("device_version", car_version);
				editor.apply();
				// Each BLE value is saved only if its extra was given, otherwise the previous
				// car's value stays. The MAC and auth are each also written under a second key.
				if(ble_mac != null){
					editor.putString("ble_mac", ble_mac);
					editor.putString("shkey_setting_serachmac_data", ble_mac);
				}
				if(ble_auth != null){
					editor.putString("ble_auth", ble_auth);
					editor.putString("ble_Authkey", ble_auth);
				}
				if(ble_table != null){
					editor.putString("ble_table", ble_table);
					// Writes the split key table through a separate editor, applied independently
					// of this one.
					saveKeyTable(ble_table);
				}
				if(ble_version != null){
					editor.putString("ble_version", ble_version);
				}
					editor.apply();
				Intent intent = new Intent();
				intent.setAction(UPDATE_FINISHED);
				// Sent after apply(), whose in-memory update is immediate, so listeners reading
				// the preferences get the new values.
				sendBroadcast(intent);
	            setResult(RESULT_OK);
	            finish();	
			}else if(v.equals(alertsDel_cancel)){
				// Static flag for myCarSettingDark; confirm does not touch it.
				myCarSettingDark.resumeInt = 1;
				finish();
			}
		}
	};
	
	@Override
	public void onBackPressed(){
		myCarSettingDark.resumeInt = 1;
		finish();
	}
	@Override
	public void onDestroy() {
		Window window = getWindow();
		View decor = window.getDecorView();
		RecycleUtil.recursiveRecycle(decor);
		
		super.onDestroy();
	}
	@Override
	public void onResume(){
		super.onResume();
		setAppTheme();
	}
	/**
	 * Has no body, so resuming changes no colours.
	 */
	private void setAppTheme() {{}}
	/**
	 * A comma-separated table such as "x,y" becomes ble_keyTable0="x" and ble_keyTable1="y".
	 * Trailing empty pieces are dropped by split, and stale higher indexes stay stored.
	 */
	private void saveKeyTable(String KeyTable){
		String[] temp = KeyTable.split(",");
		
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		for (int i =0; i<temp.length; i++){
			prefsEditor.putString("ble_keyTable"+Integer.toString(i), temp[i]);
		}

		prefsEditor.apply();	
	}
	
	/**
	 * Inserts colons between each pair of the first 12 characters, so "001122334455" becomes
	 * "00:11:22:33:44:55". Anything shorter than 12 characters throws from substring.
	 */
	private void saveMAcAddress(String strAddress){
		SharedPreferences.Editor prefsEditor = prefs.edit();

		String tmpStr = strAddress.substring(0, 2) + ":";
		tmpStr += strAddress.substring(2, 4) + ":";
		tmpStr += strAddress.substring(4, 6) + ":";
		tmpStr += strAddress.substring(6, 8) + ":";
		tmpStr += strAddress.substring(8, 10) + ":";
		tmpStr += strAddress.substring(10, 12);

		
		prefsEditor.putString("shkey_setting_serachmac_data", tmpStr).apply();

	}
}
