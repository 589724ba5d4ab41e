/*
 * Routes each message by LeLogMode: to the console unless file-only, to the file unless
 * console-only, so KLogConsoleFile does both. File writes append one timestamped line per message
 * to a file on external storage, and a class-level lock serializes them.
 */
package com.lecloud.common.base.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志：按 LeLogMode 输出到控制台和/或日志文件（LeCloud/log/lecloud.log）
 */
public class LeLog {

    public enum LeLogMode {
        KLogConsoleFile, KLogFileOnly, KLogConsoleOnly
    }

    /**
     * The two-argument forms log to the console only.
     */
    public static void d(String tag, String msg) {
        d(LeLogMode.KLogConsoleOnly, tag, msg);
    }

    public static void w(String tag, String msg) {
        w(LeLogMode.KLogConsoleOnly, tag, msg);
    }

    public static void d(LeLogMode mode, String tag, String msg) {
        log(mode, Log.DEBUG, tag, msg);
    }

    public static void w(LeLogMode mode, String tag, String msg) {
        log(mode, Log.WARN, tag, msg);
    }

    public static void e(LeLogMode mode, String tag, String msg) {
        log(mode, Log.ERROR, tag, msg);
    }

    public static void e(LeLogMode mode, String tag, String msg, Throwable tr) {
        log(mode, Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    /** 日志文件 */
    public static File getLogFile() {
        return new File(Environment.getExternalStorageDirectory(), "LeCloud/log/lecloud.log");
    }

    private static void log(LeLogMode mode, int priority, String tag, String msg) {
        if (mode != LeLogMode.KLogFileOnly) {
            Log.println(priority, tag, msg);
        }
        if (mode != LeLogMode.KLogConsoleOnly) {
            writeFile(priority, tag, msg);
        }
    }

    private static synchronized void writeFile(int priority, String tag, String msg) {
        File file = getLogFile();
        // Creates the folders on first use; mkdirs just returns false if they already exist.
        file.getParentFile().mkdirs();
        try {
            FileWriter writer = new FileWriter(file, true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // The letter is picked by priority minus VERBOSE: DEBUG gives D, WARN gives W and
            // ERROR gives E.
            writer.write(time + " " + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + msg + "\n");
            writer.close();
        } catch (IOException e) {
            // Write failures go straight to android.util.Log rather than back through log, so no
            // file write is attempted for them.
            Log.w("LeLog", "日志写入失败: " + e.getMessage());
        }
    }
}
