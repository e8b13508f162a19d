package com.garrevan.base.util;

import com.garrevan.base.BuildConfig;
import com.garrevan.base.define.Constant;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App logger: every line goes to logcat and to the day's file app-yyyy-MM-dd.log in
 * Constant.LOG_PATH (once that is set). onlySaveSevenDayLog removes the files of the log folder
 * older than seven days.
 */
public class Log {
	public static final boolean DEBUG = BuildConfig.DEBUG;
	private static final long SEVEN_DAYS = 7L * 24 * 3600 * 1000;

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
		write("V", tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
		write("D", tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
		write("I", tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
		write("W", tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
		write("E", tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, String.valueOf(msg), t);
		write("E", tag, msg + "\n" + android.util.Log.getStackTraceString(t));
	}

	/**
	 * Deletes the files (not the folders) of the log folder last written more than seven days ago.
	 */
	public static void onlySaveSevenDayLog() {
		if (Constant.LOG_PATH == null) {
			return;
		}
		File[] files = new File(Constant.LOG_PATH).listFiles();
		if (files == null) {
			return;
		}
		long oldest = System.currentTimeMillis() - SEVEN_DAYS;
		for (File f : files) {
			if (f.isFile() && f.lastModified() < oldest) {
				f.delete();
			}
		}
	}

	private static synchronized void write(String level, String tag, String msg) {
		if (Constant.LOG_PATH == null) {
			return;
		}
		Date now = new Date();
		File dir = new File(Constant.LOG_PATH);
		dir.mkdirs();
		File file = new File(dir, "app-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
		try (PrintWriter pw = new PrintWriter(new FileWriter(file, true))) {
			pw.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": " + msg);
		} catch (Exception ignored) {
			// a line that cannot be written is dropped
		}
	}
}
