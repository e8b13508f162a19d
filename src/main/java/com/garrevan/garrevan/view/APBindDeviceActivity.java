/*
 * Guides the user through adding a device over its own Wi-Fi access point: the user confirms the
 * home Wi-Fi name and password, then the page scans for a device SSID that matches the model,
 * hands the credentials to AddDeviceHelper.startAP, and binds the reported device over HTTP.
 * Tapping the next-step button runs checkPermission, which, once location access is settled,
 * starts the Wi-Fi scan, a one-second progress ticker and a location fix. Scan results arrive in
 * wifiChangeReceiver, and configListener posts ID messages that handleMsg routes to
 * onReceiveDeviceMsg, onCheckDeviceExist or onReceiveConfigMsg. The flags isDeviceAdding,
 * isFindingDevice, needBindDevice and needDelayFinish carry the attempt's state between these
 * callbacks, and resetViewWhenAddError clears them on any failure.
 */
package com.garrevan.garrevan.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.garrevan.base.CloudWindowApp;
import com.garrevan.base.LocationService;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.util.AddDeviceMessage;
import com.garrevan.util.ConfigListener;
import com.garrevan.util.ConfigListener.ApConfigCodeMessage;
import com.garrevan.view.custom.TextProgressBar;
import com.garrevan.garrevan.adapter.Adapter;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.AddDeviceHelper;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.util.TYPE;

import java.util.List;

import org.json.JSONObject;

