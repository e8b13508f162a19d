/*
 * Lets the user build one side of a smart-scene linkage rule: the trigger condition when the
 * intent extra "from" is 1 (its default), or the actions for any other value. processLogic reads
 * the earlier rule JSON from the "result" extra, lists devices whose type has condition or action
 * data points, and restores earlier choices into the selection state. Tapping a data-point row
 * opens a number dialog or a list dialog, and generateData turns each confirmed choice into a JSON
 * entry. The selection state lives in selected, selectedValues and toServerMap, all keyed by
 * row-position string, plus enumSelected, keyed by dvid. The finish button writes the entries as
 * fromData or toData and returns the whole rule as the "data" result.
 */
package com.garrevan.garrevan.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.service.DeviceTypeManager;
import com.garrevan.garrevan.service.DeviceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartConSettingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Values of a data point's "dvtype" field; any other type falls to the plain-value branches.
	 */
	private final static int TYPE_NUM = 1;
	private final static int TYPE_SWITCH = 2;
	private final static int TYPE_ENUM = 5;
	/**
	 * Rule JSON being edited; it holds "did", "dname" and, once finished, "fromData" or "toData",
	 * and is returned whole.
	 */
	private JSONObject result;
	private TextView title;
	private TextView labelDevice;
	private TextView labelDvid;
	private TextView curDeviceView;
	private ListView dvidListView;
	private View btnFinish;
	private View noSmartCon;
	private View noSmartConDivider;
	/**
	 * Holds only devices with condition data points (condition mode) or action data points (action
	 * mode); filled by initDeviceList.
	 */
	private List<Device> deviceList = new ArrayList<Device>();
	private MyAdapter adapter;
	/**
	 * Row positions, as strings, of the chosen data points; condition mode keeps at most one,
	 * action mode allows up to ten.
	 */
	private List<String> selected;
	/**
	 * Text shown in each row's value column, keyed by row-position string.
	 */
	private Map<String, String> selectedValues;
	/**
	 * Chosen key per enum or switch data point, keyed by dvid; used to tick the current choice
	 * when the list dialog opens again.
	 */
	private JSONObject enumSelected;
	/**
	 * Index into deviceList of the device whose data points are listed.
	 */
	private int selectedDevPos = 0;
	private int from;
	/**
	 * Finished rule entries keyed by row-position string; on finish its values become the fromData
	 * or toData array.
	 */
	private Map<String, JSONObject> toServerMap;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_smart_con_setting);
	}

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.title);
		labelDevice = (TextView) findViewById(R.id.device_label);
		labelDvid = (TextView) findViewById(R.id.dvid_label);
		curDeviceView = (TextView) findViewById(R.id.cur_device);
		dvidListView = (ListView) findViewById(R.id.dvid_list);
		btnFinish = findViewById(R.id.finish_txt);
		noSmartCon = findViewById(R.id.no_con);
		noSmartConDivider = findViewById(R.id.no_con_divider);
	}

	@Override
	protected void setListener() {
		curDeviceView.setOnClickListener(this);
		dvidListView.setOnItemClickListener(this);
		btnFinish.setOnClickListener(this);
	}

	/**
	 * Devices whose model has no DeviceType are skipped. It appends without clearing, so a second
	 * call would list devices twice.
	 */
	private void initDeviceList() {
		ArrayList<Device> list = DeviceManager.instance().getDeviceList();
		for (Device device : list) {
			DeviceType deviceType = DeviceTypeManager.instance().get(device.getModelId());
			if (deviceType != null) {
				if (from == 1) {
					if (!deviceType.isConditionEmpty()) {
						deviceList.add(device);
					}
				} else {
					if (!deviceType.isActionEmpty()) {
						deviceList.add(device);
					}
				}

			}
		}
	}

	@Override
	protected void processLogic() throws Exception {
		// Uses the views bound in findViewById, so those must be set before this runs. A "result"
		// extra that is not valid JSON throws out of this method.
		selected = new ArrayList<String>();
		selectedValues = new HashMap<String, String>();
		toServerMap = new HashMap<String, JSONObject>();
		Intent intent = getIntent();
		// A missing extra means condition mode.
		from = intent.getIntExtra("from", 1);
		String tmpResult = intent.getStringExtra("result");
		if (tmpResult == null) {
			result = new JSONObject();
		} else {
			result = new JSONObject(tmpResult);
		}
		enumSelected = new JSONObject();
		// 初始化界面配置数据
		if (from == 1) {
			title.setText(R.string.condition);
			labelDevice.setText(R.string.label_con_device);
			labelDvid.setText(R.string.label_set_con_device);
		} else {
			title.setText(R.string.action);
			labelDevice.setText(R.string.label_action_device);
			labelDvid.setText(R.string.label_set_action_device);
		}
		initDeviceList();
		if (deviceList != null && deviceList.size() > 0) {
			// A stored did that matches no listed device falls back to the first device.
			selectedDevPos = getDevPos(result.optString("did"));
			if (selectedDevPos == -1) {
				selectedDevPos = 0;
			}
			Device curDevice = deviceList.get(selectedDevPos);
			curDeviceView.setText(curDevice.getName());
			// Rewritten here so the returned rule names the device actually shown, even when the
			// stored did was not found.
			result.put("dname", curDevice.getName());
			result.put("did", curDevice.getId());
			JSONArray dvidArray = getDvidInfo(curDevice);
			// A device with no data points gets no adapter, so the list stays empty.
			if (dvidArray != null && dvidArray.length() > 0) {
				initSelected(dvidArray, curDevice.getId());
				adapter = new MyAdapter(dvidArray);
				dvidListView.setAdapter(adapter);
			}
			btnFinish.setEnabled(true);
		} else {
			curDeviceView.setText(R.string.no_smart_scene_device);
			curDeviceView.setEnabled(false);
			curDeviceView.setCompoundDrawables(null, null, null, null);
			noSmartCon.setVisibility(View.VISIBLE);
			noSmartConDivider.setVisibility(View.VISIBLE);
			dvidListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear search by device id; returns -1 when nothing matches.
	 */
	private int getDevPos(String did) {
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).getId().equals(did)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds selection state from the saved fromData or toData entries; with no saved array it
	 * preselects the first data point through selectFirstCon. A JSON error stops the rebuild
	 * partway and keeps whatever was already restored.
	 */
	private void initSelected(JSONArray dvidList, String did) {// 初始化逻辑为：
																// 如果已经进行过设置，则遍历查找，找到之前已经设置过的地方
																// ，若没有设置过，将第一个设置进去
		JSONArray data;
		try {
			if (from == 1) {
				data = result.optJSONArray("fromData");
			} else {
				data = result.optJSONArray("toData");
			}
			if (data == null) {// 没有设置过值
				JSONObject tmp = dvidList.getJSONObject(0);
				selectFirstCon(tmp, did);
			} else {
				// Each saved entry is matched to a row by dvid, and the saved object itself goes
				// back into toServerMap, so finishing without changes returns it as it was.
				for (int i = 0; i < data.length(); i++) {// 如果设置过值，找到设置过的地点，
															// 修改选中的数据。
					JSONObject oldData = data.getJSONObject(i);
					int dvid = oldData.getInt("dvid");
					String value = oldData.getString("value");
					for (int j = 0; j < dvidList.length(); j++) {
						JSONObject item = dvidList.getJSONObject(j);
						if (item.getInt("dvid") == dvid) {
							selected.add("" + j);
							if (item.getInt("dvtype") == TYPE_ENUM) {
								enumSelected.put("" + dvid, value);
								JSONArray valueList = item.getJSONArray("valuelist");
								// Each valuelist element is an object whose first key is the
								// stored value and whose value is the display name; the name of
								// the matching element is shown.
								for (int k = 0; k < valueList.length(); k++) {
									JSONObject enumItem = valueList.getJSONObject(k);
									Iterator<String> sIterator = enumItem.keys();
									String key = sIterator.next();
									if (value.equals(key)) {
										selectedValues.put("" + j, enumItem.getString(key));
									}
								}
							} else if (item.getInt("dvtype") == TYPE_SWITCH) {
								enumSelected.put("" + dvid, value);
								// For switches, "0" shows as off and any other value as on.
								selectedValues.put("" + j, "0".equals(value) ? getString(R.string.switch_off)
										: getString(R.string.switch_on));
							} else if (item.getInt("dvtype") == TYPE_NUM && item.getString("min").startsWith("-")) {
								// 含负数时真实值为下标加1，显示值为 min + 下标
								selectedValues.put("" + j,
										String.valueOf(item.getInt("min") + Integer.parseInt(value) - 1));
							} else {
								// Non-negative numbers and other types show the stored value
								// unchanged.
								selectedValues.put("" + j, value);
							}
							toServerMap.put("" + j, oldData);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks row 0 as chosen with its first possible value and builds its entry with opt 3
	 * (equals). Number points start at min, enum points at the first valuelist key, and switch
	 * points at off ("0"). It only adds to the state, so callers clear it first or start from
	 * fresh collections.
	 */
	private void selectFirstCon(JSONObject tmp, String did) throws JSONException {
		int dvType = tmp.getInt("dvtype");
		if (dvType == TYPE_NUM) {
			selected.add("0");
			selectedValues.put("0", tmp.getString("min"));
			// For a negative min the stored value is 1 (the first picker index plus one) and min
			// is shown; otherwise min is both the value and the display.
			if (tmp.getString("min").startsWith("-")) {
				// 含负数时真实值为下标加1，第一个显示值对应真实值1
				generateData(0, did, tmp, Integer.valueOf(3), "1", tmp.getString("min"));
			} else {
				generateData(0, did, tmp, Integer.valueOf(3), tmp.getString("min"), tmp.getString("min"));
			}
		} else {
			ArrayList<String> nameList = new ArrayList<String>();
			ArrayList<String> keyList = new ArrayList<String>();
			initKeyValue(tmp, keyList, nameList);
			String[] names = new String[nameList.size()];
			String[] keys = new String[keyList.size()];
			nameList.toArray(names);
			keyList.toArray(keys);
			selected.add("0");
			selectedValues.put("0", names[0]);
			if (dvType == TYPE_ENUM) {
				enumSelected.put(tmp.getString("dvid"), keys[0]);
			} else if (dvType == TYPE_SWITCH) {
				// Stored as an int here, while other paths store string keys; JSONObject.getInt
				// later reads both forms.
				enumSelected.put(tmp.getString("dvid"), 0);
			}

			generateData(0, did, tmp, Integer.valueOf(3), keys[0], names[0]);
		}
	}

	/**
	 * In action mode a tap on a selected row deselects it and drops its state, and a new selection
	 * is capped at ten. In condition mode any confirmed choice replaces the single selection.
	 * Number points open NumberRelationDialog, enum and switch points open a list dialog, and
	 * other types only refresh the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		try {
			final JSONObject item = adapter.getData().getJSONObject(position);
			if (from != 1) {// 如果是执行项，判断是点击后变为选中项还是取消选中。
				if (selected.contains("" + position)) {
					selected.remove("" + position);
					selectedValues.remove("" + position);
					toServerMap.remove("" + position);
					try {
						enumSelected.remove(item.getString("dvid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// With no action left, the rule cannot be finished.
					if (selected.size() == 0) {
						btnFinish.setEnabled(false);
					}
					adapter.notifyDataSetChanged();
					return;
				} else {
					if (selected.size() >= 10) {
						Util.showToast(R.string.tip_max_action);
						return;
					}
				}
			}
			// Finish is enabled now, but the choice is only stored once a dialog is confirmed.
			btnFinish.setEnabled(true);
			final Device curDevice = deviceList.get(selectedDevPos);
			int dvType = item.getInt("dvtype");
			if (dvType == TYPE_NUM) {
				final NumberRelationDialog dialogNumber = new NumberRelationDialog(this, item.getInt("max"),
						item.getInt("min"));
				dialogNumber.setTitle(item.getString("dvname"));
				dialogNumber.setUnitSymbol(item.optString("symbol"));
				// The relation picker is shown only for conditions; actions always use equals.
				if (from == 1) {
					dialogNumber.setRelationVisiable(View.VISIBLE);
				} else {
					dialogNumber.setRelationVisiable(View.GONE);
				}
				dialogNumber.setPositiveButton(null, new CloudDialog.DialogCallback() {
					@Override
					public void perform() {

						String dispValue = dialogNumber.getDispValue();// 显示值
						String value = dialogNumber.getDvidValue() + "";// 对应的真实值
						// Null when the range had no negative bound, because the picker value is
						// then the real value.
						if (dispValue == null) {
							dispValue = value;
						}
						int opt;
						if (from == 1) {
							// The picker index plus one lines up with OPT ordinal plus one:
							// choosing ">=" gives index 3, opt 4, OPT.ge.
							opt = dialogNumber.getRelationValue() + 1;
							// A condition holds a single data point, so every earlier choice is
							// replaced.
							selected.clear();
							selectedValues.clear();
							toServerMap.clear();
							selected.add(0, position + "");
							selectedValues.put(position + "", dialogNumber.getRelation() + dispValue);
						} else {
							// Opt 3 is OPT.eq, so the info text reads as equals; for actions,
							// generateData does not write opt.
							opt = 3;
							selected.add(position + "");
							selectedValues.put(position + "", "=" + dispValue);
						}
						generateData(position, curDevice.getId(), item, opt, value, dispValue);
						adapter.notifyDataSetChanged();
					}
				});
				dialogNumber.show();
			} else if (dvType == TYPE_ENUM || dvType == TYPE_SWITCH) {
				dialog = DialogUtil.createDialog(this, 3);
				final String[] names;
				final String[] keys;
				ArrayList<String> nameList = new ArrayList<String>();
				ArrayList<String> keyList = new ArrayList<String>();
				// Fills parallel name and key arrays; the tapped row index pos picks both.
				initKeyValue(item, keyList, nameList);
				names = new String[nameList.size()];
				keys = new String[keyList.size()];
				nameList.toArray(names);
				keyList.toArray(keys);
				dialog.setTitle(item.getString("dvname"));
				dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						if (from == 1) {
							selected.clear();
							toServerMap.clear();
							selectedValues.clear();
							selected.add(0, position + "");
						} else {
							selected.add(position + "");
						}
						try {
							selectedValues.put(position + "", names[pos]);
							enumSelected.put(item.getString("dvid"), keys[pos]);
							generateData(position, curDevice.getId(), item, 3, keys[pos], names[pos]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						adapter.notifyDataSetChanged();
					}

				});
				// Falls back to 0 when this dvid has no choice yet or its value is not an int, so
				// a row keyed "0" is ticked by default.
				int enumValue = 0;
				try {
					enumValue = enumSelected.getInt(item.getString("dvid"));
				} catch (Exception e) {
				}
				int selectPos = -1;
				for (int i = 0; i < keys.length; i++) {
					// Enum keys must be integers; a non-numeric key logs an error and returns
					// without showing the dialog.
					if (!Util.isNumeric(keys[i])) {
						Log.e(TAG, "枚举值只能设置整数，请到服务器修改，model:" + curDevice.getFolderName() + " name=" + names[i]);
						return;
					}
					if (Integer.valueOf(keys[i]) == enumValue) {
						selectPos = i;
						break;
					}
				}
				// selectPos stays -1 when no key matches, so no row is ticked.
				dialog.getListView().setAdapter(new DialogAdapter(names, selectPos));
				dialog.show();
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 初始化值和显示名称
	 * 
	 * @throws JSONException
	 */
	private void initKeyValue(JSONObject item, List<String> keys, List<String> names) throws JSONException {
		// Fills parallel lists, so keys[i] is the stored value for names[i]. Switch always yields
		// off and on with keys "0" and "1", enum reads the first key of each valuelist object, and
		// other types leave both lists empty.
		if (item.getInt("dvtype") == TYPE_SWITCH) {
			names.add(getString(R.string.switch_off));
			names.add(getString(R.string.switch_on));
			keys.add("0");
			keys.add("1");
		} else if (item.getInt("dvtype") == TYPE_ENUM) {
			JSONArray valueArray = item.getJSONArray("valuelist");
			for (int i = 0; i < valueArray.length(); i++) {
				Iterator<String> keyIt = valueArray.getJSONObject(i).keys();
				String key = keyIt.next();
				names.add(valueArray.getJSONObject(i).getString(key));
				keys.add(key);
			}
		}
	}

	/**
	 * Builds one entry {did, dvid, opt (conditions only), value, info} and stores it under the row
	 * position, replacing any earlier entry for that row. info joins the data-point name, a
	 * Chinese relation word chosen from opt, and the shown value: dvname "T", opt 1 and shown "30"
	 * give "T大于30".
	 */
	private void generateData(int position, String did, JSONObject dvid, int opt, String value, String valueDisp) {// 生成选中项的数据
		try {
			JSONObject toServer = new JSONObject();
			toServer.put("did", did);
			toServer.put("dvid", dvid.getString("dvid"));
			if (from == 1) {
				toServer.put("opt", opt);
			}
			toServer.put("value", value);
			if (opt == OPT.gt.ordinal() + 1) {// 大于
				toServer.put("info", dvid.getString("dvname") + "大于" + valueDisp);
			} else if (opt == OPT.lt.ordinal() + 1) {// 小于
				toServer.put("info", dvid.getString("dvname") + "小于" + valueDisp);
			} else if (opt == OPT.eq.ordinal() + 1) {// 等于
				toServer.put("info", dvid.getString("dvname") + "等于" + valueDisp);
			} else if (opt == OPT.ge.ordinal() + 1) {// 大于等于
				toServer.put("info", dvid.getString("dvname") + "大于等于" + valueDisp);
			} else {// 小于等于
				toServer.put("info", dvid.getString("dvname") + "小于等于" + valueDisp);
			}
			toServerMap.put(position + "", toServer);
		} catch (JSONException e) {
			Log.e(TAG, "拼装联动规则出错");
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.cur_device) {
			// In the device picker, choosing the current device only closes the dialog; another
			// device resets all selection state and preselects its first data point.
			dialog = DialogUtil.createDialog(this, 3);
			String[] names = new String[deviceList.size()];
			for (int i = 0; i < deviceList.size(); i++) {
				names[i] = deviceList.get(i).getName();
			}
			if (from == 1) {
				dialog.setTitle(R.string.label_select_con_device);
			} else {
				dialog.setTitle(R.string.label_select_action_device);
			}
			dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (selectedDevPos == position) {
						dialog.dismiss();
					} else {
						selectedDevPos = position;
						// 清空选项数据
						selected.clear();
						selectedValues.clear();
						toServerMap.clear();
						enumSelected = new JSONObject();
						Device d = deviceList.get(position);
						curDeviceView.setText(d.getName());
						try {
							// 将修改好的设备id和设备dvid，在界面变化的时候，修改成对应内容
							result.put("dname", d.getName());
							result.put("did", d.getId());

							JSONArray dvidList = getDvidInfo(d);
							if (adapter != null) {
								if (dvidList != null && dvidList.length() > 0) {
									// The first point is stored before setData so that the
									// refreshed list already shows its value.
									JSONObject tmp = dvidList.getJSONObject(0);
									selectFirstCon(tmp, d.getId());
									adapter.setData(dvidList);
								} else {
									toServerMap.clear();
									adapter.setData(new JSONArray());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

				}

			});
			dialog.getListView().setAdapter(new DialogAdapter(names, selectedDevPos));// 选中当前设备
			dialog.show();
		} else if (viewId == R.id.finish_txt) {// 确定按钮点击

			// Entries are copied in HashMap iteration order, not in row order.
			try {
				JSONArray dataArray = new JSONArray();
				Iterator<String> it = toServerMap.keySet().iterator();
				int i = 0;
				while (it.hasNext()) {
					String position = it.next();
					dataArray.put(i, toServerMap.get(position));
					i++;
				}
				// An empty selection keeps the screen open and shows a toast.
				if (dataArray.length() <= 0) {
					Util.showToast(R.string.no_device_dvid_select);
					return;
				}
				if (from == 1) {
					result.put("fromData", dataArray);
				} else {
					result.put("toData", dataArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A JSON error above is only printed; the rule is still returned.
			Intent intent = new Intent();
			intent.putExtra("data", result.toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Returns null when the model type is unknown or has no data points for the current mode.
	 */
	private JSONArray getDvidInfo(Device device) throws JSONException {
		JSONArray array = null;
		DeviceType type = DeviceTypeManager.instance().get(device.getModelId());
		if (type != null) {
			if (from == 1) {
				if (!type.isConditionEmpty()) {
					array = type.getConditionDvids();
				}
			} else {
				if (!type.isActionEmpty()) {
					array = type.getActionDvids();
				}
			}
		}
		return array;
	}

	/**
	 * 设备对应的功能点列表
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * Data-point objects read for "dvname", "dvtype" and related fields; each row position
		 * also serves as the key into the activity's selection maps.
		 */
		private JSONArray data;

		public MyAdapter(JSONArray data) {
			this.data = data;
		}

		/**
		 * Replacing the data does not remap selection state, so callers clear or rebuild it first.
		 */
		public void setData(JSONArray data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public JSONArray getData() {
			return data;
		}

		@Override
		public int getCount() {
			// Assumes data is non-null, unlike getItem.
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			if (data != null) {
				try {
					return data.get(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflates only when no recycled row is given; ViewHolder keeps the child views in
				// the row's tag.
				convertView = View.inflate(context, R.layout.condition_list_item, null);
				holder = new ViewHolder();
				holder.dvidName = (TextView) convertView.findViewById(R.id.dvid_name);
				holder.dvidValue = (TextView) convertView.findViewById(R.id.dvid_value);
				holder.selectFlag = (ImageView) convertView.findViewById(R.id.flag_select);
				holder.arrowIcon = convertView.findViewById(R.id.icon_second_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject item = null;
			try {
				item = data.getJSONObject(position);
				holder.dvidName.setText(item.getString("dvname"));
				String value = selectedValues.get("" + position);
				if (value != null) {
					holder.dvidValue.setText(value);
				} else {
					holder.dvidValue.setText("");
				}
			} catch (JSONException e) {
				Log.e(TAG, "智能场景设置过程中，解析值属性失败");
				e.printStackTrace();
			}
			// Condition mode uses INVISIBLE so the row keeps its layout; action mode always shows
			// a checked or unchecked box.
			if (from == 1) {
				holder.selectFlag.setImageResource(R.drawable.icon_selected);
				if (selected.contains(position + "")) {
					holder.selectFlag.setVisibility(View.VISIBLE);
				} else {
					holder.selectFlag.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.selectFlag.setVisibility(View.VISIBLE);
				if (selected.contains(position + "")) {
					holder.selectFlag.setImageResource(R.drawable.checkbox_pressed);
				} else {
					holder.selectFlag.setImageResource(R.drawable.checkbox_normal);
				}
			}
			return convertView;
		}

		class ViewHolder {
			public TextView dvidName;
			public TextView dvidValue;
			public ImageView selectFlag;
			public View arrowIcon;
		}
	}

	public class DialogAdapter extends BaseAdapter {
		/**
		 * Row labels in display order.
		 */
		private String[] data;
		/**
		 * Index of the row to tick; -1 ticks none.
		 */
		private int selected = -1;

		public DialogAdapter(String[] data, int selected) {
			this.data = data;
			this.selected = selected;
		}

		public void setSelected(int selected) {
			this.selected = selected;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int postion) {
			return data[postion];
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			DialogHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.listview_item, null);
				holder = new DialogHolder();
				holder.name = (TextView) convertView.findViewById(R.id.listview_item_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (DialogHolder) convertView.getTag();
			}
			holder.name.setText(data[postion]);
			holder.icon.setImageResource(R.drawable.icon_selected);
			if (postion == selected) {
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public class DialogHolder {
			public TextView name;
			public ImageView icon;
		}

	}

	/**
	 * The order must match NumberRelationDialog's relation array, because opt is the picker index
	 * plus one and is compared with ordinal plus one.
	 */
	public static enum OPT {
		gt, lt, eq, ge, le;
	}

	/**
	 * Shows a relation picker and a value picker. When the range touches negatives, the value
	 * picker runs over indices 0 to n-1 with labels from generateDispValues, and the real value is
	 * index plus one; otherwise it runs directly from min to max.
	 */
	class NumberRelationDialog extends CloudDialog implements View.OnClickListener {
		private NumberPicker relationPicker;
		private NumberPicker valuePicker;
		private TextView unitSymbol;
		/**
		 * Index i plus one is the opt value; see OPT.
		 */
		private String[] relation = { ">", "<", "=", ">=", "<=" };
		/**
		 * Null when the range has no negative bound; this switches getDvidValue and getDispValue
		 * between the two modes.
		 */
		private String[] dispVal;

		public NumberRelationDialog(Context context, int max, int min) {
			super(context);
			isTimer = false;
			dialog.setContentView(R.layout.number_relation_dialog);
			title = (TextView) dialog.findViewById(R.id.title);
			unitSymbol = (TextView) dialog.findViewById(R.id.symbol);
			positive = (TextView) dialog.findViewById(R.id.confirm);
			positive.setOnClickListener(this);
			relationPicker = (NumberPicker) dialog.findViewById(R.id.relation_picker);
			relationPicker.setDisplayedValues(relation);
			relationPicker.setMinValue(0);
			relationPicker.setMaxValue(relation.length - 1);// 减1是下标值
			relationPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			resetProperty(relationPicker, "mSelectionDivider",
					SmartConSettingActivity.this.getResources().getDrawable(R.drawable.divider_number_picker));
			valuePicker = (NumberPicker) dialog.findViewById(R.id.value_picker);
			// With max below min, the value picker is left unconfigured and only an error is
			// logged.
			if (max < min) {
				Log.e(BaseActivity.TAG, "最大值<最小值，无法渲染数值选择dialog，请到服务器上修改属性配置:max=" + max + " min=" + min);
			} else {
				if (max < 0 || min < 0) {// 有小于0的情况
					// Example: min -10 and max 5 give 16 labels "-10" to "5"; picking "-10" (index
					// 0) yields value 1, and initSelected maps value 1 back to -10 + 1 - 1.
					dispVal = generateDispValues(min, max, 1);
					valuePicker.setMaxValue(dispVal.length - 1);
					valuePicker.setMinValue(0);
					valuePicker.setDisplayedValues(dispVal);
				} else {
					valuePicker.setMaxValue(max);
					valuePicker.setMinValue(min);
				}
				valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// 不可编辑
				resetProperty(valuePicker, "mSelectionDivider",
						SmartConSettingActivity.this.getResources().getDrawable(R.drawable.divider_number_picker));
				dialog.setCanceledOnTouchOutside(true);

			}
		}

		public void setRelationVisiable(int visibility) {
			relationPicker.setVisibility(visibility);
		}

		/**
		 * 生成min到max范围内、按步长递增的显示值，如：min = -10，则生成-10到max的数值
		 */
		private String[] generateDispValues(int min, int max, int step) {
			int dispCount;
			// Adds one extra slot when step does not divide the span, and that last label is
			// capped at max: min 0, max 5, step 2 give a count of 4 and labels 0, 2, 4, 5.
			if ((max - min) % step == 0) {
				dispCount = (max - min) / step + 1;// 加最小值，
			} else {
				dispCount = (max - min) / step + 2;
			}
			String[] dispValues = new String[dispCount];// 不能整除时，最后一个值取max
			for (int i = 0; i < dispCount; i++) {
				int val = min + (i * step);
				if (val <= max) {
					dispValues[i] = String.valueOf(val);
				} else {
					dispValues[i] = String.valueOf(max);
				}
			}
			return dispValues;
		}

		private void resetProperty(Object o, String propertyName, Object t) {
			// Sets a field by name through reflection, searching only the fields declared on o's
			// runtime class; if no field matches, nothing changes. Here it replaces the picker's
			// selection-divider drawable.
			Field[] pickerFields = o.getClass().getDeclaredFields();
			for (Field pf : pickerFields) {
				if (pf.getName().equals(propertyName)) {
					pf.setAccessible(true);
					try {
						pf.set(o, t);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}

		public void setUnitSymbol(String symbol) {
			unitSymbol.setText(symbol);
		}

		public String getRelation() {
			return relation[relationPicker.getValue()];
		}

		public int getRelationValue() {
			return relationPicker.getValue();
		}

		public int getDvidValue() {
			// The real value: the picker value itself, or the index plus one when labels were
			// generated.
			return dispVal == null ? valuePicker.getValue() : valuePicker.getValue() + 1;
		}

		public String getDispValue() {
			return (dispVal != null) ? dispVal[valuePicker.getValue()] : null;
		}

		@Override
		public void onClick(View v) {
			// Runs the positive callback before dismissing, so the callback reads the pickers
			// while they still hold the choice.
			if (v.getId() == R.id.confirm) {
				if (positiveCallback != null) {
					positiveCallback.perform();
				}
				if (dialog != null) {
					dismiss();
				}
			}
		}
	}

}
