/*
 * Robolectric tests of the account flows, driven as a user would drive them: screens are opened,
 * fields typed and buttons clicked through the AppTestCase helpers. The main looper is then run
 * until the service's broadcast answer shows a dialog, starts a screen or stores a preference.
 * They cover the splash screen, login, registration, the forgotten password, quitting, the push
 * token, push messages and the notification list. Server state is prepared through the same
 * service actions the app uses. Where only the server can show a result, its private user map is
 * read by reflection.
 */
package com.elmebex.anywhereweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Accounts made by registerAndLogin are later logged in with "secret1", so every test relies on
 * that password.
 */
public class AccountTest extends AppTestCase {

	/**
	 * Sets the text directly; no check runs until a button is clicked.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String string(int id) {
		return app.getString(id);
	}

	/**
	 * Opens a fresh MainActivity without an intent and fills both fields without pressing login.
	 */
	private MainActivity loginScreen(String email, String password) {
		MainActivity main = open(MainActivity.class, null);
		type(main, R.id.emailAddressEditText, email);
		type(main, R.id.passwordEditText, password);
		return main;
	}

	/** Does the action, waits for the service's answer and returns the message of the dialog it brought. */
	private String answerTo(int actionId, Runnable action) {
		// The message returned is the one in the dialog the answer brought up.
		after(actionId, action);
		return dialogMessage();
	}

	private Intent started(Class<? extends Activity> type) {
		// A one-element array lets the lambda store the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = nextStarted(type)) != null);
		return started[0];
	}

	@Test
	public void splashGivesWayToLoginOrWithAStoredKeyToMyWeather() {
		// Taken before the screen is opened, so the splash duration below includes its creation.
		long start = System.nanoTime();
		MainActivity main = open(MainActivity.class, null);
		View splash = main.findViewById(R.id.defaultSplashRelativeLayout);
		assertEquals(View.VISIBLE, splash.getVisibility());
		idleUntil(() -> splash.getVisibility() == View.GONE);
		// The splash stays visible for at least 1.9 s, that is 1_900_000_000 ns.
		assertTrue(System.nanoTime() - start >= 1_900_000_000L);
		// Without a stored session key the app stays on the login screen.
		assertNull(nextStarted(MyWeatherActivity.class));

		// With a stored SESSION_KEY, the next MainActivity goes straight on to MyWeatherActivity.
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("SESSION_KEY", "stored").commit();
		open(MainActivity.class, null);
		started(MyWeatherActivity.class);
	}

	@Test
	public void loginOpensMyWeather() {
		String email = registerAndLogin("Ann");
		// Clearing the preferences drops the session that registerAndLogin left, so the login
		// starts from nothing.
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().clear().commit();
		MainActivity main = loginScreen(email, "secret1");
		click(main, R.id.loginImageView);
		// USER_EMAIL appearing in the preferences is taken as the sign that the login answer was
		// handled.
		idleUntil(() -> preference("USER_EMAIL").equals(email));
		assertNotNull(nextStarted(MyWeatherActivity.class));
		assertFalse(preference("SESSION_KEY").isEmpty());
	}

	@Test
	public void loginNeedsEmailAndPasswordAndRejectsAWrongPassword() {
		String email = registerAndLogin("Ann");
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().clear().commit();
		// The e-mail is checked before the password, and both empty cases are answered on the
		// screen without asking the service.
		MainActivity main = loginScreen("", "secret1");
		click(main, R.id.loginImageView);
		assertEquals(string(R.string.please_enter_email), dialogMessage());
		type(main, R.id.emailAddressEditText, email);
		type(main, R.id.passwordEditText, "");
		click(main, R.id.loginImageView);
		assertEquals(string(R.string.please_enter_password), dialogMessage());
		type(main, R.id.passwordEditText, "wrong1");
		// Only a complete form reaches the service, whose rejection of the wrong password shows
		// login_error.
		assertEquals(string(R.string.login_error), answerTo(MyWeatherService.ACTION_LOGIN, () -> click(main, R.id.loginImageView)));
		// A rejected login stores no session key; the preference reads as "" when absent.
		assertEquals("", preference("SESSION_KEY"));
		assertNull(nextStarted(MyWeatherActivity.class));
	}

