/*
 * Tests the home-screen widget with a custom AppWidgetManager shadow, so updates aimed at the
 * whole provider reach the widget created here. Each tap goes through the rendered widget view and
 * waits for the progress layer to give way to the controls with the expected text. The first test
 * logs in, runs the update service once, and checks that each command changes car 101's fields on
 * the server. The second test covers a tap while logged out and a tap after the server has
 * stopped.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.widget.MagicarWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import carservice.CarServer;

/** The home-screen widget; its buttons command the car and it shows the car's status. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest
{
	/** A home screen applies an update for the whole provider to each of its widgets; Robolectric's manager drops it. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager
	{
		/**
		 * Turns an update aimed at the provider into an update of every widget id it has, so
		 * getViewFor sees the new RemoteViews.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views)
		{
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private CarServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAppWidgetManager widgets;
	/**
	 * Id from createWidget; view reads this widget's current rendered views.
	 */
	private int widget;

	@Before
	public void startServer() throws Exception
	{
		server = Host.startServer();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	private View view(int id)
	{
		return widgets.getViewFor(widget).findViewById(id);
	}

	private String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	/** Taps the widget's button: it shows progress, then its controls again with the text in that view. */
	private void tap(int button, int id, String shown)
	{
		view(button).performClick();
		// After 10 ms of looper time the progress layer must already be visible, before the answer
		// arrives; waitFor then runs until the controls return.
		Host.run(10);
		assertEquals(View.VISIBLE, view(R.id.progressLayout).getVisibility());
		Host.waitFor(() -> text(id).equals(shown) && view(R.id.control).getVisibility() == View.VISIBLE);
	}

	@Test
	public void buttonsCommandTheCarAndTheWidgetShowsItsStatus() throws Exception
	{
		Host.logInFromStart("demo", "demo1234");
		widget = widgets.createWidget(MagicarWidget.class, R.layout.widget_layout);
		// Creating the widget starts UpdateService; its intent is taken from the started services
		// and run once by hand with start id 1.
		Robolectric.buildService(MagicarWidget.UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		// A refresh shows car 101's temperature and battery as the server holds them, and the
		// disarmed status.
		tap(R.id.resetTxt, R.id.tempTxt, server.car("101").get("temperature") + " ℃");
		assertEquals(server.car("101").get("battery") + "V", text(R.id.voltTxt));
		assertEquals(app.getString(R.string.status_disarm), text(R.id.statusTxt));
		tap(R.id.lockBtn, R.id.statusTxt, app.getString(R.string.status_arm));
		// Lock sets alert to 1 and unlock sets it back to 0; start sets engine2 to 1.
		assertEquals("1", server.car("101").get("alert"));
		tap(R.id.startBtn, R.id.statusTxt, app.getString(R.string.status_start));
		assertEquals("1", server.car("101").get("engine2"));
		// Panic keeps the start status, and its server flag is polled rather than read once.
		tap(R.id.panicBtn, R.id.statusTxt, app.getString(R.string.status_start));
		Host.waitFor(() -> server.car("101").get("panic").equals("1"));
		// A second start tap brings the status back to armed.
		tap(R.id.startBtn, R.id.statusTxt, app.getString(R.string.status_arm));
		tap(R.id.unlockBtn, R.id.statusTxt, app.getString(R.string.status_disarm));
		assertEquals("0", server.car("101").get("alert"));
	}

	/** Logged out the widget asks for a login and shows no status; with the server gone it still comes back from progress. */
	@Test
	public void loggedOutOrUnreachableLeavesProgress() throws Exception
	{
		widget = widgets.createWidget(MagicarWidget.class, R.layout.widget_layout);
		// Logged out, the tap still leaves progress, with status -- and a login_widget toast.
		tap(R.id.lockBtn, R.id.statusTxt, "--");
		assertEquals(app.getString(R.string.login_widget), ShadowToast.getTextOfLatestToast());
		assertEquals("--", text(R.id.tempTxt));

		Host.logInFromStart("demo", "demo1234");
		// With the server stopped after login, the tap still ends with the controls shown, the
		// disarmed status, and the progress layer invisible.
		server.stop();
		tap(R.id.lockBtn, R.id.statusTxt, app.getString(R.string.status_disarm));
		assertEquals(View.INVISIBLE, view(R.id.progressLayout).getVisibility());
	}
}
