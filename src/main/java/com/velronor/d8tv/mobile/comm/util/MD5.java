/*
 * Hashes a byte array with the platform MD5 digest and writes each digest byte as two lowercase
 * hex characters.
 */
package com.velronor.d8tv.mobile.comm.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 计算MD5,返回32位小写十六进制字符串
	 */
	public static String getMD5(byte[] source) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required MessageDigest algorithm on Java platforms, so this branch is not
			// expected to run.
			throw new RuntimeException(e);
		}
		byte[] digest = md.digest(source);
		char[] str = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// The unsigned shift and the mask pick the high nibble even for negative bytes; byte
			// 0xA5 yields 'a' and then '5'.
			str[i * 2] = HEX[(digest[i] >>> 4) & 0xf];
			str[i * 2 + 1] = HEX[digest[i] & 0xf];
		}
		return new String(str);
	}
}
