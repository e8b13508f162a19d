/*
 * Shows a LinearLayout of menu items as a floating system-alert window that the user can drag
 * around the screen. Items, orientation and start position go in before showMenu, which adds the
 * window and hands the same WindowManager.LayoutParams object to the container. The container's
 * touch interception then changes that object's x and y and pushes them to the window manager, and
 * removeMenu takes the window down and empties it.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class FloatingMenuView extends View{

	long operDur;
	private WindowManager mWindowManager;
	private MenuContainer mCtrlView;
	private int orientation = LinearLayout.VERTICAL;
	private int initX = 0, initY = 0;
	
	public FloatingMenuView(Context context) {
		super(context);
		this.mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE); 
        mCtrlView = new MenuContainer(context, mWindowManager);
        
        mCtrlView.setOrientation(orientation);
	}
	
	    
    /**
     * Must run before any touch reaches the menu, because the container reads mLayoutParams on
     * every intercepted event.
     */
    public void showMenu(){
    	WindowManager.LayoutParams LP =  showCtrlView(mWindowManager);
    	mCtrlView.setLayoutParams(LP);
    }    

    public void removeMenu(){
    	mWindowManager.removeView(mCtrlView);
    	mCtrlView.removeAllViews();
    }
  
    /**
     * adds the menu container as a floating window
     * 
     * @param windowManager
     */
    private WindowManager.LayoutParams showCtrlView(WindowManager windowManager) {

    	mCtrlView.setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();  
        // A system-alert window floats over other apps and needs the overlay permission; the flags
        // pass touches outside the menu to windows behind it and keep key focus away from it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT|TOP gravity, x and y are pixel offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.x = initX;
        layoutParams.y = initY;// init pos

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  
        layoutParams.height =  WindowManager.LayoutParams.WRAP_CONTENT;  

        layoutParams.format = PixelFormat.TRANSLUCENT;  
        windowManager.addView(mCtrlView, layoutParams);  
        
        return layoutParams;
        
    }
    
    private class MenuContainer extends LinearLayout{ 
        long mTouchDur;   
        private static final long MAX_MILLI_TREAT_AS_CLICK = 100;  
        private WindowManager mWindowManager;   
        private WindowManager.LayoutParams mLayoutParams;  

        public MenuContainer(Context context, WindowManager windowManager) {
        	super(context);
        	mWindowManager = windowManager;
        }  
        float mLastX;
        float mLastY;
        
        int mOldOffsetX;
        int mOldOffsetY;
        
        int mRecordFlag = 0;
        
    	@Override  
        public boolean onInterceptTouchEvent(MotionEvent ev){  
            int action = ev.getAction();  
            float x = ev.getX();  
            float y = ev.getY(); 
            
            // Until a move is seen, the start position is re-read on each event. After a move it
            // stays fixed until the next up.
            if(mRecordFlag == 0){
            	mOldOffsetX = mLayoutParams.x;

            	mOldOffsetY = mLayoutParams.y;
            }
            
            if(action == MotionEvent.ACTION_DOWN){  
                mLastX = x;  
                mLastY = y;  
                mTouchDur = System.currentTimeMillis();
                
            }else if(action == MotionEvent.ACTION_MOVE){  
                // Event coordinates are relative to the menu, which moves with the window, so the
                // delta from the down point is how far the finger is ahead of the window; e.g.
                // down at (20, 30) and a move at (35, 30) shifts it 15 pixels right.
                mLayoutParams.x += (int) (x - mLastX);  
                mLayoutParams.y += (int) (y - mLastY);  
                
                mRecordFlag = 1;
                
                mWindowManager.updateViewLayout(mCtrlView, mLayoutParams);  
            }else if(action == MotionEvent.ACTION_UP){  
                mTouchDur = System.currentTimeMillis()-mTouchDur;  
        
                int newOffsetX = mLayoutParams.x;
                int newOffsetY = mLayoutParams.y;
                
                // A touch under 100 ms, or one that left the window where it started, goes on to
                // the children as a click; otherwise intercepting the up sends them a cancel, so a
                // drag does not also fire an item.
                if(mTouchDur < MAX_MILLI_TREAT_AS_CLICK || (mOldOffsetX == newOffsetX && mOldOffsetY == newOffsetY)){  
                	mRecordFlag = 0;
                	
                    return false;
                }else{  
                	
                	mRecordFlag = 0;
                	
                	return true;  
                }  
            }  
             return false;  
        }
             
    	/**
    	 * Overloads rather than overrides View.setLayoutParams, so it only keeps the reference;
    	 * the window's layout was already set by addView.
    	 */
    	public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
    		mLayoutParams = layoutParams;
    	}  
        
    }  

    
    public synchronized void addMenuItem(View item){
    	mCtrlView.addView(item);
    }

	public int getOrientation() {
		return orientation;
	}


	public void setOrientation(int orientation) {
		this.orientation = orientation;
		// Applies to the live container at once, whereas setInitPos only takes effect at the next
		// showMenu.
		mCtrlView.setOrientation(orientation);
	}


	public void setInitPos(int x, int y) {
		initX = x;
		initY = y;
	} 
	

}
