package com.garrevan.base.core;

import android.content.Context;
import android.os.Build;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.MailSenderInfo;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.SendEmailUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches exceptions no thread handled: writes the stack trace with the app and phone details to
 * crash-<time>.log in the log folder, mails it when a mail account was set, then hands the
 * exception on to the system's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = CrashHandler.class.getSimpleName();
	private static final CrashHandler instance = new CrashHandler();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private MailSenderInfo mailInfo;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void setMailInfo(MailSenderInfo mailInfo) {
		this.mailInfo = mailInfo;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String report = report(thread, ex);
		Log.e(TAG, report);
		save(report);
		if (mailInfo != null) {
			mailInfo.setContent(report);
			// The mail goes out on its own thread; the crash waits for it a few seconds at most.
			Thread sender = new Thread(new Runnable() {
				@Override
				public void run() {
					SendEmailUtil.sendText(mailInfo);
				}
			});
			sender.start();
			try {
				sender.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private String report(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		try {
			pw.println("app=" + context.getPackageName() + " "
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			pw.println("app=" + (context == null ? null : context.getPackageName()));
		}
		pw.println("phone=" + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
		pw.println("thread=" + thread.getName());
		ex.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	private void save(String report) {
		if (Constant.LOG_PATH == null) {
			return;
		}
		File dir = new File(Constant.LOG_PATH);
		dir.mkdirs();
		String name = "crash-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".log";
		try (FileWriter fw = new FileWriter(new File(dir, name))) {
			fw.write(report);
		} catch (Exception e) {
			Log.e(TAG, "save crash log fail:" + e.getMessage());
		}
	}
}
