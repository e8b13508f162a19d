/*
 * Home screen fragment that lists the user's devices as cards in a RecyclerView. The list sits
 * between a header (network and login tips, weather, air quality, step count and onboarding cards)
 * and a footer of up to five news cards. Server and SDK events arrive as Messages in handleMsg,
 * which drops them while the fragment is detached and otherwise routes them to handlers that
 * adjust the tips, the title and dialogs, or call refreshPreview or HomeAdapter.updateCard.
 * refreshPreview rebuilds the list from DeviceManager, filtered by the selected group's dids, and
 * replaces adapter data only when membership changed or a move-to-top is pending. setListener,
 * processLogic and refreshPreview use views that findViewById assigns, so findViewById must run
 * before them, and a long press on a card opens an operation menu whose requests report back
 * through handleMsg.
 */
package com.garrevan.garrevan.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.CloudWindowApp;
import com.garrevan.base.LocationService;
import com.garrevan.base.ProductCatalog;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Group;
import com.garrevan.base.domain.LatestNews;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Pedometer;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.RoundImageView;
import com.garrevan.view.custom.RoundProgressBar;
import com.garrevan.view.domain.Config;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.domain.DeviceView;
import com.garrevan.view.service.ConfigManager;
import com.garrevan.view.service.DeviceTypeManager;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.util.DeviceLoadUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.util.ViewUtil;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.adapter.XmlViewAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.service.UpdateVersionService;
import com.garrevan.garrevan.util.DeviceUtil;
import com.garrevan.garrevan.util.UserManager;
import com.garrevan.garrevan.util.Utils;
import com.garrevan.garrevan.util.WeatherUtil;
import com.garrevan.garrevan.view.adapter.BaseRecyclerAdapter;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.manager.message.channel.UpdateProgressMessage;
import com.ixritec.machtalk.util.EnumData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title buttons, tips and header cards and as the
 * pull-to-refresh listener. The protected hooks and fields let a subclass change which onboarding
 * cards and dividers appear.
 */
