/*
 * Computes a variable and publishes it to ViewGlobal under this action's name and the device id.
 * When timeFormat and timeType are both set, the resolved value is parsed as a date, shifted by
 * step units of timeType in calcTime and re-rendered with dispFormat; otherwise it only passes
 * through getRealValue with decimal and round. Formats starting with "@" are first looked up
 * through I18nManager.
 */
package com.garrevan.view.action;

import android.annotation.SuppressLint;
import android.content.Context;

import com.garrevan.base.util.Log;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ViewGlobal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * timeFormat:原格式，timeType:time的偏移类型 day/week/month/year/timeMillis dispFormat:display格式
 */
public class VarAction extends BaseAction {
	private String dispFormat;
	private String timeFormat;
	private String timeType;
	private String decimal = "0";
	private String round = "down";
	private String step = "0";
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		String result = value;
		if (timeFormat != null && timeType != null) {
			// dispFormat默认采用timeFormat
			if (dispFormat == null) {
				dispFormat = timeFormat;
			}
			String tmpDispFormat = dispFormat;
			String tmpTimeFormat = timeFormat;
			if (dispFormat.startsWith("@")) {
				tmpDispFormat = I18nManager.getString(container.getDevice(), dispFormat);
			}
			if (timeFormat.startsWith("@")) {
				tmpTimeFormat = I18nManager.getString(container.getDevice(), timeFormat);
			}
			result = calcTime(timeType, tmpTimeFormat, tmpDispFormat, getRealValue(container, result, decimal, round, args));
		} else {
			result = getRealValue(container, result, decimal, round, args);
		}
		
		if (container != null) {
			ViewGlobal.instance().addVar(name, result, container.getDevice().getId(), !container.isPreview());
		}
		return true;
	}

	@SuppressLint("SimpleDateFormat")
	private String calcTime(String type, String format, String dispFormat, String time) {
		// The calendar starts at the current time, so "timeMillis" returns now and ignores the
		// input.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		SimpleDateFormat dispSdf = new SimpleDateFormat(dispFormat);
		try {
			if ("day".equals(type)) {
				c.setTime(sdf.parse(time));
				// The lenient calendar rolls over: day 30 plus step 5 in a 31-day month gives day
				// 4 of the next month.
				c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + Integer.valueOf(step));
			} else if ("week".equals(type)) {
				c.setTime(sdf.parse(time));
				// 格式化之前要求format包含yyyy属性
				int oldYear = Integer.valueOf(time.substring(format.indexOf("yyyy"),format.indexOf("yyyy")+4));
				// 获取时间的周
				int oldWeek = c.get(Calendar.WEEK_OF_YEAR);
				// The 7L keeps the millisecond product in long arithmetic.
				long tmpTime = c.getTimeInMillis() + Integer.valueOf(step) * 7L * 24 * 3600 * 1000;
				c.setTimeInMillis(tmpTime);
				int newYear = c.get(Calendar.YEAR);
				int newWeek = c.get(Calendar.WEEK_OF_YEAR);
				// 向前跳转周
				if(Integer.valueOf(step) > 0){
					// A smaller week number after moving forward means the week count wrapped, so
					// the displayed year is advanced to match.
					if(newWeek < oldWeek && newYear <= oldYear){
						newYear += 1;					
					}
				}else{
					// 向后跳转周
					if(newWeek > oldWeek){
						// Moving back into a larger week number means the previous year's weeks,
						// so the year drops by one unless it is already lower.
						if(newYear >= oldYear){
							newYear -= 1;
						}
					}else{
						if(newYear < oldYear){
							newYear = oldYear;
						}
					}
				}
				// The week result is built by text substitution: week 5 becomes "05" for "ww" and
				// "5" for a single "w".
				String tmp = dispFormat;
				tmp = tmp.replace("yyyy", String.valueOf(newYear));
				if(tmp.contains("ww")){
					tmp = tmp.replace("ww", newWeek < 10 ? "0" + newWeek : String.valueOf("" + newWeek));
				}else{
					tmp = tmp.replace("w", String.valueOf(newWeek));
				}
				// Quotes marking literals in the pattern are stripped because no formatter reads
				// them, so "'W'ww" gives "W05".
				if(tmp.contains("'")){
					try {
						return tmp.replace("'","");
					} catch (Exception e) {
						e.printStackTrace();
						return tmp;
					}
				}else{
					return tmp;
				}
			} else if ("month".equals(type)) {
				c.setTime(sdf.parse(time));
				c.set(Calendar.MONTH, c.get(Calendar.MONTH) + Integer.valueOf(step));
			} else if ("year".equals(type)) {
				c.setTime(sdf.parse(time));
				int y = c.get(Calendar.YEAR);
				c.set(Calendar.YEAR, y + Integer.valueOf(step));
			} else if ("timeMillis".equals(type)) {
				return String.valueOf(c.getTimeInMillis());
			}
			// Any unrecognised timeType leaves the calendar at the current time.
			return dispSdf.format(c.getTime());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			Log.e("VarAction", "timeFormat=" + format + " dispFormat=" + dispFormat);
			e.printStackTrace();
		}
		// A bad step number or an unparseable time yields an empty string.
		return "";
	}
}
