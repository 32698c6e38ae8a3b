package com.raltero.magicarmobile.status;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.raltero.magicarmobile.R;

/**
 * The marker over a tapped point of the battery and temperature graphs: the reading with one
 * decimal, and below it the date that the graph attached to the point.
 */
public class MyMarkerView extends MarkerView
{
	private TextView tvContent;

	public MyMarkerView(Context context, int layoutResource)
	{
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight)
	{
		tvContent.setText(String.format("%.1f", e.getY()) + "\n" + e.getData());
		super.refreshContent(e, highlight);
	}
}
