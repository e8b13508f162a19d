/*
 * Lets the user review and change the IR code library matched to a device, or start a new match.
 * processLogic finds the device from the intent's "deviceId". Launched with "addDevice", it shows
 * only the not-match button. Otherwise it loads cached match results and marks the row whose code
 * id equals the device's current self id. Tapping another row sends attribute "24" with that code
 * id and sets mSendingId. A later MATCH_DEVICE_STATUS message then keeps the choice (value "3") or
 * rolls it back (value "4"). mSelectedItem, mSendingId and mCurrentCodeId carry this state between
 * the tap and the reply.
 */
package com.garrevan.garrevan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.util.ViewUtil;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.service.DeviceManager;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.MatchedResultDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTypeMatchActivity extends BaseActivity implements View.OnClickListener {

	private Device mDevice;
	private String mDeviceId;
	
	private View mDescriptionLayout;
	private TextView mDeviceNameTextView;
	
	private View mMatchResultLayout;
	private ListView mMatchedResultListView;
	private MatchedResultListAdapter mMatchedResultListAdapter;
	private List<MatchedResultDeviceInfo> mMatchedResultInfoList;
	private Button mNotMatchBt;
	private TextView mSelOthersTextView;
	
	/**
	 * Passed on unchanged to the smart-match screen, so that screen knows how this one was opened.
	 */
	private String mLaunchFrom;
						
	/**
	 * The code id most recently sent to the device; when the change succeeds it is written into
	 * the cached status under aid "17".
	 */
	private String mCurrentCodeId;
	
	/**
	 * -1 means no row matches the device's current code id. A tap sets it before the reply
	 * arrives, and a failure resets it to the adapter's marked row.
	 */
	private int mSelectedItem = -1;
	/**
	 * True from sending a new code id until a value "3" or "4" reply arrives; status messages are
	 * only acted on while it is set.
	 */
	private boolean mSendingId = false;
	
	private View mBottomLayout;

	
	/**
	 * Locale string that chooses between the English and the default cache key in
	 * getMatchedResultList.
	 */
	private String language;

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.MSG_NOTIFY:
			onNotify(msg);
			break;
		case ID.REPORT_DEVICE_BRAND_MODEL_SUCCESS:
			onReportDeviceBrandModel(msg, true);
			break;
		case ID.MATCH_DEVICE_STATUS:
			onMatchDeviceStatus(msg);
			break;
		case ID.IR_CODE_LIB_MATCH_FAIL:
			onIRCodeMatch(msg, false);
			break;
		case ID.IR_CODE_LIB_MATCH_SUCCESS:
			onIRCodeMatch(msg, true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Acts only when all of these hold: the device is a 16A socket type per ViewUtil, a send is
	 * pending, the aid is "16" and the adapter exists. Values other than "3" and "4" leave
	 * mSendingId set, so a later reply can still be handled.
	 */
	protected void onMatchDeviceStatus(Message msg) {
		if (msg.obj != null && msg.obj instanceof JSONObject) {
			JSONObject jsonObj = (JSONObject) msg.obj;
			if(jsonObj.has("aid") && jsonObj.has("value")) {
				try {
					if (mDevice != null && ViewUtil.is16ASocketType(mDevice) && mSendingId && "16".equals(jsonObj.getString("aid")) &&
							null != mMatchedResultListAdapter) {
						
						if ("3".equals(jsonObj.getString("value"))) {
							mSendingId = false;
							
							closeDialog();
							
							// On success the check mark moves to the new row, and setDataList
							// forces the list to redraw with it.
							mMatchedResultListAdapter.setCurPosition(mSelectedItem);
							mMatchedResultListAdapter.setDataList(mMatchedResultInfoList);
							
							// Patches aid "17" in the locally held status so it shows the new code
							// id at once; queryDeviceStatus then asks for fresh status from the
							// device.
							JSONObject statusJson = mDevice.getStatus();
							if (null != statusJson && statusJson.has("values")) {
								JSONArray values = statusJson.getJSONArray("values");
								for (int i = 0; i < values.length(); i++) {
									JSONObject obj = (JSONObject) values.get(i);
									if (obj.getString("aid").equals("17") && null != mCurrentCodeId) {
										obj.put("value", mCurrentCodeId);
										break;
									}
								}
							}
							MachtalkSDK.getMessageManager().queryDeviceStatus(mDeviceId);
							
						} else if ("4".equals(jsonObj.getString("value"))) {
							mSendingId = false;
							closeDialog();
							// On failure the choice rolls back to the row the adapter still marks,
							// which was not changed when the tap was made.
							mSelectedItem = mMatchedResultListAdapter.getCurPosition();
							Util.showToast(R.string.modify_match_result_fail);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * msg.obj holds a message id that is resolved through DataUtil. This screen closes only when
	 * the message belongs to this device and its official id is "unbind" or "reset".
	 */
	protected void onNotify(Message msg) {
		if (msg.obj instanceof String) {
			String msgId = (String)msg.obj;
			Msg m = DataUtil.getMsgWithId(msgId);
			if(m != null) {
				if (mDeviceId.equals(m.getDeviceId())) {
					if ("unbind".equals(m.getOfficialId()) ||
							"reset".equals(m.getOfficialId())) {//删除设备, 退出当前界面
						Log.i(TAG, "device has been deleted by host, request device list again");
						finish();
					}
				}
			}
		}
	}

	/**
	 * Closes the screen on both success and failure; the flag is not used here.
	 */
	protected void onIRCodeMatch(Message msg, boolean isSuccess) {
		finish();
	}

	/**
	 * Closes the screen whatever the outcome; the message content is not read.
	 */
	protected void onReportDeviceBrandModel(Message msg, boolean isSuccess) {
		finish();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_device_type_match);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mDescriptionLayout = findViewById(R.id.description_layout);
		mDeviceNameTextView = (TextView) findViewById(R.id.tv_device_name);
		mMatchedResultListView = (ListView) findViewById(R.id.match_result_list);
		mMatchResultLayout = findViewById(R.id.match_result_layout);
		mNotMatchBt = (Button) findViewById(R.id.btn_not_match);
		mBottomLayout = findViewById(R.id.bottom_layout);
		mSelOthersTextView = (TextView) findViewById(R.id.tv_sel_other);
	}

	@Override
	protected void setListener() {
		mSelOthersTextView.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.match_aircondition_type);
		language = Global.locale().toString();
		//获取设定的设备
		Intent it = getIntent();
		mDeviceId = it.getStringExtra("deviceId");
		mDevice = DeviceManager.instance().getDevice(mDeviceId);
		// Without a known device nothing else on this screen can work, so it closes at once; the
		// return stops the rest of setup from using a null device.
		if (null == mDevice) {
			finish();
			return;
		} else {
			mDeviceNameTextView.setText(mDevice.getName());
		}
		mLaunchFrom = getIntent().getStringExtra("launchFrom");
		// Opened from adding a device, there are no earlier results to show, so only the not-match
		// button stays visible.
		if (null != mLaunchFrom && "addDevice".equals(mLaunchFrom)) {
			mDescriptionLayout.setBackgroundResource(R.color.f2);
			mMatchResultLayout.setVisibility(View.GONE);
			mNotMatchBt.setVisibility(View.VISIBLE);

			mBottomLayout.setVisibility(View.GONE);
		} else {
			mNotMatchBt.setVisibility(View.GONE);

			mBottomLayout.setVisibility(View.VISIBLE);
			mMatchedResultInfoList = getMatchedResultList(mDeviceId);

			mDescriptionLayout.setBackgroundResource(R.color.white);

			JSONObject statusJob = mDevice.getStatus();
			JSONObject attr = null;
			String currentCodeId = null;
			// The current self code id is read from the status's "as" object under the
			// CURRENT_SELF_ID aid. It stays null when the status or that key is missing.
			if (null != statusJob) {
				attr = mDevice.getStatus().optJSONObject("as");
			}
			if (null != attr) {
				Iterator<String> keyIterator = attr.keys();
	            while(keyIterator.hasNext()) {
	                String key = keyIterator.next();
	                if(Constant.IR_KTB_AID.CURRENT_SELF_ID.getAid().equals(key)) {
	                	currentCodeId = attr.optString(key);
	                	break;
	                }
	            }
			}
			if (!isMatched()) {  //未专家码匹配时，隐藏其他
				mSelOthersTextView.setVisibility(View.GONE);
			}
			// The result list is shown only when more than one cached result exists; a single
			// result or none hides it.
			if (null != mMatchedResultInfoList && mMatchedResultInfoList.size() > 1) {
				mMatchResultLayout.setVisibility(View.VISIBLE);

				// Finds the row to mark by code id. For example, if the device reports code id "X"
				// and the third cached entry has "X", mSelectedItem becomes 2.
				if (null != currentCodeId) {
					for (int i = 0; i < mMatchedResultInfoList.size(); i++) {
						if (currentCodeId.equals(mMatchedResultInfoList.get(i).getCodeId())) {
							mSelectedItem = i;
							break;
						}
					}
				}
				// When no entry matches, no adapter is created, so mMatchedResultListAdapter stays
				// null and onMatchDeviceStatus ignores status replies.
				if (mSelectedItem == -1) {  //缓存中的匹配结果都和设备码库ID比较不一致时，隐藏下半部分
					mMatchResultLayout.setVisibility(View.GONE);
				} else {
					mMatchedResultListAdapter = new MatchedResultListAdapter(this, mMatchedResultInfoList);
					mMatchedResultListAdapter.setCurPosition(mSelectedItem);
					mMatchedResultListView.setAdapter(mMatchedResultListAdapter);

					mMatchedResultListView.setOnItemClickListener(mResultItemClickListener);
				}
			} else {
				mMatchResultLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the "select others" view is wired to this listener; it asks for confirmation before
		// moving on.
		if (id == R.id.tv_sel_other) {
			showTipDialog(v);
		}
	}
	
	/**
	 * 重新匹配
	 * @param v
	 */
	public void smartMatch(final View v) {
		// Network, server connection and device reachability (LAN or cloud) are all checked first,
		// and each failure shows its own toast and stops.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Util.showToast(R.string.tip_network_unavailable);
			return;
		}

		if(false == MachtalkSDK.getMessageManager().isServerConnected()){
			Util.showToast(R.string.tip_server_unconnect);
			return;
		}
		
		if(!mDevice.isLanOnline() && !mDevice.isOnline()){
			Util.showToast(R.string.tip_device_offline);
			return;
		}
				
		// When a match is already set, the user must confirm through showTipDialog; otherwise the
		// smart-match screen opens at once.
		if (isMatched()) { //如果已经专家码匹配，弹出提示对话框
			showTipDialog(v);
		} else {
			Intent intent = Actions.getIntent("app_device_type_smart_match");
			intent.putExtra("deviceId", mDeviceId);
			intent.putExtra("launchFrom", mLaunchFrom);
			startActivity(intent);
		}
	}
	
	/**
	 * 暂不匹配
	 * @param v
	 */
	public void notMatchNow(View v) {
		// Closes the screen without changing any match.
		finish();
	}
	
	/**
	 * 可选空调品牌列表
	 */
    private AdapterView.OnItemClickListener mResultItemClickListener = new AdapterView.OnItemClickListener() {

        // Uses the same checks as smartMatch, then asks for confirmation before sending a new code
        // id to the device.
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                final int position, long id) {
            //设备不在线 跳出提示
            if(!NetworkUtil.isNetworkAvailable(DeviceTypeMatchActivity.this)){
             Util.showToast(R.string.tip_network_unavailable);
             return;
            }
            if(false == MachtalkSDK.getMessageManager().isServerConnected()){
                 Util.showToast(R.string.tip_server_unconnect);
                 return;
            }
            if(!mDevice.isLanOnline() && !mDevice.isOnline()){
             Util.showToast(R.string.tip_device_offline);
             return;
            }
            dialog = DialogUtil.createDialog(DeviceTypeMatchActivity.this, 1);
            dialog.hideTitle();
            dialog.setContent(getString(R.string.dialog_change_result_content));
            dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

                @Override
                public void perform() {
                    // Choosing the row that is already marked only shows a toast and sends
                    // nothing.
                    if(mMatchedResultListAdapter.getCurPosition() == position) {
                        Util.showToast(R.string.tip_result_no_change);
                    } else {
                        mSelectedItem = position;
                        MatchedResultDeviceInfo data = mMatchedResultListAdapter.getItem(position);
                        // If the row has no data, mCurrentCodeId keeps its earlier value, and that
                        // value is what gets sent.
                        if (null != data) {
                        	mCurrentCodeId = data.getCodeId();
                        }
                        
                        mSendingId = true;
                		
                		// Also saves the chosen id in a shared static field, so it is visible
                		// outside this screen.
                		IRDeviceGlobal.sSelfLibId = mCurrentCodeId;
                        
                        MachtalkSDK.getMessageManager().operateDevice(mDeviceId, "24", mCurrentCodeId);
                        // The progress dialog shown here is closed in onMatchDeviceStatus when a
                        // value "3" or "4" reply arrives.
                        showDialog(getResources().getString(R.string.operating));
                    }
                }
            });
            dialog.show();
        }
    };


	/**
	 * 空调品牌结果列表adapter
	 */
	public class MatchedResultListAdapter extends BaseAdapter {

		private Context mContext;
		private List<MatchedResultDeviceInfo> dataList;
		private int curPosition;
		
		/**
		 * Works on its own copy of the list; a null list gives an empty adapter.
		 */
		public MatchedResultListAdapter(Context context, List<MatchedResultDeviceInfo> objects) {
			this.mContext = context;
			if(null != objects) {
				dataList = new ArrayList<MatchedResultDeviceInfo>(objects);
			} else {
				dataList = new ArrayList<MatchedResultDeviceInfo>();
			}			
		}
				
		/**
		 * Row that shows the check mark. It is 0 until set, but processLogic sets it right after
		 * creating the adapter.
		 */
		public void setCurPosition(int position) {
			curPosition = position;
		}
		
		public int getCurPosition() {
			return curPosition;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public MatchedResultDeviceInfo getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only new row views get the rounded white background and ViewHolder setup; recycled
			// rows keep both.
			if (convertView == null) {
				convertView =View.inflate(mContext, R.layout.device_type_match_result_list_item, null);

				// GradientDrawable takes these stroke and radius values in pixels.
				int strokeWidth = 5; // 边框宽度
				int roundRadius = 5; // 圆角半径
				int strokeColor = Color.parseColor("#FFFFFF");//边框颜色
				int fillColor = Color.parseColor("#FFFFFF");//内部填充颜色

				GradientDrawable gd = new GradientDrawable();//创建drawable
				gd.setColor(fillColor);
				gd.setCornerRadius(roundRadius);
				gd.setStroke(strokeWidth, strokeColor);
				convertView.setBackground(gd);
				
				holder = new ViewHolder();
				holder.firmName = (TextView) convertView.findViewById(R.id.tv_firm_name);	
				holder.model = (TextView) convertView.findViewById(R.id.tv_device_model);
				holder.description = (TextView) convertView.findViewById(R.id.tv_description);	
				holder.mode = (TextView) convertView.findViewById(R.id.tv_support_model);
				holder.windSpeed = (TextView) convertView.findViewById(R.id.tv_support_wind);	
				holder.selectedImg = (ImageView) convertView.findViewById(R.id.img_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The model field shows the code id, and the description is passed through parseDesc
			// for display.
			if (null != getItem(position)) {
				holder.firmName.setText(getItem(position).getFirm());
				holder.model.setText(getItem(position).getCodeId());
				holder.description.setText(parseDesc(getItem(position).getDescription()));
				holder.mode.setText(getItem(position).getMode());
				holder.windSpeed.setText(getItem(position).getWindSpeed());
			}
			if (position == curPosition) {
				holder.selectedImg.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE, so rows keep the same layout whether or not they are
				// marked.
				holder.selectedImg.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		/**
		 * Copies the given list and invalidates the adapter so every row is rebuilt.
		 */
		public void setDataList(List<MatchedResultDeviceInfo> dataList) {
			this.dataList = new ArrayList<MatchedResultDeviceInfo>(dataList);
			notifyDataSetInvalidated();
		}

		/**
		 * Splits the description on ";" and handles each "label:value" part; parts without a colon
		 * are skipped. On/off values become localized on/off text, and other on/off values are
		 * dropped. A temperature value gets the temperature suffix, and any other label keeps its
		 * value as is. Results are joined with "|". For example, "<on/off label>:ON;<temp
		 * label>:26;Fan:auto" gives "<on text>|26<temperature text>|auto". A null desc returns
		 * null.
		 */
		private String parseDesc(String desc) {
			String returnStr = null;
			if (null == desc ) return returnStr;
			StringBuffer stringBuffer = new StringBuffer();
			String[] subDesc = desc.split(";");
			if (null == subDesc || null == mContext) return stringBuffer.toString();
			for (int i = 0; i < subDesc.length; i++) {
				String showDesc = null;
				int j = subDesc[i].indexOf(":");
				if (j >= 0) {
					String oper = subDesc[i].substring(0, j);
					// Only the first colon splits a part, so "a:b:c" yields the value "b:c".
					String value = subDesc[i].substring(j + 1, subDesc[i].length());
					// Labels are matched against localized strings, so only descriptions written
					// with the current locale's labels get converted.
					if (mContext.getString(R.string.desc_on_off).equals(oper)){
						if ("ON".equalsIgnoreCase(value)) {
							showDesc = mContext.getString(R.string.desc_on);
						} else if ("OFF".equalsIgnoreCase(value))  {
							showDesc = mContext.getString(R.string.desc_off);
						}
					} else if ( mContext.getString(R.string.desc_temp).equals(oper)){
						showDesc = value + mContext.getString(R.string.temperature);
					} else {
						showDesc = value;
					}
					
					if (null != showDesc) {
						if (stringBuffer.length() > 0) {
							stringBuffer.append("|");
						}
						stringBuffer.append(showDesc);
					}
				}
			}
			returnStr = stringBuffer.toString();
			return returnStr;
		}
		
		class ViewHolder {
			public TextView firmName;
			public TextView model;
			public TextView description;
			public TextView mode;
			public TextView windSpeed;
			public ImageView selectedImg;	
		}
	}
		
	
	/**
	 * Reads the cached JSON array under "infraredCodeList_" plus the device id, adding "EN" for
	 * the en_US locale. It returns null when nothing is cached or the array cannot be parsed. If a
	 * later element fails, the entries already built are returned. Missing fields are left unset.
	 */
	private List<MatchedResultDeviceInfo> getMatchedResultList(String deviceId) {
		String jsonStr = null;
		if(language.equals("en_US")){
			jsonStr = CacheManager.getString("infraredCodeList_" + deviceId + "EN", null);
		}else{
			jsonStr = CacheManager.getString("infraredCodeList_" + deviceId, null);
		}
		Log.i("getMatchedResultList", "matchedResultJson=" + jsonStr);
		List<MatchedResultDeviceInfo> data = null;
		if (null != jsonStr) {
			try {
				JSONArray array = new JSONArray(jsonStr);
				data = new ArrayList<MatchedResultDeviceInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					if (null != obj) {
						MatchedResultDeviceInfo info = new MatchedResultDeviceInfo();
						if (obj.has("firm")) {
							info.setFirm(obj.getString("firm"));
						}
						if (obj.has("codeId")) {
							info.setCodeId(obj.getString("codeId"));
						}
						if (obj.has("desc")) {
							info.setDescription(obj.getString("desc"));
						}
						if (obj.has("mode")) {
							info.setMode(obj.getString("mode"));
						}
						if (obj.has("windSpeed")) {
							info.setWindSpeed(obj.getString("windSpeed"));
						}
						data.add(info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	/**
	 * Warns before a change and, on confirm, routes by the id of the view that opened it. The
	 * smart-match button passes deviceId and launchFrom; "select others" passes only deviceId.
	 * Other view ids do nothing.
	 */
	private void showTipDialog(final View v) {
		
		final CloudDialog normalDialog =
   		 DialogUtil.createDialog(DeviceTypeMatchActivity.this, 1);
		normalDialog.setTitle(null);
		normalDialog.setContent(getString(R.string.ir_tip_maybe_remove_timer_tasks));
		normalDialog.show();
		normalDialog.setPositiveButton(R.string.confirm, new CloudDialog.DialogCallback() {
			
			@Override
			public void perform() {
				int id = v.getId();
				if (id == R.id.btn_smart_match) {
					Intent intent = new Intent(DeviceTypeMatchActivity.this, DeviceTypeSmartMatchActivity.class);
					intent.putExtra("deviceId", mDeviceId);
					intent.putExtra("launchFrom", mLaunchFrom);
					startActivity(intent);
				} else if (id == R.id.tv_sel_other) {
					Intent intent = Actions.getIntent("app_yaokan_device_type_list");
					intent.putExtra("deviceId", mDeviceId);
					startActivity(intent);
				}

			}
		});
	}
	
	/**
	 * Counts as matched when either the self code id or the third-party id in the status's "as"
	 * object differs from its "none" value. Missing keys, or a missing status, leave both at
	 * "none" and return false.
	 */
	private boolean isMatched() {
		JSONObject statusJob = mDevice.getStatus();
		JSONObject attr = null;
		String currentCodeId = Constant.IR_KTB_AID_VALUE.CURRENT_SELF_ID_NONE.getValue();
		String thirdRid = Constant.IR_KTB_AID_VALUE.CURRENT_THIRD_ID_NONE.getValue();
		if (null != statusJob) {
			attr = mDevice.getStatus().optJSONObject("as");
		}
		if (null != attr) {
			Iterator<String> keyIterator = attr.keys();
            while(keyIterator.hasNext())
            {
                String key = keyIterator.next();
                if (Constant.IR_KTB_AID.CURRENT_SELF_ID.getAid().equals(key)) {
                	currentCodeId = attr.optString(key, Constant.IR_KTB_AID_VALUE.CURRENT_SELF_ID_NONE.getValue());
                } else if (Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid().equals(key)) {
                	thirdRid = attr.optString(key, Constant.IR_KTB_AID_VALUE.CURRENT_THIRD_ID_NONE.getValue());
                }
            }
		}
		if (!Constant.IR_KTB_AID_VALUE.CURRENT_SELF_ID_NONE.getValue().equals(currentCodeId) ||
			!Constant.IR_KTB_AID_VALUE.CURRENT_THIRD_ID_NONE.getValue().equals(thirdRid)) {
			return true;
		}
		return false;
	}
}
