/*
 * An ImageView placed through the WindowManager that the user can drag. onTouchEvent converts raw
 * screen coordinates into coordinates below the status bar and moves the window on each move and
 * on release. A release within 5 pixels of the press counts as a click. The vertical position is
 * clamped between topY and bottomY, and the click listener is kept here rather than handed to the
 * View.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.garrevan.base.util.Util;

/**
 * 可拖动的悬浮View
 */
public class FloatView extends android.widget.ImageView {

	private WindowManager windowManager ;  
	private WindowManager.LayoutParams windowManagerParams ;  
  
	private float mTouchX;
	private float mTouchY;
	private float mStartX;
	private float mStartY;
	private float x;
	private float y;
	
	private int topY;
	private int bottomY;
	
	private View.OnClickListener mClickListener;
	
    public FloatView(Context context) {  
        super(context);  
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
        windowManagerParams = new WindowManager.LayoutParams();
        // bottomY defaults to the window height; setBottomY can replace it.
        bottomY = Util.getWindowHeight(windowManager);
    }  
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();    
		getWindowVisibleDisplayFrame(frame);    
		int statusBarHeight = frame.top; 		// 状态栏高度
		
		x = event.getRawX();
		y = event.getRawY() - statusBarHeight;	// 状态栏也要算坐标，所以要把状态栏高度减去
		
		switch (event.getAction()) { 
		case MotionEvent.ACTION_DOWN: 
			mTouchX = event.getX();			// 为了表示在图片上的触屏位置
			mTouchY = event.getY();
			mStartX = x;					// 记录起始位置，用于判断是否为点击
			mStartY = y;
			break; 
		case MotionEvent.ACTION_UP: 
			updateViewPosition(statusBarHeight);
			
			mTouchX = mTouchY = 0;
			
			// A press that travels less than 5 pixels on both axes counts as a click. For example,
			// a press at (100,200) released at (103,198) fires the listener.
			if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {
				if (mClickListener != null) {
					mClickListener.onClick(this);
				}
			}
			break; 
		case MotionEvent.ACTION_MOVE:	// 移动
			updateViewPosition(statusBarHeight);
			break;
		default:
			break;
		}  
		return true; 	// 自己处理touch事件
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The listener is stored instead of passed to super, because onTouchEvent consumes every
		// event without calling super, so the framework's own click handling never runs.
		mClickListener = l;
	}
	
	public void setTopY(int topY) {
		this.topY = topY;
	}
	public void setBottomY(int bottomY) {
		this.bottomY = bottomY;
	}
	
	private void updateViewPosition(int statusBarHeight) { 
		// Reuses the view's current layout params, so the view must have been added through a
		// WindowManager with WindowManager.LayoutParams or the cast fails.
		windowManagerParams = (WindowManager.LayoutParams) getLayoutParams();
		// Subtracting the touch offset keeps the finger over the same point of the image while
		// dragging.
		windowManagerParams.x = (int) (x - mTouchX);
		int top = (int) (y  - mTouchY);
		int min = topY;
		// With bottomY 1920, a height of 100 and a status bar of 60, max is 1760. A drag to 1800
		// is clamped to 1760, and a drag above topY is clamped to topY. x is not clamped.
		int max = bottomY - getHeight() - statusBarHeight; // 缩小相应状态栏的高度值
		if (top < min) {
			top = min;
		} else if (top > max) {
			top = max;
		}
		windowManagerParams.y = top;
		windowManager.updateViewLayout(this, windowManagerParams); 
	} 
    
}
