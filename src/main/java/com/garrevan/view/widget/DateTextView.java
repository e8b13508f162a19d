/*
 * Renders a millisecond timestamp as date text in a MyTextView; setText, setValue and show all
 * pass the value through getTimeString. With custom set to "true", the text depends on how close
 * the time is to now: today, yesterday, this week, this year or older. Otherwise the format
 * pattern is used, resolved through I18nManager when it starts with "@". show also applies size,
 * colour, bold, an asset font and combined gravity.
 */
package com.garrevan.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.custom.MyTextView;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.util.ParserUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTextView extends BaseView {
    private String format = "yyyy-MM-dd";
    private String custom = "false";
    private String fontFace;
    
    public DateTextView(Context context) {
        super(context);
        view = new MyTextView(context,null);
        view.setId(viewIdCounter);
    }

    @Override
    public View updateView(View contextView) {
        // Creates a MyTextView when the caller has no view to reuse, so the base class always gets
        // a view.
        if (contextView == null) {
            contextView = new MyTextView(context,null);
        }
        return super.updateView(contextView);
    }
    
    @Override
    public void setText(String val, boolean tmp) {
        super.setText(val, tmp);
        TextView tv = (TextView) view;
        tv.setText(getTimeString(val));
    }
    public void setValue(String val, boolean tmp) {
        super.setValue(val, tmp);
        // An empty value leaves the current text as it is, whereas setText shows an empty string
        // for it.
        if(!TextUtils.isEmpty(val)){
            TextView tv = (TextView) view;
            tv.setText(getTimeString(val));
        }
    }

    public void show() {
        super.show();
        TextView tv = (TextView) view;
        if (text != null) {
            // text is first evaluated by ParserUtil.calcExpress, and the result is formatted like
            // any other value.
            tv.setText(getTimeString(ParserUtil.calcExpress(xmlContainer, text, 0, null)));
        }
        if (size != -100000)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        if (colorValue != null)
            tv.setTextColor(Color.parseColor(colorValue));
        if (styleValue != null) {
            TextPaint paint = tv.getPaint();
            if (styleValue.equals("bold"))
                paint.setFakeBoldText(true);
        }
        if (fontFace != null) {
            // fontFace names a file in the assets "fonts/" folder.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFace);
            tv.setTypeface(tf);
        }
        if (gravity != null) {
            // Unlike the sibling widgets, the flags are OR-combined, so "top left" gives TOP|LEFT.
            // "center" is matched only outside "hcenter" and "vcenter".
            int flag = 0;
            if (gravity.replace("hcenter", "").replace("vcenter", "").contains("center"))
                flag = flag | Gravity.CENTER;
            if (gravity.contains("hcenter"))
                flag = flag | Gravity.CENTER_HORIZONTAL;
            if (gravity.contains("vcenter"))
                flag = flag | Gravity.CENTER_VERTICAL;
            if (gravity.contains("bottom"))
                flag = flag | Gravity.BOTTOM;
            if (gravity.contains("top"))
                flag = flag | Gravity.TOP;
            if (gravity.contains("left"))
                flag = flag | Gravity.LEFT;
            if (gravity.contains("right"))
                flag = flag | Gravity.RIGHT;
            tv.setGravity(flag);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getTimeString(String timeInMillis) {
        // Empty input becomes "", and a value Util.isNumeric rejects is returned unchanged. Only
        // numeric input is parsed as epoch milliseconds.
        String timeString = timeInMillis;
        if (TextUtils.isEmpty(timeInMillis)) {
            timeString = "";
        } else if (Util.isNumeric(timeInMillis)) {
            long time = Long.parseLong(timeInMillis);
            Calendar cal = Calendar.getInstance(Locale.CHINA);
            cal.setTimeInMillis(time);
            cal.setFirstDayOfWeek(Calendar.SUNDAY);
            String tmp = format;
            // The resolved pattern is used only in the non-custom branch below.
            if (format.startsWith("@"))
                tmp = I18nManager.getString(xmlContainer.getDevice(),format);

            if (Boolean.parseBoolean(custom)) {
                //今天
                Calendar today = Calendar.getInstance(Locale.CHINA);
                today.setFirstDayOfWeek(Calendar.SUNDAY);

                // The checks go from the narrowest range outward, so a time from yesterday that
                // also falls in this week gets the yesterday label, not a weekday.
                if (isSameDay(cal, today)) {
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                    timeString = df.format(cal.getTime());
                } else if (isYeaterday(cal, today)) {
                    //昨天
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                    timeString = context.getString(R.string.yesterday) + df.format(cal.getTime());
                } else if (isSameWeek(cal, today)) {
                    //本周
                    SimpleDateFormat df = new SimpleDateFormat("E HH:mm");
                    timeString = df.format(cal.getTime());
                } else if (isSameYear(cal, today)) {
                    SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                    timeString = df.format(cal.getTime());
                } else {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    timeString = df.format(cal.getTime());
                }
            } else {
            	// A pattern the SimpleDateFormat constructor cannot parse makes it throw
            	// IllegalArgumentException.
            	SimpleDateFormat df = new SimpleDateFormat(tmp);
                timeString = df.format(cal.getTime());
            }

        }
        return timeString;
    }
    
    private boolean isSameDay(Calendar cal, Calendar today) {
        // Era and year are compared as well as day of year, so the same calendar day in two
        // different years does not match.
        return cal.get(Calendar.ERA) == today.get(Calendar.ERA) && cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    private boolean isYeaterday(Calendar cal, Calendar today) {
        Calendar yesterday = Calendar.getInstance();
        // Copies today's instant and steps back one calendar day, so the year rolls over: 1
        // January is compared with 31 December of the year before.
        yesterday.setTime(today.getTime());
        // 昨天
        yesterday.add(Calendar.DATE, -1);

        return cal.get(Calendar.ERA) == yesterday.get(Calendar.ERA) && cal.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR);
    }

    @SuppressLint("SimpleDateFormat")
    public boolean isSameWeek(Calendar cal, Calendar today) {
        // Compares the dates of the Monday that starts each week. Weeks start on Monday here, and
        // the Sunday setting on the arguments has no effect.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        Calendar mondayFirst = Calendar.getInstance();
        mondayFirst.setFirstDayOfWeek(Calendar.MONDAY);
        df.setCalendar(mondayFirst);

        String calWeek = df.format(weekStart(cal).getTime());
        String todayWeek = df.format(weekStart(today).getTime());

        return calWeek.equals(todayWeek);
    }

    private static Calendar weekStart(Calendar c) {
        Calendar m = Calendar.getInstance();
        m.setTime(c.getTime());
        // Subtracting (DAY_OF_WEEK + 5) % 7 days lands on Monday: Monday (2) moves 0 days, Sunday
        // (1) moves 6 and Saturday (7) moves 5. The time of day is kept, but the yyyyMMdd format
        // ignores it.
        m.add(Calendar.DATE, -((m.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return m;
    }

    private boolean isSameYear(Calendar cal, Calendar today) {
        // Reached only after the day and week checks fail, so any other date in the current year
        // gets the MM-dd HH:mm form.
        return cal.get(Calendar.ERA) == today.get(Calendar.ERA) && cal.get(Calendar.YEAR) == today.get(Calendar.YEAR);
    }
}
