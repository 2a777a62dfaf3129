package com.elmebex.anywhereweather;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.FailureMessage;
import com.elmebex.anywhereweather.json.HistorialWeatherData;
import com.elmebex.anywhereweather.json.HistorialWindWeatherData;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HistoryRootActivity extends Activity implements GestureDetector.OnGestureListener {

	/** Log tag. */
	private String sTag = "History";
	/** Histoyrial weather data json string. */
	private String mGetHistorialWeatherData = null;
	/** Failure message json string. */
	private String mFailureMessage = null;
	/** Histoyrial weather data points. */
	private List<HistorialWeatherData.Points> mHistorialWeatherDataPoint;
	/** Histoyrial wind weather data points. */
	private List<HistorialWindWeatherData.WindPoints> mHistorialWindWeatherDataPoint;
	/** Json instance. */
	private Gson mGson = new Gson();
	/** Temperature live. */
	private String mTemperatureLive;
	/** Temperature live (decimal part). */
	private String mTemperatureLiveDec;
	/** Temperature max. */
	private String mTemperatureMax;
	/** Temperature max (decimal part). */
	private String mTemperatureMaxDec;
	/** Temperature min. */
	private String mTemperatureMin;
	/** Temperature min (decimal part). */
	private String mTemperatureMinDec;
	/** Temperature unit. */
	private String mTemperatureUnit = "";
	/** Humidity live. */
	private String mHumidityLive;
	/** Humidity live (decimal part). */
	private String mHumidityLiveDec;
	/** Humidity max. */
	private String mHumidityMax;
	/** Humidity max (decimal part). */
	private String mHumidityMaxDec;
	/** Humidity min. */
	private String mHumidityMin;
	/** Humidity min (decimal part). */
	private String mHumidityMinDec;
	/** Barometric pressure live. */
	private String mBarometricLive;
	/** Barometric pressure max. */
	private String mBarometricMax;
	/** Barometric pressure min. */
	private String mBarometricMin;
	/** Barometric pressure unit. */
	private String mBarometricUnit = "";
	/** True means the barometric pressure is sea level. */
	private boolean mIsSeaLevelPressure;
	/** Rainfall live. */
	private String mRainfallLive;
	/** Rainfall max. */
	private String mRainfallMax;
	/** Rainfall unit. */
	private String mRainfallUnit = "";
	/** Wind speed gust. */
	private String mWindSpeedGust;
	/** Wind speed live. */
	private String mWindSpeedLive;
	/** Wind speed max. */
	private String mWindSpeedMax;
	/** Wind speed min. */
	private String mWindSpeedMin;
	/** Wind speed unit. */
	private String mWindSpeedUnit = "";
	/** Ultraviolet live. */
	private String mUltravioletLive;
	/** Ultraviolet max. */
	private String mUltravioletMax;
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
	/** Unit conversion. */
	private UnitConversion mUnitConversion = new UnitConversion();
	/** Current view flipper name. */
	private String getViewFlipper;
	/** View flipper name array. */
	private String[] mViewFlipper = new String[]{"temperature", "humidity", "pressure", "rain", "wind", "uv"};

	/**
	 * Set the history view. If the parameter noStationFound is true, only the failure message is logged; otherwise,
	 * call the set weather data method and draw the line graph according to the history data contained in the
	 * HistorialWeatherData or HistorialWindWeatherData object.
	 * @param   noStationFound  True if no station was found. (Input)
	 */
	private void setHistorialData(boolean noStationFound) {

		HistorialWeatherData historialWeatherData = null;
		HistorialWindWeatherData historialWindWeatherData = null;
		float[] graphData = null;
		String[] timeList = null;
		List<String> timeListTemp = new ArrayList<String>();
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

			// If parsing fails, both data objects stay null. setWeatherDataTextView then receives
			// nulls, and the graph loop below is skipped.
			try {
				// Parse the JSON data.
				if (!getViewFlipper.equals("wind")) {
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
			for (int i = 0; i < mViewFlipper.length; i++) {
				if (getViewFlipper.equals(mViewFlipper[i])) {
					// The point lists are read from mHistorialWeatherDataPoint and
					// mHistorialWindWeatherDataPoint, not from the objects parsed above.
					if (historialWeatherData != null || historialWindWeatherData != null) {
						// List data.
						int listSize = 0;
						// A 24-hour period needs 25 hourly slots and a 168-hour period needs 169,
						// because both the first and the last hour are included. For example, a
						// first point at 10:00:00 gives slots up to 10:00:00 one day later. Any
						// period other than "@day" is treated as 168 hours.
						if (periodList[i].equals("@day")) {
							listSize = 25;
						} else {
							listSize = 169;
						}
						String[] checkTime = new String[listSize];
						List<HistorialWeatherData.Points> points = null;
						List<HistorialWindWeatherData.WindPoints> windPoints = null;
						if (getViewFlipper.equals("wind")) {
							windPoints = mHistorialWindWeatherDataPoint;
						} else {
							points = mHistorialWeatherDataPoint;
						}
						int temperatureSize;
						if (points != null) {
							temperatureSize = points.size();
						} else {
							temperatureSize = windPoints.size();
						}
						// Each map holds the point under "data" and its time string under
						// "eventTime". The switch casts "data" back to the point type for the
						// current view.
						for (int j = 0; j < temperatureSize; j++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							if (getViewFlipper.equals("wind")) {
								map.put("data", windPoints.get(j));
								map.put("eventTime", windPoints.get(j).getEventTime());
							} else {
								map.put("data", points.get(j));
								map.put("eventTime", points.get(j).getEventTime());
							}
							lists.add(map);
						}

						graphData = new float[listSize];
						// With no points, graphData stays all zeros and timeList stays null, so no
						// graph is drawn.
						if (lists.size() != 0) {
							// Get the first time.
							checkTime[0] = (String) lists.get(0).get("eventTime");
							// Each slot is one hour after the slot before it, counted from the
							// first point's eventTime. Points therefore have to use the
							// "yyyy-MM-dd HH:mm:ss" form and lie exactly on the hour to match a
							// slot.
							for (int j = 1; j < listSize; j++) {
								// One hour after the previous time.
								Calendar calendar = Calendar.getInstance();
								try {
									calendar.setTime(timeFormat.parse(checkTime[j - 1]));
									calendar.add(Calendar.HOUR, 1);
									checkTime[j] = timeFormat.format(calendar.getTime()).toString();
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							// Match each hour with the next data point; the data point only advances on success.
							int k = 0;
							// Points are walked with k in ascending time order. A point is only
							// consumed when its eventTime equals the current slot, so a point that
							// matches no slot also blocks every later point. Once k passes the
							// last point, lists.get(k) throws, and the outer catch fills the rest
							// of the slots with -9999.
							for (int j = 0; j < listSize; j++) {
								try {
									if (checkTime[j].equals((String) lists.get(k).get("eventTime"))) {
										switch (i) {
										case 0: // Temperature.
											try {
												graphData[j] = Float.parseFloat(mUnitConversion
														.getConvertedTemperature(
																((HistorialWeatherData.Points) lists.get(k)
																		.get("data")).getTemperature(),
																mTemperatureUnit));
												// lowBattery comes from the whole response, so every
												// matched point sets the icon to the same state.
												if (lowBattery) {
													((ImageView) findViewById(R.id.historyTemperatureLowBattery)).setVisibility(View.VISIBLE);
												} else {
													((ImageView) findViewById(R.id.historyTemperatureLowBattery)).setVisibility(View.INVISIBLE);
												}
												// k only advances after the value and the icon are
												// both set. If conversion throws, the same point is
												// compared with the next hour.
												k++;
												break;
											} catch (Exception e) {
												// No data, the value is -9999.
												graphData[j] = -9999;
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
												break;
											}
										case 2: // Barometric pressure.
											try {
												if (mIsSeaLevelPressure) {
													// The offset (sea-level pressure minus live station
													// pressure) is added to each historical station
													// reading before conversion. For example, sea level
													// 1013.0, live 1000.0 and a point of 998.0 give
													// 1011.0.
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
								// Every slot is added, including those with no data, so the time
								// list always has the same length as graphData (25 or 169).
								timeListTemp.add(checkTime[j]);
							}
							// The X axis time list, including the no-data times.
							timeList = timeListTemp.toArray(new String[timeListTemp.size()]);
						}
					}
					// Only the view whose name matches is filled, and the search stops there.
					break;
				}
			}

			// Set central layout.
			setCentralLayout();

			// Draw graph.
			if (timeList != null) {
				drawGraph(graphData, timeList, timeListTemp);
			}
		} else {
			// With no station found nothing is drawn; the failure message is only logged.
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
		// Each field is overwritten with its converted text. A value must therefore be converted
		// only once, or it will be converted again. Fields of the chosen type must be non-null,
		// and anything other than "--" must parse as a double.
		switch (weatherType) {
		case 0: // Temperature.
			if (!mTemperatureLive.equals("--")) {
				mTemperatureLive = mUnitConversion.getConvertedTemperature(Double.parseDouble(mTemperatureLive),
						mTemperatureUnit);
				// The integer and decimal parts are shown separately, split at the last dot. For
				// example, "21.5" becomes "21" and ".5". A result with no dot gets ".0", and "--"
				// becomes "--" with ".-".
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
		case 1: // Humidity.
			// Humidity is not unit-converted. The decimal part is dropped ("55.7" becomes "55")
			// and the suffix slot shows "%" instead.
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
		case 2: // Barometric pressure.
			// Pressure, rain and wind keep their decimals in one string; only "--" is left as it
			// is.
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
		case 3: // Rainfall.
			if (!mRainfallLive.equals("--")) {
				mRainfallLive = mUnitConversion.getConvertedRainRate(Double.parseDouble(mRainfallLive),
						mRainfallUnit);
			}
			if (!mRainfallMax.equals("--")) {
				mRainfallMax = mUnitConversion.getConvertedRainRate(Double.parseDouble(mRainfallMax),
						mRainfallUnit);
			}
			break;
		case 4: // Wind speed.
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
		case 5: // UV index.
			// Only the UV maximum has its decimal part dropped; the live value is left unchanged.
			if (!mUltravioletMax.equals("--") && mUltravioletMax.contains(".")) {
				mUltravioletMax = mUltravioletMax.substring(0, mUltravioletMax.lastIndexOf("."));
			}
			break;
		}
	}
}
