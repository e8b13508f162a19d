/*
 * Hosts the app's four-tab main screen: a ViewPager holding home, mall, find and me fragments with
 * matching icon indicators, plus a left drawer that lists device groups. App-wide events arrive on
 * one BaseHandler and pass through handleMsg to protected hooks that subclasses may override,
 * covering login, kickout, group changes, device bind state, APK install and WX auth. The selected
 * group id is kept in the "curGroup" preferences under "curGroupId", with 0 meaning no group.
 * changeCurrentGroup and judgeGroupLayout bring the home fragment title, the adapter highlight and
 * the drawer's empty view in line with that id and with GroupManager. The handler code uses homeFg
 * and groupAdapter, which onCreate creates before it returns, and the static tabCurrent is shared
 * by the click, swipe and back-key logic.
 */
package com.garrevan.garrevan.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garrevan.base.CloudWindowApp;
import com.garrevan.base.ProductCatalog;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Group;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.manager.GroupManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.IconTextView;
import com.garrevan.view.service.ViewManager;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.receiver.MachtalkMsgReceiver;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.service.UpdateService;
import com.garrevan.garrevan.util.AppManager;
import com.garrevan.garrevan.util.LogoutUtil;
import com.garrevan.garrevan.util.UserManager;
import com.garrevan.garrevan.view.scene.SmartSceneListActivity;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.bean.export.WXAccessTokenInfo;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.FileDownload;
import com.ixritec.machtalk.http.core.ICallback;
import com.ixritec.machtalk.util.export.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens for three kinds of events: clicks on the tab indicators and the loading_fail view,
 * swipe-to-refresh (which only broadcasts REFRESH_SMART_SCENE_LIST), and ViewPager paging (which
 * cross-fades indicators and locks the drawer off the home tab).
 */
public class MainActivity extends FragmentActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener {
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static flag. onModGroupSuccess reads it to decide whether to toast the edit success, then
     * clears it, so each time it is set yields at most one toast.
     */
    public static boolean isEditingGroupName;
    private static final String groupSpName = "curGroup";
    /**
     * Tab indices. They must match the order in which initDatas fills mTabs, initTabIndicator
     * fills mTabIndicator, and ICON_TAB_NOR lists icons.
     */
    public static int TAB_MAIN = 0;
    public static int TAB_MALL = 1;
    public static int TAB_FIND = 2;
    public static int TAB_ME = 3;

    /**
     * 当前tab
     */
    public static int tabCurrent = TAB_MAIN;

    /**
     * Parallel lists indexed by the TAB_ constants. The pager adapter serves fragments straight
     * from mTabs, so their order fixes the page order.
     */
    protected List<BaseFragment> mTabs = new ArrayList<>();
    protected List<IconTextView> mTabIndicator = new ArrayList<>();

    protected BaseHomeFragment homeFg;
    protected BaseFragment mallFg;
    protected FindFragment findFg;
    protected MeFragment meFg;
    protected FragmentPagerAdapter mAdapter;

    /**
     * Default icon for each indicator position. resetOtherTabs indexes it by indicator position,
     * so it needs at least as many entries as mTabIndicator.
     */
    public static int[] ICON_TAB_NOR = new int[] { R.drawable.ic_menu_home, R.drawable.ic_menu_mall, R.drawable.ic_menu_find, R.drawable.ic_menu_me };

    protected ViewPager mViewPager;
    protected SharedPreferences groupSp;
    protected ListView groupListView;
    protected GroupListAdapter groupAdapter;
    protected RelativeLayout noGroupLayout;
    public DrawerLayout drawerLayout;
    protected View leftMenu;
    protected Resources mRes;
    protected ImageView msgFlag;
    /**
     * Holds only the most recent progress dialog. Each showDialog replaces it, so closeDialog
     * dismisses only the last one shown.
     */
    private CloudDialog dialog;
    protected ImmersionBar mImmersionBar;
    /**
     * Avatar URL taken from a WX auth result. onGetUserInfo uploads it when the account has no
     * avatar, and UPDATE_CHANGE_AVATAR_SUCCESS clears it.
     */
    public String thirdLoginAvatar;
    /**
     * Path of the downloaded APK waiting to install. It is set by APP_DOWNLOAD_SUCCESS and cleared
     * once the installer starts, or when install permission is lacking and is not requested.
     */
    private String upgradeApkPath;
    private MachtalkMsgReceiver mReceiver;

