/*
 * Shares one device with other users, either by account or by a QR code. processLogic loads the
 * device named by the "deviceId" extra, requests its share code and the family member list, and
 * shows a loading state. handleMsg turns the returned key into a QR image and fills the list with
 * confirmed members. Picking a member, or searching an account typed in or taken from a contact,
 * leads to doShare, which opens another screen with the member and device details. The isLoading
 * and getShareCodeSuccess flags decide which view resetUI shows (loading, failed or code), so they
 * must be set before each resetUI call.
 */
package com.garrevan.garrevan.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.TextWatcherHelp;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.bean.Family;
import com.garrevan.bean.SearchFamily;
import com.garrevan.scanlib.util.CodeUtil;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.AnimatorUtil;
import com.garrevan.garrevan.util.DeviceUtil;
import com.garrevan.garrevan.util.UIHelper;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.MachtalkSDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDeviceActivity extends BaseActivity implements View.OnClickListener{
	private ImageView codeImg;
	private TextView codeTime;
	private View loadFailLayout;
	private View loadingLayout;
	private View exceptionLayout;
	private TextView loadFailedTitle;

	private TextView name;
	private ImageView codeSharedeviceImg;
	private ImageView accountSharedeviceImg;
	private TextView accountShareDeviceName;
	private EditText accountView;
	private ListView listView;

	private View btnAccountShare;
	private View btnCodeShare;
	private View btnContact;
	private View btnAdd;
	private View btnBack;
	private View accountShareContainer;
	private View codeShareContainer;

	private MyAdapter adapter;
	private View familyListLayout;
	private View labelFamilyList;

	/**
	 * True while a share-code request is pending; resetUI uses it to show the spinner instead of
	 * the retry view.
	 */
	private boolean isLoading = false;
	/**
	 * Set only after the QR bitmap has been built and shown.
	 */
	private boolean getShareCodeSuccess = false;
	/**
	 * False for the first request and true for retries, so only a failed retry shows the server's
	 * error text.
	 */
	private boolean needToast = false;
	protected Device device;
	private static final String TAG = ShareDeviceActivity.class.getSimpleName();


	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.DEVICE_SHARE_CODE_SUCCESS:
			isLoading = false;
			// The code comes from the "sk" field. If that field is missing or the image cannot be
			// built, getShareCodeSuccess keeps its earlier value; after a fresh request that value
			// is false, so resetUI shows the retry view now that isLoading is false.
			JSONObject json = (JSONObject) msg.obj;
			try {
				String code = json.getString("sk");
				int size = Util.dp2px(this, 250);// 二维码图片分辨率
				codeImg.setImageBitmap(CodeUtil.create2DCode(code,size,size));
				getShareCodeSuccess = true;
			} catch (WriterException e) {
				Log.e(TAG, "generate 2dcode fail");
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}


			// The timestamp records when the code was received on this device, not a time sent by
			// the server.
			codeTime.setText(Util.formatTime(new Date().getTime(),
					"yyyy-MM-dd HH:mm"));
			resetUI();
			break;

		case ID.DEVICE_SHARE_CODE_FAIL:
			getShareCodeSuccess = false;
			isLoading = false;
			if(needToast){
				Util.showToast((String)msg.obj);
			}
			resetUI();
			break;
			//接收通知
			case ID.MSG_NOTIFY:
				// The notification id is looked up as a stored message; if that message reports
				// this device as unbound or reset, the screen closes, since the device can no
				// longer be shared.
				if(msg.obj instanceof String){
					String msgId = (String) msg.obj;
					Msg officialMsg = DataUtil.getMsgWithId(msgId);
					if(device != null && officialMsg!=null && device.getId().equals(officialMsg.getDeviceId())
							&& ("unbind".equals(officialMsg
							.getOfficialId()) || "reset".equals(officialMsg
							.getOfficialId()))){
						Log.i(TAG, "device has been deleted, finish");
						finish();
					}
				}
				break;
			case ID.MSG_SEARCH_FAMILY_SUCCESS:
				@SuppressWarnings("unchecked")
				List<SearchFamily> searchResult = (List<SearchFamily>) msg.obj;
				// Only the first search result is used. Example: searching one's own account
				// returns the current user's openId as uid, which is refused with a toast instead
				// of being shared.
				if(searchResult!=null){
					if(searchResult.size()>0){
						SearchFamily firstFamily = searchResult.get(0);
						if(UserManager.user.getOpenId().equals(firstFamily.getUid())){
							Util.showToast(R.string.tip_cannot_add_self);
							return;
						}
						doShare(firstFamily.getUid(),firstFamily.getNickname(),firstFamily.getAvatar());
					}else{
						Util.showToast(R.string.can_not_find_user);
					}
				}
				break;
			case ID.MSG_SEARCH_FAMILY_FAILED:
				// msg.obj holds the error text to show.
				Util.showToast((String)msg.obj);
				break;
			case ID.MSG_FAMILY_LIST_SUCCESS:
				if(listView != null){
					@SuppressWarnings("unchecked")
					List<Family> receiveFamilyList = (List<Family>)msg.obj;
					// Only members whose status is "2" are listed. Each is copied with its uid,
					// avatar, nickname and status, plus a relation name that falls back to a
					// default label when empty. If none qualify, or the list is null or empty, the
					// whole family section is hidden.
					if(receiveFamilyList!=null&&receiveFamilyList.size()>0){
						List<Family> datas = new ArrayList<Family>();
						for(int i=0; i<receiveFamilyList.size(); i++){
							if("2".equals(receiveFamilyList.get(i).getStatus())){
								Family f = new Family();
								f.setUid(receiveFamilyList.get(i).getUid());
								f.setAvatar(receiveFamilyList.get(i).getAvatar());
								f.setNickname(receiveFamilyList.get(i).getNickname());
								f.setStatus(receiveFamilyList.get(i).getStatus());
								String relation = receiveFamilyList.get(i).getRelationName();
								if(TextUtils.isEmpty(relation)){
									relation = getString(R.string.remark_relation);
								}
								f.setRelationName(relation);
								datas.add(f);
							}
						}
						adapter = new MyAdapter(datas);
						listView.setAdapter(adapter);
						if(datas.size()>0){
							familyListLayout.setVisibility(View.VISIBLE);
						}else{
							familyListLayout.setVisibility(View.GONE);
						}
					}else{
						familyListLayout.setVisibility(View.GONE);
					}
				}
				break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_share_device);
	}

	@Override
	protected void findViewById() {
		name = (TextView) findViewById(R.id.device_name_code_share);
		codeTime = (TextView) findViewById(R.id.code_time);
		accountSharedeviceImg = (ImageView) findViewById(R.id.icon_device_account_share);
		codeSharedeviceImg = (ImageView) findViewById(R.id.icon_device_code_share);
		codeImg = (ImageView) findViewById(R.id.code);
		loadFailLayout = findViewById(R.id.loading_fail);
		loadingLayout = findViewById(R.id.loading_progress);
		exceptionLayout = findViewById(R.id.exception_layout);
		loadFailedTitle = (TextView) findViewById(R.id.tv_loading_fail_title);
		accountShareDeviceName = (TextView) findViewById(R.id.device_name_account_share);
		btnAccountShare = findViewById(R.id.btn_account_share);
		btnCodeShare = findViewById(R.id.btn_code_share);
		btnContact = findViewById(R.id.btn_contact);
		familyListLayout = findViewById(R.id.family_list_layout);
		labelFamilyList = findViewById(R.id.label_family_list);
		btnAdd = findViewById(R.id.add_btn);
		accountView = (EditText)findViewById(R.id.account_edit);
		listView = (ListView) findViewById(R.id.family_list);
		accountShareContainer = findViewById(R.id.account_share_container);
		codeShareContainer = findViewById(R.id.code_share_container);
		btnBack = findViewById(R.id.back_img);
	}

	@Override
	protected void setListener() {
		loadFailLayout.setOnClickListener(this);
		btnAccountShare.setOnClickListener(this);
		btnCodeShare.setOnClickListener(this);
		btnContact.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		accountView.addTextChangedListener(new TextWatcherHelp() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The add button is enabled only while the account field has text, which includes
				// a number filled in from a picked contact.
				if(!TextUtils.isEmpty(Util.getText(accountView))){
					btnAdd.setEnabled(true);
				}else{
					btnAdd.setEnabled(false);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// adapter stays null until the family list arrives, so taps before then do
				// nothing.
				if(adapter != null){
					Family f = adapter.getItem(position);
					doShare(f.getUid(),f.getNickname(),f.getAvatar());
				}
			}
		});
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		// The share code is requested with the extra even when no device is found for it; the
		// device icon falls back to the second bitmap variant when the first is missing.
		String did = getIntent().getStringExtra("deviceId");
		device = DeviceManager.instance().getDevice(did);
		needToast = false;
		HttpRequestAdapter.getShareCode(did);
		if (device != null) {
			accountShareDeviceName.setText(device.getName());
			name.setText(device.getName());
			Bitmap bitmap = DeviceUtil.getModelBitmap(device.getModelId(), false);
			if(bitmap != null){
				accountSharedeviceImg.setImageBitmap(bitmap);
				codeSharedeviceImg.setImageBitmap(bitmap);
			}else{
				Bitmap fallbackBitmap = DeviceUtil.getModelBitmap(device.getModelId(), true);
				if(fallbackBitmap!=null){
					accountSharedeviceImg.setImageBitmap(fallbackBitmap);
					codeSharedeviceImg.setImageBitmap(fallbackBitmap);
				}
			}
		}

		// The request is answered later through handleMsg, which clears isLoading, so the loading
		// state is shown here first.
		isLoading = true;
		loadFailedTitle.setText(R.string.title_get_code_error);
		codeTime.setText(Util.formatTime(new Date().getTime(), "yyyy-MM-dd HH:mm"));
		resetUI();
		btnAccountShare.setSelected(true);
		// Account sharing is the tab selected at start.
		HttpRequestAdapter.listFamily();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick is handled; the returned contact row is read for its id and its
		// has-phone flag.
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			Uri contactData = data.getData();
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			if(cursor.moveToFirst()){
				String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// Contacts without a phone number are ignored. Otherwise their phone rows are
				// queried by contact id, and the first number fills the account field.
				if("1".equals(hasPhone)){
					Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"="+id, null, null);       
					if (phones.moveToNext()) {
						String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						accountView.setText(phoneNumber);
					}  
					phones.close();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.back_img) {
			finish();
		} else if (vId == R.id.btn_account_share) {
			// Switching tabs only swaps the containers' visibility and the buttons' selected
			// state; the share code is not requested again.
			btnAccountShare.setSelected(true);
			btnCodeShare.setSelected(false);
			accountShareContainer.setVisibility(View.VISIBLE);
			codeShareContainer.setVisibility(View.GONE);
		} else if (vId == R.id.btn_code_share) {
			btnAccountShare.setSelected(false);
			btnCodeShare.setSelected(true);
			accountShareContainer.setVisibility(View.GONE);
			codeShareContainer.setVisibility(View.VISIBLE);
		} else if (vId == R.id.btn_contact) {
			// Without READ_CONTACTS, this tap requests the permission and does not open the
			// picker.
			if (PermissionUtil.checkPermission(this,
					"android.permission.READ_CONTACTS")) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI), 0);
			} else {
				PermissionUtil.requestPermission(this,
						"android.permission.READ_CONTACTS");
			}
		} else if (vId == R.id.add_btn) {

			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(R.string.tip_network_unavailable);
				return;
			}
			if (!MachtalkSDK.getMessageManager().isServerConnected()) {
				Util.showToast(R.string.tip_server_unconnect);
				return;
			}
			// Spaces are removed so that a number copied from contacts with spacing is searched as
			// one string; the result arrives as MSG_SEARCH_FAMILY_SUCCESS or
			// MSG_SEARCH_FAMILY_FAILED.
			HttpRequestAdapter.searchFamily(accountView.getText().toString().replace(" ", ""));
		} else if (vId == R.id.loading_fail) {//重新发送
			// A retry needs both the network and the server connection; otherwise only a toast is
			// shown and the view stays as it was.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(R.string.tip_network_unavailable);
				return;
			}
			if (!MachtalkSDK.getMessageManager().isServerConnected()) {
				Util.showToast(R.string.tip_server_unconnect);
				return;
			}
			getShareCodeSuccess = false;
			// If the device is null, no request is sent and isLoading stays false, so resetUI
			// keeps showing the retry view.
			if (device != null) {
				needToast = true;
				HttpRequestAdapter.getShareCode(device.getId());
				isLoading = true;
			}
			resetUI();
		}
	}

    /**
     * Any running animation is stopped first so a new one does not start on top of it. There are
     * three states: a loaded code shows the image, a pending request shows the animated spinner,
     * and otherwise the tappable retry view appears; the exception layout frames both non-success
     * states.
     */
    private void resetUI() {
        AnimatorUtil.stopGPlusLoadingAnimator(loadingLayout);
        if (!getShareCodeSuccess) {
            if (isLoading) {
                AnimatorUtil.startGPlusLoadingAnimator(loadingLayout);
                loadingLayout.setVisibility(View.VISIBLE);
                loadFailLayout.setVisibility(View.GONE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                loadFailLayout.setVisibility(View.VISIBLE);
            }
            exceptionLayout.setVisibility(View.VISIBLE);
			codeImg.setVisibility(View.GONE);
        } else {
            exceptionLayout.setVisibility(View.GONE);
			codeImg.setVisibility(View.VISIBLE);
        }

    }

	/**
	 * 分享设备给别人
	 *
	 * @param fuid 要分享的成员的用户ID
	 * @param nickname 成员昵称
	 * @param avatar 成员头像地址
	 */
	private void doShare(String fuid,String nickname,String avatar) {
		// Opens the screen registered under the "app_me_add_family2" action, passing the member's
		// uid, nickname and avatar plus type 2; the device name and id are added only when the
		// device was found.
		Intent it = Actions.getIntent("app_me_add_family2");
		it.putExtra("fuid", fuid);
		it.putExtra("nickName",nickname);
		it.putExtra("avatar",avatar);
		it.putExtra("type", 2);
		if(device != null){
			it.putExtra("deviceName",device.getName());
			it.putExtra("did", device.getId());
		}
		startActivity(it);
	}

	/**
	 * Lists the confirmed members built in handleMsg; each position indexes directly into the list
	 * passed in.
	 */
	private class MyAdapter extends BaseAdapter{
		private List<Family> datas;
		public MyAdapter(List<Family> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Family getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// New rows store their holder as the tag so recycled rows skip the view lookups.
				convertView = View.inflate(context, R.layout.layout_family_item,null);
				holder.labelName = (TextView)convertView.findViewById(R.id.label_name);
				holder.nickName = (TextView)convertView.findViewById(R.id.nick_name);
				holder.headPhoto = (ImageView)convertView.findViewById(R.id.head_photo);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			Family data = datas.get(position);
			holder.labelName.setText(data.getRelationName());
			holder.nickName.setText(data.getNickname());
			String imageUrl = data.getAvatar();
			// Members without an avatar address show the default drawable; the others load their
			// image from that address.
			if(TextUtils.isEmpty(imageUrl)){
				holder.headPhoto.setImageResource(R.drawable.me_ic_login);
			}else{
				UIHelper.setImgFromUrl(imageUrl, holder.headPhoto);
			}
			return convertView;
		}

		class ViewHolder{
			TextView labelName;
			TextView nickName;
			ImageView headPhoto;
		}
	}
}
