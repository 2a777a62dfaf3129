package com.elmebex.anywhereweather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import weatherserver.WeatherServer;

/**
 * Runs the app's screens and MyWeatherService under Robolectric against the stand-in server
 * of stubs/server, started once for the whole test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeepResponders.class, instrumentedPackages = "com.loopj.android.http")
public abstract class AppTestCase {

	static WeatherServer server;
	private static final AtomicInteger sUsers = new AtomicInteger();

	protected Application app;
	protected MyWeatherService service;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			try {
				server = WeatherServer.start(80, Paths.get("stubs/server/devices.txt"));
			} catch (BindException alreadyRunning) {
				// started by an earlier sandbox of this run
			}
		}
	}

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(MyWeatherService.class).create().get();
	}

	/** Lets the main looper run until the condition holds, while the server answers. */
	protected static void idleUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + 60_000_000_000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a request to MyWeatherService as the screens do. */
	protected void request(int actionId, String... extras) {
		Intent intent = new Intent(MyWeatherService.ACTION_MY_WEATHER_SERVICE);
		intent.setPackage(app.getPackageName());
		intent.putExtra(MyWeatherService.ACTION_ID, actionId);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(intent);
	}

	protected static String newEmail() {
		return "user" + sUsers.incrementAndGet() + "-" + System.nanoTime() + "@test.example";
	}

	protected String preference(String key) {
		return app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString(key, "");
	}

	/** Registers an account through the service and logs in with it; returns its e-mail. */
	protected String registerAndLogin(String firstName) {
		String email = newEmail();
		request(MyWeatherService.ACTION_REGISTER, "VALUE_FIRST_NAME", firstName, "VALUE_LAST_NAME", "Tester",
				"VALUE_EMAIL", email, "VALUE_PASSWORD", "secret1");
		idleUntil(() -> "com.elmebex.anywhereweather".equals(lastBroadcast().getAction())
				&& lastBroadcast().getIntExtra("ACTION_ID", 0) == MyWeatherService.ACTION_REGISTER);
		login(email, "secret1");
		return email;
	}

	protected void login(String email, String password) {
		String oldKey = preference("SESSION_KEY");
		request(MyWeatherService.ACTION_LOGIN, "VALUE_EMAIL", email, "VALUE_PASSWORD", password);
		idleUntil(() -> !preference("SESSION_KEY").equals(oldKey));
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("USER_EMAIL", email).commit();
	}

	protected Intent lastBroadcast() {
		return shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
	}

	/** The next activity started of the given class; the loading screen and others are skipped. */
	protected Intent nextStarted(Class<? extends Activity> type) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null)
			if (type.getName().equals(intent.getComponent().getClassName()))
				return intent;
		return null;
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("no view " + id, view != null);
		view.performClick();
	}

	/** The message of the newest dialog shown, or null. */
	protected static String dialogMessage() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof android.app.AlertDialog)
			return shadowOf((android.app.AlertDialog) dialog).getMessage().toString();
		return null;
	}
}
