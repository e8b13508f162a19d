/*
 * ServiceHandler starts and binds CloudService, keeps the ICloudService binder it gets back, and
 * forwards SDK calls to it, such as login, message sending, LAN device state and foreground or
 * background switching. Most forwarding methods do nothing while the binder is null, and they
 * start a new bind when a call fails with DeadObjectException; calls that return a value fall back
 * to 0, false or null. Replies come back through the ICloudCallback stub, which is registered when
 * the service connects. It turns results and numeric events into listener-manager messages and
 * updates the global user and connection flag. On connect the handler also fetches the server time
 * to compute a clock offset, reports success or failure once to the init callback, and replays a
 * deferred foreground request.
 */
package com.ixritec.machtalk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.bean.export.ServerTime;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.manager.DeviceManagerImpl;
import com.ixritec.machtalk.manager.MessageManagerImpl;
import com.ixritec.machtalk.manager.MsgListenerManager;
import com.ixritec.machtalk.manager.message.device.AddDeviceMessage;
import com.ixritec.machtalk.socket.result.BroadcastResult;
import com.ixritec.machtalk.socket.result.ConnectResult;
import com.ixritec.machtalk.socket.result.LocalLoginResult;
import com.ixritec.machtalk.socket.result.LoginResult;
import com.ixritec.machtalk.socket.result.Result;
import com.ixritec.machtalk.util.Constant;
import com.ixritec.machtalk.util.EnumData;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Util;

import java.util.ArrayList;

import org.json.JSONException;

public class ServiceHandler {

	private static final String TAG = ServiceHandler.class.getSimpleName();

	private Context mContext;
	/**
	 * Set true only in onServiceConnected and cleared in stopService, which does nothing while it
	 * is false.
	 */
	private boolean mIsBound;
	/**
	 * Binder proxy. It is null until onServiceConnected, and it is set back to null by
	 * onServiceDisconnected or stopService.
	 */
	private ICloudService cloudService;
	/**
	 * Set by runInFront while no binder exists, then consumed once in onServiceConnected.
	 */
	private boolean needSetFront = false;

	/**
	 * One-shot callback, cleared after the first success or failure of the server-time request.
	 */
	private MachtalkSDK.IInitCallback bindCallback;

	public ServiceHandler(Context context) {
		mContext = context;
	}

	/**
	 * The callback is not told about the bind itself; it is notified from the server-time request
	 * that onServiceConnected starts.
	 */
	public void bindService(MachtalkSDK.IInitCallback callback) {
		this.bindCallback = callback;
		bindService();
	}

