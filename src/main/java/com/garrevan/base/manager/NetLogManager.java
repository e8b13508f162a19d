/*
 * Runs a background thread that forwards queued log strings over TCP to port 12345 on the host
 * given to init. sendLog only enqueues. Each loop call either opens the connection when none
 * exists or writes the oldest entry, so entries go out in order, one per call.
 */
package com.garrevan.base.manager;

import com.garrevan.base.core.BaseThread;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class NetLogManager extends BaseThread {
    private static NetLogManager manager = null;

    private NetLogManager() {
        // sleepTime is inherited from BaseThread.
        sleepTime = 50;
    }

    public static NetLogManager instance() {
        if (manager == null) {
            manager = new NetLogManager();
        }
        return manager;
    }

    private final List<String> list = new ArrayList<String>();
    /**
     * Static, so the connection is shared across the class.
     */
    private static PrintWriter pw = null;
    private String ip = null;

    public void init(String ip) {
        this.ip = ip;
        start();
    }

    @Override
    protected void loop() throws InterruptedException {
        if (pw == null) {
            try {
                // A failed connect leaves pw null, so the next loop call tries again.
                Socket s = new Socket(ip, 12345);
                OutputStream os = s.getOutputStream();
                pw = new PrintWriter(os);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String entry = null;
            synchronized (list) {
                if (list.size() > 0) {
                    entry = list.get(0);
                }
            }
            if (entry != null) {
                pw.write(entry);
                pw.flush();
                // On a write error the connection is dropped and the entry stays queued to be
                // resent after reconnecting; entries are written with no separator.
                if (pw.checkError()) {
                    pw.close();
                    pw = null;
                } else {
                    synchronized (list) {
                        list.remove(0);
                    }
                }
            }
        }
    }

    public void sendLog(String log) {
        synchronized (list) {
            list.add(log);
        }
    }
}
