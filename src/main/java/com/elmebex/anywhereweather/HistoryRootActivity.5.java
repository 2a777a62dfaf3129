package com.elmebex.anywhereweather;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.HistorySharePerferences;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the history graphs for six sensor kinds and pages between the channels of the shown
 * sensor, saving the chosen channel per device.
 */
public class HistoryRootActivity extends Activity implements GestureDetector.OnGestureListener{
	private boolean mHasPreviousPage = false;
	private boolean mHasNextPage = false;
	private HistorySharePerferences mHistorySharePerferences = new HistorySharePerferences();
	private Gson mGson = new Gson();
	private String mSelectedMacAddress;
	private RelativeLayout mTemperatureGraphLayout, mHumidityGraphLayout, mBarometricGraphLayout, mRainfallGraphLayout, mWindSpeedGraphLayout, mUltravioletGraphLayout;
	private TextView mTemperatureHigherThanTextView, mTemperatureLowerThanTextView, 
					 mHumidityHigherThanTextView, mHumidityLowerThanTextView,
		     		 mWindSpeedHigherThanTextView, mChannelTextView, 
		     		 mTemperatureHigherThanUnitTextView, mHumidityHigherThanUnitTextView,
		     		 mTemperatureLowerThanUnitTextView, mHumidityLowerThanUnitTextView,
		     		 mWindSpeedHigherThanUnitTextView, mTemperatureEmailAlertTextView, mHumidityEmailAlertTextView,
		     		 mWindSpeedEmailAlertTextView, mAlertWhenTemperatureTextView,
		     		 mAlertWhenHumidityTextView, mAlertWhenWindSpeedTextView;
	TextView mRainfallHigherThanTextView, mRainfallHigherThanUnitTextView, mRainfallEmailAlertTextView, mAlertWhenRainfallTextView;
	private EditText mHumidityLowerThanEditText, mTemperatureHigherThanEditText, mTemperatureLowerThanEditText, 
		     		 mHumidityHigherThanEditText, mWindSpeedHigherThanEditText;
	EditText mRainfallHigherThanEditText;
	private TextView mCurrentTemperatureTextView, mLowTemperatureTextView, mHighTemperatureTextView;
	private TextView mCurrentTemperatureMinTextView, mLowTemperatureMinTextView, mHighTemperatureMinTextView;
	private TextView mCurrentHumidityTextView, mLowHumidityTextView, mHighHumidityTextView;
	private TextView mCurrentHumidityMinTextView, mLowHumidityMinTextView, mHighHumidityMinTextView;
	private TextView mCurrentBarometricTextView, mHighBarometricTextView, mLowBarometricTextView;
	private TextView mCurrentRainfallTextView, mHighRainfallTextView;
	private TextView mCurrentWindSpeedTextView, mHighWindSpeedTextView, mGustWindSpeedTextView;
	private TextView mCurrentBarometricUnitTextView, mHighBarometricUnitTextView, mLowBarometricUnitTextView, mBarometricEmailAlertTextView;
	private TextView mCurrentRainfallUnitTextView, mHighRainfallUnitTextView;
	private TextView mCurrentWindSpeedUnitTextView, mHighWindSpeedUnitTextView, mGustWindSpeedUnitTextView;
	private ImageView mHistoryNextImageView, mHistoryPrevImageView;
	private String getViewFlipper;
	private List<String> mTemperatureChannelList = new ArrayList<String>(), mHumidityChannelList = new ArrayList<String>(),
						 mBarometricChannelList = new ArrayList<String>(), mRainfallChannelList = new ArrayList<String>(),
						 mWindSpeedChannelList = new ArrayList<String>(), mUvChannelList = new ArrayList<String>();
	private String mTemperaturePeriod = "@day";
	private String mHumidityPeriod = "@day";
	private String mBarometricPeriod = "@day";
	private String mRainfallPeriod = "@day";
	private String mWindSpeedPeriod = "@day";
	private String mUvPeriod = "@day";
	/**
	 * The position here (0 temperature through 5 uv) is the sensor index used by the layout,
	 * period and channel-list arrays, by mSensorChannels and by the switch in switchPage. All of
	 * them must keep this order.
	 */
	private String[] mViewFlipper = new String[]{"temperature", "humidity","pressure", "rain", "wind", "uv"};
	/**
	 * Selected channel per sensor, indexed like mViewFlipper. A slot is null until it is set.
	 */
	private String[] mSensorChannels = new String[6];
	private int mSensorIndex = 0;
	
