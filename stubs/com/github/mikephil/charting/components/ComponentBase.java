// Stand-in for MPAndroidChart's chart parts (the library is not served; its charts are a renderer): a legend or description.
// The plain drawing shows neither, so switching one off changes nothing.
package com.github.mikephil.charting.components;

public class ComponentBase
{
	public void setEnabled(boolean enabled)
	{
	}
}
