package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.more.carFuncSettingDark;
import com.raltero.magicarmobile.tab.more.moreMainDark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import carservice.CarServer;

/**
 * The car functions list (carFuncSettingDark) and its ten screens. Each screen keeps its
 * choice in the preferences; the list's save sends them all to the car service.
 */
@RunWith(RobolectricTestRunner.class)
public class CarFunctionsTest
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

	/** Opens the car functions row and waits until the list shows the car's values (its switches get a face). */
	private static carFuncSettingDark list(moreMainDark menu)
	{
		carFuncSettingDark list = (carFuncSettingDark) Host.moreRow(menu, 1);
		Host.waitFor(() -> list.findViewById(R.id.moreNum1_sb1).getBackground() != null);
		Host.run(600);
		return list;
	}

	/** The screen that the list's row opens inside tabMore. */
	private static Activity open(Activity list, int row)
	{
		list.findViewById(row).performClick();
		Host.run(500);
		return current();
	}

	private static Activity current()
	{
		return tabMore.FirstTabHGroup.getLocalActivityManager().getCurrentActivity();
	}

	/** What a control shows: a switch "on" or "off" (checked is off), a radio "selected", a label its text. */
	private static String shown(Activity screen, int id)
	{
		View v = screen.findViewById(id);
		if (v instanceof SlideButton)
			return ((SlideButton) v).isChecked() ? "off" : "on";
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		return v.isSelected() ? "selected" : "";
	}

	private static Activity save(Activity screen)
	{
		screen.findViewById(R.id.saveBtn).performClick();
		Host.run(500);
		return current();
	}

	private static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("profile", 0);
	}

	@Test
	public void eachScreenShowsTheCarsValueAndTheListSavesThemAll() throws Exception
	{
		moreMainDark menu = Host.moreMenu(Host.logInFromStart("demo", "demo1234"));
		Activity list = list(menu);
		String min = list.getString(R.string.min1);
		// row, control showing the car's seeded value, what it shows, control tapped, list view, what the list then shows
		Object[][] screens = {
				{R.id.valetModeBtn, R.id.moreNum2_1sb1, "off", R.id.moreNum2_1sb1, R.id.moreNum2_sb1, "on"},
				{R.id.sirenBtn, R.id.Radio1Btn, "selected", R.id.Radio3Btn, R.id.sirenTxt, "Silent"},
				{R.id.impactDetectBtn, R.id.moreNum1_1sb1, "off", R.id.moreNum1_1sb1, R.id.moreNum1_sb1, "on"},
				{R.id.autoGuardBtn, R.id.Radio1Btn, "selected", R.id.Radio3Btn, R.id.autoGuardTxt, "Auto door lock"},
				{R.id.driveRockBtn, R.id.moreNum1_3sb1, "off", R.id.moreNum1_3sb1, R.id.moreNum1_sb3, "on"},
				{R.id.lowBatteryBtn, R.id.Radio1Btn, "selected", R.id.Radio2Btn, R.id.lowBatteryTxt, null},
				{R.id.turboBtn, R.id.Radio1Btn, "selected", R.id.Radio3Btn, R.id.turboTxt, "2" + min},
				{R.id.runTimeBtn, R.id.Radio2Btn, "selected", R.id.Radio3Btn, R.id.runTimeTxt, "30" + min},
				// device 44 lists glow times 8, 10, 12, 15 s as codes 1, 0, 2, 3
				{R.id.glowTimeBtn, R.id.Radio2Btn, "selected", R.id.Radio1Btn, R.id.glowTimeTxt, "8 sec"},
				{R.id.glowTimeBtn, R.id.Radio1Btn, "selected", R.id.Radio2Btn, R.id.glowTimeTxt, "10 sec"}};
		for (Object[] s : screens)
		{
			Activity screen = open(list, (int) s[0]);
			assertEquals(screen.getClass().getSimpleName(), s[2], shown(screen, (int) s[1]));
			screen.findViewById((int) s[3]).performClick();
			list = save(screen);
			assertTrue(list instanceof carFuncSettingDark);
			if (s[5] != null)
				assertEquals(screen.getClass().getSimpleName(), s[5], shown(list, (int) s[4]));
		}
		// saved, the list goes back to the menu
		save(list);
		Host.waitFor(() -> tabMore.history.size() == 1);
		Map<String, String> car = server.car("101");
		assertEquals("Y Y Y 2 1 2 25 0 2", String.join(" ", car.get("option1"), car.get("option3"), car.get("option9"),
				car.get("option2"), car.get("option4"), car.get("option5"), car.get("option6"), car.get("option7"), car.get("option8")));
	}

	/**
	 * Car 102 (device 60, a CM4S modem) has the reverse detection row, and a smart low-battery
	 * voltage that goes to the server at once: 11.7 V to 12.3 V only.
	 */
	@Test
	public void reverseDetectionAndTheSmartBatteryVoltageOnADevice60Car() throws Exception
	{
		moreMainDark menu = Host.moreMenu(Host.logInFromStart("demo", "demo1234"));
		MoreMenuTest.switchCar(menu, 1);
		Activity list = list(menu);
		assertEquals(list.getString(R.string.off), shown(list, R.id.backDetectTxt));
		Activity screen = open(list, R.id.backDetectBtn);
		assertEquals("off", shown(screen, R.id.moreNum1_1sb1));
		screen.findViewById(R.id.moreNum1_1sb1).performClick();
		list = save(screen);
		assertEquals(list.getString(R.string.use2), shown(list, R.id.backDetectTxt));

		screen = open(list, R.id.lowBatteryBtn);
		String[][] tries = {{"11", "5", list.getString(R.string.smartbatterylow)},
				{"12", "9", list.getString(R.string.smartbatteryhigh)}, {"12", "1", null}};
		for (String[] t : tries)
		{
			screen.findViewById(R.id.smartGroup).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((NumberPicker) dialog.findViewById(R.id.first_picker)).setValue(Integer.parseInt(t[0]));
			((NumberPicker) dialog.findViewById(R.id.second_picker)).setValue(Integer.parseInt(t[1]));
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.run(100);
			if (t[2] != null)
				assertEquals(t[2], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("12.1v", shown(screen, R.id.smartfirst));
		screen.findViewById(R.id.saveBtn).performClick();
		Host.waitFor(() -> current() instanceof carFuncSettingDark);
		assertEquals("121", server.car("102").get("smartbattery"));
		assertEquals("12.1V", shown(current(), R.id.lowBatteryTxt));

		save(current());
		Host.waitFor(() -> tabMore.history.size() == 1);
		assertEquals("Y", server.car("102").get("option10"));
	}

	/**
	 * In demo mode (login's browse button) each save shows demosAlert and nothing is kept. The
	 * demo has no device code, so reverse detection stays disabled.
	 */
	@Test
	public void demoModeShowsDemosAlertInsteadOfSaving() throws Exception
	{
		login login = Host.launch(new Intent(RuntimeEnvironment.getApplication(), login.class));
		login.findViewById(R.id.browseBtn).performClick();
		moreMainDark menu = Host.moreMenu(Host.next(login, mainMenu.class));
		Activity list = Host.moreRow(menu, 1);
		int[] rows = {R.id.valetModeBtn, R.id.sirenBtn, R.id.impactDetectBtn, R.id.autoGuardBtn, R.id.driveRockBtn,
				R.id.lowBatteryBtn, R.id.turboBtn, R.id.runTimeBtn, R.id.glowTimeBtn};
		for (int row : rows)
		{
			Activity screen = open(list, row);
			assertSame(screen, save(screen));
			Host.next(screen, demosAlert.class);
			screen.onBackPressed();
			Host.run(500);
			list = current();
		}
		assertSame(list, save(list));
		Host.next(list, demosAlert.class);
		assertEquals(-1, prefs().getInt("option8", -1));
		assertEquals("N", server.car("101").get("option9"));
	}

	/** A session that the server no longer knows: the list says so and sends the user to log in. */
	@Test
	public void aRefusedSessionGoesBackToLogin() throws Exception
	{
		moreMainDark menu = Host.moreMenu(Host.logInFromStart("demo", "demo1234"));
		prefs().edit().putString("authcode", "").apply();
		Activity list = Host.moreRow(menu, 1);
		Host.next(list, loginDark.class);
		assertEquals(list.getString(R.string.pass1), ShadowToast.getTextOfLatestToast());
	}
}
