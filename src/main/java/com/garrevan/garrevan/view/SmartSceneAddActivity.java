/*
 * Builds a new smart scene, or edits an existing one, from one condition card and one action card,
 * then submits it under a name the user types. When the screen is opened with a "scene_item"
 * extra, processLogic fills fromData, toData and both cards from that scene. Each card opens the
 * same setting screen for a result, and onActivityResult stores the returned JSON and enables the
 * buttons. The finish button checks the network, the server link and both arrays, asks for a name,
 * and calls addSmartScene or editSmartScene. handleMsg closes the screen on success or shows the
 * error text on failure.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.service.DeviceManager;
import com.ixritec.machtalk.MachtalkSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确定 联动条件和联动动作
 */
public class SmartSceneAddActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = SmartSceneAddActivity.class
			.getSimpleName();
	/** 传给条件/动作设置界面的已有设定结果 */
	public static final String EXTRA_KEY_RESULT = "result";
	/**
	 * Tells the setting screen which card it is filling: CONDITION or ACTION.
	 */
	public static final String EXTRA_KEY_FROM = "from";
	/** 联动条件 */
	public static final int CONDITION = 1;
	/** 联动动作 */
	public static final int ACTION = 2;
	/** 条件设置 */
	public static final int CODE_REQUEST_CONDITION = 1000;
	/** 动作执行设置 */
	public static final int CODE_REQUEST_ACTION = 1001;

	/**
	 * True only when the screen was opened with a "scene_item" extra; it selects editSmartScene
	 * over addSmartScene and prefills the name dialog.
	 */
	private boolean isEdit = false;
	/**
	 * The id, name and enable flag of the edited scene; editSmartScene gets rid and enable back
	 * unchanged and only the name is replaced.
	 */
	private String rid;
	private String rname;
	/**
	 * Card JSON (fromData or toData, dname, did) handed back to the setting screen as its current
	 * choice; finish is enabled only while both strings are non-null.
	 */
	private String conResult;
	private String actionResult;
	private int enable;
	private int curPos;
	/**
	 * The arrays sent to the SDK; finish refuses with a toast while either one is null.
	 */
	private JSONArray fromData;
	private JSONArray toData;

	private View conBtnContainer;
	private View actionBtnContainer;
	private View actionDescContainer;
	private View conBtn;
	private View actionBtn;
	private View finishBtn;
	private TextView conDevName;
	private TextView conDevDesc;
	private TextView actionDevName;
	private TextView actionDevDesc;
	private TextView title;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_smart_scene_add);
	}

	@Override
	protected void findViewById() {
		conBtn = findViewById(R.id.conditon_btn);
		actionBtn = findViewById(R.id.action_btn);
		finishBtn = findViewById(R.id.finish_txt);
		conDevName = (TextView) findViewById(R.id.con_dev_name);
		conDevDesc = (TextView) findViewById(R.id.con_dev_desc);
		actionDevName = (TextView) findViewById(R.id.action_dev_name);
		actionDevDesc = (TextView) findViewById(R.id.action_dev_desc);
		title = (TextView) findViewById(R.id.title);
		conBtnContainer = findViewById(R.id.condition_btn_container);
		actionBtnContainer = findViewById(R.id.action_btn_container);
		actionDescContainer = findViewById(R.id.action_desc_container);
	}

	@Override
	protected void setListener() {
		conBtn.setOnClickListener(this);
		actionBtn.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		conDevDesc.setOnClickListener(this);
		actionDevDesc.setOnClickListener(this);

		actionDevDesc.setMovementMethod(new ScrollingMovementMethod());
	}

	@Override
	protected void processLogic() throws Exception {
		// Same key as SmartSceneListActivity.EXTRA_KEY_SCENE_ITEM; a null value means a new scene.
		String editJsonStr = getIntent().getStringExtra("scene_item");
		curPos = getIntent().getIntExtra("scene_item_pos", 0);
		Log.i(TAG, "editJson=" + editJsonStr);
		if (editJsonStr != null) {
			isEdit = true;
			// An existing scene already has both parts, so finish is enabled without visiting
			// either setting screen.
			finishBtn.setEnabled(true);
			title.setText(R.string.edit_smart_scene);
			JSONObject editJson = new JSONObject(editJsonStr);
			rid = editJson.getString("id");
			rname = editJson.getString("name");
			enable = editJson.getInt("enable");

			JSONObject condition = new JSONObject();
			fromData = editJson.getJSONArray("fromData");
			// Only the first entry's did is used to look up the device whose name is shown on the
			// card.
			String fromDid = fromData.getJSONObject(0).getString("did");
			Device fromDev = DeviceManager.instance().getDevice(fromDid);
			// If the device is no longer known, the card and conResult stay empty, but fromData is
			// still set and can be submitted.
			if (fromDev != null) {
				condition.put("fromData", fromData);
				condition.put("dname", fromDev.getName());
				condition.put("did", fromDid);
				// Stored in the same shape the setting screen returns, so onActivityResult and the
				// cards read one format.
				conResult = condition.toString();
				updateConditionCard(condition);
			}

			JSONObject action = new JSONObject();
			toData = editJson.getJSONArray("toData");
			String toDid = toData.getJSONObject(0).getString("did");
			Device toDev = DeviceManager.instance().getDevice(toDid);
			if (toDev != null) {
				action.put("toData", toData);
				action.put("dname", toDev.getName());
				action.put("did", toDid);
				actionResult = action.toString();
				updateActionCard(action);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.con_dev_desc || id == R.id.conditon_btn) {
			// Both cards open the same setting screen; the EXTRA_KEY_FROM flag and the request
			// code tell the two apart.
			Intent intent = Actions.getIntent("app_smart_con_setting");
			intent.putExtra(EXTRA_KEY_RESULT, conResult);
			intent.putExtra(EXTRA_KEY_FROM, CONDITION);
			startActivityForResult(intent, CODE_REQUEST_CONDITION);
		} else if (id == R.id.action_dev_desc || id == R.id.action_btn) {
			Intent actionIntent = Actions.getIntent("app_smart_con_setting");
			actionIntent.putExtra(EXTRA_KEY_RESULT, actionResult);
			actionIntent.putExtra(EXTRA_KEY_FROM, ACTION);
			startActivityForResult(actionIntent, CODE_REQUEST_ACTION);
		} else if (id == R.id.finish_txt) {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(R.string.tip_network_unavailable);
				return;
			}
			if (!MachtalkSDK.getMessageManager().isServerConnected()) {
				Util.showToast(R.string.tip_server_unconnect);
				return;
			}
			if (fromData == null || toData == null) {
				Util.showToast(R.string.tip_not_set_condition);
				return;
			}

			// The dialog is cast to NormalDialog below to reach its edit box, which is limited to
			// 8 characters on a single line.
			dialog = DialogUtil.createDialog(this, 6);
			dialog.setTitle(R.string.add_smart_scene_name);
			if (isEdit) {
				dialog.setContent(rname);
			}
			((CloudDialog.NormalDialog) dialog).setEditMaxLength(8);
			((CloudDialog.NormalDialog) dialog).getEdit().setSingleLine(true);
			Util.checkEditText(((CloudDialog.NormalDialog) dialog).getEdit(), 0);
			dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
				@Override
				public void perform() {
					String name = ((CloudDialog.NormalDialog) dialog).getEdit().getText()
							.toString();
					if (TextUtils.isEmpty(name)) {
						Util.showToast(R.string.scene_name_not_null);
						return;
					}
					// handleMsg receives the success and fail IDs of both requests.
					if (!isEdit) {
						MachtalkSDK.getRequestManager().addSmartScene(name,
								fromData, toData);
					} else {
						MachtalkSDK.getRequestManager().editSmartScene(rid, name, enable, fromData, toData);
					}
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		// On success this screen only closes; it does not touch the list.
		case ID.ADD_SMART_SCENE_SUCCESS:
		case ID.EDIT_SMART_SCENE_SUCCESS:
			finish();
			break;
		case ID.ADD_SMART_SCENE_FAIL:
		case ID.EDIT_SMART_SCENE_FAIL:
			// On failure msg.obj is read as an error String and shown only when non-null.
			String error = (String) msg.obj;
			if (error != null) {
				Util.showToast(error);
			}
			break;

		default:
			break;
		}
		super.handleMsg(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (resultCode != RESULT_CANCELED) {
				Bundle extras = data.getExtras();
				// The "data" extra holds a JSON string with dname and either fromData or toData.
				String result = extras.getString("data");
				Log.i(TAG, "联动数据：" + result);
				try {
					JSONObject json = new JSONObject(result);
					switch (requestCode) {
					case CODE_REQUEST_CONDITION:
						updateConditionCard(json);
						fromData = json.getJSONArray("fromData");
						conResult = result;
						break;
					case CODE_REQUEST_ACTION:
						updateActionCard(json);
						toData = json.getJSONArray("toData");
						actionResult = result;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The action button unlocks once a condition exists, so the condition is normally
				// set first.
				if(conResult != null){
					actionBtn.setEnabled(true);
				}
				// For example, after only the condition has returned, actionResult is still null
				// and finish stays disabled.
				if (conResult != null && actionResult != null) {
					finishBtn.setEnabled(true);
				}else{
					finishBtn.setEnabled(false);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void updateConditionCard(JSONObject json) throws JSONException {
		conBtnContainer.setVisibility(View.GONE);
		conDevName.setText(json.getString("dname"));
		conDevDesc.setText(buildDescStr(json, CONDITION));
	}

	private void updateActionCard(JSONObject json) throws JSONException {
		actionBtnContainer.setVisibility(View.GONE);
		actionDescContainer.setVisibility(View.VISIBLE);
		actionDevName.setVisibility(View.VISIBLE);
		actionDevName.setText(json.getString("dname"));
		actionDevDesc.setText(buildDescStr(json, ACTION));
	}

	/**
	 * Joins each entry's "info" with newlines and trims the last one: entries "A" and "B" give
	 * "A\nB", and an empty array gives "".
	 */
	private String buildDescStr(JSONObject json, int from) throws JSONException {
		StringBuilder descSb = new StringBuilder();
		JSONArray data;
		if (from == CONDITION) {
			data = json.getJSONArray("fromData");

		} else {
			data = json.getJSONArray("toData");
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			descSb.append(item.getString("info")).append("\n");
		}
		if (descSb.length() > 0) {
			descSb.delete(descSb.length() - 1, descSb.length());
		}
		return descSb.toString();
	}

}
