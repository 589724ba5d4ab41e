/*
 * buildLog logs at debug level to console and file; after clearLog, the next write creates a fresh
 * file.
 */
package com.lecloud.common.base.util;

import android.content.Context;

/**
 * 播放过程日志：写到控制台和 LeLog 日志文件，clearLog 清除日志文件
 */
public class LogUtils {

    public static void buildLog(String msg, Context context) {
        LeLog.d(LeLog.LeLogMode.KLogConsoleFile, "LogUtils", msg);
    }

    public static void clearLog() {
        LeLog.getLogFile().delete();
    }
}
