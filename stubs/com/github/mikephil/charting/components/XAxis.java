// Stand-in for MPAndroidChart's XAxis (the library is not served; its charts are a renderer); drawn no more than the other axes.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase
{
	public enum XAxisPosition { BOTTOM }

	public void setPosition(XAxisPosition position)
	{
	}
}
