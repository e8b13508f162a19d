/*
 * Shows the control screen for one device and builds its XML-defined interface the first time the
 * window gains focus. processLogic looks the device up through DeviceManager by the "deviceId"
 * intent extra. handleMsg routes each incoming message id to a small callback. These callbacks
 * toggle the offline banner, close dialogs, open other screens through Actions intents, or leave
 * the page. Deleting is a chain: DEVICE_DELETE requests the user list, onGetDeviceUsers picks a
 * plain unbind or a host-transfer flow, and the deleteOper flag ties that reply to the request.
 * exit() closes dialogs and finishes the activity, then releases the device view, share manager
 * and Global.curDid 150 ms later.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garrevan.base.CloudWindowApp;
import com.garrevan.base.ProductCatalog;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.domain.DeviceView;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.widget.BaseContainer;
import com.garrevan.view.widget.BaseView;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.adapter.ShareManager;
import com.garrevan.garrevan.adapter.XmlViewAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.DeviceUtil;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.util.EnumData;

import java.util.List;

/**
 * 设备页面
 */
public class DeviceActivity extends BaseContainer {

    /* 日志标记 */
    private static final String TAG = DeviceActivity.class.getSimpleName();

    // 主容器界面布局
    private FrameLayout layout_2 = null;
    /** 设备对象 */
    protected Device device = null;
    /** 前端设备对象 */
    private DeviceView deviceView = null;
    /** 离线layout */
    private View offlineView;
    /** 加载layout */
    private View loadingView;
    /** 弹出的dialog引用 */
    private CloudDialog normalDialog;
    /** 用户列表请求次数 */
    private int requestUserCount = 1;
    /** 正在进行删除设备操作 */
    private boolean deleteOper = false;
    /** 分享管理器 */
    private ShareManager shareManager;
    /** 页面创建时间 **/
    private long time = System.currentTimeMillis();

    /**
     * 处理页面消息
     */
    @Override
    protected void handleMsg(final android.os.Message message) {
        // Each message id maps to one handler, and ids not listed fall to default and are ignored;
        // the shared intent variable is reused by the cases that open another screen.
        Intent intent;
        switch (message.what) {
            case ID.DEVICE_ONLINE:
                onDeviceOnline(message);
                break;
            case ID.DEVICE_OFFLINE:
                onDeviceOffline(message);
                break;
            case ID.GET_DEVICE_VERSION_FAIL:
                onGetDeviceVersion(message, false);
                break;
            case ID.GET_DEVICE_VERSION_SUCCESS:
                onGetDeviceVersion(message, true);
                break;
            case ID.GET_DEVICE_USERS_FAIL:
                onGetDeviceUsers(message, false);
                break;
            case ID.GET_DEVICE_USERS_SUCCESS:
                onGetDeviceUsers(message, true);
                break;
            // MSG_用户被其他端踢下线通知
            case ID.USER_KICK_OUT:
                onKickout(message);
                break;
                // MSG_当前用户的账户在其他端注销
            case ID.USER_LOGOUT:
                onUserLogout(message);
                break;
            case ID.CONNECT_SERVER_TIMEOUT:
                onConnectServerTimeout(message);
                break;
            case ID.LOGIN_SUCCESS:
                onLoginSuccess(message);
                break;
            case ID.LOGIN_TIMEOUT:
                onLoginTimeout(message);
                break;
            case ID.MSG_DEVICE_UNBIND_SUCCESS:
                onDeviceUnbind(message, true);
                break;
            case ID.DEVICE_EDIT_FAILED:
                onDeviceEdit(message, false);
                break;
            case ID.DEVICE_EDIT_SUCCESS:
                onDeviceEdit(message, true);
                break;
            case ID.DEVICE_EDIT_NAME:
                edit(device);
                break;
            case ID.DEVICE_DELETE:
                // Sub-devices go straight to the confirmation dialog, while other devices first
                // fetch their user list so onGetDeviceUsers can check host rights; deleteOper is
                // set in both paths and is what lets that reply be acted on.
                if (device.isSubDevice()) {
                    delete(device);
                }
                else {
                    HttpRequestAdapter.getDeviceUsers(device.getId());
                }
                deleteOper = true;
                break;
            case ID.DEVICE_CHANGE_WIFI:
                updateWifi(device);
                break;
            case ID.DEVICE_TO_ABOUT:
                if (device != null) {
                    // The "attr" extra is added only when the message carries an object, in its
                    // toString() form.
                    intent = Actions.getIntent("app_device_about");
                    if (message.obj != null) {
                        intent.putExtra("attr", message.obj.toString());
                    }
                    intent.putExtra("deviceId", device.getId());
                    startActivity(intent);
                }
                break;
            case ID.SOCIAL_TO_SHARE:
                // A new ShareManager is built for each request; platforms are configured before
                // the content is set, and the dialog is created last from that content.
                shareManager = new ShareManager(this);
                // 初始化第三方Sdk
                shareManager.configPlatforms();
                setShareContent(shareManager);
                shareManager.createShareDialog();
                break;
            case ID.DEVICE_TO_SHARE:
                intent = Actions.getIntent("app_share_device");
                intent.putExtra("deviceId", (String)message.obj);
                startActivity(intent);
                break;
            case ID.DEVICE_USERS:
                intent = Actions.getIntent("app_device_users");
                intent.putExtra("did", device.getId());
                startActivity(intent);
                break;
            case ID.DEVICE_TO_MESSAGE:
                intent = Actions.getIntent("app_msg_list");
                intent.putExtra("msgType", "typeDevice");
                intent.putExtra("deviceId", (String)message.obj);
                startActivity(intent);
                break;
            case ID.MSG_NEW_DEVICE:
                onNewDeviceMsg(message);
                break;
            case ID.MSG_NOTIFY:
                onNotify(message);
                break;
            case ID.MATCH_DEVICE_TYPE:
                onMatchDeviceType(message);
                break;
            case ID.NETWORK_ERROR:
                onNetError(message);
                break;
            default:
                break;
        }
    }

