/*
 * Exercises the station screens through their activities and the service: most tests register and
 * log in a new account, register stations with request() inside after(), open activities with
 * Robolectric and wait on views or broadcasts with idleUntil. Maps are reached through the
 * SupportMapFragment's GoogleMap and its markers, dialogs through ShadowDialog's latest dialog,
 * and started screens through nextStarted. Later tests call Utilities and UnitConversion directly
 * with worked values. The helpers cover registering a station, reading the station list back,
 * opening My Weather until its spinner has an adapter, filling the registration form, turning the
 * time zone wheel and choosing from the picture menu.
 */
package com.elmebex.anywhereweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.elmebex.anywhereweather.GeneralSettingsTest.MediaStandIn;
import com.elmebex.anywhereweather.json.StationList;
import com.elmebex.anywhereweather.json.StationListSharePerferences;
import com.elmebex.custom.google.map.CustomItemizedOverlay;
import com.elmebex.custom.google.map.CustomOverlayItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The station jobs: my stations, live weather, register a station, station settings and the station map.
 */
public class StationTest extends AppTestCase {

	@Test
	public void myWeatherListsTheStationsAndKeepsThePick() {
		registerAndLogin("Mia");
		// Each station is registered private, with its own coordinates and the time zone set by
		// station().
		station("00:0E:C6:00:08:06", "8006", "Alpha", "PRI", "1", "1");
		station("00:0E:C6:00:08:07", "8007", "Beta", "PRI", "2", "2");
		// myWeather() waits until the spinner has an adapter, so both stations are listed, in the
		// order they were registered.
		MyWeatherActivity my = myWeather().get();
		Spinner spinner = (Spinner) my.findViewById(R.id.stationSpinner);
		assertEquals(2, spinner.getCount());
		assertEquals("Alpha", spinner.getItemAtPosition(0));
		// Picking the second station and letting the looper run stores the choice; a new My
		// Weather restores it.
		spinner.setSelection(1);
		idleUntil(() -> true);
		my = myWeather().get();
		assertEquals("Beta", ((Spinner) my.findViewById(R.id.stationSpinner)).getSelectedItem());
		// With a real station picked, the settings button is enabled.
		assertTrue(my.findViewById(R.id.stationSettingImageView).isEnabled());
		// Live opens for the picked station's MAC, not the first one's.
		click(my, R.id.stationLiveImageView);
		assertEquals("00:0E:C6:00:08:07", nextStarted(LiveActivity.class).getStringExtra("selectedMacAddress"));
	}

	@Test
	public void myWeatherLogsOutOnAnExpiredSessionAndShowsNoRecordWithoutStations() {
		// no login: the server answers 401 INVALID_SESSION_ID as for an expired key
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("SESSION_KEY", "expired").commit();
		MyWeatherActivity my = open(MyWeatherActivity.class, null);
		// The activity finishes and the stored key is cleared to an empty string.
		idleUntil(my::isFinishing);
		assertEquals("", preference("SESSION_KEY"));
		// A new account with no stations gets the NO STATION item, and every station control is
		// disabled.
		registerAndLogin("Nat");
		my = myWeather().get();
		assertEquals("NO STATION", ((Spinner) my.findViewById(R.id.stationSpinner)).getSelectedItem());
		for (int id : new int[] { R.id.stationSpinner, R.id.stationLiveImageView, R.id.stationHistoryImageView, R.id.stationSettingImageView })
			assertFalse(my.findViewById(id).isEnabled());
	}

	@Test
	public void myWeatherShowsTheFirstStationAfterNoRecord() {
		registerAndLogin("Ned");
		// The controller is kept so the same screen can be stopped and restarted.
		ActivityController<MyWeatherActivity> my = myWeather();
		Spinner spinner = (Spinner) my.get().findViewById(R.id.stationSpinner);
		assertEquals("NO STATION", spinner.getSelectedItem());
		station("00:0E:C6:00:08:0D", "8013", "First", "PRI", "1", "1");
		// The station is added while the screen is stopped; restarting fetches the list again, and
		// the same spinner object now shows it.
		my.pause().stop();
		after(MyWeatherService.ACTION_GET_STATION_LIST, () -> my.restart().resume());
		assertEquals("First", spinner.getSelectedItem());
		assertTrue(my.get().findViewById(R.id.stationLiveImageView).isEnabled());
	}

