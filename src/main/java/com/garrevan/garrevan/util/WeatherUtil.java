package com.garrevan.garrevan.util;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The weather at a place, asked from the GPS weather API (appcode from the manifest's
 * ali.weather.code), served at the app's configured server like its other requests.
 */
public class WeatherUtil {
	private static final String TAG = WeatherUtil.class.getSimpleName();
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

	/**
	 * Blocking; run off the UI thread. Returns the reply body, with "now" holding temperature,
	 * weather and aqiDetail (aqi, quality), or null when the request fails.
	 */
	public static JSONObject requestWeather(String lat, String lon) {
		String url = Server.httpServer + "/gps-to-weather?from=5&lat=" + lat + "&lng=" + lon
				+ "&needMoreDay=0&needIndex=0";
		Request request = new Request.Builder().url(url)
				.header("Authorization", "APPCODE " + AppConfig.ALI_WEATHER_APPCODE).build();
		try {
			Response response = client.newCall(request).execute();
			try {
				if (response.isSuccessful() && response.body() != null) {
					JSONObject json = new JSONObject(response.body().string());
					if (json.optInt("showapi_res_code", -1) == 0) {
						return json.optJSONObject("showapi_res_body");
					}
					Log.e(TAG, "weather error: " + json.optString("showapi_res_error"));
				}
			} finally {
				response.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "weather request failed: " + e.getMessage());
		}
		return null;
	}
}
