package com.elmebex.anywhereweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.HistorialWeatherData;
import com.elmebex.anywhereweather.json.HistorialWindWeatherData;
import com.elmebex.anywhereweather.json.HistorySharePerferences;
import com.elmebex.anywhereweather.json.StationListSharePerferences;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the history chart of one station, one sensor at a time. Sensor buttons switch the flipper
 * page, and the previous and next buttons move between channels of that sensor.
 */
public class HistoryRootActivity extends Activity implements GestureDetector.OnGestureListener{
	private Context mContext;
    // The ViewFlipper switch buttons
    private ImageView
            mHistoryWindImageView,
            mHistoryTemperatureImageView,
            mHistoryHumidityImageView,
            mHistoryBarometricImageView,
            mHistoryRainfallImageView,
            mHistoryUltravioletImageView;

    private ImageView mHistoryPrevImageView, mHistoryNextImageView;

    // The TextView of setting channel
    private TextView mChannelTextView;
    private TextView mSensorTypeTextView;
    // The ViewFlipper of History Widget
    private ViewFlipper mHistoryViewFlipper;
    // BroadcastReceiver
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * These mirror the visibility of the previous and next buttons, as set in setChannel.
     */
    private boolean mHasPreviousPage = false;
    private boolean mHasNextPage = false;
    private HistorySharePerferences mHistorySharePerferences = new HistorySharePerferences();
    private String sTag = "History";

    // JSON text of Historial data
    private String mGetHistorialWeatherData = null;

    // Parsed Historial data points
    private List<HistorialWeatherData.Points> mHistorialWeatherDataPoint;
    private List<HistorialWindWeatherData.WindPoints> mHistorialWindWeatherDataPoint;

    // GSON of parsing JSON
    private Gson mGson = new Gson();

    // Selected station mac address text
    private String mSelectedMacAddress;

    // Mac addresses of the saved stations
    private String[] mStationList;

    private boolean mIsSeaLevelPressure;
    private String mDefaultBackground;

    // Define Channel array
    private List<String> mTemperatureChannelList = new ArrayList<String>();
    private List<String> mHumidityChannelList = new ArrayList<String>();
    private List<String> mBarometricChannelList = new ArrayList<String>();
    private List<String> mRainfallChannelList = new ArrayList<String>();
    private List<String> mWindSpeedChannelList = new ArrayList<String>();
    private List<String> mUvChannelList = new ArrayList<String>();

    private String mTemperatureUnit = "";
    private String mBarometricUnit = "";
    private String mRainfallUnit = "";
    private String mWindSpeedUnit = "";

    // View Flipper text: 1. Temperature, 2. Humidity, 3. Pressure, 4. Rain, 5. Wind, 6. UV
    private String mViewFlipper[] = {"temperature", "humidity", "pressure", "rain", "wind", "uv"};
    /**
     * Slots follow the mViewFlipper order (0 temperature, 1 humidity, 2 pressure, 3 rain, 4 wind,
     * 5 UV), so UV is slot 5 even where it is read or written next to humidity. A null slot means
     * the sensor has no channel.
     */
    private String mSensorChannels[] = new String[6];
    private int mSensorIndex = 0;
    private StationListSharePerferences mStationListSharePerferences = new StationListSharePerferences();

    // Channel passed in for the current sensor, overrides the stored one
    private String mAlertChannel;	


    // getViewFlipper - one of the mViewFlipper texts
    private String getViewFlipper;

    /**
     * Keeps only the first of each run of adjacent points with equal event time, so times A, A, A,
     * B become A, B, while A, B, A stays unchanged. The text parsed is mGetHistorialWeatherData,
     * and getViewFlipper must be set before the call.
     */
    private void removeDuplicateEventTime(String json) {

        if (!getViewFlipper.equals("wind")) {
            HistorialWeatherData datatest = mGson.fromJson(mGetHistorialWeatherData, HistorialWeatherData.class);
            for (int i = 0; i < datatest.getPoints().size(); i++) {
                if (i > 0 && datatest.getPoints().get(i).getEventTime().equals(datatest.getPoints().get(i - 1).getEventTime())) {
                    datatest.getPoints().remove(i);
                    // Stepping back after a removal makes the loop recheck the point that slid
                    // into this index against the same predecessor.
                    i--;
                }
            }
            mHistorialWeatherDataPoint = datatest.getPoints();
        } else {
            HistorialWindWeatherData windDataTest = mGson.fromJson(mGetHistorialWeatherData, HistorialWindWeatherData.class);
            for (int i = 0; i < windDataTest.getPoints().size(); i++) {
                if (i > 0 && windDataTest.getPoints().get(i).getEventTime().equals(windDataTest.getPoints().get(i - 1).getEventTime())) {
                    windDataTest.getPoints().remove(i);
                    i--;
                }
            }
            mHistorialWindWeatherDataPoint = windDataTest.getPoints();
        }
    }

