/*
 * Checks the main menu's status tab against readings the test server supplies: the summary values,
 * the fault-code check, the car detail screen's bars and open groups, and the battery and
 * temperature graphs. Each test logs in, switches to tab 2 and takes the status screen from
 * tabStatusDark's static activity group by its "statusMain" id. Screens opened from the status
 * list are pushed on tabStatusDark's history, which open() unwinds back to the list before each
 * tap. Expected numbers come either from literals or from the server's own records, so the
 * assertions follow the seeded data.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.status.BatteryGraphActivityDark;
import com.raltero.magicarmobile.status.CarStatusActivity;
import com.raltero.magicarmobile.status.CarStatusDark;
import com.raltero.magicarmobile.status.TemperGraphActivityDark;
import com.raltero.magicarmobile.tab.tabStatusDark;
import com.raltero.magicarmobile.util.DescryptDES;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import carservice.CarServer;

/** mainMenu's status tab (tabStatusDark, CarStatusDark, CarStatusActivity, the two graphs). */
@RunWith(RobolectricTestRunner.class)
public class CarStatusTest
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
		Host.run(2000); // the loading screens' last closes, which clear the app's static guards
		server.stop();
	}

	@Test
	public void showsTheCarsStatusAndGraphsFromTheServer() throws Exception
	{
		// Login keeps the car's device version, which the temperature and OBD rows ask for.
		mainMenu main = Host.logInFromStart("demo", "demo1234");
		// Sends the start and trunk commands before the tab opens, so the detail screen later
		// shows the start bar's colour and the trunk group visible while the door group is gone.
		command(main, R.string.startonurl);
		command(main, R.string.trunkurl);

		Host.tab(main, 2);
		// Host.tab gives the tab's group, so the status screen itself is taken from the group's
		// activity manager by id.
		CarStatusDark status = (CarStatusDark) tabStatusDark.FirstTabHGroup.getLocalActivityManager().getActivity("statusMain");
		// The battery value reads "--" until the server's answer has been shown.
		Host.waitFor(() -> !text(status, R.id.batteryValue).equals("--"));
		assertEquals("12.6 V", text(status, R.id.batteryValue));
		assertEquals("24 \u2103", text(status, R.id.temperValue));
		assertEquals("42180 Km", text(status, R.id.distanceValue));
		assertEquals("50 %", text(status, R.id.fuelValue));
		// The tracking row joins the first and fourth track records' regdate, each with its first
		// five characters dropped, around a "~" line.
		assertEquals(server.records("track").get(0).get("regdate").substring(5) + "\n~\n"
				+ server.records("track").get(3).get("regdate").substring(5), text(status, R.id.trackingValue));
		status.findViewById(R.id.milBtn).performClick();
		// The fault check answers asynchronously; its codes are expected joined by ", ".
		Host.waitFor(() -> text(status, R.id.milResult).equals("P0101, P0300"));

		CarStatusActivity car = open(status, R.id.statusGroup);
		Host.waitFor(() -> text(car, R.id.batteryTxt).equals("12.6 V"));
		assertEquals("24 \u2103", text(car, R.id.temperTxt));
		assertEquals(0xfff1bca1, ((ColorDrawable) car.findViewById(R.id.startBar).getBackground()).getColor());
		assertEquals(0xff4d4d4d, ((ColorDrawable) car.findViewById(R.id.armBar).getBackground()).getColor());
		assertEquals(View.VISIBLE, car.findViewById(R.id.trunkOpenGroup).getVisibility());
		assertEquals(View.GONE, car.findViewById(R.id.doorOpenGroup).getVisibility());

		// Expected graph points come from the server's reading records in order; Float values are
		// used so List.equals matches the chart entries' float y values.
		List<Float> battery = new ArrayList<>(), temperature = new ArrayList<>();
		for (Map<String, String> r : server.records("reading"))
		{
			battery.add(Float.valueOf(r.get("battery")));
			temperature.add(Float.valueOf(r.get("temperature")));
		}
		BatteryGraphActivityDark batteryGraph = open(status, R.id.batteryGroup);
		// points() returns null until the chart has data, so waitFor keeps polling and then
		// returns the list itself.
		assertEquals(battery, Host.waitFor(() -> points(batteryGraph.findViewById(R.id.batteryChart))));
		// The minimum and maximum shown are those of the seeded battery readings.
		assertEquals("12.3 V", text(batteryGraph, R.id.minVal));
		assertEquals("12.6 V", text(batteryGraph, R.id.maxVal));
		TemperGraphActivityDark temperGraph = open(status, R.id.temperGroup);
		assertEquals(temperature, Host.waitFor(() -> points(temperGraph.findViewById(R.id.tempChart))));
		assertEquals("20.5 \u2103", text(temperGraph, R.id.averVal));
	}

	@Test
	public void aRefusedAuthcodeGoesBackToLogin() throws Exception
	{
		mainMenu main = Host.logInFromStart("demo", "demo1234");
		// The stored authcode is replaced by a value the server does not accept, so the status
		// screen's first request ends on loginDark with the pass1 toast.
		main.getSharedPreferences("profile", 0).edit().putString("authcode", "expired").commit();
		Host.tab(main, 2);
		CarStatusDark status = (CarStatusDark) tabStatusDark.FirstTabHGroup.getLocalActivityManager().getActivity("statusMain");
		Host.next(status, loginDark.class);
		assertEquals(status.getString(R.string.pass1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void temperatureRowRefusesACarWithoutTheSensor() throws Exception
	{
		// Guest's car 201 has a CT4S device, which has no temperature sensor.
		mainMenu main = Host.logInFromStart("guest", "guest1234");
		Host.tab(main, 2);
		CarStatusDark status = (CarStatusDark) tabStatusDark.FirstTabHGroup.getLocalActivityManager().getActivity("statusMain");
		status.findViewById(R.id.temperGroup).performClick();
		// The not-supported toast is shown and nothing is pushed, so tabStatusDark's history still
		// holds only the status list.
		assertEquals(status.getString(R.string.not_suooirt_txt), ShadowToast.getTextOfLatestToast());
		assertEquals(1, tabStatusDark.history.size());
	}

	/** Taps the row and returns the screen that tabStatusDark's stack shows for it, first going back to the status list. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(CarStatusDark status, int row)
	{
		// Backs out until only the status list is left, so the tapped row's screen becomes the
		// second entry and the current activity.
		while (tabStatusDark.history.size() > 1)
			tabStatusDark.FirstTabHGroup.back();
		status.findViewById(row).performClick();
		// 100 ms of looper time lets the started screen become the group's current activity before
		// it is returned.
		Host.run(100);
		return (T) tabStatusDark.FirstTabHGroup.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Sends the car a command on the server in the member's name, as the remote tab does. */
	private static void command(Activity app, int url) throws Exception
	{
		SharedPreferences prefs = app.getSharedPreferences("profile", 0);
		// The stored authcode is decrypted with a DescryptDES keyed by the stored macaddress,
		// giving the value the command form sends.
		String authcode = new DescryptDES(prefs.getString("macaddress", "")).decrypt(prefs.getString("authcode", ""));
		HttpURLConnection post = (HttpURLConnection) new URL(app.getString(url)).openConnection();
		post.setDoOutput(true);
		// The form fixes member 1 and car 101, demo's current car.
		post.getOutputStream().write(("authcode=" + authcode + "&mem_seq=1&car_seq=101").getBytes());
		// Reading the whole response makes the command finish on the server before the test goes
		// on.
		post.getInputStream().readAllBytes();
	}

	/** The values that the chart stand-in holds (in its data field), or null before it has data. */
	private static List<Float> points(LineChart chart)
	{
		try
		{
			// The chart's mData field is read by reflection; null means no data has been set yet.
			Field data = LineChart.class.getDeclaredField("mData");
			data.setAccessible(true);
			LineData line = (LineData) data.get(chart);
			if (line == null)
				return null;
			List<Float> values = new ArrayList<>();
			for (Entry e : line.getDataSet().getEntries())
				values.add(e.getY());
			return values;
		}
		catch (ReflectiveOperationException e)
		{
			// A missing field or denied access turns into a test failure instead of a checked
			// exception.
			throw new AssertionError(e);
		}
	}
}
