// Stand-in for MPAndroidChart's LineChart (not served; the real one is a renderer): it keeps its data and draws it as a plain polyline with dots,
// lowest value at the bottom; a tapped value gets the marker. No zooming, dragging, axes or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends Chart
{
	private final XAxis mXAxis = new XAxis();
	private final AxisBase mAxisLeft = new AxisBase(), mAxisRight = new AxisBase();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LineData mData;
	private MarkerView mMarker;

	public LineChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public XAxis getXAxis()
	{
		return mXAxis;
	}

	public AxisBase getAxisLeft()
	{
		return mAxisLeft;
	}

	public AxisBase getAxisRight()
	{
		return mAxisRight;
	}

	public void setData(LineData data)
	{
		mData = data;
		mHighlight = null;
		invalidate();
	}

	public void setMarker(MarkerView marker)
	{
		mMarker = marker;
	}

	public void setTouchEnabled(boolean enabled)
	{
		mTapEnabled = enabled;
	}

	// The plain drawing has no grid, border, gestures or animation.
	public void setDrawGridBackground(boolean enabled)
	{
	}

	public void setDrawBorders(boolean enabled)
	{
	}

	public void setDragEnabled(boolean enabled)
	{
	}

	public void setScaleEnabled(boolean enabled)
	{
	}

	public void setPinchZoom(boolean enabled)
	{
	}

	public void setDoubleTapToZoomEnabled(boolean enabled)
	{
	}

	public void animateXY(int durationX, int durationY, Easing easing)
	{
		invalidate();
	}

	private List<Entry> entries()
	{
		return mData == null ? null : mData.getDataSet().getEntries();
	}

	/** The value's place in the view: [x, y]. */
	private float[] place(Entry e)
	{
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (Entry i : entries())
		{
			minX = Math.min(minX, i.getX());
			maxX = Math.max(maxX, i.getX());
			minY = Math.min(minY, i.getY());
			maxY = Math.max(maxY, i.getY());
		}
		float pad = 8 * getResources().getDisplayMetrics().density;
		float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
		// The scale runs from the entries' own lowest to highest values with an 8 dp pad, so the
		// extremes touch the padded edges. MPAndroidChart scales by its axis ranges and chart
		// offsets instead. Where every x, or every y, is equal, the point sits in the middle.
		return new float[] { pad + (maxX > minX ? (e.getX() - minX) / (maxX - minX) * w : w / 2),
				pad + (maxY > minY ? (maxY - e.getY()) / (maxY - minY) * h : h / 2) };
	}

	@Override
	Highlight highlightAt(float x, float y)
	{
		Entry nearest = null;
		if (entries() != null)
			for (Entry e : entries())
				if (nearest == null || Math.abs(place(e)[0] - x) < Math.abs(place(nearest)[0] - x))
					nearest = e;
		return nearest == null ? null : new Highlight(nearest.getX(), 0);
	}

	@Override
	Entry entryFor(Highlight highlight)
	{
		for (Entry e : entries())
			if (e.getX() == highlight.getX())
				return e;
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// With no data or an empty set the stub draws nothing, whereas MPAndroidChart's charts
		// draw their no-data text in that case.
		if (entries() == null || entries().isEmpty())
			return;
		LineDataSet set = mData.getDataSet();
		float dp = getResources().getDisplayMetrics().density;
		Path path = new Path();
		for (Entry e : entries())
		{
			float[] p = place(e);
			if (path.isEmpty())
				path.moveTo(p[0], p[1]);
			else
				path.lineTo(p[0], p[1]);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(set.getLineWidth() * dp);
		mPaint.setColor(set.getColor());
		canvas.drawPath(path, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(set.getCircleColor());
		if (set.isDrawCirclesEnabled())
			for (Entry e : entries())
				canvas.drawCircle(place(e)[0], place(e)[1], set.getCircleRadius() * dp, mPaint);
		Entry e = mHighlight == null ? null : entryFor(mHighlight);
		if (mMarker != null && e != null)
		{
			mMarker.refreshContent(e, mHighlight);
			mMarker.draw(canvas, place(e)[0], place(e)[1]);
		}
	}
}
