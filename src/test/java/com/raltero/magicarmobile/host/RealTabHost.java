package com.raltero.magicarmobile.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the framework's own TabHost run, so that mainMenu's and tabMore's tabs start their activities. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
}