	@Test
	public void liveShowsTheLatestValuesInTheChosenUnits() {
		registerAndLogin("Liv");
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("TEMPERATURE", "F").putString("BAROMETRIC", "inHg")
				.putString("WIND_SPEED", "kph").commit();
		// station() registers every station in the Europe/Paris zone, so the live screen labels it
		// PARIS.
		station("00:0E:C6:00:08:01", "8001", "Roof", "PRI", "48.5", "2.25");
		MyWeatherActivity my = myWeather().get();
		click(my, R.id.stationLiveImageView);
		LiveActivity live = open(LiveActivity.class, nextStarted(LiveActivity.class));
		idleUntil(() -> text(live, R.id.dateTextView).length() > 0);
		// The expected texts follow the server's reading through the units: temperature in °F
		// split as 68 and .0, pressure in inHg, rain left in mm/h as no rain unit is set, and the
		// kph setting shown as km/h.
		assertEquals(Arrays.asList("Roof", "68", ".0", "°F", "55", "29.5 inHg", "2.5 mm/h", "18 km/h", "3.0", "Forecast: Rainy", "PARIS"),
				texts(live, R.id.stationNameTextView, R.id.temperatureTextView, R.id.temperatureMinTextView, R.id.temperatureUnitTextView,
						R.id.humidityTextView, R.id.barometricUnitTextView, R.id.rainfallUnitTextView, R.id.windspeedUnitTextView,
						R.id.ultravioletUnitTextView, R.id.forecastTextView, R.id.filledTimeZoneTextView));
		// Date format: short day, short month, day of month and HH:mm.
		assertTrue(text(live, R.id.dateTextView).matches("\\w{3}, \\w{3} \\d+ \\d\\d:\\d\\d"));
		assertEquals(R.drawable.live_forecast_rainy, shadowOf(((ImageView) live.findViewById(R.id.forecastSmallImageView)).getDrawable()).getCreatedFromResId());
		// The temperature low-battery mark is shown, the barometric one is not.
		assertEquals(View.VISIBLE, live.findViewById(R.id.temperatureLowBattery).getVisibility());
		assertFalse(live.findViewById(R.id.baroLowBattery).getVisibility() == View.VISIBLE);
		Bitmap arrow = ((BitmapDrawable) ((ImageView) live.findViewById(R.id.windDirectionImageView)).getDrawable()).getBitmap();
		// The wind arrow is the arrow bitmap rotated by 45 degrees, checked through the shadow's
		// description of how the bitmap was made.
		assertTrue(shadowOf(arrow).getDescription().endsWith("rotate 45.0]] with filter"));
		LatLng marker = map(live).getMarkers().get(0).getPosition();
		assertEquals(48.5, marker.latitude, 1e-6);
		assertEquals(2.25, marker.longitude, 1e-6);
		// Each value or icon opens the history screen with its sensor as VIEW_FLIPPER; the two
		// arrays pair up by index.
		String[] sensors = { "temperature", "humidity", "pressure", "rain", "wind", "uv" };
		int[] values = { R.id.temperatureTextView, R.id.humidityTextView, R.id.liveBaroImageView, R.id.liveRainImageView,
				R.id.liveWindImageView, R.id.liveUVImageView };
		for (int i = 0; i < sensors.length; i++) {
			click(live, values[i]);
			assertEquals(sensors[i], nextStarted(HistoryRootActivity.class).getStringExtra("VIEW_FLIPPER"));
		}
		// A new reading of 25 °C on channel 1; refresh must fetch it and show 25 × 9 / 5 + 32 = 77
		// °F.
		server.addReading("00:0E:C6:00:08:01", "temperature", "1", 25);
		click(live, R.id.refreshButtonImageView);
		idleUntil(() -> text(live, R.id.temperatureTextView).equals("77"));
	}

	@Test
	public void liveShowsAWholeHumidityAndAForecastBeyondTheKnownOnes() {
		// Opened with only a time zone and no station; the answer is then broadcast straight to
		// the screen.
		LiveActivity live = open(LiveActivity.class, new Intent().putExtra("selectedStationTimeZone", "UTC"));
		// the service's answer with a reading that the stand-in server never sends
		app.sendBroadcast(serviceAnswer(MyWeatherService.ACTION_GET_WEATHER_DATA).putExtra("VALUE_WEATHER_DATA",
				"{\"live\":{\"temperature\":\"--\",\"humidity\":\"55\",\"sealevel_pressure\":\"--\",\"rainfall\":\"--\",\"wind_speed\":\"--\","
						+ "\"uv\":\"--\",\"forecast\":\"5\",\"local_time\":\"2024-05-01 10:00:00\",\"low_battery\":{}}}"));
		idleUntil(() -> true);
		// Humidity 55 shows with no decimals, the local time is shown without a year, and forecast
		// 5 does not stop the other values from showing.
		assertEquals(Arrays.asList("55", "Wed, May 1 10:00"), texts(live, R.id.humidityTextView, R.id.dateTextView));
	}

