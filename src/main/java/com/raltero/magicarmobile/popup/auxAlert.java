/*
 * Shows a popup with a transparent window and two buttons. Confirm starts a daemon thread that
 * opens mainMenu with "prevNum" 1 and FLAG_ACTIVITY_CLEAR_TOP. Cancel and back close the popup and
 * set the static tabRemote.i to 1; confirm leaves that field alone. Every close goes through the
 * overridden finish(), so each exit gets the fade animation. On each resume, the "apptheme" value
 * in the "profile" preferences picks black or white colours.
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
import com.raltero.magicarmobile.tab.tabRemote;
import com.raltero.magicarmobile.util.RecycleUtil;

public class auxAlert extends fontActivity{
	private Button auxAlert_modify;
	private Button auxAlert_cancel;
	private ViewGroup m_background;
	private TextView m_explain;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		
		// requestWindowFeature must run before setContentView, because Android throws if a window
		// feature is requested after content is set, so these steps must keep this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.auxalert);
		
		auxAlert_modify = (Button)findViewById(R.id.auxAlert_modify);
		auxAlert_cancel = (Button)findViewById(R.id.auxAlert_cancel);
		
		auxAlert_modify.setOnClickListener(mClickListener);
		auxAlert_cancel.setOnClickListener(mClickListener);
		
		// prefs, m_background and m_explain are set here because onResume runs after onCreate and
		// setAppTheme reads all three.
		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);	
		m_background = (ViewGroup) findViewById(R.id.background);
		m_explain = (TextView) findViewById(R.id.alertsDel_Tv);
	}	

	/**
	 * Buttons are told apart by comparing against the fields stored in onCreate; a click from any
	 * other view does nothing.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener(){
		public void onClick(View v){
			if(v.equals(auxAlert_modify)){
				BackThread backThread = new BackThread();
        		// As a daemon the thread does not hold the process open, and it only calls
        		// nextIntent.
        		backThread.setDaemon(true);
        		backThread.start();
			}else if(v.equals(auxAlert_cancel)){
				finish();
				// tabRemote.i is static state shared with the tab screen.
				tabRemote.i = 1;
			}
		}
	};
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
		// This light popup passes "prevNum" 1; the dark variant passes 101 so mainMenu can tell
		// the two callers apart.
		bun.putInt("prevNum", 1);
		Intent intent = new Intent(auxAlert.this, mainMenu.class);
		intent.putExtras(bun);
		// CLEAR_TOP finishes the activities above an existing mainMenu in the task, this popup
		// among them, so confirm needs no explicit finish().
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	@Override
	public void onBackPressed(){
		tabRemote.i = 1;
		finish();
	}
	@Override
	public void finish(){
		super.finish();
		// Called right after super.finish() so that this pair of animations replaces the default
		// exit transition.
		overridePendingTransition(R.anim.fadein, R.anim.hold );
	}
	@Override
	public void onDestroy() {
		Window window = getWindow();
		View decor = window.getDecorView();
		// The whole window view tree is passed to RecycleUtil before the superclass teardown runs,
		// while the views still exist.
		RecycleUtil.recursiveRecycle(decor);
		
		super.onDestroy();
	}
	@Override
	public void onResume(){
		super.onResume();
		setAppTheme();
	}
	
	private void setAppTheme() {
		// A value of 1 gives a black background with white text. Any other value, including the
		// default 0 when the key is unset, gives white with black text.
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
