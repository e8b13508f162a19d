/*
 * Downloads the config package for one device type with a GET on its model id and reports progress
 * into the type's percent. Once the server names the saved file, it unzips that file through
 * DeviceLoadUtil. Failure and timeout both call loadFinished with false, so the type's loading is
 * closed out even when the download did not work.
 */
package com.garrevan.view.request;

import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Log;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.util.DeviceLoadUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 请求设备描述文件. */
public class DeviceZipFileRequest extends BaseRequest {

	public static final String TAG = DeviceZipFileRequest.class.getSimpleName();

	private DeviceType type;

	public DeviceZipFileRequest(DeviceType type) {
		this.type = type;
		this.method = "GET";
		this.url = "/config/" + type.getModelId();
	}

	@Override
	protected void onSuccess(JSONObject data) throws JSONException {
		if (!data.has("fileName")) {
			Log.e(TAG, "设备资源包下载异常，未返回文件名称.");
		} else {
			fileName = data.getString("fileName");
			Log.i(TAG, "设备资源文件" + type.getFolder() + "下载成功，准备解压...");
			// 解压下载下来的描述文件
			DeviceLoadUtil.unZipConfig(type, fileName);
		}
	}

	@Override
	public void onProgress(int progress) {
		// Progress values go straight to the type, with no scaling or range check here.
		type.setPercent(progress);
	}

	@Override
	protected void onFail() {
		Log.e(TAG, "设备资源文件" + type.getFolder() + "下载失败，如果有旧的则使用旧的 - " + error);
		// 资源下载失败，结束加载
		DeviceLoadUtil.loadFinished(type, false);
	}

	@Override
	protected void onTimeout() {
		Log.e(TAG, "设备资源文件" + type.getFolder() + "下载失败，如果有旧的则使用旧的 - " + error);
		DeviceLoadUtil.loadFinished(type, false);
	}

}
