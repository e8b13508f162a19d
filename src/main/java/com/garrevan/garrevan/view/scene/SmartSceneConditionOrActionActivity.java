/*
 * Lets the user pick what to add to a smart scene: in condition mode a manual trigger, a timer, a
 * PM2.5 threshold or a weather condition; in action mode a scene switch, a scene execution or an
 * SMS action. Device rows open a device-attribute screen in both modes. processLogic reads the
 * mode and the edit position from the Intent and fills a fixed menu list. It then requests the
 * user's devices and the recommended devices, whose success or failure messages arrive in
 * handleMsg and toggle the empty, per-section failure and page-wide failure views. The PM2.5 and
 * weather dialogs both lead into a city dialog, which builds a SmartSceneCondition in the shared
 * SmartSceneAddActivity.mSceneFroms list, while SMS actions go into
 * SmartSceneAddActivity.mSceneTos; each dialog registers its own BaseHandler while open to refill
 * its pickers from the App caches.
 */
package com.garrevan.garrevan.view.scene;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.NumberPicker;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.App;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.DeviceUtil;
import com.garrevan.garrevan.util.UIHelper;
import com.garrevan.garrevan.util.Utils;
import com.garrevan.garrevan.view.BaseActivity;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.scene.bean.City;
import com.ixritec.scene.bean.SceneRecommendDevice;
import com.ixritec.scene.bean.SceneUserDevice;
import com.ixritec.scene.bean.SmartSceneAction;
import com.ixritec.scene.bean.SmartSceneCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能场景-添加条件或执行动作页面
 */
public class SmartSceneConditionOrActionActivity extends BaseActivity implements OnClickListener {

    private ListView commonListView;

    private View userDeviceTv;

    private ListView userDeviceListView;

    private View recommendDeviceTv;

    private ListView recommendDeviceListView;

    private View failLayout;

    private View noUserDeviceTv;

    private View noRecommendDeviceTv;

    private View userDeviceFailLayout;

    private View recommendDeviceFailLayout;

    private ImageView failImg;

    private ImageView userDeviceFailImg;

    private ImageView recommendDeviceFailImg;

    private CommonAdapter commonAdapter;

    private UserDeviceAdapter userDeviceAdapter;

    private RecommendDeviceAdapter recommendDeviceAdapter;

    private ArrayList<CommonItem> commonList;

    private ArrayList<Device> userDeviceList;

    private ArrayList<SceneRecommendDevice> recommendDeviceList;

    private String[] provinceStrings;

    private String[] cityStrings;

    private String[] weatherStrings;

    /**
     * Index of the entry being edited in the shared condition or action list, or -1 when a new
     * entry is being added. It is forwarded as the "position" extra to the timing, scene and
     * device-attribute screens, and the SMS and city-dialog paths use it to choose between
     * replacing and appending.
     */
    private int mPosition = -1;

    /**
     * True for condition mode, false for action mode; it chooses the title, the menu entries, the
     * meaning of each menu position and the second argument of the recommended-device request.
     */
    private boolean mIsConditionOrAction = true;

    /**
     * Counts failed device requests while both were started together; it is reset to 0 only where
     * both requests are issued.
     */
    private int failCount = 0;

    /**
     * Set when the user-device and recommended-device requests start as a pair, so a failure
     * counts toward failCount; a single-section retry clears it so its failure marks only its own
     * section. Example: both start, the user request fails (count 1, the user section shows its
     * retry view), then the recommended request fails (count 2), and the whole page switches to
     * the shared failure view.
     */
    private boolean bothLoad = false;

    private TextView titleView;

