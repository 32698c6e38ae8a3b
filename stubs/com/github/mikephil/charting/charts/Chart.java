// Stand-in for MPAndroidChart's chart base (the library is not served; its charts are a renderer).
// A View keeping its data; a tap highlights the value under it and tells the listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart extends View
{
	private final ComponentBase mDescription = new ComponentBase(), mLegend = new ComponentBase();
	private OnChartValueSelectedListener mListener;
	boolean mTapEnabled = true;
	Highlight mHighlight;

	Chart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** The highlight for a tap at (x, y), or null where there is no value. */
	abstract Highlight highlightAt(float x, float y);

	abstract Entry entryFor(Highlight highlight);

	public ComponentBase getDescription()
	{
		return mDescription;
	}

	public ComponentBase getLegend()
	{
		return mLegend;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener)
	{
		mListener = listener;
	}

	/** Highlights the first value given, or none for null. */
	public void highlightValues(Highlight[] highlights)
	{
		mHighlight = highlights == null || highlights.length == 0 ? null : highlights[0];
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!mTapEnabled)
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			mHighlight = highlightAt(event.getX(), event.getY());
			if (mListener != null)
			{
				if (mHighlight != null)
					mListener.onValueSelected(entryFor(mHighlight), mHighlight);
				else
					mListener.onNothingSelected();
			}
			invalidate();
		}
		return true;
	}
}
