/*
 * Launches the app as the launcher does, waits for loginDark, logs in as the seeded demo member,
 * and checks that mainMenu's five tabs run the expected activity classes in order. A screenshot is
 * saved at each step, named by step number and screen. After the login, web_id_true in the profile
 * preferences must read 1.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.tab.tabGpsDark;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.tabPremiumAlerts;
import com.raltero.magicarmobile.tab.tabRemote;
import com.raltero.magicarmobile.tab.tabStatusDark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import carservice.CarServer;

/**
 * The program's start as a launcher makes it, on the stand-in car service: intro, loginDark, the
 * seeded member's login, mainMenu with its five tabs. Screenshots land in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	private CarServer server;

	@Before
	public void startServer() throws Exception
	{
		server = Host.startServer();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	@Test
	public void introLogsInAndOpensTheFiveTabs() throws Exception
	{
		intro start = Host.startApp();
		Host.screenshot(start, "0-intro");

		loginDark login = Host.next(start, loginDark.class);
		Host.screenshot(login, "1-loginDark");
		Host.logIn(login, "demo", "demo1234");

		mainMenu menu = Host.next(login, mainMenu.class);
		// 0 is the default returned when the key is absent, so a missing key fails like a wrong
		// value.
		assertEquals(1, login.getSharedPreferences("profile", 0).getInt("web_id_true", 0));
		Class<?>[] tabs = {tabRemote.class, tabPremiumAlerts.class, tabStatusDark.class, tabGpsDark.class, tabMore.class};
		for (int i = 0; i < tabs.length; i++)
		{
			// Host.tab selects index i and returns the activity registered as tab_ followed by i +
			// 1.
			Activity tab = Host.tab(menu, i);
			assertTrue("tab_" + (i + 1) + " runs " + tabs[i].getSimpleName(), tabs[i].isInstance(tab));
			Host.screenshot(menu, "2-tab" + (i + 1) + "-" + tabs[i].getSimpleName());
		}
	}
}
