// Stand-in for MPAndroidChart's PieEntry (the library is not served; its charts are a renderer): a slice's value and label.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry
{
	private final String mLabel;

	public PieEntry(float value, String label)
	{
		super(0, value);
		mLabel = label;
	}

	public String getLabel()
	{
		return mLabel;
	}
}
