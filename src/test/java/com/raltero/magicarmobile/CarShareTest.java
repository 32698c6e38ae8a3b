/*
 * Drives the owner's car-sharing list in the More tab against a car server started fresh for each
 * test, checking the screen, its popups and the server's share records together. Each test logs in
 * from the start, opens the share list through the More menu and waits for its one row. A tap on
 * the row opens the permit popup and a long press opens the delete popup. The menu field is kept
 * so that teardown can destroy the app's activities before the server stops, and the list's static
 * resume flag is reset before each start.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.shareDelDark;
import com.raltero.magicarmobile.popup.sharePermitDark;
import com.raltero.magicarmobile.tab.more.carShareSettingDark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import carservice.CarServer;

/** More -> Car sharing: the owner sees guest's request on car 101, permits it, deletes it. */
@RunWith(RobolectricTestRunner.class)
public class CarShareTest
{
	/**
	 * The first test only reads it; the second test replaces it mid-test, so teardown stops
	 * whichever server is current.
	 */
	private CarServer server;
	/**
	 * Set only once a test has logged in; it stays null if a test fails earlier, which closeApp
	 * allows for.
	 */
	private mainMenu menu;

	@Before
	public void startServer() throws Exception
	{
		// A new process: the list's resume flag, which another test's screen may have left set, starts at 0.
		ReflectionHelpers.setStaticField(carShareSettingDark.class, "resumeInt", 0);
		server = Host.startServer();
	}

	@After
	public void stopServer()
	{
		// The app is closed first, while the server is still up, so no screen of this test stays
		// alive into the next one.
		closeApp(menu);
		server.stop();
	}

	/** A popup over mainMenu has closed: the system pauses and resumes mainMenu, and so its tabs. */
	/** The app is closed: mainMenu and the screens in its tabs are destroyed, as the next test's start needs. */
	static void closeApp(mainMenu menu)
	{
		if (menu != null)
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(menu);
	}

	/** The list's row as the screen shows it: car, sender, phone, time, permit state. */
	private static String row(ListView list, int position)
	{
		// A new row view is built (no recycled view passed in), so the text is what the adapter
		// binds for that position now.
		View row = list.getAdapter().getView(position, null, list);
		int[] ids = {R.id.carNameTxt, R.id.sendNameTxt, R.id.sendTelTxt, R.id.startDateTxt, R.id.endDateTxt, R.id.permitTxt};
		StringBuilder text = new StringBuilder();
		// Joins the six fields with "|" and no leading separator, e.g. "Sonata|Kim
		// Minji|01087654321|start|end|title"; start and end are two fields, matching the time
		// string the test builds.
		for (int id : ids)
			text.append(text.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
		return text.toString();
	}

	@Test
	public void ownerPermitsTheRequestAndDeletesTheShare() throws Exception
	{
		// Read before login, this is the seeded share record; its dates build the expected row
		// text and the popup's start text.
		Map<String, String> request = server.records("share").get(0);
		menu = Host.logInFromStart("demo", "demo1234");
		carShareSettingDark screen = AccountSettingsTest.openMoreRow(menu, R.string.moreItem10);
		ListView list = screen.findViewById(R.id.shareList);
		// The list fills from a server answer, so the test waits instead of checking the count at
		// once.
		Host.waitFor(() -> list.getCount() == 1);
		String time = request.get("start_date") + "|" + request.get("end_date");
		assertEquals("Sonata|Kim Minji|01087654321|" + time + "|" + menu.getString(R.string.nopermit_title), row(list, 0));

		list.performItemClick(null, 0, 0);
		sharePermitDark permit = Host.next(screen, sharePermitDark.class);
		assertEquals(request.get("start_date"), ((TextView) permit.findViewById(R.id.startTxt)).getText().toString());
		// The permit radio is chosen before OK so that there is a change to send.
		permit.findViewById(R.id.permitRadio).performClick();
		permit.findViewById(R.id.okBtn).performClick();
		Host.waitFor(() -> menu.getString(R.string.permit_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", server.records("share").get(0).get("permit"));
		// Runs 1.5 s of looper time so the popup's delayed close can happen before isFinishing is
		// checked.
		Host.run(1500);
		assertTrue(permit.isFinishing());
		Host.popupClosed(menu);
		// After the return to mainMenu the row is expected to end with the permitted title instead
		// of the not-permitted one.
		Host.waitFor(() -> row(list, 0).endsWith(menu.getString(R.string.permit_title)));

		// The long-click listener is called directly with row 0 as position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shareDelDark delete = Host.next(screen, shareDelDark.class);
		delete.findViewById(R.id.okBtn).performClick();
		Host.waitFor(delete::isFinishing);
		assertEquals(menu.getString(R.string.delcomplete), ShadowToast.getTextOfLatestToast());
		assertTrue(server.records("share").isEmpty());
		Host.popupClosed(menu);
		// The list is expected to drop to no rows, and the screen then reports the empty list with
		// the noinfo_share toast.
		Host.waitFor(() -> list.getCount() == 0);
		assertEquals(menu.getString(R.string.noinfo_share), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void permitSendsOnlyAChangeAndStaysOpenWhenRefused() throws Exception
	{
		menu = Host.logInFromStart("demo", "demo1234");
		carShareSettingDark screen = AccountSettingsTest.openMoreRow(menu, R.string.moreItem10);
		ListView list = screen.findViewById(R.id.shareList);
		Host.waitFor(() -> list.getCount() == 1);

		list.performItemClick(null, 0, 0);
		sharePermitDark permit = Host.next(screen, sharePermitDark.class);
		// With the radio untouched there is no change, so OK closes the popup at once without
		// waiting for a server reply.
		permit.findViewById(R.id.okBtn).performClick();
		assertTrue(permit.isFinishing());

		list.performItemClick(null, 0, 0);
		permit = Host.next(screen, sharePermitDark.class);
		// The server is restarted while the popup is open, so the OK below reaches a server other
		// than the one the app logged in to; the app shows the server1 toast, the popup stays open
		// and the new record keeps permit "0".
		server.stop();
		server = Host.startServer();
		permit.findViewById(R.id.permitRadio).performClick();
		permit.findViewById(R.id.okBtn).performClick();
		Host.waitFor(() -> menu.getString(R.string.server1).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(permit.isFinishing());
		assertEquals("0", server.records("share").get(0).get("permit"));
	}
}
