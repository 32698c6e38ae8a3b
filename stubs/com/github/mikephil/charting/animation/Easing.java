// Stand-in for MPAndroidChart's Easing (the library is not served; its charts are a renderer): the curves the app names.
// The stand-in charts draw at once, so no curve is run.
package com.github.mikephil.charting.animation;

public enum Easing
{
	EaseInOutQuad, EaseInSine
}
