/*
 * Drives the smart-schedule screens against a car server started fresh for each test, and checks
 * both what the server records and what the list shows. openAdd reaches the list through
 * MyCarsTest.openRow, waits for the one seeded schedule, and presses Add. save confirms in
 * scheduleAlertDark, then pauses and resumes mainMenu so the editor's resume runs. The first test
 * adds a schedule, toggles its status twice, edits its days and deletes it. The second test clears
 * the only chosen day and expects no new record, with the editor still on top.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.raltero.magicarmobile.data.moreNum4Data;
import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.scheduleAlertDark;
import com.raltero.magicarmobile.popup.scheduleDelDark;
import com.raltero.magicarmobile.tab.more.smartScheduleDark;
import com.raltero.magicarmobile.tab.more.smartScheduleListDark;
import com.raltero.magicarmobile.tab.remoteSync;
import com.raltero.magicarmobile.tab.tabMore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import carservice.CarServer;

/** Smart schedule from the start: added, listed, switched, edited, deleted; one with no day refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleTest
{
	/**
	 * Started before each test and stopped after it, so each test sees only the seeded data; its
	 * schedule table begins with one record.
	 */
	private CarServer server;

	@Before
	public void startServer() throws Exception
	{
		server = Host.startServer();
		// Both screens keep resumeInt in static fields, which outlive a test's activities in the
		// same JVM, so without this the second test would inherit the first one's values.
		smartScheduleListDark.resumeInt = 0; // as in a new process
		smartScheduleDark.resumeInt = 0;
	}

	@After
	public void stopServer()
	{
		// Runs even when a test fails, so the next startServer can take the same port again.
		server.stop();
	}

	private static ListView list(smartScheduleListDark screen)
	{
		return screen.findViewById(R.id.moreNum4_Lv);
	}

	private static smartScheduleListDark shown(tabMore more)
	{
		// The 100 ms of looper time lets tabMore switch screens before the list is looked up under
		// the id moreNum4.
		Host.run(100);
		return (smartScheduleListDark) more.getLocalActivityManager().getActivity("moreNum4");
	}

	/** The list's row as its adapter binds it. */
	private static View row(smartScheduleListDark screen, int position)
	{
		// Passing null as the convert view makes the adapter inflate and bind a new row, so clicks
		// on it reach the listeners the adapter attaches.
		return list(screen).getAdapter().getView(position, null, list(screen));
	}

	/** From the start: the schedule list with the seeded schedule, then its Add button. */
	private static smartScheduleDark openAdd() throws Exception
	{
		// Waiting for exactly one item makes sure the seeded schedule has loaded before Add is
		// pressed.
		smartScheduleListDark schedules = MyCarsTest.openRow(5);
		Host.waitFor(() -> list(schedules).getAdapter().getCount() == 1);
		schedules.findViewById(R.id.addBtn).performClick();
		// The editor runs inside tabMore under the id smartSchedule, so it is fetched from that
		// group's activity manager, not from started intents.
		return (smartScheduleDark) ((tabMore) schedules.getParent()).getLocalActivityManager().getActivity("smartSchedule");
	}

	/** Save, confirmed in scheduleAlertDark; the screen resumes and sends the schedule. */
	private static void save(smartScheduleDark screen) throws Exception
	{
		screen.findViewById(R.id.saveBtn).performClick();
		Host.next(screen, scheduleAlertDark.class).findViewById(R.id.scheduleAlert_modify).performClick();
		Host.popupClosed(screen);
	}

	@Test
	public void scheduleAddedListedSwitchedEditedAndDeleted() throws Exception
	{
		smartScheduleDark add = openAdd();
		tabMore more = (tabMore) add.getParent();
		// Choosing day buttons 1m2 and 1m4 sets the second and fourth flags of set_day, which
		// gives NYNYNNN in the record check below.
		add.findViewById(R.id.moreNum4_1m2).performClick();
		add.findViewById(R.id.moreNum4_1m4).performClick();
		add.findViewById(R.id.explainGroup).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(0, shadowOf(picker).getHourOfDay()); // the new schedule's 12 AM
		// The picker's 19:05 is stored as set_time_ampm PM, set_hour 7 and set_min 5, as the
		// joined record string shows.
		picker.updateTime(19, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		save(add);
		// Index 0 is the seed and index 1 is the new schedule, which starts with status Y.
		Host.waitFor(() -> server.records("schedule").size() == 2);
		assertEquals("The schedule was added.", ShadowToast.getTextOfLatestToast());
		Map<String, String> added = server.records("schedule").get(1);
		assertEquals("NYNYNNN N PM 7 5 Y", String.join(" ", added.get("set_day"), added.get("set_week"),
				added.get("set_time_ampm"), added.get("set_hour"), added.get("set_min"), added.get("status")));
		// The list is looked up again after saving and must reload before it shows two items.
		smartScheduleListDark listed = shown(more);
		Host.waitFor(() -> list(listed).getAdapter().getCount() == 2);

		// The row's quickSlide sends status N. The list then starts remoteSync, and closing that
		// popup resumes the list, so its adapter item reads N.
		row(listed, 1).findViewById(R.id.quickSlide).performClick();
		Host.waitFor(() -> "N".equals(server.records("schedule").get(1).get("status")));
		Host.next(listed, remoteSync.class);
		Host.popupClosed(listed);
		Host.waitFor(() -> "N".equals(((moreNum4Data) list(listed).getAdapter().getItem(1)).getStatus()));
		// A second tap sets the server record back to Y.
		row(listed, 1).findViewById(R.id.quickSlide).performClick();
		Host.waitFor(() -> "Y".equals(server.records("schedule").get(1).get("status")));

		// A plain click on the row opens the editor for that schedule under the same smartSchedule
		// id.
		row(listed, 1).performClick();
		smartScheduleDark edit = (smartScheduleDark) more.getLocalActivityManager().getActivity("smartSchedule");
		// Adding button 1m6 to the stored days gives set_day NYNYNYN; the stored time is confirmed
		// unchanged.
		edit.findViewById(R.id.moreNum4_1m6).performClick();
		edit.findViewById(R.id.explainGroup).performClick();
		TimePickerDialog stored = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(19, shadowOf(stored).getHourOfDay()); // PM 7 opens at 19
		stored.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		save(edit);
		Host.waitFor(() -> "NYNYNYN".equals(server.records("schedule").get(1).get("set_day")));

		smartScheduleListDark relisted = shown(more);
		Host.waitFor(() -> list(relisted).getAdapter().getCount() == 2);
		// A long click opens scheduleDelDark, whose button with the id scheduleDel_cancel is the
		// one labelled Delete.
		row(relisted, 1).performLongClick();
		Button delete = Host.next(relisted, scheduleDelDark.class).findViewById(R.id.scheduleDel_cancel);
		assertEquals("Delete", delete.getText().toString()); // resumeInt 1: the list deletes; 2 would open the editor
		delete.performClick();
		Host.popupClosed(relisted);
		// The server drops the record first, and then the list reloads to the seed alone.
		Host.waitFor(() -> server.records("schedule").size() == 1);
		Host.waitFor(() -> list(relisted).getAdapter().getCount() == 1);
	}

	@Test
	public void aScheduleWithNoDayIsRefused() throws Exception
	{
		smartScheduleDark add = openAdd();
		add.findViewById(R.id.moreNum4_1m2).performClick();
		// Two taps on the same day button turn it on and then off, which leaves no day chosen.
		add.findViewById(R.id.moreNum4_1m2).performClick();
		save(add);
		// The refused save is reported with the no-answer toast, and the record count stays at the
		// seed's one.
		Host.waitFor(() -> "The server did not answer. Try again later.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.records("schedule").size());
		// The last id in tabMore.mIdList is still smartSchedule, so the refused save does not
		// return to the list.
		assertEquals("smartSchedule", tabMore.mIdList.get(tabMore.mIdList.size() - 1));
	}
}
