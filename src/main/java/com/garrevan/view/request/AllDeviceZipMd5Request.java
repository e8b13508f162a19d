/*
 * Builds a POST to the config md5 endpoint listing the model ids of a list of device types. It
 * then pairs each returned MD5 string with the device type at the same index and hands both to
 * DeviceLoadUtil.compareMd5. That pairing relies on the reply keeping request order, so the list
 * held here must stay unchanged until the reply arrives. Failure and timeout are only logged.
 */
package com.garrevan.view.request;

import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.util.DeviceLoadUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 请求所有设备Md5码. */
public class AllDeviceZipMd5Request extends BaseRequest {

	public static final String TAG = AllDeviceZipMd5Request.class.getSimpleName();

	private ArrayList<DeviceType> models = null;

	public AllDeviceZipMd5Request(ArrayList<DeviceType> models) {
		this.models = models;
		this.method = "POST";
		this.url = "/config/md5";
	}

	@Override
	public String getContent() {
		String content = null;
		if (models == null) {
			Log.e(TAG, "查询所有设备MD5值，数据异常");
		} else {
			StringBuilder buffer = new StringBuilder();
			for (DeviceType type : models) {
				// Each id is followed by a comma, so types with ids a, b and c give "a,b,c,"
				// before the last comma is dropped.
				buffer.append(type.getModelId()).append(",");
			}
			// 去掉末尾的逗号
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			// The ids go under the single key "models" as one comma-joined string; an empty list
			// sends an empty string.
			content = Util.getJsonString(new String[] { "models" }, new Object[] { buffer.toString() });
		}
		return content;
	}

	@Override
	protected void onSuccess(JSONObject data) throws JSONException {
		if (!data.has("models")) {
			Log.e(TAG, "请求多个设备MD5值返回结果异常.");
		} else {
			JSONArray array = data.getJSONArray("models");
			if (array == null || array.length() <= 0) {
				Log.e(TAG, "请求多个设备MD5值返回结果异常.");
			} else {
				// A count mismatch skips every comparison, because reply index i can only be
				// matched to request index i when both lengths agree.
				if (array.length() != models.size()) {
					Log.e(TAG, "查询所有设备MD5请求与返回结果的MD5个数不同");
				} else {
					for (int i = 0; i < models.size(); i++) {
						DeviceLoadUtil.compareMd5(models.get(i), array.getString(i));
					}
				}
			}
		}
	}

	@Override
	protected void onFail() {
		Log.e(TAG, "请求所有设备Md5失败 - " + error);
	}

	@Override
	protected void onTimeout() {
		Log.e(TAG, "请求所有设备Md5失败 - " + error);
	}

}
