/*
 * Process-wide singleton that calls every registered TaskAction's doAction on one java.util.Timer
 * thread every 10 ms, starting without delay. Adding a task starts the timer when none runs,
 * removing the last task or calling clear cancels it, and each access to the task list holds the
 * list's lock.
 */
package com.garrevan.view.action;

import com.garrevan.base.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 循环任务管理，定时执行已添加的任务<br>
 */
public class CirculationTask {
	
	/** 用于LOG显示 */
	private static final String TAG = CirculationTask.class.getSimpleName();
	
	private static CirculationTask circulationTask = new CirculationTask();
	
	private List<TaskAction> tasks = new ArrayList<TaskAction>();
	
	private Timer timer=null;
	
	private CirculationTask() {
		
	}
	
	/**
	 * 获取单例
	 */
	public static CirculationTask instance() {
		return circulationTask;
	}
	
	public boolean perform(){
		if (timer != null) {
			Log.e(TAG, "循环任务正在执行中.");
			return false;
		}

		timer= new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// A tick holds the lock while running every task, so addTask or removeTask from
				// another thread waits for the tick to end.
				synchronized (tasks) {
					for(TaskAction task:tasks){
						task.doAction();
					}
				}
			}
		}, 0, 10);
		return true;
	}
	
	public void addTask(TaskAction task){
		synchronized (tasks) {
			tasks.add(task);
			if(timer==null){
				perform();
			}
		}
	}
	
	public boolean isTaskExists(String name){
		synchronized (tasks) {
			for (TaskAction task:tasks) {
				if(task.getName().equals(name)){
					return true;
				}
			}
			return false;
		}
	}
	
	public void removeTask(TaskAction task){
		synchronized (tasks) {
			for (Iterator<TaskAction> iterator = tasks.iterator(); iterator.hasNext();) {
				TaskAction tmp = iterator.next();
				// Tasks are matched by identity, and only the first match is removed.
				if(tmp == task){
					iterator.remove();
					break;
				}
			}
			
			if(tasks.size()==0 && timer!=null){
				timer.cancel();
				timer=null;
			}
		}
	}
	
	public void clear(){
		synchronized (tasks) {
			tasks.clear();
		}
		if(timer!=null){
			timer.cancel();
			timer=null;
			Log.e(TAG, "Task timer 销毁.");
		}
	}
	
	
}
