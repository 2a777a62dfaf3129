package com.elmebex.anywhereweather;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;
import java.util.Locale;

public class HistoryRootActivity extends Activity implements GestureDetector.OnGestureListener {

	// layout
	private RelativeLayout mHistorialRelativeLayout;
	private ImageView mHistoryPrevImageView, mHistoryNextImageView;
	private TextView mHistoryCurrentTemperatureUnitTextView,
			mHistoryLowTemperatureUnitTextView,
			mHistoryHighTemperatureUnitTextView;
	private ViewFlipper mHistoryViewFlipper;
	private ImageView mHistoryTemperatureImageView, mHistoryHumidityImageView,
			mHistoryBarometricImageView, mHistoryRainfallImageView,
			mHistoryWindImageView, mHistoryUltravioletImageView;
	private ImageView mHistoryWindDirectionImageView;
	private ImageView mHumiditySettingsOnOffImageView,
			mTemperatureSettingsOnOffImageView,
			mBarometricSettingsOnOffImageView,
			mWindSpeedSettingsOnOffImageView,
			mUltravioletSettingsOnOffImageView;
	ImageView mRainfallSettingsOnOffImageView;
	private EditText mHumidityHigherThanEditText, mHumidityLowerThanEditText,
			mTemperatureHigherThanEditText, mTemperatureLowerThanEditText,
			mWindSpeedHigherThanEditText,
			mUltravioletHigherThanEditText;
	EditText mRainfallHigherThanEditText;

	// page variable
	private String mForecast;
	/**
	 * Passed unchanged as the first argument of every setAlert call below.
	 */
	private String getViewFlipper;

	// general variables
	private int mPaddingTop;

	private Context mContext;
	private TextView mChannelTextView, mSensorTypeTextView;
	private boolean mIsSeaLevelPressure;

	// unit
	private String mTemperatureUnit = "";
	private String mRainfallUnit = "";
	private String mWindSpeedUnit = "";

	/**
	 * One channel string per sensor, in the same order as switchSensor: 0 temperature, 1 humidity,
	 * 2 barometric, 3 rainfall, 4 wind, 5 ultraviolet. The alert handlers below read slots 0, 1,
	 * 3, 4 and 5.
	 */
	private String[] mSensorChannels = new String[6];

