// Stand-in for MPAndroidChart's value formatter type (the library is not served; its charts are a renderer): the text a chart writes for a value.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter
{
	String getFormattedValue(float value);
}
