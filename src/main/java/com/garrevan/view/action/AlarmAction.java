/*
 * Turns a device alarm into a message. perform(DvidInfo) records the level, translates the
 * configured text for the device, and posts a Msg under ID.MSG_ALARM through BaseHandler. text and
 * advise have no setters here, so they are filled by the reflective setAttribute from BaseAction.
 * The container-based perform does nothing and returns true.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Msg;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.service.XmlContainer;

public class AlarmAction extends BaseAction {
	private String text;
	private String level;
	private String advise;
	private String deviceId;
	private boolean isRead;
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... objects) {
		return true;
	}

	public boolean perform(DvidInfo dvidInfo) {
		// level keeps the string form of the last reported level and stays null until this method
		// runs.
		level = String.valueOf(dvidInfo.getLevel());
		
		Msg msg = new Msg();
		msg.setDeviceId(dvidInfo.getXmlContainer().getDevice().getId());
		msg.setContent(I18nManager.getString(dvidInfo.getXmlContainer().getDevice(), text));
		msg.setLevel(dvidInfo.getLevel());
		BaseHandler.sendMsg(ID.MSG_ALARM, msg);
		return true;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getLevel() {
		return level;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getText() {
		return text;
	}
	
	public boolean isRead() {
		return isRead;
	}
	
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public String getAdvise() {
		return advise;
	}
	
}
