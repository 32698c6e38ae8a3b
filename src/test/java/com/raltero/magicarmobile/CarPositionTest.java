package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.gpsDelDark;
import com.raltero.magicarmobile.popup.gpsPopupDark;
import com.raltero.magicarmobile.popup.returnAlertDark;
import com.raltero.magicarmobile.popup.selectTrackingDlgDark;
import com.raltero.magicarmobile.tab.tabGpsDark;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPolyline;
import net.daum.mf.map.api.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import carservice.CarServer;

/** mainMenu's map tab (tabGpsDark on the Daum map stand-in) and its popups. */
@RunWith(RobolectricTestRunner.class)
public class CarPositionTest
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
	public void showsTheCarWithItsAddressAndAddsListsAndDeletesPlaces() throws Exception
	{
		mainMenu main = Host.logInFromStart("demo", "demo1234");
		tabGpsDark gps = Host.tab(main, 3);
		MapView map = map(gps);
		double x = Double.parseDouble(server.car("101").get("x")), y = Double.parseDouble(server.car("101").get("y"));
		MapPOIItem pin = Host.waitFor(() -> item(map, 0));
		assertEquals("0 : " + gps.getString(R.string.speed_txt) + " 0 km/h", pin.getItemName());
		MapPoint.GeoCoordinate centre = map.getMapCenterPoint().getMapPointGeoCoord();
		assertEquals(x, centre.latitude, 1e-9);
		assertEquals(y, centre.longitude, 1e-9);
		// The address of the car's place, 3 s after it is shown.
		Host.run(3000);
		assertEquals("대한민국 " + x + " " + y, Host.waitFor(() -> gps.alertMessage));

		// A long press adds a place there; the popup shows its address and position.
		gpsPopupDark place = addAt(main, gps, map, 37.57, 126.99);
		assertEquals("37.57 126.99", ((TextView) place.findViewById(R.id.addressTxt)).getText().toString());
		confirm(main, place, "Parking", R.id.incheck);
		// A geofence: its name may take 21 characters in Base64, 15 bytes.
		gpsPopupDark fence = addAt(main, gps, map, 37.51, 127.01);
		fence.findViewById(R.id.georadio).performClick();
		((EditText) fence.findViewById(R.id.nameEdit)).setText("Sixteen letters!");
		fence.findViewById(R.id.confirmBtn).performClick();
		assertEquals(fence.getString(R.string.longName), ShadowToast.getTextOfLatestToast());
		confirm(main, fence, "Fifteen letters", R.id.outcheck);
		assertEquals(List.of("Parking", "Y", "N", "37.57", "126.99"), values(server.records("poi").get(1), "name in out lati longi"));
		assertEquals(List.of("Fifteen letters", "N", "Y", "37.51", "127.01", "1"), values(server.records("geo").get(1), "name in out lati longi limit"));

		// A second tap on the map tab reloads; the place and geofence buttons show their pins.
		touch(((TabActivity) main).getTabHost().getTabWidget().getChildAt(3));
		// The answer changes the map on the main thread: while that is busy, the car's pin stays.
		Host.holdMainThread(1000);
		assertNotNull(item(map, 0));
		Host.waitFor(() -> !tabGpsDark.loading_Check);
		gps.findViewById(R.id.poiBtn).performClick();
		assertEquals(List.of("Home", "Parking"), names(map, 100));
		gps.findViewById(R.id.geoBtn).performClick();
		assertEquals(List.of("Office", "Fifteen letters"), names(map, 200));

		// The balloon of a geofence's pin asks, then deletes it on the server.
		gps.onCalloutBalloonOfPOIItemTouched(map, item(map, 201), MapPOIItem.CalloutBalloonButtonType.MainButton);
		gpsDelDark ask = Host.next(gps, gpsDelDark.class);
		ask.findViewById(R.id.alertsDel_modify).performClick();
		shadowOf(gps).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), null);
		Host.waitFor(() -> server.records("geo").size() == 1);
		assertEquals("Office", server.records("geo").get(0).get("name"));
		Host.waitFor(() -> gps.getString(R.string.delcomplete).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void drawsTheTrackOfAChosenDayAndOfATrip() throws Exception
	{
		// The trip list answers by the device's version, which login keeps.
		mainMenu main = Host.logInFromStart("demo", "demo1234");
		tabGpsDark gps = Host.tab(main, 3);
		MapView map = map(gps);
		ListView trips = gps.findViewById(R.id.trackingListView);
		Host.waitFor(() -> trips.getAdapter() != null && !tabGpsDark.loading_Check);
		assertEquals(2, trips.getAdapter().getCount());

		// Yesterday's points, as one line.
		gps.findViewById(R.id.trackingDateBtn).performClick();
		selectTrackingDlgDark pick = Host.next(gps, selectTrackingDlgDark.class);
		// A cancelled date pick: confirm warns and the screen stays for another pick.
		pick.findViewById(R.id.DateGroup).performClick();
		pick.findViewById(R.id.startDate).performClick();
		ShadowDialog.getLatestDialog().cancel();
		Host.run(10);
		pick.findViewById(R.id.confirmBtn).performClick();
		assertFalse(pick.isFinishing());
		pick.findViewById(R.id.yesterdayGroup).performClick();
		pick.findViewById(R.id.confirmBtn).performClick();
		shadowOf(gps).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals(List.of(points(LocalDate.now().minusDays(1))), Host.waitFor(() -> lines(map).isEmpty() ? null : lines(map)));

		// Today's trip from the list: a segment between each two points, and its figures.
		trips.performItemClick(null, 0, 0);
		List<String> today = points(LocalDate.now());
		List<List<String>> segments = new ArrayList<>();
		for (int i = 0; i + 1 < today.size(); i++)
			segments.add(today.subList(i, i + 2));
		assertEquals(segments, Host.waitFor(() -> lines(map).size() > 1 ? lines(map) : null));
		assertEquals(" 63 Km/h", ((TextView) gps.findViewById(R.id.maxSpeedValue)).getText().toString());

		// Back from another tab the trip stays once; the next time the tab reloads the car.
		Host.tab(main, 0);
		Host.tab(main, 3);
		assertEquals(segments, lines(map));
		Host.tab(main, 0);
		Host.tab(main, 3);
		Host.waitFor(() -> item(map, 0));
		assertEquals(4, mainMenu.nowInt);
	}

	@Test
	public void aCarWithoutTripsListsTheLastSevenDays() throws Exception
	{
		tabGpsDark gps = Host.tab(Host.logInFromStart("guest", "guest1234"), 3);
		ListView days = gps.findViewById(R.id.trackingListView);
		Host.waitFor(() -> days.getAdapter() != null && !tabGpsDark.loading_Check);
		assertEquals(7, days.getAdapter().getCount());
	}

	@Test
	public void theCarButtonShowsARefusalOrGoesBackToLogin() throws Exception
	{
		mainMenu main = Host.logInFromStart("demo", "demo1234");
		tabGpsDark gps = Host.tab(main, 3);
		Host.waitFor(() -> !tabGpsDark.loading_Check);
		main.getSharedPreferences("profile", 0).edit().putString("car_seq", "201").commit();
		gps.findViewById(R.id.gpsCar).performClick();
		returnAlertDark refusal = Host.next(gps, returnAlertDark.class);
		assertEquals("No such car.", ((TextView) refusal.findViewById(R.id.returnAlert_Msg)).getText().toString());

		main.getSharedPreferences("profile", 0).edit().putString("authcode", "").commit();
		gps.findViewById(R.id.gpsCar).performClick();
		Host.next(gps, loginDark.class);
		assertEquals(gps.getString(R.string.pass1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void demoModeShowsTheFixedDemoPosition() throws Exception
	{
		// From the start, demo mode is login's browse button, which the alerts tab opens when the
		// server refuses the authcode.
		mainMenu member = Host.logInFromStart("demo", "demo1234");
		member.getSharedPreferences("profile", 0).edit().putString("authcode", "").commit();
		Host.tab(member, 1);
		login login = Host.next(member, login.class);
		assertEquals(login.getString(R.string.pass1), ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.browseBtn).performClick();
		tabGpsDark gps = Host.tab(Host.next(login, mainMenu.class), 3);
		MapView map = map(gps);
		assertEquals("Here is My Car", Host.waitFor(() -> item(map, 0)).getItemName());
		assertEquals(37.575869, map.getMapCenterPoint().getMapPointGeoCoord().latitude, 0);
		assertEquals(126.976859, map.getMapCenterPoint().getMapPointGeoCoord().longitude, 0);
		gps.findViewById(R.id.poiBtn).performClick();
		Host.next(gps, demosAlert.class);
	}

	/** The server's track points of that day, as "lat lng". */
	private List<String> points(LocalDate day)
	{
		List<String> out = new ArrayList<>();
		for (Map<String, String> p : server.records("track"))
			if (p.get("regdate").startsWith(day.toString()))
				out.add(Double.parseDouble(p.get("lat")) + " " + Double.parseDouble(p.get("long")));
		return out;
	}

	/** The lines that the map stand-in holds (in its polylines field), each as its points. */
	@SuppressWarnings("unchecked")
	private static List<List<String>> lines(MapView map)
	{
		try
		{
			Field field = MapView.class.getDeclaredField("mPolylines");
			field.setAccessible(true);
			List<List<String>> out = new ArrayList<>();
			for (MapPolyline line : (List<MapPolyline>) field.get(map))
			{
				List<String> points = new ArrayList<>();
				for (MapPoint p : line.getMapPoints())
					points.add(p.getMapPointGeoCoord().latitude + " " + p.getMapPointGeoCoord().longitude);
				out.add(points);
			}
			return out;
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** A long press on the map at that place, and the popup it opens; mainMenu pauses under it. */
	private static gpsPopupDark addAt(mainMenu main, tabGpsDark gps, MapView map, double lat, double lng) throws Exception
	{
		gps.onMapViewLongPressed(map, MapPoint.mapPointWithGeoCoord(lat, lng));
		gpsPopupDark popup = Host.next(gps, gpsPopupDark.class);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		return popup;
	}

	/** Names the place, checks the alert, confirms; the popup saves, closes and mainMenu comes back. */
	private static void confirm(mainMenu main, gpsPopupDark popup, String name, int alert)
	{
		((EditText) popup.findViewById(R.id.nameEdit)).setText(name);
		popup.findViewById(alert).performClick();
		popup.findViewById(R.id.confirmBtn).performClick();
		Host.waitFor(popup::isFinishing);
		assertEquals(popup.getString(R.string.savecomplete), ShadowToast.getTextOfLatestToast());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
	}

	private static List<String> values(Map<String, String> record, String names)
	{
		List<String> out = new ArrayList<>();
		for (String name : names.split(" "))
			out.add(record.get(name));
		return out;
	}

	private static void touch(View view)
	{
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The map view that the tab puts in its container. */
	private static MapView map(tabGpsDark gps)
	{
		return (MapView) ((ViewGroup) gps.findViewById(R.id.daumMapView)).getChildAt(0);
	}

	private static MapPOIItem item(MapView map, int tag)
	{
		for (MapPOIItem i : map.getPOIItems())
			if (i.getTag() == tag)
				return i;
		return null;
	}

	/** The names of the pins tagged from `first` on, in tag order. */
	private static List<String> names(MapView map, int first)
	{
		List<String> out = new ArrayList<>();
		for (MapPOIItem i; (i = item(map, first + out.size())) != null;)
			out.add(i.getItemName());
		return out;
	}
}
