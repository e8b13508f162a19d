package com.garrevan.base.util;

import android.util.Base64;

public class BASE64 {

	/**
	 * The bytes of a Base64 text.
	 */
	public static byte[] decode(String key) throws Exception {
		return Base64.decode(key, Base64.DEFAULT);
	}
}