	@Test
	public void registerStationAtTheMarkerWithItsTimeZone() {
		registerAndLogin("Reg");
		// The plus button on My Weather starts the registration screen.
		click(myWeather().get(), R.id.navPlusImageView);
		RegStationActivity reg = open(RegStationActivity.class, nextStarted(RegStationActivity.class));
		fill(reg, "Hill", "00:0E:C6:00:00:02", "2002", "12.5");
		GoogleMap map = map(reg);
		// Dragging the marker sets the coordinates that are sent, whatever the map started on.
		map.dragMarker(map.getMarkers().get(0), new LatLng(25.03, 121.56));
		// Turning the wheel one item picks a zone; its label is kept to compare with the saved
		// zone.
		String zone = chooseTimeZone(reg, 1);
		click(reg, R.id.doneButtonImageView);
		// Waits for the success dialog; confirming it starts MainActivity.
		idleUntil(() -> getString(R.string.station_added).equals(dialogMessage()));
		confirm();
		assertNotNull(nextStarted(MainActivity.class));
		StationList.Stations hill = stations().get(0);
		assertEquals("Hill", hill.getName());
		assertEquals(25.03, hill.getLatitude(), 1e-6);
		assertEquals(121.56, hill.getLongitude(), 1e-6);
		assertTrue(hill.getTimezone().startsWith("Asia/"));
		// The label is the zone id after its "Asia/" prefix, with underscores as spaces and
		// upper-cased, e.g. Asia/Hong_Kong gives HONG KONG.
		assertEquals(zone, hill.getTimezone().substring(5).replace('_', ' ').toUpperCase());
		assertEquals("12.5", hill.getAltitude());
	}

	@Test
	public void registerStationNamesEachMissingOrWrongField() {
		registerAndLogin("Val");
		RegStationActivity reg = open(RegStationActivity.class, null);
		click(reg, R.id.doneButtonImageView);
		// With nothing filled in, the time zone is the first thing checked.
		assertEquals(getString(R.string.time_zone_input), dialogMessage());
		chooseTimeZone(reg, 0);
		// Each step fixes the error before it so the next check is reached: altitude "high", then
		// an empty name, then a MAC of only five groups, then an empty registration code.
		String[][] steps = { { "", "", "", "high" }, { "", "", "", "12" }, { "Hill", "00:0E:C6:00:00", "", "12" },
				{ "Hill", "00:0E:C6:00:00:02", "", "12" } };
		int[] messages = { R.string.invalid_altitude, R.string.enter_station_name, R.string.enter_mac_address, R.string.enter_reg_code };
		for (int i = 0; i < steps.length; i++) {
			fill(reg, steps[i]);
			click(reg, R.id.doneButtonImageView);
			assertEquals(getString(messages[i]), dialogMessage());
		}
	}

	@Test
	public void registerStationShowsTheServersRefusals() {
		registerAndLogin("Ref");
		// This account registers the first MAC itself, so the server can refuse it as already
		// registered.
		station("00:0E:C6:00:08:08", "8008", "Taken", "PRI", "0", "0");
		RegStationActivity reg = open(RegStationActivity.class, null);
		chooseTimeZone(reg, 0);
		// A wrong code on the taken MAC, the right code on the taken MAC, and an unknown MAC,
		// matched by index to the three messages.
		String[][] fields = { { "00:0E:C6:00:08:08", "1234" }, { "00:0E:C6:00:08:08", "8008" }, { "00:0E:C6:00:08:FF", "8008" } };
		int[] messages = { R.string.invalid_registration_code, R.string.blackbox_already_registration, R.string.blackbox_not_found };
		for (int i = 0; i < fields.length; i++) {
			fill(reg, "Mine", fields[i][0], fields[i][1], "0");
			after(MyWeatherService.ACTION_REG_STATION, () -> click(reg, R.id.doneButtonImageView));
			assertEquals(getString(messages[i]), dialogMessage());
		}
	}

