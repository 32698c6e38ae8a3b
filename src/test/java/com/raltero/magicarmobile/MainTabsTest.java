/*
 * Checks mainMenu's tab switching: the screen each tab starts, the static nowInt and the tab
 * widget's background per tab, the alarm badge driven by the alarmNum preference, the share mode
 * that keeps every tap on the remote tab, and the status tab's jump to the map tab. Each test logs
 * in from the start against a fresh server and drives the tabs through Host.tab, reading the
 * result from mainMenu's TabHost and static fields.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TabHost;

import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.status.CarStatusDark;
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

import carservice.CarServer;

/**
 * mainMenu's five tabs, the tab background and nowInt, the alarm badge, share mode and the
 * status tab's jump to the map. The More tab's back stack is pinned by MoreMenuTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest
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

	@SuppressWarnings("deprecation")
	private static TabHost tabs(mainMenu menu)
	{
		return menu.getTabHost();
	}

	private static int background(mainMenu menu)
	{
		// Robolectric's shadow gives the resource id the background was created from, so it
		// compares directly with drawable ids.
		return shadowOf(tabs(menu).getTabWidget().getBackground()).getCreatedFromResId();
	}

	@Test
	public void eachTabStartsItsScreenAndSetsNowIntAndTheBackground() throws Exception
	{
		mainMenu menu = Host.logInFromStart("demo", "demo1234");
		assertEquals(R.drawable.main_home_btn_dark, background(menu));
		Class<?>[] screens = {tabPremiumAlerts.class, tabStatusDark.class, tabGpsDark.class, tabMore.class, tabRemote.class};
		int[] backgrounds = {R.drawable.main_alert_btn_dark, R.drawable.main_status_btn_dark, R.drawable.main_map_btn_dark,
				R.drawable.main_more_btn_dark, R.drawable.main_home_btn_dark};
		for (int i = 0; i < 5; i++)
		{
			// Visits tabs 1, 2, 3, 4 and then 0; e.g. i = 4 gives index 0, the remote tab, with
			// nowInt expected one above the index, 1.
			int index = (i + 1) % 5;
			Activity tab = Host.tab(menu, index);
			assertTrue(screens[i].isInstance(tab));
			assertEquals(index + 1, mainMenu.nowInt);
			assertEquals(backgrounds[i], background(menu));
		}
	}

	@Test
	public void alarmBadgeShowsTheCountOutsideDemoModeOnly() throws Exception
	{
		mainMenu menu = Host.logInFromStart("demo", "demo1234");
		SharedPreferences prefs = menu.getSharedPreferences("profile", 0);
		assertEquals(View.GONE, mainMenu.m_alarmTv.getVisibility());

		// A push stores the count; the badge on the alerts tab shows it.
		prefs.edit().putInt("alarmNum", 3).commit();
		// The badge changes right after the commit, with no looper run or new screen, so mainMenu
		// follows the preference itself.
		assertEquals(View.VISIBLE, mainMenu.m_alarmTv.getVisibility());
		assertEquals("3", mainMenu.m_alarmTv.getText().toString());

		// Opening the alerts tab clears the count and the badge.
		Host.tab(menu, 1);
		// Runs 1.6 s of looper time before the cleared count and hidden badge are checked.
		Host.run(1600);
		assertEquals(0, prefs.getInt("alarmNum", -1));
		assertEquals(View.INVISIBLE, mainMenu.m_alarmTv.getVisibility());

		// The demo entry (login's browse button) hides the badge whatever the count.
		prefs.edit().putInt("alarmNum", 2).commit();
		// The light login screen is launched over the menu to reach its browse button.
		login light = Host.launch(new Intent(menu, login.class));
		light.findViewById(R.id.browseBtn).performClick();
		Host.next(light, mainMenu.class);
		assertEquals(View.INVISIBLE, mainMenu.m_alarmTv.getVisibility());
		prefs.edit().putInt("alarmNum", 5).commit();
		// Even a new non-zero count leaves the badge invisible in the demo entry.
		assertEquals(View.INVISIBLE, mainMenu.m_alarmTv.getVisibility());
	}

	@Test
	public void shareModeKeepsOnlyTheRemoteTab() throws Exception
	{
		mainMenu member = Host.logInFromStart("demo", "demo1234");
		assertEquals(View.GONE, member.findViewById(R.id.shareGroup).getVisibility());
		// A granted share marks the phone as in share mode (sharePopup.successShare); the next start opens the menu in it.
		member.getSharedPreferences("profile", 0).edit().putBoolean("isShare", true).commit();
		// With isShare set, the next start goes straight to mainMenu.
		mainMenu menu = Host.next(Host.startApp(), mainMenu.class);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.shareGroup).getVisibility());
		for (int i = 1; i < 5; i++)
		{
			Host.tab(menu, i);
			// Each tap on tabs 1 to 4 leaves tab 0 current with the remote screen shown.
			assertEquals(0, tabs(menu).getCurrentTab());
			assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof tabRemote);
		}
	}

	@Test
	public void statusTabsTrackingRowSwitchesToTheMap() throws Exception
	{
		mainMenu menu = Host.logInFromStart("demo", "demo1234");
		tabStatusDark status = Host.tab(menu, 2);
		CarStatusDark screen = (CarStatusDark) status.getLocalActivityManager().getCurrentActivity();
		screen.findViewById(R.id.trackingGroup).performClick();
		Host.run(500);
		// The tracking row moves mainMenu to tab 3, where the map screen is current.
		assertEquals(3, tabs(menu).getCurrentTab());
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof tabGpsDark);
	}
}
