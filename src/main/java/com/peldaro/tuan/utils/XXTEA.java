package com.peldaro.tuan.utils;

/**
 * Encrypts the _secdata parameter and the push-message token with XXTEA under the app's key
 * (org.xxtea.XXTEA), as Base64 text. The backend decrypts with the same KEY.
 */
public class XXTEA {

	/** The app's XXTEA key; the app's code names none, so it is defined here. */
	public static final String KEY = "peldaro.tuan.key";

	public static String encrypt(String data) {
		// The backend decrypts with the same KEY, so changing KEY breaks every request.
		return org.xxtea.XXTEA.encryptToBase64String(data, KEY);
	}
}
