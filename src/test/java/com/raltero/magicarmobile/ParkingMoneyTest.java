/*
 * Robolectric tests that drive the parking timer and the maintenance book screens against a local
 * car server, which is started before each test and stopped after it. Each test opens its screen
 * through MyCarsTest.openRow or Host.moreRow and acts on the views. It then checks the shown text,
 * the "profile" SharedPreferences and the car record that server.car reads back. The timer's
 * counters are static fields, so setup zeroes them before every test. Host.run lets simulated time
 * pass, and Host.waitFor holds until a condition is true.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.editDistancePopupDark;
import com.raltero.magicarmobile.tab.more.moneyBookDark;
import com.raltero.magicarmobile.tab.more.moreMainDark;
import com.raltero.magicarmobile.tab.more.parkingTimerDark;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.tabRemote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


import carservice.CarServer;

/** Parking timer and the maintenance ("money") book from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkingMoneyTest
{
	private CarServer server;

	@Before
	public void startServer() throws Exception
	{
		// The server must be up before any screen opens, because the book loads its items and
		// mileage from it.
		server = Host.startServer();
		parkingTimerDark.countValue = 0; // as in a new process
		parkingTimerDark.stopCountValue = 0;
	}

	@After
	public void stopServer()
	{
		// Stopped after each test so that the next test's startServer can start its own server.
		server.stop();
	}

	/**
	 * The cast fails with ClassCastException if the id is not a TextView.
	 */
	private static String text(android.app.Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the three clock fields exactly as they are displayed, e.g. "00", "01" and "06" give
	 * "00:01:06".
	 */
	private static String clock(parkingTimerDark timer)
	{
		return text(timer, R.id.moreNum5_Hour) + ":" + text(timer, R.id.moreNum5_Min) + ":" + text(timer, R.id.moreNum5_Sec);
	}

	@Test
	public void parkingTimerSetPausedShownAgainAndCleared() throws Exception
	{
		parkingTimerDark timer = MyCarsTest.openRow(6);
		SharedPreferences prefs = timer.getSharedPreferences("profile", 0);
		// Starting sets tabRemote.parkingTimer to 1 and stores "timer" true in the profile.
		timer.findViewById(R.id.startBtn).performClick();
		assertEquals(1, tabRemote.parkingTimer);
		assertTrue(prefs.getBoolean("timer", false));
		// 65000 ms gives 65 ticks, plus the tick at the start, which makes 66 s, or 00:01:06.
		Host.run(65000);
		assertEquals("00:01:06", clock(timer)); // the first tick comes at the start

		// Stop clears the "timer" flag, and the 10 s that follow must leave the clock where it
		// stopped.
		timer.findViewById(R.id.stopBtn).performClick();
		assertFalse(prefs.getBoolean("timer", true));
		Host.run(10000);
		assertEquals("00:01:06", clock(timer));

		timer.onBackPressed();
		// Back, then row 6 again from the "moreMain" activity of the tabMore group. The new screen
		// instance still shows the paused time and offers restart.
		parkingTimerDark again = Host.moreRow((moreMainDark) ((tabMore) timer.getParent()).getLocalActivityManager().getActivity("moreMain"), 6);
		assertEquals("00:01:06", clock(again));
		assertEquals(View.VISIBLE, again.findViewById(R.id.restartBtn).getVisibility());

		// This button clears everything: the tab flag, the preference and the clock, and the start
		// button comes back.
		again.findViewById(R.id.moreNum5_Btn2).performClick();
		assertEquals(0, tabRemote.parkingTimer);
		assertFalse(prefs.getBoolean("timer", true));
		assertEquals("00:00:00", clock(again));
		assertEquals(View.VISIBLE, again.findViewById(R.id.startBtn).getVisibility());
	}

	/** Runs the action, then waits until the screen has loaded the book from the server again (message 1 writes the mileage). */
	private static void reloaded(moneyBookDark book, Runnable action)
	{
		((TextView) book.findViewById(R.id.moreNum6_km)).setText("");
		// The mileage was blanked just above. Without that, the wait below would pass at once on
		// the old text instead of on the reload that the action causes.
		action.run();
		Host.waitFor(() -> text(book, R.id.moreNum6_km).length() > 0);
	}

	@Test
	public void maintenanceItemsEnteredListedSwitchedResetAndDistanceEdited() throws Exception
	{
		moneyBookDark book = MyCarsTest.openRow(7);
		Host.waitFor(() -> text(book, R.id.moreNum6_km).equals(" 42180 km"));
		// The three items as seeded on the server, before any edit.
		assertEquals("10000 40000 0", text(book, R.id.moreNum6_1et) + " " + text(book, R.id.moreNum6_2et) + " " + text(book, R.id.moreNum6_3et));

		EditText third = book.findViewById(R.id.moreNum6_3et);
		third.setText("15000");
		// Pressing Done on the third item's field sends it, and the book reloads.
		reloaded(book, () -> third.onEditorAction(EditorInfo.IME_ACTION_DONE));
		assertEquals("15000", server.car("101").get("option3_d"));

		View row2 = book.findViewById(R.id.moreNum6_2RL);
		// A touch lifted on row 2 switches it off: its background turns to colour 0 and the server
		// stores "N".
		row2.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Host.waitFor(() -> row2.getBackground() instanceof ColorDrawable && ((ColorDrawable) row2.getBackground()).getColor() == 0);
		assertEquals("N", server.car("101").get("option2_yn"));

		// The first item's button resets it to the current mileage, 42180.
		reloaded(book, () -> book.findViewById(R.id.moreNum6_1Btn).performClick());
		assertEquals("42180", server.car("101").get("option1_km"));

		book.findViewById(R.id.edit_distance).performClick();
		editDistancePopupDark popup = Host.next(book, editDistancePopupDark.class);
		((EditText) popup.findViewById(R.id.distanceEdit)).setText("42500");
		popup.findViewById(R.id.alertsDel_modify).performClick();
		// The saved offset is the typed distance minus the mileage: 42500 - 42180 = 320.
		assertEquals(320, book.getSharedPreferences("profile", 0).getInt("saved_distance-101", 0));
		Host.popupClosed(book);
		// After the popup closes, the book shows the new distance.
		Host.waitFor(() -> text(book, R.id.moreNum6_km).equals(" 42500 km"));
	}

	/** With the car service unreachable the book's load fails; a row touched after it is still sent, and the failure said. */
	@Test
	public void aRowTouchedAfterAFailedLoadIsSent() throws Exception
	{
		moreMainDark menu = Host.moreMenu(Host.logInFromStart("demo", "demo1234"));
		// The menu is reached while the server is up, and the server is stopped only before the
		// book opens, so that only the book's load fails.
		server.stop();
		moneyBookDark book = Host.moreRow(menu, 7);
		Host.waitFor(() -> book.getString(R.string.server1).equals(ShadowToast.getTextOfLatestToast()));
		// The count is taken because the row's failure toast has the same text as the load's
		// toast; only a higher count shows that a new toast appeared.
		int shown = ShadowToast.shownToastCount();
		book.findViewById(R.id.moreNum6_3RL).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Host.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(book.getString(R.string.server1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDistanceBelowTheMileageOrBlankIsNotSaved() throws Exception
	{
		moneyBookDark book = MyCarsTest.openRow(7);
		Host.waitFor(() -> text(book, R.id.moreNum6_km).equals(" 42180 km"));
		book.findViewById(R.id.edit_distance).performClick();
		editDistancePopupDark popup = Host.next(book, editDistancePopupDark.class);
		EditText distance = popup.findViewById(R.id.distanceEdit);
		distance.setText(" ");
		popup.findViewById(R.id.alertsDel_modify).performClick();
		// A blank distance keeps the popup open.
		assertFalse(popup.isFinishing());
		distance.setText("42179");
		popup.findViewById(R.id.alertsDel_modify).performClick();
		// 42179 is one below the mileage of 42180, so it is refused with a toast.
		assertEquals("Enter a valid distance.", ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isFinishing());
		// The value is beyond Integer.MAX_VALUE (2147483647), and it is refused as well.
		distance.setText("99999999999"); // past an int
		popup.findViewById(R.id.alertsDel_modify).performClick();
		assertFalse(popup.isFinishing());
		// None of the three attempts stored an offset.
		assertFalse(book.getSharedPreferences("profile", 0).contains("saved_distance-101"));
	}
}
