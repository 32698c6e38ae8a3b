/*
 * Presents a confirm-or-cancel popup over a transparent window and returns RESULT_OK or
 * RESULT_CANCELED to the caller before finishing. onCreate wires both buttons to one shared
 * listener, loads the "profile" preferences and looks up the background and message views.
 * onResume then recolours those views from the stored "apptheme" value, so a theme change made
 * while the popup was paused is applied when it comes back.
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

public class gpsDel extends fontActivity
{
	private Button alertsDel_modify;
	private Button alertsDel_cancel;

	private ViewGroup m_background;
	private TextView m_explain;
	private SharedPreferences prefs;
	
	/**
	 * There are two independent checks instead of else-if, but a view can match at most one
	 * button, so each click sets exactly one result.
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
		// A fully transparent window background means only the layout's own background view is
		// painted behind the content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(R.layout.gpsdel);
		
		alertsDel_modify	= (Button)findViewById(R.id.alertsDel_modify);
		alertsDel_cancel	= (Button)findViewById(R.id.alertsDel_cancel);
		
		alertsDel_modify.setOnClickListener(mClickListener);
		alertsDel_cancel.setOnClickListener(mClickListener);
		
		// These must be assigned in onCreate, because onResume always runs after it and
		// setAppTheme reads prefs and both views.
		prefs = getSharedPreferences("profile",Activity.MODE_PRIVATE);
		m_background = (ViewGroup)findViewById(R.id.background);
		m_explain	= (TextView)findViewById(R.id.alertsDel_Tv);
	}
	@Override
	public void onDestroy() {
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
		// An apptheme value of 1 gives a black background with white text. Any other value,
		// including the default 0 when the key is unset, gives a white background with black text.
		if(prefs.getInt("apptheme", 0)==1)
		{
			m_background.setBackgroundColor(0xff000000);
			m_explain.setTextColor(0xffffffff);
		}
		else
		{
			m_background.setBackgroundColor(0xffffffff);
			m_explain.setTextColor(0xff000000);
		}
	}
}
