package com.elmebex.anywhereweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.HistorialWeatherData;
import com.elmebex.anywhereweather.json.HistorialWindWeatherData;
import com.elmebex.anywhereweather.json.HistorySharePerferences;
import com.elmebex.anywhereweather.json.StationListSharePerferences;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that also acts as its own gesture listener, so it must supply every
 * GestureDetector.OnGestureListener callback.
 */
public class HistoryRootActivity extends Activity implements GestureDetector.OnGestureListener {

	/**
	 * The six sensor codes run 0 to 5 in the same order as the names in mViewFlipper: temperature,
	 * humidity, pressure, rain, wind, uv. Keep both in step if either is reordered or extended.
	 */
	private static final int UNIT_CONVERT_TEMPERATURE = 0;
	private static final int UNIT_CONVERT_HUMIDITY = 1;
	private static final int UNIT_CONVERT_BAROMETRIC = 2;
	private static final int UNIT_CONVERT_RAINFALL = 3;
	private static final int UNIT_CONVERT_WINDSPEED = 4;
	private static final int UNIT_CONVERT_UV = 5;

	private static String sTags = "Historial Data";
	private ImageView mSettingBar;
	private ImageView mTwentyFourHoursBar;
	private ImageView mSevenDaysBar;

	private ImageView mTemperatureSettingsOnOffImageView;
	private ImageView mHumiditySettingsOnOffImageView;
	private ImageView mBarometricSettingsOnOffImageView;
	ImageView mRainfallSettingsOnOffImageView;
	private ImageView mWindSpeedSettingsOnOffImageView;
	private ImageView mUltravioletSettingsOnOffImageView;

	private TextView mCurrentTemperatureTextView;
	private TextView mHighTemperatureTextView;
	private TextView mLowTemperatureTextView;
	private TextView mHistoryCurrentTemperatureUnitTextView;
	private TextView mHistoryHighTemperatureUnitTextView;
	private TextView mHistoryLowTemperatureUnitTextView;
	private TextView mCurrentTemperatureMinTextView;
	private TextView mHighTemperatureMinTextView;
	private TextView mLowTemperatureMinTextView;

	private TextView mCurrentHumidityTextView;
	private TextView mHighHumidityTextView;
	private TextView mLowHumidityTextView;
	private TextView mCurrentHumidityMinTextView;
	private TextView mHighHumidityMinTextView;
	private TextView mLowHumidityMinTextView;

	private TextView mCurrentBarometricTextView;
	private TextView mHighBarometricTextView;
	private TextView mLowBarometricTextView;
	private TextView mCurrentBarometricUnitTextView;
	private TextView mHighBarometricUnitTextView;
	private TextView mLowBarometricUnitTextView;

	private TextView mCurrentRainfallTextView;
	private TextView mHighRainfallTextView;
	private TextView mCurrentRainfallUnitTextView;
	private TextView mHighRainfallUnitTextView;

	private TextView mCurrentWindSpeedTextView;
	private TextView mHighWindSpeedTextView;
	private TextView mCurrentWindSpeedUnitTextView;
	private TextView mHighWindSpeedUnitTextView;
	private TextView mGustWindSpeedTextView;
	private TextView mGustWindSpeedUnitTextView;

	private TextView mCurrentUltravioletTextView;
	private TextView mHighUltravioletTextView;

	/**
	 * Stays null until a detector is built, so gesture handling must not run before that.
	 */
	private GestureDetector mGesturedetector = null;
	private Typeface mTypefaceEng;
	private RelativeLayout mHistorialRelativeLayout;
	private GraphView mGraphView;
	private String mStatus;
	private String mTemperatureMin;
	private String mHumidityMin;
	private String mBarometricMin;
	private String mTemperatureMax;
	private String mHumidityMax;
	private String mBarometricMax;
	private String mTemperatureLive;
	private String mHumidityLive;
	private String mBarometricLive;
	private String mDefaultBackground;
	private String mForecast;
	private String mRainfallMax;
	private String mWindSpeedMax;
	private String mWindSpeedMin;


	private String mStationName;
	private String mStationList[];
	private String mWindSpeedGust;
	private String mWindSpeedDirection;
	private String mRainfallLive;
	private String mWindSpeedLive;
	private String mUltravioletLive;
	private String mUltravioletMax;
	private String mMessage;

	private TextView mAlertWhenTemperatureTextView;
	private TextView mAlertWhenHumidityTextView;
	TextView mAlertWhenRainfallTextView;
	private TextView mAlertWhenWindSpeedTextView;
	private TextView mAlertWhenUltravioletTextView;

	private TextView mHumidityEmailAlertTextView;
	private TextView mHumidityHigherThanTextView;
	private TextView mHumidityHigherThanUnitTextView;
	private TextView mHumidityLowerThanTextView;
	private TextView mHumidityLowerThanUnitTextView;

	private EditText mHumidityHigherThanEditText;
	private EditText mHumidityLowerThanEditText;

	private TextView mBarometricEmailAlertTextView;

	private TextView mWindSpeedEmailAlertTextView;
	private TextView mWindSpeedHigherThanTextView;
	private TextView mWindSpeedHigherThanUnitTextView;

	private EditText mWindSpeedHigherThanEditText;

	TextView mRainfallEmailAlertTextView;
	TextView mRainfallHigherThanTextView;
	TextView mRainfallHigherThanUnitTextView;

	private TextView mUltravioletEmailAlertTextView;
	private TextView mUltravioletHigherThanTextView;

	private EditText mUltravioletHigherThanEditText;

