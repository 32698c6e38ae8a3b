/*
 * Tests three sign-up paths from loginDark against a fresh car server: joining through
 * TermsActivityDark and JoinActivityDark, the telecom activation page, and the service-add device
 * page. Helpers fill and read EditTexts, wait for toasts, and drain the intents a screen has
 * started to find the page it asks the browser to open. The join test covers an unknown device
 * code, a code already in use, a scanned code, and a password mismatch. It then checks that the
 * new member's mem_seq is set on car 301 and that the member can log in.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.noticePopupDark;
import com.raltero.magicarmobile.util.AES256Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import carservice.CarServer;

/** Signing up from loginDark (device code check, scan, join), telecom activation, device registration. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest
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

	private static String text(Activity screen, int id)
	{
		// Throws ClassCastException if the id is not an EditText.
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String value)
	{
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static void click(Activity screen, int id)
	{
		screen.findViewById(id).performClick();
	}

	/** Waits until the latest toast is the string. */
	private static void toast(Activity screen, int string)
	{
		// Polls because the device-code checks answer from the server after the click, so the
		// toast can arrive later.
		Host.waitFor(() -> screen.getString(string).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The page that the screen asks the browser to open, if any. */
	private static Uri page(Activity screen)
	{
		Intent i;
		// Consumes every started intent up to the first ACTION_VIEW, so any it passes over are
		// lost to later checks; null means no view intent was queued.
		while ((i = shadowOf(screen).getNextStartedActivity()) != null)
			if (Intent.ACTION_VIEW.equals(i.getAction()))
				return i.getData();
		return null;
	}

	@Test
	public void aNewMemberJoinsWithAFreeDeviceCodeAndLogsIn() throws Exception
	{
		loginDark login = Host.next(Host.startApp(), loginDark.class);
		click(login, R.id.joinTxt);
		TermsActivityDark terms = Host.next(login, TermsActivityDark.class);
		// An unknown 15-digit code gets notregist; 860000000000001 gets alreadydevice.
		type(terms, R.id.deviceEdit, "860000000009999");
		click(terms, R.id.regiBtn);
		toast(terms, R.string.notregist);
		type(terms, R.id.deviceEdit, "860000000000001");
		click(terms, R.id.regiBtn);
		toast(terms, R.string.alreadydevice);

		// The camera's scan comes back to onActivityResult: a 15-digit code fills the field, a shorter one doesn't.
		click(terms, R.id.scanTxt);
		// Polls until the scan intent is queued, dropping other started intents on the way.
		Intent scan = Host.waitFor(() -> {
			Intent i = shadowOf(terms).getNextStartedActivity();
			return i != null && "com.google.zxing.client.android.SCAN".equals(i.getAction()) ? i : null;
		});
		// The same request intent is answered twice, as if the scanner returned twice.
		shadowOf(terms).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1234"));
		assertEquals("860000000000001", text(terms, R.id.deviceEdit));
		shadowOf(terms).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "860000000000004"));
		assertEquals("860000000000004", text(terms, R.id.deviceEdit));
		// 860000000000004 passes the check, so regiBtn now starts JoinActivityDark.
		click(terms, R.id.regiBtn);
		JoinActivityDark join = Host.next(terms, JoinActivityDark.class);
		type(join, R.id.idEdit, "newbie");
		type(join, R.id.passEdit, "newbie123");
		type(join, R.id.pass2Edit, "newbie124");
		type(join, R.id.nameEdit, "Lee Sora");
		type(join, R.id.telEdit, "01055556666");
		click(join, R.id.joinBtn);
		// The mismatch is read at once, with no wait, so the check is made on the device before
		// any request.
		assertEquals(join.getString(R.string.join_pass_mismatch), ShadowToast.getTextOfLatestToast());
		type(join, R.id.pass2Edit, "newbie123");
		click(join, R.id.joinBtn);
		// The join screen finishing marks success; the new member's record is then found by web_id
		// to get its mem_seq.
		Host.waitFor(() -> join.isFinishing());
		String newbie = server.records("member").stream().filter(m -> m.get("web_id").equals("newbie")).findFirst().get().get("mem_seq");
		assertEquals(newbie, server.car("301").get("mem_seq"));

		// The member logs in from the first loginDark, and car 301 must land in the profile's
		// car_seq.
		Host.logIn(login, "newbie", "newbie123");
		Host.next(login, mainMenu.class);
		assertEquals("301", login.getSharedPreferences("profile", 0).getString("car_seq", ""));
	}

	@Test
	public void telecomActivationOpensThePageWithTheEncryptedImei() throws Exception
	{
		loginDark login = Host.next(Host.startApp(), loginDark.class);
		click(login, R.id.joinSKTxt);
		TelJoinActivityDark tel = Host.next(login, TelJoinActivityDark.class);
		// A 14-digit code is refused at once with notregist, and no page is opened.
		type(tel, R.id.deviceEdit, "86000000000000");
		click(tel, R.id.regiBtn);
		assertEquals(tel.getString(R.string.notregist), ShadowToast.getTextOfLatestToast());
		assertNull(page(tel));
		type(tel, R.id.deviceEdit, "860000000000004");
		click(tel, R.id.regiBtn);
		// The test compares the parameter with a fresh encryption of the same code, so AES256Util
		// must give the same output for the same input each time.
		assertEquals(new AES256Util().encrypt("860000000000004"), page(tel).getQueryParameter("imei_key"));
	}

	@Test
	public void serviceAddOpensTheDevicePageForFifteenDigitsOnly() throws Exception
	{
		loginDark login = Host.next(Host.startApp(), loginDark.class);
		click(login, R.id.joinServiceTxt);
		ServiceAddActivityDark add = Host.next(login, ServiceAddActivityDark.class);
		// 14 digits, 16 digits, and 15 characters ending in a non-digit are each refused;
		// resetting the toasts keeps an earlier toast from passing the next check.
		for (String imei : new String[] {"86000000000000", "8600000000000077", "86000000000000:"})
		{
			ShadowToast.reset();
			type(add, R.id.deviceEdit, imei);
			click(add, R.id.regiBtn);
			assertEquals(imei, add.getString(R.string.notregist), ShadowToast.getTextOfLatestToast());
		}
		type(add, R.id.deviceEdit, "860000000000007");
		click(add, R.id.regiBtn);
		// A valid code first shows noticePopupDark. The activities are built separately, so its
		// result is handed back to add by hand.
		noticePopupDark warning = Host.next(add, noticePopupDark.class);
		click(warning, R.id.notificationAlert_confirm);
		shadowOf(add).receiveResult(warning.getIntent(), shadowOf(warning).getResultCode(), null);
		// The page is service_join_url with the raw code appended, and it is not encrypted.
		assertEquals(add.getString(R.string.service_join_url) + "860000000000007", page(add).toString());
	}
}
