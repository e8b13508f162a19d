/*
 * Contract for a source that hands out JSON through getData and offers removeData.
 */
package com.garrevan.view.core;

import org.json.JSONObject;

/**
 * 数据源
 */
public interface IDataSource {
	void removeData();
	JSONObject getData();
}
