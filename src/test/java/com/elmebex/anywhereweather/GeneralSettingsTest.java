/*
 * Checks the general settings screen: unit choices and their effect on the Live, History and
 * station screens, background and profile pictures from the camera or gallery, avatar upload,
 * logout and the version label. MediaStandIn is registered as the media store authority before
 * each test; its static files list maps the number at the end of a media URI to a file path. The
 * camera's EXTRA_OUTPUT URI therefore tells the test where to write the picture, and mediaItem
 * makes URIs for gallery picks the same way. choose taps a view, picks an item from the picture
 * menu and returns the intent that was started for a result.
 */
package com.elmebex.anywhereweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class GeneralSettingsTest extends UsersTestCase {

	@Before
	public void mediaStore() {
		// The provider is registered again for each test, but files is static and nothing here
		// clears it, so the numbers keep growing over the run.
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
	}

	@Test
	public void unitsAreSavedByDoneAndUsedByTheScreens() throws Exception {
		loginOwner();
		MyWeatherActivity myWeather = open(MyWeatherActivity.class, null);
		click(myWeather, R.id.navSettings);
		GeneralSettingsActivity settings = open(GeneralSettingsActivity.class, nextStarted(GeneralSettingsActivity.class));
		// Selects Fahrenheit, mmHg, inches of rain, mph and imperial altitude, and hides sea-level
		// pressure; only Done saves these choices.
		for (int id : new int[] { R.id.temperatureUnitFImageView, R.id.barometricUnitMmhgImageView, R.id.rainfallUnitInhImageView,
				R.id.windSpeedUnitMphImageView, R.id.altitudeUnitImperialImageView, R.id.seaLevelPressureHideImageView })
			click(settings, id);
		click(settings, R.id.doneButtonImageView);
		assertNotNull(nextStarted(MyWeatherActivity.class));
		assertTrue(settings.isFinishing());

		LiveActivity live = open(LiveActivity.class, liveIntent());
		idleUntil(() -> text(live, R.id.temperatureTextView).equals("70"));
		assertEquals(".7", text(live, R.id.temperatureMinTextView));
		assertEquals(app.getString(R.string.fahrenheit), text(live, R.id.temperatureUnitTextView));
		// 1012 hPa × 0.75006 mmHg/hPa = 759.06, shown as 759.1.
		assertEquals("759.1 " + app.getString(R.string.mmhg), text(live, R.id.barometricUnitTextView)); // 1012 hPa at the station, not at sea level
		// No value is shown, but the unit label still follows the saved choice.
		assertEquals("-- " + app.getString(R.string.inh), text(live, R.id.rainfallUnitTextView));
		assertEquals("-- " + app.getString(R.string.mph), text(live, R.id.windspeedUnitTextView));

		HistoryRootActivity history = open(HistoryRootActivity.class, historyIntent());
		idleUntil(() -> text(history, R.id.currentTemperatureTextView).equals("70"));
		assertEquals(app.getString(R.string.fahrenheit), text(history, R.id.historyCurrentTemperatureUnitTextView));
		assertEquals(app.getString(R.string.imperial_short), text(open(RegStationActivity.class, null), R.id.altitudeUnitTextView));
		// 30 °C × 9/5 + 32 = 86 °F.
		assertEquals("86 °F", Utilities.getConvertedArgs(app, "temperature_high", "30"));
	}

	@Test
	public void cameraPictureShowsBehindLiveAndHistoryUntilRestored() throws Exception {
		loginOwner();
		click(open(MyWeatherActivity.class, null), R.id.navSettings);
		GeneralSettingsActivity settings = open(GeneralSettingsActivity.class, nextStarted(GeneralSettingsActivity.class));
		// Item 0 of the background menu is the camera.
		Intent camera = choose(settings, R.id.changeBackgroundRelativeLayout, 0);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the platform made the file a media item
		// The last segment of the output URI is the index that MediaStandIn.call returned for the
		// file, so the test writes a 10×15 PNG where the camera would.
		writePicture(new File(MediaStandIn.files.get(Integer.parseInt(output.getLastPathSegment()))), 10, 15);
		shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
		// The settings preview and History expect 640×960, which is the 10×15 picture scaled 64
		// times at the same 2:3 ratio, while Live shows it at 10×15.
		assertTrue(showsPicture(settings.findViewById(R.id.changeBackgroundImageView), 640, 960));

		LiveActivity live = open(LiveActivity.class, liveIntent());
		idleUntil(() -> showsPicture(live.findViewById(R.id.liveRelativeLayout), 10, 15));
		HistoryRootActivity history = open(HistoryRootActivity.class, historyIntent());
		idleUntil(() -> showsPicture(history.findViewById(R.id.historialRelativeLayout), 640, 960));

		// Item 2 restores the default background; it starts nothing, so choose returns null here.
		choose(settings, R.id.changeBackgroundRelativeLayout, 2);
		LiveActivity plain = open(LiveActivity.class, liveIntent());
		idleUntil(() -> text(plain, R.id.temperatureTextView).length() > 0);
		assertFalse(showsPicture(plain.findViewById(R.id.liveRelativeLayout), 10, 15));
		assertFalse(showsPicture(open(HistoryRootActivity.class, historyIntent()).findViewById(R.id.historialRelativeLayout), 640, 960));
	}

	@Test
	public void galleryProfilePictureIsUploadedAndShownBack() throws Exception {
		registerAndLogin("Eve");
		GeneralSettingsActivity settings = open(GeneralSettingsActivity.class, null);
		Intent pick = choose(settings, R.id.changeProfileRelativeLayout, 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData()); // the user's own photos
		File picked = new File(app.getCacheDir(), "picked.png");
		writePicture(picked, 12, 9);
		// The result's URI resolves through MediaStandIn.query to the path of the picked file.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(mediaItem(picked.getPath())));
		// A 12×9 picture is expected to show as 9×9, a square the size of its shorter side.
		assertTrue(showsPicture(settings.findViewById(R.id.changeProfileImageView), 9, 9));

		click(settings, R.id.doneButtonImageView);
		idleUntil(settings::isFinishing);
		assertNotNull(nextStarted(MyWeatherActivity.class));
		// Deleting the local copy means the reopened screen has to get the picture back from the
		// server.
		app.deleteFile("DefaultProfile");
		GeneralSettingsActivity again = open(GeneralSettingsActivity.class, null);
		idleUntil(() -> showsPicture(again.findViewById(R.id.changeProfileImageView), 9, 9));
	}

	@Test
	public void aPickedImageWithoutAFileChangesNothingAndACameraPictureOutlastsTheScreen() throws Exception {
		registerAndLogin("Gil");
		ActivityController<GeneralSettingsActivity> controller = Robolectric.buildActivity(GeneralSettingsActivity.class).setup();
		// The first URI has a media row with a null path; the second has no provider. Neither may
		// set a profile picture.
		for (Uri none : new Uri[] { mediaItem(null), Uri.parse("content://none/1") }) // e.g. a cloud image; one that no provider answers for
			shadowOf(controller.get()).receiveResult(choose(controller.get(), R.id.changeProfileRelativeLayout, 1), Activity.RESULT_OK,
					new Intent().setData(none));
		assertEquals("", preference("DEFAULT_PROFILE"));

		Intent camera = choose(controller.get(), R.id.changeProfileRelativeLayout, 0);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(MediaStandIn.files.get(Integer.parseInt(output.getLastPathSegment()))), 10, 15);
		Bundle state = new Bundle();
		// The camera target has to survive in the saved state, since the result reaches a new
		// instance.
		controller.saveInstanceState(state).pause().stop().destroy(); // the system needs the memory while the camera runs
		ActivityController<GeneralSettingsActivity> again = Robolectric.buildActivity(GeneralSettingsActivity.class).setup(state);
		shadowOf(again.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// The profile preference changes, and the background one does not.
		assertEquals("1", preference("DEFAULT_PROFILE"));
		assertEquals("", preference("DEFAULT_BACKGROUND"));
		Bundle turned = new Bundle();
		again.saveInstanceState(turned).pause().stop().destroy(); // the phone turns; Done still uploads the new picture
		GeneralSettingsActivity last = Robolectric.buildActivity(GeneralSettingsActivity.class).setup(turned).get();
		// after times out unless Done on the third instance sends an upload and the service
		// answers.
		after(MyWeatherService.ACTION_UPLOAD_AVATARS, () -> click(last, R.id.doneButtonImageView));
	}

	@Test
	public void failedUploadLeavesTheScreenOpen() {
		GeneralSettingsActivity settings = open(GeneralSettingsActivity.class, null);
		// The cast picks the String overload of putExtra, so the extra holds a null String.
		app.sendBroadcast(serviceAnswer(MyWeatherService.ACTION_UPLOAD_AVATARS)
				.putExtra("VALUE_UPLOAD_AVATARS", (String) null)); // the service's answer when the network fails
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.isFinishing());
	}

	@Test
	public void logoutClearsTheSessionAndReturnsToLogin() {
		registerAndLogin("Fay");
		GeneralSettingsActivity settings = open(GeneralSettingsActivity.class, null);
		click(settings, R.id.logoutImageView);
		assertEquals("", preference("SESSION_KEY"));
		assertTrue(settings.isFinishing());
		Intent login = nextStarted(MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0); // the user's screens under it close
		MainActivity main = open(MainActivity.class, login);
		// Once the splash is hidden, a stored session would already have started My Weather; none
		// has, because logout cleared the key.
		idleUntil(() -> main.findViewById(R.id.defaultSplashRelativeLayout).getVisibility() == View.GONE); // then a session would open My Weather
		assertEquals(null, nextStarted(MyWeatherActivity.class));
		assertEquals(View.VISIBLE, main.findViewById(R.id.loginImageView).getVisibility());
	}

	@Test
	public void versionLabelShowsVersionAndBuild() {
		assertEquals("Version 1.0 Build - 1", text(open(GeneralSettingsActivity.class, null), R.id.versionNoTextView));
	}

	/** Stands in for the device's media store: it numbers the files the platform hands to the camera, and answers a picture's file path. */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * The index in this list is the number at the end of each media URI; call and mediaItem
		 * append, and query reads.
		 */
		static final List<String> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) { // "scan_file"
			// Paths are only appended, so an index given out once keeps pointing to the same path.
			files.add(path);
			Bundle answer = new Bundle();
			answer.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (files.size() - 1)));
			return answer;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The caller must ask for exactly one column, or addRow rejects the row; the last path
			// segment must be a number within files.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { files.get(Integer.parseInt(uri.getLastPathSegment())) });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** A picture of the media store, with this file path. */
	static Uri mediaItem(String path) {
		// The URI is numbered the same way as in call, so query returns this path, which may be
		// null.
		MediaStandIn.files.add(path);
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (MediaStandIn.files.size() - 1));
	}

	/** Taps the view that offers the picture menu and picks an item; returns the intent started for a result, if any. */
	static Intent choose(Activity activity, int id, int item) {
		click(activity, id);
		// The newest dialog is taken to be the picture menu that the tap opened.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Null when the chosen item starts nothing for a result.
		return started == null ? null : started.intent;
	}

	static Intent liveIntent() {
		return new Intent().putExtra("selectedMacAddress", STATION).putExtra("selectedStationName", "Bob's garden")
				.putExtra("selectedStationLatitude", 22.3f).putExtra("selectedStationLongitude", 114.1f)
				.putExtra("selectedStationTimeZone", "Asia/Hong_Kong");
	}

	static Intent historyIntent() {
		return new Intent().putExtra("selectedMacAddress", STATION).putExtra("selectedStationName", "Bob's garden")
				.putExtra("VIEW_FLIPPER", "temperature").putExtra("forecast_for_background", "0");
	}
}
