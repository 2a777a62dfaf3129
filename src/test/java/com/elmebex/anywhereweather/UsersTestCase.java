package com.elmebex.anywhereweather;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmebex.anywhereweather.json.FriendList;
import com.google.gson.Gson;

import java.io.File;

/** Helpers of the Community and General Settings tests: users, friends, a station of their own, pictures. */
public abstract class UsersTestCase extends AppTestCase {

	static final String STATION = "00:0E:C6:00:10:01";
	/** Owns STATION (visible to friends); made once per server, whichever test comes first. */
	static final String OWNER = "station-owner-10@test.example";

	void register(String firstName, String email) {
		call(MyWeatherService.ACTION_REGISTER, "VALUE_FIRST_NAME", firstName, "VALUE_LAST_NAME", "Tester", "VALUE_EMAIL", email,
				"VALUE_PASSWORD", "secret1");
	}

	/** Logs in as OWNER, who has STATION registered and a profile picture. */
	void loginOwner() throws Exception {
		register("Bob", OWNER); // the second time: PROFILE_ALREADY_EXIST
		login(OWNER, "secret1");
		writePicture(new File(app.getFilesDir(), "DefaultProfile"), 8, 8);
		call(MyWeatherService.ACTION_UPLOAD_AVATARS, "VALUE_AVATAR", "0");
		call(MyWeatherService.ACTION_REG_STATION, "VALUE_REG_STATION_NAME", "Bob's garden", "VALUE_REG_STATION_MAC_CODE", STATION,
				"VALUE_REG_STATION_REG_CODE", "1010", "VALUE_REG_STATION_VISIBILITY", "FRI", "VALUE_REG_STATION_LATITUDE", "22.3",
				"VALUE_REG_STATION_LONGITUDE", "114.1", "VALUE_REG_TIME_ZONE", "Asia/Hong_Kong", "VALUE_REG_ALTITUDE", "10");
	}

	/** The logged-in user asks other to be a friend and other accepts; then the user is logged in again. */
	void befriend(String user, String other) {
		call(MyWeatherService.ACTION_ADD_FRIEND, "VALUE_ADD_FRIEND", other);
		login(other, "secret1");
		call(MyWeatherService.ACTION_ACCEPT_FRIEND, "VALUE_USER_ID", friendList().getRequests().get(0).getUserId());
		login(user, "secret1");
	}

	FriendList friendList() {
		return new Gson().fromJson(call(MyWeatherService.ACTION_GET_FRIEND_LIST).getStringExtra("VALUE_FRIEND_LIST"), FriendList.class);
	}

	/** A row of the list as its adapter makes it now. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Whether the image (or else the background) of the view is a picture of that size: one of writePicture's, or
	 * one made from it (the app's own images have other sizes; the legacy graphics of the tests keep no pixels).
	 */
	static boolean showsPicture(View view, int width, int height) {
		Drawable d = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		return b != null && b.getWidth() == width && b.getHeight() == height;
	}
}
