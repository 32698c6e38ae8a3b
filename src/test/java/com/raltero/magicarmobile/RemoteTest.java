package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.auxAlertDark;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.oncePopup;
import com.raltero.magicarmobile.popup.returnAlertDark;
import com.raltero.magicarmobile.tab.more.auxUseDark;
import com.raltero.magicarmobile.tab.tabRemote;
import com.raltero.magicarmobile.util.VerticalViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

import carservice.CarServer;

/**
 * The remote tab (tabRemote with RightPageViewAdapter and VerticalViewPager) sending the
 * car's commands to the stand-in server and showing its answers, and its popups.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest
{
	/** RightPageViewAdapter's page ids: 54842782 + position; 6 aux1, 7 lock, 8 trunk, 9 aux2, 10 unlock, 11 siren. */
	private static final int PAGE = 54842782;

	private CarServer server;
	private ActivityController<mainMenu> menu;
	private SharedPreferences prefs;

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

	/** The next intent that the app started for that class, others passed over. */
	private static Intent started(Class<?> type)
	{
		return Host.waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
					return i;
			return null;
		});
	}

	/** Logs the seeded member in from the start; mainMenu is kept by its controller so that a popup can cover it. */
	private tabRemote logIn() throws Exception
	{
		loginDark login = Host.next(Host.startApp(), loginDark.class);
		Host.logIn(login, "demo", "demo1234");
		menu = Robolectric.buildActivity(mainMenu.class, started(mainMenu.class)).setup();
		tabRemote remote = (tabRemote) menu.get().getLocalActivityManager().getActivity("tab_1");
		prefs = remote.getSharedPreferences("profile", 0);
		settle(remote);
		return remote;
	}

	/** Waits until no command or state fetch is on its way. */
	private static void settle(tabRemote remote)
	{
		Host.waitFor(() -> remote.findViewById(R.id.remoteProgress).getVisibility() != View.VISIBLE);
	}

	private static void touch(View view, int action, float x)
	{
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The button at that pager position, brought into view as a swipe does. */
	private static View page(tabRemote remote, int position)
	{
		VerticalViewPager pager = remote.findViewById(R.id.rightViewPager);
		pager.setCurrentItem(position, false);
		Host.run(100);
		return pager.findViewById(PAGE + position);
	}

	/** A finger on the button, held past the hold time and lifted; with dragTo, moved there first. */
	private static void press(View button, float dragTo)
	{
		touch(button, MotionEvent.ACTION_DOWN, 10);
		if (dragTo > 0)
			touch(button, MotionEvent.ACTION_MOVE, dragTo);
		Host.run(1600);
		touch(button, MotionEvent.ACTION_UP, 10);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A private field: the chirps' SoundPool lies inside tabRemote's SoundManager. */
	private static Object field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Presses, waits for the server's car to hold the value and the tab to show the server's message. */
	private void command(tabRemote remote, View button, String field, String value, String msg)
	{
		press(button, 0);
		Host.waitFor(() -> value.equals(server.car("101").get(field)) && msg.equals(remote.loadingStr.getText().toString()));
		settle(remote);
	}

	@Test
	public void eachCommandChangesTheCarAndTheTabShowsTheAnswer() throws Exception
	{
		tabRemote remote = logIn();
		SoundPool chirps = (SoundPool) field(field(remote, "m_sound"), "mSoundPool");
		assertEquals(remote.getString(R.string.status_disarm), text(remote, R.id.armTv));

		command(remote, page(remote, 7), "alert", "1", "Locked.");
		assertEquals(1, prefs.getInt("re_alert", 0));
		assertEquals(remote.getString(R.string.status_arm), text(remote, R.id.armTv));
		assertTrue(shadowOf(chirps).wasResourcePlayed(R.raw.carchirp_one));

		command(remote, page(remote, 10), "alert", "0", "Unlocked.");
		assertEquals(0, prefs.getInt("re_alert", 1));
		assertTrue(shadowOf(chirps).wasResourcePlayed(R.raw.carchirp_two));

		View start = remote.findViewById(R.id.startBtn);
		command(remote, start, "engine2", "1", "Engine started.");
		assertEquals(1, prefs.getInt("re_engine2", 0));
		assertEquals(remote.getString(R.string.stopTxt), text(remote, R.id.startBtn));
		command(remote, start, "engine2", "0", "Engine stopped.");
		assertEquals(remote.getString(R.string.startTxt), text(remote, R.id.startBtn));

		command(remote, page(remote, 8), "trunk", "1", "trunk is on.");
		assertEquals(1, prefs.getInt("re_trunk", 0));
		assertEquals(remote.getString(R.string.open1), text(remote, R.id.trunkTv));
		command(remote, page(remote, 11), "panic", "1", "panic is on.");
		assertEquals(1, prefs.getInt("re_panic", 0));
		assertEquals(remote.getString(R.string.status_on), text(remote, R.id.sirenTv));

		// Aux use is on (auxUseDark saves config2).
		prefs.edit().putBoolean("config2", true).commit();
		command(remote, page(remote, 6), "aux1", "1", "aux1 is on.");
		command(remote, page(remote, 9), "aux2", "1", "aux2 is on.");
	}

	@Test
	public void aVerticalSwipeTurnsThePagerAndItsEndsWrapAround() throws Exception
	{
		tabRemote remote = logIn();
		VerticalViewPager pager = remote.findViewById(R.id.rightViewPager);
		assertEquals(7, pager.getCurrentItem());
		// A finger from the bottom to the top of the pager.
		float[] y = {pager.getHeight() - 10, pager.getHeight() / 2f, 10, 10};
		int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 50 * i, action[i], 20, y[i], 0));
		Host.run(1000);
		assertEquals(8, pager.getCurrentItem());

		page(remote, 0);
		assertEquals(12, pager.getCurrentItem());
		page(remote, 17);
		assertEquals(5, pager.getCurrentItem());

		// Each page has its art's shape, so the adapter's centre crop cuts none of the button's word.
		for (int position = 6; position < 12; position++)
		{
			ImageView button = (ImageView) page(remote, position);
			Drawable art = button.getDrawable();
			assertEquals(button.getWidth() * art.getIntrinsicHeight(), button.getHeight() * art.getIntrinsicWidth());
		}
	}

	@Test
	public void aPressDraggedOffTheButtonOrTooShortSendsNothingAndLeavesNoSendingLine() throws Exception
	{
		tabRemote remote = logIn();
		press(page(remote, 7), 300);
		press(page(remote, 8), 300);
		Host.run(2000);
		Map<String, String> car = server.car("101");
		assertEquals("0", car.get("alert"));
		assertEquals("0", car.get("trunk"));
		assertEquals(View.INVISIBLE, remote.findViewById(R.id.remoteProgress).getVisibility());
		assertEquals("", remote.loadingStr.getText().toString());

		// A quick tap on trunk, lifted before the hold time.
		View trunk = page(remote, 8);
		touch(trunk, MotionEvent.ACTION_DOWN, 10);
		touch(trunk, MotionEvent.ACTION_UP, 10);
		Host.run(2000);
		assertEquals("0", car.get("trunk"));
		assertEquals("", remote.loadingStr.getText().toString());
	}

	@Test
	public void aRefusedOrFailedCommandShowsItsMessage() throws Exception
	{
		tabRemote remote = logIn();
		// Another member's car: the server refuses and says why.
		prefs.edit().putString("car_seq", "201").commit();
		press(page(remote, 7), 0);
		returnAlertDark refused = Host.launch(started(returnAlertDark.class));
		assertEquals("This car is not yours.", text(refused, R.id.returnAlert_Msg));
		assertEquals("0", server.car("201").get("alert"));
		refused.findViewById(R.id.returnAlert_Confirm).performClick();
		assertEquals(1, tabRemote.i);

		// No answer at all.
		prefs.edit().putString("car_seq", "101").commit();
		server.stop();
		press(page(remote, 7), 0);
		returnAlertDark failed = Host.launch(started(returnAlertDark.class));
		assertEquals(remote.getString(R.string.strCarConnectFail), text(failed, R.id.returnAlert_Msg));
		server = Host.startServer();
	}

	@Test
	public void popupsReturnWithoutAFetchAndOtherReturnsFetch() throws Exception
	{
		tabRemote remote = logIn();
		// The first visit shows the one-time notice; closing it only redraws.
		oncePopup notice = Host.launch(started(oncePopup.class));
		notice.findViewById(R.id.notificationAlert_confirm).performClick();
		assertTrue(prefs.getBoolean("once_popup", false));
		assertEquals(1, tabRemote.i);

		// The stored state is stale; a popup's return keeps it, the next return fetches the car's.
		prefs.edit().putInt("re_alert", 1).commit();
		menu.pause().resume();
		settle(remote);
		assertEquals(remote.getString(R.string.status_arm), text(remote, R.id.armTv));
		menu.pause().resume();
		settle(remote);
		assertEquals(remote.getString(R.string.status_disarm), text(remote, R.id.armTv));
		assertEquals(0, prefs.getInt("re_alert", 1));
	}

	@Test
	public void auxUseOffAndDemoModeOpenTheirPopupInsteadOfSending() throws Exception
	{
		tabRemote remote = logIn();
		press(page(remote, 6), 0);
		auxAlertDark aux = Host.launch(started(auxAlertDark.class));
		assertEquals("0", server.car("101").get("aux1"));
		aux.findViewById(R.id.auxAlert_cancel).performClick();
		assertEquals(1, tabRemote.i);

		// Its other button opens the menu on the aux use setting.
		press(page(remote, 6), 0);
		aux = Host.launch(started(auxAlertDark.class));
		aux.findViewById(R.id.auxAlert_modify).performClick();
		mainMenu settings = Host.launch(started(mainMenu.class));
		assertTrue(settings.getLocalActivityManager().getCurrentActivity() instanceof auxUseDark);

		// The demo entry (login's browse button) sends nothing either.
		login light = Host.launch(new Intent(remote, login.class));
		light.findViewById(R.id.browseBtn).performClick();
		mainMenu demo = Host.launch(started(mainMenu.class));
		tabRemote demoRemote = (tabRemote) demo.getLocalActivityManager().getActivity("tab_1");
		press(page(demoRemote, 7), 0);
		Host.launch(started(demosAlert.class));
		assertEquals("0", server.car("101").get("alert"));
	}
}
