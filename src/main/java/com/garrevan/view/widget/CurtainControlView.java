/*
 * Wraps a CurtainControl inflated from a layout and sets its width to the screen width. Its
 * position comes from a numeric value read as a float percentage, applied when the widget is shown
 * and whenever an accepted new value arrives.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.custom.CurtainControl;

public class CurtainControlView extends BaseView {
    private static String TAG = CurtainControlView.class.getSimpleName();
    private CurtainControl mDragView;
    private LayoutInflater inflater;
    private String width,dragWidth,bound;
    
    public CurtainControlView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.curtaincontrols_layout, null);
        mDragView = (CurtainControl) view.findViewById(R.id.mDragView);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The display width in pixels is read once here, at construction.
        mDragView.setWidth(width);
    }
    
    
    @Override
    public void show() {
        super.show();
        if(!TextUtils.isEmpty(value)){
            mDragView.setPercent(Float.parseFloat(value));
        }
        mDragView.refreshView();
    }
    
    @Override
    public void setValue(String val, boolean tmp) {
        // Values that Util.isDigit rejects are dropped entirely: they are neither passed to the
        // base class nor applied to the control.
        if(Util.isDigit(val)){
            super.setValue(val,tmp);
            if(Util.isDigit(val)){
                mDragView.setPercent(Float.parseFloat(val));
            }
        }
    }
}
