/*
 * Drives the history screen end to end: each test logs in, opens HistoryRootActivity from My
 * Weather's history button or from an intent naming station, sensor and channel, and waits for the
 * service's history answer before it reads any view. Graph values come from the private values
 * field of the GraphView in each graph layout, read by reflection. Stored alerts are read back
 * from the server over HTTP with the session key. The owner and friend accounts are set up once
 * and found again through system properties. Only one history screen is kept alive at a time, so a
 * stale one cannot answer a later broadcast.
 */
package com.elmebex.anywhereweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.elmebex.anywhereweather.json.FriendList;
import com.google.gson.Gson;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The history screen (HistoryRootActivity) through MyWeatherService and the stand-in server. Olive owns
 * station 00:0E:C6:00:00:01 (visible to friends) and 00:0E:C6:00:09:01 (no pressure sensor); Fred is her friend.
 */
public class HistoryTest extends AppTestCase {
	static final String MAC = "00:0E:C6:00:00:01", SMALL = "00:0E:C6:00:09:01";

	/**
	 * Controller of the history screen opened last; opened() drives it through pause, stop and
	 * destroy before it builds the next one.
	 */
	private ActivityController<HistoryRootActivity> mHistory;

	/** The accounts and stations are made once per run, as the server keeps them; system properties outlive the sandboxes. */
	@Before
	public void accounts() {
		// Both properties are set only after the whole setup has passed, so a run that fails part
		// way leaves them unset and the next test repeats the setup.
		if (System.getProperty("history.owner") != null)
			return;
		// registerAndLogin leaves the new account logged in, so the two stations below belong to
		// it; its return value is used later as a user id.
		String owner = registerAndLogin("Olive");
		station(MAC, "1001", "FRI");
		station(SMALL, "9001", "PRI");
		// Switching the session to the friend, who then sends the request to the owner's id.
		String friend = registerAndLogin("Fred");
		call(MyWeatherService.ACTION_ADD_FRIEND, "VALUE_ADD_FRIEND", owner);
		// Back as the owner to accept: the owner account is new, so the only pending request is
		// the friend's, taken as the first entry of getRequests().
		login(owner, "secret1");
		FriendList friends = new Gson().fromJson(call(MyWeatherService.ACTION_GET_FRIEND_LIST).getStringExtra("VALUE_FRIEND_LIST"), FriendList.class);
		call(MyWeatherService.ACTION_ACCEPT_FRIEND, "VALUE_USER_ID", friends.getRequests().get(0).getUserId());
		System.setProperty("history.owner", owner);
		System.setProperty("history.friend", friend);
	}

	@Test
	public void sensorsShowLiveHighAndLowInUserUnits() {
		// Unit preferences are written before the screen opens, so every page below is expected in
		// °F, inHg, inch and kph.
		login(System.getProperty("history.owner"), "secret1");
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("TEMPERATURE", "F").putString("BAROMETRIC", "inHg")
				.putString("RAINFALL", "inch").putString("WIND_SPEED", "kph").commit();
		HistoryRootActivity history = ownHistory();
		// Temperature is split into a whole part, a decimal view and a unit view, so the nine
		// views join into three readings: current, high and low.
		assertTexts(history, "67 .1 °F 80 .4 °F 61 .9 °F", R.id.currentTemperatureTextView, R.id.currentTemperatureMinTextView,
				R.id.historyCurrentTemperatureUnitTextView, R.id.highTemperatureTextView, R.id.highTemperatureMinTextView,
				R.id.historyHighTemperatureUnitTextView, R.id.lowTemperatureTextView, R.id.lowTemperatureMinTextView, R.id.historyLowTemperatureUnitTextView);
		// sensor() taps the icon, waits for the history answer and checks the flipper page; the
		// calls here pair pages 0 to 5 with temperature, humidity, barometric, rainfall, wind and
		// ultraviolet.
		sensor(history, R.id.historyHumidityImageView, 1);
		assertTexts(history, "70 % 77 % 47 %", R.id.currentHumidityTextView, R.id.currentHumidityMinTextView, R.id.highHumidityTextView,
				R.id.highHumidityMinTextView, R.id.lowHumidityTextView, R.id.lowHumidityMinTextView);
		sensor(history, R.id.historyBarometricImageView, 2);
		assertTexts(history, "29.9 inHg 30 inHg 29.9 inHg", R.id.currentBarometricTextView, R.id.currentBarometricUnitTextView,
				R.id.highBarometricTextView, R.id.highBarometricUnitTextView, R.id.lowBarometricTextView, R.id.lowBarometricUnitTextView);
		sensor(history, R.id.historyRainfallImageView, 3);
		// Rainfall has only current and high values, so four views form two readings.
		assertTexts(history, "0 inch 0 inch", R.id.currentRainfallTextView, R.id.currentRainfallUnitTextView, R.id.highRainfallTextView,
				R.id.highRainfallUnitTextView);
		sensor(history, R.id.historyWindImageView, 4);
		assertTexts(history, "10.8 kph 18 kph 28.8 kph", R.id.currentWindSpeedTextView, R.id.currentWindSpeedUnitTextView,
				R.id.highWindSpeedTextView, R.id.highWindSpeedUnitTextView, R.id.gustWindSpeedTextView, R.id.gustWindSpeedUnitTextView);
		sensor(history, R.id.historyUltravioletImageView, 5);
		// Ultraviolet has no unit views, only the two values.
		assertTexts(history, "0.0 8", R.id.currentUltravioletTextView, R.id.highUltravioletTextView);
	}