	/**
	 * Starts CloudService as a started service before binding, so it keeps running after an unbind
	 * until stopService is called. The bind result arrives asynchronously, and cloudService stays
	 * null until then.
	 */
	public void bindService() {
		if (mContext != null) {
			// For these three Build.BRAND values, any running instance is stopped first, so the
			// service is started again from scratch.
			String phoneModel = android.os.Build.BRAND;
			if (phoneModel.equalsIgnoreCase("htc")
					|| phoneModel.equalsIgnoreCase("motorola")
					|| phoneModel.equalsIgnoreCase("T607F")) {
				Log.i(TAG, "bindService stopService");
				Intent intervalService = new Intent(mContext, CloudService.class);
				mContext.stopService(intervalService);
			}
			// From API 26, startForegroundService is the start call used here, and the system
			// expects the service to call startForeground soon after it starts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mContext.startForegroundService(new Intent(mContext, CloudService.class));
			} else {
				mContext.startService(new Intent(mContext, CloudService.class));
			}
			mContext.bindService(new Intent(mContext, CloudService.class),
					mConnection, Context.BIND_AUTO_CREATE);

		}
	}

	/**
	 * Asks the remote side to stop its connections but keeps the binding; a dead binder triggers a
	 * rebind.
	 */
	public void disconnectAllConnections() {
		if (cloudService != null) {
			try {
				cloudService.stopService();
			} catch (RemoteException e) {
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		}
	}

	/**
	 * The callback is unregistered and the remote side destroyed while the binder is still live.
	 * After that comes the unbind, then stopService, because the service was both bound and
	 * started. Nulling the binder turns later forwarding calls into no-ops until the next bind.
	 */
	public void stopService() {
		if (!mIsBound || mContext == null)
			return;

		if (cloudService != null) {
			try {
				cloudService.unregisterCallback(mCallback);
				cloudService.destroyService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mContext.unbindService(mConnection);
		Intent intervalService = new Intent(mContext, CloudService.class);
		mContext.stopService(intervalService);
		mIsBound = false;
		cloudService = null;
	}

	/**
	 * Requests a login only when the service is neither connecting nor connected. If already
	 * connected, it only re-announces message 1007 with the auto-login flag false, and while
	 * connecting it does nothing. Both state checks return false on failure and may start a bind.
	 */
	public void login(User user, int loginFrom) {
		if (cloudService != null) {
			if (!isConnectingServer() && !isServerConnected()) {// 请求服务器连接和登录
				try {
					cloudService.login(user, loginFrom);
				} catch (RemoteException e) {
					Log.e(TAG, "消息进程未启动，" + "error="
							+ e.getMessage());
					e.printStackTrace();
					if (e instanceof DeadObjectException) {
						bindService();
					}
				}
			} else if (isServerConnected()) {
				// 已登录，直接增加一个消息
				MachtalkSDKGlobal.isConnected = true;
				MsgListenerManager.getInstance().sendLoginMsg(
						1007, false, "");
			}
		}
	}

	/**
	 * 获取设备局域网在线状态
	 *
	 * @param deviceId
	 *            设备id
	 * @return int
	 * */
	public int isDeviceLanOnline(String deviceId) {
		if (cloudService != null) {
			try {
				return cloudService.isDeviceLanOnline(deviceId);
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		}
		return 0;
	}

	/**
	 * 是否正在连接服务器
	 * */
	public boolean isConnectingServer() {
		if (cloudService != null) {
			try {
				return cloudService.isConnectingServer();
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		} else {
			bindService();
		}
		return false;
	}

	/**
	 * 服务器是否已连接
	 * */
	public boolean isServerConnected() {
		if (cloudService != null) {
			try {
				return cloudService.isServerConnected();
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		} else {
			bindService();
		}
		return false;
	}

	/**
	 * 关闭服务器连接
	 * */
	public void closeServerConnect() {
		if (cloudService != null) {
			try {
				cloudService.closeServerConnect();
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		}
	}

	/**
	 * 通过消息进程发送消息
	 *
	 * @param message
	 *            待发送消息
	 * */
	public void sendMessage(String message) {
		if (TextUtils.isEmpty(message))
			return;
		if (cloudService != null) {
			try {
				Log.i(TAG, "待发送消息：" + message);
				cloudService.sendMessage(message);
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					MachtalkSDKGlobal.serviceHandler.bindService();
				}
			}
		} else {
			bindService();
		}
	}

	public void deleteDevice(String did, String pid) {
		if (cloudService != null) {
			try {
				cloudService.deleteDevice(did, pid);
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		}
	}

	/**
	 * 添加本地监听设备
	 *
	 * @param did
	 * @param lanpin
	 * */
	public void addLanpin(String did, String lanpin) {
		if (cloudService != null) {
			try {
				cloudService.addLanpin(did, lanpin);
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		}
	}

	/**
	 * 删除本地监听设备
	 *
	 * @param did
	 * */
	public void removeLanpin(String did) {
		if (cloudService != null) {
			try {
				cloudService.removeLanpin(did);
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		}
	}

	/**
	 * 将app运行置为后台
	 * */
	public void runInBackGroud() {
		if (cloudService != null) {
			try {
				cloudService.runInBackGroud();
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		}
	}

	/**
	 * 将app运行置为前台,服务未连接时在连接后再设置
	 * */
	public void runInFront() {
		if(cloudService!=null){
			doRunInFront();
		}else{
			needSetFront = true;
		}
	}

	/**
	 * Caller must ensure cloudService is non-null. After switching, when isUnsubscribe reports
	 * true, it asks for the status of every device in the local list that is marked online.
	 * isUnsubscribe returns false on failure, so no queries are sent then.
	 */
	private void doRunInFront(){
		try {
			cloudService.runInFront();
			if (isUnsubscribe()) {
				ArrayList<Device> devArray = DeviceManagerImpl.instance().getDeviceList();
				for (Device d : devArray) {
					if (d.isOnline()) {
						MessageManagerImpl.instance().queryDeviceStatus(d.getDid());
					}
				}
			}
		} catch (RemoteException e) {
			Log.e(TAG, "消息进程未启动，" + "error="
					+ e.getMessage());
			e.printStackTrace();
			if (e instanceof DeadObjectException) {
				bindService();
			}
		}
	}

	/**
	 * 记录app运行状态
	 * */
	public void recordRunningStatus(boolean isInBackGroud) {
		if (cloudService != null) {
			try {
				cloudService.recordRunningStatus(isInBackGroud);
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		}
	}

	/**
	 * 获取User对象
	 * */
	public User getUser() {
		if (cloudService != null) {
			try {
				return cloudService.getUser();
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		}
		return null;
	}

	/**
	 * 是否已取消订阅
	 * */
	public boolean isUnsubscribe() {
		if (cloudService != null) {
			try {
				return cloudService.isUnsubscribe();
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		}
		return false;
	}

	/**
	 * 修改密码
	 * */
	public void updatePassword(String password) {
		if (cloudService != null) {
			try {
				cloudService.updatePassword(password);
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
				if (e instanceof DeadObjectException) {
					bindService();
				}
			}
		}
	}

	/**
	 * 更新服务器地址
	 *
	 * @param loginAddr
	 *            连接地址
	 * */
	public void updateService(String loginAddr) {
		if (cloudService != null) {
			try {
				cloudService.updateService(loginAddr);
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭连接设备
	 *
	 * @param deviceId
	 *            设备id
	 * */
	public void closeDeviceConnect(String deviceId) {
		if (cloudService != null) {
			try {
				cloudService.closeDeviceConnect(deviceId);
			} catch (RemoteException e) {
				Log.e(TAG, "消息进程未启动，" + "error="
						+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 消息通道回调句柄，用于接收和返回消息
	 * */
	private ICloudCallback mCallback = new ICloudCallback.Stub() {

		public void receiveMsg(String message) {
			try {
				MessageManagerImpl.instance().handleMsg(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void handleResult(Message msg) {
			// The class loader must be set before getParcelable so the Result subclasses can be
			// unmarshalled from the bundle key "message". LoginResult and ConnectResult are passed
			// to handleResult(Result), so they are Result subtypes. The plain Result branch must
			// therefore stay last, or it would catch them first.
			Bundle data = msg.getData();
			data.setClassLoader(getClass().getClassLoader());
			Parcelable result = data.getParcelable("message");
			if (result instanceof LoginResult) {
				LoginResult loginResult = (LoginResult) result;
				// Runs only when the result code is 0, and copies the returned credentials and
				// identity into the global user.
				if (handleResult(loginResult)) {
					Log.i(TAG, "登录服务器登录成功！");
					MachtalkSDKGlobal.user.setLoginName(loginResult
							.getLoginName());
					MachtalkSDKGlobal.user
							.setPassword(loginResult.getPassword());
					MachtalkSDKGlobal.user.setAPIkey(loginResult.getApiKey());
					MachtalkSDKGlobal.user.setOpenId(loginResult.getUid());
					MachtalkSDKGlobal.user.setType(loginResult.getType());
				}
			} else if (result instanceof ConnectResult) {
				ConnectResult connectResult = (ConnectResult) result;
				if (handleResult(connectResult)) {
					MachtalkSDKGlobal.isConnected = true;
					// The auto-login flag is true only when loginFrom equals 10002, the value
					// onServiceConnected passes to login. Message 9019 then carries whether
					// needGetOffline equals 1.
					MsgListenerManager.getInstance().sendLoginMsg(1007, connectResult.getLoginFrom()==10002,"");
					MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.OTHER, 9019, connectResult.getNeedGetOffline() == 1);
					Log.i(TAG, "长连接服务器登录成功！,是否有离线消息:" + (connectResult
							.getNeedGetOffline() == 1));
				}
			} else if (result instanceof BroadcastResult) {
				BroadcastResult bResult = (BroadcastResult) result;
				AddDeviceMessage msg_add = new AddDeviceMessage(
						bResult.getDid(), bResult.getModel(), bResult.getKey(),
						bResult.getTimeStr());
				DeviceManagerImpl.instance().getDevice(bResult.getDid());
			} else if (result instanceof LocalLoginResult) {
				LocalLoginResult lResult = (LocalLoginResult) result;
				// isOld is updated only for a device already in the local list, but LANONLINE is
				// sent either way.
				Device device = DeviceManagerImpl.instance().getDevice(lResult.getDid());
				if (device != null)
					device.setIsOld(lResult.isOld());
				MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.LANONLINE, lResult.getDid());
				Log.i(TAG, "LocalLoginResult deviceId:" + lResult.getDid()
						+ ",device:" + device);
			} else if (result instanceof Result) {// 请求返回超时
				if (((Result) result).getCode() == 10006) {
					Log.i(TAG, "ChannelMessage timeout...");
				}
			}
		}

		// Returns true only for code 0. A non-zero code with msgId 0 reports nothing. For msgId
		// 1009, known kick-off codes become a KICKOUT with the client type, and any other code is
		// sent as login message 1009. For other msgIds, the channel error string is sent when
		// present, otherwise the numeric code. Example: a ConnectResult with code 5, msgId 1001,
		// loginFrom 10002 and no error leads to sendLoginMsg(1001, true, 5).
		private boolean handleResult(Result result) {
			int code = result.getCode();
			if (code != 0) {// 返回错误码
				if (result.getMsgId() != 0) {
					if (result.getMsgId() == 1009) {
						EnumData.ClientType type = null;
						switch (code) {
							case Constant.KICKOFF_FROM_ANDROID_APP:
								type = EnumData.ClientType.ANDROID;
								break;
							case Constant.KICKOFF_FROM_IOS_APP:
								type = EnumData.ClientType.IOS;
								break;
							case Constant.KICKOFF_FROM_WINDOW:
								type  = EnumData.ClientType.WINDOW;
								break;
							case Constant.KICKOFF_FROM_WEB:
								type = EnumData.ClientType.WEB;
								break;
							case Constant.KICKOFF_FROM_WEIXIN:
								type  = EnumData.ClientType.WEIXIN;
								break;
						}
						if(type!=null){
							MsgListenerManager.getInstance().sendMsg(MsgListenerManager
									.MsgType.KICKOUT,type);
						}else{
							MsgListenerManager.getInstance().sendLoginMsg(1009,
									false,code);
						}

					} else {
						boolean isAutoLogin = false;
						if(result instanceof LoginResult){
							isAutoLogin = ((LoginResult) result).getLoginFrom()==10002;
						}else if(result instanceof  ConnectResult){
							isAutoLogin = ((ConnectResult) result).getLoginFrom()==10002;
						}
						if (result.getError() != null) {// 通道返回的错误码
							MsgListenerManager.getInstance().sendLoginMsg(result.getMsgId(),isAutoLogin,
									result.getError());
						} else {// 本地错误码
							MsgListenerManager.getInstance().sendLoginMsg(result.getMsgId(),isAutoLogin,
									result.getCode());
						}
					}
				}
			} else {
				return true;
			}
			return false;
		}

		@Override
		public void handleMsg(int what, String msg) {
			if (what == 10002) {// 长连接断开的消息
				MachtalkSDKGlobal.isConnected = false;
				MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.WANALLOFFLINE, null);
			} else if (what == 10003) {
				MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.LANOFFLINE, msg);
			} else if (what == 10004) {
				Log.i(TAG, "登录类型：" + msg);
				// The text must be numeric, otherwise it is logged and dropped. For example, "2"
				// is parsed and passed to ClientType.valueOf(2) in a KICKOUT message.
				if (!Util.isNumeric(msg)) {
					Log.i(TAG, "登录类型错误：无此登录类型。");
				} else {
					int flag = Integer.valueOf(msg).intValue();
					MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.KICKOUT, EnumData.ClientType
							.valueOf(flag));
				}
			} else if (what == 10005) {
				// 主动退出登录服务器成功

			} else {//普通消息
				// Any event number not handled above is forwarded unchanged as an OTHER message
				// with its content.
				Log.i(TAG, "收到消息进程普通消息：" + what + "\t\tcontent:" + msg);
				MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.OTHER, what, msg);

			}
		}
	};
	/**
	 * CloudService连接/断开时由系统回调，连接时取得ICloudService实例
	 * */
	public ServiceConnection mConnection = new ServiceConnection() {

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
			Log.e(TAG, "================Service disconnected.================");
			cloudService = null;
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(TAG, "================Service connected.================");
			Log.i("Service Connected", "pid:" + android.os.Process.myPid());

			// Started before the binder is stored. The offset is server time minus local time: a
			// server ts of 1,000,500 with a local clock of 1,000,000 stores 500. A null ts is
			// routed to onFailed with a fixed JSON error.
			MachtalkSDK.getRequestManager().getServerTime(
				new HttpCallback<ServerTime>() {
					@Override
					public void onSuccess(ServerTime ts) {
						Log.d(TAG, "获取服务器时间成功");
						if(ts!=null) {
							MachtalkSDKGlobal.timestamp = ts.getTs()-System.currentTimeMillis();

							if(null!=bindCallback){
								bindCallback.onSuccess();
								bindCallback = null;
							}
						}else{
							onFailed("{\"code\":\"-1002\",\"msg\":\"获取服务器时间失败\"}");
						}
					}

					@Override
					public void onFailed(String result){
						Log.e("获取服务器时间出错："+result);
						if(null!=bindCallback) {
							bindCallback.onFailed(result);
							bindCallback = null;
						}
					}
				});
			// Must be assigned before the state checks below; otherwise those checks would see a
			// null binder and start another bind.
			cloudService = ICloudService.Stub.asInterface(service);
			try {
				mIsBound = true;
				// Registered before any login request so that its results reach mCallback.
				cloudService.registerCallback(mCallback);
				// If the service is already connecting, only message 9004 is sent. If it is
				// already connected, the user is copied from the service. Otherwise a login is
				// sent with loginFrom 10002, so its results are later flagged as auto-login.
				if (MachtalkSDKGlobal.user.canLogin()) {
					// 检查长连接状态
					if (isConnectingServer()) {
						MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.OTHER, 9004,"");
					} else if (isServerConnected()) {// 已连接,直接获取用户
						Log.i(TAG, "用户后台已登录");
						MachtalkSDKGlobal.isConnected = true;
						MachtalkSDKGlobal.user = getUser();
						MsgListenerManager.getInstance().sendLoginMsg(1007,true,"");
						Log.i(TAG, "长连接服务器登录成功！");
					} else {
						login(MachtalkSDKGlobal.user, 10002);
					}
				}
				// Replays a runInFront call made while unbound, once, after the callback is
				// registered.
				if(needSetFront){
					needSetFront = false;
					doRunInFront();
				}
			} catch (RemoteException e) {
				// There is nothing special we need to do if the service
				// has crashed.
				e.printStackTrace();
			}

		}
	};
}
