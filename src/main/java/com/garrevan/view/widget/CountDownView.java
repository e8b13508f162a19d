/*
 * Shows a countdown clock whose deadline is a number of seconds from now. The seconds come from
 * the time attribute in show, or from each new value passed to setValue. show copies text size,
 * colour, bold style and gravity onto the CountDownDigitalClock. A "timeEnd" listener runs its
 * bound action when the clock reports that the deadline has passed.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;

import com.garrevan.view.custom.CountDownDigitalClock;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;

public class CountDownView extends BaseView {
    private String time = "60";
    
    public CountDownView(Context context) {
        super(context);
        view = new CountDownDigitalClock(context);
    }
    
    public void show() {
        super.show();
        final CountDownDigitalClock cddc = (CountDownDigitalClock) view;
        // With the default "60", the deadline is the current time plus 60000 ms. show only sets
        // the deadline and never calls start, unlike setValue.
        cddc.setDeadtime(System.currentTimeMillis() + Long.parseLong(time) * 1000L);
        if (size != -100000)
            cddc.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        if (colorValue != null)
            cddc.setTextColor(Color.parseColor(colorValue));
        if (styleValue != null) {
            TextPaint paint = cddc.getPaint();
            if (styleValue.equals("bold"))
                paint.setFakeBoldText(true);
        }
        // Each matching keyword calls setGravity again, so only the last match counts. "top left"
        // ends as LEFT, and "hcenter" first matches "center" and is then replaced by
        // CENTER_HORIZONTAL.
        if (gravity != null) {
            if (gravity.contains("center"))
                cddc.setGravity(Gravity.CENTER);
            if (gravity.contains("hcenter"))
                cddc.setGravity(Gravity.CENTER_HORIZONTAL);
            if (gravity.contains("vcenter"))
                cddc.setGravity(Gravity.CENTER_VERTICAL);
            if (gravity.contains("bottom"))
                cddc.setGravity(Gravity.BOTTOM);
            if (gravity.contains("top"))
                cddc.setGravity(Gravity.TOP);
            if (gravity.contains("left"))
                cddc.setGravity(Gravity.LEFT);
            if (gravity.contains("right"))
                cddc.setGravity(Gravity.RIGHT);
        }
    }
    
    public void setValue(String val, boolean tmp) {

        super.setValue(val, tmp);
        CountDownDigitalClock cddc = (CountDownDigitalClock) view;
        // val is read as whole seconds, so a null or non-numeric value makes Long.parseLong throw.
        // Each call moves the deadline and starts the clock again.
        cddc.setDeadtime(System.currentTimeMillis() + Long.parseLong(val) * 1000L);
        cddc.start();
    }
    
    @Override
    protected void setEventListener(final Listener listener) {
        final CountDownDigitalClock cddc = (CountDownDigitalClock) view;
        // Other listener types are ignored here, and a later "timeEnd" listener replaces an
        // earlier one on the clock.
        if ("timeEnd".equals(listener.getType())) {
            cddc.setDeadtimeListener(new CountDownDigitalClock.DeadtimeListener() {
                @Override
                public void onTimeEnd() {
                    ActionUtil.performAction(xmlContainer, listener.getCondition());
                }
            });
        } 
    }
}
