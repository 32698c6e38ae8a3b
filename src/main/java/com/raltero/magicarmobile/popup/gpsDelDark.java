/*
 * Presents the same confirm-or-cancel popup as gpsDel, using the gpsdel_dark layout. The modify
 * button returns RESULT_OK and the cancel button returns RESULT_CANCELED, then the activity
 * finishes. onCreate wires both buttons to one shared listener and looks up the profile
 * preferences and views. onResume calls setAppTheme, whose body makes no changes, so the colours
 * come only from the layout.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.util.RecycleUtil;

public class gpsDelDark extends fontActivity
{
	private Button alertsDel_modify;
	private Button alertsDel_cancel;

	private ViewGroup m_background;
	private TextView m_explain;
	private SharedPreferences prefs;
	
	/**
	 * Only one branch can match a given view, so a single click never sets two results.
	 */
	OnClickListener mClickListener = new OnClickListener(){
		public void onClick(View v) 
		{
			if(v.equals(alertsDel_modify))
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
			if(v.equals(alertsDel_cancel))
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves the dark layout as the only visible backdrop.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(R.layout.gpsdel_dark);
		
		alertsDel_modify	= (Button)findViewById(R.id.alertsDel_modify);
		alertsDel_cancel	= (Button)findViewById(R.id.alertsDel_cancel);
		
		alertsDel_modify.setOnClickListener(mClickListener);
		alertsDel_cancel.setOnClickListener(mClickListener);
		
		prefs = getSharedPreferences("profile",Activity.MODE_PRIVATE);
		m_background = (ViewGroup)findViewById(R.id.background);
		m_explain	= (TextView)findViewById(R.id.alertsDel_Tv);
	}
	@Override
	public void onDestroy() {
		// The whole decor view tree is passed to RecycleUtil before super.onDestroy runs.
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setAppTheme();
	}
	private void setAppTheme()
	{
		 
	}
}
