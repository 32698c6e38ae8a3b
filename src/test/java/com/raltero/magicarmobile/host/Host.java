package com.raltero.magicarmobile.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.intro;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.tab.more.moreMainDark;
import com.raltero.magicarmobile.tab.tabMore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.function.Supplier;

import carservice.CarServer;

/** What the tests and the start share: the stand-in server, the launcher's part, waiting, screenshots. */
public final class Host
{
	private Host()
	{
	}

	/** Starts the stand-in car service on the port that the app's basicurl names. */
	public static CarServer startServer() throws Exception
	{
		String base = RuntimeEnvironment.getApplication().getString(R.string.basicurl);
		return CarServer.start(URI.create(base).getPort());
	}

	/** Runs the main looper, background answers included, until the condition holds (30 s at most, for slow machines). */
	public static <T> T waitFor(Supplier<T> condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** Lets queued and delayed work on the main looper run for that long of the app's clock. */
	public static void run(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the background threads run for that long while the main thread is busy (its looper held). */
	public static void holdMainThread(long millis) throws InterruptedException
	{
		Thread.sleep(millis);
	}

	/** Starts an activity as the system does for an intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException
	{
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity that `from` starts of the given type (others it starts are passed over) and starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws ClassNotFoundException
	{
		Intent intent = waitFor(() -> {
			Intent i;
			while ((i = shadowOf(from).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
					return i;
			return null;
		});
		return launch(intent);
	}

	/** Launches intro as the launcher does and lets it run to the screen it routes to. */
	public static intro startApp()
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.raltero.magicarmobile", intro.class.getName());
		intro start = Robolectric.buildActivity(intro.class, launcher).setup().get();
		run(1600);
		return start;
	}

	/** Types the ID and password into loginDark and presses login. */
	public static void logIn(loginDark login, String id, String password)
	{
		((EditText) login.findViewById(R.id.loginId)).setText(id);
		((EditText) login.findViewById(R.id.loginPassword)).setText(password);
		((Button) login.findViewById(R.id.loginBtn)).performClick();
	}

	/** From the start: intro, loginDark, the member's login, mainMenu. */
	public static mainMenu logInFromStart(String id, String password) throws Exception
	{
		loginDark login = next(startApp(), loginDark.class);
		logIn(login, id, password);
		return next(login, mainMenu.class);
	}

	/** Selects mainMenu's tab (0 to 4) as a tap does and returns the activity it runs. */
	@SuppressWarnings({"deprecation", "unchecked"})
	public static <T extends Activity> T tab(mainMenu menu, int index)
	{
		((TabActivity) menu).getTabHost().setCurrentTab(index);
		run(500);
		return (T) ((TabActivity) menu).getLocalActivityManager().getActivity("tab_" + (index + 1));
	}

	/** Selects mainMenu's More tab and returns the menu at the bottom of its back stack. */
	public static moreMainDark moreMenu(mainMenu menu)
	{
		tabMore more = tab(menu, 4);
		return (moreMainDark) more.getLocalActivityManager().getActivity("moreMain");
	}

	/** Taps the More menu's row as the list does and returns the screen on top of tabMore's stack. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T moreRow(moreMainDark menu, int row)
	{
		ListView list = menu.findViewById(R.id.moreListView);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		run(500);
		return (T) tabMore.FirstTabHGroup.getLocalActivityManager().getCurrentActivity();
	}

	/** A popup over the app closed: mainMenu (the top of the screen's parents) pauses and resumes, and its tab's screen with it. */
	public static void popupClosed(Activity screen)
	{
		while (screen.getParent() != null)
			screen = screen.getParent();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
		run(100);
	}

	/** Draws the activity's window into target/screens/name.png. */
	public static File screenshot(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		int width = 480, height = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
