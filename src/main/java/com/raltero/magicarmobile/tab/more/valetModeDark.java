/*
 * Dark-styled copy of valetMode: the same inverted switch-to-"config1" binding, demo check and
 * save flow, but with dark switch images, an image back button, and carFuncSettingDark as the
 * screen whose static switch and resume flag it updates. onResume loads the stored flag, the
 * listener tracks the pending "Y" or "N", and Save persists it and returns through the parent tab.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

public class valetModeDark extends fontActivity 
implements View.OnClickListener{

	private SharedPreferences prefs;
	
	private ViewGroup m_background;
	private TextView m_explainTxt;
	private TextView m_explain2Txt;
	private TextView m_saveBtn;
	private TextView m_titleTxt;
	
	/**
	 * Pending "Y" or "N", loaded in onResume and persisted only on Save.
	 */
	private String config1;
	private ImageButton m_backBtn;
	
	private SlideButton sb2_1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.valetmode_dark);
		
		prefs = this.getSharedPreferences("profile", 0);
		
		sb2_1 = (SlideButton)findViewById(R.id.moreNum2_1sb1);              
		sb2_1.setOnCheckChangedListner(mCheckChangedListener);
		
		m_saveBtn = (TextView) findViewById(R.id.saveBtn);
		m_backBtn = (ImageButton) findViewById(R.id.backBtn);
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_explainTxt = (TextView)findViewById(R.id.explainTxt);
		m_explain2Txt = (TextView)findViewById(R.id.explain2Txt);
		
		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		
		
		m_background = (ViewGroup) findViewById(R.id.background);
		
	    setFont();
	}
	
	/**
	 * Only the title, the two explanations and Save get fonts; the image back button has no text.
	 */
	private void setFont(){
		Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface tfLight = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Light.otf");
		Typeface tfTitle = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		
		m_titleTxt.setTypeface(tfTitle);
		m_explainTxt.setTypeface(tfLight);
		m_saveBtn.setTypeface(tfBold);
		m_explain2Txt.setTypeface(tfLight);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		Animation fadein = AnimationUtils.loadAnimation(this, R.anim.fadein2);
		
		prefs = this.getSharedPreferences("profile", 0);
		// Stored true gives "Y", an unchecked switch and switch_on_dark; false or missing gives
		// "N", checked and switch_off_dark.
		if(prefs.getBoolean("config1", false)){
			config1 = "Y";
			sb2_1.setChecked(false);
			sb2_1.setBackgroundResource(R.drawable.switch_on_dark);
		}else{
			config1 = "N";
			sb2_1.setChecked(true);
			sb2_1.setBackgroundResource(R.drawable.switch_off_dark);
		}
		sb2_1.startAnimation(fadein);
		
		setAppTheme();
	}
	
	/**
	 * Checked maps to "N" and unchecked to "Y", matching the inversion in onResume.
	 */
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner(){
		@Override
		public void onCheckChanged(View v, boolean isChecked) {
			if(v.equals(sb2_1)){
				if(isChecked){
					Log.i("moreNum2_1sb1: ", Boolean.toString(true) + config1);
					config1 = "N";
					sb2_1.setBackgroundResource(R.drawable.switch_off_dark);
				}else{
					config1 = "Y";
					Log.i("moreNum2_1sb1: ", Boolean.toString(false) + config1);
					sb2_1.setBackgroundResource(R.drawable.switch_on_dark);
				}
			}
		}
	};
	
	public void onBackPressed(){
		tabMore _TabB_ = (tabMore) getParent();
		_TabB_.onBackPressed();
	}
	
	/**
	 * Runs on every pause, whether or not Save was pressed.
	 */
	public void onPause(){
		super.onPause();
		carFuncSettingDark.resumeInt = 1;
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(m_saveBtn)){
			// A missing "demos" key counts as 1, which opens the demo alert instead of saving.
			if(prefs.getInt("demos", 1) == 1){
				Intent i = new Intent(this, demosAlert.class);
				startActivity(i);
			}else{
				SharedPreferences.Editor e = prefs.edit();  
				
				if(config1.compareTo("Y") == 0){
					e.putBoolean("config1", true);
					// carFuncSettingDark.sb6 is static and must already be set by that screen when
					// Save is pressed.
					carFuncSettingDark.sb6.setChecked(true);
				}else{
					e.putBoolean("config1", false);
					carFuncSettingDark.sb6.setChecked(false);
				}
			
				// Asynchronous write; onBackPressed below does not wait for it.
				e.apply();
				
				onBackPressed();	
			}
		}
		else if(v.equals(m_backBtn)){
			onBackPressed();
		}
		
	}

	private void setAppTheme(){
	
	}
}
