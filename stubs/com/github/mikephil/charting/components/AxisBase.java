// Stand-in for MPAndroidChart's axes (the library is not served; its charts are a renderer).
// The plain drawing draws no axes, grid or labels, so these settings change nothing.
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase
{
	public void setDrawGridLines(boolean enabled)
	{
	}

	public void setDrawAxisLine(boolean enabled)
	{
	}

	public void setDrawLabels(boolean enabled)
	{
	}

	public void setTextColor(int color)
	{
	}
}
