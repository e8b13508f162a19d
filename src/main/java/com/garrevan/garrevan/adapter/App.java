package com.garrevan.garrevan.adapter;

import com.ixritec.scene.bean.City;
import com.ixritec.scene.bean.Province;
import com.ixritec.scene.bean.Weather;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Region and weather lists the scene SDK returns, kept for the scene condition pickers.
 */
public class App {
	public static List<Province> provinceList;
	/** the cities of each province, by province id, as they are fetched */
	public static Map<Integer, List<City>> provinceMap = new HashMap<Integer, List<City>>();
	public static List<Weather> weatherList;
}
