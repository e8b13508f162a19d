/*
 * Runs a polling loop: while flag is true, run sleeps sleepTime ms (500 by default) and then calls
 * loop(), which subclasses override. An exception is printed and the loop keeps going, and
 * stopThread ends the loop after the current pass.
 */
package com.garrevan.base.core;

public class BaseThread extends Thread{
	private static final String TAG = BaseThread.class.getSimpleName();
    protected volatile boolean flag = true;
    protected int sleepTime = 500;

    public void stopThread() {
        flag = false;
    }

    public void startThread() {
        flag = true;
    }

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
