/*
 * Shows, for one weather station picked by mac address, the history of one sensor at a time
 * (temperature, humidity, pressure, rain, wind or UV) as a line chart with current, high and low
 * figures. It also lets the user set or clear threshold alerts for that sensor. Every request goes
 * out as a broadcast carrying an ACTION_ID, and every reply comes back through mBroadcastReceiver,
 * which switches on the same IDs and updates fields and views. The channel-list reply picks one
 * channel per sensor and starts the weather and history requests; each history reply is
 * deduplicated, laid onto an hourly grid and drawn. Many six-slot arrays share the index order of
 * mViewFlipperNames, and mViewFlipperName, mSensorIndex and mSensorChannels carry the current
 * sensor and channel from one method to the next.
 */
package com.elmebex.anywhereweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.ChannelList;
import com.elmebex.anywhereweather.json.FailureMessage;
import com.elmebex.anywhereweather.json.GetAlert;
import com.elmebex.anywhereweather.json.HistorialWeatherData;
import com.elmebex.anywhereweather.json.HistorialWindWeatherData;
import com.elmebex.anywhereweather.json.HistorySharePerferences;
import com.elmebex.anywhereweather.json.StationListSharePerferences;
import com.elmebex.anywhereweather.json.WeatherData;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shows the history of one weather measure at a time. Which one is chosen by mViewFlipperName, whose
 * value must be one of "temperature", "humidity", "pressure", "rain", "uv" or "wind".
 */
public class HistoryRootActivity extends Activity implements GestureDetector.OnGestureListener {

	/**
	 * The six sensor codes run 0 to 5 in the same order as the names in mViewFlipperNames: temperature,
	 * humidity, pressure, rain, wind, uv. Keep both in step if either is reordered or extended.
	 */
	private static final int UNIT_CONVERT_TEMPERATURE = 0;
	/**
	 * These codes are the argument of unitConvert, whose switch cases compare against them;
	 * setWeatherDataTextView passes the code that matches the page named by mViewFlipperName.
	 */
	private static final int UNIT_CONVERT_HUMIDITY = 1;
	private static final int UNIT_CONVERT_BAROMETRIC = 2;
	private static final int UNIT_CONVERT_RAINFALL = 3;
	private static final int UNIT_CONVERT_WINDSPEED = 4;
	private static final int UNIT_CONVERT_UV = 5;

	/**
	 * A second log tag, used only by the set-alert and delete-alert logging in the receiver; all
	 * other logging in this class goes through sTag.
	 */
	private static String sTags = "Historial Data";
	/**
	 * setCentralLayout points this at the settings button of the page it is setting up. The
	 * pressure page looks up no settings button, so there the field keeps whatever the previous
	 * page left.
	 */
	private ImageView mSettingBar;
    /* UI */
	private ImageView mTwentyFourHoursBar;
	/**
	 * This field and the one above are re-pointed by setCentralLayout to the period buttons of the
	 * current page, self or friend variant. The click listeners read the fields when clicked, not
	 * when installed, so they always act on the latest page's buttons.
	 */
	private ImageView mSevenDaysBar;

	/**
	 * setSelected on these images reflects whether a limit is shown, and is driven by the alert
	 * reply and the editor listeners; the on/off listeners in setCentralLayout swap the drawable
	 * itself separately.
	 */
	private ImageView mTemperatureSettingsOnOffImageView;
	private ImageView mHumiditySettingsOnOffImageView;
	private ImageView mBarometricSettingsOnOffImageView;
	ImageView mRainfallSettingsOnOffImageView;
	private ImageView mWindSpeedSettingsOnOffImageView;
	private ImageView mUltravioletSettingsOnOffImageView;

    // the history views
	private TextView mCurrentTemperatureTextView;
	private TextView mHighTemperatureTextView;
	private TextView mLowTemperatureTextView;
	/**
	 * Unit labels for the three temperature figures; setWeatherDataTextView writes the Celsius
	 * string when mTemperatureUnit is "C" and the Fahrenheit string for any other value.
	 */
	private TextView mHistoryCurrentTemperatureUnitTextView;
	private TextView mHistoryHighTemperatureUnitTextView;
	private TextView mHistoryLowTemperatureUnitTextView;
	/**
	 * The ...Min text views hold the decimal part split off by unitConvert, such as ".5" of 23.5,
	 * shown next to the whole part; they are not minimum readings.
	 */
	private TextView mCurrentTemperatureMinTextView;
	private TextView mHighTemperatureMinTextView;
	private TextView mLowTemperatureMinTextView;

	private TextView mCurrentHumidityTextView;
	private TextView mHighHumidityTextView;
	private TextView mLowHumidityTextView;
	/**
	 * For humidity these same decimal slots receive the "%" sign, because unitConvert puts "%"
	 * into every humidity Dec field instead of a decimal part.
	 */
	private TextView mCurrentHumidityMinTextView;
	private TextView mHighHumidityMinTextView;
	private TextView mLowHumidityMinTextView;

	/**
	 * Pressure figures are shown whole, with no decimal split, and each unit view shows
	 * mBarometricUnit exactly as stored.
	 */
	private TextView mCurrentBarometricTextView;
	private TextView mHighBarometricTextView;
	private TextView mLowBarometricTextView;
	private TextView mCurrentBarometricUnitTextView;
	private TextView mHighBarometricUnitTextView;
	private TextView mLowBarometricUnitTextView;

	/**
	 * Rain shows only a current and a high figure; the history reply's minimum is never read for
	 * this sensor.
	 */
	private TextView mCurrentRainfallTextView;
	private TextView mHighRainfallTextView;
	private TextView mCurrentRainfallUnitTextView;
	private TextView mHighRainfallUnitTextView;

	/**
	 * Wind shows current, high and gust values, each followed by mWindSpeedUnit as stored.
	 */
	private TextView mCurrentWindSpeedTextView;
	private TextView mHighWindSpeedTextView;
	private TextView mCurrentWindSpeedUnitTextView;
	private TextView mHighWindSpeedUnitTextView;
	private TextView mGustWindSpeedTextView;
	private TextView mGustWindSpeedUnitTextView;

	/**
	 * UV has no unit views; unitConvert cuts the high value to its whole part, so "7.8" becomes
	 * "7", while the current value is shown as received.
	 */
	private TextView mCurrentUltravioletTextView;
	private TextView mHighUltravioletTextView;

	/**
	 * Stays null until a detector is built, so gesture handling must not run before that.
	 */
	// Gesture Detection
	private GestureDetector mGesturedetector = null;
	private Typeface mTypefaceEng;
	// layout
	private RelativeLayout mHistorialRelativeLayout;
	/**
	 * Holds the chart most recently built by drawGraph; each new chart is created after the target
	 * layout's old views are removed.
	 */
	private GraphView mGraphView;
	/**
	 * mStatus and mMessage take the status and message of the last parsed set, delete or failure
	 * payload, and keep their values when a later reply carries neither.
	 */
	private String mStatus;
	/** Temperature min. */
	private String mTemperatureMin;
	/** Humidity min. */
	private String mHumidityMin;
	/** Barometric pressure min. */
	private String mBarometricMin;
	/** Temperature max. */
	private String mTemperatureMax;
	/** Humidity max. */
	private String mHumidityMax;
	/** Barometric pressure max. */
	private String mBarometricMax;
    // variables for temperature
	/** Temperature live. */
	private String mTemperatureLive;
    // variables for humidity
	/** Humidity live. */
	private String mHumidityLive;
    // variables for barometric
	/** Barometric pressure live. */
	private String mBarometricLive;
	/**
	 * Filled by the list form of getPerferences with an empty default. A non-empty value makes
	 * setForecastImage load the saved background file instead of a forecast drawable. Until that
	 * method runs the field is null, so the background chosen in initUiComponent always comes from
	 * the forecast.
	 */
	private String mDefaultBackground;
	// page variable
	private String mForecast;
	/** Rainfall max. */
	private String mRainfallMax;
	/** Wind speed max. */
	private String mWindSpeedMax;
	/** Wind speed min. */
	private String mWindSpeedMin;


	private String mStationName;
    // Mac addresses of the saved stations
	private String mStationList[];
	/** Wind speed gust. */
	private String mWindSpeedGust;
    // variables for wind speed
	private String mWindSpeedDirection;
	/** Rainfall live. */
	private String mRainfallLive;
	/** Wind speed live. */
	private String mWindSpeedLive;
	/** Ultraviolet live. */
	private String mUltravioletLive;
	/** Ultraviolet max. */
	private String mUltravioletMax;
	private String mMessage;

	/**
	 * These labels are shown with the alert widgets by each page's settings button and hidden
	 * again by its 24-hour and 7-day buttons.
	 */
	private TextView mAlertWhenTemperatureTextView;
	private TextView mAlertWhenHumidityTextView;
	TextView mAlertWhenRainfallTextView;
	private TextView mAlertWhenWindSpeedTextView;
	private TextView mAlertWhenUltravioletTextView;

	/**
	 * Humidity alert widgets; they are looked up in setHumidityFont, which must run before
	 * setCentralLayout installs listeners that change their visibility.
	 */
	private TextView mHumidityEmailAlertTextView;
	private TextView mHumidityHigherThanTextView;
	private TextView mHumidityHigherThanUnitTextView;
	private TextView mHumidityLowerThanTextView;
	private TextView mHumidityLowerThanUnitTextView;

	/**
	 * Both humidity fields are sent together by setAlert when either editor reports Done, so
	 * clearing one field still sends the other field's text.
	 */
	private EditText mHumidityHigherThanEditText;
	private EditText mHumidityLowerThanEditText;

	/**
	 * The pressure page has only this label and the on/off image; it has no threshold fields,
	 * which is why its slots in the alert reply's field arrays are null.
	 */
	private TextView mBarometricEmailAlertTextView;

	private TextView mWindSpeedEmailAlertTextView;
	private TextView mWindSpeedHigherThanTextView;
	private TextView mWindSpeedHigherThanUnitTextView;

	/**
	 * Wind, rain and UV each have a single higher-than field; their Done handlers send "-100000"
	 * in the low slot because there is no lower field to read.
	 */
	private EditText mWindSpeedHigherThanEditText;

	TextView mRainfallEmailAlertTextView;
	TextView mRainfallHigherThanTextView;
	TextView mRainfallHigherThanUnitTextView;

    /* Alert */
	private TextView mUltravioletEmailAlertTextView;
	private TextView mUltravioletHigherThanTextView;

	private EditText mUltravioletHigherThanEditText;

	EditText mRainfallHigherThanEditText;
	private TextView mTemperatureEmailAlertTextView;
	private TextView mTemperatureHigherThanTextView;
	private TextView mTemperatureHigherThanUnitTextView;
	private TextView mTemperatureLowerThanTextView;
	private TextView mTemperatureLowerThanUnitTextView;

	/**
	 * Values typed here are in the display unit, and mTemperatureUnit travels with them to
	 * setAlert; values read back from the alert reply are converted into that unit before being
	 * shown.
	 */
	private EditText mTemperatureHigherThanEditText;
	private EditText mTemperatureLowerThanEditText;

    // graph
	private RelativeLayout mTemperatureGraphLayout;
	/**
	 * Each graph layout is looked up by setCentralLayout only when its page is set up, so a layout
	 * stays null until its page has been shown once; switchPage and switchSensor check for null
	 * before clearing one.
	 */
	private RelativeLayout mHumidityGraphLayout;
	private RelativeLayout mBarometricGraphLayout;
	private RelativeLayout mRainfallGraphLayout;
	private RelativeLayout mWindSpeedGraphLayout;
	private RelativeLayout mUltravioletGraphLayout;

	/**
	 * Shown together with the chart by the period buttons and hidden when a settings button swaps
	 * the chart for the alert widgets.
	 */
	private ImageView mTemperatureGraphBarImageView;
	private ImageView mHumidityGraphBarImageView;
	private ImageView mBarometricGraphBarImageView;
	private ImageView mRainfallGraphBarImageView;
	private ImageView mWindSpeedGraphBarImageView;
	private ImageView mUltravioletGraphBarImageView;

	/**
	 * Set to this activity in onCreate, so anonymous listeners and the receiver can reach
	 * resources and helpers without naming the outer class.
	 */
	private Context mContext;

    // BroadcastReceiver
	private BroadcastReceiver mBroadcastReceiver ;
    // The ViewFlipper of History Widget
	private ViewFlipper mHistoryViewFlipper;
	/**
	 * The visibility of the previous and next arrows is kept in step with mHasPreviousPage and
	 * mHasNextPage by setChannel and switchPage.
	 */
	private ImageView mHistoryNextImageView;
	private ImageView mHistoryPrevImageView;
    // The ViewFlipper switch buttons
	private ImageView mHistoryRainfallImageView;
	/**
	 * getHistorialWeatherData gives the button of the current sensor its "_o" drawable and every
	 * other button its plain drawable on each request.
	 */
	private ImageView mHistoryTemperatureImageView;
	private ImageView mHistoryWindImageView;
	/**
	 * Chosen from a 16-point compass text such as "NNE" in setWeatherDataTextView; a text matching
	 * none of the 16 leaves the previous image in place.
	 */
	private ImageView mHistoryWindDirectionImageView;
	private ImageView mHistoryHumidityImageView;
	private ImageView mHistoryBarometricImageView;
	private ImageView mHistoryUltravioletImageView;




	/**
	 * Read by onFling so that a swipe only pages in a direction whose arrow is visible; both flags
	 * are written by setChannel and switchPage.
	 */
	private boolean mHasPreviousPage = false;
	private boolean mHasNextPage = false;
	/**
	 * Per-station channel record saved as JSON under the selected mac address. getPerferences
	 * restores it or builds a fresh one, and switchPage updates it and saves it after each channel
	 * change.
	 */
	private HistorySharePerferences mHistorySharePerferences = new HistorySharePerferences();
	/** Log tag. */
	private String sTag = "History";
	/**
	 * Raw JSON of the last channel-list reply, null when the reply carried none.
	 */
	private String mGetChannelList = null;
    // JSON text of Historial data
	/** Histoyrial weather data json string. */
	private String mGetHistorialWeatherData = null;
	/**
	 * Raw JSON of the last current-weather reply; only its forecast field is read.
	 */
	private String mWeatherDataList = null;
	private String mGetAlertData = null;
	/** Failure message json string. */
	private String mFailureMessage = null;
	/**
	 * Raw JSON of the last delete and set replies; each is parsed as a FailureMessage to get a
	 * status and a message.
	 */
	private String mDeleteAlert = null;
	private String mSetAlert = null;
    // Channel passed in for the current sensor, overrides the stored one
	private String mAlertChannel;
    // GSON of parsing JSON
	/** Json instance. */
	private Gson mGson = new Gson();
    // Parsed Historial data points
	/** Histoyrial weather data points. */
	private List<HistorialWeatherData.Points> mHistorialWeatherDataPoint;


	/** Histoyrial wind weather data points. */
	private List<HistorialWindWeatherData.WindPoints> mHistorialWindWeatherDataPoint;


	//list for channel
    // Define Channel array
	private List<String> mTemperatureChannelList = new ArrayList<String>();
	/**
	 * These lists start empty and are replaced by reference with the lists in each channel-list
	 * reply; their order decides which channel counts as first, last, previous and next.
	 */
	private List<String> mHumidityChannelList = new ArrayList<String>();
	private List<String> mBarometricChannelList = new ArrayList<String>();
	private List<String> mRainfallChannelList = new ArrayList<String>();
	private List<String> mWindSpeedChannelList = new ArrayList<String>();
	private List<String> mUvChannelList = new ArrayList<String>();


	//data related
	// unit
	/** Temperature unit. */
	private String mTemperatureUnit = "";
	/** Barometric pressure unit. */
	private String mBarometricUnit = "";
	/** Rainfall unit. */
	private String mRainfallUnit = "";
	/** Wind speed unit. */
	private String mWindSpeedUnit = "";
	/** Temperature min (decimal part). */
	private String mTemperatureMinDec;
	/** Temperature max (decimal part). */
	private String mTemperatureMaxDec;
	/** Temperature live (decimal part). */
	private String mTemperatureLiveDec;
	/** Humidity min (decimal part). */
	private String mHumidityMinDec;
	/** Humidity max (decimal part). */
	private String mHumidityMaxDec;
	/** Humidity live (decimal part). */
	private String mHumidityLiveDec;
	/** True means the barometric pressure is sea level. */
	private boolean mIsSeaLevelPressure;


	/** Temperature history period -- 24 hours (@day) or 168 hours. */
	private String mTemperaturePeriod = "@day";
	/** Humidity history period -- 24 hours (@day) or 168 hours. */
	private String mHumidityPeriod = "@day";
	/** Barometric pressure history period -- 24 hours (@day) or 168 hours. */
	private String mBarometricPeriod = "@day";
	/** Rainfall history period -- 24 hours (@day) or 168 hours. */
	private String mRainfallPeriod = "@day";
	/** Wind speed history period -- 24 hours (@day) or 168 hours. */
	private String mWindSpeedPeriod = "@day";
	/** Ultraviolet history period -- 24 hours (@day) or 168 hours. */
	private String mUvPeriod = "@day";

    // Check if the alert is active
	private boolean mTemperatureSettingMode, mHumiditySettingMode;
	boolean mBarometricSettingMode;
	private boolean mUltravioletSettingMode;
	private boolean mWindSpeedSettingMode;
	private boolean mRainfallSettingMode;