    @Override
    protected void handleMsg(Message msg) {
        // Every branch except the early return in the refresh case falls through to
        // super.handleMsg at the end.
        switch (msg.what) {
            case ID.LOCATION_SCENE_DATA_REFRESH:
                if (msg.obj instanceof Integer) {
                    // A refresh message with an Integer payload closes this page unless the
                    // payload equals the message code itself; in that equal case the method
                    // returns before super.handleMsg runs. A non-Integer payload just falls
                    // through.
                    if ((Integer) msg.obj!= msg.what) {
                        finish();
                    } else {
                        return;
                    }
                }
                break;
            case ID.GET_SCENE_USER_DEVICE_SUCCESS:
                // The payload is type-checked, so a success message carrying anything else leaves
                // the section untouched.
                if (msg.obj instanceof SceneUserDevice) {
                    failLayout.setVisibility(View.GONE);
                    userDeviceTv.setVisibility(View.VISIBLE);
                    // The backing list is cleared before refilling so the adapter, which holds
                    // this same list object, never shows rows from an earlier load; a null or
                    // empty device list shows the "no devices" text instead.
                    userDeviceList.clear();
                    SceneUserDevice selfDevice = (SceneUserDevice) msg.obj;
                    if (selfDevice.getDevs() == null || selfDevice.getDevs().size() == 0) {
                        noUserDeviceTv.setVisibility(View.VISIBLE);
                        userDeviceFailLayout.setVisibility(View.GONE);
                    } else {
                        noUserDeviceTv.setVisibility(View.GONE);
                        userDeviceFailLayout.setVisibility(View.GONE);
                        userDeviceList.addAll(selfDevice.getDevs());
                    }
                    userDeviceAdapter.notifyDataSetChanged();
                    // Called after each data change so the helper works from the new row count;
                    // the same call follows every adapter refresh in this class.
                    Utils.setListViewHeightBasedOnChildren(userDeviceListView);
                }
                break;
            case ID.GET_SCENE_USER_DEVICE_FAIL:
                // Only failures of a paired load are counted; the second paired failure clears
                // bothLoad, so later single retries are not counted.
                if (bothLoad) {
                    failCount += 1;
                }
                if (bothLoad && failCount == 2) {
                    bothLoad = false;
                    initViewFail();
                } else {
                    // One section failed while the other may still succeed: the page stays visible
                    // and only this section's retry view is shown, which onClick handles.
                    failLayout.setVisibility(View.GONE);
                    userDeviceTv.setVisibility(View.VISIBLE);
                    noUserDeviceTv.setVisibility(View.GONE);
                    userDeviceFailLayout.setVisibility(View.VISIBLE);
                }
                break;
            case ID.GET_SCENE_RECOMMEND_DEVICE_SUCCESS:
                failLayout.setVisibility(View.GONE);
                recommendDeviceTv.setVisibility(View.VISIBLE);
                recommendDeviceList.clear();
                // The payload is cast without a type check; a null payload is handled like an
                // empty list and shows the "no recommended devices" text.
                @SuppressWarnings("unchecked")
                List<SceneRecommendDevice> devs = (List<SceneRecommendDevice>) msg.obj;
                if (devs == null || devs.size() == 0) {
                    noRecommendDeviceTv.setVisibility(View.VISIBLE);
                    recommendDeviceFailLayout.setVisibility(View.GONE);
                } else {
                    noRecommendDeviceTv.setVisibility(View.GONE);
                    recommendDeviceFailLayout.setVisibility(View.GONE);
                    recommendDeviceList.addAll(devs);
                }
                recommendDeviceAdapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(recommendDeviceListView);
                break;
            // Mirrors the user-device failure branch and shares the same failCount, so whichever
            // of the two requests fails second triggers initViewFail.
            case ID.GET_SCENE_RECOMMEND_DEVICE_FAIL:
                if (bothLoad) {
                    failCount += 1;
                }
                if (bothLoad && failCount == 2) {
                    bothLoad = false;
                    initViewFail();
                } else {
                    failLayout.setVisibility(View.GONE);
                    recommendDeviceTv.setVisibility(View.VISIBLE);
                    noRecommendDeviceTv.setVisibility(View.GONE);
                    recommendDeviceFailLayout.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }

        super.handleMsg(msg);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_smart_scene_condition_or_action);
    }

    @Override
    protected void findViewById() {
        titleView = (TextView) findViewById(R.id.title);

        commonListView = (ListView) findViewById(R.id.common_list_view);
        userDeviceListView = (ListView) findViewById(R.id.user_device_list_view);
        recommendDeviceListView = (ListView) findViewById(R.id.recommend_device_list_view);

        failLayout = findViewById(R.id.fail_layout);
        userDeviceTv = findViewById(R.id.user_device_tv);
        recommendDeviceTv = findViewById(R.id.recommend_device_tv);
        noUserDeviceTv = findViewById(R.id.no_user_device_tv);
        noRecommendDeviceTv = findViewById(R.id.no_recommend_device_tv);
        userDeviceFailLayout = findViewById(R.id.user_device_fail_layout);
        recommendDeviceFailLayout = findViewById(R.id.recommend_device_fail_layout);
        // Each failure layout contains a child with the same id, so each image is looked up inside
        // its own layout rather than from the activity root, giving three distinct views.
        failImg = (ImageView) failLayout.findViewById(R.id.fail_img);
        userDeviceFailImg = (ImageView) userDeviceFailLayout.findViewById(R.id.fail_img);
        recommendDeviceFailImg = (ImageView) recommendDeviceFailLayout.findViewById(R.id.fail_img);

    }

