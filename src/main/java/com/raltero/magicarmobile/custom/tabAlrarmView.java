package com.raltero.magicarmobile.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltero.magicarmobile.R;

public class tabAlrarmView extends fontActivity {
	LayoutInflater inflater = getLayoutInflater();
	View layout;
	TextView alarmTv;
	
	

	/**
	 * Inflates tab2_layout and keeps its alarmNum view. The inflater field is assigned before this
	 * body runs.
	 */
	public tabAlrarmView() {
		layout = inflater.inflate(R.layout.tab2_layout, (ViewGroup)findViewById(R.layout.tab2_layout));
		alarmTv = (TextView)layout.findViewById(R.id.alarmNum);
	}
	
	public void setAlarmTv(String num) {
		alarmTv.setVisibility(View.INVISIBLE);
	}

}
