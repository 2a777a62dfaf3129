package com.elmebex.anywhereweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryRootActivity extends Activity implements GestureDetector.OnGestureListener {
    private Context mContext;

    private RelativeLayout mHistorialRelativeLayout;
    // graph
    private RelativeLayout mTemperatureGraphLayout;
    private RelativeLayout mHumidityGraphLayout;
    private RelativeLayout mBarometricGraphLayout;
    private RelativeLayout mRainfallGraphLayout;
    private RelativeLayout mWindSpeedGraphLayout;
    private RelativeLayout mUltravioletGraphLayout;

    private String mDefaultBackground;
    private GestureDetector mGesturedetector = null;

    private int mPaddingTop;

    private GraphView mGraphView;
    private boolean mHasPreviousPage = false;
    private boolean mHasNextPage = false;

    private String getViewFlipper;
    private String sTag = "History";
    private String mTemperaturePeriod = "@day"; // default to day
    private String mHumidityPeriod = "@day";
    private String mBarometricPeriod = "@day";
    private String mRainfallPeriod = "@day";
    private String mWindSpeedPeriod = "@day";
    private String mUvPeriod = "@day";

    private String[] mViewFlipper = { "temperature", "humidity", "pressure",
            "rain", "wind", "uv" };
    private String mSelectedMacAddress;

    private int mSensorIndex = 0;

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
        for (int k = 0; k < mViewFlipper.length; k++) {
            // mViewFlipper, period and graphLayout share one index order (temperature, humidity,
            // pressure, rain, wind, uv), so reordering one array means reordering all three.
            // getViewFlipper must be non-null here.
            if (getViewFlipper.equals(mViewFlipper[k])
                    && (period[k].equals("@day"))) {
                values = graphValues;
                graphMaxY = getGraphMaxY(values);
                graphMinY = getGraphMinY(values);
                // Integer division, so a span below 4 gives a step of 0, which is why small spans
                // get their own label sets below. Max 30 and min 10 give a step of 5 and labels
                // 30, 25, 20, 15, 10. Max 21 and min 10 give a step of 2 and labels 21, 19, 17,
                // 15, 10.
                diff = (graphMaxY - graphMinY) / 4;

                Log.v("diff", diff + "");

                // Labels are listed from top to bottom. A span of 0 or 1 still gets two labels, so
                // the axis never collapses to a single value.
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

                // eventTimeList only sets the count here; the labels come from eventTime, which
                // must be at least as long.
                if (eventTimeList.size() > 0) {
                    for (int i = 0; i < eventTimeList.size(); i++) {
                        horlabelsList.add(getTime(eventTime[i]));
                    }
                }

                horlabels = horlabelsList.toArray(new String[horlabelsList
                        .size()]);

                graphLayout[mSensorIndex].removeAllViews();

                graphLayout[mSensorIndex].invalidate();

                mGraphView = new GraphView(mContext, values, "", horlabels,
                        verlabels, GraphView.LINE, "hours", graphMaxY,
                        graphMinY, eventTime);
                graphLayout[k].addView(mGraphView);

            } else if (getViewFlipper.equals(mViewFlipper[k])
                    && period[k].equals("@week")) {
                // Only the leading usable values are copied, so the week graph ends at the last
                // real reading. graphValues and eventTime must each hold at least availableValue
                // entries or the copy loop throws.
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

                for (int i = 0; i < availableEventTime.length; i++) {
                    horlabelsList.add(getDate(availableEventTime[i]));
                }

                horlabels = horlabelsList.toArray(new String[horlabelsList
                        .size()]);

                mGraphView = new GraphView(mContext, availableValues, "",
                        horlabels, verlabels, GraphView.LINE, "days",
                        graphMaxY, graphMinY, availableEventTime);
                graphLayout[k].addView(mGraphView);
            }
        }
    }

    // counts trailing empty (-9999) values and returns the number of usable ones
    private int checkAvailableValue(float[] values) {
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
        float temp = -Integer.MAX_VALUE;
        for (int i = 0; i < arrayLength; i++) {
            if (values[i] > temp) {
                temp = values[i];
            }
        }
        // Ceil keeps the top label at or above the highest reading, e.g. 15.1 gives 16. Unlike
        // getGraphMinY, -9999 entries take part in this comparison.
        return (int) Math.ceil(temp);
    }

    public int getGraphMinY(float[] values) {
        int arrayLength = values.length;
        // -9999 marks an empty reading and is skipped. If every entry is empty, or the array is
        // empty, nothing replaces the start value and the result is Integer.MAX_VALUE.
        float temp = Integer.MAX_VALUE;
        for (int i = 0; i < arrayLength; i++) {
            if (values[i] != -9999.0F) {
                if (values[i] < temp) {
                    temp = values[i];
                }
            }
        }
        // Floor keeps the bottom label at or below the lowest reading, e.g. 12.4 gives 12.
        return (int) Math.floor(temp);
    }

    public String getTime(String eventTime) {
        String newEventTime = "";

        try {
            // For "yyyy-MM-dd HH:mm:ss" this yields "HH:mm". With no space, indexOf gives -1 and
            // the first five characters are returned. A string too short after the space, or null,
            // is caught and gives "".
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
            // Characters 5 to 10 of "yyyy-MM-dd ..." are "MM-dd", which the next line turns into
            // "dd/MM". Short or null input is caught and gives "".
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
        Intent intent = new Intent();
        // All three alert requests go to the same action; the receiver tells them apart by
        // ACTION_ID (10, 11, 12).
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.putExtra("ACTION_ID", 10);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        intent.putExtra("VALUE_WEATHER_TYPE", type);
        intent.putExtra("VALUE_HISTORIAL_CHANNEL", channel);
        intent.putExtra("VALUE_UNIT", unit);
        intent.putExtra("VALUE_ALERT_SETTINGS_HIGH", high);
        intent.putExtra("VALUE_ALERT_SETTINGS_LOW", low);
        sendBroadcast(intent);
    }

    public void getAlert(String type, String channel) {
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.putExtra("ACTION_ID", 11);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        intent.putExtra("VALUE_WEATHER_TYPE", type);
        intent.putExtra("VALUE_HISTORIAL_CHANNEL", channel);
        sendBroadcast(intent);
    }

    public void deleteAlert(String type, String channel) {
        Intent intent = new Intent();
        intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
        intent.putExtra("ACTION_ID", 12);
        intent.putExtra("VALUE_MAC_ADDRESS", mSelectedMacAddress);
        intent.putExtra("VALUE_WEATHER_TYPE", getViewFlipper);
        intent.putExtra("VALUE_HISTORIAL_CHANNEL", channel);
        sendBroadcast(intent);
    }

    public void setForecastImage(int forecast) {
        int resourceId;
        int[] forecasts = { R.drawable.bg_forecast_partly_cloudy,
                R.drawable.bg_forecast_sunny, R.drawable.bg_forecast_cloudy,
                R.drawable.bg_forecast_rainy, R.drawable.bg_forecast_snowy,
                R.drawable.default_background };

        // Any forecast code outside 0..5 falls back to the default background.
        if (forecast >= 0 && forecast < forecasts.length) {
            resourceId = forecasts[forecast];

        } else {
            resourceId = R.drawable.default_background;
        }

        // A saved custom background always takes precedence, so the forecast image chosen above is
        // used only when none is set.
        if (mDefaultBackground != null && mDefaultBackground.length() != 0) {
            loadDefaultBackground();
        } else {
            mHistorialRelativeLayout.setBackgroundDrawable(mContext
                    .getResources().getDrawable(resourceId));
        }
    }

    public void loadDefaultBackground() {
        try {
            // Reads the file from the app's private storage. If it is missing, the exception is
            // printed and the current background stays as it is.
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
        Utilities.setDefaultFontStyle(object, 0, mPaddingTop, 0, 0, this);
    }

    private void setDigitFontStyle(Object object) {
        Utilities.setFontStyle(object, "handel_1.ttf", 0, mPaddingTop, 0, 0,
                this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is handed to the detector, so mGesturedetector must be created before
        // touches arrive or this throws.
        return mGesturedetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    int SWIPE_MIN_VELOCITY = 100;
    int SWIPE_MIN_DISTANCE = 100;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        float ev1X, ev2X, xdistance, xvelocity;
        ev1X = e1.getX();
        ev2X = e2.getX();

        // distance of movements
        xdistance = Math.abs(ev1X - ev2X);

        // velocity of touch
        xvelocity = Math.abs(velocityX);

        // Both limits must be strictly exceeded: more than 100 px/s of horizontal speed and more
        // than 100 px of horizontal travel. Vertical motion is ignored.
        if (xvelocity > SWIPE_MIN_VELOCITY && xdistance > SWIPE_MIN_DISTANCE) {
            // A start point right of the end point means the finger moved left. The page flags
            // block switching past either end.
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