	/**
	 * Finds the history screen's views, sets their uppercase labels and attaches all click and
	 * editor listeners. Before this is called, the content view must be set, and mContext and
	 * mIsSeaLevelPressure must be set. The alert EditText fields are not looked up here, so they
	 * must already hold views, or attaching their listeners throws. Labels are uppercased with the
	 * device locale, so the case mapping follows that locale's rules.
	 */
	public void initUiComponent() {
		mHistoryPrevImageView = (ImageView) findViewById(R.id.historyPrevImageView);
		mHistoryNextImageView = (ImageView) findViewById(R.id.historyNextImageView);
		((TextView) findViewById(R.id.historyTextView))
				.setText(mContext.getResources().getString(R.string.history)
						.toUpperCase(Locale.getDefault()));

		((TextView) findViewById(R.id.temperatureHighTextView))
				.setText(mContext.getResources().getString(R.string.high)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.humidityHighTextView))
				.setText(mContext.getResources().getString(R.string.high)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.pressureHighTextView))
				.setText(mContext.getResources().getString(R.string.high)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.rainHighTextView))
				.setText(mContext.getResources().getString(R.string.high)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.uvHighTextView))
				.setText(mContext.getResources().getString(R.string.high)
						.toUpperCase(Locale.getDefault()));

		((TextView) findViewById(R.id.temperatureLoTextView))
				.setText(mContext.getResources().getString(R.string.low)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.humidityLoTextView))
				.setText(mContext.getResources().getString(R.string.low)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.pressureLoTextView))
				.setText(mContext.getResources().getString(R.string.low)
						.toUpperCase(Locale.getDefault()));

		((TextView) findViewById(R.id.temperatureTextView))
				.setText(mContext.getResources()
						.getString(R.string.temperature)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.temperatureEmailAlertTextView))
				.setText(mContext.getResources().getString(R.string.email_alert)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.alertWhenTemperatureTextView))
				.setText(mContext
						.getResources()
						.getString(R.string.alert_when_temperature)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.temperatureHigherThanTextView))
				.setText(mContext.getResources().getString(R.string.higher_than)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.temperatureLowerThanTextView))
				.setText(mContext.getResources().getString(R.string.lower_than)
						.toUpperCase(Locale.getDefault()));

		((TextView) findViewById(R.id.humidityTextView))
				.setText(mContext.getResources().getString(R.string.humidity)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.humidityEmailAlertTextView))
				.setText(mContext.getResources().getString(R.string.email_alert)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.alertWhenHumidityTextView))
				.setText(mContext.getResources()
						.getString(R.string.alert_when_humidity)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.humidityHigherThanTextView))
				.setText(mContext.getResources().getString(R.string.higher_than)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.humidityLowerThanTextView))
				.setText(mContext.getResources().getString(R.string.lower_than)
						.toUpperCase(Locale.getDefault()));

		// mIsSeaLevelPressure is only read here. Changing it later does not relabel the barometric
		// title until this method runs again.
		if (mIsSeaLevelPressure) {
			((TextView) findViewById(R.id.barometricTextView))
					.setText(mContext.getResources()
							.getString(R.string.sea_level_pressure)
							.toUpperCase(Locale.getDefault()));
		} else {
			((TextView) findViewById(R.id.barometricTextView))
					.setText(mContext.getResources().getString(R.string.pressure)
							.toUpperCase(Locale.getDefault()));
		}
		((TextView) findViewById(R.id.barometricEmailAlertTextView))
				.setText(mContext.getResources()
						.getString(R.string.email_alert_altitude)
						.toUpperCase(Locale.getDefault()));

		((TextView) findViewById(R.id.hourlyGustTextView))
				.setText(mContext.getResources().getString(R.string.gust)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.windTextView))
				.setText(mContext.getResources()
						.getString(R.string.average_wind)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.averageHighTextView))
				.setText(mContext.getResources()
						.getString(R.string.average_high)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.windSpeedEmailAlertTextView))
				.setText(mContext.getResources().getString(R.string.email_alert)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.alertWhenWindSpeedTextView))
				.setText(mContext
						.getResources()
						.getString(R.string.alert_when_wind_speed)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.windSpeedHigherThanTextView))
				.setText(mContext.getResources().getString(R.string.higher_than)
						.toUpperCase(Locale.getDefault()));

		((TextView) findViewById(R.id.rainfallTextView))
				.setText(mContext.getResources().getString(R.string.rain)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.rainfallEmailAlertTextView))
				.setText(mContext.getResources().getString(R.string.email_alert)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.alertWhenRainfallTextView))
				.setText(mContext.getResources()
						.getString(R.string.alert_when_rainfall)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.rainfallHigherThanTextView))
				.setText(mContext.getResources().getString(R.string.higher_than)
						.toUpperCase(Locale.getDefault()));

		((TextView) findViewById(R.id.ultravioletTextView))
				.setText(mContext.getResources()
						.getString(R.string.ultraviolet)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.ultravioletEmailAlertTextView))
				.setText(mContext.getResources().getString(R.string.email_alert)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.alertWhenUltravioletTextView))
				.setText(mContext
						.getResources()
						.getString(R.string.alert_when_ultraviolet)
						.toUpperCase(Locale.getDefault()));
		((TextView) findViewById(R.id.ultravioletHigherThanTextView))
				.setText(mContext.getResources().getString(R.string.higher_than)
						.toUpperCase(Locale.getDefault()));

		((TextView) findViewById(R.id.sensorNotFoundTextView))
				.setText(mContext.getResources()
						.getString(R.string.sensor_not_found)
						.toUpperCase(Locale.getDefault()));

		mHistorialRelativeLayout = (RelativeLayout) findViewById(R.id.historialRelativeLayout);
		// No forecast image is set while mForecast is null. A non-integer value makes parseInt
		// throw NumberFormatException.
		if (mForecast != null) {
			setForecastImage(Integer.parseInt(mForecast));
		}

		mHistoryViewFlipper = (ViewFlipper) findViewById(R.id.historyViewFipper);
		mHistoryTemperatureImageView = (ImageView) findViewById(R.id.historyTemperatureImageView);
		mHistoryHumidityImageView = (ImageView) findViewById(R.id.historyHumidityImageView);
		mHistoryBarometricImageView = (ImageView) findViewById(R.id.historyBarometricImageView);
		mHistoryRainfallImageView = (ImageView) findViewById(R.id.historyRainfallImageView);
		mHistoryWindImageView = (ImageView) findViewById(R.id.historyWindImageView);
		mHistoryUltravioletImageView = (ImageView) findViewById(R.id.historyUltravioletImageView);

		// Converts 2 dp to pixels, rounding to the nearest pixel. At density 1.5 this is 3 px, at
		// 2.625 it is 5.25 and becomes 5, and at 0.75 it is 1.5 and becomes 2.
		mPaddingTop = (int) Math.round((2 * getResources()
				.getDisplayMetrics().density));

		mChannelTextView = (TextView) findViewById(R.id.channelTextView);
		mSensorTypeTextView = (TextView) findViewById(R.id.sensorTypeTextView);

		setTemperatureFont();
		setHumidityFont();
		setBarometricFont();
		setRainfallFont();
		setWindFont();
		setUltravioletFont();

		mHistoryCurrentTemperatureUnitTextView = (TextView) findViewById(R.id.historyCurrentTemperatureUnitTextView);
		mHistoryLowTemperatureUnitTextView = (TextView) findViewById(R.id.historyLowTemperatureUnitTextView);
		mHistoryHighTemperatureUnitTextView = (TextView) findViewById(R.id.historyHighTemperatureUnitTextView);
		mHistoryWindDirectionImageView = (ImageView) findViewById(R.id.historyWindDirectionImageView);

		mTemperatureSettingsOnOffImageView = (ImageView) findViewById(R.id.temperatureSettingsOnOffImageView);
		mHumiditySettingsOnOffImageView = (ImageView) findViewById(R.id.humiditySettingsOnOffImageView);
		mBarometricSettingsOnOffImageView = (ImageView) findViewById(R.id.barometricSettingsOnOffImageView);
		mRainfallSettingsOnOffImageView = (ImageView) findViewById(R.id.rainfallSettingsOnOffImageView);
		mWindSpeedSettingsOnOffImageView = (ImageView) findViewById(R.id.windSpeedSettingsOnOffImageView);
		mUltravioletSettingsOnOffImageView = (ImageView) findViewById(R.id.ultravioletSettingsOnOffImageView);

		((ImageView) findViewById(R.id.generalBackImageView))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes this screen and returns to the previous activity in the back
						// stack.
						finish();
					}
				});

		// 0 = previous page
		mHistoryPrevImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchPage(0);
			}
		});

		// 1 = next page
		mHistoryNextImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchPage(1);
			}
		});

		// sensor buttons
		mHistoryTemperatureImageView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// These indices follow the same order as the mSensorChannels slots read by
						// the alert handlers below.
						switchSensor(0);
					}
				});

		mHistoryHumidityImageView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchSensor(1);
					}
				});

		mHistoryBarometricImageView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchSensor(2);
					}
				});

		mHistoryRainfallImageView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchSensor(3);
					}
				});

		mHistoryWindImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchSensor(4);
			}
		});

		mHistoryUltravioletImageView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchSensor(5);
					}
				});

		// temperature alert EditText
		mTemperatureHigherThanEditText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// Only the Done action saves the alert. Returning false leaves the action
						// unconsumed, so the editor's default Done handling still runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							// Both bounds are always sent together, read fresh from both fields,
							// whichever field was edited. A blank field is sent as "".
							setAlert(getViewFlipper, mSensorChannels[0],
									mTemperatureHigherThanEditText.getText()
											.toString(),
									mTemperatureLowerThanEditText.getText()
											.toString(), mTemperatureUnit);
							// The indicator is switched on as soon as this field has text. It is
							// switched off only when both fields are blank. If this field is blank
							// and the other is not, the indicator keeps its previous state.
							if (!mTemperatureHigherThanEditText.getText()
									.toString().equals("")) {
								mTemperatureSettingsOnOffImageView
										.setSelected(true);
							}
							if (mTemperatureHigherThanEditText.getText()
									.toString().equals("")
									&& mTemperatureLowerThanEditText.getText()
									.toString().equals("")) {
								mTemperatureSettingsOnOffImageView
										.setSelected(false);
							}
						}
						return false;
					}
				});

		mTemperatureLowerThanEditText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							// Same pairing as the higher-than field: both current bounds go to
							// setAlert on every Done.
							setAlert(getViewFlipper, mSensorChannels[0],
									mTemperatureHigherThanEditText.getText()
											.toString(),
									mTemperatureLowerThanEditText.getText()
											.toString(), mTemperatureUnit);
							// Turns the indicator on when this field has text. The clear step
							// below needs both fields blank.
							if (!mTemperatureLowerThanEditText.getText()
									.toString().equals("")) {
								mTemperatureSettingsOnOffImageView
										.setSelected(true);
							}
							if (mTemperatureHigherThanEditText.getText()
									.toString().equals("")
									&& mTemperatureLowerThanEditText.getText()
									.toString().equals("")) {
								mTemperatureSettingsOnOffImageView
										.setSelected(false);
							}
						}
						return false;
					}
				});

		mHumidityHigherThanEditText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							// Humidity alerts are saved with an empty unit string.
							setAlert(getViewFlipper, mSensorChannels[1],
									mHumidityHigherThanEditText.getText()
											.toString(),
									mHumidityLowerThanEditText.getText()
											.toString(), "");
							if (!mHumidityHigherThanEditText.getText()
									.toString().equals("")) {
								mHumiditySettingsOnOffImageView
										.setSelected(true);
							}
							if (mHumidityHigherThanEditText.getText()
									.toString().equals("")
									&& mHumidityLowerThanEditText.getText()
									.toString().equals("")) {
								mHumiditySettingsOnOffImageView
										.setSelected(false);
							}
						}
						return false;
					}
				});

		mHumidityLowerThanEditText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							// Sends both humidity bounds, read from both fields, whichever one was
							// edited.
							setAlert(getViewFlipper, mSensorChannels[1],
									mHumidityHigherThanEditText.getText()
											.toString(),
									mHumidityLowerThanEditText.getText()
											.toString(), "");
						}
						// The indicator rule is the same as for the other pairs: on when this
						// field has text, off only when both fields are blank.
						if (!mHumidityLowerThanEditText.getText().toString()
								.equals("")) {
							mHumiditySettingsOnOffImageView.setSelected(true);
						}
						if (mHumidityHigherThanEditText.getText().toString()
								.equals("")
								&& mHumidityLowerThanEditText.getText()
								.toString().equals("")) {
							mHumiditySettingsOnOffImageView.setSelected(false);
						}
						return false;
					}
				});

		mRainfallHigherThanEditText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							// Rainfall has only a higher-than field, so the fixed "-100000" fills
							// the lower-bound argument of setAlert.
							setAlert(getViewFlipper, mSensorChannels[3],
									mRainfallHigherThanEditText.getText()
											.toString(), "-100000",
									mRainfallUnit);
							// With a single field, the indicator follows that field directly: on
							// when it has text, off when it is blank.
							if (!mRainfallHigherThanEditText.getText()
									.toString().equals("")) {
								mRainfallSettingsOnOffImageView.setSelected(true);
							} else {
								mRainfallSettingsOnOffImageView.setSelected(false);
							}
						}
						return false;
					}
				});

		mWindSpeedHigherThanEditText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							// Wind speed uses the same fixed lower bound as rainfall, and the
							// threshold is sent with the current wind speed unit.
							setAlert(getViewFlipper, mSensorChannels[4],
									mWindSpeedHigherThanEditText.getText()
											.toString(), "-100000",
									mWindSpeedUnit);
							if (!mWindSpeedHigherThanEditText.getText()
									.toString().equals("")) {
								mWindSpeedSettingsOnOffImageView
										.setSelected(true);
							} else {
								mWindSpeedSettingsOnOffImageView
										.setSelected(false);
							}
						}
						return false;
					}
				});

		mUltravioletHigherThanEditText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							// Ultraviolet is saved with the fixed lower bound and an empty unit
							// string.
							setAlert(getViewFlipper, mSensorChannels[5],
									mUltravioletHigherThanEditText.getText()
											.toString(), "-100000", "");
							// As with rainfall and wind, the indicator simply mirrors whether this
							// single field is empty.
							if (!mUltravioletHigherThanEditText.getText()
									.toString().equals("")) {
								mUltravioletSettingsOnOffImageView
										.setSelected(true);
							} else {
								mUltravioletSettingsOnOffImageView
										.setSelected(false);
							}
						}
						return false;
					}
				});
	}

}
