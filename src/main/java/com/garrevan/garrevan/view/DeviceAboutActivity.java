/*
 * Shows a device's about page: its category label and icon, its device id, its firmware version
 * state, and rows for help, common questions, feedback, upgrade and reset. processLogic reads an
 * optional attr JSON extra that decides which rows are visible, and a deviceId used to look the
 * device up in DeviceManager. The version comes from VersionManager's cache, or is requested and
 * handled later through handleMsg; showVersion then redraws the row and sets needUpdate for the
 * upgrade click. A notify message for this device whose official id is unbind or reset closes the
 * page.
 */
package com.garrevan.garrevan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevan.base.ProductCatalog;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.DeviceVersion;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.DeviceUtil;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.Category;

import org.json.JSONObject;

/**
 * 设备的关于界面
 */
@SuppressLint("NewApi")
public class DeviceAboutActivity extends BaseActivity implements View.OnClickListener {
   /**
    *标识
    */
	private ImageView lableImg;
	private TextView lableTxt;
    /**
     * 帮助界面
     */
    private LinearLayout helpLayout;
   /**
    *常见问题
    */
    private View problemLayout;
   /**
    * 反馈
    */
    private LinearLayout feedbackLayout;
   /**
    * 设备升级
    */
    private LinearLayout versionLayout;
    private ImageView versionImg;
    private TextView versionTxt;
  /**
   *恢复出厂设置
   */
    private LinearLayout resetLayout;
    
    /**
     * Null when the deviceId extra matches no device in DeviceManager. The feedback and reset
     * clicks then do nothing.
     */
    private Device device;
    /**
     * Stays null when the intent carries no "attr" extra. The help click handler reads it without
     * a check.
     */
    private JSONObject attr = null;
    /**
     * Version info for this device from VersionManager; it stays null until VersionManager has an
     * entry.
     */
    private DeviceVersion updateMsg;
    
