package com.raltero.magicarmobile.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltero.magicarmobile.R;

public class tabAlrarmView extends fontActivity {
	LayoutInflater inflater;
	View layout;
	TextView alarmTv;
	
	

	/**
	 * Inflates tab2_layout and keeps its alarmNum view. This happens on first use, once the
	 * window is attached.
	 */
	public tabAlrarmView() {
	}

	private void initLayout() {
		if (layout == null) {
			inflater = getLayoutInflater();
			layout = inflater.inflate(R.layout.tab2_layout, (ViewGroup) null);
			alarmTv = (TextView)layout.findViewById(R.id.alarmNum);
		}
	}
	
	public void setAlarmTv(String num) {
		initLayout();
		alarmTv.setVisibility(View.INVISIBLE);
	}

}
