// Stand-in for MPAndroidChart's MPPointF (the library is not served; its charts are a renderer): a point.
package com.github.mikephil.charting.utils;

public class MPPointF
{
	public final float x, y;

	public MPPointF(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
