/*
 * Shows a counter as plain text in a TextView. setValue, setSize, setColor and setStyle each let
 * the base class record the change and then push it straight to the view. show applies the stored
 * text, size, colour, bold style and gravity in one pass, and also turns off the extra font
 * padding.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class CounterView extends BaseView {
    
    private String style = null;

    public CounterView(Context context) {
        super(context);
        view = new TextView(context);
        view.setId(viewIdCounter);
    }

    public void setValue(String val, boolean tmp) {
        super.setValue(val, tmp);
        TextView tv = (TextView) view;
        tv.setText(val);
    }
    
    public void setSize (String val, boolean tmp){
        super.setSize(val, tmp);
        TextView tv = (TextView) view;
        // Uses this.size after super.setSize has set it, so the text size follows the value the
        // base class derived from val.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.size);
    }
    
    public void setColor(String val, boolean tmp){
        super.setColor(val, tmp);
        TextView tv = (TextView) view;
        // val goes straight to Color.parseColor, so an unparsable string throws
        // IllegalArgumentException.
        tv.setTextColor(Color.parseColor(val));
    }
    
    public void setStyle(String val, boolean tmp){
        super.setStyle(val, tmp);
        TextView tv = (TextView) view;
        TextPaint paint = tv.getPaint();
        // Only "bold" changes the paint; any other value leaves an earlier fake bold in place. A
        // null val throws.
        if (val.equals("bold"))
            paint.setFakeBoldText(true);
    }
    
    public void show() {
        super.show();
        TextView tv = (TextView) view;
        //去掉font文字上下多余的部分
        tv.setIncludeFontPadding(false);
        if (text != null) {
            // operaValue is given the same string the view displays.
            operaValue = text;
            tv.setText(text);
        }
        if (size != -100000)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        if (colorValue != null)
            tv.setTextColor(Color.parseColor(colorValue));
        if (style != null) {
            TextPaint paint = tv.getPaint();
            if (style.equals("bold"))
                paint.setFakeBoldText(true);
        }
        // Each match replaces the gravity set before it, so "right" has the final say, and
        // "hcenter" or "vcenter" overrides the "center" match they also trigger.
        if (gravity != null){
            if(gravity.contains("center"))
                tv.setGravity(Gravity.CENTER);
            if(gravity.contains("hcenter"))
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
            if(gravity.contains("vcenter"))
                tv.setGravity(Gravity.CENTER_VERTICAL);
            if(gravity.contains("bottom"))
                tv.setGravity(Gravity.BOTTOM);
            if(gravity.contains("top"))
                tv.setGravity(Gravity.TOP);
            if(gravity.contains("left"))
                tv.setGravity(Gravity.LEFT);
            if(gravity.contains("right"))
                tv.setGravity(Gravity.RIGHT);
        }
    }
}
