package com.lecloud.common.gpc;

import android.text.TextUtils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * GPC请求签名
 */
public class LetvSign {

    /** 服务器时间戳(秒), given with error 10071; once set, requests are stamped from it. */
    public static String mServerTimestemp;

    private static String sKnownStamp;
    private static long sKnownAt;

    /** Seconds: the device clock, or the server's last stamp plus the time since it came. */
    public static synchronized long getTimestamp() {
        long now = System.currentTimeMillis() / 1000;
        if (TextUtils.isEmpty(mServerTimestemp)) {
            return now;
        }
        // Re-anchor only when a different stamp string arrives. Setting the same stamp again keeps
        // counting from when it first came.
        if (!mServerTimestemp.equals(sKnownStamp)) {
            sKnownStamp = mServerTimestemp;
            sKnownAt = now;
        }
        // The server stamp plus the seconds elapsed since it arrived. For example, a stamp of 1000
        // seen at device second 5000 gives 1030 at device second 5030. A non-numeric stamp makes
        // Long.parseLong throw NumberFormatException.
        return Long.parseLong(mServerTimestemp) + now - sKnownAt;
    }

    /** MD5 of the parameters as k=v in key order, then the user key. */
    public static String sign(Map<String, String> params, String userKey) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts by key, so the same map always yields the same string. For example, {b=2,
        // a=1} with key K hashes "a=1b=2K".
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(userKey);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(Charset.forName("UTF-8")));
            // Signum 1 keeps the digest positive, and %032x restores leading zeros, so the result
            // is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