	@Test
	public void aSensorTheStationLacksShowsNotFoundAndTheScreenGoesOn() {
		login(System.getProperty("history.owner"), "secret1");
		// The screen is opened by intent on SMALL's pressure page, as LiveActivity opens it, with
		// no channel given.
		HistoryRootActivity history = history(SMALL, "pressure", null);
		// Child 6 is the page shown when the server refuses the sensor; its type label still names
		// the sensor that was asked for.
		assertEquals(6, ((ViewFlipper) history.findViewById(R.id.historyViewFipper)).getDisplayedChild());
		assertEquals("PRESSURE", text(history, R.id.sensorTypeTextView));
		assertTrue(answer(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA).getStringExtra("VALUE_FAILURE_MESSAGE").contains("SENSOR_NOT_FOUND"));
		// The screen keeps working: switching to temperature still loads a full 24-hour graph.
		sensor(history, R.id.historyTemperatureImageView, 0);
		assertEquals(25, graph(history, R.id.temmperatureGraphLayout).length);
	}

	@Test
	public void channelsPageByButtonAndFlingAndStayChosenForTheStation() {
		login(System.getProperty("history.owner"), "secret1");
		HistoryRootActivity history = ownHistory();
		// Joining the channel label and the current value checks both that the channel changed and
		// that the reading followed it.
		assertEquals("Channel 1 19", text(history, R.id.channelTextView) + " " + text(history, R.id.currentTemperatureTextView));
		// after() runs the tap and waits for the history answer it causes, so the texts checked
		// next are already those of channel 2.
		after(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA, () -> click(history, R.id.historyNextImageView));
		assertEquals("Channel 2 22", text(history, R.id.channelTextView) + " " + text(history, R.id.currentTemperatureTextView));
		// A swipe from x 50 to x 300 (to the right) goes back a channel, and the reverse swipe
		// below goes forward.
		after(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA, () -> fling(history, 50, 300));
		assertEquals("Channel 1 19", text(history, R.id.channelTextView) + " " + text(history, R.id.currentTemperatureTextView));
		after(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA, () -> fling(history, 300, 50));
		// On channel 2 the next arrow is hidden, since the station has no later channel to page
		// to.
		assertEquals(View.INVISIBLE, history.findViewById(R.id.historyNextImageView).getVisibility());
		// A fresh screen for the same station opens on channel 2, so the choice outlives the
		// activity.
		HistoryRootActivity again = ownHistory();
		assertEquals("Channel 2 22", text(again, R.id.channelTextView) + " " + text(again, R.id.currentTemperatureTextView));
		// The live screen of the same station also opens on channel 2 and shows its 22.
		click(myWeather(null), R.id.stationLiveImageView);
		LiveActivity live = open(LiveActivity.class, nextStarted(LiveActivity.class));
		idleUntil(() -> text(live, R.id.temperatureTextView).length() > 0);
		assertEquals("22", text(live, R.id.temperatureTextView));
	}

