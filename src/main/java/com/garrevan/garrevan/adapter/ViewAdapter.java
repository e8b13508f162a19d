/*
 * A lazily created singleton that implements IViewAction by turning view-layer requests into calls
 * on the Machtalk SDK message manager: attribute writes, status queries, menu acts commands,
 * device info reports and a connection check. It holds no state besides the instance.
 */
package com.garrevan.garrevan.adapter;

import com.garrevan.view.core.IViewAction;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.manager.message.device.DeviceInfoReportMessage;
import com.ixritec.machtalk.socket.message.MenuMessage;

public class ViewAdapter implements IViewAction {
    private static ViewAdapter adapter = null;
    
    
    private ViewAdapter(){
        
    }
    
    /**
     * Creates the instance on the first call; every later call returns the same object.
     */
    public static ViewAdapter instacne(){
        if(adapter == null){
            adapter = new ViewAdapter();
        }
        return adapter;
    }

	@Override
	public void sendPost(String did, String aids, String values) {
		MachtalkSDK.getMessageManager().operateDevice(did, aids, values);
	}

    /**
     * Joins each array with commas and writes it like the string overload, for example aids
     * {"1","2"} and values {"on","5"} become "1,2" and "on,5". Empty arrays give empty strings,
     * and attributes are paired with values only by their order.
     */
    @Override
    public void sendPost(String did, String[] aids, String[] values) {
        StringBuffer aidsSb = new StringBuffer();
        StringBuffer valueSb = new StringBuffer();
        int i = 0;
        for (i = 0; i < aids.length; i++) {
        	
			aidsSb.append(aids[i]);
			if(i < aids.length-1){
				aidsSb.append(",");
			}
		}
        for (i = 0; i < values.length; i++) {
			valueSb.append(values[i]);
			if(i < values.length-1){
				valueSb.append(",");
			}
		}
        
        MachtalkSDK.getMessageManager().operateDevice(did, aidsSb.toString(), valueSb.toString());
    }

    @Override
    public void sendActs(String did, String menuId, String actsType) {
        // The acts start, stop and step requests below also build a MenuMessage, but set a cmd
        // instead of a menu id and type.
        MenuMessage msg = new MenuMessage(did);
        msg.setMenuId(menuId);
        msg.setActsType(actsType);
        MachtalkSDK.getMessageManager().sendMsg(msg);
    }
    

    @Override
    public void sendActsStart(String did) {
        MenuMessage msg = new MenuMessage(did);
        msg.setCmd("actsStart");
        MachtalkSDK.getMessageManager().sendMsg(msg);
    }

    @Override
    public void sendActsStop(String did) {
        MenuMessage msg = new MenuMessage(did);
        msg.setCmd("actsStop");
        MachtalkSDK.getMessageManager().sendMsg(msg);
    }

    @Override
    public void sendActsStep(String did, String step) {
        MenuMessage msg = new MenuMessage(did);
        msg.setCmd("actsStep");
        msg.setStep(step);
        MachtalkSDK.getMessageManager().sendMsg(msg);
    }

	@Override
	public void query(String did) {
		MachtalkSDK.getMessageManager().queryDeviceStatus(did);
	}

    @Override
    public void sendGuess(String did, String product, String key, String value) {
        // The device id goes in as the sender, and the value travels in the result field.
        DeviceInfoReportMessage msg = new DeviceInfoReportMessage();
        msg.setFrom(did);
        msg.setProduct(product);
        msg.setKey(key);
        msg.setResult(value);
        MachtalkSDK.getMessageManager().sendMsg(msg);
    }

    @Override
    public boolean isServerConnected() {
        return MachtalkSDK.getMessageManager().isServerConnected();
    }
}
