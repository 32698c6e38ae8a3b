package com.raltero.magicarmobile.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The on/off slider of the settings screens. A tap flips it and tells the listener; setChecked
 * only sets the state. The screens use checked for off and set the matching switch background
 * themselves: the knob sits left when checked, right when not, and without a background a grey
 * (checked) or green track is drawn under it.
 */
public class SlideButton extends View
{
	public interface OnCheckChangedListner
	{
		void onCheckChanged(View v, boolean isChecked);
	}

	private static final int TRACK_OFF = Color.rgb(0x9E, 0x9E, 0x9E);
	private static final int TRACK_ON = Color.rgb(0x4C, 0xAF, 0x50);

	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean m_checked;
	private OnCheckChangedListner m_listener;

	public SlideButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
	}

	public void setChecked(boolean checked)
	{
		m_checked = checked;
		invalidate();
	}

	public boolean isChecked()
	{
		return m_checked;
	}

	public void setOnCheckChangedListner(OnCheckChangedListner listener)
	{
		m_listener = listener;
	}

	@Override
	public boolean performClick()
	{
		m_checked = !m_checked;
		invalidate();
		if (m_listener != null) {
			m_listener.onCheckChanged(this, m_checked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float h = getHeight();
		float w = getWidth();
		if (getBackground() == null) {
			m_paint.setColor(m_checked ? TRACK_OFF : TRACK_ON);
			canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, m_paint);
		}
		float radius = h / 2 - h / 10;
		m_paint.setColor(Color.WHITE);
		canvas.drawCircle(m_checked ? h / 2 : w - h / 2, h / 2, radius, m_paint);
	}
}