    // Get custom Preferences
    // 1. Unit - sea level pressure
    private void getPerferences() {
        SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        // Sea level pressure is on unless the user has turned it off.
        mIsSeaLevelPressure = settings.getBoolean("SEA_LEVEL_PRESSURE", true);
    }

    // Get the content and save to Shared Preferences
    public boolean saveArray(String[] array, String arrayName, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Layout is name_size plus name_0 to name_(n-1). Stale entries beyond a smaller new size
        // are left in place, but loadArray stops at the stored size.
        editor.putInt(arrayName + "_size", array.length);
        for(int i=0;i<array.length;i++)
            editor.putString(arrayName + "_" + i, array[i]);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    // Read the content from Shared Preferences
    public String[] loadArray(String arrayName, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        // With no stored size this returns an empty array, and a missing element comes back as
        // null.
        int size = prefs.getInt(arrayName + "_size", 0);
        String array[] = new String[size];
        for(int i=0;i<size;i++) {
            array[i] = prefs.getString(arrayName + "_" + i, null);
        }
        return array;
    }

    @Override 
    protected void onDestroy(){ 
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so mBroadcastReceiver must be registered before the activity is destroyed.
        unregisterReceiver(mBroadcastReceiver); 
        super.onDestroy(); 
    }

    // Get the sensor channels and units from Preferences
    // 1. If an alert channel is set, it replaces the current sensor's channel
    private void getPerferences(List<String> temperatureChannelList, List<String> humidityChannelList, List<String> uvChannelLsit, List<String> listBarometricChannel, List<String> listRainfallChannel, List<String> listWindSpeedChannel) {
        SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        // Get history json config from preferences
        // If the stored is not the selected station, get first of channel in sensor array
        String json = settings.getString(mSelectedMacAddress, "");
        Utilities.getLog(sTag, "History json: " + json);
        // Stored channels are read back only when the in-memory record already holds the selected
        // station's mac address. Otherwise the first channel of each list is picked and saved
        // under that address.
        if (mHistorySharePerferences.getMacAddress() != null && mHistorySharePerferences.getMacAddress().equals(mSelectedMacAddress)) {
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
            mHistorySharePerferences.setMacAddress(mSelectedMacAddress);

            // An empty channel list leaves the slot null, which later shows the empty page instead
            // of a chart.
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

            SharedPreferences.Editor editor = settings.edit();
            editor.putString(mSelectedMacAddress, mGson.toJson(mHistorySharePerferences));
            editor.commit();
        }

        // This writes the slot at mSensorIndex, so mSensorIndex must already name the current
        // sensor. The override comes after the commit above, so it is never saved for the station.
        if (mAlertChannel != null && !mAlertChannel.equals("")) {
            mSensorChannels[mSensorIndex] = mAlertChannel;
        }

        // Get other preferences
        mTemperatureUnit = settings.getString("TEMPERATURE", "C");
        mBarometricUnit = settings.getString("BAROMETRIC", "hPa");
        mRainfallUnit = settings.getString("RAINFALL", "mm");
        mWindSpeedUnit = settings.getString("WIND_SPEED", "m/s");
        mDefaultBackground = settings.getString("DEFAULT_BACKGROUND", "");
    }

    // Set the channel page button visibility
    private void setChannelPageButton(boolean hasPrevious, boolean hasNext) {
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

        // The ordering of channelLists must match the slot order of mSensorChannels.
        String tempChannels[] = {mSensorChannels[0], mSensorChannels[1], mSensorChannels[2], mSensorChannels[3], mSensorChannels[4], mSensorChannels[5]};
        List<List<String>> channelLists = new ArrayList<List<String>>();
        channelLists.add(mTemperatureChannelList);
        channelLists.add(mHumidityChannelList);
        channelLists.add(mBarometricChannelList);
        channelLists.add(mRainfallChannelList);
        channelLists.add(mWindSpeedChannelList);
        channelLists.add(mUvChannelList);

        // Get the sensor flipper index
        for (int i = 0; i < mViewFlipper.length; i++) {
            if (getViewFlipper.equals(mViewFlipper[i])) {
                mSensorIndex = i;
            }
        }

        mChannelTextView.setText(getString(R.string.channel) + " " + (tempChannels[mSensorIndex]));

        // With zero or one channel there is nothing to page through.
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
        // These arrays are parallel and indexed like mViewFlipper. Reordering one without the
        // others shows the wrong button, chart or label.
        ImageView ViewFlipperSwitchs[] = {mHistoryTemperatureImageView, mHistoryHumidityImageView, mHistoryBarometricImageView, mHistoryRainfallImageView, mHistoryWindImageView, mHistoryUltravioletImageView};
        int defaultImage[] = {R.drawable.history_btn_temperature, R.drawable.history_btn_humidity, R.drawable.history_btn_pressure, R.drawable.history_btn_rain, R.drawable.history_btn_wind, R.drawable.history_btn_uv};
        int selectedImage[] = {R.drawable.history_btn_temperature_o, R.drawable.history_btn_humidity_o, R.drawable.history_btn_pressure_o, R.drawable.history_btn_rain_o, R.drawable.history_btn_wind_o, R.drawable.history_btn_uv_o};
        String channelList[] = {mSensorChannels[0], mSensorChannels[1], mSensorChannels[2], mSensorChannels[3], mSensorChannels[4], mSensorChannels[5]};
        int sensorType[] = {R.string.temperature, R.string.humidity, R.string.pressure, R.string.rain, R.string.wind, R.string.uv};

        // The channel stays "1" when no sensor is chosen or the chosen sensor has no channel, and
        // that value is still sent in the request below.
        String channel = "1";
        if (getViewFlipper != null) {
            for (int i = 0; i < mViewFlipper.length; i++) {
                if (getViewFlipper.equals(mViewFlipper[i])) {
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
                        // seven children, with 0 to 5 in the same order as mViewFlipper.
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
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        // Action 6 asks the service for the history of one sensor, channel and period. The answer
        // arrives through the broadcast receiver.
        intent.putExtra("ACTION_ID", 6);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        intent.putExtra("VALUE_WEATHER_TYPE", getViewFlipper);
        intent.putExtra("VALUE_HISTORIAL_CHANNEL", channel);
        intent.putExtra("VALUE_HISTORIAL_PERIOD", type);
        sendBroadcast(intent);
    }

    // Get Channel list
    public void getChannelList() {
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        // Action 4 asks for the channel list of the selected station.
        intent.putExtra("ACTION_ID", 4);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        sendBroadcast(intent);
    }

    public void getWeatherData(String temp, String hum, String uv) {
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        // Action 5 asks for weather data of the given temperature, humidity and UV channels on the
        // selected station.
        intent.putExtra("ACTION_ID", 5);
        intent.putExtra("VALUE_TEMPERATURE_CHANNEL", temp);
        intent.putExtra("VALUE_HUMIDITY_CHANNEL", hum);
        intent.putExtra("VALUE_UV_CHANNEL", uv);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        sendBroadcast(intent);
    }

    // Get list of Mac Address saved in preferences
    public void getStationList() {
        SharedPreferences settings = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String json = settings.getString("StationList", "");
        Utilities.getLog(sTag, "Station List json: " + json);

        // With no saved station list, mStationList keeps its previous value, which may be null.
        if (json != null && json.length() > 0) {
            mStationListSharePerferences = mGson.fromJson(json, StationListSharePerferences.class);

            mStationList = mStationListSharePerferences.getMacAddress().toArray(new String[mStationListSharePerferences.getMacAddress().size()]);
        }
    }
}