    /**
     * Both outcomes close the progress dialog; only a failure with a non-null message object shows
     * that object as a toast.
     */
    protected void onGetDeviceVersion(Message message, boolean isSuccess) {
        if (isSuccess) {
            closeDialog();
        } else {
            closeDialog();
            if ((String) message.obj != null) {
                Util.showToast((String) message.obj);
            }
        }
    }

    protected void onDeviceOnline(Message message) {
        // message.obj carries the id of the device that came online, and the banner is hidden only
        // when it matches the shown device.
        if (message.obj != null) {
            if (device != null && device.getId().equals(message.obj)) {
                offlineView.setVisibility(View.GONE);
            }
        }
    }

    protected void onDeviceOffline(Message message) {
        if (message.obj != null) {
            // The banner appears only when the id matches and the device reports neither LAN nor
            // cloud connectivity, so a device still reachable on one path keeps it hidden.
            if (device != null && device.getId().equals(message.obj) && !device.isLanOnline() && !device.isOnline()) {
                offlineView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void onGetDeviceUsers(Message message, boolean isSuccess) {
        // Example of the success path: if the current user is not the host, this is a plain
        // delete; a host alone in a one-user list also gets a plain delete; a host in a three-user
        // list is sent to the transfer flow.
        if (isSuccess) {
            Log.i(TAG, "get user list success");
            // Replies are only used while deleteOper is true, so user lists requested for other
            // reasons are ignored; the flag is cleared before any dialog opens so a second reply
            // cannot open another.
            if (message.obj != null && deleteOper) {
                deleteOper = false;
                @SuppressWarnings("unchecked")
                List<User> userArray = (List<User>) message.obj;
                Log.i(TAG, "检查当前用户是否设备的主人");
                if (!DeviceUtil.checkIsHost(userArray)) {// 不是主人，可以删除设备
                    delete(device);
                }
                else if (userArray.size() == 1) {// 是主人,但只剩自己一人,可以删除设备
                    delete(device);
                }
                else if (userArray.size() > 1) {// 还有其他用户,需要转让主人权限
                    transferDelete(device, userArray);
                }
            }
        }
        else {
            Log.i(TAG, "get user list error:" + message.obj);
            if (message.obj != null && deleteOper) {
                // requestUserCount starts at 1 and grows by one per retry, so counts 1, 2 and 3
                // pass and the request is resent up to three times; at 4 the flag is cleared and
                // the error text is shown.
                if (device != null && device.getId() != null && requestUserCount <= 3) {
                    requestUserCount++;
                    HttpRequestAdapter.getDeviceUsers(device.getId());
                }
                else {
                    deleteOper = false;
                    Util.showToast((String) message.obj);
                }
            }
        }
    }

    /**
     * message.obj is a message id resolved through DataUtil; an official message of kind "unbind"
     * or "reset" for this device closes the page, which the log describes as deletion by the host.
     */
    protected void onNotify(Message message) {
        if (message.obj instanceof String) {
            String msgId = (String) message.obj;
            Msg officialMsg = DataUtil.getMsgWithId(msgId);
            if (officialMsg != null && device.getId().equals(officialMsg.getDeviceId())) {
                if ("unbind".equals(officialMsg.getOfficialId()) || "reset".equals(officialMsg.getOfficialId())) {
                    Log.i(TAG, "device has been deleted by host, finish");
                    finish();
                }
            }
        }
    }

    protected void onNewDeviceMsg(Message message) {
        if (message.obj instanceof String) {
            String msgId = (String) message.obj;
            Msg deviceMsg = DataUtil.getMsgWithId(msgId);
            // Only messages whose device id matches the shown device are forwarded to
            // ActionUtil.deviceMsgChange.
            if (deviceMsg != null && device.getId().equals(deviceMsg.getDeviceId())) {
                ActionUtil.deviceMsgChange(device.getId());
            }
        }
    }

    protected void onMatchDeviceType(Message message) {
        if (device != null) {
            Intent intent = Actions.getIntent("app_device_type_match");
            // FLAG_ACTIVITY_SINGLE_TOP keeps a repeated match request from stacking a second copy
            // of the target activity when it is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("deviceId", device.getId());
            startActivity(intent);
        }
    }

    protected void onNetError(Message message) {
        // A network error shows the offline banner unless the device still reports LAN or cloud
        // connectivity.
        if (device != null && !device.isLanOnline() && !device.isOnline()) {
            offlineView.setVisibility(View.VISIBLE);
        }
    }

    protected void onDeviceEdit(Message message, boolean success) {
        // Success and failure both just close the progress dialog; the outcome is not shown to the
        // user here.
        closeDialog();
    }

    protected void onDeviceUnbind(Message message, boolean success) {
        // Leaves the page only when the unbound device id in message.obj is this device.
        if (device != null && device.getId().equals(message.obj)) {
            exit();
        }
    }

    protected void onUserLogout(Message message) {
        exit();
    }

    protected void onKickout(Message message) {
        exit();
    }

    protected void onLoginTimeout(Message message) {
        // A login timeout reuses the success path, so a dialog opened by the kickout-triggered
        // login is closed whatever the outcome.
        onLoginSuccess(message);
    }

    protected void onConnectServerTimeout(Message message) {
        // A server connect timeout is handled the same way as a login success, closing the
        // kickout-triggered dialog.
        onLoginSuccess(message);
    }

    protected void onLoginSuccess(Message message) {
        // 仅在由踢下线弹框触发的登录时关闭弹框
        if (Global.isTriggerLoginByKickoutDialog) {
            this.closeDialog();
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_device);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        // layout_2 later receives the device view at index 0, so it is drawn before any children
        // the frame already holds.
        layout_2 = (FrameLayout) findViewById(R.id.container_frame_layout);
        offlineView = findViewById(R.id.offline_status_layout);
        loadingView = findViewById(R.id.loading_layout);
    }

    @Override
    protected void processLogic() throws Exception {
        // A missing or unknown id finishes the activity and leaves device null, which keeps
        // onWindowFocusChanged from building any view.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = DeviceManager.instance().getDevice(deviceId);
        if (device == null) {
            Log.e(TAG, "未找到设备");
            finish();
        }
        else {
            offlineView.setVisibility(View.GONE);
            // The loading layout stays up until the posted build in onWindowFocusChanged hides it,
            // and the status bar uses the half-transparent default until setImmersionBar picks a
            // color from the device view.
            loadingView.setVisibility(View.VISIBLE);
            // 沉浸式状态栏
            if (mImmersionBar != null) {
                mImmersionBar.fitsSystemWindows(true).statusBarColor(R.color.half_transparent).init();
            }
        }
    }

    /**
     * 按设备界面背景色设置沉浸式状态栏背景色，背景很浅时使用深色字体
     **/
    private void setImmersionBar() {
        // Only a background found by findFirstBkImg that starts with "#" is used as the bar color;
        // anything else, or no background, falls back to the half-transparent default.
        if (mImmersionBar != null) {
            boolean hasImmer = false;
            if (deviceView.getMainContainer() != null) {
                BaseView root = deviceView.getMainContainer().getRootView();
                if (root != null) {
                    // 沿第一个子控件向下查找第一个设置了背景的控件
                    String bkImg = findFirstBkImg(root);
                    if (bkImg != null) {
                        // A comma-separated value such as "#D95551,#FFFFFF" keeps only its first
                        // entry.
                        if (bkImg.startsWith("#")) {
                            hasImmer = true;
                            if (bkImg.contains(",")) {
                                String[] ss = bkImg.split(",");
                                bkImg = ss[0];
                            }
                            // A 7-character color is compared whole: "#FFFFFF" gives 0xFFFFFF,
                            // above 0xFFFFC8, so dark status bar text is chosen. A longer value
                            // drops the "#" and two alpha digits first, so "#80FFFFFF" compares
                            // "FFFFFF".
                            if (bkImg.length() == 7) { // 无透明度的颜色为#D95551
                                if (Integer.valueOf(bkImg.substring(1), 16) > 0xffffc8) {
                                    mImmersionBar.statusBarDarkFont(true);
                                }
                            }
                            else { // 有透明度的为#FFD95551
                                if (Integer.valueOf(bkImg.substring(3), 16) > 0xffffc8) {
                                    mImmersionBar.statusBarDarkFont(true);
                                }
                            }
                            Log.i(TAG, "设备页面沉浸式状态栏颜色：" + bkImg);
                            mImmersionBar.fitsSystemWindows(true).statusBarColor(bkImg).init();
                        }
                    }
                }
            }
            if (!hasImmer) {
                mImmersionBar.fitsSystemWindows(true).statusBarColor(R.color.half_transparent).init();
            }
        }
    }

    /**
     * Descends only through first children and returns the first non-null background from root
     * downward. It returns null when a node without a background has no children, and sibling
     * subtrees are never checked.
     */
    private String findFirstBkImg(BaseView root) {
        if (root != null && root.getBkImg() != null) {
            return root.getBkImg();
        }
        else {
            if (root.getChildren() != null && root.getChildren().size() > 0) {
                return findFirstBkImg((BaseView) root.getChildren().get(0));
            }
            else {
                return null;
            }
        }
    }

    /**
     * 设置分享内容
     * 
     * @param shareManager 分享管理器
     */
    private void setShareContent(ShareManager shareManager) {
        // The default text names the device and points to the app download link; for the two
        // listed model codes the link and wording switch to the buy link. A null model from
        // ProductCatalog keeps the default.
        if (device != null) {
            String model = ProductCatalog.instance().getTypeByCode(device.getModelId());
            String deviceName = device.getName();
            String url = AppConfig.APP_DOWNLOAD_URL;
            String content = getString(R.string.share_content_device, deviceName, getResources().getString(R.string.download), url);
            if (model != null && (model.equals("300SCT007P01") || model.equals("300SCT007P04"))) {
                url = getResources().getString(R.string.buy_url);
                content = getString(R.string.share_content_device, deviceName, getResources().getString(R.string.buy), url);
            }  
            Log.i(TAG, "device share content:" + content);
            shareManager.setShareString(content);
            shareManager.setShareTitle(getString(R.string.share_device_category, deviceName));// 应用标题
            shareManager.setTargetUrl(url);
            shareManager.setShareImg(R.drawable.ic_launcher_rectangular);
        }
    }

    private void edit(final Device device) {
        // The casts below require the dialog built with type 6 to be a CloudDialog.NormalDialog;
        // its edit box is prefilled with the current name and limited to 40 characters.
        normalDialog = DialogUtil.createDialog(this, 6);
        normalDialog.setTitle(getString(R.string.menu_edit));
        normalDialog.setContent(device.getName());
        ((CloudDialog.NormalDialog) normalDialog).setEditMaxLength(40);
        Util.checkEditText(((CloudDialog.NormalDialog) normalDialog).getEdit(), 0);
        normalDialog.show();
        normalDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

            @Override
            public void perform() {
                final CloudDialog.NormalDialog dialog = (CloudDialog.NormalDialog) normalDialog;
                final String name = dialog.getEdit().getText().toString();
                // As written, the condition holds when the name exists and differs from the
                // device's current name, so keeping the same name passes; on a duplicate the
                // dialog stays open for correction.
                if (DeviceUtil.isDeviceNameExist(name)
                        && (!DeviceUtil.isDeviceNameExist(name) || !name.equals(device.getName()))) {// 设备名称重复
                    Util.showToast(R.string.same_name_tip);
                    normalDialog.setClickPositiveButtonDismiss(false);
                }
                else {
                    // The rename request is sent and the dialog is allowed to close on this click.
                    HttpRequestAdapter.modDevice(device.getId(), name);
                    normalDialog.setClickPositiveButtonDismiss(true);
                }
            }

        });
    }

    private void delete(final Device device) {
        normalDialog = DialogUtil.createDialog(this, 1);
        normalDialog.setTitle(R.string.menu_del);
        normalDialog.setContent(getString(R.string.tip_del, device.getName()));
        normalDialog.show();
        normalDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

            @Override
            public void perform() {
                // Unbinding is only attempted with a network connection; otherwise a toast is
                // shown.
                if (!NetworkUtil.isNetworkAvailable(DeviceActivity.this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                }
                else {
                    HttpRequestAdapter.unbindDevice(device);
                }
            }
        });
    }

