/*
 * Exercises the My cars screen with demo's two cars on the server: the list and the current car's
 * name and versions, editing the name and photo and saving both, switching to the second car and
 * the preferences that follow, cancelling a switch, a save the server refuses, and the scaling of
 * a gallery photo. myCarSettingDark keeps checkImg, resumeInt and myCarPhoto in static fields that
 * outlive a test in the same JVM, so the two flags are reset before each. Photos go through
 * setPhotoDark, whose camera or gallery result the test hands in with Robolectric's receiveResult.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltero.magicarmobile.data.MycarSettingList;
import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.changeCarDark;
import com.raltero.magicarmobile.popup.setPhotoDark;
import com.raltero.magicarmobile.tab.more.moreMainDark;
import com.raltero.magicarmobile.tab.more.myCarSettingDark;
import com.raltero.magicarmobile.tab.tabMore;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import carservice.CarServer;

/**
 * My cars from the start, logged in as demo, on the stand-in car service: the member's cars
 * listed, the name and a photo saved and shown, the current car switched. The More tab helpers here serve the
 * other test classes of the More screens too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCarsTest
{
	private CarServer server;

	@Before
	public void startServer() throws Exception
	{
		server = Host.startServer();
		myCarSettingDark.checkImg = 0; // as in a new process
		myCarSettingDark.resumeInt = 0;
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/** From the start, logged in as demo: taps the More tab's row; returns the screen that tabMore shows under the id. */
	static <T extends Activity> T openRow(int row) throws Exception
	{
		return Host.moreRow(Host.moreMenu(Host.logInFromStart("demo", "demo1234")), row);
	}

	static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void carsListedRenamedAndPhotoSetShownAndReplaced() throws Exception
	{
		myCarSettingDark cars = openRow(3);
		ListView list = cars.findViewById(R.id.moreNum3_Lv);
		Host.waitFor(() -> list.getAdapter().getCount() == 2);
		// Position 0 is the current car, Sonata, whose name also fills the name field; position 1
		// is Tucson.
		assertEquals("Tucson", ((MycarSettingList) list.getAdapter().getItem(1)).getCar_name());
		assertEquals("Sonata", text(cars, R.id.moreNum3_tv1));
		// The version line joins the device version and the server's ble_version with " / ".
		assertEquals("CM4S1.15A / " + server.car("101").get("ble_version"), text(cars, R.id.moreNum3_cc));
		Host.popupClosed(cars); // the loading screen closes

		// editBtn puts the screen into edit mode so the name and the photo can change.
		cars.findViewById(R.id.editBtn).performClick();
		((EditText) cars.findViewById(R.id.moreNum3_tv1)).setText("Blue Sonata");
		takePhoto(cars, 40, 30, Color.RED);
		// The picked photo is shown at once, 40 px wide, before anything is saved.
		assertEquals(40, ((BitmapDrawable) myCarSettingDark.myCarPhoto.getDrawable()).getBitmap().getWidth());
		assertEquals("Blue Sonata", text(cars, R.id.moreNum3_tv1));

		cars.findViewById(R.id.saveBtn).performClick();
		SharedPreferences prefs = cars.getSharedPreferences("profile", 0);
		// The preference is written once the server has answered, so waiting on it waits for the
		// save.
		Host.waitFor(() -> "Blue Sonata".equals(prefs.getString("car_name", "")));
		assertEquals("Blue Sonata", server.car("101").get("car_name"));
		// The server keeps the upload under a name starting "tmp_", and the same name is stored in
		// the preferences.
		assertTrue(server.car("101").get("car_profile").startsWith("tmp_"));
		assertEquals(server.car("101").get("car_profile"), prefs.getString("car_profile", ""));
		// Returns null until the photo's drawable is a bitmap, which keeps waitFor polling.
		Bitmap shown = Host.waitFor(() -> myCarSettingDark.myCarPhoto.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) myCarSettingDark.myCarPhoto.getDrawable()).getBitmap() : null);
		assertEquals(40, shown.getWidth()); // fetched back from the server
		// The centre pixel of the 40 x 30 shot must still be clearly red after the upload and
		// download.
		assertTrue(Color.red(shown.getPixel(20, 15)) > 240 && Color.green(shown.getPixel(20, 15)) < 16);

		// A second pick, now that the server has a photo: the server's download does not cover it.
		String first = server.car("101").get("car_profile");
		cars.findViewById(R.id.editBtn).performClick();
		takePhoto(cars, 64, 48, Color.BLUE);
		Thread.sleep(1500); // the download that the return asks for ends
		// The looper run delivers the download's result; the 64 px photo just picked must still be
		// shown, not the server's older 40 px one.
		Host.run(100);
		Bitmap picked = ((BitmapDrawable) myCarSettingDark.myCarPhoto.getDrawable()).getBitmap();
		assertEquals(64, picked.getWidth());
		cars.findViewById(R.id.saveBtn).performClick();
		Host.waitFor(() -> !first.equals(server.car("101").get("car_profile")));
		// Waits for a bitmap other than the picked object, which is the one fetched back after the
		// second save.
		Bitmap second = Host.waitFor(() -> myCarSettingDark.myCarPhoto.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) myCarSettingDark.myCarPhoto.getDrawable()).getBitmap() != picked
				? ((BitmapDrawable) myCarSettingDark.myCarPhoto.getDrawable()).getBitmap() : null);
		assertEquals(64, second.getWidth());
		// The centre pixel of the 64 x 48 shot must be clearly blue.
		assertTrue(Color.blue(second.getPixel(32, 24)) > 240 && Color.red(second.getPixel(32, 24)) < 16);
	}

	/** Opens the photo popup from My cars and hands it a camera shot of that size and colour. */
	private static void takePhoto(myCarSettingDark cars, int width, int height, int color) throws Exception
	{
		myCarSettingDark.myCarPhoto.performClick();
		setPhotoDark photo = Host.next(cars, setPhotoDark.class);
		// The camera button starts an activity for result; the test answers that request with the
		// bitmap in the "data" extra.
		photo.findViewById(R.id.cameraBtn).performClick();
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		shot.eraseColor(color);
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", shot));
		// My cars comes back to the front after the popup closes.
		Host.popupClosed(cars);
	}

	@Test
	public void switchingTheCarChangesCarSeqAndItsData() throws Exception
	{
		myCarSettingDark cars = openRow(3);
		ListView list = cars.findViewById(R.id.moreNum3_Lv);
		Host.waitFor(() -> list.getAdapter().getCount() == 2);
		// Position 1 is Tucson, car 102.
		list.performItemClick(null, 1, 1);
		changeCarDark change = Host.next(cars, changeCarDark.class);
		change.findViewById(R.id.alertsDel_modify).performClick();
		// The change popup's result is delivered to My cars by hand, with the result code the
		// popup set.
		shadowOf(cars).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), null);
		Host.popupClosed(cars);

		SharedPreferences prefs = cars.getSharedPreferences("profile", 0);
		assertEquals("102", prefs.getString("car_seq", ""));
		assertEquals("Tucson", prefs.getString("car_name", ""));
		assertEquals("CM4S1.15S", prefs.getString("device_version", ""));
		assertEquals("A4:C1:38:00:01:02", prefs.getString("ble_mac", ""));
		// ble_table is split on commas, and its entry at index 13 is stored as ble_keyTable13.
		assertEquals(server.car("102").get("ble_table").split(",")[13], prefs.getString("ble_keyTable13", ""));

		cars.onBackPressed();
		// Goes back to the More menu through the parent group's "moreMain" activity and opens My
		// cars again, so a new screen shows the switched car.
		myCarSettingDark again = Host.moreRow((moreMainDark) ((tabMore) cars.getParent()).getLocalActivityManager().getActivity("moreMain"), 3);
		Host.waitFor(() -> text(again, R.id.moreNum3_cc).equals("CM4S1.15S / " + server.car("102").get("ble_version")));
		assertEquals("Tucson", text(again, R.id.moreNum3_tv1));
	}

	@Test
	public void theCurrentCarIsNotSwitchedAndCancelKeepsTheCar() throws Exception
	{
		myCarSettingDark cars = openRow(3);
		ListView list = cars.findViewById(R.id.moreNum3_Lv);
		Host.waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		changeCarDark change = Host.next(cars, changeCarDark.class);
		// The tap on position 0, the current car, started no popup, so the one found is for car
		// 102.
		assertEquals("102", change.getIntent().getStringExtra("car_seq")); // the tap on the current car started none
		change.findViewById(R.id.alertsDel_cancel).performClick();
		// Cancel leaves car 101 as the current car.
		assertEquals("101", cars.getSharedPreferences("profile", 0).getString("car_seq", ""));
	}

	@Test
	public void aSaveTheServerRefusesGoesBackToLogin() throws Exception
	{
		myCarSettingDark cars = openRow(3);
		Host.waitFor(() -> ((ListView) cars.findViewById(R.id.moreNum3_Lv)).getAdapter().getCount() == 2);
		// With this authcode the save is refused, the app goes back to login and the server keeps
		// the old name.
		cars.getSharedPreferences("profile", 0).edit().putString("authcode", "expired").commit();
		cars.findViewById(R.id.editBtn).performClick();
		cars.findViewById(R.id.saveBtn).performClick();
		Host.next(cars, loginDark.class);
		assertEquals("Your login has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
		assertEquals("Sonata", server.car("101").get("car_name"));
	}

	@Test
	public void aGalleryPhotoIsScaledToItsLongestSide() throws Exception
	{
		File picture = File.createTempFile("gallery", ".png");
		try (FileOutputStream out = new FileOutputStream(picture))
		{
			Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		setPhotoDark photo = Host.launch(new Intent(RuntimeEnvironment.getApplication(), setPhotoDark.class));
		photo.findViewById(R.id.galleryBtn).performClick();
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// The popup stores the saved file's URI under ImageUrl, which is then decoded from its
		// path.
		String stored = photo.getSharedPreferences("profile", 0).getString("ImageUrl", "");
		Bitmap saved = BitmapFactory.decodeFile(Uri.parse(stored).getPath());
		assertEquals(750, saved.getWidth()); // 3000 / 4: halved until the longest side is at most 1024
		// A gallery pick sets myCarSettingDark.checkImg to 1.
		assertEquals(1, myCarSettingDark.checkImg);
	}
}
