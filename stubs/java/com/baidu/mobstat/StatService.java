/*
 * Stands in for com.baidu.mobstat.StatService (Baidu mobile statistics SDK, served by no Maven
 * registry): page starts and ends, sessions and (with setOn) crashes are recorded one per line in
 * the app's files/mobstat.log. The records are kept locally, so the send settings have nothing to
 * act on.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.io.FileWriter;
import java.io.IOException;

public class StatService {
    /** setOn flag: record uncaught exceptions */
    public static final int EXCEPTION_LOG = 1;
    private static final String FILE = "mobstat.log";
    private static int sessionTimeOut = 30;
    private static long lastPause = 0;
    private static long resumeTime = 0;
    private static boolean exceptionLogOn = false;

    /** seconds in the background after which the next page start opens a new session */
    public static void setSessionTimeOut(int seconds) {
        sessionTimeOut = seconds;
    }

    public static synchronized void setOn(Context context, int flags) {
        if ((flags & EXCEPTION_LOG) == 0 || exceptionLogOn) {
            return;
        }
        exceptionLogOn = true;
        final Context app = context.getApplicationContext();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                record(app, "crash\t" + System.currentTimeMillis() + "\t" + e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval,
            boolean onlyWifi) {
    }

    public static void onResume(Context context) {
        long now = System.currentTimeMillis();
        if (now - lastPause > sessionTimeOut * 1000L) {
            record(context, "session\t" + now);
        }
        resumeTime = now;
        record(context, "start\t" + context.getClass().getName() + "\t" + now);
    }

    public static void onPause(Context context) {
        long now = System.currentTimeMillis();
        lastPause = now;
        record(context, "end\t" + context.getClass().getName() + "\t" + now + "\t" + (now - resumeTime));
    }

    private static synchronized void record(Context context, String line) {
        try {
            FileWriter writer = new FileWriter(context.getFilesDir() + "/" + FILE, true);
            writer.write(line + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
