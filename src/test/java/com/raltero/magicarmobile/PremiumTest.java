/*
 * Robolectric tests of More -> Premium. They log in the demo member, open the premium list and
 * walk through the shock sensor, tracking, OBD and BLE screens. Each check is made on toasts,
 * views, the "profile" preferences and the car record kept by the local server. The screens live
 * inside tabMore.FirstTabHGroup, so tap and back read the current activity from its
 * LocalActivityManager. The menu field is shared by the helpers and the after-hook, and
 * openPremiumOn replaces it when it restarts the app. keyChangedOnTheServer posts straight to the
 * server over HttpURLConnection, acting as a second phone.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltero.magicarmobile.data.MycarSettingList;
import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.changeCarDark;
import com.raltero.magicarmobile.tab.more.bleSettingDark;
import com.raltero.magicarmobile.tab.more.gsensorSettingDark;
import com.raltero.magicarmobile.tab.more.myCarSettingDark;
import com.raltero.magicarmobile.tab.more.obdFunctionDark;
import com.raltero.magicarmobile.tab.more.premiumSettingDark;
import com.raltero.magicarmobile.tab.more.trackingSettingDark;
import com.raltero.magicarmobile.tab.tabMore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import carservice.CarServer;

/**
 * More -> Premium settings on a CM4S device: the shock sensors, tracking, OBD and the BLE
 * key, each read from and saved on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest
{
	private CarServer server;
	/**
	 * The current mainMenu. Each test must set it; openPremiumOn swaps it after a restart, and
	 * closeApp uses it after the test.
	 */
	private mainMenu menu;

	@Before
	public void startServer() throws Exception
	{
		// A new process: the screens' resume flags, which the other tests' screens may have left set, start at 0.
		gsensorSettingDark.resumeInt = 0;
		trackingSettingDark.resumeInt = 0;
		server = Host.startServer();
	}

	@After
	public void stopServer()
	{
		CarShareTest.closeApp(menu);
		server.stop();
	}

	/** More -> My cars: the member taps the car and confirms the change in changeCarDark. */
	private void switchCar(myCarSettingDark cars, String carSeq) throws Exception
	{
		ListView list = cars.findViewById(R.id.moreNum3_Lv);
		// The list must hold both cars before it is searched. Otherwise an item loaded late would
		// be missed.
		Host.waitFor(() -> list.getCount() == 2);
		for (int i = 0; i < list.getCount(); i++)
		{
			// Clicks the row whose car_seq matches. A null view is passed, as performItemClick
			// allows.
			if (((MycarSettingList) list.getItemAtPosition(i)).getCar_seq().equals(carSeq))
				list.performItemClick(null, i, i);
		}
		changeCarDark change = Host.next(cars, changeCarDark.class);
		// Confirms the change, then waits until the popup over the menu has closed.
		change.findViewById(R.id.alertsDel_modify).performClick();
		Host.popupClosed(menu);
	}

	/**
	 * Login keeps the car's device_version, and the More list reads it when it is made: for another
	 * car the member switches to it in My cars, then starts the app again.
	 */
	private premiumSettingDark openPremiumOn(String carSeq) throws Exception
	{
		// For "101" the More list is used as login left it. Any other car is picked in My cars,
		// and the app is started again so that the list rereads its device_version.
		if (!carSeq.equals("101"))
		{
			switchCar(AccountSettingsTest.openMoreRow(menu, R.string.moreItem3), carSeq);
			CarShareTest.closeApp(menu);
			// The restart reaches mainMenu directly, with no login screen in between.
			menu = Host.next(Host.startApp(), mainMenu.class);
		}
		return AccountSettingsTest.openMoreRow(menu, R.string.premium_title);
	}

	/** The premium screen's row tapped; the screen that tabMore shows then. */
	@SuppressWarnings("unchecked")
	private static <T> T tap(premiumSettingDark premium, int row)
	{
		premium.findViewById(row).performClick();
		// The cast is unchecked. A wrong T fails with ClassCastException only at the caller's
		// assignment.
		return (T) tabMore.FirstTabHGroup.getLocalActivityManager().getCurrentActivity();
	}

	/** Back to the premium screen, which tabMore starts again. */
	private static premiumSettingDark back(Activity screen)
	{
		screen.onBackPressed();
		return (premiumSettingDark) tabMore.FirstTabHGroup.getLocalActivityManager().getCurrentActivity();
	}

	private static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	/** Save (or another button) pressed; the server's answer shows the saved toast. */
	private void save(Activity screen, int button)
	{
		// The reset keeps an earlier saved toast from satisfying this wait.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		Host.waitFor(() -> menu.getString(R.string.save_setting_sucess).equals(toast()));
	}

	/** The member's other phone changes the car's BLE key on the server. */
	private void keyChangedOnTheServer() throws Exception
	{
		// The login answer is JSON, and its authcode authorises the key change for member 1 and
		// car 101.
		String login = post(R.string.loginurl, "id=demo&pw=demo1234");
		post(R.string.ble_keyChange_url, "mem_seq=1&car_seq=101&authcode=" + new JSONObject(login).getString("authcode"));
	}

	private String post(int url, String form) throws Exception
	{
		HttpURLConnection http = (HttpURLConnection) new URL(menu.getString(url)).openConnection();
		// setDoOutput makes the request a POST that carries the form as its body.
		http.setDoOutput(true);
		http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// The whole answer is read as UTF-8. An error status makes getInputStream throw
		// IOException.
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void assertKeysOf(Map<String, String> car, SharedPreferences prefs)
	{
		assertEquals(car.get("ble_auth"), prefs.getString("ble_Authkey", ""));
		// The server's comma-separated table maps index by index to the stored keys, e.g. "a,b" is
		// ble_keyTable0 = a and ble_keyTable1 = b. Stored entries past the table's length are not
		// checked.
		String[] table = car.get("ble_table").split(",");
		for (int i = 0; i < table.length; i++)
			assertEquals(table[i], prefs.getString("ble_keyTable" + i, ""));
	}

	@Test
	public void premiumScreensReadAndSaveOnTheServer() throws Exception
	{
		menu = Host.logInFromStart("demo", "demo1234");
		premiumSettingDark premium = openPremiumOn("101");
		gsensorSettingDark gsensor = tap(premium, R.id.gsensorBtn);
		// The value 3 is shown once the load is done. popupClosed then waits for the loading popup
		// to go.
		Host.waitFor(() -> ((TextView) gsensor.findViewById(R.id.gsensorVal)).getText().toString().equals("3"));
		Host.popupClosed(menu);
		((SeekBar) gsensor.findViewById(R.id.gsensorSeek)).setProgress(70);
		((SeekBar) gsensor.findViewById(R.id.gsensorSeek2)).setProgress(30);
		gsensor.findViewById(R.id.saveBtn).performClick();
		// With 70 and 30 the screen refuses to save and shows shock_sensor_fail.
		assertEquals(menu.getString(R.string.shock_sensor_fail), toast());
		((SeekBar) gsensor.findViewById(R.id.gsensorSeek)).setProgress(20);
		((SeekBar) gsensor.findViewById(R.id.gsensorSeek2)).setProgress(60);
		gsensor.findViewById(R.id.tiltBtn).performClick();
		save(gsensor, R.id.saveBtn);
		Map<String, String> car = server.car("101");
		// Saved as 20 and 60, with the tilt button giving tiltsensor 2 and the towing sensor left
		// at 0.
		assertEquals("20|60|2|0", car.get("gsensor") + "|" + car.get("gsensor2") + "|" + car.get("tiltsensor") + "|" + car.get("towingsensor"));

		trackingSettingDark tracking = tap(back(gsensor), R.id.driveBtn);
		// The tracking screen opens with the first option selected, as the server holds it.
		Host.waitFor(() -> tracking.findViewById(R.id.Radio1Btn).isSelected());
		Host.popupClosed(menu);
		tracking.findViewById(R.id.Radio4Btn).performClick();
		save(tracking, R.id.saveBtn);
		trackingSettingDark reopened = tap(back(tracking), R.id.driveBtn);
		// Reopening reads the saved choice back from the server.
		Host.waitFor(() -> reopened.findViewById(R.id.Radio4Btn).isSelected());
		Host.popupClosed(menu);

		obdFunctionDark obd = tap(back(reopened), R.id.obdBtn);
		TextView codes = obd.findViewById(R.id.dtcResultTxt);
		obd.findViewById(R.id.lookup1Btn).performClick();
		Host.waitFor(() -> codes.getText().toString().equals("P0101, P0300"));
		obd.findViewById(R.id.initBtn).performClick();
		Host.waitFor(() -> menu.getString(R.string.obd_dtc_init_success).equals(toast()));
		// "|" means the screen's code text and the server's dtc are both empty after the reset.
		assertEquals("|", codes.getText() + "|" + server.car("101").get("dtc"));
		obd.findViewById(R.id.lookup2Btn).performClick();
		Host.waitFor(() -> ((TextView) obd.findViewById(R.id.tempResultTxt)).getText().toString().equals("24"));
		((EditText) obd.findViewById(R.id.testInput)).setText("AT");
		obd.findViewById(R.id.testSendBtn).performClick();
		// The typed command "AT" is sent and its answer is shown.
		Host.waitFor(() -> ((TextView) obd.findViewById(R.id.resultValue)).getText().toString().equals("860000000000001 4154"));

		// The location permissions are granted before the BLE screen opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		bleSettingDark ble = tap(back(obd), R.id.bleBtn);
		ble.findViewById(R.id.moreNum1_3sb1).performClick();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ble.findViewById(R.id.saveBtn).performClick();
		// With Bluetooth off, save stops with a request to turn it on.
		assertEquals(menu.getString(R.string.ble_on_req_txt), toast());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SharedPreferences prefs = menu.getSharedPreferences("profile", 0);
		// The key that login stored, kept for comparison after the server's change.
		String loginKey = prefs.getString("ble_Authkey", "");
		keyChangedOnTheServer();
		save(ble, R.id.saveBtn);
		assertKeysOf(server.car("101"), prefs);
		// Save fetched the key that the server now holds, not the one from login.
		assertNotEquals(loginKey, prefs.getString("ble_Authkey", ""));
		assertTrue(prefs.getBoolean("connect_setting", false));
		Host.run(4500); // the loading screen stays through the service's two start checks, 2 s apart
		String registered = prefs.getString("ble_Authkey", "");
		save(ble, R.id.changKeyBtn);
		assertKeysOf(server.car("101"), prefs);
		// The change-key button gives yet another key, again matching the server's record.
		assertNotEquals(registered, prefs.getString("ble_Authkey", ""));
	}

	@Test
	public void anSDeviceHasNoObdAndNoAutoDoor() throws Exception
	{
		menu = Host.logInFromStart("demo", "demo1234");
		premiumSettingDark premium = openPremiumOn("102");
		premium.findViewById(R.id.obdBtn).performClick();
		// Car 102 has no OBD: the row only shows the not-supported toast.
		assertEquals(menu.getString(R.string.not_suooirt_txt), toast());
		bleSettingDark ble = tap(premium, R.id.bleBtn);
		// Its auto door switch is disabled.
		assertFalse(ble.findViewById(R.id.autodoorUseSb).isEnabled());
	}
}
