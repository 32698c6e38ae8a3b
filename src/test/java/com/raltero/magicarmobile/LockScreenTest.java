/*
 * Follows quick control from the More tab's settings into lockService and the basicLock remote,
 * checking the commands the remote's buttons send to the server. The first test switches quick
 * control on and saves, starts the service from the intent the app sent, broadcasts screen-off and
 * launches the activity the service started. Buttons act on a long press, which press() makes with
 * a down event, 1.6 s of looper time and an up event, and answer() returns the toast each press
 * leaves. The other tests cover the phone-state broadcast that holds the remote back and the
 * remote's reaction to a missing login.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.lock.basicLock;
import com.raltero.magicarmobile.service.lockService;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.more.quickControlSettingDark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import carservice.CarServer;

/** Quick control on, lockService runs, the screen going off opens basicLock, whose buttons command the car. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest
{
	private CarServer server;
	/**
	 * The Robolectric application that sends the broadcasts and records started services and
	 * activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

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

	/** Taps a row of the list that tabMore's current screen shows and returns the screen it opens. */
	private static Activity tapRow(int row)
	{
		// The current screen of tabMore's group is read again on each call, since each tap pushes
		// a new one.
		Activity screen = tabMore.FirstTabHGroup.getLocalActivityManager().getCurrentActivity();
		ListView list = screen.findViewById(R.id.moreListView);
		// A view built for that row is passed, with the row as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Host.run(500);
		return tabMore.FirstTabHGroup.getLocalActivityManager().getCurrentActivity();
	}

	/** Presses the button for longer than basicLock's hold time. */
	private static void press(View button)
	{
		// Both events share one downTime, and the up's eventTime is 1600 ms later, the same span
		// the looper runs in between.
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Host.run(1600);
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 1600, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private String answer(basicLock lock, int button)
	{
		// Clearing the toasts makes the wait below see only this press's answer; an earlier toast
		// would otherwise satisfy it at once.
		ShadowToast.reset();
		press(lock.findViewById(button));
		return Host.waitFor(ShadowToast::getTextOfLatestToast);
	}

	@Test
	public void screenOffOpensTheRemoteWhoseButtonsReachTheCar() throws Exception
	{
		Host.tab(Host.logInFromStart("demo", "demo1234"), 4);
		// Row 2 of the More menu opens a settings list whose row 4 opens quick control.
		tapRow(2);
		quickControlSettingDark settings = (quickControlSettingDark) tapRow(4);
		settings.findViewById(R.id.quickSlide).performClick();
		settings.findViewById(R.id.saveBtn).performClick();

		// Robolectric records a started service without creating it, so the test takes the intent
		// and builds lockService itself.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(lockService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(lockService.class, start).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.run(100);
		// The screen-off broadcast makes the service start basicLock, which is launched from the
		// recorded intent.
		basicLock lock = Host.launch(shadowOf(app).getNextStartedActivity());

		// Before btnLock is clicked, a press on the lock button only answers with the activation
		// prompt.
		assertEquals(lock.getString(R.string.quickremote_buttonactivate), answer(lock, R.id.screen_lockBtn));
		lock.findViewById(R.id.btnLock).performClick();

		assertEquals("Locked.", answer(lock, R.id.screen_lockBtn));
		// The lock command is expected to set the car's alert flag to "1" on the server.
		assertEquals("1", server.car("101").get("alert"));
		assertEquals(View.VISIBLE, lock.findViewById(R.id.lockImg).getVisibility());
		assertEquals("Unlocked.", answer(lock, R.id.screen_UnlockBtn));
		assertEquals(View.VISIBLE, lock.findViewById(R.id.unLockImg).getVisibility());
		assertEquals("Engine started.", answer(lock, R.id.screen_startBtn));
		assertEquals(View.VISIBLE, lock.findViewById(R.id.e_loading).getVisibility());
		assertEquals("panic is on.", answer(lock, R.id.screen_panicBtn));
		assertEquals(View.VISIBLE, lock.findViewById(R.id.panicImg).getVisibility());
		assertEquals("1", server.car("101").get("panic"));
	}

	/** While the phone rings the screen going off opens nothing; once the call ends it does again. */
	@Test
	public void ringingPhoneKeepsTheRemoteClosed()
	{
		// The service is built with no member logged in, which this test does not need.
		Robolectric.buildService(lockService.class, new Intent(app, lockService.class)).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.run(100);
		// No activity was started while the phone state is ringing.
		assertNull(shadowOf(app).getNextStartedActivity());

		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.run(100);
		assertEquals(basicLock.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Without a member's login the remote turns quick control off, stops lockService and closes. */
	@Test
	public void loggedOutRemoteTurnsQuickControlOff()
	{
		// Marks quick control as on, as a saved setting would.
		app.getSharedPreferences("profile", 0).edit().putInt("lockService", 1).commit();
		// Built with no login data, basicLock finishes during setup, sets lockService to 0 and
		// stops the service.
		basicLock lock = Robolectric.buildActivity(basicLock.class, new Intent(app, basicLock.class)).setup().get();
		assertTrue(lock.isFinishing());
		assertEquals(0, app.getSharedPreferences("profile", 0).getInt("lockService", -1));
		assertEquals(lockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
