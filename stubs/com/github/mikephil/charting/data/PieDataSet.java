// Stand-in for MPAndroidChart's PieDataSet (the library is not served; its charts are a renderer).
// It keeps its slices, their colours (used in turn) and how far a tapped slice stands out; the label shows only in a legend, which is not drawn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class PieDataSet
{
	private final List<PieEntry> mEntries;
	private List<Integer> mColors;
	private float mSelectionShift;

	public PieDataSet(List<PieEntry> entries, String label)
	{
		mEntries = entries;
	}

	public List<PieEntry> getEntries()
	{
		return mEntries;
	}

	public void setColors(List<Integer> colors)
	{
		mColors = colors;
	}

	public List<Integer> getColors()
	{
		return mColors;
	}

	public void setSelectionShift(float shift)
	{
		mSelectionShift = shift;
	}

	public float getSelectionShift()
	{
		return mSelectionShift;
	}

	// The plain drawing leaves no space between slices and draws no icons.
	public void setSliceSpace(float space)
	{
	}

	public void setDrawIcons(boolean enabled)
	{
	}

	public void setIconsOffset(MPPointF offset)
	{
	}
}
