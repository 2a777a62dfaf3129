/*
 * Unit tests, run under Robolectric for an application context and its shared preferences. They
 * pin the PBKDF2 derivation to fixed vectors, check which strings the e-mail pattern accepts, and
 * check how alert arguments are converted into the user's units by key prefix.
 */
package com.elmebex.anywhereweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the account jobs rest on: password hashing, e-mail checks, alert values. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * The salt is the UTF-8 of the string, and each call builds a new derivation object, so no MAC
	 * state is shared between vectors.
	 */
	private static byte[] pbkdf2(String password, String salt, int iterations, int length) throws Exception {
		return new Rfc2898DeriveBytes(password, salt.getBytes("UTF-8"), iterations).getBytes(length);
	}

	private static byte[] hex(String hex) {
		// The leading "01" keeps leading zero bytes and stops BigInteger from adding a sign byte;
		// that byte is then dropped. For "0c60", 0x010c60 gives 01 0c 60, and the copy returns 0c
		// 60.
		byte[] bytes = new BigInteger("01" + hex, 16).toByteArray();
		return java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
	}

	/** RFC 6070's PBKDF2-HMAC-SHA1 test vectors (all but the one of 16777216 iterations). */
	@Test
	public void rfc2898DeriveBytesMatchesRfc6070() throws Exception {
		assertArrayEquals(hex("0c0420aeb2698345cf5eac70bf2d83c965ad8ee6"), pbkdf2("password", "salt", 1, 20));
		assertArrayEquals(hex("ea600e44311f192490414fa62d3027f05da0c066"), pbkdf2("password", "salt", 2, 20));
		assertArrayEquals(hex("4b26e5f19ecd8cad1b1bff6b7839d8b12183b633"), pbkdf2("password", "salt", 4096, 20));
		// 25 bytes need two 20-byte blocks, the second cut to 5, so this vector checks the block
		// counter and the final partial copy.
		assertArrayEquals(hex("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038"),
				pbkdf2("passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", 4096, 25));
		// Embedded NUL characters become zero bytes in UTF-8 and must not end the password or the
		// salt.
		assertArrayEquals(hex("56fa6aa75548099dcc37d7f03425e0c3"), pbkdf2("pass\0word", "sa\0lt", 4096, 16));
	}

	@Test
	public void emailAddressIsValidWantsNameAtDomainWithADot() {
		assertTrue(Utilities.emailAddressIsValid("ann.tester+1@mail.test.example"));
		// Each rejected address doubles as the assertion message, so a failure names it.
		for (String invalid : new String[] { "", "ann", "ann@", "@test.example", "ann@test", "ann tester@test.example", "ann@@test.example" })
			assertFalse(invalid, Utilities.emailAddressIsValid(invalid));
	}

	@Test
	public void convertedArgsGiveAnAlertValueInTheUsersUnits() {
		Context context = RuntimeEnvironment.getApplication();
		// No unit preferences are set yet, so the defaults apply: °C, hPa, mm and m/s.
		assertEquals("30.5 °C", Utilities.getConvertedArgs(context, "temperature_high", "30.5"));
		assertEquals("1013.3 hPa", Utilities.getConvertedArgs(context, "pressure_low", "1013.3"));
		// Rainfall arrives in inches: 0.5 × 25.4 = 12.7 mm, while 0.5 stays 0.5 once the unit is
		// inch below.
		assertEquals("12.7 mm", Utilities.getConvertedArgs(context, "rainfall_reached", "0.5"));
		assertEquals("10 m/s", Utilities.getConvertedArgs(context, "wind_gust_reached", "10.0"));
		// commit writes synchronously, so the very next conversions read the new units.
		context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("TEMPERATURE", "F")
				.putString("BAROMETRIC", "inHg").putString("RAINFALL", "inch").putString("WIND_SPEED", "kph").commit();
		// 30 °C is 30 × 9/5 + 32 = 86 °F, and below 10 m/s is 10 × 3.6 = 36 kph; both are shown
		// without decimals.
		assertEquals("86 °F", Utilities.getConvertedArgs(context, "temperature_low", "30.0"));
		assertEquals("29.9 inHg", Utilities.getConvertedArgs(context, "pressure_high", "1013.25"));
		assertEquals("0.5 inch", Utilities.getConvertedArgs(context, "rainfall_reached", "0.5"));
		assertEquals("36 kph", Utilities.getConvertedArgs(context, "wind_gust_reached", "10"));
	}

	@Test
	public void convertedArgsLeaveOtherArgumentsAsTheyAre() {
		Context context = RuntimeEnvironment.getApplication();
		// A humidity key matches none of the four prefixes, so even a numeric argument comes back
		// as it is.
		assertEquals("80.0", Utilities.getConvertedArgs(context, "humidity_high", "80.0"));
		assertEquals("Bob Tester", Utilities.getConvertedArgs(context, "friend_request", "Bob Tester"));
		// A null key returns the argument before any number parsing.
		assertEquals("Bob Tester", Utilities.getConvertedArgs(context, null, "Bob Tester"));
		// A null argument gives an empty string, whatever the key.
		assertEquals("", Utilities.getConvertedArgs(context, "temperature_high", null));
	}
}
