/*
 * Tracks one device model's download state and sorts its condition.json entries into condition and
 * action lists. The file is read from the model's folder only when the status becomes Normal,
 * either in the constructor or in setStatus. Until then both lists stay null, and the empty checks
 * report true. setStatus and setPercent post BaseHandler messages keyed by modelId so that
 * listeners can read the new state back. clearStatus and localCheck change the state without
 * posting anything.
 */
package com.garrevan.view.domain;

import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceType {
	private String modelId;
	private String version;
	private String folder;

	public enum Status {
	    Normal, Loading, None
	}
	
	// 判断是否逐个张检验
	private boolean checkDetail = false;
	
	// 百分比
	private int percent = 0;
	
	private Status status;
	
	/**
	 * Values of an entry's "cond" field: 1 routes the entry to the condition list and 2 routes it
	 * to the action list.
	 */
	public static final int CONDITION = 1;
	
	public static final int ACTION = 2;
	
	private JSONArray conditionDvids = null;
	
	private JSONArray actionDvids = null;

	public DeviceType(String modelId, String version, String folder, Status status, boolean checkDetail) {
		this.modelId = modelId;
		this.version = version;
		this.status = status;
		this.checkDetail = checkDetail;
		this.folder = folder;
		if (status == Status.Normal) {
		    initCondition();
		}
	}
	
	public void setFolder(String folder) {
		this.folder = folder;
	}
	
	public String getFolder() {
		return folder;
	}

	public String getModelId() {
		return modelId;
	}

	/**
	 * For example, folder "fan" and version "2" give "fan_2.zip".
	 */
	public String getZipFileName() {
		return folder + "_" + version + ".zip";
	}
	
	/**
	 * Both arrays are rebuilt fresh on each successful read, so repeated loads never pile up
	 * duplicates. Empty or missing content leaves the arrays as they were. An entry with no "cond"
	 * gets 0 from optInt and is dropped, like any value other than 1 or 2. A parse error keeps the
	 * entries that were sorted before it.
	 */
	private void initCondition() {
		String jsonStr = FileUtil.readSdcardFileContent(getFolder(), "condition.json");
		if (!TextUtils.isEmpty(jsonStr)) {
			conditionDvids = new JSONArray();
			actionDvids = new JSONArray();
			try {
				JSONArray array = new JSONArray(jsonStr);
				JSONObject dvid;
				int type;
				for (int j = 0; j < array.length(); j++) {
					dvid = array.getJSONObject(j);
					type = dvid.optInt("cond");
					if (type == CONDITION) {
						conditionDvids.put(dvid);
					} else if (type == ACTION) {
						actionDvids.put(dvid);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isConditionEmpty() {
		return conditionDvids == null || conditionDvids.length() == 0;
	}
	
	public boolean isActionEmpty() {
		return actionDvids == null || actionDvids.length() == 0;
	}
	
	public Status getStatus() {
		return status;
	}

	/**
	 * Normal reloads condition.json before posting DEVICE_LOAD_FINISHED, so listeners see fresh
	 * lists. None posts the same message without loading anything. Loading posts nothing.
	 */
	public void setStatus(Status status) {
		this.status = status;
		if (status == Status.Normal) {
			initCondition();
			BaseHandler.sendMsg(ID.DEVICE_LOAD_FINISHED, modelId);
		} else if (status == Status.None) {
			BaseHandler.sendMsg(ID.DEVICE_LOAD_FINISHED, modelId);
		}
	}
	
	public void clearStatus() {
		checkDetail = false;
		status = Status.None;
	}
	
	/**
	 * Unlike setStatus(Normal), this neither reloads the lists nor posts a message.
	 */
	public void localCheck() {
		checkDetail = true;
		status = Status.Normal;
	}

	public boolean isCheckDetail() {
		return checkDetail;
	}

	public void setCheckDetail(boolean checkDetail) {
		this.checkDetail = checkDetail;
	}
	
	public int getPercent() {
		return percent;
	}

	/**
	 * Listeners receive only modelId and read the new value back through getPercent.
	 */
	public void setPercent(int percent) {
		this.percent = percent;
		BaseHandler.sendMsg(ID.DEVICE_LOADING_PERCENT, modelId);
	}
	
	public JSONArray getConditionDvids() {
		return conditionDvids;
	}
	
	public JSONArray getActionDvids() {
		return actionDvids;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
}
