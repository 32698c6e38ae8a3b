package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.raltero.magicarmobile.data.alertsData;
import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.alertsDelDark;
import com.raltero.magicarmobile.tab.tabPremiumAlerts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import carservice.CarServer;

/** mainMenu's alerts tab (tabPremiumAlerts, premiumalertsAdt, alertsDelDark) on the stand-in car service. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest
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
	public void listsTheAlertsByDayWithTheirPlaceAndDeletesThem() throws Exception
	{
		mainMenu menu = Host.logInFromStart("demo", "demo1234");
		tabPremiumAlerts alerts = Host.tab(menu, 1);
		ListView list = alerts.findViewById(R.id.alertsLv);
		loaded(list, 3);
		assertEquals(List.of("Door opened", "Impact detected", "Engine started"), messages(list));
		// Each row's day, then its time of day on the next line.
		String day = server.records("alert").get(1).get("regdate").split(" ")[0];
		TextView date = list.getAdapter().getView(0, null, list).findViewById(R.id.alertsLvDate);
		assertEquals(day + "\nAM 08:15:03", date.getText().toString());

		// A tap on a row opens its map at the alert's place.
		for (int row = 0; row < 3; row++)
		{
			list.performItemClick(null, row, row);
			alertsData alert = (alertsData) list.getAdapter().getItem(row);
			View view = list.getAdapter().getView(row, null, list);
			Host.run(10);
			assertEquals(View.VISIBLE, view.findViewById(R.id.mapgroup).getVisibility());
			LatLng marker = markers(view.findViewById(R.id.fragment_embedded_map_view_mapview)).get(0);
			assertEquals(alert.getLatitude(), marker.latitude, 0);
			assertEquals(alert.getLongitude(), marker.longitude, 0);
		}

		// The day picker: one day lists today's alerts alone.
		alerts.findViewById(R.id.datePick).performClick();
		NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.alertPicker);
		picker.setValue(1);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 7, 1);
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.okBtn)).performClick();
		// The reload's rows reach the list on the main thread, not under it while it draws.
		Host.holdMainThread(1000);
		assertEquals(list.getCount(), list.getAdapter().getCount());
		loaded(list, 2);
		assertEquals(List.of("Door opened", "Impact detected"), messages(list));
		// A turn, then cancel: at the next opening, OK without a turn keeps the day shown.
		alerts.findViewById(R.id.datePick).performClick();
		picker = ShadowDialog.getLatestDialog().findViewById(R.id.alertPicker);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 2);
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn)).performClick();
		alerts.findViewById(R.id.datePick).performClick();
		((Button) ShadowDialog.getLatestDialog().findViewById(R.id.okBtn)).performClick();
		assertEquals(1, alerts.getSharedPreferences("profile", 0).getInt("displayDate", 7));
		loaded(list, 2);

		// Edit, check the first row, delete it.
		delete(menu, alerts, () -> list.performItemClick(null, 0, 0));
		loaded(list, 1);
		assertEquals(List.of("1", "3", "4"), seqs(server.records("alert")));

		// Edit, select all, delete: no alerts leaves the list empty with the week's message.
		delete(menu, alerts, () -> alerts.findViewById(R.id.allsellTxt).performClick());
		loaded(list, 0);
		assertEquals(alerts.getString(R.string.week1), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("3", "4"), seqs(server.records("alert")));
	}

	/** Edit mode, the selection, delete and the popup's confirm; then mainMenu comes back as the popup closes. */
	private static void delete(mainMenu menu, tabPremiumAlerts alerts, Runnable select) throws Exception
	{
		alerts.findViewById(R.id.editBtn).performClick();
		select.run();
		alerts.findViewById(R.id.deleteBtn).performClick();
		alertsDelDark popup = Host.next(alerts, alertsDelDark.class);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
		popup.findViewById(R.id.alertsDel_modify).performClick();
		Host.waitFor(popup::isFinishing);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
	}

	/** Waits until the list holds that many rows and the load has ended (its loading screen closed). */
	private static void loaded(ListView list, int rows)
	{
		Host.waitFor(() -> list.getAdapter().getCount() == rows && !tabPremiumAlerts.loading_Check);
	}

	private static List<String> messages(ListView list)
	{
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.alertsLvText2)).getText().toString());
		return out;
	}

	private static List<String> seqs(List<Map<String, String>> records)
	{
		List<String> out = new ArrayList<>();
		for (Map<String, String> r : records)
			out.add(r.get("alert_seq"));
		return out;
	}

	/** The markers that the map stand-in holds (it keeps them in package fields). */
	@SuppressWarnings("unchecked")
	private static List<LatLng> markers(MapView view) throws Exception
	{
		Field map = MapView.class.getDeclaredField("mMap");
		map.setAccessible(true);
		Object googleMap = map.get(view);
		Field markers = googleMap.getClass().getDeclaredField("mMarkers");
		markers.setAccessible(true);
		return (List<LatLng>) markers.get(googleMap);
	}
}
