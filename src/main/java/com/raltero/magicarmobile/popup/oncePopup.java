/*
 * Shows a fixed notice dialog that can appear over the lock screen and wake the display, with its
 * later check box hidden. setLayout binds the views and sets the text, setListener sends both
 * buttons to onClick, which stores once_popup=true and then finishes, so either button marks the
 * notice as seen. onResume colors it from the apptheme preference.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltero.magicarmobile.R;

public class oncePopup extends Activity implements View.OnClickListener {
	private TextView notificationAlertTv;
	private Button m_notificationAlert_cancel, m_notificationAlert_confirm;
	private CheckBox m_laterCheck;
	private ViewGroup m_background;	

	private SharedPreferences prefs;		
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().addFlags(
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	  	); 		
        setContentView(R.layout.notice_popup);
        prefs = getSharedPreferences("profile", MODE_PRIVATE);
        // setLayout must run before setListener and before the setAppTheme call in onResume, which
        // both use the views it binds.
        setLayout();
        setListener();
    }

    private void setLayout() {
		m_notificationAlert_cancel = (Button)findViewById(R.id.notificationAlert_cancel);
		m_notificationAlert_confirm = (Button)findViewById(R.id.notificationAlert_confirm);		
		m_laterCheck = (CheckBox)findViewById(R.id.laterCheck);
		// The check box stays bound while hidden because setAppTheme still sets its text color.
		m_laterCheck.setVisibility(View.GONE);
		notificationAlertTv = (TextView)findViewById(R.id.notificationAlertTv);	
		notificationAlertTv.setText("2019년 4월1일부터 명의 변경은 약정기간내(개통후 24개월이내) 1회에 한하며, 중고개통은 단말기당 1회만 가능합니다.");				
		
		m_background = (ViewGroup)findViewById(R.id.background);	
    }
	
	private void setListener() {
		m_notificationAlert_cancel.setOnClickListener(this);
		m_notificationAlert_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Writes the flag before the button test, so both buttons record the notice the same way.
		checkLater();
		
		if (v.equals(m_notificationAlert_confirm)) {
			finish();
		} else if (v.equals(m_notificationAlert_cancel)) {
			finish();
		}
	}

	private void checkLater() {
		SharedPreferences.Editor editor;
		editor = prefs.edit();
		editor.putBoolean("once_popup", true);
		// apply stores once_popup in the profile preferences without waiting for the disk write.
		editor.apply();
	}
	
	@Override
	public void onResume(){
		super.onResume();

		setAppTheme();
	}	

	@SuppressWarnings("deprecation")
	private void setAppTheme(){
		int appTheme = 0;
		appTheme = prefs.getInt("apptheme", 0);
		
		// apptheme 1 gives a black background with white text; any other value, including the
		// default 0, gives a white background with black notice text.
		if(appTheme == 1){
			m_background.setBackgroundColor(Color.BLACK);
			notificationAlertTv.setTextColor(Color.WHITE);
			m_laterCheck.setTextColor(Color.WHITE);
		}else{
			m_background.setBackgroundColor(Color.WHITE);
			notificationAlertTv.setTextColor(Color.BLACK);
			m_laterCheck.setTextColor(Color.WHITE);
		}		
	}	
}