	/**
	 * One flag per sensor in mViewFlipperNames order, true when an alert is treated as set. The
	 * on/off listeners toggle a flag, the alert reply sets it from the limits it finds, and a set
	 * reply with status "200" sets the current sensor's flag.
	 */
	private boolean[] mAlertSettingsModes = new boolean[6];

	/** Unit conversion. */
	private UnitConversion mUnitConversion  = new UnitConversion();

    // mViewFlipperName - one of the mViewFlipperNames texts
	/** Current view flipper name. */
	private String mViewFlipperName;

	/**
	 * Six sensor names in the same order as the UNIT_CONVERT codes. A new sensor type needs an
	 * entry here, a code, and a larger size for the six-slot arrays.
	 */
    // View Flipper text: 1. Temperature, 2. Humidity, 3. Pressure, 4. Rain, 5. Wind, 6. UV
	/** View flipper name array. */
	private String[] mViewFlipperNames = { "temperature", "humidity", "pressure",
			"rain", "wind", "uv" };

	/**
	 * One channel per sensor type, indexed like mViewFlipperNames. Each slot holds null until it is
	 * assigned.
	 */
    /**
     * Slots follow the mViewFlipperNames order (0 temperature, 1 humidity, 2 pressure, 3 rain, 4 wind,
     * 5 UV), so UV is slot 5 even where it is read or written next to humidity. A null slot means
     * the sensor has no channel.
     */
	/**
	 * Selected channel per sensor, indexed like mViewFlipperNames. A slot is null until it is set.
	 */
	private String[] mSensorChannels = new String[6];

	/**
	 * Index of the current sensor in mViewFlipperNames, recomputed from mViewFlipperName by
	 * setChannel, getHistorialWeatherData and switchPage. The alert reply handler relies on it to
	 * decide which sensor's fields to fill.
	 */
	private int mSensorIndex = 0;

	// general variables
	private int mPaddingTop;

	/**
	 * Filled from the "StationList" preference by getStationList; only its mac addresses are used
	 * afterwards, copied into mStationList.
	 */
	private StationListSharePerferences mStationListSharePerferences = new StationListSharePerferences();
	/**
	 * Set true by setCentralLayout when the selected mac address is among the saved stations;
	 * nothing sets it back to false, so once true it stays true for the rest of this activity.
	 */
	private boolean mSelfStation = false;
    // Selected station mac address text
	private String mSelectedMacAddress;
	/**
	 * For a station not in the saved list, setCentralLayout hides a page's self layout and shows
	 * its friend layout before looking up the friend period buttons.
	 */
	private LinearLayout mSelfStationTemperatureLinearLayout;
	private LinearLayout mSelfStationHumidityLinearLayout;
	private LinearLayout mSelfStationBarometricLinearLayout;
	private LinearLayout mSelfStationRainfallLinearLayout;
	private LinearLayout mSelfStationWindLinearLayout;
	private LinearLayout mSelfStationUltravioletLinearLayout;
	private LinearLayout mFriendStationTemperatureLinearLayout;
	private LinearLayout mFriendStationHumidityLinearLayout;
	private LinearLayout mFriendStationBarometricLinearLayout;
	private LinearLayout mFriendStationRainfallLinearLayout;
	private LinearLayout mFriendStationWindLinearLayout;
	private LinearLayout mFriendStationUltravioletLinearLayout;
    // The TextView of setting channel
	private TextView mChannelTextView;
	/**
	 * Shows the upper-cased sensor name on the empty page that getHistorialWeatherData displays
	 * when the sensor has no channel.
	 */
	private TextView mSensorTypeTextView;

