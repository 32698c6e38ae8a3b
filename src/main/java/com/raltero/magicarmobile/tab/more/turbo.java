/*
 * Shows up to four choices for the stored option5 setting and writes the chosen one back to
 * preferences. onResume reads device_code and option5 from the "profile" preferences, adjusts
 * which choices and labels appear, and selects the stored choice through setCheck. Taps go through
 * onClick to setCheck, which keeps the option5 field and the selected button in step. Saving
 * writes option5 and returns through the tab parent, unless the demos flag is on. In onCreate,
 * device_code also decides whether the radio4Group row shows (44) and which text the first label
 * gets (60).
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class turbo extends fontActivity implements OnClickListener{

	private ViewGroup m_background,m_truckGroup;
	private TextView m_titleTxt,m_saveBtn,m_backBtn,m_explainTxt,m_item1,m_item2,m_item3,m_item4;
	private ImageButton m_radio1Btn,m_radio2Btn,m_radio3Btn,m_radio4Btn;
	private SharedPreferences prefs;

	private int option5;
	private int progressNum;
	private Toast m_toast = null;
	
	@Override
	 public void onCreate(Bundle savedInstanceState){
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.turbo);
	  
	  prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
	  
	  // 버튼 변수
	  m_saveBtn = (TextView)findViewById(R.id.saveBtn);
	  m_backBtn = (TextView)findViewById(R.id.backBtn);
	  m_radio1Btn = (ImageButton)findViewById(R.id.Radio1Btn);
	  m_radio2Btn = (ImageButton)findViewById(R.id.Radio2Btn);
	  m_radio3Btn = (ImageButton)findViewById(R.id.Radio3Btn);
	  m_radio4Btn = (ImageButton)findViewById(R.id.Radio4Btn);
	  
	  //글씨 변수
	  m_saveBtn = (TextView) findViewById(R.id.saveBtn);
	  m_backBtn = (TextView) findViewById(R.id.backBtn);
	  m_titleTxt = (TextView) findViewById(R.id.titleTxt);
	  m_explainTxt = (TextView) findViewById(R.id.explainTxt);
	  m_item1 = (TextView) findViewById(R.id.item1);
	  m_item2 = (TextView) findViewById(R.id.item2);
	  m_item3 = (TextView) findViewById(R.id.item3);
	  m_item4 = (TextView) findViewById(R.id.item4);
	  
	  m_radio1Btn.setOnClickListener(this);
	  m_radio2Btn.setOnClickListener(this);
	  m_radio3Btn.setOnClickListener(this);
	  m_radio4Btn.setOnClickListener(this);
	  m_saveBtn.setOnClickListener(this);
	  m_backBtn.setOnClickListener(this);

	  m_truckGroup = (ViewGroup) findViewById(R.id.radio4Group);
	  
	  if(prefs.getInt("device_code", 0) == 44 ) {
		  m_truckGroup.setVisibility(View.VISIBLE);
	  }else{
		  m_truckGroup.setVisibility(View.GONE);
	  }
	  
	  if(prefs.getInt("device_code", 0) == 60){
		m_item1.setText(getResources().getString(R.string.sec30));  
	  }else{
		m_item1.setText(getResources().getString(R.string.use1));  
	  }
	  
	  m_background = (ViewGroup)findViewById(R.id.background);
	  setFont();
  }
  private void setFont(){
	  Typeface face = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
	  Typeface face_Light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
	  Typeface face_Medium = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
	  m_titleTxt.setTypeface(face);
	  m_backBtn.setTypeface(face);
	  m_explainTxt.setTypeface(face_Light);
	  m_saveBtn.setTypeface(face);
	  m_item1.setTypeface(face_Medium);
	  m_item2.setTypeface(face_Medium);
	  m_item3.setTypeface(face_Medium);
	  m_item4.setTypeface(face_Medium);
  }
	@Override
	public void onResume(){
		super.onResume();
		// Preferences are read again on every resume, so changes made elsewhere to device_code,
		// option5 or apptheme show up on return.
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
			// With device_code 20 only the first two choices stay visible, and only stored values
			// 0 and 1 are restored. Any other stored value leaves option5 and the selection as
			// they were.
			if(prefs.getInt("device_code", 0) == 20 ) {
				m_item2.setText(getResources().getString(R.string.use2));
				m_item3.setVisibility(View.INVISIBLE);
				m_item4.setVisibility(View.INVISIBLE);
				m_radio3Btn.setVisibility(View.INVISIBLE);
				m_radio4Btn.setVisibility(View.INVISIBLE);
				switch(prefs.getInt("option5", 0)) {
				case 0:
					option5 = 0;
					setCheck(0);
				break;
				case 1:
					option5 = 1;
					setCheck(1);
				break;
				}
			}else{
				m_item2.setText(getResources().getString(R.string.min2));
				m_item3.setVisibility(View.VISIBLE);
				m_item4.setVisibility(View.VISIBLE);
				m_radio3Btn.setVisibility(View.VISIBLE);
				m_radio4Btn.setVisibility(View.VISIBLE);
				// Otherwise all four choices show, and stored values 0 to 3 are restored.
				switch(prefs.getInt("option5", 0)) {
				case 0:
				option5 = 0;
				setCheck(0);
				break;
				case 1:
				option5 = 1;
				setCheck(1);
				break;
				case 2:
				option5 = 2;
				setCheck(2);
				break;
				case 3:
				option5 = 3;
					// For device_code 60 a stored 3 is shown as the first choice, and setCheck(0)
					// resets option5 to 0, so saving without a tap writes 0 over 3.
					if(prefs.getInt("device_code", 0) == 60) {
						setCheck(0);   
					}else{
						setCheck(3);
					}	
				break;
				}
			}
			
			if(prefs.getInt("device_code", 0) == 44 ) {
			  m_truckGroup.setVisibility(View.VISIBLE);
			}else{
			  m_truckGroup.setVisibility(View.GONE);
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
		// Sets the static resumeInt of carFuncSetting on every pause.
		carFuncSetting.resumeInt=1;
	}

	@Override
	public void onClick(View v) {
		 // demos defaults to 1, so only an explicitly different value lets save write option5. The
		 // write uses apply, which stores it in the background, and then the screen is left.
		 if(v.equals(m_saveBtn)){
			if(prefs.getInt("demos", 1) == 1) {
				startActivity(new Intent(this, demosAlert.class));
			}else{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt( "option5", option5 );
			editor.apply();
		 	onBackPressed();
			}
		 }else if(v.equals( m_backBtn)){
		 	onBackPressed();
		}else if(v.equals( m_radio1Btn)){
			setCheck(0);
		}else if(v.equals( m_radio2Btn)){
			setCheck(1);
		}else if(v.equals( m_radio3Btn)){
			setCheck(2);
		}else if(v.equals( m_radio4Btn)){
			setCheck(3);
		}
	}
		
	/**
	 * Sets option5 to num and selects only the matching button; a num outside 0 to 3 is treated as
	 * 0 through the recursive call.
	 */
	private void setCheck(int num){
		Log.d("ljh", "num  "+num);
		switch(num){
		case 0:
		option5 = 0;
		m_radio1Btn.setSelected(true);
		m_radio2Btn.setSelected(false);
		m_radio3Btn.setSelected(false);
		m_radio4Btn.setSelected(false);
		break;
		case 1:
		option5 = 1;
		m_radio1Btn.setSelected(false);
		m_radio2Btn.setSelected(true);
		m_radio3Btn.setSelected(false);
		m_radio4Btn.setSelected(false);
		break;
		case 2:
		option5 = 2;
		m_radio1Btn.setSelected(false);
		m_radio2Btn.setSelected(false);
		m_radio3Btn.setSelected(true);
		m_radio4Btn.setSelected(false);
		break;
		case 3:
		option5 = 3;
		m_radio1Btn.setSelected(false);
		m_radio2Btn.setSelected(false);
		m_radio3Btn.setSelected(false);
		m_radio4Btn.setSelected(true);
		break;
		default :
			setCheck(0);
		break;
		}
	}
	
 /**
  * apptheme 1 gives white text on black, and any other value gives black on white; since onResume
  * calls this, a theme change applies on return.
  */
 private void setAppTheme(){
  if(prefs.getInt("apptheme", 0) == 1) {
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
