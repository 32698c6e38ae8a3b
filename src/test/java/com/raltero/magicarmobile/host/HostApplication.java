package com.raltero.magicarmobile.host;

import android.app.Application;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.lang.reflect.Field;

/**
 * The application object of the Robolectric host. SDK 35's LocalActivityManager (the tabs) dies in
 * ActivityThread.performLaunchActivity while the sdk-sandbox flag sandbox_activity_sdk_based_context
 * is on, so the host turns it off before any activity starts.
 */
public class HostApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		try
		{
			FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
			flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
			Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
			field.setAccessible(true);
			field.set(null, flags);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
