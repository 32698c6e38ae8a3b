/*
 * Lets the user type a distance reading and stores how far it is above the "km" extra, under a key
 * for the current car. onCreate parses "km" into m_km. The confirm handler rejects blank,
 * non-numeric or too-small input and saves entered minus m_km as "saved_distance-" plus the stored
 * car_seq. Cancel closes without writing. setAppTheme applies no colours.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.util.RecycleUtil;

public class editDistancePopupDark extends fontActivity{
	private Button alertsDel_modify;
	private Button alertsDel_cancel;
	private EditText m_distanceEdit;
	private TextView m_explain;
	private ViewGroup m_background;
	private SharedPreferences prefs;
	private String alert_seq;
	private int delete_day;
	private String delete_mode;
	private Intent intent;
	/**
	 * Lower bound parsed from the "km" extra; entries below it are refused with a toast.
	 */
	private int m_km = 0;
	
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.editdistance_popup);
		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);
		alert_seq = getIntent().getStringExtra("alert_seq");
		delete_mode = getIntent().getStringExtra("delete_mode");
		// Defaults to 0 when the "alert_day" extra is missing.
		delete_day = getIntent().getIntExtra("alert_day", 0);
		
		
		alertsDel_modify = (Button)findViewById(R.id.alertsDel_modify);
		alertsDel_cancel = (Button)findViewById(R.id.alertsDel_cancel);
		
		m_distanceEdit = (EditText) findViewById(R.id.distanceEdit);
		
		alertsDel_modify.setOnClickListener(mClickListener);
		alertsDel_cancel.setOnClickListener(mClickListener);
		
		m_background = (ViewGroup) findViewById(R.id.background);
		m_explain = (TextView) findViewById(R.id.alertsDel_Tv);
		
		
		// The "km" extra must be a decimal integer string such as "1200"; anything else makes
		// parseInt throw NumberFormatException.
		m_km = Integer.parseInt(getIntent().getStringExtra("km"));
		Log.d("dbg", "kmkm  "+ m_km);
	
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener(){
		public void onClick(View v){
			if(v.equals(alertsDel_modify)){
				// Blank or whitespace-only input does nothing: no toast appears and the popup
				// stays open.
				if(m_distanceEdit.getText().toString().trim().length() > 0){
					int entered;
					try{
						// Text that is not an integer, or one outside int range such as
						// "3000000000", shows the error toast and returns without saving.
						entered = Integer.parseInt(m_distanceEdit.getText().toString().trim());
					}catch(NumberFormatException e){
						Toast.makeText(editDistancePopupDark.this, getResources().getString(R.string.edit_distance_error), Toast.LENGTH_SHORT).show();
						return;
					}
					// An entry equal to m_km passes this check and stores 0.
					if(entered < m_km)
						Toast.makeText(editDistancePopupDark.this, getResources().getString(R.string.edit_distance_error), Toast.LENGTH_SHORT).show();
					else{
						// Example: m_km 1200 and an entry of 1500 store 300 under
						// "saved_distance-" followed by the car_seq from preferences.
						int value = entered - m_km;
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("saved_distance-" + prefs.getString("car_seq", ""), value);
						editor.apply();
						// The popup closes only after a successful save; error cases leave it open
						// for another try.
						finish();
					}
				}
			}else if(v.equals(alertsDel_cancel)){
				finish();
			}
		}
	};

	@Override
	public void onDestroy() {
		Window window = getWindow();
		View decor = window.getDecorView();
		RecycleUtil.recursiveRecycle(decor);
		
		super.onDestroy();
	}
	@Override
	public void onResume(){
		super.onResume();
		setAppTheme();
	}
	
	private void setAppTheme() {{}}
}
