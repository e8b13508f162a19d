/*
 * Shows the "me" tab: the signed-in user's name and avatar, an unread-message dot, a new-version
 * dot and entry rows that open other screens. Clicks start activities through Actions intents.
 * Rows that need an account open the login screen instead when no login is saved. Network results
 * come back as handler messages to handleMsg, which routes them to the onX methods. Those methods
 * update views from the shared UserManager.user and Global.appVersion state. The count and
 * clickVersion fields carry state between a request and its answer.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.UpdateVersionService;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.util.export.Constant;

public class MeFragment extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG = MeFragment.class.getSimpleName();

	private ImageView loginImg;
	private TextView loginTxt;
	private View messageSetLayout;
	private LinearLayout handAddLayout;
	private View aboutLayout;
	private View versionLayout;
	private TextView versionTxt;
	private ImageView versionImg;
	private CloudDialog dialog;
	private TextView titleView;
	private ImageButton btnBack;
	private View titleLayout;
	private View mineMsg;
	protected ImageView msgFlag;
	private View deviceShare;
	private View myFamily;
	private View sailedService;
	
	/**
	 * Failed user-info fetches seen by this fragment instance; it is never reset, so across the
	 * fragment's life at most one retry is made.
	 */
	private int count = 0;
	/**
	 * Set only by a click on the version row, so that a version check the user asked for shows "no
	 * new version" while other checks stay silent.
	 */
	private boolean clickVersion = false;
	
	/**
	 * Unknown ids fall through to onHandleOther, which does nothing here and can be overridden. An
	 * avatar change triggers a fresh user-info fetch; its success path runs refreshView, which
	 * loads or downloads the new avatar.
	 */
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.CHECK_VERSION_OK:
			onCheckViersion(msg, true);
			break;
		case ID.CHECK_VERSION_FAIL:
			onCheckViersion(msg, false);
			break;
		case ID.LOGIN_SUCCESS:
			onLoginSuccess(msg);
			break;
		case ID.USER_LOGOUT:
		case ID.USER_KICK_OUT:
			onLogout(msg);
			break;
		case ID.GET_USER_AVTAR_OK:
			onGetUserAvatar(msg);
			break;
		case ID.GET_USER_INFO_OK:
			onGetUserInfo(msg, true);
			break;
		case ID.GET_USER_INFO_FAIL:
			onGetUserInfo(msg, false);
			break;
		case ID.MSG_NOTIFY:
			onNotify(msg);
			break;
		case ID.PERSON_NICK_CHANGE:
		    onPersionNickChange(msg);
		    break;
		case ID.UPDATE_CHANGE_AVATAR_SUCCESS:
		    HttpRequestAdapter.getUserInfo();
			break;
		default:
			onHandleOther(msg);
			break;
		}
	}
	
	protected void onLogout(Message msg) {
		refreshView();
	}

	protected void onLoginSuccess(Message msg) {
		DataUtil.loadUser();
		refreshView();
		getUserData();
	}
	
	/**
	 * msg.obj is the name of the image file that was fetched. It is applied only if it matches the
	 * current avatar, either the last path segment or its simple name. For example, an avatar path
	 * "/img/p1.jpg" gives imgName "p1.jpg". A path with no "/" gives lastIndexOf -1, so the whole
	 * string is used.
	 */
	public void onGetUserAvatar(Message msg) {
		String userAvatar = UserManager.user.getAvatar();
		if (!TextUtils.isEmpty(userAvatar)) {
			String imgName = userAvatar.substring(userAvatar.lastIndexOf("/") + 1);
			if (imgName != null && (imgName.equals((String) msg.obj) || Util.getSimpleNameOfPic(imgName).equals((String)msg.obj))) {
				loginImg.setImageDrawable(FileUtil.loadImg(null, (String) msg.obj));
			}
		}
	}

	public void onPersionNickChange(Message msg) {
		User user = UserManager.user;
		if (user != null) {
			loginTxt.setText(user.getNickname());
		}
    }

    protected void onHandleOther(Message msg) {
	}
	
	protected void onNotify(Message msg) {
		updateMsgCount();
	}

	/**
	 * Any progress dialog from a manual check is dismissed in both outcomes. A null mActivity
	 * means the fragment is detached, so the result is dropped. Example: server code 12 against
	 * local code 11 opens the update dialog and marks a new version found. Equal codes only toast
	 * when the user clicked the row.
	 */
	protected void onCheckViersion(Message msg, boolean isSuccess) {
		if (mActivity != null) {
			if (isSuccess) {
				if (dialog != null) {
					dialog.dismiss();
				}
				
				if(Global.appVersion != null) {
					int versionCode = UpdateVersionService.getVersionCode(mActivity);
					int serverVersionCode = Global.appVersion.getVersionCode();//获取服务器最新APP版本
					Log.i(TAG, "APP最新版本码：" + serverVersionCode + "\t当前版本码：" + versionCode);
					if (serverVersionCode > versionCode) {
						//弹出版本更新提示窗口
						UpdateVersionService.showUpdateVersionDialog(mActivity);
						Global.appVersion.setFindNewVersion(true);
					} else if(clickVersion) {//避免点击版本时重复提示
						// Cleared here so that later automatic checks do not toast again.
						clickVersion = false;
						Global.appVersion.setFindNewVersion(false);
						Util.showToast(mActivity.getString(R.string.no_new_version));
					}
					//如果有新版本信息，显示小红点
					setUpdateFlag();
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				Util.showToast((String) msg.obj);	
			}
		}
	}
	
	/**
	 * On failure the fetch is retried only while count stays below 2. The first failure makes
	 * count 1 and retries. The second makes count 2 and stops.
	 */
	protected void onGetUserInfo(Message msg, boolean isSuccess) {
		if (isSuccess) {
			User userInfo = (User) msg.obj;
			if (userInfo != null) {
				UserManager.updateUserInfo(userInfo);
				refreshView();
			}
		} else {
			String errorInfo = (String) msg.obj;
			if (errorInfo != null) {
				Util.showToast(errorInfo);
			}
			
			count++;
			if(count < 2) {
				getUserData();
			}
		}
	}
	
	@Override
	protected View loadViewLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_me, null);
	}

	@Override
	protected void findViewById(View v) {
		loginImg = (ImageView) v.findViewById(R.id.me_login_img);
		loginTxt = (TextView) v.findViewById(R.id.me_login_txt);
		messageSetLayout = v.findViewById(R.id.me_message_set_layout);
		handAddLayout = (LinearLayout) v.findViewById(R.id.me_hand_add_layout);
		aboutLayout = v.findViewById(R.id.me_about_layout);
		versionLayout = v.findViewById(R.id.me_version_layout);
		versionTxt = (TextView) v.findViewById(R.id.me_version_txt);
		versionImg = (ImageView) v.findViewById(R.id.me_version_img);
		titleLayout = v.findViewById(R.id.top);
		titleView = (TextView) v.findViewById(R.id.title);
		btnBack = (ImageButton) v.findViewById(R.id.back_img);
		mineMsg = v.findViewById(R.id.mine_msg);
		deviceShare = v.findViewById(R.id.device_share);
		myFamily = v.findViewById(R.id.my_family);
		sailedService = v.findViewById(R.id.sailed_service);
		msgFlag = (ImageView) v.findViewById(R.id.iv_msg_flag);
	}

	@Override
	protected void setListener() {
		loginImg.setOnClickListener(this);
		loginTxt.setOnClickListener(this);
		messageSetLayout.setOnClickListener(this);
		handAddLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		versionTxt.setOnClickListener(this);
		mineMsg.setOnClickListener(this);
		deviceShare.setOnClickListener(this);
		myFamily.setOnClickListener(this);
		sailedService.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Pads the title bar below the status bar only where immersive mode is supported.
		if (Global.sSupportImmersion) {
			ImmersionBar.setTitleBar(mActivity,titleLayout);
		}
		titleView.setText(R.string.tab_me);
		titleView.setTextColor(getResources().getColor(R.color.c5));
		btnBack.setVisibility(View.GONE);
		titleLayout.setBackgroundResource(R.color.white);

	}
	
	@Override
	protected void initData() {
		// Without a saved login the views keep their layout defaults until a LOGIN_SUCCESS message
		// arrives.
		if(UserManager.isSaveLogin()) {
			refreshView();
			getUserData();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.me_login_img || id == R.id.me_login_txt) {
			if (UserManager.isSaveLogin()) {
	    		Intent li = Actions.getIntent("app_my_account");
	    		startActivity(li);
    		} else {
    		    Intent li = Actions.getIntent("app_login");
    		    startActivity(li);
    		}
		} else if (id == R.id.me_hand_add_layout) {//手动添加设备
			if (UserManager.isSaveLogin()) {
				// Both the network and the SDK server connection are needed. When one is missing,
				// the toast names the first failing check, with the network checked first.
				if (NetworkUtil.isNetworkAvailable(mActivity) && MachtalkSDK.getMessageManager().isServerConnected()) {
	    			Intent it = Actions.getIntent("app_category_list");
	    			it.putExtra("oper_type", 2);
	    			startActivity(it);
		    	}  else if(!NetworkUtil.isNetworkAvailable(mActivity)) {
		    		Util.showToast(R.string.tip_network_unavailable);
		    	} else if(!MachtalkSDK.getMessageManager().isServerConnected()) {
		    		Util.showToast(R.string.tip_server_unconnect);
		    	}
			} else {
				Intent li = Actions.getIntent("app_login");
	    		startActivity(li);
			}
    	} else if(id == R.id.mine_msg) {
			if (UserManager.isSaveLogin()) {
				Intent intent = Actions.getIntent("app_msg_list");
				intent.putExtra("msgType", "typeOfficial");
				startActivity(intent);
			} else {
				Intent li = Actions.getIntent("app_login");
				startActivity(li);
			}
		} else if(id == R.id.device_share) {
			Intent intent;
			if (!UserManager.isSaveLogin()) {
				intent = Actions.getIntent("app_login");
			} else {
				intent = Actions.getIntent("app_device_share_select_device");
				intent.putExtra("title", getString(R.string.device_share));
				intent.putExtra("type", 1);
			}
			startActivity(intent);
		} else if (id == R.id.sailed_service) {
			startActivity(Actions.getIntent("app_sailed_service"));
		} else if (id == R.id.my_family) {
			Intent intent;
			if (!UserManager.isSaveLogin()) {
				intent = Actions.getIntent("app_login");
			} else {
				intent = Actions.getIntent("app_me_my_family");
			}
			startActivity(intent);
		} else if (id == R.id.me_message_set_layout) {
			if (UserManager.isSaveLogin()) {
	    		startActivity(Actions.getIntent("app_message_setting"));
	    	} else {
	    		startActivity(Actions.getIntent("app_login"));
	    	}
		} else if (id == R.id.me_about_layout) {
			startActivity(Actions.getIntent("app_about"));
		} else if (id == R.id.me_version_layout) {
    		// The check is sent only with a network. The flag and dialog set here are consumed
    		// when CHECK_VERSION_OK or CHECK_VERSION_FAIL returns to handleMsg.
    		if (NetworkUtil.isNetworkAvailable(mActivity)) {
    			dialog = DialogUtil.getProcessDialog(mActivity);
    			dialog.setContent(getString(R.string.checking_version));
    			dialog.show();
    			clickVersion = true;
				HttpRequestAdapter.getAppVersion(AppConfig.APP_ID);
    		} else {
    			Util.showToast(mActivity, R.string.tip_network_unavailable);
    		}
		}
	}

	/**
	 * The loginTxt null check skips work before findViewById has bound the views. The name shown
	 * is chosen in this order: nickname if present, else telephone (or blank) for non-normal login
	 * types, else the login name. A cached avatar file is shown directly. Otherwise a download is
	 * requested, and onGetUserAvatar sets the image when it finishes.
	 */
	private void refreshView() {
		if (loginTxt != null) {
			User user = UserManager.user;
			if (UserManager.isSaveLogin()) {
				if (!TextUtils.isEmpty(user.getNickname())) {
					loginTxt.setText(user.getNickname());
				} else if (user.getType() != Constant.USER_LOGIN_TYPE.NORMAL) {
					if (user.getTelephone() != null) {
						loginTxt.setText(user.getTelephone());
					} else {
						loginTxt.setText("");
					}
				} else {
					loginTxt.setText(user.getLoginName());
				}
				if (!TextUtils.isEmpty(user.getAvatar())) {
					String imgName = user.getAvatar().substring(user.getAvatar().lastIndexOf("/") + 1);
					if (!FileUtil.sdcardFileExist(imgName)) {
						HttpRequestAdapter.getAvatar(user.getAvatar());
					} else {
						loginImg.setImageDrawable(FileUtil.loadImg(null, imgName));
					}
				} else {
					loginImg.setImageResource(R.drawable.me_ic_login);
				}
			} else {
				loginImg.setImageResource(R.drawable.me_ic_login);
				loginTxt.setText(getResources().getString(R.string.me_login));
				loginTxt.invalidate();
			}
		}
	}
	
	/**
	 * Runs on every result and when the tab becomes visible, so the dot follows
	 * Global.appVersion's found-new-version flag.
	 */
	private void setUpdateFlag() {
		versionTxt.setText(getString(R.string.me_current_version, Util.getVersion(mActivity)));
		if(Global.appVersion != null && Global.appVersion.findNewVersion()) {
			versionImg.setVisibility(View.VISIBLE);
		} else {
			versionImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Skipped when the SDK server is not connected, so no GET_USER_INFO message follows and no
	 * retry is counted.
	 */
	public void getUserData() {
		if (MachtalkSDK.getMessageManager().isServerConnected()) {
			HttpRequestAdapter.getUserInfo();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateMsgCount();
	}
	
	/**
	 * The dot is shown only when logged in and the official unread count is above 0. Every other
	 * case hides it. The local count shadows the retry field.
	 */
	protected void updateMsgCount() {
		if (UserManager.isSaveLogin()) {
			int count = DataUtil.getUnReadMsgCount("typeOfficial");
	        if (count > 0) {
	        	msgFlag.setVisibility(View.VISIBLE);
	            return;
	        }
		}
		msgFlag.setVisibility(View.GONE);
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		// Guards against running before the fragment is attached.
		if(mActivity != null) {
			setUpdateFlag();
		}
	}

	@Override
	protected void initImmersionBar() {
		super.initImmersionBar();
		mImmersionBar.statusBarDarkFont(true,0.2f).statusBarColor(R.color.white).init();
	}
}
