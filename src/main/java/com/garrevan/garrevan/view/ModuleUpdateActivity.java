/*
 * Shows details of an available module update for one device and sends the update request after
 * the user confirms. processLogic reads the moduleInfo extra, which is either an UpdateMessage or
 * a device id string, and fills the device, version and text views from it. onClick and the dialog
 * callback then gate on network, server connection and device online state before toUpgrade sends
 * an UpdateMessage through the MachtalkSDK message manager. The screen closes itself when update
 * progress arrives for the current device, or when the device is unbound or reset.
 */
package com.garrevan.garrevan.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.DeviceVersion;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.DeviceUtil;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.manager.message.channel.UpdateMessage;
import com.ixritec.machtalk.manager.message.channel.UpdateProgressMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class ModuleUpdateActivity extends BaseActivity implements View.OnClickListener {

	// Lets the back key close the screen when type is 2.
	private boolean canBack = false;
	private TextView titleTxt, nameTxt, versionTxt, timeTxt, contentTxt;
	private ImageView lableImg;
	private Button updateBtn;
	private CloudDialog dialog;
	private Device device;
	// Set to 1 once an extra is loaded; onKeyDown treats 2 as a mode where back works only when
	// canBack is set.
	private int type;
	// The raw moduleInfo extra, kept so toUpgrade can resend an UpdateMessage unchanged or build a
	// new one from a device id.
	private Object updateExtra;
	private String version = null;

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.MSG_MODULE_PROGRESS:
			onModuleProgress(msg);
			break;
		case ID.MSG_NOTIFY:
			onNotify(msg);
			break;
		}
	}

	protected void onModuleProgress(Message msg) {
		UpdateProgressMessage progressMsg = (UpdateProgressMessage) msg.obj;
		// Progress is matched against Global.curDid, not against device; any progress from that id
		// closes the screen.
		if (Global.curDid != null && Global.curDid.equals(progressMsg.getFrom())) {
			finish();
		}
	}

	protected void onNotify(Message msg) {
		// Only string payloads are treated as message ids. The screen closes when the stored Msg
		// targets this device with official id unbind or reset, since there is then no device to
		// update.
		if (msg.obj instanceof String) {
			String msgId = (String) msg.obj;
			Msg officialMsg = DataUtil.getMsgWithId(msgId);
			if (device != null && officialMsg != null && device.getId().equals(officialMsg.getDeviceId())
					&& ("unbind".equals(officialMsg.getOfficialId()) || "reset".equals(officialMsg.getOfficialId()))) {
				Log.i(TAG, "device has been deleted,finish");
				finish();
			}
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_module_upgrade);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		updateBtn = (Button) findViewById(R.id.update_btn);
		nameTxt = (TextView) findViewById(R.id.name_txt);
		lableImg = (ImageView) findViewById(R.id.lable_img);
		versionTxt = (TextView) findViewById(R.id.version_txt);
		timeTxt = (TextView) findViewById(R.id.time_txt);
		contentTxt = (TextView) findViewById(R.id.content_txt);
		titleTxt = (TextView) findViewById(R.id.title_txt);
	}

	@Override
	protected void setListener() {
		updateBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.title_activity_module);
		updateExtra = getIntent().getSerializableExtra("moduleInfo");
		Drawable drawable;
		// With no extra, every view keeps its layout defaults and type stays 0.
		if (updateExtra != null) {
			String info = null;
			// An UpdateMessage carries the version and notes itself. Otherwise the extra is used
			// as a device id to look up both the DeviceVersion and the Device, and a missing
			// version record leaves version and info null.
			if (updateExtra instanceof UpdateMessage) {
				UpdateMessage updateMsg = (UpdateMessage) updateExtra;
				device = DeviceManager.instance().getDevice(updateMsg.getFrom());
				version = updateMsg.getNewVersion();
				info = updateMsg.getInfo();
			} else {
				DeviceVersion deviceVersion = VersionManager.instance().getVersion((String) updateExtra);
				if (deviceVersion != null) {
					version = deviceVersion.getNewVersion();
					info = deviceVersion.getInfo();
				}
				device = DeviceManager.instance().getDevice((String) updateExtra);
			}
			// A device that is not found still lets the rest of the screen fill in, only without
			// icon and name.
			if (device != null) {
				drawable = DeviceUtil.getModelIcon(device.getModelId(), true);
				if (drawable != null) {
					lableImg.setImageDrawable(drawable);
				}
				nameTxt.setText(device.getName());
			}

			versionTxt.setText(version);

			// The date shown is the phone's date at load time in year-month-day form, not a date
			// taken from the update data.
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			final String time = dateFormat.format(new Date());
			timeTxt.setText(time);

			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(info)) {
				sb.append(info);
			}
			contentTxt.setText(sb.toString());
			type = 1;
		}
	}

	@Override
	public void onClick(View v) {
		// Checks go from network to server connection to device state, and a null device is
		// treated as reachable. When the server is not connected, the network is tested again to
		// choose between the server toast and the network toast.
		if (v.getId() == R.id.update_btn) {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(R.string.tip_network_unavailable);
				return;
			} else {
				if (MachtalkSDK.getMessageManager().isServerConnected()) {
					if (device != null && !device.isOnline()) {
						Util.showToast(R.string.device_offline_send_error);
					} else {
						showConfirmDialog();
					}
				} else {
					if (NetworkUtil.isNetworkAvailable(Global.context)) {
						Util.showToast(R.string.tip_server_unconnect);
					} else {
						Util.showToast(R.string.tip_network_unavailable);
					}
				}
			}
		}
	}

	private void showConfirmDialog() {
		// Any earlier dialog is dismissed first so repeated taps do not stack dialogs.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createDialog(this, 1);
		dialog.setTitle(R.string.module_upgrade_tip);
		dialog.setContent(getString(R.string.dialog_upgrade_warning));
		dialog.show();
		dialog.setPositiveButton(context.getString(R.string.confirm), new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				// All checks are repeated at confirm time because network, server or device state
				// may have changed while the dialog was open.
				if (!NetworkUtil.isNetworkAvailable(Global.context)) {
					Util.showToast(R.string.tip_network_unavailable);
				} else {
					if (MachtalkSDK.getMessageManager().isServerConnected()) {
						if (device != null && !device.isOnline()) {
							Util.showToast(R.string.device_offline_send_error);
						} else {
							toUpgrade();
						}
					} else {
						if (!NetworkUtil.isNetworkAvailable(Global.context)) {
							Util.showToast(R.string.tip_network_unavailable);
						} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
							Util.showToast(R.string.tip_server_unconnect);
						}
					}
				}

			}
		});
		dialog.setNegativeButton(context.getString(R.string.cancel), new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 模块升级
	 */
	private void toUpgrade() {
		UpdateMessage msg = null;
		// A received UpdateMessage is sent back unchanged. For a device id a new message is built,
		// with OTA type 1 when a version record with a device version exists and 0 otherwise. With
		// an id but no known device, msg stays null and nothing is sent.
		if (updateExtra instanceof UpdateMessage) {
			msg = (UpdateMessage) updateExtra;
		} else {
			if (device != null) {
				msg = new UpdateMessage();
				msg.setFrom(device.getId());
				DeviceVersion deviceVersion = VersionManager.instance().getVersion(device.getId());
				if (deviceVersion != null && deviceVersion.getDeviceVer() != null) {
					msg.setOtaType(1);
				} else {
					msg.setOtaType(0);
				}
			}
		}
		if (msg != null) {
			MachtalkSDK.getMessageManager().sendMsg(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key-down is consumed. It closes the screen unless type is 2 and canBack is
		// false, in which case the key does nothing. Other keys and key-up events get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (type == 2) {
					if (canBack) {
						finish();
					}
				} else {
					finish();
				}

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