    /**
     * 转让主人权限后删除设备
     * 
     * @param userArray 设备用户列表
     */
    private void transferDelete(final Device device, final List<User> userArray) {
        // Shown to a host when other users remain. The positive button leads to picking a new
        // host, then a confirmation, then an unbind with HOST_UNBIND and the chosen uid.
        normalDialog = DialogUtil.createDialog(this, 1);
        normalDialog.setTitle(R.string.menu_del);
        normalDialog.setContent(getString(R.string.host_delete_warn));
        normalDialog.show();
        normalDialog.setPositiveButton(R.string.go_tranfer, new CloudDialog.DialogCallback() {

            @Override
            public void perform() {
                // 获取非主人的用户
                int size = userArray.size();
                // The arrays hold one entry fewer than the list, filled with users whose getHost()
                // is 0; nickNames feeds the list and userNames is read at the same position. For
                // users [host A, B, C], nickNames is [B, C], and tapping position 1 sends C's uid.
                final String[] nickNames = new String[size - 1];
                final String[] userNames = new String[size - 1];
                int j = 0;
                for (User user : userArray) {
                    if (user.getHost() == 0) {
                        nickNames[j] = user.getNickname();
                        userNames[j] = user.getUid();
                        j++;
                    }
                }
                // dialog is an inherited field reassigned at each step, so it always refers to the
                // latest dialog in this chain.
                dialog = DialogUtil.createDialog(DeviceActivity.this, 3);
                dialog.setTitle(R.string.title_transfer_host_to);
                dialog.setListviewAdapter(nickNames);
                dialog.show();
                dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        dialog.dismiss();
                        dialog = DialogUtil.createDialog(DeviceActivity.this, 1);
                        dialog.setContent(getString(R.string.tip_tranfer_warn, nickNames[position]));
                        dialog.hideTitle();
                        dialog.show();
                        dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

                            @Override
                            public void perform() {
                                if (!NetworkUtil.isNetworkAvailable(DeviceActivity.this)) {
                                    Util.showToast(R.string.tip_network_unavailable);
                                }
                                else {
                                    HttpRequestAdapter.unbindDevice(device.getId(), EnumData.UnbindType.HOST_UNBIND, userNames[position]);
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * 更新配置wifi网络
     * 
     * @param d 设备对象
     */
    public void updateWifi(Device d) {
        // Reuses the add-device guide in "rebind" mode, passing the device id, its model id and an
        // oper_type of 3.
        Intent intent = Actions.getIntent("app_add_guide");
        // 更新wifi信息
        intent.putExtra("bindDevice", "rebind");
        intent.putExtra("deviceId", d.getId());
        intent.putExtra("device_model", d.getModelId());
        intent.putExtra("oper_type", 3);
        startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // deviceView stays null until a load succeeds, so a null result from loadMain is retried
        // on the next focus gain; device is null when processLogic found nothing. Posting runs the
        // build after this callback returns.
        if (hasFocus && deviceView == null && device != null) {

            /**
             * 显示主界面
             */
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    // 加载设备界面xml
                    try {
                        // Virtual devices never set Global.curDid; exit() clears it again during
                        // teardown.
                        if (!device.isVirtual()) { // 虚拟设备不记录did
                            Global.curDid = device.getId();
                        }
                        deviceView = ViewManager.loadMain(device);
                        if (deviceView != null) {
                            RelativeLayout relative = new RelativeLayout(context);
                            // 有SmartBar时放入可滚动的容器
                            if (ViewManager.hasSmartBar()) {
                                ScrollView scrollView = new ScrollView(context);
                                layout_2.addView(scrollView, 0);
                                ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                scrollView.addView(relative);
                                scrollView.setVerticalScrollBarEnabled(false);
                            }
                            else {
                                layout_2.addView(relative, 0);
                                ViewGroup.LayoutParams params = relative.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            }
                            relative.addView(deviceView.getMainView());
                            // 覆盖层
                            View coverView = new View(context);
                            // The cover is a semi-transparent black overlay (alpha 0x77) stacked
                            // above the device view, registered with ViewGlobal and hidden until
                            // something shows it.
                            coverView.setBackgroundColor(0x77000000);
                            relative.addView(coverView);
                            ViewGlobal.instance().setCoverView(coverView);
                            coverView.setVisibility(View.GONE);
                            deviceView.showMain();
                        }
                        // 设备非虚拟且在线，并且没有状态或上次查询失败时，重新发起状态查询
                        if (device != null && !device.isVirtual() && (device.isOnline() || device.isLanOnline())) {
                            // A status query is sent only for real devices reachable by LAN or
                            // cloud with no cached status or a failed last query. It sits inside
                            // the try, so an exception while building the view skips it.
                            if (device.getStatus() == null || device.isQueryFailed()) {
                                MachtalkSDK.getMessageManager().queryDeviceStatus(device.getId());
                            }
                        }
                    } catch (Exception e) {
                        // A failure while building the view is only logged; the steps after the
                        // catch still hide the loading view and set the banner.
                        e.printStackTrace();
                        Log.e("devview", "XML格式错误");
                    }
                    // 隐藏当前加载
                    loadingView.setVisibility(View.GONE);
                    // 获取设备版本信息并更新离线提示
                    if (device != null && device.getId() != null) {
                        // Virtual devices skip the version request, and the offline banner mirrors
                        // the current LAN and cloud flags.
                        if (!device.isVirtual()) {
                            HttpRequestAdapter.getDeviceVersion(device.getId());
                        }
                        if (device.isLanOnline() || device.isOnline()) {
                            offlineView.setVisibility(View.GONE);
                        }
                        else {
                            offlineView.setVisibility(View.VISIBLE);
                        }
                    }
                    // 加载完毕，有缓存状态时立即更新到界面
                    if (device != null && device.getStatus() != null) {
                        // With a cached status, the delayed task first fires "init" on the main
                        // container and then applies that status through XmlViewAdapter. After 150
                        // ms, if the view still needs a requery, a fresh status query is sent for
                        // real devices.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 触发初始化数据
                                if (deviceView != null && deviceView.getMainContainer() != null) {
                                    deviceView.getMainContainer().trigger("init", null);

                                    try {
                                        XmlViewAdapter.setStatus(device.getId(), device.getStatus().toString());

                                        Thread.sleep(150);
                                        // 存在未更新的定时器。需要重新查询
                                        if (deviceView.needRequery() && !device.isVirtual()) {
                                            Log.i(TAG, "由于存在未更新的定时器，需要重新查询");
                                            MachtalkSDK.getMessageManager().queryDeviceStatus(device.getId());
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }, 10);
                    }
                    // 设置沉浸式状态栏背景色
                    setImmersionBar();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this page as current. runInFront is called once per return from background,
        // because isForeground stays true until onStop sees the whole app leave the foreground.
        ViewGlobal.currentPage = this;
        if (!CloudWindowApp.isForeground) {
            CloudWindowApp.isForeground = true;
            MachtalkSDK.getMessageManager().runInFront();
        }
        // While queryDevStatusWhenLaunch is set, every resume queries the status of all devices.
        if (CloudWindowApp.queryDevStatusWhenLaunch) {
            MachtalkSDK.getMessageManager().queryAllDevStatus();
        }
    }

    @Override
    protected void onStop() {
        // The background state is recorded only when the whole app has left the foreground, not
        // merely this activity; that clears isForeground so the next onResume calls runInFront
        // again.
        super.onStop();
        // 此时程序切换到后台时记录程序已经转入后台
        if (!Util.isRunningForeground(this)) {
            // 当前是否前台运行状态
            CloudWindowApp.isForeground = false;
            // 程序切换到后台时记录程序已经转入后台
            MachtalkSDK.getMessageManager().recordRunningStatus(true);
        }
    }

    /**
     * 离开该控制界面。
     */
    @Override
    public void exit() {
        // 距离页面创建不足1秒时先延时
        if (System.currentTimeMillis() - time < 1000) {
            // A page under one second old blocks for a full second, not just the remainder; for
            // example, exit at 300 ms still waits 1000 ms before closing dialogs and finishing.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The activity finishes now, while teardown of the device view is deferred 150 ms through
        // a Handler.
        closeDialog();
        finish();
        // 延时清理主容器
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (deviceView != null) {// 切换页面先触发退出事件
                    // "close" fires before views are removed and before the main container
                    // reference is dropped, so the device view still has its container when it
                    // handles the event.
                    deviceView.trigger("close", null);
                }
                Log.e(TAG, "主容器正常销毁");
                // 关闭可能的暂停、错误、回收等弹框
                ViewGlobal.instance().closeDialog();
                ViewGlobal.instance().closeAppDialog();
                // 重置模块版本标记
                if (device != null && !device.isVirtual()) {
                    // Only real devices have their module version flag reset to "0".
                    ActionUtil.changeModuleVersionFlag(device.getId(), "0");
                }

                // 移除view
                if (layout_2 != null) {
                    layout_2.removeAllViews();
                }
                if (device != null) {
                    // Host status on the shared Device object is cleared; the device view then
                    // drops its main container, and the share manager's webview is closed if
                    // sharing was used.
                    device.setHost(false);
                }
                // 回收，防止内存泄露
                if (deviceView != null) {
                    deviceView.setMainContainer(null);
                }
                if (shareManager != null) {
                    shareManager.closeWebview();
                }
                // curDid is cleared last, so no device counts as current after teardown.
                Global.curDid = null;
            }
        }, 150);
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit() and gets the same dialog closing and delayed teardown as
        // kickouts and unbinds.
        exit();
    }

    @Override
    public void onAttachedToWindow() {
        // ViewManager.hide runs on the decor view before the superclass attach handling.
        ViewManager.hide(getWindow().getDecorView());
        super.onAttachedToWindow();
    }

}
