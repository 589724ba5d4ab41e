/*
 * Error-level shortcut that never writes to the log file.
 */
package com.lecloud.common.base.util;

/**
 * 控制台日志
 */
public class Logger {

    public static void e(String tag, String msg) {
        LeLog.e(LeLog.LeLogMode.KLogConsoleOnly, tag, msg);
    }
}
