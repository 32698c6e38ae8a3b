/*
 * Robolectric tests of two More-tab screens, the account screen and the FAQ screen, each run
 * against a local car server that the app talks to. Every test logs in from the app's start, then
 * finds the More row by its label and opens its screen. They check what the account screen shows,
 * what logging out leaves in the "profile" preferences, and how logout behaves when the server is
 * down or has been restarted. The FAQ test checks only the URL the web view loaded.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltero.magicarmobile.data.moreItemData;
import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.tab.more.faqDark;
import com.raltero.magicarmobile.tab.more.moreMainDark;
import com.raltero.magicarmobile.tab.more.userCertDark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import carservice.CarServer;

/** More -> Account (log out, the server's check of the session) and More -> FAQ. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest
{
	/**
	 * Tests may stop this server and start a new one mid-test, so the field holds whichever
	 * instance is current for stopServer to stop.
	 */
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

	/** The More tab's row with that label, tapped as the list does; the screen that tabMore shows then. */
	static <T extends Activity> T openMoreRow(mainMenu menu, int label)
	{
		moreMainDark more = Host.moreMenu(menu);
		ListView list = more.findViewById(R.id.moreListView);
		int row = 0;
		// Matches each row's name against the localized label, so the test does not depend on the
		// row order; the label must be in the list.
		while (!((moreItemData) list.getItemAtPosition(row)).getName().equals(menu.getString(label)))
			row++;
		return Host.moreRow(more, row);
	}

	@Test
	public void accountShowsTheMemberAndLogsOut() throws Exception
	{
		mainMenu menu = Host.logInFromStart("demo", "demo1234");
		userCertDark account = openMoreRow(menu, R.string.moreItem7);
		assertEquals("demo", ((TextView) account.findViewById(R.id.moreNum7_Id)).getText().toString());
		assertEquals("demo1234", ((TextView) account.findViewById(R.id.moreNum7_Pass)).getText().toString());

		SharedPreferences prefs = menu.getSharedPreferences("profile", 0);
		account.findViewById(R.id.moreNum7_Logout).performClick();
		// Logging out finishes the screen only after the app has handled the request, so the
		// preferences are read only once it is finishing.
		Host.waitFor(account::isFinishing);
		// The BLE values are expected as "" and not null, so logout must overwrite them with empty
		// strings rather than remove them.
		assertEquals(0, prefs.getInt("web_id_true", -1));
		assertEquals("", prefs.getString("ble_Authkey", null));
		assertEquals("", prefs.getString("ble_keyTable13", null));
		Host.next(account, loginDark.class);
	}

	@Test
	public void logOutIsRefusedWhenTheServerNoLongerKnowsTheSessionOrDoesNotAnswer() throws Exception
	{
		mainMenu menu = Host.logInFromStart("demo", "demo1234");
		userCertDark account = openMoreRow(menu, R.string.moreItem7);
		SharedPreferences prefs = menu.getSharedPreferences("profile", 0);

		// With no server answering, the click shows the server1 toast and the account screen stays
		// open.
		server.stop();
		account.findViewById(R.id.moreNum7_Logout).performClick();
		Host.waitFor(() -> menu.getString(R.string.server1).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(account.isFinishing());

		// The new server starts fresh. Logout still finishes and opens loginDark, but it shows the
		// pass1 toast and leaves web_id_true at 1, unlike the normal logout's 0.
		server = Host.startServer();
		account.findViewById(R.id.moreNum7_Logout).performClick();
		Host.waitFor(account::isFinishing);
		assertEquals(menu.getString(R.string.pass1), ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs.getInt("web_id_true", -1));
		Host.next(account, loginDark.class);
	}

	@Test
	public void faqLoadsTheFaqPageInItsWebView() throws Exception
	{
		mainMenu menu = Host.logInFromStart("demo", "demo1234");
		faqDark faq = openMoreRow(menu, R.string.moreItem9);
		WebView page = faq.findViewById(R.id.webview2);
		assertEquals(menu.getString(R.string.faq_url), shadowOf(page).getLastLoadedUrl());
	}
}
