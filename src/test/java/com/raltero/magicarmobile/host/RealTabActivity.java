package com.raltero.magicarmobile.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Lets the framework's own TabActivity run (see RealTabHost). */
@SuppressWarnings("deprecation")
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityParent
{
}