	private void switchPage(int direction){
		RelativeLayout[] graphLayout = new RelativeLayout[]{mTemperatureGraphLayout, mHumidityGraphLayout ,mBarometricGraphLayout, mRainfallGraphLayout, mWindSpeedGraphLayout, mUltravioletGraphLayout};
		// Holds the period values as they are at this call, in mViewFlipper order.
		String[] period = new String[]{mTemperaturePeriod, mHumidityPeriod, mBarometricPeriod, mRainfallPeriod, mWindSpeedPeriod, mUvPeriod};
		List<List<String>> channelLists = new ArrayList<List<String>>();
		channelLists.add(mTemperatureChannelList);
		channelLists.add(mHumidityChannelList);
		channelLists.add(mBarometricChannelList);
		channelLists.add(mRainfallChannelList);
		channelLists.add(mWindSpeedChannelList);
		channelLists.add(mUvChannelList);
		
		// find the sensor index of the current view
		for(int i = 0, x = mViewFlipper.length; i < x; i++){
			// If no name matches, mSensorIndex keeps its value from the previous call.
			// getViewFlipper must already be set, as switchSensor does, or equals() throws
			// NullPointerException.
			if(getViewFlipper.equals(mViewFlipper[i])){
				mSensorIndex = i;
			}
		}
		
		// Paging needs more than one channel and a bound graph layout. Otherwise this call changes
		// nothing except mSensorIndex.
		if(channelLists.get(mSensorIndex).size() > 1 && graphLayout[mSensorIndex] != null){
			// The old graph is cleared before reloading so the new channel's data is not drawn
			// over it.
			graphLayout[mSensorIndex].removeAllViews();
			graphLayout[mSensorIndex].invalidate();
			
			// Direction 0 moves back a channel, which always leaves a channel ahead, so the next
			// arrow is shown. Any other value moves forward.
			if(direction == 0){
				mHistoryNextImageView.setVisibility(View.VISIBLE);
				mHasNextPage = true;
				// Stepping back is index minus one, so the current channel needs a neighbour on
				// that side or get() throws IndexOutOfBoundsException. When it is not in the list
				// at all, indexOf gives -1: stepping forward lands on entry 0, stepping back asks
				// for -2 and throws.
				mSensorChannels[mSensorIndex] = channelLists.get(mSensorIndex).get(channelLists.get(mSensorIndex).indexOf(mSensorChannels[mSensorIndex]) - 1); //to previous
			}
			else{
				mHistoryPrevImageView.setVisibility(View.VISIBLE);
				mHasPreviousPage = true;
				mSensorChannels[mSensorIndex] = channelLists.get(mSensorIndex).get(channelLists.get(mSensorIndex).indexOf(mSensorChannels[mSensorIndex]) + 1); //to next
			}
			
			// reset the channel for similar viewFlipper
			switch(mSensorIndex){
				// Temperature and humidity share one channel. Paging either one writes both
				// preference fields and copies the new value into both slots, so switching between
				// these two sensors keeps the same channel.
				case 0 :
				case 1 : mHistorySharePerferences.setTemperatureChannel(mSensorChannels[mSensorIndex]); 
						 mHistorySharePerferences.setHumidityChannel(mSensorChannels[mSensorIndex]);
						 mSensorChannels[1] = mSensorChannels[mSensorIndex];
						 mSensorChannels[0] = mSensorChannels[mSensorIndex];
						 break;
				case 2 : mHistorySharePerferences.setBarometricChannel(mSensorChannels[mSensorIndex]); break;
				case 3 : mHistorySharePerferences.setUvChannel(mSensorChannels[mSensorIndex]); break;
				case 4 : mHistorySharePerferences.setUvChannel(mSensorChannels[mSensorIndex]); break;
				case 5 : mHistorySharePerferences.setUvChannel(mSensorChannels[mSensorIndex]); break;
			}

			getAlert(mViewFlipper[mSensorIndex], mSensorChannels[mSensorIndex]); // get the related alert setting per channel
			
			// All history settings are saved as one JSON string under the selected MAC address in
			// the private "Preferences" file. commit() writes synchronously, so the new channel is
			// stored before the data reload below.
			SharedPreferences settings = getSharedPreferences("Preferences", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(mSelectedMacAddress, mGson.toJson(mHistorySharePerferences));
			editor.commit();
			// The label is the channel string resource, a space, then the channel id.
			mChannelTextView.setText(getString(R.string.channel) + " " + mSensorChannels[mSensorIndex]);
			
			// Reaching the first entry going back, or the last going forward, hides that arrow and
			// clears its flag. This keeps the arrows and mHasPreviousPage/mHasNextPage in line
			// with whether a further step exists.
			if(direction == 0 && mSensorChannels[mSensorIndex].equals(channelLists.get(mSensorIndex).get(0))){
				mHistoryPrevImageView.setVisibility(View.INVISIBLE);
				mHasPreviousPage = false;
			}
			if(direction == 1 && mSensorChannels[mSensorIndex].equals(channelLists.get(mSensorIndex).get(channelLists.get(mSensorIndex).size() - 1))){
				mHistoryNextImageView.setVisibility(View.INVISIBLE);
				mHasNextPage = false;
			}
			// Reloads with this sensor's current period, "@day" unless it was changed.
			getHistorialWeatherData(period[mSensorIndex]);
		}	
	}
	
	private void switchSensor(int num) {
		String[] period = new String[]{mTemperaturePeriod, mHumidityPeriod, mBarometricPeriod, mRainfallPeriod, mWindSpeedPeriod, mUvPeriod};
		RelativeLayout[] graphLayout = new RelativeLayout[]{mTemperatureGraphLayout, mHumidityGraphLayout ,mBarometricGraphLayout, mRainfallGraphLayout, mWindSpeedGraphLayout, mUltravioletGraphLayout};
		// Recorded first so that later switchPage calls resolve to this sensor. num must be 0 to
		// 5, or the array access throws.
		getViewFlipper = mViewFlipper[num];
		// A layout that is not bound yet is skipped instead of cleared.
		if(graphLayout[num] != null){
			graphLayout[num].removeAllViews();
			graphLayout[num].invalidate();
		}
		setChannel();
		getHistorialWeatherData(period[num]);
		setCentralLayout();
	}

	/**
	 * Looks up the temperature views by id. The layout holding them must already be the content
	 * view, or each lookup returns null. The other set*Font methods do the same for their sensor.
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
	public void setBarometricFont(){
		mCurrentBarometricTextView	= (TextView)findViewById(R.id.currentBarometricTextView); 
		mCurrentBarometricUnitTextView = (TextView)findViewById(R.id.currentBarometricUnitTextView);
		mHighBarometricTextView = (TextView)findViewById(R.id.highBarometricTextView); 
		mHighBarometricUnitTextView = (TextView)findViewById(R.id.highBarometricUnitTextView);
		mLowBarometricTextView = (TextView)findViewById(R.id.lowBarometricTextView); 
		mLowBarometricUnitTextView = (TextView)findViewById(R.id.lowBarometricUnitTextView);
		mBarometricEmailAlertTextView = (TextView)findViewById(R.id.barometricEmailAlertTextView);
	}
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
}
