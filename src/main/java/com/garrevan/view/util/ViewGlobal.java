/*
 * A lazily created singleton that holds state shared across the view layer. Variables live in two
 * separate stores, main and preview, chosen by the isMain flag and keyed first by did and then by
 * variable name. The current CloudDialog and app Dialog are kept until their close method
 * dismisses or cancels them and drops the reference. Weather info is cached in memory and also in
 * CacheManager, under "weather" and "weather_req_time", so it can be restored later. The static
 * currentPage and viewAction fields are read and written directly, not through the instance.
 */
package com.garrevan.view.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.Log;
import com.garrevan.view.action.BaseAction;
import com.garrevan.view.action.VarAction;
import com.garrevan.view.core.IViewAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewGlobal{
	private static ViewGlobal global = null;
	public static Context currentPage;
	private CloudDialog dialog = null;
	private Dialog appDialog = null;
	private View coverView;
	public static IViewAction viewAction;
	/**
	 * The outer key is the did; the inner map holds variable name to value for that did.
	 */
	private Map<String, Map<String, String>> mainVarMap = new HashMap<String, Map<String, String>>();
	private Map<String, Map<String, String>> previewVarMap = new HashMap<String, Map<String, String>>();
	private JSONObject weatherInfo;
	private JSONArray airQualityInfo;
	
	
	private ViewGlobal(){
	}
	
	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static ViewGlobal instance(){
		if(global == null){
			global = new ViewGlobal();
		}
		return global;
	}
	
    /**
     * The inner map for did is created on first use. A repeated name overwrites its value:
     * addVar("x","1","d1",true) and then addVar("x","2","d1",true) leaves mainVarMap as
     * {d1:{x:"2"}}.
     */
    public void addVar(String var, String val,String did,boolean isMain){
    	Map<String, Map<String, String>> varMap=isMain?mainVarMap:previewVarMap;
		Map<String, String> map = (varMap.get(did)==null)?new HashMap<String,String>():varMap.get(did);
		map.put(var, val);
		varMap.put(did,map);
    }
    
    /**
     * Returns null both when did has no map and when the variable is not set.
     */
    public String getVar(String var,String did,boolean isMain){
    	Map<String, Map<String, String>> varMap=isMain?mainVarMap:previewVarMap;
    	Map<String, String> map = varMap.get(did);
    	return (map!=null)?map.get(var):null;
    }
    /**
     * A null actions list does nothing. Otherwise VarAction names are removed one by one, and the
     * loop stops at the first VarAction when did has no map. After the loop the whole map for did
     * is dropped whenever one exists.
     */
    public void clearVars(List<BaseAction> actions, String did,boolean isMain) {
    	Map<String, Map<String, String>> varMap=isMain?mainVarMap:previewVarMap;
		if (actions != null) {
			Map<String, String> map=varMap.get(did);
			for (BaseAction action : actions) {
				if (action instanceof VarAction) {
					if (map != null) {
						map.remove(action.getName());
					} else {
						break;
					}
				}
			}
			if (varMap.get(did)!=null) {
				varMap.remove(did);
			}
		}
	}

	public View getCoverView() {
		return coverView;
	}

	public void setCoverView(View coverView) {
		this.coverView = coverView;
	}

	public CloudDialog getDialog() {
		return dialog;
	}
	
	public void setDialog(CloudDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * The field is nulled after dismissing, so a second call does nothing and getDialog returns
	 * null.
	 */
	public void closeDialog(){
		if(dialog != null){
			dialog.dismiss();
			dialog=null;
		}
	}
	
	public void closeAppDialog(){
		if(appDialog != null){
			appDialog.cancel();
			appDialog = null;
		}
	}

	public void setAppDialog(Dialog appDialog) {
		this.appDialog = appDialog;
	}
	
	/**
	 * When the field is empty, the JSON string under "weather" is parsed into it. Unparseable text
	 * leaves the field null, so the next call tries again.
	 */
	public JSONObject getWeatherInfo() {
		if(weatherInfo==null){
			String weatherCache=CacheManager.getString("weather", null);
			if (weatherCache!=null) {
				try {
					weatherInfo=new JSONObject(weatherCache);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return weatherInfo;
	}
	/**
	 * A null value is only logged and leaves both the memory copy and the cache as they were.
	 * Otherwise the JSON text and its time are written to the cache together.
	 */
	public void setWeatherInfo(JSONObject weatherInfo,long time) {
		if (weatherInfo==null) {
			Log.e("ViewGlobal", "天气信息为null，不能缓存");
		}else {
			this.weatherInfo = weatherInfo;
			CacheManager.addCache(new String[]{"weather","weather_req_time"}, new String[]{weatherInfo.toString(),String.valueOf(time)});
		}
	}
	
	public JSONArray getAirQualityInfo() {
		return airQualityInfo;
	}
	public void setAirQualityInfo(JSONArray airQualityInfo) {
		this.airQualityInfo = airQualityInfo;
	}
	
	/**
	 * The time is read as a string with default "0", so a missing key gives 0. If reading or
	 * parsing throws, the value is read again with CacheManager.getLong.
	 */
	public long getWeatherReqTime() {
		long weatherReqTime;
		try {
			weatherReqTime=Long.valueOf(CacheManager.getString("weather_req_time", "0"));
		} catch (Exception e) {
			weatherReqTime = CacheManager.getLong("weather_req_time");
		}
		return weatherReqTime;
	}

	/**
	 * Stored as a string so that the string path in getWeatherReqTime can parse it.
	 */
	public void setWeatherReqTime(long weatherReqTime) {
		CacheManager.addCache(new String[]{"weather_req_time"}, new String[]{String.valueOf(weatherReqTime)});
	}
	public long getAirQualityReqTime() {
		return CacheManager.getLong("air_quality_req_time");
	}

	/**
	 * Unlike the weather time, this is stored as a Long and read back with getLong.
	 */
	public void setAirQualityReqTime(long airQualityReqTime) {
		CacheManager.addCache(new String[]{"air_quality_req_time"}, new Long[]{airQualityReqTime});
	}
	
	
}
