/*
 * Writes a new value for one dvid: the configured value is resolved through getRealValue, sent to
 * the container's device with updateStatus, then copied into the DvidInfo that ViewUtil.getDvid
 * finds, so the device status and the cached info agree.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.util.Log;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ViewUtil;

/**
 * 更新dvid的值
 */
public class UpdateAction extends BaseAction {
	private static final String TAG = UpdateAction.class.getSimpleName();
	private String dvid;

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		boolean result = true;
			if (dvid == null || value == null) {
				Log.e(TAG, "dvid[" + dvid + "] or value is empty, can not update");
				result = false;
			} else {
				// "0" and "round" fill the decimal and rounding arguments.
				String tmp = getRealValue(container, value, "0", "round", args);
				container.getDevice().updateStatus(dvid, tmp);
				DvidInfo info = ViewUtil.getDvid(container, dvid);
				if(info != null){
					info.setValue(tmp);
				}
			}
		return result;
	}
}
