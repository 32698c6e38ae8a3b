/*
 * Offers the same time-value choice as runTime but inflates the runtime_dark layout, with an image
 * back button and a bold title. It reads and writes the same "option6" key in the "profile"
 * preferences with the same slot-to-value mapping keyed on device_code 44, so both screens show
 * the same stored choice. onResume relabels rows and restores the selection, radio clicks go
 * through setCheck, and save writes the field unless demo mode is on. setAppTheme has an empty
 * body here, so colours come only from the layout.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

public class runTimeDark extends fontActivity implements OnClickListener{
	
	private TextView				m_titleTxt,m_saveBtn,m_explainTxt,m_item1,m_item2,m_item3,m_item4;
	private ImageButton				m_backBtn,m_radio1Btn,m_radio2Btn,m_radio3Btn,m_radio4Btn;
	private ViewGroup   			m_background;
	
	/**
	 * Holds the value saved under "option6"; set only by setCheck, so it stays 0 until a slot is
	 * chosen.
	 */
	private int	option6;
	
	private SharedPreferences		prefs;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.runtime_dark);
		
		// Needed before any click, since setCheck reads device_code and onClick writes through
		// prefs.
		prefs = getSharedPreferences("profile",	0);
		
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_saveBtn = (TextView)findViewById(R.id.saveBtn);
		// The back control is an ImageButton in this layout, which is why setFont gives it no
		// typeface.
		m_backBtn = (ImageButton)findViewById(R.id.backBtn);
		m_explainTxt = (TextView)findViewById(R.id.explainTxt);
		m_radio1Btn = (ImageButton)findViewById(R.id.Radio1Btn);
		m_radio2Btn = (ImageButton)findViewById(R.id.Radio2Btn);
		m_radio3Btn = (ImageButton)findViewById(R.id.Radio3Btn);
		m_radio4Btn = (ImageButton)findViewById(R.id.Radio4Btn);
		m_item1 = (TextView)findViewById(R.id.item1);
		m_item2 = (TextView)findViewById(R.id.item2);
		m_item3 = (TextView)findViewById(R.id.item3);
		m_item4 = (TextView)findViewById(R.id.item4);
		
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
	 * Loads four typefaces, one more than runTime, for the bold title; it depends on the views
	 * bound in onCreate.
	 */
	private void setFont(){
		final Typeface CJKkrRegular = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		final Typeface CJKkrLight = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		final Typeface CJKkrMedium = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
		final Typeface CJKkrBold = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		
		m_titleTxt.setTypeface(CJKkrBold);
		m_saveBtn.setTypeface(CJKkrRegular); 
		m_explainTxt.setTypeface(CJKkrLight); 
		m_item1.setTypeface(CJKkrMedium);
		m_item2.setTypeface(CJKkrMedium);
		m_item3.setTypeface(CJKkrMedium);
		m_item4.setTypeface(CJKkrMedium);
		/* ### FONT ### */
	}
	
	/**
	 * Labels for any device_code other than 44.
	 */
	public void setOptionDefault(){
		m_item1.setText(getResources().getString(R.string.min4));
		m_item2.setText(getResources().getString(R.string.min5));
		m_item3.setText(getResources().getString(R.string.min6));
		m_item4.setText(getResources().getString(R.string.min8));
	}
	
	/**
	 * Labels for device_code 44, chosen by onResume before the saved selection is restored.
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
		
		// Reloaded on each resume so a value saved from the other variant of this screen is picked
		// up.
		prefs = getSharedPreferences("profile", 0);
		if(prefs.getInt("device_code", 0) == 44)
			setOptionTruck();
		else
			setOptionDefault();
		
		// Stored value to slot: 3 is slot 0; 5, 10 and 25 go to slots 1, 2, 3 normally and to
		// slots 3, 1, 2 when device_code is 44. Other values, including an absent key, select
		// nothing and leave option6 unchanged.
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
		
		// Called for symmetry with runTime; its body is empty, so nothing changes here.
		setAppTheme();
	}
	
	@Override
	public void onBackPressed(){
		((tabMore)getParent()).onBackPressed();
	}

	@Override
	public void onPause(){
		super.onPause();
		// Sets carFuncSettingDark's static resumeInt to 1 rather than carFuncSetting's.
		carFuncSettingDark.resumeInt=1;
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
				// Persists the chosen value asynchronously with apply, then leaves through the
				// parent.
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
	 * Marks one button selected and sets option6 from the slot: 3, 5, 10, 25 normally, or 3, 10,
	 * 25, 5 when device_code is 44. Values outside 0 to 3 recurse once into slot 0.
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
	}
}
