package com.raltero.magicarmobile.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from a field of its own, so an activity that a
 * tab (LocalActivityManager) starts would see no parent; this one answers the parent that the
 * framework attached.
 */
@Implements(Activity.class)
public class RealActivityParent extends ShadowActivity
{
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent()
	{
		Activity parent = super.getParent();
		return parent != null ? parent : ReflectionHelpers.getField(real, "mParent");
	}
}