	@Test
	public void registerStationWithAPictureFromCameraOrGalleryOrRestored() throws Exception {
		// MediaStandIn answers the MediaStore queries that the camera and gallery paths make.
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		registerAndLogin("Pic");
		RegStationActivity reg = open(RegStationActivity.class, null);
		Intent camera = pickPicture(reg, 0, MediaStore.ACTION_IMAGE_CAPTURE);
		// The last segment of the camera's output URI is an index into MediaStandIn.files, and the
		// picture is written to that file before the result is delivered.
		writePicture(new File(MediaStandIn.files.get(Integer.parseInt(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()))), 640, 480);
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
		// The 640 × 480 picture is shown scaled to 300 px wide.
		assertEquals(300, ((BitmapDrawable) ((ImageView) reg.findViewById(R.id.stationPictureImageView)).getDrawable()).getBitmap().getWidth());
		// The first station is registered with the camera picture, the second from a new screen
		// with no picture at all.
		register(reg, "00:0E:C6:00:08:05", "8005");
		register(open(RegStationActivity.class, null), "00:0E:C6:00:08:0A", "8010");

		reg = open(RegStationActivity.class, null);
		Intent gallery = pickPicture(reg, 1, Intent.ACTION_PICK);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		File picked = new File(app.getFilesDir(), "picked.png");
		writePicture(picked, 640, 480);
		shadowOf(reg).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(GeneralSettingsTest.mediaItem(picked.getPath())));
		assertEquals(300, ((BitmapDrawable) ((ImageView) reg.findViewById(R.id.stationPictureImageView)).getDrawable()).getBitmap().getWidth());
		// a picture with no file path, then one that no provider answers for: the picture stays
		for (Uri none : new Uri[] { GeneralSettingsTest.mediaItem(null), Uri.parse("content://none/1") })
			shadowOf(reg).receiveResult(pickPicture(reg, 1, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(none));
		assertEquals(300, ((BitmapDrawable) ((ImageView) reg.findViewById(R.id.stationPictureImageView)).getDrawable()).getBitmap().getWidth());
		// "none" matches no started activity, so pickPicture just drains the started intents; item
		// 2 restores the default and drops the gallery picture.
		pickPicture(reg, 2, "none");
		register(reg, "00:0E:C6:00:08:09", "8009");
		// In registration order, only the camera station has an avatar; the other two have empty
		// paths.
		List<StationList.Stations> stations = stations();
		assertTrue(stations.get(0).getAvatarPath().length() > 0);
		assertEquals("", stations.get(1).getAvatarPath());
		assertEquals("", stations.get(2).getAvatarPath());
	}

	@Test
	public void stationSettingsEditAndDeleteTheStation() throws Exception {
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		registerAndLogin("Set");
		station("00:0E:C6:00:00:03", "3003", "Shed", "FRI", "10.5", "20.25");
		ActivityController<MyWeatherActivity> my = myWeather();
		StationSettingsActivity settings = settings(my);
		EditText name = (EditText) settings.findViewById(R.id.nameEditText);
		// The screen is filled with the stored name and the PARIS zone label.
		assertEquals("Shed", name.getText().toString());
		assertEquals("PARIS", text(settings, R.id.selectedTimeZoneTextView));
		name.setText("Barn");
		// restore, then a new picture: Done uploads the new one
		pickPicture(settings, 2, "none");
		File picked = new File(app.getFilesDir(), "picked.png");
		writePicture(picked, 640, 480);
		shadowOf(settings).receiveResult(pickPicture(settings, 1, Intent.ACTION_PICK), Activity.RESULT_OK,
				new Intent().setData(GeneralSettingsTest.mediaItem(picked.getPath())));
		// Done saves and uploads; waiting for the finish and then for every response handler to
		// finish lets the upload's answer land before the list is read.
		click(settings, R.id.doneButtonImageView);
		idleUntil(settings::isFinishing);
		idleUntil(KeepResponders::allFinished);
		assertTrue(stations().get(0).getAvatarPath().length() > 0);
		Spinner spinner = (Spinner) my.get().findViewById(R.id.stationSpinner);
		// Restarting My Weather fetches the list again, and the renamed station shows in the same
		// spinner.
		my.restart().resume();
		idleUntil(() -> "Barn".equals(spinner.getSelectedItem()));
		StationSettingsActivity again = settings(my);
		// Deleting, once confirmed, closes settings and leaves My Weather with NO STATION after
		// its next restart.
		click(again, R.id.deleteStationButton);
		confirm();
		idleUntil(again::isFinishing);
		my.restart().resume();
		idleUntil(() -> "NO STATION".equals(spinner.getSelectedItem()));
	}

