/*
 * Shows a schedule dialog with modify and cancel buttons and reports the choice through the static
 * smartSchedule.resumeInt: 2 for modify, 1 for cancel. Back is not overridden, so leaving that way
 * finishes without writing resumeInt. onResume colors the background and explanation text from the
 * apptheme preference.
 */
package com.raltero.magicarmobile.popup;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.tab.more.smartSchedule;
import com.raltero.magicarmobile.util.RecycleUtil;

public class scheduleAlert extends fontActivity {	
	private Button scheduleAlert_modify, scheduleAlert_cancel;
	private TextView m_explain;
	private ViewGroup m_background;

	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.schedulealert);		
		scheduleAlert_modify = (Button) findViewById(R.id.scheduleAlert_modify);
		scheduleAlert_cancel = (Button) findViewById(R.id.scheduleAlert_cancel);
		scheduleAlert_modify.setOnClickListener(mClickListener);
		scheduleAlert_cancel.setOnClickListener(mClickListener);
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		m_background = (ViewGroup)findViewById(R.id.background);		
		// Explanation text view, recolored by setAppTheme.
		m_explain = (TextView) findViewById(R.id.alertsDel_Tv);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(scheduleAlert_modify)) {	
				// finish only schedules teardown, so the assignment after it still runs before
				// this listener returns.
				finish();
				smartSchedule.resumeInt = 2;
			} else if (v.equals(scheduleAlert_cancel)) {
				finish();
				smartSchedule.resumeInt = 1;
			}
		}
	};

	@Override
	public void onDestroy() {
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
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
		// default 0, gives white with black text.
		if(appTheme == 1){
			m_background.setBackgroundColor(Color.BLACK);
			m_explain.setTextColor(Color.WHITE);
		}else{
			m_background.setBackgroundColor(Color.WHITE);
			m_explain.setTextColor(Color.BLACK);
		}		
	}
}
