package com.elmebex.anywhereweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;

public class AccountTest extends AppTestCase {

	@Test
	public void loginOpensMyWeather() {
		String email = registerAndLogin("Ann");
		app.getSharedPreferences("Preferences", 0).edit().clear().commit();
		MainActivity main = open(MainActivity.class, null);
		((EditText) main.findViewById(R.id.emailAddressEditText)).setText(email);
		((EditText) main.findViewById(R.id.passwordEditText)).setText("secret1");
		click(main, R.id.loginImageView);
		idleUntil(() -> preference("USER_EMAIL").equals(email));
		assertNotNull(nextStarted(MyWeatherActivity.class));
		assertEquals(email, preference("USER_EMAIL"));
	}
}
