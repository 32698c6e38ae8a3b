// Stand-in for MPAndroidChart's PieChart (not served; the real one is a renderer): it keeps its data and draws plain slices (a ring with the hole on),
// each slice's label and formatted value and the centre text; a tapped slice stands out. No rotating by touch, transparent circle or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends Chart
{
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private PieData mData;
	private boolean mUsePercentValues, mDrawHole = true, mDrawCenterText = true;
	private int mHoleColor = Color.WHITE, mEntryLabelColor = Color.WHITE;
	private float mHoleRadius = 50f, mRotationAngle = 270f, mEntryLabelTextSize = 13f;
	private CharSequence mCenterText;

	public PieChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setData(PieData data)
	{
		mData = data;
		mHighlight = null;
		invalidate();
	}

	/** Values are written as their share of the whole, in percent. */
	public void setUsePercentValues(boolean enabled)
	{
		mUsePercentValues = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled)
	{
		mDrawHole = enabled;
	}

	public void setHoleColor(int color)
	{
		mHoleColor = color;
	}

	/** In percent of the pie's radius. */
	public void setHoleRadius(float percent)
	{
		mHoleRadius = percent;
	}

	public void setCenterText(CharSequence text)
	{
		mCenterText = text;
	}

	public void setDrawCenterText(boolean enabled)
	{
		mDrawCenterText = enabled;
	}

	/** Where the first slice starts, in degrees clockwise from three o'clock. */
	public void setRotationAngle(float angle)
	{
		mRotationAngle = angle;
	}

	public void setEntryLabelColor(int color)
	{
		mEntryLabelColor = color;
	}

	public void setEntryLabelTextSize(float size)
	{
		mEntryLabelTextSize = size;
	}

	public void setHighlightPerTapEnabled(boolean enabled)
	{
		mTapEnabled = enabled;
	}

	// The plain drawing has no offsets, transparent circle, rotation by touch or animation.
	public void setExtraOffsets(float left, float top, float right, float bottom)
	{
	}

	public void setTransparentCircleColor(int color)
	{
	}

	public void setTransparentCircleRadius(float percent)
	{
	}

	public void setRotationEnabled(boolean enabled)
	{
	}

	public void setDragDecelerationFrictionCoef(float coefficient)
	{
	}

	public void animateY(int durationMillis, Easing easing)
	{
		invalidate();
	}

	private List<PieEntry> entries()
	{
		return mData == null ? null : mData.getDataSet().getEntries();
	}

	private float total()
	{
		float total = 0;
		for (PieEntry e : entries())
			total += e.getY();
		return total;
	}

	private float radius()
	{
		return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
	}

	@Override
	Highlight highlightAt(float x, float y)
	{
		float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
		if (entries() == null || total() <= 0 || Math.hypot(dx, dy) > radius() || (mDrawHole && Math.hypot(dx, dy) < radius() * mHoleRadius / 100))
			return null;
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle;
		angle = (angle % 360 + 360) % 360;
		float start = 0;
		for (int i = 0; i < entries().size(); i++)
		{
			start += entries().get(i).getY() / total() * 360;
			if (angle < start)
				return new Highlight(i, 0);
		}
		return null;
	}

	@Override
	Entry entryFor(Highlight highlight)
	{
		return entries().get((int) highlight.getX());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float dp = getResources().getDisplayMetrics().density;
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius(), inner = mDrawHole ? r * mHoleRadius / 100 : 0;
		if (entries() != null && total() > 0)
		{
			PieDataSet set = mData.getDataSet();
			float start = mRotationAngle;
			for (int i = 0; i < entries().size(); i++)
			{
				PieEntry e = entries().get(i);
				float sweep = e.getY() / total() * 360;
				float out = r + (mHighlight != null && (int) mHighlight.getX() == i ? set.getSelectionShift() * dp : 0);
				mPaint.setColor(set.getColors() == null || set.getColors().isEmpty() ? Color.GRAY : set.getColors().get(i % set.getColors().size()));
				mPaint.setStyle(mDrawHole ? Paint.Style.STROKE : Paint.Style.FILL);
				mPaint.setStrokeWidth(out - inner);
				float ring = mDrawHole ? (out + inner) / 2 : out;
				canvas.drawArc(new RectF(cx - ring, cy - ring, cx + ring, cy + ring), start, sweep, !mDrawHole, mPaint);
				double mid = Math.toRadians(start + sweep / 2);
				float lx = cx + (float) Math.cos(mid) * (r + inner) / 2, ly = cy + (float) Math.sin(mid) * (r + inner) / 2;
				mTextPaint.setTextAlign(Paint.Align.CENTER);
				mTextPaint.setColor(mEntryLabelColor);
				mTextPaint.setTextSize(mEntryLabelTextSize * dp);
				if (e.getLabel() != null)
					canvas.drawText(e.getLabel(), lx, ly, mTextPaint);
				if (mData.getValueFormatter() != null)
				{
					mTextPaint.setColor(mData.getValueTextColor());
					mTextPaint.setTextSize(mData.getValueTextSize() * dp);
					canvas.drawText(mData.getValueFormatter().getFormattedValue(mUsePercentValues ? e.getY() / total() * 100 : e.getY()), lx, ly + mTextPaint.getTextSize(), mTextPaint);
				}
				start += sweep;
			}
		}
		// With no data, or a total of zero or less, the stub still draws the hole and the centre
		// text. MPAndroidChart draws only its no-data text when the chart has no data.
		if (mDrawHole)
		{
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mHoleColor);
			canvas.drawCircle(cx, cy, inner, mPaint);
		}
		if (mDrawCenterText && mCenterText != null && inner > 0)
		{
			mTextPaint.setTextAlign(Paint.Align.LEFT);
			mTextPaint.setColor(Color.BLACK);
			mTextPaint.setTextSize(12 * dp);
			StaticLayout layout = StaticLayout.Builder.obtain(mCenterText, 0, mCenterText.length(), mTextPaint, (int) (inner * 1.4f))
					.setAlignment(Layout.Alignment.ALIGN_CENTER).build();
			canvas.save();
			canvas.translate(cx - layout.getWidth() / 2f, cy - layout.getHeight() / 2f);
			layout.draw(canvas);
			canvas.restore();
		}
	}
}
