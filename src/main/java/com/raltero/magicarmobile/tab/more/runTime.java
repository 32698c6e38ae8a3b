/*
 * Shows a settings screen with four radio-style image buttons that choose a time value, stored as
 * the int "option6" in the "profile" SharedPreferences. onCreate binds the views and fonts.
 * onResume relabels the four rows and reselects the saved value. Clicks go through onClick to
 * setCheck, which updates the field option6 and the selection state, and the save button writes
 * that field back. The same slot maps to different stored values depending on whether device_code
 * is 44, and onResume and setCheck keep those two mappings inverse to each other.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

public class runTime extends fontActivity implements OnClickListener{
	
	private TextView				m_titleTxt,m_saveBtn,m_backBtn,m_explainTxt,m_item1,m_item2,m_item3,m_item4;
	private ImageButton				m_radio1Btn,m_radio2Btn,m_radio3Btn,m_radio4Btn;
	private ViewGroup   			m_background;
	
	/**
	 * Value written under "option6" on save; only setCheck assigns it, so it is 3, 5, 10 or 25
	 * once a slot is chosen and stays 0 until then.
	 */
	private int	option6;
	
	private SharedPreferences		prefs;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.runtime);
		
		// Loaded here because setCheck reads device_code through prefs and onClick writes through
		// it; onResume reloads the same file.
		prefs = getSharedPreferences("profile",	0);
		
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_saveBtn = (TextView)findViewById(R.id.saveBtn);
		m_backBtn = (TextView)findViewById(R.id.backBtn);
		m_explainTxt = (TextView)findViewById(R.id.explainTxt);
		m_radio1Btn = (ImageButton)findViewById(R.id.Radio1Btn);
		m_radio2Btn = (ImageButton)findViewById(R.id.Radio2Btn);
		m_radio3Btn = (ImageButton)findViewById(R.id.Radio3Btn);
		m_radio4Btn = (ImageButton)findViewById(R.id.Radio4Btn);
		m_item1 = (TextView)findViewById(R.id.item1);
		m_item2 = (TextView)findViewById(R.id.item2);
		m_item3 = (TextView)findViewById(R.id.item3);
		m_item4 = (TextView)findViewById(R.id.item4);
		
		// All six clickable views share this activity as listener, and onClick tells them apart by
		// comparing the clicked view with each field.
		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this); 
		m_radio1Btn.setOnClickListener(this);
		m_radio2Btn.setOnClickListener(this);
		m_radio3Btn.setOnClickListener(this);
		m_radio4Btn.setOnClickListener(this);
		
		m_background = (ViewGroup)findViewById(R.id.background);
		
		/* ### FONT ### */
		setFont();
	}
	
	/**
	 * Creates three typefaces from bundled assets each time it runs; it must follow the
	 * findViewById calls above or the fields are still null.
	 */
	private void setFont(){
		final Typeface CJKkrRegular = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		final Typeface CJKkrLight = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		final Typeface CJKkrMedium = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
		
		m_titleTxt.setTypeface(CJKkrRegular);
		m_backBtn.setTypeface(CJKkrRegular);
		m_saveBtn.setTypeface(CJKkrRegular); 
		m_explainTxt.setTypeface(CJKkrLight); 
		m_item1.setTypeface(CJKkrMedium);
		m_item2.setTypeface(CJKkrMedium);
		m_item3.setTypeface(CJKkrMedium);
		m_item4.setTypeface(CJKkrMedium);
		/* ### FONT ### */
	}
	
	/**
	 * Row labels used when device_code is anything other than 44, including the 0 returned when
	 * the key is missing.
	 */
	public void setOptionDefault(){
		m_item1.setText(getResources().getString(R.string.min4));
		m_item2.setText(getResources().getString(R.string.min5));
		m_item3.setText(getResources().getString(R.string.min6));
		m_item4.setText(getResources().getString(R.string.min8));
	}
	
	/**
	 * Row labels used when device_code is 44; onResume picks this or setOptionDefault before
	 * restoring the selection.
	 */
	public void setOptionTruck(){
		m_item1.setText(getResources().getString(R.string.min6));
		m_item2.setText(getResources().getString(R.string.min7));
		m_item3.setText(getResources().getString(R.string.min9));
		m_item4.setText(getResources().getString(R.string.min10));
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Re-read on every resume so a value saved while this screen was away shows when it
		// returns.
		prefs = getSharedPreferences("profile", 0);
		if(prefs.getInt("device_code", 0) == 44)
			setOptionTruck();
		else
			setOptionDefault();
		
		// Maps the stored value back to a slot, the inverse of setCheck: 10 selects slot 2
		// normally but slot 1 when device_code is 44. Any other stored value, including the 0
		// returned when the key is absent, selects no button and leaves the field option6 as it
		// was.
		switch(prefs.getInt("option6", 0)){
		case 3:	setCheck(0);
		break;
			
		case 5:	if(prefs.getInt("device_code", 0) == 44)
					setCheck(3);
				else
					setCheck(1);
		break;
			
		case 10: if(prefs.getInt("device_code", 0) == 44)
					setCheck(1);
				else
					setCheck(2);
		break;
			
		case 25: if(prefs.getInt("device_code", 0) == 44)
					setCheck(2);
				else
					setCheck(3);
		break;
		}
		
		// Runs last, after labels and selection, so the colours read from apptheme apply to the
		// rows already set.
		setAppTheme();
	}
	
	@Override
	public void onBackPressed(){
		((tabMore)getParent()).onBackPressed();
	}

	@Override
	public void onPause(){
		super.onPause();
		// Sets carFuncSetting's static resumeInt to 1 on every pause of this screen.
		carFuncSetting.resumeInt=1;
	}

	@Override
	public void onClick(View v) {
		Editor Ed;
		
		if(v.equals(m_saveBtn)){
			
			/* ### DEMOS MODE ### */
			if(prefs.getInt("demos", 1) == 1){
		    	Intent intent = new Intent(this, demosAlert.class);
		    	startActivity(intent);
			}
			else{
			
				Ed = prefs.edit();
				// Writes the in-memory choice; apply saves asynchronously, and the screen then
				// leaves through the parent's back handling.
				Ed.putInt("option6", option6);
				Ed.apply();
				
				onBackPressed();
			}
		}else if(v.equals(m_backBtn)){
			onBackPressed();
		}else if(v.equals(m_radio1Btn)){
			setCheck(0);
		}else if(v.equals(m_radio2Btn)){
			setCheck(1);
		}else if(v.equals(m_radio3Btn)){
			setCheck(2);
		}else if(v.equals(m_radio4Btn)){
			setCheck(3);
		}
	}

	/**
	 * Selects exactly one of the four buttons and sets option6 for that slot. Without device_code
	 * 44, slots 0 to 3 give 3, 5, 10, 25; with 44 they give 3, 10, 25, 5. Any num outside 0 to 3
	 * falls back to slot 0 through the default branch.
	 */
	private void setCheck(int num){
		Log.d("pqr","num  "+num);
		
		switch(num){
		case 0: 
			option6 = 3; 
			m_radio1Btn.setSelected(true);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(false);
			m_radio4Btn.setSelected(false);
			break;
		case 1: 
			if(prefs.getInt("device_code", 0) == 44)
				option6 = 10;
			else
				option6 = 5; 
			
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(true);
			m_radio3Btn.setSelected(false);
			m_radio4Btn.setSelected(false);
			break;
		case 2: 
			if(prefs.getInt("device_code", 0) == 44)
				option6 = 25;
			else
				option6 = 10; 
			
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(true);
			m_radio4Btn.setSelected(false);
			break;
		case 3: 
			if(prefs.getInt("device_code", 0) == 44)
				option6 = 5;
			else
				option6 = 25; 
			
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(false);
			m_radio4Btn.setSelected(true);
			break;
		default: 
			setCheck(0);
			break;
		}
	}

	private void setAppTheme(){
		
    	// Only apptheme equal to 1 gives the black background with white text; 0, a missing key or
    	// any other value give the white one. The explanation text and the save and back buttons
    	// keep their layout colours.
    	Boolean checkSelected = false;
    	
    	if(prefs.getInt("apptheme", 0) == 1)
    		checkSelected = true;
    	else
    		checkSelected = false;
    	
    	if(checkSelected){
    		m_background.setBackgroundColor(Color.BLACK);

    		m_titleTxt.setTextColor(Color.WHITE);
    		m_item1.setTextColor(Color.WHITE);
    		m_item2.setTextColor(Color.WHITE);
    		m_item3.setTextColor(Color.WHITE);
    		m_item4.setTextColor(Color.WHITE);
    	}else{
    		m_background.setBackgroundColor(Color.WHITE);

    		m_titleTxt.setTextColor(Color.BLACK);
    		m_item1.setTextColor(Color.BLACK);
    		m_item2.setTextColor(Color.BLACK);
    		m_item3.setTextColor(Color.BLACK);
    		m_item4.setTextColor(Color.BLACK);
    	}
	}
}