    @Override
    protected void setListener() {
        // All three failure layouts act as retry buttons; onClick tells them apart by view id.
        failLayout.setOnClickListener(this);
        userDeviceFailLayout.setOnClickListener(this);
        recommendDeviceFailLayout.setOnClickListener(this);

        commonListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long itemId) {
                // Menu positions follow the order in which processLogic added the items, so the
                // meaning of each position depends on the mode and on that order.
                if (mIsConditionOrAction) {
                    // In condition mode, position 0 is the manual trigger: the shared condition
                    // list is cleared and a single type 0 condition is added, so its orderNo is
                    // size() after clearing, which is 0; the refresh message is sent and the page
                    // closes at once.
                    if (position == 0) {
                        // 手动触发
                        SmartSceneAddActivity.mSceneFroms.clear();
                        SmartSceneCondition sceneFrom = new SmartSceneCondition();
                        sceneFrom.setType(0);
                        sceneFrom.setOrderNo(SmartSceneAddActivity.mSceneFroms.size());
                        SmartSceneAddActivity.mSceneFroms.add(sceneFrom);
                        // Payload 1 is the same value the city dialog sends after changing
                        // conditions, while the SMS path sends 2.
                        BaseHandler.sendMsg(ID.LOCATION_SCENE_DATA_REFRESH,
                                1);
                        finish();
                    } else if (position == 1) {
                        // 定时
                        Intent intent = Actions.getIntent("app_smart_scene_condition_timing");
                        // The timing screen receives the same edit position this page got, so -1
                        // still means adding a new condition there.
                        intent.putExtra("position", mPosition);
                        startActivity(intent);
                    } else if (position == 2) {
                        // pm2.5
                        showPmDialog();
                    } else if (position == 3) {
                        // 天气
                        showWeatherDialog();
                    }
                } else {
                    // In action mode positions 0 and 1 open the same scene screen and differ only
                    // in the isSwitchOrExecute flag: true for switching, false for executing.
                    if (position == 0) {
                        // 切换联动
                        Intent intent = Actions.getIntent("app_smart_scene_action_scene");
                        intent.putExtra("position", mPosition);
                        intent.putExtra("isSwitchOrExecute", true);
                        startActivity(intent);
                    } else if (position == 1) {
                        // 执行联动
                        Intent intent = Actions.getIntent("app_smart_scene_action_scene");
                        intent.putExtra("position", mPosition);
                        intent.putExtra("isSwitchOrExecute", false);
                        startActivity(intent);
                    } else if (position == 2) {
                        // 发短信
                        if (mPosition == -1) {
                            // Adding a new SMS action (mPosition is -1): a type 3 action is
                            // appended to the shared action list.
                            SmartSceneAction sceneTo = new SmartSceneAction();
                            sceneTo.setType(3);
                            // If the list is non-empty and its last action has type 0, the new SMS
                            // action copies that action's delay so both share one step; with an
                            // empty list the size check is false and no delay is copied.
                            if ((SmartSceneAddActivity.mSceneTos.size() - 1 > -1) && (SmartSceneAddActivity.mSceneTos.get(
                                    SmartSceneAddActivity.mSceneTos.size() - 1).getType() == 0)) {
                                // 不是第一个动作,那么将顺序设置和上一个同一个顺序
                                sceneTo.setDelay(SmartSceneAddActivity.mSceneTos.get(SmartSceneAddActivity.mSceneTos.size() - 1).getDelay());
                            }
                            SmartSceneAddActivity.mSceneTos.add(sceneTo);
                        } else {
                            // Editing an existing action only overwrites its type with 3 and keeps
                            // its other fields, such as delay; mPosition must be a valid index
                            // into mSceneTos.
                            SmartSceneAction sceneTo = SmartSceneAddActivity.mSceneTos.get(mPosition);
                            sceneTo.setType(3);
                        }
                        // Unlike the manual-trigger path, this branch does not call finish itself;
                        // whether the page closes is left to handleMsg's refresh branch.
                        BaseHandler.sendMsg(ID.LOCATION_SCENE_DATA_REFRESH,
                                2);
                    }
                }

            }
        });

        userDeviceListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long itemId) {
                // Both device lists open the same attribute screen; isUserOrRecommend tells it
                // whether the row is a user device (identified by did) or a recommended model
                // (identified by gid, with model file and buy address).
                Intent intent = Actions.getIntent("app_smart_scene_device_attribute");
                intent.putExtra("position", mPosition);
                intent.putExtra("isConditionOrAction", mIsConditionOrAction);
                intent.putExtra("isUserOrRecommend", true);
                // Rows are read straight from the backing list by click position, since the
                // adapter's getItem returns null.
                intent.putExtra("did", userDeviceList.get(position).getDid());
                intent.putExtra("name", userDeviceList.get(position).getName());
                startActivity(intent);

            }
        });

        recommendDeviceListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long itemId) {
                Intent intent = Actions.getIntent("app_smart_scene_device_attribute");
                intent.putExtra("position", mPosition);
                intent.putExtra("isConditionOrAction", mIsConditionOrAction);
                intent.putExtra("isUserOrRecommend", false);
                intent.putExtra("gid", recommendDeviceList.get(position).getGid());
                intent.putExtra("name", recommendDeviceList.get(position).getModelName());
                intent.putExtra("fileId", recommendDeviceList.get(position).getModelFileId());
                intent.putExtra("address", recommendDeviceList.get(position).getBuyAddress());
                startActivity(intent);

            }
        });

    }

    @Override
    protected void processLogic() throws Exception {
        // Missing extras keep the field defaults, so no "position" means -1 (add new) and no mode
        // flag means condition mode.
        mPosition = getIntent().getIntExtra("position", mPosition);
        mIsConditionOrAction = getIntent().getBooleanExtra("isConditionOrAction", mIsConditionOrAction);
        // When true, the action menu omits its third entry, the SMS action.
        boolean isHaveSendNotify = getIntent().getBooleanExtra("isHaveSendNotify", false);

        commonList = new ArrayList<CommonItem>();
        commonAdapter = new CommonAdapter(context, commonList);
        commonListView.setAdapter(commonAdapter);

        // The adapter was attached to the empty list above; items are added afterwards and
        // notifyDataSetChanged makes them appear.
        if (mIsConditionOrAction) {
            // 条件
            titleView.setText(R.string.smart_scene_condition_title);
            String[] titles = getResources().getStringArray(R.array.smart_scene_condition_common_menu);
            int[] resIds = new int[] { R.drawable.scene_manual, R.drawable.scene_timing, R.drawable.scene_pm,
                    R.drawable.scene_weather };
            // Requires the condition menu string array to hold at least four entries, one per
            // icon.
            for (int i = 0; i < 4; i++) {
                CommonItem item = new CommonItem();
                item.title = titles[i];
                item.resId = resIds[i];
                commonList.add(item);
            }
            commonAdapter.notifyDataSetChanged();
            Utils.setListViewHeightBasedOnChildren(commonListView);

        } else {
            // 动作
            titleView.setText(R.string.smart_scene_action_title);
            String[] titles = getResources().getStringArray(R.array.smart_scene_action_common_menu);
            final int[] resIds = new int[] { R.drawable.scene_switch_linkage, R.drawable.scene_execute_linkage,
                    R.drawable.scene_phone };
            // Example: with isHaveSendNotify true only switch and execute linkage are shown (size
            // 2), so the position 2 SMS branch in the click handler cannot be reached.
            int size = isHaveSendNotify ? 2 : 3;
            for (int i = 0; i < size; i++) {
                CommonItem item = new CommonItem();
                item.title = titles[i];
                item.resId = resIds[i];
                commonList.add(item);
            }
            commonAdapter.notifyDataSetChanged();
            Utils.setListViewHeightBasedOnChildren(commonListView);
        }

        // The adapters keep references to these list objects, so the later clear and addAll calls
        // in handleMsg update what they show; replacing the lists would detach them from their
        // adapters.
        userDeviceList = new ArrayList<Device>();
        userDeviceAdapter = new UserDeviceAdapter(this, userDeviceList);
        userDeviceListView.setAdapter(userDeviceAdapter);

        recommendDeviceList = new ArrayList<SceneRecommendDevice>();
        recommendDeviceAdapter = new RecommendDeviceAdapter(this, recommendDeviceList);
        recommendDeviceListView.setAdapter(recommendDeviceAdapter);

        // All three failure views share one image.
        failImg.setImageResource(R.drawable.icon_face_data);
        userDeviceFailImg.setImageResource(R.drawable.icon_face_data);
        recommendDeviceFailImg.setImageResource(R.drawable.icon_face_data);

        // Every status view starts hidden; the checks below then decide between the page-wide
        // failure view and the two section headers.
        noUserDeviceTv.setVisibility(View.GONE);
        noRecommendDeviceTv.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        userDeviceFailLayout.setVisibility(View.GONE);
        recommendDeviceFailLayout.setVisibility(View.GONE);

        // Network availability is checked first, then the SDK server connection; either failure
        // shows the page-wide failure view with a matching toast and sends no request.
        if (!NetworkUtil.isNetworkAvailable(SmartSceneConditionOrActionActivity.this)) {
            initViewFail();
            Util.showToast(R.string.tip_network_unavailable);
        } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
            initViewFail();
            Util.showToast(R.string.tip_server_unconnect);
        } else {
            userDeviceTv.setVisibility(View.VISIBLE);
            recommendDeviceTv.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            userDeviceFailLayout.setVisibility(View.GONE);
            recommendDeviceFailLayout.setVisibility(View.GONE);
            // Both requests go out together with a fresh counter, so handleMsg can tell when both
            // have failed.
            bothLoad = true;
            failCount = 0;
            // 请求个人设备数据
            loadUserDevicesData();
            // 请求推荐设备数据
            loadRecommendDevicesData();
        }
    }

    /**
     * 设置网络连接失败
     */
    private void initViewFail() {
        // Page-wide failure state: both section headers and both section retry views are hidden
        // and the single shared failure view is shown, which retries both loads when tapped.
        userDeviceTv.setVisibility(View.GONE);
        recommendDeviceTv.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        userDeviceFailLayout.setVisibility(View.GONE);
        recommendDeviceFailLayout.setVisibility(View.GONE);
    }

    /**
     * 请求个人设备数据
     */
    private void loadUserDevicesData() {
        // The result arrives asynchronously as GET_SCENE_USER_DEVICE_SUCCESS or
        // GET_SCENE_USER_DEVICE_FAIL in handleMsg.
        HttpRequestAdapter.getSceneUserDevices();
    }

    /**
     * 请求推荐设备数据
     */
    private void loadRecommendDevicesData() {
        // The second argument is 1 in condition mode and 2 in action mode; the result arrives as
        // GET_SCENE_RECOMMEND_DEVICE_SUCCESS or GET_SCENE_RECOMMEND_DEVICE_FAIL.
        HttpRequestAdapter.getSceneRecommendDevices(10,  mIsConditionOrAction ? 1 : 2);
    }

    @Override
    public void onClick(View v) {
        // Each retry repeats the network and server checks of processLogic; if either fails it
        // only shows a toast and leaves the current views unchanged.
        int id = v.getId();
        if (id == R.id.fail_layout) {
            if (!NetworkUtil.isNetworkAvailable(SmartSceneConditionOrActionActivity.this)) {
                Util.showToast(R.string.tip_network_unavailable);
            } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
                Util.showToast(R.string.tip_server_unconnect);
            } else {
                // The page-wide retry starts a fresh paired load with the counter reset; the views
                // stay as they are until messages arrive.
                bothLoad = true;
                failCount = 0;
                // 请求个人设备数据
                loadUserDevicesData();
                // 请求推荐设备数据
                loadRecommendDevicesData();
            }

        } else if (id == R.id.user_device_fail_layout) {
            if (!NetworkUtil.isNetworkAvailable(SmartSceneConditionOrActionActivity.this)) {
                Util.showToast(R.string.tip_network_unavailable);
            } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
                Util.showToast(R.string.tip_server_unconnect);
            } else {
                // A section retry is not paired, so its failure shows only that section's retry
                // view even if failCount is already nonzero.
                bothLoad = false;
                // 请求个人设备数据
                loadUserDevicesData();
            }
        } else if (id == R.id.recommend_device_fail_layout) {
            if (!NetworkUtil.isNetworkAvailable(SmartSceneConditionOrActionActivity.this)) {
                Util.showToast(R.string.tip_network_unavailable);
            } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
                Util.showToast(R.string.tip_server_unconnect);
            } else {
                bothLoad = false;
                // 请求推荐设备数据
                loadRecommendDevicesData();
            }
        }
    }

    /**
     * One fixed menu row: a title from the string array and a drawable id.
     */
    private class CommonItem {
        public String title;

        public int resId;
    }

    /**
     * Renders the fixed menu rows with a recycled view holder; getItem and getItemId return
     * placeholders, so click handlers index commonList directly.
     */
    private class CommonAdapter extends BaseAdapter {
        private Context context;

        private ArrayList<CommonItem> list;

        public CommonAdapter(Context context, ArrayList<CommonItem> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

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
            // A new row is inflated, with its child views cached in a tag, only when the list has
            // no view to recycle; recycled rows reuse the cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_add_condition,
                        parent, false);
                holder = new ViewHolder();

                holder.imageIv = (ImageView) convertView.findViewById(R.id.item_image_iv);
                holder.leftTv1 = (TextView) convertView.findViewById(R.id.item_left_tv1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CommonItem item = list.get(position);
            holder.imageIv.setImageResource(item.resId);
            holder.leftTv1.setText(item.title);
            return convertView;
        }

        private class ViewHolder {
            private ImageView imageIv;

            private TextView leftTv1;
        }
    }

    /**
     * Uses the same row layout as the menu and shows each user device's model image and name.
     */
    private class UserDeviceAdapter extends BaseAdapter {
        private Context context;

        private ArrayList<Device> list;

        public UserDeviceAdapter(Context context, ArrayList<Device> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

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
                convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_add_condition,
                        parent, false);
                holder = new ViewHolder();

                holder.imageIv = (ImageView) convertView.findViewById(R.id.item_image_iv);
                holder.leftTv1 = (TextView) convertView.findViewById(R.id.item_left_tv1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Device item = list.get(position);
            // The model image is resolved from the device's model id through DeviceUtil.
            Bitmap bitmap = DeviceUtil.getModelBitmap(item.getModelId(), true);
            holder.imageIv.setImageBitmap(bitmap);
            holder.leftTv1.setText(item.getName());
            return convertView;
        }

        private class ViewHolder {
            private ImageView imageIv;

            private TextView leftTv1;
        }
    }

    /**
     * Recommended-model rows add a second text line that opens the model's buy page in a web
     * screen.
     */
    private class RecommendDeviceAdapter extends BaseAdapter {
        private Context context;

        private ArrayList<SceneRecommendDevice> list;

        public RecommendDeviceAdapter(Context context, ArrayList<SceneRecommendDevice> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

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
                convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_add_condition,
                        parent, false);
                holder = new ViewHolder();

                holder.imageIv = (ImageView) convertView.findViewById(R.id.item_image_iv);
                holder.leftTv1 = (TextView) convertView.findViewById(R.id.item_left_tv1);
                holder.leftTv2 = (TextView) convertView.findViewById(R.id.item_left_tv2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SceneRecommendDevice item = list.get(position);
            // Loads the model file image into the row, with scene_device_bg passed as the fallback
            // drawable.
            imageLoader(holder.imageIv, item.getModelFileId());
            holder.leftTv1.setText(item.getModelName());
            holder.leftTv2.setText(R.string.smart_scene_lack_device);
            holder.leftTv2.setVisibility(View.VISIBLE);
            // The click listener is reassigned on every bind, so a recycled row opens the page for
            // the model it now shows, not the one it was created for.
            holder.leftTv2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 缺设备
                    Intent intent = Actions.getIntent("app_web");
                    intent.putExtra("title", item.getModelName());
                    intent.putExtra("url", item.getBuyAddress());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private void imageLoader(ImageView imageView, String url) {
            UIHelper.imageLoader(imageView, url, R.drawable.scene_device_bg);
        }

        private class ViewHolder {
            private ImageView imageIv;

            private TextView leftTv1;

            private TextView leftTv2;
        }
    }

    /**
     * 显示添加pm2.5类型条件的弹窗
     */
    private void showPmDialog() {
        // PM2.5 dialog: the left picker chooses one of two option strings and the right picker a
        // threshold, and confirming hands both to the city dialog.
        final Dialog dialog = new Dialog(this, R.style.all_dialog);
        dialog.setContentView(R.layout.dialog_scene_pm);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        final NumberPicker picker1 = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        final NumberPicker picker2 = (NumberPicker) dialog.findViewById(R.id.numberPicker2);
        // Blocking descendant focus keeps the pickers' child views from taking focus.
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        String[] strings = new String[] { getResources().getString(R.string.smart_scene_opt_1),
                getResources().getString(R.string.smart_scene_opt_2) };
        picker1.setDisplayedValues(strings);
        picker1.setValue(0);
        picker1.setMinValue(0);
        picker1.setMaxValue(1);

        // Builds 200 threshold labels in steps of 5: index i shows (i+1)*5, so index 0 is 5 ug/m³
        // and index 199 is 1000 ug/m³.
        strings = new String[200];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = (i + 1) * 5 + "ug/m³";
        }

        picker2.setDisplayedValues(strings);
        picker2.setValue(0);
        picker2.setMinValue(0);
        picker2.setMaxValue(199);

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Converts picker indices back to values: option index 0 or 1 becomes optTypeId 1
                // or 2, and threshold index 9 becomes the string "50".
                showCityDialog(false, picker1.getValue() + 1, "" + ((picker2.getValue() + 1) * 5));
            }
        });
        // Anchors the dialog to the bottom of the screen at full width; each dialog here repeats
        // this block.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LayoutParams.FILL_PARENT;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 显示地区选择的弹窗
     *
     * @param value
     */
    private void showCityDialog(final boolean isWeather, final int optTypeId, final String value) {
        // Region picker shared by the PM2.5 and weather paths: isWeather picks the condition type,
        // optTypeId is used only for PM2.5, and value is the threshold or weather text stored on
        // the condition.
        final Dialog dialog = new Dialog(this, R.style.all_dialog);
        dialog.setContentView(R.layout.dialog_scene_city);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        final NumberPicker picker1 = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        final NumberPicker picker2 = (NumberPicker) dialog.findViewById(R.id.numberPicker2);
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // One-entry placeholder array shown while data is missing; confirm recognises it by
        // reference, so this same array object is passed to every placeholder setDisplayedValues
        // call.
        final String[] strings = new String[] { "暂无数据" };
        // 设置省份数据
        if (App.provinceList == null || App.provinceList.size() == 0) {
            // 如果省份数据为空,那么请求省份数据
            if (!NetworkUtil.isNetworkAvailable(SmartSceneConditionOrActionActivity.this)) {
                Util.showToast(R.string.tip_network_unavailable);
            } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
                Util.showToast(R.string.tip_server_unconnect);
            } else {
                // With no cached provinces, a request is sent and both pickers show the
                // placeholder until this dialog's handler receives the province list.
                HttpRequestAdapter.getProvinces(1);
            }
            picker1.setDisplayedValues(strings);
            picker1.setMinValue(0);
            picker1.setMaxValue(0);
            picker1.setValue(0);
            picker2.setDisplayedValues(strings);
            picker2.setMinValue(0);
            picker2.setMaxValue(0);
            picker2.setValue(0);
        } else {
            // 省份数据不为空
            int len = App.provinceList.size();
            // Province names are cached in a field and rebuilt from App.provinceList each time the
            // dialog opens.
            provinceStrings = new String[len];
            for (int i = 0; i < len; i++) {
                provinceStrings[i] = App.provinceList.get(i).getProvinceName();
            }
            picker1.setDisplayedValues(provinceStrings);
            picker1.setMinValue(0);
            picker1.setMaxValue(len - 1);
            picker1.setValue(0);

            // 设置城市数据
            if (App.provinceMap.containsKey(App.provinceList.get(0).getProvinceId())) {
                // Picker1 starts at index 0, so only the first province's cities are needed now;
                // other provinces load when the user scrolls picker1.
                List<City> cityList = App.provinceMap.get(App.provinceList.get(0).getProvinceId());
                len = cityList.size();
                cityStrings = new String[len];
                for (int i = 0; i < len; i++) {
                    cityStrings[i] = cityList.get(i).getCityName();
                }
                picker2.setDisplayedValues(cityStrings);
                picker2.setMinValue(0);
                picker2.setMaxValue(len - 1);
                picker2.setValue(0);
            } else {
                // 如果城市数据为空,那么请求城市数据
                picker2.setDisplayedValues(strings);
                // If the first province's cities are not cached, picker2 shows the placeholder and
                // a city request is sent for that province.
                picker2.setMinValue(0);
                picker2.setMaxValue(0);
                picker2.setValue(0);

                if (!NetworkUtil.isNetworkAvailable(SmartSceneConditionOrActionActivity.this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
                    Util.showToast(R.string.tip_server_unconnect);
                } else {
                    HttpRequestAdapter.getCities(App.provinceList.get(0).getProvinceId());
                }
            }
        }

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm is refused while the city picker still shows the placeholder, meaning no
                // city list is loaded for the selected province.
                if (picker2.getDisplayedValues() == strings) {
                    Util.showToast(R.string.tip_network_unavailable);
                    return;
                }
                boolean isClear = false;
                // If the last existing condition is type 0 (manual trigger), the whole list is
                // cleared, so the new condition becomes the only one and is appended at orderNo 0
                // regardless of mPosition.
                if ((SmartSceneAddActivity.mSceneFroms.size() != 0) && (SmartSceneAddActivity.mSceneFroms.get(
                        SmartSceneAddActivity.mSceneFroms.size() - 1).getType() == 0)) {
                    // 如果最后一个条件是手动触发,那么将手动触发删除,将此操作设置到第一个条件
                    SmartSceneAddActivity.mSceneFroms.clear();
                    isClear = true;
                }
                SmartSceneCondition sceneFrom = new SmartSceneCondition();
                // Weather conditions are type 3 with the weather text as value; PM2.5 conditions
                // are type 2 with optTypeId and the threshold string.
                if (isWeather) {
                    sceneFrom.setType(3);
                    sceneFrom.setValue(value);
                } else {
                    sceneFrom.setType(2);
                    sceneFrom.setOptTypeId(optTypeId);
                    sceneFrom.setValue(value);
                }
                // The city list is looked up for the province under picker1 right now, not the
                // list picker2 was filled from, so the index check below guards the case where the
                // two differ.
                List<City> cityList = App.provinceMap.get(App.provinceList.get(picker1.getValue()).getProvinceId());
                if (cityList != null && cityList.size() != 0) {
                    // Example: picker2 still shows 12 cities from an earlier province while the
                    // current province has 8, and index 10 is selected; the check logs and
                    // returns, leaving the dialog open and the list unchanged.
                    if (picker2.getValue() >= cityList.size()) {
                        Log.e(TAG, "2=====数据出错");
                        return;
                    }
                    City city = cityList.get(picker2.getValue());
                    sceneFrom.setProvinceId(city.getProvinceId());
                    sceneFrom.setCityId(city.getCityId());
                    if (isClear) {
                        sceneFrom.setOrderNo(SmartSceneAddActivity.mSceneFroms.size());
                        SmartSceneAddActivity.mSceneFroms.add(sceneFrom);
                    } else {
                        // Without a clear, -1 appends with orderNo equal to the current size;
                        // otherwise the entry at mPosition is replaced. Example: with three
                        // conditions and mPosition 1, index 1 is removed and the new condition is
                        // inserted at index 1 with orderNo 1.
                        if (mPosition == -1) {
                            sceneFrom.setOrderNo(SmartSceneAddActivity.mSceneFroms.size());
                            SmartSceneAddActivity.mSceneFroms.add(sceneFrom);
                        } else {
                            SmartSceneAddActivity.mSceneFroms.remove(mPosition);
                            sceneFrom.setOrderNo(mPosition);
                            SmartSceneAddActivity.mSceneFroms.add(mPosition, sceneFrom);
                        }
                    }
                    // The refresh message goes out only after the list has changed; the dialog is
                    // then dismissed, which also unregisters its handler through the dismiss
                    // listener.
                    BaseHandler.sendMsg(ID.LOCATION_SCENE_DATA_REFRESH,
                            1);
                    dialog.dismiss();
                } else {
                    // No cities are cached for the selected province: only a log line is written
                    // and the dialog stays open.
                    Log.e(TAG, "1=====数据出错");
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LayoutParams.FILL_PARENT;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();
        // When picker1 settles on a province, picker2 is refilled from the cache, or reset to the
        // placeholder while a city request is sent.
        picker1.setOnValueChangedFinishListener(new NumberPicker.OnValueChangeFinishListener() {

            @Override
            public void onValueChangeFinish(NumberPicker picker, int newVal) {
                // 根据当前省份id查找对应的城市列表,将城市列表设置的城市picker中
                if (App.provinceMap.containsKey(App.provinceList.get(newVal).getProvinceId())) {
                    // Picker2 is reset to index 0 so its value stays within the new city count.
                    List<City> cityList = App.provinceMap.get(App.provinceList.get(newVal).getProvinceId());
                    int len = cityList.size();
                    cityStrings = new String[len];
                    for (int i = 0; i < len; i++) {
                        cityStrings[i] = cityList.get(i).getCityName();
                    }
                    picker2.setDisplayedValues(cityStrings);
                    picker2.setMinValue(0);
                    picker2.setMaxValue(len - 1);
                    picker2.setValue(0);
                } else {
                    // 如果城市数据为空,那么请求城市数据
                    picker2.setDisplayedValues(strings);
                    picker2.setMinValue(0);
                    picker2.setMaxValue(0);
                    picker2.setValue(0);
                    // Same network and server checks as elsewhere before requesting the newly
                    // selected province's cities.
                    if (!NetworkUtil.isNetworkAvailable(SmartSceneConditionOrActionActivity.context)) {
                        Util.showToast(R.string.tip_network_unavailable);
                    } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
                        Util.showToast(R.string.tip_server_unconnect);
                    } else {
                        HttpRequestAdapter.getCities(App.provinceList.get(newVal).getProvinceId());
                    }
                }
            }
        });
        // Updates the two pickers when province or city requests answer; it is registered just
        // below and removed on dismiss.
        final BaseHandler mHandler = new BaseHandler(new Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case ID.GET_PROVINCE_LIST_SUCCESS:
                        // 省份数据获取成功
                        int len = App.provinceList.size();
                        // Province list arrived: picker1 is refilled and reset to index 0, and the
                        // first province's cities are requested at once.
                        provinceStrings = new String[len];
                        for (int i = 0; i < len; i++) {
                            provinceStrings[i] = App.provinceList.get(i).getProvinceName();
                        }
                        picker1.setDisplayedValues(provinceStrings);
                        picker1.setMinValue(0);
                        picker1.setMaxValue(len - 1);
                        picker1.setValue(0);
                        if (!NetworkUtil.isNetworkAvailable(SmartSceneConditionOrActionActivity.context)) {
                            Util.showToast(R.string.tip_network_unavailable);
                        } else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
                            Util.showToast(R.string.tip_server_unconnect);
                        } else {
                            HttpRequestAdapter.getCities(App.provinceList.get(0).getProvinceId());
                        }
                        break;
                    case ID.GET_PROVINCE_INFO_SUCCESS:
                        // 城市数据获取成功
                        int provinceId = (Integer) msg.obj;
                        // City replies carry the province id; picker2 is updated only if it
                        // matches the province currently under picker1, so a reply for a province
                        // the user has already scrolled past is ignored.
                        if (App.provinceList.get(picker1.getValue()).getProvinceId() == provinceId) {
                            // 根据当前省份id查找对应的城市列表,将城市列表设置的城市picker中
                            if (App.provinceMap.containsKey(App.provinceList.get(picker1.getValue()).getProvinceId())) {
                                List<City> cityList = App.provinceMap.get(
                                        App.provinceList.get(picker1.getValue()).getProvinceId());
                                len = cityList.size();
                                cityStrings = new String[len];
                                for (int i = 0; i < len; i++) {
                                    cityStrings[i] = cityList.get(i).getCityName();
                                }
                                picker2.setDisplayedValues(cityStrings);
                                picker2.setMinValue(0);
                                picker2.setMaxValue(len - 1);
                                picker2.setValue(0);
                            } else {
                                // The reply arrived but the cache still has no entry for that
                                // province, so picker2 keeps the placeholder.
                                picker2.setDisplayedValues(strings);
                                picker2.setMinValue(0);
                                picker2.setMaxValue(0);
                                picker2.setValue(0);
                            }
                        }
                        break;
                    case ID.GET_PROVINCE_INFO_FAIL:
                        // 城市数据获取失败
                        picker2.setDisplayedValues(strings);
                        // A city failure resets picker2 to the placeholder whatever province was
                        // requested, so confirm is refused until a later request succeeds.
                        picker2.setMinValue(0);
                        picker2.setMaxValue(0);
                        picker2.setValue(0);
                }

                return true;
            }
        });

        // Registration is undone in the dismiss listener below, so the handler gets messages only
        // while this dialog exists.
        mHandler.addSelf(mHandler);// 增加监听リスナーを追加する
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeSelf(mHandler);// 移除监听リスナーを移除する
            }
        });
    }

    /**
     * 显示天气的弹窗
     */
    private void showWeatherDialog() {
        // Weather dialog reuses the PM2.5 layout with the second picker hidden; its selection is
        // passed to the city dialog as the condition value.
        final Dialog dialog = new Dialog(this, R.style.all_dialog);
        dialog.setContentView(R.layout.dialog_scene_pm);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        final NumberPicker picker1 = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        final NumberPicker picker2 = (NumberPicker) dialog.findViewById(R.id.numberPicker2);
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setVisibility(View.GONE);

        // Plays the same placeholder role as in the city dialog, but here confirm checks the
        // weatherStrings field instead.
        final String[] strings = new String[] { "暂无数据" };
        // 设置天气数据
        if (App.weatherList == null || App.weatherList.size() == 0) {
            // No cached weather list: a request is sent and the picker shows the placeholder until
            // GET_WEATHER_LIST_SUCCESS arrives in this dialog's handler.
            HttpRequestAdapter.getWeather();
            picker1.setDisplayedValues(strings);
            picker1.setMinValue(0);
            picker1.setMaxValue(0);
            picker1.setValue(0);
        } else {
            // weatherStrings is a field, so once filled it persists for later dialogs on this
            // page.
            int len = App.weatherList.size();
            weatherStrings = new String[len];
            for (int i = 0; i < len; i++) {
                weatherStrings[i] = App.weatherList.get(i).getInfo();
            }
            picker1.setDisplayedValues(weatherStrings);
            picker1.setMinValue(0);
            picker1.setMaxValue(len - 1);
            picker1.setValue(0);
        }

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // weatherStrings stays null until weather data has loaded at least once on this
                // page; confirming then just closes the dialog.
                if (weatherStrings == null) {
                    // 如果当前天气数据为null,直接返回,不做任何处理
                    dialog.dismiss();
                    return;
                }

                dialog.dismiss();
                // optTypeId 0 is passed but not used, since the weather branch of the city dialog
                // sets only type and value.
                showCityDialog(true, 0, weatherStrings[picker1.getValue()]);
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LayoutParams.FILL_PARENT;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();

        // Has the same lifetime as the city dialog's handler and reacts only to the weather list
        // arriving.
        final BaseHandler mHandler = new BaseHandler(new Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Refills picker1 from App.weatherList and resets it to index 0; filling
                    // weatherStrings also lets confirm proceed.
                    case ID.GET_WEATHER_LIST_SUCCESS:
                        // 天气数据获取成功
                        int len = App.weatherList.size();
                        weatherStrings = new String[len];
                        for (int i = 0; i < len; i++) {
                            weatherStrings[i] = App.weatherList.get(i).getInfo();
                        }
                        picker1.setDisplayedValues(weatherStrings);
                        picker1.setMinValue(0);
                        picker1.setMaxValue(len - 1);
                        picker1.setValue(0);
                        break;
                }

                return true;
            }
        });

        mHandler.addSelf(mHandler);// 增加监听リスナーを追加する
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeSelf(mHandler);// 移除监听リスナーを移除する
            }
        });
    }
}
