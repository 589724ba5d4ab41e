/*
 * Builds the key from the device id: its UTF-8 bytes are hashed with MD5 and printed as 32 hex
 * digits.
 */
package com.braroto.sdk.play.util;

import android.content.Context;

import com.lecloud.common.base.util.DataUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 鉴权请求带的设备 key
 */
public class StatReporter {

	/** 设备 id 的 MD5（32 位小写十六进制） */
	public static String getKey(Context context) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(DataUtils.generateDeviceId(context).getBytes("UTF-8"));
			// The padding keeps leading zeros that BigInteger would drop, e.g. a digest whose
			// first byte is 0x0a still yields 32 characters.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			return "";
		}
	}
}
