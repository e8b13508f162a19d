package com.garrevan.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger of the pairing library: to logcat when enabled, and also to a daily file pair_yyyyMMdd.log
 * in the log path when enabled to file; files older than the retained days are deleted when the
 * path is set.
 */
public class Log {

    private static boolean enable;
    private static boolean enableToFile;
    private static int daysRetained;
    private static File logDir;

    public static void enableLog(boolean flag, boolean toFile, int days) {
        enable = flag;
        enableToFile = toFile;
        daysRetained = days;
    }

    public static void setLogPath(Context context, String path) {
        logDir = new File(path);
        File[] files = logDir.listFiles();
        if (files != null) {
            long oldest = System.currentTimeMillis() - daysRetained * 24L * 3600 * 1000;
            for (File file : files) {
                if (file.getName().startsWith("pair_") && file.lastModified() < oldest) {
                    file.delete();
                }
            }
        }
    }

    public static void d(String tag, String msg) {
        if (enable) {
            android.util.Log.d(tag, String.valueOf(msg));
            write("D", tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        i(tag, msg, true);
    }

    /**
     * @param toFile whether the line also goes to the log file
     */
    public static void i(String tag, String msg, boolean toFile) {
        if (enable) {
            android.util.Log.i(tag, msg);
            if (toFile) {
                write("I", tag, msg);
            }
        }
    }

    /** A null msg (an exception without message) is logged as "null". */
    public static void e(String tag, String msg) {
        if (enable) {
            android.util.Log.e(tag, String.valueOf(msg));
            write("E", tag, msg);
        }
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (!enableToFile || logDir == null) {
            return;
        }
        Date now = new Date();
        logDir.mkdirs();
        File file = new File(logDir, "pair_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": "
                    + msg + "\n");
        } catch (IOException e) {
            android.util.Log.e(tag, "log file: " + e.getMessage());
        }
    }
}
