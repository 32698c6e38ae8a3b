// Stand-in for MPAndroidChart's ColorTemplate (the library is not served; its charts are a renderer): sets of slice colours, chosen here.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate
{
	public static final int[] VORDIPLOM_COLORS = { rgb("#ffd54f"), rgb("#aed581"), rgb("#4fc3f7"), rgb("#ff8a65"), rgb("#ba68c8") };
	public static final int[] JOYFUL_COLORS = { rgb("#ff5252"), rgb("#ffab40"), rgb("#ffff00"), rgb("#69f0ae"), rgb("#40c4ff") };
	public static final int[] COLORFUL_COLORS = { rgb("#c62828"), rgb("#ef6c00"), rgb("#f9a825"), rgb("#2e7d32"), rgb("#1565c0") };
	public static final int[] LIBERTY_COLORS = { rgb("#b2dfdb"), rgb("#80cbc4"), rgb("#4db6ac"), rgb("#26a69a"), rgb("#00897b") };
	public static final int[] PASTEL_COLORS = { rgb("#f8bbd0"), rgb("#d1c4e9"), rgb("#bbdefb"), rgb("#c8e6c9"), rgb("#fff9c4") };
	public static final int[] MATERIAL_COLORS = { rgb("#e91e63"), rgb("#9c27b0"), rgb("#3f51b5"), rgb("#009688"), rgb("#795548") };

	/** Android's holo blue. */
	public static int getHoloBlue()
	{
		return Color.rgb(51, 181, 229);
	}

	/** A colour written as "#rrggbb". */
	public static int rgb(String hex)
	{
		return Color.parseColor(hex);
	}
}
