package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import carservice.CarServer;

/**
 * The program's start as a launcher makes it, on the stand-in car service: intro, loginDark, the
 * seeded member's login, mainMenu with its five tabs. Screenshots land in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@SuppressWarnings("deprecation")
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
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.raltero.magicarmobile", intro.class.getName());
		intro start = Robolectric.buildActivity(intro.class, launcher).setup().get();
		Host.screenshot(start, "0-intro");
		Host.run(1600);

		loginDark login = Host.next(start, loginDark.class);
		((EditText) login.findViewById(R.id.loginId)).setText("demo");
		((EditText) login.findViewById(R.id.loginPassword)).setText("demo1234");
		Host.screenshot(login, "1-loginDark");
		((Button) login.findViewById(R.id.loginBtn)).performClick();

		mainMenu menu = Host.next(login, mainMenu.class);
		assertEquals(1, login.getSharedPreferences("profile", 0).getInt("web_id_true", 0));
		Class<?>[] tabs = {tabRemote.class, tabPremiumAlerts.class, tabStatusDark.class, tabGpsDark.class, tabMore.class};
		for (int i = 0; i < tabs.length; i++)
		{
			((TabActivity) menu).getTabHost().setCurrentTab(i);
			Host.run(500);
			Activity tab = ((TabActivity) menu).getLocalActivityManager().getActivity("tab_" + (i + 1));
			assertTrue("tab_" + (i + 1) + " runs " + tabs[i].getSimpleName(), tabs[i].isInstance(tab));
			Host.screenshot(menu, "2-tab" + (i + 1) + "-" + tabs[i].getSimpleName());
		}
	}
}