	/**
	 * No server: this test's service is pointed at a port of the server's host where nothing
	 * listens, so the connection is refused as it is when no server can be reached.
	 */
	@Test
	public void loginWithoutServerShowsNetworkError() throws Exception {
		Field url = MyWeatherService.class.getDeclaredField("url");
		// The field is private, so it must be made accessible before it can be set.
		url.setAccessible(true);
		url.set(service, "https://api.osanywhereweather.com:1/");
		MainActivity main = loginScreen("ann@test.example", "secret1");
		assertEquals(string(R.string.network_error), answerTo(MyWeatherService.ACTION_LOGIN, () -> click(main, R.id.loginImageView)));
	}

	@Test
	public void loadingShowsUntilTheAnswerIsHandled() {
		// A fresh, unregistered address, so the login fails and ends with login_error.
		MainActivity main = loginScreen(newEmail(), "secret1");
		click(main, R.id.loginImageView);
		Intent intent;
		// Runs one task at a time so that the loading screen's intent is caught before the answer
		// is handled; an idle looper without it fails the test.
		while ((intent = nextStarted(LoadingActivity.class)) == null) {
			assertFalse("no loading screen", shadowOf(Looper.getMainLooper()).isIdle());
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The loading screen is built from the captured intent so that its finishing can be
		// watched.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).create().get();
		assertFalse(loading.isFinishing());
		// It finishes only once the answer arrives, and the login_error dialog follows.
		idleUntil(loading::isFinishing);
		assertEquals(string(R.string.login_error), dialogMessage());
	}

	@Test
	public void registrationChecksEachFieldInOrder() {
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.loginRegisterImageView);
		RegistrationActivity screen = open(RegistrationActivity.class, nextStarted(RegistrationActivity.class));
		// There are eight messages for seven entries: after each click, one field gets a value
		// that passes its current check. "ann@test" passes the empty check but fails the format,
		// "12345" fails the six-character rule, and "secret2" differs from "secret1", which brings
		// the last message.
		int[] fields = { R.id.firstNameEditText, R.id.lastNameEditText, R.id.emailAddressEditText, R.id.emailAddressEditText,
				R.id.passwordEditText, R.id.passwordEditText, R.id.confirmPasswordEditText };
		String[] values = { "Ann", "Tester", "ann@test", "ann@test.example", "12345", "secret1", "secret2" };
		int[] messages = { R.string.please_enter_first_name, R.string.please_enter_last_name, R.string.please_enter_email,
				R.string.enter_email_address, R.string.please_enter_password, R.string.password_six_characters,
				R.string.please_enter_confirm_password, R.string.same_confirm_password };
		for (int i = 0; i < messages.length; i++) {
			click(screen, R.id.doneButtonImageView);
			assertEquals(string(messages[i]), dialogMessage());
			// The eighth click has nothing left to type.
			if (i < fields.length)
				type(screen, fields[i], values[i]);
		}
	}

	@Test
	public void registrationOfANewEmailThenOfTheSameAgain() {
		String email = newEmail();
		// The same address is registered twice: the first time succeeds, the second is refused as
		// already existing.
		for (int message : new int[] { R.string.regiter_email, R.string.regiter_email_already_existed }) {
			RegistrationActivity screen = open(RegistrationActivity.class, null);
			type(screen, R.id.firstNameEditText, "Ann");
			type(screen, R.id.lastNameEditText, "Tester");
			type(screen, R.id.emailAddressEditText, email);
			type(screen, R.id.passwordEditText, "secret1");
			type(screen, R.id.confirmPasswordEditText, "secret1");
			assertEquals(string(message), answerTo(MyWeatherService.ACTION_REGISTER, () -> click(screen, R.id.doneButtonImageView)));
		}
	}

