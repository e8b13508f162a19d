/*
 * Keeps one static, process-wide list of Handlers so any code can broadcast a message to all of
 * them at once. Instances register or unregister a handler with addSelf and removeSelf, the static
 * sendMsg overloads post to each registered handler while holding the list's lock, and clear
 * empties the list for every instance.
 */
package com.garrevan.base.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Vector;

public class BaseHandler extends Handler {
	
	private static final String TAG = BaseHandler.class.getSimpleName();
	/**
	 * Shared by all instances; the Vector together with the synchronized blocks guards adding,
	 * removing and iterating across threads.
	 */
	private final static List<Handler> handlers = new Vector<Handler>();
	protected Context context;
	public BaseHandler(){
		super();
	}
	public BaseHandler(Callback callback){
		super(callback);
	}
	public void addSelf(Handler mHandler){
		synchronized (handlers) {			
			handlers.add(mHandler);
		}
	}
	public boolean  removeSelf(Handler mHandler){
		synchronized (handlers) {			
			// Queued messages are dropped before the handler leaves the list, so nothing sent
			// earlier is still delivered to it.
			mHandler.removeCallbacksAndMessages(null);
			return handlers.size()>0&&handlers.remove(mHandler);
		}
	}
	public static void sendMsg(Message msg){
		if(handlers.size()>0){
		    synchronized (handlers) {
		        for (Handler mHandler : handlers) {
		        	// Message.obtain(msg) gives each handler its own copy, because one Message
		        	// object can't sit in two queues at once.
		        	mHandler.sendMessage(Message.obtain(msg));	
		        }
			}
		}
	}
	public static void sendMsg(int type,Object data){
		if(handlers.size()>0){
		    synchronized (handlers) {
		        for (Handler mHandler : handlers) {
		        	Message msg = Message.obtain();
		        	msg.what = type;
		        	msg.obj = data;
			        mHandler.sendMessage(msg);	
				}
			}
		}
	}
	public static void sendMsg(int type){
		if(handlers.size()>0){
		    synchronized (handlers) {
		        for (Handler mHandler : handlers) {
					mHandler.sendEmptyMessage(type);
				}
			}
		}
	}
	public void clear(){
		synchronized(handlers){		
			handlers.clear();			
		}
	}
}
