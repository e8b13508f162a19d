/*
 * Fetches one message's detail package: the server returns a file name, and that name is checked
 * to stay inside Constant.SOFT_PATH. The file is then unzipped into a "leaveMsgDetail" folder
 * there, the zip is removed, and success is sent through BaseHandler with no payload. Failure and
 * timeout send the same fail message.
 */
package com.garrevan.view.request;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.ID;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.ZipUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveMsgDetailRequest extends BaseRequest {

	public static final String TAG = LeaveMsgDetailRequest.class.getSimpleName();

	private String messageId;

	public LeaveMsgDetailRequest(String messageId) {
		this.method = "GET";
		this.messageId = messageId;
		url = "/message/" + messageId;
	}

	@Override
	public String getUrl() {
		return Server.httpServer_V20 + url;
	}

	@Override
	protected void onSuccess(JSONObject data) throws JSONException {
		if (!data.has("fileName")) {
			Log.e(TAG, "留言详情下载异常，未返回文件名称.");
		} else {
			Log.i(TAG, "json=" + data.toString());
			fileName = data.getString("fileName");
			// A name that leads outside the soft path is only logged and the method returns,
			// sending neither success nor fail.
			if (!isInSoftPath(fileName)) {
				Log.e(TAG, "留言详情文件名称异常: " + fileName);
				return;
			}
			// 解压下载下来的文件
			try {
				// An unzip IOException deletes the zip and reports failure instead of 10016.
				ZipUtil.unZipFolder(Constant.SOFT_PATH + File.separator + fileName, Constant.SOFT_PATH + File.separator + "leaveMsgDetail");
			} catch (IOException e) {
				e.printStackTrace();
				FileUtil.delZipFolder(Constant.SOFT_PATH + File.separator + fileName);
				onFail();
				return;
			}
			// 删除zip
			FileUtil.delZipFolder(Constant.SOFT_PATH + File.separator + fileName);
			BaseHandler.sendMsg(ID.MSG_LEAVE_DETAIL_SUCCESS);
		}
	}

	/**
	 * Resolves the base folder and base plus name to canonical paths, so ".." segments are settled
	 * before the prefix test. Example: with base "/s", the name "../x" resolves to "/x" and fails,
	 * while "a.zip" resolves to "/s/a.zip" and passes.
	 */
	private static boolean isInSoftPath(String name) {
		try {
			String base = new File(Constant.SOFT_PATH).getCanonicalPath();
			String target = new File(Constant.SOFT_PATH + File.separator + name).getCanonicalPath();
			// The trailing separator keeps a sibling such as "/s2/a.zip" from passing as if it lay
			// under "/s".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			// If either path cannot be resolved, the name counts as outside.
			return false;
		}
	}

	@Override
	protected void onFail() {
		BaseHandler.sendMsg(ID.MSG_LEAVE_DETAIL_FAIL);
	}

	@Override
	protected void onTimeout() {
		BaseHandler.sendMsg(ID.MSG_LEAVE_DETAIL_FAIL);
	}

}
