// Stand-in for com.zlx.processmonitor.Watcher, a process monitor that restarted the app's
// :CloudService when the system killed it. Here nothing watches the process.
package com.zlx.processmonitor;

import android.content.Context;
import android.content.pm.PackageManager;

public class Watcher {
    private final Context context;

    public Watcher(Context context) throws PackageManager.NameNotFoundException {
        this.context = context;
    }

    public void createAppMonitor() {
    }
}