	@Test
	public void eachSensorKeepsItsOwnChannel() {
		login(System.getProperty("history.owner"), "secret1");
		// Opening SMALL on the rain page, then paging rain to channel 2.
		HistoryRootActivity history = history(SMALL, "rain", null);
		after(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA, () -> click(history, R.id.historyNextImageView));
		// Switching to wind and paging it to channel 2 as well.
		sensor(history, R.id.historyWindImageView, 4);
		after(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA, () -> click(history, R.id.historyNextImageView));
		// Reopening on rain restores rain's own channel 2.
		HistoryRootActivity again = history(SMALL, "rain", null);
		assertEquals("Channel 2", text(again, R.id.channelTextView));
		sensor(again, R.id.historyWindImageView, 4);
		assertEquals("Channel 2 5", text(again, R.id.channelTextView) + " " + text(again, R.id.currentWindSpeedTextView));
		// Temperature was never paged, so it stays on channel 1: the channel is kept per sensor as
		// well as per station.
		sensor(again, R.id.historyTemperatureImageView, 0);
		assertEquals("Channel 1", text(again, R.id.channelTextView));
	}

	@Test
	public void periodsGraphTheServersHourlyPoints() {
		login(System.getProperty("history.owner"), "secret1");
		HistoryRootActivity history = ownHistory();
		// A 24-hour graph has 25 slots, one for each hour with both ends counted.
		float[] day = graph(history, R.id.temmperatureGraphLayout);
		assertEquals(25, day.length);
		// latest() steps back past empty trailing slots, so this holds whether or not the newest
		// hour has a reading yet.
		assertEquals(19.5f, latest(day), 0);
		after(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA, () -> click(history, R.id.temperatureSevenDaysBar));
		float[] week = graph(history, R.id.temmperatureGraphLayout);
		assertTrue(week.length >= 168); // 169 hourly slots, the last one empty when the hour has turned since the readings
		assertEquals(19.5f, latest(week), 0);
		// Going back to 24 hours replaces the week graph with a 25-slot one.
		after(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA, () -> click(history, R.id.temperatureTwentyFourHoursBar));
		assertEquals(25, graph(history, R.id.temmperatureGraphLayout).length);
	}

	@Test
	public void aFriendsStationShowsTheGraphsWithoutSettings() {
		login(System.getProperty("history.friend"), "secret1");
		HistoryRootActivity history = history(MAC, "temperature", null);
		// A friend's station hides the owner's layout, the one that holds the settings bar, and
		// shows the friend layout instead.
		assertEquals(View.INVISIBLE, history.findViewById(R.id.selfStationTemperatureLinearLayout).getVisibility());
		assertEquals(View.VISIBLE, history.findViewById(R.id.friendStationTemperatureLinearLayout).getVisibility());
		assertEquals(25, graph(history, R.id.temmperatureGraphLayout).length);
		// The friend layout has its own 7-day bar; its week graph has 7 × 24 + 1 = 169 slots.
		after(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA, () -> click(history, R.id.friendTemperatureSevenDaysBar));
		assertEquals(169, graph(history, R.id.temmperatureGraphLayout).length);
	}

