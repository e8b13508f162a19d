/*
 * Shows reset instructions for one device. The Next button passes the device model, model name and
 * id from the launch intent on to the add-device guide, along with an oper_type of 4. While it is
 * open, the screen also listens for MSG_NOTIFY messages and closes itself when the stored message
 * they point to belongs to the same device and carries an official id of "unbind" or "reset".
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.util.Utils;

public class ResetGuide extends BaseActivity implements View.OnClickListener{
    private View next;
    
    private String model;
	private String deviceTypeName;
	/**
	 * Null when the launch intent lacks "deviceId"; in that case notifications never close this
	 * screen.
	 */
	private String deviceId;
    @Override
    protected void handleMsg(Message msg) {
        switch(msg.what){
        case ID.MSG_NOTIFY:
            onNotify(msg);
            break;
        default:
            handleOther(msg);
        }
        
    }
    
    /**
     * msg.obj is a stored message id that is looked up through DataUtil. Non-String payloads and
     * ids with no stored message are ignored.
     */
    protected void onNotify(Message msg) {
    	if (msg.obj instanceof String){
    		String msgId = (String) msg.obj;
    		Msg officialMsg = DataUtil.getMsgWithId(msgId);
    		if(deviceId != null && officialMsg!=null && deviceId.equals(officialMsg.getDeviceId()) ) {
    			if("unbind".equals(officialMsg.getOfficialId()) || "reset".equals(officialMsg.getOfficialId())) {
    				Log.i(TAG, "device has been deleted,finish");
    				ResetGuide.this.finish();
    			}
    		}
    	}
	}
    @Override
    protected void handleOther(Message msg) {
    }
    @Override
    protected void loadViewLayout() {
        Utils.setStatus(this);
        setContentView(R.layout.reset_guide);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        next = findViewById(R.id.next_btn);
    }

    @Override
    protected void setListener() {
        next.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.device_reset);
        model = getIntent().getStringExtra("device_model");
		deviceTypeName = getIntent().getStringExtra("device_model_name");
		// Missing extras stay null and are forwarded to the next screen as null.
		deviceId = getIntent().getStringExtra("deviceId");
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.next_btn){
        	Intent intent = Actions.getIntent("app_add_guide");
			intent.putExtra("device_model", model);
			intent.putExtra("device_model_name", deviceTypeName);
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("oper_type", 4);
			// This screen is not finished here, so it stays on the back stack under the add guide.
			startActivity(intent);
        }
    }
}
