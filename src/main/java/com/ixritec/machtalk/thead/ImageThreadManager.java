/*
 * Downloads images one at a time on a single background worker. addImageRequest appends a url and
 * callback to a shared queue and starts the worker, and each loop pass takes the oldest request
 * and hands it to RequestManagerImpl.downloadFile. When a pass finds the queue empty, the worker
 * marks itself stopped, clears the singleton and ends, so the next request builds a fresh manager
 * through instance().
 */
package com.ixritec.machtalk.thead;

import com.ixritec.machtalk.http.RequestManagerImpl;
import com.ixritec.machtalk.http.core.ICallback;
import com.ixritec.machtalk.service.BaseThread;

import java.util.ArrayList;

/**
 * 加载图片的线程管理
 * 
 */
public class ImageThreadManager extends BaseThread {
    private static ImageThreadManager manager = null;
    private ArrayList<ImageRequest> list = new ArrayList<ImageRequest>();
    /**
     * Set under the list lock once the queue drains; after that this instance takes no new
     * requests.
     */
    private boolean stopped = false;

    private ImageThreadManager() {
        sleepTime = 100;
    }

    public static ImageThreadManager instance() {
        synchronized (ImageThreadManager.class) {
            if (manager == null) {
                manager = new ImageThreadManager();
            }
            return manager;
        }
    }

    @Override
    protected void loop() throws InterruptedException {
        boolean isStart = false;
        synchronized (list) {
            if (list.size() > 0) {
                isStart = true;
                String url = list.get(0).getUrl();
                ICallback callback = list.get(0).getCallback();
                list.remove(0);
                RequestManagerImpl.instance().downloadFile(url, callback);
            } else {
                stopped = true;
                synchronized (ImageThreadManager.class) {
                    // Clearing the singleton only if it still points here keeps a newer manager
                    // from being dropped.
                    if (manager == this) {
                        manager = null;
                    }
                }
            }
        }

        if (!isStart) {
            stopThread();
            interrupt();
        }
    }



    /**
     * 图片下载需要放进队列里面才有
     *
     * @param url
     * @param callback
     */
    public void addImageRequest(String url, ICallback callback) {
        synchronized (list) {
            if (!stopped) {
                list.add(new ImageRequest(url, callback));
                startThreadManager();
                return;
            }
        }
        // A Java thread can't be started twice, so a stopped manager forwards the request to the
        // new instance that instance() creates.
        instance().addImageRequest(url, callback);
    }

    private void startThreadManager() {
        if (!this.isAlive()) {
            this.start();
        }
    }

    class ImageRequest {
        private String url;
        private ICallback callback;

        public ImageRequest(String url, ICallback callback) {
            this.url = url;
            this.callback = callback;
        }

        public String getUrl() {
            return url;
        }

        public ICallback getCallback() {
            return callback;
        }

    }
}
