/*
 * Works like the light auxAlert popup, but inflates the auxalert_dark layout and sends "prevNum"
 * 101 to mainMenu on confirm. Confirm opens mainMenu from a daemon thread with
 * FLAG_ACTIVITY_CLEAR_TOP. Cancel and back set tabRemote.i to 1 and close through the fading
 * finish(). setAppTheme applies no colours, so the dark layout's own colours are what the user
 * sees.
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

public class auxAlertDark extends fontActivity{
	private Button auxAlert_modify;
	private Button auxAlert_cancel;
	private ViewGroup m_background;
	private TextView m_explain;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		
		// The no-title request has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.auxalert_dark);
		
		auxAlert_modify = (Button)findViewById(R.id.auxAlert_modify);
		auxAlert_cancel = (Button)findViewById(R.id.auxAlert_cancel);
		
		auxAlert_modify.setOnClickListener(mClickListener);
		auxAlert_cancel.setOnClickListener(mClickListener);
		
		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);	
		m_background = (ViewGroup) findViewById(R.id.background);
		m_explain = (TextView) findViewById(R.id.alertsDel_Tv);
	}	

	/**
	 * Each click is matched to a button by comparing it against the stored fields; any other view
	 * is ignored.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener(){
		public void onClick(View v){
			if(v.equals(auxAlert_modify)){
				BackThread backThread = new BackThread();
        		// The daemon thread only runs nextIntent and does not keep the process alive.
        		backThread.setDaemon(true);
        		backThread.start();
			}else if(v.equals(auxAlert_cancel)){
				finish();
				// Sets the static flag shared with tabRemote, as the back path also does.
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
		// 101 marks the dark popup as the caller; the light popup sends 1.
		bun.putInt("prevNum", 101);
		Intent intent = new Intent(auxAlertDark.this, mainMenu.class);
		intent.putExtras(bun);
		// With CLEAR_TOP, a mainMenu already in the task comes to the front and the activities
		// above it, including this one, are finished.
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
		// Overrides the default close transition for every path that calls finish().
		overridePendingTransition(R.anim.fadein, R.anim.hold );
	}
	@Override
	public void onDestroy() {
		Window window = getWindow();
		View decor = window.getDecorView();
		// Hands the decor view tree to RecycleUtil before super.onDestroy().
		RecycleUtil.recursiveRecycle(decor);
		
		super.onDestroy();
	}
	@Override
	public void onResume(){
		super.onResume();
		setAppTheme();
	}
	
	private void setAppTheme() {
		{
		}
	}
}
