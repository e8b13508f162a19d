/*
 * Handler with a registry that is static and so shared by the whole process. Instances add or
 * remove handlers, and the static sendMsg overloads post a message to every registered handler,
 * each on its own looper. Posting and registry changes hold the list's lock, so the list cannot
 * change during a fan-out.
 */
package com.ixritec.machtalk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Vector;

public class MsgHandler extends Handler {
    private static final String TAG = MsgHandler.class.getSimpleName();
    private static final List<Handler> handlers = new Vector<Handler>();
    protected Context context;

    public MsgHandler() {
    }

    public MsgHandler(Callback callback) {
        super(callback);
    }

    /**
     * 加入当前handler
     */
    public void addSelf(Handler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    /**
     * 去除当前handler
     */
    public boolean removeSelf(Handler handler) {
        synchronized (handlers) {
            // Pending messages are removed even if the handler was never registered; the result is
            // true only when it was found and removed.
            handler.removeCallbacksAndMessages(null);
            return handlers.size() > 0 && handlers.remove(handler);
        }
    }

    /**
     * 发送消息命令到外部handler中去
     */
    public static void sendMsg(Message msg) {
        if (handlers.size() > 0)
            synchronized (handlers) {
                for (Handler mHandler : handlers) {
                    // Message.obtain(msg) gives each handler its own copy, because one Message
                    // object cannot be queued on several handlers at once.
                    mHandler.sendMessage(Message.obtain(msg));
                }
            }
    }

    public static void sendMsg(int what, Object msg) {
        if (handlers.size() > 0) {
            synchronized (handlers) {
                for (Handler mHandler : handlers) {
                    Message mmsg = Message.obtain();
                    mmsg.what = what;
                    mmsg.obj = msg;
                    mHandler.sendMessage(mmsg);
                }
            }
        }

    }

    public static void sendMsg(int what) {
        if (handlers.size() > 0)
            synchronized (handlers) {
                for (Handler mHandler : handlers) {
                    mHandler.sendEmptyMessage(what);
                }
            }
    }

    public void clear() {
        // Clears the shared list, which unregisters every handler of every instance, not only this
        // one.
        synchronized (handlers) {
            handlers.clear();
        }
    }
}
