/*
 * Lets the user pick one attribute of a device and a target value for it, then writes that choice
 * as a type-4 entry into SmartSceneAddActivity's shared condition list (mSceneFroms) or action
 * list (mSceneTos). processLogic reads the intent, checks connectivity and requests the device's
 * attribute description, and handleMsg filters the returned attributes into the list the adapter
 * shows. Tapping a row opens a number screen, a switch dialog or an enum picker, chosen by
 * attribute type. Each path stores aid, value, opt and type in the activity fields and mirrors
 * them into the adapter. The confirm button builds or updates the scene entry from those fields
 * and finishes.
 */
package com.garrevan.garrevan.view.scene;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.NumberPicker;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.view.BaseActivity;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.DeviceAid;
import com.ixritec.machtalk.bean.export.DeviceAttributeInfo;
import com.ixritec.scene.bean.SmartSceneAction;
import com.ixritec.scene.bean.SmartSceneCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as its own click listener for the retry area and the confirm button; selection state lives
 * in the fields below and is copied into the adapter only through setSelected.
 */
public class SmartSceneDeviceAttributeActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleView;
	private TextView confirmTv;
	private ListView listView;
	private View failLayout;
	private View notSupportLayout; // 设备不支持view
	private ImageView failImg;
	private String did;
	private String gid;
	private String address;
	private String name;
	private String fileId;
	
	/**
	 * Index of the scene entry being edited; -1 means a new entry is being added.
	 */
	private int mPosition = -1;
	/**
	 * true when choosing a condition (mSceneFroms), false when choosing an action (mSceneTos).
	 */
	private boolean mIsConditionOrAction = true;
	private boolean mIsUserOrRecommend = true; // 判断是从我的设备还是从推荐设备进来的

	private DeviceAttributeAdapter adapter;
	private ArrayList<DeviceAid> list;
	/**
	 * Attribute id of the current choice; -1 means nothing is chosen, so no row matches and none
	 * is marked.
	 */
	private int aid = -1;
	private String value;
	private String valueName;
	/**
	 * Display text of a chosen enum option, while value holds its key.
	 */
	private String enumValue;
	private int opt;
	private int type;
	/**
	 * Request code for the number screen; onActivityResult ignores results carrying any other
	 * code.
	 */
	private int mRequestCode = 100;

	/**
	 * Each handled case except one ends in super.handleMsg. A LOCATION_SCENE_DATA_REFRESH whose
	 * Integer payload equals msg.what returns early, so super is not called for it.
	 */
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.LOCATION_SCENE_DATA_REFRESH: // 关闭页面
			if (msg.obj instanceof Integer) {
				int code = (Integer) msg.obj;
				if (code != msg.what) {
					finish();
					break;
				}
				return;
			}
			break;
		case ID.GET_DEVICE_DESC_SUCCESS: // 获取设备属性成功
			if (msg.obj instanceof DeviceAttributeInfo) {
				failLayout.setVisibility(View.GONE);
				DeviceAttributeInfo deviceDesc = (DeviceAttributeInfo) msg.obj;
				if (deviceDesc != null && deviceDesc.getAttrs() != null
						&& deviceDesc.getAttrs().size() != 0) {
					// Clearing before refilling keeps a retried load from duplicating rows,
					// because the adapter holds this same list instance.
					list.clear();
					for (int i = 0; i < deviceDesc.getAttrs().size(); i++) {
						// Conditions accept cond 1 or 3, and actions accept cond 2 or 3; cond 3
						// therefore appears in both modes.
						if (mIsConditionOrAction) {
							if (deviceDesc.getAttrs().get(i).getCond() == 1 || deviceDesc.getAttrs().get(i).getCond() == 3) {
								if (deviceDesc.getAttrs().get(i).getType() == 1 || deviceDesc.getAttrs().get(i).getType() == 2 || deviceDesc.getAttrs().get(i).getType() == 5) { // 只添加type为1(温度类型),type为2（开关类型）,type为5(枚举类型)
									list.add(deviceDesc.getAttrs().get(i));
								}
							}
						} else { // 若是动作
							// Actions also need readOnly == 0, since a read-only attribute cannot
							// be set.
							if (deviceDesc.getAttrs().get(i).getCond() == 2 || deviceDesc.getAttrs().get(i).getCond() == 3) {
								if ((deviceDesc.getAttrs().get(i).getType() == 1 || deviceDesc.getAttrs().get(i).getType() == 2 || deviceDesc.getAttrs().get(i).getType() == 5) && deviceDesc.getAttrs().get(i).getReadOnly() == 0) { // 只添加type为1(温度类型),type为2（开关类型）,type为5(枚举类型),且非只读属性的值
									list.add(deviceDesc.getAttrs().get(i));
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
			// This runs even when the payload was not a DeviceAttributeInfo or held no attributes,
			// so an empty result shows the not-supported view.
			if (list.size() == 0) {
				notSupportLayout.setVisibility(View.VISIBLE);
			}
			break;
		case ID.GET_DEVICE_DESC_FAIL: // 获取设备属性失败
			// The failure payload is shown as a toast only when present, but the retry layout is
			// shown in every case.
			if (msg.obj != null) {
				Util.showToast((String)msg.obj);
			}
			failLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		super.handleMsg(msg);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_smart_scene_device_attribute);
	}

	@Override
	protected void findViewById() {
		titleView = (TextView) findViewById(R.id.title);
		confirmTv = (TextView) findViewById(R.id.btn_fun_text);
		listView = (ListView) findViewById(R.id.device_list_view);
		failLayout = findViewById(R.id.fail_layout);
		failImg = (ImageView) failLayout.findViewById(R.id.fail_img);
		notSupportLayout = findViewById(R.id.not_support_ll);
	}

	@Override
	protected void setListener() {
		failLayout.setOnClickListener(this);
		confirmTv.setOnClickListener(this);
		// The row position indexes the activity's list directly, because the adapter's getItem
		// always returns null.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				switch (list.get(position).getType()) {
				case 1: // 数值类型

					Intent intent = Actions
							.getIntent("app_smart_scene_device_attribute_number");
					intent.putExtra("isConditionOrAction", mIsConditionOrAction);
					intent.putExtra("name",name);
					intent.putExtra("aid",list.get(position).getAid());
					intent.putExtra("aidName",list.get(position).getName());
					intent.putExtra("max",list.get(position).getMax());
					intent.putExtra("min",list.get(position).getMin());
					intent.putExtra("value",value);
					// isSelected tells the number screen whether this attribute is the one already
					// chosen, so it can start from the stored value and opt.
					if (aid == list.get(position).getAid()) {
					intent.putExtra("isSelected",true);
					} else {
					intent.putExtra("isSelected",false);
					}
					intent.putExtra("opt", opt);
					startActivityForResult(intent,mRequestCode);
					break;
				case 2: // 开关类型
					showSwitchDialog(position);
					break;
				// 枚举处理
				case 5:
					// An enum attribute with a null or empty option map opens no dialog and is
					// only logged.
					if (list.get(position).getVs() != null && list.get(position).getVs().size() != 0) {
						showEnumDialog(position);
					} else {
						Log.e(TAG, "======检测平台返回的数据，有误");
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Each intent extra falls back to the field's initial value, for example position -1 and
	 * condition mode true. It also sets up the adapter and starts the load before restoring any
	 * existing selection.
	 */
	@Override
	protected void processLogic() throws Exception {
		mPosition = getIntent().getIntExtra("position", mPosition);
		mIsConditionOrAction = getIntent().getBooleanExtra("isConditionOrAction", mIsConditionOrAction);
		mIsUserOrRecommend = getIntent().getBooleanExtra("isUserOrRecommend", mIsUserOrRecommend);
		did = getIntent().getStringExtra("did");
		gid = getIntent().getStringExtra("gid");
		name = getIntent().getStringExtra("name");
		fileId = getIntent().getStringExtra("fileId");
		address = getIntent().getStringExtra("address");
		
		titleView.setText(name);
		confirmTv.setText(R.string.confirm);
		confirmTv.setVisibility(View.VISIBLE);

		list = new ArrayList<DeviceAid>();
		// The adapter gets the activity's list instance, so handleMsg can edit the list and then
		// call notifyDataSetChanged.
		adapter = new DeviceAttributeAdapter(context, list, mIsConditionOrAction);
		listView.setAdapter(adapter);

		failImg.setImageResource(R.drawable.icon_face_data);
		// Loading is attempted only when the network is available and the SDK reports a server
		// connection; otherwise the retry layout is shown with a toast.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			failLayout.setVisibility(View.VISIBLE);
			Util.showToast(R.string.tip_network_unavailable);
		} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
			failLayout.setVisibility(View.VISIBLE);
			Util.showToast(R.string.tip_server_unconnect);
		} else {
			loadDeviceDescData();
		}

		// For a new entry, confirm stays dimmed and disabled until a switch, enum or number choice
		// enables it.
		if (mPosition == -1) {
			confirmTv.setEnabled(false);
			confirmTv.setTextColor(getResources().getColor(R.color.white_dim));
		} else {
			if (mIsConditionOrAction) {
				// 判断选中设备是否是从推荐设备进行选择的
				if (SmartSceneAddActivity.mSceneFroms.get(mPosition).getType() == 4) {
					// The stored selection is restored only when the entry is for the same device.
					// For a user device, deviceId must be non-null and equal did. For a
					// recommended device, deviceId must be null and gid must match.
					if (
						(SmartSceneAddActivity.mSceneFroms.get(mPosition).getDeviceId() != null && mIsUserOrRecommend && did.equals(SmartSceneAddActivity.mSceneFroms.get(mPosition).getDeviceId()))
						||
						(SmartSceneAddActivity.mSceneFroms.get(mPosition).getDeviceId() == null && !mIsUserOrRecommend && gid.equals(SmartSceneAddActivity.mSceneFroms.get(mPosition).getGid())) 
					   ) { 
						aid = SmartSceneAddActivity.mSceneFroms.get(mPosition).getDvid();
						value = SmartSceneAddActivity.mSceneFroms.get(mPosition).getValue();
						opt = SmartSceneAddActivity.mSceneFroms.get(mPosition).getOptTypeId();
						type = SmartSceneAddActivity.mSceneFroms.get(mPosition).getDeviceTypeId();
						valueName = SmartSceneAddActivity.mSceneFroms.get(mPosition).getDeviceValueName();
						enumValue = SmartSceneAddActivity.mSceneFroms.get(mPosition).getEnumValue();
						adapter.setSelected(aid, type, value, opt);
					} else {
						confirmTv.setEnabled(false);
						confirmTv.setTextColor(getResources().getColor(R.color.white_dim));
					}
				} else {
					confirmTv.setEnabled(false);
					confirmTv.setTextColor(getResources().getColor(R.color.white_dim));
				}
			} else {
				// Edited action entries restore the same fields, except opt, which keeps its
				// current value. getSelectString ignores opt for actions anyway.
				if (SmartSceneAddActivity.mSceneTos.get(mPosition).getType() == 4) {
					if (SmartSceneAddActivity.mSceneTos.get(mPosition).getType() == 4) {
						if (
							(SmartSceneAddActivity.mSceneTos.get(mPosition).getDeviceId() != null && mIsUserOrRecommend && did.equals(SmartSceneAddActivity.mSceneTos.get(mPosition).getDeviceId()))
							||
							(SmartSceneAddActivity.mSceneTos.get(mPosition).getDeviceId() == null && !mIsUserOrRecommend && gid.equals(SmartSceneAddActivity.mSceneTos.get(mPosition).getGid())) 
						   ) { 
							aid = SmartSceneAddActivity.mSceneTos.get(mPosition).getDvid();
							value = SmartSceneAddActivity.mSceneTos.get(mPosition).getValue();
							type = SmartSceneAddActivity.mSceneTos.get(mPosition).getDeviceTypeId();
							valueName = SmartSceneAddActivity.mSceneTos.get(mPosition).getDeviceValueName();
							enumValue = SmartSceneAddActivity.mSceneTos.get(mPosition).getEnumValue();
							adapter.setSelected(aid, type, value, opt);
						} else {
							confirmTv.setEnabled(false);
							confirmTv.setTextColor(getResources().getColor(R.color.white_dim));
						}
					} else {
						confirmTv.setEnabled(false);
						confirmTv.setTextColor(getResources().getColor(R.color.white_dim));
					}
				} else {
					confirmTv.setEnabled(false);
					confirmTv.setTextColor(getResources().getColor(R.color.white_dim));
				}
			}
		}
	}

	/**
	 * did is preferred over gid. With both null, nothing is requested and the list stays empty.
	 */
	private void loadDeviceDescData() {
		// 以did或者gid获取设备属性描述
		if (did != null) {
			HttpRequestAdapter.getDeviceAttributeDescription(did);
		} else if (gid != null){
			HttpRequestAdapter.getDeviceAttributeDescription(gid);
		} else {
			Log.e(TAG, "=====检测数据源,did = gid = null");
		}
	}

	/**
	 * Keeps its own copy of the selected aid, type, value and opt, used only to mark and label the
	 * matching row.
	 */
	private class DeviceAttributeAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<DeviceAid> list;
		private boolean isConditionOrAction;
		private int aid = -1;
		private String value;
		private int opt;
		private int type;

		public DeviceAttributeAdapter(Context context,ArrayList<DeviceAid> list,boolean isConditionOrAction) {
			this.context = context;
			this.list = list;
			this.isConditionOrAction = isConditionOrAction;
		}

		/**
		 * Replaces the whole selection and redraws, so the previously marked row loses its mark.
		 */
		public void setSelected(int aid,int type,String value,int opt) {
			this.aid = aid;
			this.type = type;
			this.value = value;
			this.opt = opt;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		/**
		 * getItem and getItemId return placeholders; callers read rows from the list itself.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_scene_device_attribute, parent, false);
				holder = new ViewHolder();
				holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
				holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DeviceAid item = list.get(position);

			holder.nameTv.setText(item.getName());

			// Only a row whose aid equals the selected aid gets the status text and the select
			// icon; all other rows show the arrow.
			if (aid == item.getAid()) {
				holder.statusTv.setText(getSelectString());
				holder.arrowIv.setImageResource(R.drawable.icon_item_select);
			} else {
				holder.statusTv.setText("");
				holder.arrowIv.setImageResource(R.drawable.arrow_gray_right_small);
			}

			return convertView;
		}

		/**
		 * Builds the status label from the selection. Numeric conditions prefix the operator text
		 * for opt 3, 4 or 5, so opt 4 with value "26" gives the smart_scene_opt_4 text followed by
		 * "26"; any other opt gives "". Numeric actions show the raw value, and switches map "1"
		 * and "0" to on and off.
		 */
		private String getSelectString() {
			if (type == 1) {
				if (isConditionOrAction) {
					if (opt == 3) {
						return context.getResources().getString(R.string.smart_scene_opt_3) + value;
					} else if (opt == 4) {
						return context.getResources().getString(R.string.smart_scene_opt_4) + value;
					} else if (opt == 5) {
						return context.getResources().getString(R.string.smart_scene_opt_5) + value;
					} else {
						return "";
					}
				} else {
					return value;
				}
			} else if (type == 2) {
				if (String.valueOf(1).equals(value)) {
					return context.getResources().getString(R.string.switch_on);
				} else if (String.valueOf(0).equals(value)) {
					return context.getResources().getString(R.string.switch_off);
				} else {
					return "";
				}
			} else if (type == 5) {
				// Enum selections get no status text, so only the select icon marks them.
				return "";
			} else {
				return "";
			}
		}

		private class ViewHolder {
			private TextView nameTv;
			private TextView statusTv;
			private ImageView arrowIv;
		}
	}
	
	/**
	 * Parallel arrays rebuilt by each enum dialog: index i holds an option's key and its display
	 * text, and the confirm listener reads them by the picker's index.
	 */
	private String valueStrings[];
	private String keyStrings[];
	
	/**
	 * Builds a bottom-anchored dialog with a single picker over the attribute's enum options; the
	 * second picker is hidden.
	 */
	private void showEnumDialog(final int position) {
		final Dialog dialog = new Dialog(SmartSceneDeviceAttributeActivity.this,R.style.all_dialog);
		dialog.setContentView(R.layout.dialog_scene_pm);
		
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
		final NumberPicker picker1 = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
		final NumberPicker picker2 = (NumberPicker) dialog.findViewById(R.id.numberPicker2);
		picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); // 不可编辑
		picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); // 不可编辑
		picker2.setVisibility(View.GONE);
		final Map<String, String> map = list.get(position).getVs();
		keyStrings = new String[map.size()];
		valueStrings = new String[map.size()];
		// Both arrays are filled in the map's iteration order, so picker index 2 maps to the third
		// key returned by the iterator and to that key's text.
		Iterator<String> iterator = map.keySet().iterator();
		int i = 0;
		while (iterator.hasNext()) {
			keyStrings[i] = iterator.next();
			valueStrings[i] = map.get(keyStrings[i]);
			i++;
		}
		// The picker shows display texts over indexes 0 to size-1; the index is later turned back
		// into a key.
		picker1.setDisplayedValues(valueStrings);
		picker1.setValue(0);
		picker1.setMinValue(0);
		picker1.setMaxValue(map.size()-1);
		
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
					
				// The key becomes value and the display text becomes enumValue. valueName holds
				// the attribute's name, and opt is 0 because enums have no comparison operator.
				aid = list.get(position).getAid();
				value = keyStrings[picker1.getValue()];
				valueName = list.get(position).getName();
				enumValue = valueStrings[picker1.getValue()];
				opt = 0;
				type = 5;
				adapter.setSelected(aid, type, value, opt);
				
				confirmTv.setEnabled(true);
				confirmTv.setTextColor(getResources().getColor(R.color.white));
			}
		});
		
		// Pins the dialog to the bottom edge at full width with no vertical offset.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.y = 0;
		dialogWindow.setAttributes(lp);

		dialog.show();
	}
	
	
	/**
	 * Offers the switch_menu choices for a switch attribute; picking a row records the choice and
	 * enables confirm.
	 */
	@SuppressWarnings("deprecation")
	private void showSwitchDialog(final int position) {
		final CloudDialog dialog = DialogUtil.createDialog(this, 3);
		dialog.setTitle(R.string.switch_title);
		String[] strings = getResources().getStringArray(R.array.switch_menu);
		dialog.setListviewAdapter(strings);
		dialog.show();

		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				dialog.dismiss();
				aid = list.get(position).getAid();
				// The first menu row gives value "1" and any other row gives "0"; getSelectString
				// shows these as switch_on and switch_off.
				value = pos == 0 ? String.valueOf(1) : String.valueOf(0);
				opt = 0;
				type = 2;
				valueName = list.get(position).getName();
				adapter.setSelected(aid, type, value, opt);
				
				confirmTv.setEnabled(true);
				confirmTv.setTextColor(getResources().getColor(R.color.white));
			}
		});
	}

	/**
	 * Tapping the retry layout reloads only if the network is up, without the server-connection
	 * check done in processLogic.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fail_layout) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				loadDeviceDescData();
			}
		} else if (id == R.id.btn_fun_text) {
			if (mIsConditionOrAction) {
				SmartSceneCondition sc;
				boolean isDelayTime = false;
				// If the last condition has type 0, the whole condition list is cleared and the
				// new condition becomes its only entry, with orderNo 0, whatever mPosition is.
				if (SmartSceneAddActivity.mSceneFroms.size() != 0 && SmartSceneAddActivity.mSceneFroms.get(SmartSceneAddActivity.mSceneFroms.size()-1).getType() == 0) {
					SmartSceneAddActivity.mSceneFroms.clear();
					isDelayTime = true;
				}
				sc = new SmartSceneCondition();
				sc.setType(4);
				sc.setDeviceId(did);
				sc.setDvid(aid);
				sc.setValue(value);
				sc.setOptTypeId(opt);
				sc.setDeviceTypeId(type);
				sc.setGid(gid);
				sc.setBuyAddress(address);
				sc.setDeviceName(name);
				sc.setModelName(name);
				sc.setDeviceValueName(valueName);
				sc.setFileId(fileId);
				sc.setEnumValue(enumValue);
				
				if (isDelayTime) {
					sc.setOrderNo(SmartSceneAddActivity.mSceneFroms.size());
					SmartSceneAddActivity.mSceneFroms.add(sc);
				} else {
					// A new condition is appended with orderNo equal to the list size. For
					// example, with three entries it gets orderNo 3. An edited one replaces the
					// entry at mPosition and takes mPosition as its orderNo.
					if (mPosition == -1) {
						sc.setOrderNo(SmartSceneAddActivity.mSceneFroms.size());
						SmartSceneAddActivity.mSceneFroms.add(sc);
					} else {
						SmartSceneAddActivity.mSceneFroms.remove(mPosition);
						sc.setOrderNo(mPosition);
						SmartSceneAddActivity.mSceneFroms.add(mPosition, sc);
					}
				}
				BaseHandler.sendMsg(ID.LOCATION_SCENE_DATA_REFRESH, 1);
			} else {
				SmartSceneAction sa;
				// A new action copies the delay of the last action when that action has type 0.
				if (mPosition == -1) {
					sa = new SmartSceneAction();
					if (SmartSceneAddActivity.mSceneTos.size() - 1 > -1 && SmartSceneAddActivity.mSceneTos.get(SmartSceneAddActivity.mSceneTos.size() - 1).getType() == 0) {
						sa.setDelay(SmartSceneAddActivity.mSceneTos.get(SmartSceneAddActivity.mSceneTos.size() - 1).getDelay());
					}
				} else {
					// An edited action is updated in place, so the list keeps the same object and
					// needs no re-insert; opt is not written to actions.
					sa = SmartSceneAddActivity.mSceneTos.get(mPosition);
				}
				
				sa.setType(4);
				sa.setDeviceId(did);
				sa.setValue(value);
				sa.setDvid(aid);
				sa.setGid(gid);
				sa.setDeviceTypeId(type);
				sa.setBuyAddress(address);
				sa.setDeviceName(name);
				sa.setModelName(name);
				sa.setFileId(fileId);
				sa.setDeviceValueName(valueName);
				sa.setEnumValue(enumValue);
				
				if (mPosition == -1) SmartSceneAddActivity.mSceneTos.add(sa);
				// Payload 1 follows a condition change and 2 follows an action change.
				BaseHandler.sendMsg(ID.LOCATION_SCENE_DATA_REFRESH, 2);
			}
			finish();
		}
	}
	
	/**
	 * Accepts only a successful result from the number screen; anything else goes to the
	 * superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == mRequestCode) {
			// A missing aid extra gives -1, which matches no row; a missing opt gives 0, which
			// shows an empty label for a numeric condition.
			aid = data.getIntExtra("aid", -1);
			opt = data.getIntExtra("opt", 0);
			value = data.getStringExtra("value");
			valueName = data.getStringExtra("valueName");
			type = 1;
			adapter.setSelected(aid, type, value, opt);
			
			confirmTv.setEnabled(true);
			confirmTv.setTextColor(getResources().getColor(R.color.white));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
