/*
 * Models a menu parsed from JSON with a "steps" array. setMenuJson(JSONObject) keeps the JSON text
 * and builds MenuStep objects. getStepInfo and needDevice re-parse that text on each call.
 * getStepIndex and getMaxStepIndex share realStepMap, built once from the text, which maps 1-based
 * counts of device-requiring steps to 0-based array positions. Without menu JSON, these queries
 * return null, false or 0.
 */
package com.ixritec.machtalk.bean;

import android.text.TextUtils;

import com.ixritec.machtalk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu {
	private String id;
	private String name;
	private int totalStep = 0;
	private List<MenuStep> steps = null;
	private String menuJson;
	private String pic;
	private Map<String, String> realStepMap;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMenuJson() {
		return menuJson;
	}

	public void setMenuJson(String menuJson) {
		this.menuJson = menuJson;
	}

	/**
	 * Steps are appended to any list already present and numbered i+1. needDevice and pause are
	 * true only for the value 1, and each key/value pair in "opts" becomes a command.
	 */
	public void setMenuJson(JSONObject jsonObject) throws JSONException {
		this.menuJson = jsonObject.toString();
		JSONArray jsonArray = jsonObject.getJSONArray("steps");
		if (null != jsonArray) {
			if (null == steps) {
				steps = new ArrayList<MenuStep>();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonStepObject = (JSONObject) jsonArray.get(i);
				MenuStep step = new MenuStep();
				step.setIndex(i + 1);
				step.setNeedDevice(jsonStepObject.optInt("needDevice") == 1);
				step.setPause(jsonStepObject.optInt("pause") == 1);
				step.setNotice(jsonStepObject.optString("notice"));
				step.setIntro(jsonStepObject.optString("intro"));
				step.setPic(jsonStepObject.optString("pic"));
				step.setTime(jsonStepObject.optInt("time"));
				JSONObject jsonOptObject = jsonStepObject.optJSONObject("opts");
				// 得到所有的参数
				if (null != jsonOptObject) {
					Iterator<String> iterator = jsonOptObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						step.addCmd(key, jsonOptObject.getString(key));
					}
				}
				steps.add(step);
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotalStep() {
		return totalStep;
	}

	public void setTotalStep(int totalStep) {
		this.totalStep = totalStep;
	}

	public String[] getStepInfo(String step, String status, boolean needMvp) {
		String[] s = null;
		if (Util.isNumeric(step)) {
			int stepIndex = 0;
			// The array index is step-1 when the step is the last one with status "4", or when
			// needMvp is set; otherwise it is step-2. With totalStep 5, step "5" and status "4",
			// the index is 4; step "3" with status "1" gives 1. An index outside the array, a
			// non-numeric step or a parse error returns null.
			if ((totalStep == Integer.parseInt(step) && "4".equals(status)) || needMvp) {
				stepIndex = Integer.parseInt(step) - 1;
			} else {
				stepIndex = Integer.parseInt(step) - 2;
			}
			if (null != menuJson) {
				try {
					JSONObject jObject = new JSONObject(menuJson);
					JSONArray jsonArray = jObject.getJSONArray("steps");
					if (stepIndex >= jsonArray.length() || stepIndex < 0) {
						return null;
					}
					JSONObject jStepObject = jsonArray.getJSONObject(stepIndex);
					s = new String[3];
					s[0] = jStepObject.optString("notice");
					String pic = jStepObject.optString("pic");
					// An empty pic falls back to a local path built from the menu id and the step
					// string. An empty intro falls back to the notice.
					s[1] = TextUtils.isEmpty(pic) ? "file:///mnt/sdcard/garrevan/menu/" + jObject.optString("id") + "/" + step : pic;
					s[2] = TextUtils.isEmpty(jStepObject.optString("intro")) ? s[0] : jStepObject.optString("intro");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return s;
	}

	public MenuStep getStep(int stepIndex) {
		// The index is 1-based, and a value beyond the list size returns null.
		return (null != steps && stepIndex <= steps.size()) ? steps.get(stepIndex - 1) : null;
	}

	/**
	 * 判断当前步骤是否需要角色设备.
	 * @param step
	 * @return
	 */
	public boolean needDevice(int step) {
		// A missing "needDevice" key counts as required. False comes only from another explicit
		// value, a step past the end, or absent or unparsable JSON.
		if (null != menuJson) {
			try {
				JSONArray jArray = new JSONObject(menuJson).getJSONArray("steps");
				if (step <= jArray.length()) {
					JSONObject oJsonObject = jArray.getJSONObject(step - 1);
					if (!oJsonObject.has("needDevice") || oJsonObject.getInt("needDevice") == 1) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 获取menu真正的步骤.
	 * @param index
	 * @return
	 */
	public int getStepIndex(int index) {
		// The map skips steps whose needDevice is exactly 0; a missing key defaults to -1 and is
		// counted. For values [1, 0, missing] the map is {1→0, 2→2}, so getStepIndex(2) returns 3.
		// The map is built only once per object.
		if (null == realStepMap) {
			if (null != menuJson) {
				realStepMap = new HashMap<String, String>();
				try {
					JSONArray jArray = new JSONObject(menuJson).getJSONArray("steps");
					int stepIndex = 1;
					for (int i = 0; i < jArray.length(); i++) {
						int needDevice = jArray.getJSONObject(i).optInt("needDevice", -1);
						if (needDevice != 0) {
							realStepMap.put(String.valueOf(stepIndex), String.valueOf(i));
							stepIndex++;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				return 0;
			}
		}
		String realStep = realStepMap.get(String.valueOf(index)); 
		// Adding 1 turns the 0-based array position into a 1-based step number. An unknown index
		// gives 0.
		return null != realStep ? Integer.valueOf(realStep) + 1 : 0;
	}

	public int getMaxStepIndex() {
		if (null == realStepMap) {
			if (null != menuJson) {
				realStepMap = new HashMap<String, String>();
				try {
					JSONArray jArray = new JSONObject(menuJson).getJSONArray("steps");
					int stepIndex = 1;
					for (int i = 0; i < jArray.length(); i++) {
						int needDevice = jArray.getJSONObject(i).optInt("needDevice", -1);
						if (needDevice != 0) {
							realStepMap.put(String.valueOf(stepIndex), String.valueOf(i));
							stepIndex++;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				return 0;
			}
		}
		// The key equal to the map size is the last counted step, so the example above yields 3.
		// An empty map yields 0.
		String maxRealStep = realStepMap.get(String.valueOf(realStepMap.size()));
		return null != maxRealStep ? Integer.valueOf(maxRealStep) + 1 : 0;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
