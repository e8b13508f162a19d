/*
 * Runs the Wi-Fi step of pairing a device: it reads the phone's current SSID, takes a password and
 * hands both to AddDeviceHelper.smartStart, which reports back through configListener. Success is
 * re-posted as handler IDs that handleMsg routes either to a bind HTTP request or to the
 * already-bound case, and later device-list and online messages call finishAdd. Errors, timeouts
 * and cancels all go through resetViewWhenAddError. The flag isDeviceAdding ties the progress
 * ticker, the back-key guard and error handling together. processLogic must run before clicks,
 * because it sets operType, bindType and scanCode and creates the helper.
 */
package com.garrevan.garrevan.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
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
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WifiUtil;
import com.garrevan.baseapp.R;
import com.garrevan.util.AddDeviceMessage;
import com.garrevan.util.ConfigListener;
import com.garrevan.view.custom.TextProgressBar;
import com.garrevan.view.util.ViewUtil;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.AddDeviceHelper;
import com.ixritec.machtalk.MachtalkSDK;

/**
 * 二、输入wifi:智能连接设备
 *
 */
public class SmartBindStepTwo extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = SmartBindStepTwo.class.getSimpleName();

	/**
	 * Serves as the progress bar's maximum in milliseconds: the ticker adds 1000 per second, so a
	 * full bar is 60 ticks.
	 */
	protected static final int ADD_DEVICE_TIMEOUT = 60000;
	private WifiUtil wifiUtil = null;
	protected String scanCode = null;
	protected EditText wifiPwdEdit, wifiNameEdit;
	private View configProgressLayout;
	protected TextProgressBar addProgress;
	protected TextView btnFailReason;
	private TextView txtFailReason, txtUpdateWifiFailed;
	private ImageView hidePwdImg;
	private View hidePwdImgContainer;
	protected Button nextStepBtn;

	private boolean isHide = false;
	/**
	 * The default is replaced in processLogic by the "bindDevice" extra, which may be null; a null
	 * value falls into none of the bind, rebind or reset branches.
	 */
	protected String bindType = "bind";
	protected boolean isDeviceAdding = false;
	/**
	 * updateCount counts ticker seconds; the progress shown is 1000 times this count.
	 */
	protected int operType, updateCount = 0;
	protected Handler mHandler = new Handler();
	/**
	 * did stays null until onCheckDeviceOK sends a bind request, and finishAdd clears it again, so
	 * onGetDevList acts only while a bind is pending.
	 */
	protected String did, model;
	private String deviceId;
	protected AddDeviceHelper addDeviceHelper = null;

	protected LocationService locService;

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.NETWORK_ERROR:
			onNetError(msg);
			break;
		case ID.GET_DEVICE_LIST_OK:
			onGetDevList(msg);
			break;
		case ID.MSG_DEVICE_BIND_FAILED:
			onDeviceBindFail(msg);
			break;
		case ID.MSG_CHECK_DEVICE_EXIST: // 判断设备是否已经绑定
			onCheckDeviceExist(msg);
			break;
		case ID.DEVICE_ONLINE: // 监听设备在线状态消息
			onDeviceOnline(msg);
			break;
		case ID.MSG_DEVICE_BIND_TIMEOUT:
			onDeviceBindTimeout(msg);
			break;
		case ID.RESET_DEVICE_SUCCESS:
			onResetDevice(msg, true);
			break;
		case ID.RESET_DEVICE_FAIL:
			onResetDevice(msg, false);
			break;
		case ID.MSG_NOTIFY:
			onNotify(msg);
		    break;
		case ID.MSG_CHECK_ADD_OK:
			onCheckDeviceOK(msg);
			break;
		default:
			handleOther(msg);
			break;
		}
	}

	protected void onDeviceBindFail(Message msg) {
		resetViewWhenAddError();
	}

	protected void onDeviceBindTimeout(Message msg) {
		resetViewWhenAddError();

	}

	protected void onNetError(Message msg) {
		if (addDeviceHelper != null) {
			addDeviceHelper.cancle(scanCode);
		}
		if (isDeviceAdding) {
			resetViewWhenAddError();
		}

	}

	/**
	 * If the bound device is already online, finishAdd runs at once; otherwise finishAdd is
	 * scheduled 10 s later anyway, and it does not check online state again.
	 */
	protected void onGetDevList(Message msg) {
		if (did != null) {
			isDeviceAdding = false;
			Device d = DeviceManager.instance().getDevice(did);
			if (d != null && (d.isOnline() || d.isLanOnline())) {
				finishAdd();
			} else {
				mHandler.postDelayed(finishRunnable, 10 * 1000);
			}
		}
	}

	protected void onDeviceOnline(Message msg) {
		Device d = DeviceManager.instance().getDevice(did);
		if (d != null && (d.isOnline() || d.isLanOnline())) {
			finishAdd();
		}
	}

	/**
	 * Stops the ticker and sets the bar to 54000 of 60000, so the last stretch is left for
	 * finishAdd.
	 */
	protected void onCheckDeviceOK(Message msg) {
		mHandler.removeCallbacks(updateProgressTask);
		updateCount = 0;
		addProgress.setProgress(60000 - 6000);

		AddDeviceMessage addMsg = (AddDeviceMessage) msg.obj;
		// The result is accepted if it carries a did and its model passes checkScanCode, or if the
		// scan code is the literal "noScan", in which case the model check is skipped.
		if ((addMsg.getDid() != null && AddDeviceHelper.checkScanCode(addMsg.getModel())) || "noScan".equals(scanCode)) {
    		if(scanCode == null) {
                scanCode = model;
            }
    		// A null real code means the scanned code and the reported model do not match, so no
    		// bind request is sent.
    		String realCode = AddDeviceHelper.getRealCode(scanCode, addMsg.getModel());
    		if(realCode != null){
    			did = addMsg.getDid();
                // Global.latitude and longitude come from the location listener started in onClick
                // and may still be unset if no fix has arrived yet.
                HttpRequestAdapter.bindDevice(addMsg.getDid(), realCode, addMsg.getKey(),
                        addMsg.getRandom(),null,Global.latitude,Global.longitude);
            }else {
    			resetViewWhenAddError();
    			Util.showToast(context, R.string.tip_device_type_not_matching);
    			Log.e(TAG, "扫码信息与设备信息不匹配");
    		}
		} else {
			resetViewWhenAddError();
		}

		// Runs on every path, success or not, so the helper stops configuring once any result has
		// been handled.
		if (addDeviceHelper != null) {
			addDeviceHelper.cancle(scanCode, addMsg.getDid());
		}
	}

	/**
	 * Reached when the configured device is already in DeviceManager. For "bind" this is an error.
	 * For "rebind" it counts as a successful Wi-Fi update.
	 */
	protected void onCheckDeviceExist(Message msg) {
		AddDeviceMessage oaddMsg = (AddDeviceMessage) msg.obj;

		if ("bind".equals(bindType)) {
			resetViewWhenAddError();
			Util.showToast(R.string.tip_user_device_binded);
		} else if ("rebind".equals(bindType)) {
			BaseHandler.sendMsg(ID.MSG_DEVICE_WIFI_UPDATE);
			Util.showToast(R.string.tip_update_wifi_success);

		}else if("reset".equals(bindType)&&oaddMsg.getDid()!=null&&oaddMsg.getDid().equals(deviceId)){
		    HttpRequestAdapter.resetDevice(oaddMsg.getDid(), oaddMsg.getKey(), oaddMsg.getRandom());
        }

		// Every bindType except "reset", including null, closes the page here.
		if (!"reset".equals(bindType))
			finish();
	}

	protected void onResetDevice(Message msg, boolean isSuccess) {
		if (isSuccess) {
			finish();
		} else {
			resetViewWhenAddError();
		}
	}

	protected void onNotify(Message msg) {
	     if (msg.obj instanceof String) {
	            String msgId = (String) msg.obj;
	            Msg officialMsg = DataUtil.getMsgWithId(msgId);
	            // Closes the page only in update or reset mode (operType 3 or 4), and only when
	            // the notice is about this same deviceId and its official id is "unbind" or
	            // "reset".
	            if (officialMsg!=null&&(deviceId!=null&&(operType==4||operType==3)&&deviceId.equals(officialMsg.getDeviceId()))
	                    &&("unbind".equals(officialMsg.getOfficialId())
	                    ||"reset".equals(officialMsg.getOfficialId()))) {
	                Log.i(TAG,"device has been deleted,finish");
	                finish();
	            }
	        }
	}


	private ConfigListener configListener = new ConfigListener(){

		@Override
		public void onApConfig(ConfigListener.ApConfigCodeMessage codeMessage) {
		}

		@Override
		public void onSuccess(AddDeviceMessage addDeviceMessage) {
			String did = addDeviceMessage.getDid();
			if (DeviceManager.instance().getDevice(did) == null) {
				BaseHandler.sendMsg(ID.MSG_CHECK_ADD_OK, addDeviceMessage);
			} else {
				BaseHandler.sendMsg(ID.MSG_CHECK_DEVICE_EXIST, addDeviceMessage);
			}
		}

		@Override
		public void onFail() {
			// onFail may be called off the UI thread, so the view reset is posted to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resetViewWhenAddError();
				}
			});
		}

	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.device_bind_step_2);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		wifiNameEdit = (EditText) findViewById(R.id.bind_wifi_name);
		wifiPwdEdit = (EditText) findViewById(R.id.bind_wifi_password);
		configProgressLayout = findViewById(R.id.config_progress_layout);
		addProgress = (TextProgressBar) findViewById(R.id.add_device_progress);
		btnFailReason = (TextView) findViewById(R.id.btn_fail_reason);
		txtFailReason = (TextView) findViewById(R.id.txt_fail_reason);
		txtUpdateWifiFailed = (TextView) findViewById(R.id.txt_update_wifi_fail);
		nextStepBtn = (Button) findViewById(R.id.bind_step2_btn);
		hidePwdImg = (ImageView) findViewById(R.id.bind_device_hide_pwd);
		hidePwdImgContainer = findViewById(R.id.hide_pwd_container);
	}

	@Override
	protected void setListener() {
		hidePwdImgContainer.setOnClickListener(this);
		nextStepBtn.setOnClickListener(this);
		addProgress.setOnClickListener(this);
		btnFailReason.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		Intent intent = getIntent();
		operType = intent.getIntExtra("oper_type", 1);
		model = intent.getStringExtra("device_model");
		bindType = intent.getStringExtra("bindDevice");
		addDeviceHelper = new AddDeviceHelper(this);

		// operType picks the texts: 3 uses the update-Wi-Fi title and button, 4 uses the reset
		// ones, and any other value, including the default 1, uses add-device.
		if (operType == 3) {
			titleView.setText(R.string.menu_update_wifi);
			nextStepBtn.setText(R.string.start_update);
		} else if (operType == 4) {
			titleView.setText(R.string.device_reset);
			nextStepBtn.setText(R.string.start_reset);
		} else {
			titleView.setText(R.string.add_device);
		}

		Log.i(TAG, "BindType:" + bindType);
		// For a first bind the scanned code is used, falling back to the model. Rebind and reset
		// always use the model, and they also keep deviceId for the checks in onCheckDeviceExist
		// and onNotify.
		if (bindType != null && bindType.equals("bind")) {
			scanCode = intent.getStringExtra("deviceCode");
			if (scanCode == null) {
				scanCode = model;
			}
			Log.i(TAG, "Scan code:" + scanCode);
		} else if (bindType != null && (bindType.equals("rebind") || bindType.equals("reset"))) {
			scanCode = model;
			deviceId = intent.getStringExtra("deviceId");
		}

		// This must run before the receiver is registered, because wifiChangeReceiver reads
		// wifiUtil, which is created here.
		startWifi();
		hidePwd(isHide);

		addProgress.setMax(ADD_DEVICE_TIMEOUT);

		// 监听网路变化（主要wifi）
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiChangeReceiver, intentFilter);

		locService = ((CloudWindowApp) getApplication()).locationService;
		// 读取wifi名称需要定位权限
		if (Build.VERSION.SDK_INT > 23) {
			if (!PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				// Permission is requested only when no SSID could be read. A field that is already
				// filled means the name was obtained without it.
				if (TextUtils.isEmpty(wifiNameEdit.getText().toString())) {
					PermissionUtil.requestAccessCoarseLocationPermission(this);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 4:
				if (grantResults.length > 0) {
					// A denial asks again while the system still allows a rationale; a permanent
					// denial, like an empty result (the request was cancelled), closes the page. A
					// grant re-reads the SSID.
					if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {//权限未授予(拒绝)
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
							PermissionUtil.requestAccessCoarseLocationPermission(this);
						} else {
							Util.showToast(Global.context.getApplicationContext(), R.string.tip_location_permission_not_allowed);
							finish();
						}
					} else {
						startWifi();
					}
				} else {
					Util.showToast(Global.context.getApplicationContext(), R.string.tip_location_permission_not_allowed);
					finish();
				}

				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * A found SSID is written in and the field is locked against editing. Otherwise the field
	 * stays focusable so the user can type the name.
	 */
	private void startWifi() {
		wifiUtil = new WifiUtil(context);
		wifiUtil.openWifi();
		wifiUtil.startScan();
		String ssid = wifiUtil.getCurrentSSID();
		Log.i(TAG, "RouteWifiSSID:" + ssid);
		if (ssid != null) {
			wifiNameEdit.setText(ssid);
			wifiNameEdit.setFocusable(false);
			Util.setBackgroundCompatible(wifiNameEdit, null);
		} else {
			wifiNameEdit.setFocusable(true);
			Util.setBackgroundCompatible(wifiNameEdit, null);
		}
	}

	@Override
	public void back(View v) {
		// While a configuration is running, the back action only shows a mode-specific toast;
		// leaving is blocked until the run ends or is cancelled.
		if (isDeviceAdding) {
			if (operType == 3) {
				Util.showToast(R.string.tip_device_updateing);
			} else if (operType == 4) {
				Util.showToast(R.string.tip_device_resetting);
			} else {
				Util.showToast(R.string.tip_device_adding);
			}
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Flips isHide and applies it. hidePwd uses input type 129 with the pwd_off image when
		// hiding, and 144 with pwd_on otherwise.
		if (id == R.id.hide_pwd_container) {
			if (isHide) {
				isHide = false;
				hidePwd(isHide);
			} else {
				isHide = true;
				hidePwd(isHide);
			}
		} else if (id == R.id.bind_step2_btn) {
			// The checks run in this order: Wi-Fi connected, network reachable, server connected.
			// The server check is skipped in update mode (operType 3). Only the SSID is required;
			// an empty password is allowed.
			if (!NetworkUtil.isWifiConnected(this)) {
				Util.showToast(R.string.tip_wifi_not_open);
				return;
			}
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(R.string.tip_network_unavailable);
				return;
			}
			if (!MachtalkSDK.getMessageManager().isServerConnected()&&operType!=3) {
				Util.showToast(R.string.tip_server_unconnect);
				return;
			}

			String ssid = wifiNameEdit.getText().toString();
			String password = wifiPwdEdit.getText().toString();

			if (TextUtils.isEmpty(ssid)) {
				wifiNameEdit.requestFocus();
				Util.showToast(context, R.string.tip_wifi_SSID_null);
				return;
			}

			wifiPwdEdit.setFocusable(false);
			if (!TextUtils.isEmpty(password)) {
				wifiPwdEdit.setInputType(129);// 输入时立刻隐藏最后输入的字符
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			wifiPwdEdit.setCursorVisible(false);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			configProgressLayout.setVisibility(View.VISIBLE);
			nextStepBtn.setVisibility(View.GONE);
			isDeviceAdding = true;
			// Clearing updateCount and the bar, and removing any pending tick before posting a new
			// one, makes a retry start from zero with exactly one ticker running.
			updateCount = 0;// 重置进度，下次再设备添加时可以继续用
			addProgress.setProgress(0);

			// 更新进度条。
			mHandler.removeCallbacks(updateProgressTask);
			mHandler.postDelayed(updateProgressTask, 1000);
			int configType;

			// configType is 1 only for "bind"; rebind, reset and a null bindType all use 2.
			if ("bind".equals(bindType)) {
                configType = 1;
			} else {
				configType = 2;
			}

            btnFailReason.setVisibility(View.INVISIBLE);
			addDeviceHelper.smartStart(scanCode, ssid, password,configType,configListener);
			// Records the first fix whose location type is not 167 into Global and stops the
			// service, so the coordinates are ready for the bind request.
			locService.registerListener(new BDAbstractLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location != null && location.getLocType() != 167) {
						Global.longitude = String.valueOf(location.getLongitude());
						Global.latitude = String.valueOf(location.getLatitude());
						Log.i(TAG,"设备添加时所在位置：lon="+Global.longitude+" lat="+Global.latitude );
						locService.stop();
					}
				}
			});
			locService.start();

		} else if (id == R.id.add_device_progress) {
            mHandler.removeCallbacks(updateProgressTask);
			nextStepBtn.setVisibility(View.VISIBLE);
			configProgressLayout.setVisibility(View.GONE);
			wifiPwdEdit.setFocusable(true);
			wifiPwdEdit.setFocusableInTouchMode(true);
			wifiPwdEdit.setCursorVisible(true);
			wifiPwdEdit.requestFocus();
			isDeviceAdding = false;
            if (addDeviceHelper != null) {
				addDeviceHelper.cancle(scanCode);
			}
			updateCount = 0;

			String passwords = wifiPwdEdit.getText().toString();
			wifiPwdEdit.setInputType(144);
			if (!TextUtils.isEmpty(passwords)) {
				wifiPwdEdit.setSelection(passwords.length());
			}
		} else if (id == R.id.btn_fail_reason) {
            Intent i = Actions.getIntent("app_bind_fail_reason");
            i.putExtra("bindDevice", bindType);
			i.putExtra("deviceCode", scanCode);
			i.putExtra("configType", 1);
			i.putExtra("device_model", model);
			i.putExtra("device_model_name", getIntent().getStringExtra("device_model_name"));
			startActivity(i);
		}
	}

	private void hidePwd(boolean flag) {
		if (flag) {
			wifiPwdEdit.setInputType(129);
			hidePwdImg.setImageResource(R.drawable.pwd_off);
		} else {
			wifiPwdEdit.setInputType(144);
			hidePwdImg.setImageResource(R.drawable.pwd_on);
		}
		wifiPwdEdit.setSelection(wifiPwdEdit.getText().length());

	}

	/**
	 * Reposts itself each second only while isDeviceAdding is true, so clearing that flag stops it
	 * at the next tick. For example, after 30 ticks the bar shows 30000 of 60000.
	 */
	protected Runnable updateProgressTask = new Runnable() {
		@Override
		public void run() {
			try {
				if (isDeviceAdding) {
					updateCount++;
					mHandler.postDelayed(this, 1000);
					addProgress.setProgress(1000 * updateCount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			finishAdd();
		}
	};

	/**
	 * Removing finishRunnable stops a pending delayed call from finishing a second time after
	 * onDeviceOnline has already finished the page.
	 */
	private void finishAdd() {
		mHandler.removeCallbacks(finishRunnable);
		addProgress.setProgress(ADD_DEVICE_TIMEOUT);
		addProgress.setText(getString(R.string.add_ok));

		Device device = DeviceManager.instance().getDevice(did);
		// For devices that ViewUtil.is16ASocketType accepts, the type-match page is opened before
		// this page closes.
		if (ViewUtil.is16ASocketType(device)) {
			Intent intent = Actions.getIntent("app_device_type_match");
			intent.putExtra("deviceId", did);
			intent.putExtra("launchFrom", "addDevice");
			startActivity(intent);
		}
		Util.showToast(R.string.share_device_success);
		this.finish();

		did = null;
	}

	/**
	 * Resets state and views for a retry. It leaves the ticker in place; the ticker stops on its
	 * own once isDeviceAdding is false. The error text and button label depend on operType.
	 */
	protected void resetViewWhenAddError() {
		isDeviceAdding = false;
		updateCount = 0;
		nextStepBtn.setVisibility(View.VISIBLE);
		nextStepBtn.setText(R.string.again);
		wifiPwdEdit.setFocusable(true);
		wifiPwdEdit.setFocusableInTouchMode(true);
		wifiPwdEdit.setCursorVisible(true);
		if (operType == 3) {
			txtUpdateWifiFailed.setVisibility(View.VISIBLE);
			Util.showToast(R.string.tip_update_wifi_fail);
		} else if (operType == 4) {
			nextStepBtn.setText(R.string.again_reset);
			btnFailReason.setText(getResources().getString(R.string.txt_reset_fail_reason));
			btnFailReason.setVisibility(View.VISIBLE);
			Util.showToast(R.string.tip_reset_device_fail);
		} else {
			btnFailReason.setText(getResources().getString(R.string.txt_fail_reason));
			btnFailReason.setVisibility(View.VISIBLE);
			Util.showToast(R.string.tip_add_device_fail);
		}
		configProgressLayout.setVisibility(View.GONE);
		wifiPwdEdit.setInputType(144);
	}

	/**
	 * 监听网络连接改变
	 */
	private BroadcastReceiver wifiChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State state = wifiNetworkInfo.getState();
			if (state != null && NetworkInfo.State.CONNECTED == state) {
				String ssid = wifiUtil.getCurrentSSID();
				if (ssid != null) {
					wifiNameEdit.setText(ssid);
				}

			}
		}

	};

	@Override
	public void onBackPressed() {
		if (isDeviceAdding) {
			if (operType == 3) {
				Util.showToast(R.string.tip_device_updateing);
			} else if (operType == 4) {
				Util.showToast(R.string.tip_device_resetting);
			} else {
				Util.showToast(R.string.tip_device_adding);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticker and finish callbacks so that none of them touch views after the
		// page is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		if (addDeviceHelper != null) {
			addDeviceHelper.cancle(scanCode);
		}
		// Unregistering throws IllegalArgumentException if the receiver was never registered, for
		// example when processLogic stopped early. Nulling it afterwards makes a second onDestroy
		// skip this block.
		if (wifiChangeReceiver != null) {
			try {
				unregisterReceiver(wifiChangeReceiver);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, e.getMessage());
			}
			wifiChangeReceiver = null;
		}
	}
}
