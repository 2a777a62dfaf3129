package com.elmebex.anywhereweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utilities {

	// Set by LiveActivity: false while it is shown.
	public static boolean showBalloon = true;

	public static void getLog(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	/**
	 * A dialog with an OK button. A context that cannot hold a dialog (the service, or a finishing
	 * activity) gets a toast instead.
	 */
	public static void showAlert(String msg, Context context) {
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			new AlertDialog.Builder(context).setMessage(msg)
					.setPositiveButton(context.getResources().getString(R.string.ok), null).show();
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	// RECEIVER_NOT_EXPORTED exists only from API 33 and stops other apps from delivering to
	// this receiver. Older versions take the two-argument form.
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	// LoadingActivity finishes on this broadcast.
	public static void finishLoading(Context context) {
		sendAction(context, IntentMessager.ACTION_FINISH_LOADING);
	}

	// MainActivity, at the bottom of the stack, finishes on this broadcast.
	public static void quitApp(Context context) {
		sendAction(context, IntentMessager.ACTION_CLOSE_APP);
	}

	private static void sendAction(Context context, int actionId) {
		Intent intent = new Intent();
		intent.setAction(IntentMessager.ACTION_FILTER);
		intent.setPackage(context.getPackageName());
		intent.putExtra(IntentMessager.ACTION_ID, actionId);
		context.sendBroadcast(intent);
	}

	public static boolean emailAddressIsValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// A decimal number that Double.parseDouble reads; "" is not one.
	public static boolean numberIsValid(String number) {
		return number.matches("-?\\d*\\.?\\d+");
	}

	// Six hex pairs, with ':' or '-' between all of them or with nothing between.
	public static boolean macAddressFormatIsValid(String macAddress) {
		return macAddress.matches("[0-9A-Fa-f]{2}([:-]?)[0-9A-Fa-f]{2}(\\1[0-9A-Fa-f]{2}){4}");
	}

	// Makes typed text safe as one segment of a URL path.
	public static String replaceSpecialCharacter(String text) {
		try {
			return URLEncoder.encode(text.trim(), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * The reading of an alert notification, sent in server units, in the units chosen in
	 * GeneralSettingsActivity and followed by that unit. Other arguments come back as they are.
	 */
	public static String getConvertedArgs(Context context, String lowerLocKey, String arg) {
		if (arg == null) {
			return "";
		}
		if (lowerLocKey == null) {
			return arg;
		}
		SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		UnitConversion conversion = new UnitConversion();
		try {
			double value = Double.parseDouble(arg);
			if (lowerLocKey.startsWith("temperature")) {
				String unit = settings.getString("TEMPERATURE", "C");
				return conversion.getConvertedTemperature(value, unit) + " °" + unit;
			} else if (lowerLocKey.startsWith("pressure")) {
				String unit = settings.getString("BAROMETRIC", "hPa");
				return conversion.getConvertedPressure(value, unit) + " " + unit;
			} else if (lowerLocKey.startsWith("rainfall")) {
				String unit = settings.getString("RAINFALL", "mm");
				return conversion.getConvertedRainRate(value, unit) + " " + unit;
			} else if (lowerLocKey.startsWith("wind")) {
				String unit = settings.getString("WIND_SPEED", "m/s");
				return conversion.getConvertedWindSpeed(value, unit) + " " + unit;
			}
		} catch (NumberFormatException e) {
			// not a reading, e.g. a friend's name
		}
		return arg;
	}

	// Where the camera writes a new picture; the file stays (DEFAULT_BACKGROUND_PATH points to it).
	public static File getTakePhotoPath() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return new File(dir, "AnywhereWeather_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Decodes a picture, halving its size until it is no bigger than the screen. Null when the
	 * file cannot be read as a picture.
	 */
	public static Bitmap decodeFile(File file, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
		int scale = 1;
		while (Math.max(options.outWidth, options.outHeight) / (scale * 2) >= maxSize) {
			scale *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	// view is a TextView; the ints are its padding.
	public static void setFontStyle(Object view, String asset, int left, int top, int right, int bottom,
			Context context) {
		((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), asset));
		((TextView) view).setPadding(left, top, right, bottom);
	}

	public static void setDefaultFontStyle(Object view, int left, int top, int right, int bottom, Context context) {
		((TextView) view).setTypeface(Typeface.DEFAULT);
		((TextView) view).setPadding(left, top, right, bottom);
	}
}
