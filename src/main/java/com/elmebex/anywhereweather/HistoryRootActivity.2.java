package com.elmebex.anywhereweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.ChannelList;
import com.elmebex.anywhereweather.json.FailureMessage;
import com.elmebex.anywhereweather.json.GetAlert;
import com.elmebex.anywhereweather.json.WeatherData;
import java.util.ArrayList;
import java.util.List;

public class HistoryRootActivity extends Activity implements
		GestureDetector.OnGestureListener
{

	private static String sTags = "Historial Data";
	// Gesture Detection
	private GestureDetector mGesturedetector = null;

	private String sTag = "History";

	private Context mContext;
	private String mSelectedMacAddress;
	private String mStationName;
	private String mGetChannelList = null;
	private String mGetHistorialWeatherData = null;
	private String mWeatherDataList = null;

	private String mGetAlertData = null;
	private String mFailureMessage = null;
	private String mDeleteAlert = null;
	private String mSetAlert = null;

	private String mMessage;
	private String mStatus;

	private Gson mGson = new Gson();

	private EditText mTemperatureLowerThanEditText;
	private EditText mHumidityLowerThanEditText;
	EditText mRainfallHigherThanEditText;
	private EditText mTemperatureHigherThanEditText;
	private EditText mHumidityHigherThanEditText;
	private EditText mWindSpeedHigherThanEditText;
	private EditText mUltravioletHigherThanEditText;

	private ImageView mTemperatureSettingsOnOffImageView;
	private ImageView mHumiditySettingsOnOffImageView;
	private ImageView mBarometricSettingsOnOffImageView;
	ImageView mRainfallSettingsOnOffImageView;
	private ImageView mWindSpeedSettingsOnOffImageView;
	private ImageView mUltravioletSettingsOnOffImageView;

	private List<String> mTemperatureChannelList = new ArrayList<String>();
	private List<String> mHumidityChannelList = new ArrayList<String>();
	private List<String> mBarometricChannelList = new ArrayList<String>();
	private List<String> mRainfallChannelList = new ArrayList<String>();
	private List<String> mWindSpeedChannelList = new ArrayList<String>();
	private List<String> mUvChannelList = new ArrayList<String>();

	private String mAlertChannel;
	private String mForecast;
	private BroadcastReceiver mBroadcastReceiver;

	private String getViewFlipper;

	private String mTemperatureUnit = "";
	private String mRainfallUnit = "";
	private String mWindSpeedUnit = "";

	private boolean[] mAlertSettingsModes = new boolean[6];
	private UnitConversion mUnitConversion = new UnitConversion();

	private String[] mSensorChannels = new String[6];
	private int mSensorIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_root);
		mContext = this;
		getPerferences();
		Intent mIntent = getIntent();
		mSelectedMacAddress = mIntent.getStringExtra("selectedMacAddress");
		mStationName = mIntent.getStringExtra("selectedStationName");
		mForecast = mIntent.getStringExtra("forecast_for_background");

		mAlertChannel = mIntent.getStringExtra("alertChannel");
		Utilities.getLog("testing for push message", "History - get push channel" + mAlertChannel + " "
				+ mIntent.getStringExtra("VIEW_FLIPPER"));
		getViewFlipper = mIntent.getStringExtra("VIEW_FLIPPER");

		mGesturedetector = new GestureDetector(this, this);

		Utilities.getLog(sTag, "Selected Mac Address: " + mSelectedMacAddress);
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
				case 4:
				{
					mGetChannelList = intent.getStringExtra("VALUE_CHANNEL_LIST");
					
					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
					
					if (mGetChannelList != null)
					{
						Utilities.getLog(sTag, "channel List: " + mGetChannelList);
						ChannelList mChannelList = mGson.fromJson(mGetChannelList, ChannelList.class);

						Utilities.getLog(sTag, "status:" + mChannelList.getStatus());

						mTemperatureChannelList = mChannelList.getChannels().getTemperature();
						mHumidityChannelList = mChannelList.getChannels().getHumidity();
						mUvChannelList = mChannelList.getChannels().getUv();
						mBarometricChannelList = mChannelList.getChannels().getPressure();
						mRainfallChannelList = mChannelList.getChannels().getRain();
						mWindSpeedChannelList = mChannelList.getChannels().getWind();

						Utilities.getLog(sTag, "Temperature Data:" + mChannelList.getChannels().getTemperature());

						getPerferences(mTemperatureChannelList, mHumidityChannelList, mUvChannelList,
								mBarometricChannelList, mRainfallChannelList, mWindSpeedChannelList);

						setChannel();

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
				case 6:
				{
					mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
					mGetHistorialWeatherData = intent.getStringExtra("VALUE_HISTORIAL_WEATHER_DATA");
					
					removeDuplicateEventTime(mGetHistorialWeatherData);
					
					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);

					Utilities.getLog(sTag, "historial weather data List: " + mGetHistorialWeatherData);
					Utilities.getLog(sTag, "failure message: " + mFailureMessage);
					if (mGetHistorialWeatherData != null)
					{
						setHistorialData(false);
					} else
					{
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
				case 5:
				{
					mWeatherDataList = intent.getStringExtra("VALUE_WEATHER_DATA");

					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);

					if (mWeatherDataList != null)
					{
						Utilities.getLog(sTag, "Weather Data: " + mWeatherDataList);
						WeatherData mWeatherData = mGson.fromJson(mWeatherDataList, WeatherData.class);
						Utilities.getLog(sTag, "status:" + mWeatherData.getStatus());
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
				case 11:
				{
					mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");
					mGetAlertData = intent.getStringExtra("VALUE_ALERT_MESSAGE");

					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);

					if (mGetAlertData != null)
					{
						GetAlert mGetAlert = mGson.fromJson(mGetAlertData, GetAlert.class);

						EditText mHigherThanEditTextList[] = new EditText[] { mTemperatureHigherThanEditText,
								mHumidityHigherThanEditText, null, mRainfallHigherThanEditText,
								mWindSpeedHigherThanEditText, mUltravioletHigherThanEditText};
						EditText mLowerThanEditTextList[] = new EditText[] { mTemperatureLowerThanEditText,
								mHumidityLowerThanEditText, null, null, null, null };
						ImageView mSettingsImageViewList[] = new ImageView[] { mTemperatureSettingsOnOffImageView,
								mHumiditySettingsOnOffImageView, mBarometricSettingsOnOffImageView,
								mRainfallSettingsOnOffImageView, mWindSpeedSettingsOnOffImageView,
								mUltravioletSettingsOnOffImageView };

						String temperatureHigherThanAlert = "";
						String temperatureLowerThanAlert = "";
						boolean windStormAlertOn = false;

						// updating content for current sensor
						switch (mSensorIndex)
						{
						case 0:
						{
							if (mGetAlert.getAlerts().getHi() != null
									&& !mGetAlert.getAlerts().getHi().equals("100000.0"))
							{
								temperatureHigherThanAlert = mUnitConversion.getConvertedTemperature(
										Float.parseFloat(mGetAlert.getAlerts().getHi()), mTemperatureUnit);
							}

							if (mGetAlert.getAlerts().getLo() != null
									&& !mGetAlert.getAlerts().getLo().equals("-100000.0"))
							{
								temperatureLowerThanAlert = mUnitConversion.getConvertedTemperature(
										Float.parseFloat(mGetAlert.getAlerts().getLo()), mTemperatureUnit);
							}
							break;
						}
						case 1:
						{
							if (mGetAlert.getAlerts().getHi() != null
									&& !mGetAlert.getAlerts().getHi().equals("100000.0"))
							{
								temperatureHigherThanAlert = mGetAlert.getAlerts().getHi();
							}
							else temperatureHigherThanAlert = "";

							if (mGetAlert.getAlerts().getLo() != null
									&& !mGetAlert.getAlerts().getLo().equals("-100000.0"))
							{
								temperatureLowerThanAlert = mGetAlert.getAlerts().getLo();
							}
							else temperatureLowerThanAlert = "";
							break;
						}
						case 2:
						{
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
							if (mGetAlert.getAlerts().getHi() != null
									&& !mGetAlert.getAlerts().getHi().equals("100000.0"))
							{
								temperatureHigherThanAlert = mUnitConversion.getConvertedRainRate(
										Float.parseFloat(mGetAlert.getAlerts().getHi()), mRainfallUnit);
							}
							break;
						}
						case 4:
						{
							if (mGetAlert.getAlerts().getHi() != null
									&& !mGetAlert.getAlerts().getHi().equals("100000.0"))
							{
								temperatureHigherThanAlert = mUnitConversion.getConvertedWindSpeed(
										Float.parseFloat(mGetAlert.getAlerts().getHi()), mWindSpeedUnit);
							}
							break;
						}
						
						case 5:
						{
							if (mGetAlert.getAlerts().getHi() != null
									&& !mGetAlert.getAlerts().getHi().equals("100000.0"))
							{
								temperatureHigherThanAlert = mGetAlert.getAlerts().getHi();
							}
							break;
						}

						}

						// updating content for all sensors based on settings
						// mode

						if (mHigherThanEditTextList[mSensorIndex] != null)
						{
							// showing the current value from the server
							mHigherThanEditTextList[mSensorIndex].setText(temperatureHigherThanAlert);
						}

						if (mLowerThanEditTextList[mSensorIndex] != null)
						{
							mLowerThanEditTextList[mSensorIndex].setText(temperatureLowerThanAlert);
						}
						if (mSettingsImageViewList[mSensorIndex] != null && mSensorIndex != 2)
						{

							if (temperatureHigherThanAlert == "" && temperatureLowerThanAlert == "")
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
				case 10:
				{
					mSetAlert = intent.getStringExtra("VALUE_SET_ALERT");
					mFailureMessage = intent.getStringExtra("VALUE_FAILURE_MESSAGE");

					boolean connectionError = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);

					Utilities.getLog(sTag, "failure message: " + mFailureMessage);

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
				case 12:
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
				case 997:
				{
					String mPushMessage = intent.getStringExtra("VALUE_PUSH_MESSAGE_MESSAGE");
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
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elmebex.anywhereweather");
		registerReceiver(mBroadcastReceiver, intentFilter);

		getChannelList();

		getStationList();

		initUiComponent();

	}

}
