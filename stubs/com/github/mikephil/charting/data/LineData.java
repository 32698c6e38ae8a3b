// Stand-in for MPAndroidChart's LineData (the library is not served; its charts are a renderer): the one set a line chart shows.
package com.github.mikephil.charting.data;

public class LineData
{
	private final LineDataSet mDataSet;

	public LineData(LineDataSet dataSet)
	{
		mDataSet = dataSet;
	}

	public LineDataSet getDataSet()
	{
		return mDataSet;
	}
}
