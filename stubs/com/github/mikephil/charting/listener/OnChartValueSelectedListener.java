// Stand-in for MPAndroidChart's OnChartValueSelectedListener (the library is not served; its charts are a renderer): told of each tap on a chart.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener
{
	void onValueSelected(Entry e, Highlight h);

	void onNothingSelected();
}
