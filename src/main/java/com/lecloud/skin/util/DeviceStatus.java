/*
 * Reports battery level, the clock time as two-digit hour and minute, and a network score. Each is
 * offered both as a static method that queries the Context on every call and as an instance method
 * that reuses what the constructor captured. The constructor takes a snapshot of the sticky
 * battery broadcast, the 12/24-hour setting and the ConnectivityManager. Instance results for
 * battery and time format therefore reflect the moment of construction, while the calendar and the
 * network list are refreshed on each call. formatDuration is a standalone helper for elapsed
 * seconds.
 */
package com.lecloud.skin.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class DeviceStatus {
    IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    Intent batteryIntent;
    Bundle batteryExtras;
    Calendar calendar = Calendar.getInstance();
    ContentResolver resolver;
    String timeFormat;
    ConnectivityManager connectivityManager;
    NetworkInfo[] networkInfos;
    
    public static int getBatteryPercent(Context context) {
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // intent without subscribing to later updates.
        Intent batteryIntent = context.registerReceiver(null, batteryFilter);
        // The default of 1 is not the charging status, so a missing extra falls into the
        // percentage branch.
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        // Charging is signalled by the out-of-range value 120. Otherwise integer division gives
        // the percent: for example, level 3 of scale 4 gives 300 / 4 = 75.
        return isCharging ? 120 : (batteryIntent.getExtras().getInt(BatteryManager.EXTRA_LEVEL) * 100 / batteryIntent.getExtras().getInt(BatteryManager.EXTRA_SCALE));
    }

    public DeviceStatus(Context context) {
        batteryIntent = context.registerReceiver(null, batteryFilter);
        batteryExtras = batteryIntent.getExtras();
        resolver = context.getContentResolver();
        // Read only once here, so a later change to the system 12/24-hour setting is not seen by
        // getCurrentTime().
        timeFormat = android.provider.Settings.System.getString(resolver, android.provider.Settings.System.TIME_12_24);
        connectivityManager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public int getBatteryLevel() {
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        return isCharging ? 120 : (batteryExtras
                .getInt(BatteryManager.EXTRA_LEVEL) * 100 / batteryExtras
                .getInt(BatteryManager.EXTRA_SCALE));
    }

    public static String getCurrentTime(Context context) {
        Calendar c = Calendar.getInstance();
        int minute = c.get(Calendar.MINUTE);
        int hour;
        ContentResolver cv = context.getContentResolver();
        String strTimeFormat = android.provider.Settings.System
                .getString(cv, android.provider.Settings.System.TIME_12_24);
        if (strTimeFormat != null && strTimeFormat.equals("24")) {
            hour = c.get(Calendar.HOUR_OF_DAY);
        } else {
            // A null setting, or any value other than "24", selects Calendar.HOUR, which runs from
            // 0 to 11. So 13:05 prints as "01:05" and 12:30 as "00:30".
            hour = c.get(Calendar.HOUR);
        }
        return new StringBuilder().append(String.format("%02d", hour))
                .append(":").append(String.format("%02d", minute)).toString();
    }

    public String getCurrentTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        int minute = calendar.get(Calendar.MINUTE);
        int hour;
        if (timeFormat != null && timeFormat.equals("24")) {
            hour = calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = calendar.get(Calendar.HOUR);
        }
        return new StringBuilder().append(String.format("%02d", hour))
                .append(":").append(String.format("%02d", minute)).toString();
    }

    public static int getNetworkScore(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] mNetworkInfo = mConnectivityManager
                    .getAllNetworkInfo();
            if (mNetworkInfo != null) {
                for(int i = 0; i < mNetworkInfo.length; i++) {
                    // Type names are compared exactly, so only a connected network whose type name
                    // is "WIFI" gives 70. Every other case, including a null manager or a null
                    // array, gives 100.
                    if (mNetworkInfo[i].getTypeName().equals("WIFI")
                            && mNetworkInfo[i].isConnected()) {
                        return 70;
                    }
                }
                return 100;
            }
        }
        return 100;
    }

    public int getNetworkScore() {
        if (connectivityManager != null) {
            networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getTypeName().equals("WIFI") && networkInfos[i].isConnected()) {
                        return 70;
                    }
                }
                return 100;
            }
        }
        return 100;
    }

    public static String formatDuration(int totalSeconds) {

        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        try {
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            // Hours are not wrapped at 24: 3725 seconds gives 01:02:05, and 90000 seconds gives
            // 25:00:00.
            int hours = totalSeconds / 3600;
            mFormatBuilder.setLength(0);
            return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
        } finally {
            mFormatter.close();
        }
    }
    
}
