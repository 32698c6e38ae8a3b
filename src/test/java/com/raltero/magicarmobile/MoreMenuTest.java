/*
 * Checks the More tab's menu: rows 1 to 9 each open the expected screen as the second entry of
 * tabMore's history, and back returns to the same menu object. switchCar serves other test classes
 * by changing the current car through My cars. Row 0, Premium, is checked on its own because it
 * depends on the device version stored at login.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.changeCarDark;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.more.appSettingDark;
import com.raltero.magicarmobile.tab.more.carFuncSettingDark;
import com.raltero.magicarmobile.tab.more.carShareSettingDark;
import com.raltero.magicarmobile.tab.more.faqDark;
import com.raltero.magicarmobile.tab.more.moneyBookDark;
import com.raltero.magicarmobile.tab.more.moreMainDark;
import com.raltero.magicarmobile.tab.more.myCarSettingDark;
import com.raltero.magicarmobile.tab.more.parkingTimerDark;
import com.raltero.magicarmobile.tab.more.smartScheduleListDark;
import com.raltero.magicarmobile.tab.more.userCertDark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import carservice.CarServer;

/** The More tab's menu, each row opening its screen inside tabMore's back stack. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest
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

	/** Picks the member's car at that place in My cars, confirms, and goes back to the menu. */
	static void switchCar(moreMainDark menu, int position) throws Exception
	{
		// Row 3 of the menu is My cars.
		myCarSettingDark cars = (myCarSettingDark) Host.moreRow(menu, 3);
		ListView list = cars.findViewById(R.id.moreNum3_Lv);
		// The adapter is null until the server's car list arrives, so both the adapter and its two
		// cars are awaited.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, position, position);
		// The change popup's modify button confirms the switch.
		Host.next(cars, changeCarDark.class).findViewById(R.id.alertsDel_modify).performClick();
		cars.onBackPressed();
		// 500 ms of looper time lets the menu come back as the current screen.
		Host.run(500);
	}

	@Test
	public void eachRowOpensItsScreenAndBackReturnsToTheMenu() throws Exception
	{
		moreMainDark menu = Host.moreMenu(Host.logInFromStart("demo", "demo1234"));
		// Row 0 is null here because Premium opens only for some devices; the loop starts at row
		// 1.
		Class<?>[] screens = {null, carFuncSettingDark.class, appSettingDark.class, myCarSettingDark.class,
				carShareSettingDark.class, smartScheduleListDark.class, parkingTimerDark.class, moneyBookDark.class,
				userCertDark.class, faqDark.class};
		for (int row = 1; row < screens.length; row++)
		{
			Activity screen = Host.moreRow(menu, row);
			// On failure the message names the row, the expected screen and the screen actually
			// shown.
			assertTrue("row " + row + " opens " + screens[row].getSimpleName() + ", not " + screen, screens[row].isInstance(screen));
			assertEquals(2, tabMore.history.size());
			screen.onBackPressed();
			Host.run(500);
			assertEquals(1, tabMore.history.size());
			// The menu must be the same object, not a new menu pushed by the back.
			assertSame(menu, tabMore.FirstTabHGroup.getLocalActivityManager().getCurrentActivity());
		}
	}

	/** Login keeps the car's device_version, which the menu reads when it is made: Premium opens on a CM4S device only. */
	@Test
	public void premiumOpensOnlyForACm4sDevice() throws Exception
	{
		moreMainDark menu = Host.moreMenu(Host.logInFromStart("guest", "guest1234"));
		assertEquals("CT4S1.10A", menu.getSharedPreferences("profile", 0).getString("device_version", ""));
		// For a CT4S device the Premium row opens nothing, so the menu itself stays current and a
		// toast explains why.
		assertSame(menu, Host.moreRow(menu, 0));
		assertEquals(menu.getString(R.string.not_suooirt_txt), ShadowToast.getTextOfLatestToast());
	}
}
