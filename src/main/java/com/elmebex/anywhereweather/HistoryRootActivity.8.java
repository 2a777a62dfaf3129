package com.elmebex.anywhereweather;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows the history graphs and alert settings for one sensor page of a weather station. A page has
 * 24-hour and seven-day graph tabs and, where the layout provides one, a settings tab for an email
 * alert. The class also implements gesture listener callbacks.
 */
public class HistoryRootActivity extends Activity implements GestureDetector.OnGestureListener {

    private Context mContext;

    /* UI */
    private ImageView mTwentyFourHoursBar;
    private ImageView mSevenDaysBar;
    private ImageView mSettingBar;

    private RelativeLayout mTemperatureGraphLayout;
    private RelativeLayout mHumidityGraphLayout;
    private RelativeLayout mBarometricGraphLayout;
    private RelativeLayout mUltravioletGraphLayout;
    private RelativeLayout mRainfallGraphLayout;
    private RelativeLayout mWindSpeedGraphLayout;

    private ImageView mTemperatureGraphBarImageView;
    private ImageView mHumidityGraphBarImageView;
    private ImageView mBarometricGraphBarImageView;
    private ImageView mUltravioletGraphBarImageView;
    private ImageView mRainfallGraphBarImageView;
    private ImageView mWindSpeedGraphBarImageView;

    /* Alert */
    private TextView mUltravioletEmailAlertTextView;
    private TextView mUltravioletHigherThanTextView;
    private EditText mUltravioletHigherThanEditText;

    private ImageView mUltravioletSettingsOnOffImageView;
    private TextView mAlertWhenUltravioletTextView;

    private TextView mTemperatureEmailAlertTextView;
    private TextView mTemperatureHigherThanTextView;
    private TextView mTemperatureLowerThanTextView;
    private TextView mTemperatureHigherThanUnitTextView;
    private TextView mTemperatureLowerThanUnitTextView;
    private EditText mTemperatureHigherThanEditText;
    private EditText mTemperatureLowerThanEditText;

    private ImageView mTemperatureSettingsOnOffImageView;
    private TextView mAlertWhenTemperatureTextView;



    private TextView mHumidityEmailAlertTextView;
    private TextView mHumidityHigherThanTextView;
    private TextView mHumidityLowerThanTextView;
    private TextView mHumidityHigherThanUnitTextView;
    private TextView mHumidityLowerThanUnitTextView;
    private EditText mHumidityHigherThanEditText;
    private EditText mHumidityLowerThanEditText;

    private ImageView mHumiditySettingsOnOffImageView;
    private TextView mAlertWhenHumidityTextView;

    private TextView mBarometricEmailAlertTextView;


    private ImageView mBarometricSettingsOnOffImageView;


    /**
     * These rainfall fields and mBarometricSettingMode have package access, unlike the other view
     * fields, so other classes in the package can read or assign them.
     */
    TextView mRainfallEmailAlertTextView;
    TextView mRainfallHigherThanTextView;
    EditText mRainfallHigherThanEditText;
    TextView mRainfallHigherThanUnitTextView;

    ImageView mRainfallSettingsOnOffImageView;
    TextView mAlertWhenRainfallTextView;

    private TextView mWindSpeedEmailAlertTextView;
    private TextView mWindSpeedHigherThanTextView;
    private EditText mWindSpeedHigherThanEditText;
    private TextView mWindSpeedHigherThanUnitTextView;

    private ImageView mWindSpeedSettingsOnOffImageView;
    private TextView mAlertWhenWindSpeedTextView;


    /**
     * Key of the sensor page to wire up: "temperature", "humidity", "pressure", "rain", "wind" or
     * "uv". setCentralLayout calls equals on it, so it must be non-null before that call. Any
     * other value wires no views and no listeners.
     */
    private String getViewFlipper;
    private String[]                mStationList;
    private String                  mSelectedMacAddress;
    /**
     * Starts false, and setCentralLayout only ever sets it to true. Once a selected address has
     * matched a station in the list, later calls treat the page as the self station even if the
     * selection no longer matches.
     */
    private boolean                 mSelfStation                    = false;

    // Check if the alert is active
    private boolean                 mTemperatureSettingMode;
    private boolean                 mHumiditySettingMode;
    boolean                         mBarometricSettingMode;
    private boolean                 mRainfallSettingMode;
    private boolean                 mWindSpeedSettingMode;
    private boolean                 mUltravioletSettingMode;

