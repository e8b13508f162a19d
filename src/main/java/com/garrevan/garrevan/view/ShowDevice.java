/*
 * Shows one device's control page in a WebView and relays app events into that page's JavaScript.
 * processLogic looks the device up by the intent's "deviceId", asks for its status and version
 * where needed, then initWebView sets up the client, the settings and the "cloud" JavaScript
 * interface before loading the device's index.html from assets (virtual devices) or external
 * storage. handleMsg routes each message code either to a page function through loadJavaScriptFunc
 * or to a dialog or activity for share, rename, unbind, Wi-Fi change and info screens. Unbinding
 * takes several steps: DEVICE_DELETE requests the user list, and the reply decides between a plain
 * delete and a host transfer, gated by deleteOper.
 */
package com.garrevan.garrevan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.DeviceNative;
import com.garrevan.base.ProductCatalog;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.ProgressWebView;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.widget.BaseContainer;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.adapter.ShareManager;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.DeviceUtil;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.manager.message.device.DeviceInfoReportMessage;
import com.ixritec.machtalk.util.EnumData;

import java.util.List;

import org.json.JSONObject;

/**
 * 设备加载网页界面
 * 加载 assets 中的网页或手机本地的文件(即/mnt/sdcard/garrevan/cloudWindow/pid/index.html)
 */
public class ShowDevice extends BaseContainer {
	private static final String TAG = ShowDevice.class.getSimpleName();
	/**
	 * Assigned in findViewById; handleMsg ignores every message while it is null, and the
	 * lifecycle methods check it before use.
	 */
	protected ProgressWebView webDevice;
	private View loadingView;
	/* 重命名、删除用的对话框,其他对话框统一用dialog */
	private CloudDialog normalDialog;

	/**
	 * Looked up in processLogic from the intent's deviceId; if the manager has no such device it
	 * stays null and initWebView loads no page.
	 */
	protected Device device = null;
	/**
	 * Starts at 1 and grows on each GET_DEVICE_USERS_FAIL while it is <= 3, so failures at counts
	 * 1, 2 and 3 each trigger a retry (three in total), and the fourth failure ends the delete
	 * attempt.
	 */
	private int requestUserCount = 1; // 获取设备用户的次数

	/**
	 * Set when an unbind starts; GET_DEVICE_USERS_SUCCESS acts only while it is true, so a user
	 * list fetched for another reason does not open delete dialogs.
	 */
	private boolean deleteOper = false; // 是否正在删除设备

