package com.elmebex.anywhereweather;

import android.app.Activity;
import android.view.GestureDetector;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.elmebex.anywhereweather.json.HistorialWeatherData;
import com.elmebex.anywhereweather.json.HistorialWindWeatherData;

/**
 * Shows the history of one weather measure at a time. Which one is chosen by getViewFlipper, whose
 * value must be one of "temperature", "humidity", "pressure", "rain", "uv" or "wind".
 */
public class HistoryRootActivity extends Activity implements
GestureDetector.OnGestureListener {
    
    // the history views
    private TextView mCurrentTemperatureTextView;
    private TextView mCurrentTemperatureMinTextView;
    private TextView mHighTemperatureTextView;
    private TextView mHighTemperatureMinTextView;
    private TextView mLowTemperatureTextView;
    private TextView mLowTemperatureMinTextView;
    
    private TextView mCurrentHumidityTextView;
    private TextView mCurrentHumidityMinTextView;
    private TextView mHighHumidityTextView;
    private TextView mHighHumidityMinTextView;
    private TextView mLowHumidityTextView;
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
    
    private TextView mCurrentUltravioletTextView;
    private TextView mHighUltravioletTextView;
    private TextView mUltravioletEmailAlertTextView;
    private TextView mAlertWhenUltravioletTextView;
    private TextView mUltravioletHigherThanTextView;
    private EditText mUltravioletHigherThanEditText;
    
    private TextView mCurrentWindSpeedTextView;
    private TextView mHighWindSpeedTextView;
    private TextView mGustWindSpeedTextView;
    private TextView mCurrentWindSpeedUnitTextView;
    private TextView mHighWindSpeedUnitTextView;
    private TextView mGustWindSpeedUnitTextView;
    private ImageView mHistoryWindDirectionImageView;
    
    private TextView mHistoryCurrentTemperatureUnitTextView;
    private TextView mHistoryHighTemperatureUnitTextView;
    private TextView mHistoryLowTemperatureUnitTextView;
    
    /**
     * When true, pressure values are shifted onto the sea-level reading. When false, the station
     * readings are shown unchanged.
     */
    private boolean mIsSeaLevelPressure;
    
    // variables for temperature
    private String mTemperatureLive;
    private String mTemperatureMax;
    private String mTemperatureMin;
    private String mTemperatureLiveDec;
    private String mTemperatureMaxDec;
    private String mTemperatureMinDec;
    
    // variables for humidity
    private String mHumidityLive;
    private String mHumidityMax;
    private String mHumidityMin;
    private String mHumidityLiveDec;
    private String mHumidityMaxDec;
    private String mHumidityMinDec;
    
    // variables for barometric
    private String mBarometricLive;
    private String mBarometricMax;
    private String mBarometricMin;
    
    private String mRainfallLive;
    private String mRainfallMax;
    
    // variables for wind speed
    private String mWindSpeedDirection;
    private String mWindSpeedLive;
    private String mWindSpeedMax;
    private String mWindSpeedMin;
    private String mWindSpeedGust;
    
    private String mUltravioletLive;
    private String mUltravioletMax;
    
    private String getViewFlipper;
    
    /**
     * Units start as empty strings rather than null, so the equals and setText calls on them never
     * throw before a unit is set.
     */
    private String mTemperatureUnit = "";
    private String mBarometricUnit = "";
    private String mRainfallUnit = "";
    private String mWindSpeedUnit = "";
    

    // look up the ultraviolet views
    public void setUltravioletFont() {
        // These views must be looked up before the uv page is filled, or the setText calls in
        // setWeatherDataTextView hit null fields.
        mCurrentUltravioletTextView = (TextView) findViewById(R.id.currentUltravioletTextView);
        mHighUltravioletTextView = (TextView) findViewById(R.id.highUltravioletTextView);
        mUltravioletEmailAlertTextView = (TextView) findViewById(R.id.ultravioletEmailAlertTextView);
        mAlertWhenUltravioletTextView = (TextView) findViewById(R.id.alertWhenUltravioletTextView);
        mUltravioletHigherThanTextView = (TextView) findViewById(R.id.ultravioletHigherThanTextView);
        mUltravioletHigherThanEditText = (EditText) findViewById(R.id.ultravioletHigherThanEditText);
    }
    
    // set the weather data text views
    private void setWeatherDataTextView(HistorialWeatherData historialWeatherData, HistorialWindWeatherData historialWindWeatherData) {
        
        if (historialWeatherData != null) {
            
            if (getViewFlipper.equals("temperature")) {
                mTemperatureLive = historialWeatherData.getLive();
                mTemperatureMax = historialWeatherData.getMax();
                mTemperatureMin = historialWeatherData.getMin();
                // unitConvert gets one index per page: 0 temperature, 1 humidity, 2 pressure, 3
                // rain, 4 wind, 5 uv. It runs after the raw values are stored and before they are
                // shown, so any change it makes to the fields is what appears on screen.
                unitConvert(0);
                mCurrentTemperatureTextView.setText(mTemperatureLive);
                // The Dec fields are never assigned in this method. The views show whatever those
                // fields held before this call.
                mCurrentTemperatureMinTextView.setText(mTemperatureLiveDec);
                mHighTemperatureTextView.setText(mTemperatureMax);
                mHighTemperatureMinTextView.setText(mTemperatureMaxDec);
                mLowTemperatureTextView.setText(mTemperatureMin);
                mLowTemperatureMinTextView.setText(mTemperatureMinDec);
                
                // Any unit other than exactly "C", including the initial empty string, is labelled
                // Fahrenheit.
                if (mTemperatureUnit.equals("C")) {
                    mHistoryCurrentTemperatureUnitTextView.setText(R.string.celsius);
                    mHistoryLowTemperatureUnitTextView.setText(R.string.celsius);
                    mHistoryHighTemperatureUnitTextView.setText(R.string.celsius);
                } else {
                    mHistoryCurrentTemperatureUnitTextView.setText(R.string.fahrenheit);
                    mHistoryLowTemperatureUnitTextView.setText(R.string.fahrenheit);
                    mHistoryHighTemperatureUnitTextView.setText(R.string.fahrenheit);
                }
            } else if (getViewFlipper.equals("humidity")) {
                mHumidityLive = historialWeatherData.getLive();
                // Strips ".0" so whole-number humidity shows without a decimal, for example "65.0"
                // becomes "65". replace removes every occurrence, and the live value is left as it
                // is.
                mHumidityMax = historialWeatherData.getMax().replace(".0", "");
                mHumidityMin = historialWeatherData.getMin().replace(".0", "");
                unitConvert(1);
                mCurrentHumidityTextView.setText(mHumidityLive);
                mCurrentHumidityMinTextView.setText(mHumidityLiveDec);
                mHighHumidityTextView.setText(mHumidityMax);
                mHighHumidityMinTextView.setText(mHumidityMaxDec);
                mLowHumidityTextView.setText(mHumidityMin);
                mLowHumidityMinTextView.setText(mHumidityMinDec);
            } else if (getViewFlipper.equals("pressure")) {
                if (mIsSeaLevelPressure) {
                    // In sea-level mode, the live value is the sea-level reading itself.
                    mBarometricLive = historialWeatherData.getSeaLevelPressure();
                    // "--" marks a missing reading. All three values must be present before any of
                    // them is passed to parseDouble, which would throw on "--".
                    if (!historialWeatherData.getMax().equals("--") && !historialWeatherData.getSeaLevelPressure().equals("--") && !historialWeatherData.getLive().equals("--")) {
                        if (historialWeatherData.getSeaLevelPressure() != null) {
                            // Moves the station maximum by the same offset that separates the
                            // sea-level reading from the live station reading. For example, sea
                            // level 1013.0, live 1000.0 and max 1005.0 give 1013.0 + 1005.0 -
                            // 1000.0 = 1018.0.
                            mBarometricMax = String.valueOf(Double.parseDouble(historialWeatherData.getSeaLevelPressure()) + Double.parseDouble(historialWeatherData.getMax()) - Double.parseDouble(historialWeatherData.getLive()));
                        }
                    } else {
                        // A missing input keeps the result as the "--" marker instead of a number.
                        mBarometricMax = "--";
                    }
                    if (!historialWeatherData.getMin().equals("--") && !historialWeatherData.getSeaLevelPressure().equals("--") && !historialWeatherData.getLive().equals("--")) {
                        if (historialWeatherData.getSeaLevelPressure() != null) {
                            // Same offset as the maximum. For example, sea level 1013.0, live
                            // 1000.0 and min 995.0 give 1008.0.
                            mBarometricMin = String.valueOf(Double.parseDouble(historialWeatherData.getSeaLevelPressure()) + Double.parseDouble(historialWeatherData.getMin()) - Double.parseDouble(historialWeatherData.getLive()));
                        }
                    } else {
                        mBarometricMin = "--";
                    }
                } else {
                    // Station mode shows the readings as received, with no offset.
                    mBarometricLive = historialWeatherData.getLive();
                    mBarometricMax = historialWeatherData.getMax();
                    mBarometricMin = historialWeatherData.getMin();
                }
                // The same unit label goes on all three pressure views, so they always agree.
                unitConvert(2);
                mCurrentBarometricTextView.setText(mBarometricLive);
                mHighBarometricTextView.setText(mBarometricMax);
                mLowBarometricTextView.setText(mBarometricMin);
                mCurrentBarometricUnitTextView.setText(mBarometricUnit);
                mHighBarometricUnitTextView.setText(mBarometricUnit);
                mLowBarometricUnitTextView.setText(mBarometricUnit);
            } else if (getViewFlipper.equals("rain")) {
                mRainfallLive = historialWeatherData.getLive();
                mRainfallMax = historialWeatherData.getMax();
                unitConvert(3);
                mCurrentRainfallTextView.setText(mRainfallLive);
                mHighRainfallTextView.setText(mRainfallMax);
                mCurrentRainfallUnitTextView.setText(mRainfallUnit);
                mHighRainfallUnitTextView.setText(mRainfallUnit);
            } else if (getViewFlipper.equals("uv")) {
                mUltravioletLive = historialWeatherData.getLive();
                mUltravioletMax = historialWeatherData.getMax();
                unitConvert(5);
                mCurrentUltravioletTextView.setText(mUltravioletLive);
                mHighUltravioletTextView.setText(mUltravioletMax);
            }
        } else {
            if (getViewFlipper.equals("wind")) {
                if (historialWindWeatherData != null) {
                    // The live wind entry carries both the speed and the compass direction.
                    mWindSpeedLive = historialWindWeatherData.getLive().getWindSpeed();
                    mWindSpeedMax = historialWindWeatherData.getMax();
                    mWindSpeedMin = historialWindWeatherData.getMin();
                    mWindSpeedGust = historialWindWeatherData.getGust();
                    mWindSpeedDirection = historialWindWeatherData.getLive().getWindDirection();
                    unitConvert(4);
                    mCurrentWindSpeedTextView.setText(mWindSpeedLive);
                    mHighWindSpeedTextView.setText(mWindSpeedMax);
                    mGustWindSpeedTextView.setText(mWindSpeedGust);
                    mCurrentWindSpeedUnitTextView.setText(mWindSpeedUnit);
                    mHighWindSpeedUnitTextView.setText(mWindSpeedUnit);
                    mGustWindSpeedUnitTextView.setText(mWindSpeedUnit);
                    
                    // The arrow is only changed when there is a live speed and a direction.
                    // Otherwise, and for any direction code not listed below, the previously shown
                    // image stays.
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
}
