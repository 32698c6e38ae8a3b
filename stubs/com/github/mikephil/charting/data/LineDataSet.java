// Stand-in for MPAndroidChart's LineDataSet (the library is not served; its charts are a renderer).
// It keeps its entries and what the plain drawing uses (line colour and width, dots); the label shows only in a legend, which is not drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet
{
	public enum Mode { HORIZONTAL_BEZIER }

	private final List<Entry> mEntries;
	private int mColor = Color.BLUE, mCircleColor = Color.BLUE;
	private float mLineWidth = 1f, mCircleRadius = 4f;
	private boolean mDrawCircles = true;

	public LineDataSet(List<Entry> entries, String label)
	{
		mEntries = entries;
	}

	public List<Entry> getEntries()
	{
		return mEntries;
	}

	public void setColor(int color)
	{
		mColor = color;
	}

	public int getColor()
	{
		return mColor;
	}

	public void setLineWidth(float width)
	{
		mLineWidth = width;
	}

	public float getLineWidth()
	{
		return mLineWidth;
	}

	public void setDrawCircles(boolean enabled)
	{
		mDrawCircles = enabled;
	}

	public boolean isDrawCirclesEnabled()
	{
		return mDrawCircles;
	}

	public void setCircleRadius(float radius)
	{
		mCircleRadius = radius;
	}

	public float getCircleRadius()
	{
		return mCircleRadius;
	}

	public void setCircleColor(int color)
	{
		mCircleColor = color;
	}

	public int getCircleColor()
	{
		return mCircleColor;
	}

	// The plain drawing joins the points with straight lines and draws plain dots, no values and no highlight lines.
	public void setMode(Mode mode)
	{
	}

	public void setDrawCircleHole(boolean enabled)
	{
	}

	public void setCircleHoleColor(int color)
	{
	}

	public void setDrawValues(boolean enabled)
	{
	}

	public void setDrawHighlightIndicators(boolean enabled)
	{
	}

	public void setDrawHorizontalHighlightIndicator(boolean enabled)
	{
	}
}
