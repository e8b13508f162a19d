/*
 * Runs a configured HTTP request as a view action and publishes its outcome as a data source.
 * perform resolves the URL, then requestData checks connectivity and starts a worker thread that
 * builds the parameter map. For 16A socket devices with needTransfer "true", makeIRJsonParam
 * builds the map and may swap the dvid/value pair for an infrared command from getOptCodeStr;
 * otherwise makeJsonParam builds it. Each outcome writes the shared value field, and on the
 * blocking path also data, then fires callbackCondition through ActionUtil. getValue and getData
 * read those results afterwards, and clear sets clearFlag so that results arriving later are
 * ignored.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.Device;
import com.garrevan.base.request.HttpBlockRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.core.IDataSource;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewUtil;
import com.ixritec.machtalk.bean.export.Custom;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.http.core.ICallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configured strings url, method and values are passed through getRealValue with the container
 * and the action args before each use, so they are resolved at request time rather than at load
 * time.
 */
public class HttpRequestAction extends BaseAction implements IDataSource {

	private static final String TAG = HttpRequestAction.class.getSimpleName();

	private String url;

	/**
	 * Compared case-insensitively against POST, DELETE, PUT and GET, so the lower-case default
	 * selects POST.
	 */
	private String method = "post";

	/**
	 * Comma-separated parameter names, paired by position with the entries of values.
	 */
	private String params;

	/**
	 * Comma-separated values; if the resolved text contains '#', it is instead one JSON literal
	 * written with '#' for '{' and '$' for '}'.
	 */
	private String values;

	/**
	 * Holds the response of the blocking request path only; getData unwraps its inner "data"
	 * object.
	 */
	private JSONObject data;

	private Condition callbackCondition;

	/**
	 * Reset by perform and set by clear; it is checked before the first attempt and before any
	 * result is applied.
	 */
	private boolean clearFlag = false;
	
	/**
	 * Only the exact string "true" enables infrared conversion for 16A sockets.
	 */
	private String needTransfer = "true";

	@Override
	public boolean perform(final XmlContainer container, Context context, final Object... args) {
		// Reset first so that a clear from an earlier run does not suppress this one.
		clearFlag = false;
		String requestUrl = getUrl(getRealValue(container, url, "0", "down", args));
		requestData(container, context, requestUrl, args);
		// Returns at once; the real outcome arrives later through value and callbackCondition.
		return true;
	}

	public void setCallbackCondition(Condition callbackCondition) {
		this.callbackCondition = callbackCondition;
	}
	
	public String getUrl(String url) {
		if (!url.contains("http://") && !url.contains("https://")) {
			String serverUrl = Server.httpServer_V20;
			return serverUrl + url;
		} else {
			return url;
		}
	}

