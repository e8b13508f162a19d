/*
 * Fetches the food snapshot image name for a device and keeps only the newest image on storage.
 * The previous name is read from CacheManager under "foodimg", and that file is deleted when the
 * name has changed. The new name is then stored and sent to BaseHandler with the success message,
 * while failure and timeout send a fail message.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.define.Server;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotRequest extends BaseRequest {

	private final String TAG = SnapshotRequest.class.getSimpleName();

	public SnapshotRequest(String did) {
		this.method = "GET";
		this.url = "/food/snapshot/" + did;
		// Sets the inherited path and skipIfCached fields; "foodimg" is also the cache key and
		// folder used in onSuccess.
		path = "foodimg";
		skipIfCached = true;
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}

	@Override
	public String getContent() {
		return Util.getJsonString(new String[] { "did" }, new Object[] { "110000001000000019" });
	}

	@Override
	protected void onSuccess(JSONObject data) throws JSONException {
		if (!data.has("fileName")) {
			Log.e(TAG, "请求启动页未返回文件名称");
		} else {
			fileName = data.getString("fileName");
			// 删除旧的快照
			String cacheFileName = CacheManager.getString("foodimg", null);
			// Deletion needs both a cached name and a different new one. On the first run the
			// cache returns null and nothing is deleted, and an unchanged name keeps its file.
			if (cacheFileName != null && fileName != null && !fileName.equals(cacheFileName)) {
				// 删除sd卡图片
				FileUtil.deleteSdcardFile("foodimg", cacheFileName);
			}
			// 更新缓存文件名
			CacheManager.addCache(new String[] { "foodimg" }, new String[] { fileName });

			// The cache is updated before this message, so a handler reading "foodimg" already
			// sees the new name.
			BaseHandler.sendMsg(ID.MSG_LOAD_IMG_SUCCESS, fileName);
		}
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(ID.MSG_LOAD_IMG_FAIL);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(ID.MSG_LOAD_IMG_FAIL);
	}

}