	EditText mRainfallHigherThanEditText;
	private TextView mTemperatureEmailAlertTextView;
	private TextView mTemperatureHigherThanTextView;
	private TextView mTemperatureHigherThanUnitTextView;
	private TextView mTemperatureLowerThanTextView;
	private TextView mTemperatureLowerThanUnitTextView;

	private EditText mTemperatureHigherThanEditText;
	private EditText mTemperatureLowerThanEditText;

	private RelativeLayout mTemperatureGraphLayout;
	private RelativeLayout mHumidityGraphLayout;
	private RelativeLayout mBarometricGraphLayout;
	private RelativeLayout mRainfallGraphLayout;
	private RelativeLayout mWindSpeedGraphLayout;
	private RelativeLayout mUltravioletGraphLayout;

	private ImageView mTemperatureGraphBarImageView;
	private ImageView mHumidityGraphBarImageView;
	private ImageView mBarometricGraphBarImageView;
	private ImageView mRainfallGraphBarImageView;
	private ImageView mWindSpeedGraphBarImageView;
	private ImageView mUltravioletGraphBarImageView;

	private Context mContext;

	private BroadcastReceiver mBroadcastReceiver ;
	private ViewFlipper mHistoryViewFlipper;
	private ImageView mHistoryNextImageView;
	private ImageView mHistoryPrevImageView;
	private ImageView mHistoryRainfallImageView;
	private ImageView mHistoryTemperatureImageView;
	private ImageView mHistoryWindImageView;
	private ImageView mHistoryWindDirectionImageView;
	private ImageView mHistoryHumidityImageView;
	private ImageView mHistoryBarometricImageView;
	private ImageView mHistoryUltravioletImageView;




	/**
	 * Both page flags start false, meaning no page exists on either side until set otherwise.
	 */
	private boolean mHasPreviousPage = false;
	private boolean mHasNextPage = false;
	/**
	 * Created once per activity instance, together with the Gson and UnitConversion helpers below.
	 */
	private HistorySharePerferences mHistorySharePerferences = new HistorySharePerferences();
	private String sTag = "History";
	/**
	 * Each of these strings stays null until it is assigned.
	 */
	private String mGetChannelList = null;
	private String mGetHistorialWeatherData = null;
	private String mWeatherDataList = null;
	private String mGetAlertData = null;
	private String mFailureMessage = null;
	private String mDeleteAlert = null;
	private String mSetAlert = null;
	private String mAlertChannel;
	private Gson mGson = new Gson();
	private List<HistorialWeatherData.Points> mHistorialWeatherDataPoint;


	private List<HistorialWindWeatherData.WindPoints> mHistorialWindWeatherDataPoint;


	//list for channel
	private List<String> mTemperatureChannelList = new ArrayList<String>();
	/**
	 * Like mTemperatureChannelList above, each per-sensor channel list is created empty, so none
	 * starts as null.
	 */
	private List<String> mHumidityChannelList = new ArrayList<String>();
	private List<String> mBarometricChannelList = new ArrayList<String>();
	private List<String> mRainfallChannelList = new ArrayList<String>();
	private List<String> mWindSpeedChannelList = new ArrayList<String>();
	private List<String> mUvChannelList = new ArrayList<String>();


	//data related
	private String mTemperatureUnit = "";
	/**
	 * Like mTemperatureUnit above, these unit strings start empty rather than null.
	 */
	private String mBarometricUnit = "";
	private String mRainfallUnit = "";
	private String mWindSpeedUnit = "";
	private String mTemperatureMinDec;
	private String mTemperatureMaxDec;
	private String mTemperatureLiveDec;
	private String mHumidityMinDec;
	private String mHumidityMaxDec;
	private String mHumidityLiveDec;
	private boolean mIsSeaLevelPressure;


	private String mTemperaturePeriod = "@day";
	private String mHumidityPeriod = "@day";
	private String mBarometricPeriod = "@day";
	private String mRainfallPeriod = "@day";
	private String mWindSpeedPeriod = "@day";
	private String mUvPeriod = "@day";

	private boolean mTemperatureSettingMode, mHumiditySettingMode;
	boolean mBarometricSettingMode;
	private boolean mUltravioletSettingMode;
	private boolean mWindSpeedSettingMode;
	private boolean mRainfallSettingMode;

	/**
	 * One alert-settings flag per sensor type. There are six slots to match the codes 0 to 5
	 * above, and all start false.
	 */
	private boolean[] mAlertSettingsModes = new boolean[6];

	private UnitConversion mUnitConversion  = new UnitConversion();

	private String getViewFlipper;

	/**
	 * Six sensor names in the same order as the UNIT_CONVERT codes. A new sensor type needs an
	 * entry here, a code, and a larger size for the six-slot arrays.
	 */
	private String[] mViewFlipper = { "temperature", "humidity", "pressure",
			"rain", "wind", "uv" };

	/**
	 * One channel per sensor type, indexed like mViewFlipper. Each slot holds null until it is
	 * assigned.
	 */
	private String[] mSensorChannels = new String[6];

	/**
	 * Starts at 0, which is the first entry, "temperature".
	 */
	private int mSensorIndex = 0;

	private int mPaddingTop;

	private StationListSharePerferences mStationListSharePerferences = new StationListSharePerferences();
	/**
	 * Starts false until a station is marked as the user's own.
	 */
	private boolean mSelfStation = false;
	private String mSelectedMacAddress;
	/**
	 * The self-station and friend-station layouts come in matching pairs, one pair per sensor
	 * type.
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
	private TextView mChannelTextView;
	private TextView mSensorTypeTextView;

	/**
	 * Fling thresholds, both 100. These fields are package-visible and not final, so other code in
	 * the package can change them.
	 */
	int SWIPE_MIN_VELOCITY = 100;
	int SWIPE_MIN_DISTANCE = 100;






}