	@Override
	protected void handleMsg(Message msg) {
		// Every branch below talks to the page, so no message is handled before the WebView
		// exists.
		if (webDevice == null) {
			Log.e(TAG, "初始化webview出错，无法显示设备详情");
			return;
		}
		switch (msg.what) {
			case ID.USER_LOGOUT:
			case ID.USER_KICK_OUT:
			case ID.MSG_DEVICE_UNBIND_SUCCESS:
				exit();
				break;
			case ID.LOGIN_SUCCESS:
			case ID.LOGIN_TIMEOUT:
			case ID.CONNECT_SERVER_TIMEOUT:
				if (Global.isTriggerLoginByKickoutDialog)
					closeDialog();
				break;
			case ID.DEVICE_ONLINE:
			case ID.DEVICE_OFFLINE:
				// Online and offline messages carry a device id in obj; the page is updated only
				// when that id is this page's device.
				if(msg.obj != null && device!=null && device.getId().equals(msg.obj)){
					WebViewUtil.setOnlineStatus(device,webDevice);
				}
				break;
			case ID.DEVICE_EDIT_SUCCESS:
				// Pushes the new name into the page's updateDeviceName function after the server
				// accepts a rename.
				loadJavaScriptFunc("updateDeviceName", device.getName());
				break;
			case ID.DEVICE_TO_SHARE:// 进入设备分享界面
				if (device != null) {
					// Sharing needs both a network and a server connection; the network is checked
					// first, so with neither available only the network toast is shown.
					if (!NetworkUtil.isNetworkAvailable(this)
							|| !MachtalkSDK.getMessageManager().isServerConnected()) {
						if (!NetworkUtil.isNetworkAvailable(this))
							Util.showToast(R.string.tip_network_unavailable);
						else if (!MachtalkSDK.getMessageManager().isServerConnected())
							Util.showToast(R.string.tip_server_unconnect);
					} else {
						Intent intent = Actions.getIntent("app_share_device");
						intent.putExtra("deviceId", (String)msg.obj);
						startActivity(intent);
					}
				}
				break;
			case ID.DEVICE_TO_MESSAGE:// 设备消息列表
				Intent intent = Actions.getIntent("app_msg_list");
				intent.putExtra("msgType", "typeDevice");
				intent.putExtra("deviceId", (String)msg.obj);
				startActivity(intent);
				break;
			case ID.SOCIAL_TO_SHARE:// 进入分享界面
				if (!NetworkUtil.isNetworkAvailable(this)
						|| !MachtalkSDK.getMessageManager().isServerConnected()) {
					if (!NetworkUtil.isNetworkAvailable(this))
						Util.showToast(R.string.tip_network_unavailable);
					else if (!MachtalkSDK.getMessageManager().isServerConnected())
						Util.showToast(R.string.tip_server_unconnect);
				} else {
					ShareManager shareManager = new ShareManager(this);
					shareManager.configPlatforms();
					setShareContent(shareManager);
					shareManager.createShareDialog();
				}
				break;
			case ID.DEVICE_EDIT_NAME:// 设备重命名
				if (!NetworkUtil.isNetworkAvailable(this)
						|| !MachtalkSDK.getMessageManager().isServerConnected()) {
					if (!NetworkUtil.isNetworkAvailable(this))
						Util.showToast(R.string.tip_network_unavailable);
					else if (!MachtalkSDK.getMessageManager().isServerConnected())
						Util.showToast(R.string.tip_server_unconnect);
				} else edit(device);
				break;
			case ID.DEVICE_DELETE: // 解绑设备
				if (!NetworkUtil.isNetworkAvailable(this)
						|| !MachtalkSDK.getMessageManager().isServerConnected()) {
					if (!NetworkUtil.isNetworkAvailable(this))
						Util.showToast(R.string.tip_network_unavailable);
					else if (!MachtalkSDK.getMessageManager().isServerConnected())
						Util.showToast(R.string.tip_server_unconnect);
				} else {
					// Sub-devices go straight to the confirm dialog; other devices first fetch
					// their user list, and the reply arrives as GET_DEVICE_USERS_SUCCESS or
					// GET_DEVICE_USERS_FAIL.
					if (device.isSubDevice())
						delete(device);
					else HttpRequestAdapter.getDeviceUsers(device.getId());
					deleteOper = true;
				}
				break;
			case ID.DEVICE_CHANGE_WIFI:
				updateWifi(device);
				break;
			case ID.DEVICE_TO_ABOUT:
				if (device != null) {
					intent = Actions.getIntent("app_device_about");
					if (msg.obj != null) {
						intent.putExtra("attr", msg.obj.toString());
					}
					intent.putExtra("deviceId", device.getId());
					startActivity(intent);
				}
				break;
			case ID.DEVICE_USERS: // 成员列表
				intent = Actions.getIntent("app_device_users");
				intent.putExtra("did", device.getId());
				startActivity(intent);
				break;
			case ID.GET_DEVICE_USERS_SUCCESS:// 获取设备用户列表成功
				Log.i(TAG, "get user list success");
				// The flag is cleared before the dialog opens, so a second success reply for the
				// same request does not open it again.
				if (msg.obj != null && deleteOper) {
					deleteOper = false;
					List<User> userArray = (List<User>)msg.obj;
					Log.i(TAG, "检查当前用户是否设备的主人");
					// 用户不是主人或者只有一个用户,则直接解绑
					if (!DeviceUtil.checkIsHost(userArray) || userArray.size() == 1)
						delete(device);
					else if (userArray.size() > 1)
						// 主人去转移
						transferDelete(device, userArray);
				}
				break;
			case ID.GET_DEVICE_USERS_FAIL:
				Log.i(TAG, "get user list error:" + msg.obj);
				if (device != null && device.getId() != null) {
					// Retries only while the device id is known; in every other case the pending
					// delete is dropped by clearing deleteOper.
					if (requestUserCount <= 3) {
						requestUserCount ++;
						HttpRequestAdapter.getDeviceUsers(device.getId());
					} else
						deleteOper = false;
				} else
					deleteOper = false;
				break;
			case ID.CLOSE_DEVICE_WEBVIEW:
				exit();
				break;
			case ID.DEVICE_STATUS_CHANGE:// 设备状态变化
				// The status JSON names its device in "sid" when that key exists, otherwise in
				// "from"; for example {"from":"d1",...} with this device's id "d1" passes the
				// whole unchanged string to the page's post function.
				String deviceStatusStr = (String)msg.obj;
				if (deviceStatusStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(deviceStatusStr);
						String did = "";
						if (jsonObj.has("sid"))
							did = jsonObj.optString("sid");
						else did = jsonObj.optString("from");
						if (device.getId().equals(did))
							loadJavaScriptFunc("post", deviceStatusStr);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "DEVICE_STATUS_CHANGE error:" + e.getMessage());
					}
				}
				break;
			case ID.DEVICE_GUESS_INFO_CHANGE://设备猜测信息
				// Rebuilds the report as attribute JSON: product P, key K and result R become
				// {"as":{"1004":"P","1005":"K","1006":"R"}}, which goes through the same post
				// function as status updates.
				DeviceInfoReportMessage deviceInfoReportMsg = (DeviceInfoReportMessage) msg.obj;
				StringBuilder sb = new StringBuilder();
				sb.append("{\"as\":{\"1004\":\"").append(deviceInfoReportMsg.getProduct()).append("\",");
				sb.append("\"1005\":\"").append(deviceInfoReportMsg.getKey()).append("\",");
				sb.append("\"1006\":\"").append(deviceInfoReportMsg.getResult()).append("\"}}");
				loadJavaScriptFunc("post", sb.toString());
				break;
			case ID.DEVICE_MENU_STATUS_CHANGE://主菜单状态
				String menuJsonStr = (String) msg.obj;
				if (menuJsonStr != null) {
					try {
						JSONObject jsonObj = new JSONObject(menuJsonStr);
						// Menu payloads name their device only in "from", and that key is removed
						// before the rest is passed to menuPost.
						String did = jsonObj.optString("from");
						if (device.getId().equals(did)) {
							jsonObj.remove("from");
							loadJavaScriptFunc("menuPost", jsonObj.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "DEVICE_MENU_STATUS_CHANGE error:" + e.getMessage());
					}
				}
				break;
			case ID.DEVICE_FAULT_CHANGE://故障编码
				String deviceFaultStr = (String) msg.obj;
				Log.i(TAG, "h5 fault=" + deviceFaultStr);
				if(deviceFaultStr != null){
					try {
						// Fault payloads use the same "sid"-then-"from" rule as status changes,
						// and the string goes to the page's fault function unchanged.
						JSONObject object = new JSONObject(deviceFaultStr);
						String did = "";
						if (object.has("sid"))
							did = object.optString("sid");
						else did = object.optString("from");
						if(device.getId().equals(did))
							loadJavaScriptFunc("fault", deviceFaultStr);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "DEVICE_FAULT_CHANGE error:" + e.getMessage());
					}
				}
				break;
			case ID.NETWORK_ERROR: // 设备离线时通知网页
				// The page's offline() runs only when the device is reachable neither over the LAN
				// nor through the cloud.
				if(device != null && !device.isLanOnline() && !device.isOnline()){
					if (webDevice != null) {
						webDevice.loadUrl("javascript:offline()");
					}
				}
				break;
			case ID.MSG_NEW_DEVICE:
				onNewDeviceMsg(msg);
				break;
			case ID.GET_DEVICE_VERSION_SUCCESS:
				// The version request made in processLogic ends here by closing whatever dialog is
				// open.
				closeDialog();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Wraps the call in a typeof check so that a page without the function logs to its console
	 * instead of raising a script error.
	 */
	protected void loadJavaScriptFunc(String method, String value){
		// 转义反斜杠和单引号，避免破坏 JS 字符串
		String escaped = value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
		String jsStr = "javascript:if(typeof " + method + " == 'function') { "+ method + "('" + escaped + "') }"
		+ " else { console.log('function: " + method + " not defined') }";
		if (webDevice != null) {
			webDevice.loadUrl(jsStr);
		}
	}
	
