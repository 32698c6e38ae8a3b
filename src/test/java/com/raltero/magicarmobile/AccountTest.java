/*
 * Robolectric tests of routing at start, login, car sharing, finding an ID and password, the app
 * PIN and changing the web password, each against a local car server. The helpers fill fields,
 * click views and deliver popup results by hand, and they wait through Host for work the app does
 * off the main thread. The test reads the app's state both from the "profile" preferences,
 * decrypting the sealed values with a DescryptDES keyed by the saved "macaddress", and from the
 * records the server keeps. The share test plays a guest phone and the owner's phone in one
 * process, so preferences carry over between the two roles and the order of the steps matters.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltero.magicarmobile.data.shareListData;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.findIdPwPopupDark;
import com.raltero.magicarmobile.popup.sharePermitDark;
import com.raltero.magicarmobile.popup.shareIDPopup;
import com.raltero.magicarmobile.popup.sharePopup;
import com.raltero.magicarmobile.share.TimeActivityDark;
import com.raltero.magicarmobile.share.carSelectActivityDark;
import com.raltero.magicarmobile.tab.more.appSettingDark;
import com.raltero.magicarmobile.tab.more.carShareSettingDark;
import com.raltero.magicarmobile.tab.more.changePassDark;
import com.raltero.magicarmobile.tab.more.userCertDark;
import com.raltero.magicarmobile.tab.tabPremiumAlerts;
import com.raltero.magicarmobile.tab.tabRemote;
import com.raltero.magicarmobile.util.DescryptDES;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import carservice.CarServer;

/** Start routing, log in, the shared car, find ID and password, the app password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	/**
	 * Set as the guest phone's ANDROID_ID. The server's share record is later found by this value
	 * in its device_id field.
	 */
	private static final String GUEST_PHONE_ID = "9774d56d682e549c";

	/**
	 * Reassigned when a test restarts the server, so stopServer stops the current one.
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

	/** The first record of the kind whose field has the value. */
	private Map<String, String> record(String kind, String field, String value)
	{
		// Gives null when no record of that kind has the value.
		return server.records(kind).stream().filter(r -> value.equals(r.get(field))).findFirst().orElse(null);
	}

	private static SharedPreferences profile()
	{
		// The same "profile" preferences file the app writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("profile", 0);
	}

	/** The class of the next activity that `from` starts, waiting for the app's threads. */
	private static String started(Activity from)
	{
		// getNextStartedActivity gives null until an activity has been started, and the lambda
		// passes that null on, so Host.waitFor keeps trying until a class name appears.
		return Host.waitFor(() -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			return i == null ? null : i.getComponent().getClassName();
		});
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String value)
	{
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static void click(Activity screen, int id)
	{
		screen.findViewById(id).performClick();
	}

	@Test
	public void desGivesTheValueBackOnlyWithTheSameKey()
	{
		// The key is the first 8 bytes, "android-". Appending "desKey" keeps those bytes, so it
		// decrypts. "other-id" gives another key, so decrypt returns "" or other bytes, never the
		// plain text.
		DescryptDES des = new DescryptDES("android-id01012345678");
		String sealed = des.Encrypt("demo1234");
		assertNotEquals("demo1234", sealed);
		assertEquals("demo1234", new DescryptDES("android-id01012345678" + "desKey").decrypt(sealed));
		assertNotEquals("demo1234", new DescryptDES("other-id01012345678").decrypt(sealed));
	}

	@Test
	public void introRoutesByLoginAndAppPassword() throws Exception
	{
		Host.logInFromStart("demo", "demo1234");
		// With a stored session, a new start goes straight to mainMenu.
		assertEquals(mainMenu.class.getName(), started(Host.startApp()));
		// the new start keeps the key that the login's session is sealed with
		assertEquals(32, new DescryptDES(profile().getString("macaddress", "")).decrypt(profile().getString("authcode", "")).length());
		// With config4 set, the start goes to the PIN screen before mainMenu.
		profile().edit().putBoolean("config4", true).apply();
		assertEquals(inputPassDark.class.getName(), started(Host.startApp()));
	}

	@Test
	public void loginDarkKeepsTheSessionAndRefusesEmptyOrWrongEntries() throws Exception
	{
		loginDark login = Host.next(Host.startApp(), loginDark.class);
		// Empty fields are refused at once with id1 or pass3. The wrong password needs the
		// server's answer, so that case waits.
		Host.logIn(login, "", "demo1234");
		assertEquals(login.getString(R.string.id1), text(login, R.id.errorMsg));
		Host.logIn(login, "demo", "");
		assertEquals(login.getString(R.string.pass3), text(login, R.id.errorMsg));
		Host.logIn(login, "demo", "wrong");
		Host.waitFor(() -> text(login, R.id.errorMsg).equals(login.getString(R.string.login1)));
		// A failed login leaves the session flag unset.
		assertEquals(0, profile().getInt("web_id_true", 0));

		Host.logIn(login, "demo", "demo1234");
		Host.next(login, mainMenu.class);
		SharedPreferences p = profile();
		// The ID, password and session are stored encrypted, so they are read back with the key
		// built from "macaddress".
		DescryptDES des = new DescryptDES(p.getString("macaddress", ""));
		Map<String, String> car = server.car("101");
		assertEquals("demo", des.decrypt(p.getString("web_id", "")));
		assertEquals("demo1234", des.decrypt(p.getString("web_pass", "")));
		assertEquals(32, des.decrypt(p.getString("authcode", "")).length());
		assertEquals("1", p.getString("mem_seq", ""));
		assertEquals("101", p.getString("car_seq", ""));
		assertEquals("Sonata", p.getString("car_name", ""));
		assertEquals(44, p.getInt("device_code", 0));
		assertEquals(0, p.getInt("demos", 1));
		assertEquals("A4:C1:38:00:01:01", p.getString("shkey_setting_serachmac_data", ""));
		assertEquals(car.get("ble_auth"), p.getString("ble_Authkey", ""));
		// ble_keyTable13 is element 13, counted from zero, of the car's comma-separated ble_table.
		assertEquals(car.get("ble_table").split(",")[13], p.getString("ble_keyTable13", ""));
		assertEquals(car.get("ble_version"), p.getString("ble_version", ""));
	}

	/** Logs in from the start, loses the session and lets the alerts tab open login. */
	private static login loginOnLostSession() throws Exception
	{
		mainMenu menu = Host.logInFromStart("demo", "demo1234");
		// Emptying authcode makes the session look lost. Tab 1, the alerts tab, then opens the
		// login screen.
		profile().edit().putString("authcode", "").apply();
		tabPremiumAlerts.resumeInt = 0; // as in a new process: an earlier test's tab left it set
		Host.tab(menu, 1);
		return Host.next(menu, login.class);
	}

	/** Taps a row of the screen's list. */
	private static void row(Activity screen, int listId, int position)
	{
		((ListView) screen.findViewById(listId)).performItemClick(null, position, 0);
		// Host.run(300) lets the screen handle the tap before the caller checks what it started.
		Host.run(300);
	}

	/** Opens a row of the More tab's list and returns the screen the tab shows under that id. */
	private static <T extends Activity> T moreRow(mainMenu menu, int position)
	{
		return Host.moreRow(Host.moreMenu(menu), position);
	}

	@Test
	public void loginOpenedByAlertsOnALostSessionLogsInAgain() throws Exception
	{
		login again = loginOnLostSession();
		type(again, R.id.loginId, "demo");
		type(again, R.id.loginPassword, "demo1234");
		click(again, R.id.loginBtn);
		Host.next(again, mainMenu.class);
		DescryptDES des = new DescryptDES(profile().getString("macaddress", ""));
		// Logging in again stores a new 32-character session.
		assertEquals(32, des.decrypt(profile().getString("authcode", "")).length());
		assertEquals("demo1234", des.decrypt(profile().getString("web_pass", "")));
		assertEquals("101", profile().getString("car_seq", ""));
	}

	@Test
	public void demoEntryBlocksSettingsWithDemosAlert() throws Exception
	{
		login again = loginOnLostSession();
		// browseBtn enters demo mode, setting demos to 1. The same settings row that opens the PIN
		// screen for a member opens demosAlert instead.
		click(again, R.id.browseBtn);
		mainMenu demo = Host.next(again, mainMenu.class);
		assertEquals(1, profile().getInt("demos", 0));
		appSettingDark settings = moreRow(demo, 2);
		row(settings, R.id.moreListView, 2);
		Host.next(settings, demosAlert.class);
	}

	@Test
	public void aGuestAsksForAShareAndStartsItOncePermitted() throws Exception
	{
		// The guest's phone (Robolectric gives it no ID of its own): loginDark, "use a shared car",
		// ask the owner found by phone number.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, GUEST_PHONE_ID);
		// From here the test plays the guest: loginDark, then "use a shared car", then a request
		// to the owner found by phone number.
		loginDark guest = Host.next(Host.startApp(), loginDark.class);
		click(guest, R.id.shareTxt);
		sharePopup share = Host.next(guest, sharePopup.class);
		click(share, R.id.reqShareTxt);
		shareIDPopup ask = Host.next(share, shareIDPopup.class);
		// telCheck makes the owner lookup go by the phone number typed below.
		click(ask, R.id.telCheck);
		type(ask, R.id.loginTel, "010-1234-5678");
		click(ask, R.id.requestBtn);
		TimeActivityDark time = Host.next(ask, TimeActivityDark.class);
		click(time, R.id.endDateBtn);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// DatePickerDialog months count from zero, so a date in March is set as month 2.
		date.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
		TimePickerDialog hour = (TimePickerDialog) ShadowDialog.getLatestDialog();
		hour.updateTime(23, 0);
		hour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100);
		// LocalDate prints as yyyy-MM-dd, so the two text views together read, for example,
		// "2025-03-14 23:00".
		assertEquals(tomorrow + " 23:00", text(time, R.id.endDateTxt) + " " + text(time, R.id.endTimeTxt));
		click(time, R.id.saveBtn);
		// This car list is reached while the server is up and is used for the failing attempt
		// after the stop.
		carSelectActivityDark failed = Host.next(time, carSelectActivityDark.class);
		// with the car service unreachable the request fails, is said so and the screen closes
		server.stop();
		askForTheSecondCar(failed);
		Host.waitFor(() -> failed.isFinishing());
		assertEquals(failed.getString(R.string.share_request_error), ShadowToast.getTextOfLatestToast());
		server = Host.startServer();
		// The first car screen closed, so the same intent opens a fresh one for the retry.
		carSelectActivityDark cars = Host.launch(failed.getIntent());
		askForTheSecondCar(cars);
		Host.waitFor(() -> cars.isFinishing());
		assertEquals(cars.getString(R.string.share_request_success), ShadowToast.getTextOfLatestToast());
		Map<String, String> request = record("share", "device_id", GUEST_PHONE_ID);
		assertEquals("102", request.get("car_seq"));
		assertEquals("Kim Minji", request.get("request_name"));
		// The server stores the end time with seconds appended.
		assertEquals(tomorrow + " 23:00:00", request.get("end_date"));

		// The owner sees it in the car sharing list of car 102 and permits it, then goes back to car 101.
		mainMenu owner = Host.logInFromStart("demo", "demo1234");
		// The request is for car 102, the second car, so the owner switches to it to see its
		// sharing list.
		MoreMenuTest.switchCar(Host.moreMenu(owner), 1);
		carShareSettingDark list = moreRow(owner, 4);
		ListView rows = list.findViewById(R.id.shareList);
		// The sharing list fills off the main thread. The wait returns the position of the row
		// whose seq matches the request's.
		int at = Host.waitFor(() -> {
			for (int i = 0; i < rows.getCount(); i++)
				if (((shareListData) rows.getItemAtPosition(i)).getSeq() == Integer.parseInt(request.get("seq")))
					return i;
			return null;
		});
		row(list, R.id.shareList, at);
		sharePermitDark permit = Host.next(list, sharePermitDark.class);
		click(permit, R.id.permitRadio);
		click(permit, R.id.okBtn);
		// A permitted request's permit field becomes "1" on the server.
		Host.waitFor(() -> "1".equals(record("share", "device_id", GUEST_PHONE_ID).get("permit")));
		// Switching back leaves car 101 as the last car in the shared preferences, so the car_seq
		// of 102 checked below must come from starting the share.
		MoreMenuTest.switchCar(Host.moreMenu(owner), 0);

		// Back on the guest's phone, where the owner's car 101 was the last: starting the share opens
		// the remote in share mode, named for the shared car.
		loginDark again = Host.launch(new Intent(RuntimeEnvironment.getApplication(), loginDark.class));
		// Back on the guest's phone, where the owner's car 101 was the last car.
		click(again, R.id.shareTxt);
		sharePopup start = Host.next(again, sharePopup.class);
		click(start, R.id.startShareTxt);
		tabRemote remote = Host.next(start, tabRemote.class);
		// Starting the share sets share mode, the shared car and its name in the title, and shows
		// a line ending with the share's end time.
		assertTrue(profile().getBoolean("isShare", false));
		assertEquals("102", profile().getString("car_seq", ""));
		assertEquals("Tucson", text(remote, R.id.titleTxt));
		assertEquals(View.VISIBLE, remote.findViewById(R.id.shareTxt).getVisibility());
		assertTrue(text(remote, R.id.shareTxt).endsWith(tomorrow + " 23:00"));
	}

	private static void askForTheSecondCar(carSelectActivityDark cars)
	{
		// Row 1 is the second car, 102, the one the request above is checked against.
		row(cars, R.id.carList, 1);
		type(cars, R.id.nameEdit, "Kim Minji");
		type(cars, R.id.telEdit, "010-8765-4321");
		click(cars, R.id.saveBtn);
	}

	/** Hands the finished popup's result to the screen that asked for it, as the system does. */
	private static void result(Activity from, Activity popup)
	{
		// Robolectric does not deliver the popup's result itself. The popup's own intent, result
		// code and result intent are passed back by hand.
		shadowOf(from).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
	}

	@Test
	public void findIdAndPasswordOfTheSeededMemberOnly() throws Exception
	{
		loginDark login = Host.next(Host.startApp(), loginDark.class);
		// The ID/password choice popup reports the choice as a result, and loginDark then opens
		// the matching screen.
		click(login, R.id.findIDTxt);
		findIdPwPopupDark choice = Host.next(login, findIdPwPopupDark.class);
		click(choice, R.id.findIdBtn);
		result(login, choice);
		FindIDActivityDark findId = Host.next(login, FindIDActivityDark.class);
		type(findId, R.id.nameEdit, "Hong Gildong");
		// This 14-digit number is refused without waiting; the 15-digit one below goes to the
		// server, which answers with the seeded member's ID.
		type(findId, R.id.deviceEdit, "86000000000000");
		click(findId, R.id.sendBtn);
		assertEquals(findId.getString(R.string.searcherror), ShadowToast.getTextOfLatestToast());
		type(findId, R.id.deviceEdit, "860000000000001");
		click(findId, R.id.sendBtn);
		Host.waitFor(() -> text(findId, R.id.findTxt).equals("demo"));

		click(login, R.id.findIDTxt);
		choice = Host.next(login, findIdPwPopupDark.class);
		click(choice, R.id.findPwBtn);
		result(login, choice);
		FindPasswordActivityDark findPw = Host.next(login, FindPasswordActivityDark.class);
		// A name the server does not know gets the notregist toast.
		type(findPw, R.id.nameEdit, "Nobody");
		type(findPw, R.id.deviceEdit, "860000000000001");
		click(findPw, R.id.sendBtn);
		Host.waitFor(() -> findPw.getString(R.string.notregist).equals(ShadowToast.getTextOfLatestToast()));
		type(findPw, R.id.nameEdit, "Hong Gildong");
		type(findPw, R.id.deviceEdit, "860000000000001");
		click(findPw, R.id.sendBtn);
		Host.waitFor(() -> text(findPw, R.id.findTxt).equals(findPw.getString(R.string.sendpassword)));
	}

	private static boolean is(Intent intent, Class<?> type)
	{
		// getComponent is null for intents without an explicit target, so those never match.
		return intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
	}

	/** Waits for `from` to start mainMenu and starts it, keeping its lifecycle in hand. */
	private static ActivityController<mainMenu> menuFrom(Activity from)
	{
		Intent intent = Host.waitFor(() -> {
			Intent i;
			// Drains the started intents, skipping any that are not mainMenu, until mainMenu
			// appears.
			while ((i = shadowOf(from).getNextStartedActivity()) != null)
				if (is(i, mainMenu.class))
					return i;
			return null;
		});
		// Builds mainMenu through a controller so the test can drive pause, stop, restart and
		// resume itself.
		return Robolectric.buildActivity(mainMenu.class, intent).setup();
	}

	/** Whether the activity has started the password screen since the last look. */
	private static boolean askedForPin(Activity from)
	{
		Intent i;
		boolean asked = false;
		// Drains every start since the last call, so a later call sees only new ones.
		while ((i = shadowOf(from).getNextStartedActivity()) != null)
			asked |= is(i, inputPassDark.class);
		return asked;
	}

	private static void pin(inputPassDark screen, String digits)
	{
		// The PIN is typed one digit per field. Host.run(600) lets the screen check it after the
		// fourth digit.
		int[] fields = {R.id.firstPassEdit, R.id.secondPassEdit, R.id.thirdPassEdit, R.id.fourthPassEdit};
		for (int i = 0; i < 4; i++)
			type(screen, fields[i], digits.substring(i, i + 1));
		Host.run(600);
	}

	@Test
	public void appPasswordIsSetInSettingsThenAskedAtStartAndOnReturn() throws Exception
	{
		loginDark login = Host.next(Host.startApp(), loginDark.class);
		Host.logIn(login, "demo", "demo1234");
		ActivityController<mainMenu> menu = menuFrom(login);
		appSettingDark settings = moreRow(menu.get(), 2);
		row(settings, R.id.moreListView, 2);
		// The settings screen covers mainMenu, so it is paused and stopped, and the later restart
		// stands for returning to it.
		menu.pause().stop();
		inputPassDark set = Host.next(settings, inputPassDark.class);
		pin(set, "1234");
		// The first entry of a new PIN asks for it again, and the second matching entry saves
		// config4.
		assertEquals(set.getString(R.string.reinsertpasswd), text(set, R.id.passTxt));
		pin(set, "1234");
		assertTrue(set.isFinishing());
		assertTrue(profile().getBoolean("config4", false));
		menu.restart().resume();
		// Returning right after setting the PIN does not ask for it.
		assertFalse(askedForPin(menu.get()));

		// Coming back to mainMenu asks: a wrong PIN is refused, the right one lets in.
		menu.pause().stop().restart().resume();
		// A later stop and restart of mainMenu opens the PIN screen.
		inputPassDark back = Host.next(menu.get(), inputPassDark.class);
		pin(back, "9999");
		assertEquals(back.getString(R.string.incorrectpasswd), text(back, R.id.passTxt));
		assertFalse(back.isFinishing());
		pin(back, "1234");
		assertTrue(back.isFinishing());
		// The PIN screen's result is handed to mainMenu, which stays open.
		result(menu.get(), back);
		assertFalse(menu.get().isFinishing());

		// A new start asks before mainMenu.
		inputPassDark start = Host.next(Host.startApp(), inputPassDark.class);
		pin(start, "4321");
		assertEquals(start.getString(R.string.incorrectpasswd), text(start, R.id.passTxt));
		pin(start, "1234");
		// After the right PIN, the start goes on to mainMenu.
		menuFrom(start);
	}

	private static void changePassword(changePassDark change, String password)
	{
		type(change, R.id.currentPassEdit, "demo1234");
		type(change, R.id.newPassEdit, password);
		type(change, R.id.confirmPassEdit, password);
		click(change, R.id.confirmBtn);
	}

	@Test
	public void webPasswordChangesThroughUserCert() throws Exception
	{
		mainMenu menu = Host.logInFromStart("demo", "demo1234");
		userCertDark cert = moreRow(menu, 8);
		assertEquals("demo", text(cert, R.id.moreNum7_Id));
		click(cert, R.id.changePassBtn);
		changePassDark change = Host.next(cert, changePassDark.class);
		// "abc1" fails the length check. "abcdefg" passes it but fails pass_validity. "newpass9"
		// is accepted.
		changePassword(change, "abc1");
		assertEquals(change.getString(R.string.tooShortPass), ShadowToast.getTextOfLatestToast());
		changePassword(change, "abcdefg");
		assertEquals(change.getString(R.string.pass_validity), ShadowToast.getTextOfLatestToast());
		changePassword(change, "newpass9");
		Host.next(change, loadingAct_remote.class);
		Host.waitFor(() -> change.isFinishing());
		// The change reaches both the server's member record and the encrypted copy in the
		// preferences.
		assertEquals("newpass9", record("member", "web_id", "demo").get("web_pass"));
		assertEquals("newpass9", new DescryptDES(profile().getString("macaddress", "")).decrypt(profile().getString("web_pass", "")));
	}
}
