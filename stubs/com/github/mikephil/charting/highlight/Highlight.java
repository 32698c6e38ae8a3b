// Stand-in for MPAndroidChart's Highlight (the library is not served; its charts are a renderer): the value tapped,
// by its x in a line chart and by its slice's index in a pie.
package com.github.mikephil.charting.highlight;

public class Highlight
{
	private final float mX;
	private final int mDataSetIndex;

	public Highlight(float x, int dataSetIndex)
	{
		mX = x;
		mDataSetIndex = dataSetIndex;
	}

	public float getX()
	{
		return mX;
	}

	public int getDataSetIndex()
	{
		return mDataSetIndex;
	}
}
