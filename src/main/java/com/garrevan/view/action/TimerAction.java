/*
 * Counts a variable from a start value toward an end value on a java.util.Timer. Each tick runs
 * condition, and endCondition runs when stepping reaches or crosses the end. perform evaluates var
 * and reads step and end, then starts a timer that fires at once and every interval seconds while
 * holding a partial wake lock. Ticks run on the timer's own thread and share intVar, timer, stop
 * and wakeLock with perform and clear. getValue exposes the current count, and every stop path
 * releases the wake lock.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.os.PowerManager;

import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时循环运行
 * 文件格式如下
 * <timer name="menu_tmr" var="cmd_count" value="100" step="10" end="0"  interval="3"/>
 * interval 间隔时间单位秒
 **/
public class TimerAction extends BaseAction {
    private static final String TAG = TimerAction.class.getSimpleName();
    private String interval = "1";
    //累加变量
    private String var = null;
    //步长
    private String step = null;
    //结束值
    private String end = null;
    /**
     * Current count, reset from the var expression on each successful perform.
     */
    private long intVar = 1;
    private int intStep = 1;
    private long intEnd = 0;
    private Condition condition = null;
    private Condition endCondition = null;
    private Timer timer = null;
    /**
     * Set by clear; a tick that starts after it only releases the wake lock. perform resets it
     * when a new timer starts.
     */
    private boolean stop = false;
    private Context context;
    //包含一个WakeLock对象
    private PowerManager.WakeLock wakeLock = null;

    @Override
    public boolean perform(XmlContainer xmlContainer, Context context, Object... params) {
        boolean result = false;
        if (TimerAction.this.var != null) {
            // A second perform while the timer runs only re-reads var, step and end, so counting
            // continues from the new start value on the same timer; no second timer is scheduled.
            if (timer != null) {
                Log.e(TAG, "Timer 正在执行中.");
                if (!initValue(xmlContainer))
                    return false;
            } else {
                if (!initValue(xmlContainer))
                    return false;
            }

            this.context = context;
            final XmlContainer container = xmlContainer;
            // interval is in seconds and must be integer text; "3" becomes a 3000 ms period.
            int intInterval = Integer.parseInt(interval);
            if (timer == null) {
                timer = new Timer();
                stop = false;
                // context must be stored before this call, because the lock is only acquired when
                // a context is present.
                acquireWakeLock();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (stop) {
                            releaseWakeLock();
                            return;
                        }

                        // A count that already equals end when a tick starts, such as var 30 with
                        // end 30, runs condition once and cancels the timer without running
                        // endCondition.
                        if (TimerAction.this.intVar == TimerAction.this.intEnd) {
                            releaseWakeLock();
                            ActionUtil.performAction(container, TimerAction.this.condition);
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        } else {
                            // Stepping stops on reaching end or on stepping past it. With var 0,
                            // step 10 and end 30, condition runs at 10, 20 and 30, and endCondition
                            // follows at 30; with var 5 it runs at 15, 25 and 35 and ends there.
                            long before = TimerAction.this.intVar;
                            TimerAction.this.intVar += TimerAction.this.intStep;

                            ActionUtil.performAction(container, TimerAction.this.condition);
                            if (TimerAction.this.intVar == TimerAction.this.intEnd
                                    || (before < TimerAction.this.intEnd) != (TimerAction.this.intVar < TimerAction.this.intEnd)) {
                                releaseWakeLock();
                                ActionUtil.performAction(container, TimerAction.this.endCondition);
                                if (timer != null) {
                                    timer.cancel();
                                }
                                timer = null;
                                Log.e(TAG, "Timer因为时间到而销毁.");
                            }
                        }
                    }
                }, 0, intInterval * 1000);
            }
            result = true;
        }
        return result;
    }

    private boolean initValue(XmlContainer container) {
        boolean result = false;
        Log.i(TAG, "Init timer value.");
        // var is evaluated with no decimals and rounding down, and the result must pass
        // Util.isDigit; otherwise perform returns false and starts nothing.
        String value = ParserUtil.calcExpress(container, TimerAction.this.var, 0, "down");
        if (value == null || !Util.isDigit(value)) {
            Log.e(TAG, "timer 参数 var=" + TimerAction.this.var + "格式错误");
        } else {
            TimerAction.this.intVar = Long.parseLong(value);
            // step and end are replaced only when present and numeric; otherwise the earlier
            // values stay, starting as 1 and 0.
            if (step != null) {
                if (Util.isDigit(step))
                    TimerAction.this.intStep = Integer.parseInt(step);
            }

            if (end != null) {
                if (Util.isDigit(end))
                    TimerAction.this.intEnd = Long.parseLong(end);
            }
            result = true;
        }

        return result;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public void setEndCondition(Condition endCondition) {
        this.endCondition = endCondition;
    }

    @Override
    public String getValue() {
        return String.valueOf(intVar);
    }

    public boolean isRunning() {
        return timer != null;
    }

    @Override
    public void clear() {
        // Does nothing when no timer is running, so stop is set only while a timer exists.
        if (timer != null) {
            releaseWakeLock();
            timer.cancel();
            timer = null;
            stop = true;
            Log.e(TAG, "Timer " + this.name + "销毁.");
        }
    }

    //申请设备电源锁
    private void acquireWakeLock() {
        // At most one lock is held at a time. A partial wake lock keeps the CPU running for ticks
        // while the screen is off.
        if (wakeLock == null && context != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "PostLocationService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    //释放设备电源锁
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