	@Test
	public void stationMapShowsFriendsOrAllStationsAndOpensOrOffersThem() {
		// The first account owns a public station, the second two public ones (one far off at 60,
		// 100), and the third a friends-only station and asks the first to be friends.
		String amy = registerAndLogin("Amy");
		station("00:0E:C6:00:08:04", "8004", "Mine", "PUB", "-2", "2");
		String cid = registerAndLogin("Cid");
		station("00:0E:C6:00:08:03", "8003", "Strange", "PUB", "-1", "-1");
		station("00:0E:C6:00:08:0B", "8011", "Far", "PUB", "60", "100");
		String bob = registerAndLogin("Bob");
		station("00:0E:C6:00:08:02", "8002", "Friendly", "FRI", "1", "1");
		after(MyWeatherService.ACTION_ADD_FRIEND, () -> request(MyWeatherService.ACTION_ADD_FRIEND, MyWeatherService.VALUE_ADD_FRIEND, amy));
		// Back as the first account to accept, so the friends-only station becomes visible to it.
		login(amy, "secret1");
		after(MyWeatherService.ACTION_ACCEPT_FRIEND, () -> request(MyWeatherService.ACTION_ACCEPT_FRIEND, MyWeatherService.VALUE_USER_ID, bob));
		click(myWeather().get(), R.id.stationMapImageView);
		StationMapActivity activity = open(StationMapActivity.class, nextStarted(StationMapActivity.class));
		GoogleMap map = map(activity);
		idleUntil(() -> map.getMarkers().size() > 0 && answer(MyWeatherService.ACTION_GET_FRIEND_LIST) != null);
		// The default view shows only friends' stations: just the friends-only one.
		assertEquals(Arrays.asList("Friendly"), titles(map));
		assertEquals("Friendly", infoWindow(activity, map.getMarkers().get(0)).get(0));
		assertEquals("Bob Tester's Station", text(activity, R.id.stationOwnerNameTextView));
		// Tapping the window of a friend's station opens its live screen at latitude 1.
		assertEquals(1f, openInfoWindow(activity).getFloatExtra("selectedStationLatitude", 0), 1e-6);

		// The all view shows public stations near the camera; the far one appears only once the
		// camera is moved near it.
		click(activity, R.id.stationAllImageView);
		idleUntil(() -> map.getMarkers().size() == 2);
		assertEquals(Arrays.asList("Strange", "Mine"), titles(map));
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(59, 99)));
		idleUntil(() -> map.getMarkers().size() == 3);
		assertEquals("Far", map.getMarkers().get(2).getTitle());
		infoWindow(activity, map.getMarkers().get(1));
		// The account's own public station opens live directly, at latitude -2.
		assertEquals(-2f, openInfoWindow(activity).getFloatExtra("selectedStationLatitude", 0), 1e-6);
		infoWindow(activity, map.getMarkers().get(0));
		// A stranger's station opens nothing and offers a menu instead, with view station first
		// and add friend second.
		assertNull(openInfoWindow(activity));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(getString(R.string.view_station), offer.getListView().getAdapter().getItem(0));
		shadowOf(offer).clickOnItem(1);
		idleUntil(() -> answer(MyWeatherService.ACTION_ADD_FRIEND).getStringExtra("VALUE_ADD_FRIEND") != null);
		// Logged in as that stranger, the request from the first account must be pending.
		login(cid, "secret1");
		String friends = after(MyWeatherService.ACTION_GET_FRIEND_LIST, () -> request(MyWeatherService.ACTION_GET_FRIEND_LIST)).getStringExtra("VALUE_FRIEND_LIST");
		assertTrue(friends.matches(".*\"requests\":\\[.*" + amy + ".*"));
	}

	@Test
	public void stationMapsCentreOnTheUserOnceStopListeningAtDestroyAndOpenWithoutLocation() {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both map screens take location updates; after both are destroyed no listener is left.
		ActivityController<StationMapActivity> map = Robolectric.buildActivity(StationMapActivity.class).setup();
		ActivityController<RegStationActivity> reg = Robolectric.buildActivity(RegStationActivity.class).setup();
		map.pause().stop().destroy();
		reg.pause().stop().destroy();
		assertEquals(Arrays.asList(), shadowOf(manager).getLocationUpdateListeners());

		GoogleMap google = map(open(StationMapActivity.class, null));
		// The first fix centres the camera at latitude 10; the camera is then moved to 40, 50, and
		// a second fix 20 s later leaves it at 40, so the map centres on the user only once.
		for (int i = 0; i < 2; i++) {
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(10);
			here.setElapsedRealtimeNanos(i * 20_000_000_000L);
			shadowOf(manager).simulateLocation(here);
			idleUntil(() -> true);
			assertEquals(i == 0 ? 10 : 40, google.getCameraPosition().target.latitude, 1e-6);
			google.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40, 50)));
		}

		for (String provider : manager.getAllProviders())
			shadowOf(manager).removeProvider(provider); // no best provider, as with every provider off (which broadcasts without a package)
		// With no provider at all, both screens still open.
		open(StationMapActivity.class, null);
		open(RegStationActivity.class, null);
	}

	@Test
	public void balloonOfAnOwnOrFriendsStationOpensItAndOfAnotherOffersIt() {
		String dee = registerAndLogin("Dee");
		registerAndLogin("Eve");
		StationListSharePerferences own = new StationListSharePerferences();
		own.setMacAddress(Arrays.asList("00:0E:C6:00:00:99"));
		// The stored own-station list holds only the first item's MAC, as JSON in the Preferences
		// file.
		app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("StationList", new Gson().toJson(own)).commit();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomItemizedOverlay<CustomOverlayItem> overlay = new CustomItemizedOverlay<CustomOverlayItem>(
				activity.getResources().getDrawable(R.drawable.community_station_icon), new MapView(activity, null));
		// Three items: the account's own station, one with its seventh argument set, and a
		// stranger's whose owner id is the first account.
		overlay.addOverlay(new CustomOverlayItem(new GeoPoint(1500000, 2500000), "Own", "Eve", "00:0E:C6:00:00:99", "Own", "1", null, "UTC"));
		overlay.addOverlay(new CustomOverlayItem(new GeoPoint(3500000, 4500000), "Friend's", "Fay", "00:0E:C6:00:00:98", "Friend's", "2", "2", "UTC"));
		overlay.addOverlay(new CustomOverlayItem(new GeoPoint(0, 0), "Other", "Dee", "00:0E:C6:00:00:97", "Other", dee, null, "UTC"));
		overlay.onTap(0);
		// GeoPoint takes microdegrees, so 1500000 gives latitude 1.5.
		assertEquals(1.5f, nextStarted(LiveActivity.class).getFloatExtra("selectedStationLatitude", 0), 1e-6);
		overlay.onTap(1);
		assertEquals("00:0E:C6:00:00:98", nextStarted(LiveActivity.class).getStringExtra("selectedMacAddress"));
		overlay.onTap(2);
		// The stranger's item starts nothing; its menu offers add friend as item 1, and choosing
		// it sends the request.
		assertNull(nextStarted(LiveActivity.class));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(getString(R.string.add_friend), offer.getListView().getAdapter().getItem(1));
		String answer = after(MyWeatherService.ACTION_ADD_FRIEND, () -> shadowOf(offer).clickOnItem(1)).getStringExtra("VALUE_ADD_FRIEND");
		assertTrue(answer.contains("FRIEND_REQUEST_SENT"));
	}

	@Test
	public void numberAndMacAddressRules() {
		// Valid numbers are an optional minus, digits with an optional fraction, or a fraction
		// after a leading point; a trailing point, a second point, an exponent, units or a leading
		// space fail.
		for (String number : new String[] { "0", "12", "-3", "12.5", ".5", "-0.25" })
			assertTrue(number, Utilities.numberIsValid(number));
		for (String number : new String[] { "", "-", ".", "1.", "1.2.3", "1e3", "12m", " 1" })
			assertFalse(number, Utilities.numberIsValid(number));
		// Valid MACs are six hex pairs with all colons, all dashes or no separators, in either
		// case; five or seven pairs, mixed separators, a non-hex digit or eleven digits fail.
		for (String mac : new String[] { "00:0E:C6:00:00:02", "00-0e-c6-00-00-02", "000EC6000002" })
			assertTrue(mac, Utilities.macAddressFormatIsValid(mac));
		for (String mac : new String[] { "", "00:0E:C6:00:00", "00:0E:C6:00:00:02:03", "00:0E-C6:00:00:02", "00:0E:C6:00:00:0G", "000EC600000" })
			assertFalse(mac, Utilities.macAddressFormatIsValid(mac));
	}

	@Test
	public void unitConversionOfLiveValues() {
		UnitConversion unit = new UnitConversion();
		// Worked values: 20.5 × 1.8 + 32 = 68.9 °F; 1013.25 hPa gives 29.9 inHg and 760 mmHg; the
		// rain rate argument is in inches (0.1 gives 2.5 mm, 10 gives 254 mm); wind is in m/s (5 ×
		// 3.6 = 18 kph); 100 m is 328.1 ft.
		assertEquals(Arrays.asList("20.5", "68.9", "-40", "1013.2", "29.9", "760", "2.5", "0.1", "254", "18", "11.2", "9.7", "5", "328.1"),
				Arrays.asList(unit.getConvertedTemperature(20.5, "C"), unit.getConvertedTemperature(20.5, "F"),
						unit.getConvertedTemperature(-40, "F"), unit.getConvertedPressure(1013.25, "hPa"),
						unit.getConvertedPressure(1013.25, "inHg"), unit.getConvertedPressure(1013.25, "mmHg"),
						unit.getConvertedRainRate(0.1, "mm"), unit.getConvertedRainRate(0.1, "inch"), unit.getConvertedRainRate(10, "mm"),
						unit.getConvertedWindSpeed(5, "kph"), unit.getConvertedWindSpeed(5, "mph"), unit.getConvertedWindSpeed(5, "knots"),
						unit.getConvertedWindSpeed(5, "m/s"), UnitConversion.getConvertedAltitude(100, "ft")));
		// 400 inches would be 10160 mm, but the result is 9999.
		assertEquals("9999", unit.getConvertedRainRate(400, "mm"));
	}

	private void station(String mac, String code, String name, String visibility, String latitude, String longitude) {
		// request() starts the service, and after() returns the answer it broadcasts.
		Intent answer = after(MyWeatherService.ACTION_REG_STATION, () -> request(MyWeatherService.ACTION_REG_STATION,
				"VALUE_REG_STATION_NAME", name, "VALUE_REG_STATION_MAC_CODE", mac, "VALUE_REG_STATION_REG_CODE", code,
				"VALUE_REG_STATION_VISIBILITY", visibility, "VALUE_REG_STATION_LATITUDE", latitude, "VALUE_REG_STATION_LONGITUDE", longitude,
				"VALUE_REG_TIME_ZONE", "Europe/Paris", "VALUE_REG_ALTITUDE", "0", "VALUE_AVATAR", "0"));
		assertNotNull(answer.getStringExtra("VALUE_REG_STATION"));
	}

	private List<StationList.Stations> stations() {
		// The list comes back in the server's order, which the tests read as registration order.
		String list = after(MyWeatherService.ACTION_GET_STATION_LIST, () -> request(MyWeatherService.ACTION_GET_STATION_LIST))
				.getStringExtra("VALUE_STATION_LIST");
		return new Gson().fromJson(list, StationList.class).getStations();
	}

	/** My Weather, opened, with the station list shown. */
	private ActivityController<MyWeatherActivity> myWeather() {
		ActivityController<MyWeatherActivity> controller = Robolectric.buildActivity(MyWeatherActivity.class).setup();
		Spinner spinner = (Spinner) controller.get().findViewById(R.id.stationSpinner);
		// The station list is in once the spinner has an adapter.
		idleUntil(() -> spinner.getAdapter() != null);
		return controller;
	}

	/** The settings of My Weather's station, opened from its settings button and filled. */
	private StationSettingsActivity settings(ActivityController<MyWeatherActivity> my) {
		click(my.get(), R.id.stationSettingImageView);
		// My Weather is paused and stopped as a real launch leaves it, so the test can restart it
		// later to fetch the list again.
		my.pause().stop();
		StationSettingsActivity settings = open(StationSettingsActivity.class, nextStarted(StationSettingsActivity.class));
		// Waits until the station's name has arrived in the form.
		idleUntil(() -> text(settings, R.id.nameEditText).length() > 0);
		return settings;
	}

	private static void fill(RegStationActivity reg, String... nameMacCodeAltitude) {
		// The varargs are taken in this field order and must hold four strings.
		int[] ids = { R.id.nameEditText, R.id.macAddressEditText, R.id.regCodeEditText, R.id.altitudeEditText };
		for (int i = 0; i < ids.length; i++)
			((EditText) reg.findViewById(ids[i])).setText(nameMacCodeAltitude[i]);
	}

	/** Opens the time zone wheel, turns it by items and closes it; returns the zone shown. */
	private static String chooseTimeZone(RegStationActivity reg, int items) {
		click(reg, R.id.selectedTimeZoneTextView);
		WheelView wheel = (WheelView) reg.findViewById(R.id.timeZoneWheelView);
		idleUntil(() -> wheel.getVisibility() == View.VISIBLE);
		// Turns the wheel by items with a duration of 0.
		wheel.scroll(items, 0);
		click(reg, R.id.wheelDoneImageView);
		assertEquals(View.INVISIBLE, wheel.getVisibility());
		return text(reg, R.id.selectedTimeZoneTextView);
	}

	private void register(RegStationActivity reg, String mac, String code) {
		// The MAC doubles as the station name.
		fill(reg, mac, mac, code, "0");
		chooseTimeZone(reg, 0);
		after(MyWeatherService.ACTION_REG_STATION, () -> click(reg, R.id.doneButtonImageView));
		assertEquals(getString(R.string.station_added), dialogMessage());
	}

	@Test
	public void stationMapOfTheNextAccountShowsNoneOfTheLastOnesFriends() {
		String fred = askedByAStationOwner("Fred", "00:0E:C6:00:08:0C", "8012");
		after(MyWeatherService.ACTION_ACCEPT_FRIEND, () -> request(MyWeatherService.ACTION_ACCEPT_FRIEND, MyWeatherService.VALUE_USER_ID, fred));
		assertEquals(Arrays.asList("Fred's"), titles(stationMap()));
		// After logout, a new account's map must show none of the last account's friends'
		// stations.
		click(open(GeneralSettingsActivity.class, null), R.id.logoutImageView);
		registerAndLogin("Tom");
		assertEquals(Arrays.asList(), titles(stationMap()));
	}

	@Test
	public void stationMapFollowsTheFriendsOfTheSession() {
		String gus = askedByAStationOwner("Gus", "00:0E:C6:00:08:1A", "8026");
		// Before the accept, the friends-only station stays hidden; after it, the station shows;
		// once the friendship is deleted it is hidden again.
		assertEquals(Arrays.asList(), titles(stationMap()));
		after(MyWeatherService.ACTION_ACCEPT_FRIEND, () -> request(MyWeatherService.ACTION_ACCEPT_FRIEND, MyWeatherService.VALUE_USER_ID, gus));
		assertEquals(Arrays.asList("Gus's"), titles(stationMap()));
		after(MyWeatherService.ACTION_DELETE_FRIEND, () -> request(MyWeatherService.ACTION_DELETE_FRIEND, MyWeatherService.VALUE_USER_ID, gus));
		assertEquals(Arrays.asList(), titles(stationMap()));
	}

	/** A new user, asked to be friends by the owner of a friends-only station ("name's"), is logged in; returns the owner. */
	private String askedByAStationOwner(String owner, String mac, String code) {
		// The user registers first and the owner second; the owner adds the station and asks the
		// user, then the user is logged back in to answer.
		String user = registerAndLogin("Ann");
		String ownerEmail = registerAndLogin(owner);
		station(mac, code, owner + "'s", "FRI", "3", "3");
		after(MyWeatherService.ACTION_ADD_FRIEND, () -> request(MyWeatherService.ACTION_ADD_FRIEND, MyWeatherService.VALUE_ADD_FRIEND, user));
		login(user, "secret1");
		return ownerEmail;
	}

	/** The station map, opened from My Weather, once it has the friends' stations. */
	private GoogleMap stationMap() {
		click(myWeather().get(), R.id.stationMapImageView);
		Intent intent = nextStarted(StationMapActivity.class);
		StationMapActivity[] activity = new StationMapActivity[1];
		// after() waits for the map station list that opening the screen asks for.
		after(MyWeatherService.ACTION_GET_MAP_STATION_LIST, () -> activity[0] = open(StationMapActivity.class, intent));
		return map(activity[0]);
	}

	/** Picks item of the station picture menu; returns the activity it starts with that action. */
	private static Intent pickPicture(Activity activity, int item, String action) {
		click(activity, R.id.changeStationPictureRelativeLayout);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		Intent intent;
		// Drains started intents until one has the action; if none does it returns null, which
		// callers use for menu items that start nothing.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null && !action.equals(intent.getAction()))
			;
		return intent;
	}

	/** Taps the positive button of the newest dialog. */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the click's queued work run before the caller goes on.
		idleUntil(() -> true);
	}

	private static GoogleMap map(FragmentActivity activity) {
		// The live, registration and station map screens all place their map fragment at
		// stationMapView.
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.stationMapView)).getMap();
	}

	private static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers())
			titles.add(marker.getTitle());
		return titles;
	}

	/** Taps the marker; returns the texts of its info window. */
	private static List<String> infoWindow(Activity activity, Marker marker) {
		// Showing the info window fills these two views of the activity.
		marker.showInfoWindow();
		return texts(activity, R.id.stationNameTextView, R.id.stationOwnerNameTextView);
	}

	/** Taps the info window shown; returns the LiveActivity it starts, or null. */
	private Intent openInfoWindow(Activity activity) {
		((View) activity.findViewById(R.id.stationNameTextView).getParent()).performClick();
		// Null when the tap started no live screen.
		return nextStarted(LiveActivity.class);
	}

	private static List<String> texts(Activity activity, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids)
			texts.add(text(activity, id));
		return texts;
	}

	private String getString(int id) {
		return app.getString(id);
	}
}
