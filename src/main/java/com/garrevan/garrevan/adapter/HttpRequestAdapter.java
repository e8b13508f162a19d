/*
 * Wraps remote calls to the Machtalk SDK request manager, CustomRequestManager and the SceneSDK
 * request manager as static methods that each build an HttpCallback and then issue one request.
 * Most callbacks turn the outcome into a BaseHandler message with an ID constant and a payload,
 * and failures pass the server's text through parseErrorInfo to get a readable tip. Several
 * success paths also update shared state before reporting: DeviceManager, GroupManager, DBUtil,
 * CacheManager, VersionManager, Global and App. Some flows chain requests: a bind leads to a
 * device list refresh, and the base-info check can start a catalog download. Downloads pass
 * through saveFile, which writes only inside Constant.SOFT_PATH.
 */
package com.garrevan.garrevan.adapter;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.garrevan.base.ProductCatalog;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.AppVersion;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.LatestNews;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.manager.GroupManager;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.ZipUtil;
import com.garrevan.baseapp.R;
import com.garrevan.bean.AppFeedbackAndResponse;
import com.garrevan.bean.DeviceFeedbackAndResponse;
import com.garrevan.bean.DeviceGuideInfo;
import com.garrevan.bean.Family;
import com.garrevan.bean.FamilySharedDevice;
import com.garrevan.bean.FindCardsMd5Info;
import com.garrevan.bean.InformationDetail;
import com.garrevan.bean.OfflineMsg;
import com.garrevan.bean.SearchFamily;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.DeviceLoadUtil;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.CustomRequestManager;
import com.garrevan.garrevan.util.UserManager;
import com.garrevan.garrevan.util.Utils;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.Custom;
import com.ixritec.machtalk.bean.export.DeviceAndGroup;
import com.ixritec.machtalk.bean.export.DeviceAttributeInfo;
import com.ixritec.machtalk.bean.export.DeviceVersion;
import com.ixritec.machtalk.bean.export.Group;
import com.ixritec.machtalk.bean.export.OfficialDetail;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.bean.export.WXAccessTokenInfo;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.FileDownload;
import com.ixritec.machtalk.http.core.ICallback;
import com.ixritec.machtalk.util.EnumData;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.MachtalkSDKUtil;
import com.ixritec.machtalk.util.TYPE;
import com.ixritec.scene.SceneSDK;
import com.ixritec.scene.bean.City;
import com.ixritec.scene.bean.Province;
import com.ixritec.scene.bean.SceneRecommendDevice;
import com.ixritec.scene.bean.SceneRecord;
import com.ixritec.scene.bean.SceneUserDevice;
import com.ixritec.scene.bean.SmartScene;
import com.ixritec.scene.bean.Weather;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestAdapter {

	/**
	 * 日志标记
	 */
	private static String TAG = "HttpRequestAdapter";
	
	/**
	 * 检测用户是否注册
	 * 
	 * @param userName 用户名(手机/邮箱)
	 * @param type 类型(邮箱/手机号码)
	 */
	public static void isUserExist(String userName, EnumData.UserType type){
		// The Integer result is ignored. Any successful reply means CHECK_PHONE_OK, and the UI
		// reads that outcome from the message id alone.
		ICallback callback = new HttpCallback<Integer>() {

			@Override
			public void onSuccess(Integer t) {
				BaseHandler.sendMsg(ID.CHECK_PHONE_OK);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.CHECK_PHONE_FAIL, parseErrorInfo(result));
			}
		};
		
		// The request is asynchronous, so this method returns before either callback runs.
		MachtalkSDK.getRequestManager().isUserExist(userName, type, callback);
	}
	
	/**
	 * 根据错误编码解析出错时提示语句
	 * @param result
	 * @return
	 */
	private static String parseErrorInfo(String result){
		// Turns a failure string into display text. For {"code":"X"} the text comes from
		// Errors.instance().getError("X"). Valid JSON with no "code" key is returned unchanged. A
		// non-JSON string such as "file download fail" makes the JSONObject constructor throw, and
		// the server-unreachable tip is returned instead.
		try {
			JSONObject json = new JSONObject(result);

			if (json.has("code")) {
				String code = json.getString("code");

				result = Errors.instance().getError(code);
			}
		} catch (JSONException e) {
			Log.e(TAG, "服务器返回数据异常");
			
			// This branch also handles the plain-text markers that download callbacks pass to
			// their own onFailed, so those show the server-unreachable tip.
			result = Global.context.getString(R.string.tip_server_unconnect);
		}
		
		return result;
	}
	
	/**
	 * 发送验证码
	 * 
	 * @param userName 用户名(手机/邮箱)
	 * @param type 用户类型(邮箱，手机号)
	 * @param codeType 验证码类型
	 * 
	 * @see EnumData#ValCodeType
	 */
	public static void sendValCode(final String userName, EnumData.UserType type, final EnumData.ValCodeType codeType){
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer t) {
				// The code type is echoed back so one handler can tell which verification flow the
				// sent code belongs to.
				BaseHandler.sendMsg(ID.GET_VALIDATE_CODE_SUCCESS, codeType);
			}
			
			@Override
			public void onFailed(String result) {
				
				BaseHandler.sendMsg(ID.GET_VALIDATE_CODE_FAIL, parseErrorInfo(result));
			}
		};
		
		// When the interface limit flag is set, the app id is sent as an extra argument. Otherwise
		// the overload without it is used. Several methods below follow the same branch.
		if (AppConfig.APP_INTERFACE_LIMIT) {
			MachtalkSDK.getRequestManager().sendValCode(userName, type, AppConfig.APP_ID, codeType, callback);
		}
		else {
			MachtalkSDK.getRequestManager().sendValCode(userName, type, codeType, callback);
		}
	}
		
	/**
	 * 校验验证码
	 * 
	 * @param userName 用户名(手机/邮箱)
	 * @param valCode 验证码
	 * @param userType 用户类型(邮箱/手机号码)
	 * @param codeType 验证码类型
	 */
	public static void checkValCode(String userName, String valCode, EnumData.UserType userType, EnumData.ValCodeType codeType){
		ICallback callback = new HttpCallback<Custom>() {
			
			@Override
			public void onSuccess(Custom t) {
				// A reply whose content is not JSON leaves json null and falls into the failure
				// branch below, instead of throwing out of the callback.
				JSONObject json = null;
				try {
					json = new JSONObject(t.getContent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// A successful HTTP reply is not enough here. Without a "token" field the raw
				// content is reported as VALIDATE_CODE_FAIL, so callers never receive a success
				// without a token.
				if (json == null || !json.has("token")) {
					Log.e(TAG, "校验成功，但没有返回token.");
					
					BaseHandler.sendMsg(ID.VALIDATE_CODE_FAIL, t.getContent());
				}
				else {
					// The token is the payload that regUser and findPwd take as their credential
					// argument.
					BaseHandler.sendMsg(ID.VALIDATE_CODE_SUCCESS, json.optString("token"));
				}
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.VALIDATE_CODE_FAIL, parseErrorInfo(result));
			}
		};
		
		if (AppConfig.APP_INTERFACE_LIMIT) {
			MachtalkSDK.getRequestManager().checkValCode(userName, valCode, userType, codeType, AppConfig.APP_ID, callback);
		}
		else {
			MachtalkSDK.getRequestManager().checkValCode(userName, valCode, userType, codeType, callback);
		}
	}
	
	/**
	 * 注册用户
	 * 
	 * @param user 用户信息
	 * @param type 用户类型
	 * @param token 凭证信息
	 * 
	 * @see EnumData#UserType
	 */
	public static void regUser(final User user, EnumData.UserType type, String token){
		ICallback callback = new HttpCallback<Custom>() {
			
			@Override
			public void onSuccess(Custom t) {
				JSONObject json = null;
				try {
					json = new JSONObject(t.getContent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// If openId is missing, only an error is logged. Neither USER_REG_SUCCESS nor
				// USER_REG_FAIL is sent in that case.
				if (json == null || !json.has("openId")) {
					Log.e(TAG, "用户注册成功，但是没有返回UID.");
				}
				else {
					user.setOpenId(json.optString("openId"));

					UserManager.setLoginName(user.getTelephone());
					// At this point user still refers to the captured parameter. Its plain
					// password is hashed with md5 to 32 characters and stored on the shared
					// UserManager.user, which feeds the login that follows.
					UserManager.user.setPassword(MachtalkSDKUtil.md5(user.getPassword(), 32));

					//注册的同时直接登录
					User user = new User();
					// A fresh User that carries only the login name and the hashed password is
					// built for the immediate login. The registration object itself is not sent to
					// login.
					user.setLoginName(UserManager.user.getLoginName());
					user.setPassword(UserManager.user.getPassword());
					
					//登陆成功之后就上传头像
					Global.isNeedUploadImg = true;
					MachtalkSDK.getMessageManager().login(user, TYPE.LOGIN_FROM_LOGIN);
					
					// Success is reported after login has been started, not after it finishes. The
					// login result comes through the SDK's own message path.
					BaseHandler.sendMsg(ID.USER_REG_SUCCESS);
				}
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.USER_REG_FAIL,  parseErrorInfo(result));
			}
		};
		
		if (AppConfig.APP_INTERFACE_LIMIT) {
			MachtalkSDK.getRequestManager().regUser(user, type, token, AppConfig.APP_ID, callback);
		}
		else {
			MachtalkSDK.getRequestManager().regUser(user, type, token, callback);
		}
	}
	
	/**
	 * 获取设备列表
	 * 
	 */
	public static void getDeviceList(){
		// The dag argument supplies only the groups. The device list itself is read back from the
		// SDK's device manager, which the request has already filled in.
		ICallback callback = new HttpCallback<DeviceAndGroup>() {
			
			@Override
			public void onSuccess(DeviceAndGroup dag) {
				//更新设备列表
				DeviceManager.instance().updateDeviceList(MachtalkSDK.getDeviceManager().getDeviceList());
				String phoneModel = Build.BRAND;
				// Only for HTC and Motorola brands is an extra status query for all devices sent
				// after the list refresh. A null Build.BRAND is skipped.
				if (phoneModel != null && (phoneModel.equalsIgnoreCase("htc") || phoneModel.equalsIgnoreCase("motorola"))){
					Log.i(TAG, "query all device status");
					MachtalkSDK.getMessageManager().queryAllDevStatus();
				}

				//更新分组列表
				if (dag.getGroup() != null){
					List<Group> nglist = dag.getGroup();
					ArrayList<com.garrevan.base.domain.Group> oglist = new ArrayList<com.garrevan.base.domain.Group>();
					// Each SDK Group is copied into a separate app-side Group object, so the
					// stored list does not share instances with the SDK reply.
					for (Group ng : nglist){
						com.garrevan.base.domain.Group og = new com.garrevan.base.domain.Group();
						Utils.cloneGroup(ng, og);
						oglist.add(og);
					}

					// 更新数据库数据
					DBUtil.instance().updateAllGroup(oglist, UserManager.user.getOpenId());

					GroupManager.instance().updateGroupList(oglist);
				}

				// Sent last, so receivers of GET_DEVICE_LIST_OK find both devices and groups
				// already updated.
				BaseHandler.sendMsg(ID.GET_DEVICE_LIST_OK);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_DEVICE_LIST_FAIL,  parseErrorInfo(result));
			}
		};
		
		MachtalkSDK.getRequestManager().getDeviceList(callback);
	}
	
	/**
	 * 获取用户信息
	 * 
	 */
	public static void getUserInfo(){
		ICallback callback = new HttpCallback<User>() {
			
			@Override
			public void onSuccess(User user) {
				// The User returned by the server is the payload. This adapter does not copy it
				// into UserManager.
				BaseHandler.sendMsg(ID.GET_USER_INFO_OK, user);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_USER_INFO_FAIL, parseErrorInfo(result));				
			}
		};
		
		MachtalkSDK.getRequestManager().getUserInfo(callback);
	}
		
	/**
	 * 修改用户信息
	 * 
	 * @param user 用户信息
	 */
	public static void modUser(User user){
		// Only the outcome is reported. The local UserManager copy is left to the caller to
		// update.
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer t) {
				BaseHandler.sendMsg(ID.UPDATE_USER_INFO_OK);		
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.UPDATE_USER_INFO_FAIL, parseErrorInfo(result));
			}
		};
		
		MachtalkSDK.getRequestManager().modUser(user, callback);
	}
	
	/**
	 * 修改用户密码
	 * 
	 * @param oldPwdSr 旧密码
	 * @param newPwdStr 新密码
	 */
	public static void modPwd(String oldPwdSr, String newPwdStr){
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer t) {
				BaseHandler.sendMsg(ID.MOD_PWD_SUCCESS);
			}
			
			@Override
			public void onFailed(String result) {				
				BaseHandler.sendMsg(ID.MOD_PWD_FAIL, parseErrorInfo(result));				
			}			
		};
		
		// The passwords are handed to the SDK exactly as given. This method does no hashing.
		MachtalkSDK.getRequestManager().modPwd(oldPwdSr, newPwdStr, callback);
	}
	
	/**
	 * 修改用户手机号码
	 * 
	 * @param phoneNumber 用户手机
	 * @param valCode 确认验证码
	 */
	public static void modPhone(String phoneNumber, String valCode){
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer t) {
				BaseHandler.sendMsg(ID.UPDATE_CHANGE_PHONE_SUCCESS);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.UPDATE_CHANGE_PHONE_FAIL, parseErrorInfo(result));					
			}
		};
		
		// Needs a code that was sent earlier through sendValCode and is given here as valCode.
		if (AppConfig.APP_INTERFACE_LIMIT) {
			MachtalkSDK.getRequestManager().modPhone(phoneNumber, valCode, AppConfig.APP_ID, callback);
		}
		else {
			MachtalkSDK.getRequestManager().modPhone(phoneNumber, valCode, callback);			
		}
	}
	
	/**
	 * 
	 * 修改用户邮箱
	 * 
	 * @param email 用户邮箱
	 * @param valCode 确认验证码
	 */
	public static void modEmail(String email, String valCode){	
		ICallback callback = new HttpCallback<Integer>() {
					
			@Override
			public void onSuccess(Integer t) {
				// Email changes report through the same UPDATE_CHANGE_PHONE message ids as
				// modPhone, so one handler serves both screens.
				BaseHandler.sendMsg(ID.UPDATE_CHANGE_PHONE_SUCCESS);
			}
					
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.UPDATE_CHANGE_PHONE_FAIL, parseErrorInfo(result));	
			}
		};
		
		if (AppConfig.APP_INTERFACE_LIMIT) {
			MachtalkSDK.getRequestManager().modEmail(email, valCode, AppConfig.APP_ID, callback);
		}
		else {
			MachtalkSDK.getRequestManager().modEmail(email, valCode, callback);			
		}
	}
	
	/**
	 * 
	 * 找回用户密码
	 * 
	 * @param userName 用户名(手机/邮箱)
	 * @param tokenCode 校验码
	 * @param newPWd 新密码
	 * @param userType 用户类型(Email, Phone)
	 */
	public static void findPwd(String userName, String tokenCode, String newPWd, EnumData.UserType userType){
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer t) {
				// 清除密码信息
				UserManager.updatePassword("");
				
				BaseHandler.sendMsg(ID.FIND_PWD_SUCCESS);						
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.FIND_PWD_FAIL, parseErrorInfo(result));										
			}
		};
		
		if (AppConfig.APP_INTERFACE_LIMIT) {
			MachtalkSDK.getRequestManager().findPwd(userName, tokenCode, newPWd, userType, AppConfig.APP_ID, callback);
		}
		else {
			MachtalkSDK.getRequestManager().findPwd(userName, tokenCode, newPWd, userType, callback);			
		}
	}	
	
	/**
	 * 获取用户头像
	 * 
	 * @param url
	 */
	public static void getAvatar(String url){
		ICallback callback = new HttpCallback<FileDownload>() {
			
			@Override
			public void onSuccess(FileDownload result) {
				// The simple name is computed before saving because saveFile uses the same name
				// for the file on disk. The message payload therefore names the file that was
				// written.
				String imgName = Util.getSimpleNameOfPic(result.getFileName());
				
				try {
					// A null path saves straight under Constant.SOFT_PATH. Passing false means an
					// avatar already on disk with that name is kept, and the new stream is closed
					// unread.
					saveFile(result, null, false, null);
				} catch (Exception e) {
					e.printStackTrace();
					// The non-JSON marker makes parseErrorInfo return the server-unreachable tip,
					// so a save failure looks the same to the UI as a network failure.
					onFailed("file download fail");
					return;
				}
				
				BaseHandler.sendMsg(ID.GET_USER_AVTAR_OK, imgName);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_USER_AVTAR_FAIL, parseErrorInfo(result));							
			}
		};
		
		MachtalkSDK.getRequestManager().getAvatar(url, callback);
	}
	
	/**
	 * 上传user img
	 * 
	 * @param imgStr
	 */
	public static void modAvatar(String imgName, String imgStr){
		ICallback callback = new HttpCallback<Custom>() {
			
			@Override
			public void onSuccess(Custom t) {				
				JSONObject json = null;
				
				try {
					json = new JSONObject(t.getContent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (json == null || !json.has("avatarPath")){
					// Without avatarPath in the reply, no avatar message is sent. The user info is
					// fetched again instead, and that result arrives as GET_USER_INFO_OK or
					// GET_USER_INFO_FAIL.
					getUserInfo();
				}
				else{
					BaseHandler.sendMsg(ID.UPDATE_CHANGE_AVATAR_SUCCESS);
				}
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.UPDATE_CHANGE_AVATAR_FAIL, parseErrorInfo(result));
			}
		};
		
		MachtalkSDK.getRequestManager().modAvatar(imgName, imgStr, callback);
	}	
	
	/**
	 * 保存从网络下载的文件到本地
	 * 
	 * @param result 下载文件就绪时回调的对象,包含需要的文件信息
	 * @param path 下载文件放置的路径
	 * @param needDeleteOld 是否需要删除已有文件
	 * @param callback 下载过程中使用,无需进度提示,传入null
	 * @throws IOException
	 */
	private static void saveFile(FileDownload result, String path, boolean needDeleteOld, HttpCallback callback) throws IOException{
			// Writes the download to Constant.SOFT_PATH, or to a subfolder of it named by path,
			// under the simple file name. The stream is closed on every path that returns
			// normally, and on every failure raised after the output file is opened.
			InputStream is = result.getInputStream();
			String fileName = Util.getSimpleNameOfPic(result.getFileName());
			long fileSize = result.getFileSize();
			
			// Without a name there is no target file. An unchecked exception is thrown, and
			// callers that catch Exception turn it into a failure message.
			if (fileName == null) {
				throw new NullPointerException();
			}
			
			// For example, path "AdPic" gives SOFT_PATH/AdPic/ as the folder, and the final file
			// path is that folder plus the simple name.
			String folderPath = Constant.SOFT_PATH + File.separator;
			if (path != null) {
				folderPath += (path + File.separator);
			}
			
			String filePath = folderPath + fileName;
			
			// The file name comes from the download, so it is checked to resolve inside the folder
			// before anything is deleted or written.
			if (!isInsideFolder(new File(folderPath), new File(filePath))) {
				Log.e(TAG, "文件路径无效:" + fileName);
				
				throw new IOException("Invalid file name: " + fileName);
			}
			
			// An existing file is either kept, in which case nothing is read, or deleted so that
			// it can be rewritten. Callers pick the behaviour with needDeleteOld.
			if (FileUtil.sdcardFileExist(folderPath, fileName)){
				if (!needDeleteOld) {
					Log.i(TAG, "文件"+ fileName +"存在无需下载.");
					is.close();
				
					return;
				}
				
				Log.i(TAG, "文件"+ fileName +"存在,删除");
				
				File file = new File(filePath);
				
				file.delete();
			}
			
			// Creates missing parent folders. A failed mkdirs stops the save before an output file
			// is opened.
			File file = new File(folderPath);
			
			if(!file.isDirectory()){
				if (!file.mkdirs()) {
					Log.i(TAG, "Create folder failed!" + path);
					
					throw new IOException("Create folder failed!" + path);
				}
			}
			
			// Opened before the try block, so the finally that follows can always close it and, if
			// the copy did not finish, remove the partial file.
			FileOutputStream out = new FileOutputStream(new File(filePath));
			boolean completed = false;
			try {
			
			//开始下载文件
			byte[] buffer = new byte[512];
			
			long hasRead = 0;
			int readCount;
			
			int percent = 0;
			
			// Without a real size, 10000 bytes is assumed, so percentages are only rough in that
			// case.
			if (fileSize == 0) {//如果没有设置文件大小
				fileSize = 10000;
			}
			
			int oldPercent = percent;
			
			while ((readCount = is.read(buffer)) != -1){
				hasRead += readCount;
				
				if (callback != null){
					// For example, 10000 bytes expected and 3072 read gives 30. Progress fires
					// only when the value has moved more than 5 points since the last report, so a
					// 512-byte buffer does not trigger a callback per chunk.
					percent = (int)((hasRead / (float)fileSize) * 100);
					if (percent - oldPercent > 5) {
						callback.onProgress(percent);
					
						oldPercent = percent;
					}
				}
				// Only readCount bytes are written, because the last read usually fills just part
				// of the buffer.
				out.write(buffer, 0, readCount);
			}
			completed = true;
			
			} finally {
				try {
					out.close();
				} finally {
					// A broken download leaves no partial file that a later save would keep.
					if (!completed) {
						new File(filePath).delete();
					}
					is.close();
				}
			}
	}	
	
	/**
	 * 判断目标文件是否位于指定目录之内
	 * 
	 * @param folder 目录
	 * @param target 目标文件
	 * @return 位于目录之内返回true
	 * @throws IOException
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links before the two paths are
		// compared.
		String base = folder.getCanonicalPath();
		// The trailing separator matters. A base of /x/soft/ does not match /x/software/a.png,
		// while a plain prefix test on /x/soft would accept it.
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}
		
	/**
	 * 绑定设备
	 * 
	 * @param did
	 * @param model
	 * @param key
	 * @param timeStamp
	 * @param name
	 */
	public static void bindDevice(String did, String model, String key, String timeStamp, String name){
		ICallback callback = new HttpCallback<Integer>() {		

			@Override
			public void onSuccess(Integer t) {
				// Success is posted first, and then the device list is refreshed so that the new
				// device appears in DeviceManager.
				BaseHandler.sendMsg(ID.MSG_DEVICE_BIND_SUCCESS);
				getDeviceList();
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_DEVICE_BIND_FAILED, parseErrorInfo(result));											
			}
		};
		
		MachtalkSDK.getRequestManager().bindDevice(did, model, key, timeStamp, name, callback);
	}

	/**
	 * Binds without a display name, passing null on to the five-argument overload.
	 */
	public static void bindDevice(String did, String model, String key, String timeStamp) {
		bindDevice(did, model, key, timeStamp,null);
	}

	/**
	 * Same flow as the other bind overloads, with the device location added to the request.
	 */
	public static void bindDevice(String did, String model, String aesKey, String timeStamp, String deviceName, String latitude, String longitude) {
		ICallback callback = new HttpCallback<Integer>() {
			@Override
			public void onSuccess(Integer result) {
				BaseHandler.sendMsg(ID.MSG_DEVICE_BIND_SUCCESS);
				getDeviceList();
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_DEVICE_BIND_FAILED, parseErrorInfo(result));
			}
		};

		MachtalkSDK.getRequestManager().bindDevice(did, model, aesKey, timeStamp, deviceName, latitude, longitude, callback);
	}
	
	/**
	 * 扫描条码绑定设备
	 * 
	 * @param barCodeStr
	 */
	public static void bindDeviceByImei(String barCodeStr) {
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer t) {
				BaseHandler.sendMsg(ID.MSG_DEVICE_BIND_SUCCESS);
				getDeviceList();
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_DEVICE_BIND_FAILED, parseErrorInfo(result));
			}
		};
		
		// The scanned bar code string goes to the SDK unchanged. Success and failure use the same
		// message ids as the other bind calls.
		MachtalkSDK.getRequestManager().bindDeviceByImei(barCodeStr, callback);
	}
	
	/**
	 * 获取设备分享码
	 * 
	 * @param imei 设备imei
	 */
	public static void getShareCode(String imei) {
		ICallback callback = new HttpCallback<Custom>() {

			@Override
			public void onSuccess(Custom t) {
				try {
					// The payload is the parsed JSON of the reply. If the content is not JSON,
					// only a stack trace is printed and no message is sent.
					BaseHandler.sendMsg(ID.DEVICE_SHARE_CODE_SUCCESS, new JSONObject(t.getContent()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String result) {
			    BaseHandler.sendMsg(ID.DEVICE_SHARE_CODE_FAIL, parseErrorInfo(result));
			}
		};
		
		MachtalkSDK.getRequestManager().getShareCode(imei, callback);
	}
	
	/**
	 * 分享设备绑定
	 * 
	 */
	public static void bindShareDevice(String shareCode){
		ICallback callback = new HttpCallback<Custom>() {
			
			@Override
			public void onSuccess(Custom t) {
				BaseHandler.sendMsg(ID.MSG_DEVICE_BIND_SUCCESS);
				Log.i(TAG, "设备绑定成功，发送设备列表查询命令");
				//发送获取设备列表指令
				getDeviceList();			
			}
			
			@Override
			public void onFailed(String result) {
				Log.e(TAG, "bindShareDevice:result=" + result);
				
				try {
					// A missing code defaults to "-1". Any negative code is treated as a
					// connection problem and reported with the server-unreachable tip.
					String errorCode = new JSONObject(result).optString("code", "-1");	
					if (Integer.valueOf(errorCode) < 0){
						BaseHandler.sendMsg(ID.MSG_DEVICE_SHARE_FAILED, Global.context.getString(R.string.tip_server_unconnect));
					}
					else{
						// Codes of zero or above send the whole failure JSON rather than text, so
						// the handler for MSG_DEVICE_SHARE_FAILED must accept both a String and a
						// JSONObject.
						BaseHandler.sendMsg(ID.MSG_DEVICE_SHARE_FAILED, new JSONObject(result));
					}
				} catch (JSONException e) {
					BaseHandler.sendMsg(ID.MSG_DEVICE_SHARE_FAILED, Global.context.getString(R.string.tip_server_unconnect));
					e.printStackTrace();
				}				
			}
		};
		
		MachtalkSDK.getRequestManager().bindShareDevice(shareCode, callback);
	}
	
	/**
	 * 解绑设备
	 * 
	 * @param device 设备
	 */
	public static void unbindDevice(final Device device){
		// The id is read once before the request. The local cleanup later uses this id, whatever
		// happens to the Device object in the meantime.
		final String did = device.getId();
		
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer t) {
				// 内存中删除
				DeviceManager.instance().remove(did);

				// 删除消息
				DataUtil.deleteDeviceMsgById(did);

				// 删除缓存的信息
				CacheManager.remove(did);

				//分组中的设备也部分清除
				GroupManager.instance().removeDevice(did);
				
				BaseHandler.sendMsg(ID.MSG_DEVICE_UNBIND_SUCCESS, did);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_DEVICE_UNBIND_FAILED, parseErrorInfo(result));
			}
		};
		
		// The SDK expects its own Device type, so the app device is copied into a new SDK instance
		// for the request.
		com.ixritec.machtalk.bean.export.Device ixritecDevice = new com.ixritec.machtalk.bean.export.Device();
		
		Utils.cloneToSDkDevice(device, ixritecDevice);
		
		MachtalkSDK.getRequestManager().unbindDevice(ixritecDevice, callback);
	}
	
	/**
	 * 解绑设备
	 * 
	 * @param did 设备ID
	 * @param type 解绑类型
	 * @param uid 用户
	 */
	public static void unbindDevice(final String did, final EnumData.UnbindType type, String uid){
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer t) {
				// When a host removes a client, the device stays bound to this account. Local data
				// is left alone, and client-specific message ids are used instead.
				if (type != EnumData.UnbindType.HOST_UNBIND_CLIENT) {
					// 内存中删除
					DeviceManager.instance().remove(did);

					// 删除消息
					DataUtil.deleteDeviceMsgById(did);

					//删除缓存的信息
					CacheManager.remove(did);
					
					//分组中的设备也部分清除
					GroupManager.instance().removeDevice(did);
					
					BaseHandler.sendMsg(ID.MSG_DEVICE_UNBIND_SUCCESS, did);
				}
				else {
					BaseHandler.sendMsg(ID.MSG_DEVICE_UNBIND_CLIENT_SUCCESS, did);
				}		
			}
			
			@Override
			public void onFailed(String result) {
				if (type != EnumData.UnbindType.HOST_UNBIND_CLIENT) {
					BaseHandler.sendMsg(ID.MSG_DEVICE_UNBIND_FAILED, parseErrorInfo(result));
				}
				else {
					BaseHandler.sendMsg(ID.MSG_DEVICE_UNBIND_CLIENT_FAILED, parseErrorInfo(result));			
				}
			}
		};
		
		MachtalkSDK.getRequestManager().unbindDevice(did, type, uid, callback);
	}	
	
	/**
	 * 查询设备已绑定用户列表
	 * 
	 * @param did 设备ID
	 */
	public static void getDeviceUsers(String did){
		// The user list is passed through to the UI as received.
		ICallback callback = new HttpCallback<List<User>>() {

			@Override
			public void onSuccess(List<User> userList) {
				BaseHandler.sendMsg(ID.GET_DEVICE_USERS_SUCCESS, userList);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_DEVICE_USERS_FAIL, parseErrorInfo(result));
			}
		};
		
		MachtalkSDK.getRequestManager().getDeviceUsers(did, callback);
	}	
	
	/**
	 * 设备主人转换
	 * 
	 * @param did
	 * @param uid
	 */
	public static void transferHost(String did, String uid){
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer t) {
				BaseHandler.sendMsg(ID.TRANSFER_HOST_SUCCESS);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.TRANSFER_HOST_FAIL, parseErrorInfo(result));
			}
		};
		
		// Only the outcome is reported. The device list is not refreshed here after the host
		// changes.
		MachtalkSDK.getRequestManager().transferHost(did, uid, callback);
	}
	
	/**
	 * 增加设备分组
	 * 
	 * @param g
	 */
	public static void addGroup(final Group g){
		ICallback callback = new HttpCallback<Custom>() {

			@Override
			public void onSuccess(Custom t) {
				// The new group's id exists only in the server reply. The value -1 stands for a
				// reply that could not be parsed.
				int id = -1;
				JSONObject json;
				try {
					json = new JSONObject(t.getContent());
					id = json.getInt("id");
				} catch (JSONException e) {
					e.printStackTrace();					
				}				
				
				// With no usable id, nothing is stored and no message is sent. Otherwise the id is
				// written onto g, and the copy kept in memory and the database row both carry it.
				if (id != -1){
					g.setId(id);					
					
					com.garrevan.base.domain.Group og = new com.garrevan.base.domain.Group();
					
					Utils.cloneGroup(g, og);
					
					// 增加到内存
					GroupManager.instance().addGroup(og);
					
					// 添加到数据库
					DBUtil.instance().addGroup(String.valueOf(id), g.getName(), UserManager.user.getOpenId());
					
					BaseHandler.sendMsg(ID.ADD_DEVICE_GROUP_SUCCESS, id);
				}			
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.ADD_DEVICE_GROUP_FAIL, parseErrorInfo(result));
			}
		};
		
		MachtalkSDK.getRequestManager().addGroup(g, callback);
	}
	
	/**
	 * 移除设备分组
	 * 
	 * @param id
	 */
	public static void delGroup(final int id){
		ICallback callback = new HttpCallback<Integer>() {

			@Override
			public void onSuccess(Integer t) {				
				// The group is found by id in memory. If it is missing, the memory and database
				// cleanup is skipped, but the success message is still sent.
				com.garrevan.base.domain.Group delGroup = GroupManager.instance().getGroupById(id);
			
				if (delGroup != null){
					// 从内存中删除
					GroupManager.instance().removeGroup(delGroup);
					
					// 从数据库中删除
					DBUtil.instance().deleteGroup(String.valueOf(id), UserManager.user.getOpenId());
					// The group's device mapping rows are deleted as well, so no device stays
					// mapped to a removed group.
					DBUtil.instance().deleteMapData(id, UserManager.user.getOpenId());
				}			
				
				BaseHandler.sendMsg(ID.DEL_DEVICE_GROUP_SUCCESS, id);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.DEL_DEVICE_GROUP_FAIL, parseErrorInfo(result));
			}
		};
		
		MachtalkSDK.getRequestManager().delGroup(id, callback);
	}
	
	/**
	 * 修改设备分组
	 * 
	 * @param g
	 */
	public static void modGroup(final Group g){
		ICallback callback = new HttpCallback<Integer>() {

			@Override
			public void onSuccess(Integer t) {				
				// The edited group must already be in GroupManager. If it is not, the callback
				// returns and no success message is sent, although the server accepted the change.
				com.garrevan.base.domain.Group group = GroupManager.instance().getGroupById(g.getId());
				
				if (group == null){
					Log.e(TAG, "修改分组成功，但是内存中没有找到该分组." + g.getId());
					
					return;
				}
				
				// 修改分组名称
				if (g.getName() != null){
					// A null name on g means the name was not edited. The name is left as it was
					// in memory and in the database.
					group.setName(g.getName());
					
					// 更新分组名
					DBUtil.instance().updateGroup(String.valueOf(g.getId()), g.getName(), UserManager.user.getOpenId());
				}
				
				// 修改分组中设备
				List<String> dids = g.getDids();

				// A null device list also leaves membership untouched. A non-null list, even an
				// empty one, replaces the stored set completely.
				if (dids != null){
					// Duplicates collapse in the set. For example, dids a, b, a are stored as a
					// and b.
					HashSet<String> didSet = new HashSet<String>();

					for (int i= 0; i< dids.size(); i++){
						didSet.add(dids.get(i));
					}

					group.setDids(didSet);

					// 更新分组中的设备
					DBUtil.instance().insertMapSetData(g.getId(), didSet, UserManager.user.getOpenId());
				}

				BaseHandler.sendMsg(ID.MOD_DEVICE_GROUP_SUCCESS, g.getId());
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MOD_DEVICE_GROUP_FAIL, parseErrorInfo(result));
			}
		};
		
		MachtalkSDK.getRequestManager().modGroup(g, callback);
	}
	
	/**
	 * 修改设备昵称
	 * @param did
	 * @param name
	 */
	public static void modDevice(String did, String name){
		// A null sub-device id makes the three-argument version rename the main device.
		modDevice(did, null, name);
	}
	
	/**
	 * 修改设备昵称
	 * @param did
	 * @param sid 子设备id
	 * @param name
	 */
	public static void modDevice(final String did, final String sid, final String name){
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer t) {
				Device d;
				
				// When a sub-device id is given, the local object renamed is the sub-device. The
				// request still carries both ids.
				if (sid != null) {
					d = DeviceManager.instance().getDevice(sid);
				}
				else {
					d = DeviceManager.instance().getDevice(did);
				}
				
				if (d != null){
					d.setName(name);
					
					ContentValues values = new ContentValues();
					values.put("NAME", name);
					
					// The NAME column of the device row is updated, keyed by device id and the
					// current user's uid.
					DBUtil.instance().updateDevice(d.getId(), values, UserManager.user.getUid());	
					
					// 通知页面更新设备名
					ActionUtil.updateDeviceName(d.getId(), name);
				}
				
				// The payload is the renamed Device, or null when neither id is found in
				// DeviceManager.
				BaseHandler.sendMsg(ID.DEVICE_EDIT_SUCCESS, d);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.DEVICE_EDIT_FAILED, parseErrorInfo(result));
			}
		};
		
		MachtalkSDK.getRequestManager().modDevice(did, sid, name, callback);
	}
	
	/**
	 * 获取设备版本信息
	 */
	public static void getDeviceVersion(final String did){
		ICallback callback = new HttpCallback<DeviceVersion>() {
			
			@Override
			public void onSuccess(DeviceVersion t) {
				// A reply with neither a device part nor a module part is logged and dropped. No
				// version is cached and no message is sent.
				if (t.getDevice() == null && t.getModule() == null){
					Log.e(TAG, "查询版本信息，数据返回异常.");
							
					return;
				}
				
				boolean hasNew = false;
				
				// 检测所有模块或主设备是否需要更新
				if (t.getDevice() != null){
					DeviceVersion.DevVer device = t.getDevice();
					
					if (device.getNewVer() != null){
						hasNew = true;
						
						ActionUtil.changeModuleVersionFlag(did, "1");
					}
				}
				
				// The module is checked only when the device itself has no new version. Either one
				// sets the flag to "1".
				if (!hasNew && t.getModule() != null){
					DeviceVersion.ModVer module = t.getModule();
					
					if (module.getNewVer() != null){
						hasNew = true;
						
						ActionUtil.changeModuleVersionFlag(did, "1");
					}
				}
				
				// The flag is set to "0" only when neither part reports a new version, so a stale
				// "1" is cleared.
				if (!hasNew){
					ActionUtil.changeModuleVersionFlag(did, "0");
				}
				
				// The full version reply is cached by device id before the success message, so
				// handlers can read it from VersionManager.
				VersionManager.instance().addVersion(did, t);
				
				BaseHandler.sendMsg(ID.GET_DEVICE_VERSION_SUCCESS, did);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_DEVICE_VERSION_FAIL, parseErrorInfo(result));
			}
		};
		
		MachtalkSDK.getRequestManager().getDeviceVersion(did, callback);
	}

	/**
	 * 获取APP基本信息,包括错误码表MD5值,产品分类包MD5值
	 *
	 * @param appId      APP ID
	 * @param catalogId  产品分类包ID
	 */
	public static void getAppBaseInfo(String appId, final String catalogId) {
		ICallback callback = new HttpCallback<AppVersion>() {

			@Override
			public void onSuccess(AppVersion version) {
				// The version info is stored globally first, whether or not either file check
				// below runs.
				Global.appVersion = version;

				//判断是否需要更新本地错误码文件
				if(version.getErrorMd5() != null){
					// The local error-code file is hashed with md5 to 32 characters and compared
					// with the server hash. A match loads the local file, and a mismatch downloads
					// a new one.
					String localErrorMd5 = MachtalkSDKUtil.md5(FileUtil.readSdcardFileContent("", Errors.ERROR_FILE_NAME), 32);

					if(version.getErrorMd5().equals(localErrorMd5)){
						Log.i(TAG, "本地错误码文件已经是最新版本.");

						Errors.instance().readErrors();
					}
					else{
						Log.i(TAG, "错误码文件有更新，需要下载.");

						Errors.instance().getErrorCodeFile();
					}
				}

				//判断是否需要更新本地产品分类包文件
				if(version.getCatalogMd5() != null){
					// The catalog zip is named after catalogId, for example a catalogId of c1
					// gives c1.zip in the root folder. It is hashed with Util.md5 and compared in
					// the same way.
					String localCatalogMd5 = Util.md5(FileUtil.getSdcardFile("", catalogId + ".zip"));

					if(version.getCatalogMd5().equals(localCatalogMd5)){
						Log.i(TAG, "本地产品分类包文件已经是最新版本.");

						ProductCatalog.instance().checkAndUnzip();
					}
					else{
						Log.i(TAG, "产品分类文件有更新，需要下载.");

						// On a mismatch, getCategoryZip downloads the zip again with replacement
						// enabled, then unzips it and loads it.
						getCategoryZip(catalogId);
					}
				}
            }

            @Override
            public void onFailed(String result) {
                // Failures are only logged. No message id is sent, so callers should not wait for
                // one.
                Log.e(TAG, "APP基本信息请求失败 - " + result + " - " + parseErrorInfo(result));
            }
        };

        CustomRequestManager.getAppBaseInfo(appId, catalogId, callback);
    }

    /**
     * 获取APP最新版本信息
     * 
     * @param appId APP ID
     */
    public static void getAppVersion(String appId){
        ICallback callback = new HttpCallback<AppVersion>() {

            @Override
            public void onSuccess(AppVersion version) {
                // The same global field is filled by getAppBaseInfo, and whichever reply arrives
                // later wins.
                Global.appVersion = version;
                
                BaseHandler.sendMsg(ID.CHECK_VERSION_OK, version);
            }

            @Override
            public void onFailed(String result) {
                Log.e(TAG, "查询APP最新版本信息失败 - " + result);
                
                BaseHandler.sendMsg(ID.CHECK_VERSION_FAIL, parseErrorInfo(result));
            }
            
        };
        
        CustomRequestManager.getAppVersion(appId, callback);
    }

    /**
     * 获取APP启动页
     * 
     * @param appId APP ID
     */
    public static void getStartPage(String appId) {
        ICallback callback = new HttpCallback<Integer>() {

            @Override
            public void onSuccess(FileDownload result) {
            	String imgName = Util.getSimpleNameOfPic(result.getFileName());
            	
            	// The splash image is saved under AdPic and an existing file is kept.
            	// LOAD_AD_FINISHED carries the simple name, and that name is cached under
            	// adFileName for later starts.
            	try {
                    //保存文件
            		saveFile(result, "AdPic", false, null);
				} catch (Exception e) {
					e.printStackTrace();
					onFailed("file download fail");
					
					return;
				}

				//发送消息,更新首页
				BaseHandler.sendMsg(ID.LOAD_AD_FINISHED, imgName);
				
				//缓存当前图片地址
				CacheManager.addCache(new String[] {"adFileName"}, new String[] {imgName});
			}

			@Override
			public void onFailed(String result) {
				Log.e(TAG, "请求APP启动页失败 - " + result);
				
				BaseHandler.sendMsg(ID.LOAD_AD_FAIL, parseErrorInfo(result));
			}

			@Override
			public void onSuccess(Integer t) {
				
			}
        	
        };
        
        CustomRequestManager.getStartPage(appId, callback);
    }

    /**
     * 获取最新资讯(材料)
     *
     * @param appId 应用APP ID
     * @param num   资讯条数
     */
    public static void getLatestInformation(String appId, int num) {
        ICallback callback = new HttpCallback<List<LatestNews>>() {
            @Override
            public void onSuccess(List<LatestNews> result) {
                BaseHandler.sendMsg(ID.MSG_INFOR_LATEST_SUCCESS, result);
            }

            @Override
            public void onFailed(String result) {
                Log.e(TAG, "获取最新首页资讯失败 - " + result);

                BaseHandler.sendMsg(ID.MSG_INFOR_LATEST_FAIL, parseErrorInfo(result));
            }
        };

        // The list is passed on as received. num limits how many items the server returns.
        CustomRequestManager.getLatestInformation(appId, num, callback);
    }

    /**
     * 获取最新发现列表数据
     *
     * @param appId 应用APP ID
     * @param page  当前页面
     * @param num   每页资讯条数
     */
    public static void getInformationList(String appId, int page, int num) {
        ICallback callback = new HttpCallback<List<LatestNews>>() {
            @Override
            public void onSuccess(List<LatestNews> result) {
                BaseHandler.sendMsg(ID.MSG_INFOR_LIST_SUCCESS, result);
            }

            @Override
            public void onFailed(String result) {
                Log.e(TAG, "获取最新发现列表失败 - " + result);

                BaseHandler.sendMsg(ID.MSG_INFOR_LIST_FAIL, parseErrorInfo(result));
            }
        };

        // page and num are passed straight through for server-side paging.
        CustomRequestManager.getInformationList(appId, page, num, callback);
    }


    /**
     * 获取资讯详情
     *
     * @param inforId 资讯ID
     */
    public static void getInformationDetail(String inforId) {
        ICallback callback = new HttpCallback<InformationDetail>() {
            @Override
            public void onSuccess(InformationDetail result) {
                //发送消息,更新界面
                BaseHandler.sendMsg(ID.MSG_INFOR_DETAIL_SUCCESS, result);
            }

            @Override
            public void onFailed(String result) {
                Log.e(TAG, "获取资讯详情失败 - " + result);

                BaseHandler.sendMsg(ID.MSG_INFOR_DETAIL_FAIL, parseErrorInfo(result));
            }
        };

        CustomRequestManager.getInformationDetail(inforId, callback);
    }

	/**
	 * 获取发现引导文件MD5值
	 * 
	 * @param appId     APP ID
	 */
	public static void getFindCardsMd5(final String appId) {
		ICallback callback = new HttpCallback<FindCardsMd5Info>() {

			@Override
			public void onSuccess(FindCardsMd5Info info) {
                // The local file is cards_ plus the app id plus .zip in the root folder. For
                // example, app id 7 gives cards_7.zip.
                String localMd5 = Util.md5(FileUtil.getSdcardFile("", "cards_" + appId + ".zip"));
                
                Log.i(TAG, "md5=" + info.getMd5() + " ,localMd5=" + localMd5);
                
                // A null server hash also triggers a download, so the cards are fetched whenever
                // the hash cannot be compared.
                if(info.getMd5() == null || !info.getMd5().equals(localMd5)){
                    Log.i(TAG, "发现页文件有更新，需要下载.");

					getFindCardsZip(appId);
				}
				else{
					Log.i(TAG, "本地发现页文件已经是最新版本.不做处理");
				}
            }

            @Override
            public void onFailed(String result) {
                Log.e(TAG, "请求发现页压缩包的MD5值失败 - " + result + " - " + parseErrorInfo(result));
            }
        };

		CustomRequestManager.getFindCardsMd5(appId, callback);
	}

	/**
	 * 获取发现引导界面压缩文件
	 *
	 * @param appId  APP ID
	 */
	public static void getFindCardsZip(final String appId) {
		ICallback callback = new HttpCallback<FileDownload>() {

			@Override
			public void onSuccess(FileDownload result) {
				// needDeleteOld is true so that a stale zip with the same name is replaced. The
				// zip is then unpacked into a folder named findcards_ plus the app id under
				// SOFT_PATH.
				try {
					//保存文件并解压
					saveFile(result, null, true, null);
					ZipUtil.unZipFolder(Constant.SOFT_PATH + File.separator + result.getFileName(),
							Constant.SOFT_PATH + File.separator + "findcards_" + appId);
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException while saving or unzipping only prints a stack trace. No
					// failure message is sent.
					return;
				}

				// 10036 is sent only when saving and unzipping did not throw.
				BaseHandler.sendMsg(ID.MSG_INFOR_FIND_CARDS_SUCCESS, result);
			}

			@Override
			public void onFailed(String result) {
				Log.e(TAG, "请求发现页压缩包失败 - " + result + " - " + parseErrorInfo(result));
			}
		};

		CustomRequestManager.getFindCardsZip(appId, callback);
	}
	
	/**
	 * 查询关联设备用户列表
	 */
	public static void listFamily(){
		ICallback callback = new HttpCallback<List<Family>>() {
			
			@Override
			public void onSuccess(List<Family> result) {
				// The family list is passed on unchanged, as are the other family results below.
				BaseHandler.sendMsg(ID.MSG_FAMILY_LIST_SUCCESS, result);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_FAMILY_LIST_FAILED, parseErrorInfo(result));
			}
		};
		
		CustomRequestManager.listFamily(callback);
	}
	
	/**
	 * 校验添加关联用户
	 * @param fuid
	 * @param status
	 */
	public static void validateFamily(String fuid, final String status){
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer result) {
				BaseHandler.sendMsg(ID.MSG_FAMILY_VALIDATE_SUCCESS);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_FAMILY_VALIDATE_FAILED, parseErrorInfo(result));
			}
		};
		
		// The status value is sent as given. This method does not check what it contains.
		CustomRequestManager.validateFamily(fuid, status, callback);
	}

	/**
	 * 修改关联用户关系
	 * @param fuid
	 * @param relation
	 */
	public static void editFamily(String fuid, final String relation){
		ICallback callback = new HttpCallback<Integer>() {
		
			@Override
			public void onSuccess(Integer result) {
				BaseHandler.sendMsg(ID.MSG_FAMILY_EDIT_SUCCESS);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_FAMILY_EDIT_FAILED, parseErrorInfo(result));
			}
		};
		CustomRequestManager.editFamily(fuid, relation, callback);
	}
	
	/**
	 * 删除关联用户
	 * @param fuid
	 */
	public static void deleteFamily(String fuid){
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer result) {
				BaseHandler.sendMsg(ID.MSG_FAMILY_DELETE_SUCCESS);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_FAMILY_DELETE_FAILED, parseErrorInfo(result));
			}
		};
		
		CustomRequestManager.deleteFamily(fuid, callback);
	}
	
	/**
	 * 搜索关联用户
	 * @param key
	 */
	public static void searchFamily(String key){
		ICallback callback = new HttpCallback<List<SearchFamily>>() {
			
			@Override
			public void onSuccess(List<SearchFamily> result) {
				BaseHandler.sendMsg(ID.MSG_SEARCH_FAMILY_SUCCESS, result);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_SEARCH_FAMILY_FAILED, parseErrorInfo(result));
			}
		};
		
		CustomRequestManager.searchFamily(key, callback);
	}
	
	/**
	 * 添加关联用户
	 * @param fuid
	 * @param relation
	 */
	public static void addFamily(String fuid, String relation){
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer result) {
				BaseHandler.sendMsg(ID.MSG_FAMILY_ADD_SUCCESS);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_FAMILY_ADD_FAILED, parseErrorInfo(result));
			}
		};
		
		CustomRequestManager.addFamily(fuid, relation, callback);
	}
	
	/**
	 * 关联用户共享设备列表
	 * @param fuid
	 */
	public static void getSharedDevicesOfFamily(String fuid){
		ICallback callback = new HttpCallback<List<FamilySharedDevice>>() {
			
			@Override
			public void onSuccess(List<FamilySharedDevice> result) {
				BaseHandler.sendMsg(ID.MSG_GET_SHARED_DEVICES_OF_FAMILY_SUCCESS, result);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_GET_SHARED_DEVICES_OF_FAMILY_FAILED, parseErrorInfo(result));
			}
		};
		
		CustomRequestManager.getSharedDevicesOfFamily(fuid, callback);
	}
	
	/**
	 * 分享设备(批量)至关联用户
	 * @param fuid
	 * @param dids
	 */
	public static void shareDevice2Family(String fuid, String dids){
		ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer result) {
				BaseHandler.sendMsg(ID.MSG_FAMILY_SHARE_DEVICE_SUCCESS);
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_FAMILY_SHARE_DEVICE_FAILED, parseErrorInfo(result));
			}
		};
		
		// dids is one string passed as given, so any joining of several ids is done by the caller.
		CustomRequestManager.shareDevice2Family(fuid, dids, callback);
	}
	
    /**
     * 获取产品分类压缩包文件
     * @param catalogId  产品分类压缩包名称
     */
    public static void getCategoryZip(final String catalogId){
        ICallback callback = new HttpCallback<FileDownload>() {
            
            @Override
            public void onSuccess(FileDownload result) {
                // A stale catalog zip is replaced, then unzipped and loaded. DEVICE_TYPES_SUCCESS
                // is sent only if saving did not throw.
                try {
                    //保存文件并解压
                    saveFile(result, null, true, null);
                    Log.i(TAG, "产品分类包下载成功.");
                    
                    ProductCatalog.instance().unzipAndLoad();
                    
                    BaseHandler.sendMsg(ID.DEVICE_TYPES_SUCCESS);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailed(String result) {
                Log.e(TAG, "产品分类包下载失败 - "+result + " - " + parseErrorInfo(result));
            }
        };
        
        CustomRequestManager.getCategoryZip(catalogId, callback);
    }
    
    
    /**
     * 获取设备添加引导信息
     * 
     * @param model
     * @param mode
     */
    public static void getDeviceGuideInfo(String model, final int mode) {
        ICallback callback = new HttpCallback<List<DeviceGuideInfo>>() {

            @Override
            public void onSuccess(List<DeviceGuideInfo> result) {
                // Mode 1 and every other mode report through different message ids, so one request
                // method serves both guide screens.
                if(mode == 1){
                    BaseHandler.sendMsg(ID.DEVICE_INTRO_SUCCESS, result);
                }
                else{
                    BaseHandler.sendMsg(ID.DEVICE_AP_INTRO_SUCCESS, result);
                }
            }

            @Override
            public void onFailed(String result) {
                Log.e(TAG, "获取设备添加引导信息失败 - " + result);
                
                if(mode == 1){
                    BaseHandler.sendMsg(ID.DEVICE_INTRO_FAIL, parseErrorInfo(result));
                }
                else{
                    BaseHandler.sendMsg(ID.DEVICE_AP_INTRO_FAIL, parseErrorInfo(result));
                }
            }
        };
        
        CustomRequestManager.getDeviceGuideInfo(model, mode, callback);
    }

    /**
     * 获取设备引导图片文件
     * @param currentIndex
     * @param url
     */
    public static void getDeviceGuidePic(final int currentIndex, String url){
        ICallback callback = new HttpCallback<FileDownload>() {
            
            @Override
            public void onSuccess(FileDownload result) {
                // The payload pairs the saved file name with the slot index, so the receiver knows
                // which guide page to refresh.
                JSONObject retJsonObj = new JSONObject();
                
                String imgName = Util.getSimpleNameOfPic(result.getFileName());
                
                try {
                    //保存文件
                    saveFile(result, "AddPic", false, null);
                    
                    retJsonObj.put("fileName", imgName);
                    retJsonObj.put("position", currentIndex);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailed("file download fail");
                    
                    return;
                }
                
                //发送消息更新界面
                BaseHandler.sendMsg(ID.LOAD_IMG_OK, retJsonObj);
            }
            
            @Override
            public void onFailed(String result) {
                JSONObject retJsonObj = new JSONObject();
                
                try {                    
                    // Failures carry the same position field, so the page can show an error on the
                    // right slot.
                    retJsonObj.put("error", parseErrorInfo(result));                    
                    retJsonObj.put("position", currentIndex);
                } catch (Exception e) {
                    e.printStackTrace();                    
                }
                
                //发送消息更新界面
                BaseHandler.sendMsg(ID.LOAD_IMG_FAIL, retJsonObj);
            }
        };
        
        CustomRequestManager.getDeviceGuidePic(currentIndex, url, callback);
    }
    
    /**
     * 提交app反馈意见
     * @param appId
     * @param content
     * @param mobileNum
     */
    public static void appFeedback(String appId, String content, String mobileNum){
    	ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer result) {
				BaseHandler.sendMsg(ID.FEEDBACK_SUCCESS);				
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.FEEDBACK_FAIL, parseErrorInfo(result));
			}
		};
		
		// Shares FEEDBACK_SUCCESS and FEEDBACK_FAIL with deviceFeedback.
		CustomRequestManager.appFeedback(appId, content, mobileNum,callback);
    }
    
    /**
     * 获取app意见反馈及回复列表
     * @param appId
     * @param pageNo
     * @param pageSize
     */
    public static void getAppFeedbackAndResponse(String appId, int pageNo, int pageSize){
    	ICallback callback = new HttpCallback<List<AppFeedbackAndResponse>>() {
			
			@Override
			public void onSuccess(List<AppFeedbackAndResponse> result) {
				Log.i(TAG, "获取App意见反馈及回复列表成功.");
			}
			
			@Override
			public void onFailed(String result) {
				Log.e(TAG, "获取App意见反馈及回复列表失败 - " + result);
			}
		};
		
		CustomRequestManager.getAppFeedbackAndResponse(appId, pageNo, pageSize,callback);
    }

    /**
     * 提交设备反馈意见
     * @param appId
     * @param deviceModel
     * @param deviceId
     * @param content
     * @param contact
     */
    public static void deviceFeedback(String appId, String deviceModel, 
            String deviceId, String content, String contact){
        ICallback callback = new HttpCallback<Integer>() {
            
            @Override
            public void onSuccess(Integer t) {
                BaseHandler.sendMsg(ID.FEEDBACK_SUCCESS);             
            }
            
            @Override
            public void onFailed(String result) {
                BaseHandler.sendMsg(ID.FEEDBACK_FAIL, parseErrorInfo(result));
            }
        };
        
        CustomRequestManager.deviceFeedback(appId, deviceModel, deviceId, content, contact, callback);
    }
    
    /**
     * 获取设备意见反馈及回复列表
     * @param pageNo
     * @param pageSize
     */
    public static void getDeviceFeedbackAndResponse(int pageNo, int pageSize){
        ICallback callback = new HttpCallback<List<DeviceFeedbackAndResponse>>() {
            
            @Override
            public void onSuccess(List<DeviceFeedbackAndResponse> result) {
                Log.i(TAG, "获取设备意见反馈及回复列表成功.");				
            }
            
            @Override
            public void onFailed(String result) {
                Log.e(TAG, "获取设备意见反馈及回复列表失败 - " + result);
            }
        };
        
        CustomRequestManager.getDeviceFeedbackAndResponse(pageNo, pageSize,callback);
    }
    
    /**
     * 用户注销登录
     */
    public static void logout(){
    	ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer t) {
				// The local user is cleared on success and on failure alike, so the app signs out
				// even when the server call fails.
				UserManager.clearUser();
				Log.i(TAG, "用户退出登录成功.");
			}
			
			@Override
			public void onFailed(String result) {
				UserManager.clearUser();
				Log.e(TAG, "========用户退出登录失败." + result + " - " + parseErrorInfo(result));
			}
		};
		MachtalkSDK.getRequestManager().logout(callback);
    }
    
    
    
    /**
     * 获取离线消息列表
     */
    public static void getOfflineMsgs(){
    	ICallback callback = new HttpCallback<List<OfflineMsg>>() {
			
			@Override
			public void onSuccess(List<OfflineMsg> t) {
				Log.i(TAG, "获取离线消息成功.");

                Gson gson = new Gson();

                // Each stored message is turned back into the broadcast the SDK would send for a
                // live message, marked as offline.
                for (OfflineMsg offlineMsg : t) {
		
					String cmd = offlineMsg.getCmd();	

					// 确定广播
					String action = null;

					// cmd picks the broadcast action: alarm, message, notify and fault each have
					// one. Any other cmd leaves action null.
					if ("alarm".equals(cmd)) {
						action = "com.machtalk.sdk.msgAlarm";
					}
					else if ("message".equals(cmd)){
						action = "com.machtalk.sdk.msgOfficial";
					}
					else if ("notify".equals(cmd)){
						action = "com.machtalk.sdk.msgNotify";
					}
					else if ("fault".equals(cmd)){
						action = "com.machtalk.sdk.msgFault";
					}
					
					// Messages with an unknown cmd are skipped, not broadcast.
					if (action == null){
						continue;
					}

					Intent intent = new Intent();
					String cls;
					// The receiver class is named explicitly, so the broadcast goes only to
					// MachtalkMsgReceiver inside this package. The class path depends on the SDK's
					// isForOutside flag.
					if(com.ixritec.machtalk.util.Constant.isForOutside){
					    cls = Global.context.getPackageName()+".receiver.MachtalkMsgReceiver";
					}else{
					    cls = "com.garrevan.garrevan.receiver.MachtalkMsgReceiver";
					}
					
					ComponentName component  = new ComponentName(Global.context.getPackageName(), cls);   
					intent.setComponent(component);

					// 设置广播参数
					intent.putExtra("msgDetailInfo", gson.toJson(offlineMsg));
					// The message is serialized with Gson, and the current uid goes with it so the
					// receiver can match it to the signed-in user.
					intent.putExtra("userId", UserManager.user.getUid());	
					intent.putExtra("isOfflineMsg", true);
					
					// 设置广播
					intent.setAction(action);

					// 发送广播
					if (MachtalkSDKGlobal.broadcastPermission != null) {
						// When the SDK defines a broadcast permission, it is required of the
						// receiver. Otherwise the broadcast is sent without one.
						Global.context.sendBroadcast(intent, MachtalkSDKGlobal.broadcastPermission);
					}
					else {
						Global.context.sendBroadcast(intent);					
					}
				}
			}
    		
			@Override
			public void onFailed(String result) {
				Log.e(TAG, "获取离线消息失败." + result + " - " + parseErrorInfo(result));
			}
		};
		MachtalkSDK.getRequestManager().getOfflineMsgs(callback);
    }

	/**
     * 获取设备资源文件
     * @param type 设备类型
     */
    public static void getDeviceZip(final DeviceType type){
        ICallback callback = new HttpCallback<FileDownload>() {

            @Override
            public void onSuccess(FileDownload result) {
                // The inner callback serves only as a progress sink. Its success and failure
                // methods are not called by saveFile.
                try {
                    //保存文件并解压
                    HttpCallback callback = new HttpCallback(){

						@Override
						public void onProgress(int percent) {
							// Progress is stored on the DeviceType, so whatever shows that type
							// can read the download percentage.
							type.setPercent(percent);
						}

						@Override
						public void onSuccess(Object t) {

						}

						@Override
						public void onFailed(String result) {

						}
                    	
                    };
                    
                    // needDeleteOld is false. An existing zip with the same name is kept and
                    // unzipped again instead of downloaded.
                    saveFile(result, null, false, callback);
                    
                    String fileName = result.getFileName();
                    Log.i(TAG, "设备资源文件" + type.getFolder() + "下载成功，准备解压...");
                    
                    // Unzipping starts only after saveFile returns. If an IOException is thrown,
                    // the loader is told that this type finished unsuccessfully.
                    DeviceLoadUtil.unZipConfig(type, fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Both a save failure and a request failure end with loadFinished(type,
                    // false), so the loader hears back either way.
                    DeviceLoadUtil.loadFinished(type, false);
                }
            }
            
            @Override
            public void onFailed(String result) {
            	DeviceLoadUtil.loadFinished(type, false);
                Log.e(TAG, "设备资源文件" + type.getFolder() + "下载失败 - "+result + " - " + parseErrorInfo(result));
            }
        };
        
        CustomRequestManager.getDeviceZip(type, callback);
    }
    
    /**
     * 设备信息排序
     * 
     * @param orderObj
     */
    public static void sortDevice(JSONObject orderObj){
    	ICallback callback = new HttpCallback<Integer>() {
			
			@Override
			public void onSuccess(Integer t) {
				BaseHandler.sendMsg(ID.MSG_DEVICE_REORDER_SUCCESS);
				
				Log.i(TAG, "设备排序成功.");
			}
			
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.MSG_DEVICE_REORDER_FAIL, parseErrorInfo(result));
				
				Log.e(TAG, "设备排序失败." + result);
			}
		};
		
		MachtalkSDK.getRequestManager().sortDevice(orderObj, callback);
    }
    
    /**
     * 获取官方消息详细信息
     * 
     * @param officialId 官方消息主键
     */
    public static void getMsgDetail(String officialId){
    	ICallback callback = new HttpCallback<OfficialDetail>() {
			
			@Override
			public void onSuccess(OfficialDetail t) {
				Log.i(TAG, "获取官方消息详情成功.");
				
				BaseHandler.sendMsg(ID.GET_MSG_DETAIL_SUCCESS, t);
			}
			
			@Override
			public void onFailed(String result) {
				Log.e(TAG, "获取官方消息详情失败." + result);

				BaseHandler.sendMsg(ID.GET_MSG_DETAIL_FAIL, parseErrorInfo(result));
			}
		};
		
		MachtalkSDK.getRequestManager().getMsgDetail(officialId, callback);
    }
    
    /**
     * 设备恢复出厂设置
     *
     * @param did
     * @param key
     * @param timeStamp
     */
    public static void resetDevice(final String did, String key, String timeStamp){
        ICallback callback = new HttpCallback<Integer>() {

			@Override
			public void onSuccess(Integer t) {
				// The device id is the success payload. The failure message carries no payload and
				// no error text.
				BaseHandler.sendMsg(ID.RESET_DEVICE_SUCCESS, did);

				Log.i(TAG, "设备恢复出厂设置成功.");
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.RESET_DEVICE_FAIL);

				Log.e(TAG, "设备恢复出厂设置失败." + result + " - " + parseErrorInfo(result));
			}
		};

		MachtalkSDK.getRequestManager().resetDevice(did, key, timeStamp, callback);
    }
    
    /**
     * 下载文件
     *
     * @param fileUrl
     * @param saveFolder
     * @param handler
     */
    public static void downloadFile(String fileUrl, final String saveFolder, final Handler handler){
    	//请求前短暂等待
		try {
			// Sleeps the calling thread for 100 ms before the request is issued.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		
        ICallback inCallback = new HttpCallback<FileDownload>() {

			@Override
			public void onSuccess(FileDownload result) {				
				try {
                    //保存文件
            		saveFile(result, saveFolder, false, null);
				} catch (Exception e) {
					e.printStackTrace();
					onFailed("file download fail");
					
					return;
				}
				
				if (handler != null) {
					Message msg = Message.obtain();

					// what 1 means saved, with the simple file name as obj. what 0 means failed,
					// with the parsed error text. Without a handler the result is dropped.
					msg.what = 1;
					msg.obj = Util.getSimpleNameOfPic(result.getFileName());

					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailed(String result) {
				if (handler != null) {
					Message msg = Message.obtain();
					
					// onSuccess also ends here after a save error, so a failed save reaches the
					// handler as what 0 with the server-unreachable tip.
					msg.what = 0;
					msg.obj = parseErrorInfo(result);
					
					handler.sendMessage(msg);
				}
			}
        };

		MachtalkSDK.getRequestManager().downloadFile(fileUrl, inCallback);
    }
    
    /**
     * 加载异步图片
     *
     * @param url
     * @param saveFolder
     * @param handler
     */
    public static void imageLoader(String url, final String saveFolder, final Handler handler){        
        // Same save and handler protocol as downloadFile, without the initial sleep, and sent
        // through the SDK's imageLoader request.
        ICallback inCallback = new HttpCallback<FileDownload>() {

			@Override
			public void onSuccess(FileDownload result) {				
				try {
                    //保存文件
            		saveFile(result, saveFolder, false, null);
				} catch (Exception e) {
					e.printStackTrace();
					onFailed("file download fail");
					
					return;
				}
				
				if (handler != null) {
					Message msg = Message.obtain();

					msg.what = 1;
					msg.obj = Util.getSimpleNameOfPic(result.getFileName());

					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailed(String result) {
				if (handler != null) {
					Message msg = Message.obtain();
					
					msg.what = 0;
					msg.obj = parseErrorInfo(result);
					
					handler.sendMessage(msg);
				}
			}
        };
        
		MachtalkSDK.getRequestManager().imageLoader(url, inCallback);
    }

	/**
	 * 获取智能情景相关接口
	 */

	/* 获取推荐情景列表 */
	public static void getRecommendSmartSceneList(int limit) {
		ICallback callback = new HttpCallback<List<SmartScene>>() {
			@Override
			public void onSuccess(List<SmartScene> object) {
				BaseHandler.sendMsg(ID.GET_RECOMMEND_SCENE_LIST_SUCCESS, object);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_RECOMMEND_SCENE_LIST_FAIL, parseErrorInfo(result));
			}
		};
		// limit is passed straight through to bound the number of recommended scenes returned.
		SceneSDK.getRequestManager().getRecommendSmartScenes(limit, callback);
	}

	/* 获取自定义智能情景列表 */
	public static void getCustomSmartSceneList(int pageNo, int pageSize) {
		ICallback callback = new HttpCallback<List<SmartScene>>() {
			@Override
			public void onSuccess(List<SmartScene> object) {
			}

			@Override
			public void onSuccess(List<SmartScene> object, int total) {
				// Only the overload that takes a total is used. The list and the total are packed
				// into one map so the page can tell whether more pages remain.
				Map<String, Object> returnMap = new HashMap<String, Object>();
				returnMap.put("total", total);
				returnMap.put("result", object);
				BaseHandler.sendMsg(ID.GET_CUSTOM_SCENE_LIST_SUCCESS, returnMap);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_CUSTOM_SCENE_LIST_FAIL, parseErrorInfo(result));
			}
		};
		// The fixed numeric arguments are passed through unchanged. Only pageNo and pageSize vary.
		SceneSDK.getRequestManager().getSmartScenes(0, -1, -1, pageNo, pageSize, callback);
	}

	/* 获取条件、行动反转类型的自定义智能情景列表 */
	public static void getActionSmartSceneList(boolean isSwitchOrExecute, int pageNo, int pageSize) {
		ICallback callback = new HttpCallback<List<SmartScene>>() {
			@Override
			public void onSuccess(List<SmartScene> object) {
			}

			@Override
			public void onSuccess(List<SmartScene> object, int total) {
				Map<String, Object> returnMap = new HashMap<String, Object>();
				returnMap.put("total", total);
				returnMap.put("result", object);
				BaseHandler.sendMsg(ID.GET_COMMON_SCENE_LIST_SUCCESS, returnMap);
			}
			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_COMMON_SCENE_LIST_FAIL, parseErrorInfo(result));
			}
		};
		// The flag chooses which of the two middle filter arguments is 1. The other one stays -1.
		if(isSwitchOrExecute) {
			SceneSDK.getRequestManager().getSmartScenes(0, 1, -1, pageNo, pageSize, callback);

		} else {
			SceneSDK.getRequestManager().getSmartScenes(0, -1, 1, pageNo, pageSize, callback);
		}
	}

	/* 区域相关 */
	public static void getProvinces(int country) {
		ICallback callback = new HttpCallback<List<Province>>() {
			@Override
			public void onSuccess(List<Province> object) {
				// The province list is kept in App.provinceList, and only the success id is sent.
				App.provinceList = object;
				BaseHandler.sendMsg(ID.GET_PROVINCE_LIST_SUCCESS);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_PROVINCE_LIST_FAIL, parseErrorInfo(result));
			}
		};
		SceneSDK.getRequestManager().getProvinces(country, callback);
	}

	public static void getCities(final int province) {
		// Cities are cached in App.provinceMap under the province id, and that id is the payload,
		// so the receiver reads the cached list.
		ICallback callback = new HttpCallback<Province>() {
			@Override
			public void onSuccess(Province object) {
				//添加缓存
				App.provinceMap.put(province, object.getCityList());
				BaseHandler.sendMsg(ID.GET_PROVINCE_INFO_SUCCESS, province);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_PROVINCE_INFO_FAIL, parseErrorInfo(result));
			}
		};
		SceneSDK.getRequestManager().getCities(province, callback);
	}

	public static void getDistricts(int city) {
		ICallback callback = new HttpCallback<City>() {
			@Override
			public void onSuccess(City object) {

			}

			@Override
			public void onFailed(String result) {

			}
		};
		SceneSDK.getRequestManager().getDistricts(city, callback);
	}

	public static void getWeather() {
		ICallback callback = new HttpCallback<List<Weather>>() {

			@Override
			public void onSuccess(List<Weather> object) {
				// Weather data is stored in App.weatherList rather than sent as a payload.
				App.weatherList = object;
				BaseHandler.sendMsg(ID.GET_WEATHER_LIST_SUCCESS);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_WEATHER_LIST_FAIL, parseErrorInfo(result));
			}
		};
		SceneSDK.getRequestManager().getWeathers(callback);
	}

	/* 获取场景设备 */
	public static void getSceneUserDevices() {
		ICallback callback = new HttpCallback<SceneUserDevice>() {

			@Override
			public void onSuccess(SceneUserDevice object) {
				// The scene device data is passed on as received.
				BaseHandler.sendMsg(ID.GET_SCENE_USER_DEVICE_SUCCESS, object);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_SCENE_USER_DEVICE_FAIL, parseErrorInfo(result));
			}
		};
		SceneSDK.getRequestManager().getSceneUserDevices(callback);
	}

	/* 创建智能情景 */
	public static void createCustomSmartScene(SmartScene scene) {
		ICallback callback = new HttpCallback<Integer>() {

			@Override
			public void onSuccess(Integer object) {
				BaseHandler.sendMsg(ID.CREATE_SCENE_SUCCESS);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.CREATE_SCENE_FAIL, parseErrorInfo(result));
			}
		};
		SceneSDK.getRequestManager().createCustomSmartScene(scene, callback);
	}

	/* 智能情景反向操作 */
	public static void switchSmartScene(final int type, final int status, String id, ArrayList<Integer> conOrderNo,
										ArrayList<String> conDids, ArrayList<Integer> actOrderNo, ArrayList<String> actDids, final int position) {
		ICallback callback = new HttpCallback<Integer>() {

			@Override
			public void onSuccess(Integer object) {
				// type, position and status are echoed back, so the list can update the row that
				// was toggled without reloading.
				Map<String, Object> returnMap = new HashMap<String, Object>();
				returnMap.put("type", type);
				returnMap.put("position", position);
				returnMap.put("status", status);
				BaseHandler.sendMsg(ID.SWITCH_SCENE_SUCCESS, returnMap);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.SWITCH_SCENE_FAIL, parseErrorInfo(result));
			}
		};
		SceneSDK.getRequestManager().switchSmartScene(type, status, id, conOrderNo, conDids, actOrderNo,actDids, callback);
	}


	/* 应用推荐的智能情景 */
	public static void applySmartScene(final int type, String id,final String name) {
		ICallback callback = new HttpCallback<Integer>() {

			@Override
			public void onSuccess(Integer object) {
				BaseHandler.sendMsg(ID.APPLY_SCENE_SUCCESS, name);
			}

			@Override
			public void onFailed(String result) {
				// Failures carry both the error text and the scene name, so the tip can say which
				// scene failed.
				Map<String, Object> returnMap = new HashMap<String, Object>();
				returnMap.put("error", parseErrorInfo(result));
				returnMap.put("name", name);
				BaseHandler.sendMsg(ID.APPLY_SCENE_FAIL, returnMap);
			}
		};
		SceneSDK.getRequestManager().applySmartScene(type, id, callback);
	}

	/*获取场景推荐操作的设备*/
	public static void getSceneRecommendDevices(int limit, int type) {
		ICallback callback = new HttpCallback<List<SceneRecommendDevice>>() {

			@Override
			public void onSuccess(List<SceneRecommendDevice> object) {
				BaseHandler.sendMsg(ID.GET_SCENE_RECOMMEND_DEVICE_SUCCESS, object);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_SCENE_RECOMMEND_DEVICE_FAIL, parseErrorInfo(result));
			}
		};
		SceneSDK.getRequestManager().getSceneRecommendDevices(limit, type, callback);
	}
	
	/*获取场景推荐条件的自检设备*/
    public static void getRecommendSceneLockDevices(int limit, int type, String productId) {
        ICallback callback = new HttpCallback<List<SceneRecommendDevice>>() {

            @Override
            public void onSuccess(List<SceneRecommendDevice> object) {
                BaseHandler.sendMsg(ID.GET_SCENE_RECOMMEND_PRODUCT_DEVICE_SUCCESS, object);
            }

            @Override
            public void onFailed(String result) {
                BaseHandler.sendMsg(ID.GET_SCENE_RECOMMEND_PRODUCT_DEVICE_FAIL, parseErrorInfo(result));
            }
        };
        SceneSDK.getRequestManager().getRecommendSceneLockDevices(limit, type, productId, callback);
    }

	/*获取智能场景触发记录*/
	public static void getSmartSceneRecords(int pageNo, int pageSize) {
		ICallback callback = new HttpCallback<List<SceneRecord>>() {

			@Override
			public void onSuccess(List<SceneRecord> object) { }

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.GET_SCENE_RECORD_FAIL, parseErrorInfo(result));
			}

			@Override
			public void onSuccess(List<SceneRecord> object, int total) {
				Map<String, Object> returnMap = new HashMap<String, Object>();
				returnMap.put("total", total);
				returnMap.put("result", object);
				BaseHandler.sendMsg(ID.GET_SCENE_RECORD_SUCCESS, returnMap);
			}
		};
		SceneSDK.getRequestManager().getSmartSceneRecords(pageNo, pageSize, callback);
	}

	/* 编辑自定义智能情景 */
	public static void editCustomSmartScene(String id, SmartScene scene) {
		ICallback callback = new HttpCallback<Integer>() {

			@Override
			public void onSuccess(Integer object) {
				BaseHandler.sendMsg(ID.EDIT_SCENE_SUCCESS);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.EDIT_SCENE_FAIL, parseErrorInfo(result));
			}
		};
		SceneSDK.getRequestManager().editCustomSmartScene(id, scene, callback);
	}

	/* 编辑智能场景名称 */
	public static void editCustomSmartSceneName(String id, String name) {
		ICallback callback = new HttpCallback<Integer>() {

			@Override
			public void onSuccess(Integer object) {
				// Renaming shares EDIT_SCENE_SUCCESS and EDIT_SCENE_FAIL with the full edit.
				BaseHandler.sendMsg(ID.EDIT_SCENE_SUCCESS);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.EDIT_SCENE_FAIL, parseErrorInfo(result));
			}
		};
		SceneSDK.getRequestManager().editCustomSmartSceneName(id, name, callback);
	}

	/* 删除自定义智能情景 */
	public static void deleteCustomSmartScene(String id) {
		ICallback callback = new HttpCallback<Integer>() {

			@Override
			public void onSuccess(Integer object) {
				BaseHandler.sendMsg(ID.DELETE_SCENE_SUCCESS);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.DELETE_SCENE_FAIL, parseErrorInfo(result));
			}
		};
		SceneSDK.getRequestManager().deleteCustomSmartScene(id, callback);
	}

	/* 查看自定义智能情景 */
	public static void lookCustomSmartScene(String id) {
		ICallback callback = new HttpCallback<SmartScene>() {

			@Override
			public void onSuccess(SmartScene scene) {
				BaseHandler.sendMsg(ID.LOOK_SCENE_SUCCESS, scene);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.LOOK_SCENE_FAIL, parseErrorInfo(result));
			}
		};
		SceneSDK.getRequestManager().lookCustomSmartScene(id, callback);
	}

	public static void getDeviceAttributeDescription(String id) {
		ICallback callback = new HttpCallback<DeviceAttributeInfo>() {
			@Override
			public void onSuccess(DeviceAttributeInfo result) {
                BaseHandler.sendMsg(ID.GET_DEVICE_DESC_SUCCESS, result);
			}

			@Override
			public void onFailed(String s) {
                BaseHandler.sendMsg(ID.GET_DEVICE_DESC_FAIL, parseErrorInfo(s));
			}
		};
		MachtalkSDK.getRequestManager().getDeviceAttributeDescription(id, callback);
	}

	/**
	 * 微信登录相关接口
	 */

	/* 获取微信登录授权接口 */
	public static void getWXLoginAccessToken(String appId, String code) {
		ICallback callback = new HttpCallback<WXAccessTokenInfo>() {
			@Override
			public void onSuccess(WXAccessTokenInfo info) {
				Log.e("WXEntryActivity", "WXAccessTokenInfo onSuccess");
				// The access token and the password from the reply are cached under separate keys
				// before the auth result is sent.
				CacheManager.addCache(new String[] {"wxAccessToken"}, new String[] {info.getAccessToken()});
				CacheManager.addCache(new String[] {"wxLoginRandomPw"}, new String[] {info.getPassword()});
				BaseHandler.sendMsg(ID.WX_AUTH_SUCCESS, info);
			}

			@Override
			public void onFailed(String s) {
				Log.e("WXEntryActivity", "WXAccessTokenInfo onFailed:" + s);
				// Failures send a fixed auth-failed tip. The server text is only logged.
				BaseHandler.sendMsg(ID.WX_AUTH_FAIL, Global.context.getString(R.string.tip_login_auth_fail));
			}
		};
		MachtalkSDK.getRequestManager().getWXLoginAccessToken(appId, code, callback);
	}

	/**
	 * @param phone   手机号码
	 * @param valCode 验证码
	 * @param oldPwd  旧密码
	 * @param newPwd  新密码
	 */
	public static void bindPhone(String phone, String valCode, String oldPwd, String newPwd) {
		// The SDK takes two callbacks: one for setting the password and one for binding the phone.
		// Each reports its own ids, and only the bind failure carries error text.
		ICallback setPwdcallback = new HttpCallback<Integer>() {
			@Override
			public void onSuccess(Integer t) {
				BaseHandler.sendMsg(ID.BIND_PHONE_SET_PWD_SUCCESS);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.BIND_PHONE_SET_PWD_FAIL);
			}
		};

		ICallback bindPhoneCallback = new HttpCallback<Integer>() {
			@Override
			public void onSuccess(Integer t) {
				BaseHandler.sendMsg(ID.BIND_PHONE_SUCCESS);
			}

			@Override
			public void onFailed(String result) {
				BaseHandler.sendMsg(ID.BIND_PHONE_FAIL, parseErrorInfo(result));
			}
		};
		// The same interface-limit branch as the other account calls. The app id is added only
		// when the limit is on.
		if (AppConfig.APP_INTERFACE_LIMIT) {
			MachtalkSDK.getRequestManager().bindPhone(phone, valCode, oldPwd, newPwd, AppConfig.APP_ID, setPwdcallback, bindPhoneCallback);
		} else {
			MachtalkSDK.getRequestManager().bindPhone(phone, valCode, oldPwd, newPwd, setPwdcallback, bindPhoneCallback);
		}
	}

}
