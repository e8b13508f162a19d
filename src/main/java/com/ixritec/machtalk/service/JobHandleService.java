/*
 * Watchdog job service that keeps CloudService running. Each start command schedules a persisted,
 * network-dependent periodic job under a fixed id. Each run of that job scans the running services
 * and starts CloudService again if it is absent, as a foreground service from API 26.
 */
package com.ixritec.machtalk.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixritec.machtalk.util.Log;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobHandleService extends JobService {

    private static final String TAG = "JobHandleService";
    /**
     * 每个JobService都应有一个唯一的job ID
     */
    private int jobId = 8;

    @Override
    public boolean onStartJob(JobParameters params) {
        // 检查服务是否还活着，死了就重新启动
        boolean isVideoServiceWorking = isServiceWork("com.ixritec.machtalk.service.CloudService");
        if(!isVideoServiceWorking){
            Log.i(TAG, "JobHandle restart app Service");
            if(Build.VERSION.SDK_INT >= 26){
                startForegroundService(new Intent(this,CloudService.class));
            }else{
                startService(new Intent(this,CloudService.class));
            }
        }
        // Returning false marks the job finished, since the work above is done synchronously.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job when it is stopped before
        // finishing.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleJob(getJob());
        return super.onStartCommand(intent, flags, startId);
    }

    private void scheduleJob(JobInfo job) {
        Log.i(TAG, "JobHandle Service start");
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(job);
    }

    private JobInfo getJob() {
        JobInfo.Builder builder = new JobInfo.Builder(jobId,
                new ComponentName(this, JobHandleService.class));
        // A persisted job survives a device reboot, which the platform allows only with the
        // boot-completed permission.
        builder.setPersisted(true);
        builder.setPeriodic(100);
        //android 7.0+ 增加了一项针对 JobScheduler 的新限制：最小周期为 15 分钟
        //设置网络条件为任意网络，需有网络连接才会触发
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        return builder.build();
    }

    private boolean isServiceWork(String serviceName) {
        boolean isWorked = false;
        ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most 128 running services by full class name; the loop keeps going after a
        // match, which does not change the result.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(128);
        for (ActivityManager.RunningServiceInfo info : runningService) {
            if (info.service.getClassName().equals(serviceName)) {
                isWorked = true;
            }
        }
        return isWorked;
    }

}
