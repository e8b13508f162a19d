/*
 * Drives a two-panel curtain from the first three children: a fixed middle piece and left and
 * right panels that slide symmetrically toward or away from the centre. The percent in process,
 * set through setPercent, places both panels on every draw, while ViewDragHelper drags either
 * panel within its range, moves the other to the mirrored spot and reports a percent to
 * OnXScrollListener. setWidth and setOnXScrollListener must be called before drawing or dragging,
 * because width starts at 0 and the drag callback calls the listener without a null check.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrevan.base.util.Util;

public class CurtainControl extends RelativeLayout {

	private Context context;
    
   private View mDragMiddle; // 帘子控制块
   private View mDragViewLeft;
   private View mDragViewRight;
   private ViewDragHelper mDragger;
    
    private static String TAG = CurtainControl.class.getSimpleName();
   
    private int viewWidth;
    private int viewMiddle;
    
    private float process;
    
    private int width;
    
    private float bound;
    
    private int leftIndex;
    
    private int rightIndex;
    
    private OnXScrollListener onXScrollListener;
    
    public CurtainControl(Context context) {
        super(context);
        this.context = context;
        setWillNotDraw(false);
    }

    public CurtainControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        
		// Panel width and half the gap between panels; only this constructor sets them and creates
		// mDragger, which is why onInterceptTouchEvent checks it for null.
		viewWidth = Util.dp2px(context, 147);
		viewMiddle = Util.dp2px(context, 5);
		
        mDragger = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {

			public boolean tryCaptureView(View child, int pointerId) {
				if(child == mDragMiddle){
					return false;
				}
				return true;
			}
			
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				int result = left;
				
				if(child == mDragViewLeft){ // 左边
					int rightBoundLeft = width / 2 - Util.dp2px(context, 5) - viewWidth;
					// Keeps the left panel between bound - viewWidth (reported as 0) and bound
					// (reported as 100); rightBoundLeft equals bound because viewMiddle is also
					// 5dp.
					result = (int) Math.min(Math.max(left, bound - viewWidth), rightBoundLeft);
					
					// 计算百分比
					onXScrollListener.onXScrolling((Math.abs(bound - viewWidth - left) * 100 / (float) viewWidth));
				}else if(child == mDragViewRight){ // 右边
					int LeftBoundRight = (int) (width - bound);
					// Mirror of the left range: the right panel stays between width/2 + 5dp
					// (reported as 100) and width - bound (reported as 0).
					result = Math.min(Math.max(left, width / 2 + Util.dp2px(context, 5)), LeftBoundRight);
					
					// 计算百分比
					onXScrollListener.onXScrolling((Math.abs(width - bound - left) * 100 / (float) viewWidth));
				}
				
				return result;
			}
			
			@Override
			public int clampViewPositionVertical(View child, int top, int dx) {
				return 0; // 固定高度
			}
			
	      @Override
			 public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
		        super.onViewPositionChanged(changedView, left, top, dx, dy);
		        
		        if(changedView == mDragViewLeft){ // 控制左边view
		        	// Mirrors the dragged panel about the centre, e.g. a left edge of bound -
		        	// viewWidth puts the right panel at width - bound, the same spot onDraw uses
		        	// for 0 percent.
		        	mDragViewRight.layout(width - viewWidth - left, mDragViewRight.getTop() + dy, width - left, mDragViewRight.getBottom() + dy);
		        
		        }else if(changedView == mDragViewRight){ // 控制右边view
		        	mDragViewLeft.layout(width - viewWidth - left, mDragViewLeft.getTop() + dy, width - left, mDragViewLeft.getBottom() + dy);
		        }

			}
			
	      
		});
     
    }
    
    public CurtainControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setWillNotDraw(false);
    }
    
    public void refreshView(){
    	invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// 计算左边距
    	bound = (width) / 2 - viewWidth - viewMiddle; // 左边view在过程中 最小的左边距
    	// Every draw lays both panels out again from process, replacing whatever position a drag
    	// left them at.
    	leftIndex = (int) (bound - viewWidth + (process / 100f * viewWidth));
    	mDragViewLeft.layout(leftIndex, mDragViewLeft.getTop(), leftIndex + viewWidth, mDragViewLeft.getBottom());
    	
    	rightIndex = (int) (width - bound - ((process / 100f) * viewWidth));
    	mDragViewRight.layout(rightIndex, mDragViewRight.getTop(), rightIndex + viewWidth, mDragViewRight.getBottom());
    }
    
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mDragger != null && mDragger.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }  
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	// Child order in the inflated layout fixes the roles: index 0 middle, 1 left panel, 2
    	// right panel.
    	mDragMiddle = getChildAt(0);
    	mDragViewLeft = getChildAt(1);
    	mDragViewRight = getChildAt(2);
    }
    
    public void setWidth(int width){
    	this.width = width;
    }
    
    public void setOnXScrollListener(OnXScrollListener onXScrollListener){
    	this.onXScrollListener = onXScrollListener;
    }
    
    public void setPercent(float percent){
    	process = percent;
    	invalidate();
    }
    
    /**
     * 设置view的X坐标
     * @param view 
     * @param x 
     */

	public void setLayoutX(View view, int x) {
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		// Left margin becomes x and right margin viewWidth + x; the view's top and bottom margins
		// are kept.
		margin.setMargins(x, margin.topMargin, viewWidth + x, margin.bottomMargin);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
		view.setLayoutParams(layoutParams);
	}
    
    /**
     * Percent runs from 0 at the open end to 100 when a panel reaches the centre gap, in units of
     * viewWidth.
     */
    public interface OnXScrollListener {
/**
 * 
 * @param percent 百分比
 */
		public void onXScrolling(float percent);
	
    }

}
