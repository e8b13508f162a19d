package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.util.Log;
import com.garrevan.view.core.IDataSource;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the weather the app last fetched (ViewGlobal, cached for the home page) in the weather
 * dvids of the device's pages, then runs the callback. Its value is "1" when weather was there
 * and "0" otherwise; its data is the weather JSON, so callbacks can read fields like [now,weather].
 */
public class WeatherAction extends BaseAction implements IDataSource {
	private static final String TAG = WeatherAction.class.getSimpleName();

	private Condition callback;

	private JSONObject data;

	public void setCallback(Condition callback) {
		this.callback = callback;
	}

	@Override
	public boolean perform(XmlContainer container, Context context, Object... objects) {
		data = ViewGlobal.instance().getWeatherInfo();
		value = "0";
		if (data != null && container.getDevice() != null) {
			try {
				ActionUtil.changeWeatherInfo(container.getDevice(), data);
				value = "1";
			} catch (JSONException e) {
				Log.e(TAG, "weather data error: " + e.getMessage());
			}
		}
		ActionUtil.performAction(container, callback, name);
		return true;
	}

	@Override
	public JSONObject getData() {
		return data;
	}

	@Override
	public void removeData() {
		data = null;
	}
}
