package com.raltero.magicarmobile.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lets go of the drawables held by a view tree that is being left, so their bitmaps can be freed.
 * The views themselves stay in place.
 */
public class RecycleUtil
{
	public static void recursiveRecycle(View root)
	{
		if (root == null) {
			return;
		}
		root.setBackground(null);
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
		}
	}
}
