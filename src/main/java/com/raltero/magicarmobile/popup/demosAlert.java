/*
 * Shows a two-button popup. The first button opens notificationAlert with a fixed message and
 * closes; the second only closes. When the default locale is not exactly ko_KR, the first button's
 * label becomes "Service center". Every close goes through the overridden finish(), which adds the
 * fade animation. nextIntent, run by BackThread, opens mainMenu with "prevNum" 1 and CLEAR_TOP. On
 * resume, "apptheme" picks black or white colours.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.util.RecycleUtil;

import java.util.Locale;

public class demosAlert extends fontActivity{
	private Button demosAlert_modify;
	private Button demosAlert_cancel;
	private ViewGroup m_background;
	private TextView m_explain;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.demosalert);
		
		demosAlert_modify = (Button)findViewById(R.id.demosAlert_modify);
		demosAlert_cancel = (Button)findViewById(R.id.demosAlert_cancel);
		
		demosAlert_modify.setOnClickListener(mClickListener);
		demosAlert_cancel.setOnClickListener(mClickListener);
		
		Locale lc = getResources().getConfiguration().locale;
		// The comparison is on the full locale string, so "en_US", or "ko" with no country, gets
		// the English label. That label is set in code rather than taken from a string resource.
		if(!Locale.getDefault().toString().equals("ko_KR")){
			demosAlert_modify.setText("Service center");
		}
		
		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);	
		m_background = (ViewGroup) findViewById(R.id.background);
		m_explain = (TextView) findViewById(R.id.demoTxt);
	}	

	View.OnClickListener mClickListener = new View.OnClickListener(){
		public void onClick(View v){
			if(v.equals(demosAlert_modify)){
				// The notification popup is started before this one finishes, so it opens as this
				// popup fades out.
				popupAS();
				finish();
			}else if(v.equals(demosAlert_cancel)){
				finish();
			}
		}
	};
	/**
	 * Runs nextIntent on its own thread once started.
	 */
	class BackThread extends Thread{
    	public BackThread(){
    	}
    	@Override
    	public void run(){
    		nextIntent();
    	}
    }
	public void nextIntent(){
		Bundle bun = new Bundle();
		// With CLEAR_TOP, an existing mainMenu is brought forward and the activities above it are
		// finished.
		bun.putInt("prevNum", 1);
		Intent intent = new Intent(demosAlert.this, mainMenu.class);
		intent.putExtras(bun);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	@Override
	public void onBackPressed(){
		finish();
	}
	@Override
	public void finish(){
		super.finish();
		// Applied after every finish() call, including the one in onBackPressed.
		overridePendingTransition(R.anim.fadein, R.anim.hold );
	}
	@Override
	public void onDestroy() {
		Window window = getWindow();
		View decor = window.getDecorView();
		RecycleUtil.recursiveRecycle(decor);
		
		super.onDestroy();
	}
	
	private void popupAS(){
		Intent intent = new Intent(getApplicationContext(), notificationAlert.class);
		intent.putExtra("msg", "전국 어디에서나\n0000-0000");
		// "acs_type" is sent as the string "-1" and "alert_div" as the int -1, so the receiver
		// must read them with getStringExtra and getIntExtra respectively.
		intent.putExtra("acs_type", "-1");
		intent.putExtra("alert_div", -1);
		startActivity(intent);
	}
	@Override
	public void onResume(){
		super.onResume();
		setAppTheme();
	}
	
	private void setAppTheme() {
		// A value of 1 gives a black background with white text; any other value, including the
		// unset default 0, gives white with black text.
		if( prefs.getInt("apptheme", 0) == 1 )
		{
			m_background.setBackgroundColor(Color.BLACK);
			m_explain.setTextColor(Color.WHITE);
		}
		else
		{
			m_background.setBackgroundColor(Color.WHITE);
			m_explain.setTextColor(Color.BLACK);
		}
	}
}