public class APBindDeviceActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = APBindDeviceActivity.class.getSimpleName();

	private View back;
	private EditText wifiNameEdit;
	private EditText wifiPwdEdit;
	private ImageView hidePwdImg;

	private View hidePwdImgContainer;

	private Button nextStepBtn;

	private TextProgressBar addProgress;
	private View configProgressLayout;
	private TextView btnFailReason;
	
	/**
	 * True means the password is masked; the eye icon flips it and hidePwd applies it.
	 */
	private boolean isHide = false;

	/**
	 * Holds the "bindDevice" extra; "bind", "rebind" and "reset" pick the branch in
	 * onCheckDeviceExist.
	 */
	private String bindType;
	private String deviceId;
	private String scanCode;
	private String model;

	/**
	 * The device report accepted by onReceiveDeviceMsg; toBindDevice and the reset dialog read its
	 * did, key and random, and it stays null until a report passes the model check.
	 */
	private AddDeviceMessage mAddMsg;

	/**
	 * Set by RESTORE_WIFI_SUCCESS so that the next LOGIN_SUCCESS starts the bind.
	 */
	private boolean needBindDevice = false;
	/**
	 * Gates the progress ticker and back navigation, and decides whether the permission and GPS
	 * paths start the ticker and location fix.
	 */
	private boolean isDeviceAdding = false;
	/**
	 * Scan results are searched for the device SSID only while this is true; it is cleared as soon
	 * as the SSID is found, which ends the rescan loop.
	 */
	private boolean isFindingDevice = false;
	private int updateCount = 0;
	/**
	 * Read from "oper_type" (default 2); values 3 and 4 change the toast shown when leaving is
	 * blocked.
	 */
	protected int operType;

	protected AddDeviceHelper addDeviceHelper = null;

	/**
	 * True while a factory reset started from the bind-limit dialog is pending; it changes how
	 * RESET_DEVICE_SUCCESS and a null error are reported.
	 */
	private boolean isReset = false;
	/**
	 * Set on bind success; GET_DEVICE_LIST_OK finishes the page only when this is set.
	 */
	private boolean needDelayFinish = false;
	/**
	 * Set by AUTO_CHANGE_WIFI so the next Wi-Fi CONNECTED broadcast does not overwrite the SSID
	 * field.
	 */
	private boolean autoChangingWifi = false;
	private Handler mUpdateHandler = new Handler();
	/**
	 * The task reposts itself before it checks the limit, so after a timeout one more run is
	 * queued, but resetViewWhenAddError has cleared isDeviceAdding and that run does nothing,
	 * which ends the chain.
	 */
	private Runnable updateProgressTask = new Runnable() {
		@Override
		public void run() {
			try {
				if (isDeviceAdding) {
					updateCount++;
					mUpdateHandler.postDelayed(this, 1000);
					// Progress is counted in milliseconds against a maximum of ADD_DEVICE_TIMEOUT,
					// so tick 90 shows 90000 of 180000, half full.
					addProgress.setProgress(updateCount * 1000);
					// 180000 / 1000 = 180 ticks, so the attempt fails after about three minutes.
					if (updateCount >= ADD_DEVICE_TIMEOUT / 1000) {
						resetViewWhenAddError(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private static final int ADD_DEVICE_TIMEOUT = 180000;
	/**
	 * Fallback finish, posted 10 s after a device list arrives while the new device is not yet
	 * online.
	 */
	private Runnable finishRunnable = new Runnable() {
		public void run() {
			finishAdd();
		}
	};

	private void finishAdd() {
		// Dropping the pending fallback keeps a DEVICE_ONLINE finish and the delayed one from both
		// running.
		mUpdateHandler.removeCallbacks(finishRunnable);
		addProgress.setProgress(ADD_DEVICE_TIMEOUT);
		addProgress.setText(getString(R.string.add_ok));
		finish();
		// With deviceId null, later GET_DEVICE_LIST_OK messages skip the finish logic.
		deviceId = null;
	}

	@Override
	protected void handleMsg(Message msg) {
		Log.i(TAG, " handleMsg :" + msg.what);
		switch (msg.what) {
			// Bind failure or timeout closes the progress dialog and restores the form for another
			// try.
			case ID.MSG_DEVICE_BIND_FAILED:
			case ID.MSG_DEVICE_BIND_TIMEOUT:
				closeDialog();
				resetViewWhenAddError(null);
				break;
			case ID.RESET_DEVICE_FAIL:
				resetViewWhenAddError(null);
				break;

			case ID.MSG_DEVICE_BIND_SUCCESS:
				// Success alone does not close the page; it waits for the device list or an online
				// event.
				APBindDeviceActivity.this.needDelayFinish = true;
				break;
			case ID.MSG_CHECK_ADD_OK:
				onReceiveDeviceMsg((AddDeviceMessage) msg.obj);
				break;
			case ID.MSG_CHECK_DEVICE_EXIST:
				onCheckDeviceExist((AddDeviceMessage) msg.obj);
				break;
			case ID.MSG_DEVICE_AP_CONFIG:
				onReceiveConfigMsg((ApConfigCodeMessage) msg.obj);
				break;
			case ID.LOGIN_SUCCESS:
				if (needBindDevice) {
					toBindDevice();
				}
				break;
			case ID.GET_DEVICE_LIST_OK:
				if (deviceId != null) {
					if (needDelayFinish) {
						// Clearing this stops the progress ticker and lets the user leave even
						// while waiting out the 10 s fallback.
						isDeviceAdding = false;
						Device d = DeviceManager.instance().getDevice(deviceId);
						if (d != null && d.isOnline()) {// 表示设备在线，结束添加页面
							finishAdd();
						} else {
							mUpdateHandler.postDelayed(finishRunnable, 10 * 1000);
						}
					}
				}
				break;
			case ID.RESET_DEVICE_SUCCESS:// 恢复出厂成功，结束当前页面
				// A reset started from the bind-limit dialog keeps the page open so the user can
				// retry; any other reset success closes it.
				if(isReset){
					Util.showToast(R.string.reset_success);
					isReset = false;
					closeDialog();
				}else{
					finish();
				}
				break;
			case ID.DEVICE_ONLINE:
				// Finishes as soon as the bound device reports online, with no check of
				// needDelayFinish.
				Device deviceONLN = DeviceManager.instance().getDevice(deviceId);
				if (deviceONLN != null && deviceONLN.isOnline()) {
					finishAdd();
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_ap_bind_device);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		back = findViewById(R.id.back_img);
		wifiNameEdit = (EditText) findViewById(R.id.bind_wifi_name);
		wifiPwdEdit = (EditText) findViewById(R.id.bind_wifi_password);
		nextStepBtn = (Button) findViewById(R.id.bind_step2_btn);

		configProgressLayout = findViewById(R.id.config_progress_layout);
		addProgress = (TextProgressBar) findViewById(R.id.add_device_progress);
		btnFailReason = (TextView) findViewById(R.id.btn_fail_reason);
		hidePwdImg = (ImageView) findViewById(R.id.bind_device_hide_pwd);

		hidePwdImgContainer = findViewById(R.id.hide_pwd_container);
	}

	@Override
	protected void setListener() {
		hidePwdImgContainer.setOnClickListener(this);
		back.setOnClickListener(this);
		nextStepBtn.setOnClickListener(this);
		wifiNameEdit.setOnClickListener(this);
		addProgress.setOnClickListener(this);
		btnFailReason.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		addDeviceHelper = new AddDeviceHelper(this);
		Intent intent = getIntent();
		operType = intent.getIntExtra("oper_type", 2);
		bindType = intent.getStringExtra("bindDevice");
		model = intent.getStringExtra("device_model");
		Log.i(TAG, "BindType:" + bindType);

		// For a QR-code bind, scanCode falls back to the model when no code was passed;
		// onReceiveDeviceMsg needs it for getRealCode.
		if (bindType != null && bindType.equals("bind")) { // user scan QR code
			scanCode = intent.getStringExtra("deviceCode");
			if (null == scanCode) {
				scanCode = model;
			}
			Log.i(TAG, "Scan code:" + scanCode);
		} else if (bindType != null && bindType.equals("rebind")) {
			// 修改Wifi
		}

		// Called before the permission check; if the SSID cannot be read yet, the field stays
		// editable, and a later permission grant calls startWifi again.
		startWifi();
		hidePwd(isHide);

		addProgress.setMax(ADD_DEVICE_TIMEOUT);
		titleView.setText(R.string.add_device);

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Listens for scan results, which drive the device search, and for connectivity changes,
		// which keep the SSID field current.
		registerReceiver(wifiChangeReceiver, filter);

		// Assigned before checkPermission because the grant and GPS paths use locService once an
		// attempt is running.
		locService = ((CloudWindowApp) getApplication()).locationService;

		//两步都区分Android6.0和以下的权限获取
		checkPermission();
	}

	@SuppressLint("NewApi")
	private void startWifi() {
		String ssid = addDeviceHelper.getWifiUtil().getCurrentSSID();
		Log.i(TAG, "RouteWifiSSID :" + ssid);
		// 已连接Wifi时填入名称并禁止编辑
		if (ssid != null) {
			wifiNameEdit.setText(ssid);
			wifiNameEdit.setFocusable(false);
			wifiNameEdit.setBackground(null);
		} else {
			wifiNameEdit.setFocusable(true);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.back_img) {
			onBackClick();
		} else if (vId == R.id.hide_pwd_container) {
			if (isHide) {
				isHide = false;
				hidePwd(isHide);
			} else {
				isHide = true;
				hidePwd(isHide);
			}
		} else if (vId == R.id.bind_step2_btn) {
			// The attempt starts only when the network is available, Wi-Fi is connected and the
			// server connection is up; each failed check shows its own toast.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(R.string.tip_network_unavailable);
			} else if (!NetworkUtil.isWifiConnected(this)) {
				Util.showToast(R.string.tip_route_wifi_not_open);
			} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
				Util.showToast(R.string.tip_server_unconnect);
			} else {
				String ssid = wifiNameEdit.getText().toString();
				String password = wifiPwdEdit.getText().toString();
				// An empty SSID is rejected, while an empty password is allowed and sent as empty.
				if (TextUtils.isEmpty(ssid)) {
					wifiNameEdit.requestFocus();
					Util.showToast(context, R.string.tip_wifi_SSID_null);
				} else {
					wifiPwdEdit.setFocusable(false);
					// A non-empty password is masked while the attempt runs.
					if (!TextUtils.isEmpty(password)) {
						wifiPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					wifiPwdEdit.setCursorVisible(false);
					if (imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}

					btnFailReason.setVisibility(View.INVISIBLE);

					configProgressLayout.setVisibility(View.VISIBLE);
					nextStepBtn.setVisibility(View.GONE);
					isDeviceAdding = true;
					needBindDevice = false;
					needDelayFinish = false;
					// Removing any queued tick before restarting keeps a single ticker chain, so
					// progress advances once per second.
					mUpdateHandler.removeCallbacks(updateProgressTask);
					updateCount = 0;
					addProgress.setProgress(0);
					// Makes the next scan-result broadcast search for the device SSID.
					isFindingDevice = true;

					// Starts the scan, ticker and location fix through the same permission path
					// used at startup.
					checkPermission();
				}
			}
		} else if (vId == R.id.add_device_progress) {
			nextStepBtn.setVisibility(View.VISIBLE);
			configProgressLayout.setVisibility(View.GONE);
			wifiPwdEdit.setFocusable(true);
			wifiPwdEdit.setFocusableInTouchMode(true);
			wifiPwdEdit.setCursorVisible(true);

			wifiPwdEdit.requestFocus();
			isDeviceAdding = false;
			isFindingDevice = false;
			if (addDeviceHelper != null) {
				addDeviceHelper.cancle(model);
			}
			updateCount = 0;
			wifiPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else if (vId == R.id.btn_fail_reason) {
			// Passes the current bind context on to the failure-reason page with oper_type fixed
			// at 2.
			Intent i = new Intent(this, AddFailReasonActivity.class);
			i.putExtra("bindDevice", bindType);
			i.putExtra("deviceCode", scanCode);
			i.putExtra("device_model", model);
			i.putExtra("device_model_name", getIntent().getStringExtra("device_model_name"));
			i.putExtra("oper_type", 2);
			startActivity(i);

		}
	}

	// android 6.0权限控制
	// Android6.0以上需要获取位置权限用于搜索获取Wifi
	private void checkPermission() {
		// There are three paths. Without coarse location, permission is requested and the flow
		// continues in onRequestPermissionsResult. On API 23 and above, GPS is checked first.
		// Below that, scanning starts at once. The ticker and location fix start only while an
		// attempt is running.
		if (!PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			PermissionUtil.requestAccessCoarseLocationPermission(this);
		} else if (Build.VERSION.SDK_INT >= 23){
			requestLocationService();
		} else {
			addDeviceHelper.startWiFiScan();
			if (isDeviceAdding) {
				mUpdateHandler.postDelayed(updateProgressTask, 1000);
				addDeviceHelper.startWiFiScan();
				locService.registerListener(locationListener);
				locService.start();
			}
		}
	}

	/**
	 * Ends an attempt and restores the form; msg picks the feedback: a String is shown as a toast,
	 * a JSONObject with code 20069 opens the bind-limit reset dialog, any other JSON code shows
	 * nothing, and null shows a reset or generic failure toast.
	 */
	private void resetViewWhenAddError(Object msg) {
		isDeviceAdding = false;
		isFindingDevice = false;
		updateCount = 0;
		nextStepBtn.setVisibility(View.VISIBLE);
		nextStepBtn.setText(R.string.again);
		wifiPwdEdit.setFocusable(true);
		wifiPwdEdit.setFocusableInTouchMode(true);
		wifiPwdEdit.setCursorVisible(true);
		btnFailReason.setText(getResources().getString(R.string.txt_fail_reason));
		btnFailReason.setVisibility(View.VISIBLE);
		if (msg instanceof String) {
			Util.showToast((String) msg);
		} else if (msg instanceof JSONObject) {
			JSONObject json = (JSONObject) msg;
			int code = json.optInt("code", -1);
			if (20069 == code) {
				final CloudDialog dialog = DialogUtil.createDialog(this, 1);
				dialog.setTitle(getString(R.string.notify_reset_wifi_change_title));
				int limit = 0;
				// A missing or non-numeric bindLimit throws inside the try, so the dialog shows a
				// limit of 0.
				try {
					String limitStr = json.optString("bindLimit");
					limit = Integer.valueOf(limitStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.setContent(getString(R.string.tip_add_max_count, limit));
				((CloudDialog.NormalDialog) dialog).setGravityCenter();
				// The dialog stays open when a check fails and closes only after the reset request
				// is sent.
				dialog.setClickPositiveButtonDismiss(false);
				dialog.setPositiveButton(getString(R.string.reset), new CloudDialog.DialogCallback() {
					public void perform() {
						if (!NetworkUtil.isNetworkAvailable(APBindDeviceActivity.this)) {
							Util.showToast(R.string.tip_network_unavailable);
						} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
							Util.showToast(R.string.reset_fail);
						} else {
							// Marks the reset so that RESET_DEVICE_SUCCESS or the next null error
							// reports the reset result instead of closing the page.
							isReset = true;
							HttpRequestAdapter.resetDevice(mAddMsg.getDid(), mAddMsg.getKey(), mAddMsg.getRandom());
							showDialog(getString(R.string.reset_loading), 60, false);
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		} else {
			if (isReset) {
				Util.showToast(R.string.reset_fail);
				isReset = false;
				closeDialog();
			} else {
				Util.showToast(R.string.tip_add_device_fail);
			}
		}
		configProgressLayout.setVisibility(View.GONE);
		wifiPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// Cancels the helper so no further configuration runs after the failure.
		if (addDeviceHelper != null) {
			addDeviceHelper.cancle(model);
		}
	}

	private void hidePwd(boolean flag) {
		if (flag) {
			wifiPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			hidePwdImg.setImageResource(R.drawable.pwd_off);
		} else {
			wifiPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			hidePwdImg.setImageResource(R.drawable.pwd_on);
		}
		// Moves the cursor back to the end of the text after the input type change.
		wifiPwdEdit.setSelection(wifiPwdEdit.getText().length());
	}


	private BroadcastReceiver wifiChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
				// Searches for an SSID matching the model first and falls back to "yhsqgg"; with
				// no match, another scan is started, so searching repeats until the device
				// appears, the attempt ends or the timer expires.
				if (isFindingDevice) {
					addDeviceHelper.updateWifiList();
					Log.d(TAG, "onReceive scan result: " + addDeviceHelper.getWifiUtil().getmWifiSSIDList());
					String deviceSSID = findSSIDByModel(model);
					if (deviceSSID == null) {
						deviceSSID = findSSIDByModel("yhsqgg");
					}
					if (deviceSSID == null) {
						addDeviceHelper.startWiFiScan();
					} else {
						// Clearing the flag first stops later scan results from starting a second
						// configuration.
						isFindingDevice = false;
						addDeviceHelper.startAP(model, 1, Util.getText(wifiNameEdit), Util.getText(wifiPwdEdit), deviceSSID, configListener);
					}
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				// On a Wi-Fi connection, the field follows the phone's network unless the SSID
				// contains the model or "yhsqgg", or the switch was automatic; the automatic flag
				// covers one CONNECTED event.
				if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
					String ssid = addDeviceHelper.getWifiUtil().getCurrentSSID();
					Log.d(TAG, "onReceive State.CONNECTED current wifi: " + ssid);
					if (null != ssid && !autoChangingWifi && !ssid.contains(model) && !ssid.contains("yhsqgg")) {
						wifiNameEdit.setText(ssid);
					}
					autoChangingWifi = false;
				}
			}
		}
	};
	//根据位置服务启动情况，来决定是否扫描Wifi。当定位被关闭(Android6.0以上)，提示用户打开。
	private void requestLocationService() {
		// If location services are off, a non-cancelable dialog offers Cancel, which closes the
		// page, or Settings, which continues in onActivityResult.
		if(isLocationServiceOpen(this)) {
			addDeviceHelper.startWiFiScan();
			if (isDeviceAdding) {
				mUpdateHandler.postDelayed(updateProgressTask, 1000);
				addDeviceHelper.startWiFiScan();
				locService.registerListener(locationListener);
				locService.start();
			}
		} else {
			//提示用户从设置中打开位置服务
			new AlertDialog.Builder(this)
					.setTitle(R.string.notify_title)
					.setMessage(R.string.need_open_gps_notify).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Util.showToast(Global.context.getApplicationContext(),R.string.tip_location_permission_not_allowed);
							APBindDeviceActivity.this.finish();
						}
					}).setPositiveButton(R.string.setting,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							/**
							 * 跳转GPS设置界面
							 */
							startActivityLocationSetting(context);
						}
					}).setCancelable(false).show();
		}
	}

	/**
	 * 判断GPS是否开启，Android6.0以下直接认为是开启的
	 */
	private boolean isLocationServiceOpen(Context context) {
		// Below API 23 location is treated as open; above it, only the GPS provider counts, so
		// network-only location reads as off.
		if(Build.VERSION.SDK_INT < 23) {
			return true;
		}
		LocationManager locationManager =
				(LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		boolean gps = false;
		if (locationManager != null) {
			gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}

		if (gps) {
			return true;
		}
		return false;
	}

	/**
	 * 跳转GPS设置界面
	 */
	private void startActivityLocationSetting(Context context) {
		// The cast requires the passed context to be an Activity, and the result comes back to
		// onActivityResult under REQUEST_CODE_OPEN_GPS.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		((Activity)context).startActivityForResult(intent, REQUEST_CODE_OPEN_GPS); // 设置完成后返回到原来的界面

	}

	public static final int REQUEST_CODE_OPEN_GPS = 100;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Request code 4 is treated as the coarse-location result. A grant refills the SSID
			// and starts scanning, a denial with a rationale available asks again, and a permanent
			// denial or empty results closes the page.
			case 4:
				if (grantResults.length > 0) {

					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						startWifi();
						addDeviceHelper.startWiFiScan();
						if (isDeviceAdding) {
							mUpdateHandler.postDelayed(updateProgressTask, 1000);
							addDeviceHelper.startWiFiScan();
							locService.registerListener(locationListener);
							locService.start();
						}
					} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
							checkPermission();
						} else {
							Util.showToast(Global.context.getApplicationContext(),
									R.string.tip_location_permission_not_allowed);
							this.finish();
						}
					}
				} else {
					Util.showToast(Global.context.getApplicationContext(),
							R.string.tip_location_permission_not_allowed);
					this.finish();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from location settings rechecks GPS; if it is still off, the page closes
		// because scanning cannot go on.
		if(REQUEST_CODE_OPEN_GPS == requestCode) {
			// 从设置界面返回后直接判断GPS状态
			if (isLocationServiceOpen(this)) {
				addDeviceHelper.startWiFiScan();
				if (isDeviceAdding) {
					mUpdateHandler.postDelayed(updateProgressTask, 1000);
					addDeviceHelper.startWiFiScan();
					locService.registerListener(locationListener);
					locService.start();
				}
			}else {
				Util.showToast(Global.context.getApplicationContext(),
						R.string.tip_location_permission_not_allowed);
				this.finish();
			}
		}
	}

	/*
		从扫描到的SSID中，查找"_"后第二段与型号相同的SSID
	 */
	private String findSSIDByModel(String model) {
		// Returns the first scanned SSID whose second "_" segment equals the model, ignoring case;
		// for example "ap_X1_77" splits into ["ap","X1","77"] and matches model "x1". An SSID with
		// no "_" yields one segment and is skipped, and an empty or null model returns null.
		String tempSSID = null;
		if (TextUtils.isEmpty(model)) {
			return tempSSID;
		}

		List<String> list = addDeviceHelper.getWifiUtil().getmWifiSSIDList();
		if (list != null) {
			for (String ssid : list) {
				String[] ss = ssid.split("_");
				if (ss.length > 1 && ss[1].equalsIgnoreCase(model)) {
					tempSSID = ssid;
					break;
				}
			}
		}
		return tempSSID;
	}

	private ConfigListener configListener = new ConfigListener() {
		@Override
		public void onSuccess(AddDeviceMessage addMsg) {
			String did = addMsg.getDid();
			Log.d(TAG, "configListener onSuccess did : " + did);
			Device device = DeviceManager.instance().getDevice(did);
			if (device == null) {
				BaseHandler.sendMsg(ID.MSG_CHECK_ADD_OK, addMsg);
			} else {
				BaseHandler.sendMsg(ID.MSG_CHECK_DEVICE_EXIST, addMsg);
			}
		}

		@Override
		public void onFail() {
		}

		@Override
		public void onApConfig(ApConfigCodeMessage apConfigCode) {
			BaseHandler.sendMsg(ID.MSG_DEVICE_AP_CONFIG, apConfigCode);
		}
	};

	/**
	 * Does nothing until a device report has been accepted. Otherwise it stops the ticker, sets
	 * the bar to 174000 of 180000, and sends the bind with the latitude and longitude stored in
	 * Global by locationListener.
	 */
	private void toBindDevice() {
		if (mAddMsg != null) {
			needBindDevice = false;
			mUpdateHandler.removeCallbacks(updateProgressTask);
			updateCount = 0;
			addProgress.setProgress(ADD_DEVICE_TIMEOUT - 6000);
			HttpRequestAdapter.bindDevice(mAddMsg.getDid(), mAddMsg.getModel(), mAddMsg.getKey(), mAddMsg.getRandom(),
					null, Global.latitude, Global.longitude);
		}
	}

	private void onReceiveDeviceMsg(AddDeviceMessage addMsg) {
		if (addMsg.getDid() != null) {
			if (null == scanCode) {
				scanCode = model;
			}
			// The reported model must pass checkScanCode, and getRealCode must reconcile it with
			// the scanned code; a null result means the QR code and the device do not match.
			if (AddDeviceHelper.checkScanCode(addMsg.getModel())) {
				String realCode = AddDeviceHelper.getRealCode(scanCode, addMsg.getModel());
				if (realCode != null) {
					deviceId = addMsg.getDid();
					mAddMsg = addMsg;
					mAddMsg.setModel(realCode);
					// With the server disconnected, the bind waits for LOGIN_SUCCESS, which calls
					// toBindDevice when needBindDevice is set.
					if (MachtalkSDK.getMessageManager().isServerConnected()) {
						toBindDevice();
					}
				} else {
					resetViewWhenAddError(null);
					Util.showToast(context, R.string.tip_device_type_not_matching);
					Log.d(TAG, "扫码信息与设备信息不匹配");
					// 扫码信息与设备信息不匹配
				}
			} else {
				resetViewWhenAddError(null);
			}
		} else {
			resetViewWhenAddError(null);
		}
		// The helper is cancelled on every outcome because the device has already reported.
		if (addDeviceHelper != null) {
			addDeviceHelper.cancle(model);
		}
	}

	protected void onCheckDeviceExist(AddDeviceMessage addMsg) {
		// For a plain bind, an already-known device is an error; for rebind, it means the Wi-Fi
		// change succeeded; for reset, a reset is sent only when the reported did equals deviceId.
		if("bind".equals(bindType)){//设备已被绑定
			resetViewWhenAddError(getString(R.string.tip_user_device_binded));
		}else if("rebind".equals(bindType)){//修改WiFi
			BaseHandler.sendMsg(ID.MSG_DEVICE_WIFI_UPDATE);
			Util.showToast(R.string.tip_update_wifi_success);
		}else if("reset".equals(bindType)){//恢复出厂设置
			if (addMsg.getDid() != null && addMsg.getDid().equals(deviceId)) {
				HttpRequestAdapter.resetDevice(addMsg.getDid(), addMsg.getKey(), addMsg.getRandom());
			}
		}
		if (null != addMsg && null != addDeviceHelper) {
			addDeviceHelper.cancle(model, addMsg.getDid());
		}
		// Every mode except reset closes the page here; reset waits for RESET_DEVICE_SUCCESS.
		if (!"reset".equals(bindType)) {
			finish();
		}
	}

	private void onReceiveConfigMsg(ApConfigCodeMessage message) {
		if (message == ApConfigCodeMessage.PARAM_ERROR) {
			resetViewWhenAddError(null);
		} else if (message == ApConfigCodeMessage.ROUTE_WIFI_NOT_OPEN) {
			resetViewWhenAddError(null);
		} else if (message == ApConfigCodeMessage.CONNECT_DEVICE_WIFI_FAILED) {
			// A failed connection to the device's access point restarts the search instead of
			// failing the attempt.
			isFindingDevice = true;
			addDeviceHelper.startWiFiScan();
		} else if (message == ApConfigCodeMessage.DEVICE_WIFI_CONFIG_MODEL_NOT_MATCH) {
			resetViewWhenAddError(this.getString(R.string.tip_device_type_not_matching));
		} else if (message == ApConfigCodeMessage.RESTORE_WIFI_SUCCESS) {
			// Once the phone is back on the home Wi-Fi, a background login runs after 2 s, and its
			// LOGIN_SUCCESS triggers the bind.
			needBindDevice = true;
			mUpdateHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Adapter.login(APBindDeviceActivity.this, TYPE.LOGIN_FROM_BACK, UserManager.user);
				}
			}, 2000);
		} else if (message == ApConfigCodeMessage.RESTORE_WIFI_FAIL) {
			resetViewWhenAddError(null);
		} else if (message == ApConfigCodeMessage.AUTO_CHANGE_WIFI) {
			autoChangingWifi = true;
		}
	}

	protected LocationService locService;

	private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Only location type 161 stops the service; a result with coordinates equal to
				// Double.MIN_VALUE is logged as an error instead of being stored, and other types
				// leave the service running.
				if(location.getLocType() == 161){//网络定位结果
					if(location != null && location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE){
						//记录设备添加时的位置信息
						Global.longitude = String.valueOf(location.getLongitude());
						Global.latitude = String.valueOf(location.getLatitude());
						Log.i(TAG, "设备添加时所在位置：lon=" + Global.longitude + " lat=" + Global.latitude);
					}else{
						Log.i(TAG, "设备添加时所在位置:error");
					}
					locService.stop();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every queued runnable, including the ticker, the delayed finish and the delayed
		// login.
		mUpdateHandler.removeCallbacksAndMessages(null);
		if (wifiChangeReceiver != null) {
			try {
				// An IllegalArgumentException from a receiver that is no longer registered is only
				// logged, and the field is then set to null so no second unregister is attempted.
				unregisterReceiver(wifiChangeReceiver);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, e.getMessage());
			}
			wifiChangeReceiver = null;
		}
		if(locService != null){
			locService.unregisterListener(locationListener);
			locService.stop();
		}
		if (addDeviceHelper != null) {
			addDeviceHelper.cancle(model);
		}
	}


	@Override
	public void onBackPressed() {
		// Leaving is blocked while an attempt runs; the toast names an update (3), a reset (4) or
		// an add (any other value).
		if(isDeviceAdding){
			if(operType == 3){
				Util.showToast(R.string.tip_device_updateing);
			}else if(operType == 4){
				Util.showToast(R.string.tip_device_resetting);
			}else{
				Util.showToast(R.string.tip_device_adding);
			}
		}else{
			super.onBackPressed();
		}
	}

	private void onBackClick() {
		// Uses the same blocking rule as onBackPressed but calls finish directly.
		if(isDeviceAdding){
			if(operType == 3){
				Util.showToast(R.string.tip_device_updateing);
			}else if(operType == 4){
				Util.showToast(R.string.tip_device_resetting);
			}else{
				Util.showToast(R.string.tip_device_adding);
			}
		}else{
			finish();
		}
	}

}
