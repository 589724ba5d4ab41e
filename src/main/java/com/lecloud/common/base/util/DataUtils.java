/*
 * Device id and report value helpers. generateDeviceId prefers ANDROID_ID and otherwise falls back
 * to an id kept in its own preference file, so the fallback stays the same across calls and runs.
 * getUUID and refUUID append the current millisecond time to that id.
 */
package com.lecloud.common.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识和上报用的 uuid
 */
public class DataUtils {

    /** 设备 id：ANDROID_ID，取不到时用本机第一次生成并保存的随机 id */
    public static String generateDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("lecloud_device", Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        if (id == null) {
            // A random UUID without dashes, 32 hex characters, saved so later calls reuse it.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** 上报参数值：null 变成 ""，去掉空白 */
    public static String getData(String value) {
        // Every whitespace character is removed, not just the ends: " a b\n" becomes "ab".
        return value == null ? "" : value.replaceAll("\\s", "");
    }

    /** 新的 uuid：设备 id + 时间 */
    public static String getUUID(Context context) {
        return generateDeviceId(context) + "_" + System.currentTimeMillis();
    }

    /** 重新生成 uuid */
    public static String refUUID(Context context) {
        return getData(getUUID(context));
    }
}
