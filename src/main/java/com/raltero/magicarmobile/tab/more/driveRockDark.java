/*
 * Edits the option3 Y/N preference on the dark layout with one slide switch whose checked state
 * means "N". The switch is loaded from the "profile" preferences in onResume and written back on
 * save. It uses the dark switch drawables and an ImageButton for back. The saved value is mirrored
 * onto carFuncSettingDark's static sb3 switch and resumeInt flag rather than carFuncSetting's.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class driveRockDark extends fontActivity implements OnClickListener {
	private SlideButton sb1_3;
	private TextView m_titleTxt,m_saveBtn,m_explainTxt,m_explain2Txt;
	private ImageButton m_backBtn;
	/**
	 * Pending "Y" or "N". It is null until the first onResume, which always assigns it before any
	 * save click can read it.
	 */
	private String option3;
	private SharedPreferences prefs;
	private ViewGroup m_background;
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.driverock_dark);
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		sb1_3 = (SlideButton)findViewById(R.id.moreNum1_3sb1);
		sb1_3.setOnCheckChangedListner(mCheckChangedListener);
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_saveBtn = (TextView)findViewById(R.id.saveBtn);
		m_backBtn =(ImageButton)findViewById(R.id.backBtn);
		m_explainTxt = (TextView)findViewById(R.id.explainTxt);
		m_explain2Txt = (TextView)findViewById(R.id.explainTxt2);
		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_background = (ViewGroup)findViewById(R.id.background);
		setFont();
    }
    
	/**
	 * Tracks the pending value and the dark drawable only, and ignores events from other views.
	 * Preferences change only on save.
	 */
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
		@Override
		public void onCheckChanged(View v, boolean checked) {
			if(v.equals(sb1_3)) {
				if(checked == true) {
					option3="N";
					sb1_3.setBackgroundResource(R.drawable.switch_off_dark);
				}else{
					option3="Y";
					sb1_3.setBackgroundResource(R.drawable.switch_on_dark);
				}
			}else{
				return;
			}
		}
	};
	private void setFont(){
		Typeface typeFace0= Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface typeFace1= Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
		Typeface typeFace3= Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		// The title takes the Bold face. The back control is an ImageButton, so it gets no
		// typeface.
		m_titleTxt.setTypeface(typeFace3);
		m_explainTxt.setTypeface(typeFace1);
		m_saveBtn.setTypeface(typeFace0);
		m_explain2Txt.setTypeface(typeFace1);
	}
	 @Override
    public void onResume() {
        super.onResume();
        Animation anim = AnimationUtils.loadAnimation( this, R.anim.fadein2 );
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        // Only an exact "Y" loads as on with the switch unchecked. A missing key or any other
        // value loads as "N" with the switch checked.
        if(prefs.getString("option3","").compareTo("Y")==0){
	        sb1_3.setChecked(false);
	        option3="Y";
	        sb1_3.setBackgroundResource(R.drawable.switch_on_dark);
        }else{
        	option3="N";
	        sb1_3.setChecked(true);
	        sb1_3.setBackgroundResource(R.drawable.switch_off_dark);
        }
        sb1_3.startAnimation( anim );
        setAppTheme();
    }
	 private void setAppTheme(){
	}
	/**
	 * Hands back navigation to the parent, which must be a tabMore for the cast to succeed.
	 */
	@Override
    public void onBackPressed () {
    	((tabMore)this.getParent()).onBackPressed ();
    }
	@Override
	public void onPause() {
		super.onPause();
		carFuncSettingDark.resumeInt =1;
	}

	@Override
	public void onClick(View v) {
		if(v.equals(m_saveBtn)){
			// A demos value of 1, the default when unset, only opens demosAlert and saves nothing.
			if(prefs.getInt("demos", 1)==1){
				startActivity( new Intent( this, demosAlert.class ) );
			}else{
				Editor prefsPrivateEditor = prefs.edit();
				if(option3.compareTo("Y")==0){
					prefsPrivateEditor.putString("option3", "Y");
					// The mirrored carFuncSettingDark.sb3 is checked for "Y", the reverse of this
					// screen's switch.
					carFuncSettingDark.sb3.setChecked(true);
				}else{
					prefsPrivateEditor.putString("option3", "N");
					carFuncSettingDark.sb3.setChecked(false);
				}
				// apply updates the in-memory preferences at once and writes to disk in the
				// background before the screen returns.
				prefsPrivateEditor.apply();
				onBackPressed ();
			}
		}else if(v.equals(m_backBtn)){
			onBackPressed ();
		}
		
	}
	
}
