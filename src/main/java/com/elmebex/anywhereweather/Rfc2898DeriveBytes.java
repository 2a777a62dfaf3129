package com.elmebex.anywhereweather;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 with HMAC-SHA1 (RFC 2898), named after the .NET class; the password is taken as UTF-8.
 * Each getBytes call derives its key from the start.
 */
public class Rfc2898DeriveBytes {

	private Mac mMac;
	private byte[] mSalt;
	private int mIterations;

	public Rfc2898DeriveBytes(String password, byte[] salt, int iterations)
			throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
		mMac = Mac.getInstance("HmacSHA1");
		mMac.init(new SecretKeySpec(password.getBytes("UTF-8"), "HmacSHA1"));
		mSalt = salt;
		mIterations = iterations;
	}

	public byte[] getBytes(int length) {
		byte[] key = new byte[length];
		for (int block = 1, offset = 0; offset < length; block++) {
			// U1 = HMAC(salt || block number, big-endian); T = U1 ^ U2 ^ ... ^ Uc
			mMac.update(mSalt);
			byte[] u = mMac.doFinal(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16),
					(byte) (block >>> 8), (byte) block });
			byte[] t = u.clone();
			for (int i = 1; i < mIterations; i++) {
				u = mMac.doFinal(u);
				for (int j = 0; j < t.length; j++) {
					t[j] ^= u[j];
				}
			}
			int count = Math.min(t.length, length - offset);
			System.arraycopy(t, 0, key, offset, count);
			offset += count;
		}
		return key;
	}
}
