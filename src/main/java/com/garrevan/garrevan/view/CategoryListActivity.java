/*
 * Shows a device catalog as a list and sends each tap either one level deeper or into an
 * add-device flow. The rows come from the intent's data_json extra when a parent list passed its
 * children. Otherwise they come from a catalog file on storage, which is downloaded first when it
 * is absent; the download's outcome arrives through handleMsg, and onDeviceType then loads the
 * same file. MyAdapter reads the shared dataArray and jsonStr fields at draw time, so any change
 * to dataArray must be followed by a new adapter or by notifyDataSetChanged. operType is read from
 * the intent, filters the list for AP setup, and is passed on to every screen this one starts.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.AddDeviceHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    
    private static final String TAG = CategoryListActivity.class.getSimpleName();
    
    /** 传递子节点的数据 json字符串 */
    public final static String EXTRA_KEY_DATA_JSON = "data_json";
    /**
     * Extra keys for the model id and display name sent to the scan-code and add-guide screens.
     * The about screen writes the same literal keys for the reset guide.
     */
    public final static String EXTRA_KEY_MODEL = "device_model";
    public final static String EXTRA_KEY_MODEL_NAME = "device_model_name";
    //1:智能联网 2:配置AP 3:更新WiFi 4:重置
    public final static int DEVICE_ADD_SMART = 1;
    public final static int DEVICE_ADD_AP = 2;
    public final static int DEVICE_WIFI_UPDATE = 3;
    /**
     * DEVICE_RESET is never assigned in this class; the about screen sends it to the reset guide.
     */
    public final static int DEVICE_RESET = 4;
    /**
     * Set only when this screen shows a sublist passed in by a parent. MyAdapter uses it to choose
     * the second row layout, and the scan button is hidden in that case.
     */
    protected String jsonStr = null;
    protected ImageView back;
    protected TextView titleView;
    private ListView listView;
    private BaseAdapter adapter;
    private Button scanBtn;
    private View searchBtn;
    protected JSONArray dataArray;// 传递子节点的数据
    /**
     * Defaults to DEVICE_ADD_SMART when the intent has no oper_type. A tapped item whose addType
     * starts with "200" or "002" switches it to DEVICE_ADD_AP before the scan screen starts.
     */
    protected int operType; 

    @Override
    protected void handleMsg(Message msg) {
        // Dispatches on msg.what and ignores any other code. The share message is always handled
        // with result set to true.
        switch (msg.what) {
        case ID.DEVICE_TYPES_SUCCESS:
            onDeviceType(msg, true);
            break;
        case ID.DEVICE_TYPES_FAIL:
            onDeviceType(msg, false);
            break;
                
        case ID.MSG_DEVICE_BIND_SUCCESS:
            onDeviceBind(msg, true);
            break;

        case ID.MSG_CHECK_DEVICE_EXIST:
            onDeviceCheckExist(msg);
            break;
            
        case ID.MSG_DEVICE_SHARE_FAILED:
            onDeviceShared(msg, true);
            break;
        }
    }
    
    protected void onDeviceType(Message msg, boolean result) {
        if (result) {
            // After a successful download the list is rebuilt from the same path that initData
            // checks. For a CATALOG_ID of 7, that is products/7/7.json.
            String catalogName = AppConfig.CATALOG_ID + ".json";
            String catalogParent = "products" + File.separator + AppConfig.CATALOG_ID;
            // filterDeviceType is given 1 here and in initData. A null result leaves the list
            // without an adapter.
            dataArray = Util.filterDeviceType(FileUtil.loadDeviceTypes(catalogParent, catalogName), 1);
            if (dataArray != null) {
                // The AP filter is repeated here because processLogic ran before the download
                // finished, while dataArray was still null, and so skipped it.
                if (operType == DEVICE_ADD_AP) {
                    dataArray = filterApModels(dataArray);
                }
                adapter = new MyAdapter();
                listView.setAdapter(adapter);
            }
        }
        else {
            // On failure msg.obj is read as a String; a null or empty message shows no toast.
            String error = (String) msg.obj;
            if (!TextUtils.isEmpty(error))
                Util.showToast(error);
        }
    }

    /**
     * Only the success code reaches this method from handleMsg, and it closes the screen.
     */
    protected void onDeviceBind(Message msg, boolean result) {
        if (result) {
            finish();
        }
    }
    
    /**
     * Any existence-check message closes the screen, whatever it carries.
     */
    protected void onDeviceCheckExist(Message msg) {
        finish();
    }
    
    protected void onDeviceShared(Message msg, boolean result) {
        if (result && msg.obj instanceof JSONObject) {
            JSONObject sharedDevice = (JSONObject) msg.obj;
            // Closes only when the shared device's "did" is already known to DeviceManager.
            if (DeviceManager.instance().getDevice(sharedDevice.optString("did")) != null) {
                finish();
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_category_list);
    }

    @Override
    protected void findViewById() {
        listView = (ListView) findViewById(R.id.category_list);
        scanBtn = (Button) findViewById(R.id.btn_scan_code);
        searchBtn = findViewById(R.id.btn_fun1);
        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(this);
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        scanBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.title_activity_addDevice);
        operType = getIntent().getIntExtra("oper_type", DEVICE_ADD_SMART);
        jsonStr = getIntent().getStringExtra(EXTRA_KEY_DATA_JSON);
        
        // A sublist from the intent is parsed directly. A malformed string throws JSONException
        // out of processLogic.
        if (jsonStr != null) {
            Log.i(TAG, jsonStr);
            dataArray = new JSONArray(jsonStr);
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
            // Scanning is offered only on the top-level list.
            scanBtn.setVisibility(View.GONE);
        } else {
            initData();
        }
        //配置AP
        if(operType == DEVICE_ADD_AP){
            titleView.setText(R.string.me_ap_add);
            if(dataArray!=null){
                dataArray=filterApModels(dataArray);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns a new array holding the objects that have a "model" for which
     * AddDeviceHelper.isSupportUpdate returns 10010; src is left unchanged. For three items whose
     * models give 10010, 0 and 10010, the result holds the first and third, in that order.
     */
    private JSONArray filterApModels(JSONArray src) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            JSONObject item = src.optJSONObject(i);
            if (item != null && item.has("model")
                    && AddDeviceHelper.isSupportUpdate(item.optString("model")) == 10010) {
                result.put(item);
            }
        }
        return result;
    }

    /**
     * When the catalog file is missing, this only starts the download. The list stays empty until
     * onDeviceType handles the result.
     */
    private void initData() {
        String catalogName = AppConfig.CATALOG_ID + ".json";
        String catalogParent = "products" + File.separator + AppConfig.CATALOG_ID;
        boolean success = FileUtil.sdcardFileExist(catalogParent, catalogName);
        if (!success) {
            HttpRequestAdapter.getCategoryZip(AppConfig.CATALOG_ID);
        } else {
            dataArray = Util.filterDeviceType(FileUtil.loadDeviceTypes(catalogParent, catalogName), 1);
            if (dataArray != null) {
                adapter = new MyAdapter();
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Each row layout has two variants, and only one is shown: catalog_layout1 when jsonStr is
     * set, catalog_layout otherwise.
     */
    private class MyAdapter extends BaseAdapter {
        class ViewHolder {
            public RelativeLayout catalog_layout;
            public RelativeLayout catalog_layout1;
            public TextView name;
            public ImageView icon;
            public TextView name1;
            public ImageView icon1;
        }

        @Override
        public int getCount() {

            // dataArray is non-null whenever this adapter is attached, because each place that
            // creates it either checks the array or has just parsed it.
            return dataArray.length();

        }

        @Override
        public Object getItem(int position) {
            Object data = null;
            try {
                data = dataArray.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the view tag, so the child lookups run only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.category_list_item,
                        null);
                holder.name = (TextView) convertView
                        .findViewById(R.id.category_name);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.catalog_img);
                holder.catalog_layout = (RelativeLayout) convertView
                        .findViewById(R.id.catalog_layout);
                holder.catalog_layout1 = (RelativeLayout) convertView
                        .findViewById(R.id.catalog_layout1);
                holder.name1 = (TextView) convertView
                        .findViewById(R.id.category_name1);
                holder.icon1 = (ImageView) convertView
                        .findViewById(R.id.catalog_img1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String icon = null;
            String name = null;
            // getString throws when a key is missing. A missing "icon" therefore also skips
            // reading "name", leaving both null, and the row renders blank.
            try {
                JSONObject deviceCategory = dataArray.getJSONObject(position);
                icon = deviceCategory.getString("icon");
                name = deviceCategory.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Drawable iconDrawable = null;
            if (!TextUtils.isEmpty(icon)) {//加载图标
                // Icons are image files under products/<CATALOG_ID>/images, named by the item's
                // "icon" value.
                String catalogParent = "products" + File.separator + AppConfig.CATALOG_ID + File.separator + "images";
                iconDrawable = FileUtil.loadProductDrawable(catalogParent, icon);
            }
            if (jsonStr != null) {
                holder.catalog_layout1.setVisibility(View.VISIBLE);
                holder.catalog_layout.setVisibility(View.GONE);
                if (iconDrawable != null) {
                    Util.setBackgroundCompatible(holder.icon1, iconDrawable);
                } else {
                    // Clearing the background stops a recycled row from keeping the previous
                    // item's icon; the name is reset to empty for the same reason.
                    holder.icon1.setBackgroundResource(0);
                }
                if(name!=null){
                    holder.name1.setText(name);
                } else {
                    holder.name1.setText("");
                }
            } else {
                holder.catalog_layout1.setVisibility(View.GONE);
                holder.catalog_layout.setVisibility(View.VISIBLE);
                if (name != null) {
                    holder.name.setText(name);
                } else {
                    holder.name.setText("");
                }
                if (iconDrawable != null) {
                    Util.setBackgroundCompatible(holder.icon, iconDrawable);
                } else {
                    holder.icon.setBackgroundResource(0);
                }
            }

            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_scan_code) {
            Intent scIntent = Actions.getIntent("app_scan_code");
            scIntent.putExtra("oper_type", operType);
            startActivity(scIntent);
        } else if (id == R.id.btn_fun1) {
            Util.showToast(R.string.no_develop);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        try {
            JSONObject data = dataArray.getJSONObject(position);
            // 跳转到下一级显示
            if (data.has("children")) {
                Intent intent = Actions.getIntent("app_category_list");
                intent.putExtra(EXTRA_KEY_DATA_JSON, data.getJSONArray("children").toString());
                intent.putExtra("oper_type", operType);
                startActivity(intent);
                if (mImmersionBar != null) {
                    mImmersionBar.destroy();
                    mImmersionBar = null;
                }
            }
            else {
                // The addType prefixes "200" and "002" both open the scan screen in AP mode and
                // close this one; only the "002" branch also passes modelId. Any other or absent
                // addType falls through to the add guide.
                if (data.optString("addType").startsWith("200")) {
                    //设置操作类型1:智能联网 2:配置AP,默认智能联网，当操作是配置AP的时候需要设置2
                    operType=CategoryListActivity.DEVICE_ADD_AP;
                    Intent scIntent = Actions.getIntent("app_scan_code");
                    scIntent.putExtra("oper_type", operType);
                    startActivity(scIntent);
                    finish();
                }
                else if(data.optString("addType").startsWith("002")){
                    //设置操作类型1:智能联网 2:配置AP,默认智能联网，当操作是配置AP的时候需要设置2
                    operType=CategoryListActivity.DEVICE_ADD_AP;
                    Intent scIntent = Actions.getIntent("app_scan_code");
                    scIntent.putExtra("oper_type", operType);
                    scIntent.putExtra(CategoryListActivity.EXTRA_KEY_MODEL, data.optString("modelId"));
                    startActivity(scIntent);
                    finish();
                }
                else{
                    // The add guide receives the model id, the name and the current operType, and
                    // this screen stays open.
                    Intent intent = Actions.getIntent("app_add_guide");
                    intent.putExtra(CategoryListActivity.EXTRA_KEY_MODEL, data.optString("modelId"));
                    intent.putExtra(CategoryListActivity.EXTRA_KEY_MODEL_NAME, data.optString("name"));
                    intent.putExtra("oper_type", operType);
                    startActivity(intent);                    
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
