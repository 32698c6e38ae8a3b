package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.data.moreItemExtendsData;
import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.selSoundDark;
import com.raltero.magicarmobile.service.lockService;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.more.CurfewSettingDark;
import com.raltero.magicarmobile.tab.more.SpeedLimitSettingDark;
import com.raltero.magicarmobile.tab.more.appSettingDark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import carservice.CarServer;

/**
 * App settings (appSettingDark) and its screens. Five keep their value in the
 * preferences; GPS use, curfew and speed limit read and save it on the car service.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest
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

	private static Activity current()
	{
		return tabMore.FirstTabHGroup.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the app settings row and returns the screen it opens. */
	private static Activity open(Activity settings, int row)
	{
		ListView list = settings.findViewById(R.id.moreListView);
		list.performItemClick(null, row, row);
		Host.run(500);
		return current();
	}

	private static String onOff(Activity settings, int row)
	{
		ListView list = settings.findViewById(R.id.moreListView);
		return ((moreItemExtendsData) list.getAdapter().getItem(row)).getOnOff();
	}

	private static boolean off(Activity screen, int switchId)
	{
		return ((SlideButton) screen.findViewById(switchId)).isChecked();
	}

	private static Activity tap(Activity screen, int id)
	{
		screen.findViewById(id).performClick();
		Host.run(500);
		return current();
	}

	private static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("profile", 0);
	}

	/** A popup covers mainMenu (its tab and the tab's screen pause), closes, and mainMenu resumes. */
	private static void popupClosed(mainMenu main, Activity popup)
	{
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnPause(popup);
		instrumentation.callActivityOnResume(main);
		Host.run(500);
	}

	@Test
	public void thePreferenceScreensSaveWhatTheListShows() throws Exception
	{
		mainMenu main = Host.logInFromStart("demo", "demo1234");
		Activity settings = Host.moreRow(Host.moreMenu(main), 2);
		assertTrue(settings instanceof appSettingDark);
		assertEquals("OFF ON OFF", onOff(settings, 0) + " " + onOff(settings, 1) + " " + onOff(settings, 4));
		assertEquals("Sound\nVibration", onOff(settings, 3));

		// AUX buttons and the intro screen: a switch each
		for (int row = 0; row < 2; row++)
		{
			Activity screen = open(settings, row);
			assertEquals(row == 0, off(screen, R.id.moreNum2_2sb1));
			screen.findViewById(R.id.moreNum2_2sb1).performClick();
			settings = tap(screen, R.id.saveBtn);
		}
		assertEquals("ON OFF", onOff(settings, 0) + " " + onOff(settings, 1));
		assertTrue(prefs().getBoolean("config2", false) && prefs().getBoolean("intro", false));
		// Saved again untouched, the intro screen keeps what it shows.
		settings = tap(open(settings, 1), R.id.saveBtn);
		assertTrue(prefs().getBoolean("intro", false));

		// sound: the alarm sound picked in selSoundDark, vibration only
		Activity sound = open(settings, 3);
		assertEquals("alert_tone", ((TextView) sound.findViewById(R.id.moreNum2_5Tv2)).getText().toString());
		sound.findViewById(R.id.thiefGroup).performClick();
		selSoundDark pick = Host.next(sound, selSoundDark.class);
		pick.findViewById(R.id.carchirp1Group).performClick();
		pick.findViewById(R.id.confirmBtn).performClick();
		popupClosed(main, pick);
		assertEquals("carchirp_one", ((TextView) sound.findViewById(R.id.moreNum2_5Tv2)).getText().toString());
		sound.findViewById(R.id.moreNum2_5sb1).performClick();
		settings = tap(sound, R.id.saveBtn);
		assertEquals(3, prefs().getInt("sound1", 0));
		assertEquals("OFF", onOff(settings, 3));

		// quick remote: the lock-screen service starts, and stops again
		for (String state : new String[] {"ON", "OFF"})
		{
			Activity quick = open(settings, 4);
			quick.findViewById(R.id.quickSlide).performClick();
			settings = tap(quick, R.id.saveBtn);
			assertEquals(state, onOff(settings, 4));
			Intent service = state.equals("ON") ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
					: shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
			assertEquals(lockService.class.getName(), service.getComponent().getClassName());
		}
	}

	/** Waits until the screen has shown the car service's answer (its switch gets a face). */
	private static Activity answered(Activity screen)
	{
		Host.waitFor(() -> screen.findViewById(R.id.moreNum2_2sb1).getBackground() != null);
		return screen;
	}

	/** Saves and waits until the car service holds the value. */
	private void save(Activity screen, String field, String value)
	{
		screen.findViewById(R.id.saveBtn).performClick();
		Host.waitFor(() -> value.equals(server.car("101").get(field)));
		Host.run(600);
	}

	@Test
	public void gpsCurfewAndSpeedLimitReadAndSaveOnTheCarService() throws Exception
	{
		Activity settings = Host.moreRow(Host.moreMenu(Host.logInFromStart("demo", "demo1234")), 2);
		String saved = settings.getString(R.string.save_setting_sucess);

		Activity gps = answered(open(settings, 5));
		assertEquals(false, off(gps, R.id.moreNum2_2sb1));
		gps.findViewById(R.id.moreNum2_2sb1).performClick();
		save(gps, "gps_yn", "N");
		Host.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		gps.onBackPressed();

		Activity curfew = answered(open(settings, 6));
		assertTrue(off(curfew, R.id.moreNum2_2sb1));
		curfew.findViewById(R.id.moreNum2_2sb1).performClick();
		TimePicker start = curfew.findViewById(R.id.startPicker), end = curfew.findViewById(R.id.endPicker);
		start.setHour(23);
		start.setMinute(30);
		end.setHour(5);
		end.setMinute(15);
		save(curfew, "time_use_yn", "Y");
		Map<String, String> car = server.car("101");
		assertEquals("23:30 5:15", car.get("stime") + " " + car.get("etime"));
		curfew.onBackPressed();

		Activity speed = answered(open(settings, 7));
		View pickerGroup = speed.findViewById(R.id.PickerGroup);
		assertEquals(View.GONE, pickerGroup.getVisibility());
		speed.findViewById(R.id.moreNum2_2sb1).performClick();
		assertEquals(View.VISIBLE, pickerGroup.getVisibility());
		((NumberPicker) speed.findViewById(R.id.speedPicker)).setValue(120);
		save(speed, "speed_use_yn", "Y");
		assertEquals("120", server.car("101").get("limit_km"));

		// a session that the car service no longer knows: refused, and said so
		prefs().edit().putString("authcode", "").apply();
		speed.findViewById(R.id.saveBtn).performClick();
		Host.waitFor(() -> speed.getString(R.string.server1).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Curfew and speed limit whose load failed (the car service unreachable): saved untouched, they try and say so. */
	@Test
	public void curfewAndSpeedLimitSaveAfterAFailedLoad() throws Exception
	{
		Activity settings = Host.moreRow(Host.moreMenu(Host.logInFromStart("demo", "demo1234")), 2);
		CurfewSettingDark.resumeInt = 0; // as in a new process
		SpeedLimitSettingDark.resumeInt = 0;
		server.stop();
		for (int row = 6; row <= 7; row++)
		{
			int shown = ShadowToast.shownToastCount();
			Activity screen = open(settings, row);
			Host.waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
			screen.findViewById(R.id.saveBtn).performClick();
			Host.waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
			assertEquals(screen.getString(R.string.server1), ShadowToast.getTextOfLatestToast());
			screen.onBackPressed();
		}
	}

	/** In demo mode (login's browse button) the preference screens and the app password show demosAlert. */
	@Test
	public void demoModeBlocksThePreferenceScreens() throws Exception
	{
		login login = Host.launch(new Intent(RuntimeEnvironment.getApplication(), login.class));
		login.findViewById(R.id.browseBtn).performClick();
		Activity settings = Host.moreRow(Host.moreMenu(Host.next(login, mainMenu.class)), 2);
		for (int row = 0; row < 5; row++)
		{
			Activity screen = open(settings, row);
			// the app password row asks at once; the other screens when saved, and stay
			if (screen != settings)
				assertSame(screen, tap(screen, R.id.saveBtn));
			Host.next(screen, demosAlert.class);
			if (screen != settings)
				screen.onBackPressed();
			Host.run(500);
			settings = current();
		}
		assertEquals(-1, prefs().getInt("lockService", -1));
		assertTrue(!prefs().contains("config2") && !prefs().contains("intro") && !prefs().contains("sound1"));
	}
}
