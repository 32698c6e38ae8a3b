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
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

/**
 * Shows a four-option selector whose choice is stored as the int "option8" in the "profile"
 * preferences, where the stored value equals the slot index 0 to 3. onCreate binds the views,
 * chooses one of two sets of explanation texts from the "menu8" string, and shows the fourth
 * option only for device_code 59 or 60. onResume reselects the saved slot and applies the colour
 * scheme. Radio clicks go through setCheck, and save writes option8 unless demo mode is on.
 */
public class siren extends fontActivity implements OnClickListener{
	
	private TextView				m_titleTxt,m_saveBtn,m_backBtn,m_explainTxt,m_explain2Txt,m_explain3Txt,m_explain4Txt,m_item1,m_item2,m_item3,m_item4;
	private ImageButton				m_radio1Btn,m_radio2Btn,m_radio3Btn,m_radio4Btn;
	private ViewGroup   			m_background;
	private Toast   				m_toast = null;
	
	/**
	 * Slot index to be saved under "option8"; setCheck keeps it equal to the selected button's
	 * index.
	 */
	private int	option8;
	
	private SharedPreferences		prefs;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.siren);
		
		prefs = getSharedPreferences("profile",	0);
		
		m_saveBtn = (TextView)findViewById(R.id.saveBtn);
		m_backBtn = (TextView)findViewById(R.id.backBtn);
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_explainTxt = (TextView)findViewById(R.id.explainTxt);
		m_explain2Txt = (TextView)findViewById(R.id.explainTxt2);
		m_explain3Txt = (TextView)findViewById(R.id.explainTxt3);
		m_explain4Txt = (TextView)findViewById(R.id.explainTxt4);
		m_item1 = (TextView)findViewById(R.id.item1);
		m_item2 = (TextView)findViewById(R.id.item2);
		m_item3 = (TextView)findViewById(R.id.item3);
		m_item4 = (TextView)findViewById(R.id.item4);
		m_radio1Btn = (ImageButton)findViewById(R.id.Radio1Btn);
		m_radio2Btn = (ImageButton)findViewById(R.id.Radio2Btn);
		m_radio3Btn = (ImageButton)findViewById(R.id.Radio3Btn);
		m_radio4Btn = (ImageButton)findViewById(R.id.Radio4Btn);
		
		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_radio1Btn.setOnClickListener(this);
		m_radio2Btn.setOnClickListener(this);
		m_radio3Btn.setOnClickListener(this);
		m_radio4Btn.setOnClickListener(this);
		
		Log.d("pqr","88  "+prefs.getString("menu8",""));
		
		// compareTo gives 0 only for exactly "E"; the empty default or any other string takes the
		// second text set and hides the fourth explanation.
		if(prefs.getString("menu8","").compareTo("E") == 0){
			m_explainTxt.setText(getString(R.string.sirenTxt1));
			m_explain2Txt.setText(getString(R.string.sirenTxt2));
			m_explain3Txt.setText(getString(R.string.sirenTxt3));
			m_explain4Txt.setVisibility(View.VISIBLE);
		}
		else{
			m_explainTxt.setText(getString(R.string.sirenTxt4));
			m_explain2Txt.setText(getString(R.string.sirenTxt5));
			m_explain3Txt.setText(getString(R.string.sirenTxt6));
			m_explain4Txt.setVisibility(View.GONE);
		}
		
		// Device codes 59 and 60 show the fourth row and its button; any other code hides both. An
		// exception here is swallowed, leaving the layout's own visibility.
		try{
			if(prefs.getInt("device_code", 0) == 59 || prefs.getInt("device_code", 0) == 60){
				m_item4.setVisibility(View.VISIBLE);
				m_radio4Btn.setVisibility(View.VISIBLE);
			}
			else{
				m_item4.setVisibility(View.GONE);
				m_radio4Btn.setVisibility(View.GONE);
			}
		}catch(Exception e){
		}
		
		// Bound in onCreate because setAppTheme, run from onResume, colours it.
		m_background = (ViewGroup)findViewById(R.id.background);
		
		/* ### FONT ### */
		setFont();
	}
	
	/**
	 * Must run after the views above are bound; the four explanation texts get the light weight,
	 * the rows the medium one.
	 */
	private void setFont(){
		final Typeface CJKkrRegular = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		final Typeface CJKkrLight = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		final Typeface CJKkrMedium = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Medium.otf");

		m_titleTxt.setTypeface(CJKkrRegular);
		m_backBtn.setTypeface(CJKkrRegular);
		m_explainTxt.setTypeface(CJKkrLight);
		m_saveBtn.setTypeface(CJKkrRegular);
		m_explain2Txt.setTypeface(CJKkrLight);
		m_explain3Txt.setTypeface(CJKkrLight);
		m_explain4Txt.setTypeface(CJKkrLight);
		m_item1.setTypeface(CJKkrMedium);
		m_item2.setTypeface(CJKkrMedium);
		m_item3.setTypeface(CJKkrMedium);
		m_item4.setTypeface(CJKkrMedium);
		/* ### FONT ### */
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Re-read on each resume so a value saved earlier is shown again.
		prefs = getSharedPreferences("profile",	0);
		
		// The stored value is the slot itself. Values outside 0 to 3 select nothing and leave
		// option8 as it was, and a stored 3 still selects the fourth button even where that button
		// is hidden.
		switch(prefs.getInt("option8", 0)){
		case 0:	setCheck(0);
		break;
			
		case 1:	setCheck(1);
		break;
			
		case 2: setCheck(2);
		break;
		
		case 3: setCheck(3);
		break;
		
		}
		
		setAppTheme();
	}
	
	@Override
	public void onBackPressed(){
		((tabMore)getParent()).onBackPressed();
	}

	@Override
	public void onPause(){
		super.onPause();
		// Sets the same carFuncSetting flag that runTime sets when it pauses.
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
				// Saves the selected index asynchronously, then returns through the parent.
				Ed.putInt("option8", option8);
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
	 * Sets option8 to num and selects only the matching button. Any num outside 0 to 3 falls back
	 * to slot 0 through the default branch.
	 */
	private void setCheck(int num){
		Log.d("pqr","num  "+num);
		
		switch(num){
		case 0: 
			option8 = 0; 
			m_radio1Btn.setSelected(true);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(false);
			m_radio4Btn.setSelected(false);
			break;
		case 1: 
			option8 = 1; 
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(true);
			m_radio3Btn.setSelected(false);
			m_radio4Btn.setSelected(false);
			break;
		case 2:  
			option8 = 2; 
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(true);
			m_radio4Btn.setSelected(false);
			break;
		case 3:  
			option8 = 3; 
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
		// apptheme equal to 1 gives the black background with white title and row text; any other
		// value, or a missing key, gives white with black. The explanation texts keep their layout
		// colours.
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