    /**
     * Set only by showVersion. It is true when the version info has a non-empty new version, and
     * it gates opening the upgrade screen.
     */
    private boolean needUpdate = false;
    /**
     *设备码
     */
    private TextView deviceIdTxt; 
    
    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.MSG_NOTIFY:
                onNotify(msg);
                break;
            case ID.GET_DEVICE_VERSION_SUCCESS:
            	onGetDeviceVersion(msg, true);
            	break;
            case ID.GET_DEVICE_VERSION_FAIL:
             	onGetDeviceVersion(msg, false);
             	break;
        }
    }
    
    /**判断设备是否解绑或者是恢复出厂设置,成功通知finish*/
    protected void onNotify(Message msg) {
    	// msg.obj holds a message id. The stored Msg is looked up by that id and compared by
    	// device id, so notifications for other devices are ignored.
    	if (msg.obj instanceof String) {
    		 String ms_id = (String) msg.obj;
    		 Msg tmsg = DataUtil.getMsgWithId(ms_id);
    		 if (device!=null && tmsg!=null && device.getId().equals(tmsg.getDeviceId()) && 
    				 ("unbind".equals(tmsg.getOfficialId())||"reset".equals(tmsg.getOfficialId()))){
    			 Log.i(TAG, "device has been deleted,finish");
    			 finish();
    		 }
       }
    }
    
    /**获取设备版本信息*/
    protected void onGetDeviceVersion(Message msg, boolean success) {
        if (success) {
        	// The message content is not used here; the version is reread from VersionManager by
        	// device id.
        	updateMsg = VersionManager.instance().getVersion(device.getId());
    		showVersion();
        }else{
        	 String result = (String) msg.obj;
        	 if (result != null)
        		 Util.showToast(result);
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_device_about);
    }

    @Override
    protected void findViewById() {
    	super.findViewById();
    	lableImg = (ImageView) findViewById(R.id.lable_img);
    	lableTxt = (TextView) findViewById(R.id.lable_txt);
        helpLayout = (LinearLayout) findViewById(R.id.help_layout);
        problemLayout = (View) findViewById(R.id.problem_layout);
        feedbackLayout = (LinearLayout) findViewById(R.id.feedback_layout);
        versionLayout = (LinearLayout) findViewById(R.id.version_layout);
        versionImg = (ImageView) findViewById(R.id.version_img);
        versionTxt = (TextView) findViewById(R.id.version_txt);
        resetLayout = (LinearLayout) findViewById(R.id.reset_layout);
        deviceIdTxt = (TextView) findViewById(R.id.tv_device_id);
    }

    @Override
    protected void setListener() {
    	helpLayout.setOnClickListener(this);
    	problemLayout.setOnClickListener(this);
    	feedbackLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.title_device_about);
        Intent it = getIntent();
        String attrStr = it.getStringExtra("attr");
        // Each rule needs an exact match. Help and question rows appear only for non-empty URLs,
        // and a showUpgrade of "False" keeps the upgrade row visible, because only "false" hides
        // it. Without attr, every row keeps its layout default.
        if (attrStr != null) {
            attr = new JSONObject(attrStr);
            String helpUrl = attr.optString("helpUrl");
            String questionUrl = attr.optString("questionUrl");
            String showUpgrade = attr.optString("showUpgrade");
            String showReset = attr.optString("showReset");
            if (!TextUtils.isEmpty(helpUrl))
            	helpLayout.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(questionUrl))
                problemLayout.setVisibility(View.VISIBLE);
            if("false".equals(showUpgrade))
                versionLayout.setVisibility(View.GONE);
            if("true".equals(showReset))
                resetLayout.setVisibility(View.VISIBLE);
        }
        String deviceId = it.getStringExtra("deviceId");
        // A missing or unknown deviceId leaves device null. Icon, label, id and version lookup are
        // then skipped, and showVersion shows the latest-version text.
        device = DeviceManager.instance().getDevice(deviceId);
        if(device != null){
        	Drawable d = DeviceUtil.getModelIcon(device.getModelId(), false);
			if(d != null)
				lableImg.setImageDrawable(d);
			Category cate = null;
			String deviceModel=device.getModelId();
            if (!TextUtils.isEmpty(deviceModel)) {
            	cate = ProductCatalog.instance().getCategoryByCode(deviceModel);
            }
            //按型号匹配分类
            if (cate == null) {
                    deviceModel = device.getModel();
                if (!TextUtils.isEmpty(deviceModel)) {
                    cate = ProductCatalog.instance().getCategoryByModel(deviceModel);
                }
            }
            if(cate != null)
            lableTxt.setText(cate.getName());
			deviceIdTxt.setText(String.format(getString(R.string.device_id), device.getId()));
			// A cached version is used at once. Otherwise a request is sent, and showVersion below
			// runs with updateMsg null, showing the latest-version text until the result arrives.
			if(VersionManager.instance().getVersion(device.getId())!=null){
				updateMsg = VersionManager.instance().getVersion(device.getId());
			}else{
				HttpRequestAdapter.getDeviceVersion(deviceId);
			}
			String type=ProductCatalog.instance().getTypeByCode(device.getModelId());
			//该类型显示常见问题
            if(type!=null && type.startsWith("300SCT007P01")){
            	problemLayout.setVisibility(View.VISIBLE);
            }
        }
        showVersion();
    }

	/**
	 * The badge and needUpdate follow getNewVersion, while the text follows getVersion. With a new
	 * version of "" and a version of "1.2", the row shows 1.2 with no badge; when updateMsg is
	 * null or getVersion is empty, it shows the latest-version string.
	 */
	private void showVersion() {
        String newVersion;
        String version;
        if(updateMsg!=null){
        	if (!TextUtils.isEmpty(updateMsg.getNewVersion())) {
    			needUpdate = true;
    			versionImg.setVisibility(View.VISIBLE);
    		}else{
    			needUpdate =  false;
    			versionImg.setVisibility(View.GONE);
    		}
        	if (!TextUtils.isEmpty(updateMsg.getVersion())) {
    			newVersion = updateMsg.getVersion();
    		}else{
    		    newVersion = getString(R.string.me_latest_version);
    		}
        }else{
        	needUpdate =  false;
        	versionImg.setVisibility(View.GONE);
        	newVersion = getString(R.string.me_latest_version);
        }
        version = getString(R.string.device_latest_version);
        versionTxt.setText(String.format(version, newVersion));
	}

	@Override
	public void onClick(View v) {
	    int id = v.getId();
	    if (id == R.id.help_layout) {
	    	String helpUrl = attr.optString("helpUrl");
	        if(!TextUtils.isEmpty(helpUrl)){
	            Intent intent = Actions.getIntent("app_web");
	            intent.putExtra("url", helpUrl);
	            intent.putExtra("title", getString(R.string.device_help));
	            if(device != null){
	                intent.putExtra("deviceId", device.getId());
	            }
	            startActivity(intent);
	        }else{
	            Util.showToast(R.string.no_develop);
	        }
	    } else if (id == R.id.problem_layout) {
            // A null attr or an empty questionUrl shows the not-developed toast instead of opening
            // the web page.
            String problem = attr != null ? attr.optString("questionUrl") : null;
            if(!TextUtils.isEmpty(problem)){
                Intent intent = Actions.getIntent("app_web");
                intent.putExtra("url", problem);
                intent.putExtra("title", getString(R.string.common_problem));
                if(device != null){
                    intent.putExtra("deviceId", device.getId());
                }
                startActivity(intent);
            }else{
                Util.showToast(R.string.no_develop);
            }
	    } else if (id == R.id.feedback_layout) {
	    	if(device != null){
	             Intent feedbackIntent=Actions.getIntent("app_feedback");
        		 // The device's name is sent under the deviceModel key.
        		 feedbackIntent.putExtra("deviceModel", device.getName());
        		 feedbackIntent.putExtra("deviceId", device.getId());
        		 startActivity(feedbackIntent);
	    	}
	    } else if (id == R.id.version_layout) {
	    	// The upgrade screen opens only when the network is up, the SDK is connected to its
	    	// server and needUpdate is set. The device id goes in the moduleInfo serializable
	    	// extra.
	    	if (!NetworkUtil.isNetworkAvailable(this)){
	    		Util.showToast(R.string.tip_network_unavailable);
	    		return; 
	    	}
	    	if(!MachtalkSDK.getMessageManager().isServerConnected()){
    			Util.showToast(R.string.tip_server_unconnect);
    			return;
    		}
	    	if (needUpdate) {
	    		Intent it = Actions.getIntent("app_module_update");
	    		Bundle bundle = new Bundle();
	    		bundle.putSerializable("moduleInfo",device.getId());
	    		it.putExtras(bundle);
	    		startActivity(it);
			}else{
				Util.showToast(R.string.module_not_need_upgrade);
			}
	    } else if (id == R.id.reset_layout) {
            // The reset guide reuses the add-device extras and marks the flow with DEVICE_RESET.
            // It does nothing when the device is unknown.
            if (device == null) return;
            Intent intent = Actions.getIntent("app_reset_guide");
            intent.putExtra("device_model", device.getModelId());
            intent.putExtra("device_model_name", device.getName());
            intent.putExtra("deviceId", device.getId());
            intent.putExtra("oper_type", CategoryListActivity.DEVICE_RESET);
            startActivity(intent);
	    }
	}
}