    /**
     * Drawer row clicks. Row 0 clears the selection (stores id 0 and shows the default title); any
     * other row makes that adapter item the current group. In both cases the choice is persisted
     * and highlighted, and the drawer closes.
     */
    private AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (homeFg!=null){
                if (position == 0){
                    homeFg.setGroup(null, true);
                    homeFg.setTitle(getString(R.string.title_yuulink));
                    groupSp.edit().putInt("curGroupId", 0).apply();
                    groupAdapter.setCurGroupId(0);
                } else {
                    // 更换当前选中组
                    homeFg.setGroup(groupAdapter.getItem(position), true);

                    // 更换主界面标题
                    homeFg.setTitle(groupAdapter.getItem(position).getName());

                    // 保存当前选中组
                    groupSp.edit().putInt("curGroupId", groupAdapter.getItem(position).getGroupId()).apply();
                    groupAdapter.setCurGroupId(groupAdapter.getItem(position).getGroupId());
                }

            }

            // Runs even when homeFg is null, so the list redraws whatever highlight it currently
            // holds.
            groupAdapter.notifyDataSetChanged();

            drawerLayout.closeDrawer(Gravity.START);
        }
    };

    /**
     * Returning true marks every message as consumed after handleMsg has dispatched it.
     */
    private BaseHandler mHandler = new BaseHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleMsg(msg);
            return true;
        }
    });

    /**
     * Dispatches on msg.what. Any code not listed here falls through to handleOther, which does
     * nothing unless a subclass overrides it.
     */
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.USER_LOGOUT:        /* 登出回调 */
                onUserLogout(msg);
                break;
            case ID.GET_USER_INFO_OK:        /* 获取用户信息 */
                onGetUserInfo(msg);
                break;
            case ID.LOGIN_SUCCESS:        /* 登录成功 */
                onLoginSuccess(msg);
                break;
            case ID.LOGIN_AUTH_ERROR:     /* 授权失败 */
                onLoginAuthError(msg);
                break;
            case ID.ADD_DEVICE_GROUP_SUCCESS:         /* 添加组成功 */
                onAddGroupSuccess(msg);
                break;
            case ID.ADD_DEVICE_GROUP_FAIL:     /* 添加组失败 */
                onAddGroupFail(msg);
                break;
            case ID.MOD_DEVICE_GROUP_SUCCESS:         /* 修改组成功 */
                onModGroupSuccess(msg);
                break;
            case ID.MOD_DEVICE_GROUP_FAIL:     /* 修改组失败 */
                onModGroupFail(msg);
                break;
            case ID.DEL_DEVICE_GROUP_SUCCESS:         /* 删除组成功 */
                onDelGroupSuccess(msg);
                break;
            case ID.DEL_DEVICE_GROUP_FAIL:     /* 删除组失败 */
                onDelGroupFail(msg);
                break;
            case ID.USER_REG_SUCCESS:     /* 注册成功 */
                onUserRegSuccess(msg);
                break;
            case ID.USER_KICK_OUT:     /* 被踢出 */
                onKickout(msg);
                break;
            case ID.MSG_CHECK_DEVICE_EXIST:   /* 设备是否存在 */
                onDeviceCheckExist(msg);
                break;
            case ID.MSG_DEVICE_UNBIND_SUCCESS:        /* 设备解绑回调 */
                onDeviceUnbind(msg);
                break;
            case ID.MSG_DEVICE_BIND_SUCCESS:  /* 设备绑定成功 */
                onDeviceBind(msg);
                break;
            case ID.GET_DEVICE_LIST_OK:  /* 获取设备列表成功 */
                onGetDeviceListOk(msg);
                break;
            case ID.MSG_DEVICE_SHARE_FAILED:  /* 绑定共享设备失败 */
                onDeviceSharedFailed(msg);
                break;
            case ID.LOGIN_TIMEOUT:  /* 登录超时 */
                onLoginTimeout(msg);
                break;
            case ID.CONNECT_SERVER_TIMEOUT:  /* 连接服务器超时 */
                onConnectServerTimeout(msg);
                break;
            case ID.FLAG_TRIGGER_LOGIN_BY_KICKOUT:  /* 被踢出后触发登录 */
                onTriggerLoginByKickout(msg);
                break;
            case ID.APP_DOWNLOAD_SUCCESS:
                // msg.obj carries the APK path. When it is null no install is tried, but the
                // update service is stopped anyway.
                upgradeApkPath = (String) msg.obj;
                Log.d(TAG, "upgradeApkPath:" + upgradeApkPath);
                if (upgradeApkPath != null) {
                    // true lets the install step open the unknown-sources settings screen on
                    // Android O and later if permission is still missing.
                    onDownloadAPKSuccess(true);
                }
                stopService(new Intent(this, UpdateService.class));
                break;
            case ID.APP_REQUEST_INSTALL_PERMISSION:
                if (upgradeApkPath != null) {
                    // Retries without opening settings. If permission is still missing, the path
                    // is dropped.
                    onDownloadAPKSuccess(false);
                }
                break;
            case ID.WX_AUTH_SUCCESS:    //获取第三方登录access token成功
                if (msg.obj instanceof WXAccessTokenInfo) {
                    WXAccessTokenInfo wxAccessTokenInfo = (WXAccessTokenInfo) msg.obj;
                    if (wxAccessTokenInfo.getHeadimgurl() != null) {
                        thirdLoginAvatar = wxAccessTokenInfo.getHeadimgurl();
                    }
                }
                break;
            case ID.UPDATE_CHANGE_AVATAR_SUCCESS:    //清除第三方登录头像
                thirdLoginAvatar = null;
                break;
            case ID.DEVICE_OPT_ERROR:
                Util.showToast((String) msg.obj);
                break;
            case ID.MSG_NOTIFY:
                updateMsgCount();
                break;
            case ID.LOCATION_SCENE_DATA_REFRESH:
                if (msg.obj instanceof Integer){
                    int i = (Integer) msg.obj;
                    // Opens the scene list with jumpRecord only when the payload equals this
                    // message's own code and the scene list is not already the foreground context.
                    if (i == msg.what && !(Global.context instanceof SmartSceneListActivity)){
                        Intent intent = Actions.getIntent("app_smart_scene_list_new");
                        intent.putExtra("jumpRecord",true);
                        startActivity(intent);
                    }
                }
                break;
            default:
                handleOther(msg);
                break;
        }
    }

    protected void handleOther(Message msg) {
    }

    protected void onDeviceUnbind(Message msg) {
        backHome();
    }

    /**
     * A newly bound device resets the selection to "no group" (id 0) before returning to the home
     * tab.
     */
    protected void onDeviceBind(Message msg) {
        homeFg.setGroup(null, true);
        homeFg.setTitle(getString(R.string.title_yuulink));
        groupSp.edit().putInt("curGroupId", 0).apply();
        groupAdapter.setCurGroupId(0);
        backHome();
    }

    protected void onUserLogout(Message msg) {
        // Logout and kickout share one path: groups are cleared and the selection is reset.
        onKickout(msg); // 登出与kickout效果一样
    }

    /**
     * Clears the groups and stores id 0. changeCurrentGroup then finds no group, so it shows the
     * default title, highlights 0 and passes null to the home fragment.
     */
    protected void onKickout(Message msg) {
        homeFg.setGroup(null, true);
        groupSp.edit().putInt("curGroupId", 0).apply();
        GroupManager.instance().clear();
        changeCurrentGroup(true);
        judgeGroupLayout();
        groupAdapter.setDataList(GroupManager.instance().getGroupList());
    }

    protected void onGetDeviceListOk(Message msg) {
        // Re-resolves the stored id against the refreshed group list. If that group is gone, only
        // the highlight and title fall back; the stored id is not rewritten, so the group is
        // selected again if it comes back later.
        changeCurrentGroup(true);
        judgeGroupLayout();
        groupAdapter.setDataList(GroupManager.instance().getGroupList());
    }

    protected void onAddGroupSuccess(Message msg) {
        // msg.obj is the new group's Integer id. The new group becomes the current one and is
        // persisted, highlighted and shown on the home fragment.
        Group group = GroupManager.instance().getGroupById((Integer) msg.obj);

        judgeGroupLayout();

        // 保存当前选中组
        groupSp.edit().putInt("curGroupId", group.getGroupId()).apply();
        groupAdapter.setCurGroupId(group.getGroupId());
        groupAdapter.setDataList(GroupManager.instance().getGroupList());
        homeFg.setGroup(group, true);
        homeFg.setTitle(group.getName());
    }

    protected void onDelGroupSuccess(Message msg) {
        // If the deleted group was the current one, the stored id is reset to 0 and the home view
        // refreshed. Otherwise the current selection stays as it is.
        int groupId = (int) msg.obj;

        if (groupId == groupAdapter.getCurGroupId()) {
            groupSp.edit().putInt("curGroupId", 0).apply();
            changeCurrentGroup(true);
        }
        judgeGroupLayout();
        groupAdapter.setDataList(GroupManager.instance().getGroupList());

        Util.showToast(this, R.string.tip_delete_group_success);
    }

    protected void onModGroupSuccess(Message msg) {
        Group modGroup = GroupManager.instance().getGroupById((Integer) msg.obj);

        // Only a change to the group now shown updates the home title and contents. Other groups
        // just refresh in the list.
        if (modGroup != null && modGroup.getGroupId() == groupAdapter.getCurGroupId()) {
            homeFg.setTitle(modGroup.getName());
            homeFg.setGroup(modGroup, true);
        }

        groupAdapter.setDataList(GroupManager.instance().getGroupList());

        // 编辑情况下的成功提示
        if (isEditingGroupName) {
            Util.showToast(this, R.string.tip_edit_group_success);
            isEditingGroupName = false;
        }
    }

    protected void onAddGroupFail(Message msg) {
        // For the three failure cases, msg.obj is the error text shown in the toast.
        Util.showToast((String) msg.obj);
    }

    protected void onDelGroupFail(Message msg) {
        Util.showToast((String) msg.obj);
    }

    protected void onModGroupFail(Message msg) {
        Util.showToast((String) msg.obj);
    }

    protected void onUserRegSuccess(Message msg) {
        // After registration, switches to the home tab unless it is already shown.
        if (tabCurrent != TAB_MAIN) {
            backHome();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 魅族使用无切换动画的主题
        if (Build.BRAND.equalsIgnoreCase("meizu")) {
            // The theme is applied before super.onCreate so it takes effect when the window is
            // created.
            setTheme(R.style.AppThemeActivityChangeNoAnimation);
        }
        Global.notSupportMultiLan = true;
        super.onCreate(savedInstanceState);
        // A saved state bundle always carries reInit=true (see onSaveInstanceState), so any
        // recreation re-runs AppManager.init and ViewManager.init. If init fails, the process
        // exits.
        if (savedInstanceState != null) {
            boolean reInit = savedInstanceState.getBoolean("reInit", false);
            if (reInit) {
                Log.i(TAG, "onCreate reInit");
                if (!AppManager.init(AppConfig.APP_ID, AppConfig.CATALOG_ID)) {
                    Log.e(TAG, "应用程序初始化失败！");
                    System.exit(0);
                }
                ViewManager.init(this);
            }
        }
        if (Global.sSupportImmersion) {
            mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.init();
        }
        // The layout comes from an overridable method, so a subclass may supply its own. Any such
        // layout must still contain every view id looked up below.
        setContentView(getViewLayout());
        // Registers the handler so BaseHandler.sendMsg messages reach handleMsg. onDestroy removes
        // it.
        mHandler.addSelf(mHandler);
        groupSp = getSharedPreferences(groupSpName, Context.MODE_PRIVATE);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        groupListView = (ListView) findViewById(R.id.group_list);
        noGroupLayout = (RelativeLayout) findViewById(R.id.no_group_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftMenu = (View) findViewById(R.id.left_menu);
        msgFlag = (ImageView) findViewById(R.id.iv_msg_flag);
        // Builds the fragments, the pager adapter and the indicators. It must run after
        // setContentView (the indicators are found by id) and before setAdapter.
        initDatas();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        // With four pages, a limit of 3 keeps every tab fragment alive while any one of them is
        // shown.
        mViewPager.setOffscreenPageLimit(3);

        mRes = getResources();
        judgeGroupLayout();
        groupAdapter = new GroupListAdapter(this, GroupManager.instance().getGroupList());
        // The adapter gets homeFg, so initDatas must already have run.
        groupAdapter.setHomeFragment(homeFg);
        // false makes the home fragment get setTitleStr and setGroup(..., false) rather than the
        // refreshing variants used after later events.
        changeCurrentGroup(false);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(groupItemClickListener);

        // Runtime permissions exist only from Android M. Earlier versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean checkPermission = PermissionUtil.checkPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!checkPermission) {
                PermissionUtil.requestAccessCoarseLocationPermission(MainActivity.this);
            }
        }

        // 启动页结束后弹出登录页
        if (Global.SplashActivityIsFinished) {
            // Opens the login screen once after the splash ends. Clearing the flag stops later
            // recreations from opening it again.
            Intent li = Actions.getIntent("app_login");
            startActivity(li);
            Global.SplashActivityIsFinished = false;
        }

        // READ_PHONE_STATE is also requested again from onRequestPermissionsResult after the
        // request-code-4 result comes back.
        if (!PermissionUtil.checkPermission(this,Manifest.permission.READ_PHONE_STATE)) {
            PermissionUtil.requestPermission(this,Manifest.permission.READ_PHONE_STATE);
        }
    }

    protected int getViewLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        // Marks the bundle so the next onCreate with saved state re-initialises the app managers.
        outState.putBoolean("reInit", true);
    }

    /**
     * 根据保存的组ID切换当前组，isRefresh为false时只设置标题文字
     */
    protected void changeCurrentGroup(boolean isRefresh) {
        // Default is 0 when nothing is stored. Example: stored 12 with no group 12 in GroupManager
        // gives a null group, highlight 0 and the default title.
        int gpId = groupSp.getInt("curGroupId", 0);
        Group group = GroupManager.instance().getGroupById(gpId);

        // 根据保存的组ID来找寻现在的组
        if (group == null) { // 保存的组已不存在
            groupAdapter.setCurGroupId(0);
            if (isRefresh) {
                homeFg.setTitle(getString(R.string.title_yuulink));
            } else {
                homeFg.setTitleStr(getString(R.string.title_yuulink));
            }
        } else {
            // Reads the same preference as gpId, so the highlight matches the group that was
            // found.
            groupAdapter.setCurGroupId(groupSp.getInt("curGroupId", 0));
            if (isRefresh) {
                homeFg.setTitle(group.getName());
            } else {
                homeFg.setTitleStr(group.getName());
            }
        }
        // Passes null when the stored group is missing, which the home fragment receives as "no
        // group".
        homeFg.setGroup(group, isRefresh);
    }

    /**
     * Public entry for the logged-out state. It empties GroupManager and shows the empty-group
     * view no matter what the list held.
     */
    public void noLoginLayout() {
        GroupManager.instance().clear();

        noGroupLayout.setVisibility(View.VISIBLE);
        groupListView.setVisibility(View.GONE);
    }

    /**
     * 如果对应的组为空就显示提示的view
     */
    private void judgeGroupLayout() {
        // An empty group list shows the hint layout instead of the list. It only switches
        // visibility and never touches adapter data.
        if (GroupManager.instance().getGroupList().size() == 0) {
            noGroupLayout.setVisibility(View.VISIBLE);
            groupListView.setVisibility(View.GONE);
        } else {
            noGroupLayout.setVisibility(View.GONE);
            groupListView.setVisibility(View.VISIBLE);
        }
    }

    public void addGroup(View view) {
        // Logged-in users go to the group-name editor; others get the login screen. The drawer
        // closes either way.
        if (UserManager.isSaveLogin()) {
            startActivity(Actions.getIntent("app_edit_group_name"));
        } else {
            Intent li = Actions.getIntent("app_login");
            startActivity(li);
        }
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * 回到主界面
     */
    protected void backHome() {
        // Sets the tab, lights only the home indicator, switches pages without animation and
        // unlocks the drawer, which is usable only on the home tab.
        tabCurrent = TAB_MAIN;

        resetOtherTabs();

        mTabIndicator.get(TAB_MAIN).setIconAlpha(1.0f);
        mViewPager.setCurrentItem(TAB_MAIN, false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        homeFg.updateSportsView();
    }

    protected void initDatas() {
        homeFg = new HomeFragment();
        // A config flag picks which fragment fills the mall tab. Both are stored in the same slot.
        if (AppConfig.sUseYouZanMall) {
            mallFg = new YouzanFragment();
        } else {
            mallFg = new MallFragment();
        }
        findFg = new FindFragment();
        meFg = new MeFragment();
        mTabs.add(homeFg);
        mTabs.add(mallFg);
        mTabs.add(findFg);
        mTabs.add(meFg);
        // Returns the prebuilt fragment instances, so each position always maps to the same
        // fragment object.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabs.get(position);
            }
        };
        initTabIndicator();
    }

    protected void initTabIndicator() {
        IconTextView home = (IconTextView) findViewById(R.id.indicator_home);
        IconTextView mall = (IconTextView) findViewById(R.id.indicator_mall);
        IconTextView found = (IconTextView) findViewById(R.id.indicator_find);
        IconTextView me = (IconTextView) findViewById(R.id.indicator_me);
        // The order of these adds fixes each indicator's index, which must match TAB_ constants
        // and ICON_TAB_NOR.
        mTabIndicator.add(home);
        mTabIndicator.add(mall);
        mTabIndicator.add(found);
        mTabIndicator.add(me);

        home.setOnClickListener(this);
        mall.setOnClickListener(this);
        found.setOnClickListener(this);
        me.setOnClickListener(this);
        // The home indicator starts fully lit because the pager opens on page 0.
        home.setIconAlpha(1.0f);

        tabCurrent = TAB_MAIN;
    }

    public void openDrawerLayout() {
        drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void onPageSelected(int i) {
        // Keeps tabCurrent right when the user swipes instead of tapping an indicator.
        tabCurrent = i;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A positive offset means the pager is between position and position+1, so the two icons
        // cross-fade. Example: swiping from home with offset 0.25 gives home alpha 0.75 and mall
        // alpha 0.25.
        if (positionOffset > 0) {
            IconTextView left = mTabIndicator.get(position);
            IconTextView right = mTabIndicator.get(position + 1);
            left.setIconAlpha(1 - positionOffset);
            right.setIconAlpha(positionOffset);
        }

        // The drawer can be opened only while the home page is the scroll position; on any other
        // page it is locked closed.
        if (position == TAB_MAIN) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        // Taps on loading_fail leave indicator state alone; every tab tap first dims all
        // indicators.
        if (v.getId() != R.id.loading_fail) {
            resetOtherTabs();
        }
        int id = v.getId();
        if (id == R.id.indicator_home) {
            tabCurrent = TAB_MAIN;
            backHome();
            homeFg.updateImmersionBar();
        } else if (id == R.id.indicator_mall) {
            // Checked before tabCurrent is updated, so a second tap on the mall tab while it is
            // shown broadcasts TAB_MALL.
            if (tabCurrent == TAB_MALL) {
                BaseHandler.sendMsg(ID.TAB_MALL);
            }
            tabCurrent = TAB_MALL;
            mTabIndicator.get(TAB_MALL).setIconAlpha(1.0f);
            mViewPager.setCurrentItem(TAB_MALL, false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (id == R.id.indicator_find) {
            tabCurrent = TAB_FIND;
            mTabIndicator.get(TAB_FIND).setIconAlpha(1.0f);
            mViewPager.setCurrentItem(TAB_FIND, false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (id == R.id.indicator_me) {
            tabCurrent = TAB_ME;
            mTabIndicator.get(TAB_ME).setIconAlpha(1.0f);
            mViewPager.setCurrentItem(TAB_ME, false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // In debug logging builds, tapping the me tab also calls LogoutUtil.changeEnv.
            if (Log.DEBUG) {
                LogoutUtil.changeEnv(this);
            }
        } else if (id == R.id.loading_fail) {
            // The loading-failure view closes the drawer and sends logged-out users to login.
            drawerLayout.closeDrawer(leftMenu);
            if (!UserManager.isSaveLogin()) {
                Intent li = Actions.getIntent("app_login");
                startActivity(li);
            }
        }
    }

    /**
     * 重置其他的Tab
     */
    protected void resetOtherTabs() {
        // Dims every indicator and restores its default icon. Callers then light the chosen one.
        for (int i = 0; i < mTabIndicator.size(); i++) {
            mTabIndicator.get(i).setIconAlpha(0);
            mTabIndicator.get(i).setIcon(ICON_TAB_NOR[i]);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true reports the back key as handled. Other keys take the superclass result.
        boolean flag = true;
        Log.d(TAG, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open drawer. Next the current tab's fragment may consume it.
            // Only if neither happens is the SDK switched to background mode and the activity
            // finished.
            if (drawerLayout.isDrawerOpen(leftMenu)) {
                drawerLayout.closeDrawer(leftMenu);
            } else {
                boolean isHandled = false;
                // Bounds check guards the static tabCurrent before indexing mTabs.
                if (tabCurrent >= 0 && tabCurrent < mTabs.size()) {
                    BaseFragment currentFragment = mTabs.get(tabCurrent);
                    isHandled = currentFragment.onBackPressed();
                }
                if (!isHandled) {
                    MachtalkSDK.getMessageManager().runInBackGroud();
                    finish();
                }
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Global.context points at this activity while it is resumed; onDestroy points it back at
        // the application context. Other handlers here compare against it to learn which screen is
        // in front.
        Global.context = this;
        // Reloads the product catalog when its tid is null.
        if (ProductCatalog.instance().getTid() == null) {
            ProductCatalog.instance().initCatalog(AppConfig.CATALOG_ID);
        }
        // Runs only when returning from background (onStop cleared the flag). A pending install
        // from the settings screen is retried with false, so settings are not opened twice; if
        // permission is still missing, the path is dropped.
        if (!CloudWindowApp.isForeground) {
            CloudWindowApp.isForeground = true;
            MachtalkSDK.getMessageManager().runInFront();
            if (Global.sNeedInstallNewVersion) {
                Global.sNeedInstallNewVersion = false;
                onDownloadAPKSuccess(false);
            }
        }
        // When this flag is set, every resume asks the SDK for all device statuses.
        if (CloudWindowApp.queryDevStatusWhenLaunch) {
                MachtalkSDK.getMessageManager().queryAllDevStatus();
        }
        updateMsgCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 应用回退到后台
        if (!Util.isRunningForeground(this)) {
            // Only when the whole app has left the foreground is the flag cleared and the SDK told
            // it is running in the background.
            CloudWindowApp.isForeground = false;
            MachtalkSDK.getMessageManager().recordRunningStatus(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the ViewManager views and unregisters the handler so no more messages reach this
        // activity.
        ViewManager.clearAll();
        mHandler.removeSelf(mHandler);
        Global.context = getApplicationContext();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        // Unregisters the WX API handle made from this activity.
        WXAPIFactory.createWXAPI(this, null).unregisterApp();
    }

    @Override
    public void onRefresh() {
        BaseHandler.sendMsg(ID.REFRESH_SMART_SCENE_LIST);
    }

    protected void updateMsgCount() {
        // The badge shows only for a logged-in user with unread "typeOfficial" messages (count >
        // 0). In every other case it is hidden.
        if (UserManager.isSaveLogin()) {
            // 系统消息
            int count = DataUtil.getUnReadMsgCount("typeOfficial");
            if (count > 0) {
                msgFlag.setVisibility(View.VISIBLE);
                return;
            }
        }
        msgFlag.setVisibility(View.GONE);
    }

    public BaseHomeFragment getHomeFg() {
        return homeFg;
    }

    public void showDialog(String title) {
        // Creates a fresh process dialog each call and keeps it in the field for closeDialog.
        dialog = DialogUtil.getProcessDialog(this);
        dialog.setTitle(title);
        dialog.show();

    }

    public void showDialog(String title, int time, boolean flag) {
        dialog = DialogUtil.getProcessDialog(this);
        dialog.setTitle(title);
        // time goes to setShowTime and flag to setCancelable. onTriggerLoginByKickout passes 30
        // and false.
        dialog.setShowTime(time);
        dialog.setCancelable(flag);
        dialog.show();

    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 4 is handled here. Whether granted or denied, READ_PHONE_STATE is then
        // requested if still missing, so that prompt follows this one. Other codes go to the
        // superclass.
        switch (requestCode) {
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "获取到读取位置信息权限");
                    // A grant is also broadcast as LOC_PERMISSON_SUCCESS for other listeners.
                    BaseHandler.sendMsg(ID.LOC_PERMISSON_SUCCESS);
                    if (!PermissionUtil.checkPermission(this,Manifest.permission.READ_PHONE_STATE)) {
                        PermissionUtil.requestPermission(this,Manifest.permission.READ_PHONE_STATE);
                    }
                } else {
                    // locationpermission denied
                    if (!PermissionUtil.checkPermission(this,Manifest.permission.READ_PHONE_STATE)) {
                        PermissionUtil.requestPermission(this,Manifest.permission.READ_PHONE_STATE);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * 安装下载的apk
     */
    private void onDownloadAPKSuccess(boolean needRequestPermission) {
        // On Android O and later, installing needs canRequestPackageInstalls. Without it, either
        // the settings screen opens (which also arranges a retry on resume) or the pending path is
        // dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = Global.context.getPackageManager().canRequestPackageInstalls();
            Log.d(TAG, "onDownloadAPKSuccess hasInstallPermission:" + hasInstallPermission);
            if (!hasInstallPermission) {
                if (needRequestPermission) {
                    startInstallPermissionSettingActivity();
                } else {
                    upgradeApkPath = null;
                }
                return;
            }
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // From Android N, the APK is shared as a content URI from the packageName +
        // ".fileProvider" authority with read permission granted. Older versions pass a file URI
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {/*VERSION.SDK  ="7.0"*/
            Uri contentUri = FileProvider.getUriForFile(Global.context, getPackageName() + ".fileProvider", new File(upgradeApkPath));
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            installIntent.setDataAndType(Uri.fromFile(new File(upgradeApkPath)), "application/vnd.android.package-archive");
        }
        Log.d(TAG, "onDownloadAPKSuccess startActivity");
        startActivity(installIntent);

        // Cleared after launching so a later APP_REQUEST_INSTALL_PERMISSION or resume does not
        // reopen the installer.
        upgradeApkPath = null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivity(intent);
        // Makes onResume retry the install once the app returns from background after this
        // settings screen.
        Global.sNeedInstallNewVersion = true;
    }

    protected void onLoginSuccess(Message msg) {
        // Closes the progress dialog, such as the one opened by onTriggerLoginByKickout.
        closeDialog();
    }

    protected void onLoginAuthError(Message msg) {
        Log.i(TAG, "授权失败");
        // Skipped while the login screen is in front. Otherwise the stored password is emptied,
        // SDK connections dropped, login opened, and USER_LOGOUT broadcast, which also reaches
        // onUserLogout here.
        if (!(Global.context instanceof LoginActivity)) { // 登录框不弹出状态
            UserManager.updatePassword("");
            MachtalkSDK.getMessageManager().disconnectAllConnections();
            Intent li = Actions.getIntent("app_login");
            startActivity(li);
            BaseHandler.sendMsg(ID.USER_LOGOUT, msg);
        }
    }

    protected void onLoginTimeout(Message msg) {
        // A timeout closes the dialog only while the kickout-triggered login flow is active.
        if (Global.isTriggerLoginByKickoutDialog) {
            closeDialog();
        }
    }

    protected void onTriggerLoginByKickout(Message msg) {
        // A non-cancelable wait dialog with show time 30. Its dismiss listener clears the global
        // kickout flag however it closes.
        showDialog(getString(R.string.tip_login_waiting), 30, false);
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Global.isTriggerLoginByKickoutDialog = false;
            }
        });
    }

    protected void onDeviceCheckExist(Message msg) {
        // Does anything only when a tab other than home is shown. It then resets to "no group" and
        // returns home.
        if (tabCurrent != MainActivity.TAB_MAIN) {
            homeFg.setGroup(null, true);
            homeFg.setTitle(getString(R.string.title_yuulink));
            groupSp.edit().putInt("curGroupId", 0).apply();
            groupAdapter.setCurGroupId(0);
            backHome();
        }
    }

    protected void onConnectServerTimeout(Message msg) {
        onLoginTimeout(msg);
    }


    protected void onDeviceSharedFailed(Message msg) {
        // msg.obj is a JSONObject with "did". The view resets only if that device is still known
        // to DeviceManager.
        if (msg.obj instanceof JSONObject) {
            JSONObject json = (JSONObject) msg.obj;
            if (DeviceManager.instance().getDevice(json.optString("did")) != null) {
                homeFg.setGroup(null, true);
                homeFg.setTitle(getString(R.string.title_yuulink));
                groupSp.edit().putInt("curGroupId", 0).apply();
                groupAdapter.setCurGroupId(0);
                backHome();
            }
        }
    }

    private void onGetUserInfo(Message msg) {
        // Normal-login users return early. The rest of this method applies to other login types
        // only.
        if (UserManager.user.getType() == Constant.USER_LOGIN_TYPE.NORMAL) {//正常登录用户不需要后续处理
            return;
        }
        User userInfo = (User) msg.obj;
        if (userInfo != null) {
            if (userInfo.getTelephone() == null) {    //没有手机号，跳转绑定手机
                // The cache key includes the login name and defaults to true, so the phone-binding
                // register screen opens at most once per account.
                boolean wxFirstLogin = CacheManager.getBoolean("wxFirstLogin" + UserManager.user.getLoginName(), true);
                if (wxFirstLogin) {
                    CacheManager.addCache(new String[]{"wxFirstLogin" + UserManager.user.getLoginName()}, new Boolean[]{false});
                    Intent regIntent = Actions.getIntent("app_register");
                    regIntent.putExtra("showSkipBt", true);
                    regIntent.putExtra("oper_type", 4);
                    startActivity(regIntent);
                }
            }
            // Uploads the WX avatar only when the account has none and a WX avatar URL was
            // captured.
            if (userInfo.getAvatar() == null && thirdLoginAvatar != null) {    //没有头像时上传第三方登录头像
                ICallback inCallback = new HttpCallback<FileDownload>() {
                    @Override
                    public void onSuccess(FileDownload result) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream(result.getInputStream());
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Re-encodes as JPEG at quality 60 and gives up above 100 * 1024 =
                            // 102400 bytes.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                            byte[] byteServer = baos.toByteArray();
                            if (byteServer.length > 100 * 1024) {
                                Log.e(TAG, "上传第三方平台头像错误,大于100k");
                                return;
                            }
                            // The bytes are sent Base64-encoded under the file name faceImage.png.
                            String imgStr = Base64.encodeToString(byteServer, Base64.DEFAULT);
                            HttpRequestAdapter.modAvatar("faceImage.png", imgStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailed("file download fail");
                        }
                    }

                    @Override
                    public void onFailed(String result) {
                        Log.e(TAG, "上传第三方平台头像失败:" + result);
                    }
                };
                MachtalkSDK.getRequestManager().downloadFile(thirdLoginAvatar, inCallback);
            }
        }
    }
}
