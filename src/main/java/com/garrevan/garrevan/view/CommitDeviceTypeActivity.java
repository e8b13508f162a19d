/*
 * Collects a device brand and model in two text fields and reports them through MachtalkSDK's
 * request manager; on success it closes with RESULT_OK. The commit button is enabled only while
 * both fields are non-empty, and this is checked on every edit. commit checks the network and
 * shows a progress dialog, and the outcome comes back through handleMsg. Back and the back button
 * both close with RESULT_CANCELED.
 */
package com.garrevan.garrevan.view;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garrevan.base.define.ID;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.ixritec.machtalk.MachtalkSDK;

import org.json.JSONObject;

public class CommitDeviceTypeActivity extends BaseActivity implements TextWatcher{
	private EditText mDeviceBrand;
    private EditText mDeviceModel;
    private Button mCommitBtn;
    /**
     * Starts false. This class only ever sets it to false, after a no-network message, a network
     * error or error code 10179.
     */
    private boolean mCanFinish; //是否能退出页面
    
    @Override
    protected void handleMsg(Message msg) {
    	 switch (msg.what) {
	        case ID.REPORT_DEVICE_BRAND_MODEL_SUCCESS:
	        	onReportDeviceBrandModel(msg, true);
	            break;
	            
	        case ID.REPORT_DEVICE_BRAND_MODEL_FAIL:
	        	onReportDeviceBrandModel(msg, false);
	            break;
	            
	        case ID.NO_NETWORK:
	        	onNoNetwork();
	            break;
	                
	       case ID.NETWORK_ERROR:
	            onNetworkError();
	            break;
	       }
    }
    
    protected void onNoNetwork() {
    	mCanFinish = false;
    }
    
    protected void onNetworkError() {
    	mCanFinish = false;
    }
    
    protected void onReportDeviceBrandModel(Message msg, boolean result) {
    	if (result) {
    		closeDialog();
            Util.showToast(R.string.report_brand_model_success);
            setResult(RESULT_OK);
            finish();
    	}else {
    		closeDialog();
    		// A JSONObject failure is mapped through Errors by its "code", or -1 when the code is
    		// missing. A code with no entry falls back to the generic failure text.
    		if (msg.obj instanceof JSONObject) {
                JSONObject responseObject = (JSONObject) msg.obj;
                int code = responseObject.optInt("code", -1);
                String tip = Errors.instance().getError(code); //根据code显示对应的提示消息
                if (tip == null) {
                    tip = getString(R.string.report_brand_model_fail);
                }
                Util.showToast(tip);
                if (code == 10179)
                	mCanFinish = false;
            }
            else if (msg.obj instanceof String) {
                String result2 = (String) msg.obj;
                if (result2 != null)
                    Util.showToast(result2);
            }
            // Even after a failure, the screen closes with RESULT_OK when mCanFinish is true and
            // the SDK reports a server connection.
            if(mCanFinish && MachtalkSDK.getMessageManager().isServerConnected()) {
    	    	setResult(RESULT_OK);
    	    	finish();
    		}
    	}
    }
    
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_commit_device_type);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mDeviceBrand = (EditText) findViewById(R.id.edit_brand_name);
		mDeviceModel = (EditText) findViewById(R.id.edit_device_model);
		mCommitBtn = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void setListener() {
	  mDeviceBrand.addTextChangedListener(this);
	  mDeviceModel.addTextChangedListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.commit_aircondition_type);
	}
	
	@Override
    public void back(View view) {
    	setResult(RESULT_CANCELED);
		finish(); 
    }
	
	@Override
    public void onBackPressed() {
    	setResult(RESULT_CANCELED);
		finish();  
    }
	
	/**
	 * Without a network this only shows a toast and sends nothing. Otherwise the dialog stays up
	 * until onReportDeviceBrandModel closes it on a report result.
	 */
	public void commit(View view){
		if(!NetworkUtil.isNetworkAvailable(this)){
			Util.showToast(R.string.tip_network_unavailable);
			return;
		}
		showDialog(getString(R.string.operating), 50, false);
		MachtalkSDK.getRequestManager().reportDeviceBrand(Util.getText(mDeviceBrand), Util.getText(mDeviceModel));
	}
	
	/**
	 * Both fields share this watcher, so an edit in either one re-checks both.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (TextUtils.isEmpty(Util.getText(mDeviceBrand)) || TextUtils.isEmpty(Util.getText(mDeviceModel))){
			mCommitBtn.setEnabled(false);
		}else{
			mCommitBtn.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
