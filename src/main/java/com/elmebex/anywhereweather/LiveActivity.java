/*
 * Shows the live readings of one weather station chosen on an earlier screen, as two screen-wide
 * pages in a horizontal scroll view: readings and forecast on the first, a map marker for the
 * station on the second. All data exchange with the weather service goes through broadcasts.
 * onStart sends a channel-list request, and its reply disables history taps for empty sensor
 * groups, loads the stored channel choice and unit preferences, then sends a weather-data request.
 * The weather reply is parsed into string fields, converted to the chosen units by unitConvert and
 * written to the views by setLiveData. Tapping a reading opens HistoryRootActivity for that sensor
 * group.
 */
package com.elmebex.anywhereweather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.ChannelList;
import com.elmebex.anywhereweather.json.HistorySharePerferences;
import com.elmebex.anywhereweather.json.WeatherData;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LiveActivity extends FragmentActivity
{
    private RelativeLayout              mLiveRelativeLayout;
    private RelativeLayout              mLeftRelativeLayout;
    private RelativeLayout              mRightRelativeLayout;
    private RelativeLayout              mMapRelativeLayout;
    private TextView                    mTemperatureMinTextView;
    private TextView                    mHumidityMinTextView;
    private TextView                    mLocationTextView;
    private TextView                    mDateTextView;
    private TextView                    mStationNameTextView;
    private TextView                    mForecastTextView;
    private TextView                    mTemperatureTextView;
    private TextView                    mHumidityTextView;
    private TextView                    mBarometricUnitTextView;
    private TextView                    mRainfallUnitTextView;
    private TextView                    mWindspeedUnitTextView;
    private TextView                    mUltravioletUnitTextView;
    private TextView                    mTemperatureUnitTextView;
    private TextView                    mChannelTextView;

    private ImageView                   mWindDirectionImageView;
    private ImageView                   mLiveBaroImageView;
    private ImageView                   mLiveRainImageView;
    private ImageView                   mLiveWindImageView;
    private ImageView                   mLiveUVImageView;
    private ImageView                   mForecastSmallImageView;
    private ImageView                   mPageImageView;

    /**
     * Forecast index kept as a string; the receiver stores "-1" when the service sends "--", so
     * Integer.valueOf in setLiveData can always parse it and setForecastImage falls back to the
     * default background.
     */
    private String                      mforecast;
    private String                      mTemperature;
    /**
     * Fractional part of the converted temperature including its dot, for example ".5", shown in
     * its own smaller view; ".0" when the value has no dot and ".-" when the reading is "--".
     */
    private String                      mTemperatureMin;
    private String                      mHumidity;
    /**
     * Channel choices for this station, read from the stored history JSON in getPreferences; they
     * stay null when nothing is stored, and null is then sent in the weather request.
     */
    private String                      mHumidityChannel;
    private String                      mBarometric;
    private String                      mRainfall;
    private String                      mWindSpeed;
    private String                      mUltraviolet;
    private String                      mLocalTime;
    private String                      mTemperatureChannel;
    private String                      mUvChannel;
    /**
     * Each weather reply replaces these lists with the ones from its low-battery section; a
     * non-empty list shows the matching battery icon in setLowBatteryImage.
     */
    private List<String>                mTemperatureLowBatteryList          = new ArrayList<String>();
    private List<String>                mHumidityLowBatteryList             = new ArrayList<String>();
    private List<String>                mBarometricLowBatteryList           = new ArrayList<String>();
    private List<String>                mRainfallLowBatteryList             = new ArrayList<String>();
    private List<String>                mWindSpeedLowBatteryList            = new ArrayList<String>();
    private List<String>                mUvLowBatteryList                   = new ArrayList<String>();
    private String                      mWindAngle;
    private String                      sTag                                = "Live";
    /**
     * Width of one page in pixels; both pages are sized to it and it is the scroll offset that
     * shows page two.
     */
    private int                         mScreenWidth;
    /**
     * Horizontal scroll position captured at finger-down, used at finger-up to measure how far the
     * user swiped.
     */
    private int                         mStartTouch;

    /**
     * Read from preferences with a default of true; decides both the pressure header text and
     * whether the sea-level or the station pressure field of the reply is shown.
     */
    private boolean                     mIsSeaLevelPressure;
    private String                      mStationName                        = "";
    private String                      mStationTimeZone;
    private String                      mStationUserName;
    private Context                     mContext;
    private BroadcastReceiver           mBroadcastReceiver;
    /**
     * Localized unit labels shown next to the values; they start empty so setLiveData can tell
     * that getPreferences has not filled them yet.
     */
    private String                      mTemperatureUnit                    = "";
    private String                      mBarometricUnit                     = "";
    private String                      mRainfallUnit                       = "";
    private String                      mWindSpeedUnit                      = "";
    /**
     * Raw unit codes from preferences such as "C" or "hPa", passed to UnitConversion and mapped to
     * the display labels above.
     */
    private String                      uTemperatureUnit;
    private String                      uBarometricUnit;
    private String                      uRainfallUnit;
    private String                      uWindSpeedUnit;
    /**
     * A non-empty value means the user picked a background image stored at mDefaultBackgroundPath,
     * which then replaces the forecast background.
     */
    private String                      mDefaultBackground;
    private String                      mDefaultBackgroundPath;
    /**
     * Last raw JSON received for the channel list and weather data; both are overwritten, possibly
     * with null, on each reply.
     */
    private String                      mGetChannelList                     = null;
    private String                      mWeatherDataList                    = null;
    private GoogleMap                   mMapView;
    private float                       mStationLatitude;
    private float                       mStationLongitude;
    private String                      mSelectedMacAddress;
    private HorizontalScrollView        mLiveHorizontalScrollView;
    /**
     * Starts as an empty instance so the refresh button can read channels before getPreferences
     * has parsed the stored JSON; replaced whenever stored JSON exists.
     */
    private HistorySharePerferences     mHistorySharePerferences            = new HistorySharePerferences();
    private Gson                        mGson                               = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live);

        // Play services are checked first because the map on page two needs them; on failure only
        // the error dialog is shown and the receiver, preferences and views are never set up.
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if (statusCode != ConnectionResult.SUCCESS)
        {
            /*
             * When we couldn't connect to Google Play services, show error dialog
             */
            int errorRequestCode = 10;
            // The dialog is tied to this activity with request code 10 so its result comes back to
            // it.
            Dialog d = GooglePlayServicesUtil.getErrorDialog(statusCode, LiveActivity.this, errorRequestCode);
            d.show();
        }
        else
        {

            // Kept for the receiver and the helper methods, which use it for resources, dialogs
            // and the loading indicator.
            mContext = this;

            // Get station data from the starting intent.
            Intent myIntent = getIntent();
            // Station details come only from the launching intent; a missing latitude or longitude
            // falls back to 0.
            mSelectedMacAddress = myIntent.getStringExtra("selectedMacAddress");
            mStationName = myIntent.getStringExtra("selectedStationName");
            mStationUserName = myIntent.getStringExtra("selectedStationUserName");
            mStationLatitude = myIntent.getFloatExtra("selectedStationLatitude", 0);
            mStationLongitude = myIntent.getFloatExtra("selectedStationLongitude", 0);
            mStationTimeZone = myIntent.getStringExtra("selectedStationTimeZone");

            mChannelTextView = (TextView) findViewById(R.id.channelTextView);

            // Initialize broadcast receiver
            mBroadcastReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // get id to check the right method
                    int id = intent.getIntExtra("ACTION_ID", 0);
                    Gson gson = new Gson();
                    Utilities.getLog("Broadcast Receiver", "onReceive:  " + id);
                    switch (id)
                    {
                    // Weather reply: parse the JSON, copy each live value into its field, then
                    // update icons, convert units and refresh the views, in that order.
                    case IntentMessager.ACTION_GET_WEATHER_DATA:
                        mWeatherDataList = intent.getStringExtra("VALUE_WEATHER_DATA");
                        // A null payload shows a network alert only when the service flags a
                        // connection error; otherwise nothing is shown, but the loading indicator
                        // is still closed below.
                        boolean weatherConnectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
                        if (mWeatherDataList != null)
                        {
                            Utilities.getLog(sTag, "Weather Data: " + mWeatherDataList);
                            WeatherData weatherData = gson.fromJson(mWeatherDataList, WeatherData.class);

                            Utilities.getLog(sTag, "status:" + weatherData.getStatus());

                            // "--" means no forecast; it is mapped to "-1" so the later integer
                            // parse succeeds and selects the fallback images.
                            mforecast = weatherData.getLive().getForecast().equals("--") ? "-1" : String.valueOf(weatherData.getLive().getForecast());
                            mTemperature = weatherData.getLive().getTemperature();
                            // Humidity keeps only its integer part, so "65.7" becomes "65"; the
                            // percent sign is set separately in setLiveData.
                            mHumidity =
                                    weatherData.getLive().getHumidity().equals("--") ? "--" : weatherData.getLive().getHumidity()
                                            .split("\\.")[0];
                            // The stored preference picks which of the two pressure fields in the
                            // reply is displayed.
                            if (mIsSeaLevelPressure)
                            {
                                mBarometric = weatherData.getLive().getSeaLevelPressure().equals("--") ? "--" : weatherData.getLive().getSeaLevelPressure();
                            }
                            else
                            {
                                mBarometric = weatherData.getLive().getPressure().equals("--") ? "--" : weatherData.getLive().getPressure();
                            }
                            mRainfall = weatherData.getLive().getRainfall().equals("--") ? "--" : weatherData.getLive().getRainfall();
                            mWindSpeed = weatherData.getLive().getWindSpeed().equals("--") ? "--" : weatherData.getLive().getWindSpeed();
                            mUltraviolet = weatherData.getLive().getUv().equals("--") ? "--" : weatherData.getLive().getUv();
                            mWindAngle = weatherData.getLive().getWindAngle();
                            mLocalTime = weatherData.getLive().getLocalTime();

                            mTemperatureLowBatteryList = weatherData.getLive().getLowBattery().getLowBatteryTemperature();
                            mHumidityLowBatteryList = weatherData.getLive().getLowBattery().getLowBatteryHumidity();
                            mBarometricLowBatteryList = weatherData.getLive().getLowBattery().getLowBatteryPressure();
                            mRainfallLowBatteryList = weatherData.getLive().getLowBattery().getLowBatteryRain();
                            mWindSpeedLowBatteryList = weatherData.getLive().getLowBattery().getLowBatteryWind();
                            mUvLowBatteryList = weatherData.getLive().getLowBattery().getLowBatteryUV();
                            // Runs before unitConvert and setLiveData; it only depends on the
                            // low-battery lists just assigned.
                            setLowBatteryImage();

                            // unitConvert rewrites the value fields in place, so it must run
                            // before setLiveData copies them into the views.
                            unitConvert(mTemperature, mBarometric, mRainfall, mWindSpeed);
                            setLiveData();
                        }
                        else
                        {
                            if (weatherConnectionError)
                            {
                                Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
                            }
                        }
                        // Called on every path of this reply so the loading indicator closes even
                        // when the data is null.
                        Utilities.finishLoading(mContext);
                        break;
                    // Channel-list reply: disables history for sensor groups with no channels,
                    // then requests weather data for the stored channels.
                    case IntentMessager.ACTION_GET_CHANNEL_LIST:
                        mGetChannelList = intent.getStringExtra("VALUE_CHANNEL_LIST");
                        boolean channelConnectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
                        if (mGetChannelList != null)
                        {
                            Utilities.getLog(sTag, "channel List: " + mGetChannelList);
                            ChannelList channelList = gson.fromJson(mGetChannelList, ChannelList.class);

                            Utilities.getLog(sTag, "status:" + channelList.getStatus());
                            Utilities.getLog(sTag, "Temperature Data:" + channelList.getChannels().getTemperature());

                            // setOnClickListener in initUiComponent makes these views clickable,
                            // and it runs during onCreate, before this reply can arrive, so
                            // setting them non-clickable here sticks and an empty group never
                            // opens a history screen.
                            if (channelList.getChannels().getTemperature().size() == 0)
                            {
                                mTemperatureTextView.setClickable(false);
                            }

                            if (channelList.getChannels().getHumidity().size() == 0)
                            {
                                mHumidityTextView.setClickable(false);
                            }

                            if (channelList.getChannels().getPressure().size() == 0)
                            {
                                mLiveBaroImageView.setClickable(false);
                            }

                            if (channelList.getChannels().getRain().size() == 0)
                            {
                                mLiveRainImageView.setClickable(false);
                            }

                            if (channelList.getChannels().getWind().size() == 0)
                            {
                                mLiveWindImageView.setClickable(false);
                            }

                            if (channelList.getChannels().getUv().size() == 0)
                            {
                                mLiveUVImageView.setClickable(false);
                            }

                            // Loads stored channel choices and unit preferences before the weather
                            // request, so the reply is converted with the right units and filtered
                            // for the right channels.
                            getPreferences();
                            getWeatherData(mTemperatureChannel, mHumidityChannel, mUvChannel);

                        }
                        else
                        {
                            if (channelConnectionError)
                            {
                                Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
                            }
                        }
                        Utilities.finishLoading(mContext);
                        break;
                    // Push message: a non-cancelable dialog whose OK button closes it and triggers
                    // the refresh button, which requests fresh weather data.
                    case IntentMessager.ACTION_GET_PUSH_MESSAGE:
                        String message = intent.getStringExtra("VALUE_PUSH_MESSAGE_MESSAGE");
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.message).setMessage(message).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                                ((ImageView) findViewById(R.id.refreshButtonImageView)).performClick();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        Utilities.finishLoading(mContext);
                        break;
                    }
                }
            };

            // Register broadcast receiver
            IntentFilter filter = new IntentFilter();
            // Only broadcasts with this action reach the receiver; the ACTION_ID extra then picks
            // the reply type.
            filter.addAction("com.elmebex.anywhereweather");
            Utilities.registerReceiver(this, mBroadcastReceiver, filter);
            // The sea-level flag must be read before initUiComponent, which uses it to choose the
            // pressure header text.
            getPerferences();
            initUiComponent();
        }
    }

    /**
     * Each time the activity becomes visible the channel-list request restarts the whole chain of
     * replies; balloons are switched off while this screen is open and switched back on in
     * onDestroy.
     */
    protected void onStart()
    {
        super.onStart();
        getChannelList();
        Utilities.showBalloon = false;
    }

    @Override
    protected void onDestroy()
    {
        // The receiver stays null when the Play services check failed, because it is created only
        // in the success branch.
        if (mBroadcastReceiver != null)
        {
            unregisterReceiver(mBroadcastReceiver);
        }

        super.onDestroy();
        Utilities.showBalloon = true;

    }

    /**
     * Reads only the sea-level pressure flag; the units and channels are read later by
     * getPreferences.
     */
    private void getPerferences()
    {
        // get sea level pressure setting
        SharedPreferences mPreferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        mIsSeaLevelPressure = mPreferences.getBoolean("SEA_LEVEL_PRESSURE", true);
    }

    /**
     * All five icons are hidden first so an icon from an earlier reply does not linger; the
     * temperature icon also covers humidity, showing when either list is non-empty.
     */
    private void setLowBatteryImage()
    {
        for (int id : new int[] { R.id.temperatureLowBattery, R.id.baroLowBattery, R.id.rainfallLowBattery, R.id.windspeedLowBattery, R.id.ultravioletLowBattery })
        {
            findViewById(id).setVisibility(View.INVISIBLE);
        }
        if (mTemperatureLowBatteryList != null)
        {
            if (mTemperatureLowBatteryList.size() > 0 || mHumidityLowBatteryList.size() > 0)
            {
                ImageView temperatureLowBattery = (ImageView) findViewById(R.id.temperatureLowBattery);
                temperatureLowBattery.setVisibility(View.VISIBLE);
            }
        }

        if (mBarometricLowBatteryList != null)
        {
            if (mBarometricLowBatteryList.size() > 0)
            {
                ImageView baroLowBattery = (ImageView) findViewById(R.id.baroLowBattery);
                baroLowBattery.setVisibility(View.VISIBLE);
            }
        }

        if (mRainfallLowBatteryList != null)
        {
            if (mRainfallLowBatteryList.size() > 0)
            {
                ImageView rainLowBattery = (ImageView) findViewById(R.id.rainfallLowBattery);
                rainLowBattery.setVisibility(View.VISIBLE);
            }
        }

        if (mWindSpeedLowBatteryList != null)
        {
            if (mWindSpeedLowBatteryList.size() > 0)
            {
                ImageView windLowBattery = (ImageView) findViewById(R.id.windspeedLowBattery);
                windLowBattery.setVisibility(View.VISIBLE);
            }
        }

        if (mUvLowBatteryList != null)
        {
            if (mUvLowBatteryList.size() > 0)
            {
                ImageView uvLowBattery = (ImageView) findViewById(R.id.ultravioletLowBattery);
                uvLowBattery.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Converts temperature, pressure, rain rate and wind speed from the reply into the user's
     * units; a "--" field is left as is. Values other than "--" must parse as numbers. Example: if
     * conversion returns "70.7", the temperature view gets "70" and the small view ".7", split at
     * the last dot.
     */
    public void unitConvert(String temperature, String barometric, String rainfall, String windSpeed)
    {
        UnitConversion unit = new UnitConversion();
        if (!mTemperature.equals("--"))
        {
            mTemperature = unit.getConvertedTemperature(Double.parseDouble(temperature), uTemperatureUnit);
            if (mTemperature.contains("."))
            {
                mTemperatureMin = mTemperature.substring(mTemperature.lastIndexOf("."));
                mTemperature = mTemperature.substring(0, mTemperature.lastIndexOf("."));
            }
            else
            {
                mTemperatureMin = ".0";
            }
        }
        else
        {
            mTemperatureMin = ".-";
        }

        if (!mBarometric.equals("--"))
        {
            mBarometric = unit.getConvertedPressure(Double.parseDouble(barometric), uBarometricUnit);
        }

        if (!mRainfall.equals("--"))
        {
            mRainfall = unit.getConvertedRainRate(Double.parseDouble(rainfall), uRainfallUnit);
        }

        if (!mWindSpeed.equals("--"))
        {
            mWindSpeed = unit.getConvertedWindSpeed(Double.parseDouble(windSpeed), uWindSpeedUnit);
        }
    }

    // Get channel list
    public void getChannelList()
    {
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.setPackage(getPackageName());
        intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_CHANNEL_LIST);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        sendBroadcast(intent);
    }

    /**
     * Asks the service for live data of this station; the channel arguments may be null when no
     * choice is stored, and the answer arrives as ACTION_GET_WEATHER_DATA.
     */
    public void getWeatherData(String temperatureChannel, String humidityChannel, String uvChannel)
    {
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.setPackage(getPackageName());
        intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_WEATHER_DATA);
        intent.putExtra("VALUE_TEMPERATURE_CHANNEL", temperatureChannel);
        intent.putExtra("VALUE_HUMIDITY_CHANNEL", humidityChannel);
        intent.putExtra("VALUE_UV_CHANNEL", uvChannel);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        sendBroadcast(intent);
    }

    /**
     * Sets header texts, the map marker, paging behaviour and click handlers; needs mContext,
     * mIsSeaLevelPressure and a non-null mStationTimeZone. The time zone shows only the part after
     * the first slash with underscores as spaces, so "America/New_York" becomes "NEW YORK".
     */
    public void initUiComponent()
    {

        ((TextView) findViewById(R.id.infoTextView)).setText(mContext.getResources().getString(R.string.live).toUpperCase(Locale.getDefault()));
        ((TextView) findViewById(R.id.temperatureHeaderTextView)).setText(mContext.getResources().getString(R.string.temperature).toUpperCase(Locale.getDefault()));
        ((TextView) findViewById(R.id.humidityHeaderTextView)).setText(mContext.getResources().getString(R.string.humidity).toUpperCase(Locale.getDefault()));
        if (mIsSeaLevelPressure)
        {
            ((TextView) findViewById(R.id.barometricHeaderTextView)).setText(mContext.getResources().getString(R.string.sea_level_pressure).toUpperCase(Locale.getDefault()));
        }
        else
        {
            ((TextView) findViewById(R.id.barometricHeaderTextView)).setText(mContext.getResources().getString(R.string.pressure).toUpperCase(Locale.getDefault()));
        }
        ((TextView) findViewById(R.id.rainfallHeaderTextView)).setText(mContext.getResources().getString(R.string.rainfall).toUpperCase(Locale.getDefault()));
        ((TextView) findViewById(R.id.windspeedHeaderTextView))
                .setText(mContext.getResources().getString(R.string.wind_speed).toUpperCase(Locale.getDefault()));
        ((TextView) findViewById(R.id.ultravioletHeaderTextView)).setText(mContext.getResources().getString(R.string.ultraviolet).toUpperCase(Locale.getDefault()));

        ((TextView) findViewById(R.id.stationTextView)).setText(new StringBuilder().append(mContext.getResources().getString(R.string.station2).toUpperCase(Locale.getDefault()))
                .append(" ").append(mContext.getResources().getString(R.string.time_zone).toUpperCase(Locale.getDefault())).toString());

        ((TextView) findViewById(R.id.liveLocationTextView)).setText(mContext.getResources().getString(R.string.location).toUpperCase(Locale.getDefault()));
        ((TextView) findViewById(R.id.filledTimeZoneTextView)).setText((mStationTimeZone.contains("/") ? mStationTimeZone.substring(mStationTimeZone.indexOf("/") + 1).replace("_", " ")
                : mStationTimeZone.replace("_", " ")).toUpperCase(Locale.getDefault()));

        // Places one marker at the station with its name as title and "<user>'s <station>" as
        // snippet.
        mMapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.stationMapView)).getMap();

        MarkerOptions option = new MarkerOptions();
        option.position(new LatLng(mStationLatitude, mStationLongitude));
        option.title(mStationName);
        option.snippet(new StringBuilder().append(mStationUserName).append("'s ").append(mContext.getResources().getString(R.string.station2)).toString());
        mMapView.addMarker(option);

        // The camera is first centered on the station and then animated to zoom level 15.
        mMapView.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mStationLatitude, mStationLongitude)));
        mMapView.animateCamera(CameraUpdateFactory.zoomTo(15));

        // A transparent view over the map: on down and move it stops the scroll view from taking
        // the gesture so the map can be panned, and on up it lets the scroll view intercept again.
        // Returning false on down and move lets the events reach the map below.
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);

        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();
                switch (action)
                {
                case MotionEvent.ACTION_DOWN:
                    mLiveHorizontalScrollView.requestDisallowInterceptTouchEvent(true);
                    // Disallow ScrollView to intercept touch events.
                    return false;

                case MotionEvent.ACTION_UP:
                    mLiveHorizontalScrollView.requestDisallowInterceptTouchEvent(false);
                    // Allow ScrollView to intercept touch events.
                    return true;

                case MotionEvent.ACTION_MOVE:
                    mLiveHorizontalScrollView.requestDisallowInterceptTouchEvent(true);
                    return false;

                default:
                    return true;
                }
            }

        });

        // Used as the page width for the layouts and the snap positions below.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;

        mLeftRelativeLayout = (RelativeLayout) findViewById(R.id.leftRelativeLayout);
        mRightRelativeLayout = (RelativeLayout) findViewById(R.id.rightRelativeLayout);
        mLiveHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.liveHorizontalScrollView);
        mLocationTextView = (TextView) findViewById(R.id.liveLocationTextView);
        // Gives the location text the id 1 so the map layout rule BELOW 1 further down can place
        // the map under it.
        mLocationTextView.setId(1);
        mPageImageView = (ImageView) findViewById(R.id.pageImageView);

        // Snaps the scroll view to one of two pages when the finger lifts. With a width of 1080, a
        // swipe from 0 to 300 moves more than 100 pixels and goes to page two; a drag from 0 to 80
        // stays within 100, and 80 is under half of 1080, so it returns to page one. Only the up
        // event is consumed; the others still scroll normally.
        mLiveHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean nextOrBefore = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    mStartTouch = mLiveHorizontalScrollView.getScrollX();
                }
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    int nowTouch = mLiveHorizontalScrollView.getScrollX();

                    int changeTouch = nowTouch - mStartTouch;
                    // A short drag is treated as no swipe, so the page is chosen by which half of
                    // the first page the scroll position is in.
                    if (changeTouch >= -100 && changeTouch <= 100)
                    {
                        // If it small than 0.5 of the screen, back to page 1.
                        if (mLiveHorizontalScrollView.getScrollX() < mScreenWidth * 0.5)
                        {
                            mLiveHorizontalScrollView.scrollTo(0, 0);
                            mPageImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.page_one));
                        }
                        else
                        {
                            mLiveHorizontalScrollView.scrollTo(mScreenWidth, 0);
                            mPageImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.page_two));
                        }
                    }
                    else
                    {
                        if (changeTouch > 100)
                        {
                            mLiveHorizontalScrollView.scrollTo(mScreenWidth, 0);
                            mPageImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.page_two));
                        }
                        else if (changeTouch < -100)
                        {
                            mLiveHorizontalScrollView.scrollTo(0, 0);
                            mPageImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.page_one));
                        }
                    }
                    nextOrBefore = true;
                }
                else
                {
                    nextOrBefore = false;
                }
                return nextOrBefore;
            }
        });

        // Both pages get exactly the screen width so the snap offsets 0 and mScreenWidth line up
        // with page edges; the same params object serves both.
        LinearLayout.LayoutParams leftLayoutParam = new LinearLayout.LayoutParams(mScreenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mLeftRelativeLayout.setLayoutParams(leftLayoutParam);
        mRightRelativeLayout.setLayoutParams(leftLayoutParam);

        mMapRelativeLayout = (RelativeLayout) findViewById(R.id.mapRelativeLayout);
        // The map is screen-wide, centered, below the view with id 1, with pixel margins of 20 on
        // three sides and 80 at the bottom.
        RelativeLayout.LayoutParams mapLayoutParam = new RelativeLayout.LayoutParams(mScreenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mapLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mapLayoutParam.addRule(RelativeLayout.BELOW, 1);
        mapLayoutParam.setMargins(20, 20, 20, 80);
        mMapRelativeLayout.setLayoutParams(mapLayoutParam);

        // BACK BUTTON
        ((ImageView) findViewById(R.id.generalBack)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                finish();
            }
        });

        ((ImageView) findViewById(R.id.refreshButtonImageView)).setOnClickListener(new View.OnClickListener() {

            // Refresh uses the channels held in mHistorySharePerferences, which are empty until
            // getPreferences has parsed stored JSON for this station.
            public void onClick(View v)
            {
                Utilities.getLog(sTag, "Live get record refresh: T:" + mHistorySharePerferences.getTemperatureChannel() + " H:" + mHistorySharePerferences.getHumidityChannel()
                        + " Uv:" + mHistorySharePerferences.getUvChannel());
                getWeatherData(mHistorySharePerferences.getTemperatureChannel(), mHistorySharePerferences.getHumidityChannel(), mHistorySharePerferences.getUvChannel());
            }
        });

        ((ImageView) findViewById(R.id.locationImageView)).setOnClickListener(new View.OnClickListener() {

            // Slides to the map page.
            public void onClick(View v)
            {
                mLiveHorizontalScrollView.smoothScrollTo(mScreenWidth, 0);
            }
        });

        mLiveRelativeLayout = (RelativeLayout) findViewById(R.id.liveRelativeLayout);
        mForecastSmallImageView = (ImageView) findViewById(R.id.forecastSmallImageView);
        mDateTextView = (TextView) findViewById(R.id.dateTextView);
        mStationNameTextView = (TextView) findViewById(R.id.stationNameTextView);
        mForecastTextView = (TextView) findViewById(R.id.forecastTextView);
        mTemperatureTextView = (TextView) findViewById(R.id.temperatureTextView);
        mTemperatureMinTextView = (TextView) findViewById(R.id.temperatureMinTextView);
        mHumidityTextView = (TextView) findViewById(R.id.humidityTextView);
        mHumidityMinTextView = (TextView) findViewById(R.id.humidityMinTextView);
        mLiveBaroImageView = (ImageView) findViewById(R.id.liveBaroImageView);
        mLiveRainImageView = (ImageView) findViewById(R.id.liveRainImageView);
        mLiveWindImageView = (ImageView) findViewById(R.id.liveWindImageView);
        mLiveUVImageView = (ImageView) findViewById(R.id.liveUVImageView);
        mBarometricUnitTextView = (TextView) findViewById(R.id.barometricUnitTextView);
        mRainfallUnitTextView = (TextView) findViewById(R.id.rainfallUnitTextView);
        mWindspeedUnitTextView = (TextView) findViewById(R.id.windspeedUnitTextView);
        mUltravioletUnitTextView = (TextView) findViewById(R.id.ultravioletUnitTextView);
        mWindDirectionImageView = (ImageView) findViewById(R.id.windDirectionImageView);
        mTemperatureUnitTextView = (TextView) findViewById(R.id.temperatureUnitTextView);

        // Each reading opens history for its sensor group; the key string is passed on to
        // HistoryRootActivity.
        mTemperatureTextView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                goToHistory("temperature");
            }
        });

        mHumidityTextView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                goToHistory("humidity");
            }
        });

        mLiveBaroImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                goToHistory("pressure");
            }
        });

        mLiveRainImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                goToHistory("rain");
            }
        });

        mLiveWindImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                goToHistory("wind");
            }
        });

        mLiveUVImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {

                goToHistory("uv");
            }
        });

    }

    /**
     * Passes the sensor key, the station's MAC address and name, and the forecast string used
     * there for the background; an exception from starting the activity is printed instead of
     * ending this screen.
     */
    private void goToHistory(String string)
    {
        Intent myIntent = new Intent(LiveActivity.this, HistoryRootActivity.class);
        try
        {
            myIntent.putExtra("VIEW_FLIPPER", string);
            myIntent.putExtra("selectedMacAddress", mSelectedMacAddress);
            myIntent.putExtra("selectedStationName", mStationName);
            myIntent.putExtra("forecast_for_background", mforecast);
            startActivity(myIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored JSON for this station, keyed by its MAC address; when it is empty the
     * channel fields keep their previous values. Then reads the unit codes, with defaults "C",
     * "hPa", "mm" and "m/s", and maps each to its label; an unknown code leaves the label
     * unchanged, so an empty temperature label makes setLiveData call this method again.
     */
    private void getPreferences()
    {

        SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);

        String history = settings.getString(mSelectedMacAddress, "");
        Utilities.getLog(sTag, "History json: " + history);
        if (history != null && history.length() > 0)
        {
            mHistorySharePerferences = mGson.fromJson(history, HistorySharePerferences.class);
            mTemperatureChannel = mHistorySharePerferences.getTemperatureChannel();
            mHumidityChannel = mHistorySharePerferences.getHumidityChannel();
            mUvChannel = mHistorySharePerferences.getUvChannel();

            Utilities.getLog(sTag, "Live get record: T:" + mTemperatureChannel + " H:" + mHumidityChannel + " Uv:" + mUvChannel);
        }
        // get units

        uTemperatureUnit = settings.getString("TEMPERATURE", "C");
        uBarometricUnit = settings.getString("BAROMETRIC", "hPa");
        uRainfallUnit = settings.getString("RAINFALL", "mm");
        uWindSpeedUnit = settings.getString("WIND_SPEED", "m/s");

        if (uTemperatureUnit.equals("C"))
        {
            mTemperatureUnit = mContext.getResources().getString(R.string.celsius);
        }
        else if (uTemperatureUnit.equals("F"))
        {
            mTemperatureUnit = mContext.getResources().getString(R.string.fahrenheit);
        }

        if (uBarometricUnit.equals("hPa"))
        {

            mBarometricUnit = mContext.getResources().getString(R.string.hpa);
        }
        else if (uBarometricUnit.equals("inHg"))
        {
            mBarometricUnit = mContext.getResources().getString(R.string.inhg);
        }
        else if (uBarometricUnit.equals("mmHg"))
        {
            mBarometricUnit = mContext.getResources().getString(R.string.mmhg);
        }

        if (uRainfallUnit.equals("mm"))
        {
            mRainfallUnit = mContext.getResources().getString(R.string.mmh);
        }
        else if (uRainfallUnit.equals("inch"))
        {
            mRainfallUnit = mContext.getResources().getString(R.string.inh);
        }

        if (uWindSpeedUnit.equals("kph"))
        {
            mWindSpeedUnit = mContext.getResources().getString(R.string.kph);
        }
        else if (uWindSpeedUnit.equals("mph"))
        {
            mWindSpeedUnit = mContext.getResources().getString(R.string.mph);
        }
        else if (uWindSpeedUnit.equals("m/s"))
        {
            mWindSpeedUnit = mContext.getResources().getString(R.string.ms);
        }
        else if (uWindSpeedUnit.equals("knots"))
        {
            mWindSpeedUnit = mContext.getResources().getString(R.string.knots);
        }

        // Both default to empty; setForecastImage treats an empty name as no custom background.
        mDefaultBackground = settings.getString("DEFAULT_BACKGROUND", "");
        mDefaultBackgroundPath = settings.getString("DEFAULT_BACKGROUND_PATH", "");
    }

    /**
     * Copies the converted fields into the views; called only after unitConvert has rewritten
     * them.
     */
    public void setLiveData()
    {

        // Reloads preferences when the temperature label is still empty, so the unit labels below
        // are not blank.
        if (mTemperatureUnit == null || mTemperatureUnit.equals(""))
            getPreferences();

        // Shows the stored temperature channel, or channel 1 when none is stored.
        if (mTemperatureChannel != null)
        {
            mChannelTextView.setText(new StringBuilder().append(mContext.getResources().getString(R.string.channel).toUpperCase(Locale.getDefault())).append(" ").append(mTemperatureChannel).toString());
        }
        else
        {
            mChannelTextView.setText(new StringBuilder().append(mContext.getResources().getString(R.string.channel).toUpperCase(Locale.getDefault())).append(" ").append(1).toString());
        }
        mChannelTextView.setVisibility(View.VISIBLE);
        mStationNameTextView.setText(mStationName);
        // mforecast is "-1" for a missing forecast, so this parse succeeds and falls back to the
        // default images.
        setForecastImage(Integer.valueOf(mforecast));
        mTemperatureTextView.setText(mTemperature);
        mTemperatureMinTextView.setText(mTemperatureMin);
        mHumidityTextView.setText(mHumidity);
        mHumidityMinTextView.setText("%");
        mBarometricUnitTextView.setText(new StringBuilder().append(mBarometric).append(" ").append(mBarometricUnit).toString());
        mRainfallUnitTextView.setText(new StringBuilder().append(mRainfall).append(" ").append(mRainfallUnit).toString());
        mWindspeedUnitTextView.setText(new StringBuilder().append(mWindSpeed).append(" ").append(mWindSpeedUnit).toString());
        mUltravioletUnitTextView.setText(mUltraviolet);
        Utilities.getLog(sTag, "mTemperatureUnit: " + mTemperatureUnit);
        mTemperatureUnitTextView.setText(mTemperatureUnit);
        // The wind arrow drawable is rotated by the reported angle in degrees, clockwise on
        // screen, for example "90" turns it a quarter turn; a missing or "--" angle leaves the
        // previous arrow.
        if (mWindAngle != null && !mWindAngle.equals("--"))
        {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.live_wind_direction);
            mWindDirectionImageView.setImageBitmap(rotate(bmp, Float.parseFloat(mWindAngle)));
        }

        // The reply's local time is re-formatted from "yyyy-MM-dd HH:mm:ss" to a short weekday,
        // month, day and time form; if parsing fails the previous date text stays.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, MMM d HH:mm");
        Date dateStart = null;
        try
        {
            dateStart = sdf.parse(mLocalTime);
            mDateTextView.setText(sdf2.format(dateStart));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new bitmap rotated by the given degrees with filtering; for angles that are not
     * multiples of 90 the result is larger than the input, since it holds the rotated bounds.
     */
    Bitmap rotate(Bitmap thisBitmap, float degree)
    {
        Matrix m = new Matrix();
        m.postRotate(degree);
        return Bitmap.createBitmap(thisBitmap, 0, 0, thisBitmap.getWidth(), thisBitmap.getHeight(), m, true);
    }

    /**
     * Indexes 0 to 4 mean partly cloudy, sunny, cloudy, rainy and snowy. Example: 3 gives the
     * rainy background, rainy icon and "<title> <rainy>". Any index outside 0 to 5 gives the
     * default background; index 5 matches only the background array, so icon and text stay
     * unchanged. A custom background always replaces the forecast one.
     */
    public void setForecastImage(int forecast)
    {
        int[] forecastImage =
        {
                R.drawable.bg_forecast_partly_cloudy, R.drawable.bg_forecast_sunny, R.drawable.bg_forecast_cloudy, R.drawable.bg_forecast_rainy, R.drawable.bg_forecast_snowy,
                R.drawable.default_background
        };

        int[] smallForecasts =
        {
                R.drawable.live_forecast_partly_cloudy, R.drawable.live_forecast_sunny, R.drawable.live_forecast_cloudy, R.drawable.live_forecast_rainy, R.drawable.live_forecast_snowy
        };

        String partCloudy = this.mContext.getString(R.string.partly_cloudy);
        String sunny = this.mContext.getString(R.string.sunny);
        String cloudy = this.mContext.getString(R.string.cloudy);
        String rainy = this.mContext.getString(R.string.rainy);
        String snowy = this.mContext.getString(R.string.snowy);

        String[] forecastText =
        {
                partCloudy, sunny, cloudy, rainy, snowy
        };
        int image = R.drawable.default_background;
        if (forecast < 0 || forecast >= forecastImage.length)
        {
            image = R.drawable.default_background;
        }
        else
        {
            image = forecastImage[forecast];
        }
        if (mDefaultBackground == null || mDefaultBackground.length() == 0)
        {
            mLiveRelativeLayout.setBackgroundDrawable(mContext.getResources().getDrawable(image));
        }
        else
        {
            loadDefaultBackground();
        }
        if (forecast >= 0 && forecast < smallForecasts.length)
        {
            mForecastSmallImageView.setImageResource(smallForecasts[forecast]);
            mForecastTextView.setText(new StringBuilder().append(mContext.getResources().getString(R.string.forecast_title)).append(" ").append(forecastText[forecast]).toString());
        }
        else
        {
            // For a missing forecast the text becomes the title followed by "--", but only when no
            // custom background is set.
            if (forecast < 0 && (mDefaultBackground == null || mDefaultBackground.length() == 0))
            {
                mForecastTextView.setText(new StringBuilder().append(mContext.getResources().getString(R.string.forecast_title)).append("--").toString());
            }

        }

    }

    /**
     * Uses the user's image when the stored path points to an existing file; otherwise it falls
     * back to the default background drawable.
     */
    public void loadDefaultBackground()
    {
        File imgFile = new File(mDefaultBackgroundPath);
        if (imgFile.exists())
        {
            Bitmap captureBmp = Utilities.decodeFile(imgFile, mContext);
            mLiveRelativeLayout.setBackgroundDrawable(new BitmapDrawable(captureBmp));
        }
        else
        {
            mLiveRelativeLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.default_background));
        }
    }

    public class AngledTextView extends TextView
    {

        public AngledTextView(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {

            canvas.save();
            // Rotates the canvas 270 degrees around the view's center before the text is drawn;
            // the save and restore keep the rotation from applying to later drawing on the same
            // canvas.
            canvas.rotate(270, this.getWidth() / 2, this.getHeight() / 2);

            super.onDraw(canvas);
            canvas.restore();

        }
    }

}
