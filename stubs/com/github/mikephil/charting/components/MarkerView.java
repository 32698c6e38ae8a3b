// Stand-in for MPAndroidChart's MarkerView (the library is not served; its charts are a renderer).
// A layout that a chart draws above the value tapped, kept inside the chart's width.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout
{
	private View mChart;

	public MarkerView(Context context, int layoutResource)
	{
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	public void setChartView(View chart)
	{
		mChart = chart;
	}

	/** Called with the tapped value before drawing; a subclass fills its views, then calls this to size the marker. */
	public void refreshContent(Entry e, Highlight highlight)
	{
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	public void draw(Canvas canvas, float posX, float posY)
	{
		float left = posX - getWidth() / 2f;
		if (mChart != null)
			left = Math.max(0, Math.min(left, mChart.getWidth() - getWidth()));
		canvas.save();
		canvas.translate(left, Math.max(0, posY - getHeight()));
		draw(canvas);
		canvas.restore();
	}
}
