/*
 * Lists the users bound to the device whose id arrives in the "did" intent extra, showing the host
 * apart from the others and letting the viewer unbind a user or hand over the host role. Each
 * server call goes out through HttpRequestAdapter, and its result comes back as a message that
 * handleMsg routes to an on... handler. That handler changes userArray, which is the same list
 * object UserListAdapter holds, and then refreshes the adapter and resetUI. operIndex records
 * which row's menu was opened so the result handlers know which entry to change. Avatars missing
 * from storage are downloaded, and avtarViewMap sends each finished image to the view waiting for
 * it.
 */
package com.garrevan.garrevan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.AnimatorUtil;
import com.garrevan.garrevan.util.DeviceUtil;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.util.EnumData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceUsersActivity extends BaseActivity implements View.OnClickListener {

	private static final String					TAG					= DeviceUsersActivity.class.getSimpleName();

	private UserListAdapter						adapter;
	private TextView							hostName;
	private String								did;

	private View								hostImg, hostFlag, loadingLayout, loadFailLayout,normalLayout,exceptionLayout,tipCannotVisitOthers;
	private ListView							userListView;
	private ImageView							failImg;
	/**
	 * Adapter position of the row whose operation menu was opened last; the unbind and transfer
	 * result handlers use it as an index into userArray.
	 */
	private int									operIndex;

	/**
	 * The non-host users, or null until the first successful load; resetUI treats null as "nothing
	 * to show yet", and the adapter shares this same list instance.
	 */
	private List<User>						userArray;
	private User						host;

	private boolean								isLoading			= false;
	/**
	 * False for the automatic first request and true after a tap on the failure layout, so a load
	 * error is toasted only when the user asked for the retry.
	 */
	private boolean								needToast			= false;

	/**
	 * Only one view is kept per avatar name, so a later put for the same name replaces the earlier
	 * view.
	 */
	private Map<String, View>					avtarViewMap		= new HashMap<String, View>(); // 用户头像图片下载时根据图片名映射图片显示的view

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
			case ID.GET_DEVICE_USERS_SUCCESS:
				onGetDeviceUsers(msg, true);
				break;
			case ID.GET_DEVICE_USERS_FAIL:
				onGetDeviceUsers(msg, false);
				break;
			case ID.MSG_DEVICE_UNBIND_CLIENT_SUCCESS:
				onDeviceUnbindClient(msg, true);
				break;
			case ID.MSG_DEVICE_UNBIND_CLIENT_FAILED:
				onDeviceUnbindClient(msg, false);
				break;
			case ID.TRANSFER_HOST_SUCCESS:
				onTransferHost(msg, true);
				break;
			case ID.TRANSFER_HOST_FAIL:
				onTransferHost(msg, false);
				break;
			case ID.MSG_NOTIFY:
			case ID.MSG_NEW_DEVICE:
				onNotify(msg);
				break;
			case ID.GET_USER_AVTAR_OK:
				// 加载一个用户的头像
				View photoView = avtarViewMap.get((String) msg.obj);
				if (photoView != null)
					Util.setBackgroundCompatible(photoView, FileUtil.loadImg(null, (String) msg.obj));
				break;
			case ID.LOGIN_SUCCESS:
			case ID.LOGIN_TIMEOUT:
			case ID.CONNECT_SERVER_TIMEOUT:
				// These login outcomes close the dialog only when the login was started from the
				// kick-out dialog.
				if (Global.isTriggerLoginByKickoutDialog)
					closeDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * msg.obj is a message id; the stored record's official id decides the action. For "bind" or
	 * "transfer" the whole list is fetched again. For "reset" or "unbind" the screen closes, but
	 * only when the record is for this device.
	 */
	protected void onNotify(Message msg) {
		if (msg.obj instanceof String) {
			String msgId = (String) msg.obj;
			Msg msgRecord = DataUtil.getMsgWithId(msgId);
			if (msgRecord != null && did != null) {
				String msgType = msgRecord.getOfficialId();
				if ("bind".equals(msgType) || "transfer".equals(msgType)) {
					Log.i(TAG, "device users changed, request device list again");
					HttpRequestAdapter.getDeviceUsers(did);
				} else if (("reset".equals(msgType) || "unbind".equals(msgType)) && did.equals(msgRecord.getDeviceId())) {
					Log.i(TAG, "device has been deleted by host, finish");
					finish();
				}
			}
		}
	}

	/**
	 * On success msg.obj is the full user list, host included; a null payload is ignored and the
	 * loading state is left as it was.
	 */
	protected void onGetDeviceUsers(Message msg, boolean success) {
		if (success) {
			if (msg.obj == null) {
				return;
			}
			userArray = (List<User>) msg.obj;
			// This check runs on the full list, before the host entry is taken out below.
			if(DeviceUtil.checkIsHost(userArray)){
				userListView.setVisibility(View.VISIBLE);
				tipCannotVisitOthers.setVisibility(View.GONE);
			}else{
				userListView.setVisibility(View.GONE);
				tipCannotVisitOthers.setVisibility(View.VISIBLE);
			}
			for (User user : userArray) {
				if (user.getHost() == 1) {
					host = user;

					String imgUrl = user.getAvatar();
					if (!TextUtils.isEmpty(imgUrl)) {
						// The avatar name is the part between the last "/" and the last ".": for
						// ".../img/abc.png" i points past "/" and j at ".", giving "abc". Without
						// a dot after the last slash, i >= j and the default icon is shown.
						int i = imgUrl.lastIndexOf("/") + 1;
						int j = imgUrl.lastIndexOf(".");
						if (i >= j) {
							Util.setBackgroundCompatible(hostImg, getResources().getDrawable(R.drawable.me_ic_login));
						} else {
							String avatarName = imgUrl.substring(i, j);
							if (!FileUtil.sdcardFileExist(avatarName)) {
								avtarViewMap.put(avatarName, hostImg);
								HttpRequestAdapter.getAvatar(imgUrl);
							} else {
								Util.setBackgroundCompatible(hostImg, FileUtil.loadImg(null, avatarName));
							}
						}
					} else {
						Util.setBackgroundCompatible(hostImg, getResources().getDrawable(R.drawable.me_ic_login));
					}
					String nickname = user.getNickname();
					if (TextUtils.isEmpty(nickname)) {
						nickname = user.getTelephone();
					}
					hostName.setText(nickname);
					// Removing the entry from the list being iterated is safe here only because
					// the loop breaks right after; going on would throw
					// ConcurrentModificationException.
					userArray.remove(user);
					break;
				}
			}
			// The adapter is created on the first load and refreshed after that; showOperFlag is
			// reset to true each time.
			if (adapter == null) {
				adapter = new UserListAdapter(userArray);
				userListView.setAdapter(adapter);
			} else {
				adapter.refresh(userArray, true);
			}
			isLoading = false;
			resetUI();
		} else {
			Log.i(TAG, "get user list error:" + msg.obj);
			isLoading = false;
			resetUI();
			// msg.obj is expected to be the error text here.
			if (needToast) {
				Util.showToast((String) msg.obj);
			}
		}
	}

	protected void onDeviceUnbindClient(Message msg, boolean success) {
		if (success) {
			Util.showToast(DeviceUsersActivity.this, R.string.tip_unbind_client_success);
			if (userArray != null) {
				// Removes the entry at the position saved when the menu was opened; the adapter
				// sees the change through the shared list.
				userArray.remove(operIndex);
				adapter.refresh(userArray, true);
			}
		} else {
			closeDialog();
			String errMsg = (String) msg.obj;
			if (errMsg != null) {
				Util.showToast(errMsg);
			}
		}
	}

	protected void onTransferHost(Message msg, boolean success) {
		if (success) {
			closeDialog();
			Util.showToast(R.string.tip_transfer_success);
			Device device = DeviceManager.instance().getDevice(did);
			if (device != null) {
				device.setHost(false);
				// Swaps the two users. Example: list [A,B,C] with operIndex 1 and old host H.
				// Inserting gives [A,H,B,C], and the uid search then finds B at index 2 and
				// removes it, leaving [A,H,C].
				User newHost = userArray.get(operIndex);
				if (newHost != null) {
					this.setHost(newHost);

					userArray.add(operIndex, host);
					for (int i = 0; i < userArray.size(); i++) {
						if (userArray.get(i).getUid().equals(newHost.getUid())) {
							userArray.remove(i);
							break;
						}
					}
					// Passing false hides every row's operation icon, since this device is no
					// longer marked as hosted by the current user.
					adapter.refresh(userArray, false);
				}
			}
		} else {
			closeDialog();
			String errMsg = (String) msg.obj;
			if (errMsg != null) {
				Util.showToast(errMsg);
			}
		}
	}

	private void setHost(User user) {
		String nickname = user.getNickname();
		if (TextUtils.isEmpty(nickname)) {
			nickname = user.getTelephone();
		}
		hostName.setText(nickname);
		String imgUrl = user.getAvatar();
		if (!TextUtils.isEmpty(imgUrl)) {
			int i = imgUrl.lastIndexOf("/") + 1;
			int j = imgUrl.lastIndexOf(".");
			// Unlike the list code, a URL with no dot after the last slash takes the rest of the
			// string as the name. The image is loaded from storage without starting a download.
			String avatarName = imgUrl.substring(i, j > i ? j : imgUrl.length());
			Util.setBackgroundCompatible(hostImg, FileUtil.loadImg(null, avatarName));
		} else {
			Util.setBackgroundCompatible(hostImg, getResources().getDrawable(R.drawable.me_ic_login));
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_device_users);
	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.title_device_users);
		failImg.setImageResource(R.drawable.icon_face_data);

		did = getIntent().getStringExtra("did");
		if (did != null) {
			needToast = false;
			HttpRequestAdapter.getDeviceUsers(did);
		}
		// userArray is still null here, so resetUI shows the loading layout until a result message
		// arrives.
		isLoading = true;
		resetUI();
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		hostFlag = findViewById(R.id.host_flag);
		hostImg = findViewById(R.id.head_photo);
		hostName = (TextView) findViewById(R.id.host_name);
		userListView = (ListView) findViewById(R.id.user_list);
		tipCannotVisitOthers = findViewById(R.id.txt_cannot_visit_others);
		normalLayout = findViewById(R.id.normal_layout);
		loadFailLayout = findViewById(R.id.loading_fail);
		loadingLayout = findViewById(R.id.loading_progress);
		exceptionLayout = findViewById(R.id.exception_layout);
		failImg = (ImageView) findViewById(R.id.fail_img);
	}

	@Override
	protected void setListener() {
		hostFlag.setOnClickListener(this);
		loadFailLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewGlobal.currentPage = this;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.host_flag) {
			Intent to_comming_help = Actions.getIntent("app_host_help");
			context.startActivity(to_comming_help);
		} else if (id == R.id.loading_fail) {
			// Retrying from the failure layout turns on the error toast and shows the spinner
			// again.
			if (did != null) {
				needToast = true;
				isLoading = true;
				HttpRequestAdapter.getDeviceUsers(did);
			}
			resetUI();
		}
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "主容器正常销毁");
		ViewGlobal.instance().closeDialog();
		ViewGlobal.instance().closeAppDialog();
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void showOperDialog(final String uid, final String nickname, View anchor) {
		// The menu opens only when the network is up and the message server reports a connection;
		// otherwise a toast explains why.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Util.showToast(R.string.tip_network_unavailable);
			return;
		}
		if (!MachtalkSDK.getMessageManager().isServerConnected()) {
			Util.showToast(R.string.tip_server_unconnect);
			return;
		}
		PopupMenu popupMenu;
		// The constructor that takes a gravity argument exists only from KitKat on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			popupMenu = new PopupMenu(this, anchor);
		} else {
			popupMenu = new PopupMenu(this, anchor, Gravity.BOTTOM);
		}
		popupMenu.inflate(R.menu.host_oper_menu);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int itemId = item.getItemId();
				if (itemId == R.id.cmd_transfer_host) {
					transferHost(uid, nickname);
				} else if (itemId == R.id.cmd_unbind_user) {
					deleteClient(uid, nickname);
				}
				return true;
			}
		});
		popupMenu.show();
	}

	private void deleteClient(final String uname, String nickname) {
		// The unbind request is sent only when the user confirms; its result arrives as
		// MSG_DEVICE_UNBIND_CLIENT_SUCCESS or _FAILED.
		dialog = DialogUtil.createDialog(this, 1);
		dialog.setTitle(R.string.cmd_unbind_user);
		dialog.setContent(getString(R.string.tip_delete_client, nickname));
		dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				HttpRequestAdapter.unbindDevice(did, EnumData.UnbindType.HOST_UNBIND_CLIENT, uname);
			}
		});
		dialog.show();
	}

	private void transferHost(final String uid, String nickname) {
		dialog = DialogUtil.createDialog(this, 1);
		dialog.setTitle(R.string.cmd_transfer_host);
		dialog.setContent(getString(R.string.tip_transfer_host, nickname));
		dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				HttpRequestAdapter.transferHost(did, uid);
				// The progress dialog replaces the confirmation in the dialog field, so
				// closeDialog in onTransferHost dismisses this one.
				dialog = DialogUtil.getProcessDialog(DeviceUsersActivity.this);
				dialog.setContent(getString(R.string.transfering));
				dialog.show();
			}
		});
		dialog.show();
	}

	private class UserListAdapter extends BaseAdapter {
		private List<User>						userArray;
		private boolean							showOperFlag	= true;
		private Handler							handler			= new Handler();

		public UserListAdapter(List<User> devices) {
			userArray = devices;
		}

		@Override
		public int getCount() {
			return userArray.size();
		}

		@Override
		public Object getItem(int position) {
			return userArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public TextView		userName;
			public ImageView	operFlag;
			public View		photo;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.user_list_item, null);
				holder = new ViewHolder();
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.operFlag = (ImageView) convertView.findViewById(R.id.oper_flag);
				holder.photo = convertView.findViewById(R.id.head_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final User user = userArray.get(position);

			final String telephone = user.getTelephone();
			final String uid = user.getUid();
			String nickname = user.getNickname();
			if (TextUtils.isEmpty(nickname)) {
				nickname = telephone;
			}
			final String dispName = nickname;
			holder.userName.setText(nickname);
			holder.operFlag.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					operIndex = position;
					showOperDialog(uid, dispName, holder.operFlag);
				}
			});
			if (showOperFlag) {
				holder.operFlag.setVisibility(View.VISIBLE);
			} else {
				holder.operFlag.setVisibility(View.INVISIBLE);
			}
			// A recycled photo view may still be waiting for another user's avatar; removing that
			// mapping stops the late download from painting the wrong row.
			avtarViewMap.values().remove(holder.photo);

			String imgUrl = user.getAvatar();
			if (!TextUtils.isEmpty(imgUrl)) {

				int i = imgUrl.lastIndexOf("/") + 1;
				int j = imgUrl.lastIndexOf(".");
				if (i >= j) {
					Util.setBackgroundCompatible(holder.photo, getResources().getDrawable(R.drawable.me_ic_login));
				} else {
					String avatarName = imgUrl.substring(i, j);
					if (!FileUtil.sdcardFileExist(avatarName)) {
						avtarViewMap.put(avatarName, holder.photo);
						HttpRequestAdapter.getAvatar(imgUrl);
					} else {
						Util.setBackgroundCompatible(holder.photo, FileUtil.loadImg(null, avatarName));
					}
				}
			} else {
				Util.setBackgroundCompatible(holder.photo, getResources().getDrawable(R.drawable.me_ic_login));
			}
			return convertView;
		}

		/**
		 * Swaps in the given list and the icon visibility, then redraws the rows.
		 */
		public void refresh(List<User> userArray, boolean showOperFlag) {
			this.userArray = userArray;
			this.showOperFlag = showOperFlag;
			notifyDataSetChanged();
		}

		@SuppressWarnings("unused")
		private void updatePhoto(final View view, final Drawable d) {
			handler.post(new Runnable() {
				public void run() {
					Util.setBackgroundCompatible(view, d);
				}
			});
		}
	}

	/**
	 * The animator is stopped first so that it runs only while the loading layout is shown. With
	 * no data yet, isLoading chooses between the spinner and the retry layout. Once a list has
	 * loaded, later failures keep the normal layout.
	 */
	private void resetUI() {
		AnimatorUtil.stopGPlusLoadingAnimator(loadingLayout);
		if (userArray == null) {
			if (isLoading) {
				AnimatorUtil.startGPlusLoadingAnimator(loadingLayout);
				loadingLayout.setVisibility(View.VISIBLE);
				loadFailLayout.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.VISIBLE);
			}
			exceptionLayout.setVisibility(View.VISIBLE);
			normalLayout.setVisibility(View.GONE);
		}else{
			exceptionLayout.setVisibility(View.GONE);
			normalLayout.setVisibility(View.VISIBLE);
		}
		
	}


}
