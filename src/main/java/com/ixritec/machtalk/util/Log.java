package com.ixritec.machtalk.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK logger: logcat while enabled, and a daily file under the log path while writing to file is
 * enabled (or when a call asks for it). Files older than the retain days are deleted.
 */
public final class Log {
    public static final boolean DEBUG = false;
    private static final String TAG = "MachtalkSDK";
    private static boolean enable = true;
    private static boolean toFile = false;
    private static int retainDays = 7;
    private static String logPath = null;

    private Log() {
    }

    public static void enableLog(boolean enable) {
        Log.enable = enable;
    }

    public static void enableLogToFile(boolean toFile) {
        Log.toFile = toFile;
    }

    public static void setLogRetainDays(int days) {
        retainDays = days;
    }

    public static void setLogPath(Context context, String path) {
        logPath = path;
        File[] files = new File(path).listFiles();
        if (files != null) {
            long oldest = System.currentTimeMillis() - retainDays * 24L * 3600 * 1000;
            for (File f : files) {
                if (f.lastModified() < oldest) {
                    f.delete();
                }
            }
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, toFile);
    }

    public static void e(String tag, String msg, boolean writeFile) {
        if (enable) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
        if (writeFile) {
            write("E", tag, msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enable) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
        if (toFile) {
            write("I", tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (enable) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
        if (toFile) {
            write("D", tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enable) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
        if (toFile) {
            write("W", tag, msg);
        }
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (logPath == null) {
            return;
        }
        Date now = new Date();
        File dir = new File(logPath);
        dir.mkdirs();
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        try (FileWriter fw = new FileWriter(file, true)) {
            fw.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (Exception ignored) {
            // a log line that cannot be written is dropped
        }
    }
}