	@Test
	public void emailAlertsLoadSaveAndDeleteInUserUnits() throws Exception {
		login(System.getProperty("history.owner"), "secret1");
		// Only temperature is set to Fahrenheit: the alert is typed and shown in °F, while the
		// server's copy is checked in Celsius.
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("TEMPERATURE", "F").commit();
		HistoryRootActivity history = ownHistory();
		// Opening the settings bar fetches the stored alert; the empty field means none is set
		// yet.
		after(MyWeatherService.ACTION_GET_ALERT, () -> click(history, R.id.temperatureSettingBar));
		EditText higher = history.findViewById(R.id.temperatureHigherThanEditText);
		assertEquals("", higher.getText().toString());
		higher.setText("86");
		// Done on the keyboard sends the alert, and 86 °F is converted as (86 − 32) × 5 / 9 = 30.0
		// °C; the empty lower field goes out as -100000.0.
		after(MyWeatherService.ACTION_SET_ALERT, () -> higher.onEditorAction(EditorInfo.IME_ACTION_DONE));
		assertEquals("{\"status\":\"200\",\"alerts\":{\"hi\":\"30.0\",\"lo\":\"-100000.0\"}}", serverAlert("temperature"));
		higher.setText("-"); // a negative limit begun: refused, nothing sent
		higher.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idleUntil(() -> true);
		// The half-typed value is refused with the request_incomplete dialog, and the server's
		// high limit stays 30.0.
		assertEquals(app.getString(R.string.request_incomplete), dialogMessage());
		assertTrue(serverAlert("temperature").contains("\"hi\":\"30.0\""));

		// A new screen reloads the alert and converts 30.0 °C back to 86 °F, with the switch
		// showing its on drawable.
		HistoryRootActivity again = ownHistory();
		after(MyWeatherService.ACTION_GET_ALERT, () -> click(again, R.id.temperatureSettingBar));
		assertEquals("86 °F", text(again, R.id.temperatureHigherThanEditText) + " " + text(again, R.id.temperatureHigherThanUnitTextView));
		assertEquals(R.drawable.settings_on_button, shadowOf(((ImageView) again.findViewById(R.id.temperatureSettingsOnOffImageView))
				.getDrawable().getCurrent()).getCreatedFromResId());
		// Tapping the switch while it is on deletes the alert: the field empties and the server's
		// high goes back to 100000.0.
		after(MyWeatherService.ACTION_DELETE_ALERT, () -> click(again, R.id.temperatureSettingsOnOffImageView));
		assertEquals("", text(again, R.id.temperatureHigherThanEditText));
		assertTrue(serverAlert("temperature").contains("\"hi\":\"100000.0\""));

		sensor(again, R.id.historyBarometricImageView, 2);
		// On the barometric page, tapping the switch while it is off sets an alert from empty
		// fields, which the server stores as hi 1.0 and lo -1.0.
		after(MyWeatherService.ACTION_SET_ALERT, () -> click(again, R.id.barometricSettingsOnOffImageView));
		assertTrue(serverAlert("pressure").contains("\"hi\":\"1.0\",\"lo\":\"-1.0\""));
		after(MyWeatherService.ACTION_DELETE_ALERT, () -> click(again, R.id.barometricSettingsOnOffImageView));
		assertTrue(serverAlert("pressure").contains("\"hi\":\"100000.0\""));
	}

	@Test
	public void deleteAlertAsksForTheTypeItIsGiven() {
		login(System.getProperty("history.owner"), "secret1");
		// deleteAlert is called directly; the last broadcast the app sent is the service request,
		// and it must carry the type that was passed in.
		ownHistory().deleteAlert("humidity", "1");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("humidity", sent.get(sent.size() - 1).getStringExtra("VALUE_WEATHER_TYPE"));
	}

