package com.elmebex.anywhereweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import weatherserver.WeatherServer;

/**
 * Runs the app's screens and MyWeatherService under Robolectric against the stand-in server
 * of stubs/server, started once for the whole test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeepResponders.class, instrumentedPackages = "com.loopj.android.http")
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's own TLS reaches the server; Conscrypt's breaks it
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

	/** No other app can reach a receiver that the app registered, nor read a broadcast that it sent. */
	@After
	public void broadcastsStayInsideTheApp() {
		idleUntil(KeepResponders::allFinished);
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
			if (receiver.broadcastReceiver.getClass().getName().startsWith(app.getPackageName())) // the manifest's GCM receiver has a permission
				assertTrue(receiver.broadcastReceiver.getClass().getName(), (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			assertEquals(intent.toString(), app.getPackageName(), intent.getPackage());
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

	/** The service's newest answer (action com.elmebex.anywhereweather) with this ACTION_ID, or null. */
	protected Intent answer(int actionId) {
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		for (int i = intents.size() - 1; i >= 0; i--)
			if ("com.elmebex.anywhereweather".equals(intents.get(i).getAction()) && intents.get(i).getIntExtra("ACTION_ID", 0) == actionId)
				return intents.get(i);
		return null;
	}

	/** An answer as the service sends it, to this app alone; a test fills it in and sends it in the service's place. */
	protected Intent serviceAnswer(int actionId) {
		return new Intent("com.elmebex.anywhereweather").setPackage(app.getPackageName()).putExtra("ACTION_ID", actionId);
	}

	/** Runs the action and waits for the service's next answer with this ACTION_ID. */
	protected Intent after(int actionId, Runnable action) {
		Intent before = answer(actionId);
		action.run();
		idleUntil(() -> answer(actionId) != before);
		return answer(actionId);
	}

	/** Sends a request to the service and waits for its answer. */
	protected Intent call(int actionId, String... extras) {
		return after(actionId, () -> request(actionId, extras));
	}

	/** Registers an account through the service and logs in with it; returns its e-mail. */
	protected String registerAndLogin(String firstName) {
		String email = newEmail();
		call(MyWeatherService.ACTION_REGISTER, "VALUE_FIRST_NAME", firstName, "VALUE_LAST_NAME", "Tester",
				"VALUE_EMAIL", email, "VALUE_PASSWORD", "secret1");
		login(email, "secret1");
		return email;
	}

	/** Logs in afresh: the session key before is dropped first, so the wait sees the new one. */
	protected void login(String email, String password) {
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().remove("SESSION_KEY").commit();
		request(MyWeatherService.ACTION_LOGIN, "VALUE_EMAIL", email, "VALUE_PASSWORD", password);
		idleUntil(() -> preference("SESSION_KEY").length() > 0);
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("USER_EMAIL", email).commit();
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
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("no view " + id, view != null);
		view.performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A small real PNG. */
	protected static void writePicture(File file, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, 0xFF3366CC);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			ImageIO.write(image, "png", out);
		}
	}

	/** The message of the newest dialog shown, or null. */
	protected static String dialogMessage() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof android.app.AlertDialog)
			return shadowOf((android.app.AlertDialog) dialog).getMessage().toString();
		return null;
	}
}
