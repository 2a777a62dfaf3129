/*
 * Runs the general settings screen, which has two side-by-side pages: one to pick a background and
 * a profile picture, and one for measurement units, logout and the version label. Unit choices are
 * read from the private "Preferences" store at start, kept in fields while buttons are tapped, and
 * written back only when Done is pressed. Pictures come from the camera or the gallery through
 * onActivityResult, are resized or cropped, and are saved as private PNG files. mBackgroundProfile
 * decides whether each of those steps targets the background or the profile picture. Profile data
 * and avatar uploads go out as broadcasts to the app's own service, and the replies come back
 * through a receiver registered in onCreate and removed in onDestroy.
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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmebex.anywhereweather.json.FailureMessage;
import com.elmebex.anywhereweather.json.Profile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

public class GeneralSettingsActivity extends Activity 
{
	private Context mContext;
	private String sTag = "General Settings";
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Built in onCreate as the version name, " Build - " and the BuildNumber meta-data. It stays
	 * null if that lookup throws.
	 */
	private String versionString;
	/**
	 * "1" while no new profile picture is waiting. It becomes "0" once a picture is saved to the
	 * DefaultProfile file, which makes Done send an upload request. Restoring the default icon
	 * sets it back to "1".
	 */
	private String mDefaultAvatar = "1";
	/**
	 * Target of the picture dialog and of its results: 0 means the background and 1 means the
	 * profile picture. It also chooses which private file loadDefaultBackground reads.
	 */
	private int mBackgroundProfile = 0;
	/**
	 * Horizontal scroll offset captured on ACTION_DOWN, compared with the offset on ACTION_UP to
	 * measure how far a swipe went.
	 */
	private int mStartTouch = 0;
	
	// Image for Change Profile View
	private ImageView mChangeProfileImageView;
	/**
	 * The service's profile reply fills these two; the prefix followed by the path forms the
	 * address the picture is downloaded from.
	 */
	private String mAvatarPath;
	private String mAvatarUrl;
	
	
	/**
	 * Width of one settings page in pixels. Each page is sized to it, and the pager snaps to
	 * offset 0 or to this offset.
	 */
	private int mScreenWidth;
	private RelativeLayout mChangePictureLayout;
	private RelativeLayout mUnitSettingsRelativeLayout;
	
	// Pages of general setting 
	private ImageView mPageImageView;
	/**
	 * Holds both pages side by side; its touch listener turns free scrolling into snapping between
	 * the two.
	 */
	private HorizontalScrollView mGeneralSettingsHorizontalScrollView;
	
	// ImageView of Change Background Button
	private RelativeLayout mChangeBackgroundLayout;
	private ImageView mChangeBackgroundImageView;
	private RelativeLayout mChangeProfileRelativeLayout;
	
	/**
	 * Empty when no custom background has been stored. Any other value makes initUiComponent load
	 * the DefaultBackground file into the preview.
	 */
	private String mDefaultBackground;
	/**
	 * These unit fields are loaded by getPerferences, changed in memory by the unit buttons, and
	 * saved only by the Done button.
	 */
	private String mTemperatureUnit;
	private String mBarometricUnit;
	private String mRainfallUnit;
	private String mWindSpeedUnit;
	private String mAltitudeUnit;
	private boolean mSeaLevelPressure;
	
	/**
	 * One group of buttons per setting. The selected button shows the focused drawable and the
	 * rest show the plain one, matching the field the group edits.
	 */
	private ImageView mTemperatureUnitCImageView;
	private ImageView mTemperatureUnitFImageView;
	private ImageView mBarometricUnitHpaImageView;
	private ImageView mBarometricUnitInhgImageView;
	private ImageView mBarometricUnitMmhgImageView;
	private ImageView mRainfallUnitMmhImageView;
	private ImageView mRainfallUnitInhImageView;
	private ImageView mWindSpeedUnitKphImageView;
	private ImageView mWindSpeedUnitMphImageView;
	private ImageView mWindSpeedUnitMSImageView;
	private ImageView mWindSpeedUnitKnotsImageView;
	private ImageView mAltitudeUnitMetricImageView;
	private ImageView mAltitudeUnitImperialImageView;
	private ImageView mSeaLevelPressureShowImageView;
	private ImageView mSeaLevelPressureHideImageView;
	/**
	 * Request codes that tell onActivityResult whether a result came from the camera or from the
	 * gallery picker.
	 */
	private static final int TAKE_PHOTO_CODE = 1;
	private static final int SELECT_IMAGE_CODE = 2;
	/**
	 * File the camera writes to, or the file behind a gallery pick. Its path is stored as
	 * DEFAULT_BACKGROUND_PATH after a background result, and it is kept across recreation in
	 * onSaveInstanceState.
	 */
	private File mTakePhotoPath;
	
	/**
	 * Parses the JSON strings carried in the service's broadcast extras into FailureMessage and
	 * Profile objects.
	 */
	private Gson mGson = new Gson();
	private ImageThreadLoader imageLoader = new ImageThreadLoader();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reads the BuildNumber meta-data and the package version name. Any failure, such as
		// absent meta-data, is only printed, and the screen still opens.
		try
		{
			ApplicationInfo ai;
			
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			int buildNumber = ai.metaData.getInt("BuildNumber");						
			versionString = new StringBuilder().append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName).append(" Build - ").append(buildNumber).toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Must come before every findViewById below; before the layout is set, the views cannot be
		// found.
		setContentView(R.layout.general_setting);
		
		mChangeProfileImageView = (ImageView)findViewById(R.id.changeProfileImageView);
		mContext = this;
		
		IntentFilter filter;
		// Handles replies from the service. Each message carries an ACTION_ID extra that selects
		// the case; a missing extra reads as 0 and falls to default.
		mBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				int action_id = intent.getIntExtra("ACTION_ID", 0);
				
				Utilities.getLog("Broadcast Receiver", "My weather onReceive:  " + action_id);
				
				switch (action_id)
				{
				case IntentMessager.ACTION_UPLOAD_AVATARS: // avatar upload finished
					String value = intent.getStringExtra("VALUE_UPLOAD_AVATARS");
					
					FailureMessage response = mGson.fromJson(value, FailureMessage.class);
					Utilities.finishLoading(mContext);
					
					// Any other status, or none (no connection), leaves the user on this screen. The
					// loading indicator is closed either way.
					if (response != null && response.getStatus().equals("200"))
					{
						goToMyWeatherView();
					}
					
					break;

				case IntentMessager.ACTION_GET_PROFILE: // profile received
					// The profile JSON is present on success. Without it, VALUE_CONNECTION_ERROR
					// decides whether the network alert is shown. Every path in this case closes
					// the loading indicator.
					String value_profile = intent.getStringExtra("VALUE_GET_PROFILE");
					boolean value_connection_error = intent.getBooleanExtra("VALUE_CONNECTION_ERROR", false);
					
					if (value_profile != null)
					{
						Utilities.getLog(sTag, "profile: " + value_profile);
						
						Profile response_profile = mGson.fromJson(value_profile, Profile.class);
						
						Utilities.getLog(sTag, "status:" + response_profile.getStatus());
						
						mAvatarPath = response_profile.getUser().getAvatarPath();
						mAvatarUrl = response_profile.getUser().getAvatarPrefix();
						
						Utilities.getLog(sTag, "download bitmap: " + mAvatarUrl + mAvatarPath);
						
						Bitmap result = null;
						
						// A bitmap returned at once is shown directly, and a null return shows the
						// default icon. The listener sets whatever bitmap it is later handed,
						// replacing either one.
						try {
				        	result = imageLoader.loadImage(mAvatarUrl + mAvatarPath, 
				        		new ImageThreadLoader.ImageLoadedListener() {
				            public void imageLoaded(Bitmap imageBitmap ) {
				            	mChangeProfileImageView.setImageBitmap(imageBitmap);
				            	
				            	Log.d(sTag, "network image loaded");
				            }
				        });
					} 
					catch (MalformedURLException e) {
						Log.e(sTag, "Bad remote image URL: " + e.toString());
					}
						
						
						if(result != null) // image retrieved
						{
				        	mChangeProfileImageView.setImageBitmap(result);
						}
				        else //no image retrieved
				        {
					        	// Also covers the case where loadImage threw on a malformed
					        	// address, since result is still null then.
					        	mChangeProfileImageView.setImageDrawable(getResources().getDrawable(R.drawable.community_default_icon));
				        }
				        		
					}
					else if (value_connection_error)
					{
						Utilities.showAlert(mContext.getResources().getString(R.string.network_error), mContext);
					}
					Utilities.finishLoading(mContext);
					break;

				case IntentMessager.ACTION_GET_PUSH_MESSAGE: // push message
					String push_message = intent.getStringExtra("VALUE_PUSH_MESSAGE_MESSAGE");
					// Shows the pushed text in a dialog that only OK can close, because
					// setCancelable(false) ignores back presses and taps outside the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.message)
						   .setMessage(push_message)
				       .setCancelable(false)
				       .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
					AlertDialog alert = builder.create();
					alert.show();
					Utilities.finishLoading(mContext);
					break;
				default:
					break;
				}
			}
		};

		// Only broadcasts with this action reach the receiver. Requests go to the service under a
		// different action in getProfile and in the Done handler.
		filter = new IntentFilter();
		filter.addAction("com.elmebex.anywhereweather");
		Utilities.registerReceiver(this, mBroadcastReceiver, filter);
		
		// Order matters: the unit fields must be loaded before initUiComponent reads them to focus
		// buttons, and mDefaultBackground before it decides whether to load the stored background.
		getPerferences();
		
		// Asks the service for the profile. The answer arrives later as ACTION_GET_PROFILE in the
		// receiver above, and it fills the profile preview.
		getProfile();
		
		initUiComponent();
		
		// The camera app may outlast this screen; onActivityResult then needs its file and target back,
		// and Done a new profile picture to upload.
		if (savedInstanceState != null)
		{
			mTakePhotoPath = (File) savedInstanceState.getSerializable("TAKE_PHOTO_PATH");
			mBackgroundProfile = savedInstanceState.getInt("BACKGROUND_PROFILE");
			mDefaultAvatar = savedInstanceState.getString("DEFAULT_AVATAR");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Keeps the camera file, the picture target and the pending-upload flag. File is
		// Serializable, so putSerializable can store it.
		super.onSaveInstanceState(outState);
		outState.putSerializable("TAKE_PHOTO_PATH", mTakePhotoPath);
		outState.putInt("BACKGROUND_PROFILE", mBackgroundProfile);
		outState.putString("DEFAULT_AVATAR", mDefaultAvatar);
	}
	
	private void getPerferences()
	{
		// On first run these defaults apply: C, hPa, mm, m/s, metric, and sea-level pressure
		// shown. The keys must match those the Done button writes.
		SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
		mTemperatureUnit = settings.getString("TEMPERATURE", "C");
		mBarometricUnit = settings.getString("BAROMETRIC", "hPa");
		mRainfallUnit = settings.getString("RAINFALL", "mm");
		mWindSpeedUnit = settings.getString("WIND_SPEED", "m/s");
		mAltitudeUnit = settings.getString("ALTITUDE", "metric");
		mSeaLevelPressure = settings.getBoolean("SEA_LEVEL_PRESSURE", true);
		
		mDefaultBackground = settings.getString("DEFAULT_BACKGROUND", "");
	}
	
	private void getProfile()
	{
		// setPackage limits the broadcast to this app's own receivers for the action.
		Intent intent = new Intent();
		intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
		intent.putExtra("ACTION_ID", IntentMessager.ACTION_GET_PROFILE);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	private void initUiComponent()
	{
		TextView textView;
		String string;
		
		textView = (TextView)findViewById(R.id.infoTextView);
		string = mContext.getResources().getString(R.string.general_settings);
		// Labels are upper-cased with the device locale, so that locale's case rules apply.
		textView.setText(string.toUpperCase(Locale.getDefault()));
		
		textView = (TextView)findViewById(R.id.changeBackgroundTextView);
		string = mContext.getResources().getString(R.string.change_background);
		textView.setText(string.toUpperCase(Locale.getDefault()));
		
		textView = (TextView)findViewById(R.id.changeProfileTextView);
		string = mContext.getResources().getString(R.string.profile_picture);
		textView.setText(string.toUpperCase(Locale.getDefault()));
		
		textView = (TextView)findViewById(R.id.temperatureTextView);
		string = mContext.getResources().getString(R.string.temperature);
		textView.setText(string.toUpperCase(Locale.getDefault()));
		
		textView = (TextView)findViewById(R.id.barometricTextView);
		string = mContext.getResources().getString(R.string.pressure);
		textView.setText(string.toUpperCase(Locale.getDefault()));
		
		textView = (TextView)findViewById(R.id.rainfallTextView);
		string = mContext.getResources().getString(R.string.rainfall);
		textView.setText(string.toUpperCase(Locale.getDefault()));
		
		textView = (TextView)findViewById(R.id.windSpeedTextView);
		string = mContext.getResources().getString(R.string.wind_speed);
		textView.setText(string.toUpperCase(Locale.getDefault()));
		
		textView = (TextView)findViewById(R.id.altitudeTextView);
		string = mContext.getResources().getString(R.string.altitude);
		textView.setText(string.toUpperCase(Locale.getDefault()));
		
		textView = (TextView)findViewById(R.id.seaLevelPressureTextView);
		string = mContext.getResources().getString(R.string.sea_level_pressure);
		textView.setText(string.toUpperCase(Locale.getDefault()));
		
		textView = (TextView)findViewById(R.id.logoutTextView);
		string = mContext.getResources().getString(R.string.logout);
		textView.setText(string.toUpperCase(Locale.getDefault()));
		
		textView = (TextView)findViewById(R.id.versionNoTextView);
		string = mContext.getResources().getString(R.string.version);
		// The version label is the localized version word, a space, then versionString.
		textView.setText(new StringBuilder().append(string).append(" ").append(versionString).toString());
		
		// Define the page Image Variable
		mPageImageView = (ImageView)findViewById(R.id.pageImageView);
		
		
		// Screen width drives both the width of each page and the snap offsets the swipe handler
		// below uses.
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mChangePictureLayout = (RelativeLayout)findViewById(R.id.changePictureLayout);
		
		mGeneralSettingsHorizontalScrollView = (HorizontalScrollView)findViewById(R.id.generalSettingsHorizontalScrollView);
        // Snaps to page one (offset 0) or page two (offset mScreenWidth) when the finger lifts. A
        // drag within 100 pixels either way snaps to whichever page covers more than half the
        // view, and a longer drag goes in its direction. On a 1080-pixel screen, going from 0 to
        // 80 stays within the band and 80 < 540, so page one shows; going from 0 to 300 is a drag
        // over 100, so page two shows.
        mGeneralSettingsHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move events return false, so the scroll view still follows the finger.
				// Only ACTION_UP is consumed, which keeps the view's own handling of it from
				// running after the snap.
				boolean return_flag = false;
				
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mStartTouch = mGeneralSettingsHorizontalScrollView.getScrollX();
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					
					int endTouch = mGeneralSettingsHorizontalScrollView.getScrollX();
					int dragDistance = endTouch - mStartTouch;
							
					// A drag of exactly ±100 still counts as short and snaps by position, not by
					// direction.
					if (dragDistance >= -100 && dragDistance <= 100)
					{
						if(mGeneralSettingsHorizontalScrollView.getScrollX() < (mScreenWidth * 0.5))
						{
							mGeneralSettingsHorizontalScrollView.scrollTo(0, 0);
							mPageImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.page_one));
						}
						else
						{
							mGeneralSettingsHorizontalScrollView.scrollTo(mScreenWidth, 0);
							mPageImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.page_two));
						}
					}
					else
					{
						if (dragDistance > 100)
						{
							mGeneralSettingsHorizontalScrollView.scrollTo(mScreenWidth, 0);
							mPageImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.page_two));
						}
						else if (dragDistance < -100)
						{
							mGeneralSettingsHorizontalScrollView.scrollTo(0, 0);
							mPageImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.page_one));
						}
					}
					return_flag = true;
					
				}
				
				return return_flag;
			}
		});
        
        // Both pages get exactly one screen width, so scrolling by mScreenWidth moves one whole
        // page.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mChangePictureLayout.setLayoutParams(params);
        mUnitSettingsRelativeLayout = (RelativeLayout)findViewById(R.id.unitSettingsRelativeLayout);
        mUnitSettingsRelativeLayout.setLayoutParams(params);
        
        // The layout of default background to bring up the menu selection to upload
        mChangeBackgroundLayout = (RelativeLayout)findViewById(R.id.changeBackgroundRelativeLayout);
        // mBackgroundProfile is set after showDialog returns, which works because the dialog does
        // not block: the assignment runs before the user can pick an item.
        mChangeBackgroundLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
				mBackgroundProfile = 0;
			}
		});
        
        mChangeBackgroundImageView = (ImageView)findViewById(R.id.changeBackgroundImageView);
        // An empty stored value means no custom background. Otherwise the saved DefaultBackground
        // file is read, with the target forced to 0 so the right preview is filled.
        if (mDefaultBackground.equals(""))
        {
        	mChangeBackgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_background));
        }
        else
        {
        	mBackgroundProfile = 0;
        	loadDefaultBackground();
        }
        
        // Opens the dialog on finger up and returns false, so the touch is not consumed and the
        // view's normal handling continues.
        mChangeBackgroundImageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				if(mEvent.getAction() == MotionEvent.ACTION_UP)
				{
					showDialog();
					mBackgroundProfile = 0;
				}
				return false;
			}
		});
        
        // Shows the default icon until the profile reply or a saved picture sets a real one.
        if (mAvatarPath == null || mAvatarPath.equals(""))
        {
        	mChangeProfileImageView.setImageDrawable(getResources().getDrawable(R.drawable.community_default_icon));
        }
        
        mChangeProfileRelativeLayout = (RelativeLayout)findViewById(R.id.changeProfileRelativeLayout);
        // Sets target 1, so a picture taken or picked from this dialog becomes the profile
        // picture.
        mChangeProfileRelativeLayout.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				showDialog();
 				mBackgroundProfile = 1;
 			}
 		});
        
        
        
        mTemperatureUnitCImageView = (ImageView)findViewById(R.id.temperatureUnitCImageView);
        mTemperatureUnitFImageView = (ImageView)findViewById(R.id.temperatureUnitFImageView);
        mBarometricUnitHpaImageView = (ImageView)findViewById(R.id.barometricUnitHpaImageView);
        mBarometricUnitInhgImageView = (ImageView)findViewById(R.id.barometricUnitInhgImageView);
        mBarometricUnitMmhgImageView = (ImageView)findViewById(R.id.barometricUnitMmhgImageView);
        mRainfallUnitMmhImageView = (ImageView)findViewById(R.id.rainfallUnitMmhImageView);
        mRainfallUnitInhImageView = (ImageView)findViewById(R.id.rainfallUnitInhImageView);
        mWindSpeedUnitKphImageView = (ImageView)findViewById(R.id.windSpeedUnitKphImageView);
        mWindSpeedUnitMphImageView = (ImageView)findViewById(R.id.windSpeedUnitMphImageView);
        mWindSpeedUnitMSImageView = (ImageView)findViewById(R.id.windSpeedUnitMSImageView);
        mWindSpeedUnitKnotsImageView = (ImageView)findViewById(R.id.windSpeedUnitKnotsImageView);
        mAltitudeUnitMetricImageView = (ImageView)findViewById(R.id.altitudeUnitMetricImageView);
        mAltitudeUnitImperialImageView = (ImageView)findViewById(R.id.altitudeUnitImperialImageView);
        mSeaLevelPressureShowImageView = (ImageView)findViewById(R.id.seaLevelPressureShowImageView);
        mSeaLevelPressureHideImageView = (ImageView)findViewById(R.id.seaLevelPressureHideImageView);
        
        Utilities.getLog(sTag, "Temperature Unit: " + mTemperatureUnit);
        // Marks the stored temperature unit. A value other than C or F leaves both buttons as the
        // layout drew them.
        if (mTemperatureUnit.equals("C"))
        {
        	mTemperatureUnitCImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
        	mTemperatureUnitFImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        }
        else if (mTemperatureUnit.equals("F"))
        {
        	mTemperatureUnitCImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        	mTemperatureUnitFImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
        }
        
        Utilities.getLog(sTag, "Barometric Unit: " + mBarometricUnit);
        // Same scheme for pressure. The strings hPa, inHg and mmHg must match what the buttons
        // below store.
        if (mBarometricUnit.equals("hPa"))
        {
        	mBarometricUnitHpaImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
        	mBarometricUnitInhgImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        	mBarometricUnitMmhgImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        }
        else if (mBarometricUnit.equals("inHg"))
        {
        	mBarometricUnitHpaImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        	mBarometricUnitInhgImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
        	mBarometricUnitMmhgImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        }
        else if (mBarometricUnit.equals("mmHg"))
        {
        	mBarometricUnitHpaImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        	mBarometricUnitInhgImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        	mBarometricUnitMmhgImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
        }
        
        // In a Russian locale the inHg and mmHg labels are shrunk to 7; setTextSize(float) takes
        // scaled pixels.
        if ("ru".equals(Locale.getDefault().getLanguage())) {
			TextView inhg = (TextView)findViewById(R.id.barometricUnitInhgTextView);
			inhg.setTextSize(7);
			TextView mmhg = (TextView)findViewById(R.id.barometricUnitMmhgTextView);
			mmhg.setTextSize(7);
		}
        
        Utilities.getLog(sTag, "Rainfall Unit: " + mRainfallUnit);
        if (mRainfallUnit.equals("mm"))
        {
        	mRainfallUnitMmhImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
        	mRainfallUnitInhImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        }
        else if (mRainfallUnit.equals("inch"))
        {
        	mRainfallUnitMmhImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        	mRainfallUnitInhImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
        }
        
        Utilities.getLog(sTag, "Wind Speed Unit: " + mWindSpeedUnit);
        // The wind group uses its own pair of wind drawables instead of the shared unit ones.
        if (mWindSpeedUnit.equals("kph"))
        {
        	mWindSpeedUnitKphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn_focused));
        	mWindSpeedUnitMphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
        	mWindSpeedUnitMSImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
        	mWindSpeedUnitKnotsImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
        }
        else if (mWindSpeedUnit.equals("mph"))
        {
        	mWindSpeedUnitKphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
        	mWindSpeedUnitMphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn_focused));
        	mWindSpeedUnitMSImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
        	mWindSpeedUnitKnotsImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
        }
        else if (mWindSpeedUnit.equals("m/s"))
        {
        	mWindSpeedUnitKphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
        	mWindSpeedUnitMphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
        	mWindSpeedUnitMSImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn_focused));
        	mWindSpeedUnitKnotsImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
        }
        else if (mWindSpeedUnit.equals("knots"))
        {
        	mWindSpeedUnitKphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
        	mWindSpeedUnitMphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
        	mWindSpeedUnitMSImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
        	mWindSpeedUnitKnotsImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn_focused));
        }
        
        Utilities.getLog(sTag, "altitude Unit: " + mAltitudeUnit);
        // Any value other than metric focuses the imperial button.
        if (mAltitudeUnit.equals("metric"))
        {
        	mAltitudeUnitMetricImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
        	mAltitudeUnitImperialImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        }
        else
        {
        	mAltitudeUnitMetricImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        	mAltitudeUnitImperialImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
        }
        
        Utilities.getLog(sTag, "sea level pressure: " + mSeaLevelPressure);
        if (mSeaLevelPressure == true)
        {
        	mSeaLevelPressureShowImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
        	mSeaLevelPressureHideImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        }
        else
        {
        	mSeaLevelPressureShowImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
        	mSeaLevelPressureHideImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
        }
        
        
        // Set on click listener
        mTemperatureUnitCImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				// Each unit button focuses itself, unfocuses the rest of its group and sets the
 				// field. Nothing is saved until Done.
 				mTemperatureUnitCImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
 				mTemperatureUnitFImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mTemperatureUnit = "C";
 			}
 		});
        
        mTemperatureUnitFImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mTemperatureUnitCImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mTemperatureUnitFImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
 				mTemperatureUnit = "F";
 			}
 		});
        
        mBarometricUnitHpaImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mBarometricUnitHpaImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
 				mBarometricUnitInhgImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mBarometricUnitMmhgImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mBarometricUnit = "hPa";
 			}
 		});
        
        mBarometricUnitInhgImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mBarometricUnitHpaImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mBarometricUnitInhgImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
 				mBarometricUnitMmhgImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mBarometricUnit = "inHg";
 			}
 		});
        
        mBarometricUnitMmhgImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mBarometricUnitHpaImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mBarometricUnitInhgImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mBarometricUnitMmhgImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
 				mBarometricUnit = "mmHg";
 			}
 		});
        
        mRainfallUnitMmhImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mRainfallUnitMmhImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
 				mRainfallUnitInhImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mRainfallUnit = "mm";
 			}
 		});
        
        mRainfallUnitInhImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mRainfallUnitMmhImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mRainfallUnitInhImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
 				mRainfallUnit = "inch";
 			}
 		});
        
        // The four wind buttons store kph, mph, m/s or knots; initUiComponent compares against the
        // same strings on the next start.
        mWindSpeedUnitKphImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mWindSpeedUnitKphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn_focused));
 				mWindSpeedUnitMphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
 				mWindSpeedUnitMSImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
 				mWindSpeedUnitKnotsImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
 				mWindSpeedUnit = "kph";
 			}
 		});
        
        mWindSpeedUnitMphImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mWindSpeedUnitKphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
 				mWindSpeedUnitMphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn_focused));
 				mWindSpeedUnitMSImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
 				mWindSpeedUnitKnotsImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
 				mWindSpeedUnit = "mph";
 			}
 		});
        
        mWindSpeedUnitMSImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mWindSpeedUnitKphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
 				mWindSpeedUnitMphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
 				mWindSpeedUnitMSImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn_focused));
 				mWindSpeedUnitKnotsImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
 				mWindSpeedUnit = "m/s";
 			}
 		});
        
        mWindSpeedUnitKnotsImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mWindSpeedUnitKphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
 				mWindSpeedUnitMphImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
 				mWindSpeedUnitMSImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn));
 				mWindSpeedUnitKnotsImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_wind_unit_btn_focused));
 				mWindSpeedUnit = "knots";
 			}
 		});
        
        
        // Altitude stores metric or imperial.
        mAltitudeUnitMetricImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mAltitudeUnitImperialImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mAltitudeUnitMetricImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
 				mAltitudeUnit = "metric";
 			}
 		});
        
        mAltitudeUnitImperialImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mAltitudeUnitMetricImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mAltitudeUnitImperialImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
 				mAltitudeUnit = "imperial";
 			}
 		});
        
        // Sea-level pressure is a boolean: Show stores true and Hide stores false.
        mSeaLevelPressureShowImageView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				mSeaLevelPressureHideImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
 				mSeaLevelPressureShowImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
 				mSeaLevelPressure = true;
 			}
 		});
        
        mSeaLevelPressureHideImageView.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				mSeaLevelPressureShowImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn));
  				mSeaLevelPressureHideImageView.setImageDrawable(getResources().getDrawable(R.drawable.general_settings_unit_btn_focused));
  				mSeaLevelPressure = false;
  			}
  		});   
        
        ImageView logoutImageView = (ImageView)findViewById(R.id.logoutImageView);
        logoutImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				logout();
			}
		});
        
        
        ImageView doneButtonImageView = (ImageView)findViewById(R.id.doneButtonImageView);
        // Saves the six unit settings, then either requests an upload of a newly chosen profile
        // picture or leaves for the weather screen. The background is not written here;
        // onActivityResult already stored its file and preference keys.
        doneButtonImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				editor.putString("TEMPERATURE", mTemperatureUnit);
				editor.putString("BAROMETRIC", mBarometricUnit);
				editor.putString("RAINFALL", mRainfallUnit);
				editor.putString("WIND_SPEED", mWindSpeedUnit);
				editor.putString("ALTITUDE", mAltitudeUnit);
				editor.putBoolean("SEA_LEVEL_PRESSURE", mSeaLevelPressure);
				
				// commit writes synchronously, so the values are stored before this screen is
				// left.
				editor.commit();

				// A new profile picture was chosen, so upload it first
				if (mDefaultAvatar.equals("0"))
				{
					// The screen stays open. The service's ACTION_UPLOAD_AVATARS reply moves on to
					// the weather screen only with status 200.
					Intent intent = new Intent();
					intent.setAction("com.elmebex.anywhereweather.MyWeatherService");
					intent.putExtra("ACTION_ID", IntentMessager.ACTION_UPLOAD_AVATARS);
					intent.putExtra("VALUE_AVATAR", mDefaultAvatar); // Avatar
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
				}
				else
				{
					goToMyWeatherView();
				}
			}
		});
        
        // Same as the profile layout's click: it opens the dialog on finger up with target 1, and
        // returns false so the touch is not consumed.
        mChangeProfileImageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent me) {

				if (me.getAction() == MotionEvent.ACTION_UP)
				{
					showDialog();
					mBackgroundProfile = 1;
			        
				}
				return false;
			}
		});
	}
	
	/**
	 * Blanks SESSION_KEY, then opens MainActivity anew, closing the screens above it, and closes
	 * this screen. Errors are only printed, and the user stays here.
	 */
	private void logout()
	{
	
		Intent myIntent = new Intent(mContext, MainActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try
		{
			SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("SESSION_KEY", "");
			editor.commit();
			startActivity(myIntent);
			finish();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void goToMyWeatherView()
	{

		// Called by Done when no upload is pending and by a successful upload reply. finish
		// removes this screen after the weather screen starts; a failed start is only printed.
		Intent myIntent = new Intent(this, MyWeatherActivity.class);
		try
		{
			startActivity(myIntent);
			finish();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void showDialog()
	{
		// The item order fixes the positions the handler switches on: 0 for camera, 1 for gallery,
		// 2 for restore default. Reordering the strings needs the cases reordered too.
		String[] list = {(String) mContext.getResources().getText(R.string.take_picture),
				(String) mContext.getResources().getText(R.string.choose_from_library),
				(String) mContext.getResources().getText(R.string.restore_profile_picture)};
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		DialogInterface.OnClickListener listItemOnClick = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int position) {
				switch (position)
				{
					case 0:
						// The camera writes its full-size output to mTakePhotoPath through
						// EXTRA_OUTPUT, so onActivityResult reads that file rather than the result
						// Intent.
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						
						mTakePhotoPath = Utilities.getTakePhotoPath(); 
						
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoPath));
						startActivityForResult(intent, TAKE_PHOTO_CODE);
						break;
						
					case 1:
					    // Lets the user pick from the shared images collection; the result is a
					    // content URI resolved in onActivityResult.
					    Intent i = new Intent(Intent.ACTION_PICK,
					    		MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					    
					    startActivityForResult(i, SELECT_IMAGE_CODE);
						break;
						
					case 2:
						// Restoring takes effect at once, with no Done needed. For the background
						// both keys are blanked; for the profile the string null goes under
						// USER_AVATAR and any pending upload is dropped.
						SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();

						if (mBackgroundProfile == 0)
						{
							editor.putString("DEFAULT_BACKGROUND", "");
							editor.putString("DEFAULT_BACKGROUND_PATH", "");
					        mChangeBackgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_background));

						}
						else
						{
							editor.putString("USER_AVATAR", "null");
					        
							mChangeProfileImageView.setImageDrawable(getResources().getDrawable(R.drawable.community_default_icon));
					        mDefaultAvatar = "1";
						}
						
						editor.commit();
						break;
				}
			}
		};
		
		// Cancel needs no action of its own, because the neutral button closes the dialog by
		// itself.
		DialogInterface.OnClickListener cancelBtnOnClick = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int position) {
			}
		};
		
		alertDialog.setItems(list, listItemOnClick);
		alertDialog.setNeutralButton(mContext.getResources().getString(R.string.cancel), cancelBtnOnClick);
		alertDialog.show();
	}
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Utilities.getLog("resultCode", new StringBuilder().append(resultCode).toString());
	    // Canceled or failed results change nothing. Other request codes skip the switch but still
	    // reach the preference writes below.
	    if (resultCode == RESULT_OK)
	    {
		    switch (requestCode) {
		      case TAKE_PHOTO_CODE:
		    	  // Set in showDialog, or restored in onCreate if this screen was recreated while
		    	  // the camera ran.
		    	  File file = mTakePhotoPath;

		    	  try
		    	  {
		    		  Bitmap captureBmp;
		    				      		  
		    		  captureBmp = Utilities.decodeFile(file, mContext);
		    		  
		    		  if (mBackgroundProfile == 0)
		    		  {
		    			  // The background is scaled to exactly 640 wide by 960 high; the
		    			  // arguments are height, then width.
		    			  captureBmp = getResizedBitmap(captureBmp, 960, 640);
						}
			          else
			          {
			        	  // The profile picture becomes the centred square crop.
			        	  captureBmp = getResizedAvatarBitmap(captureBmp, 300, 300);
			          }
		    		  
		    		  
		    		  
		    		  FileOutputStream fos;
			          if (mBackgroundProfile == 0)
			          {
			        	  fos = openFileOutput("DefaultBackground", Context.MODE_PRIVATE);
			          }
			          else
			          {
			        	  fos = openFileOutput("DefaultProfile", Context.MODE_PRIVATE);
			        	  // Marks a new avatar for Done to upload.
			        	  mDefaultAvatar = "0";
			          }
			          
			          captureBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			          
			          // recycle frees the pixels right after writing, so the bitmap must not be
			          // used past this point.
			          captureBmp.recycle();
			          fos.close();
		    	  }
		    	  catch (FileNotFoundException fe)
		    	  {
		    		  fe.printStackTrace();
		    	  }
		    	  catch (IOException ie)
		    	  {
		    		  ie.printStackTrace();
		    	  }
		    	  catch (Exception ex)
		    	  {
		    		  ex.printStackTrace();
		    	  }

		    	  // Reloads the file just written into the matching preview. If writing failed,
		    	  // whatever file was there before is shown.
		    	  loadDefaultBackground();
		        break;
		      
		      case SELECT_IMAGE_CODE:
		    	  // Resolves the picked content URI to a file path through the MediaStore DATA
		    	  // column, so the image can be decoded from disk.
		    	  Uri selectedImageUri = data.getData();
		    	  String[] filePathColumn = { MediaStore.Images.Media.DATA };
		    	  Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
				  // No provider, file or picture behind the picked image: nothing changes, as when
				  // the picker is canceled.
				  if (cursor == null)
					  return;
		    	  cursor.moveToFirst();

		    	  int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		    	  String filePath = cursor.getCount() > 0 ? cursor.getString(columnIndex) : null;
				  cursor.close();
				  if (filePath == null)
					  return;

		    	  // Reused to carry the picked file, so DEFAULT_BACKGROUND_PATH below records its
		    	  // path.
		    	  mTakePhotoPath = new File(filePath);
		    	  
		    	  Bitmap selectedImage = Utilities.decodeFile(new File(filePath), mContext);
		    	  // Each early return in this case also skips the preference writes after the
		    	  // switch.
		    	  if (selectedImage == null)
		    		  return;
		    	  
		    	  try
		    	  {
			    	  FileOutputStream fos;
			    	  
			    	  if (mBackgroundProfile == 0)
			          {
			        	  fos = openFileOutput("DefaultBackground", Context.MODE_PRIVATE);
			        	  
			        	  selectedImage = getResizedBitmap(selectedImage, 960, 640);
			          }
			          else
			          {
			        	  fos = openFileOutput("DefaultProfile", Context.MODE_PRIVATE);
			        	  selectedImage = getResizedAvatarBitmap(selectedImage, 300, 300);
			        	  mDefaultAvatar = "0";
			          }
			    	  
			    	  selectedImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			    	  
			    	  fos.close();
		    	  }
		    	  catch (FileNotFoundException fe)
		    	  {
		    		  fe.printStackTrace();
		    	  }
		    	  catch (IOException ie)
		    	  {
		    		  ie.printStackTrace();
		    	  }
		    	  catch (Exception ex)
		    	  {
		    		  ex.printStackTrace();
		    	  }
		    	  
		    	  loadDefaultBackground();
		        break;
		    }
	    
			// Marks a custom picture as set. A background records "1" and its source file path,
			// and a profile picture records DEFAULT_PROFILE as "1". These run even when saving the
			// PNG threw, since those errors are only printed.
			SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
          if (mBackgroundProfile == 0)
          {
        	  editor.putString("DEFAULT_BACKGROUND", "1");
        	  editor.putString("DEFAULT_BACKGROUND_PATH", mTakePhotoPath.getAbsolutePath());
          }
          else
          {
        	  editor.putString("DEFAULT_PROFILE", "1");
          }
          editor.commit();
	    }
	  }
	
	/**
	 * Scales bm on each axis separately to newWidth by newHeight, so the aspect ratio changes
	 * unless it already matches. A 1280×1920 (width×height) photo gives scales 640/1280 = 0.5 and
	 * 960/1920 = 0.5, so the output is 640×960. A 1920×1080 photo gives 0.333 and 0.889 and is
	 * squeezed to the same 640×960.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
	{
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	   
	    // CREATE A MATRIX FOR THE MANIPULATION
	    Matrix matrix = new Matrix();
	   
	    // RESIZE THE BIT MAP
	    matrix.postScale(scaleWidth, scaleHeight);

	    // "RECREATE" THE NEW BITMAP
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	    return resizedBitmap;
	}

	/**
	 * Crops the largest centred square, with side min(width, height). A 400×300 image gives side
	 * 300 and x offset (400 − 300) / 2 = 50, keeping columns 50 to 349; a 300×400 image gets a y
	 * offset of 50 instead. An odd difference rounds the offset down.
	 */
	public Bitmap getResizedAvatarBitmap(Bitmap bm, int newHeight, int newWidth)
	{
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    int outputSize = height;
	    int width_pixel = 0;
	    int height_pixel = 0;
	    
	    if (width > height)
	    {
	    	outputSize = height;
	    	width_pixel = (width - height) / 2;
	    	
	    }
	    else
	    {
	    	outputSize = width;
	    	height_pixel = (height - width) / 2;
	    }

	    // Crop the centred square
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, width_pixel, height_pixel, outputSize, outputSize);
	    return resizedBitmap;
	}
	
	/**
	 * Reads the private PNG for the current target into its preview: DefaultBackground for 0 and
	 * DefaultProfile for 1. A missing file is only printed and leaves the preview as it was.
	 */
	public void loadDefaultBackground()
	{
		try 
		{
			if (mBackgroundProfile == 0)
			{
				  FileInputStream fis = openFileInput("DefaultBackground");
				  Bitmap bitmapDefaultBackground = BitmapFactory.decodeStream(fis);    
				  
				  mChangeBackgroundImageView.setImageBitmap(bitmapDefaultBackground);
				  fis.close();

			}
			else
			{
				  FileInputStream fis = openFileInput("DefaultProfile");
				  Bitmap bitmapDefaultProfile = BitmapFactory.decodeStream(fis);    
				  
				  mChangeProfileImageView.setImageBitmap(bitmapDefaultProfile);
				  fis.close();
			}
		}
		catch (FileNotFoundException fe)
  	  	{
  		  fe.printStackTrace();
  	  	}
  	  	catch (IOException ie)
  	  	{
  	  		ie.printStackTrace();
  	  	}
	}
	
	// Stop listening for service broadcasts
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; after this the receiver no longer gets
		// broadcasts that would touch this screen's views.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
