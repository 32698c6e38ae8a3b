package com.raltero.magicarmobile.custom;

import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * Writes a pie slice's value, its share in percent with one decimal (the GPS tab's charts use
 * percent values), e.g. 12.5 as "12.5 %".
 */
public class PieGraphValuewFormatter implements IValueFormatter
{
	@Override
	public String getFormattedValue(float value)
	{
		return String.format("%.1f %%", value);
	}
}