	/**
	 * onFling pages only when both horizontal speed and horizontal distance exceed these values;
	 * with both at 100, a 150-pixel swipe at 300 pixels per second pages, while a 90-pixel swipe
	 * does not.
	 */
	int SWIPE_MIN_VELOCITY = 100;
	int SWIPE_MIN_DISTANCE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_root);
		mContext = this;
		// The sea-level flag must be read before initUiComponent, which picks the pressure heading
		// from it.
		getPerferences();
		// The extras pick the station, the starting forecast background, an optional channel that
		// replaces one stored channel, and the starting page. VIEW_FLIPPER should be one of
		// mViewFlipperNames, because several methods call equals on mViewFlipperName.
		Intent mIntent = getIntent();
		mSelectedMacAddress = mIntent.getStringExtra("selectedMacAddress");
		mStationName = mIntent.getStringExtra("selectedStationName");
		mForecast = mIntent.getStringExtra("forecast_for_background");

		mAlertChannel = mIntent.getStringExtra("alertChannel");
		Utilities.getLog("testing for push message", "History - get push channel" + mAlertChannel + " "
				+ mIntent.getStringExtra("VIEW_FLIPPER"));
		mViewFlipperName = mIntent.getStringExtra("VIEW_FLIPPER");

		// Built before any touch can arrive; onTouchEvent forwards every event to it and its
		// callbacks come back to this activity's GestureDetector methods.
		mGesturedetector = new GestureDetector(this, this);

		Utilities.getLog(sTag, "Selected Mac Address: " + mSelectedMacAddress);
		// Handles every reply from the weather service. The ACTION_ID extra selects the branch,
		// and every named branch ends with Utilities.finishLoading so the loading state set for
		// that request is ended whatever the outcome.
		mBroadcastReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				int actionID = intent.getIntExtra("ACTION_ID", 0);

				Utilities.getLog("Broadcast Receiver", "onReceive:  " + actionID);

				switch (actionID)
				{
				// channel list
				case IntentMessager.ACTION_GET_CHANNEL_LIST:
				{
					mGetChannelList = intent.getStringExtra("VALUE_CHANNEL_LIST");
					
					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
					
					// A null list means the reply carried no channels; only then is the
					// connection-error flag checked, so a network error alert appears just when
					// nothing else could be shown.
					if (mGetChannelList != null)
					{
						Utilities.getLog(sTag, "channel List: " + mGetChannelList);
						// The six lists are replaced by the server's lists, so the order used by
						// setChannel and switchPage for first, last and neighbouring channels is
						// the order in this reply.
						ChannelList mChannelList = mGson.fromJson(mGetChannelList, ChannelList.class);

						Utilities.getLog(sTag, "status:" + mChannelList.getStatus());

						mTemperatureChannelList = mChannelList.getChannels().getTemperature();
						mHumidityChannelList = mChannelList.getChannels().getHumidity();
						mUvChannelList = mChannelList.getChannels().getUv();
						mBarometricChannelList = mChannelList.getChannels().getPressure();
						mRainfallChannelList = mChannelList.getChannels().getRain();
						mWindSpeedChannelList = mChannelList.getChannels().getWind();

						Utilities.getLog(sTag, "Temperature Data:" + mChannelList.getChannels().getTemperature());

						// getPerferences then picks one channel per sensor, either from the saved
						// record for this station or from the first entry of each list, and
						// applies the alert channel override.
						getPerferences(mTemperatureChannelList, mHumidityChannelList, mUvChannelList,
								mBarometricChannelList, mRainfallChannelList, mWindSpeedChannelList);

						// setChannel runs before the requests so the channel label and arrows
						// already match the chosen channel when the replies arrive.
						setChannel();

						// Current weather only needs the temperature, humidity and UV channels,
						// which are slots 0, 1 and 5; the history request here always asks for the
						// 24-hour period.
						getWeatherData(mSensorChannels[0], mSensorChannels[1], mSensorChannels[5]);
						getHistorialWeatherData("@day");

					} else if(connectionError){
						Utilities.showAlert(mContext.getResources().getString(R.string.network_error), 
								mContext);
					}
					Utilities.finishLoading(mContext);
					break;
				}

				// historial weather data
				case IntentMessager.ACTION_GET_HISTORIAL_WEATHER_DATA:
				{
					mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
					mGetHistorialWeatherData = intent.getStringExtra("VALUE_HISTORIAL_WEATHER_DATA");
					
					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);

					Utilities.getLog(sTag, "historial weather data List: " + mGetHistorialWeatherData);
					Utilities.getLog(sTag, "failure message: " + mFailureMessage);
					// Duplicates are removed first because that step fills the point lists that
					// setHistorialData charts; the totals and the low-battery flag are then parsed
					// again from the same JSON.
					if (mGetHistorialWeatherData != null)
					{
						removeDuplicateEventTime(mGetHistorialWeatherData);
						setHistorialData(false);
					} else
					{
						// A missing payload takes the no-station path, which only logs the failure
						// message when one was sent.
						setHistorialData(true);
						if(connectionError){
							Utilities.showAlert(mContext.getResources().getString(R.string.network_error), 
									mContext);
						}
					}
					Utilities.finishLoading(mContext);
					break;
				}
				
				// current weather data
				case IntentMessager.ACTION_GET_WEATHER_DATA:
				{
					mWeatherDataList = intent.getStringExtra("VALUE_WEATHER_DATA");

					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);

					if (mWeatherDataList != null)
					{
						Utilities.getLog(sTag, "Weather Data: " + mWeatherDataList);
						WeatherData mWeatherData = mGson.fromJson(mWeatherDataList, WeatherData.class);
						Utilities.getLog(sTag, "status:" + mWeatherData.getStatus());
						// A forecast of "--" becomes "-1", which setForecastImage treats as out of
						// range and answers with the default background; any other value is parsed
						// as an index into the forecast drawables, so "3" picks the fourth entry.
						mForecast = (mWeatherData.getLive().getForecast().equals("--")) ? "-1" : mWeatherData.getLive()
								.getForecast();
						setForecastImage(Integer.valueOf(mForecast));
					} else if(connectionError){
						Utilities.showAlert(mContext.getResources().getString(R.string.network_error), 
								mContext);
					}
					Utilities.finishLoading(mContext);
					break;
				}

				// alert data
				case IntentMessager.ACTION_GET_ALERT:
				{
					// The failure message and the alert payload are read separately; either one
					// may be null in a reply.
					mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
					mGetAlertData = intent.getStringExtra("VALUE_ALERT_MESSAGE");

					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);

					if (mGetAlertData != null)
					{
						// The reply is applied to whichever sensor mSensorIndex names when it
						// arrives, so only that sensor's fields and on/off state change.
						GetAlert mGetAlert = mGson.fromJson(mGetAlertData, GetAlert.class);

						// The three arrays follow the mViewFlipperNames order, and a null entry
						// means that sensor has no such field: pressure has neither limit field,
						// and rain, wind and UV have no lower field.
						EditText mHigherThanEditTextList[] = new EditText[] { mTemperatureHigherThanEditText,
								mHumidityHigherThanEditText, null, mRainfallHigherThanEditText,
								mWindSpeedHigherThanEditText, mUltravioletHigherThanEditText};
						EditText mLowerThanEditTextList[] = new EditText[] { mTemperatureLowerThanEditText,
								mHumidityLowerThanEditText, null, null, null, null };
						ImageView mSettingsImageViewList[] = new ImageView[] { mTemperatureSettingsOnOffImageView,
								mHumiditySettingsOnOffImageView, mBarometricSettingsOnOffImageView,
								mRainfallSettingsOnOffImageView, mWindSpeedSettingsOnOffImageView,
								mUltravioletSettingsOnOffImageView };

						// Both limits start empty, so a sensor whose reply holds no usable limit
						// ends with blank fields and, for all but pressure, its alert turned off
						// below.
						String higherThanAlert = "";
						String lowerThanAlert = "";
						boolean windStormAlertOn = false;

						// updating content for current sensor
						switch (mSensorIndex)
						{
						case 0:
						{
							// A missing high, or a high of exactly "100000.0", leaves the field
							// blank; likewise a low of exactly "-100000.0". Any other value is
							// parsed and converted into the display temperature unit before being
							// shown.
							if (mGetAlert.getAlerts().getHi() != null
									&& !mGetAlert.getAlerts().getHi().equals("100000.0"))
							{
								higherThanAlert = mUnitConversion.getConvertedTemperature(
										Float.parseFloat(mGetAlert.getAlerts().getHi()), mTemperatureUnit);
							}

							if (mGetAlert.getAlerts().getLo() != null
									&& !mGetAlert.getAlerts().getLo().equals("-100000.0"))
							{
								lowerThanAlert = mUnitConversion.getConvertedTemperature(
										Float.parseFloat(mGetAlert.getAlerts().getLo()), mTemperatureUnit);
							}
							break;
						}
						case 1:
						{
							// Humidity limits are shown as stored, with no conversion; the
							// explicit else branches give the same blank result as the starting
							// values.
							if (mGetAlert.getAlerts().getHi() != null
									&& !mGetAlert.getAlerts().getHi().equals("100000.0"))
							{
								higherThanAlert = mGetAlert.getAlerts().getHi();
							}
							else higherThanAlert = "";

							if (mGetAlert.getAlerts().getLo() != null
									&& !mGetAlert.getAlerts().getLo().equals("-100000.0"))
							{
								lowerThanAlert = mGetAlert.getAlerts().getLo();
							}
							else lowerThanAlert = "";
							break;
						}
						case 2:
						{
							// Pressure has no fields to fill, so a usable high only marks the
							// on/off image selected and sets windStormAlertOn for the state check
							// below. Anything thrown here is logged and handling of the reply goes
							// on.
							try
							{
								if (mGetAlert.getAlerts().getHi() != null
										&& !mGetAlert.getAlerts().getHi().equals("100000.0"))
								{
									mSettingsImageViewList[mSensorIndex].setSelected(true);
									windStormAlertOn = true;
								}
							} catch (Exception e)
							{
								Utilities.getLog(sTag, e.toString());
							}

							break;
						}

						case 3:
						{
							// Rain and wind highs are parsed and converted with the stored unit;
							// their lows are never read because neither sensor has a lower field.
							if (mGetAlert.getAlerts().getHi() != null
									&& !mGetAlert.getAlerts().getHi().equals("100000.0"))
							{
								higherThanAlert = mUnitConversion.getConvertedRainRate(
										Float.parseFloat(mGetAlert.getAlerts().getHi()), mRainfallUnit);
							}
							break;
						}
						case 4:
						{
							if (mGetAlert.getAlerts().getHi() != null
									&& !mGetAlert.getAlerts().getHi().equals("100000.0"))
							{
								higherThanAlert = mUnitConversion.getConvertedWindSpeed(
										Float.parseFloat(mGetAlert.getAlerts().getHi()), mWindSpeedUnit);
							}
							break;
						}
						
						case 5:
						{
							if (mGetAlert.getAlerts().getHi() != null
									&& !mGetAlert.getAlerts().getHi().equals("100000.0"))
							{
								// The UV high is shown as stored, with no unit conversion.
								higherThanAlert = mGetAlert.getAlerts().getHi();
							}
							break;
						}

						}

						// updating content for all sensors based on settings
						// mode

						if (mHigherThanEditTextList[mSensorIndex] != null)
						{
							// showing the current value from the server
							mHigherThanEditTextList[mSensorIndex].setText(higherThanAlert);
						}

						if (mLowerThanEditTextList[mSensorIndex] != null)
						{
							mLowerThanEditTextList[mSensorIndex].setText(lowerThanAlert);
						}
						// For every sensor except pressure the on/off state follows the fields:
						// both blank turns it off, and any shown limit turns it on. Pressure turns
						// on here only when windStormAlertOn was set; with no usable high its
						// state is left unchanged.
						if (mSettingsImageViewList[mSensorIndex] != null && mSensorIndex != 2)
						{

							if (higherThanAlert == "" && lowerThanAlert == "")
							{
								mSettingsImageViewList[mSensorIndex].setSelected(false);
								mAlertSettingsModes[mSensorIndex] = false;
							} else
							{
								mSettingsImageViewList[mSensorIndex].setSelected(true);
								mAlertSettingsModes[mSensorIndex] = true;
							}
						} else if (windStormAlertOn)
						{
							mSettingsImageViewList[mSensorIndex].setSelected(true);
							mAlertSettingsModes[mSensorIndex] = true;
						} else if(mSensorIndex != 2){
							mSettingsImageViewList[mSensorIndex].setSelected(true);
							mAlertSettingsModes[mSensorIndex] = true;
						}
					}

					// A failure payload overwrites mStatus and mMessage; the alert fields above
					// may already have been filled from the same reply.
					if (mFailureMessage != null)
					{
						FailureMessage mFailure = mGson.fromJson(mFailureMessage, FailureMessage.class);

						mMessage = mFailure.getMessage();
						mStatus = mFailure.getStatus();
					}
					
						if(connectionError){
							Utilities.showAlert(mContext.getResources().getString(R.string.network_error), 
									mContext);
						}
						
					Utilities.getLog(sTag, "alert data: " + mGetAlertData);

					Utilities.getLog(sTag, "failure message: " + mFailureMessage);
					Utilities.finishLoading(mContext);
					break;
				}

				// set alert
				case IntentMessager.ACTION_SET_ALERT:
				{
					mSetAlert = intent.getStringExtra("VALUE_SET_ALERT");
					mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");

					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);

					Utilities.getLog(sTag, "failure message: " + mFailureMessage);

					// The set reply is parsed first and the failure message second, so when both
					// are present the failure's status and message are the ones tested below.
					if (mSetAlert != null)
					{
						FailureMessage mFailure = mGson.fromJson(mSetAlert, FailureMessage.class);

						mMessage = mFailure.getMessage();
						mStatus = mFailure.getStatus();
					}

					if (mFailureMessage != null)
					{
						FailureMessage mFailure = mGson.fromJson(mFailureMessage, FailureMessage.class);

						mMessage = mFailure.getMessage();
						mStatus = mFailure.getStatus();

					}
					
					if(connectionError){
						Utilities.showAlert(mContext.getResources().getString(R.string.network_error), 
								mContext);
					}
					else
					{
						// Only status "200" marks the current sensor's alert as on; any other
						// status leaves mAlertSettingsModes unchanged. When neither payload was
						// present, mStatus still holds an earlier reply's value.
						if (mStatus.equals("200"))
						{
							Utilities.getLog(sTags, "set alert:" + mMessage);
							mAlertSettingsModes[mSensorIndex] = true;
						}
					}
					Utilities.finishLoading(mContext);
					break;
				}

				// delete alert
				case IntentMessager.ACTION_DELETE_ALERT:
				{
					mDeleteAlert = intent.getStringExtra("VALUE_ALERT_MESSAGE");
					mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
					
					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);

					Utilities.getLog(sTag, "failure message: " + mFailureMessage);

					if (mDeleteAlert != null)
					{
						FailureMessage mFailure = mGson.fromJson(mDeleteAlert, FailureMessage.class);

						mMessage = mFailure.getMessage();
						mStatus = mFailure.getStatus();
					}

					if (mFailureMessage != null)
					{
						FailureMessage mFailure = mGson.fromJson(mFailureMessage, FailureMessage.class);

						mMessage = mFailure.getMessage();
						mStatus = mFailure.getStatus();

					}
					
					if(connectionError){
						Utilities.showAlert(mContext.getResources().getString(R.string.network_error), 
								mContext);
					}
					else
					{
						// The three known status and message pairs are only logged; none of them
						// changes any field or view.
						if (mStatus.equals("201") && mMessage.equals("BLACKBOX_REGISTERED_SUCCESSFULLY"))
						{
							Utilities.getLog(sTags, "delete alert:" + mMessage);
						} else if (mStatus.equals("400") && mMessage.equals("REQUEST_INCOMPLETE_OR_INVALID"))
						{
							Utilities.getLog(sTags, "delete alert:" + mMessage);
						} else if (mStatus.equals("404") && mMessage.equals("BLACKBOX_NOT_FOUND"))
						{
							Utilities.getLog(sTags, "delete alert:" + mMessage);
						}
					}

					Utilities.finishLoading(mContext);
					break;
				}
				
				// push notification
				case IntentMessager.ACTION_GET_PUSH_MESSAGE:
				{
					String mPushMessage = intent.getStringExtra("VALUE_PUSH_MESSAGE_MESSAGE");
					// setCancelable(false) stops back presses and outside touches from closing the
					// dialog, so only its OK button dismisses it.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.message).setMessage(mPushMessage)
							.setCancelable(false)
							.setNegativeButton(context.getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.cancel();
										}
									});
					builder.create().show();
					Utilities.finishLoading(mContext);
					break;
				}
				default:
					break;
				}

			}
		};
		// Only broadcasts with this action reach mBroadcastReceiver; onDestroy unregisters the
		// same receiver object.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elmebex.anywhereweather");
		Utilities.registerReceiver(this, mBroadcastReceiver, intentFilter);

		// The channel list is requested first; its reply drives setChannel, the current-weather
		// request and the first history request.
		getChannelList();

		// Loads mStationList, which setCentralLayout scans to decide between the self and friend
		// layouts of each page.
		getStationList();

		// Looks up views and installs listeners; the receiver's channel-list branch uses
		// mChannelTextView and the page views found here.
		initUiComponent();

	}

    /**
     * Keeps only the first of each run of adjacent points with equal event time, so times A, A, A,
     * B become A, B, while A, B, A stays unchanged. The text parsed is mGetHistorialWeatherData,
     * and mViewFlipperName must be set before the call.
     */
    private void removeDuplicateEventTime(String json) {

        // Wind replies use a different point type, so the wind and non-wind paths parse into
        // different classes and fill different fields; the field of the other path keeps its
        // previous list.
        if (!mViewFlipperName.equals("wind")) {
            HistorialWeatherData historialWeatherData = mGson.fromJson(mGetHistorialWeatherData, HistorialWeatherData.class);
            for (int i = 0; i < historialWeatherData.getPoints().size(); i++) {
                // Removing at i shifts the next point into slot i, so i-- makes the loop test that
                // slot again against the point kept before it. For times A, A, A, index 1 is
                // removed twice and only the first A remains.
                if (i > 0 && historialWeatherData.getPoints().get(i).getEventTime().equals(historialWeatherData.getPoints().get(i - 1).getEventTime())) {
                    historialWeatherData.getPoints().remove(i);
                    i--;
                }
            }
            // The shortened list is kept for setHistorialData, which builds the chart from it
            // rather than from a fresh parse.
            mHistorialWeatherDataPoint = historialWeatherData.getPoints();
        } else {
            HistorialWindWeatherData historialWindWeatherData = mGson.fromJson(mGetHistorialWeatherData, HistorialWindWeatherData.class);
            for (int i = 0; i < historialWindWeatherData.getPoints().size(); i++) {
                if (i > 0 && historialWindWeatherData.getPoints().get(i).getEventTime().equals(historialWindWeatherData.getPoints().get(i - 1).getEventTime())) {
                    historialWindWeatherData.getPoints().remove(i);
                    i--;
                }
            }
            mHistorialWindWeatherDataPoint = historialWindWeatherData.getPoints();
        }
    }

    // Get custom Preferences
    // 1. Unit - sea level pressure
    private void getPerferences() {
        // Only the sea-level pressure flag is read here, true when never stored; units, channels
        // and the background are read by the list form of getPerferences once the channel list
        // arrives.
        SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        mIsSeaLevelPressure = settings.getBoolean("SEA_LEVEL_PRESSURE", true);
    }

    // Get the content and save to Shared Preferences
    public boolean saveArray(String[] array, String arrayName, Context context) {
        // Stores the length under arrayName_size and each element under arrayName_i, so {"a","b"}
        // under "x" writes x_size=2, x_0="a" and x_1="b". commit writes synchronously and its
        // success flag is returned.
        SharedPreferences prefs = context.getSharedPreferences("Preferences",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName + "_size", array.length);
        for(int i=0;i<array.length;i++)
            editor.putString(arrayName + "_" + i, array[i]);
        return editor.commit();
    }

    // Read the content from Shared Preferences
    public String[] loadArray(String arrayName, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        // A missing size reads as 0 and gives an empty array; a missing element reads as null.
        // Keys beyond the stored size are never read.
        int size = prefs.getInt(arrayName + "_size", 0);
        String array[] = new String[size];
        for(int i=0;i<size;i++) {
            array[i] = prefs.getString(arrayName + "_" + i, null);
        }
        return array;
    }

    @Override 
    protected void onDestroy(){ 
        // The receiver is unregistered before super.onDestroy so no reply reaches the views of a
        // finished activity.
        unregisterReceiver(mBroadcastReceiver); 
        super.onDestroy(); 
    }

    // Get the sensor channels and units from Preferences
    // 1. If an alert channel is set, it replaces the current sensor's channel
    private void getPerferences(List<String> temperatureChannelList, List<String> humidityChannelList, List<String> uvChannelLsit, List<String> listBarometricChannel, List<String> listRainfallChannel, List<String> listWindSpeedChannel) {
        // All six lists must be non-null, because the fallback path below calls size on each of
        // them.
        SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        // Get history json config from preferences
        // If the stored is not the selected station, get first of channel in sensor array
        String json = settings.getString(mSelectedMacAddress, "");
        Utilities.getLog(sTag, "History json: " + json);
        // Stored channels are read back when the stored record holds the selected station's mac
        // address. Otherwise the first channel of each list is picked and saved under that address.
        if (json.length() > 0 && mSelectedMacAddress.equals(mGson.fromJson(json, HistorySharePerferences.class).getMacAddress())) {
            // A stored record restores all six channels even if one is missing from the current
            // list; setChannel then finds it neither first nor last and, with two or more
            // channels, shows both arrows.
            mHistorySharePerferences = mGson.fromJson(json, HistorySharePerferences.class);

            mSensorChannels[0] = mHistorySharePerferences.getTemperatureChannel();
            mSensorChannels[1] = mHistorySharePerferences.getHumidityChannel();
            mSensorChannels[5] = mHistorySharePerferences.getUvChannel();
            mSensorChannels[2] = mHistorySharePerferences.getBarometricChannel();
            mSensorChannels[3] = mHistorySharePerferences.getRainfallChannel();
            mSensorChannels[4] = mHistorySharePerferences.getWindspeedChannel();
            Utilities.getLog(sTag, mSelectedMacAddress+" History get record: T:"+ mSensorChannels[0] + " H:" + mSensorChannels[1] + " Uv:" + mSensorChannels[5]);
            Utilities.getLog(sTag, mSelectedMacAddress+" History get record: B:"+ mSensorChannels[2] + " RF:" + mSensorChannels[3] + " WS" + mSensorChannels[4]);
        } else {
            // With no matching record, the first channel of each list is taken, or null for an
            // empty list; a temperature list of "3" and "5" gives slot 0 the value "3".
            mHistorySharePerferences.setMacAddress(mSelectedMacAddress);

            mSensorChannels[0] = (temperatureChannelList.size() > 0)?temperatureChannelList.get(0):null;
            mSensorChannels[1] = (humidityChannelList.size() > 0)?humidityChannelList.get(0):null;
            mSensorChannels[5] = (uvChannelLsit.size() > 0)?uvChannelLsit.get(0):null;
            mSensorChannels[2] = (listBarometricChannel.size() > 0)?listBarometricChannel.get(0):null;
            mSensorChannels[3] = (listRainfallChannel.size() > 0)?listRainfallChannel.get(0):null;
            mSensorChannels[4] = (listWindSpeedChannel.size() > 0)?listWindSpeedChannel.get(0):null;

            Utilities.getLog(sTag, mSelectedMacAddress+" History set record: T:"+ mSensorChannels[0] + " H:" + mSensorChannels[1] + " Uv:" + mSensorChannels[5]);
            Utilities.getLog(sTag, mSelectedMacAddress+" History set record: B:"+ mSensorChannels[2] + " RF:" + mSensorChannels[3] + " WS" + mSensorChannels[4]);

            mHistorySharePerferences.setTemperatureChannel(mSensorChannels[0]);
            mHistorySharePerferences.setHumidityChannel(mSensorChannels[1]);
            mHistorySharePerferences.setUvChannel(mSensorChannels[5]);
            mHistorySharePerferences.setBarometricChannel(mSensorChannels[2]);
            mHistorySharePerferences.setRainfallChannel(mSensorChannels[3]);
            mHistorySharePerferences.setWindspeedChannel(mSensorChannels[4]);

            // The new record is saved before the override below, so the next visit to this station
            // starts from these first channels.
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(mSelectedMacAddress, mGson.toJson(mHistorySharePerferences));
            editor.commit();
        }

        // This writes the slot of the sensor named by mViewFlipperName. The override comes after the
        // commit above, so it is never saved for the station.
        if (mAlertChannel != null && !mAlertChannel.equals("")) {
            // indexOf needs mViewFlipperName to be one of mViewFlipperNames; any other value gives
            // -1, and writing slot -1 throws ArrayIndexOutOfBoundsException.
            mSensorChannels[Arrays.asList(mViewFlipperNames).indexOf(mViewFlipperName)] = mAlertChannel;
        }

        // Get other preferences
        mTemperatureUnit = settings.getString("TEMPERATURE", "C");
        // Units are reread on every channel-list reply; the defaults apply when the user never
        // chose one, so pressure falls back to "hPa" and wind to "m/s".
        mBarometricUnit = settings.getString("BAROMETRIC", "hPa");
        mRainfallUnit = settings.getString("RAINFALL", "mm");
        mWindSpeedUnit = settings.getString("WIND_SPEED", "m/s");
        mDefaultBackground = settings.getString("DEFAULT_BACKGROUND", "");
    }

    // Set the channel page button visibility
    private void setChannelPageButton(boolean hasPrevious, boolean hasNext) {
        // INVISIBLE rather than GONE keeps each arrow's space, so the layout does not shift when
        // paging reaches either end.
        if (hasPrevious) {
            mHistoryPrevImageView.setVisibility(View.VISIBLE);
        } else {
            mHistoryPrevImageView.setVisibility(View.INVISIBLE);
        }

        if (hasNext) {
            mHistoryNextImageView.setVisibility(View.VISIBLE);
        } else {
            mHistoryNextImageView.setVisibility(View.INVISIBLE);
        }
    }

    // Check the current channel if first or last page and set to channel textview
    public void setChannel() {

        // A snapshot of the six channels in mViewFlipperNames order, taken from mSensorChannels at
        // this call.
        String tempChannels[] = {mSensorChannels[0], mSensorChannels[1], mSensorChannels[2], mSensorChannels[3], mSensorChannels[4], mSensorChannels[5]};
        // channelLists uses the same order, so one index selects both a sensor's current channel
        // and its full list.
        List<List<String>> channelLists = new ArrayList<List<String>>();
        channelLists.add(mTemperatureChannelList);
        channelLists.add(mHumidityChannelList);
        channelLists.add(mBarometricChannelList);
        channelLists.add(mRainfallChannelList);
        channelLists.add(mWindSpeedChannelList);
        channelLists.add(mUvChannelList);

        // Get the sensor flipper index
        for (int i = 0; i < mViewFlipperNames.length; i++) {
            if (mViewFlipperName.equals(mViewFlipperNames[i])) {
                mSensorIndex = i;
            }
        }

        // If mViewFlipperName matches no name, mSensorIndex keeps its previous value; a sensor
        // without a channel shows the text "null" after the channel word.
        mChannelTextView.setText(getString(R.string.channel) + " " + (tempChannels[mSensorIndex]));

        // With zero or one channel there is nothing to page to, so both arrows hide and both swipe
        // flags clear.
        if (channelLists.get(mSensorIndex).size() == 0 || channelLists.get(mSensorIndex).size() <= 1) {
            setChannelPageButton(false, false);
            mHasPreviousPage = false;
            mHasNextPage = false;
        } else if (channelLists.get(mSensorIndex).get(0) == null || tempChannels[mSensorIndex] == null) {
            setChannelPageButton(false, false);
            mHasPreviousPage = false;
            mHasNextPage = false;
        } else if (tempChannels[mSensorIndex].equals(channelLists.get(mSensorIndex).get(0))) {// First page
            setChannelPageButton(false, true);
            mHasPreviousPage = false;
            mHasNextPage = true;
        } else if (tempChannels[mSensorIndex].equals(channelLists.get(mSensorIndex).get(channelLists.get(mSensorIndex).size()-1))) {// Last page
            setChannelPageButton(true, false);
            mHasPreviousPage = true;
            mHasNextPage = false;
        } else {
            setChannelPageButton(true, true);
            mHasPreviousPage = true;
            mHasNextPage = true;
        }
    }

    // Send Intent for getting historial weather file
    public void getHistorialWeatherData(String type) {
        // These arrays are parallel and indexed like mViewFlipperNames. Reordering one without the
        // others shows the wrong button, chart or label.
        ImageView ViewFlipperSwitchs[] = {mHistoryTemperatureImageView, mHistoryHumidityImageView, mHistoryBarometricImageView, mHistoryRainfallImageView, mHistoryWindImageView, mHistoryUltravioletImageView};
        int defaultImage[] = {R.drawable.history_btn_temperature, R.drawable.history_btn_humidity, R.drawable.history_btn_pressure, R.drawable.history_btn_rain, R.drawable.history_btn_wind, R.drawable.history_btn_uv};
        int selectedImage[] = {R.drawable.history_btn_temperature_o, R.drawable.history_btn_humidity_o, R.drawable.history_btn_pressure_o, R.drawable.history_btn_rain_o, R.drawable.history_btn_wind_o, R.drawable.history_btn_uv_o};
        String channelList[] = {mSensorChannels[0], mSensorChannels[1], mSensorChannels[2], mSensorChannels[3], mSensorChannels[4], mSensorChannels[5]};
        int sensorType[] = {R.string.temperature, R.string.humidity, R.string.pressure, R.string.rain, R.string.wind, R.string.uv};

        // "1" is the channel sent when mViewFlipperName is null or names no sensor, and also when
        // the sensor has no channel; in that last case the request still goes out while the empty
        // page is shown.
        String channel = "1";
        // The loop both sets mSensorIndex and repaints all six buttons, giving the match its
        // selected drawable and the rest their plain one.
        if (mViewFlipperName != null) {
            for (int i = 0; i < mViewFlipperNames.length; i++) {
                if (mViewFlipperName.equals(mViewFlipperNames[i])) {
                    mSensorIndex = i;
                    // Set the current sensor image
                    ViewFlipperSwitchs[i].setImageDrawable(getResources().getDrawable(selectedImage[i]));
                    // Show the chart of the selected channel, or the empty page when the sensor has no channel
                    if (channelList[i] != null) {
                        mHistoryViewFlipper.setDisplayedChild(i);
                        channel = channelList[i];
                        mChannelTextView.setText((String) mContext.getResources().getText(R.string.channel) + " " + channel);
                    } else {
                        mSensorTypeTextView.setText(((String)mContext.getResources().getText(sensorType[i])).toUpperCase(Locale.getDefault()));
                        // Child 6 is the page for a sensor without a channel. The flipper needs
                        // seven children, with 0 to 5 in the same order as mViewFlipperNames.
                        mHistoryViewFlipper.setDisplayedChild(6);
                        mChannelTextView.setText("");
                    }
                } else {
                    ViewFlipperSwitchs[i].setImageDrawable(getResources().getDrawable(defaultImage[i]));
                }
            }
        }

        // Request the historial data from the weather service, a BroadcastReceiver will run next
        Intent intent = new Intent();
        // setPackage limits delivery to receivers in this app's own package; the receiver's
        // history branch handles the reply.
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.setPackage(getPackageName());
        intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_HISTORIAL_WEATHER_DATA);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        // VALUE_WEATHER_TYPE is the page name itself, such as "rain", and VALUE_HISTORIAL_PERIOD
        // is the period passed in, "@day" or "@week".
        intent.putExtra("VALUE_WEATHER_TYPE", mViewFlipperName);
        intent.putExtra("VALUE_HISTORIAL_CHANNEL", channel);
        intent.putExtra("VALUE_HISTORIAL_PERIOD", type);
        sendBroadcast(intent);
    }

    // Get Channel list
    public void getChannelList() {
        // Sends only the mac address; the receiver's channel-list branch takes the answer and
        // starts the rest of the loading.
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.setPackage(getPackageName());
        intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_CHANNEL_LIST);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        sendBroadcast(intent);
    }

    public void getWeatherData(String temp, String hum, String uv) {
        // Any of the three channels may be null when the station lacks that sensor; each is put
        // into the Intent as it is.
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.setPackage(getPackageName());
        intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_WEATHER_DATA);
        intent.putExtra("VALUE_TEMPERATURE_CHANNEL", temp);
        intent.putExtra("VALUE_HUMIDITY_CHANNEL", hum);
        intent.putExtra("VALUE_UV_CHANNEL", uv);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        sendBroadcast(intent);
    }

    // Get list of Mac Address saved in preferences
    public void getStationList() {
        SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // With no stored list the text is empty and mStationList stays null; setCentralLayout
        // reads its length, so a station list must be stored before any page is set up.
        String json = settings.getString("StationList", "");
        Utilities.getLog(sTag, "Station List json: " + json);

        if (json != null && json.length() > 0) {
            mStationListSharePerferences = mGson.fromJson(json, StationListSharePerferences.class);

            // Only the mac addresses are kept, copied into an array in their stored order.
            mStationList = mStationListSharePerferences.getMacAddress().toArray(new String[mStationListSharePerferences.getMacAddress().size()]);
        }
    }

	public void initUiComponent() {
		// The arrows are looked up first because setChannel and switchPage change their
		// visibility; every label below is a string resource upper-cased with the device's default
		// locale.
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

		// The pressure heading depends on the flag read in onCreate; the same flag decides in
		// setWeatherDataTextView and setHistorialData whether sea-level values are shown.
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

		// The root layout must be found before setForecastImage, which sets its background; when
		// the intent carried no forecast, the layout keeps the background its XML gives it.
		mHistorialRelativeLayout = (RelativeLayout) findViewById(R.id.historialRelativeLayout);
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

		// Two density-independent pixels in physical pixels, so density 1.5 gives 3 and 2.0 gives
		// 4; the font helpers pass it as top padding.
		mPaddingTop = Math.round((2 * getResources()
				.getDisplayMetrics().density));

		mChannelTextView = (TextView) findViewById(R.id.channelTextView);
		mSensorTypeTextView = (TextView) findViewById(R.id.sensorTypeTextView);

		// These look up each page's value views and edit texts; they must run before the editor
		// listeners below, which call methods on those edit texts.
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
						finish();
					}
				});

		// 0 = previous page
		mHistoryPrevImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous uses direction 0 and next uses direction 1, the same codes onFling
				// passes for swipes.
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
						// Each button passes its index in mViewFlipperNames, and switchSensor
						// turns that index back into the page name.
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
						// Only the Done action sends; both temperature fields go together with
						// mTemperatureUnit, so the service receives the full pair on every edit.
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							setAlert(mViewFlipperName, mSensorChannels[0],
									mTemperatureHigherThanEditText.getText()
											.toString(),
									mTemperatureLowerThanEditText.getText()
											.toString(), mTemperatureUnit);
							// The on/off image is selected when this field has text and cleared
							// only when both fields are empty; it follows the text, not the
							// outcome of the request.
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
						// Returning false lets the editor's default Done handling run as well.
						return false;
					}
				});

		mTemperatureLowerThanEditText
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							setAlert(mViewFlipperName, mSensorChannels[0],
									mTemperatureHigherThanEditText.getText()
											.toString(),
									mTemperatureLowerThanEditText.getText()
											.toString(), mTemperatureUnit);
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

							// Humidity sends an empty unit string, since its limits are plain
							// percentages.
							setAlert(mViewFlipperName, mSensorChannels[1],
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

							setAlert(mViewFlipperName, mSensorChannels[1],
									mHumidityHigherThanEditText.getText()
											.toString(),
									mHumidityLowerThanEditText.getText()
											.toString(), "");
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

							// Rain has only a higher field, so "-100000" goes in the low slot, and
							// the on/off image follows that single field.
							setAlert(mViewFlipperName, mSensorChannels[3],
									mRainfallHigherThanEditText.getText()
											.toString(), "-100000",
									mRainfallUnit);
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

							// Wind works like rain: one field, "-100000" as the low limit, and
							// mWindSpeedUnit sent as the unit.
							setAlert(mViewFlipperName, mSensorChannels[4],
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

							// UV sends an empty unit string with "-100000" as the low limit.
							setAlert(mViewFlipperName, mSensorChannels[5],
									mUltravioletHigherThanEditText.getText()
											.toString(), "-100000", "");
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
	
	/**
	 * Moves the current sensor to the previous (0) or next (1) channel in its list, saves the
	 * choice, and reloads alerts and history for it. Callers offer only a direction whose arrow is
	 * visible, so the index never steps before the first or past the last channel. With channels
	 * "1", "2", "3" at "2", direction 1 moves to "3", hides next and clears mHasNextPage.
	 */
	private void switchPage(int direction){
		RelativeLayout[] graphLayout = new RelativeLayout[]{mTemperatureGraphLayout, mHumidityGraphLayout ,mBarometricGraphLayout, mRainfallGraphLayout, mWindSpeedGraphLayout, mUltravioletGraphLayout};
		// Holds the period values as they are at this call, in mViewFlipperNames order.
		String[] period = new String[]{mTemperaturePeriod, mHumidityPeriod, mBarometricPeriod, mRainfallPeriod, mWindSpeedPeriod, mUvPeriod};
		List<List<String>> channelLists = new ArrayList<List<String>>();
		channelLists.add(mTemperatureChannelList);
		channelLists.add(mHumidityChannelList);
		channelLists.add(mBarometricChannelList);
		channelLists.add(mRainfallChannelList);
		channelLists.add(mWindSpeedChannelList);
		channelLists.add(mUvChannelList);
		
		// find the sensor index of the current view
		for(int i = 0, x = mViewFlipperNames.length; i < x; i++){
			// If no name matches, mSensorIndex keeps its value from the previous call.
			// mViewFlipperName must already be set, as switchSensor does, or equals() throws
			// NullPointerException.
			if(mViewFlipperName.equals(mViewFlipperNames[i])){
				mSensorIndex = i;
			}
		}
		
		// Nothing happens with one channel or fewer, or before setCentralLayout has looked up this
		// page's graph layout.
		if(channelLists.get(mSensorIndex).size() > 1 && graphLayout[mSensorIndex] != null){
			// The old chart is removed now; a new one is added only when the history reply
			// arrives.
			graphLayout[mSensorIndex].removeAllViews();
			graphLayout[mSensorIndex].invalidate();
			
			// Moving back makes next available again and moving forward makes previous available;
			// the arrow on the far side is decided after the move.
			if(direction == 0){
				mHistoryNextImageView.setVisibility(View.VISIBLE);
				mHasNextPage = true;
				mSensorChannels[mSensorIndex] = channelLists.get(mSensorIndex).get(channelLists.get(mSensorIndex).indexOf(mSensorChannels[mSensorIndex]) - 1); //to previous
			}
			else{
				mHistoryPrevImageView.setVisibility(View.VISIBLE);
				mHasPreviousPage = true;
				mSensorChannels[mSensorIndex] = channelLists.get(mSensorIndex).get(channelLists.get(mSensorIndex).indexOf(mSensorChannels[mSensorIndex]) + 1); //to next
			}
			
			// reset the channel for similar viewFlipper
			switch(mSensorIndex){
				// Temperature and humidity share one channel here: paging either one sets both
				// slots and both stored channels, so humidity moving to "4" also moves temperature
				// to "4".
				case 0 :
				case 1 : mHistorySharePerferences.setTemperatureChannel(mSensorChannels[mSensorIndex]); 
						 mHistorySharePerferences.setHumidityChannel(mSensorChannels[mSensorIndex]);
						 mSensorChannels[1] = mSensorChannels[mSensorIndex];
						 mSensorChannels[0] = mSensorChannels[mSensorIndex];
						 break;
				case 2 : mHistorySharePerferences.setBarometricChannel(mSensorChannels[mSensorIndex]); break;
				case 3 : mHistorySharePerferences.setRainfallChannel(mSensorChannels[mSensorIndex]); break;
				case 4 : mHistorySharePerferences.setWindspeedChannel(mSensorChannels[mSensorIndex]); break;
				case 5 : mHistorySharePerferences.setUvChannel(mSensorChannels[mSensorIndex]); break;
			}

			// Alert settings belong to a channel, so they are fetched again for the new one.
			getAlert(mViewFlipperNames[mSensorIndex], mSensorChannels[mSensorIndex]); // get the related alert setting per channel
			
			// The record is saved under the selected mac address, so getPerferences restores this
			// channel on the next visit.
			SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(mSelectedMacAddress, mGson.toJson(mHistorySharePerferences));
			editor.commit();
			mChannelTextView.setText(getString(R.string.channel) + " " + mSensorChannels[mSensorIndex]);
			
			// Each end check runs only in the direction moved; moving back onto the first channel
			// hides previous, and moving forward onto the last hides next.
			if(direction == 0 && mSensorChannels[mSensorIndex].equals(channelLists.get(mSensorIndex).get(0))){
				mHistoryPrevImageView.setVisibility(View.INVISIBLE);
				mHasPreviousPage = false;
			}
			if(direction == 1 && mSensorChannels[mSensorIndex].equals(channelLists.get(mSensorIndex).get(channelLists.get(mSensorIndex).size() - 1))){
				mHistoryNextImageView.setVisibility(View.INVISIBLE);
				mHasNextPage = false;
			}
			// History is requested with this sensor's current period, taken from the snapshot at
			// the top.
			getHistorialWeatherData(period[mSensorIndex]);
		}	
	}
	
	/**
	 * Shows another sensor's page: sets mViewFlipperName from the index, clears that page's old
	 * chart if its layout is known, updates the channel label and arrows, requests history with
	 * the sensor's own period, then sets up the page's views and listeners.
	 */
	private void switchSensor(int num) {
		String[] period = new String[]{mTemperaturePeriod, mHumidityPeriod, mBarometricPeriod, mRainfallPeriod, mWindSpeedPeriod, mUvPeriod};
		RelativeLayout[] graphLayout = new RelativeLayout[]{mTemperatureGraphLayout, mHumidityGraphLayout ,mBarometricGraphLayout, mRainfallGraphLayout, mWindSpeedGraphLayout, mUltravioletGraphLayout};
		mViewFlipperName = mViewFlipperNames[num];
		if(graphLayout[num] != null){
			graphLayout[num].removeAllViews();
			graphLayout[num].invalidate();
		}
		setChannel();
		getHistorialWeatherData(period[num]);
		setCentralLayout();
	}

	/**
	 * Looks up the temperature page's value, decimal, alert and limit views by id.
	 */
	public void setTemperatureFont(){
		mLowTemperatureTextView = (TextView)findViewById(R.id.lowTemperatureTextView); 
		mCurrentTemperatureTextView = (TextView)findViewById(R.id.currentTemperatureTextView);
		mHighTemperatureTextView = (TextView)findViewById(R.id.highTemperatureTextView);
		mLowTemperatureMinTextView = (TextView)findViewById(R.id.lowTemperatureMinTextView); 
		mCurrentTemperatureMinTextView = (TextView)findViewById(R.id.currentTemperatureMinTextView);
		mHighTemperatureMinTextView = (TextView)findViewById(R.id.highTemperatureMinTextView);
		mTemperatureEmailAlertTextView = (TextView)findViewById(R.id.temperatureEmailAlertTextView);
		mAlertWhenTemperatureTextView = (TextView)findViewById(R.id.alertWhenTemperatureTextView);
		mTemperatureHigherThanTextView = (TextView)findViewById(R.id.temperatureHigherThanTextView); 
		mTemperatureHigherThanUnitTextView = (TextView)findViewById(R.id.temperatureHigherThanUnitTextView); 
		mTemperatureHigherThanEditText = (EditText)findViewById(R.id.temperatureHigherThanEditText);
		mTemperatureLowerThanTextView = (TextView)findViewById(R.id.temperatureLowerThanTextView);
		mTemperatureLowerThanUnitTextView = (TextView)findViewById(R.id.temperatureLowerThanUnitTextView);
		mTemperatureLowerThanEditText = (EditText)findViewById(R.id.temperatureLowerThanEditText);
	}
	/**
	 * Looks up the humidity page's value, percent, alert and limit views by id.
	 */
	public void setHumidityFont(){
		mLowHumidityTextView = (TextView)findViewById(R.id.lowHumidityTextView); 
		mCurrentHumidityTextView = (TextView)findViewById(R.id.currentHumidityTextView);
		mHighHumidityTextView = (TextView)findViewById(R.id.highHumidityTextView);
		mLowHumidityMinTextView = (TextView)findViewById(R.id.lowHumidityMinTextView); 
		mCurrentHumidityMinTextView = (TextView)findViewById(R.id.currentHumidityMinTextView);
		mHighHumidityMinTextView = (TextView)findViewById(R.id.highHumidityMinTextView);
		mHumidityEmailAlertTextView = (TextView)findViewById(R.id.humidityEmailAlertTextView);
		mAlertWhenHumidityTextView = (TextView)findViewById(R.id.alertWhenHumidityTextView);
		mHumidityHigherThanTextView = (TextView)findViewById(R.id.humidityHigherThanTextView);
		mHumidityHigherThanUnitTextView = (TextView)findViewById(R.id.humidityHigherThanUnitTextView); 
		mHumidityHigherThanEditText = (EditText)findViewById(R.id.humidityHigherThanEditText); 
		mHumidityLowerThanTextView = (TextView)findViewById(R.id.humidityLowerThanTextView); 
		mHumidityLowerThanUnitTextView = (TextView)findViewById(R.id.humidityLowerThanUnitTextView); 
		mHumidityLowerThanEditText = (EditText)findViewById(R.id.humidityLowerThanEditText);
	}
	/**
	 * Looks up the pressure page's value and unit views and its alert label.
	 */
	public void setBarometricFont(){
		mCurrentBarometricTextView	= (TextView)findViewById(R.id.currentBarometricTextView); 
		mCurrentBarometricUnitTextView = (TextView)findViewById(R.id.currentBarometricUnitTextView);
		mHighBarometricTextView = (TextView)findViewById(R.id.highBarometricTextView); 
		mHighBarometricUnitTextView = (TextView)findViewById(R.id.highBarometricUnitTextView);
		mLowBarometricTextView = (TextView)findViewById(R.id.lowBarometricTextView); 
		mLowBarometricUnitTextView = (TextView)findViewById(R.id.lowBarometricUnitTextView);
		mBarometricEmailAlertTextView = (TextView)findViewById(R.id.barometricEmailAlertTextView);
	}
	/**
	 * Looks up the rain page's value, unit, alert and single limit views.
	 */
	public void setRainfallFont(){
		mCurrentRainfallTextView = (TextView)findViewById(R.id.currentRainfallTextView);
		mCurrentRainfallUnitTextView = (TextView)findViewById(R.id.currentRainfallUnitTextView);
		mHighRainfallTextView = (TextView)findViewById(R.id.highRainfallTextView); 
		mHighRainfallUnitTextView = (TextView)findViewById(R.id.highRainfallUnitTextView);
		mRainfallEmailAlertTextView = (TextView)findViewById(R.id.rainfallEmailAlertTextView);
		mAlertWhenRainfallTextView = (TextView)findViewById(R.id.alertWhenRainfallTextView);
		mRainfallHigherThanTextView = (TextView)findViewById(R.id.rainfallHigherThanTextView); 
		mRainfallHigherThanUnitTextView = (TextView)findViewById(R.id.rainfallHigherThanUnitTextView); 
		mRainfallHigherThanEditText = (EditText)findViewById(R.id.rainfallHigherThanEditText);
	}
	/**
	 * Looks up the wind page's value, unit, gust, alert and single limit views.
	 */
	public void setWindFont(){
		mCurrentWindSpeedTextView = (TextView)findViewById(R.id.currentWindSpeedTextView); 
		mCurrentWindSpeedUnitTextView = (TextView)findViewById(R.id.currentWindSpeedUnitTextView);
		mHighWindSpeedTextView = (TextView)findViewById(R.id.highWindSpeedTextView); 
		mHighWindSpeedUnitTextView = (TextView)findViewById(R.id.highWindSpeedUnitTextView);
		mGustWindSpeedTextView = (TextView)findViewById(R.id.gustWindSpeedTextView);
		mGustWindSpeedUnitTextView = (TextView)findViewById(R.id.gustWindSpeedUnitTextView);
		mWindSpeedEmailAlertTextView = (TextView)findViewById(R.id.windSpeedEmailAlertTextView);
		mAlertWhenWindSpeedTextView = (TextView)findViewById(R.id.alertWhenWindSpeedTextView);
		mWindSpeedHigherThanTextView = (TextView)findViewById(R.id.windSpeedHigherThanTextView);	
		mWindSpeedHigherThanUnitTextView = (TextView)findViewById(R.id.windSpeedHigherThanUnitTextView); 
		mWindSpeedHigherThanEditText = (EditText)findViewById(R.id.windSpeedHigherThanEditText);
	}
    

    // look up the ultraviolet views
    public void setUltravioletFont() {
        mCurrentUltravioletTextView = (TextView) findViewById(R.id.currentUltravioletTextView);
        mHighUltravioletTextView = (TextView) findViewById(R.id.highUltravioletTextView);
        mUltravioletEmailAlertTextView = (TextView) findViewById(R.id.ultravioletEmailAlertTextView);
        mAlertWhenUltravioletTextView = (TextView) findViewById(R.id.alertWhenUltravioletTextView);
        mUltravioletHigherThanTextView = (TextView) findViewById(R.id.ultravioletHigherThanTextView);
        mUltravioletHigherThanEditText = (EditText) findViewById(R.id.ultravioletHigherThanEditText);
    }
    
    // set the weather data text views
    private void setWeatherDataTextView(HistorialWeatherData historialWeatherData, HistorialWindWeatherData historialWindWeatherData) {
        
        // A non-null record fills the page named by mViewFlipperName; wind data arrives in the
        // second argument, and with both null nothing changes.
        if (historialWeatherData != null) {
            
            // Raw strings go into the fields, unitConvert rewrites them in place, and only then
            // are the views set, so unitConvert must sit between the two steps.
            if (mViewFlipperName.equals("temperature")) {
                mTemperatureLive = historialWeatherData.getLive();
                mTemperatureMax = historialWeatherData.getMax();
                mTemperatureMin = historialWeatherData.getMin();
                unitConvert(UNIT_CONVERT_TEMPERATURE);
                mCurrentTemperatureTextView.setText(mTemperatureLive);
                mCurrentTemperatureMinTextView.setText(mTemperatureLiveDec);
                mHighTemperatureTextView.setText(mTemperatureMax);
                mHighTemperatureMinTextView.setText(mTemperatureMaxDec);
                mLowTemperatureTextView.setText(mTemperatureMin);
                mLowTemperatureMinTextView.setText(mTemperatureMinDec);
                
                // Any unit other than "C" is labelled Fahrenheit.
                if (mTemperatureUnit.equals("C")) {
                    mHistoryCurrentTemperatureUnitTextView.setText(R.string.celsius);
                    mHistoryLowTemperatureUnitTextView.setText(R.string.celsius);
                    mHistoryHighTemperatureUnitTextView.setText(R.string.celsius);
                } else {
                    mHistoryCurrentTemperatureUnitTextView.setText(R.string.fahrenheit);
                    mHistoryLowTemperatureUnitTextView.setText(R.string.fahrenheit);
                    mHistoryHighTemperatureUnitTextView.setText(R.string.fahrenheit);
                }
            } else if (mViewFlipperName.equals("humidity")) {
                mHumidityLive = historialWeatherData.getLive();
                // replace removes every ".0" in the text, so "55.0" becomes "55"; unitConvert then
                // cuts anything left after a dot.
                mHumidityMax = historialWeatherData.getMax().replace(".0", "");
                mHumidityMin = historialWeatherData.getMin().replace(".0", "");
                unitConvert(UNIT_CONVERT_HUMIDITY);
                mCurrentHumidityTextView.setText(mHumidityLive);
                mCurrentHumidityMinTextView.setText(mHumidityLiveDec);
                mHighHumidityTextView.setText(mHumidityMax);
                mHighHumidityMinTextView.setText(mHumidityMaxDec);
                mLowHumidityTextView.setText(mHumidityMin);
                mLowHumidityMinTextView.setText(mHumidityMinDec);
            } else if (mViewFlipperName.equals("pressure")) {
                // Sea-level mode shows the sea-level reading as current and shifts max and min by
                // sea-level minus live; sea-level 1013.0, live 1000.0 and max 1004.0 give 1017.0.
                // A "--" among the inputs makes that figure "--".
                if (mIsSeaLevelPressure) {
                    mBarometricLive = historialWeatherData.getSeaLevelPressure();
                    if (!historialWeatherData.getMax().equals("--") && !historialWeatherData.getSeaLevelPressure().equals("--") && !historialWeatherData.getLive().equals("--")) {
                        if (historialWeatherData.getSeaLevelPressure() != null) {
                            mBarometricMax = String.valueOf(Double.parseDouble(historialWeatherData.getSeaLevelPressure()) + Double.parseDouble(historialWeatherData.getMax()) - Double.parseDouble(historialWeatherData.getLive()));
                        }
                    } else {
                        mBarometricMax = "--";
                    }
                    if (!historialWeatherData.getMin().equals("--") && !historialWeatherData.getSeaLevelPressure().equals("--") && !historialWeatherData.getLive().equals("--")) {
                        if (historialWeatherData.getSeaLevelPressure() != null) {
                            mBarometricMin = String.valueOf(Double.parseDouble(historialWeatherData.getSeaLevelPressure()) + Double.parseDouble(historialWeatherData.getMin()) - Double.parseDouble(historialWeatherData.getLive()));
                        }
                    } else {
                        mBarometricMin = "--";
                    }
                } else {
                    // Otherwise the station readings are shown as received, before unit
                    // conversion.
                    mBarometricLive = historialWeatherData.getLive();
                    mBarometricMax = historialWeatherData.getMax();
                    mBarometricMin = historialWeatherData.getMin();
                }
                unitConvert(UNIT_CONVERT_BAROMETRIC);
                mCurrentBarometricTextView.setText(mBarometricLive);
                mHighBarometricTextView.setText(mBarometricMax);
                mLowBarometricTextView.setText(mBarometricMin);
                mCurrentBarometricUnitTextView.setText(mBarometricUnit);
                mHighBarometricUnitTextView.setText(mBarometricUnit);
                mLowBarometricUnitTextView.setText(mBarometricUnit);
            } else if (mViewFlipperName.equals("rain")) {
                mRainfallLive = historialWeatherData.getLive();
                mRainfallMax = historialWeatherData.getMax();
                unitConvert(UNIT_CONVERT_RAINFALL);
                mCurrentRainfallTextView.setText(mRainfallLive);
                mHighRainfallTextView.setText(mRainfallMax);
                mCurrentRainfallUnitTextView.setText(mRainfallUnit);
                mHighRainfallUnitTextView.setText(mRainfallUnit);
            } else if (mViewFlipperName.equals("uv")) {
                mUltravioletLive = historialWeatherData.getLive();
                mUltravioletMax = historialWeatherData.getMax();
                unitConvert(UNIT_CONVERT_UV);
                mCurrentUltravioletTextView.setText(mUltravioletLive);
                mHighUltravioletTextView.setText(mUltravioletMax);
            }
        } else {
            // Wind needs the wind record; without it nothing on the wind page changes.
            if (mViewFlipperName.equals("wind")) {
                if (historialWindWeatherData != null) {
                    mWindSpeedLive = historialWindWeatherData.getLive().getWindSpeed();
                    mWindSpeedMax = historialWindWeatherData.getMax();
                    mWindSpeedMin = historialWindWeatherData.getMin();
                    mWindSpeedGust = historialWindWeatherData.getGust();
                    mWindSpeedDirection = historialWindWeatherData.getLive().getWindDirection();
                    unitConvert(UNIT_CONVERT_WINDSPEED);
                    mCurrentWindSpeedTextView.setText(mWindSpeedLive);
                    mHighWindSpeedTextView.setText(mWindSpeedMax);
                    mGustWindSpeedTextView.setText(mWindSpeedGust);
                    mCurrentWindSpeedUnitTextView.setText(mWindSpeedUnit);
                    mHighWindSpeedUnitTextView.setText(mWindSpeedUnit);
                    mGustWindSpeedUnitTextView.setText(mWindSpeedUnit);
                    
                    // The direction image changes only when a live speed is present and a
                    // direction text is given.
                    if (!mWindSpeedLive.equals("--") && (mWindSpeedDirection != null)) {
                        if (mWindSpeedDirection.equals("E")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_e));
                        } else if (mWindSpeedDirection.equals("ENE")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_ene));
                        } else if (mWindSpeedDirection.equals("ESE")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_ese));
                        } else if (mWindSpeedDirection.equals("N")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_n));
                        } else if (mWindSpeedDirection.equals("NE")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_ne));
                        } else if (mWindSpeedDirection.equals("NNE")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_nne));
                        } else if (mWindSpeedDirection.equals("NNW")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_nnw));
                        } else if (mWindSpeedDirection.equals("NW")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_nw));
                        } else if (mWindSpeedDirection.equals("S")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_s));
                        } else if (mWindSpeedDirection.equals("SE")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_se));
                        } else if (mWindSpeedDirection.equals("SSE")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_sse));
                        } else if (mWindSpeedDirection.equals("SSW")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_ssw));
                        } else if (mWindSpeedDirection.equals("SW")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_sw));
                        } else if (mWindSpeedDirection.equals("W")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_w));
                        } else if (mWindSpeedDirection.equals("WNW")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_wnw));
                        } else if (mWindSpeedDirection.equals("WSW")) {
                            mHistoryWindDirectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.history_wind_direction_wsw));
                        }
                    }
                }
            }
        }
    }

	/**
	 * Set the history view. If the parameter noStationFound is true, only the failure message is logged; otherwise,
	 * call the set weather data method and draw the line graph according to the history data contained in the
	 * HistorialWeatherData or HistorialWindWeatherData object.
	 * @param   noStationFound  True if no station was found. (Input)
	 */
	private void setHistorialData(boolean noStationFound) {

		// Both records start null and at most one gets parsed, chosen by whether the page is wind.
		HistorialWeatherData historialWeatherData = null;
		HistorialWindWeatherData historialWindWeatherData = null;
		float[] graphData = null;
		String[] timeList = null;
		List<String> timeListTemp = new ArrayList<String>();
		// Periods in mViewFlipperNames order, read once at this call.
		String[] periodList = new String[6];
		List<HashMap<String, Object>> lists;

		boolean lowBattery = false;

		// Period list.
		periodList[0] = mTemperaturePeriod;
		periodList[1] = mHumidityPeriod;
		periodList[2] = mBarometricPeriod;
		periodList[3] = mRainfallPeriod;
		periodList[4] = mWindSpeedPeriod;
		periodList[5] = mUvPeriod;

		// SimpleDateFormat.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// The station is found.
		if (!noStationFound) {

			// A parse failure is logged and leaves both records null, which skips the chart but
			// still runs setCentralLayout. The date format must match the eventTime strings
			// exactly, since slots are matched to points by string equality.
			try {
				// Parse the JSON data.
				if (!mViewFlipperName.equals("wind")) {
					historialWeatherData = mGson.fromJson(mGetHistorialWeatherData, HistorialWeatherData.class);
					lowBattery = historialWeatherData.getLowBattery();
				} else {
					historialWindWeatherData = mGson.fromJson(mGetHistorialWeatherData, HistorialWindWeatherData.class);
					lowBattery = historialWindWeatherData.getLowBattery();
				}
			} catch (Exception e) {
				Log.e(sTag, e.toString());
			}

			// Set the weather data text views.
			setWeatherDataTextView(historialWeatherData, historialWindWeatherData);

			// Get current sub view index to get period from periodList[].
			lists = new ArrayList<HashMap<String, Object>>();
			// The loop only locates the current page's index; the break at its end stops after
			// that one page.
			for (int i = 0; i < mViewFlipperNames.length; i++) {
				if (mViewFlipperName.equals(mViewFlipperNames[i])) {
					if (historialWeatherData != null || historialWindWeatherData != null) {
						// List data.
						int listSize = 0;
						// A day grid has 25 hourly slots, the start hour plus 24, and a week grid
						// has 169, the start hour plus 168.
						if (periodList[i].equals("@day")) {
							listSize = 25;
						} else {
							listSize = 169;
						}
						String[] checkTime = new String[listSize];
						// The point lists come from removeDuplicateEventTime, not from the records
						// parsed above.
						List<HistorialWeatherData.Points> points = null;
						List<HistorialWindWeatherData.WindPoints> windPoints = null;
						if (mViewFlipperName.equals("wind")) {
							windPoints = mHistorialWindWeatherDataPoint;
						} else {
							points = mHistorialWeatherDataPoint;
						}
						// If the non-wind list is null the wind list is used, so one of the two
						// must be set for this page.
						int pointCount;
						if (points != null) {
							pointCount = points.size();
						} else {
							pointCount = windPoints.size();
						}
						// Each point becomes a map holding the point itself and its eventTime
						// text.
						for (int j = 0; j < pointCount; j++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							if (mViewFlipperName.equals("wind")) {
								map.put("data", windPoints.get(j));
								map.put("eventTime", windPoints.get(j).getEventTime());
							} else {
								map.put("data", points.get(j));
								map.put("eventTime", points.get(j).getEventTime());
							}
							lists.add(map);
						}

						// With no points the array stays filled with zeros and timeList stays
						// null, so drawGraph is not called.
						graphData = new float[listSize];
						if (lists.size() != 0) {
							// Get the first time.
							checkTime[0] = (String) lists.get(0).get("eventTime");
							for (int j = 1; j < listSize; j++) {
								// One hour after the previous time.
								Calendar calendar = Calendar.getInstance();
								try {
									calendar.setTime(timeFormat.parse(checkTime[j - 1]));
									calendar.add(Calendar.HOUR, 1);
									checkTime[j] = timeFormat.format(calendar.getTime());
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							// Match each hour with the next data point; the data point advances when its hour is matched.
							int k = 0;
							// k walks the points in order: a slot whose time equals point k takes
							// its value and moves k on, while other slots get -9999. Points at
							// hours 0, 1 and 3 fill slots 0, 1 and 3 and leave slot 2 at -9999;
							// slots past the last point read beyond the list, which is caught and
							// also gives -9999.
							for (int j = 0; j < listSize; j++) {
								try {
									if (checkTime[j].equals((String) lists.get(k).get("eventTime"))) {
										// i is the page index from the outer loop, so the case
										// picks how the point's value is read and converted.
										switch (i) {
										case 0: // Temperature.
											try {
												graphData[j] = Float.parseFloat(mUnitConversion
														.getConvertedTemperature(
																((HistorialWeatherData.Points) lists.get(k)
																		.get("data")).getTemperature(),
																mTemperatureUnit));
												// The low-battery icon follows the record's flag; it
												// is set again for every matched point with the same
												// value.
												if (lowBattery) {
													((ImageView) findViewById(R.id.historyTemperatureLowBattery)).setVisibility(View.VISIBLE);
												} else {
													((ImageView) findViewById(R.id.historyTemperatureLowBattery)).setVisibility(View.INVISIBLE);
												}
												// k advances after the value and the icon are both
												// set. If conversion throws, the slot stays empty and
												// k still moves on to the next point.
												k++;
												break;
											} catch (Exception e) {
												// No data, the value is -9999.
												graphData[j] = -9999;
												k++;
												break;
											}
										case 1: // Humidity.
											try {
												graphData[j] = Float.parseFloat(((HistorialWeatherData.Points) lists.get(k)
														.get("data")).getHumidity());
												if (lowBattery) {
													((ImageView) findViewById(R.id.historyHumidityLowBattery)).setVisibility(View.VISIBLE);
												} else {
													((ImageView) findViewById(R.id.historyHumidityLowBattery)).setVisibility(View.INVISIBLE);
												}
												k++;
												break;
											} catch (Exception e) {
												// No data, the value is -9999.
												graphData[j] = -9999;
												k++;
												break;
											}
										case 2: // Barometric pressure.
											try {
												// Sea-level mode shifts each point by the same
												// offset as the headline figures, sea-level minus
												// live plus the point's pressure, and then converts
												// to mBarometricUnit.
												if (mIsSeaLevelPressure) {
													graphData[j] = Float.parseFloat(mUnitConversion
															.getConvertedPressure(
																	Double.parseDouble(historialWeatherData.getSeaLevelPressure())
																			- Double.parseDouble(historialWeatherData.getLive())
																			+ ((HistorialWeatherData.Points) lists.get(k)
																					.get("data")).getPressure(), mBarometricUnit));
												} else {
													graphData[j] = Float.parseFloat(mUnitConversion.getConvertedPressure(
															((HistorialWeatherData.Points) lists.get(k)
																	.get("data")).getPressure(), mBarometricUnit));
												}
												if (lowBattery) {
													((ImageView) findViewById(R.id.historyBarometricLowBattery)).setVisibility(View.VISIBLE);
												} else {
													((ImageView) findViewById(R.id.historyBarometricLowBattery)).setVisibility(View.INVISIBLE);
												}
												k++;
												break;
											} catch (Exception e) {
												// No data, the value is -9999.
												graphData[j] = -9999;
												k++;
												break;
											}
										case 3: // Rainfall.
											try {
												graphData[j] = Float.parseFloat(
														mUnitConversion.getConvertedRainRate(
															(((HistorialWeatherData.Points) lists.get(k).get("data")).getRainfall()), mRainfallUnit));
												if (lowBattery) {
													((ImageView) findViewById(R.id.historyRainfallLowBattery)).setVisibility(View.VISIBLE);
												} else {
													((ImageView) findViewById(R.id.historyRainfallLowBattery)).setVisibility(View.INVISIBLE);
												}
												k++;
												break;
											} catch (Exception e) {
												// No data, the value is -9999.
												graphData[j] = -9999;
												k++;
												break;
											}
										case 4: // Wind speed.
											try {
												graphData[j] = Float.parseFloat(mUnitConversion.getConvertedWindSpeed(
														((HistorialWindWeatherData.WindPoints) lists.get(k)
																.get("data")).getAverageSpeed(),
																mWindSpeedUnit));
												if (lowBattery) {
													((ImageView) findViewById(R.id.historyWindLowBattery)).setVisibility(View.VISIBLE);
												} else {
													((ImageView) findViewById(R.id.historyWindLowBattery)).setVisibility(View.INVISIBLE);
												}
												k++;
												break;
											} catch (Exception e) {
												// No data, the value is -9999.
												graphData[j] = -9999;
												k++;
												break;
											}
										case 5: // UV index.
											try {
												graphData[j] = Float.parseFloat(((HistorialWeatherData.Points) lists.get(k)
														.get("data")).getUvIndex());
												if (lowBattery) {
													((ImageView) findViewById(R.id.historyUVLowBattery)).setVisibility(View.VISIBLE);
												} else {
													((ImageView) findViewById(R.id.historyUVLowBattery)).setVisibility(View.INVISIBLE);
												}
												k++;
												break;
											} catch (Exception e) {
												// No data, the value is -9999.
												graphData[j] = -9999;
												k++;
												break;
											}
										}
									} else {
										// No data, the value is -9999.
										graphData[j] = -9999;
									}
								} catch (Exception e) {
									// No data, the value is -9999.
									graphData[j] = -9999;
								}
								// Every slot's time goes into the axis list whether filled or
								// empty, so it has exactly as many entries as the grid.
								timeListTemp.add(checkTime[j]);
							}
							// The X axis time list, including the no-data times.
							timeList = timeListTemp.toArray(new String[timeListTemp.size()]);
						}
					}
					break;
				}
			}

			// Set central layout.
			setCentralLayout();

			// Draw graph.
			if (timeList != null) {
				// drawGraph receives the values plus the same times as an array and as a list.
				drawGraph(graphData, timeList, timeListTemp);
			}
		} else {
			// The failure message may be null; Gson then returns null and the check skips the log.
			FailureMessage fm = mGson.fromJson(mFailureMessage, FailureMessage.class);
			if (fm != null && fm.getMessage() != null) {
					Utilities.getLog(sTag, "get Historial data with no station found: " + fm.getMessage());
			}
		}
	}

	/**
	 * Convert the weather data of the given type to the selected unit and split off the decimal part where needed.
	 *
	 * @param   weatherType  weatherType: 0--temperature, 1--humidity, 2--barometric, 3--rainfall,
	 *							4--windspeed, 5--UV index (Input)
	 */
	public void unitConvert(int weatherType) {
		switch (weatherType) {
		case UNIT_CONVERT_TEMPERATURE: // Temperature.
			// The converted text is split at its last dot, so "23.5" gives whole "23" and decimal
			// ".5"; text without a dot keeps its value and gets ".0", and "--" gives "--" with
			// ".-". Max and min below follow the same rule.
			if (!mTemperatureLive.equals("--")) {
				mTemperatureLive = mUnitConversion.getConvertedTemperature(Double.parseDouble(mTemperatureLive),
						mTemperatureUnit);
				if (mTemperatureLive.contains(".")) {
					mTemperatureLiveDec = mTemperatureLive.substring(mTemperatureLive.lastIndexOf("."));
					mTemperatureLive = mTemperatureLive.substring(0, mTemperatureLive.lastIndexOf("."));
				} else {
					mTemperatureLiveDec = ".0";
				}
			} else {
				mTemperatureLive = "--";
				mTemperatureLiveDec = ".-";
			}
			if (!mTemperatureMax.equals("--")) {
				mTemperatureMax = mUnitConversion.getConvertedTemperature(Double.parseDouble(mTemperatureMax),
						mTemperatureUnit);
				if (mTemperatureMax.contains(".")) {
					mTemperatureMaxDec = mTemperatureMax.substring(mTemperatureMax.lastIndexOf("."));
					mTemperatureMax = mTemperatureMax.substring(0, mTemperatureMax.lastIndexOf("."));
				} else {
					mTemperatureMaxDec = ".0";
				}
			} else {
				mTemperatureMax = "--";
				mTemperatureMaxDec = ".-";
			}
			if (!mTemperatureMin.equals("--")) {
				mTemperatureMin = mUnitConversion.getConvertedTemperature(Double.parseDouble(mTemperatureMin),
						mTemperatureUnit);
				if (mTemperatureMin.contains(".")) {
					mTemperatureMinDec = mTemperatureMin.substring(mTemperatureMin.lastIndexOf("."));
					mTemperatureMin = mTemperatureMin.substring(0, mTemperatureMin.lastIndexOf("."));
				} else {
					mTemperatureMinDec = ".0";
				}
			} else {
				mTemperatureMin = "--";
				mTemperatureMinDec = ".-";
			}
			break;
		case UNIT_CONVERT_HUMIDITY: // Humidity.
			// Humidity is only cut to its whole part, "55.7" becoming "55", and every Dec field
			// gets "%".
			if (!mHumidityLive.equals("--") && mHumidityLive.contains(".")) {
				mHumidityLive = mHumidityLive.substring(0, mHumidityLive.lastIndexOf("."));
			}
			if (!mHumidityMax.equals("--") && mHumidityMax.contains(".")) {
				mHumidityMax = mHumidityMax.substring(0, mHumidityMax.lastIndexOf("."));
			}
			if (!mHumidityMin.equals("--") && mHumidityMin.contains(".")) {
				mHumidityMin = mHumidityMin.substring(0, mHumidityMin.lastIndexOf("."));
			}
			mHumidityLiveDec = "%";
			mHumidityMaxDec = "%";
			mHumidityMinDec = "%";
			break;
		case UNIT_CONVERT_BAROMETRIC: // Barometric pressure.
			// Pressure, rain and wind values are converted when present and left as "--"
			// otherwise; none of them gets a decimal split.
			if (!mBarometricLive.equals("--")) {
				mBarometricLive = mUnitConversion.getConvertedPressure(Double.parseDouble(mBarometricLive),
						mBarometricUnit);
			}
			if (!mBarometricMax.equals("--")) {
				mBarometricMax = mUnitConversion.getConvertedPressure(Double.parseDouble(mBarometricMax),
						mBarometricUnit);
			}
			if (!mBarometricMin.equals("--")) {
				mBarometricMin = mUnitConversion.getConvertedPressure(Double.parseDouble(mBarometricMin),
						mBarometricUnit);
			}
			break;
		case UNIT_CONVERT_RAINFALL: // Rainfall.
			if (!mRainfallLive.equals("--")) {
				mRainfallLive = mUnitConversion.getConvertedRainRate(Double.parseDouble(mRainfallLive),
						mRainfallUnit);
			}
			if (!mRainfallMax.equals("--")) {
				mRainfallMax = mUnitConversion.getConvertedRainRate(Double.parseDouble(mRainfallMax),
						mRainfallUnit);
			}
			break;
		case UNIT_CONVERT_WINDSPEED: // Wind speed.
			if (!mWindSpeedLive.equals("--")) {
				mWindSpeedLive = mUnitConversion.getConvertedWindSpeed(Double.parseDouble(mWindSpeedLive),
						mWindSpeedUnit);
			}
			if (!mWindSpeedMax.equals("--")) {
				mWindSpeedMax = mUnitConversion.getConvertedWindSpeed(Double.parseDouble(mWindSpeedMax),
						mWindSpeedUnit);
			}
			if (!mWindSpeedMin.equals("--")) {
				mWindSpeedMin = mUnitConversion.getConvertedWindSpeed(Double.parseDouble(mWindSpeedMin),
						mWindSpeedUnit);
			}
			if (!mWindSpeedGust.equals("--")) {
				mWindSpeedGust = mUnitConversion.getConvertedWindSpeed(Double.parseDouble(mWindSpeedGust),
						mWindSpeedUnit);
			}
			break;
		case UNIT_CONVERT_UV: // UV index.
			// Only the UV max is cut to its whole part; the live UV value is left as received.
			if (!mUltravioletMax.equals("--") && mUltravioletMax.contains(".")) {
				mUltravioletMax = mUltravioletMax.substring(0, mUltravioletMax.lastIndexOf("."));
			}
			break;
		}
	}

    /**
     * Looks up the views for the page named by mViewFlipperName, chooses the self or friend station
     * layout, and installs the click listeners. It must run after the content view containing
     * these ids is set, or findViewById returns null and the first dereference throws. The alert
     * widgets (email text, on/off image, threshold fields) are not looked up here, so they must be
     * assigned before any listener fires. Calling this again replaces the listeners on the same
     * views, because setOnClickListener keeps only one listener per view.
     */
    public void setCentralLayout() {

        // Scans the saved mac addresses; a match marks the station as the user's own, which
        // selects the self-station period buttons on every page.
        for (int i = 0; i < mStationList.length; i++) {
            if (mStationList[i].equals(mSelectedMacAddress)) {
                mSelfStation = true;
            }
        }

        /** Temperature */
        if (mViewFlipperName.equals("temperature")) {
            // Each block below runs only for the page named by mViewFlipperName, so one call
            // installs listeners on one page.
            if (mSelfStation) {
                mTwentyFourHoursBar = (ImageView) findViewById(R.id.temperatureTwentyFourHoursBar);
                mSevenDaysBar = (ImageView) findViewById(R.id.temperatureSevenDaysBar);
            } else {
                // A friend station hides the self layout and uses the friend period buttons
                // instead.
                mSelfStationTemperatureLinearLayout = (LinearLayout) findViewById(R.id.selfStationTemperatureLinearLayout);
                mFriendStationTemperatureLinearLayout = (LinearLayout) findViewById(R.id.friendStationTemperatureLinearLayout);
                mSelfStationTemperatureLinearLayout.setVisibility(View.INVISIBLE);
                mFriendStationTemperatureLinearLayout.setVisibility(View.VISIBLE);
                mTwentyFourHoursBar = (ImageView) findViewById(R.id.friendTemperatureTwentyFourHoursBar);
                mSevenDaysBar = (ImageView) findViewById(R.id.friendTemperatureSevenDaysBar);
            }
            // The settings button is looked up for both kinds of station.
            mSettingBar = (ImageView) findViewById(R.id.temperatureSettingBar);

            mTemperatureGraphLayout = (RelativeLayout) findViewById(R.id.temmperatureGraphLayout);
            mTemperatureGraphBarImageView = (ImageView) findViewById(R.id.temperatureGraphBarImageView);

            // The 24-hour button stores "@day" before requesting, so later calls to switchPage and
            // setHistorialData read the new period; it then hides the alert widgets and shows the
            // chart area that the reply fills.
            mTwentyFourHoursBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTemperaturePeriod = "@day";
                    getHistorialWeatherData(mTemperaturePeriod);
                    if (mSelfStation) {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours_o));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                        mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
                    } else {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_24hours_o));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_7days));

                    }
                    mTemperatureGraphLayout.removeAllViews();
                    mTemperatureGraphBarImageView.setVisibility(View.VISIBLE);
                    mTemperatureGraphLayout.setVisibility(View.VISIBLE);
                    mTemperatureEmailAlertTextView.setVisibility(View.INVISIBLE);
                    mTemperatureSettingsOnOffImageView.setVisibility(View.INVISIBLE);
                    mAlertWhenTemperatureTextView.setVisibility(View.INVISIBLE);
                    
                    mTemperatureHigherThanTextView.setVisibility(View.INVISIBLE);
                    mTemperatureHigherThanUnitTextView.setVisibility(View.INVISIBLE);
                    mTemperatureHigherThanEditText.setVisibility(View.INVISIBLE);
                    
                    mTemperatureLowerThanTextView.setVisibility(View.INVISIBLE);
                    mTemperatureLowerThanUnitTextView.setVisibility(View.INVISIBLE);
                    mTemperatureLowerThanEditText.setVisibility(View.INVISIBLE);
                }
            });
            // The 7-day button does the same with "@week", which makes drawGraph use date labels
            // and drop trailing empty slots.
            mSevenDaysBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTemperaturePeriod = "@week";
                    getHistorialWeatherData(mTemperaturePeriod);
                    if (mSelfStation) {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days_o));
                        mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
                    } else {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_24hours));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_7days_o));
                    }
                    mTemperatureGraphLayout.removeAllViews();
                    mTemperatureGraphBarImageView.setVisibility(View.VISIBLE);
                    mTemperatureGraphLayout.setVisibility(View.VISIBLE);
                    mTemperatureEmailAlertTextView.setVisibility(View.INVISIBLE);
                    mTemperatureSettingsOnOffImageView.setVisibility(View.INVISIBLE);
                    mAlertWhenTemperatureTextView.setVisibility(View.INVISIBLE);
                    
                    mTemperatureHigherThanTextView.setVisibility(View.INVISIBLE);
                    mTemperatureHigherThanUnitTextView.setVisibility(View.INVISIBLE);
                    mTemperatureHigherThanEditText.setVisibility(View.INVISIBLE);
                    
                    mTemperatureLowerThanTextView.setVisibility(View.INVISIBLE);
                    mTemperatureLowerThanUnitTextView.setVisibility(View.INVISIBLE);
                    mTemperatureLowerThanEditText.setVisibility(View.INVISIBLE);
                }
            });
            // The settings button requests the stored alert for this channel, whose reply fills
            // the limit fields, and swaps the chart for the alert widgets.
            mSettingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAlert(mViewFlipperName, mSensorChannels[0]);
                    mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                    mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                    mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings_o));
                    mTemperatureGraphLayout.removeAllViews();
                    mTemperatureGraphBarImageView.setVisibility(View.INVISIBLE);
                    mTemperatureGraphLayout.setVisibility(View.INVISIBLE);

                    // Limit unit labels follow the same rule as the figures: "C" shows Celsius and
                    // anything else Fahrenheit.
                    if (mTemperatureUnit.equals("C")) {
                        mTemperatureHigherThanUnitTextView.setText(mContext.getResources().getString(R.string.celsius));
                        mTemperatureLowerThanUnitTextView.setText(mContext.getResources().getString(R.string.celsius));
                    } else {
                        mTemperatureHigherThanUnitTextView.setText(mContext.getResources().getString(R.string.fahrenheit));
                        mTemperatureLowerThanUnitTextView.setText(mContext.getResources().getString(R.string.fahrenheit));
                    }
                    mTemperatureEmailAlertTextView.setVisibility(View.VISIBLE);
                    mTemperatureSettingsOnOffImageView.setVisibility(View.VISIBLE);
                    mAlertWhenTemperatureTextView.setVisibility(View.VISIBLE);
                    
                    mTemperatureHigherThanTextView.setVisibility(View.VISIBLE);
                    mTemperatureHigherThanUnitTextView.setVisibility(View.VISIBLE);
                    mTemperatureHigherThanEditText.setVisibility(View.VISIBLE);
                    
                    mTemperatureLowerThanTextView.setVisibility(View.VISIBLE);
                    mTemperatureLowerThanUnitTextView.setVisibility(View.VISIBLE);
                    mTemperatureLowerThanEditText.setVisibility(View.VISIBLE);
                }
            });
            mTemperatureSettingsOnOffImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Turning off clears both fields and asks the service to delete the alert;
                    // turning on only flips the flag and image, and nothing is sent until a limit
                    // is typed and Done is pressed.
                    if (mAlertSettingsModes[0]) {
                        mAlertSettingsModes[0] = false;
                        mTemperatureSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_off_button));
                        mTemperatureHigherThanEditText.setText("");
                        mTemperatureLowerThanEditText.setText("");
                        deleteAlert(mViewFlipperName, mSensorChannels[0]);
                    } else {
                        mAlertSettingsModes[0] = true;
                        mTemperatureSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_on_button));
                    }
                }
            });

        }

        /** Humidity */
        if (mViewFlipperName.equals("humidity")) {
            if (mSelfStation) {
                mTwentyFourHoursBar = (ImageView) findViewById(R.id.humidityTwentyFourHoursBar);
                mSevenDaysBar = (ImageView) findViewById(R.id.humiditySevenDaysBar);
            } else {

                mSelfStationHumidityLinearLayout = (LinearLayout) findViewById(R.id.selfStationHumidityLinearLayout);
                mFriendStationHumidityLinearLayout = (LinearLayout) findViewById(R.id.friendStationHumidityLinearLayout);
                mSelfStationHumidityLinearLayout.setVisibility(View.INVISIBLE);
                mFriendStationHumidityLinearLayout.setVisibility(View.VISIBLE);
                
                mTwentyFourHoursBar = (ImageView) findViewById(R.id.friendHumidityTwentyFourHoursBar);
                mSevenDaysBar = (ImageView) findViewById(R.id.friendHumiditySevenDaysBar);
            }
            mSettingBar = (ImageView) findViewById(R.id.humiditySettingBar);

            mHumidityGraphLayout = (RelativeLayout) findViewById(R.id.humidityGraphLayout);
            mHumidityGraphBarImageView = (ImageView) findViewById(R.id.humidityGraphBarImageView);

            mTwentyFourHoursBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHumidityPeriod = "@day";
                    getHistorialWeatherData(mHumidityPeriod);
                    if (mSelfStation) {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours_o));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                        mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
                    } else {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_24hours_o));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_7days));
                    }
                    mHumidityGraphLayout.removeAllViews();
                    mHumidityGraphBarImageView.setVisibility(View.VISIBLE);
                    mHumidityGraphLayout.setVisibility(View.VISIBLE);
                    mHumidityEmailAlertTextView.setVisibility(View.INVISIBLE);
                    mHumiditySettingsOnOffImageView.setVisibility(View.INVISIBLE);
                    mAlertWhenHumidityTextView.setVisibility(View.INVISIBLE);
                    
                    mHumidityHigherThanTextView.setVisibility(View.INVISIBLE);
                    mHumidityHigherThanUnitTextView.setVisibility(View.INVISIBLE);
                    mHumidityHigherThanEditText.setVisibility(View.INVISIBLE);
                    
                    mHumidityLowerThanTextView.setVisibility(View.INVISIBLE);
                    mHumidityLowerThanUnitTextView.setVisibility(View.INVISIBLE);
                    mHumidityLowerThanEditText.setVisibility(View.INVISIBLE);
                }
            });
            mSevenDaysBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHumidityPeriod = "@week";
                    getHistorialWeatherData(mHumidityPeriod);
                    if (mSelfStation) {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days_o));
                        mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
                    } else {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_24hours));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_7days_o));
                    }
                    mHumidityGraphLayout.removeAllViews();
                    mHumidityGraphBarImageView.setVisibility(View.VISIBLE);
                    mHumidityGraphLayout.setVisibility(View.VISIBLE);
                    mHumidityEmailAlertTextView.setVisibility(View.INVISIBLE);
                    mHumiditySettingsOnOffImageView.setVisibility(View.INVISIBLE);
                    mAlertWhenHumidityTextView.setVisibility(View.INVISIBLE);
                    mHumidityHigherThanTextView.setVisibility(View.INVISIBLE);
                    mHumidityHigherThanUnitTextView.setVisibility(View.INVISIBLE);
                    mHumidityHigherThanEditText.setVisibility(View.INVISIBLE);
                    mHumidityLowerThanTextView.setVisibility(View.INVISIBLE);
                    mHumidityLowerThanUnitTextView.setVisibility(View.INVISIBLE);
                    mHumidityLowerThanEditText.setVisibility(View.INVISIBLE);
                }
            });
            mSettingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAlert(mViewFlipperName, mSensorChannels[1]);
                    mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                    mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                    mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings_o));
                    mHumidityGraphLayout.removeAllViews();
                    mHumidityGraphBarImageView.setVisibility(View.INVISIBLE);
                    mHumidityGraphLayout.setVisibility(View.INVISIBLE);
                    
                    // Humidity limits are always labelled "%".
                    mHumidityHigherThanUnitTextView.setText("%");
                    mHumidityLowerThanUnitTextView.setText("%");
                    mHumidityEmailAlertTextView.setVisibility(View.VISIBLE);
                    mHumiditySettingsOnOffImageView.setVisibility(View.VISIBLE);
                    mAlertWhenHumidityTextView.setVisibility(View.VISIBLE);
                    mHumidityHigherThanTextView.setVisibility(View.VISIBLE);
                    mHumidityHigherThanUnitTextView.setVisibility(View.VISIBLE);
                    mHumidityHigherThanEditText.setVisibility(View.VISIBLE);
                    mHumidityLowerThanTextView.setVisibility(View.VISIBLE);
                    mHumidityLowerThanUnitTextView.setVisibility(View.VISIBLE);
                    mHumidityLowerThanEditText.setVisibility(View.VISIBLE);
                }
            });
            mHumiditySettingsOnOffImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAlertSettingsModes[1]) {
                        mAlertSettingsModes[1] = false;
                        mHumiditySettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_off_button));
                        mHumidityHigherThanEditText.setText("");
                        mHumidityLowerThanEditText.setText("");
                        deleteAlert(mViewFlipperName, mSensorChannels[1]);
                    } else {
                        mAlertSettingsModes[1] = true;
                        mHumiditySettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_on_button));
                    }
                }
            });
        }
        /** Barometric Pressure */
        if (mViewFlipperName.equals("pressure")) {
            // Pressure always uses the friend layout and friend period buttons whatever
            // mSelfStation holds, and it looks up no settings button.
            mSelfStationBarometricLinearLayout = (LinearLayout) findViewById(R.id.selfStationBarometricLinearLayout);
            mFriendStationBarometricLinearLayout = (LinearLayout) findViewById(R.id.friendStationBarometricLinearLayout);
            mSelfStationBarometricLinearLayout.setVisibility(View.INVISIBLE);
            mFriendStationBarometricLinearLayout.setVisibility(View.VISIBLE);
            mTwentyFourHoursBar = (ImageView) findViewById(R.id.friendBarometricTwentyFourHoursBar);
            mSevenDaysBar = (ImageView) findViewById(R.id.friendBarometricSevenDaysBar);

            mBarometricGraphLayout = (RelativeLayout) findViewById(R.id.barometricGraphLayout);
            mBarometricGraphBarImageView = (ImageView) findViewById(R.id.barometricGraphBarImageView);

            mTwentyFourHoursBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBarometricPeriod = "@day";
                    getHistorialWeatherData(mBarometricPeriod);
                    mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_24hours_o));
                    mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_7days));
                    mBarometricGraphLayout.removeAllViews();
                    mBarometricGraphBarImageView.setVisibility(View.VISIBLE);
                    mBarometricGraphLayout.setVisibility(View.VISIBLE);
                    mBarometricEmailAlertTextView.setVisibility(View.INVISIBLE);
                    mBarometricSettingsOnOffImageView.setVisibility(View.INVISIBLE);

                }
            });
            mSevenDaysBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBarometricPeriod = "@week";
                    getHistorialWeatherData(mBarometricPeriod);
                    mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_24hours));
                    mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_7days_o));
                    mBarometricGraphLayout.removeAllViews();
                    mBarometricGraphBarImageView.setVisibility(View.VISIBLE);
                    mBarometricGraphLayout.setVisibility(View.VISIBLE);
                    mBarometricEmailAlertTextView.setVisibility(View.INVISIBLE);
                    mBarometricSettingsOnOffImageView.setVisibility(View.INVISIBLE);
                }
            });
            // Unlike the other pages, turning pressure on sends an alert at once with fixed high
            // "1" and low "-1", since this page has no limit fields.
            mBarometricSettingsOnOffImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAlertSettingsModes[2]) {
                        mAlertSettingsModes[2] = false;
                        mBarometricSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_off_button));
                        deleteAlert(mViewFlipperName, mSensorChannels[2]);
                    } else {
                        mAlertSettingsModes[2] = true;
                        mBarometricSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_on_button));
                        setAlert(mViewFlipperName, mSensorChannels[2], "1", "-1", "");
                    }
                }
            });
        }
        /** Rainfall */
        if (mViewFlipperName.equals("rain")) {
            if (mSelfStation) {
                mTwentyFourHoursBar = (ImageView) findViewById(R.id.rainfallTwentyFourHoursBar);
                mSevenDaysBar = (ImageView) findViewById(R.id.rainfallSevenDaysBar);
            } else {
                mSelfStationRainfallLinearLayout = (LinearLayout) findViewById(R.id.selfStationRainfallLinearLayout);
                mFriendStationRainfallLinearLayout = (LinearLayout) findViewById(R.id.friendStationRainfallLinearLayout);
                mSelfStationRainfallLinearLayout.setVisibility(View.INVISIBLE);
                mFriendStationRainfallLinearLayout.setVisibility(View.VISIBLE);
                
                mTwentyFourHoursBar = (ImageView) findViewById(R.id.friendRainfallTwentyFourHoursBar);
                mSevenDaysBar = (ImageView) findViewById(R.id.friendRainfallSevenDaysBar);
            }
            mSettingBar = (ImageView) findViewById(R.id.rainfallSettingBar);

            mRainfallGraphLayout = (RelativeLayout) findViewById(R.id.rainfallGraphLayout);
            mRainfallGraphBarImageView = (ImageView) findViewById(R.id.rainfallGraphBarImageView);

            mTwentyFourHoursBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRainfallPeriod = "@day";
                    getHistorialWeatherData(mRainfallPeriod);
                    if (mSelfStation) {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours_o));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                        mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
                    } else {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_24hours_o));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_7days));
                    }
                    mRainfallGraphLayout.removeAllViews();
                    mRainfallGraphBarImageView.setVisibility(View.VISIBLE);
                    mRainfallGraphLayout.setVisibility(View.VISIBLE);

                    mRainfallEmailAlertTextView.setVisibility(View.INVISIBLE);
                    mRainfallSettingsOnOffImageView.setVisibility(View.INVISIBLE);
                    mAlertWhenRainfallTextView.setVisibility(View.INVISIBLE);
                    mRainfallHigherThanTextView.setVisibility(View.INVISIBLE);
                    mRainfallHigherThanUnitTextView.setVisibility(View.INVISIBLE);
                    mRainfallHigherThanEditText.setVisibility(View.INVISIBLE);
                }
            });
            mSevenDaysBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRainfallPeriod = "@week";
                    getHistorialWeatherData(mRainfallPeriod);
                    if (mSelfStation) {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days_o));
                        mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
                    } else {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_24hours));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_7days_o));
                    }
                    mRainfallGraphLayout.removeAllViews();
                    mRainfallGraphBarImageView.setVisibility(View.VISIBLE);
                    mRainfallGraphLayout.setVisibility(View.VISIBLE);

                    mRainfallEmailAlertTextView.setVisibility(View.INVISIBLE);
                    mRainfallSettingsOnOffImageView.setVisibility(View.INVISIBLE);
                    mAlertWhenRainfallTextView.setVisibility(View.INVISIBLE);
                    mRainfallHigherThanTextView.setVisibility(View.INVISIBLE);
                    mRainfallHigherThanUnitTextView.setVisibility(View.INVISIBLE);
                    mRainfallHigherThanEditText.setVisibility(View.INVISIBLE);
                }
            });
            mSettingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAlert(mViewFlipperName, mSensorChannels[3]);
                    mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                    mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                    mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings_o));
                    mRainfallGraphLayout.removeAllViews();
                    mRainfallGraphBarImageView.setVisibility(View.INVISIBLE);
                    mRainfallGraphLayout.setVisibility(View.INVISIBLE);
                    // The rain limit label shows mRainfallUnit exactly as stored.
                    mRainfallHigherThanUnitTextView.setText(mRainfallUnit);
                    mRainfallEmailAlertTextView.setVisibility(View.VISIBLE);
                    mRainfallSettingsOnOffImageView.setVisibility(View.VISIBLE);
                    mAlertWhenRainfallTextView.setVisibility(View.VISIBLE);
                    mRainfallHigherThanTextView.setVisibility(View.VISIBLE);
                    mRainfallHigherThanUnitTextView.setVisibility(View.VISIBLE);
                    mRainfallHigherThanEditText.setVisibility(View.VISIBLE);
                }
            });
            mRainfallSettingsOnOffImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAlertSettingsModes[3]) {
                        mAlertSettingsModes[3] = false;
                        mRainfallSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_off_button));
                        mRainfallHigherThanEditText.setText("");
                        deleteAlert(mViewFlipperName, mSensorChannels[3]);
                    } else {
                        mAlertSettingsModes[3] = true;
                        mRainfallSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_on_button));
                    }
                }
            });
        }
        /** Wind Speed */
        if (mViewFlipperName.equals("wind")) {
            if (mSelfStation) {
                mTwentyFourHoursBar = (ImageView) findViewById(R.id.windSpeedTwentyFourHoursBar);
                mSevenDaysBar = (ImageView) findViewById(R.id.windSpeedSevenDaysBar);
            } else {
                mSelfStationWindLinearLayout = (LinearLayout) findViewById(R.id.selfStationWindLinearLayout);
                mFriendStationWindLinearLayout = (LinearLayout) findViewById(R.id.friendStationWindLinearLayout);
                mSelfStationWindLinearLayout.setVisibility(View.INVISIBLE);
                mFriendStationWindLinearLayout.setVisibility(View.VISIBLE);
                
                mTwentyFourHoursBar = (ImageView) findViewById(R.id.friendWindTwentyFourHoursBar);
                mSevenDaysBar = (ImageView) findViewById(R.id.friendWindSevenDaysBar);
            }
            mSettingBar = (ImageView) findViewById(R.id.windSpeedSettingBar);

            mWindSpeedGraphLayout = (RelativeLayout) findViewById(R.id.windSpeedGraphLayout);
            mWindSpeedGraphBarImageView = (ImageView) findViewById(R.id.windSpeedGraphBarImageView);

            mTwentyFourHoursBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindSpeedPeriod = "@day";
                    getHistorialWeatherData(mWindSpeedPeriod);
                    if (mSelfStation) {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours_o));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                        mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
                    } else {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_24hours_o));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_7days));
                    }
                    mWindSpeedGraphLayout.removeAllViews();
                    mWindSpeedGraphBarImageView.setVisibility(View.VISIBLE);
                    mWindSpeedGraphLayout.setVisibility(View.VISIBLE);

                    mWindSpeedEmailAlertTextView.setVisibility(View.INVISIBLE);
                    mWindSpeedSettingsOnOffImageView.setVisibility(View.INVISIBLE);
                    mAlertWhenWindSpeedTextView.setVisibility(View.INVISIBLE);
                    mWindSpeedHigherThanTextView.setVisibility(View.INVISIBLE);
                    mWindSpeedHigherThanUnitTextView.setVisibility(View.INVISIBLE);
                    mWindSpeedHigherThanEditText.setVisibility(View.INVISIBLE);
                }
            });
            mSevenDaysBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindSpeedPeriod = "@week";
                    getHistorialWeatherData(mWindSpeedPeriod);
                    if (mSelfStation) {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days_o));
                        mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
                    } else {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_24hours));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_7days_o));
                    }
                    mWindSpeedGraphLayout.removeAllViews();
                    mWindSpeedGraphBarImageView.setVisibility(View.VISIBLE);
                    mWindSpeedGraphLayout.setVisibility(View.VISIBLE);

                    mWindSpeedEmailAlertTextView.setVisibility(View.INVISIBLE);
                    mWindSpeedSettingsOnOffImageView.setVisibility(View.INVISIBLE);
                    mAlertWhenWindSpeedTextView.setVisibility(View.INVISIBLE);
                    mWindSpeedHigherThanTextView.setVisibility(View.INVISIBLE);
                    mWindSpeedHigherThanUnitTextView.setVisibility(View.INVISIBLE);
                    mWindSpeedHigherThanEditText.setVisibility(View.INVISIBLE);
                }
            });
            mSettingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAlert(mViewFlipperName, mSensorChannels[4]);
                    mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                    mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                    mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings_o));
                    mWindSpeedGraphLayout.removeAllViews();
                    mWindSpeedGraphBarImageView.setVisibility(View.INVISIBLE);
                    mWindSpeedGraphLayout.setVisibility(View.INVISIBLE);

                    // The wind limit label shows mWindSpeedUnit exactly as stored.
                    mWindSpeedHigherThanUnitTextView.setText(mWindSpeedUnit);
                    mWindSpeedEmailAlertTextView.setVisibility(View.VISIBLE);
                    mWindSpeedSettingsOnOffImageView.setVisibility(View.VISIBLE);
                    mAlertWhenWindSpeedTextView.setVisibility(View.VISIBLE);
                    mWindSpeedHigherThanTextView.setVisibility(View.VISIBLE);
                    mWindSpeedHigherThanUnitTextView.setVisibility(View.VISIBLE);
                    mWindSpeedHigherThanEditText.setVisibility(View.VISIBLE);
                }
            });
            mWindSpeedSettingsOnOffImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAlertSettingsModes[4]) {
                        mAlertSettingsModes[4] = false;
                        mWindSpeedSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_off_button));
                        mWindSpeedHigherThanEditText.setText("");
                        deleteAlert(mViewFlipperName, mSensorChannels[4]);
                    } else {
                        mAlertSettingsModes[4] = true;
                        mWindSpeedSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_on_button));
                    }
                }
            });
        }
        /** UV Index */
        if (mViewFlipperName.equals("uv")) {
            if (mSelfStation) {
                mTwentyFourHoursBar = (ImageView) findViewById(R.id.ultravioletTwentyFourHoursBar);
                mSevenDaysBar = (ImageView) findViewById(R.id.ultravioletSevenDaysBar);
            } else {
                mSelfStationUltravioletLinearLayout = (LinearLayout) findViewById(R.id.selfStationUltravioletLinearLayout);
                mFriendStationUltravioletLinearLayout = (LinearLayout) findViewById(R.id.friendStationUltravioletLinearLayout);
                mSelfStationUltravioletLinearLayout.setVisibility(View.INVISIBLE);
                mFriendStationUltravioletLinearLayout.setVisibility(View.VISIBLE);
                
                mTwentyFourHoursBar = (ImageView) findViewById(R.id.friendUltravioletTwentyFourHoursBar);
                mSevenDaysBar = (ImageView) findViewById(R.id.friendUltravioletSevenDaysBar);
            }
            mSettingBar = (ImageView) findViewById(R.id.ultravioletSettingBar);

            mUltravioletGraphLayout = (RelativeLayout) findViewById(R.id.ultravioletGraphLayout);
            mUltravioletGraphBarImageView = (ImageView) findViewById(R.id.ultravioletGraphBarImageView);

            mTwentyFourHoursBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUvPeriod = "@day";
                    getHistorialWeatherData(mUvPeriod);
                    if (mSelfStation) {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours_o));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                        mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
                    } else {
                        // The UV page uses the short 24-hour and 7-day drawables for friend
                        // stations as well as for self stations.
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours_o));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                    }
                    mUltravioletGraphLayout.removeAllViews();
                    mUltravioletGraphBarImageView.setVisibility(View.VISIBLE);
                    mUltravioletGraphLayout.setVisibility(View.VISIBLE);

                    mUltravioletEmailAlertTextView.setVisibility(View.INVISIBLE);
                    mUltravioletSettingsOnOffImageView.setVisibility(View.INVISIBLE);
                    mAlertWhenUltravioletTextView.setVisibility(View.INVISIBLE);
                    mUltravioletHigherThanTextView.setVisibility(View.INVISIBLE);
                    mUltravioletHigherThanEditText.setVisibility(View.INVISIBLE);
                }
            });
            mSevenDaysBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUvPeriod = "@week";
                    getHistorialWeatherData(mUvPeriod);
                    if (mSelfStation) {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days_o));
                        mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
                    } else {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days_o));
                    }
                    mUltravioletGraphLayout.removeAllViews();
                    mUltravioletGraphBarImageView.setVisibility(View.VISIBLE);
                    mUltravioletGraphLayout.setVisibility(View.VISIBLE);

                    mUltravioletEmailAlertTextView.setVisibility(View.INVISIBLE);
                    mUltravioletSettingsOnOffImageView.setVisibility(View.INVISIBLE);
                    mAlertWhenUltravioletTextView.setVisibility(View.INVISIBLE);
                    mUltravioletHigherThanTextView.setVisibility(View.INVISIBLE);
                    mUltravioletHigherThanEditText.setVisibility(View.INVISIBLE);
                }
            });
            mSettingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAlert(mViewFlipperName, mSensorChannels[5]);
                    mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                    mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                    mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings_o));
                    mUltravioletGraphLayout.removeAllViews();
                    mUltravioletGraphBarImageView.setVisibility(View.INVISIBLE);
                    mUltravioletGraphLayout.setVisibility(View.INVISIBLE);

                    mUltravioletEmailAlertTextView.setVisibility(View.VISIBLE);
                    mUltravioletSettingsOnOffImageView.setVisibility(View.VISIBLE);
                    mAlertWhenUltravioletTextView.setVisibility(View.VISIBLE);
                    mUltravioletHigherThanTextView.setVisibility(View.VISIBLE);
                    mUltravioletHigherThanEditText.setVisibility(View.VISIBLE);
                }
            });
            mUltravioletSettingsOnOffImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAlertSettingsModes[5]) {
                        mAlertSettingsModes[5] = false;
                        mUltravioletSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_off_button));
                        mUltravioletHigherThanEditText.setText("");
                        deleteAlert(mViewFlipperName, mSensorChannels[5]);
                    } else {
                        mAlertSettingsModes[5] = true;
                        mUltravioletSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_on_button));
                    }
                }
            });
        }
    }

    /**
     * Draws the current page's chart into its graph layout. Day charts use every value with
     * "HH:mm" labels; week charts drop trailing -9999 slots and use "dd/MM" labels.
     */
    public void drawGraph(float[] graphValues, String[] eventTime,
            List<String> eventTimeList) {
        String[] horlabels;
        String[] verlabels;
        List<String> horlabelsList = new ArrayList<String>();
        float[] values;
        horlabelsList.clear();

        RelativeLayout[] graphLayout = {mTemperatureGraphLayout,
                mHumidityGraphLayout, mBarometricGraphLayout,
                mRainfallGraphLayout, mWindSpeedGraphLayout,
                mUltravioletGraphLayout };

        String[] period = { mTemperaturePeriod, mHumidityPeriod,
                mBarometricPeriod, mRainfallPeriod, mWindSpeedPeriod, mUvPeriod };

        int graphMaxY, graphMinY, diff;
        for (int k = 0; k < mViewFlipperNames.length; k++) {
            // mViewFlipperNames, period and graphLayout share one index order (temperature, humidity,
            // pressure, rain, wind, uv), so reordering one array means reordering all three.
            // mViewFlipperName must be non-null here.
            if (mViewFlipperName.equals(mViewFlipperNames[k])
                    && (period[k].equals("@day"))) {
                values = graphValues;
                // The axis runs from the ceiling of the largest value to the floor of the smallest
                // real value, skipping -9999 for the minimum; values 11.2, 22.6 and -9999 give 23
                // and 11.
                graphMaxY = getGraphMaxY(values);
                graphMinY = getGraphMinY(values);
                // diff is a quarter of the range by integer division, so 23 minus 11 gives 12 and
                // diff 3.
                diff = (graphMaxY - graphMinY) / 4;

                Log.v("diff", diff + "");

                // Small ranges get one label per unit: a range of 0 or 1 gives two labels, 2 gives
                // three, 3 gives four. Wider ranges get five labels stepping by diff, such as 23,
                // 20, 17, 14, 11; from 0 to 10 the labels are 10, 8, 6, 4, 0.
                if (graphMaxY - graphMinY <= 1) {
                    verlabels = new String[] { String.valueOf(graphMinY + 1),
                            String.valueOf(graphMinY) };
                } else if ((graphMaxY - graphMinY > 1)
                        && (graphMaxY - graphMinY <= 2)) {
                    verlabels = new String[] { String.valueOf(graphMinY + 2),
                            String.valueOf(graphMinY + 1),
                            String.valueOf(graphMinY) };
                } else if ((graphMaxY - graphMinY > 1)
                        && (graphMaxY - graphMinY <= 3)) {
                    verlabels = new String[] { String.valueOf(graphMinY + 3),
                            String.valueOf(graphMinY + 2),
                            String.valueOf(graphMinY + 1),
                            String.valueOf(graphMinY) };
                } else {
                    verlabels = new String[] { String.valueOf(graphMaxY),
                            String.valueOf(graphMaxY - diff),
                            String.valueOf(graphMaxY - diff * 2),
                            String.valueOf(graphMaxY - diff * 3),
                            String.valueOf(graphMinY) };
                }

                // Each slot's time becomes an "HH:mm" label, one label per value.
                if (eventTimeList.size() > 0) {
                    for (int i = 0; i < eventTimeList.size(); i++) {
                        horlabelsList.add(getTime(eventTime[i]));
                    }
                }

                horlabels = horlabelsList.toArray(new String[horlabelsList
                        .size()]);

                graphLayout[mSensorIndex].removeAllViews();

                graphLayout[mSensorIndex].invalidate();

                // The day chart passes "hours" where the week chart passes "days", along with the
                // axis range and the full time array.
                mGraphView = new GraphView(mContext, values, "", horlabels,
                        verlabels, GraphView.LINE, "hours", graphMaxY,
                        graphMinY, eventTime);
                graphLayout[k].addView(mGraphView);

            } else if (mViewFlipperName.equals(mViewFlipperNames[k])
                    && period[k].equals("@week")) {
                // Only values up to the last real slot are kept, so 169 slots ending in 10 empty
                // ones keep 159; the axis range still comes from all 169.
                int availableValue = checkAvailableValue(graphValues);
                float[] availableValues = new float[availableValue];
                String[] availableEventTime = new String[availableValue];

                for (int i = 0; i < availableValue; i++) {
                    availableValues[i] = graphValues[i];
                    availableEventTime[i] = eventTime[i];
                }

                graphMaxY = getGraphMaxY(graphValues);
                graphMinY = getGraphMinY(graphValues);
                diff = (graphMaxY - graphMinY) / 4;

                Log.v("diff", diff + "");

                if (graphMaxY - graphMinY <= 1) {
                    verlabels = new String[] { String.valueOf(graphMinY + 1),
                            String.valueOf(graphMinY) };
                } else if ((graphMaxY - graphMinY > 1)
                        && (graphMaxY - graphMinY <= 2)) {
                    verlabels = new String[] { String.valueOf(graphMinY + 2),
                            String.valueOf(graphMinY + 1),
                            String.valueOf(graphMinY) };
                } else if ((graphMaxY - graphMinY > 1)
                        && (graphMaxY - graphMinY <= 3)) {
                    verlabels = new String[] { String.valueOf(graphMinY + 3),
                            String.valueOf(graphMinY + 2),
                            String.valueOf(graphMinY + 1),
                            String.valueOf(graphMinY) };
                } else {
                    verlabels = new String[] { String.valueOf(graphMaxY),
                            String.valueOf(graphMaxY - diff),
                            String.valueOf(graphMaxY - diff * 2),
                            String.valueOf(graphMaxY - diff * 3),
                            String.valueOf(graphMinY) };
                }

                // Week labels are "dd/MM", one per kept slot.
                for (int i = 0; i < availableEventTime.length; i++) {
                    horlabelsList.add(getDate(availableEventTime[i]));
                }

                horlabels = horlabelsList.toArray(new String[horlabelsList
                        .size()]);

                graphLayout[k].removeAllViews();
                mGraphView = new GraphView(mContext, availableValues, "",
                        horlabels, verlabels, GraphView.LINE, "days",
                        graphMaxY, graphMinY, availableEventTime);
                graphLayout[k].addView(mGraphView);
            }
        }
    }

    // counts trailing empty (-9999) values and returns the number of usable ones
    private int checkAvailableValue(float[] values) {
        // Counts -9999 slots from the end and stops at the first real value, so gaps in the middle
        // are kept. The count is taken from 169, the week grid's size and the only length passed
        // in; all 169 empty gives 0.
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[(values.length - 1) - i] == -9999.0F) {
                count++;
            } else {
                return (169 - count);
            }
        }
        return (169 - count);
    }

    public int getGraphMaxY(float[] values) {
        int arrayLength = values.length;
        // Starting at -Integer.MAX_VALUE, any value wins, -9999 included, so an array with no real
        // values gives -9999.
        float temp = -Integer.MAX_VALUE;
        for (int i = 0; i < arrayLength; i++) {
            if (values[i] > temp) {
                temp = values[i];
            }
        }
        return (int) Math.ceil(temp);
    }

    public int getGraphMinY(float[] values) {
        int arrayLength = values.length;
        // Empty slots are skipped; with no real value the start value is never replaced.
        float temp = Integer.MAX_VALUE;
        for (int i = 0; i < arrayLength; i++) {
            if (values[i] != -9999.0F) {
                if (values[i] < temp) {
                    temp = values[i];
                }
            }
        }
        return (int) Math.floor(temp);
    }

    public String getTime(String eventTime) {
        String newEventTime = "";

        try {
            // Takes the five characters after the first space, so a time part of "13:45:00" gives
            // "13:45"; text too short to cut throws, which is logged, and "" is returned.
            newEventTime = eventTime.substring(eventTime.indexOf(" ") + 1,
                    eventTime.indexOf(" ") + 6); // just need time, need to
            // remove date
        } catch (Exception e) {
            Log.e(sTag, e.toString());
        }

        return newEventTime;
    }

    public String getDate(String eventTime) {
        String newEventTime = "";

        try {
            // Characters 5 to 9 of a "yyyy-MM-dd" text are "MM-dd", which is then reordered to
            // "dd/MM"; shorter text throws, is logged, and "" is returned.
            newEventTime = eventTime.substring(5, 10); // just need date
            newEventTime = newEventTime.substring(3, 5) + "/"
                    + newEventTime.substring(0, 2);
        } catch (Exception e) {
            Log.e(sTag, e.toString());
        }

        return newEventTime;
    }

    public void setAlert(String type, String channel, String high, String low,
            String unit) {
        // The service reads a non-empty limit as a number; a lone "-" or "." is none.
        try {
            // An empty limit is checked as "0", so blanks pass: high "30" with low "" is sent as
            // typed, while high "abc" shows the request-incomplete alert and sends nothing.
            Float.parseFloat(high.length() > 0 ? high : "0");
            Float.parseFloat(low.length() > 0 ? low : "0");
        } catch (NumberFormatException e) {
            Utilities.showAlert(getString(R.string.request_incomplete), this);
            return;
        }
        // The limits are sent as typed, in the display unit, with the unit name alongside.
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.setPackage(getPackageName());
        intent.putExtra("ACTION_ID", IntentMessager.ACTION_SET_ALERT);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        intent.putExtra("VALUE_WEATHER_TYPE", type);
        intent.putExtra("VALUE_HISTORIAL_CHANNEL", channel);
        intent.putExtra("VALUE_UNIT", unit);
        intent.putExtra("VALUE_ALERT_SETTINGS_HIGH", high);
        intent.putExtra("VALUE_ALERT_SETTINGS_LOW", low);
        sendBroadcast(intent);
    }

    public void getAlert(String type, String channel) {
        // Asks for the stored alert of one sensor channel; the reply fills the fields of whichever
        // sensor mSensorIndex names when it arrives.
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.setPackage(getPackageName());
        intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_ALERT);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        intent.putExtra("VALUE_WEATHER_TYPE", type);
        intent.putExtra("VALUE_HISTORIAL_CHANNEL", channel);
        sendBroadcast(intent);
    }

    public void deleteAlert(String type, String channel) {
        // The receiver only logs the reply to this request.
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.setPackage(getPackageName());
        intent.putExtra("ACTION_ID", IntentMessager.ACTION_DELETE_ALERT);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        intent.putExtra("VALUE_WEATHER_TYPE", type);
        intent.putExtra("VALUE_HISTORIAL_CHANNEL", channel);
        sendBroadcast(intent);
    }

    public void setForecastImage(int forecast) {
        int resourceId;
        // Index order is 0 partly cloudy, 1 sunny, 2 cloudy, 3 rainy, 4 snowy and 5 the default;
        // anything outside 0 to 5, such as -1, falls back to the default.
        int[] forecasts = { R.drawable.bg_forecast_partly_cloudy,
                R.drawable.bg_forecast_sunny, R.drawable.bg_forecast_cloudy,
                R.drawable.bg_forecast_rainy, R.drawable.bg_forecast_snowy,
                R.drawable.default_background };

        if (forecast >= 0 && forecast < forecasts.length) {
            resourceId = forecasts[forecast];

        } else {
            resourceId = R.drawable.default_background;
        }

        // A saved custom background wins over the forecast whenever mDefaultBackground is
        // non-empty.
        if (mDefaultBackground != null && mDefaultBackground.length() != 0) {
            loadDefaultBackground();
        } else {
            mHistorialRelativeLayout.setBackgroundDrawable(mContext
                    .getResources().getDrawable(resourceId));
        }
    }

    public void loadDefaultBackground() {
        try {
            // Reads the app-private file "DefaultBackground" and sets it as the root background; a
            // missing file is logged and leaves the background unchanged.
            FileInputStream fis = openFileInput("DefaultBackground");
            Bitmap bitmapDefaultBackground = BitmapFactory.decodeStream(fis);
            mHistorialRelativeLayout.setBackgroundDrawable(new BitmapDrawable(
                    bitmapDefaultBackground));
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setTextFontStyle(Object object) {
        // Passes mPaddingTop as the top padding, with the other three paddings zero.
        Utilities.setDefaultFontStyle(object, 0, mPaddingTop, 0, 0, this);
    }

    private void setDigitFontStyle(Object object) {
        // Applies the "handel_1.ttf" font with the same top padding as setTextFontStyle.
        Utilities.setFontStyle(object, "handel_1.ttf", 0, mPaddingTop, 0, 0,
                this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the activity goes to the detector, and its result is returned
        // as the activity's own.
        return mGesturedetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        float ev1X, ev2X, xdistance, xvelocity;
        // e1 is the press that started the gesture and e2 the event that ended it, so their x
        // difference is the swipe's horizontal length.
        ev1X = e1.getX();
        ev2X = e2.getX();

        // distance of movements
        xdistance = Math.abs(ev1X - ev2X);

        // velocity of touch
        xvelocity = Math.abs(velocityX);

        // Both horizontal speed and distance must exceed 100, and vertical movement is ignored.
        // Right to left pages forward and left to right pages back, each only while that
        // direction's flag is set.
        if (xvelocity > SWIPE_MIN_VELOCITY && xdistance > SWIPE_MIN_DISTANCE) {
            if (ev1X > ev2X) {
                // swipe left
                if (mHasNextPage) {
                    switchPage(1); // next page
                }
            } else {
                // swipe right
                if (mHasPreviousPage) {
                    switchPage(0); // previous page
                }
            }
        }
        // Returning false reports the fling as not consumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
