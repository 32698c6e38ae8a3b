/*
 * Edits one Y/N preference, option3, with a single slide switch whose checked state is the reverse
 * of the value: checked means "N". onResume loads the stored value into both the switch and the
 * option3 field. The check listener keeps that field and the switch background in step. The save
 * button writes the field to the "profile" preferences, mirrors it onto carFuncSetting's static
 * sb3 switch and returns through the parent tab.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

public class driveRock extends fontActivity implements OnClickListener {
	private SlideButton sb1_3;
	private TextView m_titleTxt,m_saveBtn,m_backBtn,m_explainTxt,m_explain2Txt,m_item1;
	/**
	 * Pending value, "Y" or "N". It is null until the first onResume, which always sets it, so
	 * onClick can compare it safely afterwards.
	 */
	private String option3;
	private SharedPreferences prefs;
	private ViewGroup m_background;
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.driverock);
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		sb1_3 = (SlideButton)findViewById(R.id.moreNum1_3sb1);
		sb1_3.setOnCheckChangedListner(mCheckChangedListener);
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_saveBtn = (TextView)findViewById(R.id.saveBtn);
		m_backBtn =(TextView)findViewById(R.id.backBtn);
		m_explainTxt = (TextView)findViewById(R.id.explainTxt);
		m_explain2Txt = (TextView)findViewById(R.id.explainTxt2);
		m_item1 = (TextView)findViewById(R.id.item1);
		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_background = (ViewGroup)findViewById(R.id.background);
		setFont();
    }
    
	/**
	 * Changes only the pending option3 and the drawable; nothing is written to preferences until
	 * save. Events from any other view are ignored.
	 */
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
		@Override
		public void onCheckChanged(View v, boolean checked) {
			if(v.equals(sb1_3)) {
				if(checked == true) {
					option3="N";
					sb1_3.setBackgroundResource(R.drawable.switch_off);
				}else{
					option3="Y";
					sb1_3.setBackgroundResource(R.drawable.switch_on);
				}
			}else{
				return;
			}
		}
	};
	private void setFont(){
		Typeface typeFace0= Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface typeFace1= Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface typeFace2= Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
		m_titleTxt.setTypeface(typeFace0);
		m_backBtn.setTypeface(typeFace0);
		m_explainTxt.setTypeface(typeFace1);
		m_saveBtn.setTypeface(typeFace0);
		m_explain2Txt.setTypeface(typeFace1);
		m_item1.setTypeface(typeFace2);
	}
	 @Override
    public void onResume() {
        super.onResume();
        Animation anim = AnimationUtils.loadAnimation( this, R.anim.fadein2 );
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        // Only an exact "Y" turns the option on. A missing key reads as "" and, like any other
        // value, loads as "N" with the switch checked.
        if(prefs.getString("option3","").compareTo("Y")==0){
	        sb1_3.setChecked(false);
	        option3="Y";
	        sb1_3.setBackgroundResource(R.drawable.switch_on);
        }else{
        	option3="N";
	        sb1_3.setChecked(true);
	        sb1_3.setBackgroundResource(R.drawable.switch_off);
        }
        // The fade-in runs on every resume, not only the first.
        sb1_3.startAnimation( anim );
        setAppTheme();
    }
	 /**
	  * An apptheme of 1 selects the dark colours and any other value the light ones. Because this
	  * runs from onResume, a theme change shows on return.
	  */
	 private void setAppTheme(){
		if(prefs.getInt("apptheme", 0)==1){
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			m_item1.setTextColor(Color.WHITE);
		}else{
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			m_item1.setTextColor(Color.BLACK);
		}
	}
	/**
	 * Back navigation is delegated to the hosting tabMore, so the cast requires that parent.
	 */
	@Override
    public void onBackPressed () {
    	((tabMore)this.getParent()).onBackPressed ();
    }
	@Override
	public void onPause() {
		super.onPause();
		carFuncSetting.resumeInt =1;
	}

	@Override
	public void onClick(View v) {
		if(v.equals(m_saveBtn)){
			// When demos is 1, or the key is absent, only demosAlert is shown and nothing is
			// saved.
			if(prefs.getInt("demos", 1)==1){
				startActivity( new Intent( this, demosAlert.class ) );
			}else{
				Editor prefsPrivateEditor = prefs.edit();
				if(option3.compareTo("Y")==0){
					prefsPrivateEditor.putString("option3", "Y");
					// carFuncSetting.sb3 is set checked for "Y", the opposite polarity from sb1_3
					// on this screen.
					carFuncSetting.sb3.setChecked(true);
				}else{
					prefsPrivateEditor.putString("option3", "N");
					carFuncSetting.sb3.setChecked(false);
				}
				// apply writes to disk asynchronously, but the in-memory preferences already hold
				// the new value when onBackPressed runs.
				prefsPrivateEditor.apply();
				onBackPressed ();
			}
		}else if(v.equals(m_backBtn)){
			onBackPressed ();
		}
		
	}
	
}
