/*
 * Draws a vertical fill rising from the bottom in proportion to currData between min and max, then
 * overlays an optional frame image and an optional bubble image stretched over the whole view.
 * Setters only store values, and nothing repaints until refreshView calls invalidate.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HolderBar extends View{
    private float mHeight,mWidth;
    private float max = 100,min = 0;
    private float currData = 0;

    private Paint paint;
    private String color = "#82d971";
    private RectF holderRecf;
    private Bitmap holderBitmap;
    private Bitmap bubbleBitmap;
    private boolean showBubble;

    public HolderBar(Context context) {
        this(context, null);
    }

    public HolderBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HolderBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView(){
        paint = new Paint();
        paint.setAntiAlias(true);
        holderRecf = new RectF();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes come from the measure specs, so the fill and both images use the size the parent
        // offered.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        holderRecf.set(0, 0, mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The order sets the layering: the fill first, the frame image over it, the bubble on top.
        drawProgress(canvas);
        drawHolder(canvas);
        drawBubble(canvas);
    }

    //draw progress
    private void drawProgress(Canvas canvas){
        paint.setColor(Color.parseColor(color));
        // The top edge is mHeight minus the filled share: height 200, min 0, max 100 and currData
        // 25 give a top of 150, filling the bottom quarter.
        canvas.drawRect(0, mHeight - ((currData - min) * mHeight / (max - min)), mWidth, mHeight, paint);
    }

    //draw holder image
    private void drawHolder(Canvas canvas) {
        if(holderBitmap != null){
            canvas.drawBitmap(holderBitmap, null, holderRecf, null);
        }
    }

    //draw bubble
    private void drawBubble(Canvas canvas){
        // The bubble needs both an image and setShowBubble(true).
        if(bubbleBitmap != null && showBubble){
            canvas.drawBitmap(bubbleBitmap, null, holderRecf, null);
        }
    }

    public void setDrawable(Drawable drawable) {
        // Only a BitmapDrawable is accepted; other drawables fail the cast.
        holderBitmap = ((BitmapDrawable) drawable).getBitmap();
    }

    public void setBitmap(Bitmap bitmap) {
        this.holderBitmap = bitmap;
    }

    public void setBubbleDrawable(Drawable drawable) {
        bubbleBitmap = ((BitmapDrawable) drawable).getBitmap();
    }

    public void setCurrData(float currData) {
        // Out-of-range values are ignored and the previous level stays, so set max and min before
        // passing data outside 0 to 100.
        if (currData > max || currData < min) {
            return;
        }
        this.currData = currData;
    }

    public void refreshView(){
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setColor(String color){
        this.color = color;
    }

    public void setShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
    }

}
