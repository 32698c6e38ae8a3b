package com.raltero.magicarmobile.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Lets the framework's own ActivityGroup and LocalActivityManager run (see RealTabHost). */
@SuppressWarnings("deprecation")
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealActivityParent
{
}