	private void requestData(final XmlContainer container, final Context context, final String url,
			final Object... args) {
		// With no network, the failure message is reported synchronously on the caller's thread
		// and no worker thread is started.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			value = Util.getString(R.string.tip_network_unavailable);
			Log.i(TAG, "Request data fail:" + value);
			ActionUtil.performAction(container, callbackCondition, name);
		} else {
			new Thread() {
				public void run() {
					if (!clearFlag) {
						request(1);
					}
				}

				// count is the attempt number, starting at 1. A timeout retries with count + 1
				// while that stays at most 3, so attempts run 1, 2, 3, and a fourth timeout
				// reports the server-unconnect message. The method is resolved again on each
				// attempt.
				private void request(final int count) {
					final String tmpMethod = getRealValue(container, method, "0", "down", args);
					Log.i(TAG, "url： " + url + " method: " + tmpMethod);
					Map<String, Object> params = null;
					// 16A家族插座，需要进行红外转码。
					if (ViewUtil.is16ASocketType(container.getDevice()) && needTransfer.equals("true")) {
						params = makeIRJsonParam(container, args);
					} else {
						params = makeJsonParam(container, args);
					}
					// The IR builder returns null when no infrared command could be produced; this
					// is reported as the generic server message.
					if (params == null) {
						value = Util.getString(R.string.tip_server_unconnect);
						Log.i(TAG, "Request data fail:" + value);
						ActionUtil.performAction(container, callbackCondition, name);
						return;
					}
					// URLs on this one host go through the blocking HttpBlockRequest with a JSON
					// string body. The need_login marker that both builders add is removed before
					// serialization.
					if (url.contains("newapi.machtalk.net")) {
						params.remove("need_login");
						JSONObject paramsObject = new JSONObject(params);
						HttpBlockRequest request = new HttpBlockRequest(url, tmpMethod, paramsObject.toString());
						HttpHelper.sendRequest(request);
						// The flag is checked after the blocking send returns, so a clear made
						// during the request drops its result. data is assigned before the success
						// test, so a failure body is kept too.
						if (!clearFlag) {
							data = request.getData();
							if (request.isSuccess()) {
								// "1" is the success signal read through getValue; every failure
								// path stores a message instead.
								value = "1";
								Log.i(TAG, "Request data ok");
								ActionUtil.performAction(container, callbackCondition, name);
							} else if (request.isTimeout()) {
								Log.e(TAG, "Request data error, try again:" + count);
								int next = count + 1;
								if (next <= 3) {
									request(next);
								} else {
									value = Util.getString(R.string.tip_server_unconnect);
									Log.i(TAG, "Request data fail:" + value);
									ActionUtil.performAction(container, callbackCondition, name);
								}
							} else {
								value = request.getError();
								Log.i(TAG, "Request data fail:" + value);
								ActionUtil.performAction(container, callbackCondition, name);
							}
						}
					} else {
						// Other URLs use HttpProxy with an asynchronous callback. The Custom
						// passed to onSuccess is not stored, so data keeps whatever it held
						// before.
						ICallback httpCallback = new HttpCallback<Custom>() {
							@Override
							public void onSuccess(Custom data) {
								if (!clearFlag) {
									Log.i(TAG, "Request data ok");
									value = "1";
									ActionUtil.performAction(container, callbackCondition, name);
								}
							}

							@Override
							public void onFailed(String error) {
								if (!clearFlag) {
									// Only this exact error body is treated as a timeout and
									// retried; any other error goes to the JSON message parsing
									// below.
									if ("{\"code\":\"-3003\",\"msg\":\"http请求超时\"}".equals(error)) {
										Log.e(TAG, "Request data error, try again:" + count);
										int next = count + 1;
										if (next <= 3) {
											request(next);
										} else {
											value = Util.getString(R.string.tip_server_unconnect);
											Log.i(TAG, "Request data fail:" + value);
											ActionUtil.performAction(container, callbackCondition, name);
										}
									} else {
										// The error body's "msg" becomes value when present; a
										// body without "msg", or one that is not valid JSON,
										// yields the generic server message.
										try {
											JSONObject json = new JSONObject(error);
											if (json.has("msg")) {
												value = json.getString("msg");
											} else {
												value = Global.context.getString(R.string.tip_server_unconnect);
											}
										} catch (JSONException e1) {
											Log.e(TAG, "服务器返回数据异常");
											value = Global.context.getString(R.string.tip_server_unconnect);
										}
										Log.i(TAG, "Request data fail:" + value);
										ActionUtil.performAction(container, callbackCondition, name);
									}
								}
							}
						};

						// A method other than these four sends nothing and never fires the
						// callback.
						if ("POST".equalsIgnoreCase(tmpMethod)) {
							HttpProxy.instance().post(url, params, httpCallback);
						} else if ("DELETE".equalsIgnoreCase(tmpMethod)) {
							HttpProxy.instance().delete(url, params, httpCallback);
						} else if ("PUT".equalsIgnoreCase(tmpMethod)) {
							HttpProxy.instance().put(url, params, httpCallback);
						} else if ("GET".equalsIgnoreCase(tmpMethod)) {
							HttpProxy.instance().get(url, params, httpCallback);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Example: params "a,b,c" with values "1,2" gives {a:"1", b:"2", c:"", need_login:""}. Only
	 * the one name right after the last value gets "", so "a,b,c,d" still gives no d. More values
	 * than names adds no pairs at all.
	 */
	private Map<String, Object> makeJsonParam(XmlContainer container, Object... args) {
		Map<String, Object> sendParams = new HashMap<String, Object>();
		if (params != null && values != null) {
			String tmpValues = getRealValue(container, values, "0", "down", args);
			String[] paramArray = params.split(","), valueArray = null;
			// Every '#' and '$' is replaced, so the value "#"k":1$" becomes {"k":1} and is stored
			// as a JSONObject under the first name; text that fails to parse is stored as the raw
			// string.
			if (tmpValues.contains("#")) {
				tmpValues = tmpValues.replace("#", "{");
				tmpValues = tmpValues.replace("$", "}");
				Object obj = parseJson(tmpValues);
				if (obj == null) {
					sendParams.put(paramArray[0], tmpValues);
				} else {
					sendParams.put(paramArray[0], obj);
				}
			} else {
				valueArray = tmpValues.split(",");
				if (paramArray.length >= valueArray.length) {
					for (int i = 0; i < valueArray.length; i++) {
						sendParams.put(paramArray[i], valueArray[i]);
					}

					if (paramArray.length > valueArray.length) {
						sendParams.put(paramArray[valueArray.length], "");
					}
				}
			}
		}
		// need_login is added on every path, even when params or values is null.
		sendParams.put("need_login", "");
		return sendParams;
	}

	/**
	 * 构造需要红外转码时的请求参数，转码失败返回null
	 */
	private Map<String, Object> makeIRJsonParam(XmlContainer container, Object... args) {
		// Unlike makeJsonParam there is no '#' JSON form here. When needConvertCode holds, the
		// dvid and value entries are held back and replaced by the send-code aid and the converted
		// command. If only one of the two is present, neither is put. null is returned only when
		// getOptCodeStr fails.
		Map<String, Object> sendParams = new HashMap<String, Object>();
		if (params != null && values != null) {
			String tmpValues = getRealValue(container, values, "0", "down", args);
			String[] paramArray = params.split(","), valueArray = null;
			valueArray = tmpValues.split(",");

			if (paramArray.length >= valueArray.length) {
				boolean needConvertCode = needConvertCode(container.getDevice());
				String tmpAid = null;
				String tmpValue = null;
				for (int i = 0; i < valueArray.length; i++) {
					if (needConvertCode && ("dvid".equals(paramArray[i]) || "value".equals(paramArray[i]))) {
						if ("dvid".equals(paramArray[i])) {
							tmpAid = valueArray[i];
						} else if ("value".equals(paramArray[i])) {
							tmpValue = valueArray[i];
						}
					} else {
						sendParams.put(paramArray[i], valueArray[i]);
					}
				}

				if (tmpAid != null && tmpValue != null) {
					String optCodeStr = getOptCodeStr(container.getDevice(), tmpAid, tmpValue);
					if (optCodeStr != null) {
						sendParams.put("dvid", Constant.IR_KTB_AID.SEND_THIRD_OPT_CODE.getAid());
						sendParams.put("value", Util.convertJsonStrToMoudleType(optCodeStr));
					} else {
						return null;
					}
				}

				if (paramArray.length > valueArray.length) {
					sendParams.put(paramArray[valueArray.length], "");
				}
			}
		}
		sendParams.put("need_login", "");
		return sendParams;
	}

	/**
	 * Returns a JSONArray for text starting with '[', a JSONObject for text starting with '{', and
	 * null for anything else or on a parse error.
	 */
	private Object parseJson(String tmp) {
		try {
			if (tmp == null) {
				return null;
			}
			if (tmp.startsWith("[")) {
				return new JSONArray(tmp);
			} else if (tmp.startsWith("{")) {
				return new JSONObject(tmp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getValue() {
		// Reads as "0" until some outcome has set value.
		return value == null ? "0" : value;
	}

	@Override
	public JSONObject getData() {
		// Example: {"code":0,"data":{"x":1}} returns {"x":1}, while {"data":{}} or a non-object
		// "data" returns the whole response, which may be null.
		if (data != null && data.has("data")) {
			JSONObject tmp = data.optJSONObject("data");
			if (tmp != null && tmp.length() > 0) {
				return tmp;
			}
		}
		return data;
	}

	@Override
	public void removeData() {
	}

	@Override
	public void clear() {
		// The request itself is not cancelled; pending results are only prevented from updating
		// value and data or firing the callback.
		clearFlag = true;
	}

	/**
	 * 根据设备状态判断是否需要红外转码，需要返回true，不需要返回false
	 */
	private boolean needConvertCode(Device device) {
		// True only for a 16A socket whose status "as" holds a self-id equal to the NONE value and
		// a third-party id different from its NONE value. Missing keys read as "", so an absent
		// third id still counts as set unless NONE is "".
		if (ViewUtil.is16ASocketType(device)) {
			JSONObject deviceStatus = device.getStatus();
			if (deviceStatus != null) {
				JSONObject deviceAs = deviceStatus.optJSONObject("as");
				if (deviceAs != null) {
					if (deviceAs.optString(Constant.IR_KTB_AID.CURRENT_SELF_ID.getAid(), "").equals(
							Constant.IR_KTB_AID_VALUE.CURRENT_SELF_ID_NONE.getValue())
							&& !deviceAs.optString(Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid(), "").equals(
									Constant.IR_KTB_AID_VALUE.CURRENT_THIRD_ID_NONE.getValue())) {
						return true;
					}
				}
			}

		}

		return false;
	}

	/**
	 * 根据第三方品牌空调的不同状态得到一条红外命令code
	 * 
	 * @param device
	 * @param tmpAid 属性字段
	 * @param tmpValue 该属性字段的值
	 */
	private String getOptCodeStr(Device device, String tmpAid, String tmpValue) {
		// Builds the key of one infrared command, looks it up in the library's rc_command, and
		// wraps it as JSON. Example: switching on in cold mode with current temperature "26" looks
		// up AR key + "26". It returns null for a missing device, library, temperature or mode,
		// for an unsupported mode, or for a key absent from rc_command.
		if (device != null && tmpAid != null && tmpValue != null) {

			// 根据当前选定的第三方品牌获取红外码库
			JSONObject libraryJsonObj = IRDeviceGlobal.getIRLib(device);
			if (libraryJsonObj != null) {
				JSONObject commandsJsonObj = libraryJsonObj.optJSONObject("rc_command");

				// rc_command为某个红外对象：例如某个品牌的全部命令
				String tmWillSendKey = null;
				String currentTemp = null;
				String currentMode = null;
				JSONObject deviceStatus = device.getStatus();
				if (deviceStatus != null) {
					// 当前设备的所有状态
					JSONObject deviceAs = deviceStatus.optJSONObject("as");

					if (deviceAs != null) {
						currentTemp = deviceAs.optString(Constant.IR_KTB_AID.CURRENT_TEMP.getAid(), "");
						currentMode = deviceAs.optString(Constant.IR_KTB_AID.MODE.getAid(), "");
					}
				}

				Log.i(TAG, "getOptCodeStr currentTemp,currentMode:" + currentTemp + "," + currentMode);

				if (TextUtils.isEmpty(currentTemp) || TextUtils.isEmpty(currentMode)) {
					return null;
				}

				// Switching on re-sends the current mode, with the temperature appended for cold
				// and hot; switching off uses the OFF key; any other switch value leaves no key.
				if (tmpAid.equals(Constant.IR_KTB_AID.SWITCH.getAid())) {

					if (tmpValue.equals(Constant.IR_KTB_AID_VALUE.SWITCH_ON.getValue())) {
						if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_COLD.getValue())) {
							tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AR.getKey() + currentTemp;
						} else if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_HOT.getValue())) {
							tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AH.getKey() + currentTemp;
						} else if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_AUTO.getValue())) {
							tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AA.getKey();
						} else if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_BLAST.getValue())) {
							tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AW.getKey();
						} else if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_DEHUMIDIFICATION.getValue())) {
							tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AD.getKey();
						} else {
							Log.e(TAG, "getOptCodeStr 模式暂不支持 aid,value:" + tmpAid + "," + tmpValue);
						}
					} else if (tmpValue.equals(Constant.IR_KTB_AID_VALUE.SWITCH_OFF.getValue())) {

						tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.OFF.getKey();
					}
				} else if (tmpAid.equals(Constant.IR_KTB_AID.MODE.getAid())) {
					// Cold and hot keys get the current temperature appended; auto, blast and
					// dehumidification keys are used bare.
					boolean needTemp = false;// 是否需要温度
					if (tmpValue.equals(Constant.IR_KTB_AID_VALUE.MODE_COLD.getValue())) {
						needTemp = true;
						tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AR.getKey();
					} else if (tmpValue.equals(Constant.IR_KTB_AID_VALUE.MODE_HOT.getValue())) {
						needTemp = true;
						tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AH.getKey();
					} else if (tmpValue.equals(Constant.IR_KTB_AID_VALUE.MODE_AUTO.getValue())) {
						tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AA.getKey();
					} else if (tmpValue.equals(Constant.IR_KTB_AID_VALUE.MODE_BLAST.getValue())) {
						tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AW.getKey();
					} else if (tmpValue.equals(Constant.IR_KTB_AID_VALUE.MODE_DEHUMIDIFICATION.getValue())) {
						tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AD.getKey();
					} else {
						Log.e(TAG, "getOptCodeStr 模式暂不支持 aid,value:" + tmpAid + "," + tmpValue);
					}

					if (tmWillSendKey != null && needTemp) {
						tmWillSendKey = tmWillSendKey + currentTemp;
					}

				} else if (tmpAid.equals(Constant.IR_KTB_AID.CURRENT_TEMP.getAid())) {
					// A temperature change uses the new value tmpValue rather than currentTemp,
					// and only cold and hot modes produce a key.
					if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_COLD.getValue())) {
						tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AR.getKey();
					} else if (currentMode.equals(Constant.IR_KTB_AID_VALUE.MODE_HOT.getValue())) {
						tmWillSendKey = IRDeviceGlobal.IR_YAOKAN_KEY_VERSION_1.AH.getKey();
					} else {
						Log.e(TAG, "getOptCodeStr 模式暂不支持 aid,value:" + tmpAid + "," + tmpValue);
					}

					if (tmWillSendKey != null) {
						tmWillSendKey = tmWillSendKey + tmpValue;
					}
				}

				if (tmWillSendKey != null && commandsJsonObj != null) {
					JSONObject commandJsonObj = commandsJsonObj.optJSONObject(tmWillSendKey);
					if (commandJsonObj != null) {
						JSONObject sendJsonObj;
						try {
							sendJsonObj = new JSONObject();
							// zip and the library's "v" (written as "version") default to 1 when
							// the library lacks them.
							sendJsonObj.put("zip", libraryJsonObj.optInt("zip", 1));
							sendJsonObj.put("version", libraryJsonObj.optInt("v", 1));
							// rc_command代表遥控器的各个状态的code
							JSONObject reCommandJsonObj = new JSONObject();
							reCommandJsonObj.put(tmWillSendKey, commandJsonObj);
							sendJsonObj.put("rc_command", reCommandJsonObj);

							// "as" carries the original aid and value that the command stands for.
							JSONObject asObj = new JSONObject();
							asObj.put(tmpAid, tmpValue);
							sendJsonObj.put("as", asObj);

							return sendJsonObj.toString();
						} catch (JSONException e) {
							Log.e(TAG, "JSONException:" + e.getMessage());
						}
					}
				}
			}
		}

		return null;
	}

}