    @Override
	protected void loadViewLayout() {
		setContentView(R.layout.show_device);
	}

	@Override
	protected void findViewById() {
		/* 显示设备页面的webview控件初始化 */
		webDevice = (ProgressWebView) findViewById(R.id.web_device);
		loadingView = findViewById(R.id.loading_layout);
	}

   @Override
	protected void processLogic() throws Exception {
	   	// The device lookup runs before initWebView because the page path and the bridge both
	   	// depend on it.
	   	Intent activityIntent = getIntent();
		String deviceId = activityIntent.getStringExtra("deviceId");
		device = DeviceManager.instance().getDevice(deviceId);
		if (device != null) {
			//只有在线或者局域网在线时请求设备状态;设备状态为空或者查询设备状态超时时才查询
			if ((device.isOnline() || device.isLanOnline()) && (device.getStatus() == null || device.isQueryFailed()))
				MachtalkSDK.getMessageManager().queryDeviceStatus(device.getId());
			// The version is fetched only when none is cached; the reply arrives as
			// GET_DEVICE_VERSION_SUCCESS.
			if (VersionManager.instance().getVersion(device.getId()) == null)
				HttpRequestAdapter.getDeviceVersion(device.getId());
		}
		// The page stays hidden behind the loading view until onPageFinished sees index.html.
		webDevice.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		initWebView(deviceId);
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void initWebView(String deviceId) {
		ProgressBar progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
		progressbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		progressbar.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.progress));
		progressbar.requestLayout();
		webDevice.setProgressView(progressbar);
		webDevice.setWebViewClient(new WebViewClient() {

			// Only the device's own files load here; other pages open in the browser, away from
			// the bridge.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Local file URLs stay in this WebView; anything else is handed to an ACTION_VIEW
				// intent, and returning true cancels the load here.
				if (url.startsWith("file://")) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Each finished page under either local root gets the current online status, but
				// only index.html swaps the loading view for the WebView.
				if (device != null && (url.startsWith("file:///mnt/sdcard/garrevan/cloudWindow") || url.startsWith("file:///android_asset/"))) {
					WebViewUtil.setOnlineStatus(device, webDevice);
					if(url.endsWith("index.html")) {
						loadingView.setVisibility(View.GONE);
						webDevice.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// 设置Web视图
		WebSettings settings = webDevice.getSettings();
		settings.setAppCacheEnabled(true); // 支持缓存
		settings.setBlockNetworkImage(false); // 是否屏蔽图片
		settings.setBuiltInZoomControls(false); // 关闭webview自带的缩放控件
		settings.setSupportZoom(true); // 支持缩放 
		//Run JavaScript 
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
		settings.setTextZoom(100);//防止系统字体大小影响web app 显示
		// Remote inspection of the WebView is allowed only when the app is built debuggable, and
		// only on KitKat and later, where the call exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ProgressWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

        // Consuming the long press keeps the WebView from starting its default text selection.
        webDevice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        }); 
        
		// Exposes DeviceNative to the page as window.cloud; it is added before loadUrl so that the
		// first page load can already call it.
		webDevice.addJavascriptInterface(new DeviceNative(deviceId, this), "cloud");
		// Load Web File
		if (device == null)
			return;
		// Virtual devices load from assets/<folder>/index.html; others load from the external
		// cloudWindow/<folder>/index.html tree.
		if (device.isVirtual()) //显示assets中的文件
			webDevice.loadUrl("file:///android_asset/" + device.getFolderName() + "/index.html");
		else webDevice.loadUrl("file:///mnt/sdcard/garrevan/cloudWindow/" + device.getFolderName() + "/index.html");
	}

	private void setShareContent(ShareManager shareManager) {
		if (device != null) {
			String typeName = ProductCatalog.instance().getTypeByCode(device.getModelId());
			String deviceName = device.getName();
			String url = AppConfig.APP_DOWNLOAD_URL;
			String after = getResources().getString(R.string.download);
			String shareContent = getString(R.string.share_content_device,
					deviceName, after, url);
			// For these two type codes the shared link and its label switch from the app download
			// URL to the buy URL.
			if (typeName != null && (typeName.equals("300SCT007P01") || typeName
					.equals("300SCT007P04"))) {
				url = getResources().getString(R.string.buy_url);//购买地址
				after = getResources().getString(R.string.buy);
				shareContent = getString(R.string.share_content_device,
						deviceName, after, url);
			}
			Log.i(TAG, "device share content:" + shareContent);
			shareManager.setShareString(shareContent);
			shareManager.setShareTitle(getString(R.string.share_device_category, deviceName));
			shareManager.setTargetUrl(url);
			shareManager.setShareImg(R.drawable.ic_launcher_rectangular);
		}
	}

	/**
	 * 重命名设备
	 */
	private void edit(Device device) {
		// The rename dialog is used as a NormalDialog with an edit field limited to 40 characters,
		// prefilled with the current name.
		normalDialog = DialogUtil.createDialog(this, 6);
		normalDialog.setTitle(getString(R.string.menu_edit));
		normalDialog.setContent(device.getName());
		((CloudDialog.NormalDialog)normalDialog).setEditMaxLength(40);
		Util.checkEditText(((CloudDialog.NormalDialog)normalDialog).getEdit(), 0);
		normalDialog.show();
		//设置确认按钮点击事件
		normalDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				String deviceName = ((CloudDialog.NormalDialog)normalDialog).getEdit().getText().toString();
				// The condition reduces to "the name exists and differs from the current one":
				// keeping "Lamp" as "Lamp" passes, while choosing another device's existing name
				// is refused.
				if (DeviceUtil.isDeviceNameExist(deviceName)
						&& (!DeviceUtil.isDeviceNameExist(deviceName) || !deviceName.equals(device.getName()))) {
					Util.showToast(R.string.same_name_tip);
					// The dialog stays open on a refused name so the user can correct it.
					normalDialog.setClickPositiveButtonDismiss(false);
				} else {
					HttpRequestAdapter.modDevice(device.getId(), deviceName);
					normalDialog.setClickPositiveButtonDismiss(true);
				}
			}
		});
	}

	/**
	 * 显示删除设备的对话框
	 * @param device
	 */
	private void delete(final Device device) {
		normalDialog = DialogUtil.createDialog(this, 1);
		normalDialog.setTitle(R.string.menu_del);
		normalDialog.setContent(getString(R.string.tip_del, device.getName()));
		normalDialog.show();
		normalDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				// The network is checked again on confirm because it may have dropped while the
				// dialog was open.
				if (!NetworkUtil.isNetworkAvailable(ShowDevice.this)) {
					Util.showToast(R.string.tip_network_unavailable);
				} else {
					HttpRequestAdapter.unbindDevice(device);
				}
			}
		});
	}

	/**
	 * 删除设备需要权限转移
	 * @param device
	 * @param userArray 设备的用户列表
	 */
	private void transferDelete(final Device device, final List<User> userArray) {
		normalDialog = DialogUtil.createDialog(this, 1);
		normalDialog.setTitle(R.string.menu_del);
		normalDialog.setContent(getString(R.string.host_delete_warn));
		normalDialog.show();
		normalDialog.setPositiveButton(R.string.go_tranfer, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				// The arrays hold length - 1 entries, one slot for each user whose host value is
				// 0; with three users and one host, the two non-hosts fill indexes 0 and 1.
				int length = userArray.size();
				final String[] nickNames = new String[length - 1];
				final String[] userNames = new String[length - 1];
				int i = 0;
				for (User user : userArray) {
					if (user.getHost() == 0) {
						nickNames[i] = user.getNickname();
						userNames[i] = user.getUid();
						i++;
					}
				}
				// nickNames fills the list and userNames keeps the same order, so a clicked
				// position selects the matching uid.
				dialog = DialogUtil.createDialog(ShowDevice.this, 3);
				dialog.setTitle(R.string.title_transfer_host_to);
				dialog.setListviewAdapter(nickNames);
				dialog.show();
				dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						dialog.dismiss();
						dialog = DialogUtil.createDialog(ShowDevice.this, 1);
						dialog.setContent(getString(R.string.tip_tranfer_warn,
								nickNames[position]));
						dialog.hideTitle();
						dialog.show();
						dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
							@Override
							public void perform() {
								if (!NetworkUtil.isNetworkAvailable(ShowDevice.this)) {
									Util.showToast(R.string.tip_network_unavailable);
								} else {
									// A host unbind that passes the chosen user's uid as the new
									// host.
									HttpRequestAdapter.unbindDevice(device.getId(),
											EnumData.UnbindType.HOST_UNBIND, userNames[position]);
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 设置完wifi信息,跳转
	 */
	public void updateWifi(Device device){
		// Opens the add-device guide in rebind mode for this device's id and model, so the device
		// can be given new Wi-Fi settings.
		Intent intent = Actions.getIntent("app_add_guide");
		intent.putExtra("bindDevice", "rebind");
		intent.putExtra("deviceId", device.getId());
		intent.putExtra("device_model", device.getModelId());
		intent.putExtra("oper_type", 3);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as ViewGlobal.currentPage and resumes the WebView, which onPause
		// paused.
		ViewGlobal.currentPage = this;
		WebViewUtil.resumeBrowser(webDevice);

	}

	@Override
	public void exit() {
		// The dialog is closed before finish so that it does not outlive the activity.
		closeDialog();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's own history and leaves the screen only when there
		// is none.
		if (webDevice != null && webDevice.canGoBack()){
			webDevice.goBack();
		} else {
			exit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webDevice != null) {
			webDevice.clearCache(true);
			webDevice.clearHistory();
			// The WebView is detached from its parent and emptied before destroy() is called.
			ViewGroup parent = (ViewGroup) webDevice.getParent();
			if (parent != null)
				parent.removeView(webDevice);
			webDevice.removeAllViews();
			webDevice.destroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		WebViewUtil.pauseBrowser(webDevice);
	}

	@Override
	protected void initImmersionBar() {
		// Sets a half-transparent status bar, with the layout fitted to the system windows.
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.fitsSystemWindows(true)
				.statusBarColor(R.color.half_transparent).init();
	}

	private void onNewDeviceMsg(Message msg) {
		// obj is a message id; the stored message is looked up, and for this device the page's
		// updateUnreadMsgCount receives the current user's unread "typeDevice" count as a string.
		if(msg.obj instanceof String){
			String msgId = (String)msg.obj;
			Msg deviceMsg = DataUtil.getMsgWithId(msgId);
			if(deviceMsg!=null && device.getId().equals(deviceMsg.getDeviceId())) {
				loadJavaScriptFunc("updateUnreadMsgCount", String.valueOf(DBUtil.instance().getUnReadMsgCount(deviceMsg.getDeviceId(), "typeDevice", Global.user.getUid())));
			}
		}
	}
}
