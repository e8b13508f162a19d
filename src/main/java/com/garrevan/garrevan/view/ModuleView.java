/*
 * Presents an incoming module update offer as a dialog-styled screen, with an update-now action
 * and, when the offer allows it, an update-later action. loadViewLayout reads the UpdateMessage
 * extra and derives type from its cancel flag, findViewById uses type to show or hide the later
 * button, and processLogic fills the texts. Postponing, by the later button or the back key,
 * records the current time under moduleCheck in the cloudwindow preferences. Update now runs
 * network, server and device checks and a confirm dialog before the same UpdateMessage is sent
 * through the MachtalkSDK message manager.
 */
package com.garrevan.garrevan.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.service.DeviceManager;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.manager.message.channel.UpdateMessage;
import com.ixritec.machtalk.manager.message.channel.UpdateProgressMessage;

public class ModuleView extends BaseActivity implements View.OnClickListener {
	protected TextView title, content1, content2, content3, negative, positive;
	protected ListView listview;
	protected TextView cancel;
	private SharedPreferences.Editor editor;
	private int type;
	private UpdateMessage info;
	/**
	 * Values for type: a cancel flag of 1 in the offer gives ALLOW_CANCLE. Any other value gives
	 * NOT_ALLOW_CANCLE, which hides the later button and blocks the back key.
	 */
	public final static int ALLOW_CANCLE = 1, NOT_ALLOW_CANCLE = 2;

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.MSG_MODULE_PROGRESS:
			onModuleProgress(msg);
			break;

		}
	}

	protected void onModuleProgress(Message msg) {
		UpdateProgressMessage progressMsg = (UpdateProgressMessage) msg.obj;
		// Progress from the offered device closes the screen; both messages must be non-null
		// before their senders are compared.
		if (info != null && progressMsg != null && info.getFrom().equals(progressMsg.getFrom())) {
			finish();
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.module_dialog);
		getWindow().addFlags(0x00680080);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// type is derived here, so findViewById depends on this having run first. With no extra,
		// type stays 0 and neither visibility branch in findViewById applies.
		info = (UpdateMessage) getIntent().getSerializableExtra("moduleInfo");
		if (info != null) {
			if (info.getCancel() == 1) {
				type = ALLOW_CANCLE;
			} else {
				type = NOT_ALLOW_CANCLE;
			}
		}
	}

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.title);
		content1 = (TextView) findViewById(R.id.content1);
		content2 = (TextView) findViewById(R.id.content2);
		content3 = (TextView) findViewById(R.id.content3);
		negative = (TextView) findViewById(R.id.cancle);
		positive = (TextView) findViewById(R.id.confirm);
		negative.setText(Util.getString(R.string.update_later));
		positive.setText(Util.getString(R.string.update_now));
		if (type == ALLOW_CANCLE) {
			negative.setVisibility(View.VISIBLE);
		} else if (type == NOT_ALLOW_CANCLE) {
			negative.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		negative.setOnClickListener(this);
		positive.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The editor is created here and used by onClick and onKeyDown to store the postpone time.
		SharedPreferences sp = getSharedPreferences("cloudwindow", Context.MODE_PRIVATE);
		editor = sp.edit();
		title.setText(Util.getString(R.string.module_new_upgrade));

		String version = null;
		if (!TextUtils.isEmpty(info.getNewVersion())) {
			version = info.getNewVersion();
		}

		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(info.getInfo())) {
			sb.append(info.getInfo());
		}
		// Example: a module named X with new version 2.0 shows X, a line break, then the
		// latest-version label followed by 2.0.
		String text1 = info.getName() + "\n" + Util.getString(R.string.module_latest_version) + version;
		String text2 = Util.getString(R.string.module_update_content);

		content1.setText(text1);
		content2.setText(text2);
		content3.setText(sb.toString());

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancle) {
			// commit writes synchronously, so the time is stored before the screen closes.
			editor.putLong("moduleCheck", System.currentTimeMillis());
			editor.commit();
			finish();
		} else if (id == R.id.confirm) {
			// Every failed check closes the screen after its toast; when the server is connected
			// but there is no offer, the tap does nothing.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(R.string.tip_network_unavailable);
				finish();
			} else {
				if (MachtalkSDK.getMessageManager().isServerConnected()) {
					if (info != null) {
						Device d = DeviceManager.instance().getDevice(info.getFrom());
						if (d != null && !d.isOnline()) {
							Util.showToast(R.string.device_offline_send_error);
							finish();
						} else {
							showConfirmDialog();
						}
					}
				} else {
					if (!NetworkUtil.isNetworkAvailable(this)) {
						Util.showToast(R.string.tip_network_unavailable);
						finish();
					} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
						Util.showToast(R.string.tip_server_unconnect);
						finish();
					}
				}

			}
		}

	}

	private void showConfirmDialog() {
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
				// Checks are repeated because state may change while the dialog is shown.
				// Whichever way they go, the screen finishes afterwards, so a refused update is
				// not retried from here.
				if (!NetworkUtil.isNetworkAvailable(Global.context)) {
					Util.showToast(R.string.tip_network_unavailable);
				} else {
					if (MachtalkSDK.getMessageManager().isServerConnected()) {
						if (info != null) {
							Device device = DeviceManager.instance().getDevice(info.getFrom());
							if (device != null && !device.isOnline()) {
								Util.showToast(R.string.device_offline_send_error);
							} else {
								MachtalkSDK.getMessageManager().sendMsg(info);
							}
						}
					} else {
						if (!NetworkUtil.isNetworkAvailable(Global.context)) {
							Util.showToast(R.string.tip_network_unavailable);
						} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
							Util.showToast(R.string.tip_server_unconnect);
						}
					}
				}
				finish();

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
	 * Finishes without storing the postpone time, unlike the back-key path in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key-down is always consumed: when cancelling is allowed it stores the time and
		// closes the screen, otherwise it leaves the screen open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (type != NOT_ALLOW_CANCLE) {
					editor.putLong("moduleCheck", System.currentTimeMillis());
					editor.commit();
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