    private LinearLayout            mSelfStationTemperatureLinearLayout;
    private LinearLayout            mFriendStationTemperatureLinearLayout;
    private LinearLayout            mSelfStationHumidityLinearLayout;
    private LinearLayout            mFriendStationHumidityLinearLayout;

    private LinearLayout            mSelfStationBarometricLinearLayout;
    private LinearLayout            mFriendStationBarometricLinearLayout;
    private LinearLayout            mSelfStationRainfallLinearLayout;
    private LinearLayout            mFriendStationRainfallLinearLayout;
    private LinearLayout            mSelfStationWindLinearLayout;
    private LinearLayout            mFriendStationWindLinearLayout;
    private LinearLayout            mSelfStationUltravioletLinearLayout;
    private LinearLayout            mFriendStationUltravioletLinearLayout;

    /**
     * Empty until a unit is known. Temperature treats anything but "C" as fahrenheit. Rainfall and
     * wind speed copy their unit string directly into the label, so an empty unit leaves that
     * label blank.
     */
    private String                  mTemperatureUnit                = "";
    private String                  mRainfallUnit                   = "";
    private String                  mWindSpeedUnit                  = "";

    private String                  mTemperaturePeriod              = "@day";
    private String                  mHumidityPeriod                 = "@day";
    private String                  mBarometricPeriod               = "@day";
    private String                  mRainfallPeriod                 = "@day";
    private String                  mWindSpeedPeriod                = "@day";
    private String                  mUvPeriod                       = "@day";

    /**
     * Six channel slots, indexed by page: 0 is temperature, 1 is humidity, 2 is pressure, 3 is
     * rain, 4 is wind and 5 is uv. Every getAlert, setAlert and deleteAlert call on a page uses
     * its fixed index, so the order must not change. Entries stay null until they are filled.
     */
    private String[]                mSensorChannels                 = new String[6];