public class HomeFragment extends BaseHomeFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private final static String TAG = HomeFragment.class.getSimpleName();
	/**
	 * Created only in findViewById while still null, so the adapter, header and footer outlive a
	 * recreated view and keep their data.
	 */
	private HomeAdapter adapter;

	/**
	 * Selected device group; null means the list shows every device from DeviceManager rather than
	 * a filtered subset.
	 */
	private Group group;

	private RecyclerView recyclerView;

	protected View sportContainer;
	private SwipeRefreshLayout pullRefresh;

	private RelativeLayout nologinTipLayout;
	protected View headerLayout;
	protected View footerLayout;
	private TextView nologinTxt;
	private ImageView nologinCloseImgvw;

	protected TextView title;
	/**
	 * Title text kept apart from the view so it can be set before the view exists and put back
	 * after the temporary logging-in title.
	 */
	private String titleStr;
	/**
	 * Device whose operation menu was opened last; onNotify compares it with remotely unbound or
	 * reset devices to close that device's open dialogs.
	 */
	private String curOptdeviceId;
	protected ImageButton groupBtn;
	protected ImageButton topAddBtn;
	protected View netTipText;
	protected View serverTipText;

	/**
	 * The three arrays share indexes: slot i of card, relCard and imgCard belong to the same
	 * footer news card, which updateInfo fills.
	 */
	private TextView card[] = new TextView[5];
	private RelativeLayout relCard[] = new RelativeLayout[5];
	private RoundImageView imgCard[] = new RoundImageView[5];
	private TextView locationText;
	private TextView tempText;
	private TextView weatherText;
	private TextView airCountText;
	private TextView airLevelText;
	private TextView stepCountText;
	private TextView sportsAdviseText;
	private View airLevelLabel;
	private View infoFailLayout;
	protected View titleContainer;
	protected View view;

	protected View statusView;
	protected View statusView1;

	protected View experienceCardLayout;
	protected View addDeviceCardLayout;
	protected View addDeviceCardBtn;
	protected View smartScenceCardLayout;
	protected View homeInfodividerTop;
	protected View deviceMsgDivider;

	private boolean refreshFlag = false;
	/**
	 * Set in onCreate and cleared by the first compareVersion that finds Global.appVersion, so the
	 * update prompt from this path appears at most once per fragment instance.
	 */
	private boolean showVerChgFlag = false;

	/**
	 * selectDevice and clickDelete are set together when delete is chosen for a device that is not
	 * a sub-device. onGetDeviceUsers reacts only while clickDelete is true and then resets it, so
	 * user-list replies that arrive at other times are ignored.
	 */
	private Device selectDevice;
	private CloudDialog processDialog;
	private CloudDialog listDialog;
	private CloudDialog normalDialog;
	private boolean clickDelete = false;
	/**
	 * Positions in the home_device_oper_menu string array shown by showLongDialog; MENU_UPDATE is
	 * the last entry, which is cut off for model types starting with "200".
	 */
	private static final int MENU_SHARE = 0;
	private static final int MENU_TO_TOP = 1;
	private static final int MENU_EDIT = 2;
	private static final int MENU_DEL = 3;
	private static final int MENU_UPDATE = 4;
	/**
	 * Number appended to "device" to pick the drawable shown during the loading animation; it
	 * counts 2, 3 … 7 and then wraps to 1, and all animated cards share it.
	 */
	private int flag = 1;
	/**
	 * One AnimatorSet per loading layout, so startLoadingAnimator skips layouts that already have
	 * one and onDestroy can cancel the running ones.
	 */
	private Map<RelativeLayout, AnimatorSet> animatorList = new HashMap<RelativeLayout, AnimatorSet>();
	/**
	 * Payload tags passed through notifyItemChanged; the partial onBind picks its branch by
	 * comparing against them.
	 */
	private static final String TAG_EDIT_NAME = "edit_name";
	private static final String TAG_DOWNLOAD = "download";
	private static final String TAG_UPGRADE = "upgrade";
	/**
	 * True between onAttach and onDetach; handleMsg, onRefresh and the weather views check it
	 * because their work touches mActivity and views.
	 */
	private boolean isAttach = false;
	/**
	 * Becomes true after a successful news request, so onActivityCreated does not ask for news
	 * again.
	 */
	private boolean loadInformation = false;
	private String locAddress;
	private LocationService locService;
	private BDAbstractLocationListener locListener;
	/**
	 * Stays false until the first login timeout or connection failure, so
	 * setServerTipTextVisible(true) shows nothing before then.
	 */
	private boolean needShowConnectServerTip = false;
	/**
	 * Scroll distance over which the title bar fades in: the status bar height plus 48 dp,
	 * measured once after the header's first layout.
	 */
	private int heightOfAlpha;
	/**
	 * Non-null after a move-to-top request. It forces refreshPreview to reload the adapter even
	 * when the set of devices is unchanged, because only their order differs; refreshPreview then
	 * clears it.
	 */
	private ArrayList<Device> newOrderList;
	private int oldIndex;
	private int stepCount;
	// 分组设备dids
	private HashSet<String> groupDeviceDids;

	/**
	 * versionTask runs five seconds after processLogic posts it and does nothing without network.
	 * If Global.appVersion is already known it compares versions; otherwise it requests the
	 * version, and the CHECK_VERSION_OK case in handleMsg also calls compareVersion.
	 */
	private Handler versionHandler = new Handler();
	private Runnable versionTask = new Runnable() {
		public void run() {
			if (NetworkUtil.isNetworkAvailable(mActivity)) {
				if (Global.appVersion != null) {
					compareVersion();
				} else {
					HttpRequestAdapter.getAppVersion(AppConfig.APP_ID);
				}
			}
		}
	};

	/**
	 * Central event switch. msg.obj holds a device id, model id, error text or a typed payload,
	 * depending on msg.what. Codes with no case are ignored, and every message is dropped while
	 * the fragment is detached.
	 */
	@Override
	protected void handleMsg(Message msg) {
		if (!isAttach)
			return;
		switch (msg.what) {
			case ID.GET_DEVICE_LIST_OK:
				onGetDeviceListOk(msg);
				break;
			case ID.DEVICE_LOADING_PERCENT:
				// obj is a model id here, and every card of that model redraws its download ring.
				setLoadingPercent((String) msg.obj);
				break;
			case ID.DEVICE_LOAD_FINISHED:
				onDeviceLoaded(msg);
				break;
			case ID.DEVICE_EDIT_SUCCESS:
				onDeviceEdit(msg, true);
				break;
			case ID.DEVICE_EDIT_FAILED:
				onDeviceEdit(msg, false);
				break;
			case ID.MSG_DEVICE_UNBIND_SUCCESS:
				onDeviceUnbind(msg, true);
				break;
			case ID.MSG_DEVICE_UNBIND_FAILED:
				onDeviceUnbind(msg, false);
				break;
			// Online and offline both rebind the card from whatever state DeviceManager now holds
			// for that id.
			case ID.DEVICE_ONLINE:
			case ID.DEVICE_OFFLINE:
				setOnlineStatus((String) msg.obj);
				break;
			case ID.GET_DEVICE_LIST_FAIL:
				onGetDeviceListFail(msg);
				break;
			case ID.GET_DEVICE_LIST_TIMEOUT:
				onGetDeviceListTimeout(msg);
				break;
			case ID.LOGIN_SUCCESS:
				onLoginSuccess(msg);
				break;
			case ID.USER_LOGOUT:
				onUserLogout(msg);
				break;
			case ID.LOGIN_TIMEOUT:
				onLoginTimeout(msg);
				break;
			case ID.CONNECT_SERVER_TIMEOUT:
				onConnectServerTimeout(msg);
				break;
			case ID.CONNECT_ERROR:
				onConnectServerError(msg);
				break;
			case ID.USER_KICK_OUT:
				onKickout(msg);
				break;
			case ID.MOD_DEVICE_GROUP_SUCCESS:
				onModGroupSuccess(msg);
				break;
			case ID.MSG_FAULT:
				onFault(msg);
				break;
			case ID.MSG_NOTIFY:
				onNotify(msg);
				break;
			case ID.GET_DEVICE_USERS_SUCCESS:
				onGetDeviceUsers(msg, true);
				break;
			case ID.GET_DEVICE_USERS_FAIL:
				onGetDeviceUsers(msg, false);
				break;
			case ID.NETWORK_ERROR:
				onNetError(msg);
				break;
			case ID.NET_RECONNECTING_CANCLE:
				onNetCancle(msg);
				break;
			// All devices going offline is handled like a lost network: the spinner stops, the
			// network tip shows and the list redraws from local data.
			case ID.NO_NETWORK:
			case ID.MSG_ALL_DEVICE_OFFLINE:
				onNoNetwork(msg);
				break;
			case ID.MSG_MODULE_PROGRESS:
				setUpgradingPercent((UpdateProgressMessage) msg.obj);
				break;
			case ID.MSG_INFOR_LATEST_SUCCESS:
				onInfoLatestSuccess(msg);
				break;
			case ID.MSG_INFOR_LATEST_FAIL:
				onInfoLatestFail(msg);
				break;
			// Location permission was just granted, so the location and weather lookup can start.
			case ID.LOC_PERMISSON_SUCCESS:
				reqWeather();
				break;
			case ID.NET_RECONNECTING:
				onNetReconnecting(msg);
				break;
			case ID.MSG_DEVICE_REORDER_SUCCESS:
				onDeviceReorder(msg, true);
				break;
			case ID.MSG_DEVICE_REORDER_FAIL:
				onDeviceReorder(msg, false);
				break;
			// An auth error and network recovery only hide the network tip; hiding it may bring
			// back the not-logged-in tip when no password is saved.
			case ID.LOGIN_AUTH_ERROR:
			case ID.NETWORK_RECOVER:
				setNetTipTextVisible(false);
				break;
			case ID.APP_DOWNLOAD_FAIL:
				onAppDownloadFail(msg);
				break;
			case ID.STEP_TARGET_CHANGED:
				onStepTargetChanged(msg);
				break;
			case ID.MATCH_DEVICE_TYPE:
				onMatchDeviceType(msg);
				break;
			case ID.DEVICE_LOGO_REFRESH:
				refreshPreview();
				break;
			case ID.CHECK_VERSION_OK:
				compareVersion();
				break;
			default:
				break;
		}
	}

	/**
	 * Re-shows the update dialog when the failed download was for a forced version (getForce() ==
	 * 1); a failed optional download is ignored. Expects Global.appVersion to be set.
	 */
	protected void onAppDownloadFail(Message msg) {
		// 强制升级
		if (Global.appVersion.getForce() == 1) {
			UpdateVersionService.showUpdateVersionDialog(Global.context);
		}
	}

	/**
	 * On success the list is fetched again, and its GET_DEVICE_LIST_OK closes the progress dialog
	 * that move-to-top opened. On failure the dialog closes at once and the server's error text,
	 * if any, is shown, while newOrderList stays set.
	 */
	protected void onDeviceReorder(Message msg, boolean success) {
		if (success) {
			HttpRequestAdapter.getDeviceList();
		} else {
			closeProcessDialog();
			String errorInfo = (String) msg.obj;
			if (errorInfo != null) {
				Util.showToast(errorInfo);
			}
		}
	}

	/**
	 * Shows the logging-in title and hides all three tips while the connection is being retried.
	 */
	protected void onNetReconnecting(Message msg) {
		title.setText(Util.getString(R.string.tip_title_logining));
		setNetTipTextVisible(false);
		setServerTipTextVisible(false);
		setNoLoginTipVisible(false);
	}

	/**
	 * Puts back the saved title, or the default title string when none was set.
	 */
	protected void onNetCancle(Message msg) {
		if (titleStr != null) {
			title.setText(titleStr);
		} else {
			title.setText(R.string.title_yuulink);
		}
	}

	/**
	 * Stops the spinner and shows the network tip, which also disables pull-to-refresh. It then
	 * restores the title and redraws from local device data.
	 */
	protected void onNoNetwork(Message msg) {
		pullRefresh.setRefreshing(false);
		setNetTipTextVisible(true);
		if (titleStr != null) {
			title.setText(titleStr);
		} else {
			title.setText(R.string.title_yuulink);
		}
		refreshPreview();
	}

	/**
	 * A network error only stops the spinner and redraws from local data; the tips are left as
	 * they are.
	 */
	protected void onNetError(Message msg) {
		if (pullRefresh != null) {
			pullRefresh.setRefreshing(false);
		}
		refreshPreview();
	}

	/**
	 * On success obj is the renamed Device, and the TAG_EDIT_NAME payload rewrites only its title
	 * text. On failure obj is the error text or null.
	 */
	protected void onDeviceEdit(Message msg, boolean success) {
		if (success) {
			Device ed = (Device) msg.obj;
			closeProcessDialog();
			if (adapter != null) {
				adapter.updateCard(ed, TAG_EDIT_NAME);
			}
			Util.showToast(mActivity, R.string.tip_device_edit_success);
		} else {
			closeProcessDialog();
			String errorInfo = (String) msg.obj;
			if (errorInfo != null) {
				Util.showToast(errorInfo);
			}
		}
	}

	/**
	 * On success obj is the unbound device id; it is removed from the local database for the
	 * current user before refreshPreview rebuilds from DeviceManager. On failure obj is the error
	 * text.
	 */
	protected void onDeviceUnbind(Message msg, boolean success) {
		if (success) {
			closeProcessDialog();
			Util.showToast(mActivity, R.string.tip_unbind_device_success);
			DBUtil.instance().delDevice((String) msg.obj, UserManager.user.getUid());
			refreshPreview();
		} else {
			closeProcessDialog();
			Util.showToast((String) msg.obj);
		}
	}

	/**
	 * A bind only triggers a new list request; the cards change when that reply arrives.
	 */
	protected void onDeviceBind(Message msg) {
		Log.i(TAG, "设备绑定成功，发送设备列表查询命令");
		HttpRequestAdapter.getDeviceList();
	}

	/**
	 * The network tip follows current connectivity, and the title falls back to the default string
	 * before the list redraws.
	 */
	protected void onUserLogout(Message msg) {
		if (NetworkUtil.isNetworkAvailable(Global.context)) {
			setNetTipTextVisible(false);
		} else {
			setNetTipTextVisible(true);
		}
		title.setText(R.string.title_yuulink);
		refreshPreview();
	}

	/**
	 * Redraws the list and resets the network tip, then opens the login screen through the
	 * "app_login" action with the app category.
	 */
	protected void onKickout(Message msg) {
		refreshPreview();
		if (NetworkUtil.isNetworkAvailable(Global.context)) {
			setNetTipTextVisible(false);
		} else {
			setNetTipTextVisible(true);
		}
		Intent loi = new Intent("app_login");
		loi.addCategory(AppConfig.CATEGORY_APP);
		startActivity(loi);
	}

	/**
	 * Closes the progress dialog and the login tip. The adapter is notified only when the refresh
	 * layout exists, and refreshPreview is not called here.
	 */
	protected void onGetDeviceListOk(Message msg) {
		closeProcessDialog();
		setNoLoginTipVisible(false);
		if (pullRefresh != null) {
			pullRefresh.setRefreshing(false);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The error toast appears only when the user started a pull-to-refresh, so failures of
	 * background requests stay silent. The list is still redrawn from local data, and timeouts
	 * take this same path.
	 */
	protected void onGetDeviceListFail(Message msg) {
		closeProcessDialog();
		if (pullRefresh != null) {
			if (pullRefresh.isRefreshing()) {
				String errorInfo = (String) msg.obj;
				if (errorInfo != null) {
					Util.showToast(errorInfo);
				}
				pullRefresh.setRefreshing(false);
			}
			refreshPreview();
		}
	}

	protected void onGetDeviceListTimeout(Message msg) {
		onGetDeviceListFail(msg);
	}

	/**
	 * Reply to the user query made when delete was chosen. A host who is the only user gets a
	 * plain delete, and a host with other users goes through transferDelete to choose a user for
	 * the host transfer. A user who is not the host also gets a plain delete. Example: a host with
	 * two guests gives three users, so transferDelete offers the two guests.
	 */
	protected void onGetDeviceUsers(Message msg, boolean success) {
		if (success) {
			if (msg.obj != null) {
				if (selectDevice != null && clickDelete) {
					closeProcessDialog();
					clickDelete = false;
					List<User> userArray = (List<User>) msg.obj;
					if (DeviceUtil.checkIsHost(userArray)) {
						if (userArray.size() == 1) {
							delete(selectDevice);
						} else if (userArray.size() > 1) {
							transferDelete(selectDevice, userArray);
						}
					} else {
						delete(selectDevice);
					}
				}
			}
		} else {
			// A failed user query matters only during a pending delete: the progress dialog closes
			// and the error text is shown.
			if (msg.obj != null) {
				if (clickDelete) {
					clickDelete = false;
					closeProcessDialog();
					Util.showToast((String) msg.obj);
				}
			}
		}
	}

	/**
	 * Opens the type-matching screen only while this fragment is resumed; FLAG_ACTIVITY_SINGLE_TOP
	 * reuses that screen when it is already on top.
	 */
	protected void onMatchDeviceType(Message msg) {
		if (isResumed()) {
			String did = (String) msg.obj;
			if (did != null) {
				Intent intent = Actions.getIntent("app_device_type_match");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("deviceId", did);
				startActivity(intent);
			}
		}
	}

	/**
	 * obj is a message id, and only "unbind" or "reset" notices act on it. The device leaves
	 * DeviceManager and the list redraws. If its menu or edit/delete dialog is open, both are
	 * dismissed. curOptdeviceId is cleared on any such notice, even one for another device.
	 */
	protected void onNotify(Message msg) {
		if (msg.obj instanceof String) {
			String msgId = (String) msg.obj;
			Msg officialMsg = DataUtil.getMsgWithId(msgId);
			if (officialMsg != null) {
				if ("unbind".equals(officialMsg.getOfficialId()) || "reset".equals(officialMsg.getOfficialId())) {
					Log.i(TAG, "device has been deleted by host, request device list again");
					DeviceManager.instance().remove(officialMsg.getDeviceId());
					refreshPreview();
					if (curOptdeviceId != null) {
						if (curOptdeviceId.equals(officialMsg.getDeviceId())) {
							if (listDialog != null && listDialog.isShowing()) {
								listDialog.dismiss();
							}
							if (normalDialog != null && normalDialog.isShowing()) {
								normalDialog.dismiss();
							}
						}
						curOptdeviceId = null;
					}
				}
			}
		}
	}

	/**
	 * A fault report rebinds the device's card, so its fault state is redrawn.
	 */
	protected void onFault(Message msg) {
		if (adapter != null) {
			String did = (String) msg.obj;
			Device d = DeviceManager.instance().getDevice(did);
			if (d != null) {
				adapter.updateCard(d);
			}
		}
	}

    protected void onModGroupSuccess(Message msg) {
        refreshPreview();
    }

	/**
	 * From this point the server tip may show. If the login was started from the kick-out dialog,
	 * the saved password is cleared, connections close, and USER_KICK_OUT leads to onKickout and
	 * the login screen. Otherwise the server tip shows. Connect timeouts and connect errors share
	 * this path.
	 */
	protected void onLoginTimeout(Message msg) {
		// 登录超时后允许显示未连接服务器提示
		needShowConnectServerTip = true;
		if (Global.isTriggerLoginByKickoutDialog) {
			UserManager.updatePassword("");
			MachtalkSDK.getMessageManager().disconnectAllConnections();
			BaseHandler.sendMsg(ID.USER_KICK_OUT);
		} else {
			setServerTipTextVisible(true);
		}
	}

	protected void onConnectServerTimeout(Message msg) {
		onLoginTimeout(msg);
	}

	protected void onConnectServerError(Message msg) {
		onLoginTimeout(msg);
	}

	protected void onLoginSuccess(Message msg) {
		setNetTipTextVisible(false);
		setServerTipTextVisible(false);
		if (titleStr != null) {
			title.setText(titleStr);
		} else {
			title.setText(R.string.title_yuulink);
		}
		setNoLoginTipVisible(false);
	}

	/**
	 * The step target changed, so the advice is recomputed for the step count cached at the last
	 * resume or sports update.
	 */
	protected void onStepTargetChanged(Message msg) {
		if (sportsAdviseText != null) {
			sportsAdviseText.setText(getSportAdvise(stepCount));
		}
	}

	/**
	 * Writes the news to the cache under key "0" with a limit of 5. It then renders from the
	 * database rather than from the message, so the footer shows what the cache holds. An empty or
	 * null list leaves the current cards as they are.
	 */
	protected void onInfoLatestSuccess(Message msg) {
		loadInformation = true;
		infoFailLayout.setVisibility(View.GONE);
		List<LatestNews> informationList = (List<LatestNews>) msg.obj;
		if (informationList != null && !informationList.isEmpty()) {
			DBUtil.instance().updateInformationCache(informationList, "0", 5);
			updateInfo(DBUtil.instance().getInformation("0"));
		}
		if (pullRefresh != null) {
			pullRefresh.setRefreshing(false);
		}
	}

	/**
	 * The retry layout appears only when nothing is cached; tapping it requests news again through
	 * onClick.
	 */
	protected void onInfoLatestFail(Message msg) {
		List<LatestNews> list = DBUtil.instance().getInformation("0");
		if (list.size() == 0) {
			infoFailLayout.setVisibility(View.VISIBLE);
		}
		if (pullRefresh != null) {
			pullRefresh.setRefreshing(false);
		}
	}

	protected void setOnlineStatus(String deviceId) {
		if (adapter != null) {
			Device device = DeviceManager.instance().getDevice(deviceId);
			Log.i(TAG, "setOnlineStatus");
			if (device != null) {
				adapter.updateCard(device);
			}
		}
	}

	/**
	 * Every card of the model gets the TAG_DOWNLOAD payload, so only its loading ring redraws.
	 */
	protected void setLoadingPercent(String modelId) {
		if (adapter != null) {
			adapter.updateCard(modelId, TAG_DOWNLOAD);
		}
	}

	/**
	 * msg.getFrom() is the device id. Status 4 or 8 shows a failure toast; status 7 shows a
	 * success toast and asks for the device's version. Statuses 2 and 6 redraw only the progress
	 * ring through TAG_UPGRADE, and other statuses rebind the whole card.
	 */
	private void setUpgradingPercent(UpdateProgressMessage msg) {
		if (msg == null) {
			Log.e(TAG, "设备升级进度为空");
			return;
		}
		Device device = DeviceManager.instance().getDevice(msg.getFrom());
		if (device == null) {
			Log.e(TAG, "用户没有该设备，无法固件升级：did=" + msg.getFrom());
			return;
		}
		int status = msg.getStatus();
		if (status == 4 || status == 8) {
			Util.showToast(getString(R.string.module_upgrade_fail, device.getName()));
			String mid = null;
			NotificationManager notifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			if (!TextUtils.isEmpty(mid)) {
				notifyManager.cancel(Integer.valueOf(mid));
			}
		} else if (status == 7) {// 设备升级成功
			Util.showToast(getString(R.string.module_upgrade_success, device.getName()));
			String mid = null;
			NotificationManager notifyManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			if (!TextUtils.isEmpty(mid)) {
				notifyManager.cancel(Integer.valueOf(mid));
			}
			String notifyIdStr = null;
			if (notifyIdStr != null) {
				try {
					int notifyId = Integer.parseInt(notifyIdStr);
					NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(notifyId);
				} catch (NumberFormatException e) {
					Log.e(TAG, "notifyId NumberFormatException");
				}
			}
			HttpRequestAdapter.getDeviceVersion(device.getId());
		}
		if (adapter != null) {
			Log.i(TAG, "setUpgradingPercent");
			if (status == 2 || status == 6) {
				adapter.updateCard(device, TAG_UPGRADE);
			} else {
				adapter.updateCard(device);
			}
		}
	}

	protected void onDeviceLoaded(Message msg) {
		reloadPreview((String) msg.obj);
	}

	/**
	 * model文件下载完成，刷新对应device列表
	 */
	private void reloadPreview(String modelId) {
		// For each device of the finished model, the cached view is released so the next bind
		// loads a fresh preview, and all of that model's cards are rebound. With N such devices
		// the rebind pass runs N times. Assumes the adapter exists.
		ArrayList<Device> list = DeviceManager.instance().getDeviceList();
		for (Device device : list) {
			if (device.getModelId() != null && device.getModelId().equals(modelId)) {
				ViewManager.releaseView(device);
				adapter.updateCard(modelId);
			}
		}
	}

	/**
	 * The version-prompt flag is set before super.onCreate runs.
	 */
	public void onCreate(Bundle savedInstanceState) {
		showVerChgFlag = true;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflated without a parent, so the root element's layout parameters are not applied at this
	 * point.
	 */
	@Override
	protected View loadViewLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_home, null);
	}

	/**
	 * Weather starts here only if coarse location is already granted; otherwise the
	 * LOC_PERMISSON_SUCCESS message starts it later. News is fetched when the "firstGetLatestNews"
	 * cache flag is true (the default), the network is up and nothing is loaded yet. The device
	 * list is fetched only while the server is connected.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		boolean checkPermission = PermissionUtil.checkPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (checkPermission) {
			reqWeather();
		}
		if (CacheManager.getBoolean("firstGetLatestNews", true)) {
			if (NetworkUtil.isNetworkAvailable(mActivity)&&!loadInformation) {
				HttpRequestAdapter.getLatestInformation(String.valueOf(AppConfig.APP_ID), 5);
			}
		}
		if(MachtalkSDK.getMessageManager().isServerConnected()){
			HttpRequestAdapter.getDeviceList();
		}
	}

	/**
	 * Re-reads today's steps and advice. Pull-to-refresh is enabled only when the list cannot
	 * scroll further up, the same rule the scroll listener applies.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ViewGlobal.currentPage = mActivity;
		if (sportsAdviseText != null) {
			stepCount = DBUtil.instance().getTodayStep();
			sportsAdviseText.setText(getSportAdvise(stepCount));
			sportsAdviseText.invalidate();
			stepCountText.setText(getString(R.string.step, stepCount));
			stepCountText.invalidate();
		}
		if (!recyclerView.canScrollVertically(-1)) {
			pullRefresh.setEnabled(true);
		} else {
			pullRefresh.setEnabled(false);
		}
	}

	/**
	 * A spinner left running while the fragment was hidden is stopped, and the status bar style is
	 * applied again.
	 */
	@Override
	protected void onVisible() {
		super.onVisible();
		if (pullRefresh != null && pullRefresh.isRefreshing()) {
			pullRefresh.setRefreshing(false);
		}
		if (mImmersionBar != null) {
			mImmersionBar.init();
		}
	}

	/**
	 * Starts with light status bar text; processTopBgWhenScroll switches to dark text as the title
	 * bar turns white.
	 */
	@Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.statusBarDarkFont(false).keyboardEnable(true).navigationBarWithKitkatEnable(false).init();
	}

	/**
	 * The header and footer are inflated only together with a new adapter. Later calls reuse them
	 * and only re-read their child views.
	 */
	@Override
	protected void findViewById(android.view.View v) {
		pullRefresh = (SwipeRefreshLayout) v.findViewById(R.id.device_refresh);
		recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
		groupBtn = (ImageButton) v.findViewById(R.id.btn_group);
		title = (TextView) v.findViewById(R.id.title);
		title.setText(titleStr);
		topAddBtn = (ImageButton) v.findViewById(R.id.btn_add);
		titleContainer = v.findViewById(R.id.top);
		// Returning true lets the animator keep the same holder for payload updates, so partial
		// rebinds do not swap in a new card view. On first setup the animator is replaced with
		// null further down.
		DefaultItemAnimator animator = new DefaultItemAnimator() {
			@Override
			public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
				return true;
			}
		};
		recyclerView.setItemAnimator(animator);
		if (adapter == null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(layoutManager);
			adapter = new HomeAdapter();
			headerLayout = LayoutInflater.from(mActivity).inflate(R.layout.layout_weather_sport, recyclerView, false);
			experienceCardLayout = headerLayout.findViewById(R.id.experience_device_layout);
			addDeviceCardLayout = headerLayout.findViewById(R.id.add_device_layout);
			addDeviceCardBtn = headerLayout.findViewById(R.id.add_device_btn);
			smartScenceCardLayout = headerLayout.findViewById(R.id.smart_scence_layout);
			adapter.setHeaderView(headerLayout);
			footerLayout = LayoutInflater.from(mActivity).inflate(R.layout.layout_home_info, recyclerView, false);
			adapter.setFooterView(footerLayout);
			// The header and footer take adapter positions, which is why updateCard adds 1 to a
			// data index when a header is set.
			recyclerView.setHasFixedSize(true);
			recyclerView.addOnScrollListener(scrollListener);
			recyclerView.setItemAnimator(null);
			recyclerView.setAdapter(adapter);
		}
		// 顶部提示view
		netTipText = headerLayout.findViewById(R.id.net_error_txt);
		serverTipText = headerLayout.findViewById(R.id.tv_not_connect_server);
		nologinTipLayout = (RelativeLayout) headerLayout.findViewById(R.id.nologin_tip_layout);
		nologinTxt = (TextView) headerLayout.findViewById(R.id.nologin_txt);
		nologinCloseImgvw = (ImageView) headerLayout.findViewById(R.id.nologin_close_imgvw);

		locationText = (TextView) headerLayout.findViewById(R.id.txt_location);
		tempText = (TextView) headerLayout.findViewById(R.id.txt_temp);
		weatherText = (TextView) headerLayout.findViewById(R.id.txt_weather);
		airCountText = (TextView) headerLayout.findViewById(R.id.txt_air_count);
		airLevelText = (TextView) headerLayout.findViewById(R.id.txt_air_level);
		stepCountText = (TextView) headerLayout.findViewById(R.id.txt_step_count);
		sportsAdviseText = (TextView) headerLayout.findViewById(R.id.txt_sports_advise);
		airLevelLabel = headerLayout.findViewById(R.id.label_air_level);
		sportContainer = headerLayout.findViewById(R.id.sport_container);
		// The five footer slots are looked up once here and filled later by updateInfo.
		card[0] = (TextView) footerLayout.findViewById(R.id.msg_card_1);
		card[1] = (TextView) footerLayout.findViewById(R.id.msg_card_2);
		card[2] = (TextView) footerLayout.findViewById(R.id.msg_card_3);
		card[3] = (TextView) footerLayout.findViewById(R.id.msg_card_4);
		card[4] = (TextView) footerLayout.findViewById(R.id.msg_card_5);
		infoFailLayout = footerLayout.findViewById(R.id.fail_layout);
		deviceMsgDivider = footerLayout.findViewById(R.id.divider_device_msg);
		homeInfodividerTop = footerLayout.findViewById(R.id.divider_top);
		imgCard[0] = (RoundImageView) footerLayout.findViewById(R.id.img_card_1);
		imgCard[1] = (RoundImageView) footerLayout.findViewById(R.id.img_card_2);
		imgCard[2] = (RoundImageView) footerLayout.findViewById(R.id.img_card_3);
		imgCard[3] = (RoundImageView) footerLayout.findViewById(R.id.img_card_4);
		imgCard[4] = (RoundImageView) footerLayout.findViewById(R.id.img_card_5);

		relCard[0] = (RelativeLayout) footerLayout.findViewById(R.id.rel_card_1);
		relCard[1] = (RelativeLayout) footerLayout.findViewById(R.id.rel_card_2);
		relCard[2] = (RelativeLayout) footerLayout.findViewById(R.id.rel_card_3);
		relCard[3] = (RelativeLayout) footerLayout.findViewById(R.id.rel_card_4);
		relCard[4] = (RelativeLayout) footerLayout.findViewById(R.id.rel_card_5);
	}

	/**
	 * Stores the title and shows it at once if the title view already exists.
	 */
	@Override
	protected void setTitle(String titleStr) {
		this.titleStr = titleStr;
		if (title != null) {
			title.setText(titleStr);
		}
	}

	/**
	 * Only stores the text; findViewById puts it on the view later.
	 */
	@Override
	protected void setTitleStr(String title) {
		this.titleStr = title;
	}

	/**
	 * The global layout listener removes itself on the first layout and computes heightOfAlpha
	 * once. Example: a 72 px status bar plus 48 dp at 3x density (144 px) gives 216 px.
	 */
	@Override
	protected void setListener() {
		topAddBtn.setOnClickListener(this);
		groupBtn.setOnClickListener(this);
		nologinCloseImgvw.setOnClickListener(this);
		nologinTxt.setOnClickListener(this);
		pullRefresh.setOnRefreshListener(this);
		pullRefresh.setColorSchemeResources(R.color.theme_color_blue);
		infoFailLayout.setOnClickListener(this);
		ViewTreeObserver vto = headerLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				heightOfAlpha = Utils.getStatusHeight(mActivity) + Util.dp2px(mActivity, 48);
			}
		});
		experienceCardLayout.setOnClickListener(this);
		smartScenceCardLayout.setOnClickListener(this);
		addDeviceCardBtn.setOnClickListener(this);
		sportContainer.setOnClickListener(this);
	}

	/**
	 * refreshPreview is posted 50 ms later instead of running now. Without network the network tip
	 * shows. With a saved password the login tip hides, and the title reads logging-in while the
	 * SDK is connecting. With no password the login tip shows.
	 */
	@Override
	protected void processLogic() {
		if (Global.sSupportImmersion) {
			ImmersionBar.setTitleBar(mActivity, titleContainer);
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				refreshPreview();
			}

		}, 50);
		// 顶部提示
		if (!NetworkUtil.isNetworkAvailable(Global.context)) {
			setNetTipTextVisible(true);
		} else if (!TextUtils.isEmpty(UserManager.user.getPassword())) {
			setNoLoginTipVisible(false);
			if (MachtalkSDK.getMessageManager().isConnectingServer()) {
				title.setText(Util.getString(R.string.tip_title_logining));
			}
		} else {
			setNoLoginTipVisible(true);
		}
		//显示更新弹窗
		versionHandler.postDelayed(versionTask, 5 * 1000);
		// The Pedometer is used only to probe for a step detector; INVISIBLE hides the sport area
		// but keeps its space in the header.
		Pedometer p = new Pedometer(mActivity);
		if (!p.hasStepDetector()) {
			sportContainer.setVisibility(View.INVISIBLE);
		}
		// Cached news and the matching divider show before any network reply arrives.
		updateInfo(DBUtil.instance().getInformation("0"));
		showDeviceCardDivider(DeviceManager.instance().getDeviceList());
	}

	/**
	 * Prompts when the server's versionCode is higher. Example: server 12 against installed 11
	 * sets findNewVersion to true and shows the dialog, while an equal or lower code sets it to
	 * false. Either way the check does not repeat for this instance.
	 */
	private void compareVersion() {
		if (Global.appVersion != null && showVerChgFlag) {
			int versionCode = UpdateVersionService.getVersionCode(mActivity);
			int serverVersionCode = Global.appVersion.getVersionCode();
			Log.i(TAG, "APP最新版本码：" + serverVersionCode + "\t当前版本码：" + versionCode);
			if (serverVersionCode > versionCode) {
				Global.appVersion.setFindNewVersion(true);
				UpdateVersionService.showUpdateVersionDialog(mActivity);
			} else {
				Global.appVersion.setFindNewVersion(false);
			}
			showVerChgFlag = false;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		isAttach = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isAttach = false;
	}

	/**
	 * Running loading animators are cancelled and the pending version check is removed. Location
	 * updates stop and the listener is unregistered, so it no longer writes to this fragment's
	 * views.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		for (Map.Entry<RelativeLayout, AnimatorSet> entry: animatorList.entrySet()) {
			AnimatorSet animator = entry.getValue();
			if (animator != null && animator.isRunning()) {
				animator.cancel();
			}
		}
		versionHandler.removeCallbacks(versionTask);
		if (locService != null) {
			locService.unregisterListener(locListener);
			locService.stop();
		}
	}

	/**
	 * Routes clicks by view id. The group button expects the host activity to be MainActivity.
	 * Adding a device needs a saved login; without one the login screen opens instead.
	 */
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.btn_group) {
			((MainActivity) mActivity).openDrawerLayout();

		} else if (i == R.id.visual_layout) {
			startActivity(Actions.getIntent("app_virtual"));

		} else if (i == R.id.nologin_close_imgvw) {
			setNoLoginTipVisible(false);

		} else if (i == R.id.nologin_txt) {
			Intent li = Actions.getIntent("app_login");
			startActivity(li);

		} else if (i == R.id.fail_layout) {
			HttpRequestAdapter.getLatestInformation(String.valueOf(AppConfig.APP_ID), 5);

		} else if (i == R.id.sport_container) {
			Intent it = Actions.getIntent("app_me_health");
			startActivity(it);

		} else if (i == R.id.btn_add || i == R.id.add_device_btn) {
			if (UserManager.isSaveLogin()) {
				Intent it = Actions.getIntent("app_category_list");
				startActivity(it);
			} else {
				Intent li = Actions.getIntent("app_login");
				startActivity(li);
			}
		} else if (i == R.id.experience_device_layout) {
			startActivity(Actions.getIntent("app_virtual"));

		} else if (i == R.id.smart_scence_layout) {
			Intent intent = Actions.getIntent("app_smart_scene_list_new");
			startActivity(intent);

		}
	}

	/**
	 * A null group clears the dids filter; refreshPreview runs only when isRefreshView is true.
	 */
	@Override
	protected void setGroup(Group group, boolean isRefreshView) {
		this.group = group;
		if (group != null) {
			groupDeviceDids = group.getDids();
		} else if (groupDeviceDids != null) {
			groupDeviceDids = null;
		}
		if (isRefreshView) {
			refreshPreview();
		}
	}

	/**
	 * Overridable layout hooks; this class returns fixed answers that refreshPreview, onBind and
	 * showDeviceCardDivider read.
	 */
	protected boolean isNeedDeviceIcon() {
		return true;
	}

	protected boolean isNeedSmartScene() {
		return true;
	}

	protected boolean isAlwaysNeedAddDeviceLayout() {
		return false;
	}

	protected boolean isNeedDeviceMsgDivider() {
		return true;
	}

	protected boolean isAlwaysNeedExperienceCardLayout() {
		return false;
	}

	private void refreshPreview() {
		ArrayList<Device> datas;
		// Without a group, a logged-out user sees only the experience card. A logged-in user with
		// no devices sees the experience, add and scene cards. A user with devices sees the scene
		// card, plus the experience card only if the hook asks for it. isAlwaysNeedAddDeviceLayout
		// can force the add card on in any of these cases.
		if (group == null) {
			datas = DeviceManager.instance().getDeviceList();
			if (!UserManager.isSaveLogin()) {
				experienceCardLayout.setVisibility(View.VISIBLE);
				addDeviceCardLayout.setVisibility(View.GONE);
				if (isNeedSmartScene()) {
					smartScenceCardLayout.setVisibility(View.GONE);
				}
			} else if (datas.isEmpty()) {
				experienceCardLayout.setVisibility(View.VISIBLE);
				addDeviceCardLayout.setVisibility(View.VISIBLE);
				if (isNeedSmartScene()) {
					smartScenceCardLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (isAlwaysNeedExperienceCardLayout()) {
					experienceCardLayout.setVisibility(View.VISIBLE);
				} else {
					experienceCardLayout.setVisibility(View.GONE);
				}
				addDeviceCardLayout.setVisibility(View.GONE);
				if (isNeedSmartScene()) {
					smartScenceCardLayout.setVisibility(View.VISIBLE);
				}
			}
			if (isAlwaysNeedAddDeviceLayout()) {
				addDeviceCardLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// In a group, only devices whose id is in groupDeviceDids are listed, in DeviceManager
			// order. The add and scene cards hide, and a null dids set gives an empty list.
			datas = new ArrayList<>();
			ArrayList<Device> dlist = DeviceManager.instance().getDeviceList();
			if (groupDeviceDids != null) {
				for (Device d : dlist) {
					if (groupDeviceDids.contains(d.getId())) {
						datas.add(d);
					}
				}
			}
			if (isAlwaysNeedExperienceCardLayout()) {
				experienceCardLayout.setVisibility(View.VISIBLE);
			} else {
				experienceCardLayout.setVisibility(View.GONE);
			}
			addDeviceCardLayout.setVisibility(View.GONE);
			if (isNeedSmartScene()) {
				smartScenceCardLayout.setVisibility(View.GONE);
			}
		}
		// Renamed devices get a title-only rebind and their flag is cleared, so the new name shows
		// even when the early return below is taken.
		for (Device device: datas) {
			if (device.isNameChanged() && adapter != null) {
				Log.i(TAG, "设备名称发生改变：" + device.getId() + "," + device.getName());
				device.setNameChanged(false);
				adapter.updateCard(device, TAG_EDIT_NAME);// 局部刷新
			}
		}
		// Membership is compared both ways with containsAll, which ignores order and duplicates.
		// Example: adapter [A, B] against [B, A] counts as unchanged and returns early. The
		// exception is when a move-to-top left newOrderList set; the flag is then cleared and the
		// list reloads.
		if (adapter != null && datas.containsAll(adapter.getDatas()) && adapter.getDatas().containsAll(datas)) {
			if (newOrderList == null) {
				Log.i(TAG, "设备无更新，不需要刷新界面");
				showDeviceCardDivider(datas);
				return;
			} else {
				newOrderList = null;
			}
		}
		// Data is replaced wholesale; addDatas also updates the dividers and scrolls back to the
		// top.
		if (adapter != null) {
			adapter.clearData();
			adapter.addDatas(datas);
		}

	}

	/**
	 * Starts a looping loading animation per layout, deferred to its first layout so widths are
	 * known. The icon slides from the right edge to the centre in 250 ms, waits 500 ms, then
	 * slides off the left in 250 ms. When the set ends, the next drawable is set and the set
	 * restarts. Example: a 300 px layout and 60 px icon move x from 300 to 120, then from 120 to
	 * -60.
	 */
	private void startLoadingAnimator(final RelativeLayout deviceLoading, final ImageView device) {
		if (!animatorList.containsKey(deviceLoading)) {
			deviceLoading.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				boolean isStartAnimator = false;

				@Override
				public void onGlobalLayout() {
					// Guards against a second layout callback arriving before the listener is
					// removed.
					if (isStartAnimator) {
						return;
					}
					isStartAnimator = true;
					deviceLoading.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					ObjectAnimator anim1 = ObjectAnimator.ofFloat(device, "x", deviceLoading.getWidth(), deviceLoading.getWidth() / 2 - device.getWidth() / 2);
					anim1.setDuration(250);
					// 设置下一个动画
					ObjectAnimator anim2 = ObjectAnimator.ofFloat(device, "x", deviceLoading.getWidth() / 2 - device.getWidth() / 2, 0 - device.getWidth());
					anim2.setDuration(250);
					anim2.setStartDelay(500);
					final AnimatorSet animSet = new AnimatorSet();
					animSet.setInterpolator(new LinearInterpolator());
					animSet.playSequentially(anim1, anim2);
					animSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							flag += 1;
							if (flag == 8) {
								flag = 1;
							}
							// getIdentifier returns 0 for a missing drawable, and the current
							// image is then kept.
							int id = mActivity.getResources().getIdentifier("device" + flag, "drawable", mActivity.getPackageName());
							if (id != 0) {
								device.setImageResource(id);
							}
							animSet.start();
						}
					});
					animSet.start();
					animatorList.put(deviceLoading, animSet);
				}
			});
		}
	}

	/**
	 * Rename dialog with a single-line field of at most 40 characters. On confirm, a name already
	 * used by another device is refused and the positive button's dismiss flag is turned off;
	 * keeping the current name is allowed. Otherwise modDevice is sent, and its reply arrives as
	 * DEVICE_EDIT_SUCCESS or DEVICE_EDIT_FAILED.
	 */
	private void edit(final Device device) {
		normalDialog = DialogUtil.createDialog(mActivity, 6);
		normalDialog.setTitle(getString(R.string.menu_edit));
		normalDialog.setContent(device.getName());
		((CloudDialog.NormalDialog) normalDialog).setEditMaxLength(40);
		((CloudDialog.NormalDialog) normalDialog).getEdit().setSingleLine(true);
		Util.checkEditText(((CloudDialog.NormalDialog) normalDialog).getEdit(), 0);
		normalDialog.show();
		normalDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				if (!NetworkUtil.isNetworkAvailable(mActivity)) {
					Util.showToast(R.string.tip_network_unavailable);
					return;
				}

				CloudDialog.NormalDialog dialog =  (CloudDialog.NormalDialog)normalDialog;
				String name = dialog.getEdit().getText().toString();
				boolean isNameExist = DeviceUtil.isDeviceNameExist(name);
				if (isNameExist && !name.equals(device.getName())) {
					Util.showToast(R.string.same_name_tip);
					normalDialog.setClickPositiveButtonDismiss(false);
				} else {
					showProcessDialog(mActivity.getString(R.string.operating));
					HttpRequestAdapter.modDevice(device.getId(), name);
					normalDialog.setClickPositiveButtonDismiss(true);
				}
			}
		});
	}

	/**
	 * Confirmation for a plain unbind; the reply comes back as MSG_DEVICE_UNBIND_SUCCESS or
	 * MSG_DEVICE_UNBIND_FAILED and is handled in onDeviceUnbind.
	 */
	private void delete(final Device device) {
		normalDialog = DialogUtil.createDialog(mActivity, 1);
		normalDialog.setTitle(R.string.menu_del);
		normalDialog.setContent(getString(R.string.tip_del, device.getName()));
		normalDialog.show();
		normalDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				if (!NetworkUtil.isNetworkAvailable(Global.context)) {
					Util.showToast(R.string.tip_network_unavailable);
				} else {
					showProcessDialog(mActivity.getString(R.string.operating));
					HttpRequestAdapter.unbindDevice(device);
				}

			}
		});
	}

	/**
	 * Host delete flow: a warning, then a list of the other users, then a second confirmation
	 * before unbinding with HOST_UNBIND and the chosen user's uid. The arrays have size - 1 slots,
	 * one per user whose getHost() is 0, which fits a userArray holding exactly one host. Example:
	 * a host plus two guests gives two entries, and a blank nickname shows as "unknown".
	 */
	private void transferDelete(final Device device, final List<User> userArray) {
		normalDialog = DialogUtil.createDialog(mActivity, 1);
		normalDialog.setTitle(R.string.menu_del);
		normalDialog.setContent(getString(R.string.host_delete_warn));
		normalDialog.show();
		normalDialog.setPositiveButton(R.string.go_tranfer, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				int j = 0;
				int size = userArray.size();
				final String[] nickNames = new String[size - 1];
				final String[] uids = new String[size - 1];
				for (User user: userArray) {
					if (user.getHost() == 0) {
						nickNames[j] = TextUtils.isEmpty(user.getNickname()) ? "unknown" : user.getNickname();
						uids[j] = user.getUid();
						j++;
					}
				}
				final CloudDialog dialog = DialogUtil.createDialog(mActivity, 3);
				Util.setDialogSize(mActivity, dialog.getDialog());
				dialog.setTitle(R.string.title_transfer_host_to);
				dialog.setListviewAdapter(nickNames);
				dialog.show();
				dialog.getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						dialog.dismiss();
						// This dialog shadows the outer list dialog, which was dismissed just
						// above.
						final CloudDialog dialog = DialogUtil.createDialog(mActivity, 1);
						dialog.setContent(getString(R.string.tip_tranfer_warn, nickNames[position]));
						dialog.hideTitle();
						dialog.show();
						dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

							@Override
							public void perform() {
								if (!NetworkUtil.isNetworkAvailable(Global.context)) {
									Util.showToast(R.string.tip_network_unavailable);
								} else {
									showProcessDialog(mActivity.getString(R.string.operating));
									HttpRequestAdapter.unbindDevice(device.getId(), EnumData.UnbindType.HOST_UNBIND, uids[position]);
								}
							}

						});

					}
				});

			}

		});
	}

	/**
	 * Opens the add guide in rebind mode for this device, passing its id, its model and operation
	 * type 3.
	 */
	public void updateWifi(Device d) {
		Intent bindIntent = Actions.getIntent("app_add_guide");
		bindIntent.putExtra("bindDevice", "rebind");
		bindIntent.putExtra("deviceId", d.getId());
		bindIntent.putExtra("device_model", d.getModelId());
		bindIntent.putExtra("oper_type", 3);
		startActivity(bindIntent);
	}

	private void share(String did) {
		Intent it = Actions.getIntent("app_share_device");
		it.putExtra("deviceId", did);
		startActivity(it);
	}

	/**
	 * Records the device as curOptdeviceId before showing the menu. When the model's type code
	 * from ProductCatalog starts with "200", the last menu entry is cut off, so MENU_UPDATE cannot
	 * be chosen. Otherwise, or when no type is found, the full menu shows.
	 */
	private void showLongDialog(final Device device, final int index) {
		String[] nameArray = getResources().getStringArray(R.array.home_device_oper_menu);
		listDialog = DialogUtil.createDialog(mActivity, 3);
		String deviceId = "";
		curOptdeviceId = device.getId();
		listDialog.setTitle(device.getName() + deviceId);
		listDialog.show();
		String type = ProductCatalog.instance().getTypeByCode(device.getModelId());
		if (!TextUtils.isEmpty(type)) {
			if (type.startsWith("200")) {
				String[] noWifiNameArray = new String[nameArray.length - 1];
				System.arraycopy(nameArray, 0, noWifiNameArray, 0, nameArray.length - 1);
				listDialog.setListviewAdapter(noWifiNameArray);
			} else {
				listDialog.setListviewAdapter(nameArray);
			}
		} else {
			listDialog.setListviewAdapter(nameArray);
		}
		listDialog.getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case MENU_SHARE:
						share(device.getId());
						break;
					// index is the card's data position. The device's place in the full
					// DeviceManager list is looked up because a group view shows only a subset.
					// Example: group cards [D, E] over the full list [A, B, C, D, E] give E at
					// index 1 a realIndex of 4. The list is kept in newOrderList so the reply
					// forces a reload, and nothing is sent if move returns null.
					case MENU_TO_TOP:// 置顶
						if (index == 0) {
							Util.showToast(R.string.tip_already_in_top);
							break;
						}
						if (!NetworkUtil.isNetworkAvailable(mActivity)) {
							Util.showToast(R.string.tip_network_unavailable);
							break;
						}
						// 在设备列表中得到此设备的真实位置
						ArrayList<Device> list = DeviceManager.instance().getDeviceList();
						List<Device> datas = adapter.getDatas();
						int realIndex = list.indexOf(datas.get(index));
						Log.i(TAG, "置顶设备的原位置：" + realIndex);
						JSONObject orderObj = DeviceUtil.move(realIndex, realIndex, list);
						newOrderList = list;
						oldIndex = index;
						if (orderObj != null) {
							showProcessDialog(mActivity.getString(R.string.operating));
							HttpRequestAdapter.sortDevice(orderObj);
						}
						break;
					case MENU_EDIT:
						edit(device);
						break;
					// A progress dialog opens first. Sub-devices go straight to the delete
					// confirmation. Other devices first fetch their users, and onGetDeviceUsers
					// then chooses a plain or a host-transfer delete.
					case MENU_DEL:
						if (!NetworkUtil.isNetworkAvailable(mActivity)) {
							Util.showToast(R.string.tip_network_unavailable);
							break;
						} else {
							showProcessDialog(mActivity.getString(R.string.operating));
							if (device.isSubDevice()) {
								delete(device);
							} else {
								selectDevice = device;
								clickDelete = true;
								HttpRequestAdapter.getDeviceUsers(device.getId());
							}
						}
						break;
					case MENU_UPDATE:
						updateWifi(device);
						break;
					default:
						break;
				}
				// The menu closes after every item, including the ones that only show a toast.
				listDialog.dismiss();
			}
		});
	}

	/**
	 * Pull-to-refresh is active only when the list cannot scroll further up, and the title bar
	 * colour follows each scroll step.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (!recyclerView.canScrollVertically(-1)) {
				pullRefresh.setEnabled(true);
			} else {
				pullRefresh.setEnabled(false);
			}
			processTopBgWhenScroll(recyclerView);
		}
	};

	/**
	 * Without network the spinner stops right away. Otherwise it requests devices (only while
	 * connected), weather and news; the list and news replies stop the spinner.
	 */
	@Override
	public void onRefresh() {
		if (isAttach) {
			if (!NetworkUtil.isNetworkAvailable(Global.context)) {
				Util.showToast(R.string.tip_network_unavailable);
				pullRefresh.setRefreshing(false);
			} else {
				if (MachtalkSDK.getMessageManager().isServerConnected()) {
					HttpRequestAdapter.getDeviceList();
				}
				reqWeather();
				HttpRequestAdapter.getLatestInformation(String.valueOf(AppConfig.APP_ID), 5);
			}
		}
	}

	/**
	 * Estimates the scroll offset as position × first visible item height − that item's top, which
	 * assumes rows as tall as that item. At dis ≤ 0 the bar is transparent with white icons. Up to
	 * heightOfAlpha the bar is white with alpha = 255 × dis / (itemHeight − heightOfAlpha), and
	 * status text turns dark from alpha 150. Beyond that it is opaque white with grey icons.
	 * Example: a 600 px header at top −100 with heightOfAlpha 216 gives alpha 66 and light status
	 * text.
	 */
	protected void processTopBgWhenScroll(RecyclerView view) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
		int position = layoutManager.findFirstVisibleItemPosition();
		View firstVisiableView = layoutManager.findViewByPosition(position);
		if (firstVisiableView != null) {
			int itemHeight = firstVisiableView.getHeight();
			int dis = position * itemHeight - firstVisiableView.getTop();
			int bgColor;
			int btnColor ;
			if (dis <= 0) {
				bgColor = Color.argb(0, 255, 255, 255);
				btnColor = Color.argb(255, 255, 255, 255);
				if (mImmersionBar != null) {
					mImmersionBar.statusBarDarkFont(false).init();
				}
			} else if (Math.abs(dis) <= heightOfAlpha) {
				float scale = (float) Math.abs(dis) / (itemHeight - heightOfAlpha);
				float alpha = 255 * scale;
				bgColor = Color.argb((int) alpha, 255, 255, 255);
				btnColor = Color.argb(255, 255, 255, 255);
				if (mImmersionBar != null) {
					if (alpha >= 150) {
						mImmersionBar.statusBarDarkFont(true).init();
					} else {
						mImmersionBar.statusBarDarkFont(false).init();
					}
				}
			} else {
				bgColor = Color.argb(255, 255, 255, 255);
				btnColor = Color.argb(255, 85, 85, 85);
				if (mImmersionBar != null) {
					mImmersionBar.statusBarDarkFont(true).init();
				}
			}
			titleContainer.setBackgroundColor(bgColor);
			groupBtn.setColorFilter(btnColor);
			topAddBtn.setColorFilter(btnColor);
			title.setTextColor(ColorStateList.valueOf(btnColor));
		}
	}

	/**
	 * The bar style is worked out again from the current scroll position rather than stored.
	 */
	@Override
	protected void updateImmersionBar() {
		processTopBgWhenScroll(recyclerView);
	}

	/**
	 * Showing the network tip hides the login and server tips and disables pull-to-refresh. Hiding
	 * it shows the login tip when no password is saved and re-enables pull-to-refresh only at the
	 * top; a server tip hidden earlier is not brought back.
	 */
	private void setNetTipTextVisible(boolean visible) {
		if (visible) {
			pullRefresh.setEnabled(false);
			nologinTipLayout.setVisibility(View.GONE);
			serverTipText.setVisibility(View.GONE);
			netTipText.setVisibility(View.VISIBLE);
		} else {
			netTipText.setVisibility(View.GONE);
			if (TextUtils.isEmpty(UserManager.user.getPassword())) {
				serverTipText.setVisibility(View.GONE);
				setNoLoginTipVisible(true);
			}

			if (!recyclerView.canScrollVertically(-1)) {
				pullRefresh.setEnabled(true);
			} else {
				pullRefresh.setEnabled(false);
			}
		}
	}

	private void setNoLoginTipVisible(boolean visible) {
		if (visible) {
			nologinTipLayout.setVisibility(View.VISIBLE);
		} else {
			nologinTipLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shown only with network, only after a login timeout has allowed it, and only with a saved
	 * password. When shown, it replaces the login tip and disables pull-to-refresh.
	 */
	private void setServerTipTextVisible(boolean visible) {
		if (visible) {
			//当网络可用且处于登录状态时才显示未连接服务器提示
			if ((NetworkUtil.isNetworkAvailable(Global.context) && needShowConnectServerTip) &&
					!TextUtils.isEmpty(UserManager.user.getPassword())
			) {
				pullRefresh.setEnabled(false);
				nologinTipLayout.setVisibility(View.GONE);
				serverTipText.setVisibility(View.VISIBLE);
			}

		} else {
			serverTipText.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the model bitmap, falling back to the config bitmap, tinted white. A LAN-online device
	 * gets the lan_circle image merged in, over the default icon when no bitmap exists. Bounds are
	 * 32 dp for LAN-online icons and 20 dp otherwise, because setCompoundDrawables draws only
	 * drawables whose bounds are set.
	 */
	private Drawable getTitleIcon(Device device) {
		Drawable iconDrawable;
		Bitmap bitmap;
		bitmap = DeviceUtil.getModelBitmap(device.getModelId(), true);
		if (bitmap == null) {
			bitmap = DeviceUtil.getConfigBitmap(device);
		}
		if (bitmap != null) {
			bitmap = Util.changeImgColor(bitmap, Color.WHITE);
			if (device.isLanOnline()) {// 局域网在线，在图标上加一层水波纹
				bitmap = Util.mergeImg(BitmapFactory.decodeResource(getResources(), R.drawable.lan_circle), bitmap, null);
			}
			iconDrawable = new BitmapDrawable(mActivity.getResources(), bitmap);
		} else {
			if (device.isLanOnline()) {// 局域网在线，没有图标，增加水波纹并使用默认图标
				bitmap = Util.mergeImg(BitmapFactory.decodeResource(getResources(), R.drawable.lan_circle), BitmapFactory.decodeResource(getResources(), R.drawable.ic_device_default), null);
				iconDrawable = new BitmapDrawable(mActivity.getResources(), bitmap);
			} else {
				iconDrawable = getResources().getDrawable(R.drawable.ic_device_default);
			}

		}
		if (iconDrawable != null) {
			int bound;
			if (device.isLanOnline()) {
				bound = Util.dp2px(mActivity, 32);
			} else {
				bound = Util.dp2px(mActivity, 20);
			}
			iconDrawable.setBounds(0, 0, bound, bound);
		}
		return iconDrawable;
	}

	/**
	 * Replaces the stored dialog reference, so closeProcessDialog dismisses only the most recent
	 * one.
	 */
	private void showProcessDialog(String title) {
		processDialog = DialogUtil.getProcessDialog(mActivity);
		processDialog.setTitle(title);
		processDialog.show();
	}

	/**
	 * Clears the reference, so a second call does nothing.
	 */
	private void closeProcessDialog() {
		if (processDialog != null) {
			processDialog.dismiss();
			processDialog = null;
		}
	}

	/**
	 * Shows the cached location and weather first, then starts location updates. The listener is
	 * built once and registered again on each call. On a usable fix it keeps the district, stops
	 * the service and unregisters, so each call takes one fix. Weather is requested when none is
	 * cached, the district changed, or the last request is over an hour old or not in the past.
	 * Example: 90 minutes ago is 5,400,000 ms, above 3,600,000 ms.
	 */
	protected void reqWeather() {
		locationText.setText(CacheManager.getString("weather_loc", ""));
		String weatherStr = CacheManager.getString("weather", null);
		if (!TextUtils.isEmpty(weatherStr)) {
			try {
				JSONObject weather = new JSONObject(weatherStr);
				updateWeatherView(weather);
				Log.i(TAG, "使用本地缓存的天气信息");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (locService == null) {
			locService = ((CloudWindowApp) mActivity.getApplication()).locationService;
			locListener = new BDAbstractLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					// Null results and location type 167 are skipped without stopping the service,
					// so a later fix can still arrive.
					if (location == null || location.getLocType() == 167) {
						return;
					}
					Log.i("LOC", "lat=" + location.getLatitude() + " lon=" + location.getLongitude());
					if (!NetworkUtil.isNetworkAvailable(Global.context)) {
						Log.i(TAG, "网络连接不可用");
						return;
					}
					// A fix whose latitude or longitude equals Double.MIN_VALUE is skipped as
					// well.
					if (location.getLatitude() == java.lang.Double.MIN_VALUE || location.getLongitude() == java.lang.Double.MIN_VALUE) {
						return;
					}
					locAddress = location.getAddress().district;
					locService.stop();
					locService.unregisterListener(locListener);
					locationText.setText(locAddress);
					long weatherReqTime = ViewGlobal.instance().getWeatherReqTime();
					String city = CacheManager.getString("weather_loc", "");
					String weatherStr = CacheManager.getString("weather", null);
					if (TextUtils.isEmpty(weatherStr) || !city.equals(locAddress) || System.currentTimeMillis() - weatherReqTime > 60 * 60 * 1000 || System.currentTimeMillis() - weatherReqTime <= 0) {
						// 如果本地缓存的天气信息为空或者与当地位置不符则重新获取天气
						Log.i(TAG, "本地缓存的天气信息已超过一小时或位置改变，重新请求天气");
						requestWeatherApi(location);
					}
				}

			};
		}
		locService.registerListener(locListener);
		locService.start();
	}

	/**
	 * Runs the weather request on a new thread. On success it stores the data and the time in
	 * ViewGlobal, caches the district as "weather_loc", and updates the views on the UI thread
	 * when mActivity is set. A null result changes nothing.
	 */
	private void requestWeatherApi(final BDLocation location) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final JSONObject weather = WeatherUtil.requestWeather(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
				if (weather != null) {
					ViewGlobal.instance().setWeatherInfo(weather, System.currentTimeMillis());
					CacheManager.addCache(new String[] { "weather_loc" }, new Object[] { locAddress });
					if (mActivity != null) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								updateWeatherView(weather);
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Needs "now" with "temperature" and "weather"; a missing key throws JSONException, which is
	 * printed and stops the update at that point. A description longer than 5 characters
	 * right-aligns both text views. Air quality comes from the optional "aqiDetail".
	 */
	private void updateWeatherView(JSONObject weather) {
		if (isAttach && weather != null) {
			try {
				JSONObject now = weather.getJSONObject("now");
				String temp = now.getString("temperature");
				String desc = now.getString("weather");
				tempText.setText(String.format("%s°", temp));
				if (desc.length() > 5) {
					LinearLayout.LayoutParams tempTextLp = new LinearLayout.LayoutParams(tempText.getLayoutParams());
					tempTextLp.gravity = Gravity.RIGHT;
					tempText.setLayoutParams(tempTextLp);

					LinearLayout.LayoutParams weatherTextLp = new LinearLayout.LayoutParams(weatherText.getLayoutParams());
					weatherTextLp.gravity = Gravity.RIGHT;
					weatherText.setLayoutParams(weatherTextLp);
				}
				weatherText.setText(desc);
				weatherText.setVisibility(View.VISIBLE);
				updateAirQualityView(now.optJSONObject("aqiDetail"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The advice is recomputed after the air texts are set, because getSportAdvise reads the
	 * weather and air views.
	 */
	private void updateAirQualityView(JSONObject air) {
		if (isAttach && air != null) {
			String aqi = air.optString("aqi");
			String quality = air.optString("quality");
			airCountText.setText(aqi);
			airLevelText.setText(quality);
			airLevelLabel.setVisibility(View.VISIBLE);
			updateSportsView();
		}
	}

	/**
	 * Reloads today's steps from the database and redraws the count and the advice.
	 */
	@Override
	protected void updateSportsView() {
		stepCount = DBUtil.instance().getTodayStep();
		stepCountText.setText(getString(R.string.step, stepCount));
		sportsAdviseText.setText(getSportAdvise(stepCount));
	}

	/**
	 * Reaching the cached target ("_targetSteps_", default 7000) gives the praise text. Below
	 * target, the time window, then weather keywords, then temperature and air decide the text.
	 * Example: 3000 steps at 10:30, weather text without keywords and temperature "30°" lead to
	 * the ≥ 28 degree branch.
	 */
	private String getSportAdvise(int step) {
		String advise;
		String target = CacheManager.getString("_targetSteps_", "7000");
		if (step >= Integer.valueOf(target)) {
			advise = getString(R.string.health_advise);
		} else {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			int minute = Calendar.getInstance().get(Calendar.MINUTE);
			// Admits 5:01 to 19:59. At 5:00 the minute is 0 and the hour is not above 5, so the
			// declaration text is used; 6:00 passes through hour > 5, and 20:00 fails.
			if (((hour >= 5 && minute > 0) || hour > 5) && hour < 20) {
				// 5:01 - 19:59运动
				String temp = tempText.getText().toString();
				String weather = weatherText.getText().toString();
				String air = airLevelText.getText().toString();
				// The keyword checks run in order and the first match decides; text containing
				// both of the first two keywords falls to the second branch.
				if (weather.contains("\u96e8") && !weather.contains("\u96ea")) {
					advise = getString(R.string.health_advise7);
				} else if (weather.contains("\u96ea")) {
					advise = getString(R.string.health_advise8);
				} else if (weather.contains("\u6c99") || weather.contains("\u96fe") || weather.contains("\u973e") || weather.contains("\u5c18")) {
					advise = getString(R.string.health_advise9);
				} else {
					// Drops the last character, the degree sign added by updateWeatherView, so
					// "30°" becomes "30"; non-numeric text gives empty advice.
					String tmp = temp.substring(0, temp.length() - 1);
					if (Util.isNumeric(tmp)) {
						int degree = Integer.parseInt(tmp);
						// Air text containing one of three keywords selects advices 1–3, any other
						// text 4–6; each group splits at ≥ 28 and ≤ 5 degrees. Example: 30° with a
						// matching keyword gives health_advise1, and 3° without one gives
						// health_advise6.
						if (air.contains("\u4f18") || air.contains("\u826f") || air.contains("\u8f7b\u5ea6\u6c61\u67d3")) {
							if (degree >= 28) {
								advise = getString(R.string.health_advise1);
							} else if (degree <= 5) {
								advise = getString(R.string.health_advise3);
							} else {
								advise = getString(R.string.health_advise2);
							}
						} else {
							if (degree >= 28) {
								advise = getString(R.string.health_advise4);
							} else if (degree <= 5) {
								advise = getString(R.string.health_advise6);
							} else {
								advise = getString(R.string.health_advise5);
							}
						}
					} else {
						advise = "";
					}
				}
			} else {
				advise = getString(R.string.health_declaration);
			}
		}

		return advise;
	}

	/**
	 * Hides unused slots, then fills up to five slots from the list in order. The image cache name
	 * is the text after the last "/", so ".../img/a1.jpg" becomes "a1.jpg" in the "information"
	 * folder. A cached file that fails to load is deleted and downloaded again, and a missing one
	 * is downloaded. Clicks open the detail screen only when the network is up.
	 */
	private void updateInfo(List<LatestNews> list) {
		int i = 0;
		setCardVisible(list.size());
		for (final LatestNews news: list) {
			card[i].setText(news.getTitle());
			relCard[i].setVisibility(View.VISIBLE);
			String url = news.getUrl();
			if (!TextUtils.isEmpty(url)) {
				// 取文件名作为文件缓存名
				String picName = news.getUrl().substring(url.lastIndexOf("/") + 1);
				if (FileUtil.sdcardFileExist("information", picName)) {
					Drawable drawable = FileUtil.loadImg("information", picName);
					if (drawable != null) {
						imgCard[i].setImageDrawable(drawable);
					} else {
						imgCard[i].setImageDrawable(null);
						FileUtil.deleteSdcardFile("information", picName);
						updateInfoBg(imgCard[i], url);
					}
				} else {
					imgCard[i].setImageDrawable(null);
					updateInfoBg(imgCard[i], url);
				}
			}
			relCard[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetworkUtil.isNetworkAvailable(mActivity)) {
						Util.showToast(R.string.tip_network_unavailable);
					} else {
						Intent intent = Actions.getIntent("app_info_detail");
						intent.putExtra("id", news.getId());
						intent.putExtra("from", news.getResource());
						intent.putExtra("time", news.getTime());
						intent.putExtra("title", news.getTitle());
						startActivity(intent);
					}
				}
			});
			// Stops after the fifth item, since the footer has five slots.
			if (++i >= 5) {
				break;
			}
		}
	}

	/**
	 * The Handler is bound to the calling thread's looper. When the download reports what 1 with a
	 * file name, that file is loaded from the "information" folder into this card's image.
	 */
	private void updateInfoBg(final RoundImageView roundImageView, String url) {
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						String fileName = (String) msg.obj;
						Drawable drawable = FileUtil.loadImg("information", fileName);
						roundImageView.setImageDrawable(drawable);
						break;
					default:
						break;
				}
				return true;
			}
		});
		HttpRequestAdapter.downloadFile(url, "information", handler);
	}

	/**
	 * Hides slots from size up to 4. Example: size 2 hides slots 2, 3 and 4, and a size of 5 or
	 * more hides none.
	 */
	private void setCardVisible(int size) {
		for (int i = 0; i < 5 - size; i++) {
			relCard[size + i].setVisibility(View.GONE);
		}
	}

	// 根据卡片显示情况切换设备列表与资讯之间的分隔线
	private void showDeviceCardDivider(List<Device> datas) {
		// isShown is true only when the view and all its ancestors are visible and attached. With
		// no onboarding card shown, a non-empty list gets the device-news divider and an empty one
		// the top divider. Any shown card gives the device-news divider, and
		// isNeedDeviceMsgDivider can remove it.
		boolean smartSceneHidden = true;
		if (isNeedSmartScene()) {
			smartSceneHidden = !smartScenceCardLayout.isShown();
		} else {
			smartScenceCardLayout.setVisibility(View.GONE);
		}
		if (!experienceCardLayout.isShown() && !addDeviceCardLayout.isShown() && smartSceneHidden) {
			if (datas != null && datas.size() > 0) {
				homeInfodividerTop.setVisibility(View.GONE);
				deviceMsgDivider.setVisibility(View.VISIBLE);
			} else {
				deviceMsgDivider.setVisibility(View.GONE);
				homeInfodividerTop.setVisibility(View.VISIBLE);
			}
		} else {
			homeInfodividerTop.setVisibility(View.GONE);
			deviceMsgDivider.setVisibility(View.VISIBLE);
		}
		if (!isNeedDeviceMsgDivider()) {
			deviceMsgDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Device list adapter with a header and a footer; data index i sits at adapter position i + 1
	 * while the header is set.
	 */
	public class HomeAdapter extends BaseRecyclerAdapter<Device> {
		private LayoutInflater inflater;
		/**
		 * Top margin of 7 dp that onBind applies to every card.
		 */
		private int marginTop = Util.dp2px(mActivity, 7);

		public HomeAdapter() {
			inflater = LayoutInflater.from(mActivity);
		}

		/**
		 * Holds the card's sub-views; the item's root view must be a FrameLayout.
		 */
		class MyViewHolder extends Holder {

			public FrameLayout layout;
			RelativeLayout previewLayout;
			View previewLayoutMain;
			RelativeLayout deviceLoading;
			RelativeLayout deviceLoadLayout;
			View upgradeLayout;
			RoundProgressBar upgradingProgressBar;
			TextView titleTxt;
			ImageView device;
			RoundProgressBar roundProgressBar;
			View loadFailView;
			TextView offlineView;

			public MyViewHolder(View view) {
				super(view);
				layout = (FrameLayout) view;
				previewLayout = (RelativeLayout) view.findViewById(R.id.preview_layout);
				previewLayoutMain = view.findViewById(R.id.preview_layout_main);
				deviceLoading = (RelativeLayout) view.findViewById(R.id.device_loading);
				deviceLoadLayout = (RelativeLayout) view.findViewById(R.id.device_load_layout);
				upgradeLayout = view.findViewById(R.id.device_upgrade_layout);
				upgradingProgressBar = (RoundProgressBar) view.findViewById(R.id.device_upgrade_percent);
				titleTxt = (TextView) view.findViewById(R.id.title_txt);
				device = (ImageView) view.findViewById(R.id.device);
				roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
				loadFailView = view.findViewById(R.id.fail_layout);
				offlineView = (TextView) view.findViewById(R.id.device_status);
			}
		}

		/**
		 * Partial rebind that reads the first payload as a String tag. TAG_UPGRADE maps OTA
		 * progress onto one ring: when element 1 is 2 it uses percent/2, otherwise percent/2 + 50,
		 * so 60 shows as 30 in the first case and 80 in the second. TAG_DOWNLOAD shows the model's
		 * loading percent, and TAG_EDIT_NAME only rewrites the name. Any other tag, including
		 * null, changes nothing.
		 */
		@Override
		public void onBind(RecyclerView.ViewHolder viewHolder, int realPosition, Device data, List<Object> payloads) {
			if (viewHolder instanceof MyViewHolder) {
				MyViewHolder holder = (MyViewHolder) viewHolder;
				String payload = (String) payloads.get(0);
				if (TAG_UPGRADE.equals(payload)) {
					holder.upgradeLayout.setVisibility(View.VISIBLE);
					holder.previewLayoutMain.setVisibility(View.VISIBLE);
					holder.deviceLoadLayout.setVisibility(View.GONE);
					JSONArray otaStatus = data.getOtaStatus();
					int percent = otaStatus.optInt(2);
					if (otaStatus.optInt(1) == 2) {// 固件下载
						percent = percent / 2;
					} else {// 固件更新
						percent = percent / 2 + 50;
					}
					holder.upgradingProgressBar.setProgress(percent);
				} else if (TAG_DOWNLOAD.equals(payload)) {
					holder.deviceLoadLayout.setVisibility(View.VISIBLE);
					holder.previewLayoutMain.setVisibility(View.GONE);
					holder.loadFailView.setVisibility(View.GONE);
					DeviceType deviceType = DeviceTypeManager.instance().get(data.getModelId());
					holder.roundProgressBar.setProgress(deviceType.getPercent());
				} else if (TAG_EDIT_NAME.equals(payload)) {
					holder.titleTxt.setText(data.getName());
				}
			}
		}

		/**
		 * Full bind. A tap on a card whose model files are not loaded shows a toast and, unless a
		 * load is already running, starts the download and redraws the list. Otherwise the tap
		 * opens the HTML5 or XML device screen, or does nothing when no DeviceView exists. A long
		 * press opens the operation menu.
		 */
		@Override
		public void onBind(final RecyclerView.ViewHolder viewHolder, final int position, final Device data) {
			if (viewHolder instanceof MyViewHolder) {
				final MyViewHolder holder = (MyViewHolder) viewHolder;
				holder.previewLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!DeviceTypeManager.instance().isLoadFinished(data)) {
							Util.showLongToast(mActivity, R.string.tip_device_loading);
							if (!DeviceTypeManager.instance().isLoading(data)) {
								DeviceTypeManager.instance().setLoading(data.getModelId());
								HttpRequestAdapter.getDeviceZip(DeviceTypeManager.instance().get(data.getModelId()));
								refreshPreview();
							}
						} else {
							Intent intent;
							DeviceView deviceView = ViewManager.getDeviceView(data.getId());
							if (deviceView != null) {
								if (deviceView.isHTML5()) {
									intent = Actions.getIntent("app_web_device");
								} else {
									intent = Actions.getIntent("app_xml_device");
								}
								intent.putExtra("deviceId", data.getId());
								Log.i(TAG, "Current device " + data.getId());
								startActivity(intent);
							}
						}
					}
				});
				holder.previewLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showLongDialog(data, position);
						return true;
					}
				});
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.layout.getLayoutParams();
				// The old preview view is removed because holders are recycled. The height is
				// reset to wrap content (-2) and changed below if the preview reports a height.
				holder.previewLayout.removeAllViews();
				params.topMargin = marginTop;
				params.height = -2;
				if (isNeedDeviceIcon()) {
					holder.titleTxt.setCompoundDrawables(getTitleIcon(data), null, null, null);
				}
				holder.titleTxt.setText(data.getName());
				DeviceView deviceView = ViewManager.getDeviceView(data.getId());
				DeviceType type = DeviceTypeManager.instance().get(data.getModelId());
				// Without a DeviceType the bind stops after the icon and the name are set.
				if (type == null) {
					Log.e(TAG, data.getId() + "设备没有配置文件，请确认是否完成接入并发布");
					return;
				}
				JSONArray otaStatus = data.getOtaStatus();
				// An OTA in progress takes priority: the array is non-empty and element 1 is not
				// 0, 7 or 8. The upgrade overlay then shows the mapped percent and the preview
				// branch is skipped.
				if (otaStatus != null && otaStatus.length() != 0 && otaStatus.optInt(1) != 0 && otaStatus.optInt(1) != 7 && otaStatus.optInt(1) != 8) {
					int percent = otaStatus.optInt(2);
					if (otaStatus.optInt(1) == 2) {// 固件下载
						percent = percent / 2;
					} else {// 固件更新
						percent = percent / 2 + 50;
					}
					holder.upgradeLayout.setVisibility(View.VISIBLE);
					holder.previewLayoutMain.setVisibility(View.GONE);
					holder.deviceLoadLayout.setVisibility(View.GONE);
					holder.upgradingProgressBar.setProgress(percent);
				} else {
					holder.upgradeLayout.setVisibility(View.GONE);
					DeviceType.Status status = type.getStatus();
					// A Normal type shows the preview, loading it now if it is absent. A Loading
					// type shows the download ring, and any other status shows the retry layout.
					if (status == DeviceType.Status.Normal) {
						holder.previewLayoutMain.setVisibility(View.VISIBLE);
						holder.deviceLoadLayout.setVisibility(View.GONE);
						holder.loadFailView.setVisibility(View.GONE);
						if (deviceView == null || !deviceView.hasPreview()) {
							Log.i(TAG, "加载预览视图." + data.getId());
							deviceView = ViewManager.loadPreview(data);
						}
					} else if (status == DeviceType.Status.Loading) {
						holder.deviceLoadLayout.setVisibility(View.VISIBLE);
						holder.previewLayoutMain.setVisibility(View.GONE);
						holder.loadFailView.setVisibility(View.GONE);
						DeviceType deviceType = DeviceTypeManager.instance().get(data.getModelId());
						holder.roundProgressBar.setProgress(deviceType.getPercent());
					} else {
						holder.loadFailView.setVisibility(View.VISIBLE);
						holder.deviceLoadLayout.setVisibility(View.GONE);
						holder.previewLayoutMain.setVisibility(View.GONE);
						holder.loadFailView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A retry sets the type to Loading and rebinds at position + 1 to
								// account for the header, then downloads the model zip.
								DeviceType type = DeviceTypeManager.instance().get(data.getModelId());
								if (type != null) {
									type.setStatus(DeviceType.Status.Loading);
									notifyItemChanged(position + 1);
									HttpRequestAdapter.getDeviceZip(type);
								} else {
									DeviceLoadUtil.loadFinished(type, false);
								}
							}
						});
						holder.loadFailView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								showLongDialog(data, position);
								// Returns false, so the long press is not reported as consumed.
								return false;
							}
						});
					}

					// The preview is attached here. The first time it is shown, the stored status
					// is pushed to it and, if flagged, the device is queried again. A preview
					// height of -100000 leaves the wrap-content height.
					if (deviceView != null && deviceView.hasPreview()) {
						deviceView.initPreview();
						holder.previewLayout.addView(deviceView.getPreview());
						if (!deviceView.hasShowPreview()) {
							deviceView.showPreview();
							try {
								if (data.getStatus() != null) {
									XmlViewAdapter.setStatus(data.getId(), data.getStatus().toString());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (data.isNeedReQuery()) {// 需要重新查询设备状态
								Log.i(TAG, "由于关闭前定时器可能变化，需要重新查询");
								data.setNeedReQuery(false);
								MachtalkSDK.getMessageManager().queryDeviceStatus(data.getId());
							}
						}
						int height = deviceView.getPreviewHeight();
						if (height != -100000) {
							params.height = height;
						}
					} else {
						holder.previewLayout.setBackgroundResource(R.drawable.device_item_bg);
					}

					boolean hasFault;
					// A fault counts only while the device is online through the cloud or the LAN.
					if (data.hasFault() && (data.isOnline() || data.isLanOnline())) {
						hasFault = true;
					} else {
						hasFault = false;
					}
					// The background colour is the fault colour, else the model config's colour
					// when it starts with "#", else 0. With 0 the card gets a zero tint and the
					// upgrade mask gets 8 dp side margins. Otherwise the card background is tinted
					// with the colour and, without a preview, fixed at 157 dp.
					int previewBg = 0;
					if (hasFault) {
						previewBg = ContextCompat.getColor(mActivity, R.color.fault_bg);
					} else {
						Config config = ConfigManager.getConfig(data.getModelId());
						if (config != null) {
							String cardBg = config.getBgColor();
							if (cardBg != null && cardBg.startsWith("#")) {
								previewBg = Color.parseColor(cardBg);
							}
						}
					}
					if (previewBg == 0) {
						ViewUtil.setBackgroundByTint(holder.previewLayout, ColorStateList.valueOf(previewBg));
						Util.setBackgroundCompatible(holder.upgradeLayout, ContextCompat.getDrawable(mActivity, R.drawable.upgrade_mask_transparent_bg));
						ViewUtil.setBackgroundByTint(holder.upgradeLayout, ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.half_transparent)));
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.upgradeLayout.getLayoutParams();
						int margin = Util.dp2px(mActivity, 8);
						lp.setMargins(margin, 0, margin, 0);
						holder.upgradeLayout.setLayoutParams(lp);
					} else {
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.upgradeLayout.getLayoutParams();
						lp.setMargins(0, 0, 0, 0);
						holder.upgradeLayout.setLayoutParams(lp);
						if (deviceView == null || !deviceView.hasPreview()) {
							RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.previewLayout.getLayoutParams();
							rl.height = Util.dp2px(mActivity, 157);
							holder.previewLayout.setLayoutParams(rl);
						}
						Util.setBackgroundCompatible(holder.previewLayout, ContextCompat.getDrawable(mActivity, R.drawable.bg_card));
						Util.setBackgroundCompatible(holder.upgradeLayout, ContextCompat.getDrawable(mActivity, R.drawable.upgrade_mask));
						ViewUtil.setBackgroundByTint(holder.previewLayout, ColorStateList.valueOf(previewBg));
						ViewUtil.setBackgroundByTint(holder.upgradeLayout, ColorStateList.valueOf(previewBg));
					}

					// Status label priority is fault, then offline, then hidden. Offline also
					// hides the upgrade overlay and shows the preview again for a Normal type.
					if (hasFault) {
						holder.offlineView.setVisibility(View.VISIBLE);
						holder.offlineView.setText(R.string.fault);
					} else if (!data.isOnline() && !data.isLanOnline()) {
						holder.offlineView.setVisibility(View.VISIBLE);
						holder.offlineView.setText(R.string.offline);
						holder.upgradeLayout.setVisibility(View.GONE);
						if (type.getStatus() == DeviceType.Status.Normal) {
							holder.previewLayoutMain.setVisibility(View.VISIBLE);
						}
					} else {
						holder.offlineView.setVisibility(View.GONE);
					}
				}
			}
		}
		@Override
		public MyViewHolder onCreate(ViewGroup parent, int viewType) {
			return new MyViewHolder(inflater.inflate(R.layout.device_list_item, parent, false));
		}

		/**
		 * The dividers update before the base class adds the data, then the list scrolls back to
		 * the top.
		 */
		@Override
		public void addDatas(List<Device> datas) {
			showDeviceCardDivider(datas);
			super.addDatas(datas);
			recyclerView.smoothScrollToPosition(0);
		}

		/**
		 * Returns the adapter's own list rather than a copy, so refreshPreview compares against
		 * live data.
		 */
		List<Device> getDatas(){
			return super.mDatas;
		}

		void updateCard(Device device) {
			updateCard(device, null);
		}

		/**
		 * Replaces every stored item with the same id by the given Device, so later full binds use
		 * it, and notifies with the header offset.
		 */
		void updateCard(Device device, String payload) {
			for(int i = 0; i < mDatas.size(); i++) {
				Device d = mDatas.get(i);
				if (device.getId().equals(d.getId())) {
					mDatas.set(i, device);
					if (getHeaderView() != null) {
						notifyItemChanged(i + 1, payload);
					} else {
						notifyItemChanged(i, payload);
					}
				}
			}
		}

		void updateCard(String modelId) {
			updateCard(modelId, null);
		}

		/**
		 * Notifies every card of the model without replacing any stored data.
		 */
		void updateCard(String modelId, String payload) {
			for(int i = 0; i < mDatas.size(); i++) {
				Device d = mDatas.get(i);
				if (modelId.equals(d.getModelId())) {
					if (getHeaderView() != null) {
						notifyItemChanged(i + 1, payload);
					} else {
						notifyItemChanged(i, payload);
					}
				}
			}
		}
	}
}
