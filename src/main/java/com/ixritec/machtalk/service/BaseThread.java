/*
 * Worker thread whose run sleeps sleepTime milliseconds (500 by default), then calls the
 * overridable loop, and repeats while flag is true.
 */
package com.ixritec.machtalk.service;

public class BaseThread extends Thread {
    private static final String TAG = BaseThread.class.getSimpleName();

    //标志变量
    protected volatile boolean flag = true;
    //休眠时间
    protected int sleepTime = 500;

    public void stopThread() {
        flag = false;
    }

    public void startThread() {
        flag = true;
    }

    //循环体
    protected void loop() throws InterruptedException {

    }

    @Override
    public void run() {
        while (flag) {
            try {
                Thread.sleep(sleepTime);
                loop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
