package com.raltero.magicarmobile.custom;

import android.app.Activity;

/**
 * The base of the app's screens. Each screen sets the app's fonts (assets/fonts) on its own views,
 * so this adds nothing to Activity.
 */
public class fontActivity extends Activity
{
}