    /**
     * Looks up the views for the page named by getViewFlipper, chooses the self or friend station
     * layout, and installs the click listeners. It must run after the content view containing
     * these ids is set, or findViewById returns null and the first dereference throws. The alert
     * widgets (email text, on/off image, threshold fields) are not looked up here, so they must be
     * assigned before any listener fires. Calling this again replaces the listeners on the same
     * views, because setOnClickListener keeps only one listener per view.
     */
    public void setCentralLayout() {

        // Marks the page as the self station when the selected address appears anywhere in the
        // list. The loop does not stop at the first match, so duplicate entries give the same
        // result. mStationList and every entry must be non-null, since equals is called on each
        // entry.
        for (int i = 0; i < mStationList.length; i++) {
            if (mStationList[i].equals(mSelectedMacAddress)) {
                mSelfStation = true;
            }
        }

        /** Temperature */
        if (getViewFlipper.equals("temperature")) {
            if (mSelfStation) {
                mTwentyFourHoursBar = (ImageView) findViewById(R.id.temperatureTwentyFourHoursBar);
                mSevenDaysBar = (ImageView) findViewById(R.id.temperatureSevenDaysBar);
            } else {
                // A friend station shows only the friend layout. INVISIBLE still keeps the hidden
                // layout's space in the parent. The self branch leaves both layouts as they are.
                mSelfStationTemperatureLinearLayout = (LinearLayout) findViewById(R.id.selfStationTemperatureLinearLayout);
                mFriendStationTemperatureLinearLayout = (LinearLayout) findViewById(R.id.friendStationTemperatureLinearLayout);
                mSelfStationTemperatureLinearLayout.setVisibility(View.INVISIBLE);
                mFriendStationTemperatureLinearLayout.setVisibility(View.VISIBLE);
                mTwentyFourHoursBar = (ImageView) findViewById(R.id.friendTemperatureTwentyFourHoursBar);
                mSevenDaysBar = (ImageView) findViewById(R.id.friendTemperatureSevenDaysBar);
            }
            // The settings bar is looked up for both self and friend stations. On period taps,
            // only the self branch updates its image.
            mSettingBar = (ImageView) findViewById(R.id.temperatureSettingBar);

            mTemperatureGraphLayout = (RelativeLayout) findViewById(R.id.temmperatureGraphLayout);
            mTemperatureGraphBarImageView = (ImageView) findViewById(R.id.temperatureGraphBarImageView);

            // The listeners read mTwentyFourHoursBar, mSevenDaysBar and mSettingBar when the click
            // happens, not when the listener is created. If setCentralLayout runs again for
            // another page, these fields are reassigned, and any older listener then updates the
            // new page's buttons.
            mTwentyFourHoursBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTemperaturePeriod = "@day";
                    getHistorialWeatherData(mTemperaturePeriod);
                    if (mSelfStation) {
                        // The self layout uses the short button images, one of which is the
                        // settings tab, and the friend layout uses the long images. The "_o"
                        // variant marks the active tab, so exactly one button shows it after each
                        // tap.
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours_o));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                        mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings));
                    } else {
                        mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_24hours_o));
                        mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_long_7days));

                    }
                    // Old graph children are removed before the container is shown again. Without
                    // this step, the graph for the previous period would stay under the new one.
                    // The alert form is hidden so only the graph is visible.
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
            // Same as the 24-hour tab, but requests the seven-day period and marks the seven-day
            // button as active.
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
            mSettingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the stored alert for this page's channel before the form is shown.
                    // The settings tab always sets the short button images, whether or not the
                    // page is a self station.
                    getAlert(getViewFlipper, mSensorChannels[0]);
                    mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                    mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                    mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings_o));
                    // The settings view swaps the graph for the alert form. Graph children are
                    // removed here as well, so returning to a period tab starts with an empty
                    // container.
                    mTemperatureGraphLayout.removeAllViews();
                    mTemperatureGraphBarImageView.setVisibility(View.INVISIBLE);
                    mTemperatureGraphLayout.setVisibility(View.INVISIBLE);

                    // The comparison is an exact, case-sensitive match on "C". Any other value,
                    // including the empty default, shows the fahrenheit label. The unit label is
                    // set again on every settings tap, so a change to mTemperatureUnit appears the
                    // next time the tab is opened.
                    if (mTemperatureUnit.equals("C")) {
                        // mContext must be set before this tab is tapped, since its resources are
                        // read here.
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
                    // The flag toggles on each tap and starts false, so the first tap switches on.
                    // Switching on only changes the flag and the icon; no alert is sent from here.
                    // Switching off clears both thresholds and deletes the stored alert for
                    // channel 0.
                    if (mTemperatureSettingMode) {
                        mTemperatureSettingMode = false;
                        mTemperatureSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_off_button));
                        mTemperatureHigherThanEditText.setText("");
                        mTemperatureLowerThanEditText.setText("");
                        // The threshold fields are cleared before the alert is deleted, so the
                        // form never shows values for an alert that no longer exists.
                        deleteAlert(getViewFlipper, mSensorChannels[0]);
                    } else {
                        mTemperatureSettingMode = true;
                        mTemperatureSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_on_button));
                    }
                }
            });

        }

        /** Humidity */
        if (getViewFlipper.equals("humidity")) {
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
            // Humidity follows the temperature layout: a short three-button bar for the self
            // station, and a long two-button bar with friend ids otherwise.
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
                    getAlert(getViewFlipper, mSensorChannels[1]);
                    mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                    mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                    mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings_o));
                    mHumidityGraphLayout.removeAllViews();
                    mHumidityGraphBarImageView.setVisibility(View.INVISIBLE);
                    mHumidityGraphLayout.setVisibility(View.INVISIBLE);
                    
                    // Humidity thresholds are always shown in percent, so there is no unit field
                    // to consult.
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
                    // Switching off clears both humidity thresholds and deletes the alert on
                    // channel 1. Switching on only changes the flag and the icon.
                    if (mHumiditySettingMode) {
                        mHumiditySettingMode = false;
                        mHumiditySettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_off_button));
                        mHumidityHigherThanEditText.setText("");
                        mHumidityLowerThanEditText.setText("");
                        deleteAlert(getViewFlipper, mSensorChannels[1]);
                    } else {
                        mHumiditySettingMode = true;
                        mHumiditySettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_on_button));
                    }
                }
            });
        }
        /** Barometric Pressure */
        if (getViewFlipper.equals("pressure")) {
            // The pressure page always hides the self layout and uses the friend bar ids, whatever
            // mSelfStation holds. No settings bar is looked up here, and these listeners never
            // touch mSettingBar.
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
                    // The email label and on/off image for pressure are hidden on every period
                    // tap, so they must be assigned before either tab is tapped.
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
            mBarometricSettingsOnOffImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Switching off deletes the pressure alert on channel 2. This page has no
                    // threshold fields, so nothing is cleared first.
                    if (mBarometricSettingMode) {
                        mBarometricSettingMode = false;
                        mBarometricSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_off_button));
                        deleteAlert(getViewFlipper, mSensorChannels[2]);
                    } else {
                        mBarometricSettingMode = true;
                        mBarometricSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_on_button));
                        // On this page, switching on sends the alert straight away through
                        // setAlert with fixed arguments. There is no user-entered threshold and no
                        // settings tab step first.
                        setAlert(getViewFlipper, mSensorChannels[2], "1", "-1", "");
                    }
                }
            });
        }
        /** Rainfall */
        if (getViewFlipper.equals("rain")) {
            // For a self station, the rainfall page uses the self bar ids. Otherwise it switches
            // to the friend layout, as the temperature page does.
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
            // The rainfall alert has only a higher-than threshold, so only one field and one unit
            // label are shown or hidden.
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
                    getAlert(getViewFlipper, mSensorChannels[3]);
                    mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                    mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                    mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings_o));
                    mRainfallGraphLayout.removeAllViews();
                    mRainfallGraphBarImageView.setVisibility(View.INVISIBLE);
                    mRainfallGraphLayout.setVisibility(View.INVISIBLE);
                    // The unit label comes from mRainfallUnit each time settings is opened, so a
                    // unit change shows on the next open.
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
                    // Switching off clears the single threshold and deletes the alert on channel
                    // 3. Switching on only changes the flag and the icon.
                    if (mRainfallSettingMode) {
                        mRainfallSettingMode = false;
                        mRainfallSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_off_button));
                        mRainfallHigherThanEditText.setText("");
                        deleteAlert(getViewFlipper, mSensorChannels[3]);
                    } else {
                        mRainfallSettingMode = true;
                        mRainfallSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_on_button));
                    }
                }
            });
        }
        /** Wind Speed */
        if (getViewFlipper.equals("wind")) {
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
            // The wind page mirrors the rainfall page: one higher-than threshold, with a unit
            // taken from mWindSpeedUnit.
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
                    getAlert(getViewFlipper, mSensorChannels[4]);
                    mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                    mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                    mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings_o));
                    mWindSpeedGraphLayout.removeAllViews();
                    mWindSpeedGraphBarImageView.setVisibility(View.INVISIBLE);
                    mWindSpeedGraphLayout.setVisibility(View.INVISIBLE);

                    // Refreshed on each settings tap, so the label follows the current wind speed
                    // unit.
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
                    // Switching off clears the threshold and deletes the alert on channel 4.
                    // Switching on only changes the flag and the icon.
                    if (mWindSpeedSettingMode) {
                        mWindSpeedSettingMode = false;
                        mWindSpeedSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_off_button));
                        mWindSpeedHigherThanEditText.setText("");
                        deleteAlert(getViewFlipper, mSensorChannels[4]);
                    } else {
                        mWindSpeedSettingMode = true;
                        mWindSpeedSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_on_button));
                    }
                }
            });
        }
        /** UV Index */
        if (getViewFlipper.equals("uv")) {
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
                        // On the UV page both branches set the short button images, and the friend
                        // branch does not update mSettingBar.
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
                    getAlert(getViewFlipper, mSensorChannels[5]);
                    mTwentyFourHoursBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_24hours));
                    mSevenDaysBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_7days));
                    mSettingBar.setImageDrawable(getResources().getDrawable(R.drawable.history_btn_short_settings_o));
                    mUltravioletGraphLayout.removeAllViews();
                    mUltravioletGraphBarImageView.setVisibility(View.INVISIBLE);
                    mUltravioletGraphLayout.setVisibility(View.INVISIBLE);

                    // The UV form has no unit label; only the higher-than text and its field are
                    // shown.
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
                    // Switching off clears the threshold and deletes the alert on channel 5.
                    // Switching on only changes the flag and the icon.
                    if (mUltravioletSettingMode) {
                        mUltravioletSettingMode = false;
                        mUltravioletSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_off_button));
                        mUltravioletHigherThanEditText.setText("");
                        deleteAlert(getViewFlipper, mSensorChannels[5]);
                    } else {
                        mUltravioletSettingMode = true;
                        mUltravioletSettingsOnOffImageView.setImageDrawable(getResources().getDrawable(R.drawable.settings_on_button));
                    }
                }
            });
        }
    }
}