	@Test
	public void aPushOpensItsSensorOnItsChannel() {
		login(System.getProperty("history.owner"), "secret1");
		// MainActivity is opened as a push message opens it, with the station, channel 2 and the
		// humidity page in the push extras.
		open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("pushSelectedMacAddress", MAC)
				.putExtra("pushAlertChannel", "2").putExtra("pushVIEW_FLIPPER", "humidity").putExtra("FROM_PUSH_MESSAGE", 1));
		// MainActivity starts My Weather, which in turn starts the history screen, so the started
		// intents are opened in that order.
		myWeather(nextStarted(MyWeatherActivity.class));
		HistoryRootActivity history = opened(nextStarted(HistoryRootActivity.class));
		// Child 1 is humidity, and channel 2 reads 50.
		assertEquals(1, ((ViewFlipper) history.findViewById(R.id.historyViewFipper)).getDisplayedChild());
		assertEquals("Channel 2 50", text(history, R.id.channelTextView) + " " + text(history, R.id.currentHumidityTextView));
	}

	/**
	 * An answer's points go into hourly slots from the first: a repeated hour is dropped and a missing hour left empty;
	 * a missing reading ("--") leaves its own slot empty and the points after it still fill theirs.
	 */
	@Test
	public void graphSlotsDropRepeatedHoursAndLeaveMissingOnesEmpty() {
		login(System.getProperty("history.owner"), "secret1");
		HistoryRootActivity history = history(SMALL, "temperature", null);
		// historyAnswer broadcasts this JSON as the service's answer in place of the server's
		// data; low_battery true should show the battery warning.
		historyAnswer("{\"status\":\"200\",\"live\":\"13.0\",\"max\":\"13.0\",\"min\":\"11.0\","
				+ "\"low_battery\":true,\"points\":[{\"event_time\":\"2024-05-01 10:00:00\",\"temperature\":11.0},"
				+ "{\"event_time\":\"2024-05-01 10:00:00\",\"temperature\":40.0},{\"event_time\":\"2024-05-01 12:00:00\",\"temperature\":13.0}]}");
		float[] values = graph(history, R.id.temmperatureGraphLayout);
		// Traced: slot 0 takes the first 10:00 point (11), the repeated 10:00 point (40) is
		// dropped, 11:00 has no point so slot 1 stays -9999, 12:00 fills slot 2 with 13, and slot
		// 3 has no point.
		assertArrayEquals(new float[] { 11, -9999, 13, -9999 }, Arrays.copyOf(values, 4), 0);
		assertEquals(View.VISIBLE, history.findViewById(R.id.historyTemperatureLowBattery).getVisibility());
		sensor(history, R.id.historyHumidityImageView, 1);
		// Humidity values arrive as strings; the "--" at 10:00 empties slot 0 while 61 at 11:00
		// still fills slot 1.
		historyAnswer("{\"status\":\"200\",\"live\":\"61.0\",\"max\":\"61.0\",\"min\":\"60.0\",\"points\":["
				+ "{\"event_time\":\"2024-05-01 10:00:00\",\"humidity\":\"--\"},{\"event_time\":\"2024-05-01 11:00:00\",\"humidity\":\"61.0\"}]}");
		assertArrayEquals(new float[] { -9999, 61, -9999 }, Arrays.copyOf(graph(history, R.id.humidityGraphLayout), 3), 0);
	}

	/** Two taps on 7 days before the answers come: each answer's week graph takes the place of the one before. */
	@Test
	public void aWeekGraphDrawnAgainReplacesTheOneBefore() {
		login(System.getProperty("history.owner"), "secret1");
		HistoryRootActivity history = ownHistory();
		// The count is taken before the taps, so the wait ends exactly when both answers the taps
		// cause have arrived.
		int answers = answers(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA);
		// Both taps go out before either answer is handled, so two week graphs arrive one after
		// the other.
		click(history, R.id.temperatureSevenDaysBar);
		click(history, R.id.temperatureSevenDaysBar);
		idleUntil(() -> answers(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA) == answers + 2);
		// Only one GraphView is left in the layout, so each drawing takes the place of the graph
		// before it.
		assertEquals(1, ((ViewGroup) history.findViewById(R.id.temmperatureGraphLayout)).getChildCount());
	}

	/** Bars stand on the graph's base, above the 30px kept for the x labels; a graph without a title draws too. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void barsStandOnTheGraphBaseAndNoTitleIsNeeded() {
		// Two bars of value 10 on a 200 × 200 view, with null as the title argument.
		GraphView graph = new GraphView(app, new float[] { 10, 10 }, null, null, null, GraphView.BAR, "hours", 10, 0, null);
		graph.layout(0, 0, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		graph.draw(new Canvas(bitmap));
		assertEquals(Color.LTGRAY, bitmap.getPixel(50, 154)); // the base is at 200 - 15 - 30
		// Row 155 holds nothing (0), so the bars fill down to row 154 and end right at the base.
		assertEquals(0, bitmap.getPixel(50, 155));
	}

	// helpers

	private void station(String mac, String code, String visibility) {
		// call() sends the request and returns the service's answer; the registration answer must
		// contain the 201 status.
		Intent answer = call(MyWeatherService.ACTION_REG_STATION, "VALUE_REG_STATION_NAME", "Garden", "VALUE_REG_STATION_MAC_CODE", mac,
				"VALUE_REG_STATION_REG_CODE", code, "VALUE_REG_STATION_VISIBILITY", visibility, "VALUE_REG_STATION_LATITUDE", "22.3",
				"VALUE_REG_STATION_LONGITUDE", "114.1", "VALUE_REG_TIME_ZONE", "UTC", "VALUE_REG_ALTITUDE", "0", "VALUE_AVATAR", "1");
		assertTrue(answer.getStringExtra("VALUE_REG_STATION").contains("201"));
	}

	/** My Weather, once it has the user's station list. */
	private MyWeatherActivity myWeather(Intent intent) {
		// A one-element array, because the lambda cannot assign a local variable; after() waits
		// for the station list answer that opening the activity causes.
		MyWeatherActivity[] myWeather = new MyWeatherActivity[1];
		after(MyWeatherService.ACTION_GET_STATION_LIST, () -> myWeather[0] = open(MyWeatherActivity.class, intent));
		return myWeather[0];
	}

	/** The history of the first own station, opened from My Weather's history button. */
	private HistoryRootActivity ownHistory() {
		// The history button starts HistoryRootActivity; nextStarted picks up that intent and
		// opened() builds the screen from it.
		click(myWeather(null), R.id.stationHistoryImageView);
		return opened(nextStarted(HistoryRootActivity.class));
	}

	/** A station's history as LiveActivity opens it (or a notification, with a channel), My Weather having run first. */
	private HistoryRootActivity history(String mac, String sensor, String channel) {
		myWeather(null);
		return opened(new Intent(app, HistoryRootActivity.class).putExtra("selectedMacAddress", mac).putExtra("VIEW_FLIPPER", sensor)
				.putExtra("selectedStationName", "Garden").putExtra("alertChannel", channel));
	}

	/** Opens the history screen and waits for its first history answer; the one opened before is closed, so it answers no more. */
	private HistoryRootActivity opened(Intent intent) {
		if (mHistory != null)
			mHistory.pause().stop().destroy();
		// setup() runs the activity through create and resume, and after() waits until the history
		// request this sends has been answered.
		after(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA, () -> mHistory = Robolectric.buildActivity(HistoryRootActivity.class, intent).setup());
		return mHistory.get();
	}

	/** Hands the screen a history answer as the service sends it. */
	private void historyAnswer(String json) {
		// The broadcast carries the history ACTION_ID, as the service's own answers do, so the
		// screen handles it like a real one.
		after(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA, () -> app.sendBroadcast(serviceAnswer(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA).putExtra("VALUE_HISTORIAL_WEATHER_DATA", json)));
	}

	/** How many answers with this ACTION_ID the service has sent. */
	private int answers(int actionId) {
		int answers = 0;
		// Only broadcasts with the app's package name as the action count; an intent without
		// ACTION_ID reads as 0.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if ("com.elmebex.anywhereweather".equals(intent.getAction()) && intent.getIntExtra("ACTION_ID", 0) == actionId)
				answers++;
		return answers;
	}

	private void sensor(HistoryRootActivity history, int button, int page) {
		after(MyWeatherService.ACTION_GET_HISTORIAL_WEATHER_DATA, () -> click(history, button));
		// Checking the page proves the tap switched the flipper, not only that an answer came
		// back.
		assertEquals(page, ((ViewFlipper) history.findViewById(R.id.historyViewFipper)).getDisplayedChild());
	}

	private static void fling(Activity activity, float fromX, float toX) {
		// Down, a midpoint move and up, 30 ms apart along y 300, are sent straight to the
		// activity's onTouchEvent.
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	/** The values of the graph drawn in the layout. */
	private static float[] graph(Activity activity, int layout) {
		try {
			// values is private in GraphView, so it is read by reflection from the layout's first
			// child; any reflection failure fails the test as an AssertionError.
			Field values = GraphView.class.getDeclaredField("values");
			values.setAccessible(true);
			return (float[]) values.get(((ViewGroup) activity.findViewById(layout)).getChildAt(0));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The newest value present in a graph's slots (-9999 marks an empty one). */
	private static float latest(float[] values) {
		int i = values.length - 1;
		// Steps back from the newest slot past the empty ones.
		while (values[i] == -9999)
			i--;
		return values[i];
	}

	private static void assertTexts(Activity activity, String expected, int... ids) {
		// The texts are joined with single spaces, so "0 inch 0 inch" matches the four rainfall
		// views.
		String shown = "";
		for (int id : ids)
			shown += (shown.isEmpty() ? "" : " ") + text(activity, id);
		assertEquals(expected, shown);
	}

	/** The alert of the station's channel 1 as the server holds it, read directly with the session key. */
	private String serverAlert(String type) throws Exception {
		// Reads channel 1 of MAC for the given sensor type; the body is the raw JSON with the
		// status and the alerts.
		HttpURLConnection connection = (HttpURLConnection) new URL("https://api.osanywhereweather.com/4/station/alert/" + MAC + "/" + type + "/1")
				.openConnection();
		// The session key from the app's preferences goes in the Authorization header after the
		// OSA prefix.
		connection.setRequestProperty("Authorization", "OSA " + preference("SESSION_KEY"));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
