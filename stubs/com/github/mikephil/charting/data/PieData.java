// Stand-in for MPAndroidChart's PieData (the library is not served; its charts are a renderer): the one set a pie shows and how its values are written.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieData
{
	private final PieDataSet mDataSet;
	private IValueFormatter mFormatter;
	private float mValueTextSize = 10f;
	private int mValueTextColor = Color.BLACK;

	public PieData(PieDataSet dataSet)
	{
		mDataSet = dataSet;
	}

	public PieDataSet getDataSet()
	{
		return mDataSet;
	}

	public void setValueFormatter(IValueFormatter formatter)
	{
		mFormatter = formatter;
	}

	public IValueFormatter getValueFormatter()
	{
		return mFormatter;
	}

	public void setValueTextSize(float size)
	{
		mValueTextSize = size;
	}

	public float getValueTextSize()
	{
		return mValueTextSize;
	}

	public void setValueTextColor(int color)
	{
		mValueTextColor = color;
	}

	public int getValueTextColor()
	{
		return mValueTextColor;
	}
}
