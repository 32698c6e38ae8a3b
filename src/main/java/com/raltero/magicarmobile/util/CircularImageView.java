package com.raltero.magicarmobile.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle, with a white ring of the border width around it. The
 * drawable is kept as it is set, so callers can still read it back.
 */
public class CircularImageView extends ImageView
{
	private final Path m_clip = new Path();
	private final Paint m_borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int m_borderWidth;

	public CircularImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_borderPaint.setStyle(Paint.Style.STROKE);
		m_borderPaint.setColor(Color.WHITE);
	}

	public void setBorderWidth(int borderWidth)
	{
		m_borderWidth = borderWidth;
		m_borderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		m_clip.reset();
		m_clip.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(m_clip);
		super.onDraw(canvas);
		canvas.restore();
		if (m_borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - m_borderWidth / 2f, m_borderPaint);
		}
	}
}