	@Test
	public void forgottenPasswordOfAKnownEmailSendsAnEmail() {
		String email = registerAndLogin("Ann");
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.forgetPasswordImageView);
		ForgetPasswordActivity screen = open(ForgetPasswordActivity.class, nextStarted(ForgetPasswordActivity.class));
		type(screen, R.id.emailAddressEditText, email);
		// An address registered just before gets email_sent.
		assertEquals(string(R.string.email_sent), answerTo(MyWeatherService.ACTION_GET_FORGET_PASSWORD, () -> click(screen, R.id.retrievePasswordImageView)));
	}

	@Test
	public void forgottenPasswordNeedsARegisteredEmail() {
		ForgetPasswordActivity screen = open(ForgetPasswordActivity.class, null);
		click(screen, R.id.retrievePasswordImageView);
		assertEquals(string(R.string.please_enter_email), dialogMessage());
		type(screen, R.id.emailAddressEditText, newEmail());
		// An address never registered gets invalid_email from the service.
		assertEquals(string(R.string.invalid_email), answerTo(MyWeatherService.ACTION_GET_FORGET_PASSWORD, () -> click(screen, R.id.retrievePasswordImageView)));
	}

	@Test
	public void backOnMyWeatherQuitsTheApp() {
		registerAndLogin("Ann");
		MainActivity main = open(MainActivity.class, null);
		MyWeatherActivity myWeather = open(MyWeatherActivity.class, started(MyWeatherActivity.class));
		// A full back press needs both the down and the up event.
		myWeather.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		myWeather.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back on My Weather closes the whole app, down to the MainActivity beneath it.
		idleUntil(main::isFinishing);
		assertTrue(myWeather.isFinishing());
	}

	@Test
	public void pushRegistrationTokenReachesTheServerAfterLogin() throws Exception {
		String email = registerAndLogin("Pat");
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().clear().commit();
		MainActivity main = loginScreen(email, "secret1");
		Intent registration;
		// Skips started services until the push registration intent shows up; the loop body is
		// empty.
		while (!(registration = shadowOf(app).getNextStartedService()).getComponent().getClassName().endsWith(".GCMIntentService"))
			;
		// Handles the registration synchronously, which stores PUSH_TOKEN before the login.
		Robolectric.buildService(GCMIntentService.class, registration).create().get().onHandleIntent(registration);
		String token = preference("PUSH_TOKEN");
		assertFalse(token.isEmpty());
		// Logging in with a token already stored is what sends the token to the server.
		click(main, R.id.loginImageView);
		// The server keeps users in a private map keyed by the lower-cased e-mail; the user's
		// token field is read the same way.
		Field users = server.getClass().getDeclaredField("mUsers");
		users.setAccessible(true);
		Object user = ((Map<?, ?>) users.get(server)).get(email.toLowerCase());
		Field userToken = user.getClass().getDeclaredField("token");
		userToken.setAccessible(true);
		// Waits until the server holds the token; the checked IllegalAccessException is rethrown
		// as an AssertionError because the lambda cannot throw it.
		idleUntil(() -> {
			try {
				return token.equals(userToken.get(user));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void theLoadingScreenOfThePushTokenOfAStoredSessionCloses() throws Exception {
		registerAndLogin("Pat");
		open(MainActivity.class, null);
		LoadingActivity tokenLoading = loadingScreen(); // after the splash, the token goes to the server
		idleUntil(tokenLoading::isFinishing);
	}

	/** Runs the main looper task by task, while the server answers, until a loading screen starts; returns it. */
	private LoadingActivity loadingScreen() throws InterruptedException {
		Intent intent;
		// Deadline of 60 s, that is 60_000_000_000 ns.
		long end = System.nanoTime() + 60_000_000_000L;
		while ((intent = nextStarted(LoadingActivity.class)) == null) {
			assertTrue("no loading screen", System.nanoTime() < end);
			// An idle looper has nothing to run until the server's answer is posted, so the loop
			// sleeps 20 ms instead of spinning.
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(20);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return Robolectric.buildActivity(LoadingActivity.class, intent).create().get();
	}

	@Test
	public void anAlertKeyTheAppDoesNotKnowShowsTheServersMessage() {
		registerAndLogin("Pat");
		ListView list = notifications();
		// Fakes the service's list answer; its loc_key is not one the app knows, so the row shows
		// the server's message.
		app.sendBroadcast(serviceAnswer(MyWeatherService.ACTION_GET_NOTIFICATION_LIST).putExtra("VALUE_NOTIFICATION_LIST",
						"{\"status\":\"200\",\"notifications\":[{\"id\":\"9\",\"message\":\"Garden is offline\",\"unread\":\"1\","
								+ "\"event_time\":\"2024-05-01 10:00:00\",\"loc_key\":\"STATION_OFFLINE\",\"loc_args\":[],\"userinfo\":{\"type\":\"STATION\"}}]}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Garden is offline"), messages(list));

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Garden is offline")
				.putExtra("loc_key", "STATION_OFFLINE").putExtra("loc_args", "[]").putExtra("userinfo", "{\"type\":\"STATION\"}");
		// The same key arriving by push also shows the server's message, in a dialog.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Garden is offline", dialogMessage());
	}

	@Test
	public void pushMessageIsShownNotifiedAndItsTapOpensTheStationHistory() {
		registerAndLogin("Pat");
		// Fahrenheit is chosen so that the alert's 30.0 °C appears as 86 °F in the message.
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("TEMPERATURE", "F").commit();
		open(MainActivity.class, null);
		open(MyWeatherActivity.class, started(MyWeatherActivity.class));
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Garden: temperature 31.5")
				.putExtra("loc_key", "TEMPERATURE_HIGH").putExtra("loc_args", "[\"30.0\"]")
				.putExtra("userinfo", "{\"type\":\"WEATHER_ALERT\",\"station\":\"00:0E:C6:00:07:01\",\"channel\":\"2\",\"sensor\":\"temperature\"}");
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(push);
		shadowOf(Looper.getMainLooper()).idle();
		String text = "Temperature has risen above 86 °F";
		assertEquals(text, dialogMessage());
		// The push is posted as notification 0, with the same text as the dialog.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals(text, shadowOf(notification).getContentText());

		// The notification's intent leads through MainActivity and My Weather to the history of
		// the station, channel and sensor named in the push's userinfo.
		open(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
		open(MyWeatherActivity.class, started(MyWeatherActivity.class));
		Intent history = started(HistoryRootActivity.class);
		assertEquals("00:0E:C6:00:07:01", history.getStringExtra("selectedMacAddress"));
		assertEquals("2", history.getStringExtra("alertChannel"));
		assertEquals("temperature", history.getStringExtra("VIEW_FLIPPER"));
	}

	@Test
	public void notificationsFromMyWeatherShowTheServersListAndOpenWhatTheyAreAbout() {
		String mac = "00:0E:C6:00:07:01";
		String bob = registerAndLogin("Bob");
		String ann = registerAndLogin("Ann");
		// Each call sends a service action with its extras given as name and value pairs; here a
		// private station is registered.
		call(MyWeatherService.ACTION_REG_STATION, "VALUE_REG_STATION_NAME", "Garden", "VALUE_REG_STATION_MAC_CODE", mac,
				"VALUE_REG_STATION_REG_CODE", "7001", "VALUE_REG_STATION_VISIBILITY", "PRI", "VALUE_REG_STATION_LATITUDE", "22.3",
				"VALUE_REG_STATION_LONGITUDE", "114.1", "VALUE_REG_TIME_ZONE", "UTC", "VALUE_REG_ALTITUDE", "0");
		// A high limit of 30 °C with no low limit, so the reading of 31.5 below raises an alert.
		call(MyWeatherService.ACTION_SET_ALERT, "VALUE_MAC_ADDRESS", mac, "VALUE_WEATHER_TYPE", "temperature",
				"VALUE_HISTORIAL_CHANNEL", "1", "VALUE_UNIT", "C", "VALUE_ALERT_SETTINGS_HIGH", "30", "VALUE_ALERT_SETTINGS_LOW", "");
		server.addReading(mac, "temperature", "1", 31.5);
		// The second account logs in only to send the first one a friend request; then the first
		// logs back in to look.
		login(bob, "secret1");
		call(MyWeatherService.ACTION_ADD_FRIEND, "VALUE_ADD_FRIEND", ann);
		login(ann, "secret1");

		ListView list = notifications();
		// The later event, the friend request, is listed above the earlier alert.
		assertEquals(Arrays.asList("Bob Tester wants to be your friend", "Temperature has risen above 30 °C"), messages(list));
		// Row 1, the alert, opens the history with the alert's station, channel and sensor.
		list.performItemClick(null, 1, 1);
		Intent history = nextStarted(HistoryRootActivity.class);
		assertEquals(mac, history.getStringExtra("selectedMacAddress"));
		assertEquals("1", history.getStringExtra("alertChannel"));
		assertEquals("temperature", history.getStringExtra("VIEW_FLIPPER"));
		// Row 0, the friend request, opens the community screen.
		list.performItemClick(null, 0, 0);
		assertNotNull(nextStarted(CommunityUpdateActivity.class));
	}

	@Test
	public void aSecondVisitToNotificationsShowsTheSameRowsAndTheRequestStillOpens() {
		String ann = registerAndLogin("Ann");
		registerAndLogin("Bob");
		call(MyWeatherService.ACTION_ADD_FRIEND, "VALUE_ADD_FRIEND", ann);
		registerAndLogin("Cid");
		call(MyWeatherService.ACTION_ADD_FRIEND, "VALUE_ADD_FRIEND", ann);
		login(ann, "secret1");
		List<String> first = messages(notifications());
		// Again the later request comes first.
		assertEquals(Arrays.asList("Cid Tester wants to be your friend", "Bob Tester wants to be your friend"), first);
		// A second visit builds the list anew and must show the same rows, in the same order.
		ListView again = notifications();
		assertEquals(first, messages(again));
		again.performItemClick(null, 1, 1);
		assertNotNull(nextStarted(CommunityUpdateActivity.class));
	}

	@Test
	public void theNextAccountOnThisPhoneSeesItsOwnNotifications() {
		String ann = registerAndLogin("Ann");
		String bob = registerAndLogin("Bob");
		registerAndLogin("Cid");
		// The third account sends one request to each of the other two; each of them, logging in
		// on the same phone in turn, must see only its own request.
		call(MyWeatherService.ACTION_ADD_FRIEND, "VALUE_ADD_FRIEND", bob);
		call(MyWeatherService.ACTION_ADD_FRIEND, "VALUE_ADD_FRIEND", ann);
		login(ann, "secret1");
		assertEquals(Arrays.asList("Cid Tester wants to be your friend"), messages(notifications()));
		login(bob, "secret1");
		assertEquals(Arrays.asList("Cid Tester wants to be your friend"), messages(notifications()));
	}

	/** The notification list, opened from My Weather as the server sent it. */
	private ListView notifications() {
		// Opens My Weather without an intent, taps the notification icon and opens the screen it
		// started; the list counts as loaded once it has an adapter.
		click(open(MyWeatherActivity.class, null), R.id.viewNotificationImageView);
		ListView list = (ListView) open(NotificationActivity.class, nextStarted(NotificationActivity.class)).findViewById(R.id.notificationListView);
		idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	private static List<String> messages(ListView list) {
		List<String> messages = new ArrayList<String>();
		// Each row is built by the adapter with no view to reuse, and its message text is read.
		for (int i = 0; i < list.getCount(); i++)
			messages.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.messageTextView)).getText().toString());
		return messages;
	}
}
