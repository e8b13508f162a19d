package com.garrevan.base.core;

import android.content.Context;
import android.os.Build;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.MailSenderInfo;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.SimpleMailSender;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches exceptions no thread handled: writes the stack trace with the app and phone details to
 * crash-<time>.log in the log folder, then hands the exception on to the system's handler. The
 * next start sets the mail account (setMailInfo), which mails the crash logs kept in the folder.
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

	/**
	 * Keeps the mail account and mails each crash log of the log folder on a thread of its own; a
	 * log is deleted once mailed and otherwise kept for the next start.
	 */
	public void setMailInfo(MailSenderInfo mailInfo) {
		this.mailInfo = mailInfo;
		final File[] logs = Constant.LOG_PATH == null ? null : new File(Constant.LOG_PATH).listFiles();
		if (logs == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (File log : logs) {
					if (log.getName().startsWith("crash-")) {
						mail(log);
					}
				}
			}
		}, "CrashMail").start();
	}

	private void mail(File log) {
		try {
			mailInfo.setContent(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
			new SimpleMailSender().sendTextMail(mailInfo);
			log.delete();
		} catch (Exception e) {
			Log.e(TAG, "mail crash log fail:" + e.getMessage());
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String report = report(thread, ex);
		Log.e(TAG, report);
		save(report);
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
