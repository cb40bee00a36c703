/*
 * Returns the lower-case hexadecimal MD5 digest of a string's UTF-8 bytes.
 */
package com.telvarex.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码MD5加密: lower-case hex MD5 of the UTF-8 bytes.
 */
public class MD5 {

	public String getMD5Str(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] bytes = digest.digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff makes negative bytes print as two digits, so -1 becomes "ff", and
			// the result is always 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
