/*
 * Static helpers for the view layer. One Toast is reused for all messages, and strings are looked
 * up through Global.context. Other helpers check whether a string is numeric, format times, and
 * set backgrounds and tints according to the API level. It also trims picture names, finds a
 * DvidInfo in a container or else in the config for the device model, and checks a device against
 * fixed model ids.
 */
package com.garrevan.view.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.view.domain.Config;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.service.ConfigManager;
import com.garrevan.view.service.XmlContainer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtil {
	private static final String TAG = ViewUtil.class.getSimpleName();

	/**
	 * Shared by every showToast call, so a new message replaces the text of the current toast
	 * instead of queuing another one.
	 */
	private static Toast mToast = null;

	/**
	 * The first call's application context builds the Toast, and the context of later calls is ignored.
	 */
	public static void showToast(Context context, String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
	/**
	 * Relies on Global.context having been set before the call.
	 */
	public static void showToast(String text) {
		showToast(Global.context,text, Toast.LENGTH_SHORT);
	}
	/**
	 * The resource id is resolved with the given context, then shown through the string overload.
	 */
	public static void showToast(Context context, int id, int duration) {
		String text = context.getResources().getString(id);
		showToast(context, text, duration);
	}
	public static void showToast(int id) {
		showToast(Global.context, id, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}
	
	public static String getString(int id) {
		return Global.context.getString(id);
	}

	public static String getString(int id, Object... args) {
		return Global.context.getString(id, args);
	}

	/**
	 * Matches an optional minus, one or more digits, any number of dots, then any digits. "12",
	 * "-3.5", "7." and "1..2" match; ".5", "+1" and "1e3" do not.
	 */
	public static boolean isDigit(String val) {
		if (val == null)
			return false;
		Pattern pattern = Pattern.compile("-?[0-9]+\\.*[0-9]*");
		Matcher isNum = pattern.matcher(val);
		return isNum.matches();
	}

	/**
	 * 返回指定格式的时间值
	 * 
	 * @param time
	 *            需要格式化的时间，如System.currentTimeMillis()
	 * @param format
	 *            格式，如"yyyy-MM-dd HH:mm:ss"
	 * @return
	 */
	public static String formatTime(long time, String format) {
		// A new SimpleDateFormat is made on each call, using the default locale and time zone. An
		// invalid pattern throws IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(time);
		return sdf.format(date);
	}

	@SuppressWarnings("deprecation")
	public static void setBackgroundCompatible(View viewSetBack, Drawable drawable) {
		// View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
		// deprecated setBackgroundDrawable.
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
			viewSetBack.setBackgroundDrawable(drawable);
		} else {
			viewSetBack.setBackground(drawable);
		}
	}

	/**
	 * 获取图片文件的简单名称 参数为xx.png或xx.jpg会去掉扩展名
	 */
	public static String getSimpleNameOfPic(String picName) {
		// The cut is made at the first ".png", which is checked before ".jpg", and not at the last
		// dot. "icon.png" gives "icon", "a.png.bak" gives "a", "x.jpg.png" gives "x.jpg", and
		// "photo.gif" is kept whole. A name whose only dot is at index 0, such as ".png", is
		// returned unchanged.
		String simpleName = null;
		if (picName == null) {
			simpleName = null;
		} else if (picName.indexOf(".") > 0) {
			if (picName.contains(".png")) {
				simpleName = picName.substring(0, picName.indexOf(".png"));
			} else if(picName.contains(".jpg")){
				simpleName = picName.substring(0, picName.indexOf(".jpg"));
			}else {
				simpleName = picName;
			}
		} else {
			simpleName = picName;
		}
		return simpleName;
	}
	/**
	 * The container's own dvid table is tried first; if it lacks the dvid, the Config for the
	 * container device's model id is searched. The result is null when the container, its device
	 * or the config is missing, or when neither source has the dvid.
	 */
	public static DvidInfo getDvid(XmlContainer container, String dvid) {
		DvidInfo dvidInfo = null;
		if (container != null) {
			dvidInfo = container.getDvid(dvid);
			if (dvidInfo != null) {
				return dvidInfo;
			}
		}
		if (container!=null&&container.getDevice()!=null) {
			Config config = ConfigManager.getConfigById(container.getDevice().getModelId());
			dvidInfo = config==null?null:config.getDvid(dvid);
		}
		return dvidInfo;
	}
	public static boolean is16ASocketType(Device device) {
		boolean is16ASocketType=false;
		if (device!=null) {
			String product=device.getProduct();
			// True when the model id is one of the three listed ids or the product equals "040". A
			// null device gives false.
			is16ASocketType=Arrays.asList("ttuzor","hajkbn","yzpvhl").contains(device.getModelId())||"040".equals(product);
		}
		return is16ASocketType;
	}

	public static Drawable tintDrawable(Drawable drawable,ColorStateList colors) {
		// DrawableCompat.wrap gives a drawable that accepts tint on older API levels. The wrapper
		// must then be set on the view, which is why both callers set it again.
		Drawable result = DrawableCompat.wrap(drawable);
		DrawableCompat.setTintList(result, colors);
		return result;
	}
	public static void setDrawableByTint(ImageView imageView, ColorStateList colors) {
		if (imageView.getDrawable() != null) {
			imageView.setImageDrawable(tintDrawable(imageView.getDrawable(), colors));
		}
	}
	@SuppressLint("NewApi")
	public static void setBackgroundByTint(View view,ColorStateList colors){
		// setBackgroundTintList exists only from API 21 (LOLLIPOP). Below that, the existing
		// background is wrapped, tinted and set back, and a view with no background is left alone.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
			Drawable background=view.getBackground();
			if(background!=null){
				setBackgroundCompatible(view, tintDrawable(background, colors));				
			}
		}else{
			view.setBackgroundTintList(colors);
		}
	}
	
}
